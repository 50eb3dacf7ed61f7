package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in of the SIP engine's core, with no network and no audio. A placed call reports
 * OutgoingInit at once, then progresses and connects on the main thread; a terminated call leaves
 * the call list before CallEnd and CallReleased are reported. Added accounts register at once.
 * Settings are kept as given.
 */
public class LinphoneCore {
    public enum RegistrationState { RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed }
    public enum MediaEncryption { None, SRTP, ZRTP, DTLS }
    public enum FirewallPolicy { NoFirewall }

    private final List<LinphoneCoreListenerBase> listeners = new CopyOnWriteArrayList<>();
    private final List<LinphoneCall> calls = new ArrayList<>();
    private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<>();
    private final List<PayloadType> payloadTypes = Arrays.asList(new PayloadType("g729", 8000),
            new PayloadType("speex", 8000), new PayloadType("speex", 16000),
            new PayloadType("pcmu", 8000), new PayloadType("pcma", 8000));
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final StringBuilder sentDtmfs = new StringBuilder();
    private String userAgent, stunServer, tunnelHost, tunnelHost2;
    private int deviceRotation, sipPort, tunnelPort, tunnelPort2;
    private boolean rfc2833Dtmfs, echoCancellation, ipv6, upnp, tunnelDualMode, tunnelEnabled;
    private MediaEncryption mediaEncryption = MediaEncryption.None;
    private FirewallPolicy firewallPolicy = FirewallPolicy.NoFirewall;

    public void addListener(LinphoneCoreListenerBase listener) {
        listeners.add(listener);
    }

    public void removeListener(LinphoneCoreListenerBase listener) {
        listeners.remove(listener);
    }

    public LinphoneCall invite(LinphoneAddress to) {
        final LinphoneCall call = new LinphoneCall(to);
        calls.add(call);
        setState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (calls.contains(call)) {
                    setState(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
                    setState(call, LinphoneCall.State.Connected, "Connected");
                }
            }
        });
        return call;
    }

    /**
     * No method in this stub ever puts a call in IncomingReceived, so this gives false and
     * acceptCall always throws, unlike the engine, where invites from remote parties arrive.
     */
    public boolean isIncomingInvitePending() {
        LinphoneCall call = getCurrentCall();
        return call != null && call.state == LinphoneCall.State.IncomingReceived;
    }

    public void acceptCall(LinphoneCall call) throws LinphoneCoreException {
        if (call == null || call.state != LinphoneCall.State.IncomingReceived) {
            throw new LinphoneCoreException("No incoming call to accept");
        }
        setState(call, LinphoneCall.State.Connected, "Connected");
    }

    public void terminateCall(LinphoneCall call) {
        if (calls.remove(call)) {
            setState(call, LinphoneCall.State.CallEnd, "Call terminated");
            setState(call, LinphoneCall.State.CallReleased, "Call released");
        }
    }

    /**
     * params is ignored and the call's parameters never change; 0 only means the call is still
     * listed, whereas the engine renegotiates the call with the new parameters.
     */
    public int updateCall(LinphoneCall call, LinphoneCallParams params) {
        return calls.contains(call) ? 0 : -1;
    }

    public int getCallsNb() {
        return calls.size();
    }

    public LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    public LinphoneCall getCurrentCall() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    // With no line to send it on, DTMF is only recorded.
    public void sendDtmf(char dtmf) {
        sentDtmfs.append(dtmf);
    }

    public String getSentDtmfs() {
        return sentDtmfs.toString();
    }

    public void addProxyConfig(String identity, String proxy, LinphoneAddress.TransportType transport, boolean registerEnabled) throws LinphoneCoreException {
        LinphoneProxyConfig cfg = new LinphoneProxyConfig(LinphoneCoreFactory.instance().createLinphoneAddress(identity), proxy, transport, registerEnabled);
        proxyConfigs.add(cfg);
        register(cfg);
    }

    public void clearProxyConfigs() {
        for (LinphoneProxyConfig cfg : proxyConfigs) {
            setRegistrationState(cfg, RegistrationState.RegistrationCleared, "Unregistered");
        }
        proxyConfigs.clear();
    }

    public void refreshRegisters() {
        for (LinphoneProxyConfig cfg : proxyConfigs) {
            register(cfg);
        }
    }

    public PayloadType findPayloadType(String mime) {
        return findPayloadType(mime, -1);
    }

    public PayloadType findPayloadType(String mime, int rate) {
        for (PayloadType pt : payloadTypes) {
            if (pt.mime.equalsIgnoreCase(mime) && (rate == -1 || pt.rate == rate)) {
                return pt;
            }
        }
        return null;
    }

    public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
        if (!payloadTypes.contains(pt)) {
            throw new LinphoneCoreException("Unknown payload type");
        }
        pt.enabled = enable;
    }

    public void setDeviceRotation(int rotation) {
        deviceRotation = rotation;
    }

    public void setUserAgent(String name, String version) {
        userAgent = name + "/" + version;
    }

    public void setFirewallPolicy(FirewallPolicy policy) {
        firewallPolicy = policy;
    }

    public void setStunServer(String host) {
        stunServer = host;
    }

    public void setMediaEncryption(MediaEncryption encryption) {
        mediaEncryption = encryption;
    }

    public void setUseRfc2833ForDtmfs(boolean use) {
        rfc2833Dtmfs = use;
    }

    public void enableEchoCancellation(boolean enable) {
        echoCancellation = enable;
    }

    public void enableIpv6(boolean enable) {
        ipv6 = enable;
    }

    public void enableUpnp(boolean enable) {
        upnp = enable;
    }

    // -1 picks a random port.
    public void setSipPort(int port) {
        sipPort = port;
    }

    public void setTunnel(String host, int port, String host2, int port2, boolean dualMode, boolean enabled) {
        tunnelHost = host;
        tunnelPort = port;
        tunnelHost2 = host2;
        tunnelPort2 = port2;
        tunnelDualMode = dualMode;
        tunnelEnabled = enabled;
    }

    private void register(LinphoneProxyConfig cfg) {
        if (cfg.registerEnabled) {
            setRegistrationState(cfg, RegistrationState.RegistrationProgress, "Registration in progress");
            setRegistrationState(cfg, RegistrationState.RegistrationOk, "Registration successful");
        }
    }

    private void setRegistrationState(LinphoneProxyConfig cfg, RegistrationState state, String message) {
        for (LinphoneCoreListenerBase listener : listeners) {
            listener.registrationState(this, cfg, state, message);
        }
    }

    private void setState(LinphoneCall call, LinphoneCall.State state, String message) {
        call.state = state;
        for (LinphoneCoreListenerBase listener : listeners) {
            listener.callState(this, call, state, message);
        }
    }
}
