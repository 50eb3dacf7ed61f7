/*
 * Drives a phone-number sign-in against the account API. SendSms asks the server to send an SMS
 * code or skip it, and verifyAutoMobile confirms a number with the "AutoMobile" method; on success
 * both pass the returned account id and password into UpdateFCMToken. Each method builds its own
 * OkHttp client, and its interceptor adds a Base64 copy of the encryption header to every request.
 * HeaderEncryption.setAES writes that header into CustomPreferences, so setAES must run before
 * getEncryptionHeader is read. Requests are enqueued asynchronously, and results come back only as
 * callback side effects: stored tokens and credentials, CustomDisplay pop-ups, a VerifyPhoneNumber
 * launch, or the shared progress bar being hidden.
 */
package calsatra.calls.ui.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import calsatra.calls.R;
import calsatra.calls.Service.ClearAccount;
import calsatra.calls.Service.HeaderEncryption;
import calsatra.calls.Service.RefreshToken;
import calsatra.calls.Service.ServiceApiCredentials;
import calsatra.calls.data.networks.APIService;
import calsatra.calls.tinkerLibs.hdLibPreferences;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.tinkerSupport.InternetConnection;
import calsatra.calls.ui.verifysms.VerifyPhoneNumber;
import calsatra.calls.utils.CustomDisplay;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class PhoneNumberMethod {
    /**
     * Only the four-argument constructor sets this. The SendSms and UpdateFCMToken callbacks call
     * setVisibility on it directly, so callers of those paths should construct with a progress
     * bar.
     */
    public ProgressBar progressBar;
    /**
     * Passed to ClearAccount and ServiceApiCredentials after a successful profile update. The
     * constructors that take an hdLibPreferences argument do not assign it, so this field always
     * holds the value from hdLibPreferences.instance().
     */
    public hdLibPreferences libPreferences = hdLibPreferences.instance();
    /**
     * Used for preferences, resources and intents. On the SMS code path it is also cast to
     * Activity so the screen can be finished.
     */
    public Context context;
    /**
     * Sent to the server, fed to setAES to build the encryption header, and passed to
     * VerifyPhoneNumber as the "phonenumber" extra.
     */
    public String phoneNumber;

    /**
     * Keeps only the context and phone number. The data and libPreferences arguments are not
     * stored, and progressBar stays null.
     */
    public PhoneNumberMethod(Context context, String phoneNumber, String data,hdLibPreferences libPreferences) {
        this.context = context;
        this.phoneNumber = phoneNumber;
    }
    /**
     * Same as the constructor above; extrea is not stored either.
     */
    public PhoneNumberMethod(Context context, String phoneNumber, String data,hdLibPreferences libPreferences,String extrea) {
        this.context = context;
        this.phoneNumber = phoneNumber;
    }

    /**
     * The only constructor that keeps a progress bar, so the error branches that hide it can run.
     */
    public PhoneNumberMethod(Context context, String phoneNumber, String data, ProgressBar progressBar) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.progressBar = progressBar;
    }

    /**
     * Returns strSMSStatus[0] as soon as the request is enqueued, before any response arrives. The
     * server's answer is acted on only inside the callback below.
     */
    public String SendSms() {
        // A one-element array lets an anonymous class write a captured local, because captured
        // locals must be effectively final.
        final String[] strSMSStatus = {""};
        final InternetConnection internetConnection = new InternetConnection(context);
        CustomPreferences mCustomPreferences = new CustomPreferences(context);
        // When offline, no request is built: the progress bar is hidden and a network error pop-up
        // is shown.
        if (internetConnection.isConnectingToInternet()) {
            try {

                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

                HeaderEncryption headerEncryption= new HeaderEncryption(mCustomPreferences);
                // Stores an encryption header derived from the phone number and country code in
                // mCustomPreferences. The read on the next line depends on this call having run
                // first.
                headerEncryption.setAES(phoneNumber,""+HDSupport.COUNTRY_CODE);

                // NO_WRAP leaves out line breaks, which OkHttp would reject inside a header value.
                String encodedData = Base64.encodeToString(mCustomPreferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP); // encrption header token


                // header() replaces any existing value of the same name instead of adding a second
                // one. The logging interceptor is added after it, so it sees the request with
                // these headers set, although BASIC level logs only the request and response
                // lines.
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
                                Request original = chain.request();
                                Request.Builder requestBuilder = original.newBuilder();
                                Request.Builder headerBuilder = requestBuilder.header("API-KEY", encodedData);
                                return chain.proceed(headerBuilder.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                            }
                        })
                        .addInterceptor(logging)
                        .build();

                // If the stored domain carries a path, it must end in "/", or Retrofit throws
                // while building; the outer catch would then only log the exception.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + mCustomPreferences.getAPIDomain())
                        .client(client)
                        .build();

                APIService service = retrofit.create(APIService.class);
                // Sends the API stage, the phone number and Build.SERIAL as the device identifier.
                Call<ResponseBody> call = service.getSendSms(mCustomPreferences.getAPIStage(),phoneNumber,Build.SERIAL);
                call.enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                        String strResponse = "";

                        try {
                            strResponse = new String(response.body().bytes());
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        } catch (NullPointerException e) {
                           progressBar.setVisibility(View.GONE);
                        }
                        try {

                            // Reached with an empty string both when there is no body and when
                            // reading the body failed.
                            if (TextUtils.isEmpty(strResponse)) {
                                CustomDisplay customDisplay = new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs));
                                customDisplay.ErrorPopUp();
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(strResponse);
                                    // getString throws JSONException when the key is missing. The
                                    // catch below only logs it, so no pop-up appears and the
                                    // progress bar stays as it was.
                                    String strStatus = jsonObject.getString("status");
                                    // The comparison ignores case, and Android's
                                    // JSONObject.getString turns a JSON boolean true into "true",
                                    // so both forms succeed.
                                    if (strStatus.equalsIgnoreCase("true")) {
                                        // "pass" means the device is verified without an SMS code
                                        String strStatusForImei = jsonObject.getString("imei");
                                        if (strStatusForImei.equalsIgnoreCase("pass")) {
                                            // The password and the "auto" verify type are stored
                                            // before the tokens. All of these writes happen before
                                            // UpdateFCMToken sends its request.
                                            String strAccountId = jsonObject.getString("account_id");
                                            String strPassword = jsonObject.getString("password");
                                            mCustomPreferences.setPassword(strPassword);
                                            mCustomPreferences.setMobileVerifyType("auto");

                                            String strAccessToken = jsonObject.getString("access_token");
                                            String strRefreshToken = jsonObject.getString("refresh_token");
                                            // The tokens must be stored before UpdateFCMToken
                                            // runs, because its interceptor reads the access token
                                            // when the request is sent.
                                            mCustomPreferences.setAccessToken(strAccessToken);
                                            mCustomPreferences.setRefreshToken(strRefreshToken);
                                            // The FCMRefresh flag goes into the default
                                            // SharedPreferences, separate from CustomPreferences.
                                            // apply() writes it to disk asynchronously.
                                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                                            SharedPreferences.Editor editor = sharedPref.edit();
                                            editor.putBoolean("FCMRefresh", true);
                                            editor.apply();
                                            String strFCMKey="xyz";
                                            // Continues with the profile update, using the account
                                            // id and password from this response and the same
                                            // phone number.
                                            UpdateFCMToken(strFCMKey,strAccountId,strPassword,phoneNumber);

                                        }
                                        else{
                                            // Any imei value other than "pass" leads to manual
                                            // code entry. If context is not an Activity, the cast
                                            // throws ClassCastException, which the generic catch
                                            // only logs.
                                            Intent intent = new Intent(context, VerifyPhoneNumber.class);
                                            intent.putExtra("phonenumber", phoneNumber);
                                            context.startActivity(intent);
                                            ((Activity) context).finish();
                                        }
                                    } else {
                                        // The pop-up text is the server's "error" field. If that
                                        // key is missing, getString throws and nothing is shown.
                                        CustomDisplay customDisplay = new CustomDisplay(context, context.getResources().getString(R.string.error), jsonObject.getString("error"));
                                        customDisplay.ErrorPopUp();
                                        progressBar.setVisibility(View.GONE);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Called only for transport failures such as a lost connection or a
                        // timeout; HTTP error codes go to onResponse.
                        progressBar.setVisibility(View.GONE);
                        CustomDisplay customDisplay = new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs));
                        customDisplay.ErrorPopUp();
                    }
                });
            } catch (Exception e) {
                // Catches exceptions thrown while building the client or enqueueing, such as a
                // base URL that does not parse. They are only logged.
                e.printStackTrace();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            CustomDisplay customDisplay = new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs));
            customDisplay.ErrorPopUp();
        }
        return strSMSStatus[0];
    }

    /**
     * Sends the profile update: phone, serial, country code, account number, FCM token, the
     * platform "android" and the password. A 400 or 401 reply starts a token refresh. A "true"
     * status rewrites the stored account credentials and then fetches service credentials.
     */
    public void UpdateFCMToken(String strFCMToken, String strAccountNumber, String strPassword, String strPhoneNumber) {

        CustomPreferences mCustomPreferences = new CustomPreferences(context);
        final InternetConnection internetConnection = new InternetConnection(context);
        if (internetConnection.isConnectingToInternet()) {

            try {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);

                HeaderEncryption mHeaderEncryption = new HeaderEncryption(mCustomPreferences);
                // Builds the header from the strPhoneNumber argument, not from the phoneNumber
                // field.
                mHeaderEncryption.setAES(strPhoneNumber,""+HDSupport.COUNTRY_CODE);

                String strEncodedHeader = Base64.encodeToString(mCustomPreferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

                OkHttpClient client = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
                                Request original = chain.request();

                                Request.Builder requestBuilder = original.newBuilder();
                                // The access token is read inside intercept, so the request uses
                                // the value stored when it is sent, not when the client was built.
                                Request.Builder authBuilder = requestBuilder.header("Authorization", "Bearer " + mCustomPreferences.getAccessToken());
                                Request.Builder headerBuilder = authBuilder.header("API-KEY", strEncodedHeader);
                                return chain.proceed(headerBuilder.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                            }



                        })
                        .build();
                // The user name is saved before the request goes out, so it stays even if the
                // request fails.
                mCustomPreferences.setUserName(strPhoneNumber);
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + mCustomPreferences.getAPIDomain())
                        .client(client)
                        .build();
                APIService service = retrofit.create(APIService.class);
                // The arguments are positional: stage, phone, serial, country code as a string,
                // account number, FCM token, "android", password.
                Call<ResponseBody> call = service.getProfile(mCustomPreferences.getAPIStage(), strPhoneNumber, Build.SERIAL, HDSupport.COUNTRY_CODE + "", strAccountNumber,
                        strFCMToken, "android", strPassword);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Transport failure hides the progress bar and shows the generic network
                        // pop-up.
                        progressBar.setVisibility(View.GONE);
                        new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                        // A 400 or 401 status is treated as a token problem: RefreshToken runs,
                        // and this request is not retried here.
                        if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            RefreshToken refreshToken = new RefreshToken(mCustomPreferences, context);
                            refreshToken.RefreshToken();
                        } else {
                            // If reading the body fails, strResponse stays "NULL". That string is
                            // not empty, so parsing it throws JSONException, which is only logged.
                            String strResponse = "NULL";

                            try {
                                strResponse = new String(response.body().bytes());
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            } catch (NullPointerException e) {
                            }
                            // Read before the port branch calls ClearPrefStores, so both values
                            // can be written back afterwards.
                            String apiDomain = mCustomPreferences.getAPIDomain();
                            String strCountryCode = String.valueOf(HDSupport.COUNTRY_CODE);

                            if (!TextUtils.isEmpty(strResponse)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(strResponse);
                                    String strStatus = jsonObject.getString("status");
                                    // The reply must include an "error" key even on success.
                                    // Otherwise getString throws and the success branch is
                                    // skipped.
                                    String strErrorMsg = jsonObject.getString("error");
                                    if (strStatus.equalsIgnoreCase("true")) {
                                        // When HDSupport.strPortOption is set, stored preferences,
                                        // account data and Stripe preferences are cleared first
                                        // and then the credentials are restored. Otherwise the
                                        // credentials are written over the existing state. Both
                                        // branches end by fetching service credentials.
                                        if (HDSupport.strPortOption != null) {

                                            mCustomPreferences.ClearPrefStores();
                                            ClearAccount mClearAccount = new ClearAccount(context,libPreferences);
                                            mClearAccount.ClearAccount();
                                            mClearAccount.ClearPreferenceForStripe();
                                            // Restores the country code and domain captured before
                                            // the clear, then the password, user name and account
                                            // number from this call.
                                            mCustomPreferences.setCountryCode(strCountryCode);
                                            mCustomPreferences.setAPIDomain(apiDomain);
                                            mCustomPreferences.setPassword(strPassword);
                                            mCustomPreferences.setUserName(strPhoneNumber);

                                            mCustomPreferences.setAccountNumber(strAccountNumber);
                                            ServiceApiCredentials mServiceApiCredentials = new ServiceApiCredentials(context,libPreferences);
                                            mServiceApiCredentials.getServiceCredentials();
                                        } else {
                                            // Writes the same credentials without clearing
                                            // anything first.
                                            mCustomPreferences.setCountryCode(strCountryCode);
                                            mCustomPreferences.setAPIDomain(apiDomain);
                                            mCustomPreferences.setPassword(strPassword);
                                            mCustomPreferences.setUserName(strPhoneNumber);

                                            mCustomPreferences.setAccountNumber(strAccountNumber);
                                            ServiceApiCredentials mServiceApiCredentials = new ServiceApiCredentials(context,libPreferences);
                                            mServiceApiCredentials.getServiceCredentials();
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Follows the same request setup as SendSms, but asks the server to verify the number with the
     * "AutoMobile" method. It never touches the progress bar, so it works with any constructor.
     */
    public void verifyAutoMobile() {

        final InternetConnection internetConnection = new InternetConnection(context);
        CustomPreferences mCustomPreferences = new CustomPreferences(context);

        if (internetConnection.isConnectingToInternet()) {
            try {

                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
                HeaderEncryption headerEncryption= new HeaderEncryption(mCustomPreferences);
                // As in SendSms, setAES must run before the encrypted header is read and encoded
                // on the next lines.
                headerEncryption.setAES(phoneNumber,""+HDSupport.COUNTRY_CODE);

                String encodedData = Base64.encodeToString(mCustomPreferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);


                OkHttpClient client = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
                                Request original = chain.request();
                                Request.Builder requestBuilder = original.newBuilder();

                                Request.Builder headerBuilder = requestBuilder.header("API-KEY", encodedData);
                                return chain.proceed(headerBuilder.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                            }
                        })
                        .addInterceptor(logging)
                        .build();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + mCustomPreferences.getAPIDomain())
                        .client(client)
                        .build();

                APIService service = retrofit.create(APIService.class);
                // Sends the stage, the phone number and the fixed method name "AutoMobile". No
                // device serial is sent here.
                Call<ResponseBody> call = service.getSmsVerify(mCustomPreferences.getAPIStage(), phoneNumber, "AutoMobile");
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                        // Shows the network pop-up without hiding a progress bar.
                        CustomDisplay customDisplay = new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs));
                        customDisplay.ErrorPopUp();
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                        String strResponse = "";

                        try {
                            // A missing body throws NullPointerException, which is silently
                            // ignored. strResponse stays empty, and the empty-response pop-up
                            // follows.
                            strResponse = new String(response.body().bytes());
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } catch (NullPointerException e) {
                        }

                        try {
                            if (TextUtils.isEmpty(strResponse)) {
                                CustomDisplay customDisplay = new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs));
                                customDisplay.ErrorPopUp();
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(strResponse);
                                    String strStatus = jsonObject.getString("status");
                                    // On success, only the tokens and the FCMRefresh flag are
                                    // stored here. The password and account number are stored
                                    // later, by UpdateFCMToken's success branch.
                                    if (strStatus.equalsIgnoreCase("true")) {

                                        String strAccountId = jsonObject.getString("account_id");
                                        String strPassword = jsonObject.getString("password");
                                        String strAccessToken = jsonObject.getString("access_token");
                                        String strRefreshToken = jsonObject.getString("refresh_token");
                                        mCustomPreferences.setAccessToken(strAccessToken);
                                        mCustomPreferences.setRefreshToken(strRefreshToken);
                                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putBoolean("FCMRefresh", true);
                                        editor.apply();
                                        String strFCMKey="xyz";
                                        // Continues with the profile update, using the account id
                                        // and password from this response.
                                        UpdateFCMToken(strFCMKey,strAccountId,strPassword,phoneNumber);

                                    } else {
                                        // A non-true status shows the generic network error, not
                                        // the server's message.
                                        CustomDisplay customDisplay = new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs));
                                        customDisplay.ErrorPopUp();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When offline, only the pop-up is shown and no request is made.
            CustomDisplay customDisplay = new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs));
            customDisplay.ErrorPopUp();
        }
    }




}
