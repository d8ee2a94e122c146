/*
 * Turns coordinates into a readable address and calls the Google Maps web services for place
 * details, reverse geocoding, directions, distance matrix and autocomplete. A reverse lookup first
 * runs the platform Geocoder on a background AsyncTask. When that gives no address lines, it falls
 * back to the web geocode endpoint, and both paths end in passInformation, which fills a
 * seven-slot array for the listener. Coordinates, address parts and that array are instance state
 * shared by these paths, and a new lookup cancels the pending Geocoder task and clears the
 * previous address. Each web request reads the key lazily from the session and passes its URL
 * through TaxiUtil.hostOverride; place details, geocode and directions calls are kept in apiCalls
 * so cancelAllApiIfRunning can stop them.
 */
package com.mitabex.util.googleApi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.mitabex.service.CoreClient;
import com.mitabex.service.RetrofitCallbackClass;
import com.mitabex.service.ServiceGenerator;
import com.mitabex.util.AppController;
import com.mitabex.util.CallBack;
import com.mitabex.util.Logger;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.googleApi.model.AutoCompleteResponse;
import com.mitabex.util.googleApi.model.DirectionModel;
import com.mitabex.util.googleApi.model.DistanceMatrixResponse;
import com.mitabex.util.googleApi.model.PlaceDetailsResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoogleApiUtil {

    private AppController controller;

    private Geocoder geocoder;
    /**
     * Coordinates of the current lookup, read by the background task and the web fallback. They
     * start at 0.0, but the empty cityName keeps a first call at 0,0 from counting as a repeat.
     */
    private double lat = 0.0, lng = 0.0;
    /**
     * Replaced on every geoCoderToAdressInit call, including the early-answer path, so only the
     * latest caller hears results.
     */
    private CallBack<String[]> listener;
    /**
     * Address parts of the last lookup, copied into result by passInformation; isoCountry only
     * caches the session's country code for autocomplete.
     */
    private String prefixAddress = "", cityName = "", townShip = "", country = "", isoCountry = "";
    private boolean isTownShip, isAirport;
    private static final String TAG = GoogleApiUtil.class.getName();
    private CoreClient restApiClient;
    private String googleKey;
    private static final String GOOGLE_API = "maps.googleapis.com";
    /**
     * Slots: 0 address, 1 city, 2 township, 3 latitude, 4 longitude, 5 country, 6 "true" or
     * "false" for airport. The same array is handed to the listener on every lookup and
     * overwritten by the next, so a listener that keeps it sees later values unless it copies it.
     */
    private String[] result = new String[7];
    /**
     * A Vector, so adds, removes and the clear in cancelAllApiIfRunning are synchronized with each
     * other.
     */
    private Vector<Call> apiCalls = new Vector<>();
    /**
     * The current Geocoder task; null before the first lookup and after cancelAllApiIfRunning.
     */
    private GeoCoderAddressAsyn addressAsyn;

    public GoogleApiUtil() {
        controller = AppController.getInstance();
        restApiClient = new ServiceGenerator(controller, true).createService(CoreClient.class);
    }

    /**
     * Answers at once from the stored fields when the coordinates match the last lookup and a city
     * (plus a township when isTownShip) is known. Example: two calls with 12.5, 77.6 and
     * isTownShip false; if the first found a city, the second calls passInformation immediately
     * and starts no task.
     */
    public void geoCoderToAdressInit(Context context, CallBack<String[]> listener, double lat, double lng, boolean isTownShip) {
        this.listener = listener;
        // Coordinates are compared exactly, so any difference, however small, starts a new lookup.
        if (lat == this.lat && lng == this.lng &&
                ((!TextUtils.isEmpty(cityName) && !isTownShip) || (!TextUtils.isEmpty(cityName) && isTownShip && !TextUtils.isEmpty(townShip)))) {
            passInformation(lat, lng, true);
            return;
        }
        this.lat = lat;
        this.lng = lng;
        this.isTownShip = isTownShip;
        // New coordinates: nothing of the last place's address carries over to them.
        prefixAddress = cityName = townShip = "";
        isAirport = false;
        // Created once, with the first context and an English locale; later contexts are not used
        // for it.
        if (geocoder == null) geocoder = new Geocoder(context, Locale.ENGLISH);
        if (addressAsyn == null) {
            addressAsyn = new GeoCoderAddressAsyn(this);
        } else {
            // A cancelled AsyncTask does not run onPostExecute, so the older lookup cannot report
            // to the new listener. An AsyncTask can execute only once, hence a fresh instance each
            // time.
            addressAsyn.cancel(true);
            addressAsyn = null;
            addressAsyn = new GeoCoderAddressAsyn(this);
        }
        addressAsyn.execute();
    }

    /**
     * isSuccess only picks the listener method; a failure still carries whatever the fields hold,
     * such as an empty address after the reset plus the requested coordinates.
     */
    private void passInformation(double lat, double lng, boolean isSuccess) {
        result[0] = prefixAddress;
        result[1] = cityName;
        result[2] = townShip;
        result[3] = String.valueOf(lat);
        result[4] = String.valueOf(lng);
        result[5] = country;
        // isAirport may already be set by the web geocoder's types; it is cleared for each new
        // lookup.
        if (!isAirport) {
            // Example: an address line "Terminal 2, City Airport Road" lowercases to contain
            // "airport", so slot 6 becomes "true".
            isAirport = prefixAddress.toLowerCase().contains("airport");
        }
        result[6] = String.valueOf(isAirport);
        Logger.i(TAG, "List:" + Arrays.toString(result));
        if (isSuccess) {
            listener.success(result);
        } else {
            listener.responseFailure(result);
        }
    }

    /**
     * Holds the outer instance and reads its geocoder, lat and lng when it runs, then writes the
     * address fields back before reporting.
     */
    private static class GeoCoderAddressAsyn extends AsyncTask<Void, LatLng, List<Address>> {
        private GoogleApiUtil googleApiUtil;

        GeoCoderAddressAsyn(GoogleApiUtil googleApiUtil) {
            this.googleApiUtil = googleApiUtil;

        }

        @Override
        protected List<Address> doInBackground(Void... params) {
            try {
                return googleApiUtil.geocoder.getFromLocation(googleApiUtil.lat, googleApiUtil.lng, 1);
            } catch (IOException | IllegalArgumentException ignored) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            super.onPostExecute(addresses);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                // cityName and townShip are emptied for each new lookup, so they take this place's
                // locality. The township is read only when requested.
                if (TextUtils.isEmpty(googleApiUtil.cityName)) {
                    googleApiUtil.cityName = address.getLocality();
                }
                if (TextUtils.isEmpty(googleApiUtil.townShip) && googleApiUtil.isTownShip) {
                    googleApiUtil.townShip = address.getSubLocality();
                }

                // Overwritten on every Geocoder result, unlike cityName and townShip, which are
                // only filled when empty.
                googleApiUtil.country = address.getCountryName();

                // getMaxAddressLineIndex is -1 when there are no lines, and then prefixAddress
                // stays empty. Lines "1 Main St" and "Springfield" (index 1) join as
                // "1 Main St, Springfield".
                int index = address.getMaxAddressLineIndex();
                StringBuilder stringBuilder = new StringBuilder();
                if (index != -1) {
                    for (int i = 0; i <= index; i++) {
                        stringBuilder.append(address.getAddressLine(i));
                        if (index != i) {
                            stringBuilder.append(", ");
                        }
                    }
                    googleApiUtil.prefixAddress = stringBuilder.toString();
                }
                Logger.i(TAG, googleApiUtil.prefixAddress + googleApiUtil.cityName + "," + googleApiUtil.townShip);
                // No address lines means the web geocoder is asked; the locality found here stays
                // in cityName unless parseCityTown finds an administrative area.
                if (TextUtils.isEmpty(googleApiUtil.prefixAddress)) {
                    googleApiUtil.getAddressFromApi(googleApiUtil.lat, googleApiUtil.lng);
                } else {
                    googleApiUtil.passInformation(googleApiUtil.lat, googleApiUtil.lng, true);
                }

            } else {
                googleApiUtil.getAddressFromApi(googleApiUtil.lat, googleApiUtil.lng);
            }
        }
    }

    /**
     * Get place detail from place id.
     *
     * @param placeId  for a place.
     * @param listener call back listener.
     */
    public void getDetailsFromPlaceId(String placeId, final CallBack<PlaceDetailsResponse> listener) {
        // Builds the place/details/json path on GOOGLE_API with placeid and key query parameters,
        // which Uri.Builder percent-encodes.
        String urlBuilder = new Uri.Builder()
                .scheme("https")
                .authority(GOOGLE_API)
                .appendPath("maps")
                .appendPath("api")
                .appendPath("place")
                .appendPath("details")
                .appendPath("json")
                .appendQueryParameter("placeid", placeId)
                .appendQueryParameter("key", getGoogleKey())
                .toString();
        urlBuilder = TaxiUtil.hostOverride(urlBuilder, controller);
        Call<PlaceDetailsResponse> placeDetailFromPlaceIdApi = restApiClient.getPlaceDetailFromPlaceIdApi(urlBuilder);
        placeDetailFromPlaceIdApi.enqueue(new RetrofitCallbackClass<>(controller, new Callback<PlaceDetailsResponse>() {
            @Override
            public void onResponse(Call<PlaceDetailsResponse> call, Response<PlaceDetailsResponse> response) {
                PlaceDetailsResponse body = response.body();
                // HTTP errors, an empty body and network failures all reach the listener as
                // responseFailure(null), so it cannot tell them apart.
                if (body != null && response.isSuccessful()) {
                    listener.success(body);
                } else {
                    listener.responseFailure(null);
                }
            }

            @Override
            public void onFailure(Call<PlaceDetailsResponse> call, Throwable t) {
                listener.responseFailure(null);
            }
        }));
        apiCalls.add(placeDetailFromPlaceIdApi);
    }

    /**
     * lat and lng are final parameters captured by the callback, so the result reports the
     * coordinates that were requested even if the fields change meanwhile.
     */
    private void getAddressFromApi(final double lat, final double lng) {
        String urlBuilder = new Uri.Builder()
                .scheme("https")
                .authority(GOOGLE_API)
                .appendPath("maps")
                .appendPath("api")
                .appendPath("geocode")
                .appendPath("json")
                .appendQueryParameter("latlng", lat + "," + lng)
                .appendQueryParameter("key", getGoogleKey())
                .toString();
        urlBuilder = TaxiUtil.hostOverride(urlBuilder, controller);
        Call<ResponseBody> geocodeApi = restApiClient.getGeocodeApi(urlBuilder);
        geocodeApi.enqueue(new RetrofitCallbackClass<>(controller, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A missing body or malformed JSON ends in the catch, which reports a failure to
                // the listener.
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // A status other than "OK", such as "ZERO_RESULTS", or an empty results array
                    // is reported as a failure.
                    if (jsonObject.getString("status").equalsIgnoreCase("OK")) {
                        JSONArray results = jsonObject.getJSONArray("results");
                        if (results.length() > 0) {
                            JSONObject firstResult = results.getJSONObject(0);
                            // Replaces prefixAddress with the first result's text; an "airport"
                            // entry in its types sets isAirport, which passInformation then keeps.
                            prefixAddress = firstResult.getString("formatted_address");
                            if (firstResult.has("types")) {
                                JSONArray typeJSONArray = firstResult.getJSONArray("types");
                                for (int type = 0; type < typeJSONArray.length(); type++) {
                                    if (typeJSONArray.getString(type).equalsIgnoreCase("airport")) {
                                        isAirport = true;
                                        break;
                                    }
                                }
                            }
                            // Throws JSONException when address_components or a component's types
                            // is missing, which lands in the catch and reports a failure even
                            // though prefixAddress was already set.
                            parseCityTown(firstResult.getJSONArray("address_components"));
                            passInformation(lat, lng, true);
                        } else {
                            passInformation(lat, lng, false);
                        }
                    } else {
                        passInformation(lat, lng, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    passInformation(lat, lng, false);
                }
                // Removed after both success and parse failure.
                apiCalls.remove(call);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                passInformation(lat, lng, false);
            }
        }));
        apiCalls.add(geocodeApi);
    }

    /**
     * Two passes over the components. The first gathers every type so the preferred level can be
     * chosen; the second copies long_name from the components that match. Example: components
     * typed locality, administrative_area_level_2, administrative_area_level_1 and country give
     * cityName from the level_2 component, not the locality, and country from the last one.
     */
    private void parseCityTown(JSONArray jsonArray) throws JSONException {
        String[] checkCity = new String[]{"administrative_area_level_2", "administrative_area_level_1"};
        String[] checkSubLocality = new String[]{"sublocality_level_1", "sublocality_level_2"};
        ArrayList<String> arrayList = new ArrayList<>();
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            JSONArray typeJSON = jsonObject.getJSONArray("types");
            for (int j = 0; j < typeJSON.length(); j++) {
                arrayList.add(typeJSON.getString(j));
            }
        }
        String checkCityUse = "";
        // Level 2 is preferred over level 1, and sublocality level 1 over level 2; this pass
        // matches case-sensitively while the second ignores case.
        if (arrayList.contains(checkCity[0])) {
            checkCityUse = checkCity[0];
        } else if (arrayList.contains(checkCity[1])) {
            checkCityUse = checkCity[1];
        }

        String checkSubCityUse = "";
        if (arrayList.contains(checkSubLocality[0])) {
            checkSubCityUse = checkSubLocality[0];
        } else if (arrayList.contains(checkSubLocality[1])) {
            checkSubCityUse = checkSubLocality[1];
        }
        // If several components match, the last one wins. townShip is set here whether or not
        // isTownShip was requested, and cityName keeps the Geocoder's locality when no
        // administrative level was found.
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            JSONArray typeJSON = jsonObject.getJSONArray("types");
            for (int j = 0; j < typeJSON.length(); j++) {
                if (!TextUtils.isEmpty(checkCityUse) && typeJSON.getString(j).equalsIgnoreCase(checkCityUse)) {
                    cityName = jsonObject.getString("long_name");
                }
                if (!TextUtils.isEmpty(checkSubCityUse) && typeJSON.getString(j).equalsIgnoreCase(checkSubCityUse)) {
                    townShip = jsonObject.getString("long_name");
                }
                if ("country".equalsIgnoreCase(typeJSON.getString(j))) {
                    country = jsonObject.getString("long_name");
                }
            }
        }
    }

    /**
     * origin and destination go into the query as given, for example a "lat,lng" text or an
     * address.
     */
    public void getDirection(String origin, String destination, final long time, final CallBack<DirectionModel> callBack) {
        String urlBuilder = new Uri.Builder()
                .scheme("https")
                .authority(GOOGLE_API)
                .appendPath("maps")
                .appendPath("api")
                .appendPath("directions")
                .appendPath("json")
                .appendQueryParameter("origin", origin)
                .appendQueryParameter("destination", destination)
                .appendQueryParameter("key", getGoogleKey())
                .toString();
        urlBuilder = TaxiUtil.hostOverride(urlBuilder, controller);
        final Call<DirectionModel> directionsApi = restApiClient.getDirectionsApi(urlBuilder);
        directionsApi.enqueue(new RetrofitCallbackClass<>(controller, new Callback<DirectionModel>() {
            @Override
            public void onResponse(Call<DirectionModel> call, Response<DirectionModel> response) {
                DirectionModel directionModel = response.body();
                // Success needs an HTTP success, a body and status "ok" in any case. Another
                // status goes to responseFailure with the model so the caller can read it; an HTTP
                // error or empty body becomes connectionFailure with an IOException naming the
                // code, e.g. "directions HTTP 503".
                if (response.isSuccessful() && directionModel != null) {
                    if (directionModel.status.equalsIgnoreCase("ok")) {
                        callBack.success(directionModel);
                    } else {
                        callBack.responseFailure(directionModel);
                    }
                } else
                    callBack.connectionFailure(new IOException("directions HTTP " + response.code()));
                apiCalls.remove(call);
            }

            @Override
            public void onFailure(Call<DirectionModel> call, Throwable t) {
                // Removed before the callback so the list no longer holds a finished call.
                apiCalls.remove(call);
                callBack.connectionFailure(t);
            }
        }));
        apiCalls.add(directionsApi);
    }

    /**
     * Asks for metric units; outcomes map to the callback as in getDirection, e.g. "distance
     * matrix HTTP 500" for an HTTP error.
     */
    public void getDistanceMatrix(String origin, String destination, final CallBack<DistanceMatrixResponse> callBack) {
        String urlBuilder;
        urlBuilder = new Uri.Builder()
                .scheme("https")
                .authority(GOOGLE_API)
                .appendPath("maps")
                .appendPath("api")
                .appendPath("distancematrix")
                .appendPath("json")
                .appendQueryParameter("origins", origin)
                .appendQueryParameter("destinations", destination)
                .appendQueryParameter("units", "metric")
                .appendQueryParameter("key", getGoogleKey())
                .toString();
        urlBuilder = TaxiUtil.hostOverride(urlBuilder, controller);
        restApiClient.getDistanceMatrixApi(urlBuilder).enqueue(new RetrofitCallbackClass<>(controller, new Callback<DistanceMatrixResponse>() {
            @Override
            public void onResponse(Call<DistanceMatrixResponse> call, Response<DistanceMatrixResponse> response) {
                DistanceMatrixResponse distanceMatrixResponse = response.body();
                if (distanceMatrixResponse != null && response.isSuccessful()) {
                    if (distanceMatrixResponse.status.equalsIgnoreCase("ok")) {
                        callBack.success(distanceMatrixResponse);
                    } else {
                        callBack.responseFailure(distanceMatrixResponse);
                    }
                } else
                    callBack.connectionFailure(new IOException("distance matrix HTTP " + response.code()));
                apiCalls.remove(call);
            }

            @Override
            public void onFailure(Call<DistanceMatrixResponse> call, Throwable t) {
                apiCalls.remove(call);
                callBack.connectionFailure(t);
            }
        }));
    }

    /**
     * Cancelling the task keeps its onPostExecute from running, so neither the Geocoder nor the
     * web fallback reports for it. The tracked Retrofit calls are cancelled and the list is
     * emptied so a later cancel does not touch them again.
     */
    public void cancelAllApiIfRunning() {
        if (addressAsyn != null) {
            addressAsyn.cancel(true);
            addressAsyn = null;
        }
        for (Call apiCall : apiCalls) {
            apiCall.cancel();
        }
        apiCalls.clear();
    }

    /**
     * Returns the enqueued Call so the caller can cancel it, for example when the query text
     * changes. Results are limited to the session's country: iso "us" gives components
     * "country:us"; language is fixed to English.
     */
    public Call<AutoCompleteResponse> getAutoCompletePlace(String query, String location, String sessionToken,
                                                           final CallBack<AutoCompleteResponse> callBack) {
        String urlBuilder = new Uri.Builder()
                .scheme("https")
                .authority(GOOGLE_API)
                .appendPath("maps")
                .appendPath("api")
                .appendPath("place")
                .appendPath("autocomplete")
                .appendPath("json")
                .appendQueryParameter("location", location)
                .appendQueryParameter("input", query)
                .appendQueryParameter("language", "en")
                .appendQueryParameter("components", "country:" + getCountryIso())
                .appendQueryParameter("sessiontoken", sessionToken)
                .appendQueryParameter("key", getGoogleKey())
                .toString();
        urlBuilder = TaxiUtil.hostOverride(urlBuilder, controller);
        Call<AutoCompleteResponse> autoCompleteApi = restApiClient.getAutoCompleteApi(urlBuilder);
        autoCompleteApi.enqueue(new RetrofitCallbackClass<>(controller, new Callback<AutoCompleteResponse>() {
            @Override
            public void onResponse(Call<AutoCompleteResponse> call, Response<AutoCompleteResponse> response) {
                AutoCompleteResponse googleApi = response.body();
                if (googleApi != null && response.isSuccessful()) {
                    // The status must be exactly "OK" here, unlike directions and distance matrix,
                    // which ignore case.
                    if (googleApi.status.equals("OK")) {
                        callBack.success(googleApi);
                    } else {
                        callBack.responseFailure(googleApi);
                    }
                } else {
                    // Retrofit gives no parsed body for an unsuccessful HTTP response, so the
                    // callback usually receives null here.
                    callBack.responseFailure(googleApi);
                }
            }

            @Override
            public void onFailure(Call<AutoCompleteResponse> call, Throwable t) {
                callBack.connectionFailure(t);
            }
        }));
        return autoCompleteApi;
    }

    /**
     * Read from the session under "android_web_key" and cached once non-empty; while it is empty,
     * every request reads the session again.
     */
    private String getGoogleKey() {
        if (TextUtils.isEmpty(googleKey)) {
            googleKey = SessionSave.getSession("android_web_key", controller);
        }
        return googleKey;
    }

    /**
     * Same lazy caching as the key, from "country_iso_code"; used only by getAutoCompletePlace.
     */
    private String getCountryIso() {
        if (TextUtils.isEmpty(isoCountry)) {
            isoCountry = SessionSave.getSession("country_iso_code", controller);
        }
        return isoCountry;
    }
}
