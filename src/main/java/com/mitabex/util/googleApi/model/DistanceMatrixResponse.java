/*
 * Gson maps a distance-matrix JSON reply: a status and rows of elements. Each element reuses
 * DirectionModel.Distance for both its distance and its duration, so each has a text and a numeric
 * value.
 */
package com.mitabex.util.googleApi.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DistanceMatrixResponse {
    @SerializedName("status")
    public String status;
    @SerializedName("rows")
    public List<InfoDistanceMatrix> rows;

    public static class InfoDistanceMatrix {
        @SerializedName("elements")
        public ArrayList<DistanceElement> elements;
    }

    public static class DistanceElement {
        @SerializedName("distance")
        public DirectionModel.Distance distance;
        @SerializedName("duration")
        public DirectionModel.Distance duration;
    }
}
