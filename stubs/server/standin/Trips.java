/*
 * Stand-in server calls (see StandInServer): the trips lists, cancel, quotes, trip detail and flight status.
 *
 * A booking (Store.bookings by trip id) has the fields of Booking.java's comment (savebooking);
 * read here: trip_id, passenger_id, model_id, pickup_place, pickup_latitude/longitude, drop_place,
 * drop_latitude/longitude ("" without a drop), pickup_time, flight_number, trip_type,
 * approx_distance, approx_duration, approx_trip_fare, and status: "quote_requested" for a model
 * priced by quote until the quote is accepted here (then "booked"), "cancelled" once cancelled.
 * travel_status (int; none yet = 0) is what get_trip_detail answers: 0 booked (no driver yet),
 * 9 driver on the way, 3 driver arrived, 2 started, 5 completed with the fare due, 1 finished (the
 * past list; also a 5 whose fare is paid, i.e. with post_trip_payment_details), 4 cancelled.
 * A quote's price is set the first time it is listed: manual_pricing_amt and advance_amt.
 * Kept on the booking by the live trip (LiveTrip.java) and read here when present: driver_name,
 * driver_phone, driver_image, taxi_number, driver_latitute, driver_longtitute (sic, as the app
 * reads them), trip_enroute, actual_pickup_time, drop_time, actual_distance, metric,
 * total_travel_time, fare_setup_type, subtotal, distance_fare, minutes_fare, hourly_cost,
 * waiting_fare, waiting_time, tax_percentage, tax_fare, additional_fare, driver_additional_fare,
 * category_details [{name, amount}], grand_total_fare, refund_wallet_amt, rating; and by payment:
 * advance_payment_details and post_trip_payment_details [{payment_type W|CC|C, amount}].
 * Flight status answers from the schedule in trips.json at the path of the app's flight-status URL;
 * the status on the asked day is worked out from the clock.
 */
package standin;

import static standin.StandInServer.Reply.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

class Trips {

    static final JSONObject DATA = load();

    static void install(StandInServer server) {
        Store store = server.store;

        // requested quotes: the passenger's bookings of a model priced by quote, not yet accepted
        server.on("manual_price_booking_list", req -> {
            synchronized (store) {
                String passengerId = req.param("id");
                JSONArray detail = new JSONArray();
                for (JSONObject b : bookings(store, passengerId, b -> isQuote(store, b))) {
                    price(store, b);
                    double advance = b.getDouble("advance_amt");
                    JSONObject model = model(store, b);
                    detail.put(new JSONObject()
                            .put("trip_id", b.getInt("trip_id"))
                            .put("model_id", b.optString("model_id"))
                            .put("model_name", model == null ? b.optString("model_name") : model.optString("model_name"))
                            .put("current_location", b.optString("pickup_place"))
                            .put("drop_location", b.optString("drop_place"))
                            .put("pickup_time", shown(b))
                            .put("manual_pricing_amt", b.getString("manual_pricing_amt"))
                            .put("manual_pricing_amt_api", b.getString("manual_pricing_amt"))
                            .put("advance_payment_amt", advance)
                            .put("advance_payment_amt_api", Store.money(advance))
                            .put("advance_payment_trip", advance > 0 ? 1 : 0)
                            .put("fare_request_send", 1)
                            .put("trip_type", b.optInt("trip_type", 1))
                            .put("hourly_plan", b.optInt("hourly_plan", 0))
                            .put("flight_number", b.optString("flight_number")));
                }
                JSONObject reply = detail.length() > 0 ? Store.status(1, "") : Store.status(0, "No quote requests");
                return json(reply.put("detail", detail).put("passenger_wallet_amt", store.wallet(passengerId)));
            }
        });

        // accepted and pending trips, with the count of past ones
        server.on("upcoming_booking_list", req -> {
            synchronized (store) {
                String passengerId = req.param("id");
                List<JSONObject> pending = bookings(store, passengerId, b -> !isQuote(store, b) && upcoming(b));
                JSONArray rows = new JSONArray();
                for (JSONObject b : page(pending, req.param("start"), req.param("limit"), 100))
                    rows.put(row(server, store, b));
                int past = bookings(store, passengerId, b -> status(b) == 1).size();
                JSONObject reply = rows.length() > 0 ? Store.status(1, "") : Store.status(0, "No upcoming trips");
                return json(reply.put("past_bookings", past)
                        .put("detail", new JSONObject().put("pending_bookings", rows).put("past_bookings", new JSONArray())));
            }
        });

        // finished trips, newest first, a page at a time; month and year narrow them when given
        server.on("past_booking_list", req -> {
            synchronized (store) {
                String month = req.param("month"), year = req.param("year");
                List<JSONObject> past = bookings(store, req.param("passenger_id"), b -> status(b) == 1
                        && (month.isEmpty() || month.equals(format(b, "M")))
                        && (year.isEmpty() || year.equals(format(b, "yyyy"))));
                past.sort(Comparator.comparing(Trips::pickup).reversed());
                JSONArray rows = new JSONArray();
                for (JSONObject b : page(past, req.param("start"), req.param("limit"), 10))
                    rows.put(row(server, store, b));
                JSONObject reply = rows.length() > 0 ? Store.status(1, "") : Store.status(0, "No more past trips");
                return json(reply.put("trip_details", rows)
                        .put("siteCurrency", store.data.optString("site_currency"))
                        .put("default_dateformat", "dd MMM yyyy"));
            }
        });

        server.on("cancel_trip", req -> {
            synchronized (store) {
                JSONObject b = store.bookings.get(req.param("trip_id"));
                if (b == null) return json(Store.status(0, "Trip not found"));
                int status = status(b);
                if (status != 0 && status != 9 && status != 3)
                    return json(Store.status(0, "This trip can no longer be cancelled"));
                b.put("travel_status", 4).put("status", "cancelled").put("cancel_remarks", req.param("remarks"));
                return json(Store.status(2, "Your trip has been cancelled"));
            }
        });

        // accepting a quoted price; an advance, where the quote asks for one, is paid first
        server.on("manual_price_acceptance", req -> {
            synchronized (store) {
                String tripId = req.param("trip_id");
                JSONObject b = store.bookings.get(tripId);
                if (b == null) return json(Store.status(-1, "Trip not found"));
                if (!isQuote(store, b))
                    return json(Store.status(2, "This quote is no longer open"));
                price(store, b);
                double advance = b.getDouble("advance_amt");
                boolean wallet = "1".equals(req.param("wallet_payment")), card = "1".equals(req.param("saved_card_payment"));
                if (advance > 0) {
                    if (!wallet && !card)
                        return json(Store.status(0, "An advance of " + Store.money(advance) + " is needed to accept this quote"));
                    try {
                        b.put("advance_payment_details", store.pay(b.optString("passenger_id"), tripId, advance, 2,
                                wallet, card, req.param("passenger_card_id"), req.param("creditcard_cvv"), false));
                    } catch (IllegalArgumentException e) {
                        return json(Store.status(0, e.getMessage()));
                    }
                }
                b.put("status", "booked");
                return json(Store.status(1, "The quoted price is accepted and your trip is booked"));
            }
        });

        // one trip: the trip detail screen, the live trip and the receipt all read it
        server.on("get_trip_detail", req -> {
            synchronized (store) {
                JSONObject b = store.bookings.get(req.param("trip_id"));
                String passengerId = req.param("passenger_id");
                if (b == null || (!passengerId.isEmpty() && !passengerId.equals(b.optString("passenger_id"))))
                    return json(Store.status(0, "Trip not found"));
                return json(Store.status(1, "").put("detail", detail(server, store, b)));
            }
        });

        server.onPath("/trips/map/", req -> map(store.bookings.get(req.path.replaceAll(".*/|\\.png$", ""))));

        // FlightStats flight status by arrival date: /flex/flightstatus/rest/v2/json/flight/status/{carrier}/{number}/arr/{yyyy}/{MM}/{dd}
        server.onPath("/flex/flightstatus/", req -> {
            // Any non-empty appId and appKey are accepted in this stub, whereas the FlightStats
            // service answers only for credentials it has issued.
            if (req.param("appId").isEmpty() || req.param("appKey").isEmpty())
                return new StandInServer.Reply(401, "application/json",
                        "{\"error\":{\"httpStatusCode\":401,\"errorMessage\":\"appId and appKey are required\"}}".getBytes(StandardCharsets.UTF_8));
            String[] p = req.path.substring(req.path.indexOf("/status/") + 8).split("/");
            JSONObject reply = new JSONObject();
            // Only flights listed in trips.json, asked for by arrival date, are found here; any
            // other carrier or number gets an empty flightStatuses list in this stub, where
            // FlightStats would look up the real flight.
            JSONObject flight = p.length == 6 && "arr".equals(p[2]) ? flight(p[0], p[1]) : null;
            if (flight == null) return json(reply.put("flightStatuses", new JSONArray()));
            LocalDate day = LocalDate.of(Integer.parseInt(p[3]), Integer.parseInt(p[4]), Integer.parseInt(p[5]));
            LocalDateTime scheduled = day.atTime(LocalTime.parse(flight.getString("arrival")));
            LocalDateTime estimated = scheduled.plusMinutes(flight.optInt("delay_minutes"));
            LocalDateTime now = LocalDateTime.now();
            // The status comes from the local clock alone, not from tracking the flight as
            // FlightStats does: estimated is the scheduled arrival plus the fixed delay_minutes,
            // and the status is L at or after that time, A within six hours before it, else S. For
            // example, an arrival estimated at 14:30 reads S until 08:30, A after 08:30 and L from
            // 14:30.
            String status = !now.isBefore(estimated) ? "L" : now.isAfter(estimated.minusHours(6)) ? "A" : "S";
            JSONObject times = new JSONObject()
                    .put("scheduledGateArrival", local(scheduled))
                    .put("estimatedGateArrival", local(estimated));
            if ("L".equals(status)) times.put("actualRunwayArrival", local(estimated.minusMinutes(8)));
            reply.put("appendix", new JSONObject()
                    .put("airlines", new JSONArray().put(new JSONObject().put("fs", flight.getString("carrier")).put("name", flight.getString("airline"))))
                    .put("airports", new JSONArray().put(new JSONObject().put("fs", flight.getString("arrival_airport")).put("countryName", flight.getString("country")))));
            reply.put("flightStatuses", new JSONArray().put(new JSONObject()
                    .put("carrierFsCode", flight.getString("carrier"))
                    .put("flightNumber", flight.getString("number"))
                    .put("status", status)
                    .put("arrivalAirportFsCode", flight.getString("arrival_airport"))
                    .put("arrivalDate", local(scheduled))
                    .put("operationalTimes", times)
                    .put("airportResources", new JSONObject().put("arrivalTerminal", flight.getString("terminal")).put("arrivalGate", flight.getString("gate")))));
            return json(reply);
        });
    }

    /** The passenger's bookings that pass the test, by pickup time. */
    static List<JSONObject> bookings(Store store, String passengerId, Predicate<JSONObject> test) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject b : store.bookings.values())
            if (b.optString("passenger_id").equals(passengerId) && test.test(b)) found.add(b);
        found.sort(Comparator.comparing(Trips::pickup));
        return found;
    }

    static boolean upcoming(JSONObject b) {
        int s = status(b);
        return s == 0 || s == 9 || s == 3 || s == 2 || s == 5;
    }

    static boolean isQuote(Store store, JSONObject b) {
        return "quote_requested".equals(b.optString("status"));
    }

    /** travel_status, with a completed trip whose fare is paid counted as finished. */
    static int status(JSONObject b) {
        int status = b.optInt("travel_status");
        return status == 5 && b.optJSONArray("post_trip_payment_details") != null ? 1 : status;
    }

    static JSONObject model(Store store, JSONObject b) {
        JSONArray models = store.array("car_models");
        for (int i = 0; models != null && i < models.length(); i++)
            if (models.optJSONObject(i).optString("model_id").equals(b.optString("model_id"))) return models.optJSONObject(i);
        return null;
    }

    /** The operator's price of a quote, set once: per km of the route, at least the minimum; an advance above a limit. */
    static void price(Store store, JSONObject b) throws JSONException {
        if (b.has("manual_pricing_amt")) return;
        JSONObject rule = DATA.getJSONObject("quote");
        double amount = Store.round(Math.max(rule.getDouble("minimum"), rule.getDouble("per_km") * distance(b)));
        double advance = amount >= rule.getDouble("advance_from") ? Store.round(amount * rule.getDouble("advance_percent") / 100) : 0;
        b.put("manual_pricing_amt", Store.money(amount)).put("advance_amt", advance);
    }

    /** The route length in km: the booking's estimate, else the straight line between pickup and drop. */
    static double distance(JSONObject b) {
        if (b.optDouble("approx_distance", 0) > 0) return b.optDouble("approx_distance");
        double lat1 = Math.toRadians(b.optDouble("pickup_latitude", 0)), lat2 = Math.toRadians(b.optDouble("drop_latitude", 0));
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.optDouble("drop_longitude", 0) - b.optDouble("pickup_longitude", 0));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return b.optDouble("drop_latitude", 0) == 0 ? 0 : 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static List<JSONObject> page(List<JSONObject> all, String start, String limit, int defLimit) {
        int from = Math.max(0, number(start, 0)), size = Math.max(1, number(limit, defLimit));
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    static int number(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The pickup time of a booking. */
    static Date pickup(JSONObject b) {
        for (String pattern : new String[]{"yyyy-MM-dd hh:mm:ss a", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"})
            try {
                return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(b.optString("pickup_time"));
            } catch (ParseException ignored) {
            }
        return new Date(0);
    }

    static String format(JSONObject b, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(pickup(b));
    }

    static String shown(JSONObject b) {
        return format(b, "dd MMM yyyy, hh:mm a");
    }

    static String travelMessage(int status) {
        switch (status) {
            case 0: return "Waiting for a driver";
            case 9: return "Driver on the way";
            case 3: return "Driver arrived";
            case 2: return "Trip started";
            case 5: return "Trip completed";
            case 1: return "Trip finished";
            default: return "Trip cancelled";
        }
    }

    /** A row of the upcoming and past lists. */
    static JSONObject row(StandInServer server, Store store, JSONObject b) throws JSONException {
        JSONObject model = model(store, b), fare = fare(b);
        return new JSONObject()
                .put("trip_id", b.optString("trip_id"))
                .put("passengers_log_id", b.optString("trip_id"))
                .put("model_name", model == null ? b.optString("model_name") : model.optString("model_name"))
                .put("pickup_location", b.optString("pickup_place"))
                .put("drop_location", b.optString("drop_place"))
                .put("driver_name", b.optString("driver_name"))
                .put("taxi_no", b.optString("taxi_number"))
                .put("profile_image", b.optString("driver_image"))
                .put("map_image", server.url() + "/trips/map/" + b.optString("trip_id") + ".png")
                .put("pickup_time", shown(b))
                .put("pickuptime", format(b, "yyyy-MM-dd HH:mm:ss"))
                .put("drop_time", b.optString("drop_time"))
                .put("travel_status", String.valueOf(status(b)))
                .put("travel_msg", travelMessage(status(b)))
                .put("trip_enroute", String.valueOf(b.optInt("trip_enroute")))
                .put("flight_number", b.optString("flight_number"))
                .put("notes_driver", b.optString("notes"))
                .put("fare", fare.getString("grand_total_fare"))
                .put("grand_total_fare", fare.getString("grand_total_fare"))
                .put("waiting_fare", fare.getString("waiting_fare"))
                .put("trip_duration", b.optString("total_travel_time", b.optString("approx_duration")))
                .put("payment_type", paymentLabel(b));
    }

    /**
     * The fare of a trip: what the trip area kept on the booking, else worked out from the
     * estimate (or a quote's price): tax on the subtotal, the additional fares added up, and the total.
     */
    static JSONObject fare(JSONObject b) throws JSONException {
        double subtotal = amount(b, "subtotal", b.has("manual_pricing_amt") ? amount(b, "manual_pricing_amt", 0) : amount(b, "approx_trip_fare", 0));
        double waiting = amount(b, "waiting_fare", 0), percent = amount(b, "tax_percentage", 0);
        double tax = amount(b, "tax_fare", Store.round(subtotal * percent / 100));
        double additional = amount(b, "additional_fare", 0), categories = 0;
        JSONArray details = b.optJSONArray("category_details");
        for (int i = 0; details != null && i < details.length(); i++) categories += amount(details.getJSONObject(i), "amount", 0);
        double totalAdditional = Store.round(additional + categories);
        double total = amount(b, "grand_total_fare", Store.round(subtotal + waiting + tax + totalAdditional));
        return new JSONObject()
                .put("subtotal", Store.money(subtotal))
                .put("distance_fare", Store.money(amount(b, "distance_fare", 0)))
                .put("minutes_fare", Store.money(amount(b, "minutes_fare", 0)))
                .put("waiting_fare", Store.money(waiting))
                .put("tax_percentage", b.optString("tax_percentage", "0"))
                .put("tax_fare", Store.money(tax))
                .put("additional_fare", Store.money(additional))
                .put("total_additional_fare_amt", totalAdditional == 0 ? "0" : Store.money(totalAdditional))
                .put("category_details", details == null ? new JSONArray() : details)
                .put("grand_total_fare", Store.money(total));
    }

    static double amount(JSONObject o, String key, double def) {
        try {
            return o.has(key) && !o.optString(key).trim().isEmpty() ? Double.parseDouble(o.optString(key).trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String paymentLabel(JSONObject b) {
        JSONArray parts = b.optJSONArray("post_trip_payment_details");
        if (parts == null || parts.length() == 0) parts = b.optJSONArray("advance_payment_details");
        String type = parts == null || parts.length() == 0 ? "C" : parts.optJSONObject(0).optString("payment_type");
        return "CC".equals(type) ? "Card" : "W".equals(type) ? "Wallet" : "Cash";
    }

    /** The detail of one trip, with every key its three readers use (trip detail, live trip, receipt). */
    static JSONObject detail(StandInServer server, Store store, JSONObject b) throws JSONException {
        JSONObject model = model(store, b), fare = fare(b);
        JSONArray advance = b.optJSONArray("advance_payment_details"), post = b.optJSONArray("post_trip_payment_details");
        double advancePaid = 0;
        for (int i = 0; advance != null && i < advance.length(); i++) advancePaid += amount(advance.getJSONObject(i), "amount", 0);
        JSONObject passenger = store.passenger(b.optString("passenger_id"));
        boolean hasDrop = b.optDouble("drop_latitude", 0) != 0;
        double pickLat = b.optDouble("pickup_latitude", 0), pickLng = b.optDouble("pickup_longitude", 0);
        JSONObject d = new JSONObject()
                .put("trip_id", b.optString("trip_id"))
                .put("travel_status", status(b))
                .put("trip_enroute", b.optInt("trip_enroute", 1))
                .put("current_location", b.optString("pickup_place"))
                .put("drop_location", hasDrop ? b.optString("drop_place") : "")
                .put("pickup_latitude", pickLat)
                .put("pickup_longitude", pickLng)
                .put("drop_latitude", hasDrop ? b.optDouble("drop_latitude") : 0)
                .put("drop_longitude", hasDrop ? b.optDouble("drop_longitude") : 0)
                .put("driver_latitute", b.optDouble("driver_latitute", pickLat))
                .put("driver_longtitute", b.optDouble("driver_longtitute", pickLng))
                .put("driver_name", b.optString("driver_name"))
                .put("driver_phone", b.optString("driver_phone"))
                // no photo is null rather than "": the trip detail screen's image loader refuses ""
                .put("driver_image", b.optString("driver_image").isEmpty() ? JSONObject.NULL : b.optString("driver_image"))
                .put("taxi_number", b.optString("taxi_number"))
                .put("model_name", model == null ? b.optString("model_name") : model.optString("model_name"))
                .put("short_description", model == null ? "" : model.optString("short_description"))
                .put("model_image_android", b.optString("model_image_android"))
                .put("map_image", server.url() + "/trips/map/" + b.optString("trip_id") + ".png")
                .put("booking_time", format(b, "yyyy-MM-dd HH:mm"))
                .put("pickup_date_time", shown(b))
                .put("pickup_time", b.optString("actual_pickup_time", format(b, "hh:mm a")))
                .put("drop_time", b.optString("drop_time"))
                .put("actual_distance", b.optString("actual_distance", Store.money(distance(b))))
                .put("metric", b.optString("metric", store.data.optString("metric", "KM")))
                .put("total_travel_time", b.optString("total_travel_time", Math.round(b.optDouble("approx_duration", 0)) + " min"))
                .put("trip_type", b.optString("trip_type", "1"))
                .put("zone_trip_type", "0")
                .put("fare_setup_type", b.optInt("fare_setup_type", model == null ? 1 : model.optInt("fare_type", 1)))
                .put("hourly_plan", b.optString("hourly_plan", "0"))
                .put("hourly_cost", b.optString("hourly_cost"))
                .put("driver_additional_fare", b.optString("driver_additional_fare", "0.00"))
                .put("advance_paid_amount", Store.money(advancePaid))
                .put("advance_payment_details", advance == null ? new JSONArray() : advance)
                .put("post_trip_payment_details", post == null ? new JSONArray() : post)
                .put("refund_wallet_amt", amount(b, "refund_wallet_amt", 0))
                .put("payment_type_label", paymentLabel(b))
                .put("corporate_company_id", passenger == null ? "0" : passenger.optString("corporate_company_id", "0"))
                .put("waiting_time", b.optString("waiting_time", "0 min"))
                .put("rating", b.optString("rating", "0"));
        for (java.util.Iterator<String> keys = fare.keys(); keys.hasNext(); ) {
            String key = keys.next();
            d.put(key, fare.get(key));
        }
        return d;
    }

    /** A small map of the trip: the line from pickup (green) to drop (red). */
    static StandInServer.Reply map(JSONObject b) throws Exception {
        if (b == null) return StandInServer.Reply.notFound();
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE8EEF2));
        g.fillRect(0, 0, 320, 160);
        double lat1 = b.optDouble("pickup_latitude", 0), lng1 = b.optDouble("pickup_longitude", 0);
        double lat2 = b.optDouble("drop_latitude", lat1), lng2 = b.optDouble("drop_longitude", lng1);
        double span = Math.max(1e-4, Math.max(Math.abs(lat2 - lat1), Math.abs(lng2 - lng1)));
        int x1 = 160 - (int) ((lng2 - lng1) / span * 60), y1 = 80 + (int) ((lat2 - lat1) / span * 60);
        int x2 = 160 + (int) ((lng2 - lng1) / span * 60), y2 = 80 - (int) ((lat2 - lat1) / span * 60);
        g.setColor(new Color(0x1E88E5));
        g.setStroke(new BasicStroke(4));
        g.drawLine(x1, y1, x2, y2);
        g.setColor(new Color(0x43A047));
        g.fillOval(x1 - 7, y1 - 7, 14, 14);
        g.setColor(new Color(0xE53935));
        g.fillOval(x2 - 7, y2 - 7, 14, 14);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StandInServer.Reply(200, "image/png", out.toByteArray());
    }

    static JSONObject flight(String carrier, String number) {
        JSONArray flights = DATA.optJSONArray("flights");
        for (int i = 0; i < flights.length(); i++) {
            JSONObject f = flights.optJSONObject(i);
            if (f.optString("carrier").equalsIgnoreCase(carrier) && f.optString("number").equals(number)) return f;
        }
        return null;
    }

    static JSONObject local(LocalDateTime time) throws JSONException {
        return new JSONObject().put("dateLocal", time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")));
    }

    private static JSONObject load() {
        try (InputStream in = Trips.class.getResourceAsStream("trips.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in trips.json", e);
        }
    }
}
