/*
 * Thin static wrappers that pass tag and message to Android's Log at error and info level.
 */
package com.mitabex.util;

import android.util.Log;

public class Logger {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
