/*
 * Callback delivering a page's bitmap together with its page number and the target view type.
 */
package com.dalvivo.actibook.service.interfaces;

import android.graphics.Bitmap;

public interface PageBitmapDownloadable {
	/**
	 * Callback receiving the bitmap of page pageNo (null on failure) for the view of viewType.
	 */
	public void bitmapDownloaded(Bitmap bitmap, int pageNo, int viewType);
}
