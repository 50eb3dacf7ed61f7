/*
 * Dumps the current logcat buffer with timestamps and opens a chooser to email it, as the message
 * body, to the given address.
 */
package calsatra.calls.tinkerSupport;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class hdUtils {

    /**
     * sends the app's log to the given address as a bug report
     */
    public static void collectLogs(Context context, String email) {
        StringBuilder log = new StringBuilder();
        try {
            // -d prints what is buffered and exits, so the read loop ends; without it logcat keeps
            // streaming and readLine would block.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append('\n');
            }
        } catch (IOException e) {
            // On a read error the partial log is kept and the exception text appended, so the
            // email still goes out.
            log.append(e);
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Calsatra logs");
        intent.putExtra(Intent.EXTRA_TEXT, log.toString());
        // NEW_TASK lets this start from a context that is not an activity, such as a service.
        context.startActivity(Intent.createChooser(intent, "Send logs").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
