/*
 * Receives Firebase Cloud Messaging data messages and uses their "type" field to decide what to
 * do, showing the result either as an in-app screen or as a system notification. onMessageReceived
 * parses the type into msgid and routes it: 1 publishes call details, 2 saves API settings, 3, 4
 * and 5 store the message in the local message center before notifying, and any other value only
 * notifies. Before notifying, it checks whether the top task belongs to the calsatra.calls
 * package. If it does, the sendNotifyAppRunning methods open an activity directly; otherwise the
 * "messagecount" preference is raised and showNotification or showImageNotification posts a
 * notification that opens MessageCenter. onNewToken keeps the latest registration token in the
 * same default preferences.
 */
package calsatra.calls.Firebase;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import calsatra.calls.R;
import calsatra.calls.data.sqlite.CallLogDatabaseHelper;
import calsatra.calls.eventbusModel.CallInfoEventModel;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.ui.messagecenter.MessageCenter;
import calsatra.calls.ui.notification.FCMNotification;
import calsatra.calls.ui.notification.FCMNotificationCallInfo;
import calsatra.calls.ui.notification.FCMNotificationImage;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Registered as the FCM service, so the system calls onNewToken and onMessageReceived on it; the
 * other methods are helpers used by onMessageReceived.
 */
public class MyFirebaseMessagingService  extends FirebaseMessagingService {

    /**
     * In-app path for text messages, used when the app's package is on top: it opens
     * FCMNotification with the title and message as extras, and each branch also builds a
     * notification carrying the same text.
     */
    private void sendNotifyAppRunning(String subject, String message) {


        // Versions above JELLY_BEAN use Notification.Builder; older ones fall back to the plain
        // Notification constructor, which sets the icon, ticker text and time.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

            //Creates an explicit intent for an Activity in your app

            try {
                long currentTime = System.currentTimeMillis();
                final Intent notificationIntent = new Intent(MyFirebaseMessagingService.this, FCMNotification.class);
                final NotificationManager mgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                final Notification note = new Notification.Builder(MyFirebaseMessagingService.this).setSmallIcon(R.drawable.notification_tinker)
                        .setContentTitle(subject).setContentText(message).setWhen(currentTime).build();
                Random randomNumbers = new Random();
                // Gives an id from 0 to 999; a repeated id makes the system replace the
                // notification already shown under it.
                int id = randomNumbers.nextInt(1000);
                // FLAG_AUTO_CANCEL removes the notification once the user taps it.
                note.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationIntent.putExtra("title", subject);
                notificationIntent.putExtra("message", message);
                // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a Service
                // context rather than from an activity.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(notificationIntent);

                // The defaults are set on the built object before notify, so the posted
                // notification still uses the system light, sound and vibration.
                note.defaults |= Notification.DEFAULT_LIGHTS;
                note.defaults |= Notification.DEFAULT_SOUND;
                note.defaults |= Notification.DEFAULT_VIBRATE;
                mgr.notify(id, note);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {


            try {

                long currentTime = System.currentTimeMillis();
                final Intent notificationIntent = new Intent(MyFirebaseMessagingService.this, FCMNotification.class);
                final NotificationManager mgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                final Notification note = new Notification(R.drawable.notification_tinker, message, currentTime);
                Random randomNumbers = new Random();
                int id = randomNumbers.nextInt(1000);
                note.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationIntent.putExtra("title", subject);
                notificationIntent.putExtra("message", message);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(notificationIntent);

                note.defaults |= Notification.DEFAULT_LIGHTS;
                note.defaults |= Notification.DEFAULT_SOUND;
                note.defaults |= Notification.DEFAULT_VIBRATE;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Image variant of sendNotifyAppRunning: it passes the image URL, not the message text, to
     * FCMNotificationImage, while the notification itself shows title and message.
     */
    private void sendNotifyAppRunningImage(String subject, String message, String image) {


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

            //Creates an explicit intent for an Activity in your app

            try {
                long currentTime = System.currentTimeMillis();
                final Intent notificationIntent = new Intent(MyFirebaseMessagingService.this, FCMNotificationImage.class);
                final NotificationManager mgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                final Notification note = new Notification.Builder(MyFirebaseMessagingService.this).setSmallIcon(R.drawable.notification_tinker)
                        .setContentTitle(subject).setContentText(message).setWhen(currentTime).build();
                Random randomNumbers = new Random();
                int id = randomNumbers.nextInt(1000);
                note.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationIntent.putExtra("title", subject);
                // The URL string is passed on instead of the downloaded Bitmap.
                notificationIntent.putExtra("image", image);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(notificationIntent);

                note.defaults |= Notification.DEFAULT_LIGHTS;
                note.defaults |= Notification.DEFAULT_SOUND;
                note.defaults |= Notification.DEFAULT_VIBRATE;
                mgr.notify(id, note);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {


            try {

                long currentTime = System.currentTimeMillis();
                final Intent notificationIntent = new Intent(MyFirebaseMessagingService.this, FCMNotificationImage.class);
                final NotificationManager mgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                final Notification note = new Notification(R.drawable.notification_tinker, message, currentTime);
                Random randomNumbers = new Random();
                int id = randomNumbers.nextInt(1000);
                note.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationIntent.putExtra("title", subject);
                notificationIntent.putExtra("image", image);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(notificationIntent);

                note.defaults |= Notification.DEFAULT_LIGHTS;
                note.defaults |= Notification.DEFAULT_SOUND;
                note.defaults |= Notification.DEFAULT_VIBRATE;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Posts a text notification for when the app is not on top; tapping it opens MessageCenter.
     */
    @SuppressLint("NewApi")
    public void showNotification(String title, String message, int msgid) {

        Bitmap largeIcon = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.ic_launcher);
       Random randomNumbers = new Random();
        // The random id serves as both the notification id and the PendingIntent request code, so
        // each notification gets its own PendingIntent unless two draws collide.
        int id = randomNumbers.nextInt(1000);
        Intent notificationIntent;


            notificationIntent = new Intent(this, MessageCenter.class);

       // FLAG_UPDATE_CURRENT reuses a matching PendingIntent with the same request code and
       // replaces its extras.
       PendingIntent contentIntent = PendingIntent.getActivity(this, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;
        // From Android O on, a notification must belong to a channel; creating the channel again
        // with the same ID reuses the existing one, so doing it on every call is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "ID";
            String CHANNEL_NAME = "Calsatra";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);

            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(getApplicationContext(),notificationChannel.getId());
        } else {
            // Before O, the builder is created without a channel ID.
            builder = new NotificationCompat.Builder(getApplicationContext());

        }

       builder.setSmallIcon(R.drawable.notification_tinker) // Small Image is mandatory
                .setTicker(title)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setSound(notificationSound)
               .setContentText(message)
            .setContentIntent(contentIntent)
                .setAutoCancel(true); // Tap will cancels the notification



        notificationManager.notify(id, builder.build());

    }


    /**
     * Same as showNotification, but adds a BigPictureStyle so the downloaded Bitmap shows when the
     * notification is expanded.
     */
    @SuppressLint("NewApi")
    public void showImageNotification(String title, String message, int msgid, Bitmap picture) {

        Bitmap largeIcon = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.ic_launcher);
        Random randomNumbers = new Random();
        int id = randomNumbers.nextInt(1000);
        Intent notificationIntent;


            notificationIntent = new Intent(this, MessageCenter.class);

        final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(this, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "ID";
            String CHANNEL_NAME = "Calsatra";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);

            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(getApplicationContext(),notificationChannel.getId());
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());

        }

        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
        // The picture comes from getBitmapfromUrl; the callers only use this method when that
        // Bitmap is non-null.
        notiStyle.bigPicture(picture);


        builder.setSmallIcon(R.drawable.notification_tinker) // Small Image is mandatory
                .setTicker(title)
                .setLargeIcon(largeIcon)
                .setStyle(notiStyle)
                .setContentTitle(title)
                .setSound(notificationSound)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true); // Tap will cancels the notification



        notificationManager.notify(id, builder.build());

    }

    /**
     * Downloads and decodes an image synchronously over HttpURLConnection, blocking the thread
     * that calls it. Any exception, including one from a missing or malformed address or a network
     * error, is printed and turns into null. BitmapFactory.decodeStream also returns null when the
     * bytes are not an image, so callers treat null as "no image".
     */
    @Nullable
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // Saves the new token under "FCMToken" and sets "FCMRefresh" to true beside it; apply
        // writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("FCMToken", token).putBoolean("FCMRefresh", true).apply();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        // Only data payloads are handled; a message without data pairs does nothing here.
        if (remoteMessage.getData().size() > 0) {
            String subject = remoteMessage.getData().get("title");
            String body = remoteMessage.getData().get("message");
            int msgid = 0;
            String msgtype = "";
            // If "type" is absent, get returns null and toString throws; the catch leaves msgtype
            // as "".
            try {
                msgtype = remoteMessage.getData().get("type").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: "type" " 3 " trims to "3", so msgid is 3; an empty or non-numeric type
            // throws NumberFormatException and msgid falls to 0, which takes the final else
            // branch.
            try {
                msgid = Integer.parseInt(msgtype.trim());

            } catch (NumberFormatException nfe) {
                msgid = 0;
            }

            // Type 1 carries call details: cost, duration, balance, called number and a flash
            // message.
            if( msgid == 1 ) {

                String duration = remoteMessage.getData().get("duration");
                String called_number = remoteMessage.getData().get("called_number");
                String call_cost = remoteMessage.getData().get("call_cost");
                String balance = remoteMessage.getData().get("balance");
                String flash_message = remoteMessage.getData().get("flash_message");

                final ActivityManager activityManager = (ActivityManager) getSystemService (Context.ACTIVITY_SERVICE);
                // Asks for at most one running task; the first entry's topActivity stands for what
                // is on screen.
                final List<ActivityManager.RunningTaskInfo> recentTaskInfos = activityManager.getRunningTasks(1);
                final ComponentName componentInfo = recentTaskInfos.isEmpty() ? null : recentTaskInfos.get(0).topActivity;
                // The event is posted as sticky, so a subscriber that registers later, such as the
                // screen launched below, still gets the latest call info. Cost and duration are
                // parsed to Double here.
                EventBus.getDefault().postSticky(new CallInfoEventModel(Double.valueOf(call_cost), Double.valueOf(duration), balance, called_number, flash_message));
                // The call-info screen opens only when the top activity belongs to this app's
                // package; otherwise only the sticky event remains.
                if (componentInfo != null && componentInfo.getPackageName().equalsIgnoreCase("calsatra.calls")) {
                    startActivity(new Intent(this, FCMNotificationCallInfo.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }else if( msgid == 2 ) {

                String apidomain  = remoteMessage.getData().get("domain");
                String apistage  = remoteMessage.getData().get("stage");

                CustomPreferences cp = new CustomPreferences(getApplicationContext());
                cp.setAPIDomain(apidomain);
                cp.setAPIStage(apistage);

            }else if( msgid == 3 ) {

              Bitmap image= null;
                String imageUrl ="";
                try {
                     imageUrl = remoteMessage.getData().get("image");
                    image = getBitmapfromUrl(imageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Calendar now = Calendar.getInstance();

                // The current time in milliseconds serves as the stored message's server id, e.g.
                // 1700000000000 becomes "1700000000000".
                String msgserver_id = String.valueOf(now.getTimeInMillis());

                CallLogDatabaseHelper helperMessages = new CallLogDatabaseHelper(getApplicationContext());
                // Stores the message type, subject, body, the constant 1 and the image URL (empty
                // string if none was read).
                helperMessages.insertMessageCenter(msgserver_id,msgid,subject,body,1,imageUrl);
                helperMessages.close();

                final ActivityManager activityManager = (ActivityManager) getSystemService (Context.ACTIVITY_SERVICE);
                final List<ActivityManager.RunningTaskInfo> recentTaskInfos = activityManager.getRunningTasks(1);
                final ComponentName componentInfo = recentTaskInfos.isEmpty() ? null : recentTaskInfos.get(0).topActivity;
                // An empty task list gives a null component and so an empty name, which always
                // takes the not-foreground path.
                final String currentActivityName = componentInfo == null ? "" : componentInfo.getPackageName();
                // A failed or missing image download leaves image null, so the text-only paths are
                // used instead.
                if(image != null) {
                    if ((currentActivityName.equalsIgnoreCase("calsatra.calls"))) {
                        sendNotifyAppRunningImage(subject, body, imageUrl);
                    } else {

                        final SharedPreferences preferencs = PreferenceManager.getDefaultSharedPreferences(MyFirebaseMessagingService.this);

                        // The unread counter starts at 0 when unset and goes up by one per
                        // notification posted while the app is not on top, e.g. 4 becomes 5.
                        int msgcount = preferencs.getInt("messagecount", 0);
                        msgcount = msgcount + 1;

                        final SharedPreferences.Editor editor = preferencs.edit();
                        editor.putInt("messagecount", msgcount);
                        editor.apply();

                        showImageNotification(subject, body, msgid,image);
                    }
                }
                else {
                    if ((currentActivityName.equalsIgnoreCase("calsatra.calls"))) {
                        sendNotifyAppRunning(subject, body);
                    } else {

                        final SharedPreferences preferencs = PreferenceManager.getDefaultSharedPreferences(MyFirebaseMessagingService.this);

                        int msgcount = preferencs.getInt("messagecount", 0);
                        msgcount = msgcount + 1;

                        final SharedPreferences.Editor editor = preferencs.edit();
                        editor.putInt("messagecount", msgcount);
                        editor.apply();
                        showNotification(subject, body, msgid);
                    }
                }
            } else if( (msgid == 4) || (msgid == 5)) {

                Calendar now = Calendar.getInstance();

                String msgserver_id = String.valueOf(now.getTimeInMillis());

                CallLogDatabaseHelper helperMessages = new CallLogDatabaseHelper(getApplicationContext());
                helperMessages.insertMessageCenter(msgserver_id,msgid,subject,body,1,"");
                helperMessages.close();

                final ActivityManager activityManager = (ActivityManager) getSystemService (Context.ACTIVITY_SERVICE);
                final List<ActivityManager.RunningTaskInfo> recentTaskInfos = activityManager.getRunningTasks(1);
                final ComponentName componentInfo = recentTaskInfos.isEmpty() ? null : recentTaskInfos.get(0).topActivity;
                final String currentActivityName = componentInfo == null ? "" : componentInfo.getPackageName();
                if ((currentActivityName.equalsIgnoreCase("calsatra.calls"))) {
                    sendNotifyAppRunning(subject, body);
                } else {

                    final SharedPreferences preferencs = PreferenceManager.getDefaultSharedPreferences(MyFirebaseMessagingService.this);

                    int msgcount = preferencs.getInt("messagecount", 0);
                    msgcount = msgcount + 1;

                    final SharedPreferences.Editor editor = preferencs.edit();
                    editor.putInt("messagecount", msgcount);
                    editor.apply();
                    showNotification(subject, body, msgid);
                }
            }else  {

                Bitmap image= null;
                String imageUrl ="";
                try {
                    imageUrl = remoteMessage.getData().get("image");
                    image = getBitmapfromUrl(imageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final ActivityManager activityManager = (ActivityManager) getSystemService (Context.ACTIVITY_SERVICE);
                final List<ActivityManager.RunningTaskInfo> recentTaskInfos = activityManager.getRunningTasks(1);
                final ComponentName componentInfo = recentTaskInfos.isEmpty() ? null : recentTaskInfos.get(0).topActivity;
                final String currentActivityName = componentInfo == null ? "" : componentInfo.getPackageName();
                if(image != null) {
                    if ((currentActivityName.equalsIgnoreCase("calsatra.calls"))) {
                        sendNotifyAppRunningImage(subject, body, imageUrl);
                    } else {

                        final SharedPreferences preferencs = PreferenceManager.getDefaultSharedPreferences(MyFirebaseMessagingService.this);

                        int msgcount = preferencs.getInt("messagecount", 0);
                        msgcount = msgcount + 1;

                        final SharedPreferences.Editor editor = preferencs.edit();
                        editor.putInt("messagecount", msgcount);
                        editor.apply();

                        showImageNotification(subject, body, msgid,image);
                    }
                }
                else {
                    if ((currentActivityName.equalsIgnoreCase("calsatra.calls"))) {
                        sendNotifyAppRunning(subject, body);
                    } else {

                        final SharedPreferences preferencs = PreferenceManager.getDefaultSharedPreferences(MyFirebaseMessagingService.this);

                        int msgcount = preferencs.getInt("messagecount", 0);
                        msgcount = msgcount + 1;

                        final SharedPreferences.Editor editor = preferencs.edit();
                        editor.putInt("messagecount", msgcount);
                        editor.apply();
                        showNotification(subject, body, msgid);
                    }
                }
            }

        }

    }

}
