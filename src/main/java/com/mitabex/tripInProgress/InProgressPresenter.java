/*
 * Drives the in-progress trip screen. start fetches the trip detail; when travel_status is 4 the
 * view moves to screen 1, and otherwise a polling loop for driver updates begins. The loop runs
 * through passengerHandle: passengerRunnable calls getPassengerUpdate, and its reply in
 * passengerCallbck updates the view and schedules the next poll 4 seconds later via
 * callPassengerUpdate. The isPassengerApiCall flag gates each rescheduling. stopAll clears that
 * flag and removes any pending run, so a reply arriving after a stop does not restart the loop.
 */
package com.mitabex.tripInProgress;

import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;
import com.mitabex.R;
import com.mitabex.interfaces.APIResult;
import com.mitabex.util.CallBack;
import com.mitabex.util.NC;
import com.mitabex.util.googleApi.model.DirectionModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InProgressPresenter implements InProgressContract.Presenter {
    private InProgressContract.View view;
    private InProgressContract.Model model;
    /**
     * travelStatus is written both by start and by each poll reply.
     */
    private int travelStatus, tripId;
    /**
     * Created with no Looper argument, so it posts to the thread that constructs the presenter
     * (the activity's onCreate).
     */
    private Handler passengerHandle = new Handler();
    private Runnable passengerRunnable = new Runnable() {
        @Override
        public void run() {
            getPassengerUpdate();
        }
    };
    private boolean isPassengerApiCall;
    private LatLng previousLocation;
    private APIResult passengerCallbck = new APIResult() {
        @Override
        public void getResult(boolean success, String response) {
            // A failed call ends polling, because callPassengerUpdate is reached only on success.
            if (success) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // A reply without multi_trips, or with an empty array, updates nothing but
                    // still schedules the next poll.
                    if (jsonObject.has("multi_trips")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("multi_trips");
                        if (jsonArray.length() > 0) {
                            // Only the first trip in the array is shown.
                            JSONObject trip = jsonArray.getJSONObject(0);
                            travelStatus = trip.getInt("status");
                            LatLng latLng = new LatLng(trip.getDouble("driver_latitute"), trip.getDouble("driver_longtitute"));
                            // Read as a double and converted to float through its string form, for
                            // example 87.25 becomes 87.25f; a missing bearing gives 0.
                            float bearing = trip.has("bearing") ? Float.parseFloat(String.valueOf(trip.getDouble("bearing"))) : 0;
                            System.out.println("Inprogress_res::lat::"+trip.getDouble("driver_latitute")+"Long::"+trip.getDouble("driver_longtitute")+"Bearing::"+bearing);
                            view.travelStausUpdate(travelStatus, trip, latLng, bearing, false);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is printed, and polling still continues through the next
                    // line.
                    e.printStackTrace();
                }
                callPassengerUpdate();
            }
        }
    };
    private CallBack<DirectionModel> routesCallback = new CallBack<DirectionModel>() {
        @Override
        public void success(DirectionModel routesModelClass) {
            // Only a status of "OK" reaches the view; response and connection failures are
            // ignored.
            if (routesModelClass.status.equals("OK"))
                view.routeMapResponse(routesModelClass);
        }

        @Override
        public void responseFailure(DirectionModel routesModelClass) {

        }

        @Override
        public void connectionFailure(Throwable t) {

        }
    };

    InProgressPresenter(InProgressContract.View view, InProgressContract.Model model, int tripId) {
        this.view = view;
        this.model = model;
        this.tripId = tripId;
        // The view gets its presenter here, so the activity never calls setPresenter itself.
        view.setPresenter(this);
    }

    private void callPassengerUpdate() {
        // Schedules the next poll 4000 ms out, only while polling is enabled.
        if (passengerHandle != null && isPassengerApiCall)
            passengerHandle.postDelayed(passengerRunnable, 4000);
    }

    @Override
    public void start() {
        model.getTripDetail(tripId, new APIResult() {
            @Override
            public void getResult(boolean success, String response) {
                if (success) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        // Any status other than 1 shows the server's message and starts no
                        // polling.
                        if (jsonObject.getInt("status") == 1) {
                            JSONObject detail = jsonObject.getJSONObject("detail");
                            travelStatus = detail.getInt("travel_status");
                            if (travelStatus == 4) {
                                view.moveToScreen(1);
                            } else {
                                // The flag is set before callPassengerUpdate because that method
                                // schedules nothing while it is false.
                                isPassengerApiCall = true;
                                callPassengerUpdate();
                                view.updateDisplay(detail);
                            }
                        } else {
                            view.showMessage(0, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed detail call starts no polling either.
                    view.showMessage(0, NC.getString(R.string.server_con_error));
                }
            }
        });
    }

    @Override
    public void cancelRide(String remarks) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", tripId);
            jsonObject.put("remarks", remarks);
            model.cancelRide(jsonObject, new APIResult() {
                @Override
                public void getResult(boolean success, String response) {
                    if (success) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            // Status 2 is reported with code 120 and any other status with code 0,
                            // both carrying the server's message.
                            if (jsonObject.getInt("status") == 2) {
                                view.showMessage(120, jsonObject.getString("message"));
                            } else {
                                view.showMessage(0, jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        view.showMessage(0, NC.getString(R.string.server_con_error));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopAll() {
        // Removing the callback cancels only a pending run; clearing the flag keeps a reply
        // already in flight from scheduling another.
        passengerHandle.removeCallbacks(passengerRunnable);
        isPassengerApiCall = false;
    }

    @Override
    public void getDirection(String from, String to) {
        // Passes 0 as the time argument to the route lookup.
        model.callRouteApi(from, to, 0, routesCallback);
    }

    @Override
    public String getStringSession(String key) {
        return model.getStringSession(key);
    }

    private void getPassengerUpdate() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", tripId);
            // Every poll sends these same fixed values; only trip_id comes from the presenter's
            // state.
            jsonObject.put("request_type", "0");
            jsonObject.put("drop_lat", 0);
            jsonObject.put("drop_long", 0);
            jsonObject.put("drop_location_name", "");
            jsonObject.put("multi_tripID", "");
            model.tripUpdate(jsonObject, passengerCallbck);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
