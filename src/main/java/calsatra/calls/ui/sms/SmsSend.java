/*
 * Collects a phone number and terms acceptance, keeps the typed number in a spaced form, and
 * starts an SMS code request for the chosen country code plus number. The field starts from the
 * static HDSupport.strPhoneNumber, which a "PhoneNumber" extra overwrites first. The OK button and
 * the Enter key go through startNumberCheck to dialogCheckNumber, which checks the terms box and
 * shows a confirm dialog. That dialog's confirm button goes through startVerification to
 * sendVerification, which checks the box again, writes the country code to HDSupport.COUNTRY_CODE
 * and hands the full number to PhoneNumberMethod.
 */
package calsatra.calls.ui.sms;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import calsatra.calls.R;
import calsatra.calls.tinkerLibs.hdLibPreferences;
import calsatra.calls.tinkerSupport.CountryCodePicker;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.ui.termsservice.TermsService;
import calsatra.calls.utils.CustomDisplay;

public class SmsSend extends AppCompatActivity {

    public EditText phoneNumberInput;
    public Button okButton;
    public CheckBox termsCheckBox;
    public TextView termsLink;
    public TextView checkConditionText;

    public CountryCodePicker countryCodePicker;
    /**
     * Guard for the leading-zero strip in afterTextChanged: it is set just before setText so that
     * the nested watcher call setText triggers skips the strip.
     */
    public boolean isUpdatingText = false;
    public static AnimationDrawable myAnimationDrawable;
    /**
     * Set from the picker in sendVerification just before the SMS request, as the prefix of the
     * number sent.
     */
    public String selectedCountryCode;

    public ProgressBar progressBar;


    public CustomPreferences preferences;

    // Removes existing spaces and inserts one after the 3rd and 6th characters
    @NonNull
    private String SpaceAdd(@NonNull String input) {
        String inputText = input;
        // Existing spaces are removed first so that already spaced input is not spaced twice, e.g.
        // "123 456" becomes "123456" and then "123 456" again.
        inputText = inputText.replace(" ", "");
        String output = "";
        // Spaces go only after index 2 and 5, so the rest stays unbroken: "1234567890" gives "123
        // 456 7890", and "123" gives "123 " with a trailing space.
        for (int i = 0; i < inputText.length(); i++) {
            output = output + inputText.charAt(i);
            if (i == 2)
                output = output + " ";
            else if (i == 5)
                output = output + " ";
        }
        return output;
    }


    /**
     * The terms box must be ticked, else a toast appears. After trimming and removing -, +, ., ^,
     * :, comma and spaces, the number must be non-empty, else a field error appears. Nothing is
     * sent here; only the dialog's confirm button goes on to sendVerification.
     */
    private void dialogCheckNumber(Context context) {
        if (termsCheckBox.isChecked()) {
            String enteredNumber = phoneNumberInput.getText().toString().trim();
            String phoneNumberStr = enteredNumber.replaceAll("[-+.^:, ]", "");

            if (phoneNumberStr.trim().length() > 0) {
                Dialog dialog = new Dialog(context);
                // FEATURE_NO_TITLE has to be requested before setContentView on the dialog.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.sms_number_dialog);
                // The status bar calls exist only from API 21, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = dialog.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
                }
                dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                TextView tvHeading = dialog.findViewById(R.id.txtHeading);
                TextView tvMessage = dialog.findViewById(R.id.txtMessage);
                TextView tvPhone = dialog.findViewById(R.id.txtPhone);

                String heading = "Number Confirmation";
                String message = "is your phone number above correct?";
                tvHeading.setText(heading);
                tvMessage.setText(message);


                // Shows the picker's code and the stripped digits, e.g. code 44 and input "123 456
                // 7890" show "44 1234567890".
                tvPhone.setText(countryCodePicker.getSelectedCountryCode() + " " + phoneNumberStr);

                LinearLayout confirmButton, cancelButton;
                confirmButton = dialog.findViewById(R.id.layout_confirm);
                cancelButton = dialog.findViewById(R.id.layout_cancel);

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();

                        // The dialog is dismissed first, then verification runs through the static
                        // helper, which checks the terms box again.
                        startVerification(SmsSend.this);
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        dialog.dismiss();
                    }

                });

                dialog.show();
            } else {
                phoneNumberInput.setError("Enter valid number");
            }
        } else {
            CustomDisplay object = new CustomDisplay(SmsSend.this, "Please accept the terms and conditions", 0);
            object.displayCustomToastNormal();
        }

    }

    /**
     * The empty check reads the raw field text, not the stripped number. On the confirm dialog
     * path, a stripped number that is empty was already rejected by dialogCheckNumber.
     */
    private void sendVerification() {
        if (termsCheckBox.isChecked()) {
            String enteredNumber = phoneNumberInput.getText().toString();
            String phoneNumberStr = enteredNumber.replaceAll("[-+.^:, ]", "");

            if (phoneNumberInput.getText().toString().equalsIgnoreCase("")) {
                phoneNumberInput.setError("Enter valid number");
            } else {
                progressBar.setVisibility(View.VISIBLE);

                // parseInt needs the picker to return digits only; any other text throws
                // NumberFormatException here.
                HDSupport.COUNTRY_CODE = Integer.parseInt(countryCodePicker.getSelectedCountryCode());
                selectedCountryCode = countryCodePicker.getSelectedCountryCode();
                // The number sent is the country code joined to the digits with no separator, e.g.
                // "44" and "1234567890" give "441234567890". The progress bar shown just above is
                // passed in with the "generate" mode.
                PhoneNumberMethod object = new PhoneNumberMethod(SmsSend.this, selectedCountryCode + phoneNumberStr,
                        "generate", progressBar);
                // The verify type is stored as "otp" before SendSms is called.
                preferences.setMobileVerifyType("otp");
                object.SendSms();
            }
        } else {
            CustomDisplay object = new CustomDisplay(SmsSend.this, "Please accept the terms and conditions", 0);
            object.displayCustomToastNormal();
        }

    }

    /**
     * Slides obj in from the right. d is both the start x offset in pixels and the duration in ms,
     * so d = 300 moves it from 300 px right to its place over 300 ms. setFillAfter keeps it at the
     * end position.
     */
    public void MotionAnimIn(View obj, int d) {

        TranslateAnimation mAnimation = new TranslateAnimation(d, 0, 0, 0);
        mAnimation.setDuration(d);
        mAnimation.setFillAfter(true);
        mAnimation.start();
        obj.startAnimation(mAnimation);
    }

    public void hideSoftKeyboard() {
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView below; requestWindowFeature
        // throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_sendsms);
        preferences=new CustomPreferences(this);


        new hdLibPreferences();

        hdLibPreferences.instance();

        Bundle bundle = getIntent().getExtras();
        // An extra named PhoneNumber replaces the static value. Without it, whatever
        // HDSupport.strPhoneNumber already holds is shown.
        if (bundle != null) {

            HDSupport.strPhoneNumber = bundle.getString("PhoneNumber");

        }

        countryCodePicker = findViewById(R.id.countryCode);
        phoneNumberInput = findViewById(R.id.edt_phonenumber);
        okButton = findViewById(R.id.button_ok);
        termsCheckBox = findViewById(R.id.checkbox_terms);
        termsLink = findViewById(R.id.txt_term_condition);
        checkConditionText = findViewById(R.id.txt_check_condition);

        progressBar = findViewById(R.id.progress_login);

        String phoneNumber = HDSupport.strPhoneNumber;
        // The stored number is shown in its spaced form, and the cursor moves to the end so that
        // typing appends.
        phoneNumberInput.setText(SpaceAdd(phoneNumber));
        phoneNumberInput.setSelection(phoneNumberInput.getText().length());

        String zero_error = "<font color='white'>0 is not allowed</font>";
        // setError(CharSequence, Drawable) needs the icon's bounds set in order to draw it. The
        // message and icon are captured by the TextWatcher below.
        Drawable dError = getResources().getDrawable(R.drawable.tosterroricon);
        if (dError != null)
            dError.setBounds(0, 0, dError.getIntrinsicWidth(), dError.getIntrinsicHeight());


        // Ticking or unticking the box, including through checkConditionText, hides the keyboard.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideSoftKeyboard();
            }
        });


        // Keeps the field spaced as 3-3-rest while typing and drops a leading zero. Its own edits
        // to the text re-enter the watcher.
        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @NonNull
            public String lastText = "";
            public static final char space = ' ';

            @Override
            public void beforeTextChanged(@NonNull CharSequence s, int start, int count, int after) {
                // Snapshot used to restore the field when the whole text becomes "0".
                lastText = s.toString();
            }

            @Override
            public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0) {
                    // A lone "0" is undone: the previous text comes back and the zero error shows
                    // with the icon.
                    if (s.toString().equals("0")) {
                        phoneNumberInput.setText(lastText);
                        phoneNumberInput.setSelection(lastText.length() - 1);

                        phoneNumberInput.setError(Html.fromHtml(zero_error), dError);
                    }
                }
            }

            @Override
            public void afterTextChanged(@NonNull Editable s) {

                // Spacing runs only while the text has 1 to 8 characters, the lengths where the
                // 4th and 8th positions may still need a separator.
                if (s.length() > 0 && s.length() < 9) {
                    // A space left last at length 4 or 8 comes from deleting the digit after it,
                    // so it is removed too. Backspace on "123 4" leaves "123 ", which becomes
                    // "123".
                    if (s.length() > 0 && (s.length() % 4) == 0) {
                        final char c = s.charAt(s.length() - 1);
                        if (space == c) {
                            s.delete(s.length() - 1, s.length());
                        }
                    }
                    // Final processing, add space whenever a space should
                    // be added
                    if (s.length() > 0 && (s.length() % 4) == 0
                            && Character.isDigit(s.charAt(s.length() - 1))
                            && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                        // Puts a space before the newest digit: "1234" becomes "123 4" and "123
                        // 4567" becomes "123 456 7". The limit of three parts stops further
                        // spaces.
                        s.insert(s.length() - 1, String.valueOf(space));
                    }
                }

                if (!isUpdatingText) {
                    if (phoneNumberInput.getText().toString().startsWith("0")) {
                        isUpdatingText = true;
                        // Only the leading 0 goes. For example, "0201" becomes "201".
                        phoneNumberInput.setText(phoneNumberInput.getText().toString().substring(1));
                    }

                }
                // Cleared on every pass, including the nested one that setText triggers, so the
                // next user edit is checked again.
                isUpdatingText = false;

            }
        });


        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmsSend.this.getApplicationContext(), TermsService.class);
                // Opens the terms screen with id 0.
                intent.putExtra("id", 0);
                startActivity(intent);
            }
        });

        checkConditionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the box, which also fires its change listener and hides the keyboard.
                if (termsCheckBox.isChecked())
                    termsCheckBox.setChecked(false);
                else
                    termsCheckBox.setChecked(true);
            }
        });

        phoneNumberInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, @NonNull KeyEvent event) {
                // If the event is a key-down event on the "enter" or d-pad center button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    startNumberCheck(SmsSend.this, SmsSend.this);
                    // Consuming the key-down stops Enter from reaching the field. Other keys and
                    // the key-up return false and keep their default handling.
                    return true;
                }
                return false;
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the number check and its dialog.
                hideSoftKeyboard();
                startNumberCheck(SmsSend.this, SmsSend.this);

            }
        });


    }

    /**
     * Static entry to dialogCheckNumber; the activity supplies the views, and the context is the
     * one the dialog is built on.
     */
    public static void startNumberCheck(@NonNull SmsSend activity, Context context) {
        activity.dialogCheckNumber(context);
    }

    /**
     * Static entry to sendVerification, reached from the confirm dialog's button.
     */
    public static void startVerification(@NonNull SmsSend activity) {
        activity.sendVerification();
    }

}
