/*
 * Lists the bookmarks of one book and lets the user bookmark the current page, delete a bookmark,
 * or pick one to send its page back to the caller. The starting Intent supplies the book and page
 * details. After each add or delete, and on every resume, the list is read again from
 * BookmarkModel by book id and csid and gets a new adapter. A pick finishes with RESULT_OK and a
 * zero-based "index" extra. isPauseBgmOnPause decides whether onPause pauses background music: a
 * pick or the back key clears it, and other keys and each resume set it.
 */
package com.dalvivo.actibook.viewer.bookmark;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.actibook.activity.ActiBookBaseActivity;
import com.dalvivo.actibook.application.AppApplication;
import com.dalvivo.actibook.bgm.util.BgmUtil;
import com.dalvivo.actibook.component.DisplayInfo;
import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.entity.Bookmark;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.media.entity.MediaState;
import com.dalvivo.actibook.model.BookmarkModel;
import com.dalvivo.actibook.viewer.constants.ViewerConstants;

import java.util.ArrayList;

public class BookmarkListActivity extends ActiBookBaseActivity {
	private BookmarkModel bookmarkModel;
	private ArrayList<Bookmark> bookmarks;
	private DisplayInfo mDisplayInfo;
	private LayoutInflater mInflater;
	private String mBookUrl;
	private String mBookId;
	private int mBookCsid;
	/**
	 * Page open when the list was launched, or -1 if the Intent omits it; the plus button
	 * bookmarks this page.
	 */
	private int mPageNum;
	private String mPageName;
	/**
	 * Total page count, shown as the denominator of each row's page label; 0 if absent.
	 */
	private int mPageCount;
	private boolean isPauseBgmOnPause;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppInfo.getLayoutIdentifier("bookmark"));

		// 画面の情報を取得
		mDisplayInfo = new DisplayInfo(this, 0.0F);

		// 各種情報の取得
		Intent intent = getIntent();
		mBookUrl = intent.getStringExtra("book_url");
		mBookId = intent.getStringExtra("book_id");
		mBookCsid = intent.getIntExtra("book_csid", AppConstants.DEFAULT_CSID);
		mPageNum = intent.getIntExtra("page_num", -1);
		mPageName = intent.getStringExtra("page_name");
		mPageCount = intent.getIntExtra("page_count", 0);

		bookmarkModel = BookmarkModel.getInstance(BookmarkListActivity.this);
		loadBookmarks(mBookId, mBookCsid);

		// bookmarksタイトルにあるプラスボタン
		ImageView transitionToAddBookmarkButton = ((ImageView) findViewById(AppInfo.getIdIdentifier("TransitionToAddBookmarkButton")));
		transitionToAddBookmarkButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bookmark bookmark = new Bookmark();

						bookmark.setBookId(mBookId);
						bookmark.setBookCsid(mBookCsid);
						bookmark.setBookUrl(mBookUrl);
						bookmark.setPageNum(mPageNum);
						bookmark.setPageName(mPageName);

						// This handler does no duplicate check, so each press calls addBookmark
						// again; the reload makes the new entry visible at once.
						bookmarkModel.addBookmark(bookmark);
						loadBookmarks(mBookId, mBookCsid);
					}
				});

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		isPauseBgmOnPause = true;

		// メディアの情報取得
		MediaState mediaState = ((AppApplication) getApplication()).getMediaState();
		int mediaType = mediaState.getMediaType();

		boolean isLinkMusicPlaying = mediaState.isPlaying();
		// For either linked-music type, BGM resumes only if the media state reports playback; for
		// any other media type it resumes unconditionally.
		if (mediaType == ViewerConstants.PAGE_LINK_MUSIC_TYPE || mediaType == ViewerConstants.LINK_MUSIC_TYPE) {
			if (isLinkMusicPlaying) {
				BgmUtil.resume(this);
			}
		} else {
			// BGM再生
			BgmUtil.resume(this);
		}

		loadBookmarks(mBookId, mBookCsid);
	}

	/**
	 * Each call re-fetches the list, replaces the bookmarks field and installs a new adapter, so
	 * the positions used by ClickEvent always index the list shown.
	 */
	public void loadBookmarks(String book_id, int book_csid) {

		// set the bookmarks list
		ListView listView = (ListView) findViewById(AppInfo.getIdIdentifier("ListView"));
		listView.setOnItemClickListener(new ClickEvent());

		listView.setScrollingCacheEnabled(false);

		// get the bookmarks data
		bookmarks = bookmarkModel.getBookmarks(book_id, book_csid);
		CustomAdapter adapter = new CustomAdapter(this,
				AppInfo.getLayoutIdentifier("bookmark_cell"), bookmarks);

		// Assign adapter to List view
		listView.setAdapter(adapter);
		
	}

	public class ClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			final Intent intent = new Intent();
			Bookmark bookmark = bookmarks.get(position);
			
			isPauseBgmOnPause = false;
				// Page numbers are one-based and the returned index is zero-based: a bookmark on
				// page 5 returns 4.
				intent.putExtra("index",bookmark.getPageNum() - 1);
				setResult(RESULT_OK, intent);
				finish();
		}
	}

	/**
	 * The adapter that handles the custom list items.
	 *
	 */
	public class CustomAdapter extends ArrayAdapter<Bookmark> {
		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<Bookmark> bookmarks) {
			// Stores the inflater in the activity's mInflater field, which getView reads.
			super(context, textViewResourceId, bookmarks);

			// Get the layout inflater
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Bookmark bookmark = getItem(position);
			// A new row is inflated on every call and convertView is ignored, so the listeners
			// below always hold this position's bookmark.
			convertView = mInflater.inflate(
					AppInfo.getLayoutIdentifier("bookmark_cell"), null);

			TextView txtPageName = (TextView) convertView
					.findViewById(AppInfo.getIdIdentifier("bookmark_page_name_txt"));
			// The page name takes 80% of the screen width, truncated: 720 px gives 576 px.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					(int) (mDisplayInfo.getWidthPixels() * 0.8), ViewGroup
							.LayoutParams.WRAP_CONTENT);
			txtPageName.setLayoutParams(lp);
			txtPageName.setText(bookmark.getPageName());
			txtPageName.setTextColor(Color.rgb(50, 50, 50));

			TextView txtPageNum = (TextView) convertView
					.findViewById(AppInfo.getIdIdentifier("bookmark_page_num_txt"));
			// Shows the localized prefix followed by, for example, "12 / 240".
			txtPageNum.setText(AppInfo.getString("viewer_textview_bookmarked_pagenumber") + bookmark.getPageNum() + " / " + mPageCount);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Gives the same result as ClickEvent; clearing the flag keeps BGM from
					// pausing while control returns to the viewer.
					isPauseBgmOnPause = false;
					final Intent intent = new Intent();
					intent.putExtra("index",bookmark.getPageNum() - 1);
					setResult(RESULT_OK, intent);
					finish();
				}
			});

			// ブックマーク削除ボタン
			Button btnDeleteBookmark = ((Button) convertView
					.findViewById(AppInfo.getIdIdentifier("bookmark_delete_button")));
			btnDeleteBookmark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion rebuilds the whole list and adapter, so rows and positions stay in
					// step with the model.
					bookmarkModel.deleteBookmark(bookmark);
					loadBookmarks(mBookId, mBookCsid);
				}
			});

			return convertView;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isPauseBgmOnPause)	BgmUtil.pause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the flag so leaving for the viewer does not pause BGM; any other key sets it
		// again.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			isPauseBgmOnPause = false;
		}else{
			isPauseBgmOnPause = true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
