/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging), which is not served to
 * this build as a plain jar (only as an Android archive built on Play Services). It reads the push
 * from the extras of the intent that started FirebaseMessagingService.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    /**
     * The push's own data: every extra except the "gcm." and "google." keys.
     */
    public final Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!key.startsWith("gcm.") && !key.startsWith("google.")) {
                data.put(key, extras.getString(key));
            }
        }
        return data;
    }

    /**
     * The notification payload ("gcm.n.title", "gcm.n.body"), or null when the push has neither.
     */
    public final Notification getNotification() {
        String title = extras.getString("gcm.n.title");
        String body = extras.getString("gcm.n.body");
        if (title == null && body == null) {
            return null;
        }
        return new Notification(title, body);
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public final String getTitle() {
            return title;
        }

        public final String getBody() {
            return body;
        }
    }
}
