/*
 * Test helpers built around static state. startBackend starts BackendStandIn and points
 * HDSupport's scheme, the storage base and the stored API domain and stage at it. signIn adds an
 * account and stores the same credentials and SIP account that sign-up would. launch builds
 * LauncherActivity, starts the SIP service it asked for and runs the main looper until an activity
 * start is recorded; open then builds that activity. Calls go startBackend, then signIn if needed,
 * then launch, with stopAll last.
 */
package calsatra.calls;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.linphone.core.LinphoneAddress;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import calsatra.backend.BackendStandIn;
import calsatra.calls.tinkerLibs.hdLibManager;
import calsatra.calls.tinkerLibs.hdLibPreferences;
import calsatra.calls.tinkerLibs.hdLibService;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.ui.launcher.LauncherActivity;

/**
 * What the tests share: the backend stand-in with the app pointed at it, the SIP service the
 * system would start, a signed-in user, and waiting for answers on the main looper.
 */
public class AppTestSupport {

    public static BackendStandIn backend;
    public static ServiceController<hdLibService> sipService;

    /** starts the backend stand-in and points the app's addresses at it */
    public static BackendStandIn startBackend() throws Exception {
        backend = new BackendStandIn(HDSupport.HEADER_X_API_KEY, HDSupport.googleStorageInitial).start();
        // CallingScreen joins HDSupport.https and the API domain, so switching the scheme makes
        // those requests reach the local server.
        HDSupport.https = "http://";
        HDSupport.googleStorageBase = "http://127.0.0.1:" + backend.port() + "/";
        CustomPreferences prefs = prefs();
        // Storing a domain here means LauncherActivity skips its domain fetch.
        prefs.setAPIDomain(backend.apiDomain());
        prefs.setAPIStage(BackendStandIn.STAGE);
        return backend;
    }

    /** stops what the test started */
    public static void stopAll() {
        // The service is destroyed first, then the backend; both fields are nulled so the next
        // test starts fresh.
        if (sipService != null) {
            sipService.destroy();
            sipService = null;
        }
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    public static CustomPreferences prefs() {
        return new CustomPreferences(RuntimeEnvironment.getApplication());
    }

    /** does the system's part when the app starts the SIP service */
    public static void startSipService() {
        // Created at most once per test, so signIn and launch may both call it.
        if (sipService == null) {
            sipService = Robolectric.buildService(hdLibService.class).create();
        }
    }

    /** a user the backend knows, with the tokens and SIP account that sign-up leaves */
    public static BackendStandIn.Account signIn(String mobile, double balance) throws Exception {
        BackendStandIn.Account account = backend.addAccount(mobile, balance);
        CustomPreferences prefs = prefs();
        prefs.setUserName(mobile);
        prefs.setPassword(account.password);
        prefs.setAccountNumber(account.id);
        prefs.setAccessToken(account.accessToken);
        prefs.setRefreshToken(account.refreshToken);
        prefs.setCountryCode("44");
        startSipService();
        // This saved SIP account is what LauncherActivity counts to choose Home over the sign-up
        // screen.
        new hdLibPreferences.AccountBuilder(hdLibManager.getLc()).setUsername(mobile).setPassword(account.password)
                .setDomain("127.0.0.1").setProxy("127.0.0.1").setEnableRegister(true)
                .setTransport(LinphoneAddress.TransportType.LinphoneTransportUdp).saveNewAccount();
        return account;
    }

    /** runs the main looper (its clock too), where network answers arrive, until the condition holds */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second limit; each round advances the looper's clock by 10 ms and sleeps 10 ms of
        // real time so that network threads can deliver their answers.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // Advancing the clock also drives the launcher's 30 ms polling.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** fails if any log line holds the secret */
    public static void assertNotLogged(String secret) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.tag + ": " + item.msg, String.valueOf(item.msg).contains(secret));
        }
    }

    /** launches the app as the system would and returns the screen the launcher asks for */
    public static Intent launch() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // setup runs onCreate, whose startService Robolectric only records, so the service is
        // created here for the poll to see it ready.
        startSipService();
        return awaitStarted();
    }

    /** waits for the next activity the app asks to start */
    public static Intent awaitStarted() throws Exception {
        final Intent[] next = new Intent[1];
        // The lambda stores the intent it polls so that the same one is returned, since
        // nextStarted removes it from the queue.
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** the next activity the app asked to start, as it asked for it (null if none yet) */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** builds and shows the activity the intent names, as the system would */
    public static Activity open(Intent intent) throws Exception {
        // The intent must name a component class; Robolectric then runs that activity through
        // setup (create, start, resume).
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
