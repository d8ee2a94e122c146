/*
 * Holds the home booking screen's state and turns it into a fare estimate: pickup, drop and
 * current coordinates and addresses, booking time, passenger and luggage filters, flight number,
 * sign plate, notes and hourly length. Setting pickup or drop asks the model for a route once both
 * are known, and routesCallback keeps the first route's distance and minutes for the estimate.
 * callHomeSettings fills the hour range, passenger and luggage maxima and fare pricing type from
 * the server. calEstimate and callTripFareEstimationApi check the inputs, build the request JSON
 * and, on a reply with cars, pass the reply with cached car images added plus a BookInfo to the
 * view.
 */
package com.mitabex.limoHome;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitabex.R;
import com.mitabex.data.FavList;
import com.mitabex.interfaces.APIResult;
import com.mitabex.limoHome.data.BookInfo;
import com.mitabex.limoHome.data.TripSelectionResponse;
import com.mitabex.util.CallBack;
import com.mitabex.util.NC;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.googleApi.model.DirectionModel;
import com.mitabex.util.threadPool.CarModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePresenter implements HomeContract.Presenter {

    /**
     * Minimums start at 1, while the maximums stay 0 until callHomeSettings reads them.
     * getPassCount and getLuggageCount expose these as type 2 (minimum) and type 3 (maximum).
     */
    private int maxPassenger, minPassenger = 1, maxLuggages, minLuggages = 1;

    //hourly Rental
    private int hour, minHour, maxHour, farePricingType = 1;

    private HomeContract.View view;
    private HomeContract.Component homeComponent;
    private HomeContract.Model model;
    /**
     * directionApiStatus stays null until directionAPIStatusHandle is called. calEstimate treats
     * null as permission to estimate.
     */
    private String currLocAdd, pickAddress, dropAddress, notesStr, directionApiStatus;
    private LatLng currentLatLng, pickLatLng, dropLatLng;

    /**
     * bookTime starts as construction time and is already used as the route departure time.
     * isPickTimeSet stays false until setBookTime, and until then the estimate stops with message
     * code 155.
     */
    private Date bookTime = new Date();
    /**
     * isAirport follows only the pickup address, set in setAddressForType.
     */
    private boolean isPickTimeSet = false, isSignPlateChecked = false, isHour, isAirport;

    /**
     * Both stay 0 until a route reply with status OK and at least one route arrives, and they keep
     * the last good values afterwards. They feed total_distance_in_km and, when no hour is set,
     * total_min.
     */
    private double dirDistanceInKm, dirTimeInMins;
    /**
     * 0 means no filter: the request then sends an empty string instead of a count.
     */
    private int passengerCount, luggagesCount;
    /**
     * Both are null until their setters run, and the setters store an empty string when the box is
     * unchecked.
     */
    private String flightNumber, plateName;

    /**
     * The presenter registers itself with the view here, so the view can call back as soon as it
     * is built.
     */
    HomePresenter(HomeContract.View view, HomeContract.Component homeComponent, HomeContract.Model model) {
        this.view = view;
        this.view.setPresenter(this);
        this.homeComponent = homeComponent;
        this.model = model;
    }

    @Override
    public void start() {
        homeComponent.getLocationAndShow();
        view.updateMenuInfo();
    }

    @Override
    public LatLng getCoordinates(int id) {
        // Returns null for an unknown id or for a point not yet set.
        switch (id) {
            case TaxiUtil.PICK_UP:
                return pickLatLng;
            case TaxiUtil.DROP:
                return dropLatLng;
            case TaxiUtil.CURRENT_LOC:
                return currentLatLng;
        }
        return null;
    }

    @Override
    public void setCoordinate(LatLng coordinate, int id) {
        // Pickup and drop changes both request a new route and re-zoom the map, even when the
        // other point is still null. The current location is only stored.
        switch (id) {
            case TaxiUtil.PICK_UP:
                pickLatLng = coordinate;
                getDirections();
                view.zoomMap(pickLatLng, dropLatLng);
                break;
            case TaxiUtil.DROP:
                dropLatLng = coordinate;
                getDirections();
                view.zoomMap(pickLatLng, dropLatLng);
                break;
            case TaxiUtil.CURRENT_LOC:
                currentLatLng = coordinate;
                break;
        }
    }

    /**
     * Runs only once both points exist. Each point is sent as "latitude,longitude", for example
     * "12.9,77.6", with bookTime in milliseconds as departure time. The reply arrives later in
     * routesCallback.
     */
    private void getDirections() {
        if (pickLatLng != null && dropLatLng != null) {
            String pickPlace = pickLatLng.latitude + "," + pickLatLng.longitude,
                    dropPlace = dropLatLng.latitude + "," + dropLatLng.longitude;
            model.callRouteApi(pickPlace, dropPlace, bookTime.getTime(), routesCallback);
        }
    }

    @Override
    public void getAddress(double latitude, double longitude, final int id) {
        // Reads the address from index 0 and the airport flag from index 6, which counts as true
        // only if it equals "true" ignoring case. Failures are ignored, so the stored address
        // stays as it was.
        model.decodeCoordinatesToAddress(new CallBack<String[]>() {
            @Override
            public void success(String[] value) {
                setAddressForType(value[0], id, value[6].equalsIgnoreCase("true"), false);
            }

            @Override
            public void responseFailure(String[] value) {

            }

            @Override
            public void connectionFailure(Throwable e) {

            }
        }, latitude, longitude);
    }

    @Override
    public String getStringSession(String stringType) {
        return model.getStringSession(stringType);
    }

    @Override
    public void setStringSession(String stringType, String stringValue) {
        model.saveStringSession(stringType, stringValue);
    }

    @Override
    public void setFlightNumber(boolean isChecked, String flightNo) {
        // An unchecked flight box clears the number to an empty string, which skips flight
        // validation in callTripFareEstimationApi.
        if (isChecked) {
            flightNumber = flightNo;
        } else {
            flightNumber = "";
        }
    }

    @Override
    public void setPlateName(boolean isSignPlate, String plateNameIs) {
        // The checked flag is stored together with the name, because the estimate rejects a
        // checked plate whose name is empty.
        isSignPlateChecked = isSignPlate;
        if (isSignPlateChecked) {
            plateName = plateNameIs;
        } else {
            plateName = "";
        }
    }

    @Override
    public void directionAPIStatusHandle(String status) {
        // Once a status is stored, calEstimate proceeds only when it is exactly "OK".
        directionApiStatus = status;
    }

    @Override
    public void setAddressForType(String address, int id, boolean isAirportData, boolean isAirportType) {
        // The first pickup address also becomes currLocAdd, the booked location, and later pickups
        // don't replace it unless it is empty. Ids other than pickup and drop are only forwarded
        // to the view.
        switch (id) {
            case TaxiUtil.PICK_UP:
                if (TextUtils.isEmpty(currLocAdd)) {
                    currLocAdd = address;
                }
                pickAddress = address;
                isAirport = isAirportData;
                break;
            case TaxiUtil.DROP:
                dropAddress = address;
                break;
        }
        view.setAddressForType(address, id, isAirportData, isAirportType);
    }

    @Override
    public void calEstimate(final int tripType) {
        // Without a pickup point nothing happens and no message is shown.
        if (pickLatLng == null) {
            return;
        }
        // Pricing type 2 needs a drop point. The default type 1 allows an estimate without one.
        if (farePricingType == 2) {
            if (dropLatLng == null) {
                view.showMessage(0, NC.getString(R.string.select_the_drop_location));
                return;
            }
        }
        // Before any route status is stored, the estimate is attempted anyway.
        if (directionApiStatus != null) {
            if (directionApiStatus.equals("OK")) {
                callTripFareEstimationApi(tripType);
            } else {
                view.showMessage(0, NC.getActivity().getString(R.string.could_not_calculate_driving_locations));
            }
        } else {
            callTripFareEstimationApi(tripType);
        }
    }

    public void callTripFareEstimationApi(final int tripType) {
        // With no flight number this 4-element default makes both flight fields go out as empty
        // strings.
        String[] flightNo = new String[4];
        if (!TextUtils.isEmpty(flightNumber)) {
            // Splitting on whitespace turns "AB 123" into ["AB","123"], sent as flightcode AB and
            // flightno 123. "AB123" gives one token and is rejected. " 123" gives ["","123"] and
            // is rejected because the code part is empty. Three or more tokens pass, but both
            // fields are then sent empty.
            flightNo = flightNumber.split("\\s+");
            if (flightNo.length == 1) {
                view.showMessage(0, NC.getActivity().getString(R.string.check_flight_no));
                return;
            } else if (flightNo.length == 2 && (TextUtils.isEmpty(flightNo[0]))) {
                view.showMessage(0, NC.getActivity().getString(R.string.check_flight_no));
                return;
            }
        }
        if (isSignPlateChecked && plateName.equalsIgnoreCase("")) {
            view.showMessage(0, NC.getActivity().getString(R.string.plate_validation));
            return;
        }
        if(!isPickTimeSet){
            view.showMessage(155, "");
            return;
        }

        // Trip type 2 needs an hour count, and code 156 asks the view to prompt for it.
        if(tripType == 2 && hour == 0){
            view.showMessage(156, "");
            return;
        }

        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("pickup_longitude", pickLatLng.longitude);
            reqObj.put("pickup_latitude", pickLatLng.latitude);
            if (dropLatLng != null) {
                reqObj.put("drop_latitude", dropLatLng.latitude);
                reqObj.put("drop_longitude", dropLatLng.longitude);
            } else {
                reqObj.put("drop_latitude", "");
                reqObj.put("drop_longitude", "");
            }
            // 12-hour clock with an English AM/PM marker, so the text does not depend on the
            // device locale.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH);
            reqObj.put("pickup_time", format.format(bookTime));
            // With an hour set, minutes come from the hours, for example 3 hours gives 180.
            // Otherwise the route minutes are used.
            reqObj.put("total_min", hour == 0 ? dirTimeInMins : TimeUnit.HOURS.toMinutes(hour));
            reqObj.put("airport_pickup", isAirport ? 1 : 0);
            reqObj.put("trip_type", tripType);
            reqObj.put("device_type", "1");
            reqObj.put("total_distance_in_km", dirDistanceInKm);

            reqObj.put("filter_seat", passengerCount == 0 ? "" : passengerCount);
            reqObj.put("filter_luggage", luggagesCount == 0 ? "" : luggagesCount);
            // Any passenger or luggage filter adds a limit of 100 models. With no filters all
            // three fields are empty strings.
            reqObj.put("model_limit", (passengerCount == 0 && luggagesCount == 0) ? "" : "100");

            if (flightNo.length == 2)
                reqObj.put("flightcode", TextUtils.isEmpty(flightNo[0]) ? "" : flightNo[0]);
            else
                reqObj.put("flightcode", "");

            if (flightNo.length == 2)
                reqObj.put("flightno", TextUtils.isEmpty(flightNo[1]) ? "" : flightNo[1]);
            else
                reqObj.put("flightno", "");

            // The reply is handled later. Pickup, drop, addresses and flags are read from the
            // fields as they are at that time, while pickup time, distance and minutes are read
            // back from reqObj so they match what was sent.
            model.esimateFare(reqObj, new APIResult() {
                @Override
                public void getResult(boolean isSuccess, String response) {
                    if (isSuccess) {
                        try {
                            JSONObject jObject = new JSONObject(response);
                            // Status 1 with rows opens model selection, and with no rows shows the
                            // no-car message. Statuses 4 and -4 both show code 4, -10 keeps its
                            // own code, and any other status shows code 0. A failed call or a JSON
                            // error shows nothing.
                            if (jObject.getInt("status") == 1) {
                                if (jObject.getJSONArray("detail").length() > 0) {
                                    BookInfo bookInfo = new BookInfo();
                                    bookInfo.setPickupLatitude(pickLatLng.latitude);
                                    bookInfo.setPickupLongitude(pickLatLng.longitude);
                                    bookInfo.setPickupPlace(pickAddress);

                                    // No current location yet (no fix, or refused): the booked
                                    // coordinates stay zero.
                                    if (currentLatLng != null) {
                                        // Without a current location the booked coordinates keep
                                        // whatever BookInfo holds by default.
                                        bookInfo.setBookedLatitude(currentLatLng.latitude);
                                        bookInfo.setBookedLongitude(currentLatLng.longitude);
                                    }
                                    bookInfo.setBookedLocation(currLocAdd);

                                    bookInfo.setFlightNumber(flightNumber);
                                    bookInfo.setSignPlateName(plateName);
                                    bookInfo.setFarePricingType(farePricingType);
                                    bookInfo.setManualPriceAdvanceAmt("0");
                                    if (dropLatLng != null) {
                                        bookInfo.setDropupLatitude(dropLatLng.latitude);
                                        bookInfo.setDropupLongitude(dropLatLng.longitude);
                                        bookInfo.setDropupPlace(dropAddress);
                                    }
                                    bookInfo.setAdvancePaymentSetting(jObject.getInt("advance_payment_option"));
                                    bookInfo.setPickupTime(reqObj.getString("pickup_time"));
                                    bookInfo.setNotes(notesStr);
                                    bookInfo.setTripType(tripType);
                                    bookInfo.setApproxDistance(reqObj.getDouble("total_distance_in_km"));
                                    // getInt truncates the double minute count, so 12.7 minutes is
                                    // stored as 12.
                                    bookInfo.setApproxDuration(reqObj.getInt("total_min"));

                                    // The cached model_details (none before the core config saved
                                    // them) are indexed by modelId. Detail rows whose model_id is
                                    // not cached keep the image fields of the reply.
                                    List<CarModel> modelDetails = new Gson().fromJson(model.getStringSession
                                            ("model_details"), new TypeToken<ArrayList<CarModel>>() {
                                    }.getType());
                                    if (modelDetails == null) modelDetails = new ArrayList<>();
                                    // Keyed by modelId. If two cached models share an id, the
                                    // later one wins.
                                    SparseArray<CarModel> carModelSparseArray = new SparseArray<>();
                                    for (CarModel carModel : modelDetails) {
                                        carModelSparseArray.put(carModel.modelId, carModel);
                                    }

                                    JSONArray details = jObject.getJSONArray("detail");
                                    for (int i = 0, size = details.length(); i < size; i++) {
                                        JSONObject detail = details.getJSONObject(i);
                                        CarModel carModel = carModelSparseArray.get(detail.getInt("model_id"));
                                        if (carModel != null) {
                                            detail.put("large_image", carModel.carImage);
                                            detail.put("focus_image", carModel.focus);
                                            detail.put("unfocus_image", carModel.unFocus);
                                        }
                                    }
                                    // The reply goes to the view re-serialized, so it includes the
                                    // added image fields.
                                    view.openCarModelSelection(jObject.toString(), bookInfo);

                                } else {
                                    view.showMessage(0, NC.getActivity().getString(R.string.info_no_car));
                                }
                            } else if (jObject.getInt("status") == 4 || jObject.getInt("status") == -4)
                                view.showMessage(4, jObject.getString("message"));
                            else if (jObject.getInt("status") == -10)
                                view.showMessage(-10, jObject.getString("message"));
                            else view.showMessage(0, jObject.getString("message"));
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getFavList() {
        try {
            model.getFavList(new APIResult() {
                @Override
                public void getResult(boolean isSuccess, String response) {
                    ArrayList<FavList> favLists = new ArrayList<>();
                    if (isSuccess) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Clears the stored list before parsing, so a bad reply cannot leave
                            // an old list in place.
                            model.saveFavListSession("fav_list", favLists);
                            if (object.getInt("status") == 1) {
                                JSONArray details = object.getJSONArray("detail");
                                for (int i = 0, size = details.length(); i < size; i++) {
                                    String loaction_id = details.getJSONObject(i).getString("p_favourite_id");
                                    String place_name = details.getJSONObject(i).getString("p_favourite_place");
                                    String latitude = details.getJSONObject(i).getString("p_fav_latitude");
                                    String longtitude = details.getJSONObject(i).getString("p_fav_longtitute");
                                    String location_place = details.getJSONObject(i).getString("fav_loction_type");
                                    String location_place_id = details.getJSONObject(i).getString("fav_loction_type_id");
                                    int is_airport = details.getJSONObject(i).getInt("is_airport");
                                    // Every entry is built with 0 as the last constructor value.
                                    favLists.add(new FavList(loaction_id, place_name, latitude, longtitude,
                                            location_place, location_place_id, is_airport, 0));
                                }
                                model.saveFavListSession("fav_list", favLists);
                            } else {
                                model.saveFavListSession("fav_list", favLists);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            model.saveFavListSession("fav_list", favLists);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void stopLocationUpdate() {
        view.stopLocationUpdate();
    }

    @Override
    public void setBookTime(Date selectedDate) {
        // Only this setter marks the time as chosen, which the estimate requires.
        isPickTimeSet = true;
        bookTime = selectedDate;
    }

    @Override
    public void setStringVal(int type, String data) {
        // Only type 1, the notes, is kept. Other types are ignored.
        if (type == 1) {
            notesStr = data;
        }
    }

    @Override
    public String getStringVal(int type) {
        // Unknown types return an empty string. Type 1 returns null until notes are set.
        String stringData = "";
        if (type == 1) {
            stringData = notesStr;
        }
        return stringData;
    }

    @Override
    public void callHomeSettings() {
        // Required keys are read with getInt and getString, so a missing key throws. Fields read
        // before the throw keep their new values, and the view is told the settings failed.
        model.getHomeSettings((isSuccess, response) -> {
            if (isSuccess) {
                try {
                    JSONObject object = new JSONObject(response);
                    System.out.println("booking_settings_response:" + response);
                    setStringSession("wallet_setting", object.getString("passenger_wallet_enable"));

                    minHour = object.getInt("hourly_min_range");
                    maxHour = object.getInt("hourly_max_range");
                    view.callFavouriteListApi();

                    if (object.has("fare_pricing_type")) {
                        // Stays at the default 1 when the key is absent. optInt gives 0 when the
                        // value is not a number.
                        farePricingType = object.optInt("fare_pricing_type");
                    }
                    maxPassenger = object.getInt("max_model_passenger_size");
                    maxLuggages = object.getInt("max_model_luggage_size");

                    // Hourly mode is on only for "hourly_slab", ignoring case.
                    isHour = object.getString("service_types").equalsIgnoreCase("hourly_slab");

                    // Trip types reach the view only when the reply includes them, together with
                    // the default type and update stamp.
                    if (object.has("trip_type_details")) {
                        List<TripSelectionResponse.tripSelectionDetail> tripSelectionList = new Gson().fromJson(object.getJSONArray
                                ("trip_type_details").toString(), new TypeToken<List<TripSelectionResponse.tripSelectionDetail>>() {
                        }.getType());
                        view.updateTripTypes(tripSelectionList, object.getInt("default_trip_type"), object.getString("site_settings_updated_date"));
                    }

                } catch (JSONException e) {
                    view.homeSettingUpdate(false);
                    view.callFavouriteListApi();
                    e.printStackTrace();
                }

            } else {
                view.homeSettingUpdate(false);
                view.callFavouriteListApi();
            }
        });
    }

    @Override
    public int getInt(int type) {
        // Type 1 is the chosen hour, 2 the minimum and 3 the maximum. Any other type returns 0.
        int value = 0;
        switch (type) {
            case 1:
                value = hour;
                break;
            case 2:
                value = minHour;
                break;
            case 3:
                value = maxHour;
                break;
        }
        return value;
    }

    @Override
    public int getPassCount(int type) {
        int passCount = 0;
        switch (type) {
            case 1:
                passCount = passengerCount;
                break;
            case 2:
                passCount = minPassenger;
                break;
            case 3:
                passCount = maxPassenger;
                break;
        }
        return passCount;
    }

    @Override
    public int getLuggageCount(int type) {
        int luggage = 0;
        switch (type) {
            case 1:
                luggage = luggagesCount;
                break;
            case 2:
                luggage = minLuggages;
                break;
            case 3:
                luggage = maxLuggages;
                break;
        }
        return luggage;
    }

    @Override
    public void setPassengerCount(int type, int passengerCount) {
        // Only type 1, the chosen count, can be set. The limits come only from callHomeSettings.
        if (type == 1) {
            this.passengerCount = passengerCount;
        }
    }

    @Override
    public void setLuggageCount(int type, int luggageCount) {
        // As with passengers, only type 1 is writable.
        if (type == 1) {
            this.luggagesCount = luggageCount;
        }
    }

    @Override
    public void callPassengerProfile() {
        // The raw result and success flag go straight to the view, which decides what to show.
        model.getPassengerProfile(new APIResult() {
            @Override
            public void getResult(boolean isSuccess, String response) {
                view.moveToProfileScreen(isSuccess, response);
            }
        });
    }

    @Override
    public void setInt(int type, int value) {
        // Only type 1, the chosen hour, is writable. The minimum and maximum come from the
        // settings call.
        if (type == 1) {
            hour = value;
        }
    }

    private CallBack<DirectionModel> routesCallback = new CallBack<DirectionModel>() {
        @Override
        public void success(DirectionModel directionModel) {
            // A status other than OK reaches no view method and leaves distance and minutes as
            // before. OK with no routes still reports success while keeping the old values.
            if (directionModel.status.equals("OK")) {
                if (directionModel.routes != null && directionModel.routes.size() > 0) {
                    // Only the first route counts, even when alternatives are returned.
                    dirDistanceInKm = directionModel.routes.get(0).getTotalDistanceInKm();
                    dirTimeInMins = directionModel.routes.get(0).getTotalDurationInToMins();
                }
                view.routeMapResponse(directionModel, true);
            }
        }

        @Override
        public void responseFailure(DirectionModel directionModel) {
            view.routeMapResponse(directionModel, false);
        }

        @Override
        public void connectionFailure(Throwable t) {
            // Connection failures are only printed, so the map and the stored route values stay
            // unchanged.
            System.out.println("connectionFailure:" + t.getMessage());
        }
    };
}
