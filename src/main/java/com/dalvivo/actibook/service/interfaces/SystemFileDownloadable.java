/*
 * Callback called once for each system file a download handles.
 */
package com.dalvivo.actibook.service.interfaces;

public interface SystemFileDownloadable {
	/**
	 * Callback for each system file (XML, music, movie, link file) handled by the download.
	 */
	public void systemFileDownloaded(Boolean result);
}
