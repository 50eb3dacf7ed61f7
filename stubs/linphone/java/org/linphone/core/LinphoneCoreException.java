package org.linphone.core;

/**
 * Stand-in of the SIP engine: the error its core and factory report.
 */
public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) {
        super(message);
    }
}
