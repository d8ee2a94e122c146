/*
 * Takes a signed-in passenger, placed by the GPS provider near Times Square, through the booking
 * flow. HomeActivity collects pickup, drop, time, people, trip type and notes, with
 * PlacePickerActivity choosing places. CarModelsActivity picks the model, and the flow ends in
 * TripHistory or PaymentActivity. The @Before method stores the passenger both in server.store and
 * in the session, and home opens the home screen after running the core config service. pick,
 * setPickupTime and chooseCount drive the inputs, stepping the clock past the one-second tap
 * guard. Most tests end by reading the single booking the server stored, or the screen the flow
 * stopped on.
 */
package com.mitabex.limoHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.navigation.NavigationView;
import com.mitabex.AppTest;
import com.mitabex.ModelsBrowsePage.BrowseActivity;
import com.mitabex.PlacePickerActivity;
import com.mitabex.ProfileActivity;
import com.mitabex.R;
import com.mitabex.SplashActivity;
import com.mitabex.limoCarmodels.CarModelsActivity;
import com.mitabex.payment.PaymentActivity;
import com.mitabex.service.BackgroundCoreConfig;
import com.mitabex.tripHistory.TripHistory;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.shawnlin.numberpicker.NumberPicker;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/** J6-J11: home, places, trip options, estimate, car models, booking, browsing the models. */
public class HomeTest extends AppTest {

    /**
     * Kept so that tests can add favourites or a profile picture to the stored passenger after
     * setup.
     */
    private JSONObject passenger;

    @Before
    public void signedInNearTimesSquare() throws Exception {
        // The name is stored in lower case; the screens show it as "Ann lee".
        passenger = new JSONObject().put("id", server.store.newId()).put("salutation", "Ms").put("name", "ann lee")
                .put("email", "ann@example.com").put("password", "secret1").put("phone", "5550100")
                .put("country_code", "+1").put("profile_image", "").put("login_from", "1").put("verified", "1");
        server.store.passengers.put(passenger.getString("id"), passenger);
        SessionSave.saveSession("walk_through_shown", "1", app);
        SessionSave.saveSession("Id", passenger.getString("id"), app);
        SessionSave.saveSession("Email", "ann@example.com", app);
        SessionSave.saveSession("Phone", "5550100", app);
        SessionSave.saveSession("CountyCode", "+1", app);
        SessionSave.saveSession("ProfileName", "ann lee", app);
        // Fine location is granted and a fresh GPS fix is set as the last known location, so home
        // can fill the pickup without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager service = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7585);
        here.setLongitude(-73.9850);
        here.setTime(System.currentTimeMillis());
        shadowOf(service).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(service).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Home opened straight away, after the core config of an earlier start. */
    private HomeActivity home() {
        // Both the session and the static API_BASE_URL point at the server, as an earlier start
        // would leave them.
        SessionSave.saveSession("base_url", server.baseUrl(), app);
        // Marks the model browse page as seen, so home does not open BrowseActivity first.
        SessionSave.saveSession("model_browse_page_shown", "1", app);
        TaxiUtil.API_BASE_URL = server.baseUrl();
        // The core config service is started and settled first, so its results are stored before
        // HomeActivity reads the session.
        app.startService(new Intent(app, BackgroundCoreConfig.class));
        host.settle();
        HomeActivity home = host.start(HomeActivity.class);
        // Home counts as ready once the pickup field shows a place.
        assertTrue(host.waitUntil(() -> !text(home, R.id.tv_pick).isEmpty()));
        return home;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps pickup (tv_pick) or drop (tv_drop), searches and takes the row of the place. */
    private void pick(Activity home, String field, String search, String place) {
        // Advancing 1100 ms moves 100 ms past the one-second guard.
        host.advance(1100); // pickup, drop and the date share a one-second guard against double taps
        host.click(field);
        PlacePickerActivity picker = (PlacePickerActivity) host.current();
        host.type("edt_search", search);
        host.settle();
        chooseRow(picker.findViewById(R.id.rv_place), place); // the place goes back to home
        // Choosing a row finishes the picker and returns to the same HomeActivity instance.
        assertTrue(picker.isFinishing());
        assertEquals(home, host.current());
    }

    private void chooseRow(RecyclerView list, String startingWith) {
        // measure(0, 0) asks for an unspecified size. The layout at 1080 by 2000 pixels that
        // follows binds every row that fits.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView title = row.findViewById(R.id.tv_title);
            // Rows in the saved places list carry txt_address_name instead of tv_title.
            if (title == null) title = row.findViewById(R.id.txt_address_name);
            // The first row whose title starts with the text is clicked. If no row matches, the
            // test fails with that text in the message.
            if (title.getText().toString().startsWith(startingWith)) {
                row.performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("no row " + startingWith);
    }

    /** Tomorrow, at the time the time picker offers. */
    private void setPickupTime(HomeActivity home) {
        host.advance(1100);
        host.click("iv_date_picker");
        // Calling onDayOfMonthSelected with tomorrow's date picks the day directly, without
        // drawing the calendar.
        DatePickerDialog date = (DatePickerDialog) home.getFragmentManager().findFragmentByTag("");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        date.onDayOfMonthSelected(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        host.settle();
        // Picking the date opens the time picker, found under the same tag. Its OK button accepts
        // the offered time.
        DialogFragment time = (DialogFragment) home.getFragmentManager().findFragmentByTag("");
        assertTrue(time instanceof TimePickerDialog);
        time.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        host.settle();
    }

    private void chooseCount(String field, int count) {
        host.click(field);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.np_hours)).setValue(count);
        dialog.findViewById(R.id.btn_ok).performClick();
        host.settle();
    }

    private static GoogleMap map(HomeActivity home) throws Exception {
        // googleMap is private to HomeView, so reflection reads it from the HomeView that is the
        // content view's first child.
        Field field = HomeView.class.getDeclaredField("googleMap");
        field.setAccessible(true);
        return (GoogleMap) field.get(((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0));
    }

    private JSONObject onlyBooking() {
        // Fails unless the server holds exactly one booking, then returns it.
        assertEquals(1, server.store.bookings.size());
        return server.store.bookings.values().iterator().next();
    }

    @Test
    public void bookFromTheStartToTheTripsList() throws Exception {
        // Started from the splash with model_browse_page_shown unset, so the car models page
        // appears before home.
        host.start(SplashActivity.class);
        // the first location opens the car models once
        assertTrue(host.waitUntil(() -> host.current() instanceof BrowseActivity));
        assertTrue(host.screen().contains("Sedan"));
        host.click("Close");
        HomeActivity home = (HomeActivity) host.current();
        // Home is ready once the GPS fix has become a pickup starting with Times Square.
        assertTrue(host.waitUntil(() -> text(home, R.id.tv_pick).startsWith("Times Square")));
        assertEquals("Ann lee", text(home, R.id.menu_profile_name));

        pick(home, "tv_drop", "central park", "Central Park");
        assertEquals("Central Park, New York, NY 10024, USA", text(home, R.id.tv_drop));
        // A second drop replaces the first. The single polyline shows that the old route was
        // removed rather than kept beside the new one.
        pick(home, "tv_drop", "laguardia", "LaGuardia Airport");
        assertEquals("LaGuardia Airport, East Elmhurst, NY 11371, USA", text(home, R.id.tv_drop));
        assertEquals(1, map(home).getPolylines().size());

        // Continue without a time asks for the time
        host.advance(1100);
        // Without a pickup time, Continue opens the date picker instead of the car models.
        host.click("Continue");
        assertTrue(home.getFragmentManager().findFragmentByTag("") instanceof DatePickerDialog);
        ((DialogFragment) home.getFragmentManager().findFragmentByTag("")).dismiss();
        host.settle();

        setPickupTime(home);
        assertTrue(text(home, R.id.tv_pickup_time).startsWith("Pickup time:"));
        chooseCount("txt_home_people", 2);
        assertEquals("2", text(home, R.id.txt_home_people));
        host.click("Continue");

        CarModelsActivity models = (CarModelsActivity) host.current();
        String screen = host.screen();
        assertTrue(screen, screen.contains("Sedan") && screen.contains("SUV") && screen.contains("Limousine"));
        // The estimate shown, without its dollar sign, must match the approx_trip_fare stored on
        // the booking.
        String fare = text(models, R.id.txt_est_val).replace("$", "").trim();
        host.click("Confirm booking");

        // Confirm booking lands straight in TripHistory; this model has no payment step.
        assertTrue(host.current() instanceof TripHistory);
        JSONObject booking = onlyBooking();
        host.click("Accepted trips");
        assertTrue(host.screen(), host.waitUntil(() -> host.screen().contains("Trip ID# " + booking.optString("trip_id"))));
        assertEquals(passenger.getString("id"), booking.getString("passenger_id"));
        assertEquals("Sedan", booking.getString("model_name"));
        assertTrue(booking.getString("pickup_place").startsWith("Times Square"));
        assertTrue(booking.getString("drop_place").startsWith("LaGuardia Airport"));
        // The drop longitude is the chosen airport's, compared within 1e-4.
        assertEquals(-73.8740, booking.getDouble("drop_longitude"), 1e-4);
        assertEquals(fare, booking.getString("approx_trip_fare"));
        assertEquals("booked", booking.getString("status"));
    }

    @Test
    public void modelWithAnAdvanceGoesToPaymentAndSeatsFilterTheModels() throws Exception {
        HomeActivity home = home();
        pick(home, "tv_drop", "empire", "Empire State Building");
        setPickupTime(home);
        // Six people exclude any model with fewer seats.
        chooseCount("txt_home_people", 6);
        host.click("Continue");

        CarModelsActivity models = (CarModelsActivity) host.current();
        RecyclerView list = models.findViewById(R.id.recyclerView_car_models);
        assertEquals(2, list.getAdapter().getItemCount()); // the sedan seats only 4
        list.measure(0, 0);
        list.layout(0, 0, 1080, 300);
        // Tapping the row that is already selected opens its details instead of selecting it
        // again.
        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // the selected row again: its details
        assertEquals("SUV", text(models, R.id.bottom_car_type));
        // Spaces are stripped, so the advance reads "$10.0" however the view spaces it.
        assertEquals("$10.0", text(models, R.id.txt_adv_val).replace(" ", ""));
        host.click("lay_dismiss");
        host.click("Confirm booking");

        assertTrue(host.current() instanceof PaymentActivity);
        // This model asks an advance, so confirming goes to PaymentActivity with screenType 3 and
        // no booking is stored yet.
        assertEquals(3, host.current().getIntent().getIntExtra("screenType", 0));
        assertTrue(server.store.bookings.isEmpty());
    }

    @Test
    public void modelWithoutAnEstimateShowsItsDetailsWithoutOne() throws Exception {
        // The original estimate handler is kept so the wrapper below can reuse its reply.
        StandInServer.Call estimate = server.handler("trip_fare_estimation");
        server.on("trip_fare_estimation", req -> {
            JSONObject reply = new JSONObject(new String(estimate.handle(req).body, StandardCharsets.UTF_8));
            // Only the first model, the Sedan, loses its estimate; the rest of the reply is
            // unchanged.
            reply.getJSONArray("detail").getJSONObject(0).put("approx_fare_amt", "");
            return StandInServer.Reply.json(reply);
        });
        HomeActivity home = home();
        pick(home, "tv_drop", "empire", "Empire State Building");
        setPickupTime(home);
        host.click("Continue");

        CarModelsActivity models = (CarModelsActivity) host.current();
        RecyclerView list = models.findViewById(R.id.recyclerView_car_models);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 300);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Sedan", text(models, R.id.bottom_car_type));
        // With an empty estimate, the model details hide the estimate block.
        assertEquals(View.GONE, models.findViewById(R.id.estimate_fare_lay).getVisibility());
    }

    @Test
    public void airportPickupTakesFlightAndSignPlateAndChecksThem() throws Exception {
        HomeActivity home = home();
        pick(home, "tv_pick", "kennedy", "John F. Kennedy International Airport");
        // An airport pickup shows the flight and sign plate fields.
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_ln_airport).getVisibility());
        pick(home, "tv_drop", "grand central", "Grand Central Terminal");
        setPickupTime(home);

        host.type("edt_flight_code", "AA");
        // A flight code without a number fails the check with check_flight_no.
        host.click("Continue");
        assertEquals(home.getString(R.string.check_flight_no), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        host.type("edt_flight_num", "100");
        // Ticking the plate box without entering a name makes the next Continue fail with
        // plate_validation.
        host.click("ckb_plate");
        host.advance(1100);
        host.click("Continue");
        assertEquals(home.getString(R.string.plate_validation), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        host.type("edt_sign_plate", "ANN LEE");
        host.advance(1100);
        host.click("Continue");
        host.advance(1100);
        host.click("Confirm booking");

        JSONObject booking = onlyBooking();
        // The code and number are joined with a space: "AA" and "100" give "AA 100".
        assertEquals("AA 100", booking.getString("flight_number"));
        assertEquals("ANN LEE", booking.getString("sign_plate_name"));
        assertTrue(booking.getBoolean("airport_pickup")); // kept when the drop is picked after it
    }

    @Test
    public void hourlyTripAsksForTheHoursAndSendsThem() throws Exception {
        HomeActivity home = home();
        RecyclerView types = home.findViewById(R.id.trip_selection_rv);
        assertTrue(host.waitUntil(() -> types.getVisibility() == View.VISIBLE));
        // Waiting 600 ms lets home select the default trip type first, so it does not override the
        // tap below.
        host.advance(600); // the home screen first selects the default type by itself
        types.measure(0, 0);
        types.layout(0, 0, 1080, 200);
        // Row 1 of the type list is Hourly, which shows the tv_hourly field.
        types.findViewHolderForAdapterPosition(1).itemView.performClick(); // Hourly
        host.settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_hourly).getVisibility());
        setPickupTime(home);

        // An hourly trip with no hours set asks for them on Continue.
        host.click("Continue");
        Dialog hours = ShadowDialog.getLatestDialog();
        assertEquals("Hours", ((TextView) hours.findViewById(R.id.txt_hours)).getText().toString());
        ((NumberPicker) hours.findViewById(R.id.np_hours)).setValue(3);
        hours.findViewById(R.id.btn_ok).performClick();
        host.settle();
        assertEquals("3 Hours", text(home, R.id.tv_hourly));
        host.click("Continue");
        host.advance(1100);
        host.click("Confirm booking");

        JSONObject booking = onlyBooking();
        assertEquals(2, booking.getInt("trip_type"));
        // Three hours are sent as an approx_duration of 180 minutes, along with trip_type 2 and no
        // drop place or coordinates.
        assertEquals(180, booking.getDouble("approx_duration"), 0);
        assertEquals("", booking.getString("drop_place"));
        assertEquals("", booking.getString("drop_latitude"));
    }

    @Test
    public void pickerOffersSavedPlacesAndSearchesOnlyTheCountry() throws Exception {
        // The favourite is added to the stored passenger before home opens; the session's fav_list
        // then holds this one place.
        passenger.put("favourites", new JSONArray().put(new JSONObject().put("p_favourite_id", "5")
                .put("p_favourite_place", "Brooklyn Bridge, New York, NY 10038, USA").put("p_fav_latitude", "40.7061")
                .put("p_fav_longtitute", "-73.9969").put("fav_loction_type", "Home").put("fav_loction_type_id", "1")
                .put("is_airport", 0).put("is_airport_type", 0)));
        HomeActivity home = home();
        assertEquals(1, SessionSave.getFavArrayList("fav_list", app).size());

        host.advance(1100);
        host.click("tv_drop");
        PlacePickerActivity picker = (PlacePickerActivity) host.current();
        host.type("edt_search", "airport");
        host.settle();
        String screen = host.screen();
        // Searching for airport returns the New York airports but no Toronto result, so results
        // stay within the passenger's country.
        assertTrue(screen, screen.contains("LaGuardia Airport") && screen.contains("John F. Kennedy"));
        assertFalse(screen, screen.contains("Toronto"));

        // The favourite is chosen from the saved places list by its location type.
        chooseRow(picker.findViewById(R.id.rv_fav_place), "Home");
        assertEquals("Brooklyn Bridge, New York, NY 10038, USA", text(home, R.id.tv_drop));
    }

    @Test
    public void drawerOpensProfileAndBrowseAndNotesGoWithTheBooking() throws Exception {
        HomeActivity home = home();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        assertEquals("Ann lee", ((TextView) drawer.getHeaderView(0).findViewById(R.id.menu_profile_name)).getText().toString());
        // The passenger's picture changes on the server after home has loaded.
        passenger.put("profile_image", server.url() + "/files/cars/1/focus.png");
        // Tapping the header opens ProfileActivity, which receives the passenger's reply as
        // PASS_RES JSON.
        drawer.getHeaderView(0).performClick(); // (the drawer does not slide open without drawing)
        host.settle();
        assertTrue(host.current() instanceof ProfileActivity);
        assertEquals("ann@example.com", new JSONObject(host.current().getIntent().getStringExtra("PASS_RES"))
                .getJSONArray("detail").getJSONObject(0).getString("email"));
        host.back();

        // The menu action is called directly, since the drawer is never drawn open.
        drawer.getMenu().performIdentifierAction(R.id.mnu_model_browse, 0);
        host.settle();
        BrowseActivity browse = (BrowseActivity) host.current();
        RecyclerView list = browse.findViewById(R.id.rv_browse_models);
        assertEquals(3, list.getAdapter().getItemCount());
        host.click("Close");

        host.click("tv_notes_hr");
        Dialog notes = ShadowDialog.getLatestDialog();
        ((TextView) notes.findViewById(R.id.edt_notes)).setText("Child seat please");
        // "Child seat please" is 17 characters, counted against a limit of 150.
        assertEquals("17/150", ((TextView) notes.findViewById(R.id.txt_notes_count)).getText().toString());
        notes.findViewById(R.id.btn_ok).performClick();
        assertEquals("Child seat please", text(home, R.id.tv_notes));
        setPickupTime(home);
        host.click("Continue");
        host.advance(1100);
        host.click("Confirm booking");
        // The notes typed in the dialog are stored with the booking.
        assertEquals("Child seat please", onlyBooking().getString("notes"));
    }

    @Test
    public void refusedLocationShowsTheExitMessageAndCloses() {
        // The permission is denied and HomeActivity is built directly, without host.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SessionSave.saveSession("base_url", server.baseUrl(), app);
        TaxiUtil.API_BASE_URL = server.baseUrl();
        // the system's permission dialog: refused
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The refusal is handed straight to onRequestPermissionsResult, as the system dialog would
        // deliver it.
        home.onRequestPermissionsResult(158, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        // Idling the main looper lets the exit dialog show.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.exit_app), shadowOf(exit).getMessage());
        exit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The exit dialog's positive button finishes the activity.
        assertTrue(home.isFinishing());
    }
}
