/*
 * Downloads one BGM file for a book into the system cache on a worker thread and reports back to
 * the caller on the main thread. A HttpDownloadManager must be set with setDownloadManager before
 * execution, because downloadBGM signals it at the start and at the end. The Boolean result is
 * false when the file was already cached and true when a fetch was attempted.
 */
package com.dalvivo.actibook.service.asynctask;

import android.os.AsyncTask;

import com.dalvivo.actibook.service.asynctask.mgr.HttpDownloadManager;
import com.dalvivo.actibook.service.interfaces.BGMDownloadable;
import com.dalvivo.actibook.service.interfaces.HttpDownloader;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.Storage;

import java.io.InputStream;

public class BGMDownloadTask extends AsyncTask<String, Integer, Boolean> implements
        HttpDownloader {

    private HttpDownloadManager   httpDownloadManager;
    private BGMDownloadable       mCaller;
    private String                mBookUrl;
    private String                mBGMFilePath;
    private Storage               mStorage;
    private String                mAuthorString;
    private String                mKey;
    private boolean               mIsDrm;

    public BGMDownloadTask(BGMDownloadable caller, String linkFilePath, String bookUrl,
            String bookId, Storage storage, String author_string, String key, boolean isDrm) {
        mCaller = caller;
        mBGMFilePath = linkFilePath;
        mBookUrl = bookUrl;
        mStorage = storage;
        mAuthorString = author_string;
        mKey = key;
        mIsDrm = isDrm;
    }

    /**
     * The source URI is the book URL, then "system/", then the relative path, then the author
     * string. For example, base ".../b/" and path "x" give ".../b/system/x" followed by the author
     * string. True is returned once the fetch was tried, even if the server returned no stream and
     * nothing was saved. Both branches signal completion before returning.
     */
    public Boolean downloadBGM() {
        httpDownloadManager.downloadStarted();

        String outFilePath = mStorage.getCacheSystemPath(mBGMFilePath);
        if (FileCache.isExists(outFilePath)) {
            httpDownloadManager.downloadCompleted();
            return false;
        } else {
            String uri = mBookUrl + "system/" + mBGMFilePath + mAuthorString;
            InputStream is = FileCache.getInputStreamFromServer(uri);
            if (is != null) {
                FileCache.saveInputStream(outFilePath, is, mKey, mIsDrm);
            }

            httpDownloadManager.downloadCompleted();
            return true;
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return downloadBGM();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mCaller.bgmDownloaded(result);
    }

    @Override
    public void setDownloadManager(HttpDownloadManager downloadManager) {
        httpDownloadManager = downloadManager;
    }

    @Override
    public HttpDownloadManager getDownloadManager() {
        return httpDownloadManager;
    }

    /**
     * Lets a download manager start the task through the HttpDownloader interface. AsyncTask
     * accepts execute only once per instance, so each download needs a new task.
     */
    @Override
    public void executeAction() {
        execute();
    }

}
