/*
 * Turns bitmaps into compressed bytes and rescales them; both methods pass a null bitmap through
 * as null.
 */
package com.dalvivo.actibook.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap conversions.
 */
public class BitmapUtil {

	/**
	 * Compresses a bitmap in the given format at full quality; null gives null.
	 */
	public static byte[] bmp2data(Bitmap bmp, Bitmap.CompressFormat format) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Quality 100 is the highest; formats without a quality setting, such as PNG, ignore it.
		bmp.compress(format, 100, os);
		return os.toByteArray();
	}

	/**
	 * Scales a bitmap to the given size; null gives null.
	 */
	public static Bitmap changeBitmapSize(Bitmap bmp, int width, int height) {
		if (bmp == null) {
			return null;
		}
		// filter true smooths the pixels while scaling; the aspect ratio is not kept, because the
		// caller gives both sides.
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}
}
