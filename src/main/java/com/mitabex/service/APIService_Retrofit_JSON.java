/*
 * Wraps the parent's request in a modal progress dialog through the onStart and onFinish hooks.
 * onStart runs before the call is built, and onFinish runs on the main thread just before the
 * result is delivered. Every constructor passes straight to the parent.
 */
package com.mitabex.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.mitabex.interfaces.APIResult;

import org.json.JSONObject;

/**
 * The same call as APIService_Retrofit_JSON_NoProgress, with a progress dialog while it runs
 * when it is started from an activity.
 */
public class APIService_Retrofit_JSON extends APIService_Retrofit_JSON_NoProgress {

    private ProgressDialog mDialog;

    public APIService_Retrofit_JSON(Context ctx, APIResult res, JSONObject json, boolean getmethod) {
        super(ctx, res, json, getmethod);
    }

    public APIService_Retrofit_JSON(Context ctx, APIResult res, String json, boolean getmethod) {
        super(ctx, res, json, getmethod);
    }

    public APIService_Retrofit_JSON(Context ctx, APIResult res, boolean getmethod, String url) {
        super(ctx, res, getmethod, url);
    }

    public APIService_Retrofit_JSON(Context ctx, APIResult res, JSONObject json, boolean getmethod, String url) {
        super(ctx, res, json, getmethod, url);
    }

    public APIService_Retrofit_JSON(Context ctx, APIResult res, JSONObject json, boolean getmethod, String url, boolean isFullUrl) {
        super(ctx, res, json, getmethod, url, isFullUrl);
    }

    @Override
    protected void onStart() {
        // Shows no dialog for a non-activity context or a finishing activity; mDialog then stays
        // null and onFinish does nothing.
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            mDialog = new ProgressDialog(mContext);
            // Not cancelable, so back or an outside tap cannot close it before the call ends.
            mDialog.setCancelable(false);
            mDialog.show();
        }
    }

    @Override
    protected void onFinish() {
        try {
            if (mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
