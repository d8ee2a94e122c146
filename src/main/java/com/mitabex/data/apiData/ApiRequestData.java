/*
 * Static nested classes with public string fields filled through setters; numbers such as limit
 * and start are held as text, e.g. "10" and "0".
 */
package com.mitabex.data.apiData;

/**
 * Request bodies of the CoreClient list and detail calls.
 */
public class ApiRequestData {

    public static class UpcomingRequest {
        public String id;
        public String device_type;
        public String limit;
        public String start;

        public void setId(String id) {
            this.id = id;
        }

        /**
         * The setter names differ between classes, setDeviceType here and setDevice_type below,
         * though both set a device_type field.
         */
        public void setDeviceType(String device_type) {
            this.device_type = device_type;
        }

        public void setLimit(String limit) {
            this.limit = limit;
        }

        public void setStart(String start) {
            this.start = start;
        }
    }

    public static class PastBookingRequest {
        public String passenger_id;
        public String device_type;
        public String limit;
        public String start;
        public String month;
        public String year;

        public void setPassenger_id(String passenger_id) {
            this.passenger_id = passenger_id;
        }

        public void setDevice_type(String device_type) {
            this.device_type = device_type;
        }

        public void setLimit(String limit) {
            this.limit = limit;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public void setYear(String year) {
            this.year = year;
        }
    }

    /**
     * The class name starts with a lowercase letter, and callers must use it exactly as written.
     */
    public static class getTripDetailRequest {
        public String trip_id;
        /**
         * Carries both the trip id and the passenger id.
         */
        public String passenger_id;

        public void setTrip_id(String trip_id) {
            this.trip_id = trip_id;
        }

        public void setPassenger_id(String passenger_id) {
            this.passenger_id = passenger_id;
        }
    }
}
