/*
 * Downloads one image per call with a fresh HTTP client and decodes it, turning every failure into
 * a null result.
 */
package com.dalvivo.actibook.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Fetches images from the content server.
 */
public class BitmapClient {

	/**
	 * Downloads and decodes an image. Returns null if the server does not answer 200 or the image
	 * cannot be read.
	 */
	public static Bitmap getBitmapFromServer(String url) {
		DefaultHttpClient hc = new DefaultHttpClient();
		try {
			HttpResponse res = hc.execute(new HttpGet(url));
			// The body is read before the status is checked, so a non-200 reply is still read in
			// full and then discarded.
			byte[] data = EntityUtils.toByteArray(res.getEntity());
			if (res.getStatusLine().getStatusCode() != 200 || data == null) {
				return null;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early returns, so each call's connections are
			// released.
			hc.getConnectionManager().shutdown();
		}
	}
}
