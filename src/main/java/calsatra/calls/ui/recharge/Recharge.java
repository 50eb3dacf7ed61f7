/*
 * Redeems a recharge voucher for the stored user. The recharge button checks the code length and
 * connectivity, then passes the work to RedeemMethod using the stored API domain. rechargeCard
 * implements a two-request nonce exchange against a fixed base URL: the first request is expected
 * to return a nonce, which is hashed with the username and auth key and sent again by
 * rechargeCardWithNewNonce. Both requests share the progressBar field, and the outcome ends the
 * activity, with result code 2 on success.
 */
package calsatra.calls.ui.recharge;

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
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.tinkerSupport.InternetConnection;
import calsatra.calls.utils.CustomDisplay;
import calsatra.calls.utils.CustomProgressBar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Recharge extends Activity {
    public CustomPreferences preferences;
    public CustomProgressBar progressBar;

    /**
     * Holds the trimmed code from the last recharge click; it is empty until then.
     */
    public String voucherCode = "";

    /**
     * Concatenates the three strings, takes their MD5 digest and returns it as 32 lowercase hex
     * characters. Each byte is masked with 0xFF so a negative byte such as -6 becomes 250 ("fa"),
     * and single digits are zero-padded, so 0x0A becomes "0a". Returns "" if MD5 is unavailable.
     */
    public static final String md5(final String s, final String s1,
                                   final String s2) {
        String s5 = s + s1 + s2;
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(s5.getBytes());
            byte[] messagedigestByte = messagedigest.digest();

            StringBuilder hexString = new StringBuilder();
            int i = 0;
            for (int nl = messagedigestByte.length; i < nl; i++) {
                String h = Integer.toHexString(0xFF & messagedigestByte[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            Log.e("@@@@@@@@@@@", hexString.toString() + "");
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }



    /**
     * Same digest and hex encoding as md5, with the inputs in the order nonce, userName, authKey.
     */
    public static final String md5_withNewNonce(final String nonce, final String userName,
                                                final String authKey) {
        String text = nonce + userName + authKey;
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(text.getBytes());
            byte[] messagedigestByte = messagedigest.digest();

            StringBuilder hexString = new StringBuilder();
            int i = 0;
            for (int nl = messagedigestByte.length; i < nl; i++) {
                String h = Integer.toHexString(0xFF & messagedigestByte[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }



    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(Recharge.this, R.color.colorStatus));
        }

        preferences = new CustomPreferences(Recharge.this);

        final EditText codeEdit = (EditText)findViewById(R.id.edittext_code);
        LinearLayout cancelView=(LinearLayout)findViewById(R.id.layout_cancel);
        LinearLayout rechargeView=(LinearLayout)findViewById(R.id.layout_recharge);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        rechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The code is trimmed before its length is checked.
                voucherCode = codeEdit.getText().toString().trim();

                // Codes shorter than 8 characters are rejected before any network check; "1234567"
                // shows the toast, "12345678" goes on.
                if(voucherCode.trim().length() >= 8){
                    InternetConnection icd = new InternetConnection(Recharge.this);
                    if (icd.isConnectingToInternet()) {
                        // The endpoint is built from HDSupport.https followed by the stored API
                        // domain.
                        String url =  HDSupport.https+preferences.getAPIDomain();
                        RedeemMethod redeemMethod = new RedeemMethod(Recharge.this,url,preferences.getUserName(),voucherCode,preferences, false);
                        redeemMethod.redeemVoucher();
                    } else {
                        CustomDisplay customDisplay = new CustomDisplay(Recharge.this, getResources().getString(R.string.network_connection_error),
                                getResources().getString(R.string.network_connection_error_mgs));
                        customDisplay.ErrorPopUp();
                    }
                }else {
                    Toast.makeText(Recharge.this.getApplicationContext(), "enter a valid voucher number", Toast.LENGTH_SHORT).show();
                }

            }
        });



    }




    /**
     * First step of the exchange. It creates the progressBar field that rechargeCardWithNewNonce
     * later dismisses, so it must run before that method. With no connection it only shows a
     * toast; the progress bar is never shown.
     */
    public void rechargeCard(final String code, final String username, final String hash, final String nonce) {
        progressBar = new CustomProgressBar(Recharge.this);
        InternetConnection isConnection = new InternetConnection(
                getApplicationContext());
        final CustomPreferences preference = new CustomPreferences(
                getApplicationContext());
        if (isConnection.isConnectingToInternet()) {
            progressBar.ProgressBarShow();
            try {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                // Level NONE means the interceptor records nothing about the request.
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);
                OkHttpClient.Builder httpClient = new OkHttpClient.Builder().addInterceptor(logging);
                OkHttpClient client = httpClient.build();
                // This base URL is fixed and does not use the API domain stored in preferences.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://home.callservice.example")
                        .client(client)
                        .build();
                ConnectionManager cm = new ConnectionManager(Recharge.this.getApplicationContext());
                cm.ConnectionManagerMethod();
                APIService service = retrofit.create(APIService.class);
                // Sends the action "recharge" and "1" ahead of the code, username, hash and nonce
                // supplied by the caller.
                Call<ResponseBody> rechargeCall = service.rechargeCard("recharge",
                        "1", code, username, hash, nonce);
                // The callbacks run asynchronously, so this method returns before the reply
                // arrives.
                rechargeCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call,
                                           @NonNull Response<ResponseBody> response) {
                        // If reading the body throws, responseData stays "NULL", which is not
                        // empty and has no nonce, so it ends in the generic failure branch.
                        String responseData = "NULL";
                        try {
                            responseData = new String(response.body().bytes());
                        } catch (Exception e1) {

                            e1.printStackTrace();
                        }

                        // An empty body dismisses the progress bar and closes the screen.
                        if (TextUtils.isEmpty(responseData)) {
                            progressBar.ProgressBarDismiss();
                            Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Examplecall network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Log.e("---", responseData+"");
                            // The server answers with a fresh nonce; hash it and send the request again
                            if (responseData.contains("status=110,nonce")) {

                                // For example "status=110,nonce=abc123" splits into "status=110"
                                // and "abc123", so the nonce is "abc123".
                                String ssplit[] = responseData.split(",nonce=");
                                String nonce = ssplit[1].trim();
                                // Uses the username and auth key from the application-context
                                // preferences, not the username passed to this method.
                                String  hash = md5_withNewNonce(nonce,preference.getUserName(),preference.getAuthKey());
                                // The progress bar stays visible; the second request dismisses it.
                                rechargeCardWithNewNonce(code,preference.getUserName(),hash,nonce);
                            }else {
                                // Any reply without the nonce marker is treated as a failure and
                                // closes the screen.
                                progressBar.ProgressBarDismiss();
                                Toast.makeText(getApplicationContext(),"Oops! something went wrong. We couldn't connect to Examplecall network. Please check your internet connection and try again.",Toast.LENGTH_SHORT).show();
                                finish();
                            }


                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call,
                                          @NonNull Throwable t) {
                        // A transport failure dismisses the progress bar, shows a toast and
                        // finishes the activity.
                        progressBar.ProgressBarDismiss();
                        Toast.makeText(getApplicationContext(),"Oops! something went wrong. We couldn't connect to Examplecall network. Please check your internet connection and try again.",Toast.LENGTH_SHORT).show();
                        finish();
                    }

                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }else {
            Toast.makeText(getApplicationContext(),"Oops! something went wrong. We couldn't connect to Examplecall network. Please check your internet connection and try again.",Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Second step of the exchange, sent with the hash built from the server's nonce. It shows no
     * progress bar of its own and dismisses the one created by rechargeCard, which must therefore
     * have run first.
     */
    public void rechargeCardWithNewNonce(final String code, final String username, final String hash, final String nonce) {



        InternetConnection isConnection = new InternetConnection(
                getApplicationContext());
        if (isConnection.isConnectingToInternet()) {
            try {

                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);
                OkHttpClient.Builder httpClient = new OkHttpClient.Builder().addInterceptor(logging);
                OkHttpClient client = httpClient.build();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://home.callservice.example")
                        .client(client)
                        .build();
                ConnectionManager cm = new ConnectionManager(Recharge.this.getApplicationContext());
                cm.ConnectionManagerMethod();
                APIService service = retrofit.create(APIService.class);
                Call<ResponseBody> rechargeCall = service.rechargeCard("recharge",
                        "1", code, username, hash, nonce);
                rechargeCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call,
                                           @NonNull Response<ResponseBody> response) {
                        String responseData = "NULL";
                        try {
                            // As in the first step, a body that cannot be read leaves "NULL",
                            // which counts as a failed recharge.
                            responseData = new String(response.body().bytes());
                        } catch (Exception e1) {

                            e1.printStackTrace();
                        }

                        if (TextUtils.isEmpty(responseData)) {
                            progressBar.ProgressBarDismiss();
                            Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Examplecall network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Log.e("-rdWithNewNonce--", responseData + "");
                            // Any non-empty reply dismisses the progress bar before the status is
                            // checked.
                            progressBar.ProgressBarDismiss();
                            // Only the first comma-separated field, trimmed, decides success:
                            // "status=118,x" succeeds and "status=119" fails.
                            if(responseData.split(",")[0].trim().equals("status=118")){
                                Intent intent = new Intent();
                                intent.putExtra("MESSAGE","true");
                                // Returns result code 2 with MESSAGE set to "true" to an activity
                                // that started this one for a result.
                                setResult(2, intent);
                                Toast.makeText(getApplicationContext(), "Recharge Success.", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(getApplicationContext(), "Recharge Failed.", Toast.LENGTH_SHORT).show();
                            }

                            // The activity closes after both success and failure.
                            finish();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call,
                                          @NonNull Throwable t) {
                        progressBar.ProgressBarDismiss();
                        Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Examplecall network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                        finish();

                    }

                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } else {
            // With no connection no request is sent, and the progress bar shown by the first step
            // stays on screen.
            Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Examplecall network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
        }
    }


}
