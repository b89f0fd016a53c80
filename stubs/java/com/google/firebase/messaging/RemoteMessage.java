// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging, not served; no push
// service here). Written from MyFirebaseMessagingService, which reads the notification's title and
// body and the data map. Tests build one with the constructor.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    private final Map<String, String> data;
    private final Notification notification;

    /**
     * Stand-in only. A message without title and body is a data-only message: it has no
     * notification.
     */
    public RemoteMessage(Map<String, String> data, String title, String body) {
        this.data = new HashMap<>(data);
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
