package com.mitabex.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ShowToast {

    // Short toast in the middle of the screen
    public static void center(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
