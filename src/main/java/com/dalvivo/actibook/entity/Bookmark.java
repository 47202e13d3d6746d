/*
 * Plain holder for one bookmark: which book, by id, csid and base URL, and which page, by number
 * and display name. It has no behaviour of its own; other classes set and read the fields.
 */
package com.dalvivo.actibook.entity;

/**
 * A bookmarked page of one book, kept by BookmarkModel.
 */
public class Bookmark {

	private String bookId;
	private int bookCsid;
	private String bookUrl;
	private int pageNum;
	private String pageName;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public int getBookCsid() {
		return bookCsid;
	}

	public void setBookCsid(int bookCsid) {
		this.bookCsid = bookCsid;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
}
