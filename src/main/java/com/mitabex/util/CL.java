package com.mitabex.util;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Colour table downloaded at runtime (colour XML, see BackgroundCoreConfig). A downloaded "#hex"
 * value replaces the bundled colour of the same resource id; otherwise the bundled one is used.
 */
public class CL {

    // element name -> downloaded "#hex"
    public static HashMap<String, String> nfields_byName = new HashMap<>();
    // colour resource id -> downloaded "#hex" (a null key is possible for names not in R.color)
    public static HashMap<Integer, String> nfields_byID = new HashMap<>();
    public static ArrayList<String> fields = new ArrayList<>();
    public static ArrayList<String> fields_value = new ArrayList<>();
    public static HashMap<String, Integer> fields_id = new HashMap<>();

    private static final CL instance = new CL();

    public static int getColor(Context context, int colorRes) {
        String value = nfields_byID.get(colorRes);
        if (value != null)
            return Color.parseColor(value.trim());
        return ContextCompat.getColor(context, colorRes);
    }

    public static CL getResources() {
        return instance;
    }
}
