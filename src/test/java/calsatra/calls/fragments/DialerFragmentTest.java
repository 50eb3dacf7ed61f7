package calsatra.calls.fragments;

import static calsatra.calls.AppTestSupport.launch;
import static calsatra.calls.AppTestSupport.nextStarted;
import static calsatra.calls.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import calsatra.calls.AppTestSupport;
import calsatra.calls.R;
import calsatra.calls.data.sqlite.CallLogDatabaseHelper;
import calsatra.calls.tinkerLibs.hdLibManager;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.ui.calling.CallingScreen;
import calsatra.calls.ui.home.Home;
import calsatra.calls.ui.launcher.LauncherActivity;

@RunWith(RobolectricTestRunner.class)
public class DialerFragmentTest {
    private static final String USER = "447911123456";
    /**
     * Indexed by digit value, so DIGITS[key - '0'] maps '7' to the seven key; any character press
     * does not handle explicitly would index out of range.
     */
    private static final int[] DIGITS = {R.id.layout_digitZero, R.id.layout_digitOne, R.id.layout_digitTwo,
            R.id.layout_digitThree, R.id.layout_digitFour, R.id.layout_digitFive, R.id.layout_digitSix,
            R.id.layout_digitSeven, R.id.layout_digitEight, R.id.layout_digitNine};
    private ActivityController<Home> home;

    @Before
    public void signedInHome() throws Exception {
        AppTestSupport.startBackend();
        // A starting balance of 1.0; the voucher test expects exactly 3.5 after adding 2.5, which
        // is exact in binary floating point.
        AppTestSupport.signIn(USER, 1.0);
    }

    @After
    public void stop() {
        AppTestSupport.stopAll();
    }

    /** the launcher loads the call log and opens Home on its Dialer tab */
    private void openHome() throws Exception {
        home = Robolectric.buildActivity(Home.class, launch()).setup();
    }

    private View view(int id) {
        return home.get().findViewById(id);
    }

    /** '+' is a long press on 0, '<' the backspace */
    private void press(String keys) {
        for (char key : keys.toCharArray()) {
            if (key == '+') {
                view(R.id.layout_digitZero).performLongClick();
            } else {
                // '*', '#' and '<' pick their own views; every other character is assumed to be a
                // digit.
                view(key == '*' ? R.id.layout_digitStar : key == '#' ? R.id.layout_digitHash
                        : key == '<' ? R.id.img_dailerBackSpace : DIGITS[key - '0']).performClick();
            }
        }
    }

    private String dialField() {
        return HDSupport.edt_dailNumber.getText().toString();
    }

    @Test
    public void dialHangUpThenRedialAndDeleteFromRecentCalls() throws Exception {
        Calendar january = Calendar.getInstance();
        january.set(2024, Calendar.JANUARY, 15, 12, 0);
        // Seeds one older call-log row before Home loads, so the recent list has a second day with
        // its own header.
        new CallLogDatabaseHelper(RuntimeEnvironment.getApplication())
                .insertCallLog("", "442071234567", "00:00", null, "" + january.getTimeInMillis());
        openHome();

        // "+499<" types a plus, 4, 9, 9 and then removes the last 9, leaving "+49"; pasting
        // "30123" then gives "+4930123".
        press("+499<");
        ClipboardManager clipboard = (ClipboardManager) home.get().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("number", "30123"));
        HDSupport.edt_dailNumber.performLongClick();
        // A long press on the dial field opens a popup window whose first child is the PASTE
        // action.
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("PASTE", ((TextView) popup.getChildAt(0)).getText().toString());
        popup.getChildAt(0).performClick();
        assertEquals("+4930123", dialField());
        view(R.id.img_call_button).performClick();

        Intent calling = nextStarted();
        assertEquals(CallingScreen.class.getName(), calling.getComponent().getClassName());
        // Home is paused the way it would be when CallingScreen comes in front, and is resumed
        // after hang-up.
        home.pause();
        CallingScreen screen = Robolectric.buildActivity(CallingScreen.class, calling).setup().get();
        assertEquals("+4930123", ((TextView) screen.findViewById(R.id.textview_name)).getText().toString());
        assertEquals("Connected", ((TextView) screen.findViewById(R.id.textview_call_state)).getText().toString());
        // Advances the main looper by 65 seconds, so the logged duration reads 01:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        screen.findViewById(R.id.layout_hangup).performClick();
        assertTrue(screen.isFinishing());
        home.resume();

        // a long press on backspace clears the field (the platform then delivers the click too)
        view(R.id.img_dailerBackSpace).performLongClick();
        // After a long press the field is empty; the call button then fills it with the last
        // dialed number instead of calling.
        view(R.id.img_dailerBackSpace).performClick();
        assertEquals("", dialField());
        view(R.id.img_call_button).performClick();
        assertEquals("+4930123", dialField());

        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recent = (RecyclerView) view(R.id.recycler_view_recent_call);
        View top = recent.getChildAt(0);
        assertEquals("Today", ((TextView) top.findViewById(R.id.txt_head)).getText().toString());
        assertEquals("+4930123", ((TextView) top.findViewById(R.id.contact_name)).getText().toString());
        // The date text ends with the call's duration in minutes and seconds, 01:05 from the 65
        // seconds idled above.
        assertTrue(((TextView) top.findViewById(R.id.text_date)).getText().toString().endsWith(", 01:05 Min"));
        assertEquals(R.drawable.sent_call, shadowOf(((ImageView) top.findViewById(R.id.image_inorout)).getDrawable()).getCreatedFromResId());
        View older = recent.getChildAt(1); // another day: its own header, months counted from 1
        assertEquals("15.1.2024", ((TextView) older.findViewById(R.id.txt_head)).getText().toString());
        assertEquals(R.drawable.call_canceled, shadowOf(((ImageView) older.findViewById(R.id.image_inorout)).getDrawable()).getCreatedFromResId());

        top.findViewById(R.id.layoutCallView).performClick();
        assertEquals("+4930123", nextStarted().getStringExtra("PhoneNumberofCalling"));
        // Ends the call started by the redial from the list, so the later steps run with no call
        // open.
        hdLibManager.getInstance().terminateCall();

        top.findViewById(R.id.layoutExpandView).performClick();
        top.findViewById(R.id.layout_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_ok).performClick();
        // Deleting the top entry leaves only the seeded row, both in the database and in
        // LauncherActivity's static list.
        assertEquals(1, new CallLogDatabaseHelper(RuntimeEnvironment.getApplication()).getCallLogCount());
        assertEquals("442071234567", LauncherActivity.mCallLogData.get(0).getCall_phoneNumber());
        // Any ShadowCloseGuard error whose stack trace passes through both AbstractCursor and
        // setCallLogArray would mean a cursor left open while rebuilding the list.
        for (Throwable open : ShadowCloseGuard.getErrors()) { // the rebuild of that list closes its cursor
            String where = Arrays.toString(open.getStackTrace());
            assertFalse(where.contains("AbstractCursor") && where.contains("setCallLogArray"));
        }

        view(R.id.imageview_clearLog).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_ok).performClick();
        assertEquals(0, new CallLogDatabaseHelper(RuntimeEnvironment.getApplication()).getCallLogCount());
        // Clearing the whole log empties the table and shows the error message view in place of
        // the list.
        assertEquals(View.VISIBLE, view(R.id.txtErrorMgs).getVisibility());
    }

    @Test
    public void voucherCodeFromTheDialerAddsItsCredit() throws Exception {
        AppTestSupport.backend.addVoucher("556677", 2.5);
        openHome();
        // A code of the form *123*code# typed in the dialer is handled as a voucher when the call
        // button is pressed.
        press("*123*556677#");
        view(R.id.img_call_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The redemption is asynchronous, so this polls until the backend balance is 1.0 +
                // 2.5 and the dial field has been cleared.
                return AppTestSupport.backend.account(USER).balance == 3.5 && dialField().isEmpty();
            }
        });
    }
}
