package com.dalvivo.actibook.util;

/**
 * Null-safe string checks.
 */
public class StringUtil {

	/**
	 * Returns true for null, "" or only white space.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Returns true if both are null or both are equal.
	 */
	public static boolean isEquals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
