package org.linphone.core;

/**
 * Stand-in of the SIP engine: one call held by LinphoneCore, which moves it through its states.
 */
public class LinphoneCall {
    public enum State { IncomingReceived, OutgoingInit, OutgoingProgress, Connected, Error, CallEnd, CallReleased }

    private final LinphoneAddress remoteAddress;
    State state;

    LinphoneCall(LinphoneAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public State getState() {
        return state;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    // No camera and no video in the stand-in.
    public boolean cameraEnabled() {
        return false;
    }

    public LinphoneCallParams getCurrentParamsCopy() {
        return new LinphoneCallParams(false);
    }
}
