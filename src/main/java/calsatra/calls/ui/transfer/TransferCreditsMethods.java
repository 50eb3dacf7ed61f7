/*
 * Sends one credit transfer to the REST API and reports the outcome in a full-screen dialog. The
 * constructor stores the context, preferences, recipient and amount. TransferCredits builds an
 * OkHttp client whose interceptor adds bearer token and API key headers, then posts the request
 * asynchronously and handles the reply in the callback. A 400 or 401 triggers a token refresh
 * without resending, a JSON reply drives a success or failure dialog, and success closes the
 * hosting activity with result code 2; the context must therefore be an Activity.
 */
package calsatra.calls.ui.transfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import calsatra.calls.R;
import calsatra.calls.Service.HeaderEncryption;
import calsatra.calls.Service.RefreshToken;
import calsatra.calls.data.networks.APIService;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.utils.CustomProgressBar;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class TransferCreditsMethods {

    /**
     * Used for toasts, dialogs and resources, and cast to Activity when a transfer succeeds.
     */
    public Context mContext;
    public CustomPreferences preferences;
    public CustomProgressBar progressBar;
    public String toMobile, amount;

    public TransferCreditsMethods(Context context,
                                  CustomPreferences preferences,
                                  String toMobile, String amount) {
        this.mContext = context;
        this.preferences = preferences;
        this.toMobile = toMobile;
        this.amount = amount;

    }

    /**
     * Returns as soon as the call is queued; the outcome arrives later on the Retrofit callback.
     */
    public void TransferCredits() {
        try {
            progressBar = new CustomProgressBar(mContext);
            progressBar.ProgressBarShow();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // set your desired log level
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);

            HeaderEncryption headerEncryption = new HeaderEncryption(preferences);
            // Called before the encryption header is read from preferences on the next line.
            headerEncryption.setAESValue();

            // NO_WRAP keeps the Base64 text on one line, since header values cannot contain line
            // breaks.
            String header = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
            OkHttpClient okClient = new OkHttpClient().newBuilder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request original = chain.request();

                            // Request customization: add request headers
                            Request.Builder requestBuilder = original.newBuilder();
                            // The access token is read on every request, while the API-KEY value
                            // was computed once above. A refreshed token therefore applies to
                            // later calls, but the key stays fixed for this client.
                            Request.Builder withAuthorization = requestBuilder.header("Authorization", "Bearer " + preferences.getAccessToken());
                            Request.Builder withApiKey = withAuthorization.header("API-KEY", header);
                            return chain.proceed(withApiKey.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                        }
                    })
                    .addInterceptor(logging)
                    .build();


            // The base URL joins HDSupport.https with the stored API domain.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(HDSupport.https + preferences.getAPIDomain())
                    .client(okClient)
                    .build();

            APIService service = retrofit.create(APIService.class);

            // The stage from preferences goes first, then the recipient, then the sender's account
            // number, then the amount.
            Call<ResponseBody> call = service.getCreditTransfer(preferences.getAPIStage(), toMobile, preferences.getAccountNumber(), amount);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                    String responseString = "NULL";

                    // On 400 or 401 the token is refreshed and the user is asked to retry; the
                    // transfer itself is not resent, so another tap is needed.
                    if (response.code() == 400 || response.code() == 401) {
                        RefreshToken refreshToken = new RefreshToken(preferences, mContext);
                        refreshToken.RefreshToken();
                        progressBar.ProgressBarDismiss();
                        Toast.makeText(mContext, "please try again", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // Retrofit gives a null body() for other unsuccessful codes such as
                            // 500. The NullPointerException is caught and a failure toast shown,
                            // and responseString stays "NULL".
                            responseString = new String(response.body().bytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            Toast.makeText(mContext, "Transfer failed, please try again", Toast.LENGTH_SHORT).show();
                        }

                        try {
                            // Only an empty body lands here. "NULL" is non-empty and goes on to
                            // JSON parsing, which throws JSONException; that is caught below after
                            // the bar is already dismissed, so the user sees only the earlier
                            // toast.
                            if (TextUtils.isEmpty(responseString)) {
                                progressBar.ProgressBarDismiss();
                            } else {
                                progressBar.ProgressBarDismiss();


                                try {

                                    JSONObject jsonObj = new JSONObject(responseString);

                                    // getString returns "true" for either a boolean true or the
                                    // string "true", matched in any case; anything else, including
                                    // "false", shows the failure dialog. A missing "status" or
                                    // "error" key throws JSONException, and then no dialog
                                    // appears.
                                    if (jsonObj.getString("status").equalsIgnoreCase("true")) {
                                        // Both branches show the server's "error" field as the
                                        // dialog message.
                                        String message = jsonObj.getString("error");

                                        final Dialog customDialog = new Dialog(mContext);
                                        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        customDialog.setContentView(R.layout.colin_common_dialog);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            customDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                            customDialog.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                        }
                                        customDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                        customDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                        TextView textHeading = (TextView) customDialog.findViewById(R.id.txtHeading);
                                        textHeading.setText(mContext.getResources().getString(R.string.transfer) + " " + mContext.getResources().getString(R.string.success));
                                        TextView textMessage = (TextView) customDialog.findViewById(R.id.txtMessage);
                                        Button okButton = (Button) customDialog.findViewById(R.id.btnOk);
                                        textMessage.setText(message);
                                        okButton.setText(mContext.getResources().getString(R.string.ok));

                                        okButton.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // Result code 2 with "MESSAGE" = "true" tells the
                                                // caller the transfer went through; the activity
                                                // finishes before the dialog is dismissed.
                                                Intent intent = new Intent();
                                                intent.putExtra("MESSAGE", "true");
                                                ((Activity) mContext).setResult(2, intent);
                                                ((Activity) mContext).finish();
                                                customDialog.dismiss();

                                            }
                                        });

                                        customDialog.show();
                                    } else {
                                        String message = jsonObj.getString("error");

                                        final Dialog customDialog = new Dialog(mContext);
                                        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        customDialog.setContentView(R.layout.colin_common_dialog);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            customDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                            customDialog.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                        }
                                        customDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                        customDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                        TextView textHeading = (TextView) customDialog.findViewById(R.id.txtHeading);
                                        textHeading.setText(mContext.getResources().getString(R.string.transfer) + " " + mContext.getResources().getString(R.string.failed));
                                        TextView textMessage = (TextView) customDialog.findViewById(R.id.txtMessage);
                                        Button okButton = (Button) customDialog.findViewById(R.id.btnOk);
                                        textMessage.setText(message);
                                        okButton.setText(mContext.getResources().getString(R.string.ok));

                                        okButton.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                                // The failure dialog only closes itself, leaving the
                                                // form open for another try.
                                                customDialog.dismiss();

                                            }
                                        });

                                        customDialog.show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }

                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    // On a transport failure the bar is dismissed and a toast shown; the form
                    // stays open.
                    t.toString();
                    progressBar.ProgressBarDismiss();
                    Toast.makeText(mContext, "Transfer failed, please try again", Toast.LENGTH_SHORT).show();

                }
            });


        } catch (Exception e) {
            // Exceptions while building the client or the call are only printed.
            e.printStackTrace();
        }

    }

}
