/*
 * Declares the callback that receives a downloaded HD-page bitmap.
 */
package com.dalvivo.actibook.service.interfaces;

import android.graphics.Bitmap;

public interface HDPageBitmapDownloadable {
	public void hdBitmapDownloaded(Bitmap bitmap, int viewNo, int no, int hashCode);
}
