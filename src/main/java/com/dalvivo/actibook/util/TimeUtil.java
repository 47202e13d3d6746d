package com.dalvivo.actibook.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting.
 */
public class TimeUtil {

	/**
	 * Returns the current time in the given pattern, e.g. "yyyyMMddHHmmss".
	 */
	public static String getCurrentTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/**
	 * Formats milliseconds as "mm:ss", e.g. 83000 gives "01:23".
	 */
	public static String getTimeFromMisec(int millis) {
		return String.format(Locale.US, "%02d:%02d", millis / 60000, millis / 1000 % 60);
	}

	/**
	 * Formats milliseconds as "mm:ss".
	 */
	public static String millisToDate(int millis) {
		return getTimeFromMisec(millis);
	}
}
