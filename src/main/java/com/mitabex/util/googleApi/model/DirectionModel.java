/*
 * Gson maps a directions JSON reply onto a status and a list of routes. Each route holds an
 * encoded overview polyline and its legs. Route adds up the legs' numeric distance and duration
 * values into kilometres and minutes.
 */
package com.mitabex.util.googleApi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DirectionModel {
    @SerializedName("status")
    public String status;
    @SerializedName("routes")
    public List<Route> routes = null;

    /**
     * Holds both distances and durations as display text plus a numeric value.
     * DistanceMatrixResponse uses it too.
     */
    public static class Distance {
        @SerializedName("text")
        public String text;
        @SerializedName("value")
        public Integer value;

    }


    public static class Leg {

        @SerializedName("distance")
        public Distance distance;
        @SerializedName("duration")
        public Distance duration;
    }

    public static class OverviewPolyline {
        @SerializedName("points")
        public String points;
    }

    public static class Route {

        @SerializedName("overview_polyline")
        public OverviewPolyline overviewPolyline;
        @SerializedName("legs")
        List<Leg> legs = null;

        /**
         * Adds up each leg's distance value and divides by 1000. For example, legs of 1500 and
         * 2500 give 4.0. A null legs list gives 0.
         */
        public float getTotalDistanceInKm() {
            float totalDistance = 0;
            if (legs != null) {
                for (Leg leg : legs) {
                    totalDistance += leg.distance.value;
                }
            }
            return totalDistance / 1000;
        }

        /**
         * Adds up the non-null duration values and divides by 60. For example, 90 and 150 give 4.0
         * minutes. A null legs list, or all-null values, give 0.
         */
        public double getTotalDurationInToMins() {
            double duration = 0;
            if (legs != null) {
                for (Leg leg : legs) {
                    if (leg.duration.value != null)
                        duration += leg.duration.value;
                }
            }
            return duration / 60;
        }
    }
}
