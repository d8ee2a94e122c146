/*
 * Builds the fixed list of three walkthrough pages. Each page has an id from 1 to 3, the same
 * walkthrough_title text, its own description string and its own drawable. Text is read through
 * NC.
 */
package com.mitabex.walkthrough;

import android.content.Context;

import com.mitabex.R;
import com.mitabex.util.NC;

import java.util.Arrays;
import java.util.List;

public class WalkThroughData {
    private static final String STORAGE = "shop";
    private static Context context;

    /**
     * Stores c in the shared static field, replacing any earlier context, and returns a new
     * instance on every call.
     */
    public static WalkThroughData get(Context c) {
        context = c;
        return new WalkThroughData();
    }

    public List<WalkThroughItem> getData() {
        WalkThroughItem[] arrays = new WalkThroughItem[3];
        NC.getResources();
        String title1 = NC.getString(R.string.walkthrough_title);
        NC.getResources();
        String desc1 = NC.getString(R.string.walkthrough_desc1);
        arrays[0] = new WalkThroughItem(1, title1, desc1, R.drawable.walkthrough_1);
        NC.getResources();
        String title2 = NC.getString(R.string.walkthrough_title);
        NC.getResources();
        String desc2 = NC.getString(R.string.walkthrough_desc2);
        arrays[1] = new WalkThroughItem(2, title2, desc2, R.drawable.walkthrough_2);
        NC.getResources();
        String title3 = NC.getString(R.string.walkthrough_title);
        NC.getResources();
        String desc3 = NC.getString(R.string.walkthrough_desc3);
        arrays[2] = new WalkThroughItem(3, title3, desc3, R.drawable.walkthrough_3);

        // Arrays.asList gives a fixed-size list backed by the array: set works, but add or remove
        // throws.
        return Arrays.asList(arrays);
    }
}
