/*
 * Routes info, warning and error logs through one switch, so the same calls either write to Log or
 * do nothing, depending on DEBUG.
 */
package com.dalvivo.actibook.util;

import android.util.Log;

/**
 * Logs only while {@link #DEBUG} is on.
 */
public class DebugUtil {

	/**
	 * Set to false for a release build.
	 */
	private static final boolean DEBUG = true;

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, msg);
		}
	}
}
