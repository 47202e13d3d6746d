/*
 * Downloads a page's video file over HTTP into a local file on the background thread and, for
 * ordinary video pages, marks the page as downloaded in the database. The outcome goes either to
 * the VideoDownloadable caller or, for the embedded-video kind, to the PageEmbedVideoViewListener,
 * which must then be non-null. The download manager must be set before executeAction; its counter
 * is increased at the start of downloadVideo and decreased in the finally block, so both steps run
 * on the background thread whatever the request's outcome.
 */
package com.dalvivo.actibook.service.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.entity.Page;
import com.dalvivo.actibook.model.PageModel;
import com.dalvivo.actibook.service.asynctask.mgr.HttpDownloadManager;
import com.dalvivo.actibook.service.interfaces.HttpDownloader;
import com.dalvivo.actibook.service.interfaces.PageEmbedVideoViewListener;
import com.dalvivo.actibook.service.interfaces.VideoDownloadable;
import com.dalvivo.actibook.util.FileCache;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VideoDownloadTask extends AsyncTask<String, Integer, Boolean>
        implements HttpDownloader {
    private VideoDownloadable mCaller;
    private String mVideoFileName;
    private String mVideoFilePath;
    private String mBookId;
    private String mBookUrl;
    private String mAuthorString;
    private String mKey;
    private int mPageNo;
    private boolean mIsDrm;
    private int mKind;
    private PageEmbedVideoViewListener mListener;
    // http下载管理器
    private HttpDownloadManager httpDownloadManager;

    public VideoDownloadTask(
            VideoDownloadable caller,
            String videoFileName,
            String videoFilePath, String bookId, String bookUrl,
            String authorString, String key, int pageNo, boolean isDrm,
            int kind, PageEmbedVideoViewListener l) {
        mCaller = caller;
        mVideoFileName = videoFileName;
        mVideoFilePath = videoFilePath;
        mBookId = bookId;
        mBookUrl = bookUrl;
        mAuthorString = authorString;
        mKey = key;
        mPageNo = pageNo;
        mIsDrm = isDrm;
        mKind = kind;
        mListener = l;
    }

    public Boolean downloadVideo() {
        // 增加数量http请求下载器
        httpDownloadManager.downloadStarted();

        DefaultHttpClient httpClient = new DefaultHttpClient();
        // The request URL is the book URL plus "system/", the video file name and the author
        // string, for example system/clip.mp4 followed by that string.
        HttpGet get = new HttpGet(mBookUrl + "system/" + mVideoFileName + mAuthorString);
        HttpResponse res = null;
        InputStream is = null;
        try {
            res = httpClient.execute(get);

            // Any status other than 200 skips both the save and the database step.
            if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                is = res.getEntity().getContent();
                // [Step] 保存到SD卡
                // kind 9 以外の場合のみDBを更新. The page is recorded only once the whole file is saved.
                if (FileCache.saveInputStream(mVideoFilePath, is, mKey, mIsDrm) && mKind != AppConstants.LINK_PAGE_EMBEDVIDEO) {
                    // [Step] 更新DB
                    Page page = new Page();
                    // The caller is cast to Context to open the page model, so a caller that is
                    // not a Context fails here with a ClassCastException.
                    PageModel pageModel = PageModel.getInstance((Context) mCaller);
                    page.setPageNo(mPageNo);
                    page.setBookID(mBookId);
                    page.setDownloadVideo(true);
                    // The movie size is the entity's content length as text, which HttpClient
                    // reports as a negative number when the server sends no length.
                    page.setMovieSize(res.getEntity().getContentLength() + "");
                    pageModel.insertOrUpdatePage(page);
                    pageModel.close();
                }
            }
            return true;

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (httpClient != null) {
                // Shutting down the connection manager releases this client's connections, since a
                // new client is created for each download.
                httpClient.getConnectionManager().shutdown();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // 减少数量http请求下载器
            httpDownloadManager.downloadCompleted();
        }

    }

    @Override
    protected Boolean doInBackground(String... params) {
        return downloadVideo();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // kind 9 以外の場合、呼び出し元に通知
        if (mKind != AppConstants.LINK_PAGE_EMBEDVIDEO) {
            mCaller.videoDownloaded(result, mPageNo);
        } else {// kind 9 の場合、リスナーに通知
            mListener.onLoadingComplete();
        }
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
