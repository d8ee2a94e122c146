/*
 * Implements the home model on top of SessionSave, APIService_Retrofit_JSON and GoogleApiUtil.
 * Address lookups reuse one Runnable posted to a Handler. Each new request cancels a queued one
 * and overwrites its coordinates and listener, so only the latest request runs. The fare,
 * favourites and profile requests send the session "Id" in a JSON body to a URL built from the
 * base URL and the session "Lang". Results arrive through the listeners that are passed in.
 */
package com.mitabex.limoHome;

import android.content.Context;
import android.os.Handler;

import com.mitabex.data.FavList;
import com.mitabex.interfaces.APIResult;
import com.mitabex.service.APIService_Retrofit_JSON;
import com.mitabex.util.CallBack;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.googleApi.GoogleApiUtil;
import com.mitabex.util.googleApi.model.DirectionModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeModel implements HomeContract.Model {

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the model, so lookups
     * run on that thread, which must have a Looper.
     */
    private Handler handler = new Handler();
    private AddressLookupTask runnable;
    private Context context;
    private GoogleApiUtil googleApiUtil;


    HomeModel(Context context) {
        this.context = context;
    }

    @Override
    public void decodeCoordinatesToAddress(CallBack<String[]> listener, double lat, double lng) {
        // The helper is created lazily and shared with callRouteApi, whichever call comes first.
        if (googleApiUtil == null) googleApiUtil = new GoogleApiUtil();
        // One task object is reused for every lookup, so removeCallbacks below can find and cancel
        // the queued one.
        if (runnable == null) runnable = new AddressLookupTask(context.getApplicationContext());
        // Two calls before the looper runs leave a single post holding the second coordinates, and
        // the first listener is never called.
        handler.removeCallbacks(runnable);
        runnable.listener = listener;
        runnable.lat = lat;
        runnable.lng = lng;
        handler.post(runnable);
    }

    @Override
    public String getStringSession(String key) {
        return SessionSave.getSession(key, context);
    }

    @Override
    public void saveFavListSession(String key, ArrayList<FavList> list) {
        SessionSave.saveFavArrayList(key, list, context);
    }

    @Override
    public void saveStringSession(String key, String val) {
        SessionSave.saveSession(key, val, context);
    }

    @Override
    public void getHomeSettings(APIResult result) {
        // Unlike the other requests, settings are fetched with a query string and no JSON body.
        new APIService_Retrofit_JSON(context, result, "", true)
                .execute("type=booking_settings");
    }

    @Override
    public void callRouteApi(String source, String destination, long arrivalTime, CallBack<DirectionModel> listener) {
        // The places may come from favourites, before any address lookup made the helper.
        if (googleApiUtil == null) googleApiUtil = new GoogleApiUtil();
        googleApiUtil.getDirection(source, destination, arrivalTime, listener);
    }

    @Override
    public void esimateFare(JSONObject paramsFare, APIResult result) {
        try {
            // Writes into the caller's JSONObject and replaces any passenger_id already set there.
            paramsFare.put("passenger_id", getStringSession("Id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The language code from the session is put straight into the query, followed by the
        // request type.
        new APIService_Retrofit_JSON(context, result, paramsFare, false, TaxiUtil.API_BASE_URL + "/?lang=" + getStringSession("Lang") + "&type=trip_fare_estimation")
                .execute();
    }

    @Override
    public void getFavList(APIResult result) {
        JSONObject paramsFav = new JSONObject();
        try {
            paramsFav.put("passenger_id", getStringSession("Id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new APIService_Retrofit_JSON(context, result, paramsFav, false, TaxiUtil.API_BASE_URL + "/?lang=" + getStringSession("Lang") + "&type=get_favourite_list")
                .execute();
    }

    @Override
    public void getPassengerProfile(APIResult result) {
        JSONObject sendData = new JSONObject();
        try {
            String passengerId = getStringSession("Id");
            // The profile request sends the id under "userid", not "passenger_id".
            sendData.put("userid", passengerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new APIService_Retrofit_JSON(context, result, sendData, false, TaxiUtil.API_BASE_URL + "/?lang=" + getStringSession("Lang") + "&type=passenger_profile")
                .execute();
    }

    /**
     * Holds the latest coordinates and listener.
     */
    private class AddressLookupTask implements Runnable {

        /**
         * This field hides the outer context and holds only the application context.
         */
        Context context;
        double lat, lng;
        CallBack<String[]> listener;

        AddressLookupTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // The fields are read when the task runs, not when it is posted, so the latest values
            // win. googleApiUtil is always set here, because decodeCoordinatesToAddress creates it
            // before posting.
            googleApiUtil.geoCoderToAdressInit(context.getApplicationContext(), listener, lat, lng, false);
        }
    }
}
