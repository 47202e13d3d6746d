/*
 * Reads facts about the device: an id that stays the same, the SDK level, the screen size in
 * pixels, and whether the screen's diagonal makes it a pad or a phone.
 */
package com.dalvivo.actibook.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.dalvivo.actibook.constants.AppConstants;

import java.util.UUID;

/**
 * Facts about the device.
 */
public class DeviceUtil {

	/**
	 * Returns an id that stays the same on this device: ANDROID_ID, or else a random id kept in the
	 * preferences. It is the seed of the cache encryption key.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A non-blank ANDROID_ID always wins; the preference is read only when it is blank.
		if (!StringUtil.isBlank(id)) {
			return id;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		id = prefs.getString("device_id", null);
		// Made once and saved with commit, which writes before returning, so every later call
		// returns the same id while ANDROID_ID stays blank.
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("device_id", id).commit();
		}
		return id;
	}

	public static int getDeviceAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Returns {@link AppConstants#PAD} for a screen of {@link AppConstants#PAD_MIN_SIZE} inches or
	 * more, else {@link AppConstants#PHONE}.
	 */
	public static int getDeviceType(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Diagonal in inches from pixels over dots per inch on each axis. Example: 1280 by 800
		// pixels at 160 dpi is 8 by 5 inches, a diagonal of about 9.4, which is then compared with
		// PAD_MIN_SIZE.
		double inches = Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);
		return inches >= AppConstants.PAD_MIN_SIZE ? AppConstants.PAD : AppConstants.PHONE;
	}

	/**
	 * Returns the screen width in pixels.
	 */
	public static int getWidth(Context context) {
		// Measured in the current orientation, so this value and getHeight swap when the screen
		// turns.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Returns the screen height in pixels.
	 */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
