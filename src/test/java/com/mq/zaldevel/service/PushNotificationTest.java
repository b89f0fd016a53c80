/*
 * Drives MyFirebaseMessagingService by calling its callbacks directly. The posted notification is
 * then read back through the Robolectric shadow of NotificationManager. The notification's saved
 * tap intent is started through AppDriver to follow the path through the launcher and sign-in.
 * setUp builds the driver, the service and the manager for each test, and tearDown stops the
 * driver. The token test calls onNewToken before anyone signs in, so the token has to outlast the
 * service call until the home screen runs.
 */
package com.mq.zaldevel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.mq.zaldevel.AppDriver;
import com.mq.zaldevel.activity.ActivityFirst;
import com.mq.zaldevel.activity.ActivityMain;
import com.mq.zaldevel.util.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A push message becomes a notification whose tap opens the app at the launcher and then, once
 * signed in, what its type names; a new token is sent to the gateway by the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * A new driver is built in setUp for each test and stopped in tearDown.
     */
    private AppDriver app;
    private MyFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver().english();
        // setupService creates the service and runs its onCreate, so onMessageReceived and
        // onNewToken can be called without the system delivering an intent.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The real manager from the driver's context, whose shadow lists the posted notifications
        // by id.
        notifications = (NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aTappedNotificationOpensWhatItNamesAfterSignIn() {
        // A phone hands push messages to the service that the manifest declares for them.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.context.getPackageName());
        // resolveService returns null when no declared service answers the action, so a lost
        // manifest entry fails here with a NullPointerException.
        assertEquals(MyFirebaseMessagingService.class.getName(),
                app.context.getPackageManager().resolveService(push, 0).serviceInfo.name);
        Map<String, String> data = new HashMap<>();
        data.put("serviceCode", "NEWS01");
        // The type is expected to be parked in preferences under KEY_NOTI_TYPE when the
        // notification is tapped.
        data.put("notificationType", "2");
        // The id is expected to become the notification's id, which is why the shadow is asked for
        // notification 42.
        data.put("notificationId", "42");
        service.onMessageReceived(new RemoteMessage(data, "Hot news", "Read the latest offer"));

        Notification notification = shadowOf(notifications).getNotification(42);
        assertEquals("Hot news", shadowOf(notification).getContentTitle().toString());
        // The channel the notification names must exist, because from API 26 a notification on an
        // unknown channel is not shown.
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));

        // getSavedIntent gives the intent wrapped by the PendingIntent, so starting it reproduces
        // a tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Activity first = app.start(tap);
        assertTrue(first instanceof ActivityFirst);
        assertEquals("2", PrefsHelper.getString(app.context, "KEY_NOTI_TYPE", ""));

        ActivityMain main = app.signIn("9790000001", "123456");
        // Advances the driver's clock so work scheduled by the home screen after sign-in can run
        // before the preference is checked.
        app.idleFor(1000);
        // The home screen has taken the notification over (and logged the click).
        assertEquals("", PrefsHelper.getString(app.context, "KEY_NOTI_TYPE", ""));
        assertNotNull(main);
    }

    @Test
    public void aDataOnlyMessageWithoutIdIsStillShown() {
        Map<String, String> data = new HashMap<>();
        data.put("serviceCode", "VAS01");
        data.put("notificationType", "1");
        // No notificationId and no title or body, so the id falls back to 0, where the
        // notification is looked up.
        service.onMessageReceived(new RemoteMessage(data, null, null));

        assertNotNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void aNewTokenIsSentByTheHomeScreen() {
        // The token arrives before any sign-in and must be held until the home screen sends it.
        service.onNewToken("token-123");
        app.signIn("9790000001", "123456");

        assertEquals("token-123", app.gateway.subscriberState("9790000001").path("deviceToken").asText());
    }
}
