/*
 * Wraps one private SharedPreferences file in typed getters and setters, one key per setting. Most
 * values are strings with an empty-string default and a few default to null. The calling-screen,
 * new-launch and select-country values use native boolean and int storage. Setters write with
 * apply, so later reads see the new value at once while the disk write finishes in the background.
 * ClearPrefStores wipes the file but carries a few values across the wipe.
 */
package calsatra.calls.tinkerSupport;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in one preferences file so that every instance sees the same values.
 */
public class CustomPreferences {

    public static final String PREF_NAME = "CalsatraPreferences";

    public SharedPreferences preferences;

    public CustomPreferences(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String get(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void set(String key, String value) {
        // A null value removes the key, after which the getter returns its default.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * clears the signed-in user's data; the API endpoint and the last user who logged out stay
     */
    public void ClearPrefStores() {
        // Read before the clear, since clear removes them along with everything else.
        String apiDomain = getAPIDomain();
        String apiStage = getAPIStage();
        String logoutUsername = getLogoutUsername();
        // commit, not apply, finishes the clear synchronously before the three values are written
        // back.
        preferences.edit().clear().commit();
        setAPIDomain(apiDomain);
        setAPIStage(apiStage);
        // When nothing was stored, the logout username comes back as null and its key stays
        // absent. APIDomain and APIStage instead come back as empty strings and are written with
        // that value.
        setLogoutUsername(logoutUsername);
    }

    public String getAPIDomain() { return get("APIDomain", ""); }
    public void setAPIDomain(String v) { set("APIDomain", v); }

    public String getAPIStage() { return get("APIStage", ""); }
    public void setAPIStage(String v) { set("APIStage", v); }

    public String getAccessToken() { return get("AccessToken", ""); }
    public void setAccessToken(String v) { set("AccessToken", v); }

    /**
     * Same stored value as the access token; there is no separate key for it.
     */
    public String getAuthToken() { return getAccessToken(); }

    public String getRefreshToken() { return get("RefreshToken", ""); }
    public void setRefreshToken(String v) { set("RefreshToken", v); }

    public String getAccountNumber() { return get("AccountNumber", ""); }
    public void setAccountNumber(String v) { set("AccountNumber", v); }

    public String getAuthKey() { return get("AuthKey", ""); }
    public void setAuthKey(String v) { set("AuthKey", v); }

    /**
     * Unlike most getters this defaults to null, so an unset balance differs from any stored one.
     */
    public String getBalance() { return get("Balance", null); }
    public void setBalance(String v) { set("Balance", v); }

    public String getBalanceLink() { return get("BalanceLink", ""); }

    public String getCalledNumber() { return get("CalledNumber", ""); }
    public void setCalledNumber(String v) { set("CalledNumber", v); }

    /**
     * Stored with putBoolean, not as text, so reading this key through get would throw
     * ClassCastException.
     */
    public boolean getCallingScreen() { return preferences.getBoolean("CallingScreen", false); }
    public void setCallingScreen(boolean b) { preferences.edit().putBoolean("CallingScreen", b).apply(); }

    public String getCountryCode() { return get("CountryCode", ""); }
    public void setCountryCode(String v) { set("CountryCode", v); }

    public String getDomain() { return get("Domain", ""); }
    public void setDomain(String v) { set("Domain", v); }

    public String getDomainurl() { return get("Domainurl", ""); }

    public String getEncryptionHeader() { return get("EncryptionHeader", ""); }
    public void setEncryptionHeader(String v) { set("EncryptionHeader", v); }

    public void setExit(boolean b) { preferences.edit().putBoolean("Exit", b).apply(); }

    public String getLogoutUsername() { return get("LogoutUsername", null); }
    public void setLogoutUsername(String v) { set("LogoutUsername", v); }

    public String getMediaEncryption() { return get("MediaEncryption", null); }
    public void setMediaEncryption(String v) { set("MediaEncryption", v); }

    public String getMobileVerifyType() { return get("MobileVerifyType", ""); }
    public void setMobileVerifyType(String v) { set("MobileVerifyType", v); }

    /**
     * Defaults to true, so a store with nothing saved, including one just cleared, counts as a new
     * launch.
     */
    public boolean getNewLaunch() { return preferences.getBoolean("NewLaunch", true); }
    public void setNewLaunch(boolean b) { preferences.edit().putBoolean("NewLaunch", b).apply(); }

    public String getPassword() { return get("Password", ""); }
    public void setPassword(String v) { set("Password", v); }

    public String getProxy() { return get("Proxy", ""); }
    public void setProxy(String v) { set("Proxy", v); }

    /**
     * Int preference that returns 91 until something is stored.
     */
    public int getSelectCountry() { return preferences.getInt("SelectCountry", 91); }
    public void setSelectCountry(int i) { preferences.edit().putInt("SelectCountry", i).apply(); }

    public void setSelectCountryRate(String v) { set("SelectCountryRate", v); }

    public void setServiceCode(String v) { set("ServiceCode", v); }

    public String getStunServer() { return get("StunServer", null); }
    public void setStunServer(String v) { set("StunServer", v); }

    /**
     * Key and method share this spelling; changing the key would orphan values already stored
     * under it.
     */
    public String getTranport() { return get("Tranport", ""); }
    public void setTranport(String v) { set("Tranport", v); }

    /**
     * The tunnel values here, port and dual mode included, are all strings, unlike the typed
     * values that hdLibPreferences keeps.
     */
    public String getTunnelDualMode() { return get("TunnelDualMode", ""); }
    public void setTunnelDualMode(String v) { set("TunnelDualMode", v); }

    public String getTunnelHost() { return get("TunnelHost", ""); }
    public void setTunnelHost(String v) { set("TunnelHost", v); }

    public String getTunnelMode() { return get("TunnelMode", ""); }
    public void setTunnelMode(String v) { set("TunnelMode", v); }

    public String getTunnelPort() { return get("TunnelPort", ""); }
    public void setTunnelPort(String v) { set("TunnelPort", v); }

    public String getTunnelSecHost() { return get("TunnelSecHost", ""); }
    public void setTunnelSecHost(String v) { set("TunnelSecHost", v); }

    public void setTunnelSip(String v) { set("TunnelSip", v); }

    public String getUserName() { return get("UserName", ""); }
    public void setUserName(String v) { set("UserName", v); }
}
