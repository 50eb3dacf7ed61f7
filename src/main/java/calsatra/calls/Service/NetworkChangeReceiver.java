/*
 * Pulls server connection settings from the API and applies any that changed. ChangeServiceCode
 * refreshes the encrypted header and calls the service-code endpoint with auth headers. It
 * decrypts the response's data field and copies its values into the public fields. setNewSettings
 * then compares them with CustomPreferences and pushes the differences into the hdLibPreferences
 * tunnel settings and account 0. The fields are shared between the callback and setNewSettings, so
 * they must be filled before settings are applied. getInternetType must run before the request,
 * because the request reads HDSupport.networkConnection.
 */
package calsatra.calls.Service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import calsatra.calls.data.networks.APIService;
import calsatra.calls.tinkerLibs.hdLibPreferences;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.tinkerSupport.InternetConnection;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class NetworkChangeReceiver {
    /**
     * These fields stay null until a successful response fills them; setNewSettings reads them as
     * the new values.
     */
    @Nullable
    public String domain = null;
    @Nullable
    public String proxy = null;
    @Nullable
    public String transport = null;
    @Nullable
    public String apiDomain = null;
    @Nullable
    public String tunnelPort = null;
    @Nullable
    public String tunnelHost = null;
    @Nullable
    public String tunnelMode = null;
    @Nullable
    public String tunnelDualMode = null;
    @Nullable
    public String tunnelSecHost = null;
    public String stage = "";

    /**
     * update connection details
     * @param receiver
     * @param preferences
     */
    public static void applyNewSettings(NetworkChangeReceiver receiver, CustomPreferences preferences) {
        // Static entry point used by the response callback; exceptions from setNewSettings pass
        // through to the caller.
        receiver.setNewSettings(preferences);

    }

    /**
     * identify the network in which using the internet
     * @param context
     * @return
     */
    public static String getInternetNetwork(Context context) {
        // Returns an empty string when there is no active network; any non-Wi-Fi type, not just
        // mobile, reports 3G.
        String Internetnetwork = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // connected to the internet
            boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            if (isWiFi) {
                Internetnetwork = "Wi_Fi";
            } else {
                Internetnetwork = "3G";
            }
        }

        return Internetnetwork;
    }

    private void getInternetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            if (isWiFi) {
                // Writes the shared HDSupport.networkConnection, which ChangeServiceCode sends;
                // with no active network the previous value stays.
                HDSupport.networkConnection = "Wi_Fi";
            } else {
                HDSupport.networkConnection = "3G";
            }
        }
    }


    private void setNewSettings(CustomPreferences preferences) {

        hdLibPreferences libPreferences = hdLibPreferences.instance();

        // The tunnel block runs when mode, dual mode, primary host or secondary host differ from
        // the stored values. A port difference alone does not enter it, though the port is saved
        // with the rest.
        if(!preferences.getTunnelMode().equalsIgnoreCase(this.tunnelMode) || !preferences.getTunnelDualMode().equalsIgnoreCase(this.tunnelDualMode) ||
                !preferences.getTunnelHost().equals(this.tunnelHost) || !preferences.getTunnelSecHost().equals(this.tunnelSecHost)){
            preferences.setTunnelPort(this.tunnelPort);
            preferences.setTunnelHost(this.tunnelHost);
            preferences.setTunnelMode(this.tunnelMode);
            preferences.setTunnelDualMode(this.tunnelDualMode);
            preferences.setTunnelSecHost(this.tunnelSecHost);
            // Modes other than enable or disable are saved to preferences but leave the library
            // tunnel settings untouched.
            if (this.tunnelMode.equalsIgnoreCase("enable")) {
                if (this.tunnelDualMode.equalsIgnoreCase("true")) {
                    libPreferences.getTunnelConfig();
                    libPreferences.setTunnelHost(preferences.getTunnelHost());
                    // parseInt throws NumberFormatException on a non-numeric port. This is caught
                    // only in ChangeServiceCode's outer handler, so the proxy, domain and
                    // transport updates below and the final saves are skipped.
                    libPreferences.setTunnelPort(Integer.parseInt(preferences.getTunnelPort()));
                    libPreferences.setTunnelHost2(preferences.getTunnelSecHost());
                    // Both tunnels use the same stored port, since only one port value is
                    // received.
                    libPreferences.setTunnelPort2(Integer.parseInt(preferences.getTunnelPort()));
                    libPreferences.setTunnelDualMode(true);
                    libPreferences.setTunnelMode(preferences.getTunnelMode());
                } else {
                    libPreferences.getTunnelConfig();
                    libPreferences.setTunnelHost(preferences.getTunnelHost());
                    libPreferences.setTunnelPort(Integer.parseInt(preferences.getTunnelPort()));
                    libPreferences.setTunnelMode(preferences.getTunnelMode());
                }

            } else if (this.tunnelMode.equalsIgnoreCase("disable")) {
                libPreferences.getTunnelConfig();
                libPreferences.setTunnelMode(preferences.getTunnelMode());
            }
        }


        // Each of proxy, domain and transport is saved and pushed to account 0 only when it
        // differs. A NullPointerException from the library call is printed, and the next field is
        // still checked.
        if (!preferences.getProxy().equals(this.proxy)) {
            preferences.setProxy(this.proxy);
            try {
                libPreferences.setAccountProxy(0, preferences.getProxy());
            } catch (NullPointerException no) {
                no.printStackTrace();
            }
        }
        if (!preferences.getDomain().equals(this.domain)) {
            preferences.setDomain(this.domain);
            try {
                libPreferences.setAccountDomain(0, preferences.getDomain());
            } catch (NullPointerException no) {
                no.printStackTrace();
            }
        }
        if (!preferences.getTranport().equals(this.transport)) {
            preferences.setTranport(this.transport);
            try {
                libPreferences.setAccountTransport(0, preferences.getTranport());
            } catch (NullPointerException no) {
                no.printStackTrace();
            }
        }

    }

    /**
     *  Change server credentials
     *
     */
    public void ChangeServiceCode(Context context) {

        InternetConnection internetConnection = new InternetConnection(context);

        final CustomPreferences preferences = new CustomPreferences(context);

        // Without a connection nothing is sent and no setting changes.
        if (internetConnection.isConnectingToInternet()) {
            try {

                // Must run first, because it stores a fresh header that getEncryptionHeader reads
                // on the next line.
                new HeaderEncryption(preferences).setAESValue();

                // The AES output may contain line breaks; re-encoding with NO_WRAP gives a
                // single-line header value.
                final String authToken = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

                OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request.Builder requestBuilder = chain.request().newBuilder();
                                // The access token is read from preferences on each request,
                                // whereas authToken is fixed when the client is built; header()
                                // replaces any existing value of the same name.
                                Request.Builder authorizedBuilder = requestBuilder.header("Authorization", "Bearer " + preferences.getAccessToken());
                                Request.Builder keyedBuilder = authorizedBuilder.header("API-KEY", authToken);
                                return chain.proceed(keyedBuilder.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                            }
                        }).build();




                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + preferences.getAPIDomain())
                        .client(okHttpClient)
                        .build();

                getInternetType(context);

                // The call sends the stage, the user name, the fixed value 2265, the network type
                // set just above and the country code.
                APIService serviceCodeUpdate = retrofit.create(APIService.class);
                //update service code api changes
                Call<ResponseBody> callResponse = serviceCodeUpdate.serviceCodeApi(preferences.getAPIStage(),
                        preferences.getUserName(), "2265", HDSupport.networkConnection, preferences.getCountryCode());
                callResponse.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                        // Failures change nothing, and no setting is updated.
                        t.toString();
                    }
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                        Log.e("response.code()" + response.code(),"");
                        // 400 and 401 responses are ignored; other codes, including server errors,
                        // go on to body parsing.
                        if (response.code() != HttpURLConnection.HTTP_BAD_REQUEST && response.code() != HttpURLConnection.HTTP_UNAUTHORIZED) {
                            // A null body leaves "NULL", which fails JSON parsing and is silently
                            // caught below, so nothing is applied.
                            String response2 = "NULL";
                            try {
                                response2 = new String(response.body().bytes());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            try {
                                if (!TextUtils.isEmpty(response2)) {
                                    try {

                                        /**
                                         * Json handling for status code
                                         */
                                        JSONObject result = new JSONObject(response2);

                                        if (result.getString("status").equalsIgnoreCase("true")) {

                                            // decryptString returns an empty string on failure,
                                            // which makes the inner JSONObject throw and skips the
                                            // update.
                                            String decryptedData = EncryptionAES.decryptString(result.getString("data"));
                                            try {
                                                JSONObject jsonObject = new JSONObject(decryptedData);

                                                if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                                                    // A missing key throws partway through, leaving the
                                                    // earlier fields overwritten but nothing applied or
                                                    // saved.
                                                    domain = jsonObject.getString("domain");
                                                    proxy = jsonObject.getString("proxy");
                                                    stage = jsonObject.getString("stage");
                                                    transport = jsonObject.getString("transport");
                                                    apiDomain = jsonObject.getString("api_domain");

                                                    tunnelPort = jsonObject.getString("tunnelPort");
                                                    tunnelHost = jsonObject.getString("tunnelHostPrimary");
                                                    tunnelMode = jsonObject.getString("tunnelMode");
                                                    tunnelDualMode = jsonObject.getString("tunnelDualMode");
                                                    tunnelSecHost = jsonObject.getString("tunnelHostSecondary");

                                                    //Applying settings if any updated
                                                    try {
                                                        // A NullPointerException stops setNewSettings at
                                                        // that point but still lets the stage and API domain
                                                        // be saved below.
                                                        applyNewSettings(NetworkChangeReceiver.this, preferences);
                                                    } catch (NullPointerException no) {

                                                    }

                                                    // Runs only after the settings are applied; the
                                                    // saved API domain and stage become the base URL and
                                                    // stage of the next ChangeServiceCode call.
                                                    preferences.setNewLaunch(false);
                                                    preferences.setAPIStage(stage);
                                                    preferences.setAPIDomain(apiDomain);

                                                }

                                            } catch (JSONException ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    } catch (JSONException e) {
                                    }

                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

            } catch (Exception e) {
                // Errors while building the request, such as an invalid base URL, are printed and
                // nothing is sent.
                e.printStackTrace();

            }
        }
    }
}
