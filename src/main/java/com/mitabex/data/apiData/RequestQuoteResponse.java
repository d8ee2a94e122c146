/*
 * Holds the quote request response: a status, a message, the passenger's wallet balance and a list
 * of quoted trips. Each trip carries its model, locations, pricing and flags.
 */
package com.mitabex.data.apiData;

import java.util.ArrayList;
import java.util.List;

public class RequestQuoteResponse {

    /**
     * A primitive int, so it reads 0 when it is never set, unlike the Integer status in the other
     * responses, which can be null.
     */
    public int status;

    public String message;

    public double passenger_wallet_amt;

    public List<Detail> detail = new ArrayList<>();

    public class Detail {

        public int trip_id;

        public String model_id;

        public String model_name;

        public String drop_location;

        public String pickup_time;

        public String current_location;

        public String manual_pricing_amt;

        /**
         * The advance payment is kept both as this double and as the String field
         * advance_payment_amt_api. Nothing here keeps the two in sync.
         */
        public double advance_payment_amt;

        public String advance_payment_amt_api;

        public String manual_pricing_amt_api;

        public int trip_type;

        public String flight_number;

        public int hourly_plan;

        public int advance_payment_trip;

        public int fare_request_send;
    }
}
