package org.linphone.core;

/**
 * Stand-in of the SIP engine: a SIP address (user at domain), made by LinphoneCoreFactory.
 */
public class LinphoneAddress {
    public enum TransportType { LinphoneTransportUdp, LinphoneTransportTcp, LinphoneTransportTls }

    private final String userName;
    private final String domain;
    private String displayName;

    LinphoneAddress(String userName, String domain) {
        this.userName = userName;
        this.domain = domain;
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
