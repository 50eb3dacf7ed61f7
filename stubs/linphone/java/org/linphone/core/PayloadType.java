package org.linphone.core;

/**
 * Stand-in of the SIP engine: an audio codec the core offers.
 */
public class PayloadType {
    final String mime;
    final int rate;
    boolean enabled = true;
    String recvFmtp;

    PayloadType(String mime, int rate) {
        this.mime = mime;
        this.rate = rate;
    }

    public void setRecvFmtp(String fmtp) {
        recvFmtp = fmtp;
    }
}
