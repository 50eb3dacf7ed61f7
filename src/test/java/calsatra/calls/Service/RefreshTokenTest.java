package calsatra.calls.Service;

import static calsatra.calls.AppTestSupport.prefs;
import static calsatra.calls.AppTestSupport.signIn;
import static calsatra.calls.AppTestSupport.startBackend;
import static calsatra.calls.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calsatra.backend.BackendStandIn;
import calsatra.calls.AppTestSupport;
import calsatra.calls.ui.verifysms.VerifyPhoneNumberMethod;

@RunWith(RobolectricTestRunner.class)
public class RefreshTokenTest {

    @After
    public void stop() {
        AppTestSupport.stopAll();
    }

    @Test
    public void unauthorizedProfileAnswerStoresNewTokens() throws Exception {
        startBackend();
        String mobile = "447911123456";
        BackendStandIn.Account account = signIn(mobile, 5);
        // Overwrites the stored access token so that it no longer matches the account, which
        // forces the unauthorized answer named by the test.
        prefs().setAccessToken("expired");
        new VerifyPhoneNumberMethod(RuntimeEnvironment.getApplication(), mobile, "", null)
                .UpdateFCMToken("xyz", account.id, account.password, mobile);
        // The refresh happens asynchronously, so this polls until the stored access token equals
        // the backend account's current one.
        waitFor(() -> account.accessToken.equals(prefs().getAccessToken()));
        assertEquals(account.refreshToken, prefs().getRefreshToken());
    }
}
