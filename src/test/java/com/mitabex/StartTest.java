/*
 * Drives the app's start through SplashActivity against the server from AppTest. A first run shows
 * the walkthrough, and a recorded walkthrough goes straight to the login choice. A saved Id leads
 * to HomeActivity. The downloaded core config fills the session, and its texts override bundled
 * strings. An unreachable company domain shows an error dialog. Session values saved before
 * host.start decide which of these branches is taken.
 */
package com.mitabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.mitabex.Login.LoginSelectionAcivity;
import com.mitabex.limoHome.HomeActivity;
import com.mitabex.util.CL;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.walkthrough.WalkThroughActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** J1 and J2: the start (company domain, core config) and the walkthrough. */
public class StartTest extends AppTest {

    /**
     * Runs after every test so that the static NC and CL maps start empty in the next one.
     */
    @After
    public void forgetDownloads() {
        // NC and CL are static: keep this test's downloaded texts out of the other tests
        NC.nfields_byName.clear();
        NC.nfields_byID.clear();
        CL.nfields_byName.clear();
        CL.nfields_byID.clear();
    }

    @Test
    public void firstRunShowsWalkthroughThenGetStartedOpensLoginChoice() {
        host.start(SplashActivity.class);
        assertTrue(host.current() instanceof WalkThroughActivity);
        assertEquals(server.baseUrl(), SessionSave.getSession("base_url", app));
        assertNotEquals("", SessionSave.getSession("auth_key", app));

        host.click("Get started");
        assertTrue(host.current() instanceof LoginSelectionAcivity);
        assertEquals("1", SessionSave.getSession("walk_through_shown", app));
    }

    @Test
    public void walkthroughSeenGoesStraightToLoginChoice() {
        SessionSave.saveSession("walk_through_shown", "1", app);
        host.start(SplashActivity.class);
        assertTrue(host.current() instanceof LoginSelectionAcivity);
    }

    @Test
    public void signedInSessionAsksForHome() throws Exception {
        SessionSave.saveSession("walk_through_shown", "1", app);
        SessionSave.saveSession("Id", "101", app);
        // The activity is built outside host, so the started intent is read from the application's
        // shadow instead of following the activity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        // Polls at most 1000 times, 10 ms apart, which allows about ten seconds of real time. Each
        // pass drains the main looper so that results posted from other threads can start the next
        // activity.
        for (int i = 0; i < 1000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void coreConfigIsSavedAndDownloadedStringReplacesBundledOne() throws Exception {
        server.store.data.getJSONArray("languages").getJSONObject(0).getJSONObject("strings").put("get_started", "Let's ride");
        // With the third model's color removed, its saved focus_image ends up empty while the
        // first model's is a downloaded file.
        server.store.data.getJSONArray("car_models").getJSONObject(2).remove("color"); // no pictures
        host.start(SplashActivity.class);
        // The assertions below start only once model_details holds the car data, so they do not
        // race the download.
        assertTrue(host.waitUntil(() -> SessionSave.getSession("model_details", app).contains("cars")));

        assertEquals(server.baseUrl(), TaxiUtil.API_BASE_URL);
        assertEquals("$ ", SessionSave.getSession("Currency", app));
        assertEquals("Limo", SessionSave.getSession("app_name", app));
        assertEquals("US", SessionSave.getSession("country_iso_code", app));
        assertEquals("+1", SplashActivity.CURRENT_COUNTRY_CODE);
        assertEquals("en", SessionSave.getSession("Lang", app));
        JSONArray models = new JSONArray(SessionSave.getSession("model_details", app));
        assertEquals(3, models.length());
        // The first model's focus_image is a local file path. A length above zero proves the
        // picture was written to disk.
        assertTrue(new File(models.getJSONObject(0).getString("focus_image")).length() > 0);
        assertEquals("", models.getJSONObject(2).getString("focus_image"));

        // started again, the walkthrough shows the downloaded text
        host.start(SplashActivity.class);
        Button getStarted = host.current().findViewById(R.id.btn_get_started);
        // The button shows the downloaded "Let's ride" while the bundled get_started resource
        // still reads "Get started". So the override lives in the downloaded strings, not in the
        // resources.
        assertEquals("Let's ride", getStarted.getText().toString());
        assertEquals("Get started", app.getString(R.string.get_started));
    }

    @Test
    public void unreachableCompanyDomainShowsMessage() {
        // host_override points the splash at a local port. The app then stays on SplashActivity
        // and shows the server_con_error message.
        SessionSave.saveSession("host_override", "http://127.0.0.1:1", app);
        host.start(SplashActivity.class);
        assertTrue(host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.server_con_error), shadowOf(dialog).getMessage().toString());
        assertTrue(host.current() instanceof SplashActivity);
    }
}
