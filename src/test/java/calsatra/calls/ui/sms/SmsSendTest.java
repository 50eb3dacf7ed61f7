/*
 * Walks the sign-up screen that the launcher opens when there is no user: pick the UK, enter a
 * number, accept the terms and confirm the number in a dialog. enterNumber and confirmNumber share
 * that path. A new number then goes to VerifyPhoneNumber with a code recorded by the backend. A
 * number whose account carries this device's serial goes straight to Home with a SIP account, and
 * an error status shows the network error dialog.
 */
package calsatra.calls.ui.sms;

import static calsatra.calls.AppTestSupport.backend;
import static calsatra.calls.AppTestSupport.launch;
import static calsatra.calls.AppTestSupport.nextStarted;
import static calsatra.calls.AppTestSupport.open;
import static calsatra.calls.AppTestSupport.startBackend;
import static calsatra.calls.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import calsatra.calls.AppTestSupport;
import calsatra.calls.R;
import calsatra.calls.tinkerLibs.hdLibPreferences;
import calsatra.calls.ui.home.Home;
import calsatra.calls.ui.verifysms.VerifyPhoneNumber;

@RunWith(RobolectricTestRunner.class)
public class SmsSendTest {

    @After
    public void stop() {
        AppTestSupport.stopAll();
    }

    /** starts the app as the system would, and on the sign-up screen it opens picks the UK and pastes a number */
    private SmsSend enterNumber() throws Exception {
        startBackend();
        SmsSend screen = (SmsSend) open(launch());
        // The picker is set by the index of the entry's text in its countries array.
        screen.countryCodePicker.setSelection(Arrays.asList(screen.countryCodePicker.countries).indexOf("GB,44,United Kingdom"));
        screen.phoneNumberInput.setText("02079460000");
        // The leading 0 of 02079460000 is dropped, leaving 2079460000.
        assertEquals("2079460000", screen.phoneNumberInput.getText().toString());
        return screen;
    }

    /** accepts the terms, presses OK, confirms the number in the dialog, and waits until the screen closes */
    private Intent confirmNumber(SmsSend screen) throws Exception {
        screen.checkConditionText.performClick();
        screen.okButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the country code and the number separated by a space: 44 2079460000.
        assertEquals("44 2079460000", ((TextView) dialog.findViewById(R.id.txtPhone)).getText().toString());
        dialog.findViewById(R.id.layout_confirm).performClick();
        waitFor(screen::isFinishing);
        // The started intent is read only after the screen finishes, so it is the one the
        // confirmation led to.
        return nextStarted();
    }

    @Test
    public void termsMustBeAcceptedThenNewNumberGetsCodeAndCodeScreen() throws Exception {
        SmsSend screen = enterNumber();
        screen.okButton.performClick();
        // Without the terms box ticked, OK only shows a toast.
        assertEquals("Please accept the terms and conditions", ShadowToast.getTextOfLatestToast());
        screen.termsLink.performClick();
        TextView title = open(nextStarted()).findViewById(R.id.header_text);
        assertEquals(screen.getString(R.string.terms_of_service), title.getText().toString());

        Intent next = confirmNumber(screen);
        assertEquals(VerifyPhoneNumber.class.getName(), next.getComponent().getClassName());
        // The extra joins code and number with no separator: 44 + 2079460000.
        assertEquals("442079460000", next.getStringExtra("phonenumber"));
        assertNotNull(backend.lastCode("442079460000"));
    }

    @Test
    public void knownDeviceGoesStraightToHomeWithSipAccount() throws Exception {
        SmsSend screen = enterNumber();
        // An account whose deviceId equals Build.SERIAL is treated as this device.
        backend.addAccount("442079460000", 5).deviceId = Build.SERIAL;

        assertEquals(Home.class.getName(), confirmNumber(screen).getComponent().getClassName());
        assertEquals("127.0.0.1", hdLibPreferences.instance().getAccountDomain(0));
        assertEquals(backend.account("442079460000").accessToken, AppTestSupport.prefs().getAccessToken());
    }

    @Test
    public void errorStatusShowsNetworkError() throws Exception {
        SmsSend screen = enterNumber();
        // The next send call answers with status 500 and an empty body.
        backend.answerNext("send", 500, "");
        screen.checkConditionText.performClick();
        screen.okButton.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.layout_confirm).performClick();
        // Waits until a new dialog, the error one, replaces the confirmation.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        TextView heading = ShadowDialog.getLatestDialog().findViewById(R.id.txtHeading);
        assertEquals(screen.getString(R.string.network_connection_error), heading.getText().toString());
    }
}
