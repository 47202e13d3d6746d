/*
 * Runs the shared base of the book viewer: it reads the launching intent and the book's XML (book,
 * HD book, contents, pages, links), draws pages, overlays the pen layer and coordinates page
 * links, embedded movies, text highlights, music and several download managers. Subclasses must
 * call beginOnCreate, set their layout, then endOnCreate; beginOnConfigurationChanged and
 * endOnConfigurationChanged pair the same way after a rotation. Nearly all per-book state lives in
 * the ViewerState held in mState, including a zero-based mDisplayId from which getCurrentPageNo
 * derives the one-based page number. Playback state is shared through the application's
 * MediaState, which a broadcast receiver registered in onCreate and removed in onDestroy keeps in
 * step with the music bar. Results from the child activities it starts (search, thumbnails, index,
 * links, paint, video player) all return through onActivityResult under one request code and are
 * told apart by result code.
 */
package com.dalvivo.actibook.activity.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalvivo.actibook.activity.ActiBookBaseActivity;
import com.dalvivo.actibook.activity.VideoPlayerActivity;
import com.dalvivo.actibook.api.Viewer;
import com.dalvivo.actibook.api.exception.Viewer_Exception;
import com.dalvivo.actibook.application.AppApplication;
import com.dalvivo.actibook.bgm.broadcast.BgmBroadcastReceiver;
import com.dalvivo.actibook.bgm.entity.BgmInfo;
import com.dalvivo.actibook.bgm.util.BgmUtil;
import com.dalvivo.actibook.component.DisplayInfo;
import com.dalvivo.actibook.component.GoogleAnalyticsTrackerWrapper;
import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.entity.Book;
import com.dalvivo.actibook.entity.Content;
import com.dalvivo.actibook.entity.Link;
import com.dalvivo.actibook.entity.LinkMusic;
import com.dalvivo.actibook.entity.Page;
import com.dalvivo.actibook.entity.PageLink;
import com.dalvivo.actibook.entity.Text;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.maplog.MapLogManager;
import com.dalvivo.actibook.media.entity.MediaState;
import com.dalvivo.actibook.model.BookmarkModel;
import com.dalvivo.actibook.model.PageModel;
import com.dalvivo.actibook.service.CollectiveFileDownloader;
import com.dalvivo.actibook.service.DownloadHelper;
import com.dalvivo.actibook.service.ViewConfigHelper;
import com.dalvivo.actibook.service.asynctask.BGMDownloadTask;
import com.dalvivo.actibook.service.asynctask.DetailPageBitmapDownloadTask;
import com.dalvivo.actibook.service.asynctask.HDPageBitmapDownloadTask;
import com.dalvivo.actibook.service.asynctask.PageMusicDownloadTask;
import com.dalvivo.actibook.service.asynctask.mgr.HttpDownloadManager;
import com.dalvivo.actibook.service.interfaces.BGMDownloadable;
import com.dalvivo.actibook.service.interfaces.CollectiveFileDownloadable;
import com.dalvivo.actibook.service.interfaces.DetailPageBitmapDownloadable;
import com.dalvivo.actibook.service.interfaces.HDPageBitmapDownloadable;
import com.dalvivo.actibook.service.interfaces.PageBitmapDownloadable;
import com.dalvivo.actibook.service.interfaces.PageMusicDownloadable;
import com.dalvivo.actibook.service.interfaces.VideoDownloadable;
import com.dalvivo.actibook.util.AppUtil;
import com.dalvivo.actibook.util.DebugUtil;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.NetworkUtil;
import com.dalvivo.actibook.util.Storage;
import com.dalvivo.actibook.util.StorageUtil;
import com.dalvivo.actibook.util.StringUtil;
import com.dalvivo.actibook.util.ViewUtil;
import com.dalvivo.actibook.util.ViewerUtil;
import com.dalvivo.actibook.util.xmlparser.BookXMLParser;
import com.dalvivo.actibook.util.xmlparser.ContentXMLParser;
import com.dalvivo.actibook.util.xmlparser.LinkXMLParser;
import com.dalvivo.actibook.util.xmlparser.PageLinkXMLParser;
import com.dalvivo.actibook.util.xmlparser.PagesXMLParser;
import com.dalvivo.actibook.util.xmlparser.TextXMLParser;
import com.dalvivo.actibook.viewer.bookmark.BookmarkListActivity;
import com.dalvivo.actibook.viewer.constants.ViewerConstants;
import com.dalvivo.actibook.viewer.help.HelpActivity;
import com.dalvivo.actibook.viewer.index.IndexListActivity;
import com.dalvivo.actibook.viewer.index.ThumbnailListActivity;
import com.dalvivo.actibook.viewer.linklist.LinkListActivity;
import com.dalvivo.actibook.viewer.movie.MovieAreasView;
import com.dalvivo.actibook.viewer.movie.PageEmbedVideoView;
import com.dalvivo.actibook.viewer.movie.PageMovieView;
import com.dalvivo.actibook.viewer.paint.PaintActivity;
import com.dalvivo.actibook.viewer.search.TextSearchActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * abstract viewer.
 * 
 */
public abstract class BaseViewerActivity extends ActiBookBaseActivity implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener, PageBitmapDownloadable, DetailPageBitmapDownloadable,
		HDPageBitmapDownloadable, BGMDownloadable, VideoDownloadable, CollectiveFileDownloadable, PageMusicDownloadable {
	/**
	 * Log tag for DebugUtil and Log calls; some lifecycle logs use the literal class name instead.
	 */
	private final String TAG = "BaseViewerActivity";
	/*** gesture detector */
	protected GestureDetector gestureDetector;

	/**
	 * book music file name
	 * 
	 * Be careful.
	 * Of a book music, the meaning of a path and a file name are not the same. 
	 */
	public String mBookMusicFileName;

	/**
	 * Static, so every viewer instance shares the last AudioManager fetched in
	 * getIntentInfoOnCreate.
	 */
	public static AudioManager mAudioMgr;

	/**
	 * Holds the application context, not this activity, so it can be handed to BgmUtil and the
	 * foreground check without tying them to the activity's lifetime.
	 */
	protected Context context;

	/** music bar */
	protected MusicBar mMusicBar;
	/**
	 * pinch out level
	 */
	protected float pinchOutLevel = 1.0F;
	/** viewer mode */
	protected int mViewerMode;

	/** PageView */
	public BaseImageView mCurrentPageView = null;
	/**
	 * Second page view; cleanAll clears its drawable together with mCurrentPageView.
	 */
	protected SlidePageView mPreviousPageView = null;

	/** Pen bitmap */
	protected Bitmap mCurrentPenBitmap = null;
	/**
	 * Pen overlays for the left and right pages of a spread; getDetailBitmap and getHDBitmap fill
	 * them, and cleanPaintBitmap recycles and nulls them before they are reloaded.
	 */
	protected Bitmap mLeftPenBitmap = null;
	protected Bitmap mRightPenBitmap = null;

	/**
	 * One-based page number last shown; onResume and turnPage update it.
	 */
	public int mPreviousPageNo = 1;
	/**
	 * true unless downloading
	 */
	public boolean mIsAllDownloadCompleted = false;
	/**
	 * download completed flag given by intent
	 */
	private boolean mIsDownloadCompleted = false;

	/**
	 * Parallel arrays describing the links of the current page or spread, rebuilt on each
	 * transitionToLink call and sent to the link list activity.
	 */
	private int[] linkKinds;
	private String[] linkTitles;

	private String[] linkUrls;

	/**
	 * Index titles and their destination pages, in the same order as contents, filled in
	 * beginOnCreate and passed to the search and index activities.
	 */
	private int[] mContentDestPages;
	private String[] mContentTitles;
	/**
	 * Page and content lists are shared through per-book maps on the application, so reopening a
	 * book can reuse parsed lists instead of parsing the XML again.
	 */
	private ArrayList<Page> pages;
	private ArrayList<Content> contents;

	/** connect to GoogleAnalytics API */
	public GoogleAnalyticsTrackerWrapper mTracker = new GoogleAnalyticsTrackerWrapper();

	/**
	 * Search keyword from the launching intent; transitionToViewConfig passes it on so a restarted
	 * viewer repeats the search.
	 */
	private String searchWord;
	/** user ID which is given by caller activity */
	private String userID;
	/**
	 * User and group IDs from the intent are sent only to the open-book analytics events and to
	 * the Viewer built in transitionToViewConfig.
	 */
	private String groupID;

	protected BookmarkModel bookmarkModel;

	/** map log manager */
	public MapLogManager mapLogManager;
	/** local data has error flag */
	protected boolean mIsError = false;

	/** menu key pressed flag */
	private boolean mIsPressedMenuKey = false;

	/**
	 * Set to true just before this viewer opens one of its own child screens, so onPause leaves
	 * background music playing; onActivityResult sets it back to false on return.
	 */
	private boolean isPlayBgm;

	/** collective file downloader */
	private CollectiveFileDownloader mCollectiveFileDownloader = null;
	/** config dialog that use to get spread and rich config */
	private AlertDialog mConfigDialog;

	/**
	 * True while the video-download notice opened by endOnCreate may still need re-showing after a
	 * media error on page 1.
	 */
	private boolean mIsVideoDownloadExistisDialog;
	/**
	 * Dialog IDs understood by onCreateDialog; each is shown through showDialog.
	 */
	private static final int VIDEO_DOWNLOAD_EXISTIS_DIALOG = 0;
	private static final int VIDEO_DOWNLOAD_PATH_NOT_EXISTIS_DIALOG = 1;

	/**
	 * Container of the embedded movie views; initPageMovieAreasView looks it up again after each
	 * layout rebuild.
	 */
	public MovieAreasView mMovieAreasView;
	/** movie state */
	public static boolean mIsVideoPlay = false;

	/** TextHighLight area view */
	public TextHighLightAreasView mTextHighLightAreasView;
	/** page link area view */
	public PageLinkAreasView mPageLinkAreasView;

	protected boolean linkMusicPlayState;

	/**
	 * event position
	 */
	public PointF mStart = new PointF();

	/** download progress bar layout */
	private LinearLayout downloadProgressBarWrapper;
	/** downloading video file map */
	private HashMap<Integer, Boolean> mVideoDownloadingHash;
	/** music path */
	private String mPageMusicPath;
	private String mBookMusicPath;
	/**
	 * Playback positions forwarded to the index and paint activities as extras.
	 */
	private int mPageMusicPos;
	private int mBookMusicPos;

	protected LinkMusic currentLinkMusic;
	protected boolean isNeedUpdateTime;

	/** app application */
	protected AppApplication application;
	private BgmBroadcastReceiver bgmBroadcastReceiver;
	/**
	 * Runs on the thread that created the activity; message 1 hides the download progress bar,
	 * which onCollectiveDownloadCompleted posts because the download callback may arrive on
	 * another thread.
	 */
	private Handler mCollectiveDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				downloadProgressBarWrapper.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * mIsPageLinkMusicPlaying blocks startPageMusicIfMusicExists while it is true;
	 * mIsPageMusicPlaying keeps bgmDownloaded from restarting music over page music.
	 */
	public boolean mIsPageLinkMusicPlaying = false;
	private boolean mIsPageMusicPlaying = false;
	/** download process listener */
	private DownloadProcessListener mDownloadProcessListener = null;
	/** view config listener */
	private ViewConfigListener mViewConfigListener = null;
	/** called class name */
	private String mCalledClassName = "";
	/**
	 * Set in onStart and onStop; read by other classes through isStop().
	 */
	protected boolean isStop;
	/** viewer state */
	public ViewerState mState = new ViewerState();

	/**
	 * Runs before the subclass calls beginOnCreate: it clears the shared media state so playback
	 * from a previously opened book is not taken as current, then links a new broadcast receiver
	 * to that state. The receiver registered here is unregistered in onDestroy; keep the two calls
	 * paired.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("BaseViewerActivity","onCreate");

		context=getApplicationContext();

		application = (AppApplication)getApplication();

		application.getMediaState().reset();

		bgmBroadcastReceiver = new BgmBroadcastReceiver();

		bgmBroadcastReceiver.setBgmState(application.getMediaState());

		IntentFilter filter = new IntentFilter();

		filter.addAction("com.dalvivo.actibook.updateui");

		registerReceiver(bgmBroadcastReceiver, filter);
	}

	/**
	 * Initialize variable with intent's data from bookstand.
	 * @param intent
	 */
	private void getIntentInfoOnCreate(Intent intent) {
		// The caller's class name arrives under a fixed extra key; when it contains "activity"
		// only the simple name after the last dot is kept, so an extra of "pkg.activity.ShelfView"
		// becomes "ShelfView", and a missing or other value falls back to "BookShelfActivity".
		mCalledClassName = intent.getStringExtra("BookShelfActivity");
		if (mCalledClassName != null && mCalledClassName.contains("activity")) {
			mCalledClassName = mCalledClassName.substring(mCalledClassName.lastIndexOf(".") + 1);
		} else {
			mCalledClassName = "BookShelfActivity";
		}

		/** config view flag */
		mState.mIsConfigView = intent.getBooleanExtra("is_config_view", false);
		/** menu display flag */
		mState.mIsVisibleMenu = intent.getBooleanExtra("is_display_menu", false);
		// mStorage must be built here, before the cache-cleaning thread and beginOnCreate use it
		// to resolve cache paths; a missing book_path yields a Storage rooted at the empty string.
		mState.mBookId = intent.getStringExtra("book_id");
		mState.mBookCsid = intent.getIntExtra("book_csid", AppConstants.DEFAULT_CSID);
		mState.mIsDownloadMode = intent.getBooleanExtra("is_download_mode", false);
		String cacheDir = intent.getStringExtra("book_path");
		mState.mStorage = new Storage(cacheDir == null ? "" : cacheDir);

		// A viewer reopened by transitionToViewConfig carries is_config_view, which skips this
		// background deletion so the cache built by the previous viewer stays.
		if (!mState.mIsConfigView) {
			new Thread() {
				@Override
				public void run() {
					/** delete caches except cover */
					deleteAllFilesExceptCoverAndXml();
				}
			}.start();
		}

		mState.mBookUrl = intent.getStringExtra("book_url");
		// initViewerState resets mState and reads is_sd_card from preferences, so the SD-card flag
		// set further down can only turn it off.
		initViewerState();
		userID = intent.getStringExtra("userID");
		groupID = intent.getStringExtra("groupID");
		/** current page no */
		mState.mDisplayId = intent.getIntExtra("index", 0);

		// mIsAllDownloadCompleted keeps its current value when the extra is absent, while
		// mIsDownloadCompleted falls back to false; the two flags therefore differ only when the
		// intent has no such extra.
		if (intent.hasExtra("is_download_completed")) {
			mIsAllDownloadCompleted = intent.getBooleanExtra("is_download_completed", false);
		}

		mIsDownloadCompleted = intent.getBooleanExtra("is_download_completed", false);

		mState.mAuthorString = intent.getStringExtra("author_string");
		mState.mIsDrm = intent.getBooleanExtra("is_drm", false);
		mState.mDisplayInfo = new DisplayInfo(this, AppInfo.getStatusBarHeight());
		mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		mVideoDownloadingHash = new HashMap<Integer, Boolean>();
		// External storage that is not mounted switches off SD-card use for this session
		// regardless of the stored preference.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mState.mIsSDCard = false;
		}
		mState.mIsSpread = intent.getBooleanExtra("is_spread", false);
		// Rich mode comes only from the default preferences, written by updateViewConfig; spread
		// mode comes from the intent instead.
		mState.mIsRich = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_rich", false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		BgmUtil.clear(context);
		application.getMediaState().reset();
		getIntentInfoOnCreate(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		DebugUtil.i(TAG, "onRestart");
	}

	/**
	 * Runs after beginOnCreate and endOnCreate on first launch. mIsError shows the failure dialog
	 * instead of loading anything else; otherwise it resolves the book music path, clears the
	 * global stop flag, reloads bookmarks and starts the collective downloader through
	 * setDownloadProgressBar when the book is not fully downloaded.
	 */
	@Override
	public void onStart() {
		Log.i("BaseViewerActivity","onStart");
		super.onStart();
		isStop = false;

		// Tracking Session Start by Google AnalyticsV2
		EasyTracker.getInstance(this).activityStart(this);

		if (mIsError) {
			showFileNotFoundDialog();
		} else {
			String bookMusicFilePath = mState.mStorage.getCacheSystemPath(mBookMusicFileName);
			mBookMusicPath = FileCache.replaceSystemFileName(bookMusicFilePath);

			ViewerState.mIsStopped = false;

			// Get BookMark Info
			bookmarkModel = BookmarkModel.getInstance(this);
			mState.mBookmarks = bookmarkModel.getBookmarks(mState.mBookId, mState.mBookCsid);

			/** initialize download progress bar */
			setDownloadProgressBar();

			// A menu requested by the intent is shown only here, after setDownloadProgressBar, so
			// the progress bar wrapper it animates already exists.
			if (mState.mIsVisibleMenu) {
				displayOrHideMenuAndNavigation();
			}
		}

	}

	/**
	 * beginning OnCreate
	 */
	protected void beginOnCreate(Intent intent) {
		TextSearchActivity.matchTexts.clear();
		TextSearchActivity.searchWordText = null;

		TextSearchActivity.choiceText = -1;

		gestureDetector = new GestureDetector(this, this);

		getIntentInfoOnCreate(intent);

		Log.d(TAG, "beginOnCreate");

		/**
		 * read ibook.xml and ibook_hd.xml
		 */
		String bookFilePath = mState.mStorage.getCachePath("ibook.xml");
		String hdBookFilePath = mState.mStorage.getCachePath("ibook_hd.xml");

		// Every remote URI is the book URL plus a file name plus mAuthorString appended as a
		// suffix; the parser is given both this URI and the local cache path.
		String bookUri = mState.mBookUrl + "ibook.xml" + mState.mAuthorString;
		BookXMLParser bookParser = new BookXMLParser(bookUri);
		ArrayList<Book> bookList = bookParser.parse(bookFilePath, mState.mKey, mState.mIsDrm);

		// An empty or null parse leaves mState.mBook unset, and the tracker start and page-count
		// parse below read it.
		if (null != bookList && bookList.size() > 0) {
			mState.mBook = bookList.get(0);
			mState.mBook.setId(mState.mBookId);
			application.getBookListMap().put(mState.mBookId, bookList);
			mBookMusicFileName = mState.mBook.getBookMusicFileName();
		}

		String hdBookUri = mState.mBookUrl + "ipad/ibook.xml" + mState.mAuthorString;
		BookXMLParser hdbookParser = new BookXMLParser(hdBookUri);
		ArrayList<Book> hdBooklist = hdbookParser.parse(hdBookFilePath, mState.mKey, mState.mIsDrm);
		// A missing HD book becomes an empty Book so HD tile counts and getZoomhdFolder have an
		// object to read.
		mState.mHDBook = null == hdBooklist ? new Book() : hdBooklist.get(0);
		mState.mHDBook.setId(mState.mBookId);

		mState.mHDDivPerPageArray = ViewerUtil.calculateHDImageCount(mState.mHDBook);

		// Runs after both books are parsed because initPageSize and the HD tile counts read them.
		mState.initPageSize();

		/** initialize ga tracker id */
		mTracker.start(mState.mBook.getGAID(), this, mState.mBook.isShouldAnalytics(), !mState.mIsConfigView,
				mState.mBookUrl, true);

		Map<String, ArrayList<Content>> contentListMap = application.getContentListMap();

		// Contents parsed once are kept in the application map under the book ID, so the next open
		// of the same book skips the XML parse.
		if (contentListMap.containsKey(mState.mBookId)) {
			contents = contentListMap.get(mState.mBookId);
		}

		if (null == contents) {

			String contentUri = mState.mBookUrl + "icontent.xml" + mState.mAuthorString;
			ContentXMLParser contentXMLParser = new ContentXMLParser(contentUri);
			String contentFilePath = StorageUtil.getCachePath(mState.mBookId, mState.mBookCsid,
					"icontent.xml");
			contents = contentXMLParser.parse(contentFilePath, mState.mKey, mState.mIsDrm);

			contentListMap.put(mState.mBookId, contents);
		}

		// Titles and destination pages are copied into plain arrays because they are sent as
		// intent extras.
		mContentTitles = new String[contents.size()];
		mContentDestPages = new int[contents.size()];

		/** set page index */
		for (int i = 0; i < contents.size(); i++) {
			mContentTitles[i] = contents.get(i).getTitle();
			mContentDestPages[i] = contents.get(i).getDestPage();
		}

		Map<String, ArrayList<Page>> pagesListMap = ((AppApplication) getApplication()).getPagesListMap();
		if (contentListMap.containsKey(mState.mBookId)) {
			pages = pagesListMap.get(mState.mBookId);
		}

		// A cached list that is null or empty triggers a fresh parse of pages.xml, and the result
		// is stored back under the book ID even when empty.
		if (null == pages||0==pages.size()) {

			String pageUri = mState.mBookUrl + "pages.xml" + mState.mAuthorString;
			PagesXMLParser pagesParser = new PagesXMLParser(pageUri);
			String pagesFilePath = StorageUtil.getCachePath(mState.mBookId, mState.mBookCsid,
					"pages.xml");
			pages = pagesParser.parse(pagesFilePath, mState.mKey, mState.mIsDrm);

			pagesListMap.put(mState.mBookId, pages);
		}

		mState.setPages(pages);

		// The page count is the book's total attribute parsed as an integer; a non-numeric value
		// makes Integer.parseInt throw.
		mState.mPageCount = Integer.parseInt(mState.mBook.getTotal());

		// RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, so decoded pages take half the
		// memory; inPurgeable lets older platforms release the pixel data.
		mState.mOpt.inPreferredConfig = Bitmap.Config.RGB_565;
		mState.mOpt.inPurgeable = true;
		int pageNo = intent.getIntExtra("page_no", -1);
		searchWord = intent.getStringExtra("search_keyword");
		mapLogManager = new MapLogManager(this, !mState.mIsConfigView, mState.mBookUrl, true);
		// Open-book events go either to the map log or to analytics, chosen by the state's log
		// destination; a viewer rebuilt for a config change logs nothing.
		if (!mState.mIsConfigView) {
			switch (mState.getLogDestination()) {
			case ViewerState.MAP_LOG:
				mapLogManager.trackOpenBookEvent(mState, userID, groupID);
				break;
			case ViewerState.GOOGLE_LOG:
				mTracker.trackPageView("/android_" + mState.mBookId + "_book");
				mTracker.trackBookView(mState.mBookUrl);
				// Google Analytics
				mTracker.trackOpenBookEvent(mState.mBook.getTitle(), userID, groupID, mState.mBook.getIsHavingCover(),
						mState.mBook.getToRight());
				break;
			default:
				break;
			}
		}

		// With a keyword and search support, a missing page_no opens the search screen; a given
		// page_no jumps there and runs the search in place, logging the search and the page turn
		// around it.
		if (searchWord != null && !searchWord.equals("")) {
			if (mState.mBook.isSearchTool()) {
				TextSearchActivity.searchWordText = searchWord;
				if (pageNo < 0) {
					transitionToTextSearch(true);
				} else {
					mState.mDisplayId = pageNo;

					if (!mState.mIsConfigView) {
						switch (mState.getLogDestination()) {
						case ViewerState.MAP_LOG:
							mapLogManager.trackSearchEvent(mState.mBookUrl, mState.mBook.getHL(), searchWord);
							break;
						case ViewerState.GOOGLE_LOG:
							mTracker.trackSearchEvent(searchWord);
							break;
						default:
							break;
						}
					}

					doSearch();

					if (!mState.mIsConfigView) {
						switch (mState.getLogDestination()) {
						case ViewerState.MAP_LOG:
							mapLogManager.trackTurnPageAfterSearchEvent(mState.mBookUrl, mState.mBook.getHL(),
									searchWord, mState.getCurrentPageNo());
							break;
						case ViewerState.GOOGLE_LOG:
							mTracker.trackTurnPageAfterSearchEvent(searchWord, mState.getCurrentPageNo());
							break;
						default:
							break;
						}
					}
				}
			}
		} else if (pageNo >= 0) {
			mState.mDisplayId = pageNo;
		}

		// Clamps the position into the book: with 20 pages an mDisplayId of 25 (page 26) becomes
		// 19 (page 20), and a negative one becomes 0.
		if (mState.getCurrentPageNo() > mState.mPageCount) {
			mState.mDisplayId = mState.mPageCount - 1;
		} else if (mState.mDisplayId < 0) {
			mState.mDisplayId = 0;
		}

		if (!mState.mIsConfigView) {
			trackTurnPageEvent(mState.getCurrentPageNo());
		}

		// Cleared once the first open is handled, so later code treats this as a normal viewer
		// until transitionToViewConfig sets it again.
		mState.mIsConfigView = false;
	}

	/**
	 * ending OnCreate
	 */
	protected void endOnCreate() {
		initNavigationBar();

		initMenuBar();

		/**
		 * 初始化底部工具栏UI
		 */
		initMusicBar();

		initPageLinkAreasView();

		initPageMovieAreasView();

		initTextHightLightAreasView();

		// getVideoPageNoIfVideoExists returns -1 when no downloadable video is found, so this
		// opens the player only for a real video page.
		if (-1 < getVideoPageNoIfVideoExists(mState.getCurrentPageNo(), AppConstants.COURSE_NONE)) {
			transitionToVideoPlayerIfVideoExists(mState.getCurrentPageNo(), AppConstants.COURSE_NONE);
		}

		/** render current page */
		showCurrentPage();

		/** scroll page text highlight */
		mTextHighLightAreasView.scrollTextHighLight();
		/** scroll page link */
		mPageLinkAreasView.scrollPageLink();
		/** scroll page movie */
		mMovieAreasView.scrollPageMovie();

		if ((0 < getVideoCount()) && (1 == mState.getCurrentPageNo()) && !mIsAllDownloadCompleted) {
			// With neither internal storage nor a mounted SD card there is nowhere to save videos,
			// so a different message is shown and the re-show flag stays false.
			if (!mState.mStorage.isExistInternalStorage() && !mState.mStorage.isSDCardMounted()) {
				showDialog(VIDEO_DOWNLOAD_PATH_NOT_EXISTIS_DIALOG);
			} else {
				showDialog(VIDEO_DOWNLOAD_EXISTIS_DIALOG);
				mIsVideoDownloadExistisDialog = true;
			}
		}

		String bookMusicPath = mState.getBookMusicPath();

		File file = new File(bookMusicPath);

		// Book music is queued for download only when its cached file is missing; bgmDownloaded is
		// the callback once it arrives.
		if (!file.exists()) {
			BGMDownloadTask bgmTask = new BGMDownloadTask(this, mBookMusicFileName, mState.mBookUrl, mState.mBookId,
					mState.mStorage, mState.mAuthorString, mState.mKey, mState.mIsDrm);
			mState.mBGMDownloadManager.addTask(bgmTask);
		}

	}
	/** 设置全局配置属性 */
	public void beginOnConfigurationChanged() {
		DebugUtil.i(TAG, "beginOnConfigurationChanged...");

		mState.mDisplayInfo = new DisplayInfo(this, AppInfo.getStatusBarHeight());

		mMovieAreasView.onConfigurationChanged();

		ViewUtil.cleanupView(findViewById(AppInfo.getIdIdentifier("layout_main")));

		System.gc();
	}

	/**
	 * whether BaseViewerActivity is stopped
	 * 
	 * @return
	 */
	public boolean isStop() {
		return isStop;
	}

	/**
	 * Rebuilds every overlay for the new layout, redraws the page and restarts the downloader if
	 * needed.
	 */
	public void endOnConfigurationChanged() {
		DebugUtil.i(TAG, "endOnConfigurationChanged...");
		mPageLinkAreasView.init(this, mState.mIsDownloadMode);

		initPageMovieAreasView();

		mTextHighLightAreasView.init(this);

		initNavigationBar();

		initMusicBar();

		showCurrentPage();

		setDownloadProgressBar();

		displayOrHideMenuAndNavigation();

		// Keeps the user's zoom across rotation: with a saved scale of 2.0 and a new default of
		// 0.8, the view is scaled by 2.0 / 0.8 = 2.5 about its centre; a saved value of 0 or one
		// not above the new default leaves the fitted scale.
		if (mState.mPrePostScale != 0 && getDefaultPostScale(mState.mPageSize) < mState.mPrePostScale) {
			mCurrentPageView.postScaleOriginCenter(mState.mPrePostScale / getDefaultPostScale(mState.mPageSize));
			mState.mPrePostScale = 0;
		}

		mPageLinkAreasView.displayPageLink(mState.getCurrentPageNo(), true);
		mMovieAreasView.displayMovie(mState.getCurrentPageNo(), true);
		mTextHighLightAreasView.displayTextHighLight(mState.getCurrentPageNo(), true);

		// mShowMarks is false when transitionToPaint has just left, which skips the bookmark drop
		// animation once; it is set back to true at the end.
		if (mState.isBookmarked() && mState.mShowMarks) {
			showBookmark(400);
		}

		resetDownloadProgressBar();

		mState.mShowMarks = true;
	}

	/**
	 * 触摸事件监听，分发触屏事件TouchEvent
	 */
	public boolean onTouchEvent(MotionEvent motionEvent) {
		return super.onTouchEvent(motionEvent);
	}


	/**
	 * mState.init runs first and may reset fields, so the display info and SD-card flag are set
	 * after it.
	 */
	public void initViewerState() {
		mState.init(this);

		mState.mDisplayInfo = new DisplayInfo(this, AppInfo.getStatusBarHeight());

		mState.mIsSDCard = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_sd_card", false);
	}

	/**
	 * 初始化页面链接
	 */
	private void initPageLinkAreasView() {
		mPageLinkAreasView = new PageLinkAreasView(this);
		mPageLinkAreasView.init(this, mState.mIsDownloadMode);
	}

	/**
	 * 初始化页面电影
	 */
	private void initPageMovieAreasView() {
		if (mMovieAreasView != null) {
			mMovieAreasView.hidePageMovie();
			mMovieAreasView.destroyDrawingCache();
			mMovieAreasView = null;
		}
		mMovieAreasView = (MovieAreasView) findViewById(AppInfo.getIdIdentifier("VideoViews"));
		mMovieAreasView.init(this);
	}

	private void initTextHightLightAreasView() {
		mTextHighLightAreasView = new TextHighLightAreasView(this);
		mTextHighLightAreasView.init(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DebugUtil.i(TAG, "onConfigurationChanged");

		AppConstants.ON_CONFIG_CHANGED = "true";

		mState.mPrePostScale = 0;
		if (!mState.isMinScale()) {
			mState.mPrePostScale = mCurrentPageView.getCurrentScale();
		}
	}

	/**
	 * 分发和处理Key事件
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The menu key toggles the menu on key-down and consumes the matching key-up through
		// mIsPressedMenuKey, so a key-up alone never reaches the base class while a toggle is in
		// progress.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			int action = event.getAction();
			if (mIsPressedMenuKey) {
				if (action == KeyEvent.ACTION_UP && mIsPressedMenuKey) {
					mIsPressedMenuKey = false;
					return true;
				}
			} else if (action == KeyEvent.ACTION_DOWN) {
				if (!mState.mIsVisibleMenu) {
					mState.mIsVisibleMenu = true;
				} else {
					mState.mIsVisibleMenu = false;
				}
				displayOrHideMenuAndNavigation();
				mIsPressedMenuKey = true;
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 触摸屏事件监听
	 */
	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onStop() {
		Log.i("BaseViewerActivity","onStop");
		super.onStop();
		isStop = true;

		// Tracking Session Stop by Google AnalyticsV2
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Stops every download without destroying the managers: the collective downloader first saves
	 * its file count, each manager's pending tasks are deleted, and the static stop flag makes
	 * late download callbacks ignore their results.
	 */
	public void stopDownloadTasks() {
		saveDownloadFileCountAndClearCollectiveFileDownloader();
		mState.mPageBitmapDownloadManager.deleteTasks();
		mState.mDetailPageBitmapDownloadManager.deleteTasks();
		mState.mHDPageBitmapDownloadManager.deleteTasks();
		mState.mBGMDownloadManager.deleteTasks();

		mState.mVideoThumDownloadManager.deleteTasks();
		mState.mVideoDownloadManager.deleteTasks();
		mState.mPageMusicDownloadManager.deleteTasks();
		ViewerState.mIsStopped = true;
		mCollectiveFileDownloader = null;
	}

	/**
	 * Builds page-music info for the current page; unlike getPageMusicInfo it is returned even
	 * when the path is blank.
	 */
	public BgmInfo getCurrentBgmInfo() {
		BgmInfo pageMusicInfo = new BgmInfo();
		pageMusicInfo.setBookId(mState.mBookId);
		pageMusicInfo.setPageNo(mState.getCurrentPageNo());
		pageMusicInfo.setType(ViewerConstants.PAGE_MUSIC_TYPE);
		pageMusicInfo.setPath(mState.getPageMusicPath(-1));
		return pageMusicInfo;
	}

	@Override
	public void onResume() {
		Log.i("BaseViewerActivity","onResume");
		super.onResume();
		mState.mIsBackKeyPushed = false;

		if (application.getMediaState().getMediaType() == ViewerConstants.PAGE_LINK_VIDEO_TYPE) {
			if (mMovieAreasView != null) {
				mMovieAreasView.onResume();
			}
		} else if (application.getMediaState().getMediaType() == ViewerConstants.PAGE_LINK_MUSIC_TYPE
				|| application.getMediaState().getMediaType() == ViewerConstants.LINK_MUSIC_TYPE) {
			if ((!mState.isPortrait().booleanValue()) && mState.mIsSpread) {
				if (application.getMediaState().getPageNo() == mState.getSpreadLeftPageNo(mState.getCurrentPageNo())
						|| application.getMediaState().getPageNo() == mState.getSpreadRightPageNo(mState
								.getCurrentPageNo())) {
					mMusicBar.show();
					if (!application.getMediaState().isPlaying()) {
						playBookOrPageMusic();
					}
				} else {
					playBookOrPageMusic();
				}
			} else {
				if (application.getMediaState().getPageNo() == mState.getCurrentPageNo()) {
					mMusicBar.show();
					if (!application.getMediaState().isPlaying()) {
						playBookOrPageMusic();
					}
				} else {
					playBookOrPageMusic();
				}
			}
		} else {
			if (mMovieAreasView != null && !mMovieAreasView.isPageMoviePlaying()) {
				playBookOrPageMusic();
			}
		}
		mPreviousPageNo = mState.getCurrentPageNo();
	}

	@Override
	public void onPause() {
		Log.i("BaseViewerActivity","onPause");
		super.onPause();
		// The config dialog is dismissed here so it does not outlive the paused activity.
		if (mConfigDialog != null && mConfigDialog.isShowing()) {
			mConfigDialog.dismiss();
		}

		// Music pauses unless this viewer is only opening one of its own child screens; link music
		// also clears its playing flag so onResume knows to restart it.
		if (!isPlayBgm) {

			BgmUtil.pause(context);

			if (application.getMediaState().getMediaType() == ViewerConstants.PAGE_LINK_MUSIC_TYPE
					|| application.getMediaState().getMediaType() == ViewerConstants.LINK_MUSIC_TYPE) {
				application.getMediaState().setPlaying(false);
				mMusicBar.onPause();
			}

		}

		if (mMovieAreasView != null) {
			mMovieAreasView.onPause();
		}
	}

	@Override
	public void onBackPressed() {
		BgmUtil.stopService(context);
		
		mState.mIsBackKeyPushed = true;
		TextSearchActivity.matchTexts = new ArrayList<Text>();
		TextSearchActivity.searchWordText = "";
		AppConstants.LINK_MUSIC_PLAYING = false;
		stopDownloadTasks();
		finish();
	}

	/**
	 * Saves the collective downloader's progress count before stopping it, and only when it is
	 * still downloading; an idle downloader is left in place.
	 */
	public void saveDownloadFileCountAndClearCollectiveFileDownloader() {
		if (null != mCollectiveFileDownloader && mCollectiveFileDownloader.isDownloading()) {
			mCollectiveFileDownloader.saveDownloadFileCount();
			mCollectiveFileDownloader.stopDownload();
			mCollectiveFileDownloader = null;
		}
	}

	@Override
	protected void onDestroy() {
		Log.i("BaseViewerActivity","onDestroy");
		// A viewer replaced by transitionToViewConfig skips cache deletion and keeps the music
		// service running for the new viewer.
		if (!mState.mIsConfigView) {
			deleteAllFilesExceptCoverAndXml();
			/** delete event unique number */
			PreferenceManager.getDefaultSharedPreferences(this).edit().remove("EventUniqueNumber")
					.commit();

			BgmUtil.stopService(context);

			if (mMusicBar != null) {
				mMusicBar.onDestroy();
			}
		}

		// transitionToViewConfig records the download service hash before starting the next
		// viewer; managers are torn down only when no hash was recorded or it still matches the
		// current service.
		if (mState.mDownloadServiceHashCode == 0
				|| mState.mDownloadServiceHashCode == HttpDownloadManager.getDownloadServiceHashCode()) {
			cleanAll();
		}
		mTracker.stop();
		if (mapLogManager != null) {
			mapLogManager.cancel();
		}
		mState.onDestroy();
		// Pairs with registerReceiver in onCreate; it runs before super.onDestroy.
		unregisterReceiver(bgmBroadcastReceiver);
		super.onDestroy();

	}

	/**
	 * Book music finished downloading: the path is re-resolved and playback starts only while the
	 * app is in front and neither page music nor a page movie is playing; results after a stop or
	 * back press are ignored.
	 */
	public void bgmDownloaded(Boolean result) {
		if ((!ViewerState.mIsStopped) && (!mState.mIsBackKeyPushed)) {
			String bookMusicFilePath = mState.mStorage.getCacheSystemPath(mBookMusicFileName);
			mBookMusicPath = FileCache.replaceSystemFileName(bookMusicFilePath);

			if (AppUtil.isAppOnForeground(context)&& !mIsPageMusicPlaying && !mMovieAreasView.isPageMoviePlaying()) {
				playBookOrPageMusic();
			}
		}
	}

	/**
	 * callback for video download
	 * @param result
	 * @param videoPageNo
	 */
	public void videoDownloaded(Boolean result, int videoPageNo) {
		// The player opens only when the downloaded video belongs to a page now on screen, either
		// page of the current spread.
		if ((!ViewerState.mIsStopped) && result) {
			if ((videoPageNo == mState.getSpreadLeftPageNo(mState.getCurrentPageNo()))
					|| (videoPageNo == mState.getSpreadRightPageNo(mState.getCurrentPageNo()))) {
				transitionToVideoPlayer(videoPageNo);
			}
		}
	}

	/**
	 * callback for page music
	 * @param result
	 * @param musicPageNo
	 */
	public void pageMusicDownloaded(Boolean result, int musicPageNo) {
		// In landscape spread either visible page may own the music; otherwise it must be the
		// current page. startPageMusicIfMusicExists then finds the cached file and plays it.
		if (result && !ViewerState.mIsStopped&& (!mState.mIsBackKeyPushed)) {
			if (mState.isLandscape().booleanValue() && mState.mIsSpread) {
				if ((musicPageNo == mState.getSpreadLeftPageNo(mState.getCurrentPageNo()))
						|| (musicPageNo == mState.getSpreadRightPageNo(mState.getCurrentPageNo()))) {
					startPageMusicIfMusicExists(musicPageNo, AppConstants.COURSE_NONE);
				}
			} else {
				if (musicPageNo == mState.getCurrentPageNo()) {
					startPageMusicIfMusicExists(musicPageNo, AppConstants.COURSE_NONE);
				}
			}
		}
	}

	/** callback by other activity */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		DebugUtil.i(TAG, "onActivityResult");
		isPlayBgm = false;

		if (requestCode == ViewerConstants.REQUEST_CODE_COMMON) {
			if (resultCode == ViewerConstants.RESULT_TRANSITION_TO_INDEX) {
				isPlayBgm = true;
				transitionToIndex();
			} else if (resultCode == ViewerConstants.RESULT_RETURN_FROM_LINK_VIDEO_NOT_FNISH) {
				showDownloadingNowContentsNotUseDialog();
			} else if (resultCode == ViewerConstants.RESULT_RETURN_FROM_LINK_VIDEO_FNISH) {
				// A finished link video replays in the full player; pen bitmaps, page links and
				// movies are released first, and the flag clears any existing player instance
				// above this one.
				cleanPaintBitmap();
				mPageLinkAreasView.destroyPageLink();

				mMovieAreasView.hidePageMovie();

				Intent videoIntent = new Intent(this, VideoPlayerActivity.class);
				int videoPageNo = intent.getIntExtra("video_page_no", 0);
				String videoFilePath = intent.getStringExtra("video_file_path");

				videoIntent.putExtra("book_id", mState.mBookId);
				videoIntent.putExtra("page_no", videoPageNo);
				videoIntent.putExtra("video_file_path", videoFilePath);
				videoIntent.putExtra("total", mState.mPageCount);
				videoIntent.putExtra("pre_page_no", mState.getCurrentPageNo());
				videoIntent.putExtra("is_to_right", mState.isToRight().booleanValue());
				videoIntent.putExtra("is_spread", mState.mIsSpread);
				videoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(videoIntent, ViewerConstants.REQUEST_CODE_COMMON);
			} else if (resultCode == ViewerConstants.RESULT_TRANSITION_TO_THUMBNAIL) {
				isPlayBgm = true;
				transitionToThumbnail();
			} else if (resultCode == ViewerConstants.RESULT_RETURN_FROM_VIDEO_PLAYER) {
				int prePageNo = intent.getIntExtra("pre_page_no", -1);
				int pageNo = intent.getIntExtra("index", -1);

				// The player returns a one-based page number, so it is stored as a zero-based
				// display index; a missing extra of -1 gives -2.
				mState.mDisplayId = pageNo - 1;
				int course = intent.getIntExtra("course", AppConstants.COURSE_NONE);

				// Only a real page change is logged, and the new page may itself have a video to
				// open.
				if (prePageNo != pageNo) {
					trackTurnPageEvent(pageNo);
					mTracker.trackPageView("/android_" + mState.mBookId
							+ "_page" + pageNo);
					transitionToVideoPlayerIfVideoExists(mState.getCurrentPageNo(), course);
				}

				if (mMovieAreasView != null) {
					mMovieAreasView.hidePageMovie();
				}

				showCurrentPage();
				if (mMovieAreasView != null) {
					mMovieAreasView.displayMovie(mState.getCurrentPageNo());
				}
				if (prePageNo != pageNo) {
					mCurrentPageView.trackZoomInMovingEvent();
				}
			}
			else if (resultCode == ViewerConstants.RESULT_VIDEO_PLAYER_MEDIA_ERROR_OCCURRED) {
				int videoPageNo = intent.getIntExtra("video_page_no", -1);
				// After a media error in a fully downloaded book, the server is asked for the
				// video: a 404 shows a not-found message, any other status deletes the local copy
				// and queues a fresh download. Network exceptions are only printed.
				if (mIsAllDownloadCompleted) {
					String videoFileName = getVideoFileName(videoPageNo);
					HttpGet get = new HttpGet(mState.mBookUrl + "system" + "/" + videoFileName
							+ mState.mAuthorString);
					DefaultHttpClient client = new DefaultHttpClient();
					HttpResponse response;
					try {
						response = client.execute(get);
						int statusCode = response.getStatusLine().getStatusCode();
						if (HttpStatus.SC_NOT_FOUND == statusCode) {
							showVideoNotFoundDialog();
						} else {
							FileCache.deleteFile(FileCache.replaceSystemFileName(mState.mStorage.getSDCardMoviePath(
									mState.mBookId, mState.mBookCsid, videoFileName)));
							mState.startDownloadVideoTask(videoPageNo, null, null);
							showVideoDownloadingNowDialog();
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					if (mState.mStorage.isSDCardMounted()) {
						if (mVideoDownloadingHash.containsKey(videoPageNo)) {
							showVideoDownloadingNowDialog();
						}
					} else {
						if (mState.mStorage.isExistInternalStorage()) {
							showVideoDownloadingNowDialog();
						} else {
							showNotSDCardDialog();
						}
					}
				}

				// The video-download notice shown on page 1 is dismissed and shown again, once,
				// after the first media error.
				if (mIsVideoDownloadExistisDialog && (1 == mState.getCurrentPageNo())) {
					dismissDialog(VIDEO_DOWNLOAD_EXISTIS_DIALOG);
					showDialog(VIDEO_DOWNLOAD_EXISTIS_DIALOG);
					mIsVideoDownloadExistisDialog = false;
				}
			} else if (resultCode == ViewerConstants.RESULT_RETURN_FROM_TEXTSEARCH) {
				isPlayBgm = true;
				// When the search screen was left with back, the current index is written into the
				// returned intent; otherwise the chosen highlight is applied.
				if (TextSearchActivity.isBackPressed) {
					intent.putExtra("index", mState.mDisplayId);
				} else {
					mTextHighLightAreasView.setChoiceTextHighLight(intent.getIntExtra("choice_highlight", -1));
				}
			} else if (resultCode == ViewerConstants.RESULT_RETURN_LINK_SOUND) {
				if (mMovieAreasView != null) {
					// Link sound returned: every embedded movie whose file is cached, in a fully
					// downloaded book, is stopped and shown paused with its thumbnail.
					int count = mMovieAreasView.getChildCount();
					if (count != 0) {
						for (int i = 0; i < count; i++) {
							PageMovieView layout = (PageMovieView) mMovieAreasView.getChildAt(i);

							if (null != layout) {
								PageEmbedVideoView videoView = layout.getVideoView();
								PageLink linkPageMovie = layout.getMovieLink();
								if (videoView != null) {
									String mMoviePath = mState.mStorage.getSDCardMoviePath(mState.mBookId,
											mState.mBookCsid, linkPageMovie.getUrl());
									if (FileCache.isExists(mMoviePath) && mIsAllDownloadCompleted) {

										layout.setVideoThumbnail(
												layout.getMovieLink().getW(),
												layout.getMovieLink().getH());
										layout.stop();
										layout.displayPauseMaskLayout();
									}
								}
							}
						}
					}
				}
			} else if (resultCode == ViewerConstants.RESULT_BACK_FROM_FULL_SCREEN_VIDEO) {

				backFromFullScreenVideo(intent);

			}
		}
	}

	private void backFromFullScreenVideo(Intent intent) {
		// Restores position and playing state from the full-screen player only when it returns to
		// the page still on screen; otherwise the returned state is dropped.
		PageLink pageMovie = intent.getParcelableExtra("movie_link");
		MediaState temp_ms = (MediaState) intent.getParcelableExtra("media_state");
		if (temp_ms.getPageNo() == mState.getCurrentPageNo()) {
			application.getMediaState().setCurrentPosition(temp_ms.getCurrentPosition());
			application.getMediaState().setPlaying(temp_ms.isPlaying());
			mMovieAreasView.backFromFullScreen(pageMovie);
		}
	}

	/**
	 * 停止内嵌影片
	 */
	public void stopEmbededMovie() {
		DebugUtil.i(TAG, "stopEmbededMovie...");
		if (mMovieAreasView != null) {
			int count = mMovieAreasView.getChildCount();
			if (count != 0) {
				for (int i = 0; i < count; i++) {
					PageMovieView layout = (PageMovieView) mMovieAreasView.getChildAt(i);
					if (null != layout) {
						PageEmbedVideoView videoView = layout.getVideoView();
						PageLink linkPageMovie = layout.getMovieLink();

						if (videoView != null) {
							String mMoviePath = mState.mStorage.getSDCardMoviePath(mState.mBookId, mState.mBookCsid,
									linkPageMovie.getUrl());
							if (FileCache.isExists(mMoviePath) && videoView.isPlaying()) {
								layout.setVideoThumbnail(layout.getMovieLink().getW(), layout.getMovieLink().getH());

								layout.stop();
								layout.displayPauseMaskLayout();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * May be called off the main thread, so hiding the progress bar is posted to the handler. The
	 * listener named in the intent then records completion, and the current page's video and the
	 * movie players start now that files exist.
	 */
	public void onCollectiveDownloadCompleted() {
		mCollectiveDownloadHandler.post(new Runnable() {
			public void run() {
				Message msg = mCollectiveDownloadHandler.obtainMessage();
				msg.what = 1;
				Bundle data = new Bundle();
				data.putString("Visibility", "GONE");
				msg.setData(data);
				msg.sendToTarget();
			}
		});
		mIsAllDownloadCompleted = true;
		createDownloadProcessListener(getIntent());
		if (null != mDownloadProcessListener) {
			mDownloadProcessListener.setContext(this);
			mDownloadProcessListener.onDownloadCompleted(mState.mBookId, mState.mBookCsid);
		}

		transitionToVideoPlayerIfVideoExists(mState.getCurrentPageNo(), AppConstants.COURSE_NONE);
		mMovieAreasView.initPlayer();
	}

	public void onCollectiveDownloadStopped() {
	}

	/**
	 * Clears all media state when a page turn finishes: movie views reset, link music pauses, and
	 * the bar hides.
	 */
	protected void onFinishCurlPage() {
		mMovieAreasView.reset();

		if (application.getMediaState().getMediaType() == ViewerConstants.LINK_MUSIC_TYPE
				|| application.getMediaState().getMediaType() == ViewerConstants.PAGE_LINK_MUSIC_TYPE) {
			BgmUtil.pause(context);
		
		}
		mMusicBar.setVisibility(View.GONE);
		application.getMediaState().reset();
	}

	/**
	 * flip according to nextPage number.
	 * @param nextPageNo
	 */
	public void turnPage(int nextPageNo, int course) {
		isNeedUpdateTime = false;
		mMovieAreasView.setPageMoviePlaying(false);
		transitionToVideoPlayerIfVideoExists(nextPageNo, course);
		mPreviousPageNo = nextPageNo;
		trackTurnPageEvent(nextPageNo);
		onFinishCurlPage();
	}

	protected void trackTurnPageEvent(int pageNo) {
		int targetPageNo = pageNo;

		// A landscape spread is logged as its lower page number, e.g. left 5 and right 4 log page
		// 4.
		if (mState.isLandscape().booleanValue() && mState.mIsSpread) {
			int leftPageNo = mState.getSpreadLeftPageNo(pageNo);
			int rightPageNo = mState.getSpreadRightPageNo(pageNo);

			targetPageNo = leftPageNo > rightPageNo ? rightPageNo : leftPageNo;
		}

		switch (mState.getLogDestination()) {
		case ViewerState.MAP_LOG:
			mapLogManager.trackTurnPageEvent(mState, targetPageNo);
			break;
		case ViewerState.GOOGLE_LOG:
			mTracker.trackTurnPageEvent(targetPageNo, mState.isLandscape().booleanValue() && mState.mIsSpread);
			break;
		default:
			break;
		}
	}

	/**
	 * transition to movie player
	 * 
	 * @param pageNo
	 */
	public void transitionToVideoPlayerIfVideoExists(int pageNo, int course) {
		int videoPageNo = getVideoPageNoIfVideoExists(pageNo, course);
		String videoFileName = getVideoFileName(videoPageNo);
		if (null != videoFileName) {
			if (null == mCollectiveFileDownloader && !mIsAllDownloadCompleted) {
				showVideoDownloadingNowDialog();
			} else if (null != mCollectiveFileDownloader && mCollectiveFileDownloader.isDownloading()) {
				showVideoDownloadingNowDialog();
			} else {
				String moviePath = mState.mStorage.getSDCardMoviePath(mState.mBookId, mState.mBookCsid, videoFileName);
				if (FileCache.isExists(moviePath)) {
					transitionToVideoPlayer(moviePath, videoPageNo);
				}
			}
		}
	}

	/**
	 * In landscape spread mode the page in the course direction is tried first, then its partner:
	 * turning with COURSE_LEFT onto spread 4|5 picks the left page and falls back to the right one
	 * if it has no movie, while COURSE_NONE tries pageNo and then the other page. The result is -1
	 * when the page number is -1 or below or the page's video is not marked downloadable.
	 */
	public int getVideoPageNoIfVideoExists(int pageNo, int course) {
		int videoPageNo = pageNo;
		if (mState.isLandscape().booleanValue() && mState.mIsSpread) {
			if (course == AppConstants.COURSE_NONE) {
				videoPageNo = pageNo;
				if (null == getVideoFileName(videoPageNo)) {
					if (pageNo == mState.getSpreadLeftPageNo(pageNo)) {
						videoPageNo = mState.getSpreadRightPageNo(pageNo);
					} else {
						videoPageNo = mState.getSpreadLeftPageNo(pageNo);
					}
				}
			} else {
				if (course == AppConstants.COURSE_LEFT) {
					videoPageNo = mState.getSpreadLeftPageNo(pageNo);
					if (null == getVideoFileName(videoPageNo)) {
						videoPageNo = mState.getSpreadRightPageNo(pageNo);
					}
				} else {
					videoPageNo = mState.getSpreadRightPageNo(pageNo);
					if (null == getVideoFileName(videoPageNo)) {
						videoPageNo = mState.getSpreadLeftPageNo(pageNo);
					}
				}
			}
		}

		if (-1 >= videoPageNo || !isDownloadVideo(videoPageNo)) {
			videoPageNo = -1;
		}

		return videoPageNo;
	}

	public void startPageMusicIfMusicExists(int pageNo, int course) {
		// Does nothing while page-link music plays. Page choice in a landscape spread follows the
		// same course rules as getVideoPageNoIfVideoExists.
		if (!mIsPageLinkMusicPlaying) {
			int musicPageNo = pageNo;
			if (mState.isLandscape().booleanValue() && mState.mIsSpread) {
				if (course == AppConstants.COURSE_NONE) {
					musicPageNo = pageNo;
					if (null == getPageMusicFileName(musicPageNo)) {
						if (pageNo == mState.getSpreadLeftPageNo(pageNo)) {
							musicPageNo = mState.getSpreadRightPageNo(pageNo);
						} else {
							musicPageNo = mState.getSpreadLeftPageNo(pageNo);
						}
					}
				} else {
					if (course == AppConstants.COURSE_LEFT) {
						musicPageNo = mState.getSpreadLeftPageNo(pageNo);
						if (null == getPageMusicFileName(musicPageNo)) {
							musicPageNo = mState.getSpreadRightPageNo(pageNo);
						}
					} else {
						musicPageNo = mState.getSpreadRightPageNo(pageNo);
						if (null == getPageMusicFileName(musicPageNo)) {
							musicPageNo = mState.getSpreadLeftPageNo(pageNo);
						}
					}
				}
			}

			String pageMusicFileName = getPageMusicFileName(musicPageNo);
			String mpCachePath = mState.mStorage.getCacheSystemPath(pageMusicFileName);
			// Music plays when it is cached. Otherwise a download is queued, and
			// pageMusicDownloaded calls back into this method.
			if (FileCache.isExists(mpCachePath)) {
				mPageMusicPath = FileCache.replaceSystemFileName(mpCachePath);
				playBookOrPageMusic();
				mIsPageMusicPlaying = true;
			} else {
				pageMusicDownloadTaskStart(musicPageNo);
			}

		}
	}

	/**
	 * get detail page bitmaps
	 */
	public void getDetailBitmap(int pageNo, int viewType) {
		int div = 3;
		for (int i = 0; i < div * div; i++) {
			String file_name = "x" + (i / div + 1) + "y" + (i % div + 1);
			String uri = mState.mBookUrl + "3/g_" + pageNo + "/" + file_name + ".jpg"
					+ mState.mAuthorString;

			// 获取画页面图像
			String cacheFilePath = mState.mStorage.getCacheZoomPagePath(pageNo, file_name + ".jpg");
			try {
				DownloadDetailPageBitmap(uri, cacheFilePath, pageNo, i, viewType);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				DelayDownloadDetailPageBitmap(uri, cacheFilePath, pageNo, i, viewType);
			}

		}
	}

	public void getHDBitmap(int pageNo, int viewType) {
		// Tile grid size comes from the HD book: with a division array of {2, 4} there are 8 tiles
		// and i = 5 gives x2y2, because the column count in the second element divides the index.
		int hdBitmapCountPerPage = mState.mHDDivPerPageArray[0] * mState.mHDDivPerPageArray[1];
		for (int i = 0; i < hdBitmapCountPerPage; i++) {
			String file_name = "x" + (i / mState.mHDDivPerPageArray[1] + 1) + "y" + (i % mState.mHDDivPerPageArray[1] + 1);
			String uri = mState.mBookUrl + "ipad/4/g_" + pageNo + "/" + file_name + ".jpg" + mState.mAuthorString;

			// 获取画页面图像
			String cacheFilePath = mState.mStorage.getCacheHDZoomPagePath(pageNo, file_name + ".jpg");
			try {
				DownloadHDPageBitmap(uri, cacheFilePath, pageNo, i, viewType);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				DelayDownloadHDPageBitmap(uri, cacheFilePath, pageNo, i, viewType);
			}
		}
	}

	/**
	 * Queues the page's music file; the task calls pageMusicDownloaded when it ends.
	 */
	private void pageMusicDownloadTaskStart(int musicPageNo) {
		String pageMusicFileName = getPageMusicFileName(musicPageNo);
		PageMusicDownloadTask task = new PageMusicDownloadTask(this, pageMusicFileName, mState.mBookId, mState.mBookUrl, mState.mStorage,
				mState.mAuthorString, mState.mKey, musicPageNo, mState.mIsDrm);
		mState.mPageMusicDownloadManager.addTask(task);
	}

	/**
	 * loop for detail download
	 * @param uri file uri
	 * @param cacheFilePath local path for cache file
	 * @param pageNo selected page number
	 * @param i frame number
	 * @param viewType number of view
	 * @return state of process
	 */
	private boolean DownloadDetailPageBitmap(String uri, String cacheFilePath, int pageNo, int i, int viewType) {


		if (null != mCollectiveFileDownloader && mCollectiveFileDownloader.isDownloading()) {
			DetailPageBitmapDownloadTask task = new DetailPageBitmapDownloadTask(this, mState.mOpt,cacheFilePath, pageNo, i + 1, viewType, mState.mKey, mState.mIsDrm);
			task.setUri(uri);
			mState.mDetailPageBitmapDownloadManager.addTask(task);

		} else if ((mState.isPortrait().booleanValue() || (Build.VERSION.SDK_INT >= AppConstants.BUILD_HONYCOMB)) && mState.isTablet() || mIsDownloadCompleted) {
			DetailPageBitmapDownloadTask task = new DetailPageBitmapDownloadTask(this, mState.mOpt, cacheFilePath,pageNo, i + 1, viewType, mState.mKey, mState.mIsDrm);
			task.setUri(uri);
			mState.mDetailPageBitmapDownloadManager.addTask(task);
		} else {
			if (!FileCache.isExists(cacheFilePath) || mState.mIsSDCard) {
				DetailPageBitmapDownloadTask task = new DetailPageBitmapDownloadTask(this, mState.mOpt, cacheFilePath,pageNo, i + 1, viewType, mState.mKey, mState.mIsDrm);
				task.setUri(uri);
				mState.mDetailPageBitmapDownloadManager.addTask(task);
			} else {
				DetailPageBitmapDownloadTask task = new DetailPageBitmapDownloadTask(this, mState.mOpt, cacheFilePath,pageNo, i + 1, viewType, mState.mKey, mState.mIsDrm);
				task.setUri(uri);
				mState.mDetailPageBitmapDownloadManager.addTask(task);
			}
		}
		return true;
	}

	/**
	 * loop for HD download
	 * @param uri file uri
	 * @param cacheFilePath local path for cache file
	 * @param pageNo selected page number
	 * @param i frame number
	 * @param viewType number of view
	 * @return state of process
	 */
	private boolean DownloadHDPageBitmap(String uri, String cacheFilePath, int pageNo, int i, int viewType) {


		if (null != mCollectiveFileDownloader && mCollectiveFileDownloader.isDownloading()) {
			HDPageBitmapDownloadTask task = new HDPageBitmapDownloadTask(this, mState.mOpt,cacheFilePath, pageNo, i + 1, viewType, mState.mKey, mState.mIsDrm);
			task.setUri(uri);
			mState.mHDPageBitmapDownloadManager.addTask(task);
		} else if ((mState.isPortrait().booleanValue() || (Build.VERSION.SDK_INT >= AppConstants.BUILD_HONYCOMB)) && mState.isTablet() || mIsDownloadCompleted) {
			HDPageBitmapDownloadTask task = new HDPageBitmapDownloadTask(this, mState.mOpt, cacheFilePath,pageNo, i + 1, viewType, mState.mKey, mState.mIsDrm);
			task.setUri(uri);
			mState.mHDPageBitmapDownloadManager.addTask(task);
		} else {
			if (!FileCache.isExists(cacheFilePath) || mState.mIsSDCard) {
				HDPageBitmapDownloadTask task = new HDPageBitmapDownloadTask(this, mState.mOpt, cacheFilePath,pageNo, i + 1, viewType, mState.mKey, mState.mIsDrm);
				task.setUri(uri);
				mState.mHDPageBitmapDownloadManager.addTask(task);
			} else {
				HDPageBitmapDownloadTask task = new HDPageBitmapDownloadTask(this, mState.mOpt, cacheFilePath,pageNo, i + 1, viewType, mState.mKey, mState.mIsDrm);
				task.setUri(uri);
				mState.mHDPageBitmapDownloadManager.addTask(task);
			}
		}
		return true;
	}

	/**
	 * get double page
	 * @param pageNo page number
	 */
	public void getSpreadDetailPageBitmap(int pageNo) {
		// Only pages within 1..mPageCount are fetched, so a spread at the start or end of the book
		// with a missing partner fetches one page.
		if (mState.getSpreadLeftPageNo(pageNo) > 0 && mState.getSpreadLeftPageNo(pageNo) <= mState.mPageCount) {
			getDetailBitmap(mState.getSpreadLeftPageNo(pageNo), AppConstants.VIEW_TYPE_SPREAD_LEFT);
		}
		if (mState.getSpreadRightPageNo(pageNo) > 0 && mState.getSpreadRightPageNo(pageNo) <= mState.mPageCount) {
			getDetailBitmap(mState.getSpreadRightPageNo(pageNo), AppConstants.VIEW_TYPE_SPREAD_RIGHT);
		}
	}

	/**
	 * get spread hd bitmap
	 * 
	 * @param pageNo
	 */
	public void getSpreadHDPageBitmap(int pageNo) {
		if (mState.getSpreadLeftPageNo(pageNo) > 0 && mState.getSpreadLeftPageNo(pageNo) <= mState.mPageCount) {
			getHDBitmap(mState.getSpreadLeftPageNo(pageNo), AppConstants.VIEW_TYPE_SPREAD_LEFT);
		}
		if (mState.getSpreadRightPageNo(pageNo) > 0 && mState.getSpreadRightPageNo(pageNo) <= mState.mPageCount) {
			getHDBitmap(mState.getSpreadRightPageNo(pageNo), AppConstants.VIEW_TYPE_SPREAD_RIGHT);
		}
	}

	/**
	 * judge wether download detail page bitmap
	 * @param bit
	 * @return
	 */
	public final Boolean isDetailPageBitmapUpdatable(Bitmap bit) {
		Boolean result = true;

		if (ViewerState.mIsStopped) {
			result = false;
		}
		if (null == bit) {
			result = false;
		}
		if ((mState.mPageSize != 3) && (mState.mPageSize != 2) && mState.mIsSpread) {
			result = false;
		}
		if (!mState.mHasGetDetailBitmap) {
			result = false;
		}

		return result;
	}

	/**
	 * judge wether download selected hd page
	 * @param bit
	 * @return
	 */
	public final boolean isHDPageBitmapUpdatable(Bitmap bit) {
		boolean result = true;

		if (ViewerState.mIsStopped) {
			result = false;
		}
		if (null == bit) {
			result = false;
		}
		if (!mState.mHasGetHDBitmap) {
			result = false;
		}

		return result;
	}

	/** load origin page */
	final Bitmap getOriginalPageBitmapByPageNo(int pageNo, int viewType) {

		// URI作成
		String uri = mState.mBookUrl + "1/" + pageNo + ".jpg"
				+ mState.mAuthorString;

		String cacheFilePath = mState.mStorage.getCachePagePath(pageNo);

		Bitmap bit = mState.GetPageBitmap(cacheFilePath, uri, pageNo, viewType);
		bit = mState.changeBitmapSize(bit, mState.getBookStandardWi(), mState.getBookStandardHi());

		if (null == bit) {
			bit = null;
		} else {
			Canvas canvas = new Canvas(bit);

			// 获取笔图像
			Bitmap penBit = mState.getPenImage(pageNo);

			if (penBit != null) {
				Rect srcPenRect = new Rect(0, 0, penBit.getWidth(), penBit.getHeight());

				Rect destPenRect = new Rect(0, 0, bit.getWidth(), bit.getHeight());
				canvas.drawBitmap(penBit, srcPenRect, destPenRect, null);
			}
		}

		return bit;
	}

	/**
	 * Draws two page bitmaps side by side into a new RGB_565 bitmap of width bookWi × pageSize × 2
	 * and height bookHi × pageSize, e.g. 300 × 2 × 2 = 1200 wide. Both inputs are recycled, so
	 * callers must not use them afterwards; the pen overlays for the current page's spread are
	 * drawn on top when addPen is set.
	 */
	protected final Bitmap conflateSpreadLeftAndRightPageBitmap(Bitmap leftPageBitmap, Bitmap rightPageBitmap,
																boolean addPen) {
		System.gc();
		Bitmap temp = Bitmap.createBitmap(mState.getBookWi() * mState.mPageSize * 2, mState.getBookHi()
				* mState.mPageSize, Bitmap.Config.RGB_565);

		// Canvas作成
		Canvas mCurrentCanvas = new Canvas(temp);

		// Left View 的画面描画
		Rect rc_left = new Rect(0, 0, leftPageBitmap.getWidth(), leftPageBitmap.getHeight());

		Rect rc = new Rect(0, 0, mState.getBookWi() * mState.mPageSize, mState.getBookHi() * mState.mPageSize);
		mCurrentCanvas.drawBitmap(leftPageBitmap, rc_left, rc, null);
		leftPageBitmap.recycle();
		// Right
		Rect rc_right = new Rect(0, 0, rightPageBitmap.getWidth(), rightPageBitmap.getHeight());

		rc = new Rect(mState.getBookWi() * mState.mPageSize, 0, mState.getBookWi() * mState.mPageSize * 2,
				mState.getBookHi() * mState.mPageSize);
		mCurrentCanvas.drawBitmap(rightPageBitmap, rc_right, rc, null);
		rightPageBitmap.recycle();

		if (addPen) {
			// Pen bitmap
			Bitmap leftPenBitmap = getSpreadLeftPenBitmap(mState.getCurrentPageNo(), AppConstants.VIEW_TYPE_SPREAD_LEFT);

			if (leftPenBitmap != null) {
				Rect srcPenRect = new Rect(0, 0, leftPenBitmap.getWidth(), leftPenBitmap.getHeight());

				Rect destPenRect = new Rect(0, 0, mState.getBookWi() * mState.mPageSize, mState.getBookHi()
						* mState.mPageSize);
				mCurrentCanvas.drawBitmap(leftPenBitmap, srcPenRect, destPenRect, null);
				leftPenBitmap.recycle();
			}

			Bitmap rightPenBitmap = getSpreadRightPenBitmap(mState.getCurrentPageNo(), AppConstants.VIEW_TYPE_SPREAD_RIGHT);
			if (rightPenBitmap != null) {
				int marginLeft = mState.getBookWi() * mState.mPageSize;
				int w = mState.getBookWi() * mState.mPageSize;
				int h = mState.getBookHi() * mState.mPageSize;
				Rect srcPenRect = new Rect(0, 0, rightPenBitmap.getWidth(), rightPenBitmap.getHeight());

				Rect destPenRect = new Rect(marginLeft, 0, w + marginLeft, h);

				mCurrentCanvas.drawBitmap(rightPenBitmap, srcPenRect, destPenRect, null);
				rightPenBitmap.recycle();
			}
		}

		return temp;
	}

	/**
	 * Like conflateSpreadLeftAndRightPageBitmap but at the book's standard size and for the given
	 * page's spread; inputs are recycled here too.
	 */
	public Bitmap conflateOriginalSpreadLeftAndRightPageBitmap(Bitmap leftPageBitmap, Bitmap rightPageBitmap,
			int pageNo, boolean addPen) {
		System.gc();
		Bitmap temp = Bitmap.createBitmap(mState.getBookStandardWi() * 2, mState.getBookStandardHi(),
				Bitmap.Config.RGB_565);

		// Canvas作成
		Canvas mCurrentCanvas = new Canvas(temp);

		// Left View 的画面描画
		Rect rc_left = new Rect(0, 0, leftPageBitmap.getWidth(), leftPageBitmap.getHeight());

		Rect rc = new Rect(0, 0, mState.getBookStandardWi(), mState.getBookStandardHi());
		mCurrentCanvas.drawBitmap(leftPageBitmap, rc_left, rc, null);
		leftPageBitmap.recycle();
		// Right
		Rect rc_right = new Rect(0, 0, rightPageBitmap.getWidth(), rightPageBitmap.getHeight());

		rc = new Rect(mState.getBookStandardWi(), 0, mState.getBookStandardWi() * 2, mState.getBookStandardHi());
		mCurrentCanvas.drawBitmap(rightPageBitmap, rc_right, rc, null);
		rightPageBitmap.recycle();

		if (addPen) {
			// Pen bitmap
			Bitmap leftPenBitmap = getSpreadLeftPenBitmap(pageNo, AppConstants.VIEW_TYPE_SPREAD_LEFT);

			if (leftPenBitmap != null) {
				Rect srcPenRect = new Rect(0, 0, leftPenBitmap.getWidth(), leftPenBitmap.getHeight());

				Rect destPenRect = new Rect(0, 0, mState.getBookStandardWi(), mState.getBookStandardHi());
				mCurrentCanvas.drawBitmap(leftPenBitmap, srcPenRect, destPenRect, null);
				leftPenBitmap.recycle();
			}

			Bitmap rightPenBitmap = getSpreadRightPenBitmap(pageNo, AppConstants.VIEW_TYPE_SPREAD_RIGHT);
			if (rightPenBitmap != null) {
				int marginLeft = mState.getBookStandardWi();
				int w = mState.getBookStandardWi();
				int h = mState.getBookStandardHi();
				Rect srcPenRect = new Rect(0, 0, rightPenBitmap.getWidth(), rightPenBitmap.getHeight());

				Rect destPenRect = new Rect(marginLeft, 0, w + marginLeft, h);

				mCurrentCanvas.drawBitmap(rightPenBitmap, srcPenRect, destPenRect, null);
				rightPenBitmap.recycle();
			}
		}

		return temp;
	}

	/**
	 * @param iView
	 * @param bit
	 * @param index
	 */
	public void setBitmapOnImageView(ImageView iView, Bitmap bit, int index) {
		iView.setImageBitmap(bit);
	}

	/**
	 * Besides hiding the bar this caches the progress bar wrapper, which hideNavigationBar and the
	 * handler use; it must run before either.
	 */
	public void initNavigationBar() {
		RelativeLayout navigationBar = (RelativeLayout) findViewById(AppInfo.getIdIdentifier("NavigationBar"));
		navigationBar.setVisibility(View.GONE);

		downloadProgressBarWrapper = (LinearLayout) findViewById(AppInfo.getIdIdentifier("downloadProgressBarWrapper"));
	}

	public void initMenuBar() {
		LinearLayout menuBar = (LinearLayout) findViewById(AppInfo.getIdIdentifier("MenuBar"));
		menuBar.setVisibility(View.GONE);
	}

	private void initMusicBar() {
		// Binds the bar to the shared media state and hands it to the broadcast receiver so
		// playback updates reach the new bar after each layout rebuild.
		mMusicBar = (MusicBar) findViewById(AppInfo.getIdIdentifier("music_bar"));
		mMusicBar.setWidth();
		bgmBroadcastReceiver.setPageLinkMusicBar(mMusicBar);
		mMusicBar.setBgmState(application.getMediaState());
		mMusicBar.setActivity(this);
		if (application.getMediaState().getMediaType() == ViewerConstants.PAGE_LINK_MUSIC_TYPE
				|| application.getMediaState().getMediaType() == ViewerConstants.LINK_MUSIC_TYPE) {

			// Link music from another page is not resumed in the bar; book or page music plays
			// instead and the bar hides.
			if (mState.getCurrentPageNo() == application.getMediaState().getPageNo()) {
				mMusicBar.show();
				mMusicBar.updateSeekBar();

			} else {
				playBookOrPageMusic();
				mMusicBar.hide();
			}
		}
	}

	/**
	 * display ot hide menu
	 */
	public void displayOrHideMenuAndNavigation() {
		// Page links and highlights are redrawn on show because the bars overlay the page.
		if (mState.mIsVisibleMenu) {
			displayNavigationBar();
			displayMenuBar();
			mPageLinkAreasView.displayPageLink(mState.getCurrentPageNo(), true);
			mTextHighLightAreasView.displayTextHighLight(mState.getCurrentPageNo(), true);
		} else {
			hideNavigationBar();
			hideMenuBar();
		}
	}

	/**
	 * Slides a view down from one full height above its position over 275 ms.
	 */
	public TranslateAnimation getTranslateAnimation() {
		TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		translate.setDuration(275);
		return translate;
	}

	public void displayNavigationBar() {
		RelativeLayout menu = (RelativeLayout) findViewById(AppInfo.getIdIdentifier("NavigationBar"));
		menu.setVisibility(View.VISIBLE);
		TranslateAnimation translate = getTranslateAnimation();
		menu.setAnimation(translate);

		// The progress bar slides in with the navigation bar only while a collective download
		// runs.
		if (mCollectiveFileDownloader != null && mCollectiveFileDownloader.isDownloading()) {
			downloadProgressBarWrapper.setVisibility(View.VISIBLE);
			downloadProgressBarWrapper.setAnimation(translate);
		}
	}

	protected void displayMenuBar() {
		LinearLayout menu = (LinearLayout) findViewById(AppInfo.getIdIdentifier("MenuBar"));
		menu.setVisibility(View.VISIBLE);
		TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		translate.setDuration(275);
		menu.setAnimation(translate);
	}

	/**
	 * 设置导航栏页面名称和页码
	 */
	public void getNavigation() {
		int page_num = mState.getCurrentPageNo();
		if (page_num > mState.mPageCount) {
			page_num = mState.mPageCount;
		}

		String pagename = AppInfo.getString("util_viewer_label_page_number");
		String page_name = String.format(pagename, page_num);
		for (int i = 0; i < contents.size(); i++) {
			Content content = contents.get(i);
			if (page_num == content.getDestPage()) {
				page_name = content.getTitle();
			}
		}

		RelativeLayout view = (RelativeLayout) findViewById(AppInfo.getIdIdentifier("NavigationBar"));
		LinearLayout layout1 = (LinearLayout) view.findViewById(AppInfo.getIdIdentifier("LinearLayout01"));
		TextView tv_pagename = (TextView) layout1.findViewById(AppInfo.getIdIdentifier("PageName"));
		// The title field takes 60% of the screen width, e.g. 432 px on a 720 px screen.
		tv_pagename
				.setLayoutParams(new android.widget.LinearLayout.LayoutParams((int) (mState.mDisplayInfo
						.getWidthPixels() * 0.6), LinearLayout.LayoutParams.WRAP_CONTENT));
		tv_pagename.setText(page_name);

		LinearLayout layout2 = (LinearLayout) view.findViewById(AppInfo.getIdIdentifier("LinearLayout02"));
		TextView tv_current_pageno = (TextView) layout2.findViewById(AppInfo.getIdIdentifier("CurrentPageNo"));
		TextView tv_total_pageno = (TextView) layout2.findViewById(AppInfo.getIdIdentifier("TotalPageNo"));
		tv_current_pageno.setText(String.valueOf(page_num));
		tv_total_pageno.setText(String.valueOf(mState.mPageCount));

		if (mState.isLandscape().booleanValue() && mState.mIsSpread) {
			if (mState.isToRight().booleanValue()) {
				if ((mState.getSpreadRightPageNo(mState.getCurrentPageNo()) > 0)
						&& (mState.getSpreadLeftPageNo(mState.getCurrentPageNo()) <= mState.mPageCount)) {
					tv_current_pageno.setText(mState.getSpreadRightPageNo(mState.getCurrentPageNo()) + "-"
							+ mState.getSpreadLeftPageNo(mState.getCurrentPageNo()));
				}
			} else {
				if ((mState.getSpreadLeftPageNo(mState.getCurrentPageNo()) > 0)
						&& (mState.getSpreadRightPageNo(mState.getCurrentPageNo()) <= mState.mPageCount)) {
					tv_current_pageno.setText(mState.getSpreadLeftPageNo(mState.getCurrentPageNo()) + "-"
							+ mState.getSpreadRightPageNo(mState.getCurrentPageNo()));
				}
			}
		}

		setNavigationClickEvent();
	}

	/**
	 * 设置页面上方按钮点击事件
	 */
	public void setNavigationClickEvent() {
		RelativeLayout view = (RelativeLayout) findViewById(AppInfo.getIdIdentifier("NavigationBar"));

		final ImageButton transitionToBookShelfButton = (ImageButton) view.findViewById(AppInfo
				.getIdIdentifier("TransitionToBookShelfButton"));

		// Consumes all touches on the bar so they do not reach the page underneath.
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		transitionToBookShelfButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				transitionToBookShelf();
			}
		});

		ImageButton transitionToHelpButton = (ImageButton) view.findViewById(AppInfo.getIdIdentifier("OtherButton"));
		transitionToHelpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pageHelp();
			}
		});
	}

	/**
	 * 取得页面菜单
	 */
	public void getMenu() {
		// The search button hides when the book does not allow search; setMenuClickEvent still
		// attaches its listener.
		LinearLayout view = (LinearLayout) findViewById(AppInfo.getIdIdentifier("MenuBar"));

		if (!mState.mBook.isSearchTool()) {
			ImageButton btnSearch = (ImageButton) view.findViewById(AppInfo.getIdIdentifier("SearchButton"));
			btnSearch.setVisibility(View.GONE);
		}

		setMenuClickEvent();
	}

	/**
	 * set menu event
	 */
	public void setMenuClickEvent() {
		LinearLayout view = (LinearLayout) findViewById(AppInfo.getIdIdentifier("MenuBar"));

		final ImageButton searchButton = (ImageButton) view.findViewById(AppInfo.getIdIdentifier("SearchButton"));

		ImageButton linkButton = (ImageButton) view.findViewById(AppInfo.getIdIdentifier("LinkButton"));

		ImageButton bookInfoButton = (ImageButton) view.findViewById(AppInfo.getIdIdentifier("BookInfoButton"));

		ImageButton personalButton = (ImageButton) view.findViewById(AppInfo.getIdIdentifier("PersonalButton"));

		ImageButton configButton = (ImageButton) view.findViewById(AppInfo.getIdIdentifier("configButton"));

		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPlayBgm = true;
				transitionToTextSearch(false);
			}
		});

		bookInfoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPlayBgm = true;
				transitionToThumbnail();
			}
		});

		personalButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showPersonalDialog();
			}
		});

		// The link button appears only when the current page or spread has links; isLinkExists may
		// parse link.xml on first use.
		if (!isLinkExists(mState.getCurrentPageNo())) {
			linkButton.setVisibility(View.GONE);
		} else {
			linkButton.setVisibility(View.VISIBLE);
			linkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isPlayBgm = true;
					transitionToLink();
				}
			});
		}

		configButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfigDialog();
			}
		});
	}

	/**
	 * 隐藏页面上方工具栏
	 */
	public void hideNavigationBar() {
		TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		translate.setDuration(275);

		RelativeLayout navi = (RelativeLayout) findViewById(AppInfo.getIdIdentifier("NavigationBar"));
		navi.setAnimation(translate);
		navi.setVisibility(View.GONE);

		downloadProgressBarWrapper.setAnimation(translate);
		downloadProgressBarWrapper.setVisibility(View.GONE);
	}

	/**
	 * 隐藏页面下方工具栏
	 */
	public void hideMenuBar() {
		LinearLayout menu = (LinearLayout) findViewById(AppInfo.getIdIdentifier("MenuBar"));
		TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		translate.setDuration(275);
		menu.setAnimation(translate);
		menu.setVisibility(View.GONE);
	}

	/**
	 * 重新设置分页下载进度
	 */
	private void resetDownloadProgressBar() {
		if (null != mCollectiveFileDownloader && mCollectiveFileDownloader.isDownloading()) {
			ProgressBar downloadProgressBar = (ProgressBar) findViewById(AppInfo.getIdIdentifier("downloadProgressBar"));
			mCollectiveFileDownloader.resetDownloadProgressBar(downloadProgressBar);
		}
	}

	private boolean isIndexExists() {
		if (contents.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断页面上是否存在链接
	 */
	private boolean isLinkExists(int pageNo) {
		// Links come from the application cache, else from parsing link.xml, which caches a
		// non-empty result. In landscape spread a link on either page counts.
		ArrayList<Link> links = application.getLinkListMap().get(mState.mBookId);
		if (links == null) {
			DebugUtil.w(TAG, "Sorry, links is null, you can't transition to link view");

			links = paserLinkFile();

			if (links == null) {

				DebugUtil.e(TAG, "paser links.xml file failure.");

				return false;
			}

			DebugUtil.i(TAG, "paser links.xml file success.");

		}
		boolean flag = false;

		for (Link link : links) {
			int linkPageNo = link.getPage();
			if (!mState.isPortrait().booleanValue() && mState.mIsSpread) {
				if (linkPageNo == mState.getSpreadLeftPageNo(pageNo) || linkPageNo == mState.getSpreadRightPageNo(pageNo)) {
					return true;
				}
			} else {
				if (linkPageNo == pageNo) {
					return true;
				}
			}

		}

		return flag;
	}



	/**
	 * get video file name according to current page no
	 * 
	 */
	public String getVideoFileName(int pageNo) {
		// Returns the first page entry with a non-empty movie name, or null when pages are missing
		// or none matches.
		String mvFileName = null;
		if (null == pages || 0 == pages.size()) {
			return mvFileName;
		}

		for (Page page : pages) {
			if (pageNo == page.getPageNo() && null != page.getMovie() && !page.getMovie().equals("")) {
				mvFileName = page.getMovie();
				break;
			}
		}

		return mvFileName;
	}

	/**
	 * get music file name according to current page number
	 * 
	 * Be careful.
	 * Of a page music, the meaning of a path and a file name are not the same. 
	 */
	private String getPageMusicFileName(int pageNo) {
		if (null != pages && 0 < pages.size()) {
			for (Page page : pages) {
				if (pageNo == page.getPageNo() && null != page.getMusic() && !page.getMusic().equals("")) {
					return page.getMusic();
				}
			}
		}

		return null;
	}

	public final float getScaleByImageView(ImageView view) {
		Matrix matrix = view.getImageMatrix();
		float[] matrixValues = new float[9];
		matrix.getValues(matrixValues);

		// Index 0 of Matrix values is the X scale, so this reads the horizontal zoom only.
		return matrixValues[0];
	}

	/**
	 * Tells whether a turn in a screen direction stays inside the book; the direction that means
	 * "back" depends on isToRight. In portrait, a left turn stops at page 1 for right-to-left
	 * reading and at the last page otherwise. In landscape spread the spread's right page (left
	 * turn) or left page (right turn) is compared with 1 and the page count.
	 */
	protected boolean isTurnable(int course) {
		if (mState.isPortrait().booleanValue()) {
			if (course == AppConstants.COURSE_LEFT) {
				if (mState.isToRight().booleanValue() && mState.getCurrentPageNo() == 1) {
					return false;
				}
				if (!mState.isToRight().booleanValue() && mState.getCurrentPageNo() == mState.mPageCount) {
					return false;
				}
			} else {
				if (mState.isToRight().booleanValue() && mState.getCurrentPageNo() == mState.mPageCount) {
					return false;
				}
				if (!mState.isToRight().booleanValue() && mState.getCurrentPageNo() == 1) {
					return false;
				}
			}
		} else {
			if (mState.mIsSpread) {
				if (course == AppConstants.COURSE_LEFT) {
					if (mState.isToRight().booleanValue() && mState.getSpreadRightPageNo(mState.getCurrentPageNo()) <= 1) {
						return false;
					}
					if (!mState.isToRight().booleanValue()
							&& mState.getSpreadRightPageNo(mState.getCurrentPageNo()) >= mState.mPageCount) {
						return false;
					}
				} else {
					if (mState.isToRight().booleanValue() && mState.getSpreadLeftPageNo(mState.getCurrentPageNo()) >= mState.mPageCount) {
						return false;
					}
					if (!mState.isToRight().booleanValue() && mState.getSpreadLeftPageNo(mState.getCurrentPageNo()) <= 1) {
						return false;
					}
				}
			} else {
				if (course == AppConstants.COURSE_LEFT) {
					if (mState.isToRight().booleanValue() && mState.getCurrentPageNo() == 1) {
						return false;
					}
					if (!mState.isToRight().booleanValue() && mState.getCurrentPageNo() == mState.mPageCount) {
						return false;
					}
				} else {
					if (mState.isToRight().booleanValue() && mState.getCurrentPageNo() == mState.mPageCount) {
						return false;
					}
					if (!mState.isToRight().booleanValue() && mState.getCurrentPageNo() == 1) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public int getNextPageNo(int course) {
		// ViewerUtil receives the one-based page number, hence mDisplayId + 1.
		return ViewerUtil.getNextPageNo(mState.mDisplayId + 1, mState.mPageCount, course, mState.isToRight(),
				mState.mIsSpread, mState.isPortrait());
	}

	/**
	 * Each call creates and starts a new CollectiveFileDownloader while the book is not fully
	 * downloaded and none is running. Both onStart and endOnConfigurationChanged call this.
	 */
	public void setDownloadProgressBar() {
		ProgressBar downloadProgressBar = (ProgressBar) findViewById(AppInfo.getIdIdentifier("downloadProgressBar"));
		if (!mIsAllDownloadCompleted && (mCollectiveFileDownloader == null || !mCollectiveFileDownloader.isDownloading())) {
			mCollectiveFileDownloader = new CollectiveFileDownloader();
			mCollectiveFileDownloader.init(this, this, mState.mBookUrl, mState.mBookCsid, mState.mAuthorString,
					mState.mBook, mState.mHDBook, mState.mStorage, downloadProgressBar, mState.mKey, mState.mIsDrm);
			mCollectiveFileDownloader.startDownload();
		}
	}

	/** 翻页延迟时间1秒 */
	class TurnPageDelayTimer extends TimerTask {
		/**
		 * Clears the turning flag on the timer's thread 1 second after setTurnPageDelayTimer set
		 * it.
		 */
		public void run() {
			mState.mIsTurning = false;
		}
	}

	/**
	 * Each call starts a new Timer thread; the flag stays true for about 1000 ms.
	 */
	void setTurnPageDelayTimer() {
		mState.mIsTurning = true;
		Timer t = new Timer();
		t.schedule(new TurnPageDelayTimer(), 1000);
	}

	class DoubleTapDelayTimer extends TimerTask {
		public void run() {
			mState.mIsDoubleTapped = false;
		}
	}

	/** onDoubleTap延迟时间0.5秒 */
	void setDoubleTapDelayTimer() {
		mState.mIsDoubleTapped = true;
		Timer t = new Timer();
		t.schedule(new DoubleTapDelayTimer(), 500);
	}

	/**
	 * transition to thumbnail list
	 */
	public void transitionToThumbnail() {
		// Each transition records the current page in mPerPageNo before opening its screen.
		mState.mPerPageNo = mState.getCurrentPageNo();

		Intent intent = new Intent(getApplicationContext(), ThumbnailListActivity.class);
		intent.putExtra("book_id", mState.mBookId);
		intent.putExtra("book_url", mState.mBookUrl);
		intent.putExtra("author_string", mState.mAuthorString);
		intent.putExtra("is_drm", mState.mIsDrm);
		intent.putExtra("total", mState.mPageCount);
		intent.putExtra("is_to_right", mState.isToRight().booleanValue());
		// Book and page music info travel with the intent so the child screen can keep the music
		// going; either may be null when no path is known.
		intent.putExtra("isIndexExists", isIndexExists());

		intent.putExtra("book_path", mState.mStorage.getCacheDir());
		intent.putExtra("book_music", getBookMusicInfo());
		intent.putExtra("page_music", getPageMusicInfo());

		this.startActivityForResult(intent, ViewerConstants.REQUEST_CODE_COMMON);
	}

	/**
	 * transition to text search
	 * @param isForceToStart
	 */
	public void transitionToTextSearch(boolean isForceToStart) {
		mState.mPerPageNo = mState.getCurrentPageNo();

		Intent intent = new Intent(getApplicationContext(), TextSearchActivity.class);
		intent.putExtra("book_url", mState.mBookUrl);
		intent.putExtra("ga_id", mState.mBook.getGAID());
		intent.putExtra("book_id", mState.mBookId);
		intent.putExtra("author_string", mState.mAuthorString);
		intent.putExtra("is_drm", mState.mIsDrm);
		intent.putExtra("total", mState.mPageCount);
		intent.putExtra("indexLabels", mContentTitles);
		intent.putExtra("indexPages", mContentDestPages);
		intent.putExtra("book_path", mState.mStorage.getCacheDir());
		intent.putExtra("force_search", isForceToStart);
		intent.putExtra("book_music", getBookMusicInfo());
		intent.putExtra("page_music", getPageMusicInfo());
		intent.putExtra("hl", mState.mBook.getHL());
		intent.putExtra("logdestination", mState.getLogDestination());
		this.startActivityForResult(intent, ViewerConstants.REQUEST_CODE_COMMON);
	}

	/**
	 * start index activity
	 */
	public void transitionToIndex() {
		mState.mPerPageNo = mState.getCurrentPageNo();
		Intent intent = new Intent(getApplicationContext(), IndexListActivity.class);
		intent.putExtra("indexLabels", mContentTitles);
		intent.putExtra("indexPages", mContentDestPages);
		intent.putExtra("total", mState.mPageCount);
		intent.putExtra("book_id", mState.mBookId);
		intent.putExtra("page_no", mState.getCurrentPageNo());

		intent.putExtra("page_music_path", mPageMusicPath);
		intent.putExtra("book_music_path", mBookMusicPath);
		intent.putExtra("page_music_pos", mPageMusicPos);
		intent.putExtra("book_music_pos", mBookMusicPos);
		intent.putExtra("book_music", getBookMusicInfo());
		intent.putExtra("page_music", getPageMusicInfo());
		this.startActivityForResult(intent, ViewerConstants.REQUEST_CODE_COMMON);
	}

	/**
	 * start bookmarklist activity
	 */
	public void transitionToBookmarkList() {
		mState.mPerPageNo = mState.getCurrentPageNo();

		Intent intent = new Intent(getApplicationContext(), BookmarkListActivity.class);

		// The page name follows the same rule as getNavigation: the last index title matching the
		// page, else the formatted page number.
		int page_num = mState.getCurrentPageNo();
		if (page_num > mState.mPageCount) {
			page_num = mState.mPageCount;
		}

		String pagename = AppInfo.getString("util_viewer_label_page_number");
		String page_name = String.format(pagename, page_num);
		for (int i = 0; i < contents.size(); i++) {
			Content content = contents.get(i);
			if (page_num == content.getDestPage()) {
				page_name = content.getTitle();
			}
		}
		intent.putExtra("book_id", mState.mBookId);
		intent.putExtra("book_url", mState.mBookUrl);
		intent.putExtra("book_csid", mState.mBookCsid);
		intent.putExtra("page_num", page_num);
		intent.putExtra("page_name", page_name);
		intent.putExtra("page_count", mState.mPageCount);
		intent.putExtra("current_page_no", mState.getCurrentPageNo());
		this.startActivityForResult(intent, ViewerConstants.REQUEST_CODE_COMMON);
	}

	/**
	 * start share chooser
	 */
	public void transitionToShare() {
		mState.mPerPageNo = mState.getCurrentPageNo();
		String shareUrl;

		// An absolute share URL is used as is; otherwise it is joined to the book URL with its
		// last two path segments removed, so .../lib/book1/ plus "s.html" gives .../lib/s.html,
		// followed by ?pagecode=N when page codes are on.
		if (mState.mBook.getShareUrl().startsWith("http") || mState.mBook.getShareUrl().startsWith("https")) {
			shareUrl = mState.mBook.getShareUrl();
		} else {
			int currentPageNo = mState.getCurrentPageNo();
			String sharePagecodeUrl = "";
			if (mState.mBook.isSharePagecode()) {

				// In a landscape spread the lower page number is shared, and page 0 is sent as 1.
				if (mState.isLandscape().booleanValue() && mState.mIsSpread) {
					int leftPageNo = mState.getSpreadLeftPageNo(mState.getSpreadLeftPageNo(mState.getCurrentPageNo()));
					int rightPageNo = mState.getSpreadRightPageNo(mState.getSpreadLeftPageNo(mState.getCurrentPageNo()));

					currentPageNo = leftPageNo > rightPageNo ? rightPageNo : leftPageNo;
				}

				if (currentPageNo == 0) {
					currentPageNo = 1;
				}
				sharePagecodeUrl = "?pagecode=" + currentPageNo;
			}
			shareUrl = mState.mBookUrl.substring(0, mState.mBookUrl.lastIndexOf("/"))
					.substring(0, (mState.mBookUrl.substring(0, mState.mBookUrl.lastIndexOf("/"))).lastIndexOf("/"))
					+ "/" + mState.mBook.getShareUrl() + sharePagecodeUrl;

		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		PackageManager pm = getPackageManager();
		// One targeted intent is built per app that handles plain-text sends: one fixed package
		// gets the URL alone, packages whose name contains a given word get title and URL in the
		// text, and all others get the URL plus the title as subject. The first is the chooser's
		// main intent and the rest go in as initial intents.
		List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
		if (!resInfo.isEmpty()) {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			for (ResolveInfo info : resInfo) {
				Intent targeted = new Intent(Intent.ACTION_SEND);
				targeted.setType("text/plain");
				ActivityInfo activityInfo = info.activityInfo;

				if (activityInfo.packageName.equals("com.facebook.katana")) {
					targeted.putExtra(Intent.EXTRA_TEXT, shareUrl);
				} else if (activityInfo.packageName.contains("twitter")) {
					targeted.putExtra(Intent.EXTRA_TEXT, mState.mBook.getTitle() + " " + shareUrl);
				} else {
					targeted.putExtra(Intent.EXTRA_TEXT, shareUrl);
					targeted.putExtra(Intent.EXTRA_SUBJECT, mState.mBook.getTitle());
				}

				targeted.setPackage(activityInfo.packageName);
				targetedShareIntents.add(targeted);
			}
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
					AppInfo.getString("viewer_alert_share_title"));
			if (null == chooserIntent) {
				return;
			}
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetedShareIntents.toArray(new Parcelable[] {}));
			try {
				startActivity(chooserIntent);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, AppInfo.getString("util_viewer_toast_corresponding_apps_not_found_message"),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * active PaintActivity
	 */
	public void transitionToPaint() {
		// Painting is refused while the collective downloader runs. Otherwise the page bitmaps are
		// released first to free memory, and the bookmark drop is skipped once on return by
		// clearing mShowMarks.
		mState.mPerPageNo = mState.getCurrentPageNo();
		if (null != mCollectiveFileDownloader && mCollectiveFileDownloader.isDownloading()) {
			showDownloadingNowContentsNotUseDialog();
		} else {
			AppInfo.setBookHi(mState.getBookHi());
			AppInfo.setBookWi(mState.getBookWi());
			cleanPaintBitmap();

			mCurrentPageView.setImageDrawable(null);

			System.gc();

			if (mState.isBookmarked()) {

				mState.mShowMarks = false;
			}

			int page_num = mState.getCurrentPageNo();
			if (page_num > mState.mPageCount) {
				page_num = mState.mPageCount;
			}

			boolean isHasHDBitmap;

			// HD zoom is available when the HD book names a zoom folder; empty division strings
			// are sent as 0.
			if (mState.mHDBook.getZoomhdFolder().equals(""))
				isHasHDBitmap = false;
			else
				isHasHDBitmap = true;

			Intent intent = new Intent(getApplicationContext(), PaintActivity.class);
			intent.putExtra("book_url", mState.mBookUrl);
			intent.putExtra("page_num", page_num);
			intent.putExtra("book_id", mState.mBookId);
			intent.putExtra("book_div_h", mState.getBookDivHi());
			intent.putExtra("book_div_w", mState.getBookDivWi());
			intent.putExtra("is_has_hdbitmap", isHasHDBitmap);
			intent.putExtra("hdbook_h", mState.mHDBook.getH());
			intent.putExtra("hdbook_w", mState.mHDBook.getW());

			float hdDivH = mState.mHDBook.getDivH().equals("") ? 0 : Float.parseFloat(mState.mHDBook.getDivH());
			float hdDivW = mState.mHDBook.getDivW().equals("") ? 0 : Float.parseFloat(mState.mHDBook.getDivW());

			intent.putExtra("hdbook_div_h", hdDivH);
			intent.putExtra("hdbook_div_w", hdDivW);

			intent.putExtra("author_string", mState.mAuthorString);
			intent.putExtra("is_drm", mState.mIsDrm);
			intent.putExtra("book_music_path", mBookMusicPath);
			intent.putExtra("page_music_path", mPageMusicPath);

			intent.putExtra("book_music_pos", mBookMusicPos);
			intent.putExtra("page_music_pos", mPageMusicPos);
			intent.putExtra("book_path", mState.mStorage.getCacheDir());

			this.startActivityForResult(intent, ViewerConstants.REQUEST_CODE_COMMON);

		}

	}

	/**
	 * Needs internal storage or a mounted SD card; it shows the downloading notice under the same
	 * conditions as transitionToVideoPlayerIfVideoExists, and otherwise releases page resources
	 * before opening the player.
	 */
	public void transitionToVideoPlayer(int videoPageNo) {
		if (mState.mStorage.isExistInternalStorage() || mState.mStorage.isSDCardMounted()) {
			if (null == mCollectiveFileDownloader && !mIsAllDownloadCompleted) {
				showVideoDownloadingNowDialog();
			} else if (null != mCollectiveFileDownloader && mCollectiveFileDownloader.isDownloading()) {
				showVideoDownloadingNowDialog();
			} else {
				cleanPaintBitmap();

				mPageLinkAreasView.destroyPageLink();

				mMovieAreasView.hidePageMovie();

				String videoFileName = getVideoFileName(videoPageNo);
				if (null != videoFileName) {
					String videoFilePath = mState.mStorage
							.getSDCardMoviePath(mState.mBookId, mState.mBookCsid, videoFileName);
					transitionToVideoPlayer(videoFilePath, videoPageNo);
				}
			}
		}
	}

	/**
	 * 影片页码号
	 */
	public void transitionToVideoPlayer(String videoFilePath, int videoPageNo) {
		// Marks the static video flag as playing before the player starts.
		if (mMovieAreasView != null) {
			mMovieAreasView.hidePageMovie();
		}

		mIsVideoPlay = true;
		Intent intent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
		intent.putExtra("book_id", mState.mBookId);
		intent.putExtra("page_no", videoPageNo);
		intent.putExtra("total", mState.mPageCount);
		intent.putExtra("video_file_path", videoFilePath);
		intent.putExtra("is_to_right", mState.isToRight().booleanValue());
		intent.putExtra("is_spread", mState.mIsSpread);
		intent.putExtra("book_path", mState.mStorage.getCacheDir());
		this.startActivityForResult(intent, ViewerConstants.REQUEST_CODE_COMMON);
	}

	/**
	 * show user menu
	 */
	public void showPersonalDialog() {
		// Books whose ID starts with a fixed prefix never offer sharing.
		if (mState.mBookId.startsWith("startiasoft.com000")) {
			mState.mBook.setShareTool(false);
		}

		ArrayList<String> dialogItemsList = new ArrayList<String>();
		dialogItemsList.add(AppInfo.getString("util_viewer_alertandlable_add_bookmark"));

		if (mState.mBook.isPenTool()) {
			dialogItemsList.add(AppInfo.getString("viewer_alert_write_with_pen"));
		}

		if (mState.mBook.isShareTool()) {
			dialogItemsList.add(AppInfo.getString("viewer_alert_share_other"));
		}

		// The item list varies with the book's tools, so a tap is matched by its label string
		// instead of by position.
		final String[] DIALOG_ITEM = dialogItemsList.toArray(new String[dialogItemsList.size()]);

		Dialog dialog = new AlertDialog.Builder(this).setItems(DIALOG_ITEM, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (DIALOG_ITEM[which] == AppInfo.getString("util_viewer_alertandlable_add_bookmark")) {
					isPlayBgm = true;
					transitionToBookmarkList();
				} else if (DIALOG_ITEM[which] == AppInfo.getString("viewer_alert_write_with_pen")) {
					isPlayBgm = true;
					transitionToPaint();
				} else if (DIALOG_ITEM[which] == AppInfo.getString("viewer_alert_share_other")) {
					transitionToShare();
				}

			}
		}).setNegativeButton(AppInfo.getString("util_cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		dialog.show();
	}

	/**
	 * If preferences still say SD card but no card is mounted, the preference is reset and a
	 * notice replaces the config dialog. Otherwise checkboxes and their labels call
	 * transitionToViewConfig at once, and the storage radio group writes is_sd_card straight to
	 * preferences.
	 */
	private void showConfigDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCustomTitle(CustomConfigDialogView(this));
		builder.setTitle(AppInfo.getString("util_textview_config_dialog_title"));

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(AppInfo.getLayoutIdentifier("config_item"), null);
		builder.setView(view);

		final SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(this);
		if (mSp.getBoolean("is_sd_card", false)
				&& !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mSp.edit().putBoolean("is_sd_card", false).commit();

			new AlertDialog.Builder(this).setMessage(AppInfo.getString("util_outer_alert_no_sd_save_in_phone"))
					.setPositiveButton(AppInfo.getString("util_ok"), null).show();
		} else {
			final CheckBox chkSpread = (CheckBox) view.findViewById(AppInfo.getIdIdentifier("chkSpread"));

			chkSpread.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;
					boolean isSpread = checkBox.isChecked();

					transitionToViewConfig(mState.mIsRich, isSpread);
				}
			});

			TextView chkSpreadText = (TextView) view.findViewById(AppInfo.getIdIdentifier("chkSpreadText"));
			chkSpreadText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean enabled = chkSpread.isChecked();
					chkSpread.setChecked(!enabled);

					transitionToViewConfig(mState.mIsRich, !enabled);
				}
			});

			final CheckBox chkRich = (CheckBox) view.findViewById(AppInfo.getIdIdentifier("chkRich"));
			chkRich.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;
					boolean isRich = checkBox.isChecked();
					transitionToViewConfig(isRich, mState.mIsSpread);
				}
			});

			TextView chkRichText = (TextView) view.findViewById(AppInfo.getIdIdentifier("chkRichText"));
			chkRichText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean enabled = chkRich.isChecked();
					chkRich.setChecked(!enabled);

					transitionToViewConfig(!enabled, mState.mIsSpread);
				}
			});

			chkSpread.setChecked(mState.mIsSpread);
			chkRich.setChecked(mState.mIsRich);

			final RadioGroup radioGroup = (RadioGroup) view.findViewById(AppInfo.getIdIdentifier("radiogroup"));

			if (mSp.getBoolean("is_sd_card", false)) {
				radioGroup.check(AppInfo.getIdIdentifier("radiobutton_sd_card"));
			} else {
				radioGroup.check(AppInfo.getIdIdentifier("radiobutton_main_body"));
			}

			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (null != mConfigDialog) {
						mConfigDialog.dismiss();
					}

					RadioButton radioButton = (RadioButton) view.findViewById(checkedId);

					SharedPreferences.Editor ed = mSp.edit();
					AlertDialog.Builder builder = new AlertDialog.Builder(BaseViewerActivity.this);

					builder.setMessage(AppInfo.getString("util_viewer_alert_save_data_config_msg")).setPositiveButton(
							AppInfo.getString("util_ok"), null);
					AlertDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(true);
					// Radio buttons are told apart by their tag; choosing the SD card without one
					// mounted reverts to internal storage, saves false and shows a notice.
					if (radioButton.getTag().equals("sd_card")) {
						if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							radioGroup.check(AppInfo.getIdIdentifier("radiobutton_main_body"));
							ed.putBoolean("is_sd_card", false);
							new AlertDialog.Builder(BaseViewerActivity.this).setMessage(
									AppInfo.getString("util_outer_alert_no_sd_save_in_phone")).setPositiveButton(
									AppInfo.getString("util_ok"), null).show();
						} else {
							ed.putBoolean("is_sd_card", true);
							dialog.show();
						}

					} else {
						ed.putBoolean("is_sd_card", false);
						dialog.show();
					}
					ed.commit();
				}
			});

			TextView radioMainBodyText = (TextView) view.findViewById(AppInfo
					.getIdIdentifier("radiobutton_main_body_text"));
			radioMainBodyText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					radioGroup.check(AppInfo.getIdIdentifier("radiobutton_main_body"));
					mSp.edit().putBoolean("is_sd_card", false).commit();
				}
			});

			TextView radioSdCardText = (TextView) view
					.findViewById(AppInfo.getIdIdentifier("radiobutton_sd_card_text"));
			radioSdCardText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					radioGroup.check(AppInfo.getIdIdentifier("radiobutton_sd_card"));
					mSp.edit().putBoolean("is_sd_card", true).commit();
				}
			});

			mConfigDialog = builder.create();
			mConfigDialog.setCanceledOnTouchOutside(true);
			mConfigDialog.setCancelable(true);
			mConfigDialog.show();
		}
	}

	/**
	 * Rebuilds the viewer with new turn and spread settings: downloads stop, a Viewer is filled
	 * with this book's parameters and current page, the settings are saved, this activity finishes
	 * and the new viewer starts. Setting mIsConfigView tells onDestroy and the next viewer to keep
	 * caches and music.
	 */
	public void transitionToViewConfig(boolean isRich, boolean isSpread) {
		if (null != mConfigDialog) {
			mConfigDialog.dismiss();
		}
		// The music plays on into the viewer that replaces this one; a config dialog closed
		// without a change leaves the music to pause with this viewer.
		isPlayBgm = true;
		mState.mDownloadServiceHashCode = HttpDownloadManager.getDownloadServiceHashCode();
		stopDownloadTasks();

		Viewer mViewer = new Viewer(this);
		if (isRich) {
			mViewer.setTurnStyle(AppConstants.TURN_STYLE_RICH);
		} else {
			mViewer.setTurnStyle(AppConstants.TURN_STYLE_SLIDE);
		}

		mViewer.setIsSpread(isSpread);

		mViewer.setBookUrl(mState.mBookUrl);
		mViewer.setUserID(userID);
		mViewer.setUserGroupID(groupID);
		mViewer.setBookId(mState.mBookId);
		mViewer.setBookCsid(mState.mBookCsid);
		mViewer.setAuthorString(mState.mAuthorString);
		mViewer.setIsDrm(mState.mIsDrm);

		mViewer.setDownloadCompleted(mIsAllDownloadCompleted);
		mViewer.setBookPath(mState.mStorage.getCacheDir());

		if (mState.mIsDownloadMode) {
			mViewer.setViewMode(AppConstants.VIEW_MODE_DOWNLOAD);
		} else {
			mViewer.setViewMode(AppConstants.VIEW_NOCACHE);
		}

		mViewer.setDownloadProcessListener(DownloadHelper.class.getName());

		mViewer.setPageNo(mState.getCurrentPageNo());

		mViewer.setSearchWord(searchWord);

		mState.mIsConfigView = true;
		mViewer.setConfigView(true);
		mViewer.setDisplayMenuNavigator(mState.mIsVisibleMenu);

		updateViewConfig(isRich, isSpread);
		finish();

		try {
			mViewer.start();
		} catch (Viewer_Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rich mode is saved to default preferences, which getIntentInfoOnCreate reads; spread mode
	 * goes through ViewConfigHelper per book. Only changed values are written, and any exception
	 * is printed and ignored.
	 */
	private void updateViewConfig(boolean isRich, boolean isSpread) {
		try {
			SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(this);
			mViewConfigListener = new ViewConfigHelper(this);

			if (mState.mIsRich != isRich) {
				mSp.edit().putBoolean("is_rich", isRich).commit();
			}

			if (mState.mIsSpread != isSpread) {
				mViewConfigListener.setViewSpreadConfig(mState.mBookId, mState.mBookCsid, isSpread);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * active link activity
	 */
	public void transitionToLink() {
		// Reads the link list from the application cache, so isLinkExists or paserLinkFile must
		// have filled it first. With spread on, links from both pages of the spread are included.
		mState.mPerPageNo = mState.getCurrentPageNo();

		ArrayList<Link> currentPageLinks = new ArrayList<Link>();
		ArrayList<Link> links = application.getLinkListMap().get(mState.mBookId);

		for (Link link : links) {
			if (!mState.mIsSpread) {

				if (link.getPage() == mState.getCurrentPageNo()) {
					currentPageLinks.add(link);
				}
			} else {
				if (link.getPage() == mState.getSpreadLeftPageNo(mState.getCurrentPageNo())
						|| link.getPage() == mState.getSpreadRightPageNo(mState.getCurrentPageNo())) {
					currentPageLinks.add(link);
				}
			}

		}

		linkTitles = new String[currentPageLinks.size()];
		linkKinds = new int[currentPageLinks.size()];
		linkUrls = new String[currentPageLinks.size()];
		int[] linkPages = new int[currentPageLinks.size()];

		for (int i = 0; i < currentPageLinks.size(); i++) {
			linkTitles[i] = currentPageLinks.get(i).getTitle();
			linkKinds[i] = currentPageLinks.get(i).getKind();
			linkUrls[i] = currentPageLinks.get(i).getUrl();
			linkPages[i] = currentPageLinks.get(i).getPage();
		}

		Intent intent = new Intent(getApplicationContext(), LinkListActivity.class);
		intent.putExtra("page_no", mState.getCurrentPageNo());
		intent.putExtra("book_url", mState.mBookUrl);
		intent.putExtra("book_id", mState.mBookId);
		intent.putExtra("author_string", mState.mAuthorString);
		intent.putExtra("book_csid", mState.mBookCsid);
		intent.putExtra("ga_id", mState.mBook.getGAID());
		intent.putExtra("is_download_completed", mIsAllDownloadCompleted);
		intent.putExtra("is_download_mode", mState.mIsDownloadMode);
		intent.putExtra("book_path", mState.mStorage.getCacheDir());
		intent.putExtra("is_drm", mState.mIsDrm);
		intent.putExtra("hl", mState.mBook.getHL());
		intent.putExtra("is_config_view", mState.mIsConfigView);

		intent.putExtra("titles", linkTitles);
		intent.putExtra("kinds", linkKinds);
		intent.putExtra("urls", linkUrls);
		intent.putExtra("pages", linkPages);

		// The index extra carries the page count here, not a page.
		intent.putExtra("index", mState.mPageCount);
		intent.putExtra("is_to_right", mState.isToRight().booleanValue());
		intent.putExtra("is_spread", mState.mIsSpread);

		intent.putExtra("book_music", getBookMusicInfo());
		intent.putExtra("page_music", getPageMusicInfo());

		intent.putExtra("logdestination", mState.getLogDestination());

		this.startActivityForResult(intent, ViewerConstants.REQUEST_CODE_COMMON);
	}

	/**
	 * method to open help activity
	 */
	protected void pageHelp() {
		Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
		this.startActivityForResult(intent, ViewerConstants.REQUEST_CODE_COMMON);
	}

	/**
	 * close reader, and transition to bookstand
	 */
	protected void transitionToBookShelf() {

		BgmUtil.stopService(context);
		
		mState.mIsBackKeyPushed = true;
		TextSearchActivity.matchTexts = new ArrayList<Text>();
		TextSearchActivity.searchWordText = "";
		stopDownloadTasks();
		finish();
	}

	/**
	 * check whether the video of the page is downloadable
	 * 
	 * @param videoPageNo video page no
	 * @return the page's download video flag
	 */
	public boolean isDownloadVideo(int videoPageNo) {
		// Opens the page database for one lookup and closes it at once; the page's own flag
		// decides.
		PageModel pageModel = PageModel.getInstance(this);
		Page page = pageModel.getPage(mState.mBookId, videoPageNo);
		pageModel.close();
		return page.isDownloadVideo();
	}

	/**
	 * print message, "video download is in progress"
	 */
	public void showVideoDownloadingNowDialog() {
		String message;
		// The message depends on connectivity, so offline users are told the download cannot
		// proceed.
		if (NetworkUtil.isConnected(getApplicationContext())) {
			message = AppInfo.getString("viewer_alert_video_downloading_now");
		} else {
			message = AppInfo.getString("viewer_alert_network_unconnected_download_message");
		}
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(AppInfo.getString("util_ok"), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	public void showNotSDCardDialog() {
		new AlertDialog.Builder(this).setMessage(AppInfo.getString("viewer_alert_not_sdcard")).setPositiveButton(
				AppInfo.getString("util_ok"), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	public void showDownloadingNowContentsNotUseDialog() {
		new AlertDialog.Builder(this).setMessage(
				AppInfo.getString("util_viewer_alert_download_now_contents_not_use_message")).setPositiveButton(
				AppInfo.getString("util_ok"), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	public void showVideoNotFoundDialog() {
		new AlertDialog.Builder(this).setMessage(AppInfo.getString("viewer_alert_video_download_file_not_found"))
				.setPositiveButton(AppInfo.getString("util_ok"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		String message = "";
		String midMessage = "";
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		switch (id) {

		/*
		 * Download existis dialog
		 */
			case VIDEO_DOWNLOAD_EXISTIS_DIALOG:

				if (AppConstants.VIEWER_VIDEO_DIALOG_OMISSION_COUNT > getVideoCount()) {
					for (int i=0;i<pages.size();i++) {

						if (pages.get(i).getMovie() == null)
							continue;
						else {
							midMessage = midMessage+ String.format(AppInfo.getString("viewer_alert_video_download_wait_message_middle"),
									pages.get(i).getPageNo());
							midMessage = midMessage
									+ (getText(AppInfo.getStringIdentifier("viewer_alert_video_download_wait_message_point")))
									.toString();
						}
					}
					//去掉midMessage最后逗号
					midMessage = midMessage.substring(0, midMessage.length()
							- (getText(AppInfo.getStringIdentifier("viewer_alert_video_download_wait_message_point")))
							.toString().length());
					message = (AppInfo.getString("viewer_alert_video_download_wait_message_head")) + midMessage
							+ (AppInfo.getString("viewer_alert_video_download_wait_message"));
				} else {
					message = String.format(AppInfo.getString("viewer_alert_video_download_wait_message_over"), getVideoCount());
				}

				super.onCreateDialog(id);
				dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setMessage(message);

				dialogBuilder.setPositiveButton(AppInfo.getString("util_ok"),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
							}
						});

				dialog = dialogBuilder.create();
				break;

		/*
		 * Download path not existis dialog
		 */
			case VIDEO_DOWNLOAD_PATH_NOT_EXISTIS_DIALOG:

				super.onCreateDialog(id);
				dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setMessage((getText(AppInfo.getStringIdentifier("viewer_alert_video_download_path_not_existis_message")))
						.toString());

				dialogBuilder.setPositiveButton(AppInfo.getString("util_ok"),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
							}
						});

				dialog = dialogBuilder.create();
				break;

			default:
				break;
		}

		return dialog;
	}

	/**
	 * Counts pages whose movie name is not null; 0 when pages are missing or empty.
	 */
	private int getVideoCount() {
		int count = 0;
		if (null == pages || 0 >= pages.size()) {
			return count;
		}

		for (int i = 0; i < pages.size(); i++) {
			if (null != pages.get(i).getMovie()) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Retries one detail tile on a timer thread; a second OutOfMemoryError is printed and the tile
	 * is skipped.
	 */
	class DelayDetailPageBitmapDownloader extends TimerTask {
		String uri;
		String cacheFilePath;
		int pageNo;
		int i;
		int viewType;

		public void setParam(String uri, String cacheFilePath, int pageNo, int i, int viewType) {
			this.uri = uri;
			this.cacheFilePath = cacheFilePath;
			this.pageNo = pageNo;
			this.i = i;
			this.viewType = viewType;
		}

		public void run() {
			try {
				DownloadDetailPageBitmap(uri, cacheFilePath, pageNo, i, viewType);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return;
			}
		}
	}

	class DelayHDPageBitmapDownloader extends TimerTask {
		String uri;
		String cacheFilePath;
		int pageNo;
		int i;
		int viewType;

		public void setParam(String uri, String cacheFilePath, int pageNo, int i, int viewType) {
			this.uri = uri;
			this.cacheFilePath = cacheFilePath;
			this.pageNo = pageNo;
			this.i = i;
			this.viewType = viewType;
		}

		public void run() {
			try {
				DownloadHDPageBitmap(uri, cacheFilePath, pageNo, i, viewType);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * Each retry gets its own Timer and runs once after 5000 ms.
	 */
	private void DelayDownloadDetailPageBitmap(String uri, String cacheFilePath, int pageNo, int i, int viewType) {
		DelayDetailPageBitmapDownloader downloader = new DelayDetailPageBitmapDownloader();
		downloader.setParam(uri, cacheFilePath, pageNo, i, viewType);
		new Timer().schedule(downloader, 5000L);
	}

	private void DelayDownloadHDPageBitmap(String uri, String cacheFilePath, int pageNo, int i, int viewType) {
		DelayHDPageBitmapDownloader downloader = new DelayHDPageBitmapDownloader();
		downloader.setParam(uri, cacheFilePath, pageNo, i, viewType);
		new Timer().schedule(downloader, 5000L);
	}

	/**
	 * Returns the pen overlay of the spread's left page or null. For right-to-left reading the
	 * left page must be at most the page count, e.g. left page 21 of 20 gives null; otherwise the
	 * left page must not be 0.
	 */
	Bitmap getSpreadLeftPenBitmap(int pageNo, int viewType) {
		Bitmap bitmap = null;
		if ((mState.isToRight().booleanValue())||mState.getSpreadLeftPageNo(pageNo) != 0) {
			if (!mState.isToRight().booleanValue() || mState.getSpreadLeftPageNo(pageNo) <= mState.mPageCount) {
				int leftPageNo = mState.getSpreadLeftPageNo(pageNo);
				bitmap = mState.getPenImage(leftPageNo);
			}
		}
		return bitmap;
	}

	/**
	 * Mirror of getSpreadLeftPenBitmap: the right page must be at most the page count for
	 * left-to-right reading and must not be 0 for right-to-left reading.
	 */
	Bitmap getSpreadRightPenBitmap(int pageNo, int viewType) {
		Bitmap bitmap = null;
		if ((!mState.isToRight().booleanValue()) || mState.getSpreadRightPageNo(pageNo) != 0) {
			if (mState.isToRight().booleanValue() || mState.getSpreadRightPageNo(pageNo) <= mState.mPageCount) {
				int rightPageNo = mState.getSpreadRightPageNo(pageNo);
				bitmap = mState.getPenImage(rightPageNo);
			}
		}
		return bitmap;
	}

	/**
	 * Recycles and nulls all three pen bitmaps; it must run before they are reloaded so the old
	 * pixel memory is freed.
	 */
	protected void cleanPaintBitmap() {
		if (null != mCurrentPenBitmap) {
			mCurrentPenBitmap.recycle();
			mCurrentPenBitmap = null;
		}
		if (null != mLeftPenBitmap) {
			mLeftPenBitmap.recycle();
			mLeftPenBitmap = null;
		}
		if (null != mRightPenBitmap) {
			mRightPenBitmap.recycle();
			mRightPenBitmap = null;
		}
	}

	/**
	 * Unlike stopDownloadTasks this also destroys each manager, so none can be reused after; it
	 * then clears the layout, page drawables and pen bitmaps.
	 */
	public void cleanAll() {
		mState.mPageBitmapDownloadManager.deleteTasks();
		mState.mPageBitmapDownloadManager.destroy();

		mState.mDetailPageBitmapDownloadManager.deleteTasks();
		mState.mDetailPageBitmapDownloadManager.destroy();

		mState.mHDPageBitmapDownloadManager.deleteTasks();
		mState.mHDPageBitmapDownloadManager.destroy();

		mState.mBGMDownloadManager.deleteTasks();
		mState.mBGMDownloadManager.destroy();

		mState.mVideoThumDownloadManager.deleteTasks();
		mState.mVideoThumDownloadManager.destroy();

		mState.mVideoDownloadManager.deleteTasks();
		mState.mVideoDownloadManager.destroy();

		mState.mPageMusicDownloadManager.deleteTasks();
		mState.mPageMusicDownloadManager.destroy();

		if (mMovieAreasView != null) {
			mMovieAreasView.hidePageMovie();
		}

		ViewUtil.cleanupView(findViewById(AppInfo.getIdIdentifier("layout_main")));

		if (null != mCurrentPageView)
			mCurrentPageView.setImageDrawable(null);
		if (null != mPreviousPageView)
			mPreviousPageView.setImageDrawable(null);

		cleanPaintBitmap();
	}

	/** 获取图书缩放比率 */
	public final float getDefaultPostScale(int pageSize) {
		// The default scale fits the book page to the screen for the current orientation and
		// spread mode; the offsets below centre it at that scale.
		return ViewerUtil.getDefaultPostScale(mState.getBookHi(), mState.getBookWi(), pageSize, mState.mDisplayInfo,
				mState.getOrientation(), mState.mIsSpread);
	}

	/** 获取默认X偏移量 */
	public final float getDefaultTransX(int pageSize) {
		return ViewerUtil.getDefaultTransX(mState.getBookWi(), getDefaultPostScale(pageSize), mState.mPageSize,
				mState.mDisplayInfo, mState.getOrientation());
	}

	/** 获取默认Y偏移量 */
	public final float getDefaultTransY(int pageSize) {

		return ViewerUtil.getDefaultTransY(mState.getBookHi(), getDefaultPostScale(pageSize), mState.mPageSize,
				mState.mDisplayInfo, mState.getOrientation());
	}

	/**
	 * Switches to detail zoom: the mode flags gate which tile callbacks are applied, pending
	 * detail and HD tasks are cancelled, and pen overlays are reloaded for the page or spread.
	 * Tiles are fetched for both spread pages only in landscape spread mode.
	 */
	protected void getDetailBitmap(int pageNo) {
		mState.mHasGetDetailBitmap = true;
		mState.mHasGetHDBitmap = false;

		mState.mDetailPageBitmapDownloadManager.deleteTasks();
		mState.mHDPageBitmapDownloadManager.deleteTasks();
		cleanPaintBitmap();
		System.gc();

		if (!mState.isPortrait().booleanValue() && (!mState.isLandscape().booleanValue() || mState.mIsSpread)) {
			mLeftPenBitmap = getSpreadLeftPenBitmap(pageNo, AppConstants.VIEW_TYPE_SPREAD_LEFT);
			mRightPenBitmap = getSpreadRightPenBitmap(pageNo, AppConstants.VIEW_TYPE_SPREAD_RIGHT);
		} else {
			mCurrentPenBitmap = mState.getPenImage(pageNo);
		}

		if (!mState.isPortrait().booleanValue() && mState.mIsSpread) {
			if (mState.isLandscape().booleanValue()) {
				getSpreadDetailPageBitmap(pageNo);
			}
		} else {
			getDetailBitmap(pageNo, AppConstants.VIEW_TYPE_CURRENT);
		}
	}

	/**
	 * Same as getDetailBitmap(int) but switches to HD zoom and fetches HD tiles.
	 */
	protected void getHDBitmap(int pageNo) {
		mState.mHasGetDetailBitmap = false;
		mState.mHasGetHDBitmap = true;

		mState.mDetailPageBitmapDownloadManager.deleteTasks();
		mState.mHDPageBitmapDownloadManager.deleteTasks();
		cleanPaintBitmap();
		System.gc();

		if (!mState.isPortrait().booleanValue() && (!mState.isLandscape().booleanValue() || mState.mIsSpread)) {
			mLeftPenBitmap = getSpreadLeftPenBitmap(pageNo, AppConstants.VIEW_TYPE_SPREAD_LEFT);
			mRightPenBitmap = getSpreadRightPenBitmap(pageNo, AppConstants.VIEW_TYPE_SPREAD_RIGHT);
		} else {
			mCurrentPenBitmap = mState.getPenImage(pageNo);
		}

		if (!mState.isPortrait().booleanValue() && mState.mIsSpread) {
			if (mState.isLandscape().booleanValue()) {
				getSpreadHDPageBitmap(pageNo);
			}
		} else {
			getHDBitmap(pageNo, AppConstants.VIEW_TYPE_CURRENT);
		}
	}

	/**
	 * Implemented by the class named in the intent's download_process_listener extra; it persists
	 * download counts and completion per book and CSID.
	 */
	public interface DownloadProcessListener {
		public void saveDownloadFileTotalCount(String bookId, int bookCsid, int fileTotalCount);

		public void saveDownloadFileCount(String bookId, int bookCsid, int fileCount);

		public int getDownloadFileCount(String bookId, int bookCsid);

		public void onDownloadCompleted(String bookId, int bookCsid);

		public void setContext(Context context);
	}

	/**
	 * Implemented by ViewConfigHelper, which stores a book's spread setting.
	 */
	public interface ViewConfigListener {
		public void setViewSpreadConfig(String bookId, int bookCsid, boolean isSpread);
	}

	/**
	 * Each call recreates the listener from the intent and gives it this activity as context
	 * before saving.
	 */
	public void saveDownloadFileTotalCount(String bookId, int bookCsid, int fileTotalCount) {
		createDownloadProcessListener(getIntent());
		if (null != mDownloadProcessListener) {
			mDownloadProcessListener.setContext(this);
			mDownloadProcessListener.saveDownloadFileTotalCount(bookId, bookCsid, fileTotalCount);
		}
	}

	public void saveDownloadFileCount(String bookId, int bookCsid, int fileCount) {
		createDownloadProcessListener(getIntent());
		if (null != mDownloadProcessListener) {
			mDownloadProcessListener.setContext(this);
			mDownloadProcessListener.saveDownloadFileCount(bookId, bookCsid, fileCount);
		}
	}

	/**
	 * Returns 0 when no listener class is named or it cannot be created.
	 */
	public int getDownloadFileCount(String bookId, int bookCsid) {
		int count = 0;
		createDownloadProcessListener(getIntent());
		if (null != mDownloadProcessListener) {
			mDownloadProcessListener.setContext(this);
			count = mDownloadProcessListener.getDownloadFileCount(bookId, bookCsid);
		}

		return count;
	}

	/**
	 * Loads the class named in the intent and creates it with newInstance, which needs an
	 * accessible no-argument constructor. A failure is printed and keeps the previous listener,
	 * which is null if none was ever created.
	 */
	private void createDownloadProcessListener(Intent intent) {
		try {
			if (null != intent
					&& null != intent.getStringExtra("download_process_listener")) {
				Class<?> cListener = Class.forName(intent
						.getStringExtra("download_process_listener"));
				mDownloadProcessListener = (DownloadProcessListener) cListener.newInstance();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * search text
	 */
	private void doSearch() {
		// Checks every page in turn, downloading its text XML only when not cached, and stores
		// each text that contains the keyword, tagged with its page number, in the search screen's
		// shared list. The match is a case-sensitive substring test.
		TextSearchActivity.matchTexts.clear();
		TextSearchActivity.choiceText = -1;

		for (int pageno = 1; pageno <= mState.mPageCount; pageno++) {
			String textFilePath = mState.mStorage.getCacheTextPath(pageno);
			String uri = mState.mBookUrl + "text/" + pageno + ".xml"
					+ mState.mAuthorString;
			try {

				if (!FileCache.isExists(textFilePath)) {
					FileCache.saveXMLFile(textFilePath, uri, mState.mKey, mState.mIsDrm);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}

			TextXMLParser textParser = new TextXMLParser(uri);
			ArrayList<Text> texts = textParser.parse(textFilePath, mState.mKey, mState.mIsDrm);

			if (null != texts && 0 < texts.size()) {
				for (int i = 0; i < texts.size(); i++) {
					texts.get(i).setPageNum(pageno);
					if (texts.get(i).getText().indexOf(TextSearchActivity.searchWordText) != -1) {
						TextSearchActivity.matchTexts.add(texts.get(i));
					}
				}
			}
		}
	}

	/**
	 * whether the link points to a document or media file
	 * @param mLinkFilePath
	 * @return true if the path ends with a document or media extension, else false.
	 */
	public Boolean isNotBrowser(String mLinkFilePath) {
		// The extension test ignores case, so "Report.PDF" returns true.
		if (mLinkFilePath.toLowerCase().endsWith(".pdf")
				|| mLinkFilePath.toLowerCase().endsWith(".doc")
				|| mLinkFilePath.toLowerCase().endsWith(".docx")
				|| mLinkFilePath.toLowerCase().endsWith(".xls")
				|| mLinkFilePath.toLowerCase().endsWith(".xlsx")
				|| mLinkFilePath.toLowerCase().endsWith(".ppt")
				|| mLinkFilePath.toLowerCase().endsWith(".pptx")
				|| mLinkFilePath.toLowerCase().endsWith(".mp4")
				|| mLinkFilePath.toLowerCase().endsWith(".m4v")
				|| mLinkFilePath.toLowerCase().endsWith(".3gp")
				|| mLinkFilePath.toLowerCase().endsWith(".3g2")
				|| mLinkFilePath.toLowerCase().endsWith(".m4a")
				|| mLinkFilePath.toLowerCase().endsWith(".mov")
				|| mLinkFilePath.toLowerCase().endsWith(".3gpp")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * delete cache files
	 * @return
	 */
	public Boolean deleteAllFilesExceptCoverAndXml() {
		// Deletes the book's cache only in non-download mode and returns true then; download mode
		// or an exception returns false.
		try {
			if (!mState.mIsDownloadMode) {
				ViewerUtil.deleteCasheFileOfBookFromBookShelfForNoCache(mState.mStorage, mState.mBookId, mState.mBookCsid);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public View CustomConfigDialogView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(AppInfo.getLayoutIdentifier("dialog_view"), null);
		return view;
	}

	/**
	 * animate the BookMark image
	 * @param time
	 */
	public void showBookmark(int time) {
		// The image falls from three heights above over 750 ms and fades over 250 ms starting at
		// 1000 ms, the whole set delayed by time ms. When it ends the page movies are shown again
		// and the image hidden.
		AnimationSet animationSet = new AnimationSet(true);

		// 下落动画
		TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -3.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		translate.setDuration(750);

		// 消失动画
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		alpha.setDuration(250);
		alpha.setStartOffset(1000); // 消失动画开始偏移时间

		animationSet.addAnimation(translate);
		animationSet.addAnimation(alpha);

		final ImageView bookmarkImage = (ImageView) findViewById(AppInfo.getIdIdentifier("BookmarkImage"));

		// Animation动画播放状态监听
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mMovieAreasView.showPageMovies(mState.getCurrentPageNo());
				mMovieAreasView.displayMovie(mState.getCurrentPageNo());
				bookmarkImage.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		animationSet.setStartOffset(time);
		bookmarkImage.setAnimation(animationSet);
		bookmarkImage.setVisibility(View.VISIBLE);
		bookmarkImage.startAnimation(animationSet);
	}

	public String getPageMusicPath() {
		return mPageMusicPath;
	}

	public int getPageMusicPos() {
		return mPageMusicPos;
	}

	public String getBookMusicPath() {
		return mBookMusicPath;
	}

	public int getBookMusicPos() {
		return mBookMusicPos;
	}

	public boolean saveCurPageNo() {
		// Stores the one-based current page under page_no in the private bookstate preferences;
		// returns whether the commit succeeded.
		bookStatePreferences = getSharedPreferences("bookstate", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = bookStatePreferences.edit();

		editor.putInt("page_no", mState.getCurrentPageNo());

		boolean flag = editor.commit();

		return flag;
	}

	public boolean isPagelinkOrLinkMusicPlaying() {
		// True only while link or page-link music is marked playing in the shared media state.
		if (application.getMediaState().isPlaying()
				&& (ViewerConstants.PAGE_LINK_MUSIC_TYPE == application.getMediaState().getMediaType()
						|| ViewerConstants.LINK_MUSIC_TYPE == application.getMediaState().getMediaType())) {
			return true;
		} else {

			return false;
		}
	}

	protected void showFileNotFoundDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle(AppInfo.getString("util_book_request_fail_dialog_title"));

		alertDialogBuilder.setMessage(AppInfo.getString("util_book_request_fail_dialog_message"));

		// Confirming closes the viewer, since the book's files could not be read.
		alertDialogBuilder.setPositiveButton(AppInfo.getString("util_ok"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				BaseViewerActivity.this.finish();
			}
		});

		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Returns null when the book has no music path, so callers pass no book music on; otherwise
	 * the info starts at position 0.
	 */
	public BgmInfo getBookMusicInfo() {
		String bookMusicPath = mState.getBookMusicPath();
		BgmInfo bookMusicInfo;
		if (StringUtil.isBlank(bookMusicPath)) {
			bookMusicInfo = null;
		} else {
			bookMusicInfo = new BgmInfo();
			bookMusicInfo.setBookId(mState.mBookId);
			bookMusicInfo.setCurrentPosition(0);
			bookMusicInfo.setPath(bookMusicPath);
			bookMusicInfo.setType(ViewerConstants.BOOK_MUSIC_TYPE);
		}

		return bookMusicInfo;
	}

	public BgmInfo getPageMusicInfo() {
		// Page-music info for the current page, or null when the path is blank.
		String pageMusicPath = mState.getPageMusicPath(-1);
		BgmInfo pageMusicInfo;
		if (StringUtil.isBlank(pageMusicPath)) {
			pageMusicInfo = null;
		} else {
			pageMusicInfo = new BgmInfo();
			pageMusicInfo.setBookId(mState.mBookId);
			pageMusicInfo.setCurrentPosition(0);
			pageMusicInfo.setPageNo(mState.getCurrentPageNo());
			pageMusicInfo.setPath(pageMusicPath);
			pageMusicInfo.setType(ViewerConstants.PAGE_MUSIC_TYPE);
		}
		return pageMusicInfo;
	}

	public void stopMovie() {
		if (mMovieAreasView != null) {

			mMovieAreasView.stop();
		}
	}

	public void openMusicBar() {
		if (mMusicBar != null) {
			mMusicBar.open();
		}
	}

	public void closeMusicBar() {
		if (mMusicBar != null) {
			mMusicBar.close();
		}
	}

	/**
	 * Hands both infos to BgmUtil, which chooses which one plays; either may be null.
	 */
	public void playBookOrPageMusic() {
		BgmInfo pageMusicInfo = getPageMusicInfo();
		BgmInfo bookMusicInfo = getBookMusicInfo();
		BgmUtil.playBookOrPageMusic(context, bookMusicInfo, pageMusicInfo);
	}

	/**
	 * parse pagelink file
	 * @return paserd pagelinks
	 */
	public ArrayList<PageLink> paserPageLinkFile() {

		// Parses pagelink.xml from cache or URI and caches only a non-empty list in the
		// application map; the raw result, possibly null, is returned.
		String fileUri = mState.mBookUrl + "pagelink.xml" + mState.mAuthorString;
		PageLinkXMLParser pageLinkXMLParser = new PageLinkXMLParser(fileUri);
		String pagelinkFilePath = StorageUtil.getCachePath(mState.mBookId, mState.mBookCsid,
				"pagelink.xml");
		ArrayList<PageLink> pagelinks = pageLinkXMLParser.parse(pagelinkFilePath, mState.mKey, mState.mIsDrm);

		if (null != pagelinks && 0 < pagelinks.size()) {
			// 添加到map
			application.getPageLinkListMap().put(mState.mBookId, pagelinks);
		}

		return pagelinks;

	}

	/**
	 * parse link file
	 * @return paserd links
	 */
	private ArrayList<Link> paserLinkFile() {

		// Same as paserPageLinkFile for link.xml and the link map.
		String fileUri = mState.mBookUrl + "link.xml" + mState.mAuthorString;
		LinkXMLParser linkXMLParser = new LinkXMLParser(fileUri);
		String linkFilePath = StorageUtil.getCachePath(mState.mBookId, mState.mBookCsid, "link.xml");

		ArrayList<Link> links = linkXMLParser.parse(linkFilePath, mState.mKey, mState.mIsDrm);

		if (null != links && 0 < links.size()) {
			// 添加到map
			application.getLinkListMap().put(mState.mBookId, links);
		}

		return links;

	}

	/**
	 * Subclasses draw the page or spread at mState's current position; endOnCreate,
	 * endOnConfigurationChanged and the video-player return all call it.
	 */
	public abstract void showCurrentPage();

	public abstract Boolean turnPageCourseLeft();

	public abstract Boolean turnPageCourseRight();

	/**
	 * Callback for a downloaded page bitmap; viewType tells which view (current, spread left or
	 * spread right) it is for.
	 */
	public abstract void bitmapDownloaded(Bitmap bitmap, int pageno, int viewType);
}
