package com.mitabex.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontHelper {

    // Sets the regular typeface on the view and, for a ViewGroup, on every TextView inside it
    public static void applyFont(Context context, View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                applyFont(context, group.getChildAt(i));
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(AppController.getInstance().getTypeFace(0));
        }
    }
}
