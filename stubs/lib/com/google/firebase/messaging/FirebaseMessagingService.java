// Stand-in for com.google.firebase.messaging.FirebaseMessagingService of Firebase Cloud Messaging, a
// push service not reachable here. This is a stand-in: a plain Service whose callbacks do nothing
// until a subclass overrides them; a message is handed in by calling onMessageReceived, as the push
// service would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public FirebaseMessagingService() {
    }

    /** Called with each message the push service delivers. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when the push service issues a new registration token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
