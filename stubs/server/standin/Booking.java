/*
 * Stand-in server calls (see StandInServer): home and booking: settings, favourites list, estimate, booking, profile, the Google web APIs.
 * Stands in for the company's booking calls and for the Google Maps web services the app calls
 * (geocode, reverse geocode, places autocomplete and details, directions, distance matrix) and the
 * session-token service of the place search. The places are the small table of booking.json;
 * routes are the straight line between the two points, at the average speed of booking.json, and
 * fares come from that length and time and the rates of the car models in data.json.
 *
 * A booking (store.bookings, by trip_id) keeps: trip_id, passenger_id, pickup_place,
 * pickup_latitude, pickup_longitude, drop_place, drop_latitude, drop_longitude (doubles, or "" for a
 * trip without a drop), booked_location, pickup_time ("yyyy-MM-dd hh:mm:ss a" as the app sends it),
 * model_id (int), model_name, fare_type ("1" fare from the rates, "2" priced by quote), trip_type
 * (1 point to point, 2 hourly), notes, flight_number, sign_plate_name, airport_pickup (boolean),
 * approx_distance (km), approx_duration (min), approx_trip_fare (money text: the estimate that the
 * app showed and sends, "0.00" for a quote),
 * advance_payment_amt (money text, as sent), advance_trip_fare_details (text), status ("booked", or
 * "quote_requested" for a model priced by quote), createdate ("yyyy-MM-dd HH:mm:ss").
 * A passenger's favourite places are the array "favourites" of the passenger, each row with the
 * keys of get_favourite_list: p_favourite_id, p_favourite_place, p_fav_latitude, p_fav_longtitute,
 * fav_loction_type, fav_loction_type_id ("1" home, "2" work, "3" other), is_airport, is_airport_type.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

class Booking {

    /** booking.json: the settings and the table of places. */
    static final JSONObject DATA = load();

    /** Reverse geocoding names a place within this distance, else the nearest one within MAX_NEAR. */
    private static final double AT_PLACE_M = 300, MAX_NEAR_M = 50000;

    static void install(StandInServer server) {
        Store store = server.store;
        JSONObject settings = DATA.optJSONObject("settings");

        server.on("booking_settings", req -> {
            int maxSeats = 0, maxLuggage = 0;
            JSONArray models = store.array("car_models");
            for (int i = 0; i < models.length(); i++) {
                maxSeats = Math.max(maxSeats, models.getJSONObject(i).optInt("model_size"));
                maxLuggage = Math.max(maxLuggage, models.getJSONObject(i).optInt("maximum_luggage"));
            }
            return Reply.json(Store.status(1, "")
                    .put("passenger_wallet_enable", settings.getString("passenger_wallet_enable"))
                    .put("hourly_min_range", settings.getInt("hourly_min_range"))
                    .put("hourly_max_range", settings.getInt("hourly_max_range"))
                    .put("fare_pricing_type", settings.getInt("fare_pricing_type"))
                    .put("max_model_passenger_size", maxSeats)
                    .put("max_model_luggage_size", maxLuggage)
                    .put("service_types", settings.getString("service_types"))
                    .put("trip_type_details", settings.getJSONArray("trip_type_details"))
                    .put("default_trip_type", settings.getInt("default_trip_type"))
                    .put("site_settings_updated_date", settings.getString("site_settings_updated_date")));
        });

        server.on("get_favourite_list", req -> {
            JSONObject p = store.passenger(req.param("passenger_id"));
            if (p == null) return Reply.json(Store.status(0, "Invalid user"));
            JSONArray favourites = p.optJSONArray("favourites");
            if (favourites == null || favourites.length() == 0)
                return Reply.json(Store.status(0, "No favourite places yet"));
            return Reply.json(Store.status(1, "").put("detail", favourites));
        });

        server.on("passenger_profile", req -> {
            JSONObject p = store.passenger(req.param("userid"));
            if (p == null) return Reply.json(Store.status(0, "Invalid user"));
            JSONObject detail = new JSONObject();
            for (String key : new String[]{"country_code", "name", "email", "profile_image", "phone", "password",
                    "salutation", "login_from"})
                detail.put(key, key.equals("password") ? Profile.md5(p.optString(key)) : p.optString(key));
            return Reply.json(Store.status(1, "").put("detail", new JSONArray().put(detail)));
        });

        server.on("trip_fare_estimation", req -> {
            if (store.passenger(req.param("passenger_id")) == null)
                return Reply.json(Store.status(-10, "Your session has ended. Please log in again"));
            double km = number(req.param("total_distance_in_km")), minutes = number(req.param("total_min"));
            int seats = (int) number(req.param("filter_seat")), luggage = (int) number(req.param("filter_luggage"));
            JSONArray detail = new JSONArray();
            JSONArray models = store.array("car_models");
            for (int i = 0; i < models.length(); i++) {
                JSONObject m = models.getJSONObject(i);
                if (m.optInt("model_size") < seats || m.optInt("maximum_luggage") < luggage) continue;
                JSONObject row = new JSONObject(m.toString());
                row.remove("color");
                JSONObject fare = fare(m, km, minutes);
                row.put("approx_fare_amt", fare == null ? "0" : fare.getString("total"));
                if (fare != null) row.put("trip_fare_details", fare);
                String images = server.url() + "/files/cars/" + m.getInt("model_id") + "/";
                row.put("large_image", images + "large.png")
                        .put("focus_image", images + "focus.png")
                        .put("unfocus_image", images + "unfocus.png");
                detail.put(row);
            }
            return Reply.json(Store.status(1, detail.length() == 0 ? "No car model fits the passengers and luggage" : "")
                    .put("advance_payment_option", settings.getInt("advance_payment_option"))
                    .put("detail", detail));
        });

        server.on("savebooking", req -> {
            synchronized (store) {
                JSONObject reply = book(store, req);
                if (reply.optInt("status") == 1) {
                    // the payment fields: an advance paid from the wallet or a saved card
                    String refused = store.payAdvance(reply.getString("trip_id"), req);
                    if (refused != null) reply = Store.status(0, refused);
                }
                return Reply.json(reply);
            }
        });

        // the Google web APIs, at their own paths (host_override points the app here)
        server.onPath("/maps/api/geocode/json", req -> Reply.json(keyed(req, () -> geocode(req))));
        server.onPath("/maps/api/place/autocomplete/json", req -> Reply.json(keyed(req, () -> autocomplete(req))));
        server.onPath("/maps/api/place/details/json", req -> Reply.json(keyed(req, () -> details(req))));
        server.onPath("/maps/api/directions/json", req -> Reply.json(keyed(req, () -> directions(req))));
        server.onPath("/maps/api/distancematrix/json", req -> Reply.json(keyed(req, () -> distanceMatrix(req))));
        // a version 4 UUID, the place search's session token
        server.onPath("/api/version4", req -> Reply.text("text/plain", UUID.randomUUID().toString()));
    }

    /**
     * Books the trip of a savebooking request into store.bookings. Returns the reply: status 1
     * with trip_id, or a refusal.
     */
    static JSONObject book(Store store, Request req) throws Exception {
        String passengerId = req.param("passenger_id");
        if (store.passenger(passengerId) == null)
            return Store.status(-10, "Your session has ended. Please log in again");
        JSONObject model = model(store, (int) number(req.param("travel_modelid")));
        if (model == null) return Store.status(0, "Choose a car model");
        if (req.param("pickup_latitude").isEmpty() || req.param("pickup_longitude").isEmpty())
            return Store.status(0, "Choose the pickup location");
        if (req.param("pickup_time").isEmpty()) return Store.status(0, "Choose the pickup time");
        double km = number(req.param("approx_distance")), minutes = number(req.param("approx_duration"));
        boolean quote = !"1".equals(model.optString("fare_type"));
        String tripId = store.newId();
        JSONObject booking = new JSONObject()
                .put("trip_id", tripId)
                .put("passenger_id", passengerId)
                .put("pickup_place", req.param("pickup_place"))
                .put("pickup_latitude", number(req.param("pickup_latitude")))
                .put("pickup_longitude", number(req.param("pickup_longitude")))
                .put("drop_place", req.param("dropup_place"))
                .put("drop_latitude", req.param("dropup_latitude").isEmpty() ? "" : number(req.param("dropup_latitude")))
                .put("drop_longitude", req.param("dropup_longitude").isEmpty() ? "" : number(req.param("dropup_longitude")))
                .put("booked_location", req.param("booked_location"))
                .put("pickup_time", req.param("pickup_time"))
                .put("model_id", model.getInt("model_id"))
                .put("model_name", model.getString("model_name"))
                .put("fare_type", model.getString("fare_type"))
                .put("trip_type", (int) number(req.param("trip_type")))
                .put("notes", req.param("notes"))
                .put("flight_number", req.param("flight_number"))
                .put("sign_plate_name", req.param("sign_plate_name"))
                .put("airport_pickup", Boolean.parseBoolean(req.param("airport_pickup_location")))
                .put("approx_distance", km)
                .put("approx_duration", minutes)
                .put("approx_trip_fare", money(quote ? 0 : number(req.param("approx_trip_fare"))))
                .put("advance_payment_amt", money(number(req.param("advance_payment_amt"))))
                .put("advance_trip_fare_details", req.param("advance_trip_fare_details"))
                .put("status", quote ? "quote_requested" : "booked")
                .put("createdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        store.bookings.put(tripId, booking);
        return Store.status(1, quote ? "Your quote request has been sent" : "Your trip has been booked")
                .put("trip_id", tripId);
    }

    /**
     * The fare of a model priced by its rates (fare_type 1): the base fare, the first min_km at the
     * below_km rate and the rest at the above_km rate, and the minutes at minutes_fare; at least
     * min_fare. Null for a model priced by quote.
     */
    static JSONObject fare(JSONObject model, double km, double minutes) throws Exception {
        if (!"1".equals(model.optString("fare_type"))) return null;
        double base = number(model.optString("base_fare")), minKm = number(model.optString("min_km"));
        double distance = Math.min(km, minKm) * number(model.optString("below_km"))
                + Math.max(0, km - minKm) * number(model.optString("above_km"));
        double time = minutes * number(model.optString("minutes_fare"));
        double total = Math.max(number(model.optString("min_fare")), round(base + distance + time));
        return new JSONObject()
                .put("base_fare", money(base))
                .put("distance_km", money(km))
                .put("distance_fare", money(distance))
                .put("minutes", money(minutes))
                .put("minutes_fare", money(time))
                .put("min_fare", money(number(model.optString("min_fare"))))
                .put("total", money(total));
    }

    private static JSONObject model(Store store, int id) throws Exception {
        JSONArray models = store.array("car_models");
        for (int i = 0; i < models.length(); i++)
            if (models.getJSONObject(i).getInt("model_id") == id) return models.getJSONObject(i);
        return null;
    }

    // ---- Google web APIs -------------------------------------------------------------------

    interface Answer {
        JSONObject get() throws Exception;
    }

    /** Google refuses a call without a key. */
    private static JSONObject keyed(Request req, Answer answer) throws Exception {
        if (req.param("key").isEmpty())
            return new JSONObject().put("status", "REQUEST_DENIED").put("error_message", "You must use an API key");
        return answer.get();
    }

    /** Reverse (latlng=...) or forward (address=...) geocoding over the table of places. */
    private static JSONObject geocode(Request req) throws Exception {
        // Reverse geocoding gives at most one result: the nearest place of the table, and none
        // beyond 50 km. Google gives several results, from street address up to country. Forward
        // geocoding only looks up the words in the place table.
        JSONArray results = new JSONArray();
        double[] at = latLng(req.param("latlng"));
        if (at != null) {
            JSONObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JSONObject place : places()) {
                double d = metres(at[0], at[1], place.getDouble("lat"), place.getDouble("lng"));
                if (d < best) {
                    best = d;
                    nearest = place;
                }
            }
            if (nearest != null && best <= MAX_NEAR_M) {
                JSONObject result = result(nearest);
                // Past 300 m, the result still carries the place's own place_id, name and address
                // components, with only the address text, type and location changed.
                if (best > AT_PLACE_M) {
                    // not at the place itself: an address near it, which is not the place
                    result.put("formatted_address", "Near " + nearest.getString("name") + ", " + nearest.getString("formatted_address"))
                            .put("types", new JSONArray().put("street_address"))
                            .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", at[0]).put("lng", at[1])));
                } else {
                    result.put("formatted_address", nearest.getString("name") + ", " + nearest.getString("formatted_address"));
                }
                results.put(result);
            }
        } else if (!req.param("address").trim().isEmpty()) {
            for (JSONObject place : match(req.param("address"), ""))
                results.put(result(place));
        } else {
            return new JSONObject().put("status", "INVALID_REQUEST").put("results", results);
        }
        return new JSONObject().put("status", results.length() == 0 ? "ZERO_RESULTS" : "OK").put("results", results);
    }

    /** Places whose name and address hold every word of the input, nearest to location first. */
    private static JSONObject autocomplete(Request req) throws Exception {
        // Only a single components=country:xx filter is read, the session token is ignored, and
        // location only sorts the matches rather than biasing a search. Predictions also carry no
        // matched_substrings, which Google includes.
        String input = req.param("input").trim();
        if (input.isEmpty()) return new JSONObject().put("status", "INVALID_REQUEST").put("predictions", new JSONArray());
        String country = req.param("components").toLowerCase(Locale.ROOT).startsWith("country:")
                ? req.param("components").substring("country:".length()) : "";
        List<JSONObject> found = match(input, country);
        double[] near = latLng(req.param("location"));
        if (near != null)
            found.sort((a, b) -> Double.compare(metres(near[0], near[1], a.optDouble("lat"), a.optDouble("lng")),
                    metres(near[0], near[1], b.optDouble("lat"), b.optDouble("lng"))));
        JSONArray predictions = new JSONArray();
        for (JSONObject place : found) {
            String description = place.getString("name") + ", " + place.getString("formatted_address");
            JSONArray terms = new JSONArray();
            int offset = 0;
            for (String term : description.split(", ")) {
                terms.put(new JSONObject().put("offset", offset).put("value", term));
                offset += term.length() + 2;
            }
            predictions.put(new JSONObject()
                    .put("description", description)
                    .put("place_id", place.getString("place_id"))
                    .put("terms", terms)
                    .put("types", place.getJSONArray("types"))
                    .put("structured_formatting", new JSONObject()
                            .put("main_text", place.getString("name"))
                            .put("secondary_text", place.getString("formatted_address"))));
        }
        return new JSONObject().put("status", predictions.length() == 0 ? "ZERO_RESULTS" : "OK").put("predictions", predictions);
    }

    /**
     * Returns every field of a geocode result whatever the fields parameter asks. Google returns
     * only the fields requested when fields is given.
     */
    private static JSONObject details(Request req) throws Exception {
        String id = req.param("placeid").isEmpty() ? req.param("place_id") : req.param("placeid");
        if (id.isEmpty()) return new JSONObject().put("status", "INVALID_REQUEST");
        for (JSONObject place : places())
            if (place.getString("place_id").equals(id))
                return new JSONObject().put("status", "OK").put("result", result(place));
        return new JSONObject().put("status", "NOT_FOUND");
    }

    /**
     * Routes are a straight line from origin to destination, sampled at 11 evenly spaced points
     * and returned as one route with one leg, no steps and the fixed summary "Direct". The Google
     * Directions API follows roads and gives each leg its steps and start and end addresses.
     * Origin and destination must be "lat,lng" or text that matches a place of the table; anything
     * else gives NOT_FOUND, where Google would geocode any address.
     */
    private static JSONObject directions(Request req) throws Exception {
        double[] from = point(req.param("origin")), to = point(req.param("destination"));
        if (from == null || to == null)
            return new JSONObject().put("status", "NOT_FOUND").put("routes", new JSONArray());
        // Distance is the great-circle length, and the time comes from the single
        // average_speed_kmh of booking.json, not from road speeds and traffic as Google gives. For
        // example, at 36 km/h (10 m/s), 5000 m gives 500 s, shown as "8 mins".
        double m = metres(from[0], from[1], to[0], to[1]);
        List<double[]> line = new ArrayList<>();
        int steps = 10;
        for (int i = 0; i <= steps; i++)
            line.add(new double[]{from[0] + (to[0] - from[0]) * i / steps, from[1] + (to[1] - from[1]) * i / steps});
        JSONObject leg = new JSONObject()
                .put("distance", distance(m))
                .put("duration", duration(m))
                .put("start_location", new JSONObject().put("lat", from[0]).put("lng", from[1]))
                .put("end_location", new JSONObject().put("lat", to[0]).put("lng", to[1]));
        JSONObject route = new JSONObject()
                .put("legs", new JSONArray().put(leg))
                .put("overview_polyline", new JSONObject().put("points", encode(line)))
                .put("summary", "Direct");
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route));
    }

    /**
     * Each element's distance is the great-circle length, not a road distance as Google gives.
     * origin_addresses and destination_addresses repeat the request text split at "|", where
     * Google returns the addresses it resolved. The top status here is always OK, even when no
     * origin or destination resolves; only those elements get NOT_FOUND.
     */
    private static JSONObject distanceMatrix(Request req) throws Exception {
        String[] origins = req.param("origins").split("\\|"), destinations = req.param("destinations").split("\\|");
        JSONArray rows = new JSONArray();
        for (String origin : origins) {
            JSONArray elements = new JSONArray();
            double[] from = point(origin);
            for (String destination : destinations) {
                double[] to = point(destination);
                if (from == null || to == null) {
                    elements.put(new JSONObject().put("status", "NOT_FOUND"));
                    continue;
                }
                double m = metres(from[0], from[1], to[0], to[1]);
                elements.put(new JSONObject().put("status", "OK").put("distance", distance(m)).put("duration", duration(m)));
            }
            rows.put(new JSONObject().put("elements", elements));
        }
        return new JSONObject().put("status", "OK")
                .put("origin_addresses", new JSONArray(origins))
                .put("destination_addresses", new JSONArray(destinations))
                .put("rows", rows);
    }

    private static JSONObject distance(double metres) throws Exception {
        long m = Math.round(metres);
        return new JSONObject().put("value", m).put("text", String.format(Locale.US, "%.1f km", m / 1000.0));
    }

    private static JSONObject duration(double metres) throws Exception {
        long seconds = Math.round(metres / (DATA.getJSONObject("settings").getDouble("average_speed_kmh") / 3.6));
        return new JSONObject().put("value", seconds).put("text", Math.max(1, Math.round(seconds / 60.0)) + " mins");
    }

    /** A place of the table as a Google result (geocode and place details). */
    private static JSONObject result(JSONObject place) throws Exception {
        JSONArray components = new JSONArray()
                .put(component(place.getString("sublocality"), "sublocality_level_1", "sublocality", "political"))
                .put(component(place.getString("city"), "locality", "political"))
                .put(component(place.getString("state"), "administrative_area_level_1", "political"))
                .put(component(place.getString("country"), "country", "political").put("short_name", place.getString("country_iso")));
        return new JSONObject()
                .put("place_id", place.getString("place_id"))
                .put("name", place.getString("name"))
                .put("formatted_address", place.getString("formatted_address"))
                .put("geometry", new JSONObject().put("location", new JSONObject()
                        .put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"))))
                .put("types", place.getJSONArray("types"))
                .put("address_components", components);
    }

    private static JSONObject component(String name, String... types) throws Exception {
        return new JSONObject().put("long_name", name).put("short_name", name).put("types", new JSONArray(types));
    }

    private static List<JSONObject> places() {
        List<JSONObject> list = new ArrayList<>();
        JSONArray places = DATA.optJSONArray("places");
        for (int i = 0; i < places.length(); i++) list.add(places.optJSONObject(i));
        return list;
    }

    /** Places holding every word of the text (any case), in the given country when one is given. */
    private static List<JSONObject> match(String text, String countryIso) {
        List<JSONObject> found = new ArrayList<>();
        String[] words = text.toLowerCase(Locale.ROOT).split("[\\s,]+");
        for (JSONObject place : places()) {
            if (!countryIso.isEmpty() && !countryIso.equalsIgnoreCase(place.optString("country_iso"))) continue;
            String all = (place.optString("name") + " " + place.optString("formatted_address")).toLowerCase(Locale.ROOT);
            boolean hit = true;
            for (String word : words)
                if (!word.isEmpty() && !all.contains(word)) hit = false;
            if (hit) found.add(place);
        }
        return found;
    }

    /** "lat,lng", or else a place of the table named by the text. */
    private static double[] point(String text) {
        double[] at = latLng(text);
        if (at != null) return at;
        List<JSONObject> found = match(text, "");
        return found.isEmpty() || text.trim().isEmpty() ? null
                : new double[]{found.get(0).optDouble("lat"), found.get(0).optDouble("lng")};
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) return null;
        try {
            double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The encoded polyline format of Google's overview_polyline: per point the difference from
     * the previous one in 1e-5 degrees, zig-zag signed, in 5-bit groups offset by 63.
     */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    /** An amount as the app shows it: two decimals. */
    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100d;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject load() {
        try (InputStream in = Booking.class.getResourceAsStream("booking.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in booking.json", e);
        }
    }
}
