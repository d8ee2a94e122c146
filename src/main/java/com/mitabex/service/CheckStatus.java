package com.mitabex.service;

import android.content.Context;

import com.mitabex.util.SessionSave;

import org.json.JSONObject;

/**
 * Reads a JSON reply of the server: a reply that carries a new auth_key refreshes the stored one.
 */
public class CheckStatus {

    private final JSONObject json;
    private final Context context;

    public CheckStatus(JSONObject json, Context context) {
        this.json = json;
        this.context = context;
    }

    public void updateAuthKey() {
        String authKey = json.optString("auth_key");
        if (!authKey.isEmpty())
            SessionSave.saveSession("auth_key", authKey, context);
    }

    /**
     * A reply is normal when it carries a status; one that only refreshes the key is not.
     */
    public boolean isNormal() {
        return json.has("status");
    }
}
