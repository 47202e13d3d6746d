/*
 * Shows a list of table-of-contents labels handed over by the calling screen and returns the page
 * the user picks. onCreate reads the labels, their page numbers, a page total and two BgmInfo
 * objects from the Intent and fills a ListView; tapping an item whose page lies in 0..total
 * finishes with RESULT_OK and an "index" extra of page minus one, while the thumbnail button
 * finishes with RESULT_TRANSITION_TO_THUMBNAIL. The isPauseBgmOnPause flag links the lifecycle to
 * these handlers: the back key and both navigation paths clear it so onPause leaves the background
 * music running into the next screen, and onResume sets it again.
 */
package com.dalvivo.actibook.viewer.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.actibook.activity.ActiBookBaseActivity;
import com.dalvivo.actibook.activity.viewer.SlideViewerActivity;
import com.dalvivo.actibook.application.AppApplication;
import com.dalvivo.actibook.bgm.entity.BgmInfo;
import com.dalvivo.actibook.bgm.util.BgmUtil;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.media.entity.MediaState;
import com.dalvivo.actibook.viewer.constants.ViewerConstants;

/**
 * インデックス選択画面クラス<br>
 * インデックス一覧の選択状態を管理
 * 
 */
public class IndexListActivity extends ActiBookBaseActivity {
	/** 前画面から渡されたページごとのインデックス配列 */
	private int[] indexes;
	/** 前画面から渡されたtotalの値 */
	private int mPageCount = 0;
	private ImageView mThumbnailSelected;
	private ImageButton mThumbnailButton;
	private ImageView mIndexSelected;
	private ImageButton mIndexButton;

	protected AppApplication application;
	private BgmInfo bookMusicInfo;

	private BgmInfo pageMusicInfo;

	/**
	 * オンポーズ時に停止させるフラグ
	 */
	private boolean isPauseBgmOnPause;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and every view id below are looked up by name through AppInfo rather than
		// through generated resource constants.
		setContentView(AppInfo.getLayoutIdentifier("index"));
		application = (AppApplication) getApplication();

		// xmlファイルからインデックス名と該当ページを配列で受け取る
		Intent intent = getIntent();
		// indexLabels and indexes are read as parallel arrays: the list row at a position shows
		// indexLabels[position] and ClickEvent reads indexes[position], so both must have the same
		// length.
		String[] indexLabels = intent.getStringArrayExtra("indexLabels");
		indexes = intent.getIntArrayExtra("indexPages");

		// Defaults to -1 when "total" is missing; then no page can pass the 0..mPageCount check in
		// ClickEvent and every tap is ignored.
		mPageCount = intent.getIntExtra("total", -1);

		// リスト無い音楽情報の受け取り
		bookMusicInfo = intent.getParcelableExtra("book_music");
		pageMusicInfo = intent.getParcelableExtra("page_music");
		// カスタムアダプタを用いたリストビューの受け取り
		mThumbnailSelected = (ImageView) findViewById(AppInfo
				.getIdIdentifier("thumb_selected"));
		mThumbnailButton = (ImageButton) findViewById(AppInfo
				.getIdIdentifier("ThumbnailButton"));
		mIndexSelected = (ImageView) findViewById(AppInfo
				.getIdIdentifier("index_selected"));
		mIndexButton = (ImageButton) findViewById(AppInfo
				.getIdIdentifier("IndexButton"));
		// This is the index screen, so its tab is shown in the selected state and its button
		// hidden.
		mIndexButton.setVisibility(View.INVISIBLE);
		mIndexSelected.setVisibility(View.VISIBLE);
		ListView list = (ListView) findViewById(AppInfo
				.getIdIdentifier("ListView"));
		list.setOnItemClickListener(new ClickEvent());
		list.setScrollingCacheEnabled(false);

		// インデックスリストが無ければリストビューを非表示に、インデックス無しテキストビューを表示しとく
		if (indexes.length == 0) {
			TextView text = (TextView) findViewById(AppInfo.getIdIdentifier("empty"));
			list.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
		}
		list.setAdapter(new CustomAdapter(this,
				android.R.layout.simple_list_item_1, indexLabels));
		setMenuClickEvent();// サムネイルに飛ばすためのボタン
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reset on each resume so that an ordinary pause, such as leaving for another app, pauses
		// the music unless a navigation path clears the flag first.
		isPauseBgmOnPause = true;

		// 本文、ページ、ひもづけなどの再生状態を取得する
		MediaState mediaState = application.getMediaState();
		int mediaType = mediaState.getMediaType();
		boolean isLinkMusicPlaying = mediaState.isPlaying();

		// Only linked music (types 3 and 4) that is still playing is resumed; any other state,
		// including a playing linked video (type 5) or a stopped type 3, restarts book or page
		// music from the two BgmInfo objects.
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
		// The flag is false after the back key or a navigation tap, so music keeps playing across
		// the move to the next screen.
		if (isPauseBgmOnPause) {
			BgmUtil.pause(this);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back clears the flag and any other key sets it, so only leaving by back skips the pause.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.isPauseBgmOnPause = false;
		} else {

			this.isPauseBgmOnPause = true;
		}
		return super.onKeyDown(keyCode, event);
	};

	/**
	 * 「サムネイル」メニューボタンタップ時ボタンイメージの切り替え
	 */
	public void setMenuClickEvent() {
		mThumbnailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the tab images to the thumbnail-selected state before the screen closes.
				mThumbnailButton.setVisibility(View.GONE);
				mThumbnailSelected.setVisibility(View.VISIBLE);
				mIndexButton.setVisibility(View.VISIBLE);
				mIndexSelected.setVisibility(View.GONE);
				IndexListActivity.this.isPauseBgmOnPause = false;
				// The caller reads this code instead of RESULT_OK to open the thumbnail screen; no
				// Intent data is attached.
				setResult(ViewerConstants.RESULT_TRANSITION_TO_THUMBNAIL);

				finish();

			}
		});
	}

	/**
	 * カスタムアダプタークラス<br>
	 * インデックスリストの各要素を作成
	 * 
	 */
	public class CustomAdapter extends ArrayAdapter<String> {

		/**
		 * コンストラクタ
		 * 
		 * @param context
		 * @param textViewResourceId
		 * @param indexes
		 */
		public CustomAdapter(Context context, int textViewResourceId,
				String[] indexes) {
			// The labels array is handed straight to ArrayAdapter, which supplies one row per
			// label.
			super(context, textViewResourceId, indexes);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// android.R.layout.simple_list_item_1 has a TextView as its root, which is why the
			// cast holds; each row is then cut to one line with a trailing ellipsis.
			TextView view = (TextView) super.getView(position, convertView,
					parent);
			view.setEllipsize(TextUtils.TruncateAt.END);
			view.setSingleLine(true);
			view.setTextColor(Color.rgb(50, 50, 50));

			return view;
		}
	}

	/**
	 * クリックイベントクラス<br>
	 * 各要素がクリックされた時にクリックされたインデックス情報を返す
	 * 
	 */
	public class ClickEvent implements AdapterView.OnItemClickListener {

		/**
		 * Pages in indexes are 1-based and only values from 0 to mPageCount are accepted; with a
		 * total of 20, page 20 is accepted and page 21 is ignored.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 0 ～ totalまでの値のみ処理を受け付ける
			if (indexes[position] >= 0 && indexes[position] <= mPageCount) {
				IndexListActivity.this.isPauseBgmOnPause = false;
				Intent intent = new Intent(getApplicationContext(),
						SlideViewerActivity.class);
				// Converts to the 0-based page index: page 20 becomes 19, and an accepted page 0
				// becomes -1.
				intent.putExtra("index", indexes[position] - 1);// 0から開始のため1を引く
				setResult(RESULT_OK, intent);

				finish();
			}
		}
	}
}
