package com.dalvivo.actibook.util;

/**
 * Checks the form of strings read from XML files and intents. Null gives false.
 */
public class ValidationUtil {

	/**
	 * Returns true for an integer of 0 or more.
	 */
	public static boolean isNatureNumber(String s) {
		Integer i = toInteger(s);
		return i != null && i >= 0;
	}

	/**
	 * Returns true for an integer of 1 or more.
	 */
	public static boolean isPositiveInteger(String s) {
		Integer i = toInteger(s);
		return i != null && i >= 1;
	}

	/**
	 * Returns true for an integer of -1 or less.
	 */
	public static boolean isNegativeInteger(String s) {
		Integer i = toInteger(s);
		return i != null && i <= -1;
	}

	/**
	 * Returns true for a decimal number with an optional sign, e.g. "-1.5".
	 */
	public static boolean isRealNumber(String s) {
		return s != null && s.matches("[+-]?([0-9]+\\.?[0-9]*|\\.[0-9]+)");
	}

	/**
	 * Returns true for an http or https URL.
	 */
	public static boolean isHomepage(String s) {
		return s != null && s.matches("(?i)https?://[^\\s/]+.*");
	}

	private static Integer toInteger(String s) {
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
