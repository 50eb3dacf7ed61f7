/*
 * Fills the message_center table through CallLogDatabaseHelper, opens MessageCenter and checks its
 * RecyclerView rows: order, read colouring, the picture, deleting one message and clearing all.
 * The static helpers fetch a row's view holder, count unread rows with a raw query, and answer the
 * confirmation dialog after checking its question.
 */
package calsatra.calls.ui.messagecenter;

import static calsatra.calls.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import calsatra.calls.R;
import calsatra.calls.adapters.MessageCenterAdapter;
import calsatra.calls.data.sqlite.CallLogDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    @Test
    public void listsNewestFirstMarksReadDeletesOneAndClearsAll() throws Exception {
        CallLogDatabaseHelper db = new CallLogDatabaseHelper(RuntimeEnvironment.getApplication());
        // The row with the larger first argument, 172800000, is expected at position 0, above the
        // one with 86400000.
        db.insertMessageCenter("86400000", 1, "Welcome", "read before", 0, "");
        db.insertMessageCenter("172800000", 3, "Offer", "with a picture", 1, "http://127.0.0.1:9/offer.png");
        final MessageCenter screen = Robolectric.buildActivity(MessageCenter.class).setup().get();
        waitFor(() -> screen.messageList.getChildCount() == 2);

        MessageCenterAdapter.MyViewHolder newest = row(screen, 0), older = row(screen, 1);
        assertEquals("Offer", newest.topText.getText().toString());
        // The message inserted with flag 1 gets a white date, and the one inserted with 0 gets
        // second_color. Only the row with a picture URL shows its image.
        assertEquals(ContextCompat.getColor(screen, R.color.white), newest.dateText.getCurrentTextColor());
        assertEquals(View.VISIBLE, newest.image.getVisibility());
        assertEquals("Welcome", older.topText.getText().toString());
        assertEquals(ContextCompat.getColor(screen, R.color.second_color), older.dateText.getCurrentTextColor());
        assertEquals(View.GONE, older.image.getVisibility());
        // After the list is shown no row has first = 1, so opening the screen marks the messages
        // as read.
        assertEquals(0, unread(db));

        newest.deleteLayout.performClick();
        confirm("clear message");
        assertEquals(1, db.getMessageCount());
        screen.findViewById(R.id.imageview_clearLog).performClick();
        confirm("clear all messages");
        assertEquals(0, db.getMessageCount());
        // With no messages left, the static image_notification view becomes visible.
        assertEquals(View.VISIBLE, MessageCenter.image_notification.getVisibility());
    }

    @Test
    public void aMessageWithoutPictureShowsNoneOnTheRowThatHadOne() throws Exception {
        CallLogDatabaseHelper db = new CallLogDatabaseHelper(RuntimeEnvironment.getApplication());
        // Both rows use flag 1 but only the newer one has a picture. After deleting it, the
        // remaining row at position 0 must hide the image.
        db.insertMessageCenter("86400000", 3, "Notice", "no picture", 1, "");
        db.insertMessageCenter("172800000", 3, "Offer", "with a picture", 1, "http://127.0.0.1:9/offer.png");
        final MessageCenter screen = Robolectric.buildActivity(MessageCenter.class).setup().get();
        waitFor(() -> screen.messageList.getChildCount() == 2);

        row(screen, 0).deleteLayout.performClick();
        confirm("clear message");
        waitFor(() -> screen.messageList.getChildCount() == 1);
        assertEquals("Notice", row(screen, 0).topText.getText().toString());
        assertEquals(View.GONE, row(screen, 0).image.getVisibility());
    }

    static MessageCenterAdapter.MyViewHolder row(MessageCenter screen, int position) {
        return (MessageCenterAdapter.MyViewHolder) screen.messageList.findViewHolderForAdapterPosition(position);
    }

    static int unread(CallLogDatabaseHelper db) {
        // The returned Cursor's row count is the number of messages still flagged with first = 1.
        return db.getReadableDatabase().rawQuery("SELECT * FROM message_center WHERE first = ?", new String[] {"1"}).getCount();
    }

    static void confirm(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog asks anything other than the expected question, before its OK
        // is clicked.
        assertEquals(question, ((TextView) dialog.findViewById(R.id.message_head)).getText().toString());
        dialog.findViewById(R.id.layout_ok).performClick();
    }
}
