/*
 * Runs the bookshelf home screen: it lays out three shelves of book covers from HistoryBookModel,
 * loads each cover on a queued task, and opens a tapped book in the viewer once its cached XML
 * files are current. initBookShelf rebuilds the whole view tree from mBookGroupId, mShowRange and
 * the search word, and setBookPosition must follow it to place each cover; searching, turning
 * shelves, deleting and rotating all go through that pair. mHistoryBooks and mDraggableRLList are
 * filled in one loop and stay index-aligned, and each layout's sort number is a 1-based grid slot
 * used for drag reordering. Edit mode adds selection, drag reordering, moving books to another
 * shelf and deletion, with selections kept as "id,csid" strings. onPause stops downloads and tears
 * the views down, and onResume builds them again.
 */
package com.dalvivo.myapplisample.activity.bookshelf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivo.actibook.activity.ActiBookBaseActivity;
import com.dalvivo.actibook.api.Viewer;
import com.dalvivo.actibook.api.exception.Viewer_Exception;
import com.dalvivo.actibook.client.BookClient;
import com.dalvivo.actibook.component.DisplayInfo;
import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.entity.Book;
import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.entity.Link;
import com.dalvivo.actibook.entity.PageLink;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.model.BookmarkModel;
import com.dalvivo.actibook.model.HistoryBookModel;
import com.dalvivo.actibook.model.PageModel;
import com.dalvivo.actibook.service.DownloadHelper;
import com.dalvivo.actibook.service.asynctask.DownloadXMLFileTask;
import com.dalvivo.actibook.service.asynctask.SystemFileDownloadTask;
import com.dalvivo.actibook.service.asynctask.mgr.HttpDownloadManager;
import com.dalvivo.actibook.service.interfaces.BookDownloadable;
import com.dalvivo.actibook.service.interfaces.SystemFileDownloadable;
import com.dalvivo.actibook.util.BookReloadConfirmable;
import com.dalvivo.actibook.util.BookReloadResult;
import com.dalvivo.actibook.util.BookUtil;
import com.dalvivo.actibook.util.DebugUtil;
import com.dalvivo.actibook.util.DeviceUtil;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.FileUtil;
import com.dalvivo.actibook.util.JPEGFileCache;
import com.dalvivo.actibook.util.NetworkUtil;
import com.dalvivo.actibook.util.PathUtil;
import com.dalvivo.actibook.util.Storage;
import com.dalvivo.actibook.util.StorageUtil;
import com.dalvivo.actibook.util.TimeUtil;
import com.dalvivo.actibook.util.UrlUtil;
import com.dalvivo.actibook.util.ViewUtil;
import com.dalvivo.actibook.util.WindowUtil;
import com.dalvivo.actibook.util.xmlparser.BookXMLParser;
import com.dalvivo.actibook.util.xmlparser.LinkXMLParser;
import com.dalvivo.actibook.util.xmlparser.PageLinkXMLParser;
import com.dalvivo.myapplisample.MyApplication;
import com.dalvivo.myapplisample.activity.BookGroupListActivity;
import com.dalvivo.myapplisample.activity.BookListActivity;
import com.dalvivo.myapplisample.activity.BookRegisterTopActivity;
import com.dalvivo.myapplisample.activity.ConfigActivity;
import com.dalvivo.myapplisample.activity.HistoryBookListActivity;
import com.dalvivo.myapplisample.model.BookGroupModel;
import com.dalvivo.myapplisample.service.asynctask.CoverBitmapDownloadTask;
import com.dalvivo.myapplisample.shelf.constants.ShelfConstants;
import com.dalvivo.myapplisample.view.CoverImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import jp.co.gallavo.R;

/**
 * Menu TOP画面
 * （Viewerとは別画面）
 */

public class BookShelfActivity extends ActiBookBaseActivity implements
		SystemFileDownloadable, BookDownloadable, BookReloadConfirmable {
	// GestureDetector
	private GestureDetector gestureDetector;
	// 端末種別
	private final String ANDROID_DEVICE = "1";

	/**
	 * Application object, cast once in onCreate; its book list, link list and page link list maps
	 * receive parsed XML keyed by book id.
	 */
	private MyApplication appApplication;
	// TAG情報
	private static final String TAG = "BookShelfActivity";

	/**
	 * Static bitmap decoded from a resource in each onResume and recycled in each onPause, so the
	 * two calls must stay paired.
	 */
	private static Bitmap mNewIcon = null;
	// 画像の間隔(orientation, colspan)
	private float BOOK_SHELF_PORTRAIT_MARGIN_LEFT_RATIO;
	/**
	 * The ratio fields here are parsed from string resources in onCreate and multiplied by the
	 * screen width or the shelf cell height in the size helpers near the end of the class; a
	 * resource that is not a number makes Float.parseFloat throw during onCreate.
	 */
	private float BOOK_SHELF_LANDSCAPE_MARGIN_LEFT_RATIO;
	private float BOOK_SHELF_CELL_PORTRAIT_HEIGHT_RATIO;
	private float BOOK_SHELF_CELL_LANDSCAPE_HEIGHT_RATIO;
	private float BOOK_IMAGE_PORTRAIT_MARGIN_LEFT_RATIO;
	private float BOOK_IMAGE_LANDSCAPE_MARGIN_LEFT_RATIO;
	private float BOOK_IMAGE_PORTRAIT_MARGIN_TOP_RATIO;
	private float BOOK_IMAGE_LANDSCAPE_MARGIN_TOP_RATIO;
	private float BOOK_IMAGE_PORTRAIT_WIDTH_RATIO;
	private float BOOK_IMAGE_PORTRAIT_HEIGHT_RATIO;
	private float BOOK_IMAGE_LANDSCAPE_WIDTH_RATIO;
	private float BOOK_IMAGE_LANDSCAPE_HEIGHT_RATIO;
	/**
	 * Fraction of the shelf cell height used in the bottom margin of each cover's progress bar;
	 * the same ratio is used in both orientations.
	 */
	private float TXT_DOWNLOAD_STATE_HEIGHT_RATIO;


	// 表紙ImageViewのID
	public static final int LAYOUT_ID_BOOK_IMAGE = 1;

	/**
	 * Static handler shared by all instances; showServerContentsNotFoundDialog posts through it,
	 * so its dialog is built in a later message rather than inside the calling open path.
	 */
	private static Handler mHandler=new Handler();

    // 操作した棚の名前
    public static String shelfName = "BookShelfActivity";

	// WRAP_CONTENT
	private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

	// 本棚をスキップするスクロールの角度 30度以下はスキップする
	private final int BOOK_SHELF_FLING_ANGLE = 30;

    /** 本棚画面のスクロールエリア */
    private final int SCROLL_UP_AREA_HEIGHT = 250;

	/**
	 * Height in pixels of the band at the bottom of the display, measured with raw touch Y against
	 * the display height, in which a dragged book scrolls the shelf down; the top band is
	 * SCROLL_UP_AREA_HEIGHT.
	 */
	private final int SCROLL_DOWN_AREA_HEIGHT = 150;

	/**
	 * Pixels the shelf scroll view moves for each ACTION_MOVE event while a dragged book sits
	 * inside either auto-scroll band.
	 */
	private int SCROLLING_SIZE = 30;

	// 本棚の数
	private int ID_BOOKGROUP1 = 0, ID_BOOKGROUP3 = 2, MAX_BOOKGROUP_NUMBER = 3;

	/** 画面種別 リッチ表示:true それ以外:false */
	private boolean mIsRich = true;

    /**
     * Index of the shown shelf, 0 to 2. It starts at 0, can come from the "book_group_id" extra,
     * changes on shelf turns and on a move-to-shelf result, and filters every HistoryBookModel
     * query in initBookShelf.
     */
    private int mBookGroupId;
	/**
	 * Source of screen width and height for all layout math; recreated in onConfigurationChanged
	 * so sizes follow the new orientation.
	 */
	private DisplayInfo mDisplayInfo;
	/**
	 * Cover containers in the same order as mHistoryBooks: index i of one matches index i of the
	 * other because initBookShelf fills both in one loop, and updateSortNo, setBookPosition and
	 * the sort number lookups depend on that.
	 */
	private ArrayList<DraggableRelativeLayout> mDraggableRLList;

	/**
	 * Books of the shown shelf: all of them, or only the search hits, depending on mShowRange.
	 */
	private ArrayList<HistoryBook> mHistoryBooks;
	/**
	 * True while the edit overlay is open; a tap then toggles selection instead of opening a book,
	 * and a held touch can start a drag.
	 */
	private boolean mIsEditMode = false;
	/**
	 * Set by a long press that opens edit mode, so the click that ends the same press is swallowed
	 * instead of selecting or opening a book.
	 */
	private boolean mIsLongClick = false;
	/**
	 * Set on ACTION_UP after a drag begun by a long press; reset at the start of every cover touch
	 * and after every handled click, and while set a click opens nothing.
	 */
	private boolean mIsLongClickEnded = false;
	/**
	 * Toolbar inside mEditModeView that slides in when edit mode opens and slides out when it
	 * closes.
	 */
	private View mEditModeToolBar;
	/**
	 * Overlay inflated by setEditModeLayout and added over the content; its visibility is the
	 * visible state of edit mode.
	 */
	private View mEditModeView;

	/**
	 * Set when a book open reaches the download stage and cleared in onPause; the reload handler
	 * only goes on to the reload dialog or the viewer while it is still true.
	 */
	private volatile boolean mIsThreadRunning = false;
	/**
	 * True while the stand-by layout covers the shelf; onResume hides it when the screen comes
	 * back.
	 */
	protected boolean mIsShowStandByImage = false;
	/**
	 * mEditModeDraggableView hosts the floating cover during a drag; mBookShelfGrid holds the
	 * background rows and the covers; mBookShelfMoveGrid holds a second set of rows that is
	 * animated out when shelves turn.
	 */
	private AbsoluteLayout mEditModeDraggableView, mBookShelfGrid,
			mBookShelfMoveGrid;
	/**
	 * Four icon slots each, indexed by shelf id in editModeToolBarReset.
	 */
	private ImageView[] mEditModeIcon = new ImageView[4];
	private ImageView[] mEditModeIconSelected = new ImageView[4];
	/**
	 * While true, drawDragBookImage is not called; it is cleared by a fling, at the end of the
	 * edit mode open animation, on pause and on rotation.
	 */
	private boolean mIsBookShelfTransrateAnim = false;
	/**
	 * True from onPause until the next onResume has run or a shelf-change result arrives; cover
	 * callbacks and transitionToViewer do nothing while it is set.
	 */
	private boolean mIsOnPause = false;
	private HistoryBookModel mHistoryBookModel;
	/**
	 * Floating copy of the dragged cover, reused across move events and replaced by a fresh view
	 * after each drop.
	 */
	private ImageView mOverLayBookImage;

	/**
	 * Queues one CoverBitmapDownloadTask per cover; its tasks are deleted before each rebuild, on
	 * pause and on destroy so queued work for replaced views is dropped.
	 */
	HttpDownloadManager mCoverBitmapDownloadManager = new HttpDownloadManager();

	/**
	 * mIsTurning is true while a shelf-turn animation runs and makes touches on the scroll view
	 * count as consumed; mIsBookMoving is true while a cover is dragged; mIsSelected holds the
	 * outcome of the last selection toggle and picks the cover's selected look.
	 */
	private boolean mIsTurning = false, mIsBookMoving = false,
			mIsSelected = false;
	/**
	 * Selected books as "id,csid" strings, the same key checkBookIsSelected and setSelectedStatus
	 * build; it survives onPause only while a move to another shelf is under way.
	 */
	private ArrayList<String> mSelectedBooks = new ArrayList<String>();
	/**
	 * Active move and delete buttons of the edit toolbar; they are shown only while at least one
	 * book is selected, and the inactive *_selected images are shown otherwise.
	 */
	private ImageView move, delete;
	private float mDensityRate;
	/**
	 * Cell widths are set by setBookShelfCellWidth; mBookShelfScrollDeltaY holds the list's scroll
	 * offset from just before a shelf turn so initBookShelf can restore it.
	 */
	private int mBookShelfPortraitCellWidth, mBookShelfLandscapeCellWidth,
			mBookShelfScrollDeltaY;
	/**
	 * Held only while setBookShelfBackGround fills the rows and nulled afterwards, so the activity
	 * keeps no reference to the background drawable between rebuilds.
	 */
	private Drawable mBackGroundDrawable;
	/**
	 * Bitmap decode options rebuilt in each initBookShelf: RGB_565, purgeable and not
	 * density-scaled.
	 */
	private BitmapFactory.Options mOpt;
	/**
	 * -1 means no move is pending; a shelf-change result sets it, and the next initBookShelf
	 * reassigns the selected books to mBookGroupId and sets it back to -1.
	 */
	private int moveGroupId = -1;

	public static final int DOWNLOAD_PROGRESS_BAR_HEIGHT = 10;
    /**
     * All lists every book on the shelf; SearchResult lists only books matching
     * mSearchWordInBookShelf, and edit mode can be opened only in All.
     */
    private enum ShowRange {
        All
        , SearchResult
    }
	private ShowRange mShowRange = ShowRange.All;
	/**
	 * Keyword filtering this shelf; an empty string means no filter.
	 */
	private String mSearchWordInBookShelf = "";
	/**
	 * Web search keyword carried to other screens, and back from registration, through the
	 * "searchWord" extra.
	 */
	private String mSearchWordOnWeb = "";
	private BookmarkModel mBookmarkModel;
	/**
	 * Search field; looked up again after every setContentView because the old view is discarded.
	 */
	private EditText mSearchInBookshelf;
	/**
	 * True from a book tap until hideStandByImage or transitionToViewer runs; while set, a
	 * rotation leaves the shelf views as they are.
	 */
	private boolean mIsBookLoading = false;
	/**
	 * Set by scroll gestures and by moves held 500 ms or longer; cleared on ACTION_UP at the
	 * scroll view and after each cover click. While set, taps neither open nor select books and
	 * drags do not start.
	 */
	protected boolean mIsScrolling = false;
	/**
	 * False from the start of a drag until the click that follows it, which is then swallowed.
	 */
	protected boolean mIsBookMovingEnd = true;
    /**
     * Holds the "isBackFromGroupList" result: when true, edit mode is opened again after the
     * rebuild and a shelf turn does not close it.
     */
    private boolean mEditModeViewStatus = false;
    /**
     * Read from the "download_book_id" extra and set to null at the end of each initBookShelf.
     */
    private String mDownloadBookId;
    /**
     * Callback handed to DownloadXMLFileTask; replaced on every book open.
     */
    private Handler mStandByHandler;
	private SharedPreferences mSharedPreferences;
	protected boolean mIsChangeGroup = false;
	/**
	 * Storage built from the "book_path" extra; used for the retry cache path and when reloading
	 * or deleting books.
	 */
	private Storage mStorage;
	private Book mBook;
	/**
	 * Book being opened, kept for the reload confirmation and reading mode callbacks, which read
	 * this field instead of taking a parameter.
	 */
	private HistoryBook mHistoryBookForReloadConfirmed;
	/**
	 * Device id from DeviceUtil, passed with the book's DRM flag to every cache read and XML
	 * parse.
	 */
	private String mKey;
	private Context context;
	/**
	 * Blocks a second book open while one is in progress; cleared by hideStandByImage,
	 * transitionToViewer and several failure paths of the open.
	 */
	private boolean mIsClicked;
	/**
	 * True while the edit toolbar slide-in runs; the drag overlay is not drawn during it.
	 */
	protected boolean mIsEditModeAnimation;
	/**
	 * Delete confirmation, kept so onPause can dismiss it.
	 */
	AlertDialog alertDeleteDialog = null;

	/**
	 * Reads the launch extras and layout ratios and sets up storage; no views are built here,
	 * onResume builds them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        DebugUtil.i(TAG, "onCreate...");
		super.onCreate(savedInstanceState);
		this.context = getApplicationContext();
		appApplication = ((MyApplication)getApplication());
		ActivityManager am = (ActivityManager)this.getSystemService(Activity.ACTIVITY_SERVICE);
        // Class name of the task's base activity, used below to decide whether this instance
        // should close itself.
        String className = (am.getRunningTasks(1).get(0)).baseActivity.getClassName();
		//国による言語設定
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The country preference is seeded from the device locale only when none of the four
        // country flags is set yet, so a saved choice is kept.
        if (!(mSharedPreferences.getBoolean("is_japan_select", false) || mSharedPreferences.getBoolean("is_taiwan_select", false) || mSharedPreferences.getBoolean("is_china_select", false) || mSharedPreferences.getBoolean("is_other_select", false))) {
            initSharedLanguagePreference();
        }
        mKey = DeviceUtil.getDeviceId(this);

        Intent intent = getIntent();
        mDownloadBookId = intent.getStringExtra("download_book_id");
        // The default is the field's current value, 0 on a new instance, so a missing extra opens
        // the first shelf.
        mBookGroupId = intent.getIntExtra("book_group_id", mBookGroupId);
        mIsEditMode = intent.getBooleanExtra("isEditMode",false);

        // Without a "CalledClass" extra, if the task is rooted at this screen or one of the two
        // list screens and holds more than one activity, this instance finishes; onCreate still
        // runs to its end.
        if(intent.getStringExtra("CalledClass")==null){
        	if(className.equals(BookListActivity.class.getName()) || className.equals(HistoryBookListActivity.class.getName()) || className.equals(BookShelfActivity.class.getName())){
        		if(am.getRunningTasks(1).get(0).numActivities != 1) {
        			this.finish();
        		}
        	}
        }
        // A missing extra means every book is shown.
        boolean isShowAll = intent.getBooleanExtra("is_show_all", true);
        if (isShowAll) {
            mShowRange = ShowRange.All;
        } else {
            mShowRange = ShowRange.SearchResult;
        }
        // Null extras become empty strings so later trim, equals and setText calls need no null
        // checks.
        mSearchWordInBookShelf = intent.getStringExtra("searchWordInBookShelf");
        if (mSearchWordInBookShelf == null) {
            mSearchWordInBookShelf = "";
        }
        mSearchWordOnWeb = intent.getStringExtra("searchWord");
        if (mSearchWordOnWeb == null) {
        	mSearchWordOnWeb = "";
        }

        // Each ratio is a string resource read as a float; for example a value of 0.05 against a
        // 1080 pixel width gives a 54 pixel side margin in getBookShelfMarginLeft.
        BOOK_SHELF_PORTRAIT_MARGIN_LEFT_RATIO = Float.parseFloat(getResources().getString(R.string.book_shelf_portrait_margin_left_ratio));
        BOOK_SHELF_LANDSCAPE_MARGIN_LEFT_RATIO = Float.parseFloat(getResources().getString(R.string.book_shelf_landscape_margin_left_ratio));
        BOOK_SHELF_CELL_PORTRAIT_HEIGHT_RATIO = Float.parseFloat(getResources().getString(R.string.book_shelf_cell_portrait_height_ratio));
        BOOK_SHELF_CELL_LANDSCAPE_HEIGHT_RATIO = Float.parseFloat(getResources().getString(R.string.book_shelf_cell_landscape_height_ratio));
        BOOK_IMAGE_PORTRAIT_MARGIN_LEFT_RATIO = Float.parseFloat(getResources().getString(R.string.book_image_portrait_margin_left_ratio));
        BOOK_IMAGE_LANDSCAPE_MARGIN_LEFT_RATIO = Float.parseFloat(getResources().getString(R.string.book_image_landscape_margin_left_ratio));
        BOOK_IMAGE_PORTRAIT_MARGIN_TOP_RATIO = Float.parseFloat(getResources().getString(R.string.book_image_portrait_margin_top_ratio));
        BOOK_IMAGE_LANDSCAPE_MARGIN_TOP_RATIO = Float.parseFloat(getResources().getString(R.string.book_image_landscape_margin_top_ratio));
        BOOK_IMAGE_PORTRAIT_WIDTH_RATIO = Float.parseFloat(getResources().getString(R.string.book_image_portrait_width_ratio));
        BOOK_IMAGE_PORTRAIT_HEIGHT_RATIO = Float.parseFloat(getResources().getString(R.string.book_image_portrait_hight_ratio));
        BOOK_IMAGE_LANDSCAPE_WIDTH_RATIO = Float.parseFloat(getResources().getString(R.string.book_image_landscape_width_ratio));
        BOOK_IMAGE_LANDSCAPE_HEIGHT_RATIO = Float.parseFloat(getResources().getString(R.string.book_image_landscape_hight_ratio));
        TXT_DOWNLOAD_STATE_HEIGHT_RATIO = Float.parseFloat(getResources().getString(R.string.txt_download_state_hight_ratio));

        // Makes sure "is_rich" exists before onBookImageClicked reads it.
        initSharedPreferences();
		String path = intent.getStringExtra("book_path");
		// Storage rooted at the "book_path" extra.
		mStorage = new Storage(this, path, 1);
		mDisplayInfo = new DisplayInfo(this, 0);
		mDensityRate = 1;
	}

	@Override
	public void onStart() {
		DebugUtil.i(TAG, "onStart...");
		// Cleared on every start; only the move button sets it, just before opening the shelf
		// picker, so onPause keeps the selection for that one trip.
		mIsChangeGroup = false;
		super.onStart();
	}

	@Override
    public void onResume() {
        // Rebuilds the shelf from scratch each time, since onPause removed every view and
        // background.
        DebugUtil.i(TAG, "onResume...");
        super.onResume();
	    shelfName = "BookShelfActivity";
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (mIsShowStandByImage) {
			hideStandByImage();
		}

		// initBookShelf must run before setBookPosition, because it creates the layouts that
		// setBookPosition places.
		initBookShelf();
		setBookPosition();
		// First resume after a pause: edit mode survives only when the shelf picker asked for it,
		// and drag state is reset.
		if (mIsOnPause) {
			if (!mEditModeViewStatus) {
				mIsEditMode = false;
			}
			mEditModeViewStatus = false;
			mIsBookMoving = false;
			mIsOnPause = false;
		}
		showMoveMarker();

		// Paired with the recycle in onPause.
		mNewIcon = BitmapFactory.decodeResource(getResources(), R.drawable.new_book);

    }

    @Override
    public void onPause() {
        DebugUtil.i(TAG, "onPause...");
        super.onPause();
        // Dismissed and dropped so a resumed screen starts without it.
        if (alertDeleteDialog != null) {
            alertDeleteDialog.dismiss();
            alertDeleteDialog = null;
        }
        // A drag cut off by the pause is abandoned.
        if (mIsBookMoving && mIsBookShelfTransrateAnim) {
            mIsBookShelfTransrateAnim = false;
            mIsBookMoving = false;
        }
        // 全DLを停止する
        stopAllDownload();

        mIsThreadRunning = false;
        mIsEditMode = false;
        // Clearing happens only after stopAllDownload has walked mHistoryBooks and
        // mDraggableRLList, since it looks up each container through them.
        mHistoryBooks.clear();
        // When a move to another shelf is pending, the selection is kept for the rebuild that
        // applies the move.
        if (!mIsChangeGroup) {
       		mSelectedBooks.clear();
       	}
        // Views and backgrounds are released here; onResume recreates them.
        ViewUtil.cleanupView(mBookShelfGrid);
		ViewUtil.cleanupView(mBookShelfMoveGrid);
		mBookShelfGrid.setBackgroundDrawable(null);
		mBookShelfMoveGrid.setBackgroundDrawable(null);
		mBackGroundDrawable = null;
		mDraggableRLList.clear();
		// Makes late cover callbacks and viewer transitions do nothing until the next resume.
		mIsOnPause = true;
		mCoverBitmapDownloadManager.deleteTasks();
        mNewIcon.recycle();
        System.gc();

    }

    @Override
    public void onRestart() {
        DebugUtil.i(TAG, "onRestart...");
        super.onRestart();
	}

	public void clearUpAllView(){
		// Same teardown as onPause without stopping downloads or touching state flags; every
		// caller runs initBookShelf right after.
		mHistoryBooks.clear();
		mDraggableRLList.clear();
		ViewUtil.cleanupView(mBookShelfGrid);
		ViewUtil.cleanupView(mBookShelfMoveGrid);
		mBookShelfGrid.setBackgroundDrawable(null);
		mBookShelfMoveGrid.setBackgroundDrawable(null);
		mBackGroundDrawable = null;
		mCoverBitmapDownloadManager.deleteTasks();
	}
 
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Search text and focus are saved before initBookShelf replaces the content view, and
		// restored after.
		String searchInBookshelfKeyword = "";
		boolean bookshelfSearechFocusFlg = false;
		// Any drag or turn in progress is abandoned, since the covers are rebuilt.
		mIsBookMoving = false;
		mIsBookShelfTransrateAnim = false;
		if (mSearchInBookshelf != null) {
			searchInBookshelfKeyword = mSearchInBookshelf.getText().toString();
		}
		if (mSearchInBookshelf != null && mSearchInBookshelf.findFocus() != null) {
			bookshelfSearechFocusFlg = true;
		}
		// New DisplayInfo so every width-based size follows the new orientation.
		mDisplayInfo = new DisplayInfo(this, 0);
		// While a book is loading the stand-by screen is up, so the shelf views are left as they
		// are.
		if (!mIsBookLoading) {
			initBookShelf();
		}
		mSearchInBookshelf.setText(searchInBookshelfKeyword);
		if (bookshelfSearechFocusFlg) {
			mSearchInBookshelf.requestFocus();
		    // Focus is restored to the field but the keyboard is kept down.
		    InputMethodManager mgr = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		    mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		// Positions are recomputed even when the rebuild was skipped, using cell widths for the
		// new orientation.
		setBookPosition();
	}

    @Override
    protected void onDestroy() {
        DebugUtil.i(TAG, "onDestroy...");
        super.onDestroy();
        // Queued cover tasks are dropped before the manager itself is shut down.
        mCoverBitmapDownloadManager.deleteTasks();
        mCoverBitmapDownloadManager.destroy();
    }

    @Override
    public void bookDownloaded(Boolean result) {
        // Releases any orientation lock once a book download reports back.
        controlOrientationFix(false);
    }
    
    @Override
    public void onStop() {
        DebugUtil.i(TAG, "onStop...");
        super.onStop();
    }

    /**
     * Required by SystemFileDownloadable; this screen takes no action when system files finish.
     */
    @Override
    public void systemFileDownloaded(Boolean result) {
    }

	/**
	 * 本棚を初期化する
	 */
	private final void initBookShelf() {
        // Garbage Collectionを行う
        System.gc();
		// Queued cover tasks are dropped first, since the views they would fill are about to be
		// replaced.
		mCoverBitmapDownloadManager.deleteTasks();
		// Replaces the whole view tree, so every view reference below is looked up again.
		setContentView(R.layout.bookshelf);

        // サーチInputの表示
        mSearchInBookshelf = (EditText) findViewById(R.id.search_in_bookshelf);
        mDraggableRLList = new ArrayList<DraggableRelativeLayout>();
		mBookmarkModel = BookmarkModel.getInstance(this);
		mHistoryBookModel = HistoryBookModel.getInstance(this);
		BookGroupModel.getInstance(this);
		mBookShelfGrid = (AbsoluteLayout) findViewById(R.id.book_shelf_grid);
		mBookShelfMoveGrid = (AbsoluteLayout) findViewById(R.id.book_shelf_move_grid);

		// Sort numbers for this shelf are repaired in the model before they are counted or read.
		mHistoryBookModel.repairSortNo(mBookGroupId);
		ImageView editMode = (ImageView) findViewById(R.id.editmode);
		ImageView editModeSelected = (ImageView) findViewById(R.id.editmode_selected);
		// The count is taken before any pending move is applied, so moved books are numbered after
		// the books already on this shelf.
		int booksCntInGroup = 0;

        if (mShowRange == ShowRange.All) {
            editMode.setVisibility(View.VISIBLE);
            editModeSelected.setVisibility(View.INVISIBLE);
            booksCntInGroup = mHistoryBookModel.getHistoryBooksCountInBookShelf(mBookGroupId);

        } else if (mShowRange == ShowRange.SearchResult) {
            if (mSearchWordInBookShelf.trim().length() == 0) {
                editMode.setVisibility(View.VISIBLE);
                editModeSelected.setVisibility(View.INVISIBLE);
            } else {
                editModeSelected.setVisibility(View.VISIBLE);
                editMode.setVisibility(View.INVISIBLE);
            }
            booksCntInGroup = mHistoryBookModel.getSearchResultCountInBookShelf(mBookGroupId, mSearchWordInBookShelf);
        }
		TextView bookShelfName = (TextView) findViewById(R.id.textView1);
		// Shelf title by shelf id; an id outside 0 to 2 leaves the layout's own text.
		if(mBookGroupId==0){
			bookShelfName.setText(getString(R.string.util_outer_label_bookshelfname1));
		}else if(mBookGroupId==1){
			bookShelfName.setText(getString(R.string.util_outer_label_bookshelfname2));
		}else if(mBookGroupId==2){
			bookShelfName.setText(getString(R.string.util_outer_label_bookshelfname3));
		}
		// Pending move from the shelf picker: each "id,csid" key is split and its book moved to
		// this shelf after the existing books. For example with 5 books here and 2 selected, they
		// get sort numbers 6 and 7.
		if (moveGroupId != -1) {
			for (int i = 0; i < mSelectedBooks.size(); ++i) {
				String[] temp = mSelectedBooks.get(i).split(",");
				HistoryBook hb = mHistoryBookModel.getHistoryBookByBookId(temp[0],Integer.valueOf(temp[1]));
				hb.setBookGroupId(mBookGroupId);
				hb.setSortNo(booksCntInGroup + i + 1);
				mHistoryBookModel.updateHistoryBook(hb);
			}
			moveGroupId = -1;
			mSelectedBooks.clear();
		}

        // The book list is read after the move so moved books appear on their new shelf.
        if (mShowRange == ShowRange.All) {
            editMode.setVisibility(View.VISIBLE);
            editModeSelected.setVisibility(View.INVISIBLE);
            mHistoryBooks = mHistoryBookModel
                    .getHistoryBooksInBookShelf(mBookGroupId);
        } else if (mShowRange == ShowRange.SearchResult) {
            if (mSearchWordInBookShelf.trim().length()==0) {
                editMode.setVisibility(View.VISIBLE);
                editModeSelected.setVisibility(View.INVISIBLE);
            } else {
                editModeSelected.setVisibility(View.VISIBLE);
                editMode.setVisibility(View.INVISIBLE);
            }
            mHistoryBooks = mHistoryBookModel.getSearchResultInBookShelf(mBookGroupId, mSearchWordInBookShelf);
        }
		
		// Background rows are added first, so covers added later are drawn above them.
		setBookShelfBackGround();
		
		// One container per book; the index i passed to listeners and to the cover task ties
		// mHistoryBooks, mDraggableRLList and cover callbacks together.
		for (int i = 0; i < mHistoryBooks.size(); ++i) {
			final HistoryBook historyBook = mHistoryBooks.get(i);
			// 本の個別Layoutを生成する

			final DraggableRelativeLayout draggableRL = new DraggableRelativeLayout(
					this, null);
			// Minimum height is the cell height less the top margin, so each container fills its
			// row below the margin.
			draggableRL
					.setMinimumHeight(getBookShelfCellHeight() - getBookShelfMarginTop());
			// The book's stored sort number becomes the container's slot for positioning and drag
			// reordering.
			draggableRL.setSortNo(historyBook.getSortNo());
			draggableRL.setGravity(Gravity.BOTTOM);

			final CoverImageView coverImageView = new CoverImageView(this);

			ProgressBar coverProgressBar = new ProgressBar(this);
			coverImageView
					.setBackgroundResource(R.drawable.bookimage);
			coverImageView.setId(LAYOUT_ID_BOOK_IMAGE);
			// Hidden until coverBitmapDownloaded sets a bitmap; the progress bar shows meanwhile.
			coverImageView.setVisibility(View.GONE);
			setBookImageClickListener(coverImageView, historyBook, i);
			setBookImageTouchListener(coverImageView, historyBook);
			if (historyBook.getAuthorString() == null) {
			}
			// The cover load is queued rather than run here; the task receives index i and the
			// current shelf id so its callback can drop results for a shelf that has since
			// changed.
			String cacheDir = StorageUtil.getCacheDir(historyBook.getId(),historyBook.getCsid());
			CoverBitmapDownloadTask coverBitmapDownloadTask = new CoverBitmapDownloadTask(this, coverImageView, coverProgressBar, i, cacheDir, mKey, mBookGroupId, historyBook);
			mCoverBitmapDownloadManager.addTask(coverBitmapDownloadTask);
			mDraggableRLList.add(draggableRL);

			// Cover is added before the progress bar, both with margins from the size helpers.
			draggableRL.addView(coverImageView, createBookImageParamWC());
			draggableRL.addView(coverProgressBar, createProgressBarParam());
			mBookShelfGrid.addView(draggableRL);
		}
		DraggableInsideScrollView bookshelfScrollView = (DraggableInsideScrollView) findViewById(R.id.bookshelf_scroll_view);
		GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mIsBookShelfTransrateAnim = false;
                // Mostly horizontal flings turn the shelf and steeper ones scroll the list. With
                // dx 100 and dy 40, atan(0.4) is about 21.8 degrees, under 30, so the shelf turns;
                // with dx 0 the ratio is infinite or NaN, the test fails and the list scrolls.
                float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
                float abs_dx = Math.abs(dx);
				float abs_dy = Math.abs(dy);
                float tan = abs_dy / abs_dx;
                if((float) Math.toDegrees(Math.atan(tan)) < BOOK_SHELF_FLING_ANGLE && !mIsBookMoving) {
                	// A swipe to the right shows the previous shelf, to the left the next; the
                	// scroll offset is saved first so the rebuilt list opens at the same height.
                	if (dx > 0) {
						mBookShelfScrollDeltaY = bookshelfScrollView.getScrollY();
	                	turnRightBookShelf();
						showMoveMarker();
	                } else if (dx < 0) {
					    mBookShelfScrollDeltaY = bookshelfScrollView.getScrollY();
				    	turnLeftBookShelf();
						showMoveMarker();
	                }
                } else {
                	// Velocity is negated because a finger moving down should move the list
                	// content up.
                	bookshelfScrollView.fling(-(int)velocityY);
                }
                return false;
			}
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
			@Override
			public void onLongPress(MotionEvent e) {
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				// Marks a scroll so the tap that ends it neither opens nor selects a book.
				mIsScrolling = true;
				return false;
			}
			@Override
			public void onShowPress(MotionEvent e) {	
			}
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		};
		gestureDetector = new GestureDetector(this, onGestureListener);
		bookshelfScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	boolean consumed = false;
            	// Lifting the finger ends a scroll.
            	if (event.getAction() == MotionEvent.ACTION_UP) {
            		mIsScrolling = false;
            	}
				// Cancelled touches skip the detector; others go through it, and ACTION_DOWN also
				// shows the shelf arrows again.
				if (event.getAction() != MotionEvent.ACTION_CANCEL) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
					    showMoveMarker();
					}
					gestureDetector.onTouchEvent(event);
					// Touches are consumed only while a shelf turn is animating, which keeps the
					// scroll view still during the turn.
					consumed = mIsTurning;
				}
				return consumed;
            }
		});

		// Restores the offset saved before a turn; posted so it runs after the new views have been
		// laid out.
		if (mBookShelfScrollDeltaY > 0) {
			bookshelfScrollView.post(new Runnable() {
	            @Override
	            public void run() {
					bookshelfScrollView.scrollTo(0, mBookShelfScrollDeltaY);
					if (bookshelfScrollView.getScrollY() == mBookShelfScrollDeltaY) {
						Thread.currentThread().interrupt();
					}
					// Cleared so later rebuilds start at the top.
					mBookShelfScrollDeltaY = 0;
	            }
			});
		}
		// inScaledをFALSEにする
		mOpt = new BitmapFactory.Options();
		mOpt.inPreferredConfig = Bitmap.Config.RGB_565;
		mOpt.inPurgeable = true;
		mOpt.inScaled = false;
		// Listeners are attached after the containers exist, since setBookImageListenerEvent finds
		// covers by sort number.
		setEditModeButtonClickEvent();
		setBookImageListenerEvent();
		setTranslationToLatestBookListButtonClickEvent();
		setTranslationToOtherOptionListButtonClickEvent();
		setTranslationToIdPassAddBookButtonClickEvent();
		// Edit overlay added on top of the new content; it opens with its animation when the shelf
		// picker asked to stay in edit mode.
		setEditModeLayout();
		if (mEditModeViewStatus) {
			setEditModeVisibleAniamtion();
		}
		setDisplayConfigButtonClickEvent();
		
		// Home is this screen, so its selected image is shown in place of the button.
		ImageView homeSelected = (ImageView) findViewById(R.id.home_selected);
		ImageButton home = (ImageButton) findViewById(R.id.home_button);
		home.setVisibility(View.INVISIBLE);
		homeSelected.setVisibility(View.VISIBLE);
		showSortNo();
		mDownloadBookId = null;
		// The search field gets its text and listeners last.
		setSearchBooksListener();
	}

    private void setSearchBooksListener() {
        
        // Fills the field with the current filter, then wires two ways to search: the Enter key,
        // or a tap that ends near the field's left edge.
        mSearchInBookshelf.setText(mSearchWordInBookShelf);
        mSearchInBookshelf
            .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean returnVal = false;
                    // Only a real Enter key event searches; editor actions without a KeyEvent
                    // return false.
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // 本棚内の本検索処理
                        searchBooksInBookShelf(mSearchInBookshelf.getText().toString());
                        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // Focus moves to regist_linear01 so the field no longer holds it once the
                        // keyboard is hidden.
                        LinearLayout ll = (LinearLayout) findViewById(R.id.regist_linear01);
                        ll.requestFocus();
                        returnVal = true;
                    }
                    return returnVal;
                }
            });
        
        mSearchInBookshelf.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean returnVal = false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // A tap ending within 16 pixels of the field's left edge runs the search;
                        // in edit mode it is consumed and does nothing. Other touches return false
                        // and reach the field.
                        if ((int) event.getX() < 16) {
                            // 編集モード中は処理しない
                            if (mIsEditMode) {
                                returnVal = true;
                            } else {

                                // 本棚内の本検索処理
                                searchBooksInBookShelf(mSearchInBookshelf.getText().toString());
                                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                LinearLayout ll = (LinearLayout) findViewById(R.id.regist_linear01);
                                ll.requestFocus();
                            }
                            break;
                        }
                }
                return returnVal;
            }
        });
    }
    
    private void searchBooksInBookShelf(String keyword) {
        
        // Stored first because initBookShelf reads it to filter the shelf.
        mSearchWordInBookShelf = keyword;
        
        // Queried here only to decide whether to warn; initBookShelf queries the model again.
        mHistoryBooks = mHistoryBookModel.getSearchResultInBookShelf(mBookGroupId, keyword);

        // No match shows a notice, but the shelf is still rebuilt, empty.
        if (mHistoryBooks.size() <= 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(R.string.util_outer_alert_no_books_fit_search_condition);
            dialog.setPositiveButton(R.string.util_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog noResultDialog = dialog.create();
            noResultDialog.show();
        }

        // An empty keyword goes back to showing every book.
        mShowRange = ShowRange.SearchResult;
        if (keyword.equals("")) {
            mShowRange = ShowRange.All;
        }
        clearUpAllView();
        initBookShelf();
        setBookPosition();
    }
    
	
    /**
     * 左右の本棚移動マーカーを表示する
     */
    private void showMoveMarker() {
		// Fades arrows toward neighbouring shelves over three seconds; with shelves 0 to 2, shelf
		// 0 shows only the right arrow and shelf 2 only the left.
		ImageView array_left = (ImageView) findViewById(R.id.array_left);
		ImageView array_right = (ImageView) findViewById(R.id.array_right);
		array_left.invalidate();
		array_right.invalidate();
		
 		AlphaAnimation anim = new AlphaAnimation(1, 0);
 		anim.setDuration(3000);
 		anim.setInterpolator(new LinearInterpolator());
 		// Filling before and after keeps the arrow opaque before the animation starts and
 		// transparent after it ends.
 		anim.setFillAfter(true);
 		anim.setFillBefore(true);
 		 
			if ((mBookGroupId - 1) >= 0) {
				array_left.setVisibility(View.VISIBLE);
				array_left.setAnimation(anim);
			} else {
				array_left.setVisibility(View.INVISIBLE);
			}
			if ((mBookGroupId + 1) < MAX_BOOKGROUP_NUMBER) {
				array_right.setVisibility(View.VISIBLE);
				array_right.setAnimation(anim);
			} else {
				array_right.setVisibility(View.INVISIBLE);
			}
	}

	/**
	 * 本棚の背景Imageを変更する
	 */
	private void setBookShelfBackGround() {

        // Garbage Collectionを行う
        System.gc();

		// 本棚の背景Imageを生成する
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Two identical stacks of rows: the front stack goes under the covers, the back one into
		// the move grid that slides out during turns.
		LinearLayout linearLayoutFront = new LinearLayout(this);
		linearLayoutFront.setOrientation(LinearLayout.VERTICAL);
		LinearLayout linearLayoutBack = new LinearLayout(this);
		linearLayoutBack.setOrientation(LinearLayout.VERTICAL);
		int maxBooksNum;
		// At least 60 slots of background so a short shelf still looks full; more books add rows.
		// For 45 books and colspan 4, ceil(60 / 4.0) gives 15 rows; for 70 books, ceil(70 / 4.0)
		// gives 18.
		if (mHistoryBooks.size() >= 60) {
			maxBooksNum = mHistoryBooks.size();
		} else {
			maxBooksNum = 60;
		}
		double colspan;
		
		if (isPortrait()) {
			mBackGroundDrawable = this.getApplicationContext().getResources().getDrawable(R.drawable.bookshelf_bg2_port);
			// Colspan is parsed as a double so the row count division is not truncated before
			// Math.ceil.
			colspan = Double.parseDouble(getResources().getString(R.string.book_shelf_colspan_portrait));	
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)mDisplayInfo.getWidthPixels(), getBookShelfCellHeight());
			for (int i = 0; i < (int) (Math.ceil(maxBooksNum/colspan)); ++i) {
				ImageView imageViewFront = new ImageView(this);
				imageViewFront.setBackgroundDrawable(mBackGroundDrawable);
				ImageView imageViewBack = new ImageView(this);
				imageViewBack.setBackgroundDrawable(mBackGroundDrawable);
				linearLayoutFront.addView(imageViewFront, lp);
				linearLayoutBack.addView(imageViewBack, lp);
			}
			mBookShelfGrid.addView(linearLayoutFront);
			mBookShelfMoveGrid.addView(linearLayoutBack);
		} else {
			mBackGroundDrawable = this.getApplicationContext().getResources().getDrawable(R.drawable.bookshelf_bg2_land);
			colspan = Double.parseDouble(getResources().getString(R.string.book_shelf_colspan_landscape));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)mDisplayInfo.getWidthPixels(), getBookShelfCellHeight());
			for (int i = 0; i < (int) (Math.ceil(maxBooksNum/colspan)); ++i) {
				ImageView imageViewFront = new ImageView(this);
				imageViewFront.setBackgroundDrawable(mBackGroundDrawable);	
				linearLayoutFront.addView(imageViewFront, lp);
				ImageView imageViewBack = new ImageView(this);
				imageViewBack.setBackgroundDrawable(mBackGroundDrawable);
				linearLayoutBack.addView(imageViewBack, lp);
			}
			mBookShelfGrid.addView(linearLayoutFront);
			mBookShelfMoveGrid.addView(linearLayoutBack);
		}
		// Dropped once the rows hold the drawable.
		mBackGroundDrawable = null;
	}

	/**
	 * 遷移先画面から戻った時の結果コードごとの処理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every screen here is started with request code 0.
		if (requestCode == 0) {
			if (resultCode == ShelfConstants.RESULT_FINISH_PARENT_ACTIVITY) {
				finish();
			}
			// The shelf picker returns the target shelf: this screen switches to it, and the
			// rebuild in onResume moves the kept selection there. mIsOnPause is cleared so
			// onResume does not reset edit state.
			if (resultCode == ShelfConstants.RESULT_BOOK_CHANGE_GROUP) {
				moveGroupId = data.getIntExtra("moveGroupId", moveGroupId);
				mBookGroupId = moveGroupId;
				mIsOnPause = false;
			}
			// When the picker returns without keeping edit mode, edit mode closes and the
			// selection is dropped.
			if (resultCode == ShelfConstants.RESULT_BACK_FROM_BOOKGROUPLIST) {
				mEditModeViewStatus = data.getBooleanExtra("isBackFromGroupList", false);
				if (!mEditModeViewStatus) {
					mEditModeView.setVisibility(View.INVISIBLE);
					mIsEditMode = false;
					mSelectedBooks.clear();
				}
			}
		}
		// Checked for any request code; a null word is stored as an empty string.
		if (resultCode == ShelfConstants.RESULT_RETURN_FROM_REGIST) {
			mSearchWordOnWeb = data.getStringExtra("searchWord");
			if (mSearchWordOnWeb == null) {
				mSearchWordOnWeb = "";
			}
		}
	}

	/**
	 * 最新本一覧ボタンクリック時イベント<br>
	 */
	private void setTranslationToLatestBookListButtonClickEvent() {

		ImageButton latestBookButton = (ImageButton) findViewById(R.id.latestbook);

		latestBookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// Opens the registration screen on the shop URL resource; the result comes
					// back through onActivityResult.
					Intent intent = new Intent(getApplicationContext(),BookRegisterTopActivity.class);
					intent.putExtra("url", getString(R.string.shop_url));
				    startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * その他オプション一覧ボタン押下時イベント
	 */
	private void setTranslationToOtherOptionListButtonClickEvent() {

		ImageButton OtherOption = (ImageButton) findViewById(R.id.otheroption);
		OtherOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// その他オプション一覧画面へ遷移
				Intent intent = new Intent(getApplicationContext(),ConfigActivity.class);
				// Carries the web search word to the settings screen, then closes this one.
				intent.putExtra("searchWord", mSearchWordOnWeb);
					startActivityForResult(intent, 0);
					BookShelfActivity.this.finish();
			}
		});
	}
	
	/**
	* ID/Passコードによる本棚への追加ボタン押下処理
	*/
	private void setTranslationToIdPassAddBookButtonClickEvent() {
	
		ImageButton idpassButton = (ImageButton) findViewById(R.id.idpass);
		idpassButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(),BookRegisterTopActivity.class);
				// URL looked up by key for the language saved in preferences.
				String bookAddUrl = UrlUtil.getCurrentLanguageUrl("idpass_regist_url", UrlUtil.getCurrentLanguageForUrl(mSharedPreferences));
				intent.putExtra("url", bookAddUrl);
				intent.putExtra("title", getResources().getString(R.string.util_outer_label_idpass_regist_title));
				startActivityForResult(intent, 0);   
				// Switches screens without a transition animation.
				overridePendingTransition(0, 0);

			}
		});
	}

	/**
	 * 表示設定ボタン押下時イベント<br>
	 * ポップアップで表示する<br>
	 */
	private void setDisplayConfigButtonClickEvent() {

		ImageButton displayConfigButton = (ImageButton) findViewById(R.id.displayconfig_button);
		displayConfigButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Lets the user switch between the shelf, book list and history list views.
				showdisplayConfigDialog();
			}
		});
	}

	/**
	 * 編集ボタン押下時イベント<br>
	 */
	private void setEditModeButtonClickEvent() {

		ImageView editMode = (ImageView) findViewById(R.id.editmode);
		editMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the selected image, starts with an empty selection and opens edit mode;
				// setEditModeVisibleAniamtion does nothing when edit mode is already open or a
				// search result is shown.
				ImageView editModeSelected = (ImageView) findViewById(R.id.editmode_selected);
				editModeSelected.setVisibility(View.VISIBLE);
				editMode.setVisibility(View.INVISIBLE);

	            mSelectedBooks.clear();

	            setEditModeVisibleAniamtion();
			}
		});
	}

    /**
     * 編集モードを表示する
     */
    private void setEditModeVisibleAniamtion() {
        // Edit mode opens only from the full shelf view and only when it is not open already.
        if (!mIsEditMode && mShowRange == ShowRange.All) {
        	InputMethodManager mgr = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        	// The keyboard is hidden only when some view has focus, since getCurrentFocus can
        	// return null.
        	if(getCurrentFocus() != null){
        		mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        	}

        	Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_open_editmode);
        	animation.setAnimationListener(new Animation.AnimationListener() {

        		@Override
        		public void onAnimationStart(Animation animation) {
        			mIsEditModeAnimation = true;
        		}

        		@Override
        		public void onAnimationRepeat(Animation animation) {

        		}
        		@Override
        		public void onAnimationEnd(Animation animation) {
        			// The end of the slide-in clears drag state.
        			mIsEditModeAnimation = false;
        			mIsBookShelfTransrateAnim = false;
	            	mIsBookMoving = false;
        		}
        	});
        	mEditModeToolBar.startAnimation(animation);
        	// The overlay and flag switch at once, without waiting for the animation to finish.
        	mEditModeView.setVisibility(View.VISIBLE);
        	mIsEditMode = true;
        	LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
        	// The bottom bar is hidden while editing and shown again when edit mode closes.
        	linearLayout3.setVisibility(View.GONE);
        	ImageView complete = (ImageView) mEditModeView.findViewById(R.id.complete);
        	ImageView completeSelected = (ImageView) mEditModeView.findViewById(R.id.complete_selected);
        	completeSelected.setVisibility(View.INVISIBLE);
        	complete.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * 表紙のBitmapを読み込み完了した後の処理
	 * mIsOnPause：一時停止中は表紙を表示しない
	 * mBookGroupId: 本棚切り替え時に表紙再表示しない様に
	 * historyIndex: History本リストの番号
	 */
	public void coverBitmapDownloaded(ImageView coverImageView, ProgressBar coverProgressBar, int historyIndex, int beforeBookGroupId, Bitmap bmp) {
		// Drops the bitmap while paused or when the shelf changed after the task was queued,
		// because historyIndex would then point into a different list.
		if (!mIsOnPause && beforeBookGroupId == mBookGroupId) {
			if (bmp == null) {
				// A missing bitmap falls back to the no-image drawable.
				bmp = BitmapFactory.decodeResource(getResources(),R.drawable.cover_no_image);
			}
			// Index bounds are checked because the list may have been rebuilt with fewer books
			// since the task started.
			if(bmp==null || mHistoryBooks == null) {
				return;
			} else if (mHistoryBooks.size() == 0) {
				return;
			} else if (mHistoryBooks.size() <= historyIndex) {
				return;
			}

			((CoverImageView)coverImageView).setImageBitmap(bmp, mHistoryBooks.get(historyIndex).isReaded(), checkBookIsSelected(mHistoryBooks.get(historyIndex)), mHistoryBooks.get(historyIndex).isHavingDownloadMode());
			coverImageView.setBackgroundDrawable(null);
			// The progress bar is hidden and its drawables released once the cover is in place.
			coverProgressBar.setVisibility(View.GONE);
			coverProgressBar.destroyDrawingCache();
			coverProgressBar.setBackgroundDrawable(null);
			coverProgressBar.setProgressDrawable(null);
			coverImageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same "id,csid" key as stored in mSelectedBooks.
	 */
	private boolean checkBookIsSelected(HistoryBook history_book) {
		return mSelectedBooks.contains(history_book.getId()+","+ history_book.getCsid());
	}

	/**
	 * 本のSort順の順序を更新する<br>
	 * １．mHistoryBooksのsortNoを全て更新<br>
	 * ２．historyBooksに格納<br>
	 * ３．historyBookModelへの更新処理<br>
	 */
	protected void updateSortNo() {
		// Copies each container's sort number onto the book at the same index and saves them in
		// one batch; relies on mHistoryBooks and mDraggableRLList staying index-aligned.
		ArrayList<HistoryBook> historyBooks = new ArrayList<HistoryBook>();
		//全てのView対して
		for (int i = 0; i < mHistoryBooks.size(); ++i) {
			//対応するViewのSortNoを再設定
			int sortNo = getDraggableRelativeLayoutSortNoByIdx(i);
			HistoryBook hist = mHistoryBooks.get(i);
			hist.setSortNo(sortNo);
			historyBooks.add(hist);
		}
		
		//DB処理
		mHistoryBookModel.updateSortNoHistoryBook(historyBooks);
	}

	/**
	 * 操作中の本と接触されたDraggableRelativeLayoutのSortNoをリターンする<br>
	 *  他のDraggableRelativeLayoutと接触していない場合には-1をリターンする<br>
	 * 
	 * @param x X座標
	 * @param y Y座標
	 * @param exclusionSortNo　SortNoを除外
	 */
	protected int getHitBookIdx(int x, int y, int exclusionSortNo) {

		// x and y are raw screen coordinates with the scroll offset already added to y;
		// subtracting twice the sub-toolbar height moves y into the grid's frame before it is
		// compared with each container's hit rectangle.
		RelativeLayout bookSubToorBar = (RelativeLayout) findViewById(R.id.sub_tool);
		y = y - (bookSubToorBar.getHeight() * 2);
		//全ての本に対して
		Rect hitRect = new Rect();
		for (int i = 0; i < mHistoryBooks.size(); i++) {
			int sortNo = getDraggableRelativeLayoutSortNoByIdx(i);
			if (sortNo != exclusionSortNo) {
				DraggableRelativeLayout dRL = getDraggableRelativeLayoutBySortNo(sortNo);
				dRL.getHitRect(hitRect);
				if (hitRect.contains(x, y)) {
					return sortNo;
				}
			}
		}
		// No other container under the point.
		return -1;
	}

	/**
	 * SortNoからDraggableRelativeLayoutを返す
	 */
	private DraggableRelativeLayout getDraggableRelativeLayoutBySortNo( int sortNo) {
		// Linear scan in list order; when two containers share a sort number, the first in the
		// list wins.
		for (int i = 0; i < mHistoryBooks.size(); i++) {
			if (getDraggableRelativeLayoutSortNoByIdx(i) == sortNo) {
				return mDraggableRLList.get(i);
			}
		}

		// No match gives a new container that is not in the view tree instead of null, so callers
		// can use the result without a null check.
		return new DraggableRelativeLayout(BookShelfActivity.this, null);
	}


	/**
	 * DraggableRelativeLayoutリストのIndexからSortNoを取得する
	 */
	public int getDraggableRelativeLayoutSortNoByIdx(int idx) {
		// Index into mDraggableRLList, which is the same index as in mHistoryBooks.
		return mDraggableRLList.get(idx).getSortNo();
	}


	/**
	 * 本を並べる位置に設定する
	 */
	public void setBookPosition() {
		// Cell widths are recomputed first because positions depend on them and on the current
		// orientation.
		setBookShelfCellWidth();
		for (int i = 0; i < mHistoryBooks.size(); ++i) {
			final DraggableRelativeLayout dRL = mDraggableRLList.get(i);
			dRL.setPositionByLayoutParams(getBookPositionByIdx(i));
		}
	}

	private void setBookShelfCellWidth() {
		// Usable width is the screen width minus both side margins, split into colspan cells. For
		// 1080 pixels, a 54 pixel margin and colspan 4: (1080 - 108) / 4 = 243.
		mBookShelfPortraitCellWidth = (int)(mDisplayInfo.getWidthPixels() - getBookShelfMarginLeft() * 2)/Integer.parseInt(getResources().getString(R.string.book_shelf_colspan_portrait));
		mBookShelfLandscapeCellWidth = (int)(mDisplayInfo.getWidthPixels() - getBookShelfMarginLeft() * 2)/Integer.parseInt(getResources().getString(R.string.book_shelf_colspan_landscape));
	}

    /**
     * 本の位置を設定する
     */
    public Point getBookPositionByIdx(int bookIdx) {
    	// Index 0 is the top-left cell; column is index % colspan and row is index / colspan. With
    	// colspan 4, cell width 243, margin 54, cell height 400 and top margin 20, index 5 lands
    	// at x = 243 + 54 = 297 and y = 400 + 20 = 420.
    	int x, y;
		if (isPortrait()) {
			// 縦画面
			int colspan = Integer.parseInt(getResources().getString(R.string.book_shelf_colspan_portrait));
			x = bookIdx % colspan * mBookShelfPortraitCellWidth + getBookShelfMarginLeft();
			y = bookIdx / colspan * getBookShelfCellHeight()+ getBookShelfMarginTop();
		} else {
			// 横画面
			int colspan = Integer.parseInt(getResources().getString( R.string.book_shelf_colspan_landscape));
			x = bookIdx % colspan * mBookShelfLandscapeCellWidth + getBookShelfMarginLeft();
			y = bookIdx / colspan * getBookShelfCellHeight()+ getBookShelfMarginTop();
		}

        return new Point(x, y);
    }

    public void setBookImageListenerEvent() {
    	// Walks the books in list order and attaches listeners to the cover of the container whose
    	// sort number equals the book's stored one; after a reorder, updateSortNo has already
    	// updated both.
    	for (int i = 0; i < mHistoryBooks.size(); ++i) {
			HistoryBook history_book = mHistoryBooks.get(i);
			DraggableRelativeLayout dRL = getDraggableRelativeLayoutBySortNo(history_book.getSortNo());
	    	ImageView bookImage = (ImageView) dRL.getChildAt(DraggableRelativeLayout.CHILD_INDEX_BOOK_IMAGE);
	    	setBookImageClickListener(bookImage, history_book, i);
			setBookImageTouchListener(bookImage, history_book);
		}
    }

    private void setSelectedStatus(HistoryBook history_book) {
    	// Toggles the book's key: removed if present, added otherwise; mIsSelected records the
    	// outcome for the next cover redraw.
    	String bid = history_book.getId()+","+history_book.getCsid();
    	if (mSelectedBooks.size() > 0) {
    		if (mSelectedBooks.contains(bid)) {
    			mSelectedBooks.remove(bid);
    	    	mIsSelected = false;
    	  	} else {
    	  		mSelectedBooks.add(bid);
    	  		mIsSelected = true;
        	}
    	} else {
    		mSelectedBooks.add(bid);
    		mIsSelected = true;
    	}
    	
    	// With at least one book selected the active move and delete buttons show; with none,
    	// their inactive images do.
    	ImageView moveSelected = (ImageView) findViewById(R.id.move_selected);
    	ImageView deleteSelected = (ImageView) findViewById(R.id.delete_selected);
    	if (mSelectedBooks.size() > 0) {
    		moveSelected.setVisibility(View.INVISIBLE);
    		deleteSelected.setVisibility(View.INVISIBLE);
    		move.setVisibility(View.VISIBLE);
    		delete.setVisibility(View.VISIBLE);
    	} else {
    		moveSelected.setVisibility(View.VISIBLE);
    		deleteSelected.setVisibility(View.VISIBLE);
        	move.setVisibility(View.INVISIBLE);
        	delete.setVisibility(View.INVISIBLE);
    	}

    }

	private void setCoverBitmapStatus(ImageView bookImage, HistoryBook historyBook, int historyIndex) {
		// Cover read from the cache, trying cover2.png before cover.png, each with mKey and the
		// book's DRM flag; the built-in no-image drawable is the last resort.
		Bitmap bmp = JPEGFileCache.getImage(StorageUtil.getCachePath(historyBook.getId(), historyBook.getCsid(), "cover2.png"), mKey, historyBook.isDrm());
		if (bmp == null) {
			bmp = JPEGFileCache.getImage(StorageUtil.getCachePath(historyBook.getId(), historyBook.getCsid(), "cover.png"), mKey, historyBook.isDrm());
		}
		if (bmp == null) {
			// 表紙画像が存在しない場合、ＮＯＩＭＧを設定
			bmp = BitmapFactory.decodeResource(getResources(),R.drawable.cover_no_image);
		}
		// Layout params reset so the cover keeps its left margin.
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)createBookImageParamWC();
		bookImage.setLayoutParams(lp2);
		((CoverImageView)bookImage).setImageBitmap(bmp, historyBook.isReaded(), mIsSelected, historyBook.isHavingDownloadMode());
		if(bmp!=null){
			bmp.recycle();
		}
		bookImage.setBackgroundDrawable(null);

		bookImage.setVisibility(View.VISIBLE);
    }

    public void drawDragBookImage(ImageView coverImageView, DraggableRelativeLayout dRL, MotionEvent event) {
    	// Draws a floating copy of the cover centred on the finger and hides the container it came
    	// from.
    	DraggableInsideScrollView dIScrollView = (DraggableInsideScrollView) findViewById(R.id.bookshelf_scroll_view);
		if (dIScrollView != null) {
			int[] coords = new int[2];
			coverImageView.getLocationOnScreen(coords);

			// Position is the cover's screen position plus the touch offset, minus half the cover
			// size, so the copy is centred under the finger.
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(coverImageView.getWidth(), coverImageView.getHeight(), coords[0] + (int) (event.getX() - coverImageView.getWidth() / 2), coords[1] + (int) (event.getY() - coverImageView.getHeight() / 2));

			Rect rect = new Rect();
			// Subtracting the top of the visible window frame turns screen Y into window Y.
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			params.y -= rect.top;

			if (mOverLayBookImage == null) {
				mOverLayBookImage = new ImageView(this);
			}
			// The cast requires the cover's drawable to be a BitmapDrawable.
			BitmapDrawable bd = (BitmapDrawable) coverImageView.getDrawable();
			mOverLayBookImage.setImageBitmap(bd.getBitmap());
			mOverLayBookImage.setLayoutParams(params);
			// Removed from any previous parent first, since a view can have only one parent.
			ViewGroup parent = (ViewGroup) mOverLayBookImage.getParent();
			if (parent!=null) {
				parent.removeView(mOverLayBookImage);
			}
			mEditModeDraggableView = (AbsoluteLayout) findViewById(R.id.editmode_draggableview);
			mEditModeDraggableView.addView(mOverLayBookImage);
			mOverLayBookImage.setVisibility(View.VISIBLE);
			// Releases any orientation lock while dragging.
			controlOrientationFix(false);

			dRL.setVisibility(View.INVISIBLE);
		}
    }


    /**
     * Decides for each event whether a touch on a cover is a drag, which happens only in edit
     * mode, or a scroll or fling handed on to the scroll view and detector; it returns true only
     * for ACTION_MOVE, so the cover's own click and long-click handling still sees down and up.
     */
    private void setBookImageTouchListener(final ImageView coverImageView, final HistoryBook history_book) {
    	coverImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				// Reset on every event; only an ACTION_UP that ends a long-press drag sets it
				// again.
				mIsLongClickEnded = false;
				final DraggableInsideScrollView sView = (DraggableInsideScrollView) findViewById(R.id.bookshelf_scroll_view);
				if (sView != null) {
						// In edit mode, a touch held for at least 200 ms starts a book drag, unless
						// the shelf is turning or the list is scrolling.
						if (mIsEditMode && event.getEventTime() - event.getDownTime() >= 200 && !mIsTurning && !mIsScrolling) {
							mIsBookMoving = true;
		                    mIsBookMovingEnd = false;
						}
					// While dragging, the event goes to the container, the overlay follows the
					// finger, and a cover under the finger trades places with the dragged one.
					if (mIsBookMoving && mIsEditMode) {
						DraggableRelativeLayout dRL = (DraggableRelativeLayout) coverImageView.getParent();
						dRL.onTouchEvent(event);

						if (!mIsBookShelfTransrateAnim && !mIsEditModeAnimation) {
							drawDragBookImage(coverImageView, dRL, event);
						}

						// Raw Y plus the scroll offset puts the finger in list coordinates.
						int hitBookSortNo = getHitBookIdx((int)event.getRawX(),(int)event.getRawY() + sView.getScrollY(), dRL.getSortNo());
						if (hitBookSortNo != -1) {
							// On a hit the covers in between shift one slot, the new sort numbers
							// are saved, and listeners are reattached to match.
							moveBookWithAnimationSet(hitBookSortNo, dRL.getSortNo());
							updateSortNo();
							setBookImageListenerEvent();
						}
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
							if (mIsBookMoving) {
								// A finger in the top 250 or bottom 150 pixels scrolls the list 30
								// pixels per move event.
								if (event.getRawY() < SCROLL_UP_AREA_HEIGHT) {
									sView.scrollTo(0, sView.getScrollY() - SCROLLING_SIZE);
								} else if (event.getRawY() > mDisplayInfo.getHeightPixels() - SCROLL_DOWN_AREA_HEIGHT) {
									sView.scrollTo(0, sView.getScrollY() + SCROLLING_SIZE);
								}
							} else {
								// A move 500 ms or more after the down counts as scrolling.
								if (event.getEventTime() - event.getDownTime() >= 500) {
									mIsScrolling = true;
								}
								// The detector gets raw coordinates; the scroll view gets raw Y
								// minus the header height, so each sees the touch in its own
								// frame.
								event.setLocation(event.getRawX(), event.getRawY());
								gestureDetector.onTouchEvent(event);
								LinearLayout header = (LinearLayout) findViewById(R.id.header);
								event.setLocation(event.getRawX(), event.getRawY() - header.getHeight());
								sView.onTouchEvent(event);
							}
							consumed = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
							if (!mIsBookMoving) {
								event.setLocation(event.getRawX(), event.getRawY());
								gestureDetector.onTouchEvent(event);
							} else {
								// A long-press flag becomes the ended flag, so the click that
								// follows opens nothing.
								if (mIsLongClick) {
									mIsLongClick = false;
									mIsLongClickEnded = true;
								}
							// 全件表示の場合、本を現在位置に戻す
							if (mShowRange == ShowRange.All) {
								DraggableRelativeLayout dRL = (DraggableRelativeLayout) coverImageView.getParent();
								moveBookToCurrentPosition(dRL.getSortNo());
								dRL.setVisibility(View.VISIBLE);
								if (mOverLayBookImage!=null) {
									mOverLayBookImage.setVisibility(View.GONE);
									mOverLayBookImage = null;
								}
								controlOrientationFix(false);
								mOverLayBookImage = new ImageView(getBaseContext());
								event.setLocation(event.getRawX(), event.getRawY());
								gestureDetector.onTouchEvent(event);
							}
						}
					} else {
						// Down and other actions go to the container and to the detector.
						DraggableRelativeLayout dRL = (DraggableRelativeLayout) coverImageView.getParent();
						dRL.onTouchEvent(event);
						event.setLocation(event.getRawX(), event.getRawY());
						gestureDetector.onTouchEvent(event);
					}
				}
				return consumed;
			}
		});
	}

    private void setBookImageClickListener(final ImageView bookImage, final HistoryBook history_book, final int historyIndex) {
    	bookImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press outside edit mode and not during a scroll opens edit mode;
                // returning false lets the click listener run as well, which the flag set here
                // handles.
                if(!mIsEditMode && !mIsScrolling) {
                    mIsLongClick = true;
                    // 完了ボタンの初期化
                    ImageView complete = (ImageView) mEditModeView.findViewById(R.id.complete);
                    ImageView completeSelected = (ImageView) mEditModeView.findViewById(R.id.complete_selected);
                    complete.setVisibility(View.VISIBLE);
                    completeSelected.setVisibility(View.INVISIBLE);
                    // 編集モードへ遷移
                    setEditModeVisibleAniamtion();
                }
                return false;
        }});
    	bookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// The click that ends a long press or a drag is swallowed and resets the flags.
				if (mIsLongClick || !mIsBookMovingEnd) {
					mIsBookMovingEnd = true;
					mIsLongClick = false;
				} else {
					// Opening needs no edit mode, no shelf turn, no scroll, and no long-press drag
					// just ended.
					if (!mIsLongClickEnded&&!mIsEditMode && !mIsTurning && !mIsScrolling) {
						DraggableRelativeLayout dRL = (DraggableRelativeLayout) bookImage.getParent();
						// When this container reports a download state, all downloads on the shelf
						// are stopped first.
						if (dRL.getDownloadState()) {
		    				// 再開の場合、全DLを停止する
				    		stopAllDownload();
						}
						// Only the first tap starts an open until mIsClicked is cleared again.
						if (!mIsClicked) {
							mIsClicked = true;
							// A book without download mode cannot open offline; the flag is
							// cleared at once since nothing was started.
							if((!history_book.isHavingDownloadMode()) && (!NetworkUtil.isConnected(getApplicationContext()))){
								showAfterOnclickOfflineDialog();
								mIsClicked = false;
							}else{
								onBookImageClicked(history_book, dRL.mCollectiveFileDownloader.isDownloading());
							}
						}
				 	}
					// In edit mode a tap toggles selection and redraws the cover.
					if (mIsEditMode && !mIsScrolling) {
						setSelectedStatus(history_book);
						setCoverBitmapStatus(bookImage, history_book, historyIndex);
					}
					mIsScrolling = false;
					mIsLongClickEnded = false;
				}
            }
        });
        
    }
    

    
    private final boolean isExistsDownloadingBook() {
    	// True as soon as any container reports an active download.
    	for (int i = 0; i < mHistoryBooks.size(); ++i) {
			int sortNo = getDraggableRelativeLayoutSortNoByIdx(i);
			DraggableRelativeLayout dRL = getDraggableRelativeLayoutBySortNo(sortNo);
			if (dRL.mCollectiveFileDownloader.isDownloading()) {
				return true;
			}
		}
		return false;
    	
    }

    protected void stopAllDownload() {

        // For each container with an active download, the downloaded file count is saved before
        // the download stops.
        for (int i = 0; i < mHistoryBooks.size(); ++i) {
            int sortNo = getDraggableRelativeLayoutSortNoByIdx(i);
            DraggableRelativeLayout dRL = getDraggableRelativeLayoutBySortNo(sortNo);
            if (dRL.mCollectiveFileDownloader.isDownloading()) {
                dRL.mCollectiveFileDownloader.saveDownloadFileCount();
                dRL.mCollectiveFileDownloader.stopDownload();
            }
        }
    }
    
    private  void onBookImageClicked(final HistoryBook historyBook, boolean isDownloading) {
		    	
			// Opens a book in stages: refresh the address of no-cache books, make sure ibook.xml
			// is cached, then either open at once or download the book's XML on a background task
			// whose handler finishes the open. The stand-by screen stays up until a dialog or the
			// viewer takes over.
			showStandByImage();
			mIsBookLoading = true;
			//Noｃａｃｈｅ本でかつﾊﾟﾃﾝﾄ以外なら、ｘｍｌ本棚Urlを更新
			if (historyBook.isHavingisNoCache() && !historyBook.getId().startsWith("startiasoft.com000")) {
				
				String registLoginUrl = "";
				
				// csid 1 to 4 pick the Japan, Taiwan, Singapore and China login URLs; any other
				// value uses the Japan one.
				switch(historyBook.getCsid()){
				
					case 1://日本
						registLoginUrl = getString(R.string.login_url_japan);
						break;
					case 2://台湾
						registLoginUrl = getString(R.string.login_url_taiwan);
						break;
					case 3://シンガポール
						registLoginUrl = getString(R.string.login_url_singapore);
						break;
					case 4://中国
						registLoginUrl = getString(R.string.login_url_china);
						break;
					default://その他の国
						registLoginUrl = getString(R.string.login_url_japan);				
				}
				
				String noCacheCheckUrl = null;
				// An IOException is only logged and leaves the address null.
				try {
					noCacheCheckUrl = BookClient.checkContentsResult(historyBook.getId(), historyBook.getPassword(), "1", registLoginUrl);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
	        	// A changed address must serve ibook.xml before it replaces the stored one; then
	        	// every cached file except cover.png is deleted from both cache folders so the
	        	// book loads again from the new address.
	        	if(!historyBook.getBookUrl().equals(noCacheCheckUrl)){
	        		if (!FileCache.isUrlUseful(noCacheCheckUrl + "ibook.xml")) {
	                    showFileNotFoundDialog();
	                    hideStandByImage();
	                    mIsClicked = false;
	                    return;
	        		}
	        		
	        		historyBook.setBookUrl(noCacheCheckUrl);
	        		mHistoryBookModel.updateHistoryBook(historyBook);
	                // cover.png以外のキャッシュを削除する
	                String sdCardCacheDirPath = StorageUtil.getSDCardCacheDir(historyBook.getId(), historyBook.getCsid());
	                String bodyCacheDirPath = StorageUtil.getBodyCacheDir(historyBook.getId(), historyBook.getCsid());
	                File delDirSD = new File(sdCardCacheDirPath);
	                File delDir = new File(bodyCacheDirPath);				
	    			FileUtil.deleteFileDistinctSpecifiedFilesForNoCache(delDirSD, new String[]{"cover.png"});
	                FileUtil.deleteFileDistinctSpecifiedFilesForNoCache(delDir, new String[]{"cover.png"});
	        	}
			}
			
			// ibook.xml missing at both the main and the retry path is fetched now; failure shows
			// a dialog whose button hides the stand-by screen.
			if (!FileCache.isExists(getBookFilePath(historyBook.getId(),historyBook.getCsid()))) {
				if (!FileCache.isExists(getBookFilePathRetry(historyBook.getId(),historyBook.getCsid()))) {
					boolean isBookXMLExists = false;
					try {
						isBookXMLExists = FileCache.saveXMLFile(getBookFilePath(historyBook.getId(),historyBook.getCsid()), historyBook.getBookUrl() + "ibook.xml" + historyBook.getAuthorString(),mKey, historyBook.isDrm());
                        if (!isBookXMLExists) {
                            
                            BookUtil.showDownloadFileNotFoundDialog(BookShelfActivity.this, new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    hideStandByImage();
                                    dialog.dismiss();
                                }
                            });
                            mIsClicked = false;
                            return;
                        }
					} catch (Exception e) {
						e.printStackTrace();
						BookUtil.showDownloadFileNotFoundDialog(BookShelfActivity.this, new DialogInterface.OnClickListener() {
	                        
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                hideStandByImage();
                                dialog.dismiss();
                            }
                        });
						return;
					}
				} else {
					// Found only at the retry path: the "is_sd_card" preference is flipped and the
					// cache folder looked up again.
					mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
					Boolean isSDCard = mSharedPreferences.getBoolean("is_sd_card", false);
					mSharedPreferences.edit().putBoolean("is_sd_card", !isSDCard).commit();
					StorageUtil.getCacheDir(historyBook.getId(),historyBook.getCsid());
				}
			}
			// Page-turn style for the viewer, rich by default.
			mIsRich = mSharedPreferences.getBoolean("is_rich", true);
			mIsThreadRunning = true;
			// An empty address skips all downloading: the history date is stamped and the book
			// opens, after an online notice for books without download mode.
			if (historyBook.getBookUrl().equals("")) {
				historyBook.setHistory_date(TimeUtil.getCurrentTime("yyyyMMddHHmmss"));
				mHistoryBookModel.updateHistoryBook(historyBook);
				if (!historyBook.isHavingDownloadMode()) {
					showAfterOnclickOnlineDialog(historyBook);
				}else{
					transitionToViewer(historyBook);
				}
			} else {
				try{
					//Download本情報へ遷移
					if (!historyBook.isReaded()) {
						boolean isOffline = !NetworkUtil.isConnected(this);
						if (isOffline) {
							showOfflineAlert();
						} else {
							// Stored for showReadingModeSelectDialog, which reads this field.
							mHistoryBookForReloadConfirmed = historyBook;
	                        String uri = historyBook.getBookUrl() + "ibook.xml" + historyBook.getAuthorString();

	                        BookXMLParser bookParser = new BookXMLParser(uri);
	                        //ibookファイルのパス
	                        String bookFilePath = getBookFilePath(historyBook.getId(), historyBook.getCsid());
	                        ArrayList<Book> bookList = bookParser.parse(bookFilePath, mKey, historyBook.isDrm());
	                        // 本情報をメモリに保持する
	                        appApplication.getBookListMap().put(historyBook.getId(), bookList);
	                        mStandByHandler = new Handler() {
	                            @Override
	                            public void handleMessage(Message msg) {
                                    showReadingModeSelectDialog();
	                            }
	                        };
	                        DownloadXMLFileTask downloadXMLFileTask = new DownloadXMLFileTask(bookList, historyBook, mKey, mStandByHandler);
                            downloadXMLFileTask.execute();
						}
					} else {
						// Book read before: offline it goes to the offline reading notice; online
						// the XML is refreshed and the book may need a reload.
						boolean isOffline = !NetworkUtil.isConnected(this);
						if (isOffline) {
							showServerContentsNotFoundDialog(historyBook);
						} else {
							String bookUri = historyBook.getBookUrl() + "ibook.xml" + historyBook.getAuthorString();
							String filePath = getBookFilePath(historyBook.getId(), historyBook.getCsid());
							boolean isDrm = historyBook.isDrm();
						    // ibook.xml is fetched again; on failure the open ends with a failure
						    // dialog.
						    if (!FileCache.saveXMLFile(filePath, bookUri, mKey, isDrm)) {
						    	hideStandByImage();
	                            showFileNotFoundDialog();
	                            return;
	                        }
						    
	                        // A list parsed earlier is reused from memory when present.
	                        ArrayList<Book> bookList = appApplication.getBookListMap().get(historyBook.getId());
	                        // メモリ上に本情報がない場合はibook.xmlから読み込む
	                        if (bookList == null) {
	                            BookXMLParser bookParser = new BookXMLParser(bookUri);
	                            String bookFilePath = StorageUtil.getCachePath(historyBook.getId(), historyBook.getCsid(), "ibook.xml");
	                            bookList = bookParser.parse(bookFilePath, mKey, isDrm);
	                        }
                            // ibook.xmlが存在するがtotalの項目がない場合
	                        if ("".equals(bookList.get(0).getTotal())) {
                                hideStandByImage();				                                
                                showFileNotFoundDialog();
                                mIsClicked = false;
                                return;
	                        }
							// Download and no-cache modes are taken from the fresh XML and saved.
							historyBook.setHavingDownloadMode(bookList.get(0).getIsHavingDownloadMode());
							historyBook.setHavingisNoCache(bookList.get(0).getIsHavingNoCache());
							mHistoryBookModel.updateHistoryBook(historyBook);
							
							// Its result, read in the handler below, decides between the reload
							// dialog and opening.
							BookReloadResult bookReloadResult = BookUtil.reloadBook(BookShelfActivity.this, 
									mStorage, historyBook.getBookUrl(), 
									historyBook.getId(), historyBook.getCsid(), 
									historyBook.getAuthorString() , 
									getBookFilePath(historyBook.getId(), historyBook.getCsid()), mKey);
							
							final BookShelfActivity activity = this;
							// Runs when DownloadXMLFileTask reports back: starts the system file
							// download, then, unless the screen was paused meanwhile, either asks
							// to reload changed contents, resetting the downloaded file count, or
							// stamps the date and opens.
							mStandByHandler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									// システムファイルをダウンロードする
									SystemFileDownloadTask systemTask = new SystemFileDownloadTask(activity,
					        				PathUtil.getLinkFilePath(historyBook.getId(), historyBook.getCsid()),
					        				PathUtil.getPageLinkFilePath(historyBook.getId(), historyBook.getCsid()),
					        				PathUtil.getPagesFilePath(historyBook.getId(), historyBook.getCsid()),		
					        				PathUtil.getFileListLinkFilePath(historyBook.getId(), historyBook.getCsid()),    				
						 					historyBook.getBookUrl(),
						 					historyBook.getId(),
						 					historyBook.getCsid(),
						 					mStorage,
			                                historyBook.getAuthorString(),
			                                mKey,
			                                false,
			                                historyBook.isDrm());			
									systemTask.execute();
									// mIsThreadRunning false means onPause ran since the open
									// started.
									if (!mIsThreadRunning) {
										hideStandByImage();
									} else if (bookReloadResult.isContentsReloaded()) {
										BookUtil.showReloadConfirmDialog(activity, activity);
										historyBook.setDownloadedFileCount("0");
										mHistoryBookModel.updateHistoryBook(historyBook);
										mHistoryBookForReloadConfirmed = historyBook;
										mIsClicked = false;
									} else {
										historyBook.setHistory_date(TimeUtil.getCurrentTime("yyyyMMddHHmmss"));
										mHistoryBookModel.updateHistoryBook(historyBook);
										if (!historyBook.isHavingDownloadMode()) {
											showAfterOnclickOnlineDialog(historyBook);
										}else{
											transitionToViewer(historyBook);
										}
									}
								}
							};
							DownloadXMLFileTask downloadXMLFileTask = new DownloadXMLFileTask(bookList, historyBook, mKey, mStandByHandler);
							downloadXMLFileTask.execute();
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
					if (FileCache.isExists(getBookFilePath(historyBook.getId(),historyBook.getCsid()))) {
					    showServerContentsNotFoundDialog(historyBook);
					}else{
						hideStandByImage();
						showServerRequestFailureDialog();
					}
				
			  }
	    }

	}


	private void downloadXMLFile(ArrayList<Book> books , HistoryBook historyBook)
		    throws Exception {
		// Fetches the book's XML files into the cache, then parses link.xml and pagelink.xml into
		// the application maps keyed by book id. Files are saved before parsing because the
		// parsers read the cached copies.
		String bookId = historyBook.getId();
		String baseUrl = historyBook.getBookUrl();
		String author = historyBook.getAuthorString();
		boolean isDrm = historyBook.isDrm();
		int csid = historyBook.getCsid();
		// HD用フォルダがある場合はHD用のibook.xmlを取得する
		if (!books.get(0).getZoomsdFolder().equals("")) {
			FileCache.saveXMLFile(getHDBookFilePath(bookId, csid), baseUrl + "ipad/" + "ibook.xml" + author, mKey, isDrm);
		}
		String linkUri = baseUrl + "link.xml" + author;
		FileCache.saveXMLFile(getLinkFilePath(bookId, csid), linkUri, mKey, isDrm);
		FileCache.saveXMLFile(getPageLinkFilePath(bookId, csid), baseUrl + "pagelink.xml" + author, mKey, isDrm);
		FileCache.saveXMLFile(getContentFilePath(bookId, csid), baseUrl + "icontent.xml" + author, mKey, isDrm);
		FileCache.saveXMLFile(getPagesFilePath(bookId, csid), baseUrl + "pages.xml" + author, mKey, isDrm);
		FileCache.saveXMLFile(getFileListLinkFilePath(bookId, csid), baseUrl + "filelist.xml" + author, mKey, isDrm);
		// link.xmlファイルの解析
		LinkXMLParser linkParser = new LinkXMLParser(linkUri);
		String linkFilePath = StorageUtil.getCachePath(bookId, csid, "link.xml");
		ArrayList<Link> links = linkParser.parse(linkFilePath, mKey, isDrm);
	    //メモリ上に再生中のリンクリストをセット
	    Map<String, ArrayList<Link>> linkListMap = appApplication.getLinkListMap();
	    linkListMap.put(bookId, links);
	    // pageLink.xmlファイルの解析
		String pageLinkUri = baseUrl + "pagelink.xml" + author;
		PageLinkXMLParser pagelinkParser = new PageLinkXMLParser(pageLinkUri);
		String pagelinkFilePath = StorageUtil.getCachePath(bookId, csid, "pagelink.xml");
		ArrayList<PageLink> pageLinks = pagelinkParser.parse(pagelinkFilePath, mKey, isDrm);
		 //メモリ上に再生中のリンクリストをセット
	    appApplication.getPageLinkListMap().put(bookId, pageLinks);
	}

    private void showServerRequestFailureDialog() {
        // Notice only; OK just closes it.
        String title = AppInfo.getString("util_book_request_fail_dialog_title");
        String message = AppInfo.getString("util_outer_alert_recheck_network_connection");
        
        // アラートダイアログを生成
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BookShelfActivity.this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(AppInfo.getString("util_ok"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                    }
                });
        alertDialogBuilder.setCancelable(true);

        // アラートダイアログのインスタンスを生成
        AlertDialog alertDialog = alertDialogBuilder.create();

        // アラートダイアログを表示
        alertDialog.show();
    }
	/**
	 * 表示設定ポップアップダイアログを表示する
	 */
	private void showdisplayConfigDialog() {
		// Items 0, 1 and 2 stay here, open the book list, or open the history list; a switch
		// passes the current shelf and search words and finishes this screen without a transition
		// animation.
		final String DIALOG_ITEM[] = { getString(R.string.util_outer_alert_displayconfig_bookshelf_item),
                                        getString(R.string.util_outer_alert_displayconfig_booklist_item),
                                        getString(R.string.util_outer_alert_displayconfig_historybook_item)};
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(AppInfo.getString("util_outer_label_displayconfig_dialogtitle"));

		alertDialogBuilder.setItems(DIALOG_ITEM, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// 本棚
                case 0:
                    break;
				// 本一覧
				case 1:
					Intent bookListIntent = new Intent( getApplicationContext(), BookListActivity.class);
					bookListIntent.putExtra("book_group_id", mBookGroupId);
					bookListIntent.putExtra("searchWord", mSearchWordOnWeb);
					bookListIntent.putExtra("searchWordInBookShelf", mSearchWordInBookShelf);
					bookListIntent.putExtra("searchWord", mSearchWordOnWeb);
					// Tells the list screen whether a search result or the whole shelf was shown.
					bookListIntent.putExtra("is_show_all", mShowRange == ShowRange.All ? true : false);
					startActivity(bookListIntent);
					BookShelfActivity.this.finish();
					overridePendingTransition(0,0);
					break;
				// 履歴本一覧
				case 2:
					Intent historyListIntent = new Intent( getApplicationContext(), HistoryBookListActivity.class);
					historyListIntent.putExtra("CalledClass", "BookShelfActivity");
					historyListIntent.putExtra("book_group_id", mBookGroupId);
					historyListIntent.putExtra("searchWord", mSearchWordOnWeb);
					startActivity(historyListIntent);
					BookShelfActivity.this.finish();
					overridePendingTransition(0,0);
					break;
				default:
				}

			}
		});
		
		alertDialogBuilder.setNegativeButton(getString(R.string.util_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(
                    DialogInterface dialog,
                    int which) {
                
            }
        })
				.create()
				.show();
	}

    public void showStandByImage() {
		// Covers the shelf with the stand-by layout and hides the keyboard while a book opens.
		mIsShowStandByImage = true;
		RelativeLayout standByLayout = ((RelativeLayout) findViewById(R.id.stand_by_layout));
  		standByLayout.setVisibility(RelativeLayout.VISIBLE);
		((RelativeLayout) findViewById(R.id.layout_main)).setVisibility(RelativeLayout.GONE);
	    if(getCurrentFocus() != null){
            InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);	    	
	    }
	}

    public void hideStandByImage() {
    	// Shows the shelf layout again and hides the stand-by one.
    	mIsShowStandByImage = false;
    	RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.layout_main);
    	mainLayout.setVisibility(View.VISIBLE);
		((RelativeLayout) findViewById(R.id.stand_by_layout)).setVisibility(RelativeLayout.GONE);
		// Clearing mIsClicked here lets the next tap open a book again, and clearing
		// mIsBookLoading lets a rotation rebuild the shelf again.
		mIsClicked= false;
		mIsBookLoading = false;
    }
    
    private void  showFileNotFoundDialog() {
        // Request failure notice; it does not touch the stand-by screen, so callers hide it
        // themselves.
        String title = AppInfo.getString("util_book_request_fail_dialog_title");
        String message = AppInfo.getString("util_book_request_fail_dialog_message");
        
        // アラートダイアログを生成
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BookShelfActivity.this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(AppInfo.getString("util_ok"),
                new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
        alertDialogBuilder.setCancelable(true);

        // アラートダイアログのインスタンスを生成
        AlertDialog alertDialog = alertDialogBuilder.create();

        // アラートダイアログを表示
        alertDialog.show();
    
    }
    
    private void  showServerContentsNotFoundDialog(final HistoryBook histBook) {
    	// Offers to read the cached copy: OK stamps the date and opens the book, cancelling hides
    	// the stand-by screen.
    	final BookShelfActivity activity = this;
        // Posted to mHandler, so the dialog is built after the current call returns.
        mHandler.post(new Runnable() {
			@Override
			public void run() {
                // アラートダイアログを生成
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setMessage(R.string.util_outer_alert_view_at_offline);
                alertDialogBuilder.setPositiveButton(AppInfo.getString("util_ok"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                        		histBook.setHistory_date(TimeUtil.getCurrentTime("yyyyMMddHHmmss"));
                        		mHistoryBookModel.updateHistoryBook(histBook);
                        		if (!histBook.isHavingDownloadMode()) {
        							showAfterOnclickOnlineDialog(histBook);
        						}else{
        							transitionToViewer(histBook);
        						}
                            }
                        });
                alertDialogBuilder.setCancelable(true);
                
                alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						hideStandByImage();
					}
				});

                // アラートダイアログのインスタンスを生成
                AlertDialog alertDialog = alertDialogBuilder.create();

                // アラートダイアログを表示
                alertDialog.show();
			}
		});
    
    }
    
    public void showOfflineAlert() {

		// Shown when a never-read book is tapped offline; both ways out hide the stand-by screen,
		// and OK also sets RESULT_OFFLINE as this activity's result.
		AlertDialog.Builder builder = new AlertDialog.Builder(BookShelfActivity.this);
        builder.setMessage(R.string.util_outer_alert_addbook_at_offline);
        builder.setPositiveButton(R.string.util_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(
                    DialogInterface dialog,
                    int which) {
                dialog.dismiss();
                setResult(ShelfConstants.RESULT_OFFLINE);
                hideStandByImage();
            }
        });
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            	hideStandByImage();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
	}

	/**
	 * ビュアーへトランジションする
	 */
	private void transitionToViewer(HistoryBook historyBook) {
		// Flags are cleared first so the shelf accepts taps again even when the viewer does not
		// start.
		mIsClicked = false;
		mIsBookLoading = false;
		// Nothing happens while paused.
		if (!mIsOnPause) {
		    // Marks the book as in the history list the first time it opens.
		    if (!historyBook.isInHistoryList()) {
		        historyBook.setIsInHistoryList(true);
		        mHistoryBookModel.updateHistoryBook(historyBook);
		    }

		    Viewer viewer = new Viewer(this);
			// Page turn style follows the "is_rich" preference read in onBookImageClicked.
			if (mIsRich) {
				viewer.setTurnStyle(AppConstants.TURN_STYLE_RICH);
			} else {
				viewer.setTurnStyle(AppConstants.TURN_STYLE_SLIDE);
			}
			viewer.setBookUrl(historyBook.getBookUrl());
			viewer.setUserID(historyBook.getUserID());
			viewer.setUserGroupID(historyBook.getUserGroupID());
			viewer.setBookId(historyBook.getId());
			viewer.setBookCsid(historyBook.getCsid());
			viewer.setAuthorString(historyBook.getAuthorString());
			viewer.setIsDrm(historyBook.isDrm());

			viewer.setDownloadCompleted(historyBook.getIsDownloadCompleted());
			viewer.setBookPath(StorageUtil.getCacheDir(historyBook.getId(), historyBook.getCsid()));
			// Download mode books open in download view, others in no-cache view.
			if (historyBook.isHavingDownloadMode())
				viewer.setViewMode(AppConstants.VIEW_MODE_DOWNLOAD);
			else
				viewer.setViewMode(AppConstants.VIEW_NOCACHE);
			// ロードスレッドのセット
			viewer.setDownloadProcessListener(DownloadHelper.class.getName());
			viewer.setIsSpread(historyBook.isSpread());
			// Status bar height of this window is stored in AppInfo.
			int statusHeight = WindowUtil.getStatusBarHeight(this.getWindow());
			AppInfo.setStatusBarHeight(statusHeight);
			// メモリ解放する
			RelativeLayout bookShelfHead = (RelativeLayout) findViewById(R.id.bookshelf_head);
			RelativeLayout bookSubToorBar = (RelativeLayout) findViewById(R.id.sub_tool);
			// Backgrounds are released before the viewer starts.
			mBookShelfGrid.setBackgroundDrawable(null);
			mBookShelfMoveGrid.setBackgroundDrawable(null);
			bookShelfHead.setBackgroundDrawable(null);
			bookSubToorBar.setBackgroundDrawable(null);
			mIsShowStandByImage = false;
			try {
				viewer.start();
			} catch (Viewer_Exception e) {
				e.printStackTrace();
				hideStandByImage();
			}
		}
	}

	/**
	 * 基準のsortNoより後ろの本のsortNoを一つ前にずらす
	 */
	public void moveDraggableRLSortNoAhead(int baseSortNo) {
		// Closes the gap left at baseSortNo: every container after it moves one slot up. For sort
		// numbers 1 to 5 with base 3, numbers 4 and 5 become 3 and 4.
		for (int i = 0; i < mDraggableRLList.size(); ++i) {
			if (mDraggableRLList.get(i).getSortNo() > baseSortNo) {
				mDraggableRLList.get(i).setSortNo( mDraggableRLList.get(i).getSortNo() - 1);
			}
		}
	}

    public void showSortNo() {
        for (int i = 0; i < mDraggableRLList.size(); ++i) {
        }
    }
    
	/**
	 * 本ファイルパス(リトライ用)を戻す
	 * 
	 * @return　本ファイルパス(リトライ用)
	 */
	private final String getBookFilePathRetry(String bookId, int bookCsid) {
		// Same file name through mStorage's retry path.
		return mStorage.getCachePathRetry(bookId, bookCsid, "ibook.xml");
	}
	
	/**
	 * sortNoから本の位置を設定する
	 */
	public Point getBookPositionBySortNo(int sortNo) {
		// Sort numbers start at 1 and grid indexes at 0, so sort number 1 is the top-left slot.
		return getBookPositionByIdx(sortNo-1);
	}

	/**
	 * Pagesファイルパスを戻す
	 * 
	 * @return　Pagesファイルパス
	 */
	private final String getPagesFilePath(String bookId, int bookCsId) {
		// Cached pages.xml of the book.
		return StorageUtil.getCachePath(bookId, bookCsId, "pages.xml");
	}
	
	/**
	 * 縦画面かどうかを戻す
	 */
	private final Boolean isPortrait() {
		// Any orientation other than portrait takes the landscape sizes.
		return (getOrientation() == Configuration.ORIENTATION_PORTRAIT ? true: false);
	}

	/**
	 * 本ファイルパスを戻す
	 * 
	 * @return　本ﾌｧｲﾙﾊﾟｽ
	 */
	private final String getBookFilePath(String bookId, int bookCsId) {
		// Main cached ibook.xml; its presence decides whether an open must download it first.
		return StorageUtil.getCachePath(bookId, bookCsId, "ibook.xml");
	}

	/**
	 * HDﾌｧｲﾙﾊﾟｽを戻す
	 *
	 * @return　本ﾌｧｲﾙﾊﾟｽ
	 */
	private final String getHDBookFilePath(String bookId, int bookCsId) {
		// HD variant of ibook.xml, saved by downloadXMLFile.
		return StorageUtil.getCachePath(bookId, bookCsId, "ibook_hd.xml");
	}
	
	/**
	 * ﾘﾝｸﾌｧｲﾙﾊﾟｽを戻す
	 * 
	 * @return　Linkファイルパス
	 */
	private final String getLinkFilePath(String bookId, int bookCsId) {
		// Cached link.xml of the book.
		return StorageUtil.getCachePath(bookId, bookCsId, "link.xml");
	}

	/**
	 * ﾍﾟｰｼﾞﾘﾝｸﾌｧｲﾙﾊﾟｽを戻す
	 *
	 * @return　PageLinkファイルパス
	 */
	private final String getPageLinkFilePath(String bookId, int bookCsId) {
		// Cached pagelink.xml of the book.
		return StorageUtil.getCachePath(bookId, bookCsId, "pagelink.xml");
	}

	/**
	 * ﾌｧｲﾙﾘｽﾄﾌｧｲﾙﾊﾟｽを戻す
	 * 
	 * @return　FileListファイルパス
	 */
	private final String getFileListLinkFilePath(String bookId, int bookCsId) {
		// Cached filelist.xml of the book.
		return StorageUtil.getCachePath(bookId, bookCsId, "filelist.xml");
	}
	/**
	 * ｺﾝﾃﾝﾂﾌｧｲﾙﾊﾟｽを戻す
	 *
	 * @return　Contentファイルパス
	 */
	private final String getContentFilePath(String bookId, int bookCsId) {
		// Cached icontent.xml of the book.
		return StorageUtil.getCachePath(bookId, bookCsId, "icontent.xml");
	}

	/**
	 * 画面方向を戻す
	 * 
	 * @return　画面方向　例：縦⇒1、横⇒2
	 */
	private final int getOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/**
	 * BookShelfのMarginLeftを取得する
	 * 
	 * @return int 取得結果
	 */
	private int getBookShelfMarginLeft() {
		// Side margin of the shelf as a fraction of the screen width.
		return isPortrait() ? (int) (mDisplayInfo.getWidthPixels() * BOOK_SHELF_PORTRAIT_MARGIN_LEFT_RATIO)
				: (int) (mDisplayInfo.getWidthPixels() * BOOK_SHELF_LANDSCAPE_MARGIN_LEFT_RATIO);
	}

	/**
	 * BookShelfのCellHightを取得する
	 * 
	 * @return　int　取得結果
	 */
	private final int getBookShelfCellHeight() {
		// Row height is also a fraction of the screen width; for a 1080 pixel width and a ratio of
		// 0.4 a row is 432 pixels.
		return isPortrait() ? (int) (mDisplayInfo.getWidthPixels() * BOOK_SHELF_CELL_PORTRAIT_HEIGHT_RATIO)
				: (int) (mDisplayInfo.getWidthPixels() * BOOK_SHELF_CELL_LANDSCAPE_HEIGHT_RATIO);
	}

	/**
	 * BookImageのMarginTopを取得する
	 * 
	 * @return　int　取得結果
	 */
	private final int getBookShelfMarginTop() {
		// Top margin of a cover as a fraction of the cell height.
		return isPortrait() ? (int) (getBookShelfCellHeight() * BOOK_IMAGE_PORTRAIT_MARGIN_TOP_RATIO) : (int) (getBookShelfCellHeight() * BOOK_IMAGE_LANDSCAPE_MARGIN_TOP_RATIO);
	}

	/**
	 * BookImageのMarginLeftを取得する
	 * 
	 * @return　int　取得結果
	 */
	private final int getBookImageMarginLeft() {
		// Left inset inside a cell: usable width times the image ratio, divided by colspan. With
		// 972 usable pixels, a ratio of 0.2 and colspan 4: (int) 194.4 is 194, then 194 / 4 = 48.
		return isPortrait() ? (int)((mDisplayInfo.getWidthPixels()-getBookShelfMarginLeft()*2)*BOOK_IMAGE_PORTRAIT_MARGIN_LEFT_RATIO)/Integer.parseInt(getResources().getString(R.string.book_shelf_colspan_portrait))
				: (int)((mDisplayInfo.getWidthPixels()-getBookShelfMarginLeft()*2)*BOOK_IMAGE_LANDSCAPE_MARGIN_LEFT_RATIO)/Integer.parseInt(getResources().getString(R.string.book_shelf_colspan_landscape));
	}
	
	/**
	 * BookImageの本体のMarginLeftを取得する
	 * 
	 * @return　int　取得結果
	 */
	private final int getBookImageBodyMarginLeft() {
		// Adds 80 times the portrait ratio to the cover margin, in either orientation.
		return (int)(getBookImageMarginLeft() + 80 * BOOK_IMAGE_PORTRAIT_MARGIN_LEFT_RATIO);
	}
	
	/**
	 * TxtDownloadStateのHightを取得する
	 * 
	 * @return　int　取得結果
	 */
	private final int getTxtDownloadStateHeight() {
		// Both branches use the same ratio.
		return isPortrait() ? (int) (getBookShelfCellHeight() * TXT_DOWNLOAD_STATE_HEIGHT_RATIO) : (int) (getBookShelfCellHeight() * TXT_DOWNLOAD_STATE_HEIGHT_RATIO);
	}

	/**
	 * DraggableRelativeLayoutの移動アニメーション連続設定を行う
	 * 
	 * @param hitBookSortNo 接触本のSortNo
	 * @param draggingSortNo 移動本のSortNo
	 */
	private void moveBookWithAnimationSet(int hitBookSortNo, int draggingSortNo) {

		// Fetched before the loop: once the loop runs, a second container also carries
		// draggingSortNo and the scan could return that one.
		DraggableRelativeLayout draggingDRL = getDraggableRelativeLayoutBySortNo(draggingSortNo);
		// １．接触本とドラッグされているBookの間にある本を一枚ずつ移動する
		// 移動方向は、HitBook < DraggingBookの場合→前にずらす、逆の場合→後にずらす
		if (hitBookSortNo > draggingSortNo) {
			for (int i = draggingSortNo + 1; i <= hitBookSortNo; ++i) {

				// コントロール上の本を前にずらす
				moveBackBook(i);

                // 本のSortNoより、１を減らす
                DraggableRelativeLayout dRL = getDraggableRelativeLayoutBySortNo(i);
                dRL.setSortNo(i - 1);
			}
		} else {
			for (int i = draggingSortNo - 1; i >= hitBookSortNo; --i) {
				// コントロール上の本を後ろにずらす
				moveForwardBook(i);

                // 本のSortNoより、１を加う
                DraggableRelativeLayout dRL = getDraggableRelativeLayoutBySortNo(i);
                dRL.setSortNo(i + 1);
			}
		}
		// The dragged container takes the slot it was dropped on.
		draggingDRL.setSortNo(hitBookSortNo);

	}

	/**
	 * 本を一つ後ろの位置に移動する
	 * 
	 * @param sortNo　移動する本のSortNo
	 */
	private void moveForwardBook(int sortNo) {
		// Animates the book at sortNo to slot sortNo + 1; the caller updates its number.
		int i = sortNo;
		moveBook(i, i + 1);
	}

	/**
	 * 本を一つ前の位置に移動する
	 * 
	 * @param sortNo　移動する本のSortNo
	 */
	private void moveBackBook(int sortNo) {
		// Animates the book at sortNo to slot sortNo - 1; the caller updates its number.
		int i = sortNo;
		moveBook(i, i - 1);
	}
	
	
	/**
	 *　指定位置の本を現在位置に戻す設定を行う
	 * 
	 * @param sortNo SortNo
	 */
	private void moveBookToCurrentPosition(int sortNo) {
		
		
		// １．From
		// 移動する本をViewからDraggingしている本の場所とする
		DraggableRelativeLayout fromDRL = getDraggableRelativeLayoutBySortNo(sortNo);
		// From the container's current pixel position to the slot its sort number names; -1 marks
		// a snap back rather than a swap.
		Point fromPoint = new Point(fromDRL.getLeft(), fromDRL.getTop());

		// ２．To
		// 移動する本のidxの初期位置に設定する
		Point toPoint = getBookPositionBySortNo(sortNo);
		setBookTranslateAnimation(toPoint, fromPoint, sortNo, -1);
	}

	/**
	 * 本を移動させる　or 選択するアニメーションを行う<br>
	 * １．From<br>
	 * 移動する本をViewからfromSortNoの場所とする<br>
	 * ２．To<br>
	 * 移動する本のidxの初期位置に設定する<br>
	 * ３．Animationを設定する<br>
	 * ４．toPointからfromPointの位置までを動く<br>
	 * <br>
	 * 
	 * @param fromSortNo SortNo
	 * @param toSortNo SortNo
	 */
	private void moveBook(int fromSortNo, int toSortNo) {
		
		// １．From
		// 移動する本をViewからidxの場所とする
		DraggableRelativeLayout fromDRL = getDraggableRelativeLayoutBySortNo( fromSortNo);
		// Both points come from slot numbers, not from the container's current pixels.
		getBookPositionByIdx(fromDRL.getSortNo());
		Point fromPoint = getBookPositionBySortNo(fromSortNo);

		// ２．To
		// 移動する本のidxの初期位置に設定する
		Point toPoint = getBookPositionBySortNo(toSortNo);
		
		setBookTranslateAnimation(toPoint, fromPoint, fromSortNo, toSortNo);
	}

	/**
	 * 本を移動させるアニメーションを行う<br>
	 * Notice:changeToSortNoが-1　→選択状態<br>
	 * Notice:changeToSortNoが-1ではない　→移動状態<br>
	 * ３．Animationを設定する<br>
	 * ４．toPointからfromPointの位置までを動く<br>
	 * 
	 * @param toPoint 移動先になるPoint
	 * @param fromPoint 本の置かれるPoint
	 * @param targetSortNo 選択状態の場合の本のSortNo
	 * @param changeToSortNo 別の本と交換される場合のSortNo
	 */
	private void setBookTranslateAnimation(Point toPoint, Point fromPoint, int targetSortNo, int changeToSortNo) {

		// 手配本のViewをSortNoながら取得
		DraggableRelativeLayout fromDRL = getDraggableRelativeLayoutBySortNo(targetSortNo);

		// The container moves to toPoint at once and the animation starts offset back by the
		// distance, so it appears to slide from fromPoint. From (100, 200) to (343, 200) gives
		// diffX 243 and a translation from -243 to 0 over 400 ms.
		int diffX = toPoint.x - fromPoint.x;
		int diffY = toPoint.y - fromPoint.y;
		TranslateAnimation translate = new TranslateAnimation(-diffX, 0, -diffY, 0);
		translate.setDuration(400);
		fromDRL.setPositionByLayoutParams(toPoint);
		// layout applies the new position now instead of waiting for the next layout pass.
		fromDRL.layout(toPoint.x,toPoint.y,toPoint.x + fromDRL.getWidth(),toPoint.y + fromDRL.getHeight());
		translate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
            }
			@Override
            public void onAnimationEnd(Animation anim) {
				// A drag started by a long press stays active when the animation ends.
				if (!mIsLongClick) {
					mIsBookMoving = false;
				}
            }
			@Override
            public void onAnimationRepeat(Animation anim) {
            }
		});
		fromDRL.startAnimation(translate);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in edit mode closes it, shows the bottom bar again and clears the selection, then
		// returns false; any other key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && mIsEditMode) {
            mIsEditMode = false;
            mEditModeView.setVisibility(View.INVISIBLE);
            LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
            linearLayout3.setVisibility(View.VISIBLE);
            clearSelectedBooksStatus(mHistoryBooks, mSelectedBooks);
        } else {
            return super.onKeyDown(keyCode, event);
        }
		return false;
	}

	/**
	 * BookImageのLayoutParamsを生成する<br>
	 * レイアウトParameterにマージンをセットする。
	 * 
	 * @return　LayoutParams
	 */
	private ViewGroup.LayoutParams createBookImageParamWC() {
		// Wrap content with only a left margin, taken from getBookImageMarginLeft.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WC,WC);
		lp.setMargins(getBookImageMarginLeft(), 0, 0, 0);
		return lp;
	}
	
	/**
	 * ProgressBarのLayoutParamsを生成する<br>
	 * レイアウトParameterにマージンをセットする。
	 * 
	 * @return　LayoutParams
	 */
	private ViewGroup.LayoutParams createProgressBarParam() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WC,WC);
		// Left margin 30 pixels past the cover's; bottom margin is the download-state height plus
		// two ninths of the cover height.
		lp.setMargins(getBookImageMarginLeft()+30, 0, 0, getTxtDownloadStateHeight()+getBookImageHeight()*2/9);
		return lp;
	}
	
	/**
	 * BookImageの挿入する座標のWidthを取得する<br>
	 * 
	 * @return　int　取得結果
	 */
	private int getBookImageWidth() {
		// Usable width times the image width ratio, divided by colspan, as in
		// getBookImageMarginLeft.
		return isPortrait() ? (int)((mDisplayInfo.getWidthPixels()-getBookShelfMarginLeft()*2)*BOOK_IMAGE_PORTRAIT_WIDTH_RATIO)/Integer.parseInt(getResources().getString(R.string.book_shelf_colspan_portrait))
				: (int)((mDisplayInfo.getWidthPixels()-getBookShelfMarginLeft()*2)*BOOK_IMAGE_LANDSCAPE_WIDTH_RATIO)/Integer.parseInt(getResources().getString(R.string.book_shelf_colspan_landscape));
	}

	/**
	 * BookImageの挿入する座標のHeightを取得する<br>
	 * 
	 * @return　int　取得結果
	 */
	private int getBookImageHeight() {
		// Cover height as a fraction of the cell height.
		return isPortrait() ? (int) (getBookShelfCellHeight() * BOOK_IMAGE_PORTRAIT_HEIGHT_RATIO) : (int) (getBookShelfCellHeight() * BOOK_IMAGE_LANDSCAPE_HEIGHT_RATIO);
	}

	/**
	 * 画面を継続的に回転に固定にするか、自由にするかの制御を行う<br>
	 * @param fixOrientation 継続的に回転に固定にする場合はtrue、自由の場合はfalseを入れる
	 */
	private void controlOrientationFix(boolean fixOrientation)
	{
		// true locks the current orientation, false releases any lock; this class calls it only
		// with false.
		if (fixOrientation) 
		{
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);   
			}else
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   
			}	
		} 
		else 
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);   
		}
	}

    public void noCache(Book book) {
        // Marks the pending book read with the current time and saves it with the parsed Book; the
        // third setHistoryBookData argument is false here and true in downloadModeSelected, the
        // only difference between the two.
        mHistoryBookForReloadConfirmed.setHistory_date(TimeUtil.getCurrentTime("yyyyMMddHHmmss"));
        mHistoryBookForReloadConfirmed.setReaded(true);
        mHistoryBookModel.setHistoryBookData(mHistoryBookForReloadConfirmed, book, false, true);
        mHistoryBookModel.insertOrUpdateHistoryBook(mHistoryBookForReloadConfirmed);
        if (!mHistoryBookForReloadConfirmed.isHavingDownloadMode()) {
            showAfterOnclickOnlineDialog(mHistoryBookForReloadConfirmed);
        }else{
            transitionToViewer(mHistoryBookForReloadConfirmed);
        }
    }

    public void downloadModeSelected(Book book) {
        // Same steps as noCache, passing true as the third setHistoryBookData argument.
        mHistoryBookForReloadConfirmed.setHistory_date(TimeUtil.getCurrentTime("yyyyMMddHHmmss"));
        mHistoryBookForReloadConfirmed.setReaded(true);
        mHistoryBookModel.setHistoryBookData(mHistoryBookForReloadConfirmed, book, true, true);
        mHistoryBookModel.insertOrUpdateHistoryBook(mHistoryBookForReloadConfirmed);
        if (!mHistoryBookForReloadConfirmed.isHavingDownloadMode()) {
            showAfterOnclickOnlineDialog(mHistoryBookForReloadConfirmed);
        }else{
            transitionToViewer(mHistoryBookForReloadConfirmed);
        }
    }

    /**
     * Callback from the reload confirmation dialog; continues the open from the cached ibook.xml.
     */
    @Override
	public void BookReloadConfirmed() {
		showReadingModeSelectDialog();
		
	}

	private void showReadingModeSelectDialog() {

		// Parses the cached ibook.xml of the pending book and routes on its first Book: no-cache
		// books go to noCache, others to downloadModeSelected. An empty list ends here without a
		// next step.
		String uri = mHistoryBookForReloadConfirmed.getBookUrl() + "ibook.xml" + mHistoryBookForReloadConfirmed.getAuthorString();
		BookXMLParser bookParser = new BookXMLParser(uri);
		ArrayList<Book> bookList = null;
		bookList = bookParser.parse(getBookFilePath(mHistoryBookForReloadConfirmed.getId(),
		                                mHistoryBookForReloadConfirmed.getCsid()),
		                                    mKey, mHistoryBookForReloadConfirmed.isDrm());
		Book book = null;
		if (bookList != null && bookList.size() > 0) {
			book = bookList.get(0);
		}

		if (book != null) {
			if (book.getIsHavingNoCache()) {
				noCache(book);
			} else {
				downloadModeSelected(book);
			}
		}
	}
	/**
	 * 編集モード表示のレイアウト設定
	 */
	public void setEditModeLayout() {
        // Garbage Collectionを行う
        System.gc();

		// Inflated per orientation and added over the content view; it is called after each
		// setContentView, which dropped the previous overlay.
		if (isPortrait()) {
			mEditModeView = this.getLayoutInflater().inflate( R.layout.bookshelf_editmode_port, null);
		} else {
			mEditModeView = this.getLayoutInflater().inflate(R.layout.bookshelf_editmode_land, null);
		}
		// Viewの追加
		addContentView(mEditModeView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mEditModeToolBar = mEditModeView.findViewById(R.id.editmodetoolbar);
		move = (ImageView) mEditModeView.findViewById(R.id.move);
		delete = (ImageView) mEditModeView.findViewById(R.id.delete);
		// Visibility follows mIsEditMode at build time.
		if (mIsEditMode) {
            mEditModeView.setVisibility(View.VISIBLE);
            LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
            linearLayout3.setVisibility(View.GONE);
        } else {
            mEditModeView.setVisibility(View.INVISIBLE);
        }
		ImageView backimage = (ImageView) mEditModeView.findViewById(R.id.editmode_backimage);
		// Touches on the overlay's back image are consumed and go no further.
		backimage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(
                    View v,
                    MotionEvent event) {
                
                return true;
            }
        });
		ImageView moveSelected = (ImageView) findViewById(R.id.move_selected);
    	ImageView deleteSelected = (ImageView) findViewById(R.id.delete_selected);
    	// With nothing selected the inactive move and delete images show.
    	if (mSelectedBooks.size() == 0) {
    		moveSelected.setVisibility(View.VISIBLE);
    		deleteSelected.setVisibility(View.VISIBLE);
        	move.setVisibility(View.INVISIBLE);
        	delete.setVisibility(View.INVISIBLE);
    	}
		final ImageView complete = (ImageView) mEditModeView.findViewById(R.id.complete);
		complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Done closes edit mode: restores the bottom bar and edit button, clears every
				// selection mark, and slides the toolbar out.
				final ImageView completeSelected = (ImageView) mEditModeView.findViewById(R.id.complete_selected);
				ImageView editMode = (ImageView) findViewById(R.id.editmode);
				LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
				linearLayout3.setVisibility(View.VISIBLE);
				editMode.setVisibility(View.VISIBLE);
				completeSelected.setVisibility(View.VISIBLE);
				complete.setVisibility(View.INVISIBLE);
                clearSelectedBooksStatus(mHistoryBooks, mSelectedBooks);
				Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_close_editmode);
				mEditModeToolBar.startAnimation(animation);
				mEditModeView.setVisibility(View.INVISIBLE);
				mIsEditMode = false;
				mIsBookMoving = false;
				mIsSelected = false;
			}
		});
		//本の整理（本棚を移動）
		move.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before opening the picker so onPause keeps mSelectedBooks for the move.
				mIsChangeGroup = true;
				Intent intent = new Intent(getApplicationContext(),BookGroupListActivity.class);
				intent.putExtra("groupId", mBookGroupId);
				intent.putExtra("selectedBooksNum",mSelectedBooks.size());
                startActivityForResult(intent, 0);
			}
		});
		//本の削除
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick( View v) {
				showAlertForDelete();
            }
		});
	}

    public void clearSelectedBooksStatus(
            ArrayList<HistoryBook> historyBooks, ArrayList<String> selectedBooks) {
        // For each selected book, setSelectedStatus removes its key and sets mIsSelected false, so
        // the redraw shows it unselected; the list is then cleared as a whole.
        for (int i = 0; i < historyBooks.size(); ++i) {
            HistoryBook history_book = historyBooks.get(i);
            String bid = history_book.getId()+","+history_book.getCsid();
            if (selectedBooks.contains(bid)) {
                DraggableRelativeLayout dRL = getDraggableRelativeLayoutBySortNo(history_book.getSortNo());
                ImageView bookImage = (ImageView) dRL.getChildAt(DraggableRelativeLayout.CHILD_INDEX_BOOK_IMAGE);
                setSelectedStatus(history_book);
                setCoverBitmapStatus(bookImage, history_book, i);
            }
        }
        selectedBooks.clear();
    }
    
    public void showAlertForDelete() {
        // The message depends on the count: two or more use a count format, one uses the book's
        // name, and none returns without a dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(AppInfo.getString("outer_alert_deletebook_in_bookshelf_dialogtitle"));
        if (mSelectedBooks.size() >= 2) {
            String formart_deletebook_in_bookshelf_dialogmessage = AppInfo.getString("outer_alert_deletebook_in_bookshelf_dialogmessage");
            String deletebook_in_bookshelf_dialogmessage = String.format(formart_deletebook_in_bookshelf_dialogmessage, mSelectedBooks.size());
            alertDialogBuilder.setMessage(deletebook_in_bookshelf_dialogmessage);
        } else if (mSelectedBooks.size() == 0) {
            return;
        }else{
        	String[] temp = mSelectedBooks.get(0).split(",");
            HistoryBook history_book = mHistoryBookModel.getDeleteHistoryBookByBookId(temp[0], Integer.valueOf(temp[1]));
            String format_deletebook_in_bookshelf_dialogmessage3 = AppInfo.getString("outer_alert_deletebook_in_bookshelf_dialogmessage2");
            String deletebook_in_bookshelf_dialogmessage3 = String.format(format_deletebook_in_bookshelf_dialogmessage3, history_book.getName());
            alertDialogBuilder.setMessage(deletebook_in_bookshelf_dialogmessage3);
        }

        final BookShelfActivity activity = this;
        alertDialogBuilder.setPositiveButton(R.string.util_yes,new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {

                       	// A copy of the selection goes to the background thread because this
                       	// thread clears the list right after.
                       	dialog.dismiss();
                       	final ArrayList<String> mSelectedArrCp = new ArrayList<String>();
                       	mSelectedArrCp.addAll(mSelectedBooks);
                       	// Builds comma lists for the model: ids quoted, csids bare. Keys "a,1" and
                       	// "b,2" give 'a','b' and 1,2 once the trailing comma is cut.
                       	StringBuffer deleIds = new StringBuffer();
                		StringBuffer csids = new StringBuffer();
                        for (int i = 0; i < mSelectedBooks.size(); i++) {
                            String[] temp = mSelectedBooks.get(i).split(",");
                            deleIds.append("'"+temp[0]+"',");
                            csids.append(temp[1]+",");
                            HistoryBook hist = mHistoryBookModel.getDeleteHistoryBookByBookId(temp[0], Integer.valueOf(temp[1]));
                            int sortNo = hist.getSortNo();
                            DraggableRelativeLayout dRL = getDraggableRelativeLayoutBySortNo(sortNo);
                            // Each book's download stops before its records and files are removed.
                            dRL.mCollectiveFileDownloader.stopDownload();
                        }
                        String ids = deleIds.substring(0,deleIds.length()-1).toString();
                        String[] tmpIds = ids.split(",");
                        String bookCsids = csids.substring(0,csids.length()-1).toString();
                        String[] tmpBookCsids = bookCsids.split(",");
                        // Records are removed from the shelf, bookmarks and pages tables here;
                        // cached files are deleted on a separate thread below.
                        mHistoryBookModel.deleteHistoryBookFromBookShelf(tmpIds, tmpBookCsids);
                        mBookmarkModel.deleBookmarksBybookidAndCsid(tmpIds, tmpBookCsids);
                        mHistoryBookModel.updateHistoryBook(tmpIds, tmpBookCsids);
                        PageModel.delePagesByBookId(activity, ids);
                        

                        new Thread() {
                            @Override
                            public void run() {
                                // Books still in the history list use one cache deleter and others
                                // another; a book no longer found is cleaned by its key.
                                for (int i = 0; i < mSelectedArrCp.size(); i++) {
                                    String[] temp = mSelectedArrCp.get(i).split(",");
                                    HistoryBook history_book = mHistoryBookModel.getDeleteHistoryBookByBookId(
                                            temp[0], Integer.valueOf(temp[1]));
                                    if (history_book != null) {
                                    	if(history_book.isInHistoryList()){
                                            BookUtil.deleteCasheFileOfBookFromBookShelf(history_book.getId(), history_book.getCsid());
                                    	}else{
                                            BookUtil.deleteCacheFileOfBook(activity, mStorage, history_book.getId(), history_book.getCsid());
                                    	}
                                    } else {
                                        BookUtil.deleteCacheFileOfBook(activity, mStorage, temp[0], Integer.valueOf(temp[1]));
                                    }
                                }
                                mSelectedArrCp.clear();
                            }
                        }.start();

                        // The shelf is rebuilt at once from the updated records and edit mode
                        // closed.
                        initBookShelf();
                        setBookPosition();
                        mSelectedBooks.clear();
						ImageView moveSelected = (ImageView) findViewById(R.id.move_selected);
						ImageView deleteSelected = (ImageView) findViewById(R.id.delete_selected);
						LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
						linearLayout3.setVisibility(View.VISIBLE);
						moveSelected.setVisibility(View.VISIBLE);
						deleteSelected.setVisibility(View.VISIBLE);
						move.setVisibility(View.INVISIBLE);
						delete.setVisibility(View.INVISIBLE);
						mEditModeView.setVisibility(View.INVISIBLE);
						mSearchInBookshelf.setVisibility(View.VISIBLE);

						ImageView editMode = (ImageView) findViewById(R.id.editmode);
                        editMode.setVisibility(View.VISIBLE);
						mIsEditMode = false;
						mIsBookMoving = false;
						mIsSelected = false;
                    }
                });
		alertDialogBuilder.setNegativeButton(R.string.util_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertDialogBuilder.setCancelable(true);

		// アラートダイアログのインスタンスを生成
		alertDeleteDialog = alertDialogBuilder.create();
		// Outside taps do not cancel the dialog; the back key still can.
		alertDeleteDialog.setCanceledOnTouchOutside(false);

		// アラートダイアログを表示
		alertDeleteDialog.show();
	}
	
	public void editModeToolBarReset() {
		// Loops MAX_BOOKGROUP_NUMBER + 1 times, four slots, matching the array sizes; the current
		// shelf's selected icon shows and the others show plain.
		for (int i = 0; i < MAX_BOOKGROUP_NUMBER + 1; i++) {
			if (i == mBookGroupId) {
				mEditModeIcon[i].setVisibility(View.INVISIBLE);
	            mEditModeIconSelected[i].setVisibility(View.VISIBLE);
			} else {
				mEditModeIcon[i].setVisibility(View.VISIBLE);
	            mEditModeIconSelected[i].setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void turnRightBookShelf() {
		// Moves to the previous shelf; does nothing on shelf 0.
		if (mBookGroupId != ID_BOOKGROUP1) {
			// Edit mode closes and the selection is dropped, unless the picker asked to stay in
			// edit mode.
			if (mIsEditMode && !mEditModeViewStatus) {
				Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_close_editmode);
				mEditModeToolBar.startAnimation(animation);
				mEditModeView.setVisibility(View.INVISIBLE);
				mIsEditMode = false;
				mSelectedBooks.clear();
			}
			mBookGroupId = mBookGroupId - 1;
			// mIsTurning stays true until the incoming animation ends, so touches stay consumed
			// during the turn.
			mIsTurning = true;
			mBackGroundDrawable = null;
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// An empty search field resets to the full view; otherwise the search range and stored
			// word carry over to the new shelf.
			if (mSearchInBookshelf.getText().toString().equalsIgnoreCase("")) {
                mSearchWordInBookShelf = mSearchInBookshelf.getText().toString();
                mShowRange = ShowRange.All;
			}
			im.hideSoftInputFromWindow(mSearchInBookshelf.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// Rebuilt and positioned before animating, so the new shelf is what slides in.
			clearUpAllView();
			initBookShelf();
			setBookPosition();
			Animation animationIn = AnimationUtils.loadAnimation(getBaseContext(), R.anim.push_right_in);
			Animation animationOut = AnimationUtils.loadAnimation(getBaseContext(), R.anim.push_right_out);
			animationIn.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				@Override
				public void onAnimationEnd(Animation animation) {
                    mIsTurning = false;
                }
			});
			// New content slides in on the main grid while the rows in the move grid slide out.
			mBookShelfGrid.startAnimation(animationIn);
			mBookShelfMoveGrid.startAnimation(animationOut);
		}
	}
	
	public void turnLeftBookShelf() {
		// Mirror of turnRightBookShelf: moves to the next shelf and does nothing on shelf 2.
		if (mBookGroupId != ID_BOOKGROUP3) {
			if (mIsEditMode && !mEditModeViewStatus) {
				Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_close_editmode);
				mEditModeToolBar.startAnimation(animation);
				mEditModeView.setVisibility(View.INVISIBLE);
				mIsEditMode = false;
				mSelectedBooks.clear();
			}
			mIsTurning = true;
			// The id changes before the rebuild, which reads it to pick the shelf.
			mBookGroupId = mBookGroupId + 1;
			mBackGroundDrawable = null;
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (mSearchInBookshelf.getText().toString().equalsIgnoreCase("")) {
                mSearchWordInBookShelf = mSearchInBookshelf.getText().toString();
                mShowRange = ShowRange.All;
			}
			im.hideSoftInputFromWindow(mSearchInBookshelf.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			clearUpAllView();
			initBookShelf();
			setBookPosition();
			Animation animationIn = AnimationUtils.loadAnimation(getBaseContext(), R.anim.push_left_in);
			Animation animationOut = AnimationUtils.loadAnimation(getBaseContext(), R.anim.push_left_out);
			animationIn.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				@Override
				public void onAnimationEnd(Animation animation) {
                    mIsTurning = false;
                }
			});
			mBookShelfGrid.startAnimation(animationIn);
			mBookShelfMoveGrid.startAnimation(animationOut);
		}
	}
	
	
	private void initSharedLanguagePreference() {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Chosen by country, not language: JP, then CN or HK, then TW, else other; exactly one
		// flag is set and committed synchronously.
		String country = getResources().getConfiguration().locale.getCountry();
		getResources().getConfiguration().locale.getLanguage();
		
		if ("JP".equals(country)) {//言語ではなく国で判定する
			
			mSharedPreferences.edit().putBoolean("is_japan_select", true).commit();
		} else if ("CN".equals(country) || "HK".equals(country)) {
			
			mSharedPreferences.edit().putBoolean("is_china_select", true).commit();
		} else if("TW".equals(country)){
			
			mSharedPreferences.edit().putBoolean("is_taiwan_select", true).commit();
		} else {
			
			mSharedPreferences.edit().putBoolean("is_other_select", true).commit();
		}
		
	}

	private void initSharedPreferences() {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults "is_rich" to true only when absent, keeping a saved choice.
		if (!mSharedPreferences.contains("is_rich")) {
			mSharedPreferences.edit().putBoolean("is_rich", true).commit();
		}
	}

    /**
     * オンライン時のダイアログ
     */
    public void showAfterOnclickOnlineDialog(final HistoryBook historyBook) {
        // Only when connected: a notice whose OK opens the viewer and which an outside tap does
        // not close. Offline, nothing is shown.
        if (NetworkUtil.isConnected(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
            		BookShelfActivity.this);
            builder.setMessage(AppInfo.getStringIdentifier("util_outer_alert_addbook_at_online"));
            builder.setPositiveButton(R.string.util_ok, new DialogInterface.OnClickListener() {
            
                @Override
                public void onClick(
                        DialogInterface dialog,
                        int which) {
                    transitionToViewer(historyBook);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
   
    /**
     * オフライン時のダイアログ
     */
    public void showAfterOnclickOfflineDialog() {

        // Offline notice for books without download mode; OK only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(
        		BookShelfActivity.this);
        builder.setMessage(AppInfo.getStringIdentifier("util_outer_alert_addbook_at_offline"));
        builder.setPositiveButton(R.string.util_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(
                    DialogInterface dialog,
                    int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

}
