/*
 * Callback for a screen waiting until a whole book is downloaded.
 */
package com.dalvivo.actibook.service.interfaces;

public interface BookDownloadable {
	/**
	 * Callback once a book has been downloaded.
	 */
	public void bookDownloaded(Boolean result);
}
