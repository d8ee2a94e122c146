/*
 * Stand-in server calls (see StandInServer): the start: company domain, core config, language and colour files, car images.
 * Stands in for the company's domain lookup and its getcoreconfig call, and for the files those
 * hand out. Everything is computed from data.json (company, languages, colors, car_models) and this
 * server's own URLs; version stamps are hashes of the data they stamp, so a change of the data
 * makes the app download it again.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

class Start {

    static void install(StandInServer server) {
        Store store = server.store;
        // keys handed out by the company domain, one set per server
        String apiKey = UUID.randomUUID().toString().replace("-", "");
        String authKey = UUID.randomUUID().toString().replace("-", "");
        String encode = UUID.randomUUID().toString().replace("-", "");

        server.on("company_domain", req -> {
            JSONObject company = store.data.getJSONObject("company");
            JSONObject paths = new JSONObject()
                    .put("colorcode", colorUrl(server))
                    .put("static_image", server.url() + "/files/")
                    .put("passenger_language", languages(server, store))
                    .put("driver_language", new JSONArray());
            return StandInServer.Reply.json(new JSONObject()
                    .put("status", "1")
                    .put("message", "Success")
                    .put("baseurl", server.baseUrl())
                    .put("api_base", server.url() + "/")
                    .put("apikey", apiKey)
                    .put("auth_key", authKey)
                    .put("encode", encode)
                    .put("default_language", language(store, req.param("lang")).optString("language_code",
                            company.getString("default_language")))
                    .put("androidPaths", paths));
        });

        server.on("getcoreconfig", req -> {
            JSONObject data = store.data;
            JSONObject company = data.getJSONObject("company");
            long utc = System.currentTimeMillis() / 1000;
            long local = utc + TimeZone.getDefault().getOffset(utc * 1000) / 1000;
            JSONObject detail = new JSONObject()
                    .put("mobile_socket_url", server.url() + "/socket/")
                    .put("mobile_socket", false)
                    .put("pickupsuggestion", "0")
                    .put("facebook_login", "0")
                    .put("hide_terms_and_condition", "0")
                    .put("sos_setting", "1")
                    .put("sos_msg", "I need help")
                    .put("android_passenger_version", company.getString("passenger_version"))
                    .put("last_forceupdate_version", "0")
                    .put("playstore_passenger", "")
                    .put("tax", company.getString("tax"))
                    .put("facebook_share", "")
                    .put("twitter_share", "")
                    .put("aboutpage_description", company.getString("about"))
                    .put("site_currency", data.getString("site_currency"))
                    .put("admin_email", company.getString("admin_email"))
                    .put("app_name", company.getString("name"))
                    .put("share_content", company.getString("share_content"))
                    .put("tell_to_friend_subject", company.getString("tell_to_friend_subject"))
                    .put("metric", data.getString("metric"))
                    .put("country_code", data.getString("country_code"))
                    .put("android_google_api_key", apiKey)
                    .put("country_iso_code", data.getString("country_iso_code"))
                    .put("default_city_id", company.getString("default_city_id"))
                    .put("default_city_name", company.getString("default_city_name"))
                    .put("android_foursquare_api_key", "")
                    .put("android_foursquare_status", "0")
                    .put("google_business_key", "0")
                    .put("api_base", server.url() + "/")
                    .put("logo_base", server.url() + "/files/")
                    .put("site_logo", server.url() + "/files/logo.png")
                    .put("cancellation_setting", "1")
                    .put("facebook_key", "")
                    .put("skip_credit", "1")
                    .put("skip_flight_stats", "0")
                    .put("flight_id", "standin-app")
                    .put("flight_stats_app_key", "standin-key")
                    .put("referral_code_info", "")
                    .put("referral_settings", "0")
                    .put("referral_settings_message", "")
                    .put("passenger_payment_option", company.getJSONArray("payment_options").toString())
                    .put("android_local_map_enable", "0")
                    .put("model_details", models(server, data.getJSONArray("car_models")).toString())
                    .put("map_settings", new JSONObject().put("is_google_distance", "1").put("is_google_direction", "1")
                            .put("is_google_geocode", "1").put("enable_route", "1").put("display_current_location", "1"))
                    .put("utc_time", utc)
                    .put("current_time", local);
            return StandInServer.Reply.json(new JSONObject()
                    .put("status", 1)
                    .put("message", "Success")
                    .put("detail", new JSONArray().put(detail))
                    .put("mobile_socket_http_domain", server.url())
                    .put("mobile_socket_http_url", server.url() + "/socket/")
                    .put("language_color_status", new JSONObject()
                            .put("android_passenger_language", stamp(data.getJSONArray("languages")))
                            .put("android_passenger_colorcode", stamp(data.getJSONObject("colors"))))
                    .put("language_color", new JSONObject().put("android", new JSONObject()
                            .put("passenger_language", languages(server, store))
                            .put("colorcode", colorUrl(server)))));
        });

        // the strings file of one language: /files/lang/<language>
        server.onPath("/files/lang/", req -> {
            String file = req.path.substring("/files/lang/".length());
            JSONArray languages = store.data.getJSONArray("languages");
            for (int i = 0; i < languages.length(); i++) {
                JSONObject language = languages.getJSONObject(i);
                if (language.getString("language").equals(file))
                    return StandInServer.Reply.text("text/xml; charset=utf-8", resources("string", language.getJSONObject("strings")));
            }
            return StandInServer.Reply.notFound();
        });

        server.onPath("/files/colors.xml", req ->
                StandInServer.Reply.text("text/xml; charset=utf-8", resources("color", store.data.getJSONObject("colors"))));

        // a car image: /files/cars/<model_id>/<large|focus|unfocus>.png, solid in the model's colour
        server.onPath("/files/cars/", req -> {
            String[] parts = req.path.substring("/files/cars/".length()).split("/");
            if (parts.length != 2) return StandInServer.Reply.notFound();
            JSONArray models = store.data.getJSONArray("car_models");
            for (int i = 0; i < models.length(); i++) {
                JSONObject model = models.getJSONObject(i);
                if (!String.valueOf(model.getInt("model_id")).equals(parts[0])) continue;
                JSONArray rgb = model.getJSONArray("color");
                int r = rgb.getInt(0), g = rgb.getInt(1), b = rgb.getInt(2);
                switch (parts[1]) {
                    case "large.png":
                        return png(r, g, b, 160, 80);
                    case "focus.png":
                        return png(r, g, b, 64, 64);
                    case "unfocus.png":
                        // the model's colour halfway to grey
                        return png((r + 158) / 2, (g + 158) / 2, (b + 158) / 2, 64, 64);
                    default:
                        return StandInServer.Reply.notFound();
                }
            }
            return StandInServer.Reply.notFound();
        });
    }

    /** The language with this code, or the first one. */
    private static JSONObject language(Store store, String code) throws Exception {
        JSONArray languages = store.data.getJSONArray("languages");
        for (int i = 0; i < languages.length(); i++)
            if (languages.getJSONObject(i).getString("language_code").equalsIgnoreCase(code)) return languages.getJSONObject(i);
        return languages.getJSONObject(0);
    }

    private static JSONArray languages(StandInServer server, Store store) throws Exception {
        JSONArray languages = store.data.getJSONArray("languages");
        JSONArray list = new JSONArray();
        for (int i = 0; i < languages.length(); i++) {
            JSONObject language = languages.getJSONObject(i);
            list.put(new JSONObject()
                    .put("language", language.getString("language"))
                    .put("language_code", language.getString("language_code"))
                    .put("design_type", language.getString("design_type"))
                    .put("url", server.url() + "/files/lang/" + language.getString("language")));
        }
        return list;
    }

    private static String colorUrl(StandInServer server) {
        return server.url() + "/files/colors.xml";
    }

    /** The car models as the core config lists them: their data, image URLs and a change stamp. */
    private static JSONArray models(StandInServer server, JSONArray carModels) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < carModels.length(); i++) {
            JSONObject model = new JSONObject(carModels.getJSONObject(i).toString());
            // a model without a colour has no pictures
            String images = model.has("color") ? server.url() + "/files/cars/" + model.getInt("model_id") + "/" : null;
            model.remove("color");
            model.put("large_image", images == null ? "" : images + "large.png")
                    .put("focus_image", images == null ? "" : images + "focus.png")
                    .put("unfocus_image", images == null ? "" : images + "unfocus.png")
                    .put("updated_date", stamp(carModels.getJSONObject(i)));
            list.put(model);
        }
        return list;
    }

    private static String stamp(Object data) {
        return Integer.toHexString(data.toString().hashCode());
    }

    /** An Android resources file with one element of this kind per entry. */
    private static String resources(String kind, JSONObject entries) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Iterator<String> names = entries.keys(); names.hasNext(); ) {
            String name = names.next();
            xml.append("    <").append(kind).append(" name=\"").append(escape(name)).append("\">")
                    .append(escape(entries.getString(name))).append("</").append(kind).append(">\n");
        }
        return xml.append("</resources>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static StandInServer.Reply png(int r, int g, int b, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = (r << 16) | (g << 8) | b;
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StandInServer.Reply(200, "image/png", out.toByteArray());
    }
}
