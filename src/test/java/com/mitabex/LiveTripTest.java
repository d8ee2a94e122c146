/*
 * Follows whole trips through the real screens under Robolectric, while LiveTrip moves each
 * booking through its statuses on the local server. A test signs in by writing a passenger into
 * both the server store and the session, books with a raw POST to savebooking, and opens trip
 * history or the in-progress screen. After each status change it advances the clock 4 seconds so
 * the screen's poll picks the change up. Assertions compare screen text, map markers, outgoing
 * intents and dialogs with the booking record in the server store, which tests also edit directly.
 */
package com.mitabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.mitabex.Receipt.ReceiptActivity;
import com.mitabex.limoHome.HomeActivity;
import com.mitabex.limoHome.data.BookInfo;
import com.mitabex.payment.PaymentActivity;
import com.mitabex.tripHistory.TripHistory;
import com.mitabex.tripInProgress.InProgressActivity;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.LiveTrip;

/**
 * J16-J17: a trip followed live as the stand-in moves it on, paid at the end, the receipt and its
 * rating; the driver sheet's cancel.
 */
public class LiveTripTest extends AppTest {

    /**
     * Set by signIn and read by book and by the wallet calls, so signIn must run before either of
     * them.
     */
    private String passengerId;

    private void signIn() throws Exception {
        // The passenger lives in the server store and its id becomes the session Id, so the app
        // and the server refer to the same account.
        passengerId = server.store.newId();
        server.store.passengers.put(passengerId, new JSONObject().put("passenger_id", passengerId).put("email", "ann@example.com"));
        SessionSave.saveSession("Id", passengerId, app);
        SessionSave.saveSession("ProfileName", "Ann Lee", app);
        SessionSave.saveSession("Lang", "en", app);
        SessionSave.saveSession("Currency", "$", app);
        SessionSave.saveSession("app_name", "Limo", app);
        SessionSave.saveSession("wallet_setting", "1", app);
        SessionSave.saveSession("skip_flight_stats", "1", app);
        SessionSave.saveSession("base_url", server.baseUrl(), app);
        // Besides the session value, the static TaxiUtil.API_BASE_URL is pointed at this test's
        // server; a static field outlives a single test, so each sign-in must reset it.
        TaxiUtil.API_BASE_URL = server.baseUrl();
        // Home, where a trip ends, asks for the location otherwise
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the trips list ignores a tap within a second of the last one, counted from boot
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** A Sedan from Times Square to the Brooklyn Bridge, booked by savebooking as the booking screen sends it. */
    private String book() throws Exception {
        JSONObject body = new JSONObject().put("passenger_id", passengerId).put("travel_modelid", "1")
                .put("pickup_place", "Times Square").put("pickup_latitude", 40.7580).put("pickup_longitude", -73.9855)
                .put("dropup_place", "Brooklyn Bridge").put("dropup_latitude", 40.7061).put("dropup_longitude", -73.9969)
                .put("pickup_time", "2030-01-02 10:00:00 AM").put("trip_type", "1")
                .put("approx_distance", "5.9").put("approx_duration", "12");
        // setDoOutput makes HttpURLConnection send a POST carrying the JSON body, while type and
        // lang travel in the query string.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "?type=savebooking&lang=en").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // Status 1 marks a saved booking; for any other value the whole reply becomes the failure
        // message.
        assertEquals(reply.toString(), 1, reply.getInt("status"));
        return reply.getString("trip_id");
    }

    private JSONObject booking(String tripId) {
        // Tests both read the object returned here and put values on it, and one test relies on a
        // put being seen by the server later.
        return server.store.bookings.get(tripId);
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    private GoogleMap map() {
        // getMapAsync hands the map to a callback; host.settle lets that callback run before the
        // reference is read, and if it never ran the result is null.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(map::set);
        host.settle();
        return map.get();
    }

    /** The marker of the driver: the one titled with the driver_location text. */
    private Marker driver() {
        // The marker is found by title because the map holds other markers too, three in all once
        // the first test's trip is confirmed.
        for (Marker m : map().getMarkers())
            if (NC.getString(R.string.driver_location).equals(m.getTitle())) return m;
        throw new AssertionError("no driver marker");
    }

    /** The stand-in moves the trip on; the next 4-second poll shows it in the title. */
    private void moveOn(int title) {
        // The order matters: the server changes the status first, the 4000 ms advance then lets
        // the poll fire, and only after that can the title catch up.
        LiveTrip.advance(server, tripId);
        host.advance(4000);
        assertTrue(host.waitUntil(() -> NC.getString(title).equals(text(R.id.tv_title))));
    }

    private void waitFor(Class<?> screen) {
        // The screen's simple name serves as the failure message, so a timeout names the screen
        // that never appeared.
        assertTrue(screen.getSimpleName(), host.waitUntil(() -> screen.isInstance(host.current())));
    }

    private String tripId;

    /** The intent just sent to another app (dialer, messages, share), taken before the host sees it. */
    private Intent external() {
        // Each call takes the next intent from the shadow's queue of activities started for
        // result, so consecutive calls return consecutive intents.
        return shadowOf(host.current()).getNextStartedActivityForResult().intent;
    }

    @Test
    public void trackedTripIsFollowedPaidReceiptedAndRated() throws Exception {
        signIn();
        tripId = book();
        // Credits 100 to the wallet so the payment can be checked: afterwards the wallet must hold
        // 100 minus the amount due, e.g. a due of 23.40 leaves 76.60.
        server.store.walletMove(passengerId, 100, "0", 0);
        // One step before history is opened leaves the trip confirmed, which is the title the
        // in-progress screen is expected to show below.
        LiveTrip.advance(server, tripId);

        host.start(TripHistory.class, new Intent(app, TripHistory.class).putExtra("flagForAPICall", "2"));
        RecyclerView list = host.current().findViewById(R.id.history_recyclerView);
        assertTrue(host.waitUntil(() -> list.getAdapter() != null));
        // The list is measured and laid out by hand at 480 by 800 because a RecyclerView binds no
        // rows until it has a size, and host.click then needs a bound row to find the track_now
        // text.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        host.click(NC.getString(R.string.track_now));
        waitFor(InProgressActivity.class);
        assertTrue(host.waitUntil(() -> NC.getString(R.string.trip_confirmed).equals(text(R.id.tv_title))));
        assertEquals("Times Square", text(R.id.tv_pick));
        assertEquals("Brooklyn Bridge", text(R.id.tv_drop));
        assertEquals(3, map().getMarkers().size());

        moveOn(R.string.driver_way);
        // The driver marker must sit at the latitude the server wrote into the booking under
        // driver_latitute.
        assertEquals(booking(tripId).getDouble("driver_latitute"), driver().getPosition().latitude, 1e-6);
        moveOn(R.string.driver_arrived);
        // Once the driver has arrived, the marker is at the pickup latitude 40.7580.
        assertEquals(40.7580, driver().getPosition().latitude, 1e-6);
        moveOn(R.string.trip_started);

        // completed: the fare less the advance (none) is due; paid from the wallet
        LiveTrip.advance(server, tripId);
        host.advance(4000);
        waitFor(PaymentActivity.class);
        double due = booking(tripId).getDouble("trip_amt_need_to_pay");
        // With no advance the whole fare is due, so trip_amt_need_to_pay must equal
        // grand_total_fare and also the balance carried in the book_info extra.
        assertEquals(booking(tripId).getDouble("grand_total_fare"), due, 0.001);
        assertEquals(due, ((BookInfo) host.current().getIntent().getSerializableExtra("book_info")).getBalanceAmt(), 0.001);
        host.click("wallet_lay");
        host.click("continue_phone");
        waitFor(ReceiptActivity.class);
        assertEquals(100 - due, server.store.wallet(passengerId), 0.001);
        assertTrue(host.waitUntil(() -> text(R.id.tv_trip_tot).length() > 0));
        // This total carries "$ " with a space after the symbol, unlike the receipt fields checked
        // in the next test.
        assertEquals("$ " + booking(tripId).getString("grand_total_fare"), text(R.id.tv_trip_tot));
        ((RatingBar) host.current().findViewById(R.id.ratingBar1)).setRating(5);
        ((EditText) host.current().findViewById(R.id.edt_comment)).setText("Smooth ride");
        host.click("btn_continue");
        waitFor(HomeActivity.class);
        assertEquals("5.0", booking(tripId).getString("rating"));
        assertEquals("Smooth ride", booking(tripId).getString("comments"));
    }

    @Test
    public void advanceAboveTheFareSkipsPaymentAndReceiptRefusesNoStars() throws Exception {
        signIn();
        tripId = book();
        // A 60.00 advance with payment_type W is written straight into the live booking before
        // completion, so the fare is covered when the trip ends.
        booking(tripId).put("advance_payment_details", new JSONArray().put(new JSONObject().put("payment_type", "W").put("amount", "60.00")));
        // This overload jumps the booking straight to started, so the test begins on the
        // in-progress screen without the earlier steps.
        LiveTrip.advance(server, tripId, "started", null);
        host.start(InProgressActivity.class, new Intent(app, InProgressActivity.class).putExtra("trip_id", Integer.parseInt(tripId)));
        assertTrue(host.waitUntil(() -> NC.getString(R.string.trip_started).equals(text(R.id.tv_title))));

        // the driver adds a toll; the advance covers the fare, the rest goes back to the wallet
        LiveTrip.advance(server, tripId, "completed", new JSONObject().put("Toll", 4.5));
        host.advance(4000);
        waitFor(PaymentSucessActivity.class);
        double refund = booking(tripId).getDouble("refund_wallet_amt");
        // The refund is the advance less the fare, e.g. a grand total of 30.25 refunds 29.75, and
        // it makes up the whole wallet because this test never credited one.
        assertEquals(60 - booking(tripId).getDouble("grand_total_fare"), refund, 0.001);
        assertEquals(refund, server.store.wallet(passengerId), 0.001);

        host.advance(4000);
        waitFor(ReceiptActivity.class);
        assertTrue(host.waitUntil(() -> host.current().findViewById(R.id.lay_wallet_refund).isShown()));
        // Receipt amounts use "$" with no space and two decimals, so the refund is formatted the
        // same way, with Locale.US to get a dot as the separator.
        assertEquals("$" + String.format(java.util.Locale.US, "%.2f", refund), text(R.id.tv_wallet_refund));
        assertEquals("$60.00", text(R.id.tv_adv_pay_wallet));
        assertEquals("$" + booking(tripId).getString("subtotal"), text(R.id.tv_trip_fare));
        assertEquals("$" + booking(tripId).getString("tax_fare"), text(R.id.tv_tax));
        assertEquals("$4.50", text(R.id.tv_additional_fare));

        host.current().findViewById(R.id.iv_share).performClick();
        String shared = external().getStringExtra(Intent.EXTRA_TEXT);
        // The share text puts name, trip id and fare on separate lines, here with "$ " and a
        // space, and ends with a thanks line that carries the saved app_name.
        assertTrue(shared, shared.contains("Passenger Name: Ann Lee\nTrip ID:# " + tripId + "\nTrip Fare: $ " + booking(tripId).getString("grand_total_fare")));
        assertTrue(shared, shared.endsWith("Thanks for choosing Limo"));

        host.click("txt_additional_fare");
        Dialog extras = ShadowDialog.getLatestDialog();
        RecyclerView rows = extras.findViewById(R.id.rv_additional_fare_details);
        // There is one row, for the single Toll charge added at completion.
        assertEquals(1, rows.getAdapter().getItemCount());

        ((RatingBar) host.current().findViewById(R.id.ratingBar1)).setRating(0);
        host.click("btn_continue");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(NC.getString(R.string.info_rating), shadowOf(alert).getMessage().toString());
        assertFalse(booking(tripId).has("rating"));
        assertTrue(host.current() instanceof ReceiptActivity);
    }

    @Test
    public void driverSheetCallsMessagesAndCancelsToHome() throws Exception {
        signIn();
        tripId = book();
        LiveTrip.advance(server, tripId);
        host.start(InProgressActivity.class, new Intent(app, InProgressActivity.class).putExtra("trip_id", Integer.parseInt(tripId)));
        assertTrue(host.waitUntil(() -> NC.getString(R.string.trip_confirmed).equals(text(R.id.tv_title))));

        host.click("iv_driver");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(booking(tripId).getString("driver_name"), ((TextView) sheet.findViewById(R.id.name_txt)).getText().toString());
        // Call opens a tel: URI with the booking's driver phone, and message opens an sms: URI
        // whose body carries the trip id followed by a newline.
        sheet.findViewById(R.id.iv_call).performClick();
        assertEquals("tel:" + booking(tripId).getString("driver_phone"), external().getData().toString());
        sheet.findViewById(R.id.iv_msg).performClick();
        Intent sms = external();
        assertEquals("sms:" + booking(tripId).getString("driver_phone"), sms.getData().toString());
        assertEquals("TripId:" + tripId + "\n", sms.getStringExtra("sms_body"));

        sheet.findViewById(R.id.tv_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.edt_message)).setText("Plans changed");
        reason.findViewById(R.id.btn_continue).performClick();
        // the answer's message, titled "message" (not the progress dialog)
        assertTrue(host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && NC.getString(R.string.message).equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()))));
        // travel_status 4 is the value the server record must hold after this cancel.
        assertEquals(4, booking(tripId).getInt("travel_status"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        waitFor(HomeActivity.class);
    }
}
