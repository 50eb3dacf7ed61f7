/*
 * Starts the SIP service, loads the call log, sets the country code from preferences and fetches
 * the API domain only when none is stored. It then polls every 30 ms on the main thread until the
 * service is ready and any domain fetch has ended. After that it opens Home with the launch
 * intent's extras when a SIP account exists, and otherwise the SMS sign-up screen with an empty
 * number.
 */
package calsatra.calls.ui.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import calsatra.calls.adapters.items.RecentCallLogModel;
import calsatra.calls.data.sqlite.CallLogDatabaseHelper;
import calsatra.calls.tinkerLibs.hdLibPreferences;
import calsatra.calls.tinkerLibs.hdLibService;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.ui.home.Home;
import calsatra.calls.ui.sms.SmsSend;

/**
 * The app's start: brings up the SIP service, loads the call log and the API domain, then opens
 * Home for a registered user and the sign-up screen otherwise.
 */
public class LauncherActivity extends Activity {

    /**
     * the call log shown by the recent-calls tab, newest first
     */
    public static List<RecentCallLogModel> mCallLogData = new ArrayList<>();

    public Handler handler = new Handler();
    public LauncherMethod launcherMethod;
    public CustomPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(Intent.ACTION_MAIN).setClass(this, hdLibService.class));
        new CallLogDatabaseHelper(this).setCallLogArray();

        preferences = new CustomPreferences(this);
        preferences.setNewLaunch(true);
        if (!preferences.getCountryCode().isEmpty()) {
            // Integer.parseInt throws on a stored code that is not a number, so only digits may be
            // saved as the country code.
            HDSupport.COUNTRY_CODE = Integer.parseInt(preferences.getCountryCode());
        }
        if (preferences.getAPIDomain().isEmpty()) {
            launcherMethod = new LauncherMethod(this).getInstance();
            launcherMethod.getDomainAPI();
        }
        handler.post(waitForStart);
    }

    public Runnable waitForStart = new Runnable() {
        @Override
        public void run() {
            // launcherMethod stays null when a domain is already stored, so in that case only the
            // service's readiness is waited for.
            if (!hdLibService.isReady() || (launcherMethod != null && !launcherMethod.blFinished)) {
                handler.postDelayed(this, 30);
                return;
            }
            Intent intent;
            if (hdLibPreferences.instance().getAccountCount() > 0) {
                // Copying the launch intent keeps its action and extras while retargeting it to
                // Home.
                intent = new Intent(getIntent()).setClass(LauncherActivity.this, Home.class);
            } else {
                intent = new Intent(LauncherActivity.this, SmsSend.class).putExtra("PhoneNumber", "");
            }
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the polling if the activity is destroyed before the wait ends.
        handler.removeCallbacks(waitForStart);
        super.onDestroy();
    }
}
