/*
 * Exercises the trips list, TripHistory, against bookings created over HTTP on the server from
 * AppTest. signIn registers a passenger and points the app at the server, and book posts
 * savebooking requests. trips opens the list in the mode chosen by flagForAPICall: "2" for
 * accepted trips, "1" for quotes. The row helpers lay the RecyclerView out at a fixed size so row
 * views exist without drawing, and later moves the main looper's clock past the list's double-tap
 * guard between taps. Each test then edits server.store directly, taps rows and dialogs, and
 * checks both the screen and the stored bookings.
 */
package com.mitabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitabex.payment.PaymentActivity;
import com.mitabex.tripHistory.TripDetailActivity;
import com.mitabex.tripHistory.TripHistory;
import com.mitabex.tripInProgress.InProgressActivity;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * J12-J15: the trips lists, cancelling, accepting a quote both ways, past trips with paging, a past
 * trip's detail and the flight status of an airport pickup.
 */
public class TripsTest extends AppTest {

    /**
     * Set by signIn and used by book, so signIn must run first in each test.
     */
    private String passengerId;

    private void signIn() throws Exception {
        // The passenger exists only in server.store and the session; no login screen runs.
        passengerId = server.store.newId();
        server.store.passengers.put(passengerId, new JSONObject().put("passenger_id", passengerId).put("email", "ann@example.com"));
        SessionSave.saveSession("Id", passengerId, app);
        SessionSave.saveSession("Lang", "en", app);
        SessionSave.saveSession("Currency", "$", app);
        SessionSave.saveSession("wallet_setting", "1", app);
        // Flight lookups stay off for every test except flightStatusOfAnAirportPickup, which sets
        // this back to "0".
        SessionSave.saveSession("skip_flight_stats", "1", app);
        SessionSave.saveSession("base_url", server.baseUrl(), app);
        // API_BASE_URL is static, so it is assigned here as well as saved in the session, so that
        // this run reaches the server.
        TaxiUtil.API_BASE_URL = server.baseUrl();
        // the lists ignore a tab tap within a second of the last one, counted from boot
        later();
    }

    /** Lets the clock run on past the lists' one-second guard against double taps. */
    private void later() {
        // Advancing the main looper by 1500 ms clears the one-second guard with half a second to
        // spare. settle then runs whatever that time released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        host.settle();
    }

    /** A booking made by the stand-in's savebooking, as the booking screens send it; returns its trip id. */
    private String book(int modelId, double dropLat, String pickupTime, String flight) throws Exception {
        // approx_distance is the latitude gap times 111. For example, a drop at 40.76 from the
        // fixed pickup at 40.75 gives about 1.11.
        JSONObject body = new JSONObject().put("passenger_id", passengerId).put("travel_modelid", String.valueOf(modelId))
                .put("pickup_place", "1 Main St").put("pickup_latitude", 40.75).put("pickup_longitude", -73.99)
                .put("dropup_place", "5 Park Ave").put("dropup_latitude", dropLat).put("dropup_longitude", -73.97)
                .put("pickup_time", pickupTime).put("trip_type", "1").put("flight_number", flight)
                .put("approx_distance", String.valueOf(Math.abs(dropLat - 40.75) * 111)).put("approx_duration", "20");
        // The request goes straight to the server over HttpURLConnection, with the JSON as the
        // POST body. setDoOutput must come before getOutputStream.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "?type=savebooking&lang=en").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // A reply status other than 1 fails the test, with the whole reply as the message.
        assertEquals(reply.toString(), 1, reply.getInt("status"));
        return reply.getString("trip_id");
    }

    private TripHistory trips(String flag) {
        // The flag extra picks which list the screen asks the server for.
        TripHistory trips = host.start(TripHistory.class, new Intent(app, TripHistory.class).putExtra("flagForAPICall", flag));
        // The first load has answered once either the adapter is set or the empty-list layout
        // shows.
        assertTrue(host.waitUntil(() -> list().getAdapter() != null || trips.findViewById(R.id.no_rides_lay).isShown()));
        return trips;
    }

    private String status(String tripId) {
        // optString yields an empty string when a booking has no status, so comparisons with
        // "booked" or "cancelled" simply stay false.
        return server.store.bookings.get(tripId).optString("status");
    }

    private RecyclerView list() {
        return host.current().findViewById(R.id.history_recyclerView);
    }

    private View row(int position, int id) {
        RecyclerView rv = list();
        // Scrolling first lets the later layout bind the requested position even when it lies
        // beyond the first screenful.
        rv.scrollToPosition(position);
        // Measuring and laying out at 480 by 800 pixels makes the RecyclerView create and bind its
        // holders. Without a layout, findViewHolderForAdapterPosition finds no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void acceptedTripsListedOneCancelledWithReasonOtherTracked() throws Exception {
        signIn();
        String first = book(1, 40.76, "2030-01-02 10:00:00 AM", "");
        String second = book(2, 40.78, "2030-01-03 09:30:00 AM", "");
        // travel_status 9 with trip_enroute 1 makes the second trip the one offering Track now
        // once the first is cancelled.
        server.store.bookings.get(second).put("travel_status", 9).put("trip_enroute", 1);
        trips("2");
        assertEquals(2, list().getAdapter().getItemCount());
        // Row 0 is the first booking, so the list keeps the booking order here.
        assertEquals(NC.getString(R.string.trip_id) + "# " + first, text(row(0, R.id.txt_trip_id)));

        row(0, R.id.trip_cancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Continue with an empty reason shows the cancel_reason toast, keeps the dialog open and
        // leaves travel_status at 0 on the server.
        dialog.findViewById(R.id.btn_continue).performClick();
        assertEquals(NC.getString(R.string.cancel_reason), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, server.store.bookings.get(first).optInt("travel_status"));

        ((EditText) dialog.findViewById(R.id.edt_message)).setText("Plans changed");
        // With a reason given, the cancel goes through: travel_status becomes 4, the reason is
        // stored as cancel_remarks, and the list reloads with one trip.
        dialog.findViewById(R.id.btn_continue).performClick();
        assertTrue(host.waitUntil(() -> !dialog.isShowing()));
        assertEquals(4, server.store.bookings.get(first).getInt("travel_status"));
        assertEquals("Plans changed", server.store.bookings.get(first).getString("cancel_remarks"));
        assertTrue(host.waitUntil(() -> list().getAdapter().getItemCount() == 1));

        assertEquals(NC.getString(R.string.track_now), text(row(0, R.id.trip_track)));
        row(0, R.id.trip_track).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(InProgressActivity.class.getName(), next.getComponent().getClassName());
        // Track now opens InProgressActivity with the trip id, parsed to int from the booking's
        // string id.
        assertEquals(Integer.parseInt(second), next.getIntExtra("trip_id", 0));
    }

    @Test
    public void rowTakenOverByATripWithoutDriverShowsNoOtherDriver() throws Exception {
        signIn();
        String withDriver = book(1, 40.76, "2030-01-02 10:00:00 AM", "");
        book(2, 40.78, "2030-01-03 09:30:00 AM", "");
        // Only the first trip gets a driver picture; the second has none.
        server.store.bookings.get(withDriver).put("driver_image", server.url() + "/files/cars/1/large.png");
        trips("2");
        // The row counts as loaded once its ImageView holds a drawable not made from the
        // R.drawable.user placeholder.
        assertTrue(host.waitUntil(() -> {
            ImageView driver = (ImageView) row(0, R.id.driver_image);
            return driver.getDrawable() != null && shadowOf(driver.getDrawable()).getCreatedFromResId() != R.drawable.user;
        }));
        // the row's holder is bound again, to the second trip, as a scrolled list does
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list().getAdapter()).onBindViewHolder(holder, 1);
        host.settle();
        ImageView driver = holder.itemView.findViewById(R.id.driver_image);
        assertEquals(R.drawable.user, shadowOf(driver.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void quoteCancelledThenAcceptedWithoutAdvanceAndWithAdvanceFromWallet() throws Exception {
        signIn();
        // Puts 100 in the passenger's wallet, the balance the advance is later paid from.
        server.store.walletMove(passengerId, 100, "0", 0);
        // priced by the stand-in per km with a minimum: a short trip asks no advance, a long one does
        String near = book(3, 40.80, "2030-02-01 08:00:00 AM", "");
        // A drop at 41.30 gives a distance of about 61 against about 5.6 for near, so of the two
        // only far carries an advance.
        String far = book(3, 41.30, "2030-02-02 08:00:00 AM", "");
        String dropped = book(3, 40.90, "2030-02-03 08:00:00 AM", "");
        trips("1");
        assertEquals(3, list().getAdapter().getItemCount());
        // Row 2 is the third quote, dropped, since the rows follow the booking order.
        row(2, R.id.quote_cancel).performClick();
        Dialog cancel = ShadowDialog.getLatestDialog();
        ((EditText) cancel.findViewById(R.id.edt_message)).setText("Too dear");
        // The clock moves on before Continue because a tap within a second of the previous one is
        // ignored.
        later();
        cancel.findViewById(R.id.btn_continue).performClick();
        // Passes only once the server marks the quote cancelled and the reloaded list shows the
        // two that are left.
        assertTrue(host.waitUntil(() -> "cancelled".equals(status(dropped)) && list().getAdapter() != null
                && list().getAdapter().getItemCount() == 2));
        later();
        // near asks no advance, so its advance text is hidden.
        assertEquals(View.GONE, row(0, R.id.txt_advance_amount).getVisibility());

        row(0, R.id.quote_accept).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitUntil(() -> "booked".equals(status(near)) && ShadowDialog.getLatestDialog() != confirm));
        later();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitUntil(() -> list().getAdapter() != null && list().getAdapter().getItemCount() == 1));

        double advance = server.store.bookings.get(far).getDouble("advance_amt");
        // The row shows the advance from the server's booking, formatted by Store.money, after the
        // advance label and a dollar sign.
        assertEquals(NC.getString(R.string.advance) + " $" + Store.money(advance), text(row(0, R.id.txt_advance_amount)));
        row(0, R.id.quote_accept).performClick();
        assertTrue(host.waitUntil(() -> host.current() instanceof PaymentActivity));
        host.click("wallet_lay");
        host.click("continue_phone");
        assertTrue(host.waitUntil(() -> "booked".equals(status(far))));
        // The advance is paid from the wallet: the balance becomes 100 minus the advance (within
        // 0.001), and the payment is recorded with type "W".
        assertEquals(100 - advance, server.store.wallet(passengerId), 0.001);
        assertEquals("W", server.store.bookings.get(far).getJSONArray("advance_payment_details").getJSONObject(0).getString("payment_type"));
    }

    /** A finished trip as the live trip leaves it, with its fare and a toll among the additional fares. */
    private String finished(int day) throws Exception {
        // Day i gives month i % 12 + 1 and day of month i + 1, so the twelve trips made by
        // pastTripsPagedInTensAndOneOpensItsDetail all have different pickup times.
        String id = book(1, 40.76, String.format("2029-%02d-%02d 10:00:00 AM", 1 + day % 12, 1 + day), "");
        // travel_status 1 plus these fare fields make a finished trip: a 20.00 subtotal, 10
        // percent tax, a 5.00 toll, and a cash payment of 27.00, which is 20 + 2 + 5.
        server.store.bookings.get(id).put("travel_status", 1).put("subtotal", "20.00").put("tax_percentage", "10")
                .put("category_details", new JSONArray().put(new JSONObject().put("name", "Toll").put("amount", "5.00")))
                .put("post_trip_payment_details", new JSONArray().put(new JSONObject().put("payment_type", "C").put("amount", "27.00")));
        return id;
    }

    @Test
    public void pastTripsPagedInTensAndOneOpensItsDetail() throws Exception {
        signIn();
        for (int i = 0; i < 12; i++) finished(i);
        trips("1");
        host.click("txt_past_booking_r");
        RecyclerView rv = list();
        // Twelve finished trips come back in a first page of ten.
        assertTrue(host.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10));
        // Lays the list out once so the scroll below has rows to move past.
        row(0, R.id.txt_trip_id);
        // Scrolling far past the end asks for the next page, which brings the last two trips.
        rv.scrollBy(0, 100000);
        assertTrue(host.waitUntil(() -> rv.getAdapter().getItemCount() == 12));
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (int i = 0; i < 12; i++) ids.add(text(row(i, R.id.txt_trip_id)));
        // Twelve distinct trip ids show that the second page added new trips rather than repeating
        // the first.
        assertEquals(12, ids.size());

        assertEquals("$27.00", text(row(0, R.id.txt_fare)));
        row(0, R.id.past_lay).performClick();
        assertTrue(host.waitUntil(() -> host.current() instanceof TripDetailActivity
                && text(host.current().findViewById(R.id.txt_grand_total)).length() > 0));
        Activity detail = host.current();
        // The detail breaks the fare down as a 20.00 trip fare, 2.00 tax at 10 percent and a 5.00
        // additional fare for the toll, 27.00 in all. Only the grand total puts a space after the
        // currency sign.
        assertEquals("$ 27.00", text(detail.findViewById(R.id.txt_grand_total)));
        assertEquals("$20.00", text(detail.findViewById(R.id.txt_trip_fare_val)));
        assertEquals("$2.00", text(detail.findViewById(R.id.txt_tax_pay)));
        assertEquals("$5.00", text(detail.findViewById(R.id.txt_adit_fare)));

        detail.findViewById(R.id.txt_additional_fare).performClick();
        RecyclerView breakdown = ShadowDialog.getLatestDialog().findViewById(R.id.rv_additional_fare_details);
        // An AT_MOST height lets the dialog's list size itself up to 800 pixels while still
        // binding its rows.
        breakdown.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        breakdown.layout(0, 0, 480, 800);
        View toll = breakdown.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Toll", text(toll.findViewById(R.id.txt_category_name)));
        assertEquals("$5.00", text(toll.findViewById(R.id.txt_category_amount)));
    }

    @Test
    public void flightStatusOfAnAirportPickup() throws Exception {
        signIn();
        // Flight stats are turned back on after signIn, with an app id and key saved, so airport
        // pickups offer the flight status.
        SessionSave.saveSession("skip_flight_stats", "0", app);
        SessionSave.saveSession("flight_id", "app-1", app);
        SessionSave.saveSession("flight_stats_app_key", "key-1", app);
        // Two bookings carry flight numbers: one the schedule answers for and one it has no record
        // of.
        book(1, 40.76, "2030-01-02 03:00:00 PM", "AA100");
        book(1, 40.77, "2030-01-03 03:00:00 PM", "ZZ 999");
        trips("2");
        View flight = row(0, R.id.flight_track_img);
        // Row 0's flight button shows because its booking has a flight number.
        assertEquals(View.VISIBLE, flight.getVisibility());
        flight.performClick();
        // The dialog is taken only once its flight name view exists, which means the status has
        // loaded into it.
        assertTrue(host.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.flight_name_txt) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("American Airlines", text(dialog.findViewById(R.id.flight_name_txt)));
        // The stored "AA100" is shown with a space between the code and the number.
        assertEquals("AA 100", text(dialog.findViewById(R.id.flight_number_txt)));
        assertEquals("Scheduled", text(dialog.findViewById(R.id.flightStatus)));
        assertEquals("B12", text(dialog.findViewById(R.id.departureGate_txt)));
        assertTrue(text(dialog.findViewById(R.id.estimated_time_txt)).startsWith("14:55"));
        dialog.dismiss();

        // a flight the schedule does not know: no information
        row(1, R.id.flight_track_img).performClick();
        // The unknown flight gives the no_info_right_now toast instead of a status dialog.
        assertTrue(host.waitUntil(() -> NC.getString(R.string.no_info_right_now).equals(ShadowToast.getTextOfLatestToast())));
        assertNotNull(dialog);
    }
}
