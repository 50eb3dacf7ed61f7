/*
 * Starts the app through LauncherActivity and exercises Home. Without an account the launch goes
 * to sign-up. With one, the home helper signs in with 12.50 credits, plants an outdated SIP
 * domain, builds Home from the launch intent and waits for the balance text. The tests then check
 * the settings refresh on launch and on resume, a failed redeem, the quick-rate popup, every
 * drawer entry with the exit dialog, and a dialer code. startBackend runs before each test and
 * stopAll after it, so every test begins with a fresh backend.
 */
package calsatra.calls.ui.home;

import static calsatra.calls.AppTestSupport.launch;
import static calsatra.calls.AppTestSupport.nextStarted;
import static calsatra.calls.AppTestSupport.open;
import static calsatra.calls.AppTestSupport.prefs;
import static calsatra.calls.AppTestSupport.signIn;
import static calsatra.calls.AppTestSupport.startBackend;
import static calsatra.calls.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import calsatra.calls.AppTestSupport;
import calsatra.calls.R;
import calsatra.calls.tinkerLibs.hdLibPreferences;
import calsatra.calls.tinkerLibs.hdLibService;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.ui.about.About;
import calsatra.calls.ui.checkrate.CheckRates;
import calsatra.calls.ui.launcher.LauncherActivity;
import calsatra.calls.ui.logout.Logout;
import calsatra.calls.ui.messagecenter.MessageCenter;
import calsatra.calls.ui.myprofile.Account;
import calsatra.calls.ui.recharge.Recharge;
import calsatra.calls.ui.sms.SmsSend;
import calsatra.calls.ui.transfer.Transfer;

/**
 * The start through LauncherActivity and what Home offers, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Kept so a test can drive Home's lifecycle later, as the resume check does with
     * pause().resume().
     */
    private ActivityController<Home> homeController;

    @Before
    public void setUp() throws Exception {
        startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopAll();
    }

    /** signs in with 12.50 credits and stale SIP settings, starts the app and waits for Home to show the balance */
    private Home home() throws Exception {
        signIn("447911123456", 12.5);
        // An outdated domain on SIP account 0 lets the tests see the settings refresh overwrite
        // it.
        hdLibPreferences.instance().setAccountDomain(0, "stale.example");
        Intent next = launch();
        // launch returns the intent LauncherActivity started; with a signed-in user it must point
        // at Home.
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        homeController = Robolectric.buildActivity(Home.class, next).setup();
        final Home home = homeController.get();
        // The balance label is a static field on HDSupport that is filled asynchronously, so it is
        // polled until it reads 12.50.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HDSupport.balance_txt.getText().toString().equals("12.50");
            }
        });
        return home;
    }

    @Test
    public void startWithoutAccountOpensSignUp() throws Exception {
        // No signIn happens here, so the launcher routes to SmsSend and passes a PhoneNumber
        // extra.
        Intent next = launch();
        assertEquals(SmsSend.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra("PhoneNumber"));
    }

    @Test
    public void startWithAccountShowsHomeWithBalanceAndRefreshesSettings() throws Exception {
        home();
        assertEquals("12.50", prefs().getBalance());
        // Once Home is up, the stored access token is handed to AppTestSupport.assertNotLogged.
        AppTestSupport.assertNotLogged(prefs().getAccessToken());
        // the new launch's settings refresh gives SIP account 0 the stand-in's domain
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: getNewLaunch turning false marks the launch refresh
                // as done, and the domain proves the new settings were applied.
                return !prefs().getNewLaunch() && hdLibPreferences.instance().getAccountDomain(0).equals("127.0.0.1");
            }
        });
        // a changed network type on resume provisions again
        prefs().setDomain("");
        hdLibPreferences.instance().setAccountDomain(0, "stale.example");
        HDSupport.networkConnection = "";
        // Pausing and resuming runs Home's resume path again, this time with the cleared domain
        // and network type.
        homeController.pause().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hdLibPreferences.instance().getAccountDomain(0).equals("127.0.0.1");
            }
        });
    }

    @Test
    public void balanceAfterRedeemThatFailsShowsNoneAndKeepsTheStoredOne() throws Exception {
        final Home home = home();
        // the stand-in has no such call: an error status with no body
        new GetAccountBalanceMethod(home, prefs()).getBalanceFromRedeem();
        // The redeem call gets an error answer and Home finishes. The label falls back to 0.00,
        // while the stored balance stays 12.50, so the failed fetch does not overwrite the saved
        // value.
        waitFor(home::isFinishing);
        assertEquals("0.00", HDSupport.balance_txt.getText().toString());
        assertEquals("12.50", prefs().getBalance());
    }

    @Test
    public void quickRateShowsMinutesForChosenCountry() throws Exception {
        final Home home = home();
        home.findViewById(R.id.linear_rate).performClick();
        assertTrue(home.pastePopup.window.isShowing());
        // Child 1 of the popup list is the entry that selects country code 92.
        home.pastePopup.list.getChildAt(1).performClick();
        // Pakistan: 12.50 credits at the stand-in's 0.08 a minute
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 12.50 / 0.08 = 156.25, which is shown as the whole number 156 with the Min
                // suffix.
                return home.minuteText.getText().toString().equals("156Min") && prefs().getSelectCountry() == 92;
            }
        });
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndExitStopsTheService() throws Exception {
        Home home = home();
        // entries and screens are parallel arrays: clicking entries[i] must start screens[i].
        // nextStarted takes the started intents one at a time, so the order matters. layout_top
        // and textview_balance both lead to Recharge.
        int[] entries = {R.id.img_logout, R.id.layout_top, R.id.layout_balance, R.id.layout_rates,
                R.id.layout_notification, R.id.layout_my_profile, R.id.layout_about_as, R.id.textview_balance};
        Class<?>[] screens = {Logout.class, Recharge.class, Transfer.class, CheckRates.class,
                MessageCenter.class, Account.class, About.class, Recharge.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // About is opened separately to check that it shows a non-empty version text.
        About about = (About) open(new Intent(home, About.class));
        assertTrue(((TextView) about.findViewById(R.id.textview_version)).getText().length() > 0);

        // Back opens an exit dialog; its OK stops hdLibService and finishes Home.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.layout_ok).performClick();
        assertEquals(hdLibService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void dialerCodeFetchesTheApiDomainAgain() throws Exception {
        Home home = home();
        // Clearing the API domain makes the refetch visible. The wait ends once the domain equals
        // the backend's apiDomain again, and the latest dialog must then carry the new_update
        // heading.
        prefs().setAPIDomain("");
        HDSupport.edt_dailNumber.setText("*999#");
        home.findViewById(R.id.img_call_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs().getAPIDomain().equals(AppTestSupport.backend.apiDomain());
            }
        });
        TextView heading = ShadowDialog.getLatestDialog().findViewById(R.id.txtHeading);
        assertEquals(home.getString(R.string.new_update), heading.getText().toString());
    }
}
