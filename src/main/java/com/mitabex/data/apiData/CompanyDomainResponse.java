/*
 * Holds the company domain lookup: the keys and base URLs for later API calls, a default language
 * and status, plus Android settings. The Android settings group a colour code, a static image and
 * separate language lists for passengers and drivers.
 */
package com.mitabex.data.apiData;

import java.util.ArrayList;

public class CompanyDomainResponse {

    public String auth_key;

    public String encode;

    public String apikey;

    public String api_base;

    public String default_language;

    public String status;

    public String baseurl;

    public String message;

    /**
     * Nested object for the Android settings. It stays null unless it is assigned.
     */
    public ANDROIDPaths androidPaths;

    public class ANDROIDPaths {
        public String colorcode;
        public String static_image;
        public ArrayList<Passenger_language> passenger_language;

        public ArrayList<Driver_language> driver_language;

    }

    public class Passenger_language {
        public String url;
        public String language_code;
        public String language;
        public String design_type;

    }

    /**
     * Carries only a URL and a language name, without the code and design type that the passenger
     * entries have.
     */
    public class Driver_language {
        public String url;
        public String language;


    }
}
