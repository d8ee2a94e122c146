/*
 * Every value is set in the constructor and read through getters; latitude and longitude stay
 * unparsed strings.
 */
package com.mitabex.data;

/**
 * One saved favourite place. Stored as JSON (Gson) in the session under "fav_list".
 */
public class FavList {

    private String favouriteId;
    private String favouritePlace;
    private String favLatitude;
    /**
     * These field names, spelled as they are, are the JSON keys Gson writes, so renaming them
     * breaks reading lists already saved in the session.
     */
    private String favLongitute;
    private String favLoctionType;
    private String placeTypeId;
    /**
     * Public as well as readable through getters, so they can change after construction.
     */
    public int isAirport;
    public int isAirportType;

    public FavList(String favouriteId, String favouritePlace, String favLatitude, String favLongitute,
                   String favLoctionType, String placeTypeId, int isAirport, int isAirportType) {
        this.favouriteId = favouriteId;
        this.favouritePlace = favouritePlace;
        this.favLatitude = favLatitude;
        this.favLongitute = favLongitute;
        this.favLoctionType = favLoctionType;
        this.placeTypeId = placeTypeId;
        this.isAirport = isAirport;
        this.isAirportType = isAirportType;
    }

    public String getFavouriteId() {
        return favouriteId;
    }

    public String getfavouritePlace() {
        return favouritePlace;
    }

    public String getfavLatitude() {
        return favLatitude;
    }

    public String getfavLongitute() {
        return favLongitute;
    }

    public String getfavLoctionType() {
        return favLoctionType;
    }

    public String getPlaceTypeId() {
        return placeTypeId;
    }

    public int getIsAirport() {
        return isAirport;
    }

    /**
     * Returns isAirportType even though the getter's name ends in TypeBased.
     */
    public int getIsAirportTypeBased() {
        return isAirportType;
    }
}
