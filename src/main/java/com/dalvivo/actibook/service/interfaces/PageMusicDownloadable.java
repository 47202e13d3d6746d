/*
 * Callback for a screen waiting on one page's music download.
 */
package com.dalvivo.actibook.service.interfaces;

public interface PageMusicDownloadable {
	/**
	 * Callback once the music of page pageNo has been downloaded.
	 */
	public void pageMusicDownloaded(Boolean result, int pageNo);
}
