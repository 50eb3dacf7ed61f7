/*
 * Fetches the user's balance from the backend with Retrofit, shows it in the shared text view
 * HDSupport.balance_txt and stores it in CustomPreferences. Three variants, getBalance,
 * getBalanceHome and getBalanceAfterCall, build an OkHttp client whose interceptor adds bearer,
 * API-KEY and X-API-Key headers, call a stage-scoped endpoint and expect a JSON body with status
 * and balance fields. getBalanceFromRedeem instead sends a Base64-encoded URL through a plain
 * client, treats the reply body as the balance text, shows a progress bar meanwhile and finishes
 * the hosting Activity at the end. Every call is asynchronous and returns nothing, so results
 * reach only the view and the preferences.
 */
package calsatra.calls.ui.home;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import calsatra.calls.R;
import calsatra.calls.Service.HeaderEncryption;
import calsatra.calls.data.networks.APIService;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.utils.CustomProgressBar;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class GetAccountBalanceMethod {

    /**
     * getBalanceFromRedeem uses it for the progress bar and casts it to Activity to finish the
     * screen, and getBalanceAfterCall builds its own preferences from it.
     */
    public Context context;
    /**
     * Supplies the domain, stage, user name, access token and encryption header to getBalance,
     * getBalanceHome and getBalanceFromRedeem, and receives each balance they fetch.
     */
    public CustomPreferences preferences;
    /**
     * Kept in a field so the asynchronous callbacks of getBalanceFromRedeem can dismiss it, and
     * each call replaces it with a new bar.
     */
    public CustomProgressBar progressBar;

    public GetAccountBalanceMethod(Context context, CustomPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    private String strGetRate(String a, String r) {
        String s = "";
        try {
            double d = Double.parseDouble(r) / Double.parseDouble(a);
            int iRRate = (int) Math.round(d);
            s = iRRate + "Min";
        } catch (NumberFormatException e) {
            // malformed input yields an empty string
        }
        return s;
    }

    /**
     * Fetches the balance for the stored user name. If the parsed reply has status "true", the
     * balance string goes to the shared view and to preferences, and any other status shows 0.00
     * without storing anything. Codes 400 and 401 and network failures change nothing, and errors
     * while building the request are printed rather than thrown.
     */
    public void getBalance() {
        try {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Level NONE makes the logger log nothing, and because it is added after the header
            // interceptor, raising the level would show the added headers.
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
            HeaderEncryption headerEncryption = new HeaderEncryption(preferences);
            headerEncryption.setAESValue();
            // NO_WRAP keeps the Base64 value on a single line, since OkHttp rejects header values
            // that contain line breaks.
            String encryptionHeader = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
            OkHttpClient httpClient = new OkHttpClient().newBuilder()
                 .addInterceptor(new Interceptor() {
                     // Runs for every request on this client, so the access token is read from
                     // preferences at send time, while the API-KEY value was fixed when the method
                     // ran. header() replaces any header of the same name already on the request.
                     @Override
                     public Response intercept(Chain chain) throws IOException {
                         Request.Builder original = chain.request().newBuilder();
                         Request.Builder withAuth = original.header("Authorization", "Bearer " + preferences.getAccessToken());
                         Request.Builder withApiKey = withAuth.header("API-KEY", encryptionHeader);
                         return chain.proceed(withApiKey.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                     }
                 }).addInterceptor(logging).build();
            // Retrofit.Builder.baseUrl throws if the joined URL's path does not end in a slash,
            // and the outer catch then just prints the error.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(HDSupport.https + preferences.getAPIDomain()).client(httpClient).build();
            APIService apiService = retrofit.create(APIService.class);
            Call<ResponseBody> call = apiService.getBalance(preferences.getAPIStage(), preferences.getUserName());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                    // Only 400 and 401 are skipped here. For any other non-2xx code Retrofit
                    // leaves body() null, so the read below goes to the NullPointerException
                    // branch.
                    if (response.code() != 400 && response.code() != 401) {
                        String responseCallDetailsObject  = null;
                        try {
                            responseCallDetailsObject  =   new String(response.body().bytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The literal "NULL" is not empty, so it reaches the parser, which
                            // cannot read it as an object. The JSONException is printed and the
                            // view keeps its old text.
                            responseCallDetailsObject  = "NULL";
                        } catch (NullPointerException n) {
                            responseCallDetailsObject  = "NULL";
                        }
                        if (!TextUtils.isEmpty(responseCallDetailsObject)) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseCallDetailsObject );
                                // getString also turns a JSON boolean true into "true", so either
                                // form passes in any letter case, and a missing status or balance
                                // key throws JSONException.
                                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                                    String balance = jsonObject.getString("balance");
                                    HDSupport.balance_txt.setText(balance);
                                    preferences.setBalance(balance);
                                    Log.e("Balance onCreate ", "balance " + responseCallDetailsObject );
                                } else {
                                    // A false status shows 0.00 but leaves the stored balance
                                    // unchanged.
                                    HDSupport.balance_txt.setText("0.00");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Uses the same JSON handling as getBalance but calls a different endpoint with the account
     * number, the last called number and the platform string "android". No try surrounds the
     * setup, so an exception while building the client or the call reaches the caller.
     */
    public void getBalanceAfterCall() {
        // This local shadows the preferences field, so every read and the final setBalance in this
        // method go through a new instance built from context.
        final CustomPreferences preferences = new CustomPreferences(context);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        HeaderEncryption headerEncryption = new HeaderEncryption(preferences);
        headerEncryption.setAESValue();
        String encryptionHeader = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
        OkHttpClient httpClient = new OkHttpClient().newBuilder()
             .addInterceptor(new Interceptor() {
                 @Override
                 public Response intercept(Chain chain) throws IOException {
                     Request.Builder original = chain.request().newBuilder();
                     Request.Builder withAuth = original.header("Authorization", "Bearer " + preferences.getAccessToken());
                     Request.Builder withApiKey = withAuth.header("API-KEY", encryptionHeader);
                     return chain.proceed(withApiKey.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                 }
             }).addInterceptor(logging).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HDSupport.https + preferences.getAPIDomain()).client(httpClient).build();
        APIService apiService = retrofit.create(APIService.class);
        Call<ResponseBody> call = apiService.getBalanceCall(preferences.getAPIStage(), preferences.getAccountNumber(), preferences.getCalledNumber(), "android");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.code() != 400 && response.code() != 401) {
                    String responseCallDetailsObject  = null;
                    try {
                        responseCallDetailsObject  =   new String(response.body().bytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseCallDetailsObject = "NULL";
                    } catch (NullPointerException n) {
                        responseCallDetailsObject = "NULL";
                    }
                    if (!TextUtils.isEmpty(responseCallDetailsObject)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseCallDetailsObject );
                            if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                                String balance = jsonObject.getString("balance");
                                HDSupport.balance_txt.setText(balance);
                                preferences.setBalance(balance);
                                Log.e("Balance onCreate ", "balance " + responseCallDetailsObject );
                            } else {
                                HDSupport.balance_txt.setText("0.00");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });

    }

    /**
     * context must be an Activity, because both callbacks cast it to finish the screen. A plain
     * client is used, so none of the authorization headers the other methods add are sent.
     */
    public void getBalanceFromRedeem() {
        try {
            progressBar = new CustomProgressBar(context);
            progressBar.ProgressBarShow();
            Retrofit retrofit = new Retrofit.Builder().baseUrl(HDSupport.https +
             preferences.getAPIDomain()).build();
            APIService apiService = retrofit.create(APIService.class);
            // The whole target URL, with the user name as the mobileNumber value, is built here
            // and sent as one encoded parameter instead of being requested directly.
            String stringParameters = HDSupport.https + preferences.getDomainurl() + HDSupport.getBalance + "mobileNumber=" + preferences.getUserName();
            byte[] stringParameterByteArray = new byte[0];
            try {
                stringParameterByteArray = stringParameters.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Base64.DEFAULT breaks long output into lines and ends it with a newline, unlike the
            // NO_WRAP used for headers, and the result is passed to initRequestWithParam
            // unchanged.
            stringParameters = Base64.encodeToString(stringParameterByteArray, Base64.DEFAULT);
            Call<ResponseBody> regUserCall = apiService.initRequestWithParam(stringParameters);
            regUserCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                    // The bar is dismissed before anything else, so it closes whatever the body
                    // holds.
                    progressBar.ProgressBarDismiss();
                    String responseCallDetailsObject  = null;
                    try {
                        responseCallDetailsObject  =   new String(response.body().bytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Here a failed read becomes an empty string, which the branch below shows
                        // as 0.00.
                        responseCallDetailsObject  = "";
                    } catch (NullPointerException n) {
                        responseCallDetailsObject  = "";
                    }
                    // The Activity is finished after either branch, so the screen closes whether
                    // or not a balance came back.
                    try {
                        Log.d("Balance onCreate ", "Response " + responseCallDetailsObject );
                        // Here the body is the plain balance text, not JSON. An empty or unread
                        // body shows 0.00 and stores nothing.
                        if (TextUtils.isEmpty(responseCallDetailsObject )) {
                            HDSupport.balance_txt.setText("0.00");
                        } else {
                            HDSupport.balance_txt.setText(responseCallDetailsObject );
                            preferences.setBalance(responseCallDetailsObject );
                            Log.d("Balance onCreate ", "balance " + responseCallDetailsObject );
                        }
                        ((Activity) context).finish();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    // On a network failure the bar is dismissed and the screen closed with no
                    // change to the view or preferences.
                    progressBar.ProgressBarDismiss();
                    ((Activity) context).finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same request as getBalance. It differs in catching any Exception while reading the
     * body and while parsing or updating the view, so those failures are printed instead of
     * leaving the callback.
     */
    public void getBalanceHome() {
        try {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
            HeaderEncryption headerEncryption = new HeaderEncryption(preferences);
            headerEncryption.setAESValue();
            String encryptionHeader = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
            OkHttpClient httpClient = new OkHttpClient().newBuilder()
                 .addInterceptor(new Interceptor() {
                     @Override
                     public Response intercept(Chain chain) throws IOException {
                         Request.Builder original = chain.request().newBuilder();
                         Request.Builder withAuth = original.header("Authorization", "Bearer " + preferences.getAccessToken());
                         Request.Builder withApiKey = withAuth.header("API-KEY", encryptionHeader);
                         return chain.proceed(withApiKey.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                     }
                 }).addInterceptor(logging).build();
            Retrofit retrofit = new Retrofit.Builder().baseUrl(HDSupport.https + preferences.getAPIDomain()).client(httpClient).build();
            APIService apiService = retrofit.create(APIService.class);
            Call<ResponseBody> call = apiService.getBalance(preferences.getAPIStage(), preferences.getUserName());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                    if (response.code() != 400 && response.code() != 401) {
                        String responseCallDetailsObject  = null;
                        try {
                            responseCallDetailsObject  =   new String(response.body().bytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                            responseCallDetailsObject  = "NULL";
                        } catch (Exception n) {
                            // This broader catch also covers the null body of a non-2xx reply,
                            // which leads to the same "NULL" path as in getBalance.
                            responseCallDetailsObject  = "NULL";
                        }
                        if (!TextUtils.isEmpty(responseCallDetailsObject )) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseCallDetailsObject );
                                if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                                    String balance = jsonObject.getString("balance");
                                    HDSupport.balance_txt.setText(balance);
                                    preferences.setBalance(balance);
                                    Log.e("Balance home ", "balance home" + responseCallDetailsObject );
                                } else {
                                    HDSupport.balance_txt.setText("0.00");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private int getImage(int country_code) {
        switch (country_code) {
            case 91:
                return R.drawable.flag_india;
            case 92:
                return R.drawable.flag_pakistan;
            case 880:
                return R.drawable.flag_bangladesh;
            default:
                return R.drawable.flag_india;
        }
    }

}
