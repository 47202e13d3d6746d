/*
 * Shows a grid of page thumbnails and returns the page the user taps. onCreate and
 * onConfigurationChanged both rebuild the layout, Storage and device-id key, then
 * init_phone_image_grid reads the Intent extras, picks the column count for the orientation and
 * installs ImageAdapter, whose getView queues one ThumbnailPageBitmapDownloadTask per page in the
 * shared HttpDownloadManager and gets the bitmap back through thumbnailDownloaded. When
 * is_to_right is set, the grid is padded to whole rows and toRightPosition reverses each row, and
 * both the adapter and the click listener apply that mapping so they agree on which page a cell
 * holds. A tap on a real page finishes with RESULT_OK and a 0-based "index"; the index button
 * finishes with RESULT_TRANSITION_TO_INDEX. Queued downloads are deleted on rotation, on the back
 * key and in onDestroy.
 */
package com.dalvivo.actibook.viewer.index;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalvivo.actibook.activity.ActiBookBaseActivity;
import com.dalvivo.actibook.application.AppApplication;
import com.dalvivo.actibook.bgm.entity.BgmInfo;
import com.dalvivo.actibook.bgm.util.BgmUtil;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.media.entity.MediaState;
import com.dalvivo.actibook.service.asynctask.ThumbnailPageBitmapDownloadTask;
import com.dalvivo.actibook.service.asynctask.mgr.HttpDownloadManager;
import com.dalvivo.actibook.service.interfaces.ThumbnailDownloadable;
import com.dalvivo.actibook.util.DebugUtil;
import com.dalvivo.actibook.util.DeviceUtil;
import com.dalvivo.actibook.util.Storage;
import com.dalvivo.actibook.util.ViewUtil;
import com.dalvivo.actibook.viewer.constants.ViewerConstants;

public class ThumbnailListActivity extends ActiBookBaseActivity {
	private static final String TAG = "ThumbnailListActivity";
	/**
	 * One manager serves every cell; getView adds tasks to it and the lifecycle methods delete
	 * them.
	 */
	HttpDownloadManager mDownloadManager = new HttpDownloadManager();
	private BgmInfo bookMusicInfo = null;
	private BgmInfo pageMusicInfo = null;
	/** 前画面から渡されたbook_idの値 */
	String mBookId;
	/** 前画面から渡されたbook_urlの値 */
	String mBookUrl;
	/** 前画面から渡されたauthor_stringの値 */
	String mAuthorString;
	/** 前画面から渡されたtotalの値 */
	int mTotal;
	int mPageCount;
	private ImageView mThumbnailSelected;
	private ImageButton mThumbnailButton;
	private ImageView mIndexSelected;
	private ImageButton mIndexButton;
	/** キー文字列 */
	private String mKey;
	/**
	 * オンポーズ時に停止させるフラグ
	 */
	private boolean isPauseBgmOnPause;
	/** 本のダウンロードパス */
	private String mBookPath;
	/**
	 * 「配置をサムネイルに左から右に揃えるかのフラグ」
	 */
	boolean mIsToRight = false;

	GridView imagegrid;
	boolean mIsIndexExists = false;
	private boolean mIsDrm;
	/**
	 * Stays 4 if the orientation is neither landscape nor portrait; toRightPosition and the
	 * padding both depend on it, so it must be set before the adapter is installed.
	 */
	int columns = 4;

	/** 本のストレージ */
	private Storage mStorage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppInfo.getLayoutIdentifier("thumbnail"));

		Intent it=getIntent();
		mBookPath = it.getStringExtra("book_path");
		// Storage built from book_path supplies the thumbnail cache file path for each page.
		mStorage = new Storage(mBookPath);
		// The device id is passed to each download task together with the DRM flag.
		mKey = DeviceUtil.getDeviceId(this);
		init_phone_image_grid();
		setMenu();
	}

	/**
	 * 端末の画面の方向が変化した時に、実行中のダウンロードを止めて画面を作り直します。
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Downloads are dropped and the old views cleaned up, then the whole screen is built
		// again, which also re-reads the column count for the new orientation.
		mDownloadManager.deleteTasks();
		ViewUtil.cleanupView(findViewById(AppInfo
				.getIdIdentifier("layout_main")));
		System.gc();

		setContentView(AppInfo.getLayoutIdentifier("thumbnail"));
		this.mStorage = new Storage(mBookPath);
		mKey = DeviceUtil.getDeviceId(this);


		init_phone_image_grid();
		setMenu();// 目次に飛ばすためのボタン
	}

	/**
	 * インテントからパラメータを取得します。
	 * 
	 */
	private void getIntentExtra() {
		Intent intent = getIntent();
		mBookUrl = intent.getStringExtra("book_url");
		mBookId = intent.getStringExtra("book_id");
		mAuthorString = intent.getStringExtra("author_string");
		// Defaults to 0, which gives an empty grid.
		mTotal = intent.getIntExtra("total", 0);
		this.bookMusicInfo = intent.getParcelableExtra("book_music");
		this.pageMusicInfo = intent.getParcelableExtra("page_music");
		mIsToRight = intent.getBooleanExtra("is_to_right", false);
		mIsIndexExists = intent.getBooleanExtra("isIndexExists", false);
		mIsDrm = intent.getBooleanExtra("is_drm", false);

	}

	/**
	 * メニューボタンとサムネイルのグリッドを初期化します。
	 */
	private void init_phone_image_grid() {

		mThumbnailSelected = (ImageView) findViewById(AppInfo
				.getIdIdentifier("thumb_selected"));
		mThumbnailButton = (ImageButton) findViewById(AppInfo
				.getIdIdentifier("ThumbnailButton"));
		mIndexSelected = (ImageView) findViewById(AppInfo
				.getIdIdentifier("index_selected"));
		mIndexButton = (ImageButton) findViewById(AppInfo
				.getIdIdentifier("IndexButton"));
		mThumbnailButton.setVisibility(View.INVISIBLE);
		mThumbnailSelected.setVisibility(View.VISIBLE);

		// 前画面から渡されたbook_urlとbook_idの受け取り
		getIntentExtra();

		imagegrid = (GridView) findViewById(AppInfo
				.getIdIdentifier("PhoneImageGrid"));

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// Column counts come from string resources parsed with Integer.parseInt, so a value
			// that is not a number throws NumberFormatException here.
			columns = Integer.parseInt(AppInfo
					.getString("book_thumbnail_colmus_landscape"));
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			columns = Integer.parseInt(AppInfo
					.getString("book_thumbnail_colmus_portrait"));

		}
		imagegrid.setNumColumns(columns);
		// Pads the count to whole rows so reversed rows line up: 10 pages in 4 columns gives 10 %
		// 4 = 2 and 2 extra cells, 12 in all; the extra cells map to positions 10 and 11 and show
		// as blanks at the left end of the last row.
		if (mIsToRight) {
			int addcolumns = 0;
			if (mTotal % columns > 0) {
				addcolumns = columns - mTotal % columns;
			}

			imagegrid.setAdapter(new ImageAdapter(getApplicationContext(),
					mTotal + addcolumns, mBookUrl));

		} else {

			imagegrid.setAdapter(new ImageAdapter(getApplicationContext(),
					mTotal, mBookUrl));
		}

		// アイテムをタッチして開くとスライドに飛ばす
		imagegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {

				// 左から右へ表示する際の位置の変換
				if (mIsToRight) {
					// The mapping must run before the mTotal check so that padding cells, which
					// map to positions of mTotal or more, are ignored.
					position = toRightPosition(position);
				}

				// ブランクの部分のタップは無視する
				if (position < mTotal) {

					ThumbnailListActivity.this.isPauseBgmOnPause = false;

					Intent intent = new Intent();
					// Unlike the index screen, position is already 0-based here, so it is sent as
					// is.
					intent.putExtra("index", position);
					setResult(RESULT_OK, intent);
					finish();
				}

			}

		});

	}

	// 左から右へ配置する際のpositionの変換
	public int toRightPosition(int position) {
		// position / columns is integer division, so Math.ceil changes nothing and rowNum is the
		// 1-based row; with 4 columns, position 5 gives row 2.
		int rowNum = (int) (Math.ceil(position / columns) + 1);
		int solt = rowNum;
		if (rowNum > 1) {
			// solt is 1 in the first row and (rowNum - 1) * columns + 1 otherwise, the 1-based
			// number of the row's first cell.
			solt = (rowNum - 1) * columns + 1;
		}

		// Reverses the cell within its row: with 4 columns, position 0 gives 4 + 1 - 1 - 1 = 3,
		// and position 5 gives 8 + 5 - 6 - 1 = 6, so each row r maps cell c to r * columns +
		// (columns - 1 - c).
		int toPosition = columns * rowNum + solt - (position + 1) - 1;

		return toPosition;

	}

	@Override
	public void onResume() {
		super.onResume();

		isPauseBgmOnPause = true;

		// 本文、ページ、ひもづけなどの再生状態を取得する
		MediaState mediaState = ((AppApplication) getApplication())
				.getMediaState();
		int mediaType = mediaState.getMediaType();
		boolean isLinkMusicPlaying = mediaState.isPlaying();

		// Same rule as the index screen: only linked music of type 3 or 4 that is still playing is
		// resumed; otherwise book or page music is started.
		if ((mediaType != ViewerConstants.PAGE_LINK_MUSIC_TYPE && mediaType != ViewerConstants.LINK_MUSIC_TYPE)
				|| !isLinkMusicPlaying) {// モバイルコンテンツ音楽かビデオを再生しない場合
			BgmUtil.playBookOrPageMusic(this,
					this.bookMusicInfo, this.pageMusicInfo);
		} else {
			// リンクされたメディアを再生するか、再生が完了してない場合
			BgmUtil.resume(this);
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		if (isPauseBgmOnPause) {
			BgmUtil.pause(this);
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

		DebugUtil.i(TAG, "onBackPressed");

	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		DebugUtil.i(TAG, "onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Leaving by back also drops queued thumbnail downloads, and it clears the flag so the
			// music keeps playing into the previous screen.
			mDownloadManager.deleteTasks();

			this.isPauseBgmOnPause = false;
		} else {
			this.isPauseBgmOnPause = true;
		}
		return super.onKeyDown(keyCode, event);
	};

	/**
	 * メニューの「目次」ボタンがタップされたメニュー及びSelect画面
	 */
	public void setMenu() {
		mIndexButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIndexButton.setVisibility(View.GONE);
				mIndexSelected.setVisibility(View.VISIBLE);
				mThumbnailButton.setVisibility(View.VISIBLE);
				mThumbnailSelected.setVisibility(View.GONE);
				ThumbnailListActivity.this.isPauseBgmOnPause = false;
				setResult(ViewerConstants.RESULT_TRANSITION_TO_INDEX);

				finish();
			}
		});

		// Without a table of contents, the whole index tab area is hidden so there is nothing to
		// navigate to.
		if (!mIsIndexExists) {

			findViewById(AppInfo.getIdIdentifier("index_layout")).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Take care of removing all the listeners from your View.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// After the base teardown, queued tasks are deleted before the manager itself is
		// destroyed, then the view tree is cleaned up.
		mDownloadManager.deleteTasks();
		mDownloadManager.destroy();
		ViewUtil.cleanupView(findViewById(AppInfo
				.getIdIdentifier("layout_main")));
	}

	/**
	 * サムネイル画像を表示するアダプター
	 */
	public class ImageAdapter extends BaseAdapter implements
			ThumbnailDownloadable {
		private Context mContext;

		private int mCount = 0;
		private String mBookUrl;

		public ImageAdapter(Context c, int count, String bookUrl) {
			mContext = c;
			this.mCount = count;
			this.mBookUrl = bookUrl;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Cell size is parsed from string resources on every call, and each cell's image view
			// gets the same fixed size.
			int imgWidth = Integer.parseInt(AppInfo
					.getString("book_thumbnail_img_width"));
			int imgHight = Integer.parseInt(AppInfo
					.getString("book_thumbnail_img_hight"));

			// convertView is not reused, so every call builds new views and, for a real page,
			// queues a new download.
			LinearLayout ll = new LinearLayout(mContext.getApplicationContext());
			ll.setLayoutParams(new AbsListView.LayoutParams(imgWidth, imgHight));
			ll.setGravity(Gravity.CENTER);

			ProgressBar progressBar = new ProgressBar(
					mContext.getApplicationContext());
			progressBar.setId(AppInfo.getIdentifier("ProgressBar", "view"));

			ImageView iView = new ImageView(mContext.getApplicationContext());

			// Bitmapのオプション値の設定.
			final BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4, at the cost of an alpha channel.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;

			iView.setId(AppInfo.getIdentifier("imageview", "ImageView"));
			// The image stays hidden, with the progress bar showing, until thumbnailDownloaded
			// receives a non-null bitmap.
			iView.setVisibility(View.GONE);

			// The same mapping as the click listener, so a cell shows the page a tap on it will
			// open.
			if (mIsToRight) {
				// 左から右へ表示する際の位置の変換
				position = toRightPosition(position);
			}
			if (position < mTotal) {

				// Page numbers in the URL and cache path are 1-based: position 0 requests the
				// thumbnail path followed by "1.jpg", with the author string appended after the
				// extension.
				String uri = this.mBookUrl + AppInfo.getString("book_thumbnail_img") + (position + 1) + ".jpg"
						+ mAuthorString;
				String cacheFilePath = mStorage
						.getCacheThumbnailPath(position + 1);

				ThumbnailPageBitmapDownloadTask task = new ThumbnailPageBitmapDownloadTask(
						this, iView, opt, cacheFilePath, progressBar, mKey,
						mIsDrm);
				task.setUri(uri);
				// The limit of 10 is set again on every call before the task is added.
				mDownloadManager.setMaxTaskNumber(10);
				mDownloadManager.addTask(task);

			} else {
				// A padding cell has no page, so the spinner is hidden and an empty image shown.
				progressBar.setVisibility(View.GONE);

				iView.setVisibility(View.VISIBLE);
			}

			ll.addView(progressBar);

			ll.addView(iView, createParam(imgWidth, imgHight));

			return ll;

		}

		private LinearLayout.LayoutParams createParam(int w, int h) {
			return new LinearLayout.LayoutParams(w, h);
		}

		@Override
		public void thumbnailDownloaded(ImageView iView, Bitmap bit,
				ProgressBar progressBar) {
			// A null bitmap leaves the progress bar visible and the image hidden.
			if (bit != null) {
				progressBar.setVisibility(View.GONE);
				iView.setImageBitmap(bit);
				iView.setVisibility(View.VISIBLE);
			}

		}
	}

}
