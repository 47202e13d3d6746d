/*
 * Collects the launch options of a book viewer into one Intent and then starts it. The constructor
 * targets SlideViewerActivity, and setTurnStyle may switch the target class. Every other setter
 * stores one extra under a fixed key, and calling a setter again replaces that extra. start() must
 * come last: it refuses to launch unless both the book id and book URL extras are non-blank, then
 * records the caller's class name and hands the Intent to startActivity.
 */
package com.dalvivo.actibook.api;

import android.content.Context;
import android.content.Intent;

import com.dalvivo.actibook.activity.viewer.RichViewerActivity;
import com.dalvivo.actibook.activity.viewer.SlideViewerActivity;
import com.dalvivo.actibook.api.exception.Viewer_Exception;
import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.util.StringUtil;

/**
 * Opens a book in the viewer. Each setter puts one extra of the intent that BaseViewerActivity
 * reads; start() checks the book and starts the viewer.
 */
public class Viewer {
	private Context mContext;
	/**
	 * Built once and reused, so extras set before a setTurnStyle call survive the change of target
	 * class.
	 */
	private Intent mIntent;

	public Viewer(Context context) {
		mContext = context;
		// The slide viewer is the default target, so calling setTurnStyle is optional.
		mIntent = new Intent(context, SlideViewerActivity.class);
	}

	/**
	 * AppConstants.TURN_STYLE_RICH opens the viewer that curls the pages over, RichViewerActivity;
	 * TURN_STYLE_SLIDE, or any other value, the one that slides them, SlideViewerActivity.
	 */
	public void setTurnStyle(int turnStyle) {
		mIntent.setClass(mContext, turnStyle == AppConstants.TURN_STYLE_RICH ? RichViewerActivity.class
				: SlideViewerActivity.class);
	}

	/**
	 * @param bookUrl base URL of the book, ending with "/"
	 */
	public void setBookUrl(String bookUrl) {
		mIntent.putExtra("book_url", bookUrl);
	}

	public void setUserID(String userID) {
		mIntent.putExtra("userID", userID);
	}

	public void setUserGroupID(String groupID) {
		mIntent.putExtra("groupID", groupID);
	}

	public void setBookId(String bookId) {
		mIntent.putExtra("book_id", bookId);
	}

	public void setBookCsid(int bookCsid) {
		mIntent.putExtra("book_csid", bookCsid);
	}

	public void setAuthorString(String authorString) {
		mIntent.putExtra("author_string", authorString);
	}

	public void setIsDrm(boolean isDrm) {
		mIntent.putExtra("is_drm", isDrm);
	}

	public void setDownloadCompleted(boolean isDownloadCompleted) {
		mIntent.putExtra("is_download_completed", isDownloadCompleted);
	}

	public void setBookPath(String bookPath) {
		mIntent.putExtra("book_path", bookPath);
	}

	/**
	 * @param viewMode 3 keeps the downloaded files of the book, 5 streams it
	 */
	public void setViewMode(int viewMode) {
		// Only a boolean reaches the viewer: VIEW_MODE_DOWNLOAD gives true and any other mode
		// gives false.
		mIntent.putExtra("is_download_mode", viewMode == AppConstants.VIEW_MODE_DOWNLOAD);
	}

	/**
	 * @param className class implementing BaseViewerActivity.DownloadProcessListener
	 */
	public void setDownloadProcessListener(String className) {
		mIntent.putExtra("download_process_listener", className);
	}

	public void setIsSpread(boolean isSpread) {
		mIntent.putExtra("is_spread", isSpread);
	}

	/**
	 * @param pageNo page to open, from 1; the viewer counts its pages from 0
	 */
	public void setPageNo(int pageNo) {
		// Shifts to the viewer's zero-based count, e.g. page 1 is sent as 0; passing 0 gives -1.
		mIntent.putExtra("page_no", pageNo - 1);
	}

	public void setSearchWord(String searchWord) {
		mIntent.putExtra("search_keyword", searchWord);
	}

	/**
	 * @param isConfigView true when the viewer reopens itself after a change of its settings
	 */
	public void setConfigView(boolean isConfigView) {
		mIntent.putExtra("is_config_view", isConfigView);
	}

	public void setDisplayMenuNavigator(boolean isDisplayMenu) {
		mIntent.putExtra("is_display_menu", isDisplayMenu);
	}

	/**
	 * Starts the viewer, telling it which class called it.
	 * 
	 * @throws Viewer_Exception when the book id or the book URL is missing
	 */
	public void start() throws Viewer_Exception {
		// Checks run on the stored extras, so the setters may be called in any order. A missing id
		// is reported before a missing URL, so when both are absent the message names the id.
		if (StringUtil.isBlank(mIntent.getStringExtra("book_id"))) {
			throw new Viewer_Exception("book id is not set");
		}
		if (StringUtil.isBlank(mIntent.getStringExtra("book_url"))) {
			throw new Viewer_Exception("book url is not set");
		}
		// Taken from whichever Context built this Viewer, under this key, even when that Context
		// is not a shelf screen.
		mIntent.putExtra("BookShelfActivity", mContext.getClass().getName());
		mContext.startActivity(mIntent);
	}
}
