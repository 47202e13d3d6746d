/*
 * Produces a sized thumbnail for a video file on the background thread and shows it in the given
 * ImageView. A JPEG saved next to the video is used when present; otherwise a micro thumbnail is
 * extracted from the video itself, saved to that JPEG path without encryption for later runs, and
 * scaled to the requested width and height. The download manager must be set before executeAction,
 * as the start is counted in the background and the finish in onPostExecute.
 */
package com.dalvivo.actibook.service.asynctask;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.View;
import android.widget.ImageView;

import com.dalvivo.actibook.service.asynctask.mgr.HttpDownloadManager;
import com.dalvivo.actibook.service.interfaces.HttpDownloader;
import com.dalvivo.actibook.util.BitmapUtil;
import com.dalvivo.actibook.util.DebugUtil;
import com.dalvivo.actibook.util.JPEGFileCache;

public class VideoThumbnailAsyncTask extends AsyncTask<String, Void, Bitmap>
        implements HttpDownloader {
    private String mVideoFilePath;
    private int mWidth;
    private int mHeight;
    private String mKey;
    private ImageView mVideoThumbnail;

    // http下载管理器
    private HttpDownloadManager httpDownloadManager;
    private final String TAG = "VideoThumbnailAsyncTask";

    public VideoThumbnailAsyncTask(String videoFilePath, int width,
            int height, ImageView videoThumbnail, String key, boolean isDrm) {
        mVideoFilePath = videoFilePath;
        mWidth = width;
        mHeight = height;
        mVideoThumbnail = videoThumbnail;
        mKey = key;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        DebugUtil.i(TAG, " find video thumbnail");
        // 增加数量http请求下载器
        httpDownloadManager.downloadStarted();
        // The JPEG path replaces every ".dat" in the video path with ".jpg", so videos/12.dat
        // becomes videos/12.jpg.
        String thumbnailFilePath = mVideoFilePath.replace(".dat", ".jpg");
        // 有截图图片，直接获取
        Bitmap bit = JPEGFileCache.getImage(thumbnailFilePath, mKey, false);
        // 从videoFile中生成videoThumbnail

        if (bit == null) {
            // MICRO_KIND asks the platform for its smallest thumbnail size, which is then scaled
            // to mWidth by mHeight below.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mVideoFilePath,
                    Thumbnails.MICRO_KIND);// 获取视频截图
            if (bitmap != null) {
                // The thumbnail is saved with a null key and DRM off, matching the unencrypted
                // read above.
                boolean flag = JPEGFileCache.saveImage(thumbnailFilePath, bitmap, null,
                        false);
                if(flag) {
                    DebugUtil.i(TAG,"Bitmap saved successful");
                } else {
                    DebugUtil.e(TAG,"Bitmap saved faild");
                }
                // 根据大小裁减bitmap
                bit = BitmapUtil.changeBitmapSize(bitmap, mWidth, mHeight);
                return bit;// 返回给screen使用
            }
        }
        bit = BitmapUtil.changeBitmapSize(bit, mWidth, mHeight);
        return bit;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // 减少数量http请求下载器
        httpDownloadManager.downloadCompleted();
        // The counter is decreased before these early returns, so it stays paired with the
        // increase even when nothing is shown.
        if (mVideoThumbnail == null) {
            DebugUtil.e(TAG,"VideoThumbnailAsyncTask mVideoThumbnail为空。");
            return;
        }
        if (bitmap == null) {
            DebugUtil.e(TAG,"VideoThumbnailAsyncTask bitmap为空。");
            return;
        }
        // The view is made visible only after a bitmap has been set on it.
        mVideoThumbnail.setImageBitmap(bitmap);
        // 设置视频封面的可见性
        mVideoThumbnail.setVisibility(View.VISIBLE);
        super.onPostExecute(bitmap);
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
