/*
 * Sends the payment screen's requests to the server. Each method takes or builds a JSONObject,
 * adds passenger or device fields, and hands it with the APIResult callback to a Retrofit JSON
 * service; the execute argument selects the server operation. The passenger id comes from
 * getUserId, which reads the session and caches the value in userId. Card, wallet and booking
 * calls use APIService_Retrofit_JSON, while trip payment, trip update and manual price acceptance
 * use the NoProgress variant. Exceptions raised while building a request are only printed, never
 * passed to the callback.
 */
package com.mitabex.payment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.mitabex.interfaces.APIResult;
import com.mitabex.service.APIService_Retrofit_JSON;
import com.mitabex.service.APIService_Retrofit_JSON_NoProgress;
import com.mitabex.util.SessionSave;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentModel implements PaymentContract.Model {

    /**
     * Used for the service calls, package lookups and session reads, and held for the model's
     * lifetime.
     */
    private Context context;


    /**
     * Cached passenger id; null or empty means it has not been loaded yet.
     */
    private String userId;


    PaymentModel(Context context) {
        this.context = context;
    }

    @Override
    public void addWalletAmt(JSONObject jsonObject, APIResult apiResult) {
        // The put has its own try, so if it fails the request below is still sent, without
        // passenger_id.
        try {
            jsonObject.put("passenger_id", getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new APIService_Retrofit_JSON(context, apiResult, jsonObject, false).execute("type=wallet_addmoney");
    }

    @Override
    public void addCard(JSONObject jsonObject, APIResult apiResult) {
        // As in addWalletAmt, a failure here is only printed and the request still goes out. If
        // the email put throws, passenger_id is also skipped.
        try {
            jsonObject.put("email", getStringSession("Email"));
            jsonObject.put("passenger_id", getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new APIService_Retrofit_JSON(context, apiResult, jsonObject, false).execute("type=add_card_details");
    }

    @Override
    public void getCardList(int modelId, String tripId, String manualPricingAdvanceAmt, APIResult apiResult) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("passenger_id", getUserId());
            // card_type and default are always sent as empty strings.
            jsonObject.put("card_type", "");
            jsonObject.put("default", "");
            jsonObject.put("model_id", modelId);
            jsonObject.put("trip_id", tripId);
            jsonObject.put("manual_pricing_advance_amt", manualPricingAdvanceAmt);
            new APIService_Retrofit_JSON(context, apiResult, jsonObject, false).execute("type=get_credit_card_details");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void delCard(JSONObject jsonObject, APIResult apiResult) {
        try {
            // Here the put and the call share one try, so a failed put skips the request entirely.
            jsonObject.put("passenger_id", getUserId());
            new APIService_Retrofit_JSON(context, apiResult, jsonObject, false).execute("type=credit_card_delete");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bookRequest(JSONObject jsonObject, APIResult apiResult) {
        try {
            jsonObject.put("passenger_id", getUserId());
            jsonObject.put("device_type", "1");
            // Appends to the release string the name of the VERSION_CODES public field found at
            // index SDK_INT of getFields().
            jsonObject.put("os_version", Build.VERSION.RELEASE + " " + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName());
            try {
                // If the package lookup fails, passenger_app_version is sent as an empty string
                // instead of aborting the booking.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                jsonObject.put("passenger_app_version", pInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                jsonObject.put("passenger_app_version", "");
            }
            jsonObject.put("model_name", Build.MANUFACTURER + " " + Build.MODEL);
            new APIService_Retrofit_JSON(context, apiResult, jsonObject, false).execute("type=savebooking");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getStringSession(String key) {
        return SessionSave.getSession(key, context);
    }

    @Override
    public void makeTripPayment(JSONObject jsonObject, APIResult apiResult) {
        try {
            jsonObject.put("device_type", "1");
            jsonObject.put("os_version", Build.VERSION.RELEASE + " " + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName());
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                jsonObject.put("passenger_app_version", pInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                jsonObject.put("passenger_app_version", "");
            }
            jsonObject.put("model_name", Build.MANUFACTURER + " " + Build.MODEL);
            new APIService_Retrofit_JSON_NoProgress(context, apiResult, jsonObject, false).execute("type=passenger_tripfare_update");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void tripUpdate(JSONObject jsonObject, APIResult apiResult) {
        try {
            jsonObject.put("passenger_id", getUserId());
            new APIService_Retrofit_JSON_NoProgress(context, apiResult, jsonObject, false).execute("type=getpassenger_update");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void manualPriceAcceptance(JSONObject jsonObject, APIResult apiResult) {
        // The object is sent as given, with no passenger or device fields added.
        new APIService_Retrofit_JSON_NoProgress(context, apiResult, jsonObject, false)
                .execute("type=manual_price_acceptance");
    }

    /**
     * Reads "Id" from the session on each call until a non-empty value is cached. After that the
     * cached value is returned even if the session changes.
     */
    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = getStringSession("Id");
        }
        return userId;
    }


}
