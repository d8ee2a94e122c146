/*
 * Holds the bookings response: a status, a message, a date format, a past-bookings count and a
 * Detail object. Detail splits trips into pending and past lists of PastBooking.
 * PastBookingResponse reuses the same PastBooking type. All trip values, including coordinates and
 * fares, are Strings.
 */
package com.mitabex.data.apiData;

import java.util.ArrayList;
import java.util.List;

public class UpcomingResponse {

    public Integer status;

    public String message;

    public String default_dateformat;

    /**
     * An int at the top level, while Detail has a list with the same name. The two are separate
     * fields of different types.
     */
    public int past_bookings;

    /**
     * Not initialised, so it is null until assigned. Callers must check it before reading either
     * list.
     */
    public Detail detail;

    public class Detail {

        public List<PastBooking> pending_bookings = new ArrayList<>();

        public List<PastBooking> past_bookings = new ArrayList<>();
    }

    /**
     * Used for both pending and past trips here and for PastBookingResponse.trip_details. It is
     * non-static, so instances belong to an UpcomingResponse.
     */
    public class PastBooking {

        public String trip_id;

        public String passengers_log_id;

        public String model_name;

        public String pickup_location;

        public String drop_location;

        public String driver_id;

        public String driver_name;

        public String passenger_name;

        public String pickup_time;

        public String drop_time;

        public String travel_status;

        /**
         * A separate field from pickup_time. Both can be present with different values.
         */
        public String pickuptime;

        public String profile_image;

        public String trip_enroute;

        public String notes_driver;

        /**
         * The latitude and longitude values are Strings and must be parsed, for example with
         * Double.parseDouble, before use on a map.
         */
        public String pickup_latitude;

        public String pickup_longitude;

        public String drop_latitude;

        public String drop_longitude;

        public String map_image;

        public String taxi_no;

        public String payment_type;

        public String fare;

        public String travel_msg;

        public String flight_number;

        public String trip_duration;

        public String grand_total_fare;

        public String waiting_fare;

    }

}
