/*
 * Holds everything known about one registered book in a single mutable object. This covers how to
 * reach it (id, region code, base URL, credentials) and the settings read from its book XML
 * (title, size, tiling, direction, zooms, music). It also holds parse-progress flags, its place on
 * the shelf and in the history list, and its download progress. There is no logic: every field has
 * a plain getter and setter, and other classes fill and read it. Several values, such as total, w,
 * h and the downloaded count, are kept as text and must be parsed by whoever needs a number.
 */
package com.dalvivo.actibook.entity;

/**
 * One registered book: a row of the shelf and history list kept by HistoryBookModel. It holds the
 * book's ibook.xml settings and how it is opened. Strings start as "" and flags as false.
 */
public class HistoryBook {

	private String id = ""; // book id
	private int csid; // region: 1 JP, 2 TW, 3 SG, 4 CN
	private String password = "";
	private String userID = "";
	private String userGroupID = "";
	private String bookUrl = ""; // base URL of the book's files
	private String authorString = ""; // "" or ?bookprm=...&authprm=...&sample=...
	private String authVersion = "";
	private String name = "";
	private String title = "";
	/**
	 * Kept as text; a caller needing a number must parse it.
	 */
	private String total = "";
	/**
	 * Nothing here keeps toright and isToLeft opposite; each is set on its own.
	 */
	private boolean toright;
	/**
	 * Set independently of isHavingCover; neither setter touches the other flag.
	 */
	private boolean cover;
	/**
	 * Kept as a String, like h, divW and divH; nothing here checks that they parse as numbers.
	 */
	private String w = "";
	private String h = "";
	private String divW = "";
	private String divH = "";
	private String xmlkey = "";
	private boolean isDrm;
	private String bookMusicFileName = "";
	private String zooms = "";
	/**
	 * The parse flags are plain booleans with no order enforced here, so isParsingDiv,
	 * isParsingStep and isParsedError can all be true at once.
	 */
	private boolean isParsingDiv;
	private boolean isParsingStep;
	private boolean isParsedError;
	private boolean isBookXMLParsedLocalOnly;
	private boolean isHavingCover;
	private boolean isToLeft;
	private boolean isHavingDownloadMode;
	private boolean isHavingisNoCache;
	private boolean isReaded;
	/**
	 * Defaults to 0, the first shelf, until set.
	 */
	private int bookGroupId; // shelf 0..2, -1 when every shelf was full
	/**
	 * The digits are fixed-width, so comparing two of these strings orders them in time.
	 */
	private String history_date = ""; // yyyyMMddHHmmss
	private boolean isInBookShelf;
	private boolean isInHistoryList;
	private boolean isSpread;
	/**
	 * Defaults to 0, outside the 1..n range, until a position is assigned.
	 */
	private int sortNo; // 1..n on its shelf
	private boolean isDownloadCompleted;
	/**
	 * The done count is text while the total beside it is an int, so a progress ratio needs a
	 * parse first, e.g. "12" of 40 gives 0.3.
	 */
	private String downloadedFileCount = ""; // count as text
	private int downloadedTotalFileCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getCsid() {
		return csid;
	}

	public void setCsid(int csid) {
		this.csid = csid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserGroupID() {
		return userGroupID;
	}

	public void setUserGroupID(String userGroupID) {
		this.userGroupID = userGroupID;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}

	public String getAuthorString() {
		return authorString;
	}

	public void setAuthorString(String authorString) {
		this.authorString = authorString;
	}

	public String getAuthVersion() {
		return authVersion;
	}

	public void setAuthVersion(String authVersion) {
		this.authVersion = authVersion;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public boolean isToright() {
		return toright;
	}

	public void setToright(boolean toright) {
		this.toright = toright;
	}

	public boolean isCover() {
		return cover;
	}

	public void setCover(boolean cover) {
		this.cover = cover;
	}

	public String getW() {
		return w;
	}

	public void setW(String w) {
		this.w = w;
	}

	public String getH() {
		return h;
	}

	public void setH(String h) {
		this.h = h;
	}

	public String getDivW() {
		return divW;
	}

	public void setDivW(String divW) {
		this.divW = divW;
	}

	public String getDivH() {
		return divH;
	}

	public void setDivH(String divH) {
		this.divH = divH;
	}

	public String getXmlkey() {
		return xmlkey;
	}

	public void setXmlkey(String xmlkey) {
		this.xmlkey = xmlkey;
	}

	public boolean isDrm() {
		return isDrm;
	}

	public void setIsDrm(boolean isDrm) {
		this.isDrm = isDrm;
	}

	public String getBookMusicFileName() {
		return bookMusicFileName;
	}

	public void setBookMusicFileName(String bookMusicFileName) {
		this.bookMusicFileName = bookMusicFileName;
	}

	public String getZooms() {
		return zooms;
	}

	public void setZooms(String zooms) {
		this.zooms = zooms;
	}

	public boolean isParsingDiv() {
		return isParsingDiv;
	}

	public void setParsingDiv(boolean isParsingDiv) {
		this.isParsingDiv = isParsingDiv;
	}

	public boolean isParsingStep() {
		return isParsingStep;
	}

	public void setParsingStep(boolean isParsingStep) {
		this.isParsingStep = isParsingStep;
	}

	public boolean isParsedError() {
		return isParsedError;
	}

	public void setParsedError(boolean isParsedError) {
		this.isParsedError = isParsedError;
	}

	public boolean isBookXMLParsedLocalOnly() {
		return isBookXMLParsedLocalOnly;
	}

	public void setBookXMLParsedLocalOnly(boolean isBookXMLParsedLocalOnly) {
		this.isBookXMLParsedLocalOnly = isBookXMLParsedLocalOnly;
	}

	public boolean isHavingCover() {
		return isHavingCover;
	}

	public void setHavingCover(boolean isHavingCover) {
		this.isHavingCover = isHavingCover;
	}

	public boolean isToLeft() {
		return isToLeft;
	}

	public void setToLeft(boolean isToLeft) {
		this.isToLeft = isToLeft;
	}

	public boolean isHavingDownloadMode() {
		return isHavingDownloadMode;
	}

	public void setHavingDownloadMode(boolean isHavingDownloadMode) {
		this.isHavingDownloadMode = isHavingDownloadMode;
	}

	public boolean isHavingisNoCache() {
		return isHavingisNoCache;
	}

	public void setHavingisNoCache(boolean isHavingisNoCache) {
		this.isHavingisNoCache = isHavingisNoCache;
	}

	public boolean isReaded() {
		return isReaded;
	}

	public void setReaded(boolean isReaded) {
		this.isReaded = isReaded;
	}

	public int getBookGroupId() {
		return bookGroupId;
	}

	public void setBookGroupId(int bookGroupId) {
		this.bookGroupId = bookGroupId;
	}

	public String getHistory_date() {
		return history_date;
	}

	public void setHistory_date(String history_date) {
		this.history_date = history_date;
	}

	public boolean isInBookShelf() {
		return isInBookShelf;
	}

	public void setIsInBookShelf(boolean isInBookShelf) {
		this.isInBookShelf = isInBookShelf;
	}

	public boolean isInHistoryList() {
		return isInHistoryList;
	}

	public void setIsInHistoryList(boolean isInHistoryList) {
		this.isInHistoryList = isInHistoryList;
	}

	public boolean isSpread() {
		return isSpread;
	}

	public void setSpread(boolean isSpread) {
		this.isSpread = isSpread;
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

	public boolean getIsDownloadCompleted() {
		return isDownloadCompleted;
	}

	public void setDownloadCompleted(boolean isDownloadCompleted) {
		this.isDownloadCompleted = isDownloadCompleted;
	}

	public String getDownloadedFileCount() {
		return downloadedFileCount;
	}

	public void setDownloadedFileCount(String downloadedFileCount) {
		this.downloadedFileCount = downloadedFileCount;
	}

	public int getDownloadedTotalFileCount() {
		return downloadedTotalFileCount;
	}

	public void setDownloadedTotalFileCount(int downloadedTotalFileCount) {
		this.downloadedTotalFileCount = downloadedTotalFileCount;
	}
}
