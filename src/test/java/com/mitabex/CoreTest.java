/*
 * Checks app plumbing against the local HTTP server that the base class starts for each test: font
 * loading, the JSON POST service and the thread its callback runs on, downloaded text overriding
 * bundled strings, per-instance base URLs in the Retrofit generator, and the Google helper's
 * geocode and directions calls. Most tests register a handler on the server, save its base URL in
 * the session, start an asynchronous call, and then poll with host.waitUntil until a callback has
 * recorded something before they assert.
 */
package com.mitabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.os.Looper;

import com.mitabex.service.APIService_Retrofit_JSON;
import com.mitabex.service.CoreClient;
import com.mitabex.service.ServiceGenerator;
import com.mitabex.util.CallBack;
import com.mitabex.util.AppController;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;
import com.mitabex.util.googleApi.GoogleApiUtil;
import com.mitabex.util.googleApi.model.DirectionModel;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

public class CoreTest extends AppTest {

    @Test
    public void applicationLoadsBothFonts() {
        AppController controller = AppController.getInstance();
        assertNotNull(controller);
        // Indexes 1 and 0 must give two different non-null faces, and the face for index 0 must
        // not be Typeface.DEFAULT, so returning the platform default there would fail this test.
        Typeface light = controller.getTypeFace(1);
        Typeface regular = controller.getTypeFace(0);
        assertNotNull(light);
        assertNotNull(regular);
        assertNotSame(light, regular);
        assertNotSame(Typeface.DEFAULT, regular);
    }

    @Test
    public void postsBodyAndHandsReplyOnMainThread() throws Exception {
        // The handler echoes back the posted body's id and the lang query parameter, so one reply
        // shows both what went into the body and what was put on the URL.
        server.on("echo", req -> StandInServer.Reply.json(new JSONObject().put("status", 1)
                .put("got", req.json().getString("id")).put("lang", req.query.get("lang"))));
        SessionSave.saveSession("base_url", server.baseUrl(), app);
        SessionSave.saveSession("Lang", "en", app);
        AtomicReference<String> reply = new AtomicReference<>();
        AtomicReference<Boolean> onMain = new AtomicReference<>();
        new APIService_Retrofit_JSON(app, (success, result) -> {
            // This is recorded inside the callback itself so the test can assert that the result
            // was delivered on the main looper and not on a worker thread.
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
            reply.set(success + " " + result);
        }, new JSONObject().put("id", "42"), false).execute("type=echo");

        assertTrue(host.waitUntil(() -> reply.get() != null));
        assertTrue(onMain.get());
        // The callback text is the success flag, a space and the body, so for "true {...}"
        // substring(5) skips the five characters "true " and leaves the JSON.
        JSONObject json = new JSONObject(reply.get().substring(5));
        assertTrue(reply.get().startsWith("true "));
        assertEquals("42", json.getString("got"));
        assertEquals("en", json.getString("lang"));
    }

    @Test
    public void reportsFailureWhenNothingAnswers() throws Exception {
        SessionSave.saveSession("base_url", server.baseUrl(), app);
        // The server is stopped after its URL is saved, so the request cannot connect, and the
        // service must still call back with success false.
        server.stop();
        AtomicReference<Boolean> success = new AtomicReference<>();
        new APIService_Retrofit_JSON(app, (ok, result) -> success.set(ok), new JSONObject(), false).execute("type=echo");
        assertTrue(host.waitUntil(() -> success.get() != null));
        assertFalse(success.get());
    }

    @Test
    public void downloadedTextWinsOverBundledOne() {
        String bundled = app.getString(R.string.get_started);
        // nfields_byID is static and shared by every test, so the finally removes the entry, and
        // the last assertion checks that the bundled text comes back once the entry is gone.
        NC.nfields_byID.put(R.string.get_started, "Let's go");
        try {
            assertEquals("Let's go", NC.getString(R.string.get_started));
        } finally {
            NC.nfields_byID.remove(R.string.get_started);
        }
        assertEquals(bundled, NC.getString(R.string.get_started));
    }

    @Test
    public void replyWithoutStatusStillReachesTheCaller() throws Exception {
        // This reply has no status field; the test expects success true and the body passed on
        // exactly as it was received.
        server.on("echo", req -> StandInServer.Reply.json(new JSONObject().put("got", req.json().getString("id"))));
        SessionSave.saveSession("base_url", server.baseUrl(), app);
        AtomicReference<String> reply = new AtomicReference<>();
        new APIService_Retrofit_JSON(app, (success, result) -> reply.set(success + " " + result),
                new JSONObject().put("id", "7"), false).execute("type=echo");
        assertTrue(host.waitUntil(() -> reply.get() != null));
        assertEquals("true {\"got\":\"7\"}", reply.get());
    }

    @Test
    public void eachServiceCallsItsOwnBaseUrl() throws Exception {
        List<String> paths = new ArrayList<>();
        server.on("company_domain", req -> {
            paths.add(req.path);
            return StandInServer.Reply.json(new JSONObject());
        });
        ServiceGenerator one = new ServiceGenerator(app, server.url() + "/one/", true);
        // A second generator with another base URL is built but never used; if building it changed
        // the first generator's URL, the recorded path would read [/two/] instead.
        new ServiceGenerator(app, server.url() + "/two/", true);
        one.createService(CoreClient.class).callCompanyDomain("en").execute();
        assertEquals("[/one/]", paths.toString());
    }

    /** Each lookup of the Google helper reports its own place, and an HTTP error as a failure. */
    @Test
    public void googleLookupsTellEachPlaceAndEveryFailure() throws Exception {
        SessionSave.saveSession("base_url", server.baseUrl(), app);
        // The helper's requests are answered by this server, as the /maps/api handlers set further
        // down show, and a key for it is saved in the session first.
        SessionSave.saveSession("android_web_key", "key-1", app);
        GoogleApiUtil google = new GoogleApiUtil();
        List<String> said = new ArrayList<>();
        CallBack<String[]> address = new CallBack<String[]>() {
            public void success(String[] value) {
                // The assertions treat value[0] as the place name and value[6] as an airport flag;
                // the two lookups differ only in their coordinates.
                said.add(value[0] + " airport=" + value[6]);
            }

            public void responseFailure(String[] value) {
                said.add("failed");
            }

            public void connectionFailure(Throwable t) {
                said.add("no connection");
            }
        };
        google.geoCoderToAdressInit(app, address, 40.6413, -73.7781, false);
        assertTrue(host.waitUntil(() -> said.size() == 1));
        google.geoCoderToAdressInit(app, address, 40.7580, -73.9855, false);
        assertTrue(host.waitUntil(() -> said.size() == 2));
        assertTrue(said.toString(), said.get(0).startsWith("John F. Kennedy") && said.get(0).endsWith("airport=true"));
        assertTrue(said.toString(), said.get(1).startsWith("Times Square") && said.get(1).endsWith("airport=false"));

        // Both Google paths now answer HTTP 500 with an empty body; the geocode lookup must report
        // responseFailure, while the directions call is expected to end in connectionFailure, so
        // the two calls map the same server error to different callbacks.
        server.onPath("/maps/api/geocode/json", req -> new StandInServer.Reply(500, "text/plain", new byte[0]));
        server.onPath("/maps/api/directions/json", req -> new StandInServer.Reply(500, "text/plain", new byte[0]));
        google.geoCoderToAdressInit(app, address, 40.7061, -73.9969, false);
        assertTrue(host.waitUntil(() -> said.size() == 3));
        assertEquals("failed", said.get(2));
        google.getDirection("40.7580,-73.9855", "40.7061,-73.9969", 0, new CallBack<DirectionModel>() {
            public void success(DirectionModel response) {
                said.add("route");
            }

            public void responseFailure(DirectionModel response) {
                said.add("no route");
            }

            public void connectionFailure(Throwable t) {
                said.add("route failed");
            }
        });
        assertTrue(host.waitUntil(() -> said.size() == 4));
        assertEquals("route failed", said.get(3));
    }
}
