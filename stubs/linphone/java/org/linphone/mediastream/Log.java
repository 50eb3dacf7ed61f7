package org.linphone.mediastream;

/**
 * Stand-in of the SIP engine's logger: writes to logcat.
 */
public final class Log {
    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
