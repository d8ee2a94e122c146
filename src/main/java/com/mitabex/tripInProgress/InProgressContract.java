/*
 * Declares the three roles of the in-progress trip screen in a model-view-presenter split. The
 * presenter is driven by the activity, calls the model for network and session work, and pushes
 * results back through the view methods. Model calls report asynchronously through APIResult or
 * CallBack instead of returning values.
 */
package com.mitabex.tripInProgress;

import com.google.android.gms.maps.model.LatLng;
import com.mitabex.BasePresenter;
import com.mitabex.BaseView;
import com.mitabex.interfaces.APIResult;
import com.mitabex.util.CallBack;
import com.mitabex.util.googleApi.model.DirectionModel;

import org.json.JSONObject;

public interface InProgressContract {
    interface Presenter extends BasePresenter {

        /**
         * Must end the repeating trip update so no further poll results reach the view after the
         * screen stops.
         */
        void stopAll();

        void getDirection(String origin, String destination);

        String getStringSession(String key);

        void cancelRide(String remarks);
    }

    interface View extends BaseView<Presenter> {
        void attachActivity(InProgressActivity activity);

        void updateDisplay(JSONObject jsonObject);

        /**
         * The presenter passes code 120 for a cancellation reply with status 2 and code 0 for
         * every other message and error.
         */
        void showMessage(int code, String message);

        void routeMapResponse(DirectionModel routesModelClass);

        /**
         * The presenter always passes false for isFirst.
         */
        void travelStausUpdate(int travelStatus, JSONObject jsonObject, LatLng latLng, float bearing, boolean isFirst);

        void callDriver();

        /**
         * The presenter calls this with 1 when the trip detail reports travel_status 4.
         */
        void moveToScreen(int screen);

    }

    interface Model {

        void getTripDetail(int id, APIResult apiResult);

        void cancelRide(JSONObject jsonObject, APIResult apiResult);

        /**
         * InProgressModel adds passenger_id to the given object before sending it.
         */
        void tripUpdate(JSONObject jsonObject, APIResult apiResult);

        void callRouteApi(String from, String to, long time, CallBack<DirectionModel> callback);

        void closeAllApiInstance();

        String getStringSession(String key);

    }
}
