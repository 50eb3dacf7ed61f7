package org.linphone.core;

/**
 * Stand-in of the SIP engine: an account added to the core.
 */
public class LinphoneProxyConfig {
    final LinphoneAddress identity;
    final String proxy;
    final LinphoneAddress.TransportType transport;
    final boolean registerEnabled;

    LinphoneProxyConfig(LinphoneAddress identity, String proxy, LinphoneAddress.TransportType transport, boolean registerEnabled) {
        this.identity = identity;
        this.proxy = proxy;
        this.transport = transport;
        this.registerEnabled = registerEnabled;
    }
}
