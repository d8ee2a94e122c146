package com.mitabex.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Text table downloaded at runtime (strings XML, see BackgroundCoreConfig). A downloaded text
 * replaces the bundled string of the same resource id; otherwise the bundled one is used.
 */
public class NC {

    // element name -> downloaded text
    public static HashMap<String, String> nfields_byName = new HashMap<>();
    // string resource id -> downloaded text (a null key is possible for names not in R.string)
    public static HashMap<Integer, String> nfields_byID = new HashMap<>();
    // raw text of the downloaded "sal_type" element
    public static String salutationValue;

    private static final NC instance = new NC();

    public static String getString(int resId) {
        String value = nfields_byID.get(resId);
        if (value != null)
            return value;
        return AppController.getInstance().getString(resId);
    }

    public static NC getResources() {
        return instance;
    }

    public static Context getActivity() {
        return AppController.getInstance();
    }

    // Items of the downloaded salutation list (one per line or comma separated); null when none
    public static String[] parseStringArray() {
        if (salutationValue == null || salutationValue.trim().equals(""))
            return null;
        ArrayList<String> items = new ArrayList<>();
        for (String item : salutationValue.split("[,\\n]")) {
            if (!item.trim().equals(""))
                items.add(item.trim());
        }
        return items.isEmpty() ? null : items.toArray(new String[0]);
    }
}
