/*
 * Sends the mobile number and voucher to the voucher endpoint on the given base URL for the stored
 * stage. Every request carries the access token, an encoded API-KEY header and a fixed X-API-Key.
 * A spinner shows until any answer arrives. Status 400 or 401 starts a token refresh and asks the
 * user to retry; otherwise the JSON status decides success, success refreshes the home balance,
 * and a dialog shows the JSON error text. The two entry points differ only in closing the recharge
 * screen or clearing the dial field.
 */
package calsatra.calls.ui.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import calsatra.calls.R;
import calsatra.calls.Service.HeaderEncryption;
import calsatra.calls.Service.RefreshToken;
import calsatra.calls.data.networks.APIService;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.ui.home.GetAccountBalanceMethod;
import calsatra.calls.utils.CustomDisplay;
import calsatra.calls.utils.CustomProgressBar;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Redeems a voucher for the signed-in user, shows the outcome and refreshes the balance.
 */
public class RedeemMethod {

    public Context mContext;
    public String strBaseUrl, strMobile, strVoucher;
    public CustomPreferences preferences;
    public boolean blFlag;
    public CustomProgressBar progressBar;

    public RedeemMethod(Context context, String strBaseUrl, String strMobile, String strVoucher, CustomPreferences preferences, boolean blFlag) {
        this.mContext = context;
        this.strBaseUrl = strBaseUrl;
        this.strMobile = strMobile;
        this.strVoucher = strVoucher;
        this.preferences = preferences;
        this.blFlag = blFlag;
    }

    /**
     * from the Recharge screen, which closes once a redeemed voucher is acknowledged
     */
    public void redeemVoucher() {
        redeem(true);
    }

    /**
     * from the dialer code *123*voucher#, which empties the dial field once redeemed
     */
    public void redeemVoucherDialer() {
        redeem(false);
    }

    /**
     * closeScreen true closes the calling activity after the dialog, while false clears the dial
     * field instead; in both cases this happens only on success.
     */
    public void redeem(final boolean closeScreen) {
        progressBar = new CustomProgressBar(mContext);
        progressBar.ProgressBarShow();
        new HeaderEncryption(preferences).setAESValue();
        // The header is computed once here and reused by the interceptor for every request this
        // client sends.
        final String header = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
        OkHttpClient okClient = new OkHttpClient().newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The access token is read from preferences at each request rather than
                        // once.
                        Request.Builder withAuthorization = chain.request().newBuilder().header("Authorization", "Bearer " + preferences.getAccessToken());
                        Request.Builder withApiKey = withAuthorization.header("API-KEY", header);
                        return chain.proceed(withApiKey.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                    }
                }).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(strBaseUrl).client(okClient).build();
        retrofit.create(APIService.class).getVoucher(preferences.getAPIStage(), strMobile, strVoucher).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                // Dismissed before any branch, so the spinner never outlives the answer.
                progressBar.ProgressBarDismiss();
                // This branch ends without a result dialog, and the voucher is not resent after
                // the refresh.
                if (response.code() == 400 || response.code() == 401) {
                    new RefreshToken(preferences, mContext).RefreshToken();
                    Toast.makeText(mContext, "please try again", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObj = new JSONObject(response.body().string());
                    // Only a status string equal to true, in any letter case, counts as success;
                    // anything else shows the failure dialog.
                    boolean success = jsonObj.getString("status").equalsIgnoreCase("true");
                    if (success) {
                        new GetAccountBalanceMethod(mContext, preferences).getBalanceHome();
                        if (!closeScreen) {
                            // Clears the shared dial field so the redeemed code is no longer
                            // shown.
                            HDSupport.edt_dailNumber.setText("");
                        }
                    }
                    // Example: from the dialer closeScreen is false, so the dialog never closes
                    // the activity, even on success.
                    showResult(success, jsonObj.getString("error"), closeScreen && success);
                } catch (Exception e) {
                    // A parse failure is reported like a network failure, through the same error
                    // pop-up.
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                progressBar.ProgressBarDismiss();
                new CustomDisplay(mContext, mContext.getResources().getString(R.string.network_connection_error),
                        mContext.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
            }
        });
    }

    /**
     * On OK with closeScreen set, the activity behind mContext gets result code 2 with MESSAGE
     * true and finishes; mContext must then be an Activity.
     */
    public void showResult(boolean success, String message, final boolean closeScreen) {
        final Dialog customDialog = new Dialog(mContext);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.colin_common_dialog);
        ((TextView) customDialog.findViewById(R.id.txtHeading)).setText("Recharge " + mContext.getResources().getString(success ? R.string.success : R.string.failed));
        ((TextView) customDialog.findViewById(R.id.txtMessage)).setText(message);
        Button okButton = (Button) customDialog.findViewById(R.id.btnOk);
        okButton.setText(mContext.getResources().getString(R.string.ok));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                if (closeScreen) {
                    ((Activity) mContext).setResult(2, new Intent().putExtra("MESSAGE", "true"));
                    ((Activity) mContext).finish();
                }
            }
        });
        customDialog.show();
    }
}
