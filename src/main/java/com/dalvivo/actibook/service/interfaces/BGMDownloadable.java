/*
 * Callback for a screen waiting on the book music download.
 */
package com.dalvivo.actibook.service.interfaces;

public interface BGMDownloadable {
	/**
	 * Callback once the book music has been downloaded or found in the cache.
	 */
	public void bgmDownloaded(Boolean result);
}
