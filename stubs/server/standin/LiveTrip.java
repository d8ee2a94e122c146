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
 * 9 cancelled by the passenger, 6 not yet confirmed, -1 no such trip.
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
            if (STEPS.indexOf(step) >= target)
                throw new IllegalStateException(target >= STEPS.size() ? "The trip is over" : "The trip is already " + step);
            try {
                for (int i = STEPS.indexOf(step) + 1; i <= target; i++) move(server, booking, STEPS.get(i), extras);
            } catch (JSONException e) {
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

    private static void move(StandInServer server, JSONObject b, String step, JSONObject extras) throws JSONException {
        double pickLat = b.optDouble("pickup_latitude"), pickLng = b.optDouble("pickup_longitude");
        switch (step) {
            case "confirmed":
                JSONArray drivers = DATA.getJSONArray("drivers");
                JSONObject driver = drivers.getJSONObject(Math.abs(b.optString("trip_id").hashCode()) % drivers.length());
                for (Iterator<String> k = driver.keys(); k.hasNext(); ) {
                    String key = k.next();
                    b.put(key, driver.get(key));
                }
                b.put("driver_image", "");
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
                fare(server.store, b, extras);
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
     * The fare of a completed trip, kept in the booking under the names of get_trip_detail: from
     * the route (straight-line distance, the average speed of live.json) and the model's rates:
     * base fare, the first min_km at below_km and the rest at above_km, minutes_fare per minute, at
     * least min_fare; an hourly trip (trip_type 2) pays minutes_fare for the minutes booked
     * (approx_duration) or driven, whichever is more; a model priced by quote (fare_type 2) the
     * quoted price. Then the tax (data.json company.tax, in percent), the driver's additional
     * fares, and what is due after the advance (trip_amt_need_to_pay); an advance above the total
     * goes back to the wallet.
     */
    private static void fare(Store store, JSONObject b, JSONObject extras) throws JSONException {
        JSONObject model = model(store, b);
        double km = hasDrop(b) ? km(b.optDouble("pickup_latitude"), b.optDouble("pickup_longitude"), dropLat(b), dropLng(b)) : 0;
        long minutes = Math.round(km / DATA.getDouble("average_speed_kmh") * 60);
        double base = parse(model.optString("base_fare")), distanceFare = 0, minutesFare = 0, hourlyCost = 0, subtotal;
        boolean quote = model.optString("fare_type").equals("2");
        if (quote) {
            subtotal = parse(b.optString("manual_pricing_amt"));
        } else if (b.optString("trip_type").equals("2")) {
            minutes = Math.max(minutes, Math.round(parse(b.optString("approx_duration"))));
            hourlyCost = Store.round(minutes * parse(model.optString("minutes_fare")));
            subtotal = Math.max(parse(model.optString("min_fare")), base + hourlyCost);
        } else {
            double minKm = parse(model.optString("min_km"));
            distanceFare = Store.round(Math.min(km, minKm) * parse(model.optString("below_km"))
                    + Math.max(0, km - minKm) * parse(model.optString("above_km")));
            minutesFare = Store.round(minutes * parse(model.optString("minutes_fare")));
            subtotal = Math.max(parse(model.optString("min_fare")), base + distanceFare + minutesFare);
        }
        subtotal = Store.round(subtotal);
        JSONObject company = store.data.optJSONObject("company");
        double taxPercent = company == null ? 0 : parse(company.optString("tax"));
        double tax = Store.round(subtotal * taxPercent / 100);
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
                .put("fare_setup_type", quote ? 2 : 1).put("zone_trip_type", "0")
                .put("distance_fare", Store.money(distanceFare)).put("minutes_fare", Store.money(minutesFare))
                .put("hourly_cost", b.optString("trip_type").equals("2") ? Store.money(hourlyCost) : "")
                .put("waiting_fare", "0.00").put("waiting_time", "0 min")
                .put("subtotal", Store.money(subtotal))
                .put("tax_fare", Store.money(tax)).put("tax_percentage", company == null ? "0" : company.optString("tax", "0"))
                .put("additional_fare", "0").put("driver_additional_fare", Store.money(extra))
                .put("total_additional_fare_amt", extra > 0 ? Store.money(extra) : "0")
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

    /**
     * Puts into a get_trip_detail answer's detail what the live trip (InProgressActivity) and the
     * receipt (ReceiptActivity) read of a booking: status, driver and position, places, model, the
     * fare and its payments. The trips calls (Trips) answer get_trip_detail with it.
     */
    public static void detail(StandInServer server, JSONObject b, JSONObject detail) throws JSONException {
        Store store = server.store;
        synchronized (store) {
            JSONObject model = model(store, b);
            double advance = advance(b);
            detail.put("trip_id", b.optString("trip_id"))
                    .put("travel_status", travelStatus(b)).put("trip_enroute", b.optInt("trip_enroute", 1))
                    .put("driver_name", b.optString("driver_name")).put("driver_phone", b.optString("driver_phone"))
                    .put("taxi_number", b.optString("taxi_number")).put("driver_image", b.optString("driver_image"))
                    .put("driver_latitute", b.optDouble("driver_latitute", b.optDouble("pickup_latitude", 0)))
                    .put("driver_longtitute", b.optDouble("driver_longtitute", b.optDouble("pickup_longitude", 0)))
                    .put("current_location", b.optString("pickup_place"))
                    .put("pickup_latitude", b.optDouble("pickup_latitude", 0)).put("pickup_longitude", b.optDouble("pickup_longitude", 0))
                    .put("drop_location", hasDrop(b) ? b.optString("dropup_place") : "")
                    .put("drop_latitude", hasDrop(b) ? dropLat(b) : 0).put("drop_longitude", hasDrop(b) ? dropLng(b) : 0)
                    .put("booking_time", b.optString("pickup_time"))
                    .put("pickup_date_time", b.optString("pickup_time"))
                    .put("pickup_time", b.optString("actual_pickup_time"))
                    .put("drop_time", b.optString("drop_time"))
                    .put("model_name", model.optString("model_name"))
                    .put("short_description", model.optString("short_description"))
                    .put("model_image_android", server.url() + "/files/cars/" + model.optString("model_id") + "/large.png")
                    .put("trip_type", b.optString("trip_type", "1"))
                    .put("advance_paid_amount", Store.money(advance))
                    .put("advance_payment_details", b.optJSONArray("advance_payment_details") != null
                            ? b.optJSONArray("advance_payment_details") : new JSONArray())
                    .put("post_trip_payment_details", b.optJSONArray("post_trip_payment_details") != null
                            ? b.optJSONArray("post_trip_payment_details") : new JSONArray())
                    .put("payment_type_label", paymentLabel(b))
                    .put("corporate_company_id", b.optString("corporate_company_id", "0"))
                    .put("rating", b.optString("rating", "0"));
            for (String key : new String[]{"actual_distance", "metric", "total_travel_time", "fare_setup_type", "zone_trip_type",
                    "distance_fare", "minutes_fare", "hourly_cost", "waiting_fare", "waiting_time", "subtotal", "tax_fare",
                    "tax_percentage", "additional_fare", "driver_additional_fare", "total_additional_fare_amt",
                    "category_details", "grand_total_fare", "refund_wallet_amt"})
                detail.put(key, b.has(key) ? b.get(key) : key.equals("category_details") ? new JSONArray()
                        : key.equals("fare_setup_type") ? 1 : key.equals("refund_wallet_amt") ? 0 : "0");
        }
    }

    /** How the fare was paid, in words: the post-trip payments, else the advance. */
    private static String paymentLabel(JSONObject b) {
        JSONArray parts = b.optJSONArray("post_trip_payment_details");
        if (parts == null || parts.length() == 0) parts = b.optJSONArray("advance_payment_details");
        StringBuilder label = new StringBuilder();
        for (int i = 0; parts != null && i < parts.length(); i++) {
            String type = parts.optJSONObject(i).optString("payment_type");
            String word = type.equals("W") ? "Wallet" : type.equals("C") ? "Cash" : "Card";
            if (label.indexOf(word) < 0) label.append(label.length() > 0 ? " + " : "").append(word);
        }
        return label.toString();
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

    /** The car model of a booking (travel_modelid), from data.json; an empty object when unknown. */
    static JSONObject model(Store store, JSONObject b) {
        JSONArray models = store.array("car_models");
        for (int i = 0; i < models.length(); i++)
            if (models.optJSONObject(i).optString("model_id").equals(b.optString("travel_modelid")))
                return models.optJSONObject(i);
        return new JSONObject();
    }

    private static boolean hasDrop(JSONObject b) {
        return !b.optString("dropup_place").isEmpty() && !Double.isNaN(dropLat(b)) && !Double.isNaN(dropLng(b));
    }

    private static double dropLat(JSONObject b) {
        return b.optDouble("dropup_latitude");
    }

    private static double dropLng(JSONObject b) {
        return b.optDouble("dropup_longitude");
    }

    /** Straight-line distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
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
