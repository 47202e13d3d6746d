/*
 * Loads one book's cover bitmap for the bookshelf screen on a background thread and passes it back
 * to BookShelfActivity on the UI thread. The lookup order is the cover2.png cache file, then
 * cover.png, then the server's cover2.jpg, then cover.jpg, stopping at the first non-null bitmap.
 * An HttpDownloadManager must be supplied through setDownloadManager before executeAction starts
 * the task, because doInBackground reports start and completion to it. The key and DRM flag taken
 * from the HistoryBook go with every cache read and write.
 */
package com.dalvivo.myapplisample.service.asynctask;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalvivo.actibook.client.BitmapClient;
import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.service.asynctask.mgr.HttpDownloadManager;
import com.dalvivo.actibook.service.interfaces.HttpDownloader;
import com.dalvivo.actibook.util.JPEGFileCache;
import com.dalvivo.myapplisample.activity.bookshelf.BookShelfActivity;

/**
 * CoverBitmapDownloadTask
 */
public class CoverBitmapDownloadTask extends AsyncTask<String, Integer, Bitmap> implements HttpDownloader {

	private BookShelfActivity mActivity;
	private ImageView mImageView;
	private ProgressBar mProgressBar;
	private String mCacheDir;
	private String mKey;
	private int mHistoryBookIdx;
	private int mGroupId;
	private HttpDownloadManager httpDownloadManager;
	private boolean mIsDrm;
	private HistoryBook mHistoryBook;

	public CoverBitmapDownloadTask(BookShelfActivity activity, ImageView iView, ProgressBar progressBar, int historyBookIdx, String dirPath, String key, int group_id, HistoryBook historyBook) {
		super();
		this.mActivity = activity;
		this.mImageView = iView;
		this.mProgressBar = progressBar;
		this.mHistoryBookIdx = historyBookIdx;
		this.mCacheDir = dirPath;
		this.mKey = key;
		this.mIsDrm = historyBook.isDrm();
		this.mGroupId = group_id;
		this.mHistoryBook = historyBook;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// The manager is used without a null check, so calling setDownloadManager first is a
		// precondition of execution.
		this.httpDownloadManager.downloadStarted();		
		// 画像のキャッシュ済みファイルが存在し、読み込めるなら
		String path2= mCacheDir + "/cover2.png";
		String path = mCacheDir + "/cover.png";
		
		Bitmap result = JPEGFileCache.getImage(path2, mKey, mIsDrm);
		if(result == null){
			
			result = JPEGFileCache.getImage(path, mKey, mIsDrm);
		}
		// 取得した画像はどちらも cover.png としてキャッシュする
		if(result == null){
			String uri= mHistoryBook.getBookUrl() + "cover2.jpg" + mHistoryBook.getAuthorString();
			// A null bitmap from the server drops through to the cover.jpg attempt below, and
			// nothing is written to the cache.
			result = BitmapClient.getBitmapFromServer(uri);
			if(result != null) JPEGFileCache.saveImage(path, result, mKey, mIsDrm);
		}
		
		// 失敗した場合、サーバーから読み込み
		if(result == null){
			String uri= mHistoryBook.getBookUrl() + "cover.jpg" + mHistoryBook.getAuthorString();
			result = BitmapClient.getBitmapFromServer(uri);

			// 画像の取得に成功したなら、読み込んだ画像をキャッシュファイルに保存
			if(result != null) JPEGFileCache.saveImage(path, result, mKey, mIsDrm);
		}

		// Reached whether or not any of the four sources produced a bitmap, so each started
		// download is matched by a completion.
		this.httpDownloadManager.downloadCompleted();
		return result;
	}

	@Override
	protected void onPostExecute(Bitmap result){
		// Runs on the UI thread; result may be null, and the activity also gets the row index and
		// group id to place it.
		mActivity.coverBitmapDownloaded(mImageView, mProgressBar, mHistoryBookIdx, mGroupId, result);
	}

	@Override
	public void setDownloadManager(HttpDownloadManager downloadManager) {
		this.httpDownloadManager = downloadManager;
	}

	@Override
	public HttpDownloadManager getDownloadManager() {
		return this.httpDownloadManager;
	}

	@Override
	public void executeAction() {
		// No arguments are passed, and doInBackground does not read its params.
		this.execute();
	}
}
