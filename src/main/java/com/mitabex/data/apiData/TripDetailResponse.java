/*
 * Holds the parsed detail reply: a status, a message and one Detail with the trip's driver, route,
 * times and fare breakdown, plus lists of advance payments, post-trip payments and fare
 * categories. Except refund_wallet_amt and fare_setup_type, every Detail value is a string, so
 * amounts and distances must be parsed before any arithmetic.
 */
package com.mitabex.data.apiData;

import java.util.List;

/**
 * Reply of the trip detail call.
 */
public class TripDetailResponse {
    /**
     * Integer rather than int, so it can hold null; unboxing a null status throws.
     */
    public Integer status;

    public String message;

    public Detail detail;

    /**
     * The inner classes are non-static, so each instance belongs to a TripDetailResponse, and
     * creating one elsewhere needs an enclosing instance.
     */
    public class Detail {
        public String map_image;
        public String driver_image;
        public String driver_name;
        public String taxi_number;
        public String actual_distance;
        public String metric;
        public String corporate_company_id;
        public String total_additional_fare_amt;
        public String additional_fare;
        public String tax_fare;
        public String tax_percentage;
        public String waiting_fare;
        public String waiting_time;
        public String trip_type;
        public String zone_trip_type;
        public String hourly_plan;
        public String hourly_cost;
        public String distance_fare;
        public String minutes_fare;
        public String subtotal;
        public String grand_total_fare;
        public String model_name;
        public String payment_type_label;
        public String pickup_date_time;
        public String pickup_time;
        public String drop_time;
        public String current_location;
        public String drop_location;
        public String total_travel_time;
        public String rating;
        public double refund_wallet_amt;
        public int fare_setup_type;
        public List<PaymentDetail> advance_payment_details;
        public List<PaymentDetail> post_trip_payment_details;
        public List<CategoryDetail> category_details;
    }

    public class PaymentDetail {
        public String payment_type;
        public String amount;
    }

    public class CategoryDetail {
        public String name;
        public String amount;
    }
}
