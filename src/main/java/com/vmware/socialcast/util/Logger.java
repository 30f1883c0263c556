package com.vmware.socialcast.util;

import android.util.Log;

/**
 * Static front to android.util.Log, one method a level.
 */
public class Logger {

    public static void c(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * For a payload that could not be read: logged as an error with the payload as the message.
     */
    public static void logError(String tag, String payload) {
        Log.e(tag, "Unreadable payload: " + payload);
    }
}
