/*
 * Gson fills these public fields from JSON by the SerializedName keys: a list of trip types, each
 * an int id and a display name, plus a default trip type int.
 */
package com.mitabex.limoHome.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TripSelectionResponse {

    @SerializedName("trip_type_details")
    public List<tripSelectionDetail> tripSelectionDetailList;
    @SerializedName("default_trip_type")
    public int defaultTripSelection;

    public static class tripSelectionDetail {

        @SerializedName("trip_type")
        public int tripSelectionId;
        @SerializedName("trip_type_name")
        public String tripSelectionName;
    }
}
