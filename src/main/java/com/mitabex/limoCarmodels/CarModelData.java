package com.mitabex.limoCarmodels;

/**
 * Holds no instance state; its only field is a private static constant.
 */
public class CarModelData {
    private static final String STORAGE = "shop";

    // returns a new instance on each call
    public static CarModelData get() {
        return new CarModelData();

    }
}
