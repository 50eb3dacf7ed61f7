/*
 * Redeems vouchers on the Recharge screen against the local backend. A seven-digit code is refused
 * with a toast, an unknown code gets an error dialog, and a padded valid code adds its credits.
 * The answer and text helpers are public static so other tests can wait for a server answer dialog
 * and read its fields.
 */
package calsatra.calls.ui.recharge;

import static calsatra.calls.AppTestSupport.backend;
import static calsatra.calls.AppTestSupport.prefs;
import static calsatra.calls.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import calsatra.calls.AppTestSupport;
import calsatra.calls.R;
import calsatra.calls.tinkerSupport.HDSupport;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @After
    public void tearDown() {
        AppTestSupport.stopAll();
    }

    @Test
    public void redeemsVoucherAndRefreshesBalance() throws Exception {
        AppTestSupport.startBackend();
        AppTestSupport.signIn("447700900001", 2);
        backend.addVoucher("48151623", 5);
        Recharge screen = Robolectric.buildActivity(Recharge.class).setup().get();
        // Recharge writes the new balance into the static HDSupport.balance_txt, so the test
        // supplies a view for it.
        HDSupport.balance_txt = new TextView(screen);
        EditText code = screen.findViewById(R.id.edittext_code);

        // Seven digits, one short of the voucher's eight, fail the check before any request is
        // made.
        code.setText("4815162");
        screen.findViewById(R.id.layout_recharge).performClick();
        assertEquals("enter a valid voucher number", ShadowToast.getTextOfLatestToast());

        code.setText("00000000");
        screen.findViewById(R.id.layout_recharge).performClick();
        Dialog dialog = answer();
        assertEquals("Invalid or used voucher", text(dialog, R.id.txtMessage));
        dialog.findViewById(R.id.btnOk).performClick();

        code.setText(" 48151623 ");
        screen.findViewById(R.id.layout_recharge).performClick();
        dialog = answer();
        // 2.00 plus the voucher's 5 gives 7.00, which is stored in prefs and shown on the label.
        waitFor(() -> "7.00".equals(prefs().getBalance()));
        assertEquals("7.00", HDSupport.balance_txt.getText().toString());
        assertEquals("Recharge Success", text(dialog, R.id.txtHeading));
        assertEquals("5.00 credits added", text(dialog, R.id.txtMessage));
        dialog.findViewById(R.id.btnOk).performClick();
        assertTrue(screen.isFinishing());
    }

    /** waits for the dialog with the server's answer (the progress dialog is not it) */
    public static Dialog answer() throws Exception {
        // Clearing the recorded dialogs first means an earlier dialog cannot satisfy the wait.
        ShadowDialog.reset();
        // The progress dialog has no txtMessage, so only the answer dialog ends the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
        return ShadowDialog.getLatestDialog();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
