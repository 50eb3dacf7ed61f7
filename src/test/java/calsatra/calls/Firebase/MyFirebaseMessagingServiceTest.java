package calsatra.calls.Firebase;

import static calsatra.calls.AppTestSupport.nextStarted;
import static calsatra.calls.AppTestSupport.open;
import static calsatra.calls.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.datatransport.TransportFactory;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import calsatra.backend.BackendStandIn;
import calsatra.calls.AppTestSupport;
import calsatra.calls.R;
import calsatra.calls.ui.about.About;
import calsatra.calls.ui.home.Home;
import calsatra.calls.ui.messagecenter.MessageCenter;
import calsatra.calls.ui.notification.FCMNotification;
import calsatra.calls.ui.notification.FCMNotificationCallInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyFirebaseMessagingServiceTest.ShadowFirebaseMessaging.class)
public class MyFirebaseMessagingServiceTest {

    /** Google's side of topic subscription, which is not here: subscribing reaches no server */
    @Implements(FirebaseMessaging.class)
    public static class ShadowFirebaseMessaging {
        /**
         * Replaces the real constructor with a no-op, so the null arguments that getInstance
         * passes are never dereferenced.
         */
        @Implementation
        protected void __constructor__(FirebaseApp app, FirebaseInstanceId iid, UserAgentPublisher agent,
                                       HeartBeatInfo heartBeat, FirebaseInstallationsApi installations, TransportFactory transport) {
        }

        @Implementation
        protected static FirebaseMessaging getInstance() {
            // Builds a new instance on every call through the shadowed constructor; the six
            // ClassParameter types must match that constructor's signature exactly, or reflection
            // cannot find it.
            return ReflectionHelpers.callConstructor(FirebaseMessaging.class, ClassParameter.from(FirebaseApp.class, null),
                    ClassParameter.from(FirebaseInstanceId.class, null), ClassParameter.from(UserAgentPublisher.class, null),
                    ClassParameter.from(HeartBeatInfo.class, null), ClassParameter.from(FirebaseInstallationsApi.class, null),
                    ClassParameter.from(TransportFactory.class, null));
        }

        @Implementation
        protected Task<Void> subscribeToTopic(String topic) {
            // Returns an already completed task with a null result, so any listener the app
            // attaches sees success at once.
            return Tasks.forResult(null);
        }
    }

    @After
    public void tearDown() {
        AppTestSupport.stopAll();
    }

    /** the host's part: which activity tops the running task (Robolectric reports none by itself) */
    private static void topActivity(ComponentName component) {
        // Robolectric's ActivityManager shadow reports no tasks of its own, so a single task is
        // built whose topActivity is the given component and handed to setTasks; code that reads
        // the running tasks then sees this component on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = component;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
    }

    private static void appInFront() {
        // Fully sets up a real app activity and uses its component name, so the reported top task
        // belongs to the app's own package.
        topActivity(Robolectric.buildActivity(About.class).setup().get().getComponentName());
    }

    private static void receive(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("server@fcm.googleapis.com");
        // Arguments are read as key/value pairs, for example ("type", "4", "title", "Offer") adds
        // two data entries; an odd count makes data[i + 1] run past the end and throw.
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        // Creates a new service each time (create runs onCreate) and delivers the message
        // synchronously on the test thread, so its effects can be checked as soon as this returns.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
    }

    private static String text(Activity screen, int id) {
        // Assumes the view with this id is a TextView; any other view type throws
        // ClassCastException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void textMessageIsStoredAndShownInFrontOrNotifiedBehind() throws Exception {
        appInFront();
        receive("type", "4", "title", "Offer", "message", "Half price today");
        // With the app on top, the message surfaces as the FCMNotification popup, and a system
        // notification is posted as well (the size check below expects exactly one).
        Intent shown = nextStarted();
        assertEquals(FCMNotification.class.getName(), shown.getComponent().getClassName());
        Activity popup = open(shown);
        assertEquals("Offer", text(popup, R.id.txtHeading));
        assertEquals("Half price today", text(popup, R.id.txtMessage));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());

        // behind another app: a system notification that opens the message center
        topActivity(new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
        receive("type", "5", "title", "Top-up", "message", "Your bonus is in");
        Notification notice = null;
        // Keeps the last posted notification that has a content intent and skips any without one,
        // so notice ends up as the one posted for the second message.
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            notice = posted.contentIntent != null ? posted : notice;
        }
        assertEquals("Top-up", notice.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent recovers the intent wrapped in the PendingIntent; opening it must yield
        // MessageCenter, or the cast fails.
        final MessageCenter center = (MessageCenter) open(shadowOf(notice.contentIntent).getSavedIntent());
        // The message list is loaded asynchronously, so the test polls until the adapter is set
        // before reading messageItems.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return center.messageList.getAdapter() != null;
            }
        });
        // Both messages were stored, newest first: the later title sits at index 0 and the first
        // message's text at index 1.
        assertEquals(2, center.messageItems.size());
        assertEquals("Top-up", center.messageItems.get(0).strTitle);
        assertEquals("Half price today", center.messageItems.get(1).strSubTitle);
    }

    @Test
    public void callSummaryOpensWithItsValues() throws Exception {
        appInFront();
        // A type "1" payload carries the call values that the summary screen shows as received.
        receive("type", "1", "duration", "2.5", "called_number", "447911000111", "call_cost", "0.12",
                "balance", "4.88", "flash_message", "Thanks for calling");
        Intent shown = nextStarted();
        assertEquals(FCMNotificationCallInfo.class.getName(), shown.getComponent().getClassName());
        ActivityController<FCMNotificationCallInfo> controller = Robolectric.buildActivity(FCMNotificationCallInfo.class, shown).setup();
        Activity summary = controller.get();
        // Charge and duration share one TextView, joined by a newline, and the duration gets a "
        // min" suffix: "0.12" and "2.5" become the two lines shown.
        assertEquals("Last Call charge: 0.12\nLast call Duration: 2.5 min", text(summary, R.id.txtCostDuration));
        assertEquals("Balance: 4.88", text(summary, R.id.txtBalance));
        assertEquals("Dialed number: 447911000111", text(summary, R.id.txtCalledNumber));
        assertEquals("Thanks for calling", text(summary, R.id.txtFlashMessage));

        // turning the device keeps the summary; OK closes it and goes back to Home
        controller.recreate();
        assertEquals(null, nextStarted());
        controller.get().findViewById(R.id.btnOK).performClick();
        // The Home start is checked only after the controller has been driven through pause, stop
        // and destroy.
        controller.pause().stop().destroy();
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void messageWithNoRunningTaskIsNotified() {
        // With no appInFront call the running-task list is empty, so the message is posted as a
        // notification rather than shown as a popup.
        receive("type", "4", "title", "Offer", "message", "Half price today");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Offer", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void apiSwitchChangesTheStoredDomainAndStage() {
        // A type "2" payload overwrites both the stored API domain and the stage with the received
        // values.
        receive("type", "2", "domain", "api2.example.org", "stage", "v2");
        assertEquals("api2.example.org", AppTestSupport.prefs().getAPIDomain());
        assertEquals("v2", AppTestSupport.prefs().getAPIStage());
    }

    @Test
    public void newTokenIsUploadedByHomeOnResume() throws Exception {
        AppTestSupport.startBackend();
        final BackendStandIn.Account account = AppTestSupport.signIn("447911123456", 5);
        // Only the token is handed to the service here; the test then expects the upload to happen
        // once Home's setup runs through onResume.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        Robolectric.buildActivity(Home.class).setup();
        // The upload is asynchronous, so the test polls until the backend account's fcmKey equals
        // the token.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "token-1".equals(account.fcmKey);
            }
        });
    }
}
