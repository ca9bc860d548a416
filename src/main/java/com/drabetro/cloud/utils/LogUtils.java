/*
 * Thin wrappers over android.util.Log at debug and info levels. String.valueOf turns a null
 * message into the text "null", so Log always gets a non-null string.
 */
package com.drabetro.cloud.utils;

import android.util.Log;

public class LogUtils {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
