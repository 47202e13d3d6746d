/*
 * Builds each history row by filling the book's name and a reformatted read date, then shows the
 * cover. The cover comes either from the adapter's in-memory mCovers array or from a download task
 * that reports back to this adapter through coverBitmapDownloaded.
 */
package com.dalvivo.myapplisample.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.util.StorageUtil;
import com.dalvivo.myapplisample.service.asynctask.HistoryBookListCoverBitmapDownloadTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import jp.co.gallavo.R;

/**
 * Rows of the history list: cover, name and the last-read date.
 */
public class HistoryBookListAdapter extends BookListAdapter {

	public HistoryBookListAdapter(Activity activity, List<HistoryBook> historyBooks) {
		super(activity, historyBooks);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used, so nothing from an
		// earlier row carries over.
		View result = mActivity.getLayoutInflater().inflate(R.layout.history_book_listitem, parent, false);
		HistoryBook historyBook = mHistoryBooks.get(position);
		((TextView) result.findViewById(R.id.history_book_title)).setText(historyBook.getName());
		// 閲覧日時 yyyyMMddHHmmss → yyyy/MM/dd HH:mm
		String date = historyBook.getHistory_date();
		// If the stored value does not parse, the ParseException is swallowed and the unconverted
		// string is shown as it came; on success the seconds are dropped.
		try {
			date = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new SimpleDateFormat("yyyyMMddHHmmss").parse(date));
		} catch (ParseException e) {
		}
		((TextView) result.findViewById(R.id.history_date)).setText(date);

		ImageView cover = (ImageView) result.findViewById(R.id.history_bookcover_image);
		ProgressBar progressBar = (ProgressBar) result.findViewById(R.id.history_book_progressbar);
		// A cover already held in mCovers is shown at once. Otherwise the task downloads it, using
		// the book's cache path for cover.png, the adapter's key and the DRM flag.
		if (mCovers[position] != null) {
			coverBitmapDownloaded(cover, progressBar, position, mCovers[position]);
		} else {
			HistoryBookListCoverBitmapDownloadTask task = new HistoryBookListCoverBitmapDownloadTask(this, cover, progressBar,
					position, null, StorageUtil.getCachePath(historyBook.getId(), historyBook.getCsid(), "cover.png"), mKey,
					historyBook.isDrm());
			// The author string is appended after the file name, so an empty one leaves the plain
			// cover URL.
			task.setUri(historyBook.getBookUrl() + "cover.jpg" + historyBook.getAuthorString());
			task.execute();
		}
		return result;
	}
}
