// Stand-in for com.google.firebase.iid.FirebaseInstanceId of Firebase (old firebase-iid API), which
// registers the install with a push service not reachable here. This is a stand-in: getToken()
// returns a per-install token made locally once and kept in SharedPreferences.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid.standin";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;

    private final Application app;

    private FirebaseInstanceId(Application app) {
        this.app = app;
    }

    /** The instance of the running application (the real one reads it from FirebaseApp). */
    public static synchronized FirebaseInstanceId getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) instance = new FirebaseInstanceId(app);
        return instance;
    }

    /** This install's token: made on first call, then the same until the app data is cleared. */
    public synchronized String getToken() {
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
