/*
 * Exercises the Login screen against the local backend with a running SIP service. A blank
 * username is refused, and a valid sign-in reaches Home and writes the typed password into the
 * first SIP account. Two bad service-code answers keep Login open. answerNext queues a one-off
 * reply for the named call, so the first click consumes the undecryptable answer and the second
 * click consumes the settings with an empty tunnel port.
 */
package calsatra.calls.ui.login;

import static calsatra.calls.AppTestSupport.backend;
import static calsatra.calls.AppTestSupport.nextStarted;
import static calsatra.calls.AppTestSupport.prefs;
import static calsatra.calls.AppTestSupport.startBackend;
import static calsatra.calls.AppTestSupport.startSipService;
import static calsatra.calls.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calsatra.calls.AppTestSupport;
import calsatra.calls.Service.EncryptionAES;
import calsatra.calls.ui.home.Home;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void stop() {
        AppTestSupport.stopAll();
    }

    @Test
    public void blankUsernameIsRefusedThenSipAccountGetsTypedPassword() throws Exception {
        startBackend().addAccount("operator7", 0);
        // The SIP service must be running so that the sign-in can save an account under the hdLib
        // preferences read below.
        startSipService();
        prefs().setMobileVerifyType("otp"); // left by an earlier sign-up
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Login.servicecode.setText("2265");
        Login.password.setText("typed-secret");
        // With the username still empty, the click stops at validation and sets an error on the
        // field.
        login.okButton.performClick();
        assertEquals("Please enter username", Login.username.getError().toString());

        Login.username.setText("operator7");
        login.okButton.performClick();
        waitFor(login::isFinishing);
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
        // The saved SIP accounts are a JSON array in the hdLib shared preferences under
        // "accounts"; index 0 must hold the username and the password typed on the screen.
        JSONObject account = new JSONArray(RuntimeEnvironment.getApplication().getSharedPreferences("hdLib",
                Context.MODE_PRIVATE).getString("accounts", "[]")).getJSONObject(0);
        assertEquals("operator7", account.getString("username"));
        assertEquals("typed-secret", account.getString("password"));
    }

    @Test
    public void undecryptableSettingsOrAnEmptyTunnelPortLeaveLoginOpen() throws Exception {
        startBackend().addAccount("operator7", 0);
        startSipService();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Login.servicecode.setText("2265");
        Login.username.setText("operator7");
        Login.password.setText("typed-secret");
        backend.answerNext("service_code_row", 200, "{\"status\":\"true\",\"error\":\"\",\"data\":\"AAAA\"}");
        login.okButton.performClick();
        // answerPending turning false shows that the queued answer was taken before the next one
        // is queued.
        waitFor(() -> !backend.answerPending("service_code_row"));

        String settings = "{\"status\":\"true\",\"domain\":\"127.0.0.1\",\"proxy\":\"sip:127.0.0.1:5060\","
                + "\"transport\":\"udp\",\"api_domain\":\"" + backend.apiDomain() + "\",\"mediaEncryption\":\"None\","
                + "\"tunnelSip\":\"false\",\"tunnelMode\":\"Enabled\",\"tunnelDualMode\":\"false\",\"tunnelPort\":\"\","
                + "\"tunnelHostPrimary\":\"127.0.0.1\",\"tunnelHostSecondary\":\"127.0.0.1\"}";
        backend.answerNext("service_code_row", 200,
                new JSONObject().put("status", "true").put("data", EncryptionAES.encryptString(settings)).toString());
        login.okButton.performClick();
        // Tunnel mode Enabled in the settings is stored as "enable", so the answer was decrypted
        // and partly applied. Even so, with the empty tunnelPort Login stays open and starts
        // nothing.
        waitFor(() -> prefs().getTunnelMode().equals("enable"));
        assertFalse(login.isFinishing());
        assertNull(nextStarted());
    }
}
