/*
 * Declares the HTTP calls as a Retrofit interface, from which Retrofit builds the implementation
 * that sends each request. Methods with a fixed relative path go to the company server, and their
 * @Query arguments are appended after the type. Methods taking @Url get the whole address from the
 * caller; an absolute URL replaces the base URL. Typed replies are converted into the response
 * classes, while ResponseBody replies leave parsing to the caller.
 */
package com.mitabex.service;

import com.mitabex.data.apiData.ApiRequestData;
import com.mitabex.data.apiData.CompanyDomainResponse;
import com.mitabex.data.apiData.PastBookingResponse;
import com.mitabex.data.apiData.RequestQuoteResponse;
import com.mitabex.data.apiData.TripDetailResponse;
import com.mitabex.data.apiData.UpcomingResponse;
import com.mitabex.util.googleApi.model.AutoCompleteResponse;
import com.mitabex.util.googleApi.model.DirectionModel;
import com.mitabex.util.googleApi.model.DistanceMatrixResponse;
import com.mitabex.util.googleApi.model.PlaceDetailsResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit calls of the app. The passenger calls are routed by their type query on the base URL.
 */
public interface CoreClient {

    @GET("?type=company_domain")
    Call<CompanyDomainResponse> callCompanyDomain(@Query("lang") String lang);

    /**
     * Raw POST to any URL; the caller reads and closes the ResponseBody.
     */
    @POST
    Call<ResponseBody> postData(@Url String url, @Body RequestBody body);

    @GET
    Call<ResponseBody> getData(@Url String url);

    /**
     * The three callData overloads share a name, so Java picks one by the static type of the body
     * argument, and that choice fixes which type query is sent.
     */
    @POST("?type=upcoming_booking_list")
    Call<UpcomingResponse> callData(@Query("company_key") String companyKey, @Query("user_token") String userToken, @Body ApiRequestData.UpcomingRequest body, @Query("lang") String lang);

    @POST("?type=past_booking_list")
    Call<PastBookingResponse> callData(@Query("company_key") String companyKey, @Query("user_token") String userToken, @Body ApiRequestData.PastBookingRequest body, @Query("lang") String lang);

    @POST("?type=get_trip_detail")
    Call<TripDetailResponse> callData(@Query("company_key") String companyKey, @Query("user_token") String userToken, @Body ApiRequestData.getTripDetailRequest body, @Query("lang") String lang);

    @POST("?type=manual_price_booking_list")
    Call<RequestQuoteResponse> callManualPriceBookingList(@Query("company_key") String companyKey, @Query("user_token") String userToken, @Body ApiRequestData.UpcomingRequest body, @Query("lang") String lang);

    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

    @GET
    Call<PlaceDetailsResponse> getPlaceDetailFromPlaceIdApi(@Url String url);

    @GET
    Call<ResponseBody> getGeocodeApi(@Url String url);

    @GET
    Call<DirectionModel> getDirectionsApi(@Url String url);

    @GET
    Call<DistanceMatrixResponse> getDistanceMatrixApi(@Url String url);

    @GET
    Call<AutoCompleteResponse> getAutoCompleteApi(@Url String url);
}
