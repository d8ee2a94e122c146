/*
 * Stand-in server calls (see StandInServer): sign-up, log in, phone verification, forgot password,
 * pages and log out. Passengers live in store.passengers (by id) with the keys: id, salutation,
 * name, email, password (as the app sends it), phone, country_code, country_iso_code,
 * device_token, profile_image, login_from, verified ("1"/"0"), otp (the last code sent),
 * user_key. The pages come from account.json.
 */
package standin;

import org.json.JSONObject;

import standin.StandInServer.Reply;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

class Account {

    private static final SecureRandom random = new SecureRandom();

    static void install(StandInServer server) {
        Store store = server.store;
        JSONObject pages = pages();

        server.on("passenger_signup", req -> {
            String email = req.param("email").trim();
            String phone = req.param("phone").trim();
            String countryCode = req.param("country_code").trim();
            if (store.passengerBy("email", email) != null)
                return Reply.json(Store.status(0, "Email already exists"));
            if (byPhone(store, phone, countryCode) != null)
                return Reply.json(Store.status(0, "Mobile number already exists"));
            JSONObject p = new JSONObject()
                    .put("id", store.newId())
                    .put("salutation", req.param("salutation"))
                    .put("name", req.param("name").trim())
                    .put("email", email)
                    .put("password", req.param("password"))
                    .put("phone", phone)
                    .put("country_code", countryCode)
                    .put("country_iso_code", req.param("country_iso_code"))
                    .put("device_token", req.param("device_token"))
                    .put("profile_image", "")
                    .put("login_from", "1")
                    .put("verified", phone.isEmpty() ? "1" : "0");
            store.passengers.put(p.getString("id"), p);
            // a mobile number is verified by a code before the account is used
            return Reply.json(phone.isEmpty() ? signedIn(p, "Signed up successfully") : codeSent(p));
        });

        server.on("passenger_login", req -> {
            boolean byMobile = "1".equals(req.param("type"));
            JSONObject p = byMobile ? byPhone(store, req.param("phone").trim(), req.param("country_code").trim())
                    : store.passengerBy("email", req.param("email").trim());
            if (p == null)
                return Reply.json(Store.status(0, byMobile ? "Mobile number is not registered" : "Email is not registered"));
            if (!p.getString("password").equals(req.param("password")))
                return Reply.json(Store.status(0, "Incorrect password"));
            p.put("device_token", req.param("device_token"));
            if (!"1".equals(p.getString("verified")))
                return Reply.json(codeSent(p));
            return Reply.json(signedIn(p, "Logged in successfully"));
        });

        // the code of a sign-up or log in (type 1) or of a phone change in the profile (type 2)
        server.on("verify_otp", req -> {
            JSONObject p = store.passenger(req.param("id"));
            if (p == null)
                return Reply.json(Store.status(0, "Invalid user"));
            if (p.optString("otp").isEmpty() || !p.getString("otp").equals(req.param("otp")))
                return Reply.json(Store.status(0, "Invalid verification code"));
            p.remove("otp");
            if ("2".equals(req.param("type"))) {
                p.put("phone", req.param("phone")).put("country_code", req.param("country_code"));
                return Reply.json(Store.status(1, "Mobile number updated"));
            }
            p.put("verified", "1");
            return Reply.json(signedIn(p, "Mobile number verified"));
        });

        server.on("passenger_forgot_password", req -> {
            boolean byMobile = "1".equals(req.param("type"));
            JSONObject p = byMobile ? byPhone(store, req.param("phone").trim(), req.param("country_code").trim())
                    : store.passengerBy("email", req.param("email").trim());
            if (p == null)
                return Reply.json(Store.status(0, byMobile ? "Mobile number is not registered" : "Email is not registered"));
            // a new password, sent to the passenger's email or phone
            p.put("password", token(8));
            return Reply.json(Store.status(1, "A new password has been sent to " +
                    (byMobile ? p.getString("country_code") + " " + p.getString("phone") : p.getString("email"))));
        });

        server.on("dynamic_page", req -> {
            JSONObject page = pages.optJSONObject(req.param("pagename"));
            if (page == null)
                return Reply.notFound();
            return Reply.text("text/html; charset=utf-8", "<html><body><h1>" + page.getString("title") + "</h1>"
                    + page.getString("body") + "</body></html>");
        });

        server.on("passenger_logout", req -> {
            JSONObject p = store.passenger(req.param("id"));
            if (p == null)
                return Reply.json(Store.status(0, "Invalid user"));
            p.remove("user_key");
            return Reply.json(Store.status(1, "Logged out successfully"));
        });
    }

    private static JSONObject byPhone(Store store, String phone, String countryCode) {
        if (phone.isEmpty()) return null;
        for (JSONObject p : store.passengers.values())
            if (phone.equals(p.optString("phone")) && countryCode.equals(p.optString("country_code"))) return p;
        return null;
    }

    /** Status 1: what the app stores as its session. */
    private static JSONObject signedIn(JSONObject p, String message) throws Exception {
        p.put("user_key", token(16));
        return Store.status(1, message)
                .put("user_key", p.getString("user_key"))
                .put("detail", new JSONObject()
                        .put("passenger_id", p.getString("id"))
                        .put("name", p.getString("name"))
                        .put("email", p.getString("email"))
                        .put("phone", p.getString("phone"))
                        .put("country_code", p.getString("country_code")));
    }

    /** Status 2: a new code sent to the phone; shown in the app (otp_show), as no text message goes out. */
    private static JSONObject codeSent(JSONObject p) throws Exception {
        p.put("otp", String.valueOf(1000 + random.nextInt(9000)));
        return Store.status(2, "A verification code has been sent to your mobile number")
                .put("otp", p.getString("otp"))
                .put("otp_show", "1")
                .put("detail", new JSONObject()
                        .put("id", p.getString("id"))
                        .put("phone", p.getString("phone"))
                        .put("country_code", p.getString("country_code"))
                        .put("phone_exist", "0"));
    }

    private static String token(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) out.append(chars.charAt(random.nextInt(chars.length())));
        return out.toString();
    }

    /** The pages by pagename, from account.json. */
    private static JSONObject pages() {
        try (InputStream in = Account.class.getResourceAsStream("account.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString(StandardCharsets.UTF_8)).getJSONObject("pages");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in account.json", e);
        }
    }
}
