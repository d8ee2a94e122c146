/*
 * Stand-in server calls (see StandInServer): profile, settings and favourite places. Stands in for
 * the backend's passenger profile calls (edit, photo upload, password, language, notifications)
 * and its favourite-place calls; the uploaded photos are served back under /profile_image/.
 * A passenger's favourite places are its array "favourites" (rows as get_favourite_list answers,
 * see Booking); a new phone number waits for verify_otp (see Account) under the passenger's "otp".
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

class Profile {

    static void install(StandInServer server) {
        Store store = server.store;
        Map<String, byte[]> photos = new ConcurrentHashMap<>();

        server.on("edit_passenger_profile", req -> {
            JSONObject p = store.passenger(req.param("passenger_id"));
            if (p == null) return reply(0, "Passenger not found");
            String name = req.param("name").trim(), email = req.param("email").trim(), phone = req.param("phone").trim();
            if (name.isEmpty()) return reply(0, "Enter your name");
            if (email.isEmpty() && phone.isEmpty()) return reply(0, "Enter your email or phone number");
            JSONObject other = store.passengerBy("email", email);
            if (other != null && other != p) return reply(0, "This email is already registered");
            String countryCode = req.param("country_code");
            for (JSONObject o : store.passengers.values())
                if (o != p && !phone.isEmpty() && phone.equals(o.optString("phone")) && digits(countryCode).equals(digits(o.optString("country_code"))))
                    return reply(0, "This phone number is already registered");
            String image = req.param("profile_image");
            if (!image.isEmpty()) {
                byte[] png;
                try {
                    png = Base64.getMimeDecoder().decode(image);
                    if (ImageIO.read(new ByteArrayInputStream(png)) == null) png = null;
                } catch (Exception e) {
                    png = null;
                }
                if (png == null) return reply(0, "The picture could not be read");
                String file = p.getString("id") + "_" + store.newId() + ".png";
                photos.put(file, png);
                p.put("profile_image", server.url() + "/profile_image/" + file);
            }
            p.put("name", name).put("email", email).put("salutation", req.param("salutation"));
            if (phone.isEmpty()) p.put("phone", "").put("country_code", countryCode);
            else if (!phone.equals(p.optString("phone")) || !digits(countryCode).equals(digits(p.optString("country_code")))) {
                // a new phone number takes effect once the code sent to it is confirmed (verify_otp, type 2)
                String otp = String.valueOf(1000 + (int) (Math.random() * 9000));
                p.put("otp", otp);
                return Reply.json(Store.status(5, "Enter the code sent to your new phone number")
                        .put("otp", otp).put("otp_show", "1")
                        .put("detail", new JSONObject().put("phone", phone).put("country_code", countryCode)
                                .put("phone_exist", "0")));
            }
            return Reply.json(Store.status(1, "Your profile has been updated")
                    .put("profile_image", p.optString("profile_image")));
        });

        server.onPath("/profile_image/", req -> {
            byte[] png = photos.get(req.path.substring("/profile_image/".length()));
            return png == null ? Reply.notFound() : new Reply(200, "image/png", png);
        });

        server.on("chg_password_passenger", req -> {
            JSONObject p = store.passenger(req.param("id"));
            if (p == null) return reply(0, "Passenger not found");
            String old = req.param("old_password"), nw = req.param("new_password");
            // the app sends the old password as the MD5 it keeps, the new one in plain text
            if (!old.equalsIgnoreCase(passwordHash(p)) && !md5(old).equals(passwordHash(p)))
                return reply(0, "The old password is not correct");
            if (!nw.equals(req.param("confirm_password"))) return reply(0, "The passwords do not match");
            if (nw.length() < 4) return reply(0, "The new password is too short");
            if (md5(nw).equals(passwordHash(p))) return reply(0, "The new password must differ from the old one");
            setPassword(p, nw);
            return reply(1, "Your password has been changed. Please log in again");
        });

        server.on("passenger_language_update", req -> {
            JSONObject p = store.passenger(req.param("passenger_id"));
            if (p == null) return reply(0, "Passenger not found");
            String code = req.param("language");
            for (int i = 0; i < store.array("languages").length(); i++)
                if (store.array("languages").getJSONObject(i).getString("language_code").equals(code)) {
                    p.put("language", code);
                    return reply(1, "Language updated");
                }
            return reply(0, "This language is not available");
        });

        server.on("passenger_notification", req -> {
            JSONObject p = store.passenger(req.param("passenger_id"));
            if (p == null) return reply(0, "Passenger not found");
            boolean on = "1".equals(req.param("notification"));
            p.put("notification", on ? 1 : 0);
            return reply(1, on ? "Notifications are on" : "Notifications are off");
        });

        server.on("add_favourite", req -> {
            JSONObject p = store.passenger(req.param("passenger_id"));
            if (p == null) return reply(0, "Passenger not found");
            synchronized (p) {
                JSONArray list = favourites(p);
                String problem = check(req, list, null);
                if (problem != null) return reply(0, problem);
                JSONObject place = new JSONObject().put("p_favourite_id", store.newId())
                        .put("fav_loction_type_id", req.param("p_fav_locationtype_id"));
                list.put(fill(place, req));
            }
            return reply(1, "Favourite place saved");
        });

        server.on("edit_favourite", req -> {
            JSONObject p = store.passenger(req.param("passenger_id"));
            if (p == null) return reply(0, "Passenger not found");
            synchronized (p) {
                JSONArray list = favourites(p);
                int at = find(list, req.param("p_favourite_id"));
                if (at < 0) return reply(0, "Favourite place not found");
                String problem = check(req, list, list.getJSONObject(at));
                if (problem != null) return reply(0, problem);
                fill(list.getJSONObject(at), req);
            }
            return reply(1, "Favourite place updated");
        });

        server.on("delete_favourite", req -> {
            JSONObject p = store.passenger(req.param("passenger_id"));
            if (p == null) return reply(0, "Passenger not found");
            synchronized (p) {
                JSONArray list = favourites(p);
                int at = find(list, req.param("p_favourite_id"));
                if (at < 0) return reply(0, "Favourite place not found");
                list.remove(at);
            }
            return reply(1, "Favourite place deleted");
        });
    }

    /** The passenger's favourite places (kept with the passenger, as get_favourite_list reads them). */
    private static JSONArray favourites(JSONObject p) throws JSONException {
        if (p.optJSONArray("favourites") == null) p.put("favourites", new JSONArray());
        return p.getJSONArray("favourites");
    }

    /** What is wrong with a place to add (place null) or edit, or null. */
    private static String check(Request req, JSONArray list, JSONObject place) {
        String type = place == null ? req.param("p_fav_locationtype_id") : place.optString("fav_loction_type_id");
        String name = req.param("p_fav_locationtype").trim();
        if (!type.matches("[123]")) return "Unknown kind of place";
        if (name.isEmpty()) return "Enter a name for the place";
        if (req.param("p_favourite_place").trim().isEmpty()) return "Choose an address";
        try {
            double lat = Double.parseDouble(req.param("p_fav_latitude")), lng = Double.parseDouble(req.param("p_fav_longtitute"));
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) return "Choose an address";
        } catch (NumberFormatException e) {
            return "Choose an address";
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject other = list.optJSONObject(i);
            if (other == place) continue;
            if (!type.equals("3") && type.equals(other.optString("fav_loction_type_id")))
                return (type.equals("1") ? "Home" : "Work") + " is already saved";
            if (type.equals("3") && name.equalsIgnoreCase(other.optString("fav_loction_type")))
                return "A place with this name is already saved";
        }
        return null;
    }

    private static JSONObject fill(JSONObject place, Request req) throws JSONException {
        return place.put("p_favourite_place", req.param("p_favourite_place").trim())
                .put("fav_loction_type", req.param("p_fav_locationtype").trim())
                .put("p_fav_latitude", req.param("p_fav_latitude"))
                .put("p_fav_longtitute", req.param("p_fav_longtitute"))
                .put("is_airport", "1".equals(req.param("is_airport")) ? 1 : 0)
                .put("is_airport_type", "1".equals(req.param("is_airport_type")) ? 1 : 0);
    }

    private static String digits(String text) {
        return text.replaceAll("\\D", "");
    }

    private static int find(JSONArray list, String id) {
        for (int i = 0; i < list.length(); i++)
            if (list.optJSONObject(i).optString("p_favourite_id").equals(id)) return i;
        return -1;
    }

    /** The lowercase hex MD5 of the passenger's password (kept as the app sends it, see Account). */
    static String passwordHash(JSONObject p) {
        return md5(p.optString("password"));
    }

    static void setPassword(JSONObject p, String plain) throws JSONException {
        p.put("password", plain);
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply reply(int status, String message) {
        return Reply.json(Store.status(status, message));
    }
}
