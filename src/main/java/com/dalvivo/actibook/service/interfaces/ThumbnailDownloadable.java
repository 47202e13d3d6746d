/*
 * Callback delivering a downloaded thumbnail, null on failure, together with the ImageView it is
 * meant for and the ProgressBar shown while it loads.
 */
package com.dalvivo.actibook.service.interfaces;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

public interface ThumbnailDownloadable {
	/**
	 * Callback receiving a thumbnail (null on failure) with the view and spinner it is meant for.
	 */
	public void thumbnailDownloaded(ImageView imageView, Bitmap bitmap, ProgressBar progressBar);
}
