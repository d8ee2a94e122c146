/*
 * Holds the past trips response, reusing UpcomingResponse.PastBooking for each trip, along with a
 * currency and a date format.
 */
package com.mitabex.data.apiData;

import java.util.ArrayList;
import java.util.List;

public class PastBookingResponse {
    public Integer status;

    public String message;

    /**
     * Shares its element type with UpcomingResponse, so a field added there shows up here too.
     */
    public List<UpcomingResponse.PastBooking> trip_details= new ArrayList<>();

    public String siteCurrency;

    public String default_dateformat;




}
