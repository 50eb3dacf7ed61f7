/*
 * Robolectric tests of the Transfer screen. Each test signs in a sender, adds a recipient account
 * and drives the screen through send, which fills the amount and number fields, clicks the
 * transfer layout and returns the latest toast. Checks the screen makes itself show up as that
 * toast at once. Server answers show as a dialog, read with RechargeTest's answer and text, or on
 * failure as a toast that waitFor polls for.
 */
package calsatra.calls.ui.transfer;

import static calsatra.calls.AppTestSupport.backend;
import static calsatra.calls.AppTestSupport.prefs;
import static calsatra.calls.AppTestSupport.waitFor;
import static calsatra.calls.ui.recharge.RechargeTest.answer;
import static calsatra.calls.ui.recharge.RechargeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import calsatra.calls.AppTestSupport;
import calsatra.calls.R;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    @After
    public void tearDown() {
        AppTestSupport.stopAll();
    }

    @Test
    public void sendsCreditAndShowsTheServersAnswer() throws Exception {
        AppTestSupport.startBackend();
        String token = AppTestSupport.signIn("447700900001", 10).accessToken;
        backend.addAccount("447700900002", 1);
        prefs().setBalance("10.00");
        Transfer screen = Robolectric.buildActivity(Transfer.class).setup().get();

        // The sender's own number, written with spaces, is refused by the screen itself with a
        // toast straight after the click.
        assertEquals("Oops invalid transaction", send(screen, "2.5", "4477 0090 0001"));
        assertEquals("enter a valid amount", send(screen, ".", "447700900002"));
        // An unknown number passes the screen's own checks, so the refusal comes from the server
        // and shows in the dialog.
        send(screen, "2.5", "447700900099");
        Dialog dialog = answer();
        assertEquals("Unknown recipient", text(dialog, R.id.txtMessage));
        dialog.findViewById(R.id.btnOk).performClick();

        send(screen, "2.5", "447700900002");
        dialog = answer();
        assertEquals("Transfer Success", text(dialog, R.id.txtHeading));
        assertEquals("2.50 credits sent to 447700900002", text(dialog, R.id.txtMessage));
        // 10 − 2.5 = 7.5 and 1 + 2.5 = 3.5, so only this send moved credit and the refusals above
        // moved none.
        assertEquals(7.5, backend.account("447700900001").balance, 0);
        assertEquals(3.5, backend.account("447700900002").balance, 0);
        dialog.findViewById(R.id.btnOk).performClick();
        assertTrue(screen.isFinishing());
        AppTestSupport.assertNotLogged(token);
    }

    @Test
    public void noBalanceYetAServerErrorOrNoConnectionIsShownAsAFailedTransfer() throws Exception {
        AppTestSupport.startBackend();
        AppTestSupport.signIn("447700900001", 10);
        backend.addAccount("447700900002", 1);
        Transfer screen = Robolectric.buildActivity(Transfer.class).setup().get();
        // With no balance cached in prefs yet, the screen refuses at once without asking the
        // server.
        assertEquals("Oops insufficient balance", send(screen, "2.5", "447700900002"));
        prefs().setBalance("10.00");

        prefs().setAPIStage("retired"); // the stand-in answers an unknown stage with 404
        send(screen, "2.5", "447700900002");
        waitFor(() -> "Transfer failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the toast from the 404 case, so the next waitFor can only pass on a toast from
        // the connection failure.
        ShadowToast.reset();
        prefs().setAPIDomain("127.0.0.1:1");
        send(screen, "2.5", "447700900002");
        waitFor(() -> "Transfer failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    static String send(Transfer screen, String amount, String number) {
        screen.creditEditText.setText(amount);
        screen.phoneEditText.setText(number);
        screen.findViewById(R.id.layout_transfer).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
