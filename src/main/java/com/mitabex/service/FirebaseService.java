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

/**
 * Turns an incoming FCM data message into a single system notification that opens a screen chosen
 * from the payload's status.
 */
public class FirebaseService extends FirebaseMessagingService {
    /**
     * Every notification is posted with this one id, so each new message replaces the previous one
     * instead of stacking.
     */
    public static final int NOTIFICATION_ID = 123;

    private JSONObject jo;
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

    /**
     * Reads the JSON string under the "message" data key and only posts a notification when it is
     * non-empty.
     */
    protected void onHandleIntent(RemoteMessage event) {
        try {
            String jsonObjectString = "";
            if (event != null)
                jsonObjectString = event.getData().get("message");

            if (!jsonObjectString.isEmpty())
                generateNotification(this, jsonObjectString, SplashActivity.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the tap target from "status" and "trip_id", then posts the notification. Without a
     * "status", or without a stored session "Id", the tap always opens SplashActivity.
     */
    @SuppressWarnings("deprecation")
    public void generateNotification(Context context, String message, Class<?> activity) {

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence title = context.getString(R.string.app_name);

        Intent myindent = null;

        try {
            jo = new JSONObject(message);
            if (jo.has("status")) {

                if (!SessionSave.getSession("Id", context).equalsIgnoreCase("")) {
                    // Status values are compared as exact strings after trimming, so " 4 " matches
                    // but "04" does not.
                    if (jo.getString("status").trim().equals("39")
                            || jo.getString("status").trim().equals("18")
                            || jo.getString("status").trim().equals("2")
                            || jo.getString("status").trim().equals("3")
                            || jo.getString("status").trim().equals("8")
                            || jo.getString("status").trim().equals("4")) {
                        if (jo.has("trip_id")) {
                            myindent = new Intent(this, InProgressActivity.class);
                            // A non-numeric trip_id throws NumberFormatException, which this
                            // method does not catch, so the caller's catch swallows it and nothing
                            // is posted.
                            myindent.putExtra("trip_id", Integer.parseInt(jo.getString("trip_id")));
                        } else {
                            myindent = new Intent(this, SplashActivity.class);
                            myindent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                    } else if (jo.getString("status").trim().equals("55")) {
                        if (jo.has("trip_id")) {
                            myindent = new Intent(this, TripHistory.class);
                            myindent.putExtra("flagForAPICall", "2");
                        } else {
                            myindent = new Intent(this, SplashActivity.class);
                            myindent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                    } else if (jo.getString("status").trim().equals("60")) {
                        if (jo.has("trip_id")) {
                            myindent = new Intent(this, TripHistory.class);
                            myindent.putExtra("flagForAPICall", "2");
                        } else {
                            myindent = new Intent(this, SplashActivity.class);
                            myindent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                    } else if (jo.getString("status").trim().equals("16")) {
                        myindent = new Intent(this, TripHistory.class);
                        myindent.putExtra("flagForAPICall", "1");

                    } else {
                        myindent = new Intent(this, SplashActivity.class);
                        myindent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                } else {
                    myindent = new Intent(this, SplashActivity.class);
                    myindent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            } else {
                myindent = new Intent(this, SplashActivity.class);
                myindent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

            // Each call gets a distinct request code, so FLAG_UPDATE_CURRENT does not overwrite
            // the extras of an earlier notification's intent. Android 12 and later require the
            // mutability flag.
            PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), myindent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // A payload without a "message" field throws JSONException here, so no notification is
            // shown.
            String mainMessage = jo.getString("message");

            NotificationCompat.Builder mBuilder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android 8 and above, posting requires a channel. Re-creating an existing id
                // keeps the importance it was first created with.
                NotificationChannel notificationChannel = new NotificationChannel("my_channel_id_01", "My Notifications", NotificationManager.IMPORTANCE_MAX);
                notificationChannel.setDescription("Channel description");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                mNotificationManager.createNotificationChannel(notificationChannel);
                mBuilder = new NotificationCompat.Builder(FirebaseService.this, "my_channel_id_01");
            } else {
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
            // The accent colour tints the small icon only from Lollipop on. Both branches set the
            // same icon.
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

            // The deprecated getter is the reason for the warning suppression on this method.
            Notification notification = mBuilder.getNotification();
            // Auto-cancel removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(NOTIFICATION_ID, notification);

            // The default notification sound is played here separately from the notification
            // itself. A null ringtone is absorbed by the catch below.
            Uri notification1 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification1);

            try {
                r.play();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
