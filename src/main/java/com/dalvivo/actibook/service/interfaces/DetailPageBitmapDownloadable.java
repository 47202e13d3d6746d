/*
 * Declares the callback that receives a downloaded detail-page bitmap.
 */
package com.dalvivo.actibook.service.interfaces;

import android.graphics.Bitmap;

public interface DetailPageBitmapDownloadable {
	public void detailBitmapDownloaded(Bitmap bitmap, int viewNo, int no, int hashCode);
}
