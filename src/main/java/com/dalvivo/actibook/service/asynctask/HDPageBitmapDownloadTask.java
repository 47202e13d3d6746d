/*
 * Loads the high-resolution bitmap for one page and passes it to the adapter along with its page
 * number, position and view type. It reads the local JPEG cache first and falls back to the
 * server. The caller must supply the URI with setUri and a manager with setDownloadManager before
 * execute. The manager is told a download started from the worker thread, and that it completed
 * from the main thread.
 */
package com.dalvivo.actibook.service.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.dalvivo.actibook.client.BitmapClient;
import com.dalvivo.actibook.service.asynctask.mgr.HttpDownloadManager;
import com.dalvivo.actibook.service.interfaces.HDPageBitmapDownloadable;
import com.dalvivo.actibook.service.interfaces.HttpDownloader;
import com.dalvivo.actibook.util.JPEGFileCache;

public class HDPageBitmapDownloadTask extends
        AsyncTask<String, Integer, Bitmap> implements HttpDownloader {

    private HttpDownloadManager    httpDownloadManager;
    private HDPageBitmapDownloadable mAdapter;
    private String                 mCacheFilePath;
    private String                 mUri;
    public int                     mPageNum;
    public int                     mPosition;
    public ProgressBar             mProgressBar;
    private int                    mViewType;
    private String               mKey;
    private boolean              mIsDrm;
    
    public HDPageBitmapDownloadTask(HDPageBitmapDownloadable imageAdapter,
            BitmapFactory.Options opt, String cacheFilePath, int page_num, int position,
            int viewType, String key, boolean isDrm) {
        mAdapter = imageAdapter;
        mCacheFilePath = cacheFilePath;
        mPageNum = page_num;
        mPosition = position;
        mViewType = viewType;
        mKey = key;
        mIsDrm = isDrm;
    }

    /**
     * A cache miss or a recycled cached bitmap triggers a server fetch. A fetched bitmap is saved
     * back under the same path, key and DRM flag, so the next request for this page is served from
     * the cache. Returns null when neither source yields a bitmap.
     */
    public Bitmap downloadImage() {
        httpDownloadManager.downloadStarted();
        Bitmap bitmap = JPEGFileCache.getImage(mCacheFilePath, mKey, mIsDrm);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapClient.getBitmapFromServer(mUri);
            if (bitmap != null) {
                JPEGFileCache.saveImage(mCacheFilePath, bitmap, mKey, mIsDrm);
            }
        }

        return bitmap;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return downloadImage();
    }

    /**
     * The manager is notified before the adapter, whether or not a bitmap was obtained.
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        httpDownloadManager.downloadCompleted();
        mAdapter.hdBitmapDownloaded(result, mPageNum, mPosition,mViewType);
    }

    /**
     * Must be set before execute, because downloadImage falls back to this URI on a cache miss.
     */
    public void setUri(String uri) {
        mUri = uri;
    }

    @Override
    public void setDownloadManager(HttpDownloadManager downloadManager) {
        httpDownloadManager = downloadManager;
    }

    @Override
    public HttpDownloadManager getDownloadManager() {
        return httpDownloadManager;
    }

    @Override
    public void executeAction() {
        execute();
    }

}
