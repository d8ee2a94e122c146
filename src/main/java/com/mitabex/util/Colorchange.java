package com.mitabex.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Map;

public class Colorchange {

    /**
     * Walks the children of the group: a TextView whose text colour equals a bundled colour that
     * the downloaded colour table replaces gets the downloaded colour.
     */
    public static void ChangeColor(ViewGroup group, Context context) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                ChangeColor((ViewGroup) child, context);
            } else if (child instanceof TextView) {
                TextView textView = (TextView) child;
                for (Map.Entry<String, Integer> entry : CL.fields_id.entrySet()) {
                    int colorRes = entry.getValue();
                    if (textView.getCurrentTextColor() == ContextCompat.getColor(context, colorRes)) {
                        textView.setTextColor(CL.getColor(context, colorRes));
                        break;
                    }
                }
            }
        }
    }
}
