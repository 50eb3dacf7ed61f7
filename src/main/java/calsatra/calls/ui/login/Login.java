/*
 * Shows a sign-in screen that takes a service code, user name and password. It checks each field
 * for blank input only while the device reports a connection. On a valid submit it stores the
 * values in CustomPreferences and starts a ServiceApiCredentials request for the service code. The
 * progress bar and the three text fields are static, and onCreate reassigns them each time, so
 * they point at the views of the most recently created Login. A touch listener on the eye icon
 * shows the password only while a finger is held on it.
 */
package calsatra.calls.ui.login;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import calsatra.calls.R;
import calsatra.calls.Service.ServiceApiCredentials;
import calsatra.calls.tinkerLibs.hdLibPreferences;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.InternetConnection;

public class Login extends AppCompatActivity {
    public CustomPreferences preferences;
    public ImageView passwordToggle;
    public Button okButton;
    /**
     * Made visible when a valid form is submitted; nothing in this class hides it again.
     */
    public static ProgressBar progressBar;
    public static EditText servicecode, username, password;
    public hdLibPreferences libPreferences;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }
        preferences = new CustomPreferences(this);
        username = (EditText) findViewById(R.id.edt_username);
        password = (EditText) findViewById(R.id.edt_password);
        servicecode = (EditText) findViewById(R.id.edt_servicecode);
        passwordToggle = (ImageView) findViewById(R.id.image_passwordview);
        okButton = (Button) findViewById(R.id.button_ok);
        progressBar = (ProgressBar) findViewById(R.id.progress_login);
        libPreferences = new hdLibPreferences();
        libPreferences = hdLibPreferences.instance();

        // ACTION_DOWN switches to a visible input type and ACTION_UP restores the masked one, so
        // the password is readable only between press and release. Any other action, such as a
        // cancel, leaves the current type in place. Returning true consumes every touch, so the
        // icon never gets a click.
        passwordToggle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        // Moves the cursor back to the end of the text after the input type
                        // changes.
                        password.setSelection(password.length());
                        break;
                    case MotionEvent.ACTION_UP:
                        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        password.setSelection(password.length());
                        break;
                }
                return true;
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, every press only shows the toast and nothing is checked or stored.
                // Online, the checks stop at the first blank field in the order service code, user
                // name, password, so each press shows at most one error. Input is trimmed first,
                // so "   " counts as blank.
                if (new InternetConnection(Login.this).isConnectingToInternet()) {
                    if (servicecode.getText().toString().trim().equals("")) {
                        servicecode.setError("Please enter op code");
                    } else if (username.getText().toString().trim().equals("")) {
                        username.setError("Please enter username");
                    } else if (password.getText().toString().trim().equals("")) {
                        password.setError("Please enter password");
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        String opCode = servicecode.getText().toString().trim();
                        String userName = username.getText().toString().trim();
                        // This local shadows the static field of the same name, which is why the
                        // field is reached as Login.password.
                        String password = Login.password.getText().toString().trim();
                        // All values are saved before the credentials request starts, whatever
                        // that request later returns. The entered password is stored both as the
                        // auth key and as the password, and the account number is fixed at "1".
                        preferences.setServiceCode(opCode);
                        preferences.setUserName(userName);
                        preferences.setAuthKey(password);
                        preferences.setPassword(password);
                        preferences.setAccountNumber("1");
                        new ServiceApiCredentials(Login.this, opCode).getServiceCredentials();
                    }
                } else {
                    Toast.makeText(Login.this, "Oops! something went wrong. We couldn't connect to Corvane network. " +
                            "Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
