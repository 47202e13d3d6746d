/*
 * Shows the books of one shelf as a list: either all of them, or only those matching the in-shelf
 * search word. The list is reloaded from HistoryBookModel in every onResume. A tapped row goes to
 * the static openBook, which HistoryBookListActivity also calls. Both the shelf button and back go
 * through transitionToBookShelf, which restarts BookShelfActivity with this screen's group id and
 * search words and then finishes this screen. onResume also writes this screen's name into
 * BookShelfActivity.shelfName, which ConfigActivity reads on back to decide which screen to
 * reopen.
 */
package com.dalvivo.myapplisample.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.actibook.activity.ActiBookBaseActivity;
import com.dalvivo.actibook.api.Viewer;
import com.dalvivo.actibook.api.exception.Viewer_Exception;
import com.dalvivo.actibook.client.BookClient;
import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.model.HistoryBookModel;
import com.dalvivo.actibook.service.DownloadHelper;
import com.dalvivo.actibook.util.BookUtil;
import com.dalvivo.actibook.util.NetworkUtil;
import com.dalvivo.actibook.util.StorageUtil;
import com.dalvivo.actibook.util.TimeUtil;
import com.dalvivo.actibook.util.WindowUtil;
import com.dalvivo.myapplisample.activity.bookshelf.BookShelfActivity;
import com.dalvivo.myapplisample.view.BookListAdapter;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.gallavo.R;

/**
 * 本一覧画面
 * The books of one shelf (or of its search result) as a list. The shelf button and back return
 * to the shelf with the same shelf and search.
 */
public class BookListActivity extends ActiBookBaseActivity {

	/**
	 * Shelf index from the intent, 0 when the extra is absent. Only 0..2 get a title from
	 * shelfNames; the same value picks the books and is handed back to the shelf.
	 */
	private int mBookGroupId;
	/**
	 * Not used on this screen; it is only carried back to BookShelfActivity so the shelf can
	 * restore its web search.
	 */
	private String mSearchWordOnWeb;
	private String mSearchWordInBookShelf;
	/**
	 * Defaults to true, so an intent without is_show_all shows the whole shelf rather than a
	 * search result.
	 */
	private boolean mIsShowAll;
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mBookGroupId = intent.getIntExtra("book_group_id", 0);
		mSearchWordOnWeb = intent.getStringExtra("searchWord");
		mSearchWordInBookShelf = intent.getStringExtra("searchWordInBookShelf");
		// A missing word becomes an empty string, so getSearchResultInBookShelf and the extra put
		// back in transitionToBookShelf never receive null from here.
		if (mSearchWordInBookShelf == null) {
			mSearchWordInBookShelf = "";
		}
		mIsShowAll = intent.getBooleanExtra("is_show_all", true);

		setContentView(R.layout.booklist_port);
		int[] shelfNames = { R.string.util_outer_label_bookshelfname1, R.string.util_outer_label_bookshelfname2,
				R.string.util_outer_label_bookshelfname3 };
		// A group id outside 0..2 leaves the title text the layout already has.
		if (mBookGroupId >= 0 && mBookGroupId < shelfNames.length) {
			((TextView) findViewById(R.id.title)).setText(shelfNames[mBookGroupId]);
		}
		mListView = (ListView) findViewById(R.id.ListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast holds because BookListAdapter.getItem returns the HistoryBook at that
				// position.
				openBook(BookListActivity.this, (HistoryBook) parent.getItemAtPosition(position));
			}
		});
		findViewById(R.id.go_bookshelf).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transitionToBookShelf();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Static shared state: ConfigActivity's back handling reads it to reopen this screen
		// rather than the shelf.
		BookShelfActivity.shelfName = "BookListActivity";
		// 戻ってきた時に既読や並びを反映するため毎回読み直す
		HistoryBookModel historyBookModel = HistoryBookModel.getInstance(this);
		ArrayList<HistoryBook> historyBooks;
		if (mIsShowAll) {
			historyBooks = historyBookModel.getHistoryBooksInBookShelf(mBookGroupId);
		} else {
			historyBooks = historyBookModel.getSearchResultInBookShelf(mBookGroupId, mSearchWordInBookShelf);
		}
		// A fresh adapter on each resume, so its per-row cover cache starts empty and covers are
		// loaded again.
		mListView.setAdapter(new BookListAdapter(this, historyBooks));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the default finish never runs; the shelf is restarted in its
		// place.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			transitionToBookShelf();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 本棚へ戻る
	 * CalledClass keeps the new shelf from finishing itself in a task rooted at this screen.
	 */
	private void transitionToBookShelf() {
		Intent intent = new Intent(getApplicationContext(), BookShelfActivity.class);
		intent.putExtra("CalledClass", "BookListActivity");
		intent.putExtra("book_group_id", mBookGroupId);
		intent.putExtra("searchWord", mSearchWordOnWeb);
		intent.putExtra("searchWordInBookShelf", mSearchWordInBookShelf);
		intent.putExtra("is_show_all", mIsShowAll);
		startActivity(intent);
		// finish comes before overridePendingTransition(0, 0), which turns off the switch
		// animation for both the closing screen and the starting one.
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Opens the book in the viewer as the shelf does once the book is ready: the history date is
	 * stamped, the book is marked read and joins the history list. A book without download mode
	 * needs the network.
	 */
	static void openBook(Activity activity, HistoryBook historyBook) {
		// Only a book without download mode is read online, so only such a book is blocked while
		// offline; a downloadable book opens without a connection.
		if (!historyBook.isHavingDownloadMode() && !NetworkUtil.isConnected(activity)) {
			new AlertDialog.Builder(activity).setMessage(R.string.util_outer_alert_addbook_at_offline)
					.setPositiveButton(R.string.util_ok, null).show();
			return;
		}
		// A streaming book is checked again at its region's login server on every open, as the shelf
		// checks it; a book the server no longer gives at its URL does not open.
		if (historyBook.isHavingisNoCache() && !historyBook.getId().startsWith(AppConstants.URL_DIRECT_BOOK_ID_PREFIX)) {
			// The index is csid - 1, so csid 1..4 map to Japan, Taiwan, Singapore and China. For
			// example, csid 3 gives loginUrls[2]; any other csid is treated as 1 and uses the
			// Japan server.
			int[] loginUrls = {R.string.login_url_japan, R.string.login_url_taiwan, R.string.login_url_singapore, R.string.login_url_china};
			int csid = historyBook.getCsid() >= 1 && historyBook.getCsid() <= 4 ? historyBook.getCsid() : 1;
			String bookUrl = null;
			try {
				// On IOException bookUrl stays null, so the equality check below fails and the
				// not-found dialog shows. A network failure therefore looks the same as a book
				// that was withdrawn.
				bookUrl = BookClient.checkContentsResult(historyBook.getId(), historyBook.getPassword(), "1", activity.getString(loginUrls[csid - 1]));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The stored URL is compared to the server's answer exactly; any difference, null
			// included, stops the open before the history is touched.
			if (!historyBook.getBookUrl().equals(bookUrl)) {
				BookUtil.showDownloadFileNotFoundDialog(activity, null);
				return;
			}
		}
		// Read date, read flag and the history-list flag are all set before the save. The list
		// screens therefore see the change on their next onResume, even if the viewer then fails
		// to start.
		historyBook.setHistory_date(TimeUtil.getCurrentTime("yyyyMMddHHmmss"));
		historyBook.setReaded(true);
		historyBook.setIsInHistoryList(true);
		HistoryBookModel.getInstance(activity).updateHistoryBook(historyBook);

		Viewer viewer = new Viewer(activity);
		// is_rich is written by ConfigActivity with the same default of true, so a user who never
		// opened settings gets the rich turn style.
		viewer.setTurnStyle(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_rich", true) ? AppConstants.TURN_STYLE_RICH : AppConstants.TURN_STYLE_SLIDE);
		viewer.setBookUrl(historyBook.getBookUrl());
		viewer.setUserID(historyBook.getUserID());
		viewer.setUserGroupID(historyBook.getUserGroupID());
		viewer.setBookId(historyBook.getId());
		viewer.setBookCsid(historyBook.getCsid());
		viewer.setAuthorString(historyBook.getAuthorString());
		viewer.setIsDrm(historyBook.isDrm());
		viewer.setDownloadCompleted(historyBook.getIsDownloadCompleted());
		// The cache directory is keyed by book id and csid, the same pair the adapter uses for the
		// cached cover path.
		viewer.setBookPath(StorageUtil.getCacheDir(historyBook.getId(), historyBook.getCsid()));
		// The view mode follows the same flag as the offline check above: a book without download
		// mode opens in VIEW_NOCACHE.
		viewer.setViewMode(historyBook.isHavingDownloadMode() ? AppConstants.VIEW_MODE_DOWNLOAD : AppConstants.VIEW_NOCACHE);
		viewer.setDownloadProcessListener(DownloadHelper.class.getName());
		viewer.setIsSpread(historyBook.isSpread());
		// The status bar height is stored globally before start, presumably for use while the
		// viewer is open.
		AppInfo.setStatusBarHeight(WindowUtil.getStatusBarHeight(activity.getWindow()));
		try {
			// A Viewer_Exception is only logged. The book has already been marked read and saved
			// by this point.
			viewer.start();
		} catch (Viewer_Exception e) {
			e.printStackTrace();
		}
	}
}
