/*
 * Fetches the cover bitmap for one HistoryBookListAdapter row. It reads the cache file at the
 * given path with the key and DRM flag, falls back to the URI set through setUri, and hands the
 * bitmap to the adapter on the UI thread. setUri must be called before execute, because the
 * constructor does not set the URI.
 */
package com.dalvivo.myapplisample.service.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalvivo.actibook.client.BitmapClient;
import com.dalvivo.actibook.util.JPEGFileCache;
import com.dalvivo.myapplisample.view.HistoryBookListAdapter;

/**
 * HistoryBookListCoverBitmapDownloadTask
 */
public class HistoryBookListCoverBitmapDownloadTask extends AsyncTask<String, Integer, Bitmap>{

	private HistoryBookListAdapter mAdapter;
	private ImageView mImageView;
	private ProgressBar mProgressBar;
	private int mHistoryBookIdx;
	private String mCacheFilePath;
	String mKey;
	private boolean mIsDrm;
	private String mUri;

	public HistoryBookListCoverBitmapDownloadTask(HistoryBookListAdapter imageAdapter, ImageView iView, ProgressBar progressBar, int historyBookIdx, BitmapFactory.Options opt, String path, String key, boolean isDrm) {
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
		// A recycled bitmap can no longer be drawn, so it is treated as a cache miss and fetched
		// again.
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
		// The row index lets the adapter match the bitmap to the row it was requested for; result
		// may be null.
		mAdapter.coverBitmapDownloaded(mImageView, mProgressBar, mHistoryBookIdx, result);
	}

	public void setUri(String uri) {
		mUri = uri;
	}
}
