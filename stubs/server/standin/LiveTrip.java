/*
 * Stand-in server calls (see StandInServer): the live trip, its statuses (moved on by a control call), rating.
 *
 * A booking (Store.bookings, made by savebooking) moves on only by the control call
 * /control/trip?trip_id=ID[&status=NAME] (or LiveTrip.advance from a test), one status after the
 * other: confirmed (a driver from live.json is given, away from the pick-up), on_the_way (the driver
 * halfway there), arrived (at the pick-up), started, completed (at the drop: the fare is computed
 * from the route and the model's rates in data.json, less the advance). The booking keeps the status
 * as the app reads it in get_trip_detail: travel_status 9 confirmed (trip_enroute 1, then 0 when the
 * driver is on the way), 3 arrived, 2 started, 5 completed and waiting for payment, 1 completed and
 * paid, 4 cancelled by the passenger. getpassenger_update answers the app's 4-second poll with its own
 * codes: 1 confirmed or on the way, 2 arrived, 3 started, 4 completed with an amount due, 5 paid,
 * 9 cancelled by the passenger, 6 not yet confirmed, -1 no such trip. Besides travel_status it keeps
 * on the booking what get_trip_detail (Trips) and the payment calls read: the driver (driver_name,
 * driver_phone, taxi_number, driver_image), its position (driver_latitute, driver_longtitute, sic,
 * bearing), trip_enroute, actual_pickup_time, drop_time, model_image_android, the fare (see fare)
 * with trip_amt_need_to_pay, and the rating.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class LiveTrip {

    /** The statuses that the control call moves a trip through, in order. */
    public static final List<String> STEPS = List.of("confirmed", "on_the_way", "arrived", "started", "completed");

    private static final JSONObject DATA = load();

    static void install(StandInServer server) {
        Store store = server.store;
        server.on("getpassenger_update", req -> StandInServer.Reply.json(update(store, req.param("trip_id"))));

        server.on("update_ratings_comments", req -> {
            synchronized (store) {
                JSONObject booking = store.bookings.get(req.param("pass_id"));
                if (booking == null) return StandInServer.Reply.json(Store.status(0, "Trip not found"));
                if (travelStatus(booking) != 1) return StandInServer.Reply.json(Store.status(0, "The trip is not completed yet"));
                double rating = parse(req.param("ratings"));
                if (rating < 1 || rating > 5) return StandInServer.Reply.json(Store.status(0, "Please rate the trip from 1 to 5 stars"));
                booking.put("rating", String.valueOf(rating)).put("comments", req.param("comments"));
                return StandInServer.Reply.json(Store.status(1, "Thank you for your rating"));
            }
        });

        // control: moves a trip on to the next status, or on to the status named (each step in turn);
        // extras (JSON object name -> amount) are the driver's additional fares at completion
        server.onPath("/control/trip", req -> {
            try {
                String extras = req.param("extras");
                String step = advance(server, req.param("trip_id"), req.param("status"),
                        extras.isEmpty() ? null : new JSONObject(extras));
                JSONObject booking = store.bookings.get(req.param("trip_id"));
                return StandInServer.Reply.json(Store.status(1, step).put("trip_id", req.param("trip_id"))
                        .put("travel_status", booking.getInt("travel_status")));
            } catch (IllegalStateException | JSONException e) {
                return new StandInServer.Reply(409, "application/json",
                        Store.status(0, e.getMessage()).toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** Moves the trip on to its next status; returns that status's name. */
    public static String advance(StandInServer server, String tripId) {
        return advance(server, tripId, "", null);
    }

    /**
     * Moves the trip on, step by step, until it has reached the named status ("" = the next one);
     * extras are the driver's additional fares (name -> amount) added at completion. Returns the
     * status reached. Throws IllegalStateException when the trip is unknown, over, cancelled, or
     * already past that status.
     */
    public static String advance(StandInServer server, String tripId, String status, JSONObject extras) {
        Store store = server.store;
        synchronized (store) {
            JSONObject booking = store.bookings.get(tripId);
            if (booking == null) throw new IllegalStateException("Trip not found: " + tripId);
            int target = status == null || status.isEmpty() ? STEPS.indexOf(step(booking)) + 1 : STEPS.indexOf(status);
            if (target < 0) throw new IllegalStateException("Unknown status " + status + ", one of " + STEPS);
            String step = step(booking);
            if (step.equals("cancelled")) throw new IllegalStateException("The trip was cancelled");
            if ("quote_requested".equals(booking.optString("status")))
                throw new IllegalStateException("The quoted price is not accepted yet");
            if (target >= STEPS.size()) throw new IllegalStateException("The trip is over");
            if (STEPS.indexOf(step) >= target) throw new IllegalStateException("The trip is already " + step);
            try {
                for (int i = STEPS.indexOf(step) + 1; i <= target; i++) move(server, booking, STEPS.get(i), extras);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return STEPS.get(target);
        }
    }

    /** The step a booking has reached: "" (booked), one of STEPS, or "cancelled". */
    static String step(JSONObject booking) {
        switch (travelStatus(booking)) {
            case 9:
                return booking.optInt("trip_enroute", 1) == 0 ? "on_the_way" : "confirmed";
            case 3:
                return "arrived";
            case 2:
                return "started";
            case 5:
            case 1:
                return "completed";
            case 4:
            case 8:
            case 10:
                return "cancelled";
            default:
                return "";
        }
    }

    /**
     * The booking's travel_status; a completed trip whose fare has been paid (payment's
     * post_trip_payment_details) becomes 1.
     */
    static int travelStatus(JSONObject booking) {
        int status = booking.optInt("travel_status", 0);
        if (status == 5 && booking.optJSONArray("post_trip_payment_details") != null) {
            status = 1;
            try {
                booking.put("travel_status", 1);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return status;
    }

    private static void move(StandInServer server, JSONObject b, String step, JSONObject extras) throws Exception {
        double pickLat = b.optDouble("pickup_latitude"), pickLng = b.optDouble("pickup_longitude");
        switch (step) {
            case "confirmed":
                JSONArray drivers = DATA.getJSONArray("drivers");
                JSONObject driver = drivers.getJSONObject(Math.abs(b.optString("trip_id").hashCode()) % drivers.length());
                for (Iterator<String> k = driver.keys(); k.hasNext(); ) {
                    String key = k.next();
                    b.put(key, driver.get(key));
                }
                b.put("driver_image", "").put("model_image_android", server.url() + "/files/cars/" + b.optString("model_id") + "/large.png");
                double offset = DATA.getDouble("driver_start_offset");
                b.put("driver_latitute", pickLat + offset).put("driver_longtitute", pickLng + offset).put("bearing", 0);
                b.put("travel_status", 9).put("trip_enroute", 1);
                break;
            case "on_the_way":
                moveDriver(b, (b.getDouble("driver_latitute") + pickLat) / 2, (b.getDouble("driver_longtitute") + pickLng) / 2);
                b.put("trip_enroute", 0);
                break;
            case "arrived":
                moveDriver(b, pickLat, pickLng);
                b.put("travel_status", 3);
                break;
            case "started":
                b.put("actual_pickup_time", now());
                b.put("travel_status", 2);
                break;
            case "completed":
                if (hasDrop(b)) moveDriver(b, dropLat(b), dropLng(b));
                b.put("drop_time", now());
                fare(server, b, extras);
                b.put("travel_status", b.getDouble("trip_amt_need_to_pay") > 0 ? 5 : 1);
                break;
        }
    }

    private static void moveDriver(JSONObject b, double lat, double lng) throws JSONException {
        double fromLat = b.getDouble("driver_latitute"), fromLng = b.getDouble("driver_longtitute");
        if (fromLat != lat || fromLng != lng) {
            double y = Math.sin(Math.toRadians(lng - fromLng)) * Math.cos(Math.toRadians(lat));
            double x = Math.cos(Math.toRadians(fromLat)) * Math.sin(Math.toRadians(lat))
                    - Math.sin(Math.toRadians(fromLat)) * Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lng - fromLng));
            b.put("bearing", Math.round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360));
        }
        b.put("driver_latitute", lat).put("driver_longtitute", lng);
    }

    /**
     * The fare of a completed trip, kept in the booking under the names of get_trip_detail (Trips):
     * the route (the straight line, at the average speed of the booking calls) priced by the
     * model's rates as the estimate prices them (Booking.fare); an hourly trip (trip_type 2) for the
     * minutes booked (approx_duration) or driven, whichever is more; a model priced by quote its
     * quoted price (manual_pricing_amt). Then the tax (data.json company.tax, in percent), the
     * driver's additional fares, and what is due after the advance (trip_amt_need_to_pay); an
     * advance above the total goes back to the wallet.
     */
    private static void fare(StandInServer server, JSONObject b, JSONObject extras) throws Exception {
        Store store = server.store;
        JSONObject model = model(store, b);
        double km = hasDrop(b) ? Booking.metres(b.optDouble("pickup_latitude"), b.optDouble("pickup_longitude"), dropLat(b), dropLng(b)) / 1000 : 0;
        long minutes = Math.round(km / Booking.DATA.getJSONObject("settings").getDouble("average_speed_kmh") * 60);
        boolean hourly = b.optInt("trip_type", 1) == 2;
        if (hourly) minutes = Math.max(minutes, Math.round(b.optDouble("approx_duration", 0)));
        JSONObject rates = Booking.fare(model, km, minutes);
        double subtotal = rates == null ? parse(b.optString("manual_pricing_amt")) : parse(rates.getString("total"));
        JSONObject company = store.data.optJSONObject("company");
        String taxPercent = company == null ? "0" : company.optString("tax", "0");
        double tax = Store.round(subtotal * parse(taxPercent) / 100);
        JSONArray categories = new JSONArray();
        double extra = 0;
        for (Iterator<String> k = extras == null ? null : extras.keys(); k != null && k.hasNext(); ) {
            String name = k.next();
            double amount = Store.round(extras.getDouble(name));
            extra += amount;
            categories.put(new JSONObject().put("name", name).put("amount", Store.money(amount)));
        }
        double total = Store.round(subtotal + tax + extra);
        double advance = advance(b);
        double due = Math.max(0, Store.round(total - advance));
        double refund = Math.max(0, Store.round(advance - total));
        if (refund > 0) store.walletMove(b.optString("passenger_id"), refund, b.optString("trip_id"), 1);

        b.put("actual_distance", Store.money(km)).put("metric", store.data.optString("metric", "KM"))
                .put("total_travel_time", minutes + " min")
                .put("fare_setup_type", rates == null ? 2 : 1)
                .put("distance_fare", rates == null || hourly ? "0.00" : rates.getString("distance_fare"))
                .put("minutes_fare", rates == null || hourly ? "0.00" : rates.getString("minutes_fare"))
                .put("hourly_cost", rates != null && hourly ? rates.getString("minutes_fare") : "")
                .put("waiting_fare", "0.00").put("waiting_time", "0 min")
                .put("subtotal", Store.money(subtotal))
                .put("tax_percentage", taxPercent).put("tax_fare", Store.money(tax))
                .put("additional_fare", "0").put("driver_additional_fare", Store.money(extra))
                .put("category_details", categories)
                .put("grand_total_fare", Store.money(total))
                .put("trip_amt_need_to_pay", due)
                .put("refund_wallet_amt", refund);
    }

    /** The advance paid for the booking (payment's advance_payment_details). */
    static double advance(JSONObject b) {
        JSONArray parts = b.optJSONArray("advance_payment_details");
        double sum = 0;
        for (int i = 0; parts != null && i < parts.length(); i++) sum += parse(parts.optJSONObject(i).optString("amount"));
        return Store.round(sum);
    }

    /** The answer to the 4-second poll (getpassenger_update) for a trip. */
    static JSONObject update(Store store, String tripId) throws JSONException {
        synchronized (store) {
            JSONObject b = store.bookings.get(tripId);
            JSONObject trip = new JSONObject().put("trip_id", tripId);
            if (b == null) {
                trip.put("status", -1).put("message", "Trip not found").put("trip_enroute", 0)
                        .put("driver_latitute", 0).put("driver_longtitute", 0);
                return new JSONObject().put("status", 0).put("multi_trips", new JSONArray().put(trip));
            }
            String currency = store.data.optString("site_currency");
            double due = b.optDouble("trip_amt_need_to_pay", 0);
            double wallet = store.wallet(b.optString("passenger_id"));
            double fromWallet = Math.min(wallet, due);
            int status;
            String message = "";
            switch (travelStatus(b)) {
                case 9:
                    status = 1;
                    break;
                case 3:
                    status = 2;
                    break;
                case 2:
                    status = 3;
                    break;
                case 5:
                    status = 4;
                    message = "Your trip is completed. Please pay " + currency + Store.money(due);
                    break;
                case 1:
                    status = 5;
                    message = "Your trip is completed and paid";
                    break;
                case 4:
                    status = 9;
                    message = "Your trip has been cancelled";
                    break;
                case 8:
                    status = 8;
                    message = "The driver has cancelled the trip";
                    break;
                case 10:
                    status = 10;
                    message = "The trip has been cancelled by the dispatcher";
                    break;
                default:
                    status = 6;
                    message = "Waiting for a driver to confirm the trip";
            }
            trip.put("status", status).put("message", message)
                    .put("driver_latitute", b.optDouble("driver_latitute", b.optDouble("pickup_latitude", 0)))
                    .put("driver_longtitute", b.optDouble("driver_longtitute", b.optDouble("pickup_longitude", 0)))
                    .put("bearing", b.optDouble("bearing", 0))
                    .put("trip_enroute", b.optInt("trip_enroute", 1))
                    .put("pickup_time", b.optString("actual_pickup_time", now()))
                    .put("pickup_location", b.optString("pickup_place"))
                    .put("pickup_latitude", b.optDouble("pickup_latitude", 0))
                    .put("pickup_longitude", b.optDouble("pickup_longitude", 0))
                    .put("model_id", model(store, b).optString("model_id"))
                    .put("grand_total_fare", parse(b.optString("grand_total_fare")))
                    .put("trip_amt_need_to_pay", due)
                    .put("wallet_amount", Store.money(wallet))
                    .put("minus_wallet_amt", Store.money(fromWallet))
                    .put("trip_remaining_amt", Store.money(due - fromWallet));
            return new JSONObject().put("status", 1).put("multi_trips", new JSONArray().put(trip));
        }
    }

    /** The car model of a booking (model_id), from data.json; an empty object when unknown. */
    static JSONObject model(Store store, JSONObject b) {
        JSONArray models = store.array("car_models");
        for (int i = 0; i < models.length(); i++)
            if (models.optJSONObject(i).optString("model_id").equals(b.optString("model_id")))
                return models.optJSONObject(i);
        return new JSONObject();
    }

    private static boolean hasDrop(JSONObject b) {
        return !Double.isNaN(dropLat(b)) && !Double.isNaN(dropLng(b));
    }

    private static double dropLat(JSONObject b) {
        return b.optDouble("drop_latitude");
    }

    private static double dropLng(JSONObject b) {
        return b.optDouble("drop_longitude");
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    private static JSONObject load() {
        try (InputStream in = LiveTrip.class.getResourceAsStream("live.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in live.json", e);
        }
    }
}
