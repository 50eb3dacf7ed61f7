/*
 * Robolectric tests of the code-entry screen. codeResentTo starts the backend and the SIP service,
 * opens the screen for a number, runs the main looper 60 seconds on, clicks resend and waits until
 * the backend holds a code. The tests then enter a code, click OK and wait until the code field is
 * enabled again, which marks the end of the request, before reading the latest dialog heading. The
 * last test checks that a stopped screen no longer takes the code from a local broadcast.
 */
package calsatra.calls.ui.verifysms;

import static calsatra.calls.AppTestSupport.backend;
import static calsatra.calls.AppTestSupport.nextStarted;
import static calsatra.calls.AppTestSupport.open;
import static calsatra.calls.AppTestSupport.prefs;
import static calsatra.calls.AppTestSupport.startBackend;
import static calsatra.calls.AppTestSupport.startSipService;
import static calsatra.calls.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import calsatra.calls.AppTestSupport;
import calsatra.calls.R;
import calsatra.calls.tinkerLibs.hdLibPreferences;
import calsatra.calls.ui.home.Home;

@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneNumberTest {

    @After
    public void stop() {
        AppTestSupport.stopAll();
    }

    /**
     * Reads the most recent dialog, so call it only after waitFor, once this attempt's dialog
     * exists.
     */
    private static String heading() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtHeading)).getText().toString();
    }

    /** the code screen for this number once the resend timer has run out and a new code was sent */
    private static VerifyPhoneNumber codeResentTo(String mobile) throws Exception {
        startBackend();
        startSipService();
        VerifyPhoneNumber screen = (VerifyPhoneNumber) open(new Intent(RuntimeEnvironment.getApplication(),
                VerifyPhoneNumber.class).putExtra("phonenumber", mobile));
        // Robolectric's main looper does not move on by itself; idleFor runs every message posted
        // for the next 60 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        screen.resendOtpButton.performClick();
        // The resend request runs off the main thread, so the test polls until the backend has
        // stored the new code.
        waitFor(() -> backend.lastCode(mobile) != null);
        return screen;
    }

    @Test
    public void resentCodeWrongThenAfterNetworkFailureRightCreatesSipAccount() throws Exception {
        String mobile = "447911123456";
        VerifyPhoneNumber screen = codeResentTo(mobile);
        String code = backend.lastCode(mobile);

        // A six-digit code that is never the right one, e.g. "012345" becomes "012346" and
        // "999999" wraps to "000000".
        screen.otpEditText.setText(String.format(Locale.US, "%06d", (Integer.parseInt(code) + 1) % 1000000));
        screen.okButton.performClick();
        waitFor(screen.otpEditText::isEnabled);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.verification_failed), heading());

        String apiDomain = prefs().getAPIDomain();
        // Port 1 on loopback has no listener, so the connection is refused and the screen shows
        // the network error; the saved domain is put back below.
        prefs().setAPIDomain("127.0.0.1:1");
        screen.otpEditText.setText(code);
        // The field shows the six digits as two groups of three, e.g. "123456" reads "123-456".
        assertEquals(code.substring(0, 3) + "-" + code.substring(3), screen.otpEditText.getText().toString());
        screen.okButton.performClick();
        waitFor(screen.otpEditText::isEnabled);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_connection_error), heading());

        prefs().setAPIDomain(apiDomain);
        // The field still holds the right code from before, so only the restored domain changes
        // the outcome.
        screen.okButton.performClick();
        waitFor(screen::isFinishing);
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
        // The SIP account was created from the settings the server returned, whose domain is
        // 127.0.0.1.
        assertEquals("127.0.0.1", hdLibPreferences.instance().getAccountDomain(0));
        assertEquals(backend.account(mobile).accessToken, prefs().getAccessToken());
    }

    @Test
    public void errorStatusOrLostProfileCallShowNetworkErrorAndFreeTheField() throws Exception {
        String mobile = "447911123456";
        VerifyPhoneNumber screen = codeResentTo(mobile);
        screen.otpEditText.setText(backend.lastCode(mobile));

        // The code is right, but verify answers 500 with an empty body; the forced answer is sent
        // instead of the real one, so the code stays unused for the next attempt.
        backend.answerNext("verify", 500, "");
        screen.okButton.performClick();
        waitFor(screen.otpEditText::isEnabled);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_connection_error), heading());

        // Verify now succeeds, but the profile call that follows has its connection closed with no
        // answer.
        backend.answerNext("profile", 200, null);
        screen.okButton.performClick();
        waitFor(screen.otpEditText::isEnabled);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_connection_error), heading());
        assertEquals(View.GONE, screen.progressBar.getVisibility());
    }

    @Test
    public void stoppedScreenTakesNoMoreBroadcasts() {
        ActivityController<VerifyPhoneNumber> screen = Robolectric.buildActivity(VerifyPhoneNumber.class).setup();
        screen.pause().stop();
        // Delivery is synchronous, so an empty field right afterwards shows that no receiver on
        // the stopped screen took the code.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcastSync(
                new Intent("").putExtra("type", "sms").putExtra("smsotp", "123456"));
        assertEquals("", screen.get().otpEditText.getText().toString());
    }
}
