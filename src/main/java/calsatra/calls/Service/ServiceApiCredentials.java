/*
 * Fetches SIP, tunnel and STUN settings for the signed-in user from a REST endpoint, decrypts
 * them, and stores them both in CustomPreferences and in the hdLibPreferences wrapper. It then
 * either creates the first SIP account or updates account 0, and opens Home. getServiceCredentials
 * builds an OkHttp client that adds auth headers and sends the request asynchronously. onResponse
 * copies each decrypted JSON field into the str*Temp fields through the setters, and later steps
 * read them back through the getters, so parsing must finish before setDefaults and
 * saveCreatedAccount run. A 400 or 401 reply starts a token refresh instead.
 */
package calsatra.calls.Service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import calsatra.calls.data.networks.APIService;
import calsatra.calls.data.sqlite.CallLogDatabaseHelper;
import calsatra.calls.tinkerLibs.hdLibManager;
import calsatra.calls.tinkerLibs.hdLibPreferences;
import calsatra.calls.tinkerSupport.ConnectionManager;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.tinkerSupport.InternetConnection;
import calsatra.calls.ui.home.Home;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.PayloadType;
import org.linphone.mediastream.Version;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * One instance serves one settings request; its fields carry values from the response handler into
 * setDefaults and saveCreatedAccount.
 */
public class ServiceApiCredentials {
    public Context mContext;
    /**
     * Defaults to the shared hdLibPreferences instance; only the (Context, hdLibPreferences)
     * constructor replaces it.
     */
    public hdLibPreferences hdLibPreferences = calsatra.calls.tinkerLibs.hdLibPreferences.instance();
    public LinphoneAddress address;
    /**
     * strDomainUpdate is compared against a fixed code when an existing account is updated: a
     * match shows a restart toast, anything else, including the initial empty string, opens Home.
     */
    @NonNull
    public String strDomainUpdate = "",strApiDomainTemp="";

    /**
     * Staging fields for one parsed reply, null until a successful reply sets them; strStunServer
     * stays null when the reply has no stunServer key.
     */
    @Nullable
    public String strDomainTemp = null,strProxyTemp = null,
            strTransportTemp = null,strTunnelPortTemp = null,
            strTunnelhostTemp = null,strTunnelModeTemp = null,
            strProxyMediaEncryption = null,strTunnelDualMode = null,strTunnelSecHost = null,strStunServer=null;
    /**
     * Created fresh on each getServiceCredentials call, so setDefaults, which reads it, must not
     * run before that call.
     */
    public CustomPreferences customPreferences;
    /**
     * Keeps the shared hdLibPreferences instance and leaves strServiceCode null.
     */
    public ServiceApiCredentials(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Returns at once and does nothing if there is no connection; otherwise it only queues the
     * request, and all later work happens in the callback.
     */
    public void getServiceCredentials(){

       InternetConnection connectionDetector = new InternetConnection(mContext);
        customPreferences = new CustomPreferences(mContext);
        if (connectionDetector.isConnectingToInternet()) {
            try {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                // setAESValue runs before the header is read; NO_WRAP keeps the Base64 text on one
                // line, which is required for it to be a valid HTTP header value.
                HeaderEncryption headerEncryption = new HeaderEncryption(customPreferences);
                headerEncryption.setAESValue();
                final String encodedHeader = Base64.encodeToString(customPreferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

                // Every request from this client gets three headers: a Bearer token built from the
                // user name, the encoded header computed once above, and the fixed X-API-Key
                // constant.
                OkHttpClient httpClient = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request newRequest = chain.request().newBuilder().addHeader("Authorization", "Bearer" + " " + customPreferences.getUserName()).addHeader("API-KEY", "" + encodedHeader).addHeader("X-API-Key", "" + HDSupport.HEADER_X_API_KEY).build();
                        return chain.proceed(newRequest);
                    }
                })

                        .build();
                // Retrofit rejects a base URL whose path does not end in '/'; that exception lands
                // in the outer catch and no request is sent.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + customPreferences.getAPIDomain())
                        .client(httpClient)
                        .build();
                new ConnectionManager(mContext).ConnectionManagerMethod();

                APIService service = retrofit.create(APIService.class);
                // Arguments in order: API stage, user name, a fixed literal, the network
                // connection constant and the stored country code.
                Call<ResponseBody> call = service.serviceCodeApi(customPreferences.getAPIStage(), customPreferences.getUserName(),"2265",HDSupport.networkConnection,customPreferences.getCountryCode());

                // Retrofit on Android delivers these callbacks on the main thread, which lets
                // onResponse show Toasts and start activities directly.
                call.enqueue(new Callback<ResponseBody>()
                {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                        // Only 400 and 401 go to the token refresh. Any other code is parsed as a
                        // body: a 500 reply, for example, has no body, so reading it fails,
                        // strResponse becomes "NULL", and the JSON parse throws and is only
                        // logged.
                        if (response.code() != HttpURLConnection.HTTP_BAD_REQUEST && response.code() != HttpURLConnection.HTTP_UNAUTHORIZED) {
                                try {
                                    String strResponse;
                                    try {
                                        strResponse = new String(response.body().bytes());
                                    } catch (Exception e) {
                                        strResponse = "NULL";
                                        e.printStackTrace();
                                    }
                                    // An empty body ends processing silently, without a message to
                                    // the user.
                                    if (TextUtils.isEmpty(strResponse)) {
                                        return;
                                    }
                                    try {
                                        JSONObject dataJsonObj = new JSONObject(strResponse);
                                        // The outer envelope must carry status "true" (any case);
                                        // getString throws JSONException if the key is absent,
                                        // which ends in the catch below.
                                        if (!dataJsonObj.getString("status").equalsIgnoreCase("true")) {
                                            return;
                                        }
                                        // The data field holds ciphertext; EncryptionAES turns it
                                        // into a second JSON document with its own status field.
                                        String encryptedData = dataJsonObj.getString("data");
                                        String decryptedString = EncryptionAES.decryptString(encryptedData);
                                        JSONObject object = new JSONObject(decryptedString);
                                        if (object.getString("status").equalsIgnoreCase("true")) {
                                            // getString throws on a missing key, so every key here
                                            // except stunServer is required; a missing one stops
                                            // processing after the earlier fields were set but
                                            // before anything is written to preferences.
                                            setDomainTemp(object.getString("domain"));
                                            setProxyTemp(object.getString("proxy"));
                                            setTransportTemp(object.getString("transport"));
                                            setApiDomainTemp(object.getString("api_domain"));
                                            setTunnelPortTemp(object.getString("tunnelPort"));
                                            setTunnelhostTemp(object.getString("tunnelHostPrimary"));
                                            setProxyMediaEncryption(object.getString("mediaEncryption"));
                                            // tunnelSip is written to the field directly, not
                                            // through a setter.
                                            tunnelSip = object.getString("tunnelSip");
                                            setTunnelModeTemp(object.getString("tunnelMode"));
                                            setTunnelDualMode(object.getString("tunnelDualMode"));
                                            setTunnelSecHost(object.getString("tunnelHostSecondary"));
                                            if (object.has("stunServer")) {
                                                setStunServer(object.getString("stunServer"));
                                            }
                                            // Maps "Enabled"/"Disabled" (any case) to
                                            // "enable"/"disable"; other values stay as sent, e.g.
                                            // "on" stays "on" and later matches neither tunnel
                                            // branch, so tunnel settings are left as they were.
                                            if (getTunnelModeTemp().equalsIgnoreCase("Enabled"))
                                                setTunnelModeTemp("enable");
                                            else if (getTunnelModeTemp().equalsIgnoreCase("Disabled")) {
                                                setTunnelModeTemp("disable");
                                            }
                                            // An empty tunnelSip is stored as "false".
                                            if (tunnelSip.equalsIgnoreCase(""))
                                                tunnelSip = "false";
                                            // Preferences are written before the tunnel branch
                                            // because that branch reads host, port and mode back
                                            // from customPreferences.
                                            customPreferences.setDomain(getDomainTemp());
                                            customPreferences.setProxy(getProxyTemp());
                                            customPreferences.setTranport(getTransportTemp());
                                            customPreferences.setTunnelPort(getTunnelPortTemp());
                                            customPreferences.setTunnelHost(getTunnelhostTemp());
                                            customPreferences.setTunnelSip(tunnelSip);
                                            customPreferences.setAPIDomain(getApiDomainTemp());
                                            customPreferences.setTunnelMode(getTunnelModeTemp());
                                            customPreferences.setMediaEncryption(getProxyMediaEncryption());
                                            customPreferences.setTunnelDualMode(getTunnelDualMode());
                                            customPreferences.setTunnelSecHost(getTunnelSecHost());
                                            // A blank or missing STUN server leaves any previously
                                            // stored one in place.
                                            if (getStunServer() != null && getStunServer().trim().length() > 0) {
                                                customPreferences.setStunServer(getStunServer());
                                            }
                                            // In dual mode both tunnel hosts get the same port
                                            // from tunnelPort: with tunnelPort "8080", primary and
                                            // secondary both use 8080.
                                            if (getTunnelModeTemp().equalsIgnoreCase("enable")) {
                                                if (getTunnelDualMode().equalsIgnoreCase("true")) {
                                                    // Each branch calls getTunnelConfig before setting
                                                    // values; its return value is not used here.
                                                    getHdLibPreferences().getTunnelConfig();
                                                    getHdLibPreferences().setTunnelHost(customPreferences.getTunnelHost());
                                                    // tunnelPort must parse as an int. One that
                                                    // does not is caught below like a missing key.
                                                    getHdLibPreferences().setTunnelPort(Integer.parseInt(customPreferences.getTunnelPort()));
                                                    getHdLibPreferences().setTunnelHost2(customPreferences.getTunnelSecHost());
                                                    getHdLibPreferences().setTunnelPort2(Integer.parseInt(customPreferences.getTunnelPort()));
                                                    getHdLibPreferences().setTunnelDualMode(true);
                                                    getHdLibPreferences().setTunnelMode(customPreferences.getTunnelMode());
                                                } else {
                                                    getHdLibPreferences().getTunnelConfig();
                                                    getHdLibPreferences().setTunnelHost(customPreferences.getTunnelHost());
                                                    getHdLibPreferences().setTunnelPort(Integer.parseInt(customPreferences.getTunnelPort()));
                                                    getHdLibPreferences().setTunnelMode(customPreferences.getTunnelMode());
                                                }
                                            } else if (getTunnelModeTemp().equalsIgnoreCase("disable")) {
                                                getHdLibPreferences().getTunnelConfig();
                                                getHdLibPreferences().setTunnelMode(customPreferences.getTunnelMode());

                                            }
                                            if (getDomainTemp() == null) {
                                                return;
                                            }
                                            // An account count of zero means first-time setup:
                                            // defaults are applied and a new account is saved.
                                            // Otherwise only account index 0 is updated.
                                            int count = getHdLibPreferences().getAccountCount();
                                            // A different user logged in before: clear the stored messages
                                            if (customPreferences.getLogoutUsername() != null) {
                                                // The current user name is trimmed and compared
                                                // ignoring case; the stored logout name is not
                                                // trimmed.
                                                if (!customPreferences.getUserName().trim().equalsIgnoreCase(customPreferences.getLogoutUsername())) {
                                                    // Failure to clear the messages is ignored and setup
                                                    // continues.
                                                    try {
                                                        CallLogDatabaseHelper callLogObj = new CallLogDatabaseHelper(getContext());
                                                        if (callLogObj.getMessageCount() > 0) {
                                                            callLogObj.deleteAllMessage();
                                                        }
                                                        callLogObj.close();
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }
                                            // setDefaults configures the core before the account
                                            // is saved; an NPE there, such as when no core is
                                            // available, is logged, and the account is still
                                            // saved.
                                            if (count == 0) {
                                                    try {
                                                        setDefaults();
                                                    }catch (NullPointerException e)
                                                    {
                                                        e.printStackTrace();
                                                    }

                                                    // saveCreatedAccount declares IOException, which is
                                                    // handled by the outer IOException catch of this
                                                    // handler.
                                                    saveCreatedAccount(customPreferences.getUserName(), customPreferences.getPassword(), getDomainTemp(), getProxyTemp(), getTransportTemp());
                                                    // Home is started first and the current screen
                                                    // finished after; this requires the context to be an
                                                    // Activity.
                                                    Intent homeIntent = new Intent(getContext(), Home.class);
                                                    getContext().startActivity(homeIntent);
                                                    // The screen that asked (SmsSend, VerifyPhoneNumber
                                                    // or Login) closes.
                                                    ((Activity) getContext()).finish();
                                            } else {
                                                // Copies the just-stored proxy, domain and transport
                                                // into account 0 only; any failure is logged and the
                                                // flow still continues to the UI step.
                                                try {
                                                    getHdLibPreferences().setAccountProxy(0, customPreferences.getProxy());
                                                    getHdLibPreferences().setAccountDomain(0, customPreferences.getDomain());
                                                    getHdLibPreferences().setAccountTransport(0, customPreferences.getTranport());}
                                                    catch (Exception e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                    // When strDomainUpdate equals the fixed code, the
                                                    // user stays on this screen with a restart message;
                                                    // otherwise Home opens as in first-time setup.
                                                    if (strDomainUpdate.equalsIgnoreCase("*999#")) {
                                                        Toast.makeText(getContext(), "New Calsatra settings received Please exit Calsatra and re-open to get the new settings activated.Exit", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        Intent homeIntent = new Intent(getContext(), Home.class);
                                                        getContext().startActivity(homeIntent);
                                                        ((Activity) getContext()).finish();
                                                    }
                                            }
                                        } else {
                                            // Inner status "false" shows the server's error text,
                                            // or the generic message if the error key is missing;
                                            // any other status value shows the generic message.
                                            if (object.getString("status").equalsIgnoreCase("false")) {
                                                try {
                                                    Toast.makeText(getContext(), "" + object.getString("error"), Toast.LENGTH_SHORT).show();
                                                } catch (JSONException e) {
                                                    Toast.makeText(getContext(), "Oops! something went wrong. We couldn't connect to Calsatra network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(getContext(), "Oops! something went wrong. We couldn't connect to Calsatra network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } catch (JSONException | NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                        } else {
                            // Refreshes the token, but this request is not retried here.
                            RefreshToken refreshToken = new RefreshToken(customPreferences, getContext());
                            refreshToken.RefreshToken();
                        }
                    }
        @Override
        public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
        }
    });
            } catch (Exception e) {
                // Catches only errors while building and queuing the request; exceptions inside
                // the callbacks happen later and are not caught here.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the SIP identity as "sip:" + HEAD_PASS + username + "@" + domain: username 1001 and
     * domain D give sip:<HEAD_PASS>1001@D. The account itself is built from the separate parts.
     */
    public void saveCreatedAccount(String username,String password,String domain,String proxy,String transport) throws IOException {

        String identity = "sip:" + HDSupport.HEAD_PASS + username + "@" + domain;
        try {
            // On failure the error is logged and the method continues; the builder below does not
            // use this address.
            address = LinphoneCoreFactory.instance().createLinphoneAddress(identity);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }
        LinphoneAddress.TransportType transportType;

        // Case-insensitive mapping: "TLS" gives TLS, "tcp" gives TCP, and any other value such as
        // "" or "sctp" falls back to UDP.
        if (transport.equalsIgnoreCase("udp"))
            transportType = LinphoneAddress.TransportType.LinphoneTransportUdp;
        else if (transport.equalsIgnoreCase("tcp"))
            transportType = LinphoneAddress.TransportType.LinphoneTransportTcp;
        else if (transport.equalsIgnoreCase("tls"))
            transportType = LinphoneAddress.TransportType.LinphoneTransportTls;
        else
            transportType = LinphoneAddress.TransportType.LinphoneTransportUdp;
        // getInstance is called before getLc; its return value is discarded.
        hdLibManager.getInstance();
        hdLibPreferences.AccountBuilder builder = new hdLibPreferences.AccountBuilder(hdLibManager.getLc())
                .setUsername(HDSupport.HEAD_PASS + username)
                .setPassword(password)
                .setDomain(domain);
        // An account is saved only when a proxy is given; with a null or empty proxy the method
        // returns without saving or reporting anything. Saved accounts use the outbound proxy,
        // registration on, AVPF off and an RR interval of 5.
        if (!TextUtils.isEmpty(proxy)) {
            builder
                    .setProxy(proxy)
                    .setOutboundProxyEnabled(true)
                    .setEnableRegister(true)
                    .setAvpfEnabled(false)
                    .setAvpfRRInterval(5)
                    .setTransport(transportType);
            try {
                // Save failures are only logged; the caller still goes on to open Home.
                builder.saveNewAccount();
            } catch (LinphoneCoreException e) {
                e.printStackTrace();
            }catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies first-account defaults: G.729 on; Speex 8k/16k, PCMU and PCMA off; plus DTMF, STUN,
     * network and media-encryption settings. It reads customPreferences and
     * strProxyMediaEncryption, so the response handler must have set both.
     */
    public void setDefaults() {
        hdLibPreferences.setAutoStart(false);
        // This may return null when the manager is destroyed; the resulting NPE reaches the catch
        // around the call in the response handler.
        LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();

		// The G.729 payload is kept in pt because its receive fmtp is set further down.
		PayloadType pt = lc.findPayloadType("g729");
        try {
            lc.enablePayloadType(pt, true);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }
        PayloadType speex8000 = lc.findPayloadType("speex", 8000);
        try {
            lc.enablePayloadType(speex8000, false);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }
        PayloadType speex16000 = lc.findPayloadType("speex", 16000);
        try {
            lc.enablePayloadType(speex16000, false);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }

        PayloadType pcmu = lc.findPayloadType("pcmu");
        try {
            lc.enablePayloadType(pcmu, false);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }

        PayloadType pcma = lc.findPayloadType("pcma");
        try {
            lc.enablePayloadType(pcma, false);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }
		lc.setUserAgent(hdLibManager.getInstance().getUserAgent(),
				"");
        // Echo cancellation is off only on API 16 or higher with a fast CPU; on API 15, for
        // example, it is on regardless of CPU.
        if (!Version.sdkStrictlyBelow(16) && Version.hasFastCpu()) {
			hdLibPreferences.setEchoCancellation(false);
		} else {
			hdLibPreferences.setEchoCancellation(true);
		}
		// Sets annexb=yes on the G.729 payload found earlier.
		pt.setRecvFmtp("annexb=yes");
		hdLibPreferences.sendDtmfsAsRfc2833(true);
		hdLibPreferences.useRfc2833Dtmfs();
		// Uses the stored STUN server, which may be a value from an earlier reply, since a blank
		// one in the new reply is not stored.
		if(customPreferences.getStunServer()!=null) {
            hdLibPreferences.setStunServer(customPreferences.getStunServer());
        }
		hdLibPreferences.useIpv6(false);
		hdLibPreferences.setUpnpEnabled(false);
		hdLibPreferences.setWifiOnlyEnabled(false);
		lc.setFirewallPolicy(LinphoneCore.FirewallPolicy.NoFirewall);

		hdLibPreferences.useRandomPort(true);

		hdLibPreferences.setBackgroundModeEnabled(true);

        // Case-insensitive match: "srtp" gives SRTP, and any unlisted value such as "none" gives
        // no media encryption.
        if (strProxyMediaEncryption.equalsIgnoreCase("SRTP")) {
            LinphoneCore.MediaEncryption mediaencryption = LinphoneCore.MediaEncryption.SRTP;
            hdLibPreferences.setMediaEncryption(mediaencryption);
        } else if (strProxyMediaEncryption.equalsIgnoreCase("ZRTP")) {
            LinphoneCore.MediaEncryption mediaencryption = LinphoneCore.MediaEncryption.ZRTP;
            hdLibPreferences.setMediaEncryption(mediaencryption);
        } else if (strProxyMediaEncryption.equalsIgnoreCase("DTLS")) {
            LinphoneCore.MediaEncryption mediaencryption = LinphoneCore.MediaEncryption.DTLS;
            hdLibPreferences.setMediaEncryption(mediaencryption);
        } else {
            LinphoneCore.MediaEncryption mediaencryption = LinphoneCore.MediaEncryption.None;
            hdLibPreferences.setMediaEncryption(mediaencryption);
        }
	}

    /**
     * Each setter stores its argument in the matching field and returns it unchanged; the response
     * handler ignores the return value.
     */
    String setTunnelSecHost(String tunnelSecHost)
    {
        this.strTunnelSecHost=tunnelSecHost;
        return tunnelSecHost;
    }

    String setDomainTemp(String domainTemp)
    {
       this.strDomainTemp = domainTemp;
        return domainTemp;
    }

    String setStunServer(String stunServer)
    {
        this.strStunServer = stunServer;
        return stunServer;
    }

    String setProxyTemp(String proxyTemp)
    {
        this.strProxyTemp = proxyTemp;
        return proxyTemp;
    }

    String setTransportTemp(String transportTemp)
    {
        this.strTransportTemp = transportTemp;
        return transportTemp;
    }

    String setApiDomainTemp(String apiDomainTemp)
    {
        this.strApiDomainTemp = apiDomainTemp;
        return apiDomainTemp;
    }

    String setTunnelPortTemp(String tunnelPortTemp)
    {
        this.strTunnelPortTemp = tunnelPortTemp;
        return tunnelPortTemp;
    }
    String setTunnelhostTemp(String tunnelhostTemp)
    {
        this.strTunnelhostTemp = tunnelhostTemp;
        return tunnelhostTemp;
    }
    String setProxyMediaEncryption(String proxyMediaEncryption)
    {
        this.strProxyMediaEncryption = proxyMediaEncryption;
        return proxyMediaEncryption;
    }
    String setTunnelModeTemp(String tunnelModeTemp)
    {
        this.strTunnelModeTemp = tunnelModeTemp;
        return tunnelModeTemp;
    }
    String setTunnelDualMode(String tunnelDualMode)
    {
        this.strTunnelDualMode = tunnelDualMode;
        return tunnelDualMode;
    }

    /**
     * The getters return the staged fields as set; they stay null until a reply is parsed.
     */
    Context getContext()
    {
        return mContext;
    }
    String getDomainTemp()
    {
        return strDomainTemp;
    }
    String getProxyTemp()
    {
        return strProxyTemp;
    }
    String getTransportTemp()
    {
        return strTransportTemp;
    }
    String getApiDomainTemp()
    {
        return strApiDomainTemp;
    }
    String getTunnelPortTemp()
    {
        return strTunnelPortTemp;
    }
    String getTunnelhostTemp()
    {
        return strTunnelhostTemp;
    }
    String getProxyMediaEncryption()
    {
        return strProxyMediaEncryption;
    }

    String getTunnelModeTemp()
    {
        return strTunnelModeTemp;
    }
    String getTunnelDualMode()
    {
        return strTunnelDualMode;
    }
    String getTunnelSecHost()
    {
        return strTunnelSecHost;
    }
    String getStunServer()
    {
        return strStunServer;
    }
    /**
     * Returns the field, which is the shared instance unless the (Context, hdLibPreferences)
     * constructor supplied another.
     */
    hdLibPreferences getHdLibPreferences()
    {
        return hdLibPreferences;
    }

    /**
     * Set by the (Context, String) constructor; getServiceCredentials does not read it.
     */
    @NonNull
    public String strServiceCode = null;
    /**
     * The response handler writes tunnelSip; strTunnelSIP keeps its initial "false" and is not
     * read by getServiceCredentials.
     */
    @NonNull
    public String strTunnelSIP = "false", tunnelSip=null;

    String getDomainUpdate()
    {
        return strDomainUpdate;
    }
    /**
     * Uses the given preferences object instead of the shared one; customPreferences stays null
     * until getServiceCredentials runs.
     */
    public ServiceApiCredentials(Context context, hdLibPreferences hdLibPreferences)
    {
        this.mContext = context;
        this.hdLibPreferences = hdLibPreferences;
    }
    /**
     * Stores a service code and keeps the shared hdLibPreferences instance.
     */
    public ServiceApiCredentials(Context context, String serviceCode)
    {
        this.mContext = context;
        this.strServiceCode = serviceCode;
    }
}
