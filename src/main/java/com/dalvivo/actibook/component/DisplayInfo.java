/*
 * Reads the display size once, at construction, from the activity's default display and subtracts
 * the status bar height given by the caller. Later rotations are not seen, so a new instance is
 * needed after one.
 */
package com.dalvivo.actibook.component;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the area a screen can draw in: the display less the status bar.
 */
public class DisplayInfo {

	private float mWidthPixels;
	private float mHeightPixels;
	private int mDensityDpi;

	public DisplayInfo(Activity activity, float statusBarHeight) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidthPixels = dm.widthPixels;
		// E.g. a 1920-pixel-high display with a 75-pixel status bar gives 1845.
		mHeightPixels = dm.heightPixels - statusBarHeight;
		mDensityDpi = dm.densityDpi;
	}

	public float getWidthPixels() {
		return mWidthPixels;
	}

	public float getHeightPixels() {
		return mHeightPixels;
	}

	public int getDensityDpi() {
		return mDensityDpi;
	}
}
