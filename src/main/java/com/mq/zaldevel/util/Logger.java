/*
 * Thin wrapper over android.util.Log that writes every message under the one tag MQLog and folds
 * the caller's tag into the text as a bracketed prefix. Each level method logs only when logLevel
 * is at or below that level's constant. Since logLevel is VERBOSE, all levels print.
 */
package com.mq.zaldevel.util;

import android.util.Log;

public class Logger {

    private static final String LOG_TAG = "MQLog";

    /**
     * Raising this to Log.WARN (5), for example, silences verbose (2) and debug (3) while keeping
     * warn and error.
     */
    private static int logLevel = Log.VERBOSE;

    public static void debug(String message) {
        debug(null, message);
    }

    public static void warn(String message) {
        warn(null, message);
    }

    public static void error(String message) {
        error(null, message);
    }

    public static void verbose(String message) {
        verbose(null, message);
    }

    public static void verbose(String tag, String message) {
        if (logLevel <= Log.VERBOSE) Log.v(LOG_TAG, formatMessage(tag, message)); // 2
    }

    public static void debug(String tag, String message) {
        if (logLevel <= Log.DEBUG) Log.d(LOG_TAG, formatMessage(tag, message)); // 3
    }

    public static void warn(String tag, String message) {
        if (logLevel <= Log.WARN) Log.w(LOG_TAG, formatMessage(tag, message)); // 5
    }

    public static void error(String tag, String message) {
        if (logLevel <= Log.ERROR) Log.e(LOG_TAG, formatMessage(tag, message)); // 6
    }

    private static String formatMessage(String tag, String message) {
        // A null or empty tag leaves the message bare; tag "Net" and message "down" give "[Net]
        // down".
        if (tag == null || tag.length() <= 0) return message;
        else return "[" + tag + "] " + message;
    }

    public static String describeThrowable(Throwable e) {
        if (e == null) return "";
        // IOException("x") gives "java.io.IOException x"; with no message, only the class name is
        // kept.
        return e.getClass().getCanonicalName() + (e.getMessage() == null ? "" : (" " + e.getMessage()));
    }

    public static void logException(Throwable e) {
        error(describeThrowable(e));
        e.printStackTrace();
    }

    public static void logException(String tag, Throwable e) {
        error(tag, describeThrowable(e));
        e.printStackTrace();
    }


}
