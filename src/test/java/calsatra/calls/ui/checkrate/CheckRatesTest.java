/*
 * Drives the CheckRates screen against the local backend with a signed-in user. An empty number is
 * refused with a toast, and a padded number is looked up to show the rate and the minutes the
 * balance buys. checkRate is then called directly after each balance change. The static views on
 * CheckRates are read after every lookup, and waitFor polls them because the answer arrives
 * asynchronously.
 */
package calsatra.calls.ui.checkrate;

import static calsatra.calls.AppTestSupport.prefs;
import static calsatra.calls.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import calsatra.calls.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class CheckRatesTest {

    @After
    public void tearDown() {
        AppTestSupport.stopAll();
    }

    @Test
    public void showsRateAndMinutesTheBalanceBuysAndNoneForADebt() throws Exception {
        AppTestSupport.startBackend();
        AppTestSupport.signIn("447700900001", 2);
        prefs().setBalance("2.00");
        final CheckRates screen = Robolectric.buildActivity(CheckRates.class).setup().get();

        // No number has been typed yet, so the recharge button only shows the validation toast.
        screen.findViewById(calsatra.calls.R.id.layout_recharge).performClick();
        assertEquals("Enter a valid card number", ShadowToast.getTextOfLatestToast());

        // The surrounding spaces show that the input is trimmed before the lookup.
        CheckRates.phoneNumberInput.setText(" 9876543210 ");
        screen.findViewById(calsatra.calls.R.id.layout_recharge).performClick();
        waitFor(() -> CheckRates.rateValueLayout.getVisibility() == View.VISIBLE);
        assertEquals("0.04 credits per minute", CheckRates.ratePerMinute.getText().toString());
        // 2.00 credits at 0.04 a minute gives 2.00 / 0.04 = 50 minutes; the double space belongs
        // to the expected text.
        assertEquals("You have  : 50 minutes left.", CheckRates.minutesLeft.getText().toString());
        assertEquals(View.GONE, CheckRates.rechargeLayout.getVisibility());

        prefs().setBalance("-2.00");
        // Checking the same number again with a negative balance must show zero minutes rather
        // than a negative count.
        screen.checkRate(screen.fullNumber);
        waitFor(() -> CheckRates.minutesLeft.getText().toString().contains(" 0 "));
        // a free destination: the balance buys as many minutes as the count holds, not -1
        prefs().setBalance("2.00");
        screen.checkRate("80012345678");
        waitFor(() -> CheckRates.minutesLeft.getText().toString().contains(" " + Integer.MAX_VALUE + " "));
        // Cancel only closes the screen.
        screen.findViewById(calsatra.calls.R.id.layout_cancel).performClick();
        assertTrue(screen.isFinishing());
    }
}
