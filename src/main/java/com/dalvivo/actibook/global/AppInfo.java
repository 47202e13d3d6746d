/*
 * Resolves resources by name at run time through the application's Resources, so code can refer to
 * layouts, strings, drawables and animations without compile-time R fields. Every lookup goes
 * through AppApplication.getInstance(), which must exist before the first call. The class also
 * keeps three static ints that one screen sets and another reads: the status bar height and the
 * open book's page width and height. All three stay 0 until set.
 */
package com.dalvivo.actibook.global;

import android.content.res.Resources;

import com.dalvivo.actibook.application.AppApplication;

/**
 * Looks resources up by name in the app's resource package, and keeps sizes shared between
 * screens.
 */
public class AppInfo {

	/**
	 * Package of the app's R class.
	 */
	private static final String RESOURCE_PACKAGE = "jp.co.gallavo";

	private static int mStatusBarHeight;
	private static int mBookWi;
	private static int mBookHi;

	/**
	 * Returns the id of the named resource of the given type, or 0 if there is none.
	 */
	public static int getIdentifier(String name, String type) {
		// Lookup is by name in a fixed package, so a misspelt or renamed resource shows up only at
		// run time, as id 0.
		return getResources().getIdentifier(name, type, RESOURCE_PACKAGE);
	}

	public static int getIdIdentifier(String name) {
		return getIdentifier(name, "id");
	}

	public static int getLayoutIdentifier(String name) {
		return getIdentifier(name, "layout");
	}

	public static int getStringIdentifier(String name) {
		return getIdentifier(name, "string");
	}

	public static int getDrawableIdentifier(String name) {
		return getIdentifier(name, "drawable");
	}

	public static int getAnimIdentifier(String name) {
		return getIdentifier(name, "anim");
	}

	public static String getString(String name) {
		// A name with no string resource resolves to 0, and Resources.getString then throws
		// NotFoundException.
		return getResources().getString(getStringIdentifier(name));
	}

	public static String[] getStringArray(String name) {
		return getResources().getStringArray(getIdentifier(name, "array"));
	}

	public static int getStatusBarHeight() {
		return mStatusBarHeight;
	}

	public static void setStatusBarHeight(int statusBarHeight) {
		mStatusBarHeight = statusBarHeight;
	}

	/**
	 * Returns the page width of the open book.
	 */
	public static int getBookWi() {
		return mBookWi;
	}

	public static void setBookWi(int bookWi) {
		mBookWi = bookWi;
	}

	/**
	 * Returns the page height of the open book.
	 */
	public static int getBookHi() {
		return mBookHi;
	}

	public static void setBookHi(int bookHi) {
		mBookHi = bookHi;
	}

	private static Resources getResources() {
		return AppApplication.getInstance().getResources();
	}
}
