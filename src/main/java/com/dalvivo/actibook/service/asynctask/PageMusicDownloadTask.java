/*
 * Fetches one page's music file in the background and reports the outcome, with the page number,
 * to a PageMusicDownloadable. The HttpDownloadManager must be given through setDownloadManager
 * before executeAction starts the task, because downloadPageMusic reports start and completion to
 * it on the worker thread. doInBackground runs downloadPageMusic, and onPostExecute passes its
 * Boolean and mPageNo back on the UI thread. True means a new file was fetched and saved; false
 * covers both an already cached file and a failed request.
 */
package com.dalvivo.actibook.service.asynctask;

import android.os.AsyncTask;

import com.dalvivo.actibook.service.asynctask.mgr.HttpDownloadManager;
import com.dalvivo.actibook.service.interfaces.HttpDownloader;
import com.dalvivo.actibook.service.interfaces.PageMusicDownloadable;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.Storage;

import java.io.InputStream;

/**
 * Downloads data of a specific page music from server
 */
public class PageMusicDownloadTask extends AsyncTask<String, Integer, Boolean> implements HttpDownloader {

	/**
	 * The activity that calls this task
	 */
	private PageMusicDownloadable mCaller;

	/**
	 * The file name of page music to be downloaded
	 */
	private String mPageMusicFileName;

	/**
	 * The URL of current book
	 */
	private String mBookUrl;

	/**
	 * The storage path
	 */
	private Storage mStorage;

	/**
	 * The additional string of URL
	 */
	private String mAuthorString;

	/**
	 * The page number of music
	 */
	private int mPageNo;

	/**
	 * The DRM key
	 */
	private String mKey;

	/**
	 * The flag if current book is DRM or not
	 */
	private boolean mIsDrm;
	/**
	 * Set by setDownloadManager; downloadPageMusic calls it without a null check, so it must be
	 * set before the task runs.
	 */
	private HttpDownloadManager httpDownloadManager;
	
	/**
	 * Constructs a PageMusicDownloadTask assigning variables.
	 *
	 * @param caller
	 * 		Caller activity.
	 * @param pageMusicFileName
	 * 		The file name of the music associated with the page.
	 * @param bookId
	 * 		The string representing the identification of the book.
	 * @param bookUrl
	 * 		The string representing the base URL used to download the book resources.
	 * @param storage
	 * 		The storage that saves each file of the book.
	 * @param authorString
	 * 		The authorized string represented as the extension of the book URL.
	 * @param key
	 * 		The key that identifies the book content and manages the digital rights of the file.
	 * @param pageNo
	 * 		The number of page to download it's music.
	 * @param isDrm
	 * 		A flag indicating whether or not this task must considerer the digital rights of the file.
	 */
	public PageMusicDownloadTask(PageMusicDownloadable caller,String pageMusicFileName, String bookId, String bookUrl, Storage storage, String authorString, String key, int pageNo, boolean isDrm) {
    	this.mCaller = caller;
    	this.mPageMusicFileName = pageMusicFileName;
		this.mBookUrl = bookUrl;
		this.mStorage = storage;
		this.mAuthorString = authorString;
		this.mKey = key;
		this.mPageNo = pageNo;
		mIsDrm = isDrm;
	}
	
	/**
	 * Downloads the page music file from server
	 * <P>Saves the content of the file that must be downloaded in the storage.
	 *
	 * @see HttpDownloadManager
	 */
	public Boolean downloadPageMusic(){
		// Every return path below pairs this call with exactly one downloadCompleted, so the
		// manager always gets one completion report for each start report.
		this.httpDownloadManager.downloadStarted();
	    String outFilePath = mStorage.getCacheSystemPath(this.mPageMusicFileName);
		
	    // A file already at the cache path is not fetched again, and the result is false, the same
	    // value a failed download gives.
	    if(FileCache.isExists(outFilePath)){
	    	this.httpDownloadManager.downloadCompleted();
	    	return false;
	    }else{

		    // For file m.mp3 the request is <bookUrl>system/m.mp3<authorString>; the book URL must
		    // already end with a separator, since only "system/" is inserted.
		    String url =  mBookUrl + "system/" + mPageMusicFileName + mAuthorString;
	    	InputStream is = FileCache.getInputStreamFromServer(url);

		    // A null stream means the server gave no content; the task then reports false and
		    // nothing is written.
		    if (is != null) {

	            // The key and DRM flag are passed on to FileCache, which decides the stored form
	            // of the file.
	            FileCache.saveInputStream(outFilePath, is,  mKey, mIsDrm);
				this.httpDownloadManager.downloadCompleted();
				return true;
		    } else{
				this.httpDownloadManager.downloadCompleted();
	    		return false;
		    }
	    }
	}
	@Override
	protected Boolean doInBackground(String... params) {
		return downloadPageMusic();
	}

	/**
	 * Runs on the UI thread once doInBackground has returned, so the caller may update views
	 * directly.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		//Set Result to caller
		mCaller.pageMusicDownloaded(result,this.mPageNo);
	}

	@Override
	public void setDownloadManager(HttpDownloadManager downloadManager) {
		this.httpDownloadManager=downloadManager;
	}

	@Override
	public HttpDownloadManager getDownloadManager() {
		return this.httpDownloadManager;
	}

	@Override
	public void executeAction() {
		// Starts this AsyncTask with no parameters; doInBackground ignores its params.
		execute();
	}
}
