/*
 * Backs the book group list, drawing each BookGroup row with its name and a selection marker. The
 * item list is static, so every adapter instance and the static insert and remove helpers share
 * it. The drag code in the list view moves an empty placeholder entry through it and finally
 * inserts the dragged entry. setList must be called before the list is drawn, since getCount reads
 * the list without a null check.
 */
package com.dalvivo.myapplisample.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivo.myapplisample.activity.BookGroupListActivity;
import com.dalvivo.myapplisample.entity.BookGroup;

import java.util.List;

import jp.co.gallavo.R;

public class BookGroupListAdapter extends BaseAdapter {

	/* リスト表示項目 */
	static List<BookGroup> mItems = null;
	/* datagrid移動時の枠 */
	public static View mEmptyView = null;
	/**
	 * A single shared placeholder instance, which removeEmptyEntry looks up to take the
	 * placeholder out again.
	 */
	private static BookGroup mEmptyEntry = new BookGroup();

	private BookGroupListActivity mBookGroupList = null;

	public BookGroupListAdapter(BookGroupListActivity bookGroupList) {
		super();
		mBookGroupList = bookGroupList;
	}
	
	/**
	 * @return items
	 */
	public List<BookGroup> getItems() {
		return mItems;
	}

	/**
	 * @param items セットする items
	 */
	public void setList(List<BookGroup> items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View result = null;
		final BookGroup bookGroup = mItems.get(position);
		LayoutInflater inflater = (LayoutInflater) mBookGroupList.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, so convertView is not reused.
		result = inflater.inflate(R.layout.bookgroup_listitem, parent, false);
		final TextView bookGroupName_txt = (TextView) result.findViewById(R.id.listitem_book_group_name);
		bookGroupName_txt.setText(bookGroup.getBookGroupName());
		bookGroupName_txt.setTextColor(Color.BLACK);

		final ImageView bookGroup_selected = (ImageView) result.findViewById(R.id.bookgroup_selected);
		
		// The marker is only switched on here; an unselected row keeps the layout's default
		// visibility.
		if (bookGroup.isSelectedGroup()) {
			bookGroup_selected.setVisibility(View.VISIBLE);
		}
		
		return result;
	}

	public static void addEntry(int pos) {
		mItems.add(pos, BookGroupListActivity.mListView.mMoveEntry);
		BookGroupListActivity.mListView.invalidateViews();
	}

	public static void addEmptyEntry(int pos) {
		mItems.add(pos, mEmptyEntry);
		BookGroupListActivity.mListView.invalidateViews();
	}

	public static void removeEmptyEntry() {
		// Removes the first match only; when no placeholder is present the list is left unchanged.
		mItems.remove(mEmptyEntry);
	}

}
