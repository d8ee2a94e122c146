/*
 * Turns incoming Firebase Cloud Messaging data messages into one system notification whose tap
 * opens a screen chosen from the payload. onMessageReceived hands the message to onHandleIntent,
 * which reads the JSON string under the data key "message" and passes it to generateNotification.
 * That method parses the JSON and picks the target activity from the trimmed "status", whether a
 * session "Id" is stored, and whether "trip_id" is present. It then builds and posts the
 * notification and plays the default notification sound. The parsed payload and the notification
 * manager live in fields that every call overwrites.
 */
package com.mitabex.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mitabex.MainHomeFragmentActivity;
import com.mitabex.R;
import com.mitabex.SplashActivity;
import com.mitabex.tripHistory.TripHistory;
import com.mitabex.tripInProgress.InProgressActivity;
import com.mitabex.util.SessionSave;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseService extends FirebaseMessagingService {
    /**
     * Fixed id passed to notify, so each new notification replaces the one still on screen rather
     * than stacking beside it.
     */
    public static final int NOTIFICATION_ID = 123;

    private JSONObject payload;
    /**
     * Static and reassigned on every generateNotification call, so it holds the manager obtained
     * from the most recent call's context.
     */
    public static NotificationManager mNotificationManager;
    public static MainHomeFragmentActivity MAIN_ACT;
    public FirebaseService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        if (message != null)
            onHandleIntent(message);

        if (message.getData().size() > 0) {
            Log.d("Message data payload: ", "" + message.getData());

        }
        if (message.getNotification() != null) {
            Log.d("Message Notification:", "" + message.getNotification().getBody());
        }
    }

    protected void onHandleIntent(RemoteMessage event) {
        try {
            String jsonObjectString = "";
            // A data map without a "message" key yields null here, and the isEmpty check below
            // then throws; the catch only prints it, so no notification is shown.
            if (event != null)
                jsonObjectString = event.getData().get("message");

            if (!jsonObjectString.isEmpty())
                generateNotification(this, jsonObjectString, SplashActivity.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    public void generateNotification(Context context, String message, Class<?> activity) {

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence title = context.getString(R.string.app_name);

        Intent intent = null;

        try {
            payload = new JSONObject(message);
            // No "status", or no stored session "Id", always leads to SplashActivity with
            // CLEAR_TOP and SINGLE_TOP; otherwise the trimmed status picks the screen.
            if (payload.has("status")) {

                if (!SessionSave.getSession("Id", context).equalsIgnoreCase("")) {
                    // For example {"status":" 3 ","trip_id":"42"} trims to "3" and opens
                    // InProgressActivity with the int extra 42; the same status without trip_id
                    // falls back to SplashActivity.
                    if (payload.getString("status").trim().equals("39")
                            || payload.getString("status").trim().equals("18")
                            || payload.getString("status").trim().equals("2")
                            || payload.getString("status").trim().equals("3")
                            || payload.getString("status").trim().equals("8")
                            || payload.getString("status").trim().equals("4")) {
                        if (payload.has("trip_id")) {
                            intent = new Intent(this, InProgressActivity.class);
                            // trip_id must be a decimal integer string; otherwise parseInt throws
                            // NumberFormatException, which is not a JSONException, so it reaches
                            // the catch in onHandleIntent and nothing is posted.
                            intent.putExtra("trip_id", Integer.parseInt(payload.getString("trip_id")));
                        } else {
                            intent = new Intent(this, SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                    } else if (payload.getString("status").trim().equals("55")) {
                        if (payload.has("trip_id")) {
                            intent = new Intent(this, TripHistory.class);
                            intent.putExtra("flagForAPICall", "2");
                        } else {
                            intent = new Intent(this, SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                    } else if (payload.getString("status").trim().equals("60")) {
                        if (payload.has("trip_id")) {
                            intent = new Intent(this, TripHistory.class);
                            intent.putExtra("flagForAPICall", "2");
                        } else {
                            intent = new Intent(this, SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                    } else if (payload.getString("status").trim().equals("16")) {
                        // Status 16 opens TripHistory with flagForAPICall "1" whether or not
                        // trip_id is present.
                        intent = new Intent(this, TripHistory.class);
                        intent.putExtra("flagForAPICall", "1");

                    } else {
                        // Any other status, including an empty string, falls back to
                        // SplashActivity.
                        intent = new Intent(this, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                } else {
                    intent = new Intent(this, SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            } else {
                intent = new Intent(this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

            // Each call gets a distinct request code, so FLAG_UPDATE_CURRENT does not overwrite
            // the extras of an earlier notification's intent. Android 12 and later require the
            // mutability flag.
            PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The notification text comes from the payload's own "message" key; if it is absent,
            // getString throws JSONException and nothing is posted, even though the target intent
            // is already built.
            String mainMessage = payload.getString("message");

            NotificationCompat.Builder mBuilder = null;
            // From Android 8.0 a notification needs a channel; creating a channel whose id already
            // exists keeps that channel's current settings, so repeating this on every message
            // does not reset it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("my_channel_id_01", "My Notifications", NotificationManager.IMPORTANCE_MAX);
                notificationChannel.setDescription("Channel description");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                mNotificationManager.createNotificationChannel(notificationChannel);
                mBuilder = new NotificationCompat.Builder(FirebaseService.this, "my_channel_id_01");
            } else {
                // Earlier releases have no channels, so the builder is made without a channel id.
                mBuilder = new NotificationCompat.Builder(FirebaseService.this);
            }
            mBuilder.setTicker(context.getString(R.string.app_name));
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(mainMessage);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(mainMessage);
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.setSummaryText(title);
            mBuilder.setStyle(bigTextStyle);
            // The accent colour is applied only from Android 5.0; both branches set the same small
            // icon.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.drawable.small_logo);
                mBuilder.setColor(ContextCompat.getColor(getBaseContext(), R.color.btn_gradient_1));
            } else {
                mBuilder.setSmallIcon(R.drawable.small_logo);
            }
            mBuilder.setContentIntent(contentIntent);
            Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
            mBuilder.setLargeIcon(icon);
            mBuilder.build();

            // getNotification builds the Notification from the builder's current settings; its
            // deprecation warning is suppressed on the method.
            Notification notification = mBuilder.getNotification();
            // Auto-cancel removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(NOTIFICATION_ID, notification);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);

            // getRingtone can return null when no default sound can be resolved; the resulting
            // NullPointerException is caught and printed so the already posted notification stays.
            try {
                ringtone.play();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
