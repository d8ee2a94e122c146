/*
 * Holds app-wide state and helpers for the passenger app: numeric codes for trip, driver and
 * booking states, key strings for session storage, static lists that screens share, and small
 * utilities for JSON, connectivity, unit conversion, number formatting, bitmaps, URL rewriting and
 * window transitions. The static mContext is shared by most helpers, and the constructor,
 * isOnline, getConnectivityStatus, logout and Logout each overwrite it, so the last caller's
 * context is the one CoreConfig and logout then use. Two network callbacks run through
 * APIService_Retrofit_JSON: CoreConfig stores server config values into SessionSave, and Logout,
 * on a successful reply, blanks session keys, finishes each activity in mActivitylist and opens
 * the login screen.
 */
package com.mitabex.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.gson.Gson;
import com.mitabex.Login.LoginSelectionAcivity;
import com.mitabex.R;
import com.mitabex.data.CreditCardData;
import com.mitabex.data.DriverData;
import com.mitabex.data.FavouriteData;
import com.mitabex.data.FavouriteDriverData;
import com.mitabex.data.HelpData;
import com.mitabex.data.SearchListData;
import com.mitabex.data.SplitStatusData;
import com.mitabex.data.TripHistoryData;
import com.mitabex.features.CToast;
import com.mitabex.interfaces.APIResult;
import com.mitabex.service.APIService_Retrofit_JSON;
import com.mitabex.service.FirebaseService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxiUtil{


    /**
     * Static and mutable, so its contents last across screens for the life of the process; nothing
     * in this class clears it.
     */
    public static ArrayList<SplitStatusData> SPLIT_STATUS_ITEM = new ArrayList<>();




    /**
     * Codes telling which location a request is for: pick-up, drop or the device's current
     * location.
     */
    public static final int PICK_UP = 1;
    public static final int DROP = 2;
    public static final int CURRENT_LOC = 3;
    public static final String ADMIN_SETTING_CHANGED_TIME = "admin_setting_changed_time";
    public static final String sosEnable = "sos_enable";
    public static final String speed = "45";

    public static    final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

    /**
     * With the 5000 ms update interval this works out to 5000 / 5 = 1000 ms.
     */
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 5;
    public static final int LocationResult = 420;
    public static ArrayList<FavouriteDriverData> mFavouriteDriverlist = new ArrayList<>();
    public static String isSkipFavOn = "IS_SKIP_FAV";
    public static String isFavDriverOn = "IS_Fav";



    public static final int AMOUNT_COMPLETED = 1;

    /**
     * Second-based counterparts of the millisecond intervals: 5 s times MILLISECONDS_PER_SECOND
     * gives the same 5000 ms, and the 1 s ceiling matches the 1000 ms one.
     */
    public static final int MILLISECONDS_PER_SECOND = 1000;

    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;

    public static final  int FAST_CEILING_IN_SECONDS = 1;

    public static final int FAV_HOME = 1;
    public static final int FAV_WORK = 2;
    public static final int FAV_OTHER = 3;
    public static final int FROM_HOME_SCREEN = 1;
    public static final int FROM_FAV_SCREEN = 2;
    public static final int FROM_CAR_MODEL = 3;
    public static final int FROM_IN_PROGRESS = 4;
    public static final int FROM_WALLET_SCREEN = 5;
    public static final int FROM_REQUEST_QUOTE_SCREEN = 6;

    // Driver side trip states
    public static final int DRIVER_STARTED = 2;
    /**
     * Driver codes differ from the trip codes below for the same event, e.g. DRIVER_ARRIVED is 3
     * while TRIP_DRIVER_ARRIVED is 2, so a value must be compared against the set it came from.
     */
    public static final int DRIVER_ARRIVED = 3;
    public static final int DRIVER_CANCEL = 4;
    public static final int DRIVER_COMPLETED = 5;
    public static final int DRIVER_CONFIRMED = 9;
    public static final int DISPATCHER_CANCELLED = 10;
    public static final int DRIVER_SIDE_CASH_PAY_WAITING = 11;

    // Trip states
    public static final int TRIP_IN_VALID = -1;
    public static final int TRIP_CONFIRMED = 1;
    public static final int TRIP_DRIVER_ARRIVED = 2;
    public static final int TRIP_JOURNEY_STARTED = 3;
    public static final int TRIP_COMPLETED = 4;
    public static final int TRIP_FARE_UPDATED = 5;
    public static final int TRIP_NOT_STARTED = 6;
    public static final int TRIP_CANCEL = 7;
    public static final int TRIP_DRIVER_CANCELLED = 8;
    /**
     * Shares the value 8 with TRIP_DRIVER_CANCELLED, so a status of 8 matches both names.
     */
    public static final int TRIP_DRIVER_CANCEL_AFTER_CONFIRMED = 8;
    public static final int TRIP_CANCELLED_PASSENGER = 9;
    public static final int TRIP_CANCELLED_DISPATCHER = 10;

    // Booking list states
    public static final int UPCOMING_DATA_NULL = 1;
    public static final int UPCOMING_DATA_NULL_PAST_BOOKING_DATA = 2;
    public static final int PAST_BOOKING_DATA_NULL = 3;
    public static final int PAST_BOOKING_DATA_NULL_UPCOMING_DATA = 4;
    public static final int NO_BOOKING_DATA = 5;
    public static final int DATA_NOT_NULL = 6;

    /**
     * Request codes for permission callbacks; they must differ so a result handler can tell which
     * request answered.
     */
    public static final int CALL_PERMISSION = 159;
    public static final int LOCATION_PERMISSION = 158;
    public static Context mContext;
    public final String[] PERMISSIONS = {
            "publish_stream", "read_stream", "offline_access","email"

    };
    /**
     * Every activity held here is finished by logout; logout does not empty the list afterwards.
     */
    public static ArrayList<Activity> mActivitylist = new ArrayList<>();
    public static Vector<SearchListData> SEARCH_LIST_ITEM = new Vector<>();
    public static int close = 0;
    public static ArrayList<DriverData> mDrivermovementdata = new ArrayList<DriverData>();

    /**
     * clearsession blanks the same "user_key" string literally rather than through this constant.
     */
    public static   final String USER_KEY = "user_key";
    public static   final String DEVICE_ID = "device_id";
    public static final String FAV_ARRAY_LIST = "fav_list";
    public static   final String CURRENT_TRIP = "current_trip_id";
    public static   final String PROMO_LIST = "promo_list";
    public static final String COMPANY_DOMAIN = "company_main_domain";
    public static final String NEED_TO_COMPLETE_CARD_REG = "card_need_to_reg";
    public static final String TERMS_AND_CONDITIONS = "hide_terms_and_condition";
    public static final String HIDE_FB_SIGNUP = "facebook_login";
    public static final String SOS_NAME = "u_name";
    public static final String SOS_LAST_LAT = "sos_last_lat";
    public static final String SOS_LAST_LNG = "sos_last_lng";
    public static String ATOMIC_VALUE = "atomic_value";
    public static final String LOCAL_STORAGE = "local_storage";
    public static final String WALLET_SETTING = "wallet_setting";
    public static final String USER_PRIVACY_POLICY = "user_privacy_policy";
    public static final String PLAY_STORE_LINK = "play_store_link";
    public static final String LAST_FORCEUPDATE_VERSION = "last_forceupdate_version";
    public static final String MODEL_BROWSE_PAGE_SHOWN = "model_browse_page_shown";
    public static final String WALK_THROUGH_SHOWN = "walk_through_shown";

    public static final String isGoogleDistance = "isgoogle_distance";
    public static String isGoogleGeocoder = "isGoogleGeocoder";
    public static String isGoogleRouteGeo = "isGoogleRouteGeo";
    public static String isGoogleDistancematrix = "isGoogleDistancematrix";
    public static String isNoNeedtoFetchAddress = "isNeedTofetch";

    /**
     * Geocoder provider codes: 1 for Google and 2 for Mapbox.
     */
    public static int isMapboxGeocode = 2;

    public static int isGoogleGeocode = 1;

    public static String isNeedtoFetchAddress = "isNeedtoFetchAddress";
    public static String isNeedtoDrawRoute = "isNeedtoDrawRoute";
    public static String isNeedtoShowFare = "isNeedtoShowFare";
    public static String mDevice_id_constant = "123456";
    public static String mDevice_id = "";
    public static String mDevice_token = "";
    public static ArrayList<FavouriteData> mFavouritelist = new ArrayList<>();
    public static ArrayList<HelpData> mHelplist = new ArrayList<>();
    public static ArrayList<CreditCardData> mCreditcardlist = new ArrayList<>();
    public static String Address = "";

    public ProgressDialog mProgress;
    public static ArrayList<TripHistoryData> mTripHistorylist = new ArrayList<>();
    public static final String Flight_STAT_APP_KEY ="flight_stats_app_key";
    public static final String Flight_APP_ID ="flight_id";
    public static final String Flight_SKIP_LINK = "skip_flight_stats";
    public static final int REQUEST_QUOTES = 7;
    public static final String SERVICE_PACKAGE = "com.mitabex.service";
    public static final String ACTIVITY_ACTION = "com.mitabex.service.Activity_Action";
    public static ArrayList<DriverData> mDriverdata = new ArrayList<DriverData>();
    // Driver details
    public static String dAddress, Passenger_Path, Taxibase_Path,TaxiType ="RH7PVsKE18qGe6Y6YOC8kdRntOEyDnD0uW",p_place, d_place;

    /**
     * Coordinates start at 0.0 until a screen assigns them.
     */
    public static double p_lat, p_lng, d_lat, d_lng, Latitude = 0.00, Longitude = 0.00;

    public static ArrayList<HashMap<String, String>> bookinglist = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> HSbookinglist = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> MonthHistorylist = new ArrayList<HashMap<String, String>>();

    public static boolean FromFav = false;
    // For showing tutorial page
    public static boolean isTutorial = false;
    public static boolean mTimerStart= false;
    public static final String GOOGLE_KEY ="MAP_KEY";
    public static final String MAP_BOX_TOKEN ="MAP_BOX_TOKEN";
    public static final String ACCESS_KEY="access_keyy";

    public static Context sContext;

    public static String current_act = "";

    public static String pAddress;

    public static String isSplitOn = "IS_SPLIT";
    public static String PASSENGER_LANGUAGE_TIME = "PASSENGER_LANG_TIME";
    public static String PASSENGER_COLOR_TIME = "PASSENGER_COLOR_TIME";
    public static final String AUTH_KEY = "auth_key";


    public static final String DYNAMIC_AUTH_KEY = "";
    public static final String NODE_TOKEN = "node_token";
    public static final String NODE_DOMAIN = "mobile_socket_http_domain";
    public static final String NODE_URL = "node_url";
    public static final String DOMAIN_URL = "domain_url";
    public static final String SOCKET_ENABLED = "mobile_socket";
    public static final String SOCKET_HOST_URL = "mobile_socket_url";
    public static final String COMPANY_KEY = "";

    /**
     * Setting the shared static mContext here changes the context every static helper and
     * CoreConfig use afterwards; the ProgressDialog is built on that same context but not shown.
     */
    public TaxiUtil(Context context){
        mContext = context;

        mProgress = new ProgressDialog(mContext);

    }

    /**
     * Builds a fresh Gson with default settings on each call, so JSON keys map straight onto
     * clazz's field names.
     */
    public static  <T> T fromJson(String json, Class<T> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(json, clazz);
    }

    /**
     * Gives the same output as tostring below; both serialize with a default Gson.
     */
    public static  String toString(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    /**
     * Both times are in seconds, so it is true while the gap is under 24 seconds.
     */
    public static boolean isCurrentTimeZone(long UTCTime){
        // Cutting milliseconds to whole seconds lets it compare with the argument; e.g. a value 10
        // s old gives a gap of 10 and true, 30 s old gives false, and future values count too
        // because of Math.abs.
        long currentUTCtime = System.currentTimeMillis()/1000;
        System.out.println("____________LLL"+UTCTime+"__"+currentUTCtime+"__"+TimeUnit.MILLISECONDS.toSeconds(Math.abs(UTCTime-currentUTCtime)));
        return TimeUnit.SECONDS.toSeconds(Math.abs(UTCTime-currentUTCtime)) < 24;
    }

    /**
     * Upper-cases only the first character, e.g. "cash pay" becomes "Cash pay"; an empty string
     * makes setCharAt(0) throw StringIndexOutOfBoundsException.
     */
    public static  String firstLetterCaps(String data)
    {
        StringBuilder builder = new StringBuilder(data);
        builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
        return builder.toString();
    }

    /**
     * Non-static inner class, so it needs a TaxiUtil instance to be created; the request starts in
     * the constructor and uses whatever mContext holds at that moment.
     */
    public class CoreConfig implements APIResult {
        /**
         * Holds the UTF-8 bytes of the last app_name received.
         */
        byte[] data;
        public CoreConfig(String URL){
            new APIService_Retrofit_JSON(mContext,this,"",true).execute(URL);
        }
        @Override
        public void getResult( boolean isSuccess, String result) {

            if (isSuccess){
                try {
                    JSONObject object = new JSONObject(result);

                    // Only status 1 is handled, and only the first element of the message array is
                    // read.
                    if(object.getInt("status")==1) {

                        JSONArray jsonArray = object.getJSONArray("message");
                        SessionSave.saveSession("About", jsonArray.getJSONObject(0).getString("aboutpage_description"), mContext);
                        // The currency is stored with a trailing space, e.g. a symbol S is saved
                        // as "S ".
                        SessionSave.saveSession("Currency", jsonArray.getJSONObject(0).getString("site_currency") + " ", mContext);
                        SessionSave.saveSession("AdminMail", jsonArray.getJSONObject(0).getString("admin_email"), mContext);
                        String appName = jsonArray.getJSONObject(0).getString("app_name");
                        try {
                             data = appName.getBytes("UTF-8");
                            Log.i("Base 64 ",Base64.encodeToString(data, Base64.DEFAULT));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                }catch (JSONException ignored){

                }

            }
        }
    }

    /**
     * Returns true as soon as any network from getAllNetworkInfo is CONNECTED, whatever its type;
     * a null context, manager or array gives false.
     */
    public static boolean isOnline(Context context) {
        mContext = context;
        if (null!=mContext) {
            ConnectivityManager mgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null!=mgr) {
                NetworkInfo[] netInfo = mgr.getAllNetworkInfo();
                if (null!=netInfo){
                    for (NetworkInfo info : netInfo) {
                        if (info.getState() == NetworkInfo.State.CONNECTED)
                            return true;
                    }}
            }
        }
        return false;
    }

    public static   String API_BASE_URL = "";

    /**
     * Logcat truncates long entries, so the text is logged in 2000-character slices: 4500
     * characters give [0,2000), [2000,4000) and [4000,4500); an exact multiple such as 4000 ends
     * with one empty slice.
     */
    public static  void printLongText(String TAG, String message){
        int maxLogSize = 2000;
        for(int i = 0; i <= message.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i+1) * maxLogSize;
            end = end > message.length() ? message.length() : end;
            Log.v("longText "+TAG, message.substring(start, end));
        }
    }


    /**
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return An int value to represent px equivalent to dp depending on device density
     */
    public static int getPixelsFromDp(Context context, float dp){
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 2.625 is 7.875, plus
        // 0.5 is 8.375, giving 8.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Unlike isOnline it checks only the active network and accepts only Wi-Fi or mobile, so a
     * connected network of another type returns false.
     */
    public static boolean getConnectivityStatus(Context context) {
        mContext = context;
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null)
                && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                && activeNetwork.isConnected();
    }

    /**
     * Session keys are blanked before the tracked activities are finished, so no screen still open
     * can read the old user data.
     */
    private static void logout(Context context) {
        mContext = context;
        clearsession(mContext);
        // Size is read once before the loop, so entries added while finishing are not visited.
        int size = mActivitylist.size();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                mActivitylist.get(i).finish();
            }
        }
        Intent intent = new Intent(mContext, LoginSelectionAcivity.class);
        mContext.startActivity(intent);
    }
    /**
     * Sends the logout request as soon as it is built and stores the context in the static
     * mContext for the reply.
     */
    public static class Logout implements APIResult{

        public Logout(String url, Context context, JSONObject data){
            mContext = context;
            new APIService_Retrofit_JSON(mContext, this, data, false).execute(url);
        }
        @Override
        public void getResult(boolean isSuccess, String result) {
            if (isSuccess){
                // The local logout runs on any successful reply before the body's status is read,
                // so the session is cleared even when status is not 1.
                logout(mContext);

                try {
                    JSONObject object = new JSONObject(result);

                    if(object.getInt("status")==1){

                        SessionSave.saveSession("Logout","",mContext);
                        try{
                        // The cast needs mContext to be an Activity; any exception here is printed
                        // and the toast still shows.
                        LoginSelectionAcivity.startActivity((Activity)mContext,null);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        CToast.ShowToast(mContext,object.getString("message"));
                    }

                }catch (Exception ignored){

                }

            }
        }
    }

    /**
     * Base64-encodes "ntaxi_" plus TaxiType and URL-encodes the result for use in a request.
     */
    public static  String encodeToBase64() {
        // 0 is the value of Base64.DEFAULT, whose output ends with a line break.
        final int DEFAULT = 0;
        byte[] data = null;
        String data1 = "ntaxi_"+TaxiType;
        String result1 = "";
        try {
            if (Build.VERSION.SDK_INT >= 8)
                data = Base64.encode(data1.getBytes(), DEFAULT);
            result1 = new String(data);
        } catch (Exception e) {
            Log.i("Exception ", "" + e);
        }
        try {
            // URL encoding turns '+', '/' and '=' into %2B, %2F and %3D and the trailing line
            // break into %0A, which the next line strips.
            result1 = URLEncoder.encode(result1, "utf-8");
            result1 = result1.replace("%0A", "");

        } catch (UnsupportedEncodingException e) {
            Log.i("Conversion ", "" + e.toString());
        }

        return result1;
    }

    /**
     * Removes the whole cache directory, itself included; any exception is swallowed, so a partial
     * delete returns silently.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Dismisses only a dialog that is showing; any exception from dismiss is printed rather than
     * thrown.
     */
    public static void closeDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first because File.delete removes only empty directories; the first child that
     * fails stops the walk and returns false, leaving later siblings and the parent in place. A
     * plain file skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Keys are overwritten with "" rather than removed; an exception from any save skips the
     * remaining keys and the notification clearing.
     */
    private static void clearsession(Context context) {
        try {
            SessionSave.saveSession("TaxiStatus","",context);
            SessionSave.saveSession("Logout","",context);
            SessionSave.saveSession("Id","",context);
            SessionSave.saveSession("service_type_name","",context);
            SessionSave.saveSession("AdminMail","",context);
            SessionSave.saveSession("ProfileImage","",context);
            SessionSave.saveSession("CountyCode","",context);
            SessionSave.saveSession("Phone","",context);
            SessionSave.saveSession("Email","",context);
            SessionSave.saveSession("Pass_Tripid","",context);
            SessionSave.saveSession("Register","",context);
            SessionSave.saveSession("PLAT","",context);
            SessionSave.saveSession("PLNG","",context);
            SessionSave.saveSession("service_type","",context);
            SessionSave.saveSession("NotifyMessage","",context);
            SessionSave.saveSession("Server_Response","",context);
            SessionSave.saveSession("Server_bookinglist","",context);
            SessionSave.saveSession("trip_id","",context);
            SessionSave.saveSession("user_key","",context);

            clearNotification();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels notifications only once FirebaseService has set its manager; before that it does
     * nothing.
     */
    private static void clearNotification() {

        if(FirebaseService.mNotificationManager!=null)
            FirebaseService.mNotificationManager.cancelAll();
    }

    public static  String tostring(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    /**
     * LOLLIPOP is API 21, the first level with the android.transition classes used below.
     */
    public static boolean isLollipopHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * On API 21 and up, makes the window's content slide in from the bottom when it opens; below
     * that it does nothing.
     */
    public static void setupWindowAnimations(Window window, Context context) {
        if (TaxiUtil.isLollipopHigher()) {
            TransitionSet set = new TransitionSet();
            Slide slide = new Slide(Gravity.BOTTOM);
            set.addTransition(slide);
            // Exclude toolbar and system bars from animations
            set.excludeTarget(R.id.toolbar, true);
            set.excludeTarget(android.R.id.statusBarBackground, true);
            set.excludeTarget(android.R.id.navigationBarBackground, true);
            // Duration comes from the anim_duration_long integer resource, in milliseconds.
            set.setDuration(context.getResources().getInteger(R.integer.anim_duration_long));
            window.setEnterTransition(set);
        }
    }

    /**
     * Unlike getPixelsFromDp it does not round: at 480 dpi the factor is 480 / 160 = 3, so 10 dp
     * gives 30.0.
     */
    public static  float convertDpToPixel(float dp,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Renders a drawable resource, such as a vector, into a bitmap at its intrinsic size.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable;
        if(Build.VERSION.SDK_INT < 21) {
            drawable = ContextCompat.getDrawable(context, drawableId);
            // Wrapping lets DrawableCompat apply tints below API 21, and mutate keeps changes from
            // reaching other drawables loaded from the same resource.
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        else
        {
            drawable = ContextCompat.getDrawable(context, drawableId);
        }

        return getBitmapFromDrawable(drawable);
    }

    private static  Bitmap getBitmapFromDrawable(Drawable drawable) {
        // ARGB_8888 keeps transparency, and bounds set to the full canvas make the drawable fill
        // the bitmap.
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }



    /**
     * Formats with Locale.US symbols so the decimal separator is always '.', whatever the device
     * locale.
     */
    public static String parseDouble(double Value) {
        String s= "";
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        if (Math.IEEEremainder(Value,1) == 0.0f || Math.IEEEremainder(Value,1) == 0 ){
            // Whole values get at least two digits: 5.0 gives "05", 123.0 gives "123" and -3.0
            // gives "-03".
            s =  new DecimalFormat("00",symbols).format(Value);
        }else{
            // Other values keep as many decimals as Double.toString shows: 2.75 has two digits
            // after '.', so the pattern becomes "0.00" and the result "2.75".
            String st = Double.toString(Math.abs(Value));
            int len = st.length() - 1 - st.indexOf('.');
            StringBuilder pattern = new StringBuilder("0.");
            for (int i = 0; i < len; i++) {
                pattern.append("0");
            }
            s =  new DecimalFormat(pattern.toString(),symbols).format(Value);
        }
        if (s.equals(".")){
            return  "0";
        }
        return s;
    }

    /**
     * Points a URL of a fixed host at the scheme, host and port saved in the session's
     * host_override, where that is set; otherwise the URL stays as it is.
     */
    public static String hostOverride(String url, Context context) {
        // An empty stored value leaves the URL unchanged.
        String override = SessionSave.getSession("host_override", context);
        if (override.isEmpty())
            return url;
        return url.replaceFirst("^[a-zA-Z]+://[^/?#]+", override);
    }
}
