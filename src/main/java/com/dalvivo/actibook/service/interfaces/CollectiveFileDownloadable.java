/*
 * Callbacks for a download of every file of a book: completion or stop, plus saving and reading
 * the total and downloaded file counts for each book id and csid.
 */
package com.dalvivo.actibook.service.interfaces;

public interface CollectiveFileDownloadable {
	/**
	 * Every file of the book is in the cache.
	 */
	public void onCollectiveDownloadCompleted();

	/**
	 * The download was stopped before the end.
	 */
	public void onCollectiveDownloadStopped();

	/**
	 * Stores how many files the whole book has.
	 */
	public void saveDownloadFileTotalCount(String bookId, int bookCsid, int fileTotalCount);

	/**
	 * Stores how many files are downloaded so far.
	 */
	public void saveDownloadFileCount(String bookId, int bookCsid, int fileCount);

	/**
	 * The count saved by saveDownloadFileCount.
	 */
	public int getDownloadFileCount(String bookId, int bookCsid);
}
