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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerImpl;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitabex.Favourites.FavouriteActivity;
import com.mitabex.Login.LoginActivity;
import com.mitabex.Login.LoginSelectionAcivity;
import com.mitabex.service.BackgroundCoreConfig;
import androidx.recyclerview.widget.RecyclerView;

import com.mitabex.util.CL;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.limoHome.HomeActivity;
import com.mitabex.data.FavList;
import com.yalantis.ucrop.UCrop;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** J21 to J23: the profile (edit, photo, password), the account settings and the favourite places. */
public class ProfileTest extends AppTest {

    JSONObject passenger;

    @Before
    public void signedIn() throws Exception {
        // the core config of the start (languages, keys), then a passenger signed in as sign-up leaves it
        SessionSave.saveSession("base_url", server.baseUrl(), app);
        app.startService(new Intent(app, BackgroundCoreConfig.class));
        host.settle();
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
        NC.nfields_byName.clear();
        NC.nfields_byID.clear();
        CL.nfields_byName.clear();
        CL.nfields_byID.clear();
    }

    private ProfileActivity openProfile() {
        host.start(AccountSettingActivity.class);
        host.click("profile_lay");
        return (ProfileActivity) host.current();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void nameAndEmailChangedAreShownAfterRestart() throws Exception {
        ProfileActivity profile = openProfile();
        assertEquals("Ann Lee", text(profile, R.id.ed_name));
        host.type("ed_name", "Ann Smith");
        host.type("ed_email", "ann.smith@example.com");
        host.click("bt_profile_submit");
        assertEquals("Ann Smith", passenger.getString("name"));
        assertEquals("ann.smith@example.com", passenger.getString("email"));

        // a fresh start of the screen, with nothing handed over, asks the server again
        profile.finish();
        ProfileActivity again = host.start(ProfileActivity.class);
        assertEquals("Ann Smith", text(again, R.id.ed_name));
        assertEquals("ann.smith@example.com", text(again, R.id.ed_email));
        assertEquals("Ann Smith", text(host.start(AccountSettingActivity.class), R.id.txt_name));
    }

    @Test
    public void emailOfAnotherPassengerIsRefused() throws Exception {
        server.store.passengers.put("9", new JSONObject().put("id", "9").put("email", "bob@example.com"));
        openProfile();
        host.type("ed_email", "bob@example.com");
        host.click("bt_profile_submit");
        assertEquals("ann@example.com", passenger.getString("email"));
        assertEquals("ann@example.com", SessionSave.getSession("Email", app));
    }

    @Test
    public void galleryPhotoIsCroppedAndUploaded() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity profile = openProfile();
        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap source = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        host.click("iv_select_image");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the gallery hands back its photo, then the crop screen its result
        profile.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        host.settle();
        Activity crop = host.activities.get(host.activities.size() - 1).get();
        profile.onActivityResult(UCrop.REQUEST_CROP, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        host.settle();
        host.click("bt_profile_submit");

        String url = passenger.getString("profile_image");
        assertTrue(url, url.startsWith(server.url() + "/profile_image/"));
        assertEquals(url, SessionSave.getSession("ProfileImage", app));
        try (InputStream in = new URL(url).openStream()) {
            BufferedImage uploaded = ImageIO.read(in);
            assertEquals(400, uploaded.getWidth());
            assertEquals(400, uploaded.getHeight());
        }
    }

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
        assertEquals(NC.getString(R.string.old_password_mismatch_with_password), ShadowToast.getTextOfLatestToast());
        assertEquals("secret1", passenger.getString("password"));

        changePassword("secret1", "secret2");
        assertEquals("secret2", passenger.getString("password"));
        assertEquals("", SessionSave.getSession("Id", app));
        assertTrue(host.current() instanceof LoginSelectionAcivity);

        host.start(LoginActivity.class);
        host.type("edt_email", "ann@example.com");
        host.type("edt_pass", "secret1");
        host.click("btn_login");
        assertEquals("", SessionSave.getSession("Id", app));
        host.type("edt_pass", "secret2");
        host.click("btn_login");
        assertEquals(passenger.getString("id"), SessionSave.getSession("Id", app));
    }

    @Test
    public void passwordRefusedByServerKeepsTheStoredHash() throws Exception {
        openProfile();
        String hash = SessionSave.getSession("encrypt_password", app);
        passenger.put("password", "changed-elsewhere");
        changePassword("secret1", "secret2");
        assertEquals("changed-elsewhere", passenger.getString("password"));
        assertEquals(hash, SessionSave.getSession("encrypt_password", app));
        assertEquals(passenger.getString("id"), SessionSave.getSession("Id", app));
    }

    @Test
    public void secondLanguageReplacesTheScreenTexts() throws Exception {
        AccountSettingActivity settings = host.start(AccountSettingActivity.class);
        String english = text(settings, R.id.txt_sign_out);
        host.click("languageSettingsLay");
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.language_list);
        View spanish = null;
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i)).getText().toString().equals("es")) spanish = rows.getChildAt(i);
        assertNotNull(spanish);
        spanish.performClick();
        host.settle();

        assertEquals("es", passenger.getString("language"));
        assertEquals("es", SessionSave.getSession("Lang", app));
        String signOut = text(host.start(AccountSettingActivity.class), R.id.txt_sign_out);
        assertEquals(server.store.array("languages").getJSONObject(1).getJSONObject("strings").getString("signout"), signOut);
        assertFalse(english.equals(signOut));
    }

    @Test
    public void notificationsPrivacyPageAndSignOut() throws Exception {
        AccountSettingActivity settings = host.start(AccountSettingActivity.class);
        host.click("notification_switchButton");
        assertEquals(1, passenger.getInt("notification"));
        assertEquals("1", SessionSave.getSession("NotificationEnabled", app));
        host.click("notification_switchButton");
        assertEquals(0, passenger.getInt("notification"));
        assertEquals("2", SessionSave.getSession("NotificationEnabled", app));

        host.click("privacy_lay");
        assertTrue(host.current() instanceof TermsAndConditions);
        host.current().finish();

        host.click("signout_lay");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("", SessionSave.getSession("Id", app));
        assertTrue(host.current() instanceof LoginSelectionAcivity);
        assertTrue(settings.isFinishing() || host.current() != settings);
    }

    /** Opens the picker from the given view, searches and picks the place, and hands its answer back. */
    private void pick(FavouriteActivity favourites, String opener, String search, String place) {
        host.click(opener);
        Activity picker = host.current();
        assertTrue(picker instanceof PlacePickerActivity);
        host.type("edt_search", search);
        host.settle();
        host.click(place);
        favourites.onActivityResult(420, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        host.settle();
    }

    /** Opens the row's menu and picks the item, as a tap on it would. */
    private void rowMenu(String name, int item) {
        host.advance(100);
        RecyclerView rows = host.current().findViewById(R.id.recycler_fav_other);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.txt_address_name)).getText().toString().equals(name))
                rows.getChildAt(i).findViewById(R.id.options).performClick();
        host.settle();
        List<View> windows = shadowOf((WindowManagerImpl) host.current().getSystemService(Context.WINDOW_SERVICE)).getViews();
        ListView menu = listIn(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) menu.performItemClick(null, i, i);
        host.settle();
    }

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
                new Intent(app, FavouriteActivity.class).putExtra("location", (android.os.Parcelable) null));
        pick(favourites, "lay_home", "Times", "Times Square");
        pick(favourites, "lay_work", "Empire", "Empire State Building");
        pick(favourites, "fab_add_fav", "Central", "Central Park");
        host.type("edt_name", "Gym");
        host.click("fav_save");
        pick(favourites, "txt_add_other_fav", "Brooklyn", "Brooklyn Bridge");
        host.type("edt_name", "Friend");
        host.click("fav_save");
        assertTrue(text(favourites, R.id.txt_home_address).contains("Manhattan"));
        assertTrue(text(favourites, R.id.txt_work_address).contains("34th St"));

        rowMenu("Gym", R.id.mnu_edit);
        host.type("edt_name", "Park run");
        host.click("fav_save");
        rowMenu("Friend", R.id.mnu_remove);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();

        List<String> names = new ArrayList<>();
        for (JSONObject place : server.store.favourites.get(passenger.getString("id")))
            names.add(place.getString("fav_loction_type"));
        assertEquals(List.of(app.getString(R.string.home), app.getString(R.string.work), "Park run"), names);

        // Home loads the list for its picker
        host.start(HomeActivity.class);
        assertTrue(host.waitUntil(() -> SessionSave.getFavArrayList("fav_list", app).size() == 3));
        List<String> offered = new ArrayList<>();
        for (FavList place : SessionSave.getFavArrayList("fav_list", app)) offered.add(place.getfavouritePlace());
        assertTrue(offered.toString(), offered.get(2).startsWith("Central Park") || offered.get(2).contains("10024"));
    }
}
