/*
 * Verifies a phone number against a remote API in one of two ways. The first is a relay request
 * whose single parameter is a Base64-encoded target URL (SendMissCall, then verifyMissCall). The
 * second is direct Retrofit endpoints that carry an encrypted API-KEY header (SendSms and
 * verifySMS). SendMissCall stores the server's api_key and otp_start in static fields, and
 * verifyMissCall later joins them with the user-entered otp, so the request step must succeed
 * before verification can. A successful verifySMS saves the issued tokens and chains into
 * UpdateFCMToken, which stores the account credentials and then calls ServiceApiCredentials. Every
 * call is asynchronous: results go to CustomPreferences, to the VerifyPhoneNumber activity's
 * fields or to error pop-ups, never back to the caller.
 */
package calsatra.calls.ui.verifysms;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import calsatra.calls.utils.CustomDisplay;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Each public method builds its own OkHttpClient and Retrofit instance per call, so nothing
 * network-related is shared between calls except the static key and otp_start.
 */
public class VerifyPhoneNumberMethod {

    /**
     * Several callbacks cast this to VerifyPhoneNumber, so verifySMS and UpdateFCMToken need the
     * context to be that activity, or a ClassCastException is thrown on the callback thread.
     */
    public Context context;
    /**
     * mobileNumber is sent as a query value, as a path/parameter to the API and as input to
     * HeaderEncryption.setAES; requestType is only read by SendMissCall.
     */
    public String mobileNumber, requestType;
    /**
     * Handed to ClearAccount whenever an existing account is wiped before a new one is stored.
     */
    public hdLibPreferences libPreferences = hdLibPreferences.instance();
    /**
     * Static so that the instance created later for verifyMissCall sees the values saved by the
     * instance that ran SendMissCall; both stay empty until a response with status "true" arrives.
     */
    public static String key = "", otp_start = "";
    /**
     * Only set by the second constructor; verifyMissCall appends it after otp_start and verifySMS
     * sends it as the code to check.
     */
    public String otp;
    /**
     * Hidden by the failure paths of verifySMS and UpdateFCMToken so the screen stops showing work
     * in progress.
     */
    public ProgressBar progressBar;

    /**
     * Used for the request step (SendMissCall, SendSms), where requestType is part of the relayed
     * URL.
     */
    public VerifyPhoneNumberMethod(Context ctx, String mobileNumber, String requestType, ProgressBar progressBar) {
        this.context = ctx;
        this.mobileNumber = mobileNumber;
        this.requestType = requestType;
        this.progressBar = progressBar;
    }

    /**
     * Used for the verification step; it stores the otp, and the checkotp flag is not read.
     */
    public VerifyPhoneNumberMethod(Context ctx, String mobileNumber, String otp, boolean checkotp, ProgressBar progressBar) {
        this.context = ctx;
        this.mobileNumber = mobileNumber;
        requestType = requestType;
        this.otp = otp;
        this.progressBar = progressBar;
    }

    /**
     * Asks the server, through the relay endpoint, to start a miss-call verification for
     * mobileNumber; the only lasting effect is updating the static key and otp_start.
     */
    public void SendMissCall() {
        InternetConnection mInternet = new InternetConnection(context);
        CustomPreferences customPreferences = new CustomPreferences(context);
        // When offline the request is never built and the generic network error pop-up is shown
        // instead.
        if (mInternet.isConnectingToInternet()) {
            try {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(interceptor)
                        .build();
                // The Retrofit base URL uses getAPIDomain, while the relayed target URL uses
                // getDomainurl, so the two hosts can differ.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + customPreferences.getAPIDomain())
                        .client(client)
                        .build();
                APIService service = retrofit.create(APIService.class);
                // The target URL is sent Base64-encoded as a single request parameter
                String sUrl = HDSupport.https + customPreferences.getDomainurl() + HDSupport.send_sms + "mobileNumber=" + mobileNumber + "&requestType=" + requestType ;
                // Starts as an empty array so datas is never null; UTF-8 is a charset every Java
                // runtime must support, so the catch is not expected to run.
                byte[] datas = new byte[0];
                try {
                    datas = sUrl.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Base64.DEFAULT wraps lines at 76 characters and adds a trailing newline, unlike
                // the NO_WRAP encoding used for headers; for example the bytes of "abc" become
                // "YWJj" followed by a newline.
                final String encodedUrl = Base64.encodeToString(datas, Base64.DEFAULT);
                final Call<ResponseBody> relayCall = service.initRequestWithParam(encodedUrl);
                relayCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        // Stays empty when the body cannot be read; Retrofit's body() is null for
                        // non-2xx responses, so an HTTP error status also ends in the
                        // NullPointerException catch and then in the error pop-up below.
                        String sResponse = "";
                        try {
                            // new String(bytes) uses the platform default charset, which is UTF-8
                            // on Android.
                            sResponse = new String(response.body().bytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (NullPointerException npe) {
                        }
                        try {
                            if (TextUtils.isEmpty(sResponse)) {
                                new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                                return;
                            }
                            try {
                                // A missing "status" key or malformed JSON throws here and is only
                                // logged, so the user sees no pop-up in that case.
                                JSONObject jsonObject = new JSONObject(sResponse);
                                String status = jsonObject.getString("status");
                                // JSONObject.getString also converts a JSON boolean true to
                                // "true", so both a string and a boolean status pass this check.
                                if (status.equalsIgnoreCase("true")) {
                                    // getString throws if either key is absent, in which case key
                                    // may already be updated while otp_start keeps its earlier
                                    // value.
                                    key = jsonObject.getString("api_key");
                                    otp_start = jsonObject.getString("otp_start");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception ne) {
                                ne.printStackTrace();
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                        t.toString();
                        // Transport failures (no connection, timeout) show the same generic
                        // network error pop-up as an empty response.
                        new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
        }
    }

    /**
     * Asks the server to resend the SMS code to mobileNumber via getReSendSms; any outcome is
     * reported only through pop-ups.
     */
    public String SendSms() {
        String sResult = "";
        InternetConnection mInternet = new InternetConnection(context);
        final CustomPreferences customPreferences = new CustomPreferences(context);
        if (mInternet.isConnectingToInternet()) {
            try {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                // setAES runs before getEncryptionHeader is read on the next statement, and both
                // act on the same CustomPreferences instance, so this order must be kept.
                HeaderEncryption headerEncryption = new HeaderEncryption(customPreferences);
                headerEncryption.setAES(mobileNumber, HDSupport.COUNTRY_CODE + "");

                // NO_WRAP keeps the header value free of newlines, which OkHttp rejects in header
                // values with an IllegalArgumentException.
                final String sApi_KeyHeader = Base64.encodeToString(customPreferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
                // The interceptor adds both headers to every request made by this client; header()
                // replaces any header of the same name already present.
                OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public okhttp3.Response intercept(Chain chain) throws IOException {

                                Request original = chain.request();
                                Request.Builder builder = original.newBuilder();


                                builder = builder.header("API-KEY", sApi_KeyHeader);
                                return chain.proceed(builder.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                            }
                        })
                        .build();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + customPreferences.getAPIDomain())
                        .client(okHttpClient)
                        .build();
                APIService service = retrofit.create(APIService.class);
                // The API stage from preferences is passed with each call, so the stage must be
                // set in CustomPreferences before this method runs.
                Call<ResponseBody> responseBodyCall = service.getReSendSms(
                        customPreferences.getAPIStage(), mobileNumber);
                responseBodyCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        String sResponse = "";
                        try {
                            sResponse = new String(response.body().bytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (NullPointerException npe) {
                        }
                        try {
                            // An empty or unreadable body, including any non-2xx response, shows
                            // the network error pop-up.
                            if (TextUtils.isEmpty(sResponse)) {
                                new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(sResponse);
                                String status = jsonObject.getString("status");
                                status.equalsIgnoreCase("true");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception ne) {
                                ne.printStackTrace();
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Unlike verifySMS, failure here leaves the activity's OTP field and
                        // back-button state untouched.
                        new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
        }
        return sResult;
    }

    /**
     * Registers the device and push token for the verified account using a Bearer access token,
     * and on success stores the credentials and fetches service credentials.
     */
    public void UpdateFCMToken(String fcmToken, final String accountNumber, final String Password, final String username) {
        final CustomPreferences customPreferences = new CustomPreferences(context);
        InternetConnection internetConnection = new InternetConnection(context);
        // When offline this method returns without a pop-up, and the progress bar stays as it was.
        if (internetConnection.isConnectingToInternet()) {
            try {
                // The username is saved before the request is sent, so it stays stored even if the
                // call later fails.
                customPreferences.setUserName(username);
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);


                HeaderEncryption headerEncryption = new HeaderEncryption(customPreferences);
                // The encrypted header here is derived from username rather than from the
                // mobileNumber field.
                headerEncryption.setAES(username, HDSupport.COUNTRY_CODE + "");

                final String sApi_KeyHeader = Base64.encodeToString(customPreferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
                OkHttpClient okHttpClient = new OkHttpClient().newBuilder()

                        .addInterceptor(new Interceptor() {
                            @Override
                            public okhttp3.Response intercept(Chain chain) throws IOException {

                                Request original = chain.request();
                                Request.Builder builder = original.newBuilder();
                                // getAccessToken is read when each request is intercepted, so the
                                // token that verifySMS saved just before calling this method is
                                // the one sent.
                                builder = builder.header("Authorization", "Bearer " + customPreferences.getAccessToken());
                                builder = builder.header("API-KEY", sApi_KeyHeader);
                                return chain.proceed(builder.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                            }
                        })
                        .build();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + customPreferences.getAPIDomain())
                        .client(okHttpClient)
                        .build();
                APIService apiService = retrofit.create(APIService.class);
                // The arguments are the API stage, username, Build.SERIAL, country code, account
                // number, push token, the literal platform "android" and the password, in the
                // order getProfile takes them.
                final Call<ResponseBody> responseBodyCall = apiService.getProfile(
                        customPreferences.getAPIStage(), username, Build.SERIAL,
                        HDSupport.COUNTRY_CODE + "", accountNumber, fcmToken, "android", Password);
                responseBodyCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        // A 401 or 400 starts a token refresh; this call is not re-enqueued here,
                        // so the profile update is not retried by this method.
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED || response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                            RefreshToken refreshToken = new RefreshToken(customPreferences, context);
                            refreshToken.RefreshToken();
                        } else {
                            // The default is "NULL", not empty, so an unreadable body passes the
                            // emptiness check; new JSONObject("NULL") then throws a JSONException,
                            // which is logged, and nothing else happens.
                            String sResponse = "NULL";
                            try {
                                sResponse = new String(response.body().bytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (NullPointerException npe) {
                            }
                            // Both values are read before either branch runs, so the values
                            // written back after ClearPrefStores and ClearAccount are the ones
                            // that were current before the wipe.
                            final String apiDomain = customPreferences.getAPIDomain();
                            final String countryCode = HDSupport.COUNTRY_CODE + "";
                            if (!TextUtils.isEmpty(sResponse)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(sResponse);
                                    String status = jsonObject.getString("status");
                                    // getString throws when "error" is missing, so a response
                                    // without that key skips the success handling even if status
                                    // is "true".
                                    String error_code = jsonObject.getString("error");
                                    if (status.equalsIgnoreCase("true")) {
                                        // A null strPortOption is an ordinary login and only
                                        // stores the new credentials; otherwise the stored account
                                        // is wiped first and then replaced.
                                        if (HDSupport.strPortOption == null) {
                                            customPreferences.setCountryCode(countryCode);
                                            customPreferences.setAPIDomain(apiDomain);
                                            customPreferences.setPassword(Password);
                                            customPreferences.setUserName(username);
                                            customPreferences.setAccountNumber(accountNumber);
                                            // Service credentials are requested only after all
                                            // account fields are written, since
                                            // ServiceApiCredentials is given only the context.
                                            ServiceApiCredentials serviceApiCredentials = new ServiceApiCredentials(context);
                                            serviceApiCredentials.getServiceCredentials();
                                        } else {
                                            // Order matters: preferences and account data are
                                            // cleared first, and the new credentials are written
                                            // afterwards so the clear does not erase them.
                                            customPreferences.ClearPrefStores();
                                            ClearAccount clearAccount = new ClearAccount(context, libPreferences);
                                            clearAccount.ClearAccount();
                                            clearAccount.ClearPreferenceForStripe();
                                            customPreferences.setCountryCode(countryCode);
                                            customPreferences.setAPIDomain(apiDomain);
                                            customPreferences.setPassword(Password);
                                            customPreferences.setUserName(username);
                                            customPreferences.setAccountNumber(accountNumber);
                                            ServiceApiCredentials serviceApiCredentials = new ServiceApiCredentials(context);
                                            serviceApiCredentials.getServiceCredentials();
                                        }


                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        t.toString();
                        // Puts the activity back into an editable state: hides progress, unblocks
                        // back navigation, re-enables the OTP field and clears lastOtp before
                        // showing the error.
                        progressBar.setVisibility(View.GONE);
                        VerifyPhoneNumber.backBlocked = false;
                        ((VerifyPhoneNumber) context).otpEditText.setEnabled(true);
                        ((VerifyPhoneNumber) context).lastOtp = "";
                        new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirms a miss-call verification through the relay endpoint by sending otp_start and otp
     * joined together along with the stored key; SendMissCall must have succeeded first for key
     * and otp_start to hold server values.
     */
    public void verifyMissCall() {
        InternetConnection mInternet = new InternetConnection(context);
        final CustomPreferences customPreference = new CustomPreferences(context);
        if (mInternet.isConnectingToInternet()) {
            try {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(interceptor)
                        .build();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + customPreference.getAPIDomain())
                        .client(client)
                        .build();
                APIService service = retrofit.create(APIService.class);
                String sUrl ;
                // A non-null strPortOption switches to the porting request, which also sends the
                // currently stored username as fromMobileNumber.
                if (HDSupport.strPortOption != null) {
                    // missCallOTP is a plain concatenation: with otp_start "12" and a typed otp
                    // "34" the server receives missCallOTP=1234.
                    sUrl = HDSupport.https + customPreference.getDomainurl() + HDSupport.send_sms + "fromMobileNumber=" + customPreference.getUserName() +
                            "&mobileNumber=" + mobileNumber + "&requestType=portingVerify&missCallOTP=" + otp_start +
                            otp + "&api_key=" + key;
                } else {
                    sUrl = HDSupport.https + customPreference.getDomainurl() + HDSupport.send_sms + "mobileNumber=" + mobileNumber +
                            "&requestType=verify&missCallOTP=" + otp_start + otp + "&api_key=" + key;
                }
                // Same UTF-8 then Base64.DEFAULT encoding as SendMissCall, so the relay endpoint
                // receives both URLs in the same form.
                byte[] datas = new byte[0];
                try {
                    datas = sUrl.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String encodedUrl = Base64.encodeToString(datas, Base64.DEFAULT);
                Call<ResponseBody> relayCall = service.initRequestWithParam(encodedUrl);
                relayCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        String sResponse = "";
                        try {
                            sResponse = new String(response.body().bytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (NullPointerException npe) {
                        }

                        try {
                            // An empty body, including any non-2xx response whose body() is null,
                            // shows the network error pop-up and stops.
                            if (TextUtils.isEmpty(sResponse)) {
                                new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(sResponse);
                                String status = jsonObject.getString("status");
                                // On success the server's account_id becomes the stored account
                                // number and mobileNumber becomes the username; a missing
                                // account_id throws and is only logged.
                                if (status.equalsIgnoreCase("true")) {
                                    // In the porting case the existing account is cleared before
                                    // the new values are written, so the old account's data does
                                    // not remain alongside the new one.
                                    if (HDSupport.strPortOption != null) {
                                        customPreference.ClearPrefStores();
                                        ClearAccount clearAccount = new ClearAccount(context, libPreferences);
                                        clearAccount.ClearAccount();
                                        clearAccount.ClearPreferenceForStripe();
                                        String account_id = jsonObject.getString("account_id");
                                        customPreference.setAccountNumber(account_id);
                                        customPreference.setCountryCode(HDSupport.COUNTRY_CODE + "");
                                        customPreference.setUserName(mobileNumber);
                                        ServiceApiCredentials serviceApiCredentials = new ServiceApiCredentials(context);
                                        serviceApiCredentials.getServiceCredentials();
                                    } else {
                                        String account_id = jsonObject.getString("account_id");
                                        customPreference.setAccountNumber(account_id);
                                        customPreference.setCountryCode(HDSupport.COUNTRY_CODE + "");
                                        customPreference.setUserName(mobileNumber);
                                        ServiceApiCredentials serviceApiCredentials = new ServiceApiCredentials(context);
                                        serviceApiCredentials.getServiceCredentials();
                                    }

                                } else {
                                    // Any status other than "true" shows a full-screen
                                    // "verification failed" dialog that the user must acknowledge.
                                    final Dialog dialog = new Dialog(context);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.colin_common_dialog);
                                    // setStatusBarColor exists only from Lollipop, and it takes
                                    // effect only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set,
                                    // hence the flag and the version guard.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                        dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
                                    }
                                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
                                    // Setting the layout after setContentView makes the dialog
                                    // fill the screen instead of using its default wrapped size.
                                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    TextView txtHeading = dialog.findViewById(R.id.txtHeading);
                                    txtHeading.setText(context.getResources().getString(R.string.verification_failed));
                                    // The dialog is closed only by the OK button or the back key,
                                    // not by touching outside it.
                                    dialog.setCanceledOnTouchOutside(false);
                                    TextView txtMessage = dialog.findViewById(R.id.txtMessage);
                                    Button button = dialog.findViewById(R.id.btnOk);
                                    txtMessage.setText(context.getResources().getString(R.string.enter_verification));
                                    button.setText(context.getResources().getString(R.string.ok));
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception ne) {
                                ne.printStackTrace();
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                        t.toString();
                        new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
        }
    }

    /**
     * Checks the typed SMS code with getSmsVerify; on success it stores the issued tokens and
     * continues into UpdateFCMToken, and on any failure it returns the activity to an editable
     * state.
     */
    public void verifySMS() {
        InternetConnection mInternet = new InternetConnection(context);
        final CustomPreferences customPreferences = new CustomPreferences(context);
        if (mInternet.isConnectingToInternet()) {
            try {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

                HeaderEncryption headerEncryption = new HeaderEncryption(customPreferences);
                // As in SendSms, setAES must run before getEncryptionHeader is read, using the
                // same CustomPreferences instance.
                headerEncryption.setAES(mobileNumber, HDSupport.COUNTRY_CODE + "");
                String sApi_KeyHeader = Base64.encodeToString(customPreferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
                // The header interceptor is added before the logging interceptor, so the logger
                // sees the request with both API headers already attached.
                OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public okhttp3.Response intercept(Chain chain) throws IOException {

                                Request original = chain.request();
                                Request.Builder builder = original.newBuilder();

                                builder = builder.header("API-KEY", sApi_KeyHeader);
                                return chain.proceed(builder.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());

                            }
                        }).addInterceptor(interceptor)
                        .build();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + customPreferences.getAPIDomain())
                        .client(okHttpClient)
                        .build();

                APIService service = retrofit.create(APIService.class);

                // Sends the API stage, mobileNumber and the otp given to the second constructor.
                Call<ResponseBody> responseBodyCall = service.getSmsVerify(customPreferences.getAPIStage(), mobileNumber, otp);
                responseBodyCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        String sResponse = "";
                        try {
                            sResponse = new String(response.body().bytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Both read failures hide the progress bar at once; the empty-body
                            // branch below then also resets the activity.
                            progressBar.setVisibility(View.GONE);
                        } catch (NullPointerException npe) {
                            progressBar.setVisibility(View.GONE);
                        }
                        try {
                            // An empty body re-enables the OTP field, unblocks back navigation and
                            // clears lastOtp so the user can try again.
                            if (TextUtils.isEmpty(sResponse)) {
                                new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                                progressBar.setVisibility(View.GONE);
                                VerifyPhoneNumber.backBlocked = false;
                                ((VerifyPhoneNumber) context).otpEditText.setEnabled(true);
                                ((VerifyPhoneNumber) context).lastOtp = "";
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(sResponse);
                                String status = jsonObject.getString("status");
                                // Only a status of "true" (string or boolean) counts as verified;
                                // anything else goes to the failure dialog.
                                if (status.equalsIgnoreCase("true")) {

                                    // account_id, password, access_token and refresh_token must
                                    // all be present; a missing key throws, is logged, and leaves
                                    // the progress bar and back blocking as they were.
                                    final String account_Id = jsonObject.getString("account_id");
                                    String password = jsonObject.getString("password");
                                    customPreferences.setAccountNumber(account_Id);
                                    String access_Token = jsonObject.getString("access_token");
                                    String refresh_Token = jsonObject.getString("refresh_token");
                                    // The tokens are saved before UpdateFCMToken runs because its
                                    // interceptor reads the access token from preferences when the
                                    // request is sent.
                                    customPreferences.setAccessToken(access_Token);
                                    customPreferences.setRefreshToken(refresh_Token);
                                    // The FCMRefresh flag is written to the default
                                    // SharedPreferences, which is a separate store from
                                    // CustomPreferences.
                                    final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                                    editor.putBoolean("FCMRefresh", true);
                                    editor.apply();
                                    // The verified mobileNumber is used as the username and the
                                    // server-issued password as the password for the follow-up
                                    // registration.
                                    UpdateFCMToken("xyz", account_Id, password, mobileNumber);
                                } else {
                                    ((VerifyPhoneNumber) context).otpEditText.setText("");
                                    ((VerifyPhoneNumber) context).otpEditText.setEnabled(true);
                                    // Clears and re-enables the OTP field before showing the
                                    // dialog, so a new code can be typed as soon as it is
                                    // dismissed.
                                    VerifyPhoneNumber.backBlocked = false;
                                    progressBar.setVisibility(View.GONE);
                                    final Dialog dialog = new Dialog(context);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.colin_common_dialog);
                                    // Same status-bar handling as in verifyMissCall: the flag is
                                    // needed for setStatusBarColor, which exists only from
                                    // Lollipop.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                        dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
                                    }
                                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
                                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    TextView txtHeading = dialog.findViewById(R.id.txtHeading);
                                    txtHeading.setText(context.getResources().getString(R.string.verification_failed));
                                    dialog.setCanceledOnTouchOutside(false);
                                    TextView txtMessage = dialog.findViewById(R.id.txtMessage);
                                    Button button = dialog.findViewById(R.id.btnOk);
                                    txtMessage.setText(context.getResources().getString(R.string.enter_verification));
                                    button.setText(context.getResources().getString(R.string.ok));
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();

                                        }
                                    });
                                    dialog.show();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception ne) {
                                ne.printStackTrace();
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                        t.toString();
                        // Transport failures reset the same activity state as an empty response,
                        // then show the network error pop-up.
                        progressBar.setVisibility(View.GONE);
                        VerifyPhoneNumber.backBlocked = false;
                        ((VerifyPhoneNumber) context).otpEditText.setEnabled(true);
                        ((VerifyPhoneNumber) context).lastOtp = "";
                        new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When offline only the progress bar is hidden before the pop-up; the OTP field and
            // back blocking are left as they were.
            progressBar.setVisibility(View.GONE);
            new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
        }
    }
}
