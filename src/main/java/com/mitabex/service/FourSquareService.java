/*
 * Retrofit declarations for two GET calls returning untyped bodies: venue suggestion completion
 * with v, ll, query and oauth_token parameters, and geocoding by address.
 */
package com.mitabex.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FourSquareService {

    @GET("venues/suggestcompletion")
    Call<Object> requestExplore(
            @Query("v") String appVersion,
            @Query("ll") String preferences,
            @Query("query") String query,
            @Query("oauth_token") String token);

    @GET("maps/api/geocode/json")
    Call<Object> requestBounds(
            @Query("address")String objectLocation);

}
