/*
 * Defines the model-view-presenter split of the home screen, together with Component, through
 * which view code asks the hosting activity for location access. HomeActivity implements Component
 * and calls the presenter's start, callHomeSettings and stopLocationUpdate. It also calls the
 * view's attachActivity, onActivityResult, showMessage and getLocationAndShow. HomeModel is the
 * Model and answers through CallBack or APIResult rather than return values, except for the
 * session reads.
 */
package com.mitabex.limoHome;

import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.mitabex.BasePresenter;
import com.mitabex.BaseView;
import com.mitabex.data.FavList;
import com.mitabex.interfaces.APIResult;
import com.mitabex.limoHome.data.BookInfo;
import com.mitabex.limoHome.data.TripSelectionResponse;
import com.mitabex.util.CallBack;
import com.mitabex.util.googleApi.model.DirectionModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public interface HomeContract {

    /**
     * HomeActivity uses this as its content view, so implementations must also be Android Views.
     */
    interface View extends BaseView<Presenter> {

        void updateTripTypes(List<TripSelectionResponse.tripSelectionDetail> models, int bookingType, String defaultDistanceType);

        void moveToDefaultTripType(int pos);

        void getLocationAndShow();

        void setAddressForType(String address, int pos, boolean isAirport, boolean isAirportType);

        void callFavouriteListApi();

        void stopLocationUpdate();

        void zoomMap(LatLng first, LatLng second);

        void animateCamera(LatLng source);

        void openCarModelSelection(String carModelsJson, BookInfo bookInfo);

        void routeMapResponse(DirectionModel model, boolean isWayPointsPresent);

        void showMessage(int alertId, String message);

        void updateMenuInfo();

        void homeSettingUpdate(boolean isShow);

        void moveToProfileScreen(boolean flag, String object);

        /**
         * HomeActivity calls this right after setContentView and before the presenter exists.
         */
        void attachActivity(HomeActivity activity);

        /**
         * HomeActivity only passes results whose request code is not 100.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface Model {

        /**
         * In HomeModel, a call made while an earlier lookup is still queued replaces it, so only
         * the latest coordinates are resolved.
         */
        void decodeCoordinatesToAddress(CallBack<String[]> listener, double lat, double lng);

        String getStringSession(String key);

        void saveFavListSession(String key, ArrayList<FavList> list);

        void saveStringSession(String key, String value);

        void getHomeSettings(APIResult result);

        void callRouteApi(String source, String destination, long time, CallBack<DirectionModel> listener);

        /**
         * HomeModel adds passenger_id to the given object, so callers should expect their JSON to
         * be changed.
         */
        void esimateFare(JSONObject paramsFare, APIResult result);

        void getFavList(APIResult result);

        void getPassengerProfile(APIResult result);
    }

    interface Presenter extends BasePresenter {

        LatLng getCoordinates(int addressIndex);

        void getAddress(double latitude, double longitude, int addressIndex);

        void setCoordinate(LatLng latLng, int addressIndex);

        void setBookTime(Date date);

        String getStringSession(String key);

        int getInt(int key);

        void setInt(int key, int value);

        String getStringVal(int key);

        void setStringVal(int key, String value);

        void setStringSession(String key, String value);

        void callHomeSettings();

        void stopLocationUpdate();

        void setAddressForType(String address, int pos, boolean isAirport, boolean isAirportType);

        void getFavList();

        void directionAPIStatusHandle(String status);

        int getPassCount(int pos);

        int getLuggageCount(int pos);

        void setPassengerCount(int dropOffPosition, int passengerCount);

        void setLuggageCount(int dropOffPosition, int luggageCount);

        void calEstimate(int position);

        void setFlightNumber(boolean isArrival, String flightNumber);

        void setPlateName(boolean isArrival, String plateName);

        void callPassengerProfile();
    }

    interface Component {
        /**
         * HomeActivity checks fine-location permission and, once it is granted, calls the view's
         * getLocationAndShow.
         */
        void getLocationAndShow();
    }
}
