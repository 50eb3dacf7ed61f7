/*
 * Opens the Account screen with a stored user name, password and balance, and checks the labels
 * and the masked password. Holding the eye view reveals the password only between touch down and
 * touch up.
 */
package calsatra.calls.ui.myprofile;

import static calsatra.calls.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import calsatra.calls.R;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void showsUserBalanceAndPasswordWhileTheEyeIsHeld() {
        prefs().setUserName("447700900001");
        prefs().setPassword("s3cret");
        prefs().setBalance("4.20");
        Account screen = Robolectric.buildActivity(Account.class).setup().get();

        assertEquals("username 447700900001", screen.usernameView.getText().toString());
        assertEquals("balance 4.20", screen.balanceView.getText().toString());
        assertEquals("s3cret", screen.passwordEdit.getText().toString());
        // Text class with the password variation: the masked state the field starts in and returns
        // to.
        int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        assertEquals(hidden, screen.passwordEdit.getInputType());
        // A touch down on the toggle switches the field to the visible-password variation.
        screen.passwordToggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue((screen.passwordEdit.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) != 0);
        screen.passwordToggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(hidden, screen.passwordEdit.getInputType());

        // OK closes the screen.
        screen.findViewById(R.id.layout_ok).performClick();
        assertTrue(screen.isFinishing());
    }
}
