/*
 * Same cache-then-server cover loading as the history list task, but reporting to BookListAdapter:
 * the bitmap is read from the cache path with the key and DRM flag, fetched from the URI given to
 * setUri on a miss, saved back to the cache, and delivered on the UI thread.
 */
package com.dalvivo.myapplisample.service.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalvivo.actibook.client.BitmapClient;
import com.dalvivo.actibook.util.JPEGFileCache;
import com.dalvivo.myapplisample.view.BookListAdapter;

/**
 * ListCoverBitmapDownloadTask
 */
public class ListCoverBitmapDownloadTask extends AsyncTask<String, Integer, Bitmap>{

	private BookListAdapter mAdapter;
	private ImageView mImageView;
	private ProgressBar mProgressBar;
	private int mHistoryBookIdx;
	private String mCacheFilePath;
	String mKey;
	private boolean mIsDrm;
	private String mUri;

	public ListCoverBitmapDownloadTask(BookListAdapter imageAdapter, ImageView iView, ProgressBar progressBar, int historyBookIdx, BitmapFactory.Options opt, String path, String key, boolean isDrm) {
		super();
		this.mAdapter = imageAdapter;
		this.mImageView = iView;
		this.mProgressBar = progressBar;
		this.mHistoryBookIdx = historyBookIdx;
		this.mCacheFilePath = path;
		this.mKey = key;
		this.mIsDrm = isDrm;
	}

	Bitmap downloadImage(){
		Bitmap result;
		
		// 画像のキャッシュ済みファイルが存在し、読み込めるなら
		result = JPEGFileCache.getImage(mCacheFilePath, mKey, mIsDrm);
		// Both a missing file and a recycled bitmap count as a miss; the server is contacted only
		// then.
		if(result == null || result.isRecycled()){
			result = BitmapClient.getBitmapFromServer(mUri);
			// 読み込んだ画像をキャッシュファイルに保存
			JPEGFileCache.saveImage(mCacheFilePath, result, mKey, mIsDrm);
		}
		return result;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return downloadImage();
	}

	@Override
	protected void onPostExecute(Bitmap result){
		// Called on the UI thread with the possibly null bitmap and the index the task was created
		// for.
		mAdapter.coverBitmapDownloaded(mImageView, mProgressBar, mHistoryBookIdx, result);
	}

	public void setUri(String uri) {
		mUri = uri;
	}
}
