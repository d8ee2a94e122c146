/*
 * Checks where a tapped push notification leads. Each test saves a session Id, feeds a JSON
 * message through FirebaseService's onMessageReceived, and reads back the intent held by the
 * posted notification's content PendingIntent. It then asserts the target activity and its extras.
 * The status field picks the screen, and a blank session Id sends a trip push to SplashActivity.
 */
package com.mitabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.mitabex.service.FirebaseService;
import com.mitabex.tripHistory.TripHistory;
import com.mitabex.tripInProgress.InProgressActivity;
import com.mitabex.util.SessionSave;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTest {

    /** Hands the message to FirebaseService as the push service would; returns the tap's intent. */
    private Intent push(String message) {
        // Robolectric builds and creates the service and onMessageReceived is called directly, so
        // the notification is already posted when the next lines read it.
        FirebaseService service = Robolectric.buildService(FirebaseService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("message", message).build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the service's own NOTIFICATION_ID. A null here means
        // no notification was posted for that message.
        Notification notification = shadowOf(manager).getNotification(FirebaseService.NOTIFICATION_ID);
        assertNotNull(notification);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void tripStatusOpensLiveTrip() {
        SessionSave.saveSession("Id", "7", app);
        Intent intent = push("{\"status\":\"2\",\"trip_id\":\"15\",\"message\":\"Driver arrived\"}");
        assertEquals(InProgressActivity.class.getName(), intent.getComponent().getClassName());
        // The trip id arrives as the string "15" in the JSON but is read back as an int extra, so
        // the service converts it. A result of 0 would mean the extra is missing.
        assertEquals(15, intent.getIntExtra("trip_id", 0));
    }

    @Test
    public void acceptedTripOpensTripsList() {
        SessionSave.saveSession("Id", "7", app);
        Intent intent = push("{\"status\":\"55\",\"trip_id\":\"15\",\"message\":\"Trip accepted\"}");
        assertEquals(TripHistory.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("flagForAPICall"));
    }

    @Test
    public void quoteOpensRequestedQuotes() {
        SessionSave.saveSession("Id", "7", app);
        Intent intent = push("{\"status\":\"16\",\"message\":\"New quote\"}");
        assertEquals(TripHistory.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("flagForAPICall"));
    }

    @Test
    public void noStatusOrNoSessionOpensStart() {
        SessionSave.saveSession("Id", "7", app);
        // A message without a status falls back to the start screen even with a session.
        assertEquals(SplashActivity.class.getName(), push("{\"message\":\"Hello\"}").getComponent().getClassName());
        // With the Id blanked, the same status 2 message that opens the live trip in
        // tripStatusOpensLiveTrip lands on SplashActivity instead.
        SessionSave.saveSession("Id", "", app);
        assertEquals(SplashActivity.class.getName(),
                push("{\"status\":\"2\",\"trip_id\":\"15\",\"message\":\"Driver arrived\"}").getComponent().getClassName());
    }
}
