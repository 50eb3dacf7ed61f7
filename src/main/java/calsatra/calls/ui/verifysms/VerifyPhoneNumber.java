/*
 * Runs the phone-number verification screen. It shows where the code was sent and runs a 60 second
 * countdown before the resend button can be used. It also keeps typed or received codes in the
 * form of three digits, a dash and three digits. A broadcast receiver can fill the code field from
 * an incoming SMS extra, and the OK button strips the dash and passes the six digits to
 * VerifyPhoneNumberMethod. The SMS timer's onFinish creates the resend timer that the resend
 * button later starts, so that button must stay disabled until the first countdown ends.
 */
package calsatra.calls.ui.verifysms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import calsatra.calls.R;
import calsatra.calls.ui.sms.SmsSend;

import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

public class VerifyPhoneNumber extends Activity {
    public Button okButton;
    public TextView messageText;
    public TextView timerText;
    public GoogleApiClient client;
    public EditText otpEditText;
    public BroadcastReceiver receiver;
    public ProgressBar progressBar;
    @Nullable
    public String phoneNumber;
    public String smsOtp;
    public Button resendOtpButton;
    public String missCallOtp;
    public MyCountDownTimerSMS smsTimer;
    public VerifyPhoneNumberMethod verifyMethod;
    /**
     * All durations are in milliseconds: 60 000 for the SMS countdown, 16 000 for the missed-call
     * one, and a tick every 1000.
     */
    public final long startTime = 60 * 1000;
    public final long startTimemiscall = 16 * 1000;
    public final long interval = 1 * 1000;
    public boolean timerHasStartedForSMS = false;
    public boolean timerHasStartedForResendSMS = false;
    public boolean timerHasStartedForMisscall = false;
    /**
     * These values fix the code layout: index 3 (every fourth symbol) holds '-', and 6 digits plus
     * one divider make 7 symbols, as in "123-456", which is the length the OK button requires.
     */
    public static final char OTP_DIVIDER = '-';
    public static final int OTP_DIVIDER_MODULO = 4;
    public static final int OTP_DIVIDER_POSITION = OTP_DIVIDER_MODULO - 1;
    public static final int OTP_TOTAL_DIGITS = 6;
    public static final int OTP_TOTAL_SYMBOLS = 7;
    /**
     * Static, so it is shared by every instance in the process. Each new screen starts with it
     * false. Once a full code is submitted it is true, and the back button stops navigating.
     */
    public static boolean backBlocked = false;
    public MyCountDownTimerResendSMS resendSmsTimer;
    public boolean missCalledClicked = false;
    /**
     * Holds the last code text submitted with OK, so clicking again with the same text sends no
     * second verification request.
     */
    @NonNull
    public String lastOtp = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings come before setContentView, because requestWindowFeature has to be
        // called before content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_verifysms);

        ButterKnife.bind(this);
        otpEditText = (EditText) findViewById(R.id.edittext_otp);
        messageText = (TextView) findViewById(R.id.msg);
        resendOtpButton = (Button) findViewById(R.id.btn_resendotp);
        okButton = (Button) findViewById(R.id.button_ok);
        timerText = (TextView) findViewById(R.id.txtview_timer);
        progressBar = (ProgressBar) findViewById(R.id.progress_login);
        backBlocked = false;

        smsTimer = new MyCountDownTimerSMS(startTime, interval);

        // On a new instance the flag is false, so this branch starts the countdown and leaves
        // resend disabled until MyCountDownTimerSMS.onFinish enables it.
        if (!timerHasStartedForSMS) {
            smsTimer.start();
            resendOtpButton.setEnabled(false);
            timerHasStartedForSMS = true;

        } else {
            smsTimer.cancel();
            timerHasStartedForSMS = false;

        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Used in the message below and passed to every verification and resend request.
            phoneNumber = extras.getString("phonenumber");
        }

        messageText.setText(getResources().getString(R.string.sent_to_code) + " +" + phoneNumber + ". " + getResources().getString(R.string.code_in));

        receiver = new BroadcastReceiver() {
            @SuppressLint("NewApi")
            @Override
            public void onReceive(Context context, @NonNull Intent intent) {
                String type = intent.getStringExtra("type");
                if (type.equalsIgnoreCase("sms")) {
                    smsOtp = intent.getStringExtra("smsotp");
                    // Splits the code at its midpoint and inserts a dash: "123456" gives mid 3 and
                    // "123-456", and "12345" gives "12-345". Setting the text runs
                    // onSMSTextChanged, which rebuilds anything not in the 3-dash-3 layout.
                    int length = smsOtp.length();
                    int mid = length / 2;
                    String[] halves = {smsOtp.substring(0, mid), smsOtp.substring(mid)};
                    System.out.println(halves[0]);
                    System.out.println(halves[1]);
                    otpEditText.setText(halves[0] + "-" + halves[1]);

                } else if (type.equalsIgnoreCase("miscall")) {
                    missCallOtp = intent.getStringExtra("misscallotp");
                    // Math.max keeps the start index at 0 for codes shorter than six characters,
                    // so "1234" stays whole while "98761234567" yields "234567".
                    String last6char = missCallOtp.substring(Math.max(missCallOtp.length() - 6, 0));
                    int length = last6char.length();
                    int mid = length / 2;
                    String[] halves = {last6char.substring(0, mid), last6char.substring(mid)};
                    missCallOtp.contains(VerifyPhoneNumberMethod.otp_start);
                }
            }
        };

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Seven symbols is OTP_TOTAL_SYMBOLS, six digits plus the dash. Anything else
                // shows a toast and re-enables the field.
                if (otpEditText.getText().toString().length() == 7) {
                    backBlocked = true;
                    if (!lastOtp.equals(otpEditText.getText().toString())) {
                        // Removes dash, plus, dot, caret, colon and comma, so "123-456" is sent as
                        // "123456". The field is disabled and the progress bar, which is also
                        // handed to VerifyPhoneNumberMethod, is shown.
                        smsOtp = otpEditText.getText().toString().replaceAll("[\\-\\+\\.\\^:,]", "");
                        otpEditText.setEnabled(false);
                        progressBar.setVisibility(View.VISIBLE);
                        verifyMethod = new VerifyPhoneNumberMethod(VerifyPhoneNumber.this, phoneNumber, smsOtp, false, progressBar);
                        verifyMethod.verifySMS();
                    }
                    // Stored even when unchanged, so only a different seven-symbol code starts a
                    // new request.
                    lastOtp = otpEditText.getText().toString();
                } else try {
                    Toast.makeText(VerifyPhoneNumber.this, "enter valid otp", Toast.LENGTH_SHORT).show();
                    otpEditText.setEnabled(true);
                } catch (Exception e) {
                }
            }
        });


        resendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resendSmsTimer is created only in MyCountDownTimerSMS.onFinish, which is also
                // what enables this button, so the timer exists whenever a click can occur. The
                // button then hides itself, which allows one resend per screen.
                if (!timerHasStartedForResendSMS) {
                    progressBar.setVisibility(View.GONE);
                    resendSmsTimer.start();
                    verifyMethod = new VerifyPhoneNumberMethod(VerifyPhoneNumber.this, phoneNumber, "resend", progressBar);
                    verifyMethod.SendSms();


                    timerHasStartedForResendSMS = true;
                    resendOtpButton.setVisibility(View.GONE);

                } else {
                    resendSmsTimer.cancel();
                    timerHasStartedForResendSMS = false;
                }

            }
        });


        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }


    /**
     * Moves the view from an offset of xDiff pixels on the x axis back to its place over duration
     * milliseconds. fillAfter keeps the end position once the animation is over.
     */
    public void MotionAnimIn(View view, int duration, int xDiff) {
        TranslateAnimation RightSwipe = new TranslateAnimation(
                xDiff, 0, 0, 0);
        RightSwipe.setDuration(duration);
        RightSwipe.setFillAfter(true);
        RightSwipe.start();
        view.startAnimation(RightSwipe);
    }


    /**
     * Shows the first 60 second countdown in timerText. When it finishes, it enables the resend
     * button and creates the resend timer.
     */
    public class MyCountDownTimerSMS extends CountDownTimer {
        public MyCountDownTimerSMS(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            resendOtpButton.setTextColor(ContextCompat.getColor(VerifyPhoneNumber.this, R.color.white));
            resendOtpButton.setEnabled(true);
            resendOtpButton.setAlpha(1f);
            resendSmsTimer = new MyCountDownTimerResendSMS(60000, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {


            // The display runs one second behind, so 59 000 ms left shows "58s". At exactly 1000
            // ms it shows "0s" directly.
            if (millisUntilFinished == 1000) {
                timerText.setText("0s");
                timerText.setTextColor(ContextCompat.getColor(VerifyPhoneNumber.this, R.color.colorPrimary));

                resendOtpButton.setTextColor(ContextCompat.getColor(VerifyPhoneNumber.this, R.color.white));

            } else {
                timerText.setText("" + (millisUntilFinished - 1000) / 1000 + "s");
                // Values from 1001 to 1999 ms, such as 1500, give (1500 - 1000) / 1000 = 0 and so
                // "0s", drawn in white. Other values use the primary colour.
                if (timerText.getText().toString().equalsIgnoreCase("0s")) {
                    timerText.setTextColor(Color.WHITE);

                    resendOtpButton.setTextColor(ContextCompat.getColor(VerifyPhoneNumber.this, R.color.white));
                } else {
                    timerText.setTextColor(ContextCompat.getColor(VerifyPhoneNumber.this, R.color.colorPrimary));

                    resendOtpButton.setTextColor(ContextCompat.getColor(VerifyPhoneNumber.this, R.color.white));
                }
            }


        }
    }

    /**
     * When it finishes it sets missCalledClicked, and its ticks do nothing.
     */
    public class MyCountDownTimerMissCall extends CountDownTimer {
        public MyCountDownTimerMissCall(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            missCalledClicked = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {


        }
    }

    /**
     * Counts the 60 seconds after a resend in timerText, with the same one-second lag as the SMS
     * timer and the primary colour in every branch. It does nothing when it finishes.
     */
    public class MyCountDownTimerResendSMS extends CountDownTimer {
        public MyCountDownTimerResendSMS(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {


            if (millisUntilFinished == 1000) {
                timerText.setText("0s");

                timerText.setTextColor(ContextCompat.getColor(VerifyPhoneNumber.this, R.color.colorPrimary));
            } else {
                timerText.setText("" + (millisUntilFinished - 1000) / 1000 + "s");
                if (timerText.getText().toString().equalsIgnoreCase("0s")) {
                    timerText.setTextColor(ContextCompat.getColor(VerifyPhoneNumber.this, R.color.colorPrimary));

                } else {
                    timerText.setTextColor(ContextCompat.getColor(VerifyPhoneNumber.this, R.color.colorPrimary));

                }
            }
        }
    }

    @NonNull
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName(" Page") // TODO: Define a title for the content shown.
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onBackPressed() {
        // With the flag false, back opens SmsSend and finishes this screen. With it true, the
        // press is consumed, since super is never called.
        if (!backBlocked) {
            backBlocked = false;
            Intent login = new Intent(VerifyPhoneNumber.this, SmsSend.class);
            startActivity(login);
            finish();

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // From here on the registered receiver is one that ignores broadcasts. onStop
        // unregisters it, and a later onStart registers it again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        receiver = new BroadcastReceiver() {
            @SuppressLint("NewApi")
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(""));
    }

    @Override
    public void onStart() {
        // The receiver held in the field at this point is unregistered in onStop, so registrations
        // stay paired across start and stop cycles.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(""));
        super.onStart();
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onStop();
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    /**
     * Called through the TextWatcher in VerifyPhoneNumber_ViewBinding after each edit. Text
     * already in the digits-and-dash layout is left as it is, and any other text is rebuilt from
     * its first six digits.
     */
    @OnTextChanged(value = R.id.edittext_otp,
            callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void onSMSTextChanged(@NonNull Editable editable) {
        if (!isInputCorrect(editable, OTP_TOTAL_SYMBOLS, OTP_DIVIDER_MODULO, OTP_DIVIDER)) {
            String digitsOnly = concatString(getDigitArray(editable, OTP_TOTAL_DIGITS),
                    OTP_DIVIDER_POSITION, OTP_DIVIDER);
            // Replacing the text inside afterTextChanged fires the watcher again, and the rebuilt
            // text passes isInputCorrect, so the second pass changes nothing. For example, typing
            // "1234" fails because index 3 is not '-', and it becomes "123-4".
            editable.replace(0, editable.length(), digitsOnly);
        }
    }

    // Concatenate chars from char array from 0 to length into string,
    // after each xth char insert divider char
    private String concatString(@NonNull char[] value, int divPosition, char divider) {
        final StringBuilder digitsOnlyBuilder = new StringBuilder();
        for (int i = 0; i < value.length; i++) {
            // Empty '\0' slots are skipped, so a partial code {'1','2','3',0,0,0} yields "123-".
            // With six digits, i = 2 adds the divider and i = 5 does not, which gives "123-456".
            if (value[i] != 0) {
                digitsOnlyBuilder.append(value[i]);
                if ((i > 0) && (i < (value.length - 1)) &&
                        (((i + 1) % divPosition) == 0)) {
                    digitsOnlyBuilder.append(divider);
                }
            }
        }
        return digitsOnlyBuilder.toString();
    }

    // Check that the Editable is at most totalSymbols long, that every dividerModulo-th
    // char is the divider and that all other chars are digits
    private boolean isInputCorrect(@NonNull Editable s, int totalSymbols, int dividerModulo, char divider) {
        // "123-456" passes, while "123456" fails because '4' sits where the dash belongs. Empty
        // text passes.
        boolean isCorrect = s.length() <= totalSymbols; // check size of entered string
        for (int i = 0; i < s.length(); i++) { // check that every element is right
            if (i > 0 && (i + 1) % dividerModulo == 0) {
                isCorrect &= divider == s.charAt(i);
            } else {
                isCorrect &= Character.isDigit(s.charAt(i));
            }
        }
        return isCorrect;
    }

    // Collects up to size digits from the Editable object into an array,
    // unused slots stay '\0'
    @NonNull
    private char[] getDigitArray(@NonNull final Editable s, final int size) {
        char[] digitArray = new char[size];
        int index = 0;
        // Stops after size digits, so "12a3-45678" gives 1 to 6 and drops the 7 and 8.
        for (int i = 0; i < s.length() && index < size; i++) {
            char current = s.charAt(i);
            if (Character.isDigit(current)) {
                digitArray[index] = current;
                index++;
            }
        }
        return digitArray;
    }


}
