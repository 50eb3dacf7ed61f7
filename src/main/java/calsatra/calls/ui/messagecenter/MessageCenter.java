/*
 * Lists stored messages from CallLogDatabaseHelper in a RecyclerView and lets the user delete all
 * of them. onCreate reads the message count synchronously, then shows either the empty-state image
 * or the bottom bar. Only when the count is positive does it start ReadMessages, which fills
 * messageItems in the background and then attaches the adapter and marks the messages seen on the
 * UI thread. The clear button opens a confirmation dialog through deleteAll, and confirming
 * empties the list, refreshes the adapter, restores the empty state and deletes every stored
 * message. The steps share messageItems, messageAdapter and the static views.
 */
package calsatra.calls.ui.messagecenter;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calsatra.calls.R;
import calsatra.calls.adapters.MessageCenterAdapter;
import calsatra.calls.adapters.items.MessageItem;
import calsatra.calls.data.sqlite.CallLogDatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MessageCenter extends Activity {
    /**
     * Static; it is assigned only in showMessages and is read by the confirm handler in deleteAll.
     */
    public static MessageCenterAdapter messageAdapter;
    /**
     * Static, so each onCreate replaces it with the newest screen's view; deleteAll toggles it
     * together with relative_bottom.
     */
    public static ImageView image_notification;
    public RecyclerView messageList;
    public LinearLayout clearLogButton, backButton;

    @NonNull
    public ArrayList<MessageItem> messageItems = new ArrayList<>();

    public static RelativeLayout relative_bottom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }
        backButton = (LinearLayout) findViewById(R.id.layout_cancel);
        image_notification = (ImageView) findViewById(R.id.image_notification);
        messageList = (RecyclerView) findViewById(R.id.recycler_view_message);
        clearLogButton = (LinearLayout) findViewById(R.id.imageview_clearLog);
        relative_bottom = (RelativeLayout) findViewById(R.id.relative_bottom);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false);
        messageList.setLayoutManager(mLayoutManager);
        // Stays 0 when getMessageCount throws NumberFormatException, which sends the screen into
        // the empty state.
        int messageCount = 0;
        CallLogDatabaseHelper callLogDatabaseHelper = new CallLogDatabaseHelper(getApplicationContext());
        try {
            messageCount = callLogDatabaseHelper.getMessageCount();
        } catch (NumberFormatException c) {
        }
        // The helper is closed here, and every later step opens and closes its own helper.
        callLogDatabaseHelper.close();

        clearLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when the list has items. Until ReadMessages has filled the
                // list, this button does nothing.
                if (messageItems.size() > 0) {
                    confirmDeleteAll(MessageCenter.this);
                }
            }
        });

        // Messages are loaded only when the count is above 0. Otherwise ReadMessages never runs and
        // messageAdapter is not set by this screen.
        if (messageCount > 0) {
            new ReadMessages().execute();
            image_notification.setVisibility(View.GONE);
            relative_bottom.setVisibility(View.VISIBLE);
        } else {
            image_notification.setVisibility(View.VISIBLE);
            relative_bottom.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Static entry point that only calls the given instance's deleteAll, which shows the
     * confirmation dialog.
     */
    public static void confirmDeleteAll(MessageCenter messageCenter) {
        messageCenter.deleteAll();
    }

    /**
     * Builds a full-screen dialog from dialog_delete_calllog and sets its own heading text. Cancel
     * only dismisses the dialog; OK dismisses it and deletes everything.
     */
    private void deleteAll() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_calllog);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = dialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }
        // The custom background drawable and the MATCH_PARENT size together make the dialog cover
        // the whole screen.
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.dialog_bg));
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        final TextView messages = (TextView) dialog.findViewById(R.id.message_head);
        messages.setText("clear all messages");
        LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
        LinearLayout ok = (LinearLayout) dialog.findViewById(R.id.layout_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is reset first: the list is cleared, the adapter is notified, the
                // empty image is shown and the bar is hidden. Only then are the stored rows
                // deleted, through a fresh helper that is closed straight away.
                dialog.dismiss();
                messageItems.clear();
                messageAdapter.notifyDataSetChanged();
                image_notification.setVisibility(View.VISIBLE);
                relative_bottom.setVisibility(View.GONE);
                CallLogDatabaseHelper callLogDatabaseHelper = new CallLogDatabaseHelper(MessageCenter.this);
                callLogDatabaseHelper.deleteAllMessage();
                callLogDatabaseHelper.close();
            }
        });
        dialog.show();
    }

    /**
     * Reads the stored messages off the UI thread into messageItems. onPostExecute then attaches
     * the adapter on the UI thread.
     */
    public class ReadMessages extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {

        }

        @NonNull
        @Override
        public String doInBackground(String... params) {
            // onPostExecute ignores this returned string; the results reach the UI through
            // messageItems.
            loadMessages();
            return "Executed";
        }

        @NonNull
        public String loadMessages() {
            String datetime, title, subTittle, imageUrl;
            int messageID, first, type;
            CallLogDatabaseHelper cp = new CallLogDatabaseHelper(MessageCenter.this);
            Cursor cursor = cp.getMessageCenter();
            // moveToFirst returns false for an empty result, so in that case no items are added.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    messageID = cursor.getInt(cursor.getColumnIndexOrThrow("message_id"));
                    type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                    datetime = cursor.getString(cursor.getColumnIndexOrThrow("datetime"));
                    title = cursor.getString(cursor.getColumnIndexOrThrow("tittle"));
                    subTittle = cursor.getString(cursor.getColumnIndexOrThrow("subtittle"));
                    first = cursor.getInt(cursor.getColumnIndexOrThrow("first"));
                    imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("imageurl"));
                    // month name and day of month
                    Calendar calendar = Calendar.getInstance();
                    // datetime holds epoch milliseconds as text. A non-numeric value throws
                    // NumberFormatException here, and nothing in this method catches it.
                    calendar.setTimeInMillis(Long.parseLong(datetime));
                    // "MMM" gives the short month name in the default locale. DATE gives the day
                    // of month without padding, so the fifth day becomes "5", not "05".
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM");
                    String msgMonth = sdf.format(calendar.getTime());
                    String msgDate = "" + calendar.get(Calendar.DATE);
                    MessageItem messageItem = new MessageItem(title, subTittle, msgDate, msgMonth, type, messageID, first, imageUrl);
                    messageItems.add(messageItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
            cp.close();
            return "Executed";
        }

        @Override
        public void onPostExecute(String result) {

            // Runs on the UI thread after doInBackground has returned, so the views can be touched
            // safely here.
            showMessages();
        }

        public void showMessages() {
            // The adapter is built over the same messageItems list, so the clear() and
            // notifyDataSetChanged in deleteAll act on what it shows.
            messageAdapter = new MessageCenterAdapter(MessageCenter.this, messageItems);
            messageList.setAdapter(messageAdapter);
            CallLogDatabaseHelper cp = new CallLogDatabaseHelper(MessageCenter.this.getApplicationContext());
            // Messages are marked seen only after the list is attached, which happens only when
            // the count was above 0 and ReadMessages ran.
            cp.markMessagesSeen();
            cp.close();
        }
    }

}
