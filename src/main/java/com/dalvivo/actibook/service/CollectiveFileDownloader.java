/*
 * Downloads every file a book needs for offline reading, counting each one toward a precomputed
 * total so a progress bar and the caller can follow along. init works out the expected total from
 * the book's page count, HD tile grid, link list, file list and pages.xml. startDownload then
 * launches a worker thread that queues the page images, saves the XML files and queues the
 * background music. Each finished or already-cached file comes back through one of the
 * synchronized callbacks, which raises the shared counter; when a stage's own counter reaches its
 * target the next stage is queued, in the order pages, detail tiles, HD tiles, text pages for
 * search-tool books, thumbnails and system files. Progress and completion are posted to a Handler,
 * and stopDownload sets a flag that makes the callbacks drop results and the stage loops quit.
 */
package com.dalvivo.actibook.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalvivo.actibook.application.AppApplication;
import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.entity.Book;
import com.dalvivo.actibook.entity.FileList;
import com.dalvivo.actibook.entity.Page;
import com.dalvivo.actibook.entity.PageLink;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.service.asynctask.BGMDownloadTask;
import com.dalvivo.actibook.service.asynctask.DetailPageBitmapDownloadTask;
import com.dalvivo.actibook.service.asynctask.HDPageBitmapDownloadTask;
import com.dalvivo.actibook.service.asynctask.PageBitmapDownloadTask;
import com.dalvivo.actibook.service.asynctask.SystemFileDownloadTask;
import com.dalvivo.actibook.service.asynctask.TextPageDownloadTask;
import com.dalvivo.actibook.service.asynctask.ThumbnailPageBitmapDownloadTask;
import com.dalvivo.actibook.service.asynctask.mgr.HttpDownloadManager;
import com.dalvivo.actibook.service.interfaces.BGMDownloadable;
import com.dalvivo.actibook.service.interfaces.CollectiveFileDownloadable;
import com.dalvivo.actibook.service.interfaces.DetailPageBitmapDownloadable;
import com.dalvivo.actibook.service.interfaces.HDPageBitmapDownloadable;
import com.dalvivo.actibook.service.interfaces.PageBitmapDownloadable;
import com.dalvivo.actibook.service.interfaces.SystemFileDownloadable;
import com.dalvivo.actibook.service.interfaces.TextPageDownloadable;
import com.dalvivo.actibook.service.interfaces.ThumbnailDownloadable;
import com.dalvivo.actibook.util.DebugUtil;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.NetworkUtil;
import com.dalvivo.actibook.util.Storage;
import com.dalvivo.actibook.util.ViewerUtil;
import com.dalvivo.actibook.util.xmlparser.FileListXMLParser;
import com.dalvivo.actibook.util.xmlparser.PagesXMLParser;

import java.util.ArrayList;
import java.util.Map;

/**
 * One instance serves one book at a time; init must run before startDownload because the total and
 * every stage target are computed there.
 */
public class CollectiveFileDownloader implements PageBitmapDownloadable,
		DetailPageBitmapDownloadable, HDPageBitmapDownloadable,
		ThumbnailDownloadable, SystemFileDownloadable, BGMDownloadable,
		TextPageDownloadable {
	private static final String TAG = "CollectiveFileDownloader";
	/**
	 * Added in one lump by downloadXmlFiles and reserved in the total by setInitialProgress.
	 */
	private static final int XML_FILE_COUNT = 3;
	private static final int SYSTEM_FILE_COUNT = 1;
	/**
	 * The BGM slot is filled even for books without music, because downloadBgmFiles reports a
	 * result in that case too.
	 */
	private static final int BGM_FILE_COUNT = 1;

	public static final int CHILD_INDEX_BOOK_IMAGE = 0;
	public static final int CHILD_INDEX_COVER_PROGRESS_BAR = 1;
	public static final int CHILD_INDEX_DELETE_BUTTON = 2;
	public static final int CHILD_INDEX_DOWNLOAD_PROGRESS_BAR = 3;
	public static final int CHILD_INDEX_TXT_DOWNLOAD_STATE = 4;

	private CollectiveFileDownloadable mCaller;
	private Context mContext;

	private String mBookUrl;
	private String mBookId;
	private int mBookCsid;
	private String mAuthorString;
	private Book mBook;
	private Book mHDBook;
	private int mPageCount;
	private boolean mIsDrm;
	private int[] mHDDivPerPageArray;
	/**
	 * Shared running count across all stages; the callbacks change it while holding this object,
	 * and completion is detected by comparing it with mTotalFileCount. While offline it is
	 * restored from the caller instead of starting at zero.
	 */
	private int mDownloadedFileCount;

	/**
	 * Fixed by setInitialProgress; completion needs the shared count to equal it.
	 */
	private int mTotalFileCount;
	private Boolean mIsDownloading = false;
	/**
	 * Set by stopDownload and cleared by init and startDownload; the stage loops check it once per
	 * page and the callbacks ignore results while it is set.
	 */
	private Boolean mIsDownloadStopped = false;
	/**
	 * One options object is shared by every bitmap task this class creates.
	 */
	private final BitmapFactory.Options mOpt = new BitmapFactory.Options();
	private Storage mStorage;
	private int mLinkSoundCount;
	private int mfileListLinkCount;
	private int mPageMusicCount;
	private int mMovieCount;
	private String mKey;
	private ProgressBar mDownloadProgressBar;
	private HttpDownloadManager httpDownloadManager;
	private SystemFileDownloadTask mSystemTask;
	/**
	 * Count stored for this book before this session; the progress bar only moves past it and
	 * saveDownloadFileCount only writes counts above it.
	 */
	private int mDownloadedFileCountBeforeStarting;

	private final Handler mHandler = new Handler();

	/**
	 * Per-stage counters; each stage hands over to the next when its counter reaches its own
	 * target, such as mPageCount for page images.
	 */
	private int mPageDownloadedCount = 0;
	private int mDetailPageDownloadedCount = 0;
	private int mHDPageDownloadedCount = 0;
	private int mTextPageDownloadedCount = 0;
	private int thumbnailPageDownloadedCount = 0;

	/**
	 * When false, setInitialProgress leaves the progress bar hidden.
	 */
	private boolean isReaded = true;
	/**
	 * Must be called before startDownload. Throws NumberFormatException if the book's total is not
	 * a plain integer, and runs the XML parsers of setInitialProgress on the calling thread.
	 */
	public void init(CollectiveFileDownloadable caller, Context context,
                     String bookUrl, int bookCsid, String authorString, Book book, Book hDBook,
                     Storage storage, ProgressBar downloadProgressBar, String key,
                     boolean isDrm) {
		mCaller = caller;
		mContext = context;
		mBook = book;
		mHDBook = hDBook;
		mStorage = storage;
		mKey = key;
		mIsDrm = isDrm;
		mDownloadProgressBar = downloadProgressBar;
		mIsDownloadStopped = false;

		mBookId = mBook.getId();
		mBookCsid = bookCsid;

		mBookUrl = bookUrl;
		mAuthorString = authorString;
		mPageCount = Integer.parseInt(mBook.getTotal());
		// Element [0] is the HD tile count along the width and [1] along the height. A product of
		// 0 means the book has no HD tiles.
		mHDDivPerPageArray = ViewerUtil.calculateHDImageCount(mHDBook);
		if (mDownloadProgressBar != null) {
			mDownloadProgressBar.setVisibility(View.INVISIBLE);
		}
		// Needs mHDDivPerPageArray, so it has to follow the line above.
		setInitialProgress();

	}

	// downloading progress
	// 1. pages (XML and BGM files alongside)
	// 2. 9 detail pages per 1 page
	// 3. HD detail pages
	// 4. text pages (search tool only)
	// 5. thumbnails
	// 6. system files

	public final void startDownload() {

		DebugUtil.i(TAG, "资源文件下载开始...");

		mIsDownloadStopped = false;
		mIsDownloading = true;
		// A start after a stop counts every stage again from its beginning, as a new instance does.
		mPageDownloadedCount = 0;
		mDetailPageDownloadedCount = 0;
		mHDPageDownloadedCount = 0;
		mTextPageDownloadedCount = 0;
		thumbnailPageDownloadedCount = 0;
		mSystemTask = null;
		// Offline, the count restored by setInitialProgress is kept so the bar resumes from it.
		if (NetworkUtil.isConnected(mContext)) {
			mDownloadedFileCount = 0;
		}

		// A new manager for each start, since stopDownload and onDownloadCompleted destroy the
		// previous one.
		httpDownloadManager = new HttpDownloadManager();

		Thread downloadThread = new Thread() {

			@Override
			public void run() {
				DebugUtil.i(TAG, "资源文件下载中...");

				// Only the page stage is started here; every later stage is chained from the
				// callbacks, while the XML files and music count toward the same total.
				downloadPage();
				downloadXmlFiles(); // 并行...
				downloadBgmFiles();

			}

		};

		downloadThread.start();
	}

	/**
	 * Does nothing unless a download is running. The stop flag is set first so callbacks arriving
	 * during teardown are ignored; then queued manager tasks are dropped, the system task is told
	 * to stop and the caller is notified.
	 */
	public final void stopDownload() {

		DebugUtil.i(TAG, "资源文件下载停止...");

		if (mIsDownloading) {
			mIsDownloadStopped = true;

			if (httpDownloadManager != null) {
				httpDownloadManager.deleteTasks();
				httpDownloadManager.destroy();
			}
			mIsDownloading = false;

			if (mSystemTask != null){
				mSystemTask.setIsStop(true);
			}
			mCaller.onCollectiveDownloadStopped();
		}
	}

	public final Boolean isDownloading() {
		return mIsDownloading;
	}


	/**
	 * Writes progress only when this session got beyond the previously stored count, so a session
	 * with no gains does not write.
	 */
	public void saveDownloadFileCount() {
		if (mDownloadedFileCount > mDownloadedFileCountBeforeStarting) {
			mCaller.saveDownloadFileCount(mBookId, mBookCsid,
					mDownloadedFileCount);
		}
	}


	/**
	 * Rebinds progress to another bar and shows the larger of the stored and current counts, so
	 * the bar never appears to go backwards.
	 */
	public final void resetDownloadProgressBar(ProgressBar progressBar) {
		mDownloadProgressBar = progressBar;
		mDownloadProgressBar.setMax(mTotalFileCount);
		if (mDownloadedFileCount < mDownloadedFileCountBeforeStarting) {
			mDownloadProgressBar.setProgress(mDownloadedFileCountBeforeStarting);
		} else {
			mDownloadProgressBar.setProgress(mDownloadedFileCount);
		}
	}

	/**
	 * Called by each page task, and directly with a null bitmap for pages already cached. When the
	 * last page reports, the detail stage starts while this lock is still held; that works because
	 * Java locks are reentrant and the detail loop calls back into this object for cached tiles.
	 * The bitmap is not kept here, so it is recycled either way.
	 */
	@Override
	public synchronized void bitmapDownloaded(Bitmap bit, int pageNo, int viewType) {
		if (mIsDownloadStopped) {
			if (bit != null && !bit.isRecycled()) {
				bit.recycle();
			}
			return;
		}

		if (NetworkUtil.isConnected(mContext)) {
			mDownloadedFileCount += 1;
			mPageDownloadedCount += 1;
			if (mPageDownloadedCount >= mPageCount) {
				pageDownloadCompleted();
			}
			updateProgress();
		}

		if (bit != null && !bit.isRecycled()) {
			bit.recycle();
		}
	}

	@Override
	public synchronized void detailBitmapDownloaded(Bitmap bit, int pageNo, int position,
			int viewType) {
		if (mIsDownloadStopped) {
			if (bit != null && !bit.isRecycled()) {
				bit.recycle();
			}
			return;
		}

		if (NetworkUtil.isConnected(mContext)) {
			mDownloadedFileCount += 1;
			mDetailPageDownloadedCount += 1;
			// With 10 pages, every one of 10 × DETAIL_PAGE_COUNT_PER_PAGE tiles must report before
			// the HD stage can start.
			if (mDetailPageDownloadedCount >= mPageCount * AppConstants.DETAIL_PAGE_COUNT_PER_PAGE) {
				detailPageDownloadCompleted();
			}
			updateProgress();
		}

		if (bit != null && !bit.isRecycled()) {
			bit.recycle();
		}
	}

	/**
	 * The target is pages × tiles across × tiles down; with 10 pages and a 2×3 grid the text or
	 * thumbnail stage starts on the 60th call.
	 */
	@Override
	public synchronized void hdBitmapDownloaded(Bitmap result, int pageNo, int position,
			int viewType) {
		if (mIsDownloadStopped) {
			if (result != null && !result.isRecycled()) {
				result.recycle();
			}
			return;
		}

		if (NetworkUtil.isConnected(mContext)) {
			mDownloadedFileCount += 1;
			mHDPageDownloadedCount += 1;
			if (mHDPageDownloadedCount >= (mPageCount
					* mHDDivPerPageArray[0] * mHDDivPerPageArray[1])) {
				hdPageDownloadCompleted();
			}
			updateProgress();
		}

		if (result != null && !result.isRecycled()) {
			result.recycle();
		}

	}

	/**
	 * No bitmap is involved; cached text pages call in with pageNo -1 and a null buffer, and
	 * counting works as for page images.
	 */
	@Override
	public synchronized void textPageDownloaded(int pageNo, StringBuffer buffertext) {
		if (!mIsDownloadStopped) {
			if (NetworkUtil.isConnected(mContext)) {
				mDownloadedFileCount += 1;
				mTextPageDownloadedCount += 1;
				if (mTextPageDownloadedCount >= mPageCount) {
					textPageDownloadCompleted();
				}
				updateProgress();
			}

		}

	}

	/**
	 * Reaching mPageCount starts the system-file task, which the null check in downloadSystemFiles
	 * keeps from starting twice.
	 */
	@Override
	public synchronized void thumbnailDownloaded(ImageView iView, Bitmap bit,
			ProgressBar progressBar) {
		if (mIsDownloadStopped) {
			if (bit != null && !bit.isRecycled()) {
				bit.recycle();
			}
			return;
		}

		if (NetworkUtil.isConnected(mContext)) {
			mDownloadedFileCount += 1;
			thumbnailPageDownloadedCount += 1;
			if (thumbnailPageDownloadedCount >= mPageCount) {
				thumbnailDownloadCompleted();
			}
			updateProgress();
		}

		if (bit != null && !bit.isRecycled()) {
			bit.recycle();
		}

	}

	/**
	 * Counts only successful results, and unlike the other callbacks does not check the network.
	 */
	@Override
	public synchronized void systemFileDownloaded(Boolean result) {
		if (!mIsDownloadStopped) {
			if (result) {
				mDownloadedFileCount++;
				updateProgress();
			}

		}

	}

	/**
	 * Counts whenever connected, whatever the result, so a book with no music still fills the BGM
	 * slot in the total.
	 */
	@Override
	public synchronized void bgmDownloaded(Boolean result) {
		if (!mIsDownloadStopped) {
			if (NetworkUtil.isConnected(mContext)) {
				mDownloadedFileCount += 1;
				updateProgress();
			}
		}
	}

	/**
	 * Completion is declared only when the shared count matches the total computed in
	 * setInitialProgress.
	 */
	private boolean isDownloadCompleted() {
		return mDownloadedFileCount == mTotalFileCount;
	}

	private void updateProgress() {
		// mHandler binds to the thread that built this object, so progress-bar updates and the
		// completion call run there. The counting callbacks may come from the background thread,
		// so they count while holding this object.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// The bar moves only once the count is past the one saved before this session.
				if (mDownloadedFileCount > mDownloadedFileCountBeforeStarting
						&& mDownloadProgressBar != null) {
					mDownloadProgressBar.setProgress(mDownloadedFileCount);
				}

				if (isDownloadCompleted()) {
					onDownloadCompleted();
				}

			}

		});
	}

	/**
	 * Runs on the handler thread. It drops the bar reference so later updates skip it and tears
	 * down the manager so no queued task runs, then notifies the caller.
	 */
	private void onDownloadCompleted() {
		if (mDownloadProgressBar != null) {
			mDownloadProgressBar.setVisibility(View.INVISIBLE);
			mDownloadProgressBar.destroyDrawingCache();
			mDownloadProgressBar = null;
		}
		mIsDownloading = false;

		if (httpDownloadManager != null) {
			httpDownloadManager.deleteTasks();
			httpDownloadManager.destroy();
			httpDownloadManager = null;

		}

		System.gc();
		mCaller.onCollectiveDownloadCompleted();
	}

	/**
	 * Works out mTotalFileCount from the HD grid and the book's metadata and shows the starting
	 * progress; it also restores the saved count while offline.
	 */
	private final void setInitialProgress() {


		if (isReaded && mDownloadProgressBar != null) {
			mDownloadProgressBar.setVisibility(View.VISIBLE);
		}

		// HD tiles, 9 detail images, the page image and its thumbnail
		int singlePageFileCount = mHDDivPerPageArray[0]
				* mHDDivPerPageArray[1]
				+ 10 + 1;

		// for search tool. text page
		if (mBook.isSearchTool()) {
			singlePageFileCount++;
		}

		String fileListUri = mBookUrl + "filelist.xml"
				+ mAuthorString;

		ArrayList<FileList> fileList = new FileListXMLParser(fileListUri)
				.parse(getFileListLinkFilePath(), mKey, mIsDrm);
		// Only entries with a non-empty file name count; the list is cleared once counted.
		mfileListLinkCount = 0;
		if (fileList != null) {
			for (int i = 0; i < fileList.size(); i++) {
				if (fileList.get(i).getFile() != null
						&& !"".equals(fileList.get(i).getFile())) {
					mfileListLinkCount++;
				}
			}

			fileList.clear();
		}

		// note. computing book having music count
		mLinkSoundCount = 0;
		Map<String, ArrayList<PageLink>> map = AppApplication.getInstance()
				.getPageLinkListMap();
		// Sound, video, multi and embedded-video links each count as one file; a book with no
		// entry in the application map adds none.
		if (map.containsKey(mBookId)) {
			ArrayList<PageLink> pageLinkList = map.get(mBookId);
			if (pageLinkList != null) {
				for (int i = 0; i < pageLinkList.size(); i++) {
					if (pageLinkList.get(i).getKind() == AppConstants.LINK_SOUND
							|| pageLinkList.get(i).getKind() == AppConstants.LINK_VIDEO
							|| pageLinkList.get(i).getKind() == AppConstants.LINK_MULTI
							|| pageLinkList.get(i).getKind() == AppConstants.LINK_PAGE_EMBEDVIDEO) {
						mLinkSoundCount++;
					}
				}

			}

		}
		String pageUrl = mBookUrl + "pages.xml" + mAuthorString;

		// 获取有音乐的页数
		ArrayList<Page> mp3List = new PagesXMLParser(pageUrl).parse(
				getPagesFilePath(), mKey, mIsDrm);
		// A page counts when its music name is non-empty.
		mPageMusicCount = 0;
		if (mp3List != null && mp3List.size() > 0) {
			for (int i = 0; i < mp3List.size(); i++) {
				if (mp3List.get(i).getMusic() != null
						&& !mp3List.get(i).getMusic().equals("")) {
					mPageMusicCount++;
				}
			}

			mp3List.clear();
		}

		// note. computing book having movie count
		String pagesUrl = mBookUrl + "pages.xml" + mAuthorString;
		ArrayList<Page> movieList = new PagesXMLParser(pagesUrl).parse(
				getPagesFilePath(), mKey, mIsDrm);
		// A page counts whenever its movie is non-null; unlike music, there is no empty-string
		// check.
		mMovieCount = 0;
		if (movieList != null && movieList.size() > 0) {
			for (int i = 0; i < movieList.size(); i++) {
				if (movieList.get(i).getMovie() != null) {
					mMovieCount++;
				}
			}

			movieList.clear();
		}

		// Example: 10 pages, a 2×3 HD grid, not a search tool, 2 media links, 3 file-list entries,
		// 4 music pages and no movies give 17 files per page and 2 + 3 + 4 + 0 + 1 + 1 + 3 + 170 =
		// 184.
		mTotalFileCount = mLinkSoundCount
				+ mfileListLinkCount
				+ mPageMusicCount
				+ mMovieCount
				+ SYSTEM_FILE_COUNT
				+ BGM_FILE_COUNT
				+ XML_FILE_COUNT
				+ (mPageCount * singlePageFileCount);

		// The total is stored before anything is counted, so the caller has it even if the
		// download is stopped.
		mCaller.saveDownloadFileTotalCount(mBookId, mBookCsid, mTotalFileCount);
		// No callback counts while offline, so the stored count is loaded to show earlier
		// progress.
		if (!NetworkUtil.isConnected(mContext)) {
			mDownloadedFileCount = mCaller.getDownloadFileCount(mBookId,
					mBookCsid);
		}

		if (mDownloadProgressBar != null) {
			mDownloadProgressBar.setMax(mTotalFileCount);
			// Starts from the count saved before this session rather than the current one,
			// matching updateProgress.
			mDownloadProgressBar.setProgress(mDownloadedFileCountBeforeStarting);
		}
	}

	private void pageDownloadCompleted() {
		downloadDetailPage();
	}

	/**
	 * A zero product means the book has no HD tiles, so the HD stage is skipped and the next stage
	 * starts directly.
	 */
	private void detailPageDownloadCompleted() {
		if (mHDDivPerPageArray[0]
				* mHDDivPerPageArray[1] != 0) {
			downloadHDPage();
		} else {
			hdPageDownloadCompleted();
		}

	}

	/**
	 * Search-tool books fetch one text page per page before the thumbnails; other books go
	 * straight to thumbnails.
	 */
	private void hdPageDownloadCompleted() {
		if (mBook.isSearchTool()) {
			downloadTextPage();
		} else {
			downloadThumbnail();
		}

	}

	private void textPageDownloadCompleted() {
		downloadThumbnail();
	}

	private void thumbnailDownloadCompleted() {
		downloadSystemFiles();
	}

	private void downloadSystemFiles() {
		// The system task is created once per start, so a repeated thumbnail completion does not
		// start it again.
		if (mSystemTask == null) {
			mSystemTask = new SystemFileDownloadTask(this, getLinkFilePath(mBookId),
					getPageLinkFilePath(), getPagesFilePath(),
					getFileListLinkFilePath(), mBookUrl, mBookId, mBookCsid,

					mStorage, mAuthorString, mKey, true, mIsDrm);

			mSystemTask.setIsStop(false);
			mSystemTask.setContext(mContext);
			mSystemTask.execute();
		}
	}

	/**
	 * Books without a music name report at once, so the BGM slot is still counted.
	 */
	private void downloadBgmFiles() {
		if (!mIsDownloadStopped) {
			String bgmFileName = mBook.getBookMusicFileName();
			if (bgmFileName == null || bgmFileName.equals("")) {
				bgmDownloaded(false);
				return;
			}

			BGMDownloadTask bgmTask = new BGMDownloadTask(this, bgmFileName,
					mBookUrl, mBookId, mStorage, mAuthorString, mKey, mIsDrm);
			httpDownloadManager.addTask(bgmTask);
		}
	}

	/**
	 * Runs on the worker thread after the page tasks are handed to the manager, writing each XML
	 * to its cache path in turn; the HD ibook.xml is fetched only when the book's zoom folder name
	 * is non-empty.
	 */
	private void downloadXmlFiles() {
		if (!mIsDownloadStopped) {
			FileCache.saveXMLFile(getBookFilePath(), mBookUrl
					+ "ibook.xml" + mAuthorString, mKey, mIsDrm);

			// for HD
			if (!mBook.getZoomsdFolder().equals("")) {
				FileCache.saveXMLFile(getHDBookFilePath(), mBookUrl
						+ "ipad/" + "ibook.xml"
						+ mAuthorString, mKey, mIsDrm);
			}

			FileCache.saveXMLFile(getLinkFilePath(), mBookUrl
					+ "link.xml" + mAuthorString, mKey, mIsDrm);
			FileCache.saveXMLFile(getContentFilePath(), mBookUrl
					+ "icontent.xml" + mAuthorString, mKey, mIsDrm);
			FileCache.saveXMLFile(getPagesFilePath(), mBookUrl
					+ "pages.xml" + mAuthorString, mKey, mIsDrm);
			FileCache.saveXMLFile(getFileListLinkFilePath(), mBookUrl
					+ "filelist.xml" + mAuthorString, mKey, mIsDrm);

			if (NetworkUtil.isConnected(mContext)) {
				// This adds XML_FILE_COUNT in one step, and only while connected.
				synchronized (this) {
					mDownloadedFileCount += XML_FILE_COUNT;
				}
			}

			updateProgress();

		}
	}

	private void downloadTextPage() {
		// The stop flag is checked once per page, so a stop leaves later pages unqueued; cached
		// pages are counted at once by calling the callback directly.
		for (int i = 1; i <= mPageCount;) {
			if (mIsDownloadStopped) {
				break;
			}

			String fileName = mStorage.getCacheTextPath(i);
			if (!FileCache.isExists(fileName)) {
				TextPageDownloadTask textPageDownLoadTask = new TextPageDownloadTask(
						this, fileName, mBookId, mBookUrl, mAuthorString, mKey,
						i, mIsDrm);
				httpDownloadManager.addTask(textPageDownLoadTask);

			} else {
				this.textPageDownloaded(-1, null);
			}

			i++;
		}
	}

	private void downloadThumbnail() {
		for (int page = 1; page <= mPageCount;) {
			if (mIsDownloadStopped) {
				break;
			}

			// The thumbnail folder name comes from a string resource looked up through AppInfo.
			String comlete_url = mBookUrl
					+ mContext.getString(AppInfo
							.getStringIdentifier("book_thumbnail_img"))
					+ page + ".jpg" + mAuthorString;
			String fileName = mStorage.getCacheThumbnailPath(page);

			if (!FileCache.isExists(fileName)) {

				ThumbnailPageBitmapDownloadTask task = new ThumbnailPageBitmapDownloadTask(
						this, null, mOpt, fileName, null, mKey, mIsDrm);
				task.setUri(comlete_url);
				httpDownloadManager.addTask(task);

			} else {
				this.thumbnailDownloaded(null, null, null);
			}

			page++;
		}

	}

	private void downloadPage() {
		for (int p = 1; p <= mPageCount;) {
			if (mIsDownloadStopped) {
				break;
			}

			String fileName = mStorage.getCachePagePath(p);
			if (!FileCache.isExists(fileName)) {
				PageBitmapDownloadTask pbdt = new PageBitmapDownloadTask(this,
						mOpt, fileName, p, 0, mKey, mIsDrm);
				// Page images live in the book's "1/" folder as <page>.jpg, with the author string
				// appended.
				String comlete_url = mBookUrl + "1/" + p
						+ ".jpg" + mAuthorString;
				pbdt.setUri(comlete_url);
				httpDownloadManager.addTask(pbdt);

			} else {
				this.bitmapDownloaded(null, -1, -1);
			}

			p++;
		}
	}

	private void downloadDetailPage() {
		for (int p = 1; p <= mPageCount;) { // 页数循环
			if (mIsDownloadStopped) {
				break;
			}
			// Tiles form a three-column grid numbered from 1; for example i = 5 gives row 1 and
			// column 2, named x2y3.
			for (int i = 0; i < AppConstants.DETAIL_PAGE_COUNT_PER_PAGE;) { // 单页图片数量

				int row = i / 3;
				int cols = i % 3;
				String file_name = "x" + (row + 1)
						+ "y" + (cols + 1);

				// Detail tiles come from "3/g_<page>/" and are cached per page under the same tile
				// name.
				String comlete_url = mBookUrl + "3/g_" + p
						+ "/" + file_name + ".jpg"
						+ mAuthorString;
				// 单张图片本地缓存地址
				String fileName = mStorage.getCacheZoomPagePath(p, file_name
						+ ".jpg");

				if (!FileCache.isExists(fileName)) {
					DetailPageBitmapDownloadTask _task = new DetailPageBitmapDownloadTask(
							this, mOpt, fileName, p, i, 0, mKey, mIsDrm);
					_task.setUri(comlete_url);
					httpDownloadManager.addTask(_task);

				} else {
					this.detailBitmapDownloaded(null, -1, -1, -1);

				}
				i++;
			}
			p++;
		}

	}

	// high definition book zoom (detail page)
	private void downloadHDPage() {
		// Uses the grid computed in init; the stage chain calls this only when the product is
		// non-zero.
		int hdPagePerWidth = mHDDivPerPageArray[0];
		int hdPagePerHeight = mHDDivPerPageArray[1];

		int hdImageCount = hdPagePerHeight * hdPagePerWidth;

		if (hdImageCount == 0) {
			this.hdBitmapDownloaded(null, -1, -1, -1);
		}

		for (int p = 1; p <= mPageCount;) { // 页数循环

			if (mIsDownloadStopped) {
				break;
			}

			for (int i = 0; i < hdImageCount;) {
				// Row and column both divide by the height count, as the viewer names its tiles. With
				// width 3 and height 4, i runs 0..11, rows come out 0..2 and columns 0..3: x1y1 to x3y4.
				int row = i / hdPagePerHeight;
				int cols = i % hdPagePerHeight;

				String file_name = "x" + (row + 1)
						+ "y" + (cols + 1);

				// HD tiles come from "ipad/4/g_<page>/" and are cached apart from the detail
				// tiles.
				String comlete_url = mBookUrl + "ipad/4/g_" + p + "/"
						+ file_name + ".jpg" + mAuthorString;

				String fileName = mStorage.getCacheHDZoomPagePath(p, file_name
						+ ".jpg");

				if (!FileCache.isExists(fileName)) {
					HDPageBitmapDownloadTask _task = new HDPageBitmapDownloadTask(
							this, mOpt, fileName, p, i, 0, mKey, mIsDrm);
					_task.setUri(comlete_url);
					httpDownloadManager.addTask(_task);
				} else {
					this.hdBitmapDownloaded(null, -1, -1, -1);
				}

				i++;
			}

			p++;
		}

	}

	/**
	 * The cache path names here match the files downloadXmlFiles writes, and setInitialProgress
	 * and the system task read from these same paths.
	 */
	private final String getBookFilePath() {
		return mStorage.getCachePath("ibook.xml");
	}

	private final String getHDBookFilePath() {
		return mStorage.getCachePath("ibook_hd.xml");
	}

	private final String getLinkFilePath() {
		return mStorage.getCachePath("link.xml");
	}

	private final String getContentFilePath() {
		return mStorage.getCachePath("icontent.xml");
	}

	private final String getLinkFilePath(String bookId) {
		return mStorage.getCachePath("link.xml");
	}

	private final String getPageLinkFilePath() {
		return mStorage.getCachePath("pagelink.xml");
	}

	private final String getPagesFilePath() {
		return mStorage.getCachePath("pages.xml");
	}

	private final String getFileListLinkFilePath() {
		return mStorage.getCachePath("filelist.xml");
	}

	/**
	 * The caller sets the stored count here; it serves as the floor for the bar and for the save
	 * check.
	 */
	public void setDownloadedFileCountBeforeStarting(
			int downloadedFileCountBeforeStarting) {
		mDownloadedFileCountBeforeStarting = downloadedFileCountBeforeStarting;
	}

	public int getDownloadedFileCountBeforeStarting() {
		return mDownloadedFileCountBeforeStarting;
	}

	public boolean isReaded() {
		return isReaded;
	}

	/**
	 * Read in setInitialProgress, so it takes effect only when set before init.
	 */
	public void setReaded(boolean isReaded) {
		this.isReaded = isReaded;
	}

}
