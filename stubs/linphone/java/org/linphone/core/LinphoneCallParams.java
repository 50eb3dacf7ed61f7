package org.linphone.core;

/**
 * Stand-in of the SIP engine: the media parameters of a call. The stand-in has no video.
 */
public class LinphoneCallParams {
    private final boolean videoEnabled;

    LinphoneCallParams(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }
}
