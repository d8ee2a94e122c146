/*
 * Retrofit service for a GET to path "json", resolved against the Retrofit base URL.
 */
package com.mitabex.interfaces;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface getPolyline {
    /**
     * Origin, destination and key go out as query parameters, and Retrofit sends nothing until
     * execute or enqueue.
     */
    @GET("json")
    Call<JsonObject> getPolylineData(@Query("origin") String origin,
                                     @Query("destination") String destination,
                                     @Query("key") String key);

}
