package com.mitabex.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a Retrofit reply to the given callback on the main thread.
 */
public class RetrofitCallbackClass<T> implements Callback<T> {

    private final Context mContext;
    private final Callback<T> mCallback;

    public RetrofitCallbackClass(Context context, Callback<T> callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void onResponse(final Call<T> call, final Response<T> response) {
        // a call cancelled before its reply is handed on is told as cancelled
        new Handler(Looper.getMainLooper()).post(() -> {
            if (call.isCanceled())
                mCallback.onFailure(call, new IOException("Canceled"));
            else
                mCallback.onResponse(call, response);
        });
    }

    @Override
    public void onFailure(final Call<T> call, final Throwable t) {
        new Handler(Looper.getMainLooper()).post(() -> mCallback.onFailure(call, t));
    }
}
