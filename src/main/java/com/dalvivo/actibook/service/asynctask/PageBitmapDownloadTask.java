/*
 * Loads a page bitmap for the main viewer, first from the local JPEG cache and otherwise from the
 * server, then calls the viewer back with the page number and view type. setUri and
 * setDownloadManager must be called before execute. The manager is told a download started from
 * the worker thread, and that it completed from onPostExecute on the main thread.
 */
package com.dalvivo.actibook.service.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dalvivo.actibook.client.BitmapClient;
import com.dalvivo.actibook.service.asynctask.mgr.HttpDownloadManager;
import com.dalvivo.actibook.service.interfaces.HttpDownloader;
import com.dalvivo.actibook.service.interfaces.PageBitmapDownloadable;
import com.dalvivo.actibook.util.DebugUtil;
import com.dalvivo.actibook.util.JPEGFileCache;

public class PageBitmapDownloadTask extends AsyncTask<String, Integer, Bitmap> implements
        HttpDownloader {

    private static final String TAG       = "PageBitmapDownloadTask";

    private String              mUri;
    private HttpDownloadManager httpDownloadManager;
    private PageBitmapDownloadable       mViewer;
    private String              mCacheFilePath;
    private int                 mPageNo;
    private int                 mViewType;
    
    private String              mKey;
    private boolean             mIsDrm;

    public PageBitmapDownloadTask(PageBitmapDownloadable viewer, BitmapFactory.Options opt,
            String cacheFilePath, int pageNo, int viewType, String key, boolean isDrm) {
        this.mViewer = viewer;
        this.mCacheFilePath = cacheFilePath;
        this.mPageNo = pageNo;
        this.mViewType = viewType;
        mKey = key;
        mIsDrm = isDrm;
    }

    /**
     * Falls back to the server when the cached bitmap is missing or recycled, and saves any
     * fetched bitmap to the cache with the same key and DRM flag. Returns null when both sources
     * fail.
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
        // The debug log is written only when a bitmap was obtained from either source.
        if (bitmap != null) {
            DebugUtil.i(TAG, "doInBackground \ufffd\ufffd\u0221\ufffd\ufffd\u0368\ufffd\ufffdBitmap...");
        }

        return bitmap;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return downloadImage();
    }

    /**
     * Completion is reported before the viewer callback, even when the result is null.
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        httpDownloadManager.downloadCompleted();
        mViewer.bitmapDownloaded(result, mPageNo, mViewType);
    }

    /**
     * Required before execute, because the server fallback reads this URI.
     */
    public void setUri(String uri) {
        mUri = uri;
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
        execute();
    }
}
