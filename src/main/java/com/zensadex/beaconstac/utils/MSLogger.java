/*
 * Static logging helpers over android.util.Log with fixed tags: log writes at verbose level, error
 * writes at error level, and debug does nothing with its arguments.
 */
package com.zensadex.beaconstac.utils;

import android.util.Log;

public abstract class MSLogger {

    public static void log(String message) {
        Log.v("Beaconstac VERBOSE", message);
    }

    public static void debug(String name, String message) {
    }

    public static void error(String message) {
        Log.e("Beaconstac ERROR", message);
    }

}
