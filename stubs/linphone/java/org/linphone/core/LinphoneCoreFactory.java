package org.linphone.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in of the SIP engine: parses SIP addresses.
 */
public class LinphoneCoreFactory {
    private static final LinphoneCoreFactory instance = new LinphoneCoreFactory();
    private static final Pattern SIP_URI = Pattern.compile("sips?:([^@\\s]+)@([^@\\s:;>]+).*");

    public static LinphoneCoreFactory instance() {
        return instance;
    }

    /**
     * Only sip:user@host forms parse here; the engine also accepts addresses with a display name
     * or with no user part.
     */
    public LinphoneAddress createLinphoneAddress(String identity) throws LinphoneCoreException {
        Matcher m = SIP_URI.matcher(identity == null ? "" : identity);
        if (!m.matches()) {
            throw new LinphoneCoreException("Cannot parse SIP address " + identity);
        }
        return new LinphoneAddress(m.group(1), m.group(2));
    }
}
