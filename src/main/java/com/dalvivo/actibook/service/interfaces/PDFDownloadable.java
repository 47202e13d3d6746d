/*
 * Callback for a screen waiting on a linked PDF download.
 */
package com.dalvivo.actibook.service.interfaces;

public interface PDFDownloadable {
	/**
	 * Callback once a linked PDF has been downloaded.
	 */
	public void pdfDownloaded(Boolean result);
}
