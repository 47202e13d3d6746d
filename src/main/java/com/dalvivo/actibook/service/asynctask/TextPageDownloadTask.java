/*
 * Loads one page of book text off the UI thread, reading the page XML from a local cache file and
 * first fetching it from the server into that cache when the file is absent. The parsed text
 * entries are joined into one buffer, one line per entry, and passed with the page number to the
 * TextPageDownloadable. setDownloadManager must be called before executeAction, because the
 * background step counts itself into that manager as a running download and the UI-thread step
 * counts itself out.
 */
package com.dalvivo.actibook.service.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.dalvivo.actibook.entity.Text;
import com.dalvivo.actibook.service.asynctask.mgr.HttpDownloadManager;
import com.dalvivo.actibook.service.interfaces.HttpDownloader;
import com.dalvivo.actibook.service.interfaces.TextPageDownloadable;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.XmlUtil;
import com.dalvivo.actibook.util.xmlparser.TextXMLParser;

import java.util.ArrayList;

public class TextPageDownloadTask extends AsyncTask<Context, Void, StringBuffer>
        implements HttpDownloader {

    private TextPageDownloadable mDownloadable;
    private String mCacheFilePath;
    private String mBookUrl;
    private String mAuthorString;
    private String mKey;
    private int mPageNo;
    private boolean mIsDrm;
    // http下载管理器
    private HttpDownloadManager httpDownloadManager;
    private ArrayList<Text> texts;

    public TextPageDownloadTask(
            TextPageDownloadable downloadable, String cacheFilePath,
            String bookId, String bookUrl,
            String authorString, String key,
            int pageNo, boolean isDrm) {
        mDownloadable = downloadable;
        mCacheFilePath = cacheFilePath;
        mBookUrl = bookUrl;
        mAuthorString = authorString;
        mKey = key;
        mPageNo = pageNo;
        mIsDrm = isDrm;
    }

    /**
     * The page URI is the book URL plus "text/", the page number and ".xml", then the author
     * string, so page 3 gives text/3.xml followed by that string.
     */
    @Override
    protected StringBuffer doInBackground(Context... params) {
        // 增加数量http请求下载器
        httpDownloadManager.downloadStarted();

        // 1. 组织XML URI
        String uri = mBookUrl + "text/"
                + mPageNo + ".xml" + mAuthorString;
        // 2. 判断本地缓存
        if (!FileCache.isExists(mCacheFilePath)) {
            // 3. 获取服务器数据并保存到本地缓存
            FileCache.saveXMLFile(mCacheFilePath, uri, mKey, mIsDrm);
        }

        // 3. 解析
        TextXMLParser textParser = new TextXMLParser(uri);
        // Parsing reads from the cache file, with the same key and DRM flag used when it was
        // saved.
        texts = textParser.parse(mCacheFilePath, mKey, mIsDrm);
        StringBuffer buffertext = new StringBuffer();
        // When parsing yields null, the empty buffer is returned, so the caller still gets a
        // non-null result for the page.
        if (texts != null) {
            for (int i = 0; i < texts.size(); i++) {
                // Each entry has illegal XML characters replaced and ends with a newline, so two
                // entries give two lines.
                buffertext.append(XmlUtil.replaceXmlIllegalCharacters(texts.get(i).getText())
                        + "\n");
            }
            return buffertext;
        }
        return buffertext;

    }

    @Override
    protected void onPostExecute(StringBuffer buffertext) {
        // 减少数量http请求下载器
        httpDownloadManager.downloadCompleted();
        // 4. 通知调用者文字已下载
        mDownloadable.textPageDownloaded(mPageNo, buffertext);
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
