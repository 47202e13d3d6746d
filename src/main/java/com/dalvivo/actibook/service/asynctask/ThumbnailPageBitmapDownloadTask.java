/*
 * Fetches one thumbnail bitmap in the background, preferring a cached JPEG and otherwise
 * downloading it and caching the result with the same key and DRM flag. The finished bitmap, which
 * may be null, goes to the ThumbnailDownloadable along with the ImageView and ProgressBar given at
 * construction. Both setUri and setDownloadManager must be called before executeAction, since the
 * download reads mUri and the manager's counter is updated at start and finish.
 */
package com.dalvivo.actibook.service.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalvivo.actibook.client.BitmapClient;
import com.dalvivo.actibook.service.asynctask.mgr.HttpDownloadManager;
import com.dalvivo.actibook.service.interfaces.HttpDownloader;
import com.dalvivo.actibook.service.interfaces.ThumbnailDownloadable;
import com.dalvivo.actibook.util.JPEGFileCache;

public class ThumbnailPageBitmapDownloadTask extends AsyncTask<String, Integer, Bitmap>
        implements HttpDownloader {
    private ThumbnailDownloadable mAdapter;
    private String mCacheFilePath;
    private String mUri;
    private String mKey;
    private boolean mIsDrm;
    public ImageView mImageView;
    public ProgressBar mProgressBar;
    // http下载管理器
    private HttpDownloadManager httpDownloadManager;

    public ThumbnailPageBitmapDownloadTask(
            ThumbnailDownloadable imageAdapter,
            ImageView iView,
            BitmapFactory.Options opt,
            String cacheFilePath,
            ProgressBar progressBar, String key, boolean isDrm) {
        mAdapter = imageAdapter;
        mCacheFilePath = cacheFilePath;
        mImageView = iView;
        mProgressBar = progressBar;
        mKey = key;
        mIsDrm = isDrm;
    }

    // [Step] 先从缓存获取，没有则从服务器下载并缓存
    public Bitmap downloadImage() {
        httpDownloadManager.downloadStarted();
        Bitmap bitmap = JPEGFileCache.getImage(mCacheFilePath, mKey, mIsDrm);
        // A recycled bitmap cannot be drawn, so it is treated the same as a cache miss and fetched
        // again.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapClient.getBitmapFromServer(mUri);
            // Only a successful download is written to the cache; a null result is returned as is.
            if (bitmap != null) {

                JPEGFileCache.saveImage(mCacheFilePath, bitmap, mKey, mIsDrm);
            }
        }
        return bitmap;

    }

    public void setUri(String uri) {
        this.mUri = uri;
    }

    @Override
    protected Bitmap doInBackground(String... params) {

        return downloadImage();
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // 减少数量http请求下载器
        httpDownloadManager.downloadCompleted();
        // The counter is decreased before the adapter callback, pairing with the increase in
        // downloadImage.
        mAdapter.thumbnailDownloaded(mImageView, result, mProgressBar);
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
        this.execute();
    }

}
