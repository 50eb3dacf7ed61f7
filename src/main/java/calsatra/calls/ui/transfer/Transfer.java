/*
 * Collects a recipient phone number and an amount, checks them against the stored user name and
 * balance, and sends the transfer through TransferCreditsMethods. It also has a two-step route:
 * TransferCard posts a request, and when the reply carries a fresh nonce it hashes nonce, user
 * name and auth key with md5_withNewNonce and resends through transferCardWithNewNonce. Both steps
 * share the progressBar field, which TransferCard creates and the second step dismisses, so
 * transferCardWithNewNonce must run after TransferCard. Success on either route ends the screen
 * with result code 2 and a "MESSAGE" extra of "true".
 */
package calsatra.calls.ui.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import calsatra.calls.R;
import calsatra.calls.data.networks.APIService;
import calsatra.calls.tinkerSupport.ConnectionManager;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.InternetConnection;
import calsatra.calls.utils.CustomProgressBar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class Transfer extends Activity {

    public EditText creditEditText, phoneEditText;
    /**
     * Set from the text fields each time the transfer button is tapped.
     */
    public String amount, phoneNumber;
    public CustomProgressBar progressBar;
    public CustomPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }
        creditEditText = (EditText) findViewById(R.id.edittext_credit);
        phoneEditText = (EditText) findViewById(R.id.edittext_phonenumber);
        preferences = new CustomPreferences(this);
        LinearLayout btnCancel = (LinearLayout) findViewById(R.id.layout_cancel);
        LinearLayout btnTransfer = (LinearLayout) findViewById(R.id.layout_transfer);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replaceAll strips every whitespace character, including inner spaces, so "12 345
                // 678" becomes "12345678" before the length check.
                amount = creditEditText.getText().toString().trim().replaceAll("\\s", "");
                phoneNumber = phoneEditText.getText().toString().trim().replaceAll("\\s", "");

                // Only a minimum length of 8 characters is checked here; letters or signs are not
                // rejected.
                if (phoneNumber.length() >= 8) {
                    // The pattern accepts "5", "5.", "5.25" and ".5" but not "-1", "1e3" or
                    // "5.2.1"; the > 0 test then rejects "0" and "0.00". Because the pattern is
                    // checked first, parseDouble only ever sees plain digit forms.
                    if (amount.matches("\\d+\\.?\\d*|\\.\\d+") && Double.parseDouble(amount.trim()) > 0) {
                        // A transfer to the number equal to the stored user name, compared
                        // ignoring case, is refused.
                        if (preferences.getUserName().equalsIgnoreCase(phoneNumber)) {
                            Toast.makeText(getApplicationContext(), "Oops invalid transaction", Toast.LENGTH_SHORT).show();
                        } else {
                            // Balance and amount are compared as doubles: a balance of "10.00"
                            // allows an amount of "10" but not "10.01". A null balance falls
                            // through to the insufficient-balance message.
                            if (preferences.getBalance() != null && Double.parseDouble(preferences.getBalance()) >= Double.parseDouble(amount)) {
                                // Hands the request to TransferCreditsMethods with this activity
                                // as context; that class shows its own progress bar and ends this
                                // screen on success.
                                new TransferCreditsMethods(Transfer.this, preferences, phoneNumber, amount).TransferCredits();
                            } else {
                                Toast.makeText(getApplicationContext(), "Oops insufficient balance", Toast.LENGTH_SHORT).show();

                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "enter a valid amount", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "enter a valid mobile number", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Second step of TransferCard: resends the transfer with the server's nonce and the hash made
     * from it. It dismisses the progressBar created by TransferCard, so it relies on TransferCard
     * having run first and set that field.
     */
    public void transferCardWithNewNonce(final String getamount,
                                         final String getphoneNum,
                                         final String getusername,
                                         String getauthHash,
                                         String getnonce) {

        InternetConnection connection = new InternetConnection(getApplicationContext());
        // When offline, the bar is dismissed and a message shown, but the screen stays open.
        if (connection.isConnectingToInternet()) {


            try {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                // Level NONE keeps request and response bodies out of the log.
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(logging)
                        .build();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://home.voiceline.example")
                        .client(client)
                        .build();
                ConnectionManager cm = new ConnectionManager(getApplicationContext());
                cm.ConnectionManagerMethod();
                APIService apiService = retrofit.create(APIService.class);
                apiService.transferBalance("balanceTransfer",
                        getamount, getphoneNum,
                        getusername, getauthHash, getnonce).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull final retrofit2.Response<ResponseBody> response) {
                        // The placeholder "NULL" stays if reading the body throws, for example
                        // when body() is null on an error response. Being non-empty, it reaches
                        // the else branch and is reported as "Transfer Failed."; only a truly
                        // empty body takes the first branch.
                        String responseString = "NULL";
                        try {
                            responseString = new String(response.body().bytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(responseString)) {
                            progressBar.ProgressBarDismiss();
                            Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Talkline network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Log.e("-rdWithNewNonce--", responseString);
                            progressBar.ProgressBarDismiss();
                            // Only the first comma-separated field is tested: a reply
                            // "status=118,..." counts as success, and anything else, including
                            // "NULL", as failure. Either way the screen finishes.
                            if (responseString.split(",")[0].trim().equals("status=118")) {
                                Intent intent = new Intent();
                                intent.putExtra("MESSAGE", "true");
                                // Result code 2 with "MESSAGE" = "true" is what the calling screen
                                // receives on success.
                                setResult(2, intent);
                                Toast.makeText(getApplicationContext(), "Transfer Success.", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "Transfer Failed.", Toast.LENGTH_SHORT).show();
                                finish();
                            }

                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        t.toString();
                        progressBar.ProgressBarDismiss();
                        Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Talkline network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                        finish();

                    }
                });
            } catch (Exception e) {
                // Setup failures are printed and the bar dismissed; no message is shown and the
                // screen stays open.
                e.printStackTrace();
                progressBar.ProgressBarDismiss();
            }
        } else {
            progressBar.ProgressBarDismiss();
            Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Talkline network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * First step: posts the transfer with the caller's user name, hash and nonce, and expects a
     * reply containing "status=110,nonce=" followed by a new nonce. On that reply it hands over to
     * transferCardWithNewNonce without dismissing the bar, which that method dismisses later.
     */
    public void TransferCard(final String getamount,
                             final String getphoneNum,
                             final String getusernameT,
                             final String getauthHashT,
                             final String getnonceT) {
        // Created here and stored in the field so that both this callback and
        // transferCardWithNewNonce dismiss the same bar.
        progressBar = new CustomProgressBar(Transfer.this);
        InternetConnection connection = new InternetConnection(getApplicationContext());
        // This local instance shadows the preferences field; the resend below takes the user name
        // and auth key from it, not from getusernameT.
        CustomPreferences preferences = new CustomPreferences(getApplicationContext());

        if (connection.isConnectingToInternet()) {
            progressBar.ProgressBarShow();


            try {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(logging)
                        .build();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://home.voiceline.example")
                        .client(client)
                        .build();
                ConnectionManager cm = new ConnectionManager(getApplicationContext());
                cm.ConnectionManagerMethod();
                APIService service = retrofit.create(APIService.class);
                service.transferBalance("balanceTransfer",
                        getamount, getphoneNum,
                        getusernameT, getauthHashT, getnonceT).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull final retrofit2.Response<ResponseBody> response) {
                        String responseString = "NULL";
                        try {
                            responseString = new String(response.body().bytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(responseString)) {
                            progressBar.ProgressBarDismiss();
                            Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Talkline network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Log.e("---", responseString);
                            // Example: "status=110,nonce=ab12" splits on ",nonce=" into
                            // ["status=110", "ab12"], so nonce is "ab12". The hash is then MD5 of
                            // "ab12" + user name + auth key.
                            if (responseString.contains("status=110,nonce")) {
                                String nonce = responseString.split(",nonce=")[1].trim();

                                String authHash = md5_withNewNonce(nonce,
                                        preferences.getUserName(),
                                        preferences.getAuthKey());
                                transferCardWithNewNonce(getamount,
                                        getphoneNum,
                                        preferences.getUserName(),
                                        authHash,
                                        nonce);
                            } else {
                                progressBar.ProgressBarDismiss();
                                Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Talkline network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

                        t.toString();
                        progressBar.ProgressBarDismiss();
                        Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Talkline network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                        finish();

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                progressBar.ProgressBarDismiss();
            }
        } else {
            // Unlike the offline path in transferCardWithNewNonce, no progress bar was shown here,
            // so none is dismissed.
            Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Talkline network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Hashes nonce + username + authKey, in that order, with MD5 and returns 32 lowercase hex
     * characters; it also logs the result. Returns "" if the MD5 algorithm is unavailable.
     */
    public static final String md5(String nonce,
                                   String username,
                                   String authKey) {
        String s = nonce + username + authKey;

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII names are hashed in that
            // encoding.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0..255: byte -1 gives "ff", and
                // byte 10 gives "a", padded below to "0a", so every byte yields exactly two
                // characters.
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2) {
                    h.insert(0, "0");
                }
                hexString.append(h);
            }
            Log.e("@@@@@@@@@@@", hexString.toString());
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same hash as md5 but without logging; TransferCard uses it for the nonce returned by the
     * server.
     */
    public static final String md5_withNewNonce(String nonce,
                                                String username,
                                                String authKey) {
        String s = nonce + username + authKey;

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2) {
                    h.insert(0, "0");
                }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
