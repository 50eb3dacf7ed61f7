/*
 * Shows the outcome of the last call (cost, duration, balance after the call, dialed number and a
 * message), received as a sticky CallInfoEventModel on the EventBus. The activity registers in
 * onStart and unregisters in onStop, so a model posted before it became visible is still delivered
 * once registration happens. When the user closes it, it opens Home and resets
 * HDSupport.accountBalance and HDSupport.ratePercall to 0.0.
 */
package calsatra.calls.ui.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import calsatra.calls.R;
import calsatra.calls.eventbusModel.CallInfoEventModel;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.ui.home.Home;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FCMNotificationCallInfo extends Activity {
    public TextView costDurationView,balanceView,calledNumberView,flashMessageView;
    public Button okButton;

    /**
     * Fills the four labels from the model; for example cost 0.5 and duration 3 give "Last Call
     * charge: 0.5" and "Last call Duration: 3 min" on two lines.
     */
    private void showCallDetails(CallInfoEventModel model){
        String costString =  "Last Call charge: "+model.getCallCost()+"\n"
                +"Last call Duration: "+ model.getDurationInMinute()+" min";
        String balanceString = "Balance: "+model.getAccountBalanceAfterCall();
        String calledNumberString = "Dialed number: "+model.getCalledNumber();

        costDurationView.setText(costString);
        balanceView.setText(balanceString);
        calledNumberView.setText(calledNumberString);
        flashMessageView.setText(model.getMessage());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fcm_notification_callinfo);
        costDurationView  = (TextView) findViewById(R.id.txtCostDuration);
        balanceView  = (TextView) findViewById(R.id.txtBalance);
        calledNumberView  = (TextView) findViewById(R.id.txtCalledNumber);
        flashMessageView = (TextView) findViewById(R.id.txtFlashMessage);
        okButton    = (Button) findViewById(R.id.btnOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // When the system destroys the activity without finishing, for example on a rotation,
        // nothing is started or reset.
        if (!isFinishing()) {
            super.onDestroy();
            return;
        }
        Intent i = new Intent(FCMNotificationCallInfo.this,Home.class);
        startActivity(i);
        super.onDestroy();
        // The shared HDSupport values are cleared only after Home has been started from a real
        // finish.
        HDSupport.accountBalance = 0.0;
        HDSupport.ratePercall = 0.0;
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if an object registers twice, so registration is guarded.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * sticky delivers the last posted model at registration time, and MAIN runs this on the UI
     * thread so the labels can be updated directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CallInfoEventModel event) {
        if (event != null){
            showCallDetails(event);
        }

        // Removing the sticky event stops the same details from being delivered again on the next
        // onStart.
        EventBus.getDefault().removeStickyEvent(event);


    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart, so no events reach the activity while it is stopped.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();


    }
}
