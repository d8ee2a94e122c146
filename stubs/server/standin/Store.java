/*
 * State of the stand-in server (see StandInServer): what it keeps in memory between calls, and the
 * fixed data it ships in data.json.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Store {

    public final StandInServer server;
    /** The fixed data: languages, car models and their rates, places, flights. */
    public final JSONObject data;
    /** Passengers by id. */
    public final Map<String, JSONObject> passengers = new ConcurrentHashMap<>();
    /** Bookings (trips) by trip id. */
    public final Map<String, JSONObject> bookings = new ConcurrentHashMap<>();
    /** Favourite places by passenger id, each in the shape get_favourite_list answers with. */
    public final Map<String, java.util.List<JSONObject>> favourites = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(100);

    Store(StandInServer server) {
        this.server = server;
        try (InputStream in = Store.class.getResourceAsStream("data.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            data = new JSONObject(out.toString(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in data.json", e);
        }
    }

    /** A new id, unique across everything the server keeps. */
    public String newId() {
        return String.valueOf(nextId.incrementAndGet());
    }

    /** The passenger with this id, or null. */
    public JSONObject passenger(String id) {
        return id == null ? null : passengers.get(id);
    }

    /** The first passenger whose field equals value (ignoring case), or null. */
    public JSONObject passengerBy(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JSONObject p : passengers.values())
            if (value.equalsIgnoreCase(p.optString(field))) return p;
        return null;
    }

    public JSONArray array(String name) {
        return data.optJSONArray(name);
    }

    /** A reply with status and message. */
    public static JSONObject status(int status, String message) {
        try {
            return new JSONObject().put("status", status).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
