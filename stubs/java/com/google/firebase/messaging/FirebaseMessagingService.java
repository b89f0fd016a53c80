// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging, not served;
// no push service here). Written from MyFirebaseMessagingService: a plain Service whose two hooks are
// called with a message or a new token (by a test, since nothing pushes here).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** A push message arrived. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** The device got a new registration token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
