/*
 * Shows the signed-in user's stored username, password and balance and lets the user peek at the
 * password. onCreate reads all three values from CustomPreferences once, so the screen does not
 * refresh if they change while it is open. A touch listener switches the password field between
 * masked and visible text while the eye icon is held. Both footer buttons only close the screen;
 * nothing typed here is saved.
 */
package calsatra.calls.ui.myprofile;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calsatra.calls.R;
import calsatra.calls.tinkerSupport.CustomPreferences;

public class Account extends Activity {

    public TextView  usernameView,passwordView,balanceView;
    public EditText passwordEdit;
    public ImageView passwordToggle;
    /**
     * Created in onCreate and read only there to fill the labels and the password field.
     */
    public CustomPreferences preferences;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(Account.this, R.color.colorStatus));
        }

        preferences = new CustomPreferences(Account.this);

        usernameView=(TextView)findViewById(R.id.text_username);
        passwordView=(TextView)findViewById(R.id.text_password);
        balanceView=(TextView)findViewById(R.id.text_balance);
        passwordEdit=(EditText)findViewById(R.id.edt_password);
        passwordToggle=(ImageView)findViewById(R.id.image_passwordview);


        usernameView.setText("username " + preferences.getUserName());
        passwordView.setText("password ");
        // The real password goes into the EditText; the separate passwordView label gets only the
        // fixed "password " caption.
        passwordEdit.setText(preferences.getPassword());
        balanceView.setText("balance " + preferences.getBalance());

        // Show the password while the eye icon is pressed, hide it again on release
        passwordToggle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN and UP change the input type; any other action, such as a move while
                // held, leaves the field as it is.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // TYPE_CLASS_TEXT must be combined with the variation, otherwise the
                        // variation flag has no effect.
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        // Moves the caret back to the end after the input type changes, so typing
                        // continues after the last character.
                        passwordEdit.setSelection(passwordEdit.length());
                        break;
                    case MotionEvent.ACTION_UP:
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordEdit.setSelection(passwordEdit.length());
                        break;
                }
                // Returning true consumes the DOWN event, which is what makes the view deliver the
                // matching UP to this listener.
                return true;
            }
        });


        final LinearLayout cancelView=(LinearLayout)findViewById(R.id.layout_cancel);
        final LinearLayout okView=(LinearLayout)findViewById(R.id.layout_ok);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });


        // Like cancel, OK only closes the screen; the password field's contents are not written
        // back to preferences.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

    }


}
