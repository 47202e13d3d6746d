/*
 * Callback for a screen waiting on one page's movie download.
 */
package com.dalvivo.actibook.service.interfaces;

public interface VideoDownloadable {
	/**
	 * Callback once the movie of page pageNo has been downloaded.
	 */
	public void videoDownloaded(Boolean result, int pageNo);
}
