/*
 * Asks the user to confirm signing out, on a screen whose message shakes; cancel only closes it.
 * Confirming first reads the user name and then wipes CustomPreferences and every account held by
 * hdLibPreferences. A resource flag then chooses between collecting logs and starting
 * LauncherActivity after a domain lookup. Finally the old user name is saved as the logout name,
 * and this screen is closed along with the settings and home screens, which are reached through
 * their static instance() accessors.
 */
package calsatra.calls.ui.logout;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import calsatra.calls.R;
import calsatra.calls.tinkerLibs.hdLibPreferences;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.hdUtils;
import calsatra.calls.ui.home.Home;
import calsatra.calls.ui.launcher.LauncherActivity;
import calsatra.calls.ui.launcher.LauncherMethod;
import calsatra.calls.ui.settings.MainSetting;

import org.linphone.mediastream.Log;

public class Logout extends Activity {
    public hdLibPreferences libPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }

        new CustomPreferences(this);
        // Declared final so the OK click listener can capture it.
        final CustomPreferences customPreferences = new CustomPreferences(this);
        libPreferences = hdLibPreferences.instance();
        TextView textView = (TextView) findViewById(R.id.textview_logout);
        textView.startAnimation(AnimationUtils.loadAnimation(Logout.this,
                R.anim.delete_shake_view));
        LinearLayout buttonCancel = (LinearLayout) findViewById(R.id.layout_cancel);
        LinearLayout buttonOk = (LinearLayout) findViewById(R.id.layout_ok);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logout.this.finish();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Read before ClearPrefStores wipes the stores, because the name is needed
                // afterwards for setLogoutUsername.
                String userName = customPreferences.getUserName();
                customPreferences.setExit(false);
                customPreferences.ClearPrefStores();
                Log.e("Tag logout clear", "Accont no Before cp clearing" + customPreferences.getAccountNumber());
                ClearAccount();
                Log.e("Tag logout clear", "Accont no After cp clearing" + customPreferences.getAccountNumber());
                Log.e("Tag logout clear", "After cp clearing" + customPreferences.getUserName());
                Log.e("Account", "getAccountCount " + hdLibPreferences.instance().getAccountCount());

                // With log collection enabled, logs are sent to the bug-report address and
                // LauncherActivity is not started from here.
                if (getResources().getBoolean(R.bool.enable_log_collect)) {
                    hdUtils.collectLogs(Logout.this, getString(R.string.about_bugreport_email));
                } else {
                    Intent i = new Intent(Logout.this, LauncherActivity.class);
                    // If LauncherActivity is already in the task, the activities above it are
                    // closed rather than a second copy being stacked.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // A failure in the domain lookup is printed and ignored, so the launcher still
                    // starts.
                    try {
                        LauncherMethod methods = new LauncherMethod(Logout.this);
                        methods.getInstance().getDomainAPI();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startActivity(i);
                }
                // Written after ClearPrefStores, so the earlier wipe cannot erase it.
                customPreferences.setLogoutUsername(userName);
                finish();
                // Both screens are closed after this one, on both branches, so pressing back does
                // not lead to them once the user is signed out.
                MainSetting.instance().finish();
                Home.instance().finish();
            }
        });
    }

    /**
     * Deletes the first account as many times as the count read at the start, so every account
     * goes. An exception from one deletion is swallowed so the loop goes on.
     */
    public void ClearAccount() {
        int accountCount = libPreferences.getAccountCount();
        for (int i = 0; i < accountCount; i++) {
            try {
                libPreferences.deleteAccount(0);
            } catch (Exception e) {

            }
        }


    }

}
