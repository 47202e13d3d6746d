/*
 * Maps a book id and region code to the cache path of each per-book XML file. Each method passes
 * its own fixed file name to StorageUtil.getCachePath. Code that writes one of these files and
 * code that reads it back should both go through the same method so they agree on the name.
 */
package com.dalvivo.actibook.util;

public class PathUtil {
	
	public static String getHDBookFilePath(String bookId, int bookCsId){
		return StorageUtil.getCachePath(bookId, bookCsId, "ibook_hd.xml");
	}
	
	public static String getLinkFilePath(String bookId, int bookCsId){
		return StorageUtil.getCachePath(bookId, bookCsId, "link.xml");
	}
	
	public static String getPageLinkFilePath(String bookId, int bookCsId){
		return StorageUtil.getCachePath(bookId, bookCsId, "pagelink.xml");
	}

	public static String getPagesFilePath(String bookId, int bookCsId){
		return StorageUtil.getCachePath(bookId, bookCsId, "pages.xml");
	}
	
	public static String getContentFilePath(String bookId, int bookCsId) {
		return StorageUtil.getCachePath(bookId, bookCsId, "icontent.xml");
	}
	
	public static String getFileListLinkFilePath(String bookId, int bookCsId) {
		return StorageUtil.getCachePath(bookId, bookCsId, "filelist.xml");
	}
}
