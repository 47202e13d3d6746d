/*
 * Callback delivering the texts of one page, one per line.
 */
package com.dalvivo.actibook.service.interfaces;

public interface TextPageDownloadable {
	/**
	 * Callback receiving the texts of page pageNo, one per line.
	 */
	public void textPageDownloaded(int pageNo, StringBuffer text);
}
