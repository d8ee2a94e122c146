/*
 * Builds a Retrofit call from CoreClient through ServiceGenerator, runs it asynchronously and
 * posts the outcome to the main thread. The order is fixed: onStart, then the request, then
 * onFinish just before APIResult.getResult, so subclasses can wrap the call in UI. Each execute
 * builds a new call and runs onStart again.
 */
package com.mitabex.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mitabex.interfaces.APIResult;
import com.mitabex.util.SessionSave;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends one passenger API call without a progress dialog: a POST of the JSON body (or a GET) to the
 * base URL with lang and the given type=..., or to the full URL given. The reply's text reaches
 * APIResult.getResult on the main thread; false and the error text on failure.
 */
public class APIService_Retrofit_JSON_NoProgress {

    protected final Context mContext;
    private final APIResult response;
    private final JSONObject data;
    private final boolean isGetMethod;
    /**
     * Set only by the constructors that take a url, and read only by execute() with no argument.
     */
    private String url = "";

    public APIService_Retrofit_JSON_NoProgress(Context ctx, APIResult res, JSONObject json, boolean getmethod) {
        mContext = ctx;
        response = res;
        data = json;
        isGetMethod = getmethod;
    }

    public APIService_Retrofit_JSON_NoProgress(Context ctx, APIResult res, String json, boolean getmethod) {
        // The String body is not kept: this constructor passes a null JSONObject, so a POST sends
        // "{}".
        this(ctx, res, (JSONObject) null, getmethod);
    }

    public APIService_Retrofit_JSON_NoProgress(Context ctx, APIResult res, boolean getmethod, String url) {
        this(ctx, res, (JSONObject) null, getmethod);
        this.url = url;
    }

    public APIService_Retrofit_JSON_NoProgress(Context ctx, APIResult res, JSONObject json, boolean getmethod, String url) {
        this(ctx, res, json, getmethod);
        this.url = url;
    }

    public APIService_Retrofit_JSON_NoProgress(Context ctx, APIResult res, JSONObject json, boolean getmethod, String url, boolean isFullUrl) {
        // isFullUrl is not stored; the url is used the same way whether it is true or false.
        this(ctx, res, json, getmethod, url);
    }

    /**
     * Calls the full URL given to the constructor.
     */
    public void execute() {
        call(url);
    }

    /**
     * Calls the base URL with lang and the given query, such as "type=booking_settings".
     */
    public void execute(String typeQuery) {
        // Lang "en" with "type=booking_settings" gives "?lang=en&type=booking_settings".
        call("?lang=" + SessionSave.getSession("Lang", mContext) + "&" + typeQuery);
    }

    private void call(String requestUrl) {
        // onStart runs before anything can fail, and every path below ends in deliver, so a dialog
        // opened here is always closed.
        onStart();
        Call<ResponseBody> call;
        try {
            CoreClient client = new ServiceGenerator(mContext).createService(CoreClient.class);
            if (isGetMethod) {
                call = client.getData(requestUrl);
            } else {
                // A null body is sent as the empty JSON object "{}", not as an empty request.
                String body = data == null ? "{}" : data.toString();
                call = client.postData(requestUrl, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body));
            }
        } catch (Exception e) {
            deliver(false, String.valueOf(e.getMessage()));
            return;
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                String text = null;
                try {
                    // A non-2xx status, a null body or a failed read leaves text null, so the HTTP
                    // status message is delivered with false.
                    if (res.isSuccessful() && res.body() != null)
                        text = res.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (text != null)
                    deliver(true, text);
                else
                    deliver(false, res.message());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // String.valueOf turns a null exception message into the text "null" instead of
                // passing null.
                deliver(false, String.valueOf(t.getMessage()));
            }
        });
    }

    private void deliver(final boolean success, final String text) {
        // Posting puts onFinish and getResult on the main thread, whether deliver was called from
        // the caller's thread on a build failure or from Retrofit's callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onFinish();
                // A null APIResult still gets onFinish, so the dialog closes even when no one
                // reads the result.
                if (response != null)
                    response.getResult(success, text);
            }
        });
    }

    protected void onStart() {
    }

    protected void onFinish() {
    }
}
