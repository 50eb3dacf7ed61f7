package calsatra.calls.ui.login;

import static calsatra.calls.AppTestSupport.nextStarted;
import static calsatra.calls.AppTestSupport.prefs;
import static calsatra.calls.AppTestSupport.startBackend;
import static calsatra.calls.AppTestSupport.startSipService;
import static calsatra.calls.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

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
        startSipService();
        prefs().setMobileVerifyType("otp"); // left by an earlier sign-up
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Login.servicecode.setText("2265");
        Login.password.setText("typed-secret");
        login.okButton.performClick();
        assertEquals("Please enter username", Login.username.getError().toString());

        Login.username.setText("operator7");
        login.okButton.performClick();
        waitFor(login::isFinishing);
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
        JSONObject account = new JSONArray(RuntimeEnvironment.getApplication().getSharedPreferences("hdLib",
                Context.MODE_PRIVATE).getString("accounts", "[]")).getJSONObject(0);
        assertEquals("operator7", account.getString("username"));
        assertEquals("typed-secret", account.getString("password"));
    }
}
