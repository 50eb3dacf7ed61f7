/*
 * Shows a plain push message as a dialog-style screen: the title and message come from the
 * launching intent's extras and OK closes it.
 */
package calsatra.calls.ui.notification;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import calsatra.calls.R;

public class FCMNotification extends Activity {
    public TextView headingView,messageView;
    public Button okButton;
    @Nullable
    public String message,title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fcm_notification);
        headingView  = (TextView) findViewById(R.id.txtHeading);
        messageView = (TextView) findViewById(R.id.txtMessage);
        okButton    = (Button) findViewById(R.id.btnOK);
        // Expects the intent to carry extras under the keys "message" and "title".
        Bundle extras = getIntent().getExtras();
        // getString returns null for a missing key, and the TextView then shows empty text.
        message = extras.getString("message");
        title = extras.getString("title");
        headingView.setText(title);
        messageView.setText(message);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
