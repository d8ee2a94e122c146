// Stand-in for com.google.firebase.messaging.RemoteMessage of Firebase Cloud Messaging, a push
// service not reachable here. This is a stand-in: a data message built with RemoteMessage.Builder
// (as a test or the push service would) and read with getData().
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    /** The data payload (key to value); empty when the message has none. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification part; data messages (the only kind built here) have none. */
    public Notification getNotification() {
        return null;
    }

    public static final class Notification {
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

    public static final class Builder {
        private final Map<String, String> data = new HashMap<>();

        /** to: the address the message is sent to (not kept: this stand-in only delivers). */
        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(data);
        }
    }
}
