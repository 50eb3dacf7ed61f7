package org.linphone.mediastream;

import android.os.Build;

/**
 * Stand-in of the SIP engine's device checks.
 */
public final class Version {
    public static boolean sdkStrictlyBelow(int api) {
        return Build.VERSION.SDK_INT < api;
    }

    public static boolean hasFastCpu() {
        return Runtime.getRuntime().availableProcessors() > 1;
    }
}
