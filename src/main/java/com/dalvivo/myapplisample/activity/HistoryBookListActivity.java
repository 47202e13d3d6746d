/*
 * Lists the books whose isInHistoryList flag is set, keeping the order in which getHistoryBooks
 * returns them, and rebuilds the list on every onResume. Rows open through
 * BookListActivity.openBook, which also sets that flag. The shelf button and back go through
 * transitionToBookShelf. onResume records this screen in BookShelfActivity.shelfName so
 * ConfigActivity can return here.
 */
package com.dalvivo.myapplisample.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvivo.actibook.activity.ActiBookBaseActivity;
import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.model.HistoryBookModel;
import com.dalvivo.myapplisample.activity.bookshelf.BookShelfActivity;
import com.dalvivo.myapplisample.view.HistoryBookListAdapter;

import java.util.ArrayList;

import jp.co.gallavo.R;

/**
 * 履歴本一覧画面
 * The books read so far, the last read first. The shelf button and back return to the shelf.
 */
public class HistoryBookListActivity extends ActiBookBaseActivity {

	/**
	 * Not used for the list; these two are kept only so the shelf reopens on the same group and
	 * web search.
	 */
	private int mBookGroupId;
	private String mSearchWordOnWeb;
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBookGroupId = getIntent().getIntExtra("book_group_id", 0);
		mSearchWordOnWeb = getIntent().getStringExtra("searchWord");

		setContentView(R.layout.history_booklist);
		mListView = (ListView) findViewById(R.id.ListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookListActivity.openBook(HistoryBookListActivity.this, (HistoryBook) parent.getItemAtPosition(position));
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
		// Read by ConfigActivity on back to reopen this screen.
		BookShelfActivity.shelfName = "HistoryBookListActivity";
		// 読んだ本だけを新しい順に並べる (getHistoryBooks gives the latest read first)
		ArrayList<HistoryBook> historyBooks = new ArrayList<HistoryBook>();
		// Filtering keeps the model's order and drops books that were never opened.
		for (HistoryBook historyBook : HistoryBookModel.getInstance(this).getHistoryBooks()) {
			if (historyBook.isInHistoryList()) {
				historyBooks.add(historyBook);
			}
		}
		mListView.setAdapter(new HistoryBookListAdapter(this, historyBooks));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
		// Unlike BookListActivity, neither the in-shelf search word nor is_show_all is passed.
		intent.putExtra("CalledClass", "HistoryBookListActivity");
		intent.putExtra("book_group_id", mBookGroupId);
		intent.putExtra("searchWord", mSearchWordOnWeb);
		startActivity(intent);
		// No transition animation, for either this screen or the shelf.
		finish();
		overridePendingTransition(0, 0);
	}
}
