/*
 * Runs the passenger account settings screen, which shows the stored profile picture, name and
 * phone and offers rows for profile, privacy page, language choice, a notification switch and
 * sign-out. Nearly every value is read from or written to SessionSave keys, so the screen shows
 * whatever earlier screens stored there. Each network action is a small inner APIResult class: its
 * constructor starts an APIService_Retrofit_JSON request and its getResult callback handles the
 * reply. A language change runs as a chain: UpdateUserLang informs the server, callString
 * downloads the strings XML, getAndStoreStringValues and getValueDetail rebuild the static string
 * maps, and RefreshAct applies the locale and restarts HomeActivity.
 */
package com.mitabex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Pair;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.features.CToast;
import com.mitabex.interfaces.APIResult;
import com.mitabex.limoHome.HomeActivity;
import com.mitabex.service.APIService_Retrofit_JSON;
import com.mitabex.util.CL;
import com.mitabex.util.NC;
import com.mitabex.util.RoundedImageView;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.TransitionHelper;
import com.mitabex.util.Utility;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccountSettingActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private RoundedImageView profileImg;
    private FontTextView txtName, txtPhone, txtPrivacy, txt_title, txt_privacy_title, txt_notifications, txt_sign_out;
    private LinearLayout profileLay, privacyLay, signOutLay, languageSettingsLay;
    private ImageView btnBack;
    private SwitchCompat notifySwitchButton;
    /**
     * mlangDialog is read again inside each language row's click lambda, so it must stay the
     * dialog built by the latest callLanguageSettings call.
     */
    private Dialog mshowDialog, mlangDialog;
    /**
     * Set from the tapped language row before RefreshAct runs. When the network path is taken,
     * RefreshAct reads this field only after two replies arrive, so the row tapped last is the one
     * applied.
     */
    private int languageIndex = 1;


    /**
     * On Lollipop or newer, and only with a non-null view, the view is passed as a
     * scene-transition participant under the trans_tool_bar_title name. Otherwise the activity
     * starts with no shared element.
     */
    public static void start(Activity activity, View view) {
        final Intent intent = new Intent(activity, AccountSettingActivity.class);
        if (TaxiUtil.isLollipopHigher() && view != null) {
            activity.startActivity(intent, ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity,
                            TransitionHelper.createSafeTransitionParticipants(activity, false,
                                    new Pair<>(view,
                                            activity.getString(R.string.trans_tool_bar_title))
                            )).toBundle());
        } else activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        TransitionHelper.removeActivityFromTransitionManager(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaxiUtil.setupWindowAnimations(getWindow(), this);
        setContentView(R.layout.activity_account_setting);

        profileImg = findViewById(R.id.profile_img);
        txtName = findViewById(R.id.txt_name);
        notifySwitchButton = findViewById(R.id.notification_switchButton);
        txtPhone = findViewById(R.id.txt_phone);
        txtPrivacy = findViewById(R.id.txt_privacy_policy);
        profileLay = findViewById(R.id.profile_lay);
        privacyLay = findViewById(R.id.privacy_lay);
        signOutLay = findViewById(R.id.signout_lay);
        btnBack = findViewById(R.id.back_click);
        languageSettingsLay = findViewById(R.id.languageSettingsLay);

        txt_title = findViewById(R.id.txt_title);
        txt_privacy_title = findViewById(R.id.txt_privacy_title);
        txt_notifications = findViewById(R.id.txt_notifications);
        txt_sign_out = findViewById(R.id.txt_sign_out);

        // The labels are set only here in onCreate, so after a language change they show new text
        // only once the activity is created again.
        txt_title.setText(NC.getString(R.string.account_setting));
        txtPrivacy.setText(NC.getString(R.string.manage_data));
        txt_privacy_title.setText(NC.getString(R.string.privacy));
        txt_notifications.setText(NC.getString(R.string.notifications));
        txt_sign_out.setText(NC.getString(R.string.signout));

        btnBack.setOnClickListener(this);
        profileLay.setOnClickListener(this);
        privacyLay.setOnClickListener(this);
        signOutLay.setOnClickListener(this);
        languageSettingsLay.setOnClickListener(this);

        // The stored state is applied before the listener is attached, so restoring it does not
        // fire onCheckedChanged and send a notification request. Only the stored value "1" counts
        // as on; "2", empty or any other value leaves the switch off.
        switchColor(notifySwitchButton);
        notifySwitchButton.setChecked(SessionSave.getSession("NotificationEnabled", AccountSettingActivity.this).equalsIgnoreCase("1"));
        notifySwitchButton.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picasso runs only for a non-empty URL and falls back to the user drawable if loading
        // fails. With no URL the image set by the layout stays.
        if (!TextUtils.isEmpty(SessionSave.getSession("ProfileImage", AccountSettingActivity.this)))
            Picasso.get().load(SessionSave.getSession("ProfileImage", AccountSettingActivity.this)).error(R.drawable.user).into(profileImg);
        txtName.setText(SessionSave.getSession("ProfileName", AccountSettingActivity.this));
        // The phone line is rebuilt in onResume, so changes made on the profile screen show on
        // return. A stored code that is just "+" is replaced by
        // SplashActivity.CURRENT_COUNTRY_CODE; for example code "+" with phone "5550100" shows
        // CURRENT_COUNTRY_CODE followed by " 5550100". In both branches an empty phone hides the
        // view.
        if ((SessionSave.getSession("CountyCode", AccountSettingActivity.this).trim()).length() == 1 && (SessionSave.getSession("CountyCode", AccountSettingActivity.this).trim()).equalsIgnoreCase("+")) {
            if (!TextUtils.isEmpty(SessionSave.getSession("Phone", AccountSettingActivity.this))) {
                txtPhone.setText(SplashActivity.CURRENT_COUNTRY_CODE + " " + SessionSave.getSession("Phone", AccountSettingActivity.this));
                txtPhone.setVisibility(View.VISIBLE);
            } else {
                txtPhone.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(SessionSave.getSession("Phone", AccountSettingActivity.this))) {
                txtPhone.setText(SessionSave.getSession("CountyCode", AccountSettingActivity.this) + " " + SessionSave.getSession("Phone", AccountSettingActivity.this));
                txtPhone.setVisibility(View.VISIBLE);
            } else {
                txtPhone.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds two-entry ColorStateLists in which the first entry, the negated state_checked,
     * matches the unchecked switch and the second matches the checked one. Inactive colours go to
     * the off state and active colours to the on state, for both the thumb and the track.
     */
    private void switchColor(SwitchCompat switchButton) {
        //thumb colors
        int[][] thumbStates = new int[][]{
                new int[]{-android.R.attr.state_checked}, //unchecked
                new int[]{android.R.attr.state_checked} //checked
        };
        int[] thumbColors = new int[]{
                getResources().getColor(R.color.switch_thumb_inactive),
                getResources().getColor(R.color.switch_thumb_active)
        };
        //track colors
        int[][] trackStates = new int[][]{
                new int[]{-android.R.attr.state_checked}, //unchecked
                new int[]{android.R.attr.state_checked} //checked
        };
        int[] trackColors = new int[]{
                getResources().getColor(R.color.switch_track_inactive),
                getResources().getColor(R.color.switch_track_active)
        };
        DrawableCompat.setTintList(DrawableCompat.wrap(switchButton.getThumbDrawable()), new ColorStateList(thumbStates, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(switchButton.getTrackDrawable()), new ColorStateList(trackStates, trackColors));
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped row. The back arrow, profile, language, privacy and
        // sign-out rows all use this activity as their listener.
        switch (view.getId()) {
            case R.id.back_click:
                onBackPressed();
                break;
            case R.id.profile_lay:
                callPassengerProfile();
                break;
            case R.id.languageSettingsLay:
                callLanguageSettings();
                break;
            case R.id.privacy_lay:
                // Fetches the page through ShowWebpage, which opens TermsAndConditions only if the
                // request succeeds.
                new ShowWebpage("&type=dynamic_page&pagename=9&device_type=1");
                break;
            case R.id.signout_lay:
                // Sign-out needs confirmation first. The OK handler does the work and Cancel only
                // closes the alert.
                Utility.showAlert(AccountSettingActivity.this, 0, NC.getString(R.string.message), NC.getString(R.string.confirmlogout), NC.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();
                        JSONObject object = new JSONObject();
                        try {
                            object.put("id", SessionSave.getSession("Id", AccountSettingActivity.this));
                            // The logout request is sent only when the "Logout" session value is
                            // empty. Any other value shows the went_wrong alert and nothing is
                            // sent.
                            if (SessionSave.getSession("Logout", AccountSettingActivity.this).equals("")) {
                                new TaxiUtil.Logout("type=passenger_logout", AccountSettingActivity.this, object);


                                // Without a Facebook access token the method returns right after
                                // the server logout request has been started. With a token it also
                                // sends a DELETE on /me/permissions/ and calls LoginManager logOut
                                // when that request completes, whatever the response.
                                if(AccessToken.getCurrentAccessToken() == null)
                                {
                                    return; // already logged out
                                }

                                new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest
                                        .Callback() {
                                    @Override
                                    public void onCompleted(GraphResponse graphResponse) {

                                        LoginManager.getInstance().logOut();

                                    }
                                }).executeAsync();



                            } else {
                                Utility.alert_view(AccountSettingActivity.this, "" + NC.getString(R.string.message), NC.getString(R.string.went_wrong), "" + NC.getString(R.string.ok), "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, NC.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();

                    }
                }, true, 0);
                break;
        }
    }
    /**
     * Builds a dialog listing one row per language, pinned to the bottom of the screen at full
     * width.
     */
    private void callLanguageSettings() {
        View view = View.inflate(this, R.layout.lang_list, null);
        mlangDialog = new Dialog(this, R.style.dialogwinddow);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = mlangDialog.getWindow();
        window.getAttributes().windowAnimations = R.style.DialogStyle;
        // requestFeature must run before setContentView; Android rejects a window feature
        // requested after content has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        mlangDialog.setContentView(view);
        mlangDialog.setCancelable(true);
        // The dialog is shown before its views are looked up and before the window attributes are
        // copied and changed below.
        mlangDialog.show();
        FontTextView title_text = mlangDialog.findViewById(R.id.tv_title);
        title_text.setText(NC.getString(R.string.select_language));

        // Only the number of pieces is used, as the row count; each row's label and code come from
        // the LANG<g> and LANGCode<g> keys. For example "a____b____c" gives three rows with
        // indices 0 to 2, and an empty lang_json still gives one row for index 0.
        String[] menus = SessionSave.getSession("lang_json", AccountSettingActivity.this).trim().split("____");
        LinearLayout popupView = mlangDialog.findViewById(R.id.language_list);
        for (int g = 0; g < menus.length; g++) {
            final FontTextView btn = new FontTextView(AccountSettingActivity.this);
            // The label is the LANG value with its .xml suffix removed. The pattern is a regex, so
            // its dot matches any character.
            btn.setText(SessionSave.getSession("LANG" + g, AccountSettingActivity.this).replaceAll(".xml", ""));
            // The row whose code equals the current "Lang" value is drawn black and bold.
            if (SessionSave.getSession("Lang", AccountSettingActivity.this).equalsIgnoreCase(SessionSave.getSession("LANGCode" + g, AccountSettingActivity.this))) {
                btn.setTextColor(CL.getColor(AccountSettingActivity.this, R.color.black));
                btn.setTypeface(null, Typeface.BOLD);
            }
            // The index stored as the tag is what the click handler reads back as position.
            btn.setTag(g);
            btn.setPadding(35, 50, 50, 50);
            // The rows align to the end when the current language is "ar" or "fa"; every other
            // code keeps the default gravity.
            if (SessionSave.getSession("Lang", AccountSettingActivity.this).equals("ar") || SessionSave.getSession("Lang", AccountSettingActivity.this).equals("fa")) {
                btn.setGravity(Gravity.END);
            }
            // Picking the language already in use calls RefreshAct directly with no request. Any
            // other choice sends the passenger id and the new code through UpdateUserLang, and the
            // locale changes only after the server accepts it and the strings download succeeds.
            btn.setOnClickListener(view1 -> {
                if (mlangDialog.isShowing())
                    mlangDialog.dismiss();
                int position = (int) view1.getTag();
                languageIndex = position;

                if (SessionSave.getSession("Lang", AccountSettingActivity.this).equalsIgnoreCase(SessionSave.getSession("LANGCode" + position, AccountSettingActivity.this))) {
                    RefreshAct();
                } else {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("passenger_id", SessionSave.getSession("Id", AccountSettingActivity.this));
                        object.put("language", SessionSave.getSession("LANGCode" + position, AccountSettingActivity.this));
                        new UpdateUserLang("type=passenger_language_update", object, position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            popupView.addView(btn);
        }
        // The window attributes are copied from the dialog's own attributes before the gravity and
        // size are overridden, so other attributes such as the animation style are kept.
        wmlp.copyFrom(mlangDialog.getWindow().getAttributes());
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mlangDialog.getWindow().setAttributes(wmlp);
    }
    /**
     * Parses the downloaded XML and stores the text of every element under its name attribute in
     * NC.nfields_byName. For example <string name="ok">Okay</string> stores "ok" mapped to "Okay".
     * getElementsByTagName("*") also returns the root element, an element with no name attribute
     * is stored under the empty key, and a repeated name keeps the last value.
     */
    private synchronized void getAndStoreStringValues(String data) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // refuse DTDs so the downloaded XML cannot pull in external entities
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The response string is encoded as UTF-8 bytes for the parser.
            InputStream inputStream = new ByteArrayInputStream(data.getBytes("UTF-8"));
            Document document = builder.parse(inputStream);
            document.getDocumentElement().normalize();
            NodeList nodeList = document.getElementsByTagName("*");
            System.out.println("___len" + nodeList.getLength());
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    // The element named sal_type is also copied into NC.salutationValue, as well
                    // as being stored in the map like every other element.
                    if (element.getAttribute("name").equalsIgnoreCase("sal_type")) {
                        NC.salutationValue = element.getTextContent();
                    }
                    NC.nfields_byName.put(element.getAttribute("name"), element.getTextContent());

                }
            }
            // Reached only when parsing succeeds; any exception is printed, and the id map is not
            // rebuilt.
            getValueDetail();
        } catch (Exception e) {
            System.out.println("string error" + e.getLocalizedMessage());
            e.printStackTrace();
        }

    }

    /**
     * Reflects over R.string to pair each downloaded string name with its resource id. Names
     * present in both record the name, the bundled resource text and the id in the SplashActivity
     * collections. Each downloaded entry is then stored in NC.nfields_byID under that id; for
     * example, "ok" with id X maps X to "Okay".
     */
    synchronized void getValueDetail() {
        final Field[] fields = R.string.class.getDeclaredFields();
        System.out.println("***" + fields.length + "___" + NC.nfields_byName.size());
        for (int count = 0; count < fields.length; count++) {
            int id = getResources().getIdentifier(fields[count].getName(), "string", getPackageName());
            if (NC.nfields_byName.containsKey(fields[count].getName())) {
                SplashActivity.fields.add(fields[count].getName());
                // fields_value receives the bundled resource text, not the downloaded text.
                SplashActivity.fields_value.add(getResources().getString(id));
                SplashActivity.fields_id.put(fields[count].getName(), id);
                System.out.println("&&&***" + fields[count].getName() + "____" + getResources().getString(id));
            } else {
                System.out.println("test" + fields[count].getName());
            }
        }
        for (Map.Entry<String, String> entry : NC.nfields_byName.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            System.out.println("&&&" + SplashActivity.fields_id.get(key) + "____" + NC.nfields_byName.get(key));
            // A downloaded name with no matching R.string field has no entry in fields_id, so its
            // text is stored under a null key.
            NC.nfields_byID.put(SplashActivity.fields_id.get(key), NC.nfields_byName.get(key));
        }
    }

    public void setLocale() {
        // An empty "Lang" defaults to "en" with "en_US" before the locale is built.
        if (SessionSave.getSession("Lang", AccountSettingActivity.this).equals("")) {
            SessionSave.saveSession("Lang", "en", AccountSettingActivity.this);
            SessionSave.saveSession("Lang_Country", "en_US", AccountSettingActivity.this);
        }
        Configuration config = new Configuration();
        // "Lang_Country" must contain an underscore; "en_US" gives language "en" and country "US",
        // and a value without one makes the [1] index throw.
        String language = SessionSave.getSession("Lang_Country", AccountSettingActivity.this).split("_")[0];
        String country = SessionSave.getSession("Lang_Country", AccountSettingActivity.this).split("_")[1];

        config.locale = new Locale(language, country);
        Locale.setDefault(new Locale(language, country));


        getBaseContext().getResources()
                .updateConfiguration(config,
                        getResources().getDisplayMetrics());
    }




    /**
     * Applies the language at languageIndex. LANGTemp "LTR" stores "en_US" and any other value
     * stores "ar_EG", but only the country part is used; the language comes from LANGCode. For
     * example, code "fr" with "LTR" gives Locale fr_US. The method then restarts HomeActivity.
     */
    private void RefreshAct() {
        String designType = SessionSave.getSession("LANGTemp" + String.valueOf(languageIndex), AccountSettingActivity.this);
        SessionSave.saveSession("Lang", SessionSave.getSession("LANGCode" + languageIndex, AccountSettingActivity.this), AccountSettingActivity.this);
        if (designType.equals("LTR")) {
            SessionSave.saveSession("Lang_Country", "en_US", AccountSettingActivity.this);
        } else {
            SessionSave.saveSession("Lang_Country", "ar_EG", AccountSettingActivity.this);
        }
        Configuration config = new Configuration();
        String language = SessionSave.getSession("Lang", AccountSettingActivity.this);
        String country = SessionSave.getSession("Lang_Country", AccountSettingActivity.this).split("_")[1];
        config.locale = new Locale(language, country);
        Locale.setDefault(new Locale(SessionSave.getSession("Lang", AccountSettingActivity.this), country));
        getBaseContext().getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
        HomeActivity.startActivity(AccountSettingActivity.this);
    }

    private class UpdateUserLang implements APIResult {
        /**
         * Index of the chosen language, kept so the reply handler can look up that language's LANG
         * key.
         */
        int pos;

        public UpdateUserLang(String URL, JSONObject jsonObject, int pos) {
            this.pos = pos;
            new APIService_Retrofit_JSON(AccountSettingActivity.this, this, jsonObject, false).execute(URL);
        }

        @Override
        public void getResult(boolean isSuccess, String response) {
            // A failed request does nothing here, so the language and strings stay as they were.
            if (isSuccess) {

                try {
                    JSONObject json_result = new JSONObject(response);
                    int status = json_result.getInt("status");
                    if (status == 1) {
                        // This is a two-step lookup: the LANG<pos> value is itself used as a
                        // session key, and the value stored under it becomes currentStringUrl. For
                        // example, if LANG2 holds "French.xml", the session value under
                        // "French.xml" is stored. A status other than 1 only shows the server
                        // message.
                        SessionSave.saveSession("currentStringUrl", SessionSave.getSession(SessionSave.getSession("LANG" + pos, AccountSettingActivity.this), AccountSettingActivity.this), AccountSettingActivity.this);
                        new callString("strings.xml");
                    } else {
                        CToast.ShowToast(AccountSettingActivity.this, json_result.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads the strings XML from currentStringUrl and, on success, replaces the loaded strings
     * and applies the new language.
     */
    private class callString implements APIResult {
        public callString(String Strings) {
            String currentKey = SessionSave.getSession("currentStringUrl", AccountSettingActivity.this);
            new APIService_Retrofit_JSON(AccountSettingActivity.this, callString.this, null, true, currentKey, true).execute();
        }


        @Override
        public void getResult(boolean isSuccess, String response) {
            if (isSuccess) {
                // All five collections are cleared before parsing so that names from the previous
                // language do not survive into the new set. On failure nothing is cleared and the
                // old strings stay.
                NC.nfields_byID.clear();
                NC.nfields_byName.clear();
                SplashActivity.fields.clear();
                SplashActivity.fields_value.clear();
                SplashActivity.fields_id.clear();
                // The raw XML is kept under "wholekey" before parsing, and RefreshAct runs after
                // parsing even if the parse threw, because getAndStoreStringValues catches its own
                // exceptions.
                SessionSave.saveSession("wholekey", response, AccountSettingActivity.this);
                getAndStoreStringValues(response);
                RefreshAct();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (checked) {
                jsonObject.put("notification", 1);
            } else {
                jsonObject.put("notification", 0);
            }
            jsonObject.put("passenger_id", "" + SessionSave.getSession("Id", AccountSettingActivity.this));
            new DisableEnableNotificationAPI("type=passenger_notification", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Webservices call
    private class DisableEnableNotificationAPI implements APIResult {
        private String Message;

        DisableEnableNotificationAPI(String url, JSONObject jsonObject) {
            new APIService_Retrofit_JSON(AccountSettingActivity.this, this, jsonObject, false).execute(url);

        }

        @Override
        public void getResult(boolean isSuccess, String response) {
            if (isSuccess) {
                try {
                    JSONObject json_result = new JSONObject(response);
                    Message = json_result.getString("message");
                    if (json_result.getInt("status") == 1) {
                        // The session stores "1" or "2", not "0", taken from the switch state when
                        // the reply arrives. onCreate treats only "1" as on. On a failed or
                        // rejected request the switch keeps its new position while the session
                        // keeps the old value, which is what the next onCreate shows.
                        SessionSave.saveSession("NotificationEnabled", notifySwitchButton.isChecked() ? "1" : "2", AccountSettingActivity.this);
                        CToast.ShowToast(AccountSettingActivity.this, Message);
                    } else {
                        CToast.ShowToast(AccountSettingActivity.this, Message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {//Server connection error
                CToast.ShowToast(AccountSettingActivity.this, getString(R.string.server_con_error));
            }
        }
    }

    private void callPassengerProfile() {
        try {
            // When offline nothing happens and no message is shown.
            if (TaxiUtil.isOnline(AccountSettingActivity.this)) {
                JSONObject object = new JSONObject();
                object.put("userid", SessionSave.getSession("Id", AccountSettingActivity.this));
                new GetProfile("type=passenger_profile", object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the toast to the main looper, so this method can be called from a thread other than
     * the UI thread.
     */
    void serverError(final String Message) {
        new Handler(Looper.getMainLooper()).post(() -> CToast.ShowToast(AccountSettingActivity.this, Message));
    }

    private class GetProfile implements APIResult {
        public GetProfile(String URL, JSONObject jsonObject) {
            new APIService_Retrofit_JSON(AccountSettingActivity.this, this, jsonObject, false).execute(URL);
        }

        @Override
        public void getResult(boolean isSuccess, String response) {
            if (isSuccess) {
                try {
                    JSONObject json_result = new JSONObject(response);
                    int status = json_result.getInt("status");
                    if (status == 1) {
                        // The full response string is handed to ProfileActivity, with profileLay
                        // as the transition view.
                        ProfileActivity.start(AccountSettingActivity.this, profileLay, response);
                    } else {
                        serverError(json_result.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                serverError(NC.getString(R.string.server_error));
            }
        }
    }

    private class ShowWebpage implements APIResult {
        ShowWebpage(String params) {
            // The request URL is the API base followed by the current "Lang" value, the stored
            // "encode" value and then the page parameters from the caller.
            new APIService_Retrofit_JSON(AccountSettingActivity.this, this, true, TaxiUtil.API_BASE_URL + "/?lang=" + SessionSave.getSession("Lang", AccountSettingActivity.this) +
                    "&encode=" + SessionSave.getSession("encode", AccountSettingActivity.this) + params).execute();
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                if (isSuccess) {
                    Intent termscond = new Intent(AccountSettingActivity.this, TermsAndConditions.class);
                    Bundle bundle = new Bundle();
                    // The fetched result goes into the "content" extra as it was received, with
                    // the privacy_policy title and status true in the bundle.
                    termscond.putExtra("content", result);
                    bundle.putString("name", getString(R.string.privacy_policy));
                    bundle.putBoolean("status", true);
                    termscond.putExtras(bundle);
                   startActivity(termscond);
                } else {
                    CToast.ShowToast(AccountSettingActivity.this, getString(R.string.server_con_error));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
