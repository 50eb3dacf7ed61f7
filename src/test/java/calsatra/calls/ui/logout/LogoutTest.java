/*
 * Checks the Logout screen. Cancel only closes it, while OK clears the user name, keeps it as the
 * logout user name, deletes every SIP account and starts LauncherActivity. With no user,
 * LauncherActivity then routes to SmsSend.
 */
package calsatra.calls.ui.logout;

import static calsatra.calls.AppTestSupport.awaitStarted;
import static calsatra.calls.AppTestSupport.nextStarted;
import static calsatra.calls.AppTestSupport.open;
import static calsatra.calls.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneAddress;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import calsatra.calls.AppTestSupport;
import calsatra.calls.R;
import calsatra.calls.tinkerLibs.hdLibManager;
import calsatra.calls.tinkerLibs.hdLibPreferences;
import calsatra.calls.ui.launcher.LauncherActivity;
import calsatra.calls.ui.sms.SmsSend;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @After
    public void tearDown() {
        AppTestSupport.stopAll();
    }

    @Test
    public void okForgetsTheUserAndEveryAccountAndANewStartShowsSignUp() throws Exception {
        AppTestSupport.startBackend();
        AppTestSupport.signIn("447700900001", 3);
        // A SIP account is saved first, so the count dropping to 0 shows that OK removed it.
        new hdLibPreferences.AccountBuilder(hdLibManager.getLc()).setUsername("447700900001").setPassword("x")
                .setDomain("127.0.0.1").setTransport(LinphoneAddress.TransportType.LinphoneTransportUdp).saveNewAccount();

        Logout cancelled = Robolectric.buildActivity(Logout.class).setup().get();
        cancelled.findViewById(R.id.layout_cancel).performClick();
        assertTrue(cancelled.isFinishing());

        Logout screen = Robolectric.buildActivity(Logout.class).setup().get();
        screen.findViewById(R.id.layout_ok).performClick();
        assertEquals("", prefs().getUserName());
        // The signed-in number moves to the logout username while the user name becomes empty.
        assertEquals("447700900001", prefs().getLogoutUsername());
        assertEquals(0, hdLibPreferences.instance().getAccountCount());

        Intent next = nextStarted();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        open(next);
        // awaitStarted waits for the launcher's next start, which without a user is the sign-up
        // screen.
        Intent started = awaitStarted();
        assertEquals(SmsSend.class.getName(), started.getComponent().getClassName());
        open(started);
    }
}
