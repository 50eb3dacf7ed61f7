/*
 * Two static helpers: one counts calendar days between a date and today, the other formats an int
 * with a DecimalFormat pattern.
 */
package calsatra.calls.tinkerSupport;

import android.text.format.DateUtils;

import java.text.DecimalFormat;
import java.util.Calendar;

public class CommonMethods {

    /**
     * calendar days between the given time and today (0 for today)
     */
    public static int DateDiffValue(Calendar cal) {
        Calendar day = (Calendar) cal.clone();
        Calendar today = Calendar.getInstance();
        for (Calendar c : new Calendar[]{day, today}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        // Both dates are moved to midnight, and rounding absorbs the hour a daylight-saving change
        // adds or removes. Yesterday at 23:50 gives 1, and a future date gives a negative count.
        return Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / (float) DateUtils.DAY_IN_MILLIS);
    }

    public static String customFormat(String pattern, int value) {
        return new DecimalFormat(pattern).format(value);
    }
}
