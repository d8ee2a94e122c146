/*
 * Describes one car model as Gson parses it. Fares, luggage and size stay as strings and the id is
 * an int. The annotated fields map snake-case JSON keys onto camel-case names, including the image
 * fields.
 */
package com.mitabex.util.threadPool;

import com.google.gson.annotations.SerializedName;

public class CarModel {
    public String description;
    public String short_description;
    public String maximum_luggage;
    public String base_fare;
    public String cancellation_fare;
    public String above_km;
    public String min_fare;
    public String model_size;
    public String model_name;
    @SerializedName("model_id")
    public int modelId;
    @SerializedName(value = "large_image")
    public String carImage;
    @SerializedName(value = "updated_date")
    public String updatedDate;
    @SerializedName(value = "focus_image")
    public String focus;
    @SerializedName(value = "unfocus_image")
    public String unFocus;
}
