package com.dalvivo.myapplisample.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalvivo.actibook.activity.ActiBookBaseActivity;
import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.model.HistoryBookModel;
import com.dalvivo.myapplisample.entity.BookGroup;
import com.dalvivo.myapplisample.model.BookGroupModel;
import com.dalvivo.myapplisample.shelf.constants.ShelfConstants;
import com.dalvivo.myapplisample.view.BookGroupListAdapter;
import com.dalvivo.myapplisample.view.BookGroupListView;

import java.util.List;

import jp.co.gallavo.R;

/**
 * 本棚選択画面
 * Picks the shelf that the selected books move to. A tap returns 1020 with moveGroupId, back
 * returns 1021 with isBackFromGroupList. A long press drags a shelf to a new place in the list.
 */
public class BookGroupListActivity extends ActiBookBaseActivity {

	/** Read by BookGroupListAdapter while a shelf is dragged. */
	public static BookGroupListView mListView;

	private BookGroupListAdapter mAdapter;
	private int mSelectedBooksNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookgrouplist);
		int groupId = getIntent().getIntExtra("groupId", 0);
		mSelectedBooksNum = getIntent().getIntExtra("selectedBooksNum", 0);

		BookGroupModel bookGroupModel = BookGroupModel.getInstance(this);
		List<BookGroup> bookGroups = bookGroupModel.getBookGroups();
		for (BookGroup bookGroup : bookGroups) {
			bookGroup.setSelectedGroup(bookGroup.getID() == groupId);
		}
		mListView = (BookGroupListView) findViewById(R.id.book_group_list);
		mListView.mBookGroupModel = bookGroupModel;
		mAdapter = new BookGroupListAdapter(this);
		mAdapter.setList(bookGroups);
		mListView.setAdapter(mAdapter);
		BookGroupListAdapter.mEmptyView = getLayoutInflater().inflate(R.layout.bookgroup_emptyview, null);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onBookGroupSelected((BookGroup) mAdapter.getItem(position));
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startMove(view, position);
				return true;
			}
		});
	}

	/**
	 * The current shelf is only marked. Another shelf takes the books when they fit in it.
	 */
	private void onBookGroupSelected(BookGroup bookGroup) {
		if (bookGroup.isSelectedGroup()) {
			return;
		}
		int booksNum = HistoryBookModel.getInstance(this).getHistoryBooksCountInBookShelf(bookGroup.getID());
		if (booksNum + mSelectedBooksNum > AppConstants.MAX_BOOKS_NUMBER) {
			new AlertDialog.Builder(this).setMessage(R.string.outer_alert_bookshelf_no_enough_space)
					.setPositiveButton(R.string.util_ok, null).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("moveGroupId", bookGroup.getID());
		setResult(ShelfConstants.RESULT_BOOK_CHANGE_GROUP, intent);
		finish();
	}

	/**
	 * 並び替え開始
	 * The pressed shelf leaves the list, a placeholder takes its row and the frame is shown over
	 * it. BookGroupListView moves both with the finger and saves the order on release.
	 */
	private void startMove(View view, int position) {
		mListView.mMoveEntry = mAdapter.getItems().remove(position);
		mListView.mMoveView = view;
		((TextView) BookGroupListAdapter.mEmptyView.findViewById(R.id.listitem_sort_book_group_name))
				.setText(mListView.mMoveEntry.getBookGroupName());
		BookGroupListAdapter.addEmptyEntry(position);
		((AbsoluteLayout) mListView.getParent()).addView(BookGroupListAdapter.mEmptyView,
				new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, view.getTop()));
		mListView.mIsMoveFlag = true;
		mListView.setEnabled(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 戻る: 本棚の編集モードと選択を保ったまま戻る
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("isBackFromGroupList", true);
			setResult(ShelfConstants.RESULT_BACK_FROM_BOOKGROUPLIST, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
