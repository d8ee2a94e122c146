/*
 * Implements the in-progress model by building JSON request bodies and sending them through the
 * app's Retrofit JSON service classes. Each request is keyed by a "type=..." action string, and
 * results go to the caller's APIResult. Route lookups and their cancellation go through one
 * GoogleApiUtil owned by this model, and session values come from SessionSave.
 */
package com.mitabex.tripInProgress;

import android.content.Context;

import com.mitabex.interfaces.APIResult;
import com.mitabex.service.APIService_Retrofit_JSON;
import com.mitabex.service.APIService_Retrofit_JSON_NoProgress;
import com.mitabex.util.CallBack;
import com.mitabex.util.SessionSave;
import com.mitabex.util.googleApi.GoogleApiUtil;
import com.mitabex.util.googleApi.model.DirectionModel;

import org.json.JSONException;
import org.json.JSONObject;

public class InProgressModel implements InProgressContract.Model {
    private Context context;
    /**
     * One instance per model, so closeAllApiInstance cancels the route requests this model
     * started.
     */
    private GoogleApiUtil googleApiUtil;

    InProgressModel(Context context) {
        this.context = context;
        this.googleApiUtil = new GoogleApiUtil();
    }

    @Override
    public void getTripDetail(int id, APIResult apiResult) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", id);
            // passenger_id comes from the session's "Id" value.
            jsonObject.put("passenger_id", SessionSave.getSession("Id", context));
            new APIService_Retrofit_JSON(context, apiResult, jsonObject, false).
                    execute("type=get_trip_detail");
        } catch (JSONException e) {
            // A JSON failure skips the request, so apiResult is never called.
            e.printStackTrace();
        }
    }

    @Override
    public void cancelRide(JSONObject jsonObject, APIResult apiResult) {
        // Sends the caller's object as is; no passenger_id is added here.
        new APIService_Retrofit_JSON(context, apiResult, jsonObject, false).
                execute("type=cancel_trip");
    }

    @Override
    public void tripUpdate(JSONObject jsonObject, APIResult apiResult) {
        try {
            // Mutates the caller's object. The presenter builds a fresh object for each poll, so
            // fields do not build up across calls.
            jsonObject.put("passenger_id", SessionSave.getSession("Id", context));
            // Uses the NoProgress service class, unlike the other two API calls; this call repeats
            // every few seconds while polling runs.
            new APIService_Retrofit_JSON_NoProgress(context, apiResult, jsonObject, false).
                    execute("type=getpassenger_update");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callRouteApi(String from, String to, long time, CallBack<DirectionModel> callback) {
        googleApiUtil.getDirection(from, to, time, callback);
    }

    @Override
    public void closeAllApiInstance() {
        googleApiUtil.cancelAllApiIfRunning();
    }

    @Override
    public String getStringSession(String key) {
        return SessionSave.getSession(key,context);
    }
}
