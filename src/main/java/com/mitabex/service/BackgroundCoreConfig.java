/*
 * Runs one configuration refresh on the IntentService worker thread: it posts a core-config
 * request, copies the settings in the first entry of the response's detail array into SessionSave,
 * and then decides what else to fetch. Downloaded string and colour XML files are parsed into the
 * NC and CL lookup tables, keyed both by resource name and by the matching R resource id. The raw
 * XML is cached in the session so the next run can reapply it before any network call. New car
 * models, and models whose updatedDate changed, get three images each downloaded on a background
 * executor; a shared counter in checkThreadStatus detects the last callback and only then writes
 * the merged model list back to the session. A status of -101 clears the session and opens the
 * login selection screen instead.
 */
package com.mitabex.service;

import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitabex.Login.LoginSelectionAcivity;
import com.mitabex.R;
import com.mitabex.SplashActivity;
import com.mitabex.features.CToast;
import com.mitabex.interfaces.APIResult;
import com.mitabex.util.CL;
import com.mitabex.util.CallBack;
import com.mitabex.util.Logger;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.threadPool.CarModel;
import com.mitabex.util.threadPool.DefaultExecutorSupplier;
import com.mitabex.util.threadPool.DownloadCarImageRunnable;
import com.mitabex.util.threadPool.ImageDownload;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import retrofit2.Retrofit;

public class BackgroundCoreConfig extends IntentService {

    /**
     * Image types carried in ImageDownload.imageType. checkThreadStatus maps each one back to the
     * model field it fills; any other value, including the 0 used for the main car image, falls to
     * the default branch.
     */
    private static final int MODEL_FOCUS = 1;
    private static final int MODEL_UN_FOCUS = 2;
    /**
     * Shared with the rest of the app. For each bundled R.string name that also appears in a
     * downloaded strings file, getValueDetail appends the name, the bundled text and the resource
     * id, and it appends again on every parse.
     */
    public static ArrayList<String> fields = new ArrayList<String>();
    public static ArrayList<String> fields_value = new ArrayList<String>();
    public static HashMap<String, Integer> fields_id = new HashMap<String, Integer>();
    /**
     * Models whose images are being downloaded in this run, keyed by modelId. checkThreadStatus
     * writes local file paths or empty strings into them while holding a lock on this array.
     */
    private final SparseArray<CarModel> helperModels = new SparseArray<>();
    /**
     * Version stamps read from language_color_status. A fetch is triggered when a stamp differs
     * from the stored one, and a successful fetch saves the new stamp as the stored time.
     */
    private String getCoreLangTime, getCoreColorTime;
    private long getCore_Utc;
    /**
     * Set just before the downloads start; it is used only for the elapsed-time log when the last
     * image finishes.
     */
    private long startTime;
    private Dialog loadingDialog, errorDialog;
    /**
     * Built from the stored base_url only when at least one model needs images, then handed to
     * every download runnable.
     */
    private CoreClient restApiClient;
    private ThreadPoolExecutor executor;
    /**
     * addedThreadPoolCount is the number of image callbacks expected, three per model in
     * helperModels. incremntPoolCount counts the callbacks received so far, and the two being
     * equal marks the end of the batch.
     */
    private int addedThreadPoolCount, incremntPoolCount;
    public Intent currentIntent;
    private Gson gson = new Gson();
    /**
     * Gson type for the model list. It is used to read model_details from both the response and
     * the session, and to write the merged list back.
     */
    private Type listType = new TypeToken<ArrayList<CarModel>>() {
    }.getType();
    /**
     * List parsed from this run's response. Unchanged models keep their cached local paths, and
     * the rest receive theirs when all downloads finish.
     */
    public ArrayList<CarModel> carModels;

    public BackgroundCoreConfig() {
        super("BackgroundCoreConfig");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        currentIntent = intent;
        System.out.println("_callingrrrrgeee3");
        // The milliseconds are divided by 1000 with integer division, so 1234567890987 becomes the
        // string 1234567890.
        String timestamp=Long.valueOf(System.currentTimeMillis()/1000).toString();
        TaxiUtil.API_BASE_URL = SessionSave.getSession("base_url", BackgroundCoreConfig.this);
        SessionSave.saveSession("auth_last_call_type", String.valueOf(timestamp), BackgroundCoreConfig.this);

        new CoreConfigCall("type=getcoreconfig");
    }

    /**
     * Parses a strings XML document from its UTF-8 bytes and copies each element's name attribute
     * and text into NC.nfields_byName, so a later element with the same name overwrites an earlier
     * one. The sal_type entry is also kept in NC.salutationValue. Being synchronized on the
     * service, a parse of the cached copy and a parse of a fresh download never interleave.
     */
    private synchronized void getAndStoreStringValues(String value) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new ByteArrayInputStream(value.getBytes("UTF-8")));
            doc.getDocumentElement().normalize();
            // The wildcard returns every element in document order, including the root, so the
            // loop reads all of them whatever their nesting.
            NodeList nList = doc.getElementsByTagName("*");
            for (int i = 0; i < nList.getLength(); i++) {
                Node node = nList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) node;
                    if (eElement.getAttribute("name").equalsIgnoreCase("sal_type")) {
                        NC.salutationValue = eElement.getTextContent();
                    }
                    NC.nfields_byName.put(eElement.getAttribute("name"), eElement.getTextContent());
                }
            }

            // Runs only after the whole document has been read, so the id-keyed table is built
            // from the complete name map.
            getValueDetail();
        } catch (Exception e) {
            System.out.println("string error" + e.getLocalizedMessage());
            e.printStackTrace();
            // a bad strings file is fetched again at the next core config
            SessionSave.saveSession(TaxiUtil.PASSENGER_LANGUAGE_TIME, "", this);
        }
    }

    /**
     * Joins downloaded names to compiled resources by reflecting over the declared fields of
     * R.string and resolving each name with getIdentifier. For a name present in NC.nfields_byName
     * it records the name, the bundled text and the id. Each downloaded entry is then copied into
     * NC.nfields_byID under the id found for its name. Example: a downloaded <string
     * name="ok">Okay</string> together with a bundled R.string.ok puts "Okay" under that resource
     * id.
     */
    synchronized void getValueDetail() {
        Class<R.string> c = R.string.class;
        Field[] field_value = c.getDeclaredFields();
        for (int x = 0; x < field_value.length; x++) {
            int resID = getResources().getIdentifier(field_value[x].getName(), "string", getPackageName());
            if (NC.nfields_byName.containsKey(field_value[x].getName())) {
                fields.add(field_value[x].getName());
                fields_value.add(getResources().getString(resID));
                fields_id.put(field_value[x].getName(), resID);
            }
        }

        for (Map.Entry<String, String> entry : NC.nfields_byName.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            NC.nfields_byID.put(fields_id.get(key), NC.nfields_byName.get(key));
        }
    }

    /**
     * Follows the same flow as the string parser, but for colour XML: each element's name and text
     * go into CL.nfields_byName, and getColorValueDetail then builds the id-keyed table. Colour
     * values are stored as text and not interpreted here.
     */
    private synchronized void getAndStoreColorValues(String value) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new ByteArrayInputStream(value.getBytes("UTF-8")));
            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName("*");
            for (int i = 0; i < nList.getLength(); i++) {
                Node node = nList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) node;
                    CL.nfields_byName.put(eElement.getAttribute("name"), eElement.getTextContent());
                }
            }

            getColorValueDetail();
        } catch (Exception e) {
            e.printStackTrace();
            // a bad colour file is fetched again at the next core config
            SessionSave.saveSession(TaxiUtil.PASSENGER_COLOR_TIME, "", this);
        }
    }

    /**
     * Colour counterpart of getValueDetail, reflecting over R.color. The bundled value is read
     * with getString, so CL.fields_value holds each colour as text. Bundled names with no
     * downloaded value are only printed.
     */
    synchronized void getColorValueDetail() {
        Class<R.color> c = R.color.class;
        Field[] field_value = c.getDeclaredFields();
        for (int x = 0; x < field_value.length; x++) {
            int resID = getResources().getIdentifier(field_value[x].getName(), "color", getPackageName());
            if (CL.nfields_byName.containsKey(field_value[x].getName())) {
                CL.fields.add(field_value[x].getName());
                CL.fields_value.add(getResources().getString(resID));
                CL.fields_id.put(field_value[x].getName(), resID);
            } else
                System.out.println("Clvalue__" + field_value[x].getName());
        }

        for (Map.Entry<String, String> entry : CL.nfields_byName.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            CL.nfields_byID.put(CL.fields_id.get(key), CL.nfields_byName.get(key));
        }
    }

    /**
     * Fetches the strings XML for the current language. The constructor starts the request
     * immediately, so creating the object is the call. color_time is the server's colour stamp,
     * which is compared after a successful string fetch to decide whether the colours must be
     * fetched as well.
     */
    private class callString implements APIResult {
        String color_time = "";

        public callString(String color_time1) {
            color_time = color_time1;
            // currentStringUrl is set by the core-config handler when it picks a default language.
            // When it is empty, LANGDef holds a language file name, and the session maps that name
            // to its URL as saved in the language loop.
            String strLang = SessionSave.getSession("currentStringUrl", BackgroundCoreConfig.this);
            Log.e("link__lang", strLang+"___"+SessionSave.getSession("currentStringUrl", BackgroundCoreConfig.this));
            if (strLang.equals("")) {
                strLang = SessionSave.getSession(SessionSave.getSession("LANGDef", BackgroundCoreConfig.this), BackgroundCoreConfig.this);
                // For a right-to-left design the language is forced to Arabic with the ar_EG
                // country, and the JVM default locale is switched, so later locale lookups in this
                // process follow it.
                if (SessionSave.getSession("LANGTempDef", BackgroundCoreConfig.this).trim().equalsIgnoreCase("RTL")) {
                    SessionSave.saveSession("Lang_Country", "ar_EG", BackgroundCoreConfig.this);
                    SessionSave.saveSession("Lang", "ar", BackgroundCoreConfig.this);
                    Configuration config = new Configuration();
                    String[] curLang = SessionSave.getSession("Lang_Country", BackgroundCoreConfig.this).split("_");
                    config.locale = new Locale(curLang[0], curLang[1]);
                    Locale.setDefault(new Locale(curLang[0], curLang[1]));
                }
            }
            new APIService_Retrofit_JSON_NoProgress(BackgroundCoreConfig.this, this, null, true, strLang, true).execute();
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            // The stamp is saved before parsing. A parse failure resets it to empty inside
            // getAndStoreStringValues. The raw XML is cached as wholekey, so the next run can
            // reapply it before the network answers.
            if (isSuccess) {
                SessionSave.saveSession(TaxiUtil.PASSENGER_LANGUAGE_TIME, getCoreLangTime, BackgroundCoreConfig.this);
                getAndStoreStringValues(result);
                SessionSave.saveSession("wholekey", result, BackgroundCoreConfig.this);
                // Colours are fetched after the strings when no colour XML is cached yet, or when
                // the stored colour stamp differs from the one passed in, for example stored "5"
                // against server "6".
                if (SessionSave.getSession("wholekeyColor", BackgroundCoreConfig.this).trim().equals("") ||
                        !SessionSave.getSession(TaxiUtil.PASSENGER_COLOR_TIME, BackgroundCoreConfig.this).equals(color_time)) {
                    new callColor("");
                }
            } else
                errorInSplash(getString(R.string.server_con_error));
        }
    }

    /**
     * Fetches the colour XML from the URL saved under colorcode as soon as it is constructed.
     */
    private class callColor implements APIResult {

        public callColor(String str_time) {
            new APIService_Retrofit_JSON_NoProgress(BackgroundCoreConfig.this, this, null, true, SessionSave.getSession("colorcode", BackgroundCoreConfig.this), true).execute();
            Log.e("link__color", SessionSave.getSession("colorcode", BackgroundCoreConfig.this));
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            // Mirrors the string flow: the stamp is saved first, reset on a parse failure, and the
            // raw XML is cached as wholekeyColor so it can be reused at the start of the next run.
            if (isSuccess) {
                SessionSave.saveSession(TaxiUtil.PASSENGER_COLOR_TIME, getCoreColorTime, BackgroundCoreConfig.this);
                getAndStoreColorValues(result);
                SessionSave.saveSession("wholekeyColor", result, BackgroundCoreConfig.this);
            } else
                errorInSplash(getString(R.string.server_con_error));
        }
    }

    /**
     * Linear search by modelId. It returns null when the old list has no such model, and the
     * caller then treats the model as new.
     */
    private CarModel getOldCarModel(int id, ArrayList<CarModel> models) {
        for (CarModel carModel : models) {
            if (carModel.modelId == id)
                return carModel;
        }
        return null;
    }

    /**
     * Prepares <files dir>/cars/<modelId>, creating it or emptying it of the previous images, and
     * then queues three downloads. An empty URL calls checkThreadStatus once directly, and each
     * callback below calls it once too; the three-per-model total relies on this.
     */
    private void downloadCarModelDetails(CarModel carModel) {
        File carRoot = new File(getFilesDir(), File.separator + "cars");
        if (!carRoot.exists()) {
            carRoot.mkdirs();
        }

        File modelRoot = new File(carRoot, Integer.toString(carModel.modelId));
        if (!modelRoot.exists()) {
            modelRoot.mkdirs();
        } else {
            // listFiles returns null on an I/O error, hence the check.
            File[] files = modelRoot.listFiles();
            if (files != null) {
                for (File f : files)
                    f.delete();
            }
        }

        downloadFile(0, carModel.carImage, modelRoot, carModel.modelId);
        downloadFile(MODEL_FOCUS, carModel.focus, modelRoot, carModel.modelId);
        downloadFile(MODEL_UN_FOCUS, carModel.unFocus, modelRoot, carModel.modelId);
    }

    private void downloadFile(int imageType, String downloadedUrl, File modelRoot, int modelId) {
        if (TextUtils.isEmpty(downloadedUrl)) {
            // counted as a failed image, so the model list is still saved
            checkThreadStatus(null, true);
            return;
        }
        //check file is exists or not if exists delete it
        Uri uri = Uri.parse(downloadedUrl);
        // The local name puts the current time in milliseconds in front of the URL's last path
        // segment, so a URL ending in /car.png is saved as something like 1234567890123car.png
        // inside the model directory.
        String lastPath = System.currentTimeMillis() + uri.getLastPathSegment();
        File temp = new File(modelRoot, lastPath);
        if (temp.exists()) temp.delete();

        ImageDownload imageDownload = new ImageDownload();
        imageDownload.downloadedUrl = downloadedUrl;
        imageDownload.modelId = modelId;
        imageDownload.imageType = imageType;
        imageDownload.localCacheUri = temp.getAbsolutePath();
        Logger.e("Image:" + modelId, "Start:" + imageDownload.localCacheUri);
        // The shared background executor is fetched on first use and then reused for every image
        // in the batch.
        if (executor == null)
            executor = DefaultExecutorSupplier.getInstance().forBackgroundTasks();

        DownloadCarImageRunnable runnable = new DownloadCarImageRunnable(imageDownload,
                restApiClient, new CallBack<ImageDownload>() {
            // Stores the local path in the helper model field for this image type, then counts the
            // callback.
            @Override
            public void success(ImageDownload target) {
                Logger.e("Image:" + target.modelId, "finish:" + target.localCacheUri +
                        ", Act:" + executor.getActiveCount() + ", Comp:" + executor.getCompletedTaskCount() +
                        ", pool:" + executor.getPoolSize());
                checkThreadStatus(target, false);
            }

            // Clears the helper model field for this image type, then counts the callback.
            @Override
            public void responseFailure(ImageDownload target) {
                checkThreadStatus(target, true);
            }

            // No ImageDownload is available here, so only the count advances, and the model field
            // keeps its remote URL until the final merge.
            @Override
            public void connectionFailure(Throwable throwable) {
                Logger.e("Image", "Err:" + throwable.getMessage());
                checkThreadStatus(null, true);
            }
        });
        executor.execute(runnable);
    }

    /**
     * Called once per image, either from executor threads or synchronously for an empty URL. Being
     * synchronized, increments from parallel callbacks are not lost. When the count reaches the
     * expected total, it copies the helper models' image fields into carModels and saves the list.
     * Example: two changed models give a total of 6, and only the sixth call saves.
     */
    private synchronized void checkThreadStatus(ImageDownload target, boolean error) {
        if (target != null) {
            synchronized (helperModels) {
                // A helper entry always exists for target.modelId, because downloads are only
                // started for models held in helperModels.
                CarModel model = helperModels.get(target.modelId);
                switch (target.imageType) {
                    case MODEL_FOCUS:
                        model.focus = error ? "" : target.localCacheUri;
                        break;
                    case MODEL_UN_FOCUS:
                        model.unFocus = error ? "" : target.localCacheUri;
                        break;
                    default:
                        model.carImage = error ? "" : target.localCacheUri;
                }
            }
        }

        incremntPoolCount++;
        if (incremntPoolCount == addedThreadPoolCount) {
            for (CarModel carModel : carModels) {
                CarModel model = helperModels.get(carModel.modelId);
                if (model != null) {
                    // A value that still starts with http means the image never got a local file
                    // (a connection failure leaves the remote URL in place), so it is cleared
                    // rather than saved as if it were cached.
                    carModel.carImage = model.carImage.startsWith("http") ? "" : model.carImage;
                    carModel.focus = model.focus.startsWith("http") ? "" : model.focus;
                    carModel.unFocus = model.unFocus.startsWith("http") ? "" : model.unFocus;
                }
            }

            Logger.e("Image:", "Time Taken:" + (System.currentTimeMillis() - startTime));
            updateModelInSession();
        }
    }

    /**
     * Serialises the whole model list, including unchanged models that were reused, and overwrites
     * model_details; the next run compares updatedDate against this saved list.
     */
    private void updateModelInSession() {
        String modelJson = gson.toJson(carModels, listType);
        Logger.e("Image:", modelJson);
        SessionSave.saveSession("model_details", modelJson, this);
    }

    /**
     * Sends type=getcoreconfig as soon as it is constructed; getResult then acts on the status in
     * the response.
     */
    private class CoreConfigCall implements APIResult {

        public CoreConfigCall(String params) {
            new APIService_Retrofit_JSON_NoProgress(BackgroundCoreConfig.this, this,
                    "", true).execute("type=getcoreconfig");
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            if (isSuccess) {
                try {
                   System.out.println("From--> " + "BackgroundCoreConfig" + result);
                    JSONObject response = new JSONObject(result);
                    // Status 1 carries the full configuration, and the status is mirrored into
                    // SplashActivity.coreConfigStatus.
                    if (response.getInt("status") == 1) {
                        SplashActivity.coreConfigStatus = response.getInt("status");
                        System.out.println("_callingrrrrgeees");
                        System.out.println("nan------_callingrrrrgeee--CoreConfigCall");

                        // String and colour XML cached by an earlier run is reapplied first, so
                        // the lookup tables are filled even when no new download follows. The
                        // colour cache is only reapplied when a strings cache exists.
                        if (!SessionSave.getSession("wholekey", BackgroundCoreConfig.this).equals(""))
                        {
                            getAndStoreStringValues(SessionSave.getSession("wholekey", BackgroundCoreConfig.this));
                            getAndStoreColorValues(SessionSave.getSession("wholekeyColor", BackgroundCoreConfig.this));
                        }
                        // All settings are read from the first element of detail. getString on a
                        // missing key throws and skips the remaining steps through the outer
                        // catch, while the has() checks and optString supply defaults.
                        JSONArray coreConfig = response.getJSONArray("detail");

                        Log.e("Coreconfig ", coreConfig.toString());

                        SessionSave.saveSession("mobile_socket_http_domain", response.getString("mobile_socket_http_domain"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("node_url", response.getString("mobile_socket_http_url"), BackgroundCoreConfig.this);

                        if(coreConfig.getJSONObject(0).has("pickupsuggestion_url")){
                            SessionSave.saveSession("pickupsuggestion_url", coreConfig.getJSONObject(0).getString("pickupsuggestion_url"), BackgroundCoreConfig.this);
                        }
                        if(coreConfig.getJSONObject(0).has("pickupsuggestion")){
                            SessionSave.saveSession("pickupsuggestion", coreConfig.getJSONObject(0).getString("pickupsuggestion"), BackgroundCoreConfig.this);
                        }
                        SessionSave.saveSession("mobile_socket_url", coreConfig.getJSONObject(0).getString("mobile_socket_url"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("mobile_socket", coreConfig.getJSONObject(0).getBoolean("mobile_socket"), BackgroundCoreConfig.this);

                        // Optional keys that are absent get an explicit default such as "0", which
                        // overwrites any value saved by an earlier run.
                        if (coreConfig.getJSONObject(0).has("facebook_login")) {
                            SessionSave.saveSession("facebook_login", coreConfig.getJSONObject(0).getString("facebook_login"), BackgroundCoreConfig.this);
                        } else {
                            SessionSave.saveSession("facebook_login", "0", BackgroundCoreConfig.this);
                        }

                        if (coreConfig.getJSONObject(0).has("hide_terms_and_condition")) {
                            // A flag sent as the string "1" is stored as true; any other value is
                            // stored as false.
                            SessionSave.saveSession("hide_terms_and_condition", coreConfig.getJSONObject(0).getString("hide_terms_and_condition").equals("1"), BackgroundCoreConfig.this);
                        }

                        if (coreConfig.getJSONObject(0).has("sos_setting")) {
                            SessionSave.saveSession("sos_enable", coreConfig.getJSONObject(0).getString("sos_setting").equals("1"), BackgroundCoreConfig.this);
                        }
                        SessionSave.saveSession("play_store_version", coreConfig.getJSONObject(0).getString("android_passenger_version"), BackgroundCoreConfig.this);

                        if(coreConfig.getJSONObject(0).has("sos_msg"))
                        {
                            SessionSave.saveSession("sos_message", coreConfig.getJSONObject(0).getString("sos_msg"), BackgroundCoreConfig.this);
                        }

                        if (coreConfig.getJSONObject(0).has("last_forceupdate_version")) {
                            SessionSave.saveSession("last_forceupdate_version", coreConfig.getJSONObject(0).getString("last_forceupdate_version"), BackgroundCoreConfig.this);
                        } else
                            SessionSave.saveSession("last_forceupdate_version", "0", BackgroundCoreConfig.this);

                        if (coreConfig.getJSONObject(0).has("playstore_passenger"))
                            SessionSave.saveSession("play_store_link", coreConfig.getJSONObject(0).getString("playstore_passenger"), BackgroundCoreConfig.this);

                        SessionSave.saveSession("tax", coreConfig.getJSONObject(0).getString("tax"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("facebook_share", coreConfig.getJSONObject(0).getString("facebook_share"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("twitter_share", coreConfig.getJSONObject(0).getString("twitter_share"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("About", coreConfig.getJSONObject(0).getString("aboutpage_description"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("Currency", coreConfig.getJSONObject(0).getString("site_currency") + " ", BackgroundCoreConfig.this);
                        SessionSave.saveSession("AdminMail", coreConfig.getJSONObject(0).getString("admin_email"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("app_name", coreConfig.getJSONObject(0).getString("app_name"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("TellfrdMsg", coreConfig.getJSONObject(0).getString("share_content"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("ShaerMsg", coreConfig.getJSONObject(0).getString("tell_to_friend_subject"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("Metric", coreConfig.getJSONObject(0).getString("metric"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("country_code", coreConfig.getJSONObject(0).getString("country_code"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("android_web_key", coreConfig.getJSONObject(0).getString("android_google_api_key"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("country_iso_code", coreConfig.getJSONObject(0).getString("country_iso_code"), BackgroundCoreConfig.this);
                        // A missing default_city_id also skips default_city_name, but the rest of
                        // the settings still load.
                        try {
                            SessionSave.saveSession("default_city_id", coreConfig.getJSONObject(0).getString("default_city_id"), BackgroundCoreConfig.this);
                            SessionSave.saveSession("default_city_name", coreConfig.getJSONObject(0).getString("default_city_name"), BackgroundCoreConfig.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SplashActivity.CURRENT_COUNTRY_CODE = coreConfig.getJSONObject(0).getString("country_code");
                        SplashActivity.CURRENT_COUNTRY_ISO_CODE = coreConfig.getJSONObject(0).getString("country_iso_code");
                        System.out.println("DDDDDDD" + SplashActivity.CURRENT_COUNTRY_ISO_CODE);
                        SessionSave.saveSession("android_foursquare_api_key", coreConfig.getJSONObject(0).getString("android_foursquare_api_key"), BackgroundCoreConfig.this);

                        if (coreConfig.getJSONObject(0).getString("google_business_key").equals("1"))
                            SplashActivity.isBUISNESSKEY = true;

                        SessionSave.saveSession("isBUISNESSKEY", SplashActivity.isBUISNESSKEY, BackgroundCoreConfig.this);

                        // MILES maps to m, and KM or any other value maps to k.
                        if (SessionSave.getSession("Metric", BackgroundCoreConfig.this).equalsIgnoreCase("MILES"))
                            SessionSave.saveSession("Metric_type", "m", BackgroundCoreConfig.this);
                        else if (SessionSave.getSession("Metric", BackgroundCoreConfig.this).equalsIgnoreCase("KM"))
                            SessionSave.saveSession("Metric_type", "k", BackgroundCoreConfig.this);
                        else
                            SessionSave.saveSession("Metric_type", "k", BackgroundCoreConfig.this);


                        SessionSave.saveSession("api_base", coreConfig.getJSONObject(0).getString("api_base"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("logo_base", coreConfig.getJSONObject(0).getString("logo_base"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("site_logo", coreConfig.getJSONObject(0).getString("site_logo"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("Cancellation_setting", coreConfig.getJSONObject(0).getString("cancellation_setting"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("facebook_key", coreConfig.getJSONObject(0).getString("facebook_key"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("skip_credit", coreConfig.getJSONObject(0).getString("skip_credit"), BackgroundCoreConfig.this);
                        // The flight status of airport pickups (UpcomingAdapter) reads these three.
                        SessionSave.saveSession("skip_flight_stats", coreConfig.getJSONObject(0).optString("skip_flight_stats", "1"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("flight_id", coreConfig.getJSONObject(0).optString("flight_id"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("flight_stats_app_key", coreConfig.getJSONObject(0).optString("flight_stats_app_key"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("referral_code_info", coreConfig.getJSONObject(0).getString("referral_code_info"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("referral_settings", coreConfig.getJSONObject(0).getString("referral_settings"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("referral_settings_message", coreConfig.getJSONObject(0).getString("referral_settings_message"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("passenger_payment_option", coreConfig.getJSONObject(0).getString("passenger_payment_option"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("MAP_KEY", coreConfig.getJSONObject(0).getString("android_google_api_key"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("mobile_socket_url", coreConfig.getJSONObject(0).getString("mobile_socket_url"), BackgroundCoreConfig.this);
                        SessionSave.saveSession("mobile_socket", coreConfig.getJSONObject(0).getBoolean("mobile_socket"), BackgroundCoreConfig.this);

                        if (coreConfig.getJSONObject(0).has("android_mapbox_key"))
                            SessionSave.saveSession("MAP_BOX_TOKEN", coreConfig.getJSONObject(0).getString("android_mapbox_key"), BackgroundCoreConfig.this);
                        else
                            SessionSave.saveSession("MAP_BOX_TOKEN", "YOUR_MAPBOX_ACCESS_TOKEN", BackgroundCoreConfig.this);

                        // local_storage is true only when the server sends "1"; a missing key
                        // stores false.
                        if (coreConfig.getJSONObject(0).has("android_local_map_enable"))
                            SessionSave.saveSession("local_storage", coreConfig.getJSONObject(0).getString("android_local_map_enable").equals("1"), BackgroundCoreConfig.this);
                        else
                            SessionSave.saveSession("local_storage", false, BackgroundCoreConfig.this);

                        Log.e("model_details", coreConfig.getJSONObject(0).getString("model_details"));

                        System.out.println("mapp_settt" + coreConfig.getJSONObject(0).has("map_settings"));

                        // The five map flags are read only when map_settings exists and contains
                        // is_google_distance, and the other four keys must then be present too, or
                        // getString throws. Otherwise all five default to true.
                        if (coreConfig.getJSONObject(0).has("map_settings") && coreConfig.getJSONObject(0).getJSONObject("map_settings").has("is_google_distance")) {
                            SessionSave.saveSession("isgoogle_distance", coreConfig.getJSONObject(0).getJSONObject("map_settings").getString("is_google_distance").equals("1"), BackgroundCoreConfig.this);
                            SessionSave.saveSession(TaxiUtil.isGoogleRouteGeo, coreConfig.getJSONObject(0).getJSONObject("map_settings").getString("is_google_direction").equals("1"), BackgroundCoreConfig.this);
                            SessionSave.saveSession(TaxiUtil.isGoogleGeocoder, coreConfig.getJSONObject(0).getJSONObject("map_settings").getString("is_google_geocode").equals("1"), BackgroundCoreConfig.this);
                            SessionSave.saveSession(TaxiUtil.isNeedtoDrawRoute, coreConfig.getJSONObject(0).getJSONObject("map_settings").getString("enable_route").equals("1"), BackgroundCoreConfig.this);
                            SessionSave.saveSession(TaxiUtil.isNeedtoFetchAddress, coreConfig.getJSONObject(0).getJSONObject("map_settings").getString("display_current_location").equals("1"), BackgroundCoreConfig.this);
                        } else {
                            SessionSave.saveSession("isgoogle_distance", true, BackgroundCoreConfig.this);
                            SessionSave.saveSession(TaxiUtil.isGoogleRouteGeo, true, BackgroundCoreConfig.this);
                            SessionSave.saveSession(TaxiUtil.isGoogleGeocoder, true, BackgroundCoreConfig.this);
                            SessionSave.saveSession(TaxiUtil.isNeedtoDrawRoute, true, BackgroundCoreConfig.this);
                            SessionSave.saveSession(TaxiUtil.isNeedtoFetchAddress, true, BackgroundCoreConfig.this);
                        }

                        // passenger_payment_option holds a JSON array in string form. The name of
                        // its first entry becomes pay_mod_name, and an empty array throws.
                        String payTypes = coreConfig.getJSONObject(0).getString("passenger_payment_option");
                        JSONArray payTypeArray = new JSONArray(payTypes);
                        SessionSave.saveSession("pay_mod_name", payTypeArray.getJSONObject(0).getString("pay_mod_name"), BackgroundCoreConfig.this);
                        getCore_Utc = coreConfig.getJSONObject(0).getLong("utc_time");
                        SessionSave.saveSession("current_time", getCore_Utc, BackgroundCoreConfig.this);
                        SessionSave.saveSession("current_time_local", coreConfig.getJSONObject(0).getLong("current_time"), BackgroundCoreConfig.this);

                        // Language, colour and car-model handling share this inner try. A
                        // JSONException here calls the error hook but keeps the settings already
                        // saved above.
                        try {
                            getCoreLangTime = response.getJSONObject("language_color_status").getString("android_passenger_language");
                            getCoreColorTime = response.getJSONObject("language_color_status").getString("android_passenger_colorcode");
                            SessionSave.saveSession("isFourSquare", coreConfig.getJSONObject(0).getString("android_foursquare_status"), BackgroundCoreConfig.this);
                            JSONArray Lang_array = response.getJSONObject("language_color").getJSONObject("android").getJSONArray("passenger_language");

                            String lang_str = "";
                            boolean contain_status = false;
                            // For each language i, this saves LANG<i> as the file name,
                            // LANGTemp<i> as its design type and LANGCode<i> as its code, and maps
                            // the file name to its URL. lang_str joins the names without .xml, so
                            // english.xml and arabic.xml give english____arabic____.
                            for (int i_lang = 0; i_lang < Lang_array.length(); i_lang++) {
                                lang_str = lang_str + Lang_array.getJSONObject(i_lang).getString("language").replaceAll(".xml", "") + "____";
                                SessionSave.saveSession("LANG" + String.valueOf(i_lang), Lang_array.getJSONObject(i_lang).getString("language"), BackgroundCoreConfig.this);
                                SessionSave.saveSession("LANGTemp" + String.valueOf(i_lang), Lang_array.getJSONObject(i_lang).getString("design_type"), BackgroundCoreConfig.this);
                                SessionSave.saveSession("LANGCode" + String.valueOf(i_lang), Lang_array.getJSONObject(i_lang).getString("language_code"), BackgroundCoreConfig.this);
                                SessionSave.saveSession(Lang_array.getJSONObject(i_lang).getString("language"), Lang_array.getJSONObject(i_lang).getString("url"), BackgroundCoreConfig.this);
                                // contain_status becomes true when any listed file name contains
                                // the saved LANGDef, meaning the chosen language is still offered.
                                if (!SessionSave.getSession("LANGDef", BackgroundCoreConfig.this).equals(""))
                                    if (Lang_array.getJSONObject(i_lang).getString("language").contains(SessionSave.getSession("LANGDef", BackgroundCoreConfig.this)))
                                        contain_status = true;
                            }
                           System.out.println("___________defff"+contain_status);
                            // When there is no saved default, or the server no longer lists it,
                            // the first language becomes the default and its URL becomes
                            // currentStringUrl, which callString reads.
                            if (SessionSave.getSession("LANGDef", BackgroundCoreConfig.this).trim().equals("") || !contain_status) {
                                SessionSave.saveSession("LANGDef", SessionSave.getSession("LANG0", BackgroundCoreConfig.this), BackgroundCoreConfig.this);
                                SessionSave.saveSession("LANGTempDef", SessionSave.getSession("LANGTemp0", BackgroundCoreConfig.this), BackgroundCoreConfig.this);
                                SessionSave.saveSession("Lang", Lang_array.getJSONObject(0).getString("language_code").replaceAll(".xml", ""), BackgroundCoreConfig.this);
                                SessionSave.saveSession("currentStringUrl", SessionSave.getSession(SessionSave.getSession("LANG" + String.valueOf(0), BackgroundCoreConfig.this), BackgroundCoreConfig.this), BackgroundCoreConfig.this);
                            }

                            SessionSave.saveSession("lang_json", lang_str, BackgroundCoreConfig.this);

                            SessionSave.saveSession("colorcode", response.getJSONObject("language_color").getJSONObject("android").getString("colorcode"), BackgroundCoreConfig.this);

                            // Models are split into two groups. New models and those with a
                            // changed updatedDate go into helperModels for download, while
                            // unchanged ones copy their cached local paths from the previous list.
                            carModels = gson.fromJson(coreConfig.getJSONObject(0).getString("model_details"), listType);
                            startTime = System.currentTimeMillis();
                            String oldCarModelJson = SessionSave.getSession("model_details", BackgroundCoreConfig.this);

                            //if old model is empty
                            if (TextUtils.isEmpty(oldCarModelJson)) {
                                for (CarModel carModel : carModels)
                                    helperModels.put(carModel.modelId, carModel);
                            } else {
                                //If old model is already available
                                ArrayList<CarModel> oldCarModels = gson.fromJson(oldCarModelJson, listType);
                                for (CarModel carModel : carModels) {
                                    CarModel oldCarModel = getOldCarModel(carModel.modelId, oldCarModels);
                                    if (oldCarModel != null) {
                                        if (!carModel.updatedDate.equalsIgnoreCase(oldCarModel.updatedDate))
                                            helperModels.put(carModel.modelId, carModel);
                                        else {
                                            carModel.focus = oldCarModel.focus;
                                            carModel.unFocus = oldCarModel.unFocus;
                                            carModel.carImage = oldCarModel.carImage;
                                        }
                                    } else {
                                        helperModels.put(carModel.modelId, carModel);
                                    }
                                }
                            }

                            // Three callbacks are expected per model, one per image, so three
                            // models give a target of 9. When nothing needs downloading, the list
                            // is saved at once.
                            if (helperModels.size() > 0) {
                                String base_URL = SessionSave.getSession("base_url", BackgroundCoreConfig.this);
                                Retrofit restAdapter = new Retrofit.Builder().baseUrl(base_URL).build();
                                restApiClient = restAdapter.create(CoreClient.class);
                                incremntPoolCount = 0;
                                addedThreadPoolCount = helperModels.size() * 3;
                                for (int i = 0; i < helperModels.size(); i++) {
                                    int key = helperModels.keyAt(i);
                                    downloadCarModelDetails(helperModels.get(key));
                                }

                            } else {
                                updateModelInSession();
                            }
                        } catch (JSONException e) {
                            errorInSplash(getString(R.string.server_con_error));
                            e.printStackTrace();
                        }

                        // Runs after the inner try, so it also runs when that try failed. A
                        // changed language stamp fetches the strings, which in turn fetch the
                        // colours if needed; otherwise a changed colour stamp alone fetches the
                        // colours.
                        if (!SessionSave.getSession(TaxiUtil.PASSENGER_LANGUAGE_TIME, BackgroundCoreConfig.this).trim().equals(getCoreLangTime))
                        {
                            System.out.println("___________defffcs");

                            new callString(getCoreColorTime);
                        }
                        else if (!SessionSave.getSession(TaxiUtil.PASSENGER_COLOR_TIME, BackgroundCoreConfig.this).trim().equals(getCoreColorTime))
                        {
                            new callColor(getCoreLangTime);
                            System.out.println("___________defffcc");

                        }
                    } else if (response.getInt("status") == 2) {
                        // For status 2 only the status is recorded for SplashActivity; no settings
                        // are saved.
                        SplashActivity.coreConfigStatus = response.getInt("status");
                    } else if (response.getInt("status") == -101) {
                        // Status -101 logs the user out, showing the server message when one is
                        // present.
                        if (response.has("message"))
                            forceLogout(response.getString("message"));
                        else
                            forceLogout(NC.getString(R.string.server_error));
                    } else {
                        errorInSplash(response.getString("message"));
                    }
                } catch (Exception e) {
                    // Reached by unparseable JSON, by a missing required key, or by a missing
                    // status.
                    errorInSplash(getString(R.string.server_con_error));
                    e.printStackTrace();
                }
            } else
                errorInSplash(getString(R.string.server_error));
        }
    }

    /**
     * Shows the message, empties the base URL both in memory and in the session, clears the
     * session and opens the login selection screen. FLAG_ACTIVITY_NEW_TASK is needed because the
     * activity is started from a service context rather than an activity; stopSelf then ends the
     * service.
     */
    private void forceLogout(String msg) {
        CToast.ShowToast(this, msg);
        TaxiUtil.API_BASE_URL = "";
        SessionSave.saveSession("base_url", "", this);
        SessionSave.saveSession("Id", "", this);
        SessionSave.clearAllSession(this);
        startActivity(new Intent(this, LoginSelectionAcivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        stopSelf();
    }

    // Errors are ignored while refreshing in the background.
    public void errorInSplash(String message) {
    }
}
