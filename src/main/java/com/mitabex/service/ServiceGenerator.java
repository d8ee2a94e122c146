/*
 * Builds Retrofit clients for the app's JSON API and wraps every call in two OkHttp interceptors.
 * Base64EncodeRequestInterceptor adds three headers read from the session and two fixed query
 * parameters to each outgoing request. DecryptedPayloadInterceptor reads each successful response
 * body in full, shows a server-error toast when it is blank, and passes JSON replies to
 * CheckStatus.updateAuthKey. It then puts a body with the same text back on the response.
 * Constructors pick the base URL (the session's "base_url" value or an argument) and the timeout,
 * and createService or createService1 turn the stored builders into a service.
 * getRetrofitEncryptUrl does the same in one static call.
 */
package com.mitabex.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitabex.R;
import com.mitabex.roomDB.LoggerRepository;
import com.mitabex.util.SessionSave;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services whose clients share the same timeouts and interceptors. Each instance
 * keeps its own httpClient and builder, so it calls the base URL and timeouts it was made with.
 */
public class ServiceGenerator {

    private String to_encode = "";
    /**
     * Timeouts and both interceptors are set on this builder during construction, and nothing else
     * changes them afterwards.
     */
    private OkHttpClient.Builder httpClient;
    private Retrofit.Builder builder;
    /**
     * Set only by createService1, to the last client it built.
     */
    private OkHttpClient httpClient1;
    /**
     * Static, so one repository is shared by every instance; each new DecryptedPayloadInterceptor
     * replaces it.
     */
    private static LoggerRepository mRepository;

    /**
     * Uses the session's "base_url" and 30-second connect and read timeouts.
     * DecryptedPayloadInterceptor is added first, so it is the outer interceptor: its
     * chain.proceed runs the header interceptor, and it sees the response only after that one
     * returns.
     */
    public ServiceGenerator(Context context) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // The api_key session value must be non-null, or the interceptor's constructor throws when
        // it trims it.
        ServiceGenerator.Base64EncodeRequestInterceptor interceptor = new ServiceGenerator.Base64EncodeRequestInterceptor(SessionSave.getSession("api_key",context),context);
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        DecryptedPayloadInterceptor decryptedPayloadInterceptor = new DecryptedPayloadInterceptor(context);

        httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        httpClient.addInterceptor(decryptedPayloadInterceptor);

        httpClient.addInterceptor(interceptor);

        builder = new Retrofit.Builder()
                .baseUrl(SessionSave.getSession("base_url",context))
                .addConverterFactory(GsonConverterFactory.create());
    }
    /**
     * Takes the base URL as an argument. Here the header interceptor is added first, so it wraps
     * DecryptedPayloadInterceptor, and its headers and query parameters are already on the request
     * that the decrypting interceptor forwards.
     */
    public ServiceGenerator(Context context,String base_url,boolean a) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        ServiceGenerator.Base64EncodeRequestInterceptor interceptor = new ServiceGenerator.Base64EncodeRequestInterceptor(SessionSave.getSession("api_key",context),context);
        DecryptedPayloadInterceptor decryptedPayloadInterceptor = new DecryptedPayloadInterceptor(context);
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        httpClient.addInterceptor(interceptor);
        httpClient.addInterceptor(decryptedPayloadInterceptor);

        builder = new Retrofit.Builder()
                .baseUrl(base_url)
                .addConverterFactory(GsonConverterFactory.create());

    }
    /**
     * A timeOut of 0 falls back to 30 seconds. Any other value is used as seconds for both connect
     * and read; for example, timeOut 60 gives 60-second timeouts.
     */
    public ServiceGenerator(Context context,String base_url,boolean a,int timeOut) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        ServiceGenerator.Base64EncodeRequestInterceptor interceptor = new ServiceGenerator.Base64EncodeRequestInterceptor(SessionSave.getSession("api_key",context),context);
        DecryptedPayloadInterceptor decryptedPayloadInterceptor = new DecryptedPayloadInterceptor(context);
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        httpClient = new OkHttpClient.Builder()
                .connectTimeout(timeOut == 0 ? 30 : timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut == 0 ? 30 : timeOut, TimeUnit.SECONDS);
        httpClient.addInterceptor(interceptor);
        httpClient.addInterceptor(decryptedPayloadInterceptor);

        builder = new Retrofit.Builder()
                .baseUrl(base_url)
                .addConverterFactory(GsonConverterFactory.create());

    }
    /**
     * Same setup as the one-argument constructor: session base URL, 30-second timeouts, decrypting
     * interceptor outermost.
     */
    public ServiceGenerator(Context context,boolean a) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        ServiceGenerator.Base64EncodeRequestInterceptor interceptor = new ServiceGenerator.Base64EncodeRequestInterceptor(SessionSave.getSession("api_key",context), context);
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        DecryptedPayloadInterceptor decryptedPayloadInterceptor = new DecryptedPayloadInterceptor(context);

        httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        httpClient.addInterceptor(decryptedPayloadInterceptor);
        httpClient.addInterceptor(interceptor);

        builder = new Retrofit.Builder()
                .baseUrl(SessionSave.getSession("base_url", context))
                .addConverterFactory(GsonConverterFactory.create());
    }

    /**
     * Session base URL with the same timeOut rule as the base_url/timeOut constructor, so 0 means
     * 30 seconds.
     */
    public ServiceGenerator(Context context,boolean a,int timeOut) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        ServiceGenerator.Base64EncodeRequestInterceptor interceptor = new ServiceGenerator.Base64EncodeRequestInterceptor(SessionSave.getSession("api_key",context), context);
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        DecryptedPayloadInterceptor decryptedPayloadInterceptor = new DecryptedPayloadInterceptor(context);

        httpClient = new OkHttpClient.Builder()
                .connectTimeout(timeOut == 0 ? 30 : timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut == 0 ? 30 : timeOut, TimeUnit.SECONDS);
        httpClient.addInterceptor(decryptedPayloadInterceptor);
        httpClient.addInterceptor(interceptor);

        builder = new Retrofit.Builder()
                .baseUrl(SessionSave.getSession("base_url", context))
                .addConverterFactory(GsonConverterFactory.create());
    }

    /**
     * Builds a new OkHttpClient from this instance's builder on every call.
     */
    public <S> S createService(Class<S> serviceClass) {
        // client() replaces the client on the instance's Retrofit.Builder, so the Retrofit built
        // here uses only the client just built.
        Retrofit retrofit = builder.client(httpClient.build()).build();
        return retrofit.create(serviceClass);
    }

    public <S> S createService1(Class<S> serviceClass) {
        // Unlike createService, this keeps a reference to the built client.
        httpClient1 = httpClient.build();
        Retrofit retrofit = builder.client(httpClient1).build();
        return retrofit.create(serviceClass);
    }

    /**
     * Static factory for a given base URL.
     */
    static public Retrofit getRetrofitEncryptUrl(Context context,String url) {
        // Unlike the constructors, nothing is stored. A client and a Retrofit are built at once
        // for the given url, with 30-second timeouts and the decrypting interceptor outermost.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        ServiceGenerator.Base64EncodeRequestInterceptor interceptor = new ServiceGenerator.Base64EncodeRequestInterceptor(SessionSave.getSession("api_key", context), context);
        DecryptedPayloadInterceptor decryptedPayloadInterceptor = new DecryptedPayloadInterceptor(context);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        httpClient.addInterceptor(decryptedPayloadInterceptor);
        httpClient.addInterceptor(interceptor);

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build());
        return builder.build();
    }

    /**
     * Session values are read inside intercept on every call, so a changed auth_key, device_id or
     * user_key applies to the next request without rebuilding the client.
     */
    public static class Base64EncodeRequestInterceptor implements Interceptor {
        private Context context;
        String companyKey = "YOUR_COMPANY_KEY";

        /**
         * apiKey must be non-null; companyKey is replaced only when apiKey has non-whitespace
         * text.
         */
        Base64EncodeRequestInterceptor(String apiKey, Context context) {
            this.context = context;
            if (!apiKey.trim().isEmpty())
                companyKey = apiKey;
        }

        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Request original = chain.request();
            Request.Builder builder;
            // Request customization: add request headers


            builder = original.newBuilder();

            System.out.println("*******" + original.body());
            // A POST request is rebuilt from its own method and body, so the outgoing request
            // keeps both.
            if (original.method().equalsIgnoreCase("POST")) {
                builder = original.newBuilder()
                        .method(original.method(), original.body());
            }

            // addHeader appends rather than replaces, so a header of the same name already on the
            // request is sent twice.
            builder.addHeader("authkey", SessionSave.getSession("auth_key", context));
            builder.addHeader("token",SessionSave.getSession("device_id",context));
            builder.addHeader("userAuth",SessionSave.getSession("user_key",context));

            System.out.println("token::"+ SessionSave.getSession("mDevice_id",context));

            // addQueryParameter appends to the request's existing URL, so any query parameters the
            // service already set are kept alongside the two fixed ones.
            HttpUrl url = original.url();
            url = url.newBuilder()
                    .addQueryParameter("stable_version", "16")
                    .addQueryParameter("tmrelease", "23_08_2018")
                    .build();

            builder.url(url);
            return chain.proceed(builder.build());

        }
    }

    /**
     * Consumes each successful response body and replaces it with a copy of its text, so
     * downstream converters can still read the body after this interceptor has inspected it.
     */
    public static class DecryptedPayloadInterceptor implements Interceptor {
        Context context;
        boolean dont_encode = true;

        public DecryptedPayloadInterceptor(Context context) {
            this.context = context;
            mRepository = new LoggerRepository(context);
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // The rest of the chain runs first; the request goes out unchanged and only the
            // response is inspected.
            Response responseOriginal = chain.proceed(chain.request());
            // Non-2xx responses skip all handling and are returned with their body unread.
            if (responseOriginal.isSuccessful()) {
                Response.Builder newBuilder = responseOriginal.newBuilder();
                // Holds the whole header value, for example "application/json; charset=utf-8",
                // which MediaType.parse accepts later.
                String subType = responseOriginal.header("Content-Type");
                if (TextUtils.isEmpty(subType)) {
                    // Cater the case when the server is adding no Content-Type
                    subType = "application/json";
                }

                // The entire body is read into memory in 1024-byte chunks, because the original
                // stream can be read only once.
                InputStream responseStream = responseOriginal.body().byteStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = responseStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }

                String value = null;
                try {
                    // Decoded as UTF-8 whatever charset the Content-Type names. An empty body
                    // leaves value null.
                    String responseString = baos.toString("UTF-8");
                    if (!responseString.isEmpty()) {
                        value = responseString;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Null or whitespace-only bodies, for example "   ", trigger the toast. Toast must
                // be shown on the main thread, and the interceptor may run on another thread, so
                // the toast is posted to the main Looper.
                if (value == null || value.trim().isEmpty()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context.getApplicationContext(), context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {

                    CheckStatus checkStatus = null;
                    try {
                        // Every non-blank body is parsed as a JSON object. Text that is not a JSON
                        // object only prints the exception, and the response is still returned.
                        checkStatus = new CheckStatus(new JSONObject(value), context);
                        checkStatus.updateAuthKey();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                try {
                    // The new body carries the same text, or an empty string when value is null,
                    // so the caller's converter sees the original content.
                    newBuilder.body(ResponseBody.create(MediaType.parse(subType), value == null ? "" : value));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (responseStream != null) {
                        // Closed in finally so the original body is released even if building the
                        // new body fails.
                        responseStream.close();
                    }
                }

                Response response = newBuilder.build();
                String strUrl  = String.valueOf(response.request().url());
                try {
                    // For URLs containing "passengerapi", CheckStatus is asked whether the reply is
                    // normal. Either way the rebuilt response is returned, as the original body has
                    // been read.
                    if (strUrl.contains("passengerapi")) {
                        CheckStatus checkStatus = new CheckStatus(new JSONObject(value), context);
                        if (checkStatus.isNormal()) {
                            return response;
                        } else {
                            return  response;
                        }
                    } else {
                        return response;
                    }
                } catch (Exception e) {
                    // A null value or a non-JSON body in the passengerapi branch ends up here, and
                    // the rebuilt response is still returned.
                    e.printStackTrace();
                    return response;
                }

            }
            // Reached only for unsuccessful responses.
            return responseOriginal;
        }
    }
}
