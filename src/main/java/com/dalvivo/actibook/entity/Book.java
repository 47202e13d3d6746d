/*
 * Holds one book's settings as a plain mutable bean: identity and title text, page direction and
 * cover flags, page and division sizes, step coordinate lists, zoom settings, link and search
 * highlight colors, tool switches, and analytics and DRM flags. Every String field starts as an
 * empty string and every list as an empty ArrayList, so the plain getters return "" or an empty
 * list rather than null until a setter passes null. Width and height are kept as text and turned
 * into a Float only when read. Three flags, isParsingDiv, isParsingStep and isParsedError, hold
 * progress state beside the data and use the same get and set style as everything else.
 */
package com.dalvivo.actibook.entity;

import java.util.ArrayList;

public class Book {

	private String id = ""; //book id
    private String authVersion = "";
	private String name = "";//book name
	private String title = "";//book catalogue title
	private String total = "";//book total
	private String shareUrl = ""; //book shareurl
    /**
     * toright and isToLeft are separate fields: setting one leaves the other unchanged, so callers
     * have to keep them in step themselves.
     */
    private boolean toright = false;//book orientation direction
    /**
     * cover and isHavingCover are likewise independent of each other.
     */
    private boolean cover = false;//book has cover
    private boolean isSharePagecode = false; //share == pagecode ? true : false

    /**
     * Page size is stored as the raw text passed to setW and setH, and getW and getH parse it
     * again on each call.
     */
    private String w = "";
	private String h = "";
	private String divW = "";
	private String divH = "";
	/**
	 * The step lists start empty and are replaced wholesale by setStepx and setStepy, which keep
	 * the caller's list object itself and make no copy.
	 */
	private ArrayList<String> stepx = new ArrayList<String>();
	private ArrayList<String> stepy = new ArrayList<String>();
	private String xmlkey = "";
	private String bookMusicFileName = "";
	
	/**
	 * Parse-progress flags are kept on the book itself, and all three start false.
	 */
	private boolean isParsingDiv = false;
	private boolean isParsingStep = false;
	private boolean isParsedError = false;
	private boolean isBookXMLParsedLocalOnly = false;
    private boolean isHavingCover = false;
	private boolean isToLeft = false;
	/**
	 * isHavingDownloadMode and isSpread are the only boolean fields here that start true.
	 */
	private boolean isHavingDownloadMode = true;
	private boolean isHavingNoCache = false;
	
	private String pageLinkColor = "";
	private String pageLinkHighLight = "";
	
	private boolean isDownloadOnly = false;
	
	private boolean isSearchTool = false;
	
	private boolean isPenTool = false;
	private boolean isShareTool = false;
	private String pageSearchColor = "";
	private String pageSearchSelectedColor = "";
	
	/**
	 * zooms and maxPinchZoomLevel are kept as text while zoomLevels holds Float values; nothing in
	 * this class keeps them in agreement.
	 */
	private String zooms = "";
	private String maxPinchZoomLevel = "";
	private ArrayList<Float> zoomLevels = new ArrayList<Float>();
	private String zoomsdFolder = "";
	private String zoomhdFolder = "";
	
	private String GAID = "";
	private boolean isDrm = false;
    private int sortNo = 0;
    private boolean isShouldAnalytics = false;
    private boolean isSpread = true;

	private String hl = "";//添加语言参数

	
    public boolean isDownloadOnly() {
		return isDownloadOnly;
	}

	public void setDownloadOnly(boolean isDownloadOnly) {
		this.isDownloadOnly = isDownloadOnly;
	}

    public boolean isSearchTool() {
		return isSearchTool;
	}

	public void setSearchTool(boolean isSearchTool) {
		this.isSearchTool = isSearchTool;
	}

    public boolean isPenTool() {
		return isPenTool;
	}

    public void setPenTool(boolean isPenTool) {
		this.isPenTool = isPenTool;
	}
    
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public boolean isShareTool() {
		return isShareTool;
	}

    public boolean isSharePagecode() {
        return isSharePagecode;
    }

    public void setShareTool(boolean isShareTool) {
		this.isShareTool = isShareTool;
	}

    public void setSharePagecode(boolean isSharePageCode) {
        this.isSharePagecode = isSharePageCode;
    }

    public String getShareUrl() {
		return shareUrl;
	}

    public String getPageSearchColor() {
		return pageSearchColor;
	}

	public void setPageSearchColor(String pageSearchColor) {
		this.pageSearchColor = pageSearchColor;
	}

	public String getPageSearchSelectedColor() {
		return pageSearchSelectedColor;
	}

	public void setPageSearchSelectedColor(String pageSearchSelectedColor) {
		this.pageSearchSelectedColor = pageSearchSelectedColor;
	}

	public String getGAID() {
		return GAID;
	}

	public void setGAID(String gAID) {
		GAID = gAID;
	}

	public boolean isDrm() {
		return isDrm;
	}

	public void setIsDrm(boolean isDrm) {
		this.isDrm = isDrm;
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

	/**
	 * Returns the live list, so a caller that adds to it changes this book's steps directly;
	 * getStepy and getZoomLevels behave the same way.
	 */
	public ArrayList<String> getStepx() {
		return stepx;
	}

	public void setStepx(ArrayList<String> stepx) {
		this.stepx = stepx;
	}

	public ArrayList<String> getStepy() {
		return stepy;
	}

	public void setStepy(ArrayList<String> stepy) {
		this.stepy = stepy;
	}

	public boolean getIsToLeft() {
		return isToLeft;
	}

	public void setIsToLeft(boolean isToLeft) {
		this.isToLeft = isToLeft;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

    public String getAuthVersion() {
        return  authVersion;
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

	public boolean getToRight() {
		return toright;
	}

	public void setToRight(boolean toright) {
		this.toright = toright;
	}

	public boolean getCover() {
		return cover;
	}

	public void setCover(boolean cover) {
		this.cover = cover;
	}

	/**
	 * An empty w gives null; any other text goes to Float.parseFloat on every call, so "768" gives
	 * 768.0f. Text that is not a number throws NumberFormatException, and a w set to null throws
	 * NullPointerException, because "".equals(null) is false.
	 */
	public Float getW() {
		return "".equals(w) ? null : Float.parseFloat(w);
	}

	public void setW(String w) {
		this.w = w;
	}

	/**
	 * Same rule as getW, applied to h.
	 */
	public Float getH() {
		return "".equals(h) ? null : Float.parseFloat(h);
	}

	public void setH(String h) {
		this.h = h;
	}

	/**
	 * Unlike getW and getH, the division sizes come back as raw text with no parsing.
	 */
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

	public String getZooms() {
		return zooms;
	}

	public void setZooms(String zooms) {
		this.zooms = zooms;
	}

	public String getMaxPinchZoomLevel() {
		return maxPinchZoomLevel;
	}

	public void setMaxPinchZoomLevel(String maxPinchZoomLevel) {
		this.maxPinchZoomLevel = maxPinchZoomLevel;
	}

	public ArrayList<Float> getZoomLevels() {
		return zoomLevels;
	}

	public void setZoomLevels(ArrayList<Float> zoomLevels) {
		this.zoomLevels = zoomLevels;
	}

	public String getZoomsdFolder() {
		return zoomsdFolder;
	}

	public void setZoomsdFolder(String zoomsdFolder) {
		this.zoomsdFolder = zoomsdFolder;
	}

	public String getZoomhdFolder() {
		return zoomhdFolder;
	}

	public void setZoomhdFolder(String zoomhdFolder) {
		this.zoomhdFolder = zoomhdFolder;
	}

	public boolean getIsParsingDiv() {
		return isParsingDiv;
	}

	public void setIsParsingDiv(boolean isParsingDiv) {
		this.isParsingDiv = isParsingDiv;
	}

	public boolean getIsParsingStep() {
		return isParsingStep;
	}

	public void setIsParsingStep(boolean isParsingStep) {
		this.isParsingStep = isParsingStep;
	}

	public boolean getIsParsedError() {
		return isParsedError;
	}

	public void setIsParsedError(boolean isParsedError) {
		this.isParsedError = isParsedError;
	}

	public boolean getIsBookXMLParsedLocalOnly() {
		return isBookXMLParsedLocalOnly;
	}

	public void setIsBookXMLParsedLocalOnly(boolean isBookXMLParsedLocalOnly) {
		this.isBookXMLParsedLocalOnly = isBookXMLParsedLocalOnly;
	}
	
	public boolean getIsHavingCover() {
		return isHavingCover;
	}

	public void setIsHavingCover(boolean isHavingCover) {
		this.isHavingCover = isHavingCover;
	}

	public String getXmlkey() {
		return xmlkey;
	}

	public void setXmlkey(String xmlkey) {
		this.xmlkey = xmlkey;
	}

	public String getBookMusicFileName() {
		return bookMusicFileName;
	}

	public void setBookMusicFileName(String bookMusicFileName) {
		this.bookMusicFileName = bookMusicFileName;
	}

	public boolean getIsHavingDownloadMode() {
		return isHavingDownloadMode;
	}

	public void setIsHavingDownloadMode(boolean isHavingDownloadMode) {
		this.isHavingDownloadMode = isHavingDownloadMode;
	}
	
	/**
	 * Pairs with setHavingNoCache, whose name drops the Is that this getter has.
	 */
	public boolean getIsHavingNoCache() {
		return isHavingNoCache;
	}

	public void setHavingNoCache(boolean isHavingNoCache) {
		this.isHavingNoCache = isHavingNoCache;
	}

	public String getPageLinkColor() {
		return pageLinkColor;
	}

	public void setPageLinkColor(String pageLinkColor) {
		this.pageLinkColor = pageLinkColor;
	}

	public String getPageLinkHighLight() {
		return pageLinkHighLight;
	}

	public void setPageLinkHighLight(String pageLinkHighLight) {
		this.pageLinkHighLight = pageLinkHighLight;
	}
	
	public boolean isShouldAnalytics() {
        return isShouldAnalytics;
    }

    /**
     * This is the setter for isShouldAnalytics despite the different spelling in its name.
     */
    public void setShouldActianalytics(boolean isShouldAnalytics) {
        this.isShouldAnalytics = isShouldAnalytics;
    }

    /**
     * Starts true, so a book reads as spread until setSpread(false) is called.
     */
    public boolean getIsSpread() {
        return isSpread;
    }

    public void setSpread(boolean isSpread) {
        this.isSpread = isSpread;
    }

	public void setHL(String value) {
		this.hl = value;
	}

	public String getHL() {
		return hl;
	}
}
