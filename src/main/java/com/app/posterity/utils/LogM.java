/*
 * Static logging helpers taking a message and optional tag; only the one-argument v reaches
 * Android's Log, and every other overload has an empty body, so its message is dropped.
 */
package com.app.posterity.utils;

import android.util.Log;

public class LogM {
    public static void i(String message) {
    }

    public static void i(String tag, String message) {
    }

    public static void d(String tag, String message) {
    }

    public static void w(String message) {
    }

    public static void e(String message) {
    }

    public static void e(String tag, String message) {
    }

    public static void v(String message) {
        Log.v("log_tag", message);
    }

    public static void v(String tag, String message) {
    }

}
