/*
 * Row adapter for BookListActivity, also extended by HistoryBookListAdapter. Each getView inflates
 * a new row and fills in the name and marks. The cover comes from mCovers if present; otherwise a
 * ListCoverBitmapDownloadTask is started, which reports back through coverBitmapDownloaded.
 * mCovers is sized once, so the book list must not grow after construction.
 */
package com.dalvivo.myapplisample.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.util.DeviceUtil;
import com.dalvivo.actibook.util.StorageUtil;
import com.dalvivo.myapplisample.service.asynctask.ListCoverBitmapDownloadTask;

import java.util.List;

import jp.co.gallavo.R;

/**
 * Rows of the book list: cover, name and the new / streaming marks. Covers come from the cache or
 * the server once and are kept by row index (HistoryBookListAdapter shares this).
 */
public class BookListAdapter extends BaseAdapter {

	protected Activity mActivity;
	protected List<HistoryBook> mHistoryBooks;
	/**
	 * One slot per row position, filled by coverBitmapDownloaded; null means not loaded yet.
	 */
	protected Bitmap[] mCovers;
	/**
	 * The device id, handed to each cover task together with the book's isDrm flag.
	 */
	protected String mKey;

	public BookListAdapter(Activity activity, List<HistoryBook> historyBooks) {
		super();
		mActivity = activity;
		mHistoryBooks = historyBooks;
		mCovers = new Bitmap[historyBooks.size()];
		mKey = DeviceUtil.getDeviceId(activity);
	}

	@Override
	public int getCount() {
		return mHistoryBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return mHistoryBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row each time, so a late cover never lands in a row reused for another book.
		View result = mActivity.getLayoutInflater().inflate(R.layout.booklist_item, parent, false);
		HistoryBook historyBook = mHistoryBooks.get(position);
		((TextView) result.findViewById(R.id.book_title)).setText(historyBook.getName());
		// The new mark shows until openBook marks the book read; the nocache mark shows for books
		// without download mode.
		result.findViewById(R.id.newicon).setVisibility(historyBook.isReaded() ? View.GONE : View.VISIBLE);
		result.findViewById(R.id.nocacheicon).setVisibility(historyBook.isHavingDownloadMode() ? View.GONE : View.VISIBLE);

		ImageView cover = (ImageView) result.findViewById(R.id.bookcover_image);
		ProgressBar progressBar = (ProgressBar) result.findViewById(R.id.ProgressBar);
		if (mCovers[position] != null) {
			coverBitmapDownloaded(cover, progressBar, position, mCovers[position]);
		} else {
			// The task checks the local cover.png under the book's id and csid, with row index and
			// views so it can call back into this row.
			ListCoverBitmapDownloadTask task = new ListCoverBitmapDownloadTask(this, cover, progressBar, position, null,
					StorageUtil.getCachePath(historyBook.getId(), historyBook.getCsid(), "cover.png"), mKey, historyBook.isDrm());
			// The remote address is the book URL, then "cover.jpg", then the author string, joined
			// in that order.
			task.setUri(historyBook.getBookUrl() + "cover.jpg" + historyBook.getAuthorString());
			// A row rebuilt before its cover arrives starts a second task for the same position.
			task.execute();
		}
		return result;
	}

	/**
	 * 表紙取得後の処理
	 * A missing cover shows cover_no_image.
	 */
	public void coverBitmapDownloaded(ImageView iv, ProgressBar pb, int index, Bitmap bmp) {
		if (bmp == null) {
			// A null result is replaced by the placeholder, so the cover box never stays empty.
			bmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.cover_no_image);
		}
		// The placeholder is cached too, so a failed cover is not fetched again while this adapter
		// lives.
		mCovers[index] = bmp;
		iv.setImageBitmap(bmp);
		iv.setVisibility(View.VISIBLE);
		// The progress bar is hidden only once a cover, real or placeholder, is shown.
		pb.setVisibility(View.GONE);
	}
}
