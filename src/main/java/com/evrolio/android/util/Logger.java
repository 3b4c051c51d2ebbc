/*
 * Wraps android.util.Log behind a static level gate: each method logs only when currentLevel is at
 * or below the threshold in its own check.
 */
package com.evrolio.android.util;

import android.util.Log;

public class Logger {
    public static int LEVEL_VERBOSE = 0;
    public static int LEVEL_DEBUG = 1;
    public static int LEVEL_INFO = 2;
    public static int LEVEL_WARN = 3;
    public static int LEVEL_ERROR = 4;
    public static int LEVEL_NONE = 5;
    /**
     * Set to LEVEL_VERBOSE with no setter in this class, so all four methods log while the level
     * constants keep their starting values.
     */
    private static int currentLevel = LEVEL_VERBOSE;


    public static void debug(String tag, String msg) {
        if (currentLevel<=LEVEL_DEBUG){
            Log.d(tag,msg);
        }
    }

    public static void info(String tag, String msg) {
        if (currentLevel<=LEVEL_DEBUG){
            Log.i(tag,msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (currentLevel<=LEVEL_VERBOSE){
            Log.w(tag,msg);
        }
    }

    public static void error(String tag, String msg) {
        if (currentLevel<=LEVEL_VERBOSE){
            Log.e(tag,msg);
        }
    }
}
