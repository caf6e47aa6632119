// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push message with its data and, unless
// it is a data-only message, its notification title and body.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    /**
     * With no title and no body it is a data-only message, which has no notification.
     */
    public RemoteMessage(Map<String, String> data, String title, String body) {
        this.data = data == null ? new HashMap<String, String>() : new HashMap<>(data);
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        private Notification(String title, String body) {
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
}
