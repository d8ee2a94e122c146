/*
 * Models a place-details reply: a status and one result with name, formatted address, types and a
 * geometry location in lat/lng. Components declares no fields, so address components carry no data
 * here.
 */
package com.mitabex.util.googleApi.model;

import java.util.List;

public class PlaceDetailsResponse {
    public String status;
    public PlaceResult result;

    public static class Components {
    }

    public static class Coordinates {
        public double lat, lng;
    }

    public static class Geometry {
        public Coordinates location;
    }

    public static class PlaceResult {
        public List<Components> address_components;
        public String name;
        public Geometry geometry;
        public String formatted_address;
        public List<String> types;
    }
}
