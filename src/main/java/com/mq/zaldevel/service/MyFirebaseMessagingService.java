package com.mq.zaldevel.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mq.zaldevel.activity.ActivityFirst;
import com.mq.zaldevel.util.BitmapUtils;
import com.mq.zaldevel.util.Logger;
import com.mq.zaldevel.util.PrefsHelper;
import com.vtg.app.mymytel.R;

/**
 * Receives the push messages from Firebase Cloud Messaging.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "notifications";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Title and body come from the notification payload (none in a data-only message); the
        // other four fields come from the data map, where a missing key yields null.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = notification != null ? notification.getTitle() : null;
        String message = notification != null ? notification.getBody() : null;
        String image = remoteMessage.getData().get("image");
        String serviceCode = remoteMessage.getData().get("serviceCode");
        String notiType = remoteMessage.getData().get("notificationType");
        String notiId = remoteMessage.getData().get("notificationId");//it will use for noti id
        showNotification(image, serviceCode, notiType, message, title, notiId);
    }

    private void showNotification(String image, String serviceCode, String notiType, String message, String title, String notiId) {
        // CLEAR_TOP finishes any activities above an existing ActivityFirst in the task, so the
        // tap returns to that instance.
        Intent intent = new Intent(this, ActivityFirst.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // These extra keys are plain strings, so whatever reads them must use exactly the same
        // names.
        intent.putExtra("KEY_SERVICE_CODE", serviceCode);
        intent.putExtra("KEY_NOTI_TYPE", notiType);
        intent.putExtra("KEY_NOTI_ID", notiId);

        // The server's notificationId becomes the Android notification id (0 when missing), so a
        // repeated id replaces the earlier notification. It is the request code too, so each
        // notification keeps its own extras.
        int id = notiId != null && notiId.length() > 0 ? Integer.parseInt(notiId) : 0;
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The large icon is loaded from the "image" URL before the notification is built, so
        // posting waits on that call.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setLargeIcon(BitmapUtils.loadBitmapFromUrl(image))
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From API 26 a notification shows only in a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManger.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.label_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        notificationManger.notify(id, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String s) {
        // Each new token overwrites the one stored under KEY_DEVICE_TOKEN; a null token leaves the
        // stored value unchanged.
        super.onNewToken(s);
        Logger.warn("Refresh token received");
        String refreshedToken = s;
        if (refreshedToken != null) {
            PrefsHelper.putString(getApplicationContext(), "KEY_DEVICE_TOKEN", refreshedToken);
        }
    }
}
