/*
 * Shows one book page as a zoomable image with a drawing layer stacked above it, and lets the user
 * draw or erase on that layer. The page bitmap comes from the encrypted local cache or from a
 * queued download, with a blank placeholder shown meanwhile. It is stretched to the book size
 * times mPageSize, and tile images (detail or HD) are then painted into it as each one arrives.
 * Pen, marker, colour and eraser buttons all write into the shared mPaint, keeping the chosen pen
 * settings in mSaved* fields. Back or release saves the drawing, tears down views and download
 * managers, and returns the page index.
 */
package com.dalvivo.actibook.viewer.paint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalvivo.actibook.application.AppApplication;
import com.dalvivo.actibook.bgm.util.BgmUtil;
import com.dalvivo.actibook.component.DisplayInfo;
import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.media.entity.MediaState;
import com.dalvivo.actibook.service.asynctask.DetailPageBitmapDownloadTask;
import com.dalvivo.actibook.service.asynctask.HDPageBitmapDownloadTask;
import com.dalvivo.actibook.service.asynctask.PageBitmapDownloadTask;
import com.dalvivo.actibook.service.asynctask.mgr.HttpDownloadManager;
import com.dalvivo.actibook.service.interfaces.DetailPageBitmapDownloadable;
import com.dalvivo.actibook.service.interfaces.HDPageBitmapDownloadable;
import com.dalvivo.actibook.service.interfaces.PageBitmapDownloadable;
import com.dalvivo.actibook.util.DeviceUtil;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.JPEGFileCache;
import com.dalvivo.actibook.util.Storage;
import com.dalvivo.actibook.util.ViewUtil;
import com.dalvivo.actibook.util.ViewerUtil;
import com.dalvivo.actibook.viewer.constants.ViewerConstants;

/**
 * @class PaintActivity
 * @brief ペイントのActivityクラス 
 */
public class PaintActivity extends GraphicsActivity implements PageBitmapDownloadable, DetailPageBitmapDownloadable, HDPageBitmapDownloadable {

	// ---------------------------------------------------
	// 定数定義
	// ---------------------------------------------------
	// ビューのタイプ
	private final int VIEW_TYPE = 0;

	// 手書きの線の太さ
	private final int WIDTH_THIN_LINE = 10;
	/**
	 * Thin line and thin marker share one width, as do the two big sizes, so strokeChanged and
	 * setStrokeStyle must tell a line from a marker by its cap, not by its width.
	 */
	private final int WIDTH_BIG_LINE = 30;
	private final int WIDTH_THIN_MARKER = 10;
	private final int WIDTH_BIG_MARKER = 30;

	// 透明度
	private final String ALPHA_PEN = "FF";
	/**
	 * These two hex digits are put before the RRGGBB colour. A SQUARE cap selects the marker
	 * alpha, giving a see-through stroke, while lines stay fully opaque.
	 */
	private final String ALPHA_MARKER = "88";

	// ---------------------------------------------------
	// メンバ変数
	// ---------------------------------------------------
	public String mKey;

	public int mPageNumber;
	/**
	 * Guards the leave-to-viewer path so it runs once. It also tells onPause that the activity is
	 * returning to the viewer rather than going to the background.
	 */
	private boolean mIsBackKey;

	private PenView mPaintView;
	public PageImageView mPageView;
	public Paint mPaint;
	public BitmapFactory.Options mOpt = new BitmapFactory.Options();
	public DisplayInfo mDisplayInfo;

	private String mBookUrl;
	private int mBookDivH;
	private int mBookDivW;
	private String mAuthorString;
	private boolean mIsSDCard;
	public boolean mIsDrm;
	private boolean mIsHasHDBitmap;
	private float mHDBookW;
	private float mHDBookH;
	private float mHDBookDivW;
	private float mHDBookDivH;
	private AlertDialog mColorPickerDialog;

	private HttpDownloadManager mPageBitmapDownloadManager = null;
	private HttpDownloadManager mDetailPageBitmapDownloadManager = null;
	private HttpDownloadManager mHDPageBitmapDownloadManager = null;

	public Storage mStorage;

	/**
	 * Static, so the pen/eraser choice outlives this activity instance; initPaintState reads it to
	 * reopen in the same mode.
	 */
	public static boolean mIsEraser = false;
	private Paint.Cap mSavedCap = Paint.Cap.ROUND;
	/**
	 * The pen cap, colour hex and width are kept apart from mPaint so that changeToPaintMode can
	 * restore them after eraser mode has overwritten the paint's width, cap and xfermode.
	 */
	private String mSavedColorHex = "FF0000"; // red

	private View mStrokeBotton;

	/**
	 * Index 0 counts tiles along the width and index 1 along the height of an HD page. It stays
	 * {0,0} unless all four HD dimensions are non-zero.
	 */
	private int[] mHDDivPerPageArray = new int[2];

	/**
	 * Multiplier applied to the book width and height when the full-page bitmap is allocated: 3
	 * normally, 2 when the book has HD tiles.
	 */
	public int mPageSize = 3;
	private int mSavedStrokeWidth = 10;

	public boolean mIsStraitLineMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The device id read next becomes mKey, which is passed with mIsDrm to every cache read
		// and download task.
		super.onCreate(savedInstanceState);

		mKey = DeviceUtil.getDeviceId(this);

		// 受け取ったIntentの設定
		Intent intent = this.getIntent();
		mBookUrl = intent.getStringExtra("book_url");
		mPageNumber = intent.getIntExtra("page_num", -1);
		intent.getStringExtra("book_music_path");
		intent.getStringExtra("page_music_path");
		intent.getIntExtra("book_music_pos", 0);
		intent.getIntExtra("page_music_pos", 0);

		mAuthorString = intent.getStringExtra("author_string");
		mIsDrm = intent.getBooleanExtra("is_drm", false);
		mBookDivH = intent.getIntExtra("book_div_h", -1);
		mBookDivW = intent.getIntExtra("book_div_w", -1);

		mIsHasHDBitmap = intent.getBooleanExtra("is_has_hdbitmap", false);
		mHDBookW = intent.getFloatExtra("hdbook_w", 0);
		mHDBookH = intent.getFloatExtra("hdbook_h", 0);
		mHDBookDivW = intent.getFloatExtra("hdbook_div_w", 0);
		mHDBookDivH = intent.getFloatExtra("hdbook_div_h", 0);

		mDisplayInfo = new DisplayInfo(this, AppInfo.getStatusBarHeight());

		if (mIsHasHDBitmap) {
			// For example, with a 300×400 book the page bitmap is 600×800 here instead of
			// 900×1200.
			mPageSize = 2;
		} else {
			mPageSize = 3;
		}

		mStorage = new Storage(intent.getStringExtra("book_path"));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// When this preference is true, the tile loaders skip the local tile cache and always
		// queue a download.
		mIsSDCard = prefs.getBoolean("is_sd_card", false);

		// インスタンスの作成
		mPaintView = new PenView(this);

		// レイアウト設定
		setContentView(AppInfo.getLayoutIdentifier("pen"));
		FrameLayout frame = (FrameLayout) findViewById(AppInfo.getIdIdentifier("Frame"));
		mPageView = new PageImageView(this, mDisplayInfo, AppInfo.getBookHi(), AppInfo.getBookWi(), mPageSize);
		// Must run before getHDBitmap below, because the number of tiles it fetches is the product
		// of the two counts computed here.
		calculateHDImageCount();

		// インスタンス配置
		Bitmap pageBit = getPageBitmapByPageNo(mPageNumber);

		// The page bitmap must be in the view before the tiles are requested, because cached tiles
		// are drawn straight into the view's current bitmap.
		mPageView.setImageBitmap(pageBit);

		// default transformation
		float postScale = getDefaultPostScale(mPageSize);
		float transX = getDefaultTransX(mPageSize);
		float transY = getDefaultTransY(mPageSize);

		// The scale and offsets come from the same default post scale, so the page opens fitted
		// and positioned for the current orientation.
		mPageView.initScale(postScale);
		mPageView.setTranslate(transX, transY);

		mPageView.invalidate();

		// Cached tiles are decoded and drawn on this thread, so running out of memory here is
		// caught and the page stays as already shown.
		try {
			// 詳細ページ画像の取得
			if (mIsHasHDBitmap) {
				getHDBitmap(mPageNumber);
			} else {
				getDetailBitmap(mPageNumber);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		// 配置
		frame.addView(mPageView);
		// FrameLayout draws later children on top, so the drawing layer covers the page image and
		// gets touches first.
		frame.addView(mPaintView);

		mPaint = new Paint();
		mPaint.setAntiAlias(true); // ギザギザを除去
		mPaint.setDither(true); // ジャギを軽減
		mPaint.setColor(getCurrentColor());

		View btnColor = findViewById(AppInfo.getIdIdentifier("btnColor"));
		// The colour button always shows the opaque form of the colour, even when the marker's
		// see-through alpha is in use.
		btnColor.setBackgroundColor(getCurrentUnclarityColor());

		mPaint.setStyle(Paint.Style.STROKE); // 外周の線のみ描く(Style.FILL
												// だとベタ塗り)
		mPaint.setStrokeJoin(Paint.Join.ROUND); // 2つの線が接続する部分の形状
		mPaint.setStrokeCap(mSavedCap); // 線の終端
		mPaint.setStrokeWidth(mSavedStrokeWidth); // 線の太さ

		mPageView.setImageMatrix();
		// Has to come after mPaint is built, because the mode and stroke setup inside it writes to
		// mPaint.
		initPaintState();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Bgm再生停止
		BgmUtil.pause(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppApplication app = (AppApplication) this.getApplication();
		MediaState state = app.getMediaState();
		int mediaType = state.getMediaType();
		boolean isLinkMusicPlaying = state.isPlaying();
		// For linked music, BGM resumes only if it was playing; for any other media type it always
		// resumes.
		if (mediaType == ViewerConstants.PAGE_LINK_MUSIC_TYPE || mediaType == ViewerConstants.LINK_MUSIC_TYPE) {
			// BGMを再生する
			if (isLinkMusicPlaying) {
				BgmUtil.resume(this);
			}
		} else {
			BgmUtil.resume(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flg = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Holding or repeating back is still consumed (true is returned) but does nothing
			// more. A second teardown would reach mPaintView after it has been set to null.
			if (!mIsBackKey) {
				mIsBackKey = true;
				mPaintView.savePenBitmap();
				transitionToViewer();
			}
		} else {
			mIsBackKey = false;
			// Any other key clears the guard and keeps default handling.
			flg = super.onKeyDown(keyCode, event);
		}

		return flg;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// When leaving for the viewer the BGM is left running, so it is not paused here.
		if (!mIsBackKey) {
			// Bgm一時停止
			BgmUtil.pause(this);
		}
	}

	public void initPaintState() {
		// メニューバーへのタッチを下のViewに伝えない
		LinearLayout ll = (LinearLayout) findViewById(AppInfo.getIdIdentifier("MenuBar"));
		// Returning true swallows every touch on the menu bar, so it is never passed to the views
		// beneath it.
		ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		mStrokeBotton = findViewById(AppInfo.getIdIdentifier("btnStrokeWidth"));
		// Returning false lets the button's normal click handling still run after the pressed
		// image is swapped in.
		mStrokeBotton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setStrokeStyle(event);
				return false;
			}
		});

		// undo系の設定
		findViewById(AppInfo.getIdIdentifier("btnUndo")).setEnabled(false);

		// mStrokeBotton is assigned just above, and strokeChanged sets its background, so this
		// order is needed.
		changedColorHighlight();
		strokeChanged();

		// Restores the mode remembered in the static flag, making the view and mPaint match the
		// highlighted button.
		if (mIsEraser) {
			mPaintView.setIsErase(true);
			changeToEraserMode();
		} else {
			mPaintView.setIsErase(false);
			changeToPaintMode();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalvivo.actibook.viewer.paint.GraphicsActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Bitmapダウンロード完了
	 */
	@Override
	public void bitmapDownloaded(Bitmap bit, int pageNo, int viewType) {
		if (bit != null) {
			// A download may finish after transitionToViewer has nulled the view. The bitmap is
			// then only recycled.
			if (mPageView == null) {
				bit.recycle();
			} else {
				// Drops the view's hold on the old bitmap before the full-size copy is allocated.
				// changeBitmapSize recycles the downloaded bitmap and returns a new one, or null.
				mPageView.setImageDrawable(null);
				bit = changeBitmapSize(bit, AppInfo.getBookWi() * mPageSize, AppInfo.getBookHi() * mPageSize);
				mPageView.setImageBitmap(bit);
				// With no page bitmap (allocation failed) no tiles are fetched to draw on it.
				if (bit == null) {
					return;
				}

				// 詳細ページ画像の取得
				if (mIsHasHDBitmap) {
					// Tiles are fetched only after the real page arrives; they are drawn into that
					// page, not into the placeholder.
					getHDBitmap(pageNo);
				} else {
					getDetailBitmap(pageNo);
				}
			}
		}
	}

	/**
	 * HDページBitmapダウンロード完了(interface)
	 */
	@Override
	public void hdBitmapDownloaded(Bitmap result, int pageNo, int position, int viewType) {
		if (result != null) {
			if (mPageView == null) {
				result.recycle();
			} else {
				// Tiles are composed into the bitmap the view is showing, so each one adds to the
				// tiles drawn before it.
				Bitmap pageViewBit = ((BitmapDrawable) mPageView.getDrawable()).getBitmap();

				if (pageViewBit == null) {
					result.recycle();
				} else {
					// A Canvas needs a mutable bitmap, so an immutable one is first copied and
					// resized to the full page size.
					if (!pageViewBit.isMutable()) {
						pageViewBit = ((BitmapDrawable) mPageView.getDrawable()).getBitmap().copy(Bitmap.Config.RGB_565, true);
						// changeBitmapSize recycles the copy it is given and returns null if
						// allocation fails; the tile is then dropped and the page stays as shown.
						pageViewBit = changeBitmapSize(pageViewBit, AppInfo.getBookWi() * mPageSize, AppInfo.getBookHi() * mPageSize);
						if (pageViewBit == null) {
							result.recycle();
							return;
						}
					}

					// Tile coordinates are given at twice the page bitmap's scale, so the target
					// rectangle is halved.
					float imageSizeRate = 0.5f;
					float baseW = mHDBookDivW;
					float baseH = mHDBookDivH;
					int w = result.getWidth();
					int h = result.getHeight();

					Rect src = new Rect(0, 0, w, h);
					Canvas canvas = new Canvas(pageViewBit);

					// Positions are 1-based and run down each column first. With 3 tiles per
					// column, position 5 gives column 4/3=1 and row 4%3=1, which is the file x2y2
					// from getHDBitmap.
					float baseWidth = (position - 1) / mHDDivPerPageArray[1] * baseW;
					float baseHeight = ((position - 1) % mHDDivPerPageArray[1]) * baseH;

					float width = w + baseWidth;
					float height = h + baseHeight;

					// Example: with HD tile size 256×256, position 5 and a 256×256 tile, the
					// target is (128,128)-(256,256).
					canvas.drawBitmap(result, src, new Rect((int) (baseWidth * imageSizeRate), (int) (baseHeight * imageSizeRate),
							(int) (width * imageSizeRate), (int) (height * imageSizeRate)), null);

					// The tile is recycled once drawn. The view is then handed the composed bitmap
					// again so it redraws with the new tile.
					result.recycle();

					mPageView.setImageDrawable(null);

					mPageView.setImageBitmap(pageViewBit);

					mPageView.invalidate();
				}
			}
		}
	}

	/**
	 * 詳細ページBitmapダウンロード完了(interface)
	 */
	@Override
	public void detailBitmapDownloaded(Bitmap result, int pageNo, int position, int viewType) {
		if (result != null) {
			if (mPageView == null) {
				result.recycle();
			} else {
				// Same compose-in-place flow as hdBitmapDownloaded, but on a fixed grid of three
				// tiles per column.
				Bitmap pageViewBit = ((BitmapDrawable) mPageView.getDrawable()).getBitmap();

				if (pageViewBit == null) {
					result.recycle();
				} else {
					if (!pageViewBit.isMutable()) {
						pageViewBit = ((BitmapDrawable) mPageView.getDrawable()).getBitmap().copy(Bitmap.Config.RGB_565, true);
						pageViewBit = changeBitmapSize(pageViewBit, AppInfo.getBookWi() * mPageSize, AppInfo.getBookHi() * mPageSize);
						if (pageViewBit == null) {
							result.recycle();
							return;
						}
					}

					float scaleRate = 1.0f;
					if (mIsHasHDBitmap) {
						scaleRate = (mHDBookW) * mPageSize / (mBookDivW * 3);
					}

					int baseW = mBookDivW;
					int baseH = mBookDivH;
					int w = result.getWidth();
					int h = result.getHeight();

					Rect src = new Rect(0, 0, w, h);
					Canvas canvas = new Canvas(pageViewBit);

					// For example, position 7 gives column 6/3=2 and row 6%3=0, so the tile starts
					// at x=2·mBookDivW, y=0. That matches file x3y1 in getDetailBitmap.
					int baseWidth = (position - 1) / 3 * baseW;
					int baseHeight = ((position - 1) % 3) * baseH;

					int width = w + baseWidth;
					int height = h + baseHeight;

					canvas.drawBitmap(result, src, new Rect((int) (baseWidth * scaleRate), (int) (baseHeight * scaleRate), (int) (width * scaleRate),
							(int) (height * scaleRate)), null);
					result.recycle();

					mPageView.setImageDrawable(null);

					mPageView.setImageBitmap(pageViewBit);

					mPageView.invalidate();
				}
			}
		}
	}

	/**
	 * ページBitmap取得(internal)
	 * 
	 * @param pageNo
	 * @return
	 */
	final Bitmap getPageBitmapByPageNo(int pageNo) {
		// For example, page 7 gives mBookUrl + "1/7.jpg" + mAuthorString. The cache path comes
		// separately from mStorage.
		String uri = mBookUrl + "1/" + pageNo + ".jpg" + mAuthorString;

		String cacheFilePath = mStorage.getCachePagePath(pageNo);
		// Always returns a bitmap at the full page size, either the cached page or a placeholder.
		// Any download result arrives later through bitmapDownloaded.
		Bitmap bit = GetPageBitmap(cacheFilePath, uri, pageNo, 1);

		return bit;
	}

	/**
	 * HDページBitmap取得(internal)
	 * 
	 * @param pageNo
	 */
	void getHDBitmap(int pageNo) {
		System.gc();
		// Zero when the HD dimensions were missing, in which case no tiles are requested.
		int hdBitmapCountPerPage = mHDDivPerPageArray[0] * mHDDivPerPageArray[1];

		for (int i = 0; i < hdBitmapCountPerPage; i++) {
			// Tile i is named by its 1-based column (i / per-column count) and row (i % per-column
			// count). With 3 per column, i=4 gives "x2y2".
			String file_name = "x" + (i / mHDDivPerPageArray[1] + 1) + "y" + (i % mHDDivPerPageArray[1] + 1);
			String uri = mBookUrl + "ipad/4/g_" + pageNo + "/" + file_name + ".jpg" + mAuthorString;
			String cacheFilePath = mStorage.getCacheHDZoomPagePath(pageNo, file_name + ".jpg");

			// ローカル保存処理
			if (FileCache.isExists(cacheFilePath) && !mIsSDCard) {
				// A cached tile is decoded and drawn at once on this thread, with the same 1-based
				// position a download task would report.
				Bitmap bit = JPEGFileCache.getImage(cacheFilePath, mKey, mIsDrm);
				int position = i + 1;

				hdBitmapDownloaded(bit, pageNo, position, 0);
			} else {
				// 非同期タスク
				HDPageBitmapDownloadTask task = new HDPageBitmapDownloadTask(this, mOpt, cacheFilePath, pageNo, i + 1, 0, mKey, mIsDrm);
				// A missing tile, or any tile when the SD card option is on, is queued on a
				// manager created on first use. Its result comes back through hdBitmapDownloaded.
				task.setUri(uri);

				if (mHDPageBitmapDownloadManager == null) {
					mHDPageBitmapDownloadManager = new HttpDownloadManager();
				}
				mHDPageBitmapDownloadManager.addTask(task);
			}
		}
	}

	/**
	 * 詳細ページBitmap取得(internal)
	 * 
	 * @param pageNo
	 */
	void getDetailBitmap(int pageNo) {
		System.gc();
		for (int i = 0; i < AppConstants.DETAIL_PAGE_COUNT_PER_PAGE; i++) {
			// Three tiles per column, so i=5 gives "x2y3".
			String file_name = "x" + (i / 3 + 1) + "y" + (i % 3 + 1);
			String uri = mBookUrl + "3/g_" + pageNo + "/" + file_name + ".jpg" + mAuthorString;
			String cacheFilePath = mStorage.getCacheZoomPagePath(pageNo, file_name + ".jpg");

			// ローカル保存処理
			if (FileCache.isExists(cacheFilePath) && !mIsSDCard) {
				// Cached tiles are delivered at once on this thread. Others are queued below and
				// reach detailBitmapDownloaded later.
				Bitmap bit = JPEGFileCache.getImage(cacheFilePath, mKey, mIsDrm);

				detailBitmapDownloaded(bit, pageNo, i + 1, 0);
			} else {
				// 非同期タスク
				DetailPageBitmapDownloadTask task = new DetailPageBitmapDownloadTask(this, mOpt, cacheFilePath, pageNo, i + 1, 0, mKey,
						mIsDrm);
				// The manager is created on first use, and transitionToViewer cancels and destroys
				// it.
				task.setUri(uri);
				if (mDetailPageBitmapDownloadManager == null) {
					mDetailPageBitmapDownloadManager = new HttpDownloadManager();
				}
				mDetailPageBitmapDownloadManager.addTask(task);
			}
		}
	}

	/**
	 * Bitmapサイズ変更
	 * 
	 * @param bit
	 * @param width
	 * @param height
	 * @return
	 */
	Bitmap changeBitmapSize(Bitmap bit, int width, int height) {
		System.gc();
		// Returns a new RGB_565 bitmap stretched to width×height, or null if allocation runs out
		// of memory.
		Bitmap result = null;
		try {
			// Bitmapを作成する
			result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

			// Bitmapを描画するCanvasを作成する
			Canvas canvas = new Canvas(result);

			// 描画元画像の範囲を設定する
			int w = bit.getWidth();
			int h = bit.getHeight();
			Rect src = new Rect(0, 0, w, h);

			// 描画先画像の領域を設定する
			Rect dst = new Rect(0, 0, width, height);

			// 別のBitmapをbmpデータに描画する
			canvas.drawBitmap(bit, src, dst, null);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		// The input is recycled in every case, including failure, so callers must never use it
		// again and must take the return value instead.
		bit.recycle();
		return result;
	}

	/**
	 * ページBitmap取得
	 * 
	 * @param String
	 *            cacheFilePath
	 * @param String
	 *            uri
	 * @param int pageNo
	 * @param int viewType
	 * @return
	 */
	public Bitmap GetPageBitmap(String cacheFilePath, String uri, int pageNo, int viewType) {
		// キャッシュデータを読み込む
		Bitmap bit = JPEGFileCache.getImage(cacheFilePath, mKey, mIsDrm);

		// Cache miss: queue the download and return a stretched blank-page placeholder so the view
		// has something to show meanwhile.
		if (bit == null) {
			// 非同期タスク
			PageBitmapDownloadTask task = new PageBitmapDownloadTask(this, mOpt, cacheFilePath, pageNo, viewType, mKey, mIsDrm);
			task.setUri(uri);

			if (mPageBitmapDownloadManager == null) {
				mPageBitmapDownloadManager = new HttpDownloadManager();
			}
			mPageBitmapDownloadManager.addTask(task);

			// ダミーのbitmap作成
			bit = BitmapFactory.decodeResource(getResources(), AppInfo.getDrawableIdentifier("blankpage"), mOpt);
		}

		// The cached or placeholder bitmap is stretched to book size times mPageSize, and
		// changeBitmapSize recycles the decoded source.
		return changeBitmapSize(bit, AppInfo.getBookWi() * mPageSize, AppInfo.getBookHi() * mPageSize);
	}

	/**
	 * Viewerの初期表示倍率を取得
	 * 
	 * @param pageSize
	 * @return
	 */
	final float getDefaultPostScale(int pageSize) {
		// Delegates to ViewerUtil with this screen's display info and orientation. The final false
		// argument is passed through unchanged.
		return ViewerUtil.getDefaultPostScale(AppInfo.getBookHi(), AppInfo.getBookWi(), pageSize, mDisplayInfo, getOrientation(), false);
	}

	/**
	 * 初期表示時のX座標
	 * 
	 * @param pageSize
	 * @return
	 */
	final float getDefaultTransX(int pageSize) {
		// Uses the same default post scale as the zoom, but passes the field mPageSize rather than
		// the parameter. In onCreate the two are equal.
		return ViewerUtil.getDefaultTransX(AppInfo.getBookWi(), getDefaultPostScale(pageSize), mPageSize, mDisplayInfo, getOrientation());
	}

	/**
	 * 初期表示時のY座標
	 * 
	 * @param pageSize
	 * @return
	 */
	final float getDefaultTransY(int pageSize) {
		return ViewerUtil.getDefaultTransY(AppInfo.getBookHi(), getDefaultPostScale(pageSize), mPageSize, mDisplayInfo, getOrientation());
	}

	/**
	 * 画面向きを取得
	 * 
	 * @return
	 */
	final int getOrientation() {
		// One of the Configuration orientation constants, which ViewerUtil uses to pick the fitted
		// layout.
		return getResources().getConfiguration().orientation;
	}

	/**
	 * 詳細ページの分割枚数計算
	 */
	private void calculateHDImageCount() {
		// If any HD dimension is zero the counts are left as they are, which avoids dividing by
		// zero.
		if (mHDBookW != 0.0f && mHDBookH != 0.0f && mHDBookDivW != 0.0f && mHDBookDivH != 0.0f) {
			// For example, an HD book width of 500 and tile width 256 give
			// ceil(2000/256)=ceil(7.81)=8 tiles across.
			mHDDivPerPageArray[0] = (int) Math.ceil(mHDBookW * 4.0f / mHDBookDivW);
			mHDDivPerPageArray[1] = (int) Math.ceil(mHDBookH * 4.0f / mHDBookDivH);
		}
	}

	/**
	 * 戻るボタン押下
	 * 
	 * @param view
	 */
	public void btnRelease(View view) {
		Log.i("debug", "btnRelease");
		// Viewerに戻る
		if (!mIsBackKey) {
			// Same guard as the back key. The drawing is saved before transitionToViewer releases
			// mPaintView.
			mIsBackKey = true;
			// 描いた絵を保存
			mPaintView.savePenBitmap();
			transitionToViewer();
		}
	}

	/**
	 * 戻すボタン押下
	 * 
	 * @param view
	 */
	public void btnUndo(View view) {
		// After undoing, the view is invalidated so the removed stroke disappears.
		mPaintView.undo();
		mPaintView.invalidate();

		// Undo is disabled once the view reports at least 10 undos, or no paths remain.
		if (mPaintView.getUndoNum() >= 10 || mPaintView.getPathListSize() == 0) {
			findViewById(AppInfo.getIdIdentifier("btnUndo")).setEnabled(false);
		}
	}

	/**
	 * ペイントモード選択
	 * 
	 * @param view
	 */
	public void btnPaintEraserChanged(View view) {
		// The tag chooses the mode. Tapping the mode that is already active does nothing, and any
		// other tag is ignored.
		String tag = view.getTag().toString();

		if (tag.equals("pen")) {
			if (mIsEraser) {
				mIsEraser = false;
				mPaintView.setIsErase(false);
				changeToPaintMode();
			}
		} else if (tag.equals("eraser")) {
			if (!mIsEraser) {
				mIsEraser = true;
				mPaintView.setIsErase(true);
				changeToEraserMode();
			}
		}
	}

	/**
	 * 描画モードに変更
	 */
	private void changeToPaintMode() {
		// ペイントモードの設定
		mPaint.setXfermode(null);
		// モードを変更するとPaint状態も変更される
		mPaint.setStrokeWidth(mSavedStrokeWidth);
		// Eraser mode set width 100, a ROUND cap and CLEAR. Clearing the xfermode and restoring
		// the saved width, cap and colour brings the pen back as it was.
		mPaint.setStrokeCap(mSavedCap);
		mPaint.setColor(getCurrentColor());

		// The selected and plain images of each button are swapped by visibility, so exactly one
		// of each pair shows.
		findViewById(AppInfo.getIdIdentifier("btnPen_selected")).setVisibility(View.VISIBLE);
		findViewById(AppInfo.getIdIdentifier("btnPen")).setVisibility(View.GONE);
		findViewById(AppInfo.getIdIdentifier("btnEraser")).setVisibility(View.VISIBLE);
		findViewById(AppInfo.getIdIdentifier("btnEraser_selected")).setVisibility(View.GONE);

		// ペイントモード時はeraserMenuは表示しない
		findViewById(AppInfo.getIdIdentifier("eraserMenu")).setVisibility(View.GONE);

		LinearLayout penLL = (LinearLayout) findViewById(AppInfo.getIdIdentifier("penMenu"));

		displayMenuBar(penLL);
	}

	/**
	 * 消しゴムモードに変更
	 */
	private void changeToEraserMode() {
		// Mirrors changeToPaintMode: the eraser images are highlighted, the pen menu is hidden and
		// the eraser menu slides in.
		findViewById(AppInfo.getIdIdentifier("btnEraser_selected")).setVisibility(View.VISIBLE);
		findViewById(AppInfo.getIdIdentifier("btnEraser")).setVisibility(View.GONE);
		findViewById(AppInfo.getIdIdentifier("btnPen")).setVisibility(View.VISIBLE);
		findViewById(AppInfo.getIdIdentifier("btnPen_selected")).setVisibility(View.GONE);

		// 消しゴムモードの場合はpenMenuを自動的に非表示にする
		findViewById(AppInfo.getIdIdentifier("penMenu")).setVisibility(View.GONE);

		LinearLayout eraserLL = (LinearLayout) findViewById(AppInfo.getIdIdentifier("eraserMenu"));

		displayMenuBar(eraserLL);

		// The eraser width is fixed and is never written to mSavedStrokeWidth, so the pen width
		// survives.
		mPaint.setStrokeWidth(100);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// CLEAR sets every pixel the stroke covers to transparent, which removes ink rather than
		// painting a colour.
		PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		mPaint.setXfermode(mode);

		findViewById(AppInfo.getIdIdentifier("StrokeMenu")).setVisibility(View.GONE);
		findViewById(AppInfo.getIdIdentifier("ColorMenu")).setVisibility(View.GONE);
	}

	/**
	 * 指定したLinearLayoutをアニメーション付きで表示するメソッド
	 * 
	 * @param menuLL
	 */
	private void displayMenuBar(LinearLayout menuLL) {
		// The menu is made visible first, then slides up from one full menu height below its
		// place, over 275 ms.
		menuLL.setVisibility(View.VISIBLE);
		TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translate.setDuration(275);
		menuLL.setAnimation(translate);
	}

	/**
	 * ストローク幅選択ボタンクリック
	 * 
	 * @param view
	 */
	public void btnStrokeWidthPicker(View view) {
		mIsEraser = false;

		LinearLayout strokeLL = (LinearLayout) findViewById(AppInfo.getIdIdentifier("StrokeMenu"));
		// Opening the stroke menu closes the colour menu, so at most one of the two is open.
		// Tapping again closes it.
		if (strokeLL.getVisibility() == View.GONE) {
			findViewById(AppInfo.getIdIdentifier("ColorMenu")).setVisibility(View.GONE);
			strokeLL.setVisibility(View.VISIBLE);
		} else {
			strokeLL.setVisibility(View.GONE);
		}
	}

	/**
	 * ストローク幅、色が変更されたときは、変更後にstrokeChangedメソッドを呼び出す
	 * 
	 * @param view
	 */
	public void btnStrokeChanged(View view) {
		String tag = view.getTag().toString();

		// Each tag sets a width and cap pair; the cap decides line or marker. An unknown tag keeps
		// the previous values but still reapplies them.
		if (tag.equals("thinLine")) {
			// 細い線を使う場合
			mSavedStrokeWidth = WIDTH_THIN_LINE;
			mSavedCap = Paint.Cap.ROUND;
		} else if (tag.equals("bigLine")) {
			// 太い線を使う場合
			mSavedStrokeWidth = WIDTH_BIG_LINE;
			mSavedCap = Paint.Cap.ROUND;
		} else if (tag.equals("thinMarker")) {
			// 細いマーカーを使う場合
			mSavedStrokeWidth = WIDTH_THIN_MARKER;
			mSavedCap = Paint.Cap.SQUARE;
		} else if (tag.equals("bigMarker")) {
			// 太いマーカーを使う場合
			mSavedStrokeWidth = WIDTH_BIG_MARKER;
			mSavedCap = Paint.Cap.SQUARE;
		}

		// Updates mPaint and the button image. The menu is closed afterwards.
		strokeChanged();

		findViewById(AppInfo.getIdIdentifier("StrokeMenu")).setVisibility(View.GONE);
	}

	/**
	 * ストロークのwidthと色を変更するためのメソッド
	 */
	private void strokeChanged() {
		// Colour is recomputed here too, because switching between line and marker changes the
		// alpha that getCurrentColor prepends.
		mPaint.setStrokeWidth(mSavedStrokeWidth);
		mPaint.setColor(getCurrentColor());
		mPaint.setStrokeCap(mSavedCap);

		// The cap is checked first because thin line and thin marker share width 10. For example,
		// SQUARE with width 30 shows the big marker image.
		if (mSavedCap == Paint.Cap.ROUND) {
			if (mSavedStrokeWidth == WIDTH_THIN_LINE) {
				mStrokeBotton.setBackgroundResource(AppInfo.getDrawableIdentifier("paint_thin_line"));
			} else {
				mStrokeBotton.setBackgroundResource(AppInfo.getDrawableIdentifier("paint_big_line"));
			}
		} else if (mSavedCap == Paint.Cap.SQUARE) {
			if (mSavedStrokeWidth == WIDTH_THIN_MARKER) {
				mStrokeBotton.setBackgroundResource(AppInfo.getDrawableIdentifier("paint_thin_marker"));
			} else {
				mStrokeBotton.setBackgroundResource(AppInfo.getDrawableIdentifier("paint_big_marker"));
			}
		}
	}

	/**
	 * strokeStyleを決める(ペン先の装飾)
	 * 
	 * @param event
	 */
	private void setStrokeStyle(MotionEvent event) {
		// ACTION_DOWN swaps in the pressed image for the current stroke. ACTION_UP puts back the
		// normal image through strokeChanged.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 押下されたら、押下されたことがわかるようにリソースを変更する
			if (mSavedCap == Paint.Cap.ROUND) {
				if (mSavedStrokeWidth == WIDTH_THIN_LINE) {
					mStrokeBotton.setBackgroundResource(AppInfo.getDrawableIdentifier("paint_thin_line_selected"));
				} else {
					mStrokeBotton.setBackgroundResource(AppInfo.getDrawableIdentifier("paint_big_line_selected"));
				}
			} else if (mSavedCap == Paint.Cap.SQUARE) {
				if (mSavedStrokeWidth == WIDTH_THIN_MARKER) {
					mStrokeBotton.setBackgroundResource(AppInfo.getDrawableIdentifier("paint_thin_marker_selected"));
				} else {
					mStrokeBotton.setBackgroundResource(AppInfo.getDrawableIdentifier("paint_big_marker_selected"));
				}
			}
			break;
		case MotionEvent.ACTION_UP:

			strokeChanged();

			break;
		default:
			break;
		}
	}

	/**
	 * 色選択ボタンクリック
	 * 
	 * @param view
	 */
	public void btnColorPicker(View view) {
		mIsEraser = false;

		LinearLayout colorLL = (LinearLayout) findViewById(AppInfo.getIdIdentifier("ColorMenu"));
		// Same toggle as the stroke menu: opening the colour menu closes the stroke menu.
		if (colorLL.getVisibility() == View.GONE) {
			findViewById(AppInfo.getIdIdentifier("StrokeMenu")).setVisibility(View.GONE);
			colorLL.setVisibility(View.VISIBLE);
		} else {
			colorLL.setVisibility(View.GONE);
		}
	}

	/**
	 * 色選択ボタンクリック
	 * 
	 * @param view
	 */
	public void btnColorChanged(View view) {
		// Xfermodeを初期化する
		mPaint.setXfermode(null);
		// Clears any eraser xfermode and full alpha before the new colour is set. The new colour
		// then supplies its own alpha.
		mPaint.setAlpha(255);

		// The swatch tag is a six-digit RRGGBB hex string. It feeds getCurrentColor, getColor and
		// the highlight switch.
		mSavedColorHex = view.getTag().toString();
		changedColorHighlight();

		// モードを変更するとPaint状態も変更される
		mPaint.setColor(getCurrentColor());
		mPaint.setStrokeWidth(mSavedStrokeWidth);
		mPaint.setStrokeCap(mSavedCap);

		View btnColor = findViewById(AppInfo.getIdIdentifier("btnColor"));
		// The button always shows the opaque form of the new colour.
		btnColor.setBackgroundColor(getCurrentUnclarityColor());
	}

	/**
	 * strokeCapをもとに現在アクティブになっているアルファ値を取得
	 * 
	 * @return
	 */
	private int getCurrentColor() {
		String alpha = ALPHA_PEN;
		// A SQUARE cap means marker, which takes the see-through alpha.
		if (mSavedCap == Paint.Cap.SQUARE) {
			alpha = ALPHA_MARKER;
		}

		// Long.decode is used because values such as 0x88FF0000 exceed Integer.MAX_VALUE, so
		// Integer.decode would throw. Casting to int keeps the bit pattern: 0x88FF0000 becomes a
		// negative int that Android reads as ARGB.
		long colorL = Long.decode("0x" + alpha + mSavedColorHex);

		return (int) colorL;
	}

	/**
	 * 色選択ボタンの透過度なしの色を返す
	 * 
	 * @return
	 */
	private int getCurrentUnclarityColor() {
		String alpha = ALPHA_PEN;
		long colorL = Long.decode("0x" + alpha + mSavedColorHex);

		return (int) colorL;
	}

	/**
	 * 透明度なしのGETカラーメソッド
	 * 
	 * @param color
	 * @return
	 */
	private int getColor(String color) {
		// Always opaque, so the result can be compared with the colour constants in
		// changedColorHighlight.
		long colorL = Long.decode("0xFF" + color);

		return (int) colorL;
	}

	/**
	 * 色のハイライト表示の変更
	 */
	private void changedColorHighlight() {
		// Every swatch is reset to the default background first, so only the chosen swatch ends up
		// white.
		colorHighlightDelete();

		// For example, "0000FF" decodes to 0xFF0000FF and matches the blue case.
		switch (getColor(mSavedColorHex)) {
		// black
		case 0xFF000000:
			findViewById(AppInfo.getIdIdentifier("colorBlackBackground")).setBackgroundColor(0xFFFFFFFF);
			break;

		// red
		case 0xFFFF0000:
			findViewById(AppInfo.getIdIdentifier("colorRedBackground")).setBackgroundColor(0xFFFFFFFF);
			break;

		// yellow
		case 0xFFFFFF00:
			findViewById(AppInfo.getIdIdentifier("colorYellowBackground")).setBackgroundColor(0xFFFFFFFF);
			break;

		// blue
		case 0xFF0000FF:
			findViewById(AppInfo.getIdIdentifier("colorBlueBackground")).setBackgroundColor(0xFFFFFFFF);
			break;

		// green
		case 0xFF00FF00:
			findViewById(AppInfo.getIdIdentifier("colorGreenBackground")).setBackgroundColor(0xFFFFFFFF);
			break;

		// white
		case 0xFFFFFFFF:
			findViewById(AppInfo.getIdIdentifier("colorWhiteBackground")).setBackgroundColor(0xFFFFFFFF);
			break;

		// heliotrope
		default:
			// Any colour not listed above, including unexpected tags, highlights the purple
			// swatch.
			findViewById(AppInfo.getIdIdentifier("colorPurpleBackground")).setBackgroundColor(0xFFFFFFFF);
			break;
		}

		// Choosing a colour also closes the colour menu.
		findViewById(AppInfo.getIdIdentifier("ColorMenu")).setVisibility(View.GONE);
	}

	private void colorHighlightDelete() {

		// The default swatch background is stored as a hex tag on the menu background view. It
		// must be a String, or the cast fails.
		int defaultColor = getColor((String) findViewById(AppInfo.getIdIdentifier("ColorMenuBackground")).getTag());

		// All seven swatches are reset together, so a highlight from any earlier colour is
		// cleared.
		findViewById(AppInfo.getIdIdentifier("colorRedBackground")).setBackgroundColor(defaultColor);
		findViewById(AppInfo.getIdIdentifier("colorBlueBackground")).setBackgroundColor(defaultColor);
		findViewById(AppInfo.getIdIdentifier("colorYellowBackground")).setBackgroundColor(defaultColor);
		findViewById(AppInfo.getIdIdentifier("colorGreenBackground")).setBackgroundColor(defaultColor);
		findViewById(AppInfo.getIdIdentifier("colorPurpleBackground")).setBackgroundColor(defaultColor);
		findViewById(AppInfo.getIdIdentifier("colorBlackBackground")).setBackgroundColor(defaultColor);
		findViewById(AppInfo.getIdIdentifier("colorWhiteBackground")).setBackgroundColor(defaultColor);
	}

	/**
	 * 全消しボタンを押したときに発生 ペイントレイヤーにあるものを全消しする
	 * 
	 * @param view
	 */
	public void btnShowAllDeleteDialog(View view) {
		// The positive button is labelled cancel and only closes the dialog. The negative button
		// is labelled yes and wipes the drawing layer.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(AppInfo.getStringIdentifier("viewer_alert_paint_delete_message"));

		// キャンセルボタン選択
		builder.setPositiveButton(AppInfo.getString("util_cancel"), null);

		// はいボタン選択
		builder.setNegativeButton(AppInfo.getString("util_yes"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears only the drawing layer; the page image underneath is left unchanged.
				mPaintView.ClearPaintBitmap();
			}
		});

		// The dialog is kept in a field and shown at once.
		mColorPickerDialog = builder.create();
		mColorPickerDialog.show();
	}

	/**
	 * Viewerへ戻る
	 */
	private void transitionToViewer() {

		// ペイント情報の削除
		mPaintView.clean();
		// Views are cleaned and their drawables removed before the references are set to null.
		ViewUtil.cleanupView(mPaintView);

		// ビットマップの削除
		ViewUtil.cleanupView(mPageView);
		mPageView.setImageDrawable(null);

		mPaintView.setImageDrawable(null);

        // After this, late download callbacks see mPageView as null and only recycle their
        // bitmaps.
        mPaintView = null;
        mPageView = null;
        mPaint = null;
        mDisplayInfo = null;
		mOpt = null;
		
		// ダウンロードタスク終了
		if (mPageBitmapDownloadManager != null) {
			// Each manager has its queued tasks deleted before it is destroyed, then the reference
			// is cleared so the teardown happens once.
			mPageBitmapDownloadManager.deleteTasks();
			mPageBitmapDownloadManager.destroy();
			mPageBitmapDownloadManager = null;
		}

		if (mDetailPageBitmapDownloadManager != null) {
			mDetailPageBitmapDownloadManager.deleteTasks();
			mDetailPageBitmapDownloadManager.destroy();
			mDetailPageBitmapDownloadManager = null;
		}

		if (mHDPageBitmapDownloadManager != null) {
			mHDPageBitmapDownloadManager.deleteTasks();
			mHDPageBitmapDownloadManager.destroy();
			mHDPageBitmapDownloadManager = null;
		}

		// Storage is released last, after no task is left that could write to its cache paths.
		mStorage = null;

		// その他の削除
		ViewUtil.cleanupView(findViewById(AppInfo.getIdIdentifier("Frame")));
		// Requests a collection after the large page bitmaps have been released.
		System.gc();

		// 表示していたページ番号を結果として返す
		Intent intent = new Intent();
		// Returns the page as a 0-based index, so page 5 gives index 4.
		intent.putExtra("index", mPageNumber - 1);
		setResult(ViewerConstants.RESULT_RETURN_FROM_PEN, intent);
		// The result is set before finish so the viewer gets the index with the
		// RESULT_RETURN_FROM_PEN code.
		finish();
	}
}
