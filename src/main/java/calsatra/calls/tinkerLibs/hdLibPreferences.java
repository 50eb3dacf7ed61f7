/*
 * Stores SIP engine settings as strings and SIP accounts as a JSON array, both in one
 * SharedPreferences file reached through hdLibManager's service context. Each setter writes its
 * value and then reapplies every setting to the live core, if there is one. Account edits likewise
 * rewrite the whole array and rebuild every proxy config on the core. applySettings and
 * applyAccounts are also what hdLibManager runs when it starts, and AccountBuilder adds one
 * account to a core and appends it to the stored array.
 */
package calsatra.calls.tinkerLibs;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.mediastream.Log;

/**
 * SIP accounts and engine settings, kept in SharedPreferences so they survive restarts and
 * applied to the core of hdLibManager. Reading or writing needs the manager to be running.
 */
public class hdLibPreferences {
    private static hdLibPreferences instance;

    public static synchronized hdLibPreferences instance() {
        if (instance == null) {
            instance = new hdLibPreferences();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return hdLibManager.getInstance().mServiceContext.getSharedPreferences("hdLib", Context.MODE_PRIVATE);
    }

    private String get(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    private boolean is(String key, boolean defaultValue) {
        // Booleans are stored as text, and anything other than "true" in any letter case reads as
        // false; "yes" gives false.
        return Boolean.parseBoolean(get(key, String.valueOf(defaultValue)));
    }

    // A null value removes the setting.
    private void set(String key, Object value) {
        // Ints and booleans pass through toString and are parsed back on apply. apply updates the
        // in-memory preferences at once, so the applySettings call below already sees the new
        // value.
        prefs().edit().putString(key, value == null ? null : value.toString()).apply();
        LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            applySettings(lc);
        }
    }

    void applySettings(LinphoneCore lc) {
        lc.setStunServer(get("stun_server", null));
        // valueOf throws IllegalArgumentException if the stored text is not a MediaEncryption
        // constant name; setMediaEncryption stores only constant names.
        lc.setMediaEncryption(LinphoneCore.MediaEncryption.valueOf(get("media_encryption", "None")));
        lc.setUseRfc2833ForDtmfs(is("rfc2833_dtmfs", false));
        lc.enableEchoCancellation(is("echo_cancellation", true));
        lc.enableIpv6(is("ipv6", false));
        lc.enableUpnp(is("upnp", false));
        // With random_port on, which is the default, -1 is passed; otherwise the fixed port 5060
        // is used.
        lc.setSipPort(is("random_port", true) ? -1 : 5060);
        // Tunnel ports default to 443 and go through Integer.parseInt, which throws on non-numeric
        // text; setTunnelPort stores an int, so its text always parses. The tunnel counts as
        // enabled only when the stored mode equals "enable", ignoring case.
        lc.setTunnel(get("tunnel_host", null), Integer.parseInt(get("tunnel_port", "443")),
                get("tunnel_host2", null), Integer.parseInt(get("tunnel_port2", "443")),
                is("tunnel_dual_mode", false), "enable".equalsIgnoreCase(get("tunnel_mode", "disable")));
    }

    // ---- accounts: a JSON array of account objects, index 0 is the user's main account

    JSONArray accounts() {
        try {
            // Unreadable stored JSON yields an empty list instead of an error, so a corrupt value
            // looks like no accounts and the next save overwrites it.
            return new JSONArray(get("accounts", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void saveAccounts(JSONArray list) {
        prefs().edit().putString("accounts", list.toString()).apply();
        LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            applyAccounts(lc);
        }
    }

    void applyAccounts(LinphoneCore lc) {
        // Clearing first makes the core match the stored list exactly, so a deleted account
        // disappears and none is added twice.
        lc.clearProxyConfigs();
        JSONArray list = accounts();
        for (int i = 0; i < list.length(); i++) {
            try {
                // An account the core rejects is logged and skipped, so the remaining accounts
                // still load.
                addToCore(lc, list.optJSONObject(i));
            } catch (LinphoneCoreException e) {
                Log.e("hdLibPreferences", e.getMessage());
            }
        }
    }

    private static void addToCore(LinphoneCore lc, JSONObject account) throws LinphoneCoreException {
        // optString turns missing keys into empty strings, so an account without a username gives
        // "sip:@domain". Transport defaults to UDP and register to false.
        lc.addProxyConfig("sip:" + account.optString("username") + "@" + account.optString("domain"),
                account.optString("proxy"),
                LinphoneAddress.TransportType.valueOf(account.optString("transport", "LinphoneTransportUdp")),
                account.optBoolean("register"));
    }

    public int getAccountCount() {
        return accounts().length();
    }

    public String getAccountDomain(int n) {
        JSONObject account = accounts().optJSONObject(n);
        // Returns the empty string for an index outside the list, for example n = 2 when there are
        // two accounts.
        return account == null ? "" : account.optString("domain");
    }

    public void deleteAccount(int n) {
        JSONArray list = accounts();
        // Removal shifts later entries down, so account n+1 becomes n. An out-of-range index
        // removes nothing, but the list is still saved and reapplied.
        list.remove(n);
        saveAccounts(list);
    }

    // A missing account is left alone.
    private void setAccount(int n, String key, String value) {
        JSONArray list = accounts();
        try {
            // getJSONObject throws JSONException both for an index past the end and for an entry
            // that is not an object; in either case nothing is saved.
            list.getJSONObject(n).put(key, value);
        } catch (JSONException e) {
            return;
        }
        saveAccounts(list);
    }

    public void setAccountProxy(int n, String proxy) {
        setAccount(n, "proxy", proxy);
    }

    public void setAccountDomain(int n, String domain) {
        setAccount(n, "domain", domain);
    }

    // udp, tcp or tls, in any case; anything else is UDP.
    public void setAccountTransport(int n, String transport) {
        LinphoneAddress.TransportType type = LinphoneAddress.TransportType.LinphoneTransportUdp;
        if ("tcp".equalsIgnoreCase(transport)) {
            type = LinphoneAddress.TransportType.LinphoneTransportTcp;
        } else if ("tls".equalsIgnoreCase(transport)) {
            type = LinphoneAddress.TransportType.LinphoneTransportTls;
        }
        // Stored by enum name, the same form that addToCore reads back with valueOf.
        setAccount(n, "transport", type.name());
    }

    // ---- settings

    public void setStunServer(String host) {
        set("stun_server", host);
    }

    public void setMediaEncryption(LinphoneCore.MediaEncryption encryption) {
        set("media_encryption", encryption.name());
    }

    /** The tunnel servers as stored: "host:port", then ",host2:port2" in dual mode. */
    public String getTunnelConfig() {
        // With host a, no port stored, and dual mode on with host2 b, the result is a:443,b:443.
        String config = get("tunnel_host", "") + ":" + get("tunnel_port", "443");
        return is("tunnel_dual_mode", false) ? config + "," + get("tunnel_host2", "") + ":" + get("tunnel_port2", "443") : config;
    }

    public void setTunnelHost(String host) {
        set("tunnel_host", host);
    }

    public void setTunnelPort(int port) {
        set("tunnel_port", port);
    }

    public void setTunnelHost2(String host) {
        set("tunnel_host2", host);
    }

    public void setTunnelPort2(int port) {
        set("tunnel_port2", port);
    }

    public void setTunnelDualMode(boolean dualMode) {
        set("tunnel_dual_mode", dualMode);
    }

    // "enable" or "disable", in any case.
    public void setTunnelMode(String mode) {
        set("tunnel_mode", mode);
    }

    public void setEchoCancellation(boolean enable) {
        set("echo_cancellation", enable);
    }

    public void sendDtmfsAsRfc2833(boolean use) {
        set("rfc2833_dtmfs", use);
    }

    public boolean useRfc2833Dtmfs() {
        return is("rfc2833_dtmfs", false);
    }

    public void useIpv6(boolean enable) {
        set("ipv6", enable);
    }

    public void setUpnpEnabled(boolean enable) {
        set("upnp", enable);
    }

    public void useRandomPort(boolean enable) {
        set("random_port", enable);
    }

    // These are the app's own: kept here, not on the core.
    public void setAutoStart(boolean enable) {
        set("auto_start", enable);
    }

    public void setWifiOnlyEnabled(boolean enable) {
        set("wifi_only", enable);
    }

    public void setBackgroundModeEnabled(boolean enable) {
        set("background_mode", enable);
    }

    // The service shows its notification while it keeps running in the background.
    public boolean getServiceNotificationVisibility() {
        // Reads the key that setBackgroundModeEnabled writes, defaulting to false.
        return is("background_mode", false);
    }

    /**
     * Builds one account; saveNewAccount stores it after the accounts already saved and adds it
     * to the core, where it registers.
     */
    public static class AccountBuilder {
        /**
         * The core that saveNewAccount adds the account to; the stored list is written separately.
         */
        private final LinphoneCore lc;
        private final JSONObject account = new JSONObject();

        public AccountBuilder(LinphoneCore lc) {
            this.lc = lc;
        }

        private AccountBuilder with(String key, Object value) {
            try {
                // JSONObject.put throws only for a null key or a non-finite number, so on error
                // the builder prints it and carries on.
                account.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public AccountBuilder setUsername(String username) {
            return with("username", username);
        }

        public AccountBuilder setPassword(String password) {
            return with("password", password);
        }

        public AccountBuilder setDomain(String domain) {
            return with("domain", domain);
        }

        public AccountBuilder setProxy(String proxy) {
            return with("proxy", proxy);
        }

        public AccountBuilder setOutboundProxyEnabled(boolean enabled) {
            return with("outbound_proxy", enabled);
        }

        public AccountBuilder setEnableRegister(boolean enabled) {
            return with("register", enabled);
        }

        public AccountBuilder setAvpfEnabled(boolean enabled) {
            return with("avpf", enabled);
        }

        public AccountBuilder setAvpfRRInterval(int interval) {
            return with("avpf_rr_interval", interval);
        }

        public AccountBuilder setTransport(LinphoneAddress.TransportType transport) {
            return with("transport", transport.name());
        }

        public void saveNewAccount() throws LinphoneCoreException {
            // The account is added to the core first, so a rejected account throws before anything
            // is stored.
            addToCore(lc, account);
            JSONArray list = instance().accounts();
            list.put(account);
            // Written directly instead of through saveAccounts, so the core keeps its configs as
            // they are instead of being cleared and rebuilt.
            instance().prefs().edit().putString("accounts", list.toString()).apply();
        }
    }
}
