package com.mitabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitabex.Favourites.FavouriteActivity;
import com.mitabex.Login.LoginActivity;
import com.mitabex.Login.LoginSelectionAcivity;
import com.mitabex.limoHome.HomeActivity;
import com.mitabex.service.BackgroundCoreConfig;
import com.mitabex.util.CL;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** J21 to J23: the profile (edit, photo, password), the account settings and the favourite places. */
public class ProfileTest extends AppTest {

    /**
     * The very object put in the server store, so changes the server makes to this passenger are
     * visible here without a lookup.
     */
    JSONObject passenger;

    @Before
    public void signedIn() throws Exception {
        // the core config of the start
        SessionSave.saveSession("base_url", server.baseUrl(), app);
        // base_url is saved before the service starts. Waiting until lang_json is not empty means
        // the downloaded language data is in the session before any screen reads it.
        app.startService(new Intent(app, BackgroundCoreConfig.class));
        assertTrue(host.waitUntil(() -> !SessionSave.getSession("lang_json", app).isEmpty()));
        // a passenger signed in as sign-up leaves it
        passenger = new JSONObject().put("id", server.store.newId()).put("salutation", "Mr").put("name", "Ann Lee")
                .put("email", "ann@example.com").put("password", "secret1").put("phone", "5550100")
                .put("country_code", "+1").put("profile_image", "").put("login_from", "1").put("verified", "1");
        server.store.passengers.put(passenger.getString("id"), passenger);
        SessionSave.saveSession("Id", passenger.getString("id"), app);
        SessionSave.saveSession("Email", "ann@example.com", app);
        SessionSave.saveSession("Phone", "5550100", app);
        SessionSave.saveSession("CountyCode", "+1", app);
        SessionSave.saveSession("ProfileName", "Ann Lee", app);
        TaxiUtil.API_BASE_URL = server.baseUrl();
    }

    @After
    public void forgetDownloads() {
        // These maps are static and outlive a test; clearing them keeps one test's entries from
        // carrying into the next.
        NC.nfields_byName.clear();
        NC.nfields_byID.clear();
        CL.nfields_byName.clear();
        CL.nfields_byID.clear();
    }

    /**
     * Opens the profile through account settings by tapping profile_lay, so the profile starts
     * with whatever the settings screen hands it.
     */
    private ProfileActivity openProfile() {
        host.start(AccountSettingActivity.class);
        host.click("profile_lay");
        return (ProfileActivity) host.current();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the app run until the condition holds (a reply may still be on its way). */
    private void until(BooleanSupplier condition) {
        // Fails the test if the host stops waiting before the condition holds.
        assertTrue(host.waitUntil(condition));
    }

    /**
     * Only an alert still showing counts, so a dismissed earlier alert cannot satisfy a wait.
     * String.valueOf turns a null message into "null" instead of throwing.
     */
    private boolean alertSays(String message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert != null && alert.isShowing() && message.equals(String.valueOf(shadowOf(alert).getMessage()));
    }

    @Test
    public void nameAndEmailChangedAreShownAfterRestart() throws Exception {
        ProfileActivity profile = openProfile();
        assertEquals("Ann Lee", text(profile, R.id.ed_name));
        host.type("ed_name", "Ann Smith");
        host.type("ed_email", "ann.smith@example.com");
        host.click("bt_profile_submit");
        // The session name is written when the reply is handled. Waiting on it means the store's
        // passenger has already been updated as well.
        until(() -> "Ann Smith".equals(SessionSave.getSession("ProfileName", app)));
        assertEquals("Ann Smith", passenger.getString("name"));
        assertEquals("ann.smith@example.com", passenger.getString("email"));

        // a fresh start of the screen, with nothing handed over, asks the server again
        profile.finish();
        // Started with no extras, the screen has nothing handed to it and must show the server's
        // saved values.
        ProfileActivity again = host.start(ProfileActivity.class);
        assertEquals("Ann Smith", text(again, R.id.ed_name));
        assertEquals("ann.smith@example.com", text(again, R.id.ed_email));
        assertEquals("Ann Smith", text(host.start(AccountSettingActivity.class), R.id.txt_name));
    }

    @Test
    public void emailOfAnotherPassengerIsRefused() throws Exception {
        // A second passenger already holds the target email. The refusal leaves both the store and
        // the session email unchanged.
        server.store.passengers.put("9", new JSONObject().put("id", "9").put("email", "bob@example.com"));
        openProfile();
        host.type("ed_email", "bob@example.com");
        host.click("bt_profile_submit");
        until(() -> alertSays("This email is already registered"));
        assertEquals("ann@example.com", passenger.getString("email"));
        assertEquals("ann@example.com", SessionSave.getSession("Email", app));
    }

    @Test
    public void galleryPhotoIsCroppedAndUploaded() throws Exception {
        // Storage permissions are granted up front so the image chooser goes ahead without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity profile = openProfile();
        File photo = new File(app.getCacheDir(), "photo.png");
        // An 800×600 red PNG written to the cache dir serves as the photo the gallery returns.
        Bitmap source = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        host.click("iv_select_image");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the click's posted work so the pick intent is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // the gallery (another app) hands back its photo; the crop screen then hands back its own
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick result is delivered by calling onActivityResult directly with the photo's file
        // Uri.
        profile.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        host.settle();
        // the cropped picture is shown once it is read and encoded for the upload
        ImageView shown = profile.findViewById(R.id.profile_img);
        // The crop turns the 800×600 source into a 400×400 square. The shown bitmap reaches width
        // 400 only after it has been read and encoded, hence the wait.
        assertTrue(host.waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 400));
        host.click("bt_profile_submit");
        until(() -> !SessionSave.getSession("ProfileImage", app).isEmpty());

        String url = passenger.getString("profile_image");
        // The server serves uploads under /profile_image/, and the session keeps the same URL.
        assertTrue(url, url.startsWith(server.url() + "/profile_image/"));
        assertEquals(url, SessionSave.getSession("ProfileImage", app));
        // Fetches the uploaded image over HTTP and decodes it with ImageIO to confirm it is the
        // 400×400 crop.
        try (InputStream in = new URL(url).openStream()) {
            BufferedImage uploaded = ImageIO.read(in);
            assertEquals(400, uploaded.getWidth());
            assertEquals(400, uploaded.getHeight());
        }
    }

    /**
     * Opens the password dialog from its field and types the new value into both new and confirm.
     * It then submits and settles, so any toast or request has been handled.
     */
    private void changePassword(String old, String newPassword) {
        host.click("ed_pass");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.oldpwd)).setText(old);
        ((EditText) dialog.findViewById(R.id.newpwd)).setText(newPassword);
        ((EditText) dialog.findViewById(R.id.confirmpwd)).setText(newPassword);
        dialog.findViewById(R.id.submit).performClick();
        host.settle();
    }

    @Test
    public void passwordChangeLogsOutAndNextLoginTakesTheNewOne() throws Exception {
        openProfile();
        changePassword("wrong", "secret2");
        // A wrong old password is refused by the app itself with a toast, and nothing changes in
        // the store.
        assertEquals(NC.getString(R.string.old_password_mismatch_with_password), ShadowToast.getTextOfLatestToast());
        assertEquals("secret1", passenger.getString("password"));

        changePassword("secret1", "secret2");
        // A successful change signs the passenger out: the login selection screen opens and the
        // session Id is emptied.
        until(() -> host.current() instanceof LoginSelectionAcivity);
        assertEquals("secret2", passenger.getString("password"));
        assertEquals("", SessionSave.getSession("Id", app));

        nearTimesSquare(); // the log in opens Home
        host.start(LoginActivity.class);
        host.type("edt_email", "ann@example.com");
        host.type("edt_pass", "secret1");
        host.click("btn_login");
        // After the change, the old password is refused by the server and no session Id is saved.
        until(() -> alertSays("Incorrect password"));
        assertEquals("", SessionSave.getSession("Id", app));
        host.type("edt_pass", "secret2");
        host.click("btn_login");
        until(() -> passenger.optString("id").equals(SessionSave.getSession("Id", app)));
    }

    @Test
    public void passwordRefusedByServerKeepsTheStoredHash() throws Exception {
        openProfile();
        // Changing the store's password behind the app's back means the app's own check still
        // accepts secret1 while the server refuses it. The stored hash and session Id must stay as
        // they were.
        String hash = SessionSave.getSession("encrypt_password", app);
        passenger.put("password", "changed-elsewhere");
        changePassword("secret1", "secret2");
        until(() -> alertSays("The old password is not correct"));
        assertEquals("changed-elsewhere", passenger.getString("password"));
        assertEquals(hash, SessionSave.getSession("encrypt_password", app));
        assertEquals(passenger.getString("id"), SessionSave.getSession("Id", app));
    }

    /** Location allowed and known, car models seen: Home opens on its map. */
    private void nearTimesSquare() {
        // Grants fine location, enables GPS and sets a fresh last-known fix, so Home has a current
        // location when it opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7585);
        here.setLongitude(-73.9850);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        SessionSave.saveSession("model_browse_page_shown", "1", app);
    }

    @Test
    public void secondLanguageReplacesTheScreenTexts() throws Exception {
        nearTimesSquare(); // the language change reopens Home
        AccountSettingActivity settings = host.start(AccountSettingActivity.class);
        String english = text(settings, R.id.txt_sign_out);
        host.click("languageSettingsLay");
        // Searches the language dialog's rows for the one labelled es; it stays null, failing the
        // test, if that row is missing.
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.language_list);
        View spanish = null;
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i)).getText().toString().equals("es")) spanish = rows.getChildAt(i);
        assertNotNull(spanish);
        spanish.performClick();
        until(() -> "es".equals(SessionSave.getSession("Lang", app)));
        assertEquals("es", passenger.getString("language"));
        String signOut = text(host.start(AccountSettingActivity.class), R.id.txt_sign_out);
        // The new sign-out text must equal the signout string of the store's second language and
        // differ from the text shown before.
        assertEquals(server.store.array("languages").getJSONObject(1).getJSONObject("strings").getString("signout"), signOut);
        assertFalse(english.equals(signOut));
    }

    @Test
    public void notificationsPrivacyPageAndSignOut() throws Exception {
        host.start(AccountSettingActivity.class);
        // Each tap flips the switch. The session keeps 1 for on and 2 for off, while the store's
        // notification field holds 1 and 0.
        host.click("notification_switchButton");
        until(() -> "1".equals(SessionSave.getSession("NotificationEnabled", app)));
        assertEquals(1, passenger.getInt("notification"));
        host.click("notification_switchButton");
        until(() -> "2".equals(SessionSave.getSession("NotificationEnabled", app)));
        assertEquals(0, passenger.getInt("notification"));

        host.click("privacy_lay");
        until(() -> host.current() instanceof TermsAndConditions);
        // Finishing the terms screen brings account settings back to the front for the sign-out
        // tap.
        host.current().finish();

        host.click("signout_lay");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> host.current() instanceof LoginSelectionAcivity);
        assertEquals("", SessionSave.getSession("Id", app));
    }

    /** The row of the list whose title (view titleId) starts with the text, or null; lays the list out first. */
    private View row(RecyclerView list, int titleId, String text) {
        // Measuring and laying out with a fixed 1080×2000 frame makes the recycler bind its rows
        // so their holders can be found. A null adapter yields no rows and null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView title = row.findViewById(titleId);
            // Rows whose title is hidden are skipped even when their text would match.
            if (title.getVisibility() == View.VISIBLE && title.getText().toString().startsWith(text)) return row;
        }
        return null;
    }

    /** Opens the picker from the given view, searches and picks the place, and hands its answer back. */
    private void pick(FavouriteActivity favourites, String opener, String search, String place) {
        host.click(opener);
        Activity picker = host.current();
        assertTrue(picker instanceof PlacePickerActivity);
        host.type("edt_search", search);
        RecyclerView rows = picker.findViewById(R.id.rv_place);
        // Search results come back from the server, so the row may appear only after some waiting.
        until(() -> row(rows, R.id.tv_title, place) != null);
        row(rows, R.id.tv_title, place).performClick();
        host.settle();
        // Picking finishes the picker and returns the place to the favourites screen; a destroyed
        // picker shows it closed.
        assertTrue(picker.isDestroyed());
    }

    private View favourite(FavouriteActivity favourites, String name) {
        return row(favourites.findViewById(R.id.recycler_fav_other), R.id.txt_address_name, name);
    }

    /** Opens the row's menu and picks the item, as a tap on it would. */
    private void rowMenu(FavouriteActivity favourites, String name, int item) {
        favourite(favourites, name).findViewById(R.id.options).performClick();
        host.settle();
        // The row menu is shown in its own window. The newest view the window manager holds is
        // taken as that popup, and listIn finds its ListView.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(favourites.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView menu = listIn(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) menu.performItemClick(null, i, i);
        host.settle();
    }

    /**
     * Depth-first search of the view tree that returns the first ListView found, or null if there
     * is none.
     */
    private ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void favouritePlacesAreSavedRenamedDeletedAndOfferedAtHome() throws Exception {
        // started from the drawer before any current location is known
        FavouriteActivity favourites = host.start(FavouriteActivity.class,
                new Intent(app, FavouriteActivity.class).putExtra("location", (Parcelable) null));
        pick(favourites, "lay_home", "Times", "Times Square");
        until(() -> text(favourites, R.id.txt_home_address).contains("Manhattan"));
        pick(favourites, "lay_work", "Empire", "Empire State Building");
        until(() -> text(favourites, R.id.txt_work_address).contains("34th St"));
        pick(favourites, "fab_add_fav", "Central", "Central Park");
        host.type("edt_name", "Gym");
        host.click("fav_save");
        until(() -> favourite(favourites, "Gym") != null);
        // a row opened for edit and left with Back is not the target of the next new place
        rowMenu(favourites, "Gym", R.id.mnu_edit);
        // Back leaves the edit without saving. The next place added must become a new row rather
        // than overwrite the one opened for edit.
        host.back();
        pick(favourites, "txt_add_other_fav", "Brooklyn", "Brooklyn Bridge");
        host.type("edt_name", "Friend");
        host.click("fav_save");
        until(() -> favourite(favourites, "Friend") != null);

        rowMenu(favourites, "Gym", R.id.mnu_edit);
        host.type("edt_name", "Park run");
        host.click("fav_save");
        until(() -> favourite(favourites, "Park run") != null);
        rowMenu(favourites, "Friend", R.id.mnu_remove);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> favourite(favourites, "Friend") == null);
        // Builds "type: place" for each favourite kept in the store. After the rename and removal,
        // the list should hold home, work and the renamed place, in that order.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < passenger.getJSONArray("favourites").length(); i++) {
            JSONObject place = passenger.getJSONArray("favourites").getJSONObject(i);
            names.add(place.getString("fav_loction_type") + ": " + place.getString("p_favourite_place"));
        }
        assertEquals(List.of(app.getString(R.string.home) + ": Manhattan, New York, NY 10036, USA",
                app.getString(R.string.work) + ": 20 W 34th St, New York, NY 10001, USA",
                "Park run: New York, NY 10024, USA"), names);

        // the home screen's place picker offers them
        nearTimesSquare();
        host.start(HomeActivity.class);
        // Home copies the favourites into the session list fav_list. Waiting until it holds 3
        // keeps the picker from opening before they arrive.
        until(() -> SessionSave.getFavArrayList("fav_list", app).size() == 3);
        host.advance(1100);
        host.click("tv_pick");
        RecyclerView offered = host.current().findViewById(R.id.rv_fav_place);
        assertEquals(3, offered.getAdapter().getItemCount());
    }
}
