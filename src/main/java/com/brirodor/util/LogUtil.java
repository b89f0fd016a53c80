/*
 * Wraps android.util.Log so every message is written under the single tag MQLog, and any
 * caller-supplied tag is folded into the text as a bracketed prefix. The message-only overloads
 * pass a null tag. Each two-argument method logs only when mLevel is at or below that method's
 * priority, so raising mLevel silences the lower priorities.
 */
package com.brirodor.util;

import android.util.Log;

public class LogUtil {

	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARNING = 5;
	public static final int ERROR = 6;
	public static final int DISABLED = 7;
	private static final String TAG = "MQLog";
	/**
	 * Starts at VERBOSE, so all five priorities pass; a value of DISABLED (7) would pass none of
	 * them, because the highest check is ERROR at 6.
	 */
	private static int mLevel = VERBOSE;

	private LogUtil() {
	}

	public static void v(String message) {
		v(null, message);
	}

	public static void d(String message) {
		d(null, message);
	}

	public static void i(String message) {
		i(null, message);
	}

	public static void w(String message) {
		w(null, message);
	}

	public static void e(String message) {
		e(null, message);
	}

	public static void v(String tag, String message) {
		if (mLevel <= VERBOSE)
			Log.v(TAG, addPrefix(tag, message));
	}

	public static void d(String tag, String message) {
		if (mLevel <= DEBUG)
			Log.d(TAG, addPrefix(tag, message));
	}

	public static void i(String tag, String message) {
		if (mLevel <= INFO)
			Log.i(TAG, addPrefix(tag, message));
	}

	public static void w(String tag, String message) {
		if (mLevel <= WARNING)
			Log.w(TAG, addPrefix(tag, message));
	}

	public static void e(String tag, String message) {
		if (mLevel <= ERROR)
			Log.e(TAG, addPrefix(tag, message));
	}

	/**
	 * A null or empty tag returns the message unchanged; otherwise tag "net" and message "timeout"
	 * give "[net] timeout".
	 */
	private static String addPrefix(String tag, String message) {
		if (tag == null || tag.length() <= 0)
			return message;
		return "[" + tag + "] " + message;
	}

	public static void v(String message, Throwable throwable) {
		v(null, message, throwable);
	}

	public static void d(String message, Throwable throwable) {
		d(null, message, throwable);
	}

	public static void i(String message, Throwable throwable) {
		i(null, message, throwable);
	}

	public static void w(String message, Throwable throwable) {
		w(null, message, throwable);
	}

	public static void e(String message, Throwable throwable) {
		e(null, message, throwable);
	}

	/**
	 * Hands the throwable to Log so that its stack trace is printed along with the prefixed
	 * message.
	 */
	public static void v(String tag, String message, Throwable throwable) {
        if (mLevel >= VERBOSE)
            Log.v(TAG, addPrefix(tag, message), throwable);
	}

	public static void d(String tag, String message, Throwable throwable) {
        if (mLevel >= VERBOSE)
            Log.d(TAG, addPrefix(tag, message), throwable);
	}

	public static void i(String tag, String message, Throwable throwable) {
        if (mLevel >= VERBOSE)
            Log.i(TAG, addPrefix(tag, message), throwable);
	}

	public static void w(String tag, String message, Throwable throwable) {
		if (mLevel >= VERBOSE)
			Log.w(TAG, addPrefix(tag, message), throwable);
	}

	public static void e(String tag, String message, Throwable throwable) {
        if (mLevel >= VERBOSE)
            Log.e(TAG, addPrefix(tag, message), throwable);
	}
}
