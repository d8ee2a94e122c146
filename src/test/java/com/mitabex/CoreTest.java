package com.mitabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.os.Looper;

import com.mitabex.service.APIService_Retrofit_JSON;
import com.mitabex.util.AppController;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

public class CoreTest extends AppTest {

    @Test
    public void applicationLoadsBothFonts() {
        AppController controller = AppController.getInstance();
        assertNotNull(controller);
        Typeface light = controller.getTypeFace(1);
        Typeface regular = controller.getTypeFace(0);
        assertNotNull(light);
        assertNotNull(regular);
        assertNotSame(light, regular);
        assertNotSame(Typeface.DEFAULT, regular);
    }

    @Test
    public void postsBodyAndHandsReplyOnMainThread() throws Exception {
        server.on("echo", req -> StandInServer.Reply.json(new JSONObject().put("status", 1)
                .put("got", req.json().getString("id")).put("lang", req.query.get("lang"))));
        SessionSave.saveSession("base_url", server.baseUrl(), app);
        SessionSave.saveSession("Lang", "en", app);
        AtomicReference<String> reply = new AtomicReference<>();
        AtomicReference<Boolean> onMain = new AtomicReference<>();
        new APIService_Retrofit_JSON(app, (success, result) -> {
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
            reply.set(success + " " + result);
        }, new JSONObject().put("id", "42"), false).execute("type=echo");

        assertTrue(host.waitUntil(() -> reply.get() != null));
        assertTrue(onMain.get());
        JSONObject json = new JSONObject(reply.get().substring(5));
        assertTrue(reply.get().startsWith("true "));
        assertEquals("42", json.getString("got"));
        assertEquals("en", json.getString("lang"));
    }

    @Test
    public void reportsFailureWhenNothingAnswers() throws Exception {
        SessionSave.saveSession("base_url", server.baseUrl(), app);
        server.stop();
        AtomicReference<Boolean> success = new AtomicReference<>();
        new APIService_Retrofit_JSON(app, (ok, result) -> success.set(ok), new JSONObject(), false).execute("type=echo");
        assertTrue(host.waitUntil(() -> success.get() != null));
        assertFalse(success.get());
    }

    @Test
    public void downloadedTextWinsOverBundledOne() {
        String bundled = app.getString(R.string.get_started);
        NC.nfields_byID.put(R.string.get_started, "Let's go");
        try {
            assertEquals("Let's go", NC.getString(R.string.get_started));
        } finally {
            NC.nfields_byID.remove(R.string.get_started);
        }
        assertEquals(bundled, NC.getString(R.string.get_started));
    }
}
