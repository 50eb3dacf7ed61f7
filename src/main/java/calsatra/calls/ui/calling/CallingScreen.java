/*
 * Shows the number or name being called with its picture, registers a SIP core listener that feeds
 * each call state into showState, and hangs up through the manager. The timer starts once, on the
 * first Connected state. CallEnd, Error or CallReleased run callEnded once, which logs the call
 * with its minutes and seconds, records the called number, asks for the balance and closes the
 * screen. The listener is added in onCreate and removed in onDestroy, so states stop arriving once
 * the activity is gone.
 */
package calsatra.calls.ui.calling;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

import calsatra.calls.R;
import calsatra.calls.data.sqlite.CallLogDatabaseHelper;
import calsatra.calls.tinkerLibs.hdLibManager;
import calsatra.calls.tinkerSupport.CommonMethods;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.ui.checkrate.CheckRatesMethod;
import calsatra.calls.ui.home.GetAccountBalanceMethod;

/**
 * In-call screen Home opens for a placed call: shows who is called, the call's state and running
 * time, hangs up, and sends tones from its keypad. When the call ends it is written to the call
 * log and the balance is asked for again.
 */
public class CallingScreen extends Activity {

    public String number, name, imageUrl;
    public TextView stateText;
    public Chronometer timer;
    /**
     * Elapsed-realtime instant of the first Connected state; 0 means the call never connected,
     * which both gates the timer start and makes the logged duration 0.
     */
    public long connectedAt;
    /**
     * Set by the first callEnded, so that several ending states arriving in turn (CallEnd then
     * CallReleased, for example) log the call only once.
     */
    public boolean blEnded;
    public LinphoneCoreListenerBase mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling);

        number = getIntent().getStringExtra("PhoneNumberofCalling");
        name = getIntent().getStringExtra("NameofCalling");
        imageUrl = getIntent().getStringExtra("imageurl");

        ((TextView) findViewById(R.id.textview_name)).setText(TextUtils.isEmpty(name) ? number : name);
        ((TextView) findViewById(R.id.textview_number)).setText(number);
        ImageView image = (ImageView) findViewById(R.id.image_contact);
        // An empty or missing image URL shows the default avatar, and a URL that fails to load
        // falls back to the same avatar.
        if (TextUtils.isEmpty(imageUrl)) {
            image.setImageResource(R.drawable.contact_avatar);
        } else {
            Picasso.with(this).load(Uri.parse(imageUrl)).error(R.drawable.contact_avatar).into(image);
        }
        stateText = (TextView) findViewById(R.id.textview_call_state);
        timer = (Chronometer) findViewById(R.id.chronometer_call);

        findViewById(R.id.layout_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hdLibManager.getInstance().terminateCall();
            }
        });

        mListener = new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
                showState(state);
            }
        };
        LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.addListener(mListener);
            // A call may already be under way before the listener is added, so the first call's
            // current state is shown straight away.
            if (lc.getCallsNb() > 0) {
                showState(lc.getCalls()[0].getState());
            }
        }

        CustomPreferences preferences = new CustomPreferences(this);
        preferences.setCallingScreen(true);
        new CheckRatesMethod(this, HDSupport.https + preferences.getAPIDomain(), number, preferences.getAccountNumber(), preferences).checkRateInCallingScreen();
    }

    public void showState(LinphoneCall.State state) {
        stateText.setText(state.toString());
        // The connectedAt check keeps a repeated Connected state from resetting the timer.
        if (state == LinphoneCall.State.Connected && connectedAt == 0) {
            connectedAt = SystemClock.elapsedRealtime();
            timer.setBase(connectedAt);
            timer.start();
        } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error || state == LinphoneCall.State.CallReleased) {
            callEnded();
        }
    }

    public void callEnded() {
        if (blEnded) {
            return;
        }
        blEnded = true;
        timer.stop();
        // Whole seconds since connecting, truncated: 125 900 ms gives 125, which splits into
        // minutes 125 / 60 = 2 and seconds 125 % 60 = 5 for the two fields.
        int seconds = connectedAt == 0 ? 0 : (int) ((SystemClock.elapsedRealtime() - connectedAt) / DateUtils.SECOND_IN_MILLIS);
        String duration = CommonMethods.customFormat("00", seconds / 60) + ":" + CommonMethods.customFormat("00", seconds % 60);

        CallLogDatabaseHelper callLog = new CallLogDatabaseHelper(this);
        // A null name is stored as an empty string, and the log time is the wall-clock
        // milliseconds written as text.
        callLog.insertCallLog(name == null ? "" : name, number, duration, imageUrl, "" + System.currentTimeMillis());
        callLog.setCallLogArray();

        CustomPreferences preferences = new CustomPreferences(this);
        preferences.setCalledNumber(number);
        new GetAccountBalanceMethod(this, preferences).getBalanceAfterCall();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The core may already be torn down when the screen closes, so the listener is removed
        // only if the core still exists.
        LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(mListener);
        }
        super.onDestroy();
    }
}
