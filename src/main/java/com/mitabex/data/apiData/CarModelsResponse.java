/*
 * Holds the car model list response: a status code, a message and a list of vehicle models, each
 * with its image names, luggage limit and fare settings. Every fare and distance value arrives as
 * a String, so callers parse it before doing arithmetic. The one exception is advance_amount,
 * which is a double.
 */
package com.mitabex.data.apiData;

import java.util.ArrayList;
import java.util.List;

public class CarModelsResponse {

    public Integer status;
    public String message;
    /**
     * Starts as an empty list, so code that builds this object directly can loop over it without a
     * null check.
     */
    public List<CarModels> detail = new ArrayList<>();


    /**
     * A non-static inner class, so each instance is tied to an enclosing CarModelsResponse.
     */
    public class CarModels {

        public String _id;
        public String model_id;
        public String model_name;
        public String model_size;
        public String description;
        public String large_image;
        public String focus_image;
        public String unfocus_image;
        public String maximum_luggage;
        public String fare_type;
        public String base_fare;
        public String min_fare;
        public String enable_local;
        public String minutes_fare;
        public String waiting_fare;
        public String min_km;
        public String below_km;
        public String above_km;
        public String km_wise_fare;
        public String below_above_km;
        public String additional_fare_per_km;
        public String zone_location;
        public String approx_fare_amt;
        public String short_description;
        /**
         * The only numeric field in the model. It defaults to 0.0 when no value is set.
         */
        public double advance_amount;
    }

}
