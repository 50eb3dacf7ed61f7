package org.linphone.core;

/**
 * Stand-in of the SIP engine: receives the core's call and registration events; override what is
 * needed.
 */
public class LinphoneCoreListenerBase {
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
    }

    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
    }
}
