/*
 * Fetches every media and HTML5 file that a book's XML indexes point to and caches it under
 * Storage paths, calling SystemFileDownloadable.systemFileDownloaded(true) once for each handled
 * entry and once more with the final result from onPostExecute. downloadSystemFiles runs four
 * phases in order: link targets from pagelink.xml (or link.xml when pagelink.xml has no entries),
 * page music from pages.xml, page movies from pages.xml, and, when isExistHtml5 finds a local
 * HTML5 link, the files listed in filelist.xml. A file is skipped when its cached copy has the
 * length the server reports, and deleted and fetched again when the length differs. setIsStop from
 * another thread ends the run at the next entry, and setContext must come before execution for
 * movie records to be written.
 */
package com.dalvivo.actibook.service.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.entity.FileList;
import com.dalvivo.actibook.entity.Link;
import com.dalvivo.actibook.entity.Page;
import com.dalvivo.actibook.entity.PageLink;
import com.dalvivo.actibook.model.PageModel;
import com.dalvivo.actibook.service.interfaces.SystemFileDownloadable;
import com.dalvivo.actibook.util.DebugUtil;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.JPEGFileCache;
import com.dalvivo.actibook.util.Storage;
import com.dalvivo.actibook.util.xmlparser.FileListXMLParser;
import com.dalvivo.actibook.util.xmlparser.LinkXMLParser;
import com.dalvivo.actibook.util.xmlparser.PageLinkXMLParser;
import com.dalvivo.actibook.util.xmlparser.PagesXMLParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads system files and saves to storage
 * <p>It downloads the linked files, page music, page movies and HTML5 files of a book and saves them to the specified location in storage.
 */
public class SystemFileDownloadTask extends AsyncTask<String, Integer, Boolean> {
	/**
	 * The activity that calls this task
	 */
	private SystemFileDownloadable mCaller;
	/**
	 * link.xml path for saving
	 */
	private String mLinkFilePath;
	/**
	 * pagelink.xml path for saving
	 */
	private String mPageLinkFilePath;
	/**
	 * pages.xml path for saving
	 */
	private String mPagesFilePath;
	/**
	 * filelist.xml path for saving
	 */
	private String mFileListFilePath;
	/**
	 * The URL of current book
	 */
	private String mBookUrl;
	/**
	 * The ID of current book
	 */
	private String mBookId;
	/**
	 * The CSID of current book
	 */
	private int mBookCsid;
	/**
	 * The storage path
	 */
	private Storage mStorage;
	/**
	 * The additional string of URL
	 */
	private String mAuthorString;
	/**
	 * The DRM key
	 */
	private String mKey;
	/**
	 * A flag which indicates download mode is ON
	 */
	private boolean mIsDownloadMode;
	/**
	 * The flag if current book is DRM or not
	 */
	private boolean mIsDrm;
	/**
	 * The variable that indicates if the stream downloading should continue. When true, stops to download the book stream.
	 */
	private volatile boolean mIsStop = false;
	/**
	 * Null unless setContext was called; without it, downloaded movies are still saved but their
	 * Page records are not updated.
	 */
	private Context mContext;
	private static final String TAG = "SystemFileDownloadTask";
	
	/**
	 * Constructs a SystemFileDownloadTask assigning variables.
	 *
	 * @param caller
	 * 			Caller activity.
	 * @param linkFilePath
	 * 			The locations where the link.xml file will be cached.
	 * @param pageLinkFilePath
	 * 			The locations where the pagelink.xml file will be cached.
	 * @param pagesFilePath
	 * 			The locations where the pages.xml file will be cached.
	 * @param fileListFilePath
	 * 			The locations where the filelist.xml file will be cached.
	 * @param bookUrl
	 * 			The string representing the base URL used to download the book resources.
	 * @param bookId
	 * 			The string representing the identification of the book.
	 * @param bookCsid
	 * 			The CSID of current book.
	 * @param storage
	 * 			The storage that saves each file of the book.
	 * @param authorString
	 * 			The authorized string represented as the extension of the book URL.
	 * @param key
	 * 			The key that identifies the book content and manages the digital rights of the file.
	 * @param isDownloadMode
	 * 			A flag indicating whether or not current method is being called by download mode.
	 * @param isDrm
	 * 			A flag indicating whether or not this task must considerer the digital rights of the file.
	 */
	public SystemFileDownloadTask(SystemFileDownloadable caller, String linkFilePath,String pageLinkFilePath,String pagesFilePath,String fileListFilePath,String bookUrl,String bookId, int bookCsid,Storage storage, String authorString,String key,boolean isDownloadMode,boolean isDrm) {
	    this.mCaller = caller;
	    this.mLinkFilePath = linkFilePath;
	    this.mPageLinkFilePath = pageLinkFilePath;
	    this.mPagesFilePath = pagesFilePath;
	    this.mFileListFilePath = fileListFilePath;
	    this.mBookUrl = bookUrl;
	    this.mBookId = bookId;
	    this.mBookCsid = bookCsid;
	    this.mStorage = storage;
	    this.mAuthorString = authorString;
	    this.mKey = key;
	    this.mIsDownloadMode = isDownloadMode;
	    this.mIsDrm = isDrm;
	}

	/**
	 * Sets a context. This context is used to update page info in the database while downloading movies.
	 */
	public void setContext(Context context){
		// Must be called before execute, since the worker thread reads this field during the movie
		// phase.
		this.mContext = context;
	}

	/**
	 * Analyzes input stream and processes as following.
	 * <p>Reads the XML data from link.xml, pagelink.xml and pages.xml,
	 * Deletes the cached file when it's file size is different from the actual one on the server
	 * Then downloads the specified data from Internet and saves it in storage.
	 * After each file, this method notifies the {@link SystemFileDownloadable} caller.
	 */
	public Boolean downloadSystemFiles(){
		String uri;
	    // One client serves every request of the link phase; the music, movie and HTML5 phases
	    // each create their own.
	    DefaultHttpClient hc = new DefaultHttpClient();

	    // Uses pagelink.xml first
	    // If it has no entries, uses link.xml instead
	    uri = new StringBuilder()
		    .append(mBookUrl)
		    .append("pagelink.xml")
		    .append(mAuthorString)
		    .toString();
	    
	    PageLinkXMLParser parser = new PageLinkXMLParser(uri);
	    // parse is given the cache path, key and DRM flag; a null or empty result sends the run to
	    // link.xml instead.
	    ArrayList<PageLink> links = parser.parse(mPageLinkFilePath, mKey, mIsDrm);


	    if (links != null && links.size() > 0) {
	    	Iterator<PageLink> i = links.iterator();
	    	while (i.hasNext()) {
	    		PageLink link = i.next();
	    		// The stop flag is checked once per entry, before its request, so this check does
	    		// not interrupt a file that is already being saved.
	    		if(mIsStop)
	    			return false;
	    		// Only kinds 3, 6, 7 and 9 are downloaded
	    		if(link.getKind() == AppConstants.LINK_SOUND || link.getKind() == AppConstants.LINK_VIDEO || link.getKind() == AppConstants.LINK_MULTI ||link.getKind() == AppConstants.LINK_PAGE_EMBEDVIDEO ){
	    			String outFilePath;
	    			// Sound files go to the shared system cache path; video, multi and embedded
	    			// video go to the per-book movie path built from the book id and CSID.
	    			if(link.getKind() == AppConstants.LINK_SOUND){
	    				outFilePath = this.mStorage.getCacheSystemPath(link.getUrl());
	    			}else{
	    				outFilePath = this.mStorage.getCacheMoviePath(this.mBookId, this.mBookCsid, link.getUrl());
	    			}
	    			HttpGet hg = new HttpGet(
						new StringBuilder()
							.append(mBookUrl)
							.append("system/")
							.append(link.getUrl())
							.append(mAuthorString)
							.toString()
		    		);

	    			HttpResponse res;

	    			try {
	    				res = hc.execute(hg);
						// A 404 still counts as a handled entry for the caller; the body is
						// consumed so the client's connection can be reused by the next request.
						if (HttpStatus.SC_NOT_FOUND == res.getStatusLine().getStatusCode()){
							// The file is missing on the server, skip it
							DebugUtil.e(TAG, "File Not Found!");
							mCaller.systemFileDownloaded(true);
							res.getEntity().consumeContent();
							continue;
						} 
						if(link.getKind() == AppConstants.LINK_SOUND || link.getKind() == AppConstants.LINK_VIDEO  || link.getKind() == AppConstants.LINK_PAGE_EMBEDVIDEO ){
							// For these kinds, existence is checked on outFilePath but the length
							// comes from the file at FileCache.replaceSystemFileName(outFilePath).
							// If the server reports 52000 bytes and that file has 52000, the entry
							// counts as done; 51000 instead makes deleteFile remove outFilePath
							// before the fresh download.
							if ( FileCache.isExists(outFilePath)
								    && res.getEntity().getContentLength() == new File(FileCache.replaceSystemFileName(outFilePath)).length()) {
								mCaller.systemFileDownloaded(true);
								res.getEntity().consumeContent();
								continue;
							} else {
								if (   FileCache.isExists(outFilePath) 
									&& res.getEntity().getContentLength() != new File(FileCache.replaceSystemFileName(outFilePath)).length()) {
								    // Updates book version and downloads new files
									deleteFile(outFilePath);
								}
							}
						}
						// For multi links, FileCache.multiIsExists decides existence instead of
						// isExists, and the same equal-length rule applies.
						if(link.getKind() == AppConstants.LINK_MULTI ){
							// Kind 7 is compared against the file at the output path itself
							if ( FileCache.multiIsExists(outFilePath)
								    && res.getEntity().getContentLength() == new File(outFilePath).length()) {
								mCaller.systemFileDownloaded(true);
								res.getEntity().consumeContent();
								continue;
							} else {
								if (   FileCache.multiIsExists(outFilePath) 
									&& res.getEntity().getContentLength() != new File(outFilePath).length()) {
								    // Updates book version and downloads new files
									deleteFile(outFilePath);
								}
							}
						}
				    	// Only a 200 response is saved and reported; the link kind is passed
				    	// through to saveInputStreamForLinkFile.
				    	if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						    InputStream is = res.getEntity().getContent();
						    FileCache.saveInputStreamForLinkFile(outFilePath, is,  mKey, this.mIsDrm,link.getKind());
				    		is.close();
				    		//generate thumbnail
				    		if(link.getKind() == AppConstants.LINK_PAGE_EMBEDVIDEO ){
								// The thumbnail paths come from the output path's last dot:
								// .../clip.mp4 gives .../clip.dat as the video source and
								// .../clip.jpg as the thumbnail.
								int pos = outFilePath.lastIndexOf('.');
								String fileNamePrefix = outFilePath.substring(0, pos);
								String videoFile = fileNamePrefix + ".dat";
								String outUrlName = fileNamePrefix + ".jpg";
								File outFile = new File(outUrlName);
							    Bitmap bm = null;
								// An existing .jpg is kept, so each thumbnail is made only once,
								// at MICRO_KIND size; a null bitmap from ThumbnailUtils leaves no
								// thumbnail and no error.
								if (!outFile.exists()) {
								    bm = ThumbnailUtils.createVideoThumbnail(videoFile, MediaStore.Video.Thumbnails.MICRO_KIND);
								    if(bm != null){
										boolean ret = JPEGFileCache.saveImage(outUrlName, bm,null,false);
										if(!ret){
											DebugUtil.e(TAG, "bitmap saved faild");
										}
								    }
								}
				    		}

							// Reported only after the save and the thumbnail step finished without
							// an IOException.
							mCaller.systemFileDownloaded(true);
				    	}
	    			} catch (ClientProtocolException e) {
					    // Any protocol or I/O error ends the whole run with false and skips all
					    // remaining phases, including page music and movies.
					    e.printStackTrace();
					    return false;
	    			} catch (IOException e) {
					    e.printStackTrace();
					    return false;
	    			}
	    		}
	    	}
	    	links.clear();
	    }else{
		    // Reached when pagelink.xml parsed to null or to no entries; link.xml then drives the
		    // same per-file steps, without the embedded video kind and without thumbnails.
		    String linkUri = new StringBuilder()
			    .append(mBookUrl)
			    .append("link.xml")
			    .append(mAuthorString)
			    .toString();
		    
		    LinkXMLParser linkParser = new LinkXMLParser(linkUri);
		    ArrayList<Link> linkList = linkParser.parse(mLinkFilePath, mKey, mIsDrm);
		    if (linkList != null && linkList.size() > 0) {
		    	Iterator<Link> i = linkList.iterator();
		    	while (i.hasNext()) {
		    		Link link = i.next();
		    		if(mIsStop)
		    			return false;
		    		// Only kinds 3, 6 and 7 are downloaded
		    		if(link.getKind() == AppConstants.LINK_SOUND || link.getKind() == AppConstants.LINK_VIDEO || link.getKind() == AppConstants.LINK_MULTI ){
		    			String outFilePath;
		    			if(link.getKind() == AppConstants.LINK_SOUND){
		    				outFilePath = this.mStorage.getCacheSystemPath(link.getUrl());
		    			}else{
		    				outFilePath = this.mStorage.getCacheMoviePath(this.mBookId, this.mBookCsid, link.getUrl());
		    			}
		    			HttpGet hg = new HttpGet(
							new StringBuilder()
								.append(mBookUrl)
								.append("system/")
								.append(link.getUrl())
								.append(mAuthorString)
								.toString()
			    		);

		    			HttpResponse res;

		    			try {
		    				res = hc.execute(hg);
							if (HttpStatus.SC_NOT_FOUND == res.getStatusLine().getStatusCode()){
								// The file is missing on the server, skip it
								DebugUtil.e(TAG, "File Not Found!");
								mCaller.systemFileDownloaded(true);
								res.getEntity().consumeContent();
								continue;
							} 
							if(link.getKind() == AppConstants.LINK_SOUND || link.getKind() == AppConstants.LINK_VIDEO){
								if ( FileCache.isExists(outFilePath)
									    && res.getEntity().getContentLength() == new File(FileCache.replaceSystemFileName(outFilePath)).length()) {
									mCaller.systemFileDownloaded(true);
									res.getEntity().consumeContent();
									continue;
								} else {
									if (   FileCache.isExists(outFilePath) 
										&& res.getEntity().getContentLength() != new File(FileCache.replaceSystemFileName(outFilePath)).length()) {
									    // Updates book version and downloads new files
										deleteFile(outFilePath);
									}
								}
							}
							if(link.getKind() == AppConstants.LINK_MULTI ){
								// Kind 7 is compared against the file at the output path itself
							    if ( FileCache.multiIsExists(outFilePath)
									    && res.getEntity().getContentLength() == new File(outFilePath).length()) {
									mCaller.systemFileDownloaded(true);
									res.getEntity().consumeContent();
									continue;
								} else {
									if (   FileCache.multiIsExists(outFilePath) 
										&& res.getEntity().getContentLength() != new File(outFilePath).length()) {
									    // Updates book version and downloads new files
										deleteFile(outFilePath);
									}
								}
							}
					    	if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							    InputStream is = res.getEntity().getContent();
							    FileCache.saveInputStreamForLinkFile(outFilePath, is,  mKey, this.mIsDrm,link.getKind());
					    		is.close();

					    		mCaller.systemFileDownloaded(true);
					    	}
		    			} catch (ClientProtocolException e) {
						    e.printStackTrace();
						    return false;
		    			} catch (IOException e) {
						    e.printStackTrace();
						    return false;
		    			}
		    		}
		    	}
		    	linkList.clear();
		    }
	    }

		// Downloads page music
		PagesXMLParser pagesParser = new PagesXMLParser(mBookUrl + "pages.xml" + mAuthorString);
		
		// pages.xml is parsed here for music and parsed again below for movies, each pass with its
		// own HTTP client.
		ArrayList<Page> pages = pagesParser.parse(mPagesFilePath,  mKey, mIsDrm);
		
		hc = new DefaultHttpClient();
		if (pages != null && pages.size() > 0) {
			Iterator<Page> i = pages.iterator();
			while (i.hasNext()) {
				Page page = i.next();
				if(this.mIsStop)
					return false;
				// Outside download mode this loop and the movie loop only check the stop flag and
				// fetch nothing.
				if(this.mIsDownloadMode){
					// Pages with a null or empty music name are skipped without a callback.
					if (page.getMusic() != null && !page.getMusic().equals("")) {
					    // The music path comes from getCacheSystemPath on the file name, the same
					    // path PageMusicDownloadTask checks, so a file saved by either one is
					    // found by the other.
					    String outFilePath = mStorage.getCacheSystemPath(page.getMusic());
						HttpGet hg = new HttpGet(
							new StringBuilder()
						    .append(mBookUrl)
						    .append("system")
						    .append("/")
						    .append(page.getMusic())
						    .append(mAuthorString)
						    .toString()
			    		);

						HttpResponse res;

		    			try {
		    				res = hc.execute(hg);
							if (HttpStatus.SC_NOT_FOUND == res.getStatusLine().getStatusCode()){
								// The file is missing on the server, skip it
								Log.e(TAG, "File Not Found!");
								mCaller.systemFileDownloaded(true);
								res.getEntity().consumeContent();
								continue;
							}
							if ( FileCache.isExists(outFilePath)
								    && res.getEntity().getContentLength() == new File(FileCache.replaceSystemFileName(outFilePath)).length()) {
								mCaller.systemFileDownloaded(true);
								res.getEntity().consumeContent();
								continue;
							} else {
								if (   FileCache.isExists(outFilePath) 
									&& res.getEntity().getContentLength() != new File(FileCache.replaceSystemFileName(outFilePath)).length()) {
								   // Updates book version and downloads new files
									deleteFile(outFilePath);
								}
							}
							if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								InputStream is = res.getEntity().getContent();
								FileCache.saveInputStream(outFilePath, is,  mKey, this.mIsDrm);
								is.close();
								mCaller.systemFileDownloaded(true);
						    }
		    			} catch (ClientProtocolException e) {
						    e.printStackTrace();
						    return false;
		    			} catch (IOException e) {
						    e.printStackTrace();
						    return false;
		    			}
					}
				}
			}
			pages.clear();
		}

		// Downloads page movies
		pagesParser = new PagesXMLParser(mBookUrl + "pages.xml" + mAuthorString);
	
		
		pages = pagesParser.parse(mPagesFilePath,  mKey, mIsDrm);
		
		hc = new DefaultHttpClient();
		
		if (pages != null && pages.size() > 0) {
			Iterator<Page> i = pages.iterator();
			while (i.hasNext()) {
				Page page = i.next();
				if(this.mIsStop)
					return false;
				if(this.mIsDownloadMode){
					if (page.getMovie() != null && !page.getMovie().equals("")) {
						// Page movies share the per-book movie path with the video links of the
						// first phase.
						String outFilePath = mStorage.getCacheMoviePath(this.mBookId, this.mBookCsid, page.getMovie());
						HttpGet hg = new HttpGet(
								new StringBuilder()
									.append(mBookUrl)
									.append("system")
									.append("/")
									.append(page.getMovie())
									.append(mAuthorString)
									.toString()
			    			);
		
						HttpResponse res;
	
						try {
		    				res = hc.execute(hg);
							if (HttpStatus.SC_NOT_FOUND == res.getStatusLine().getStatusCode()){
								// The file is missing on the server, skip it
								Log.e(TAG, "File Not Found!");
								mCaller.systemFileDownloaded(true);
								res.getEntity().consumeContent();
								continue;
							}
							if ( FileCache.isExists(outFilePath)
								    && res.getEntity().getContentLength() == new File(FileCache.replaceSystemFileName(outFilePath)).length()) {
								mCaller.systemFileDownloaded(true);
								res.getEntity().consumeContent();
								continue;
						    } else {
								if (   FileCache.isExists(outFilePath) 
									&& res.getEntity().getContentLength() != new File(FileCache.replaceSystemFileName(outFilePath)).length()) {
								   // Updates book version and downloads new files
									deleteFile(outFilePath);
								}
							}
						    if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								InputStream is = res.getEntity().getContent();
								// The page records its video only once the whole file is saved.
								if (FileCache.saveVideoInputStream(this, outFilePath, is,  mKey, this.mIsDrm) && this.mContext!=null) {
									// Runs only when saveVideoInputStream, which receives this
									// task, returns true and a context is set; the PageModel is
									// opened for each saved movie and closed after the update, and
									// the stored size is the server's Content-Length as a decimal
									// string, so 1048576 becomes "1048576".
									PageModel pageModel = PageModel.getInstance(mContext);
									page.setBookID(this.mBookId);
									page.setDownloadVideo(true);
									page.setMovieSize(res.getEntity().getContentLength()+"");
									pageModel.insertOrUpdatePage(page);
									pageModel.close();	
								}
								is.close();
								// The callback follows whether or not the page record was updated.
								mCaller.systemFileDownloaded(true);
						    }
						} catch (ClientProtocolException e) {
						    e.printStackTrace();
						    return false;
						} catch (IOException e) {
						    e.printStackTrace();
						    return false;
						}
					}
				}
			}
			pages.clear();
		}
	    // Downloads the files listed in filelist.xml
	    if(isExistHtml5()){
	   
		    // Reached only when isExistHtml5 finds a LINK_LOCAL_HTML5 entry; filelist.xml is then
		    // parsed from its cache path and its entries downloaded.
		    String fileListUri = new StringBuilder()
		    .append(mBookUrl)
		    .append("filelist.xml")
		    .append(mAuthorString)
		    .toString();
	    	FileListXMLParser fileListparser = new FileListXMLParser(fileListUri);
		    ArrayList<FileList> fileListlinks = fileListparser.parse(mFileListFilePath, mKey, mIsDrm);
		    
		    downLoadFileListFile(fileListlinks);
	    }
	    return true;
	}
	
	/**
	 * Delete cached file before downloading if its file 
	 * size is different from the actual one on the server
	 */
	public void deleteFile(String outFilePath){
		try{
		    File outFile = new File(outFilePath);
		    // File.delete reports failure by returning false, which is not checked here; only
		    // exceptions are printed, and the download goes on either way.
		    outFile.delete();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Calls {@link #downloadSystemFiles()} method and executes this task
	 * 
	 * @see #downloadSystemFiles()
	 */
	@Override
	protected Boolean doInBackground(String... params) {
		return downloadSystemFiles();
	}

	/**
	 * Passes the result to the caller.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		// This final call carries the overall result after all the per-file true calls, so the
		// caller gets one more call than the number of handled files.
		mCaller.systemFileDownloaded(result);
	}

	/**
	 * Sets the value of the {@link SystemFileDownloadTask#mIsStop} variable.
	 * True indicates that the background task must stop the processing.
	 * 
	 * @param flag
	 * 			The boolean value that indicate to the task if the processing should stop or not.
	 */
	public void setIsStop(boolean flag) {
		// Written from another thread and read by the worker before each entry; the field is
		// volatile so the worker sees the change without other synchronization.
		this.mIsStop = flag;
	}

	/**
	 * Gets if this task will stop the execution.
	 * 
	 * @return True if the execution is set to stop and false if not.
	 * 
	 * @see #mIsStop
	 */
	public boolean ismIsStop(){
		return this.mIsStop;
	}
	

	/**
	 * Downloads every filelist.xml entry into the local HTML5 folder with the same 404 handling
	 * and size check as the other phases, returning false when stopped or on a protocol or I/O
	 * error and true once the list is done.
	 */
	public Boolean downLoadFileListFile(ArrayList<FileList> fileListlinks){
	    
		DefaultHttpClient hc = new DefaultHttpClient();
		String httpPath = "";
		// htmlPath carries over between entries: an entry with no folder name uses the folder of
		// the last entry that had one, and it stays empty until such an entry appears.
		String htmlPath = "";
		for (FileList fileList : fileListlinks) {
			if(fileList.getFoldername()!= null && !fileList.getFoldername().equals("") ){
				htmlPath = this.mStorage.getCacheLocalHtml5Path(this.mBookId, this.mBookCsid , fileList.getFoldername());
			}
			
			if(this.mIsStop)
				return false;
			if(this.mIsDownloadMode){
				if (fileList.getFile() != null && !fileList.getFile().equals("")) {
					// The containment check runs before any folder is prepared or any request is
					// made; a rejected entry still gets a true callback so the caller's count
					// advances.
					if (!isInsideFolder(htmlPath, fileList.getFile())) {
						// The file would be placed outside the HTML5 folder, skip it
						DebugUtil.e(TAG, "Invalid file path!");
						mCaller.systemFileDownloaded(true);
						continue;
					}
					// creatFilePath prepares the intermediate folders and returns htmlPath joined
					// with the relative file path.
					String outFilePath = creatFilePath(htmlPath, fileList.getFile());
					httpPath = new StringBuilder()
						.append(mBookUrl)
						.append("system").append("/")
						.append(fileList.getFoldername())
						.append("/").append(fileList.getFile())
						.append(mAuthorString)
						.toString();
					HttpGet hg = new HttpGet(
							httpPath
    			);
	
					HttpResponse res;
	
					try {
	    				res = hc.execute(hg);
						if (HttpStatus.SC_NOT_FOUND == res.getStatusLine().getStatusCode()){
							// The file is missing on the server, skip it
							mCaller.systemFileDownloaded(true);
							res.getEntity().consumeContent();
							continue;
						}
						if ( FileCache.isExists(outFilePath)
							    && res.getEntity().getContentLength() == new File(FileCache.replaceSystemFileName(outFilePath)).length()) {
							mCaller.systemFileDownloaded(true);
							res.getEntity().consumeContent();
							continue;
					    } else {
							if (   FileCache.isExists(outFilePath) 
								&& res.getEntity().getContentLength() != new File(FileCache.replaceSystemFileName(outFilePath)).length()) {
							   // Updates book version and downloads new files
								deleteFile(outFilePath);
							}
						}
				    
				    if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						
						InputStream is = res.getEntity().getContent();
						// HTML5 files are always saved with the DRM flag false, whatever mIsDrm
						// holds.
						FileCache.saveInputStreamForLocalHtml5(outFilePath,is, mKey, false);
						is.close();
					
							
						mCaller.systemFileDownloaded(true);
				    }
					} catch (ClientProtocolException e) {
					    e.printStackTrace();
					    return false;
					} catch (IOException e) {
					   
					    // Here an IOException returns false without printing a trace, unlike the
					    // other phases.
					    return false;
					}
				}
			}
			
		}
		fileListlinks.clear();
	    return true;
	}
	
	
	/**
	 * Check if the book includes an HTML5
	 */
	public Boolean isExistHtml5(){
		String uri;
	    uri = new StringBuilder()
		    .append(mBookUrl)
		    .append("pagelink.xml")
		    .append(mAuthorString)
		    .toString();
	    
	    PageLinkXMLParser parser = new PageLinkXMLParser(uri);
	    
	    // pagelink.xml is parsed again from its cache path; a null result returns false at once
	    // without consulting link.xml, while an empty list falls through to link.xml.
	    ArrayList<PageLink> pageLinks = parser.parse(mPageLinkFilePath, mKey, mIsDrm);
	    
	    
	    if(pageLinks == null){
	    	return false;
	    }
	    
	    if (pageLinks.size() > 0) {
	    	Iterator<PageLink> i = pageLinks.iterator();
	    	while (i.hasNext()) {
	    		PageLink link = i.next();
		    	// The first LINK_LOCAL_HTML5 entry ends the search with true.
		    	if (link.getKind() == AppConstants.LINK_LOCAL_HTML5) {
		    		return true;
		    	}
	    	}
	    }else{
		    uri = new StringBuilder()
			    .append(mBookUrl)
			    .append("link.xml")
			    .append(mAuthorString)
			    .toString();
		     
		     LinkXMLParser linkParser = new LinkXMLParser(uri);
		     
		     ArrayList<Link> links = linkParser.parse(mLinkFilePath, mKey, mIsDrm);
		    
		     if (links != null) {
			     Iterator<Link> i = links.iterator();
			    	while (i.hasNext()) {
			    		Link link  = i.next();
			    		if (link.getKind() == AppConstants.LINK_LOCAL_HTML5) {
				    		return true;
				    	}
			    	}
		     }
	    }
	    return false;
	}
	
	/**
	 * Checks that the given relative path, joined to the base folder, stays inside that folder.
	 */
	private static boolean isInsideFolder(String baseFolder, String relativePath) {
		try {
			// Both paths are made canonical, which resolves . and .. segments, and the target must
			// start with the base plus a separator. With base /data/b, x/y.js gives /data/b/x/y.js
			// and passes, ../c.js gives /data/c.js and fails, and the separator keeps /data/bc
			// from passing as inside /data/b. An empty base is treated as the root folder.
			String base = new File(baseFolder.length() == 0 ? "/" : baseFolder).getCanonicalPath();
			String target = new File(baseFolder + "/" + relativePath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so the entry is skipped.
			return false;
		}
	}

	/**
	 * Prepares the cache folder for each intermediate element of the file's path
	 * and returns the output path of the file.
	 */
	public String creatFilePath(String baseHtmlPath,String fileListPath){
		String htmlPath = baseHtmlPath;
		// For css/img/a.png, split gives css, img and a.png; the loop visits css and img, passing
		// base/css and then that result plus /img to getCacheLocalHtml5OtherFilePath, and each
		// result feeds the next step. A path without '/' skips the loop.
		if(fileListPath.contains("/")){
			
			for(int i =0;i < fileListPath.split("/").length - 1;i++){
				htmlPath = htmlPath + "/" + fileListPath.split("/")[i];
				htmlPath = mStorage.getCacheLocalHtml5OtherFilePath(htmlPath);
			}
		}
		// The returned path is built from baseHtmlPath and the relative path alone, not from the
		// values the loop produced, so base and css/img/a.png give base/css/img/a.png.
		return baseHtmlPath +"/" + fileListPath;
	}
	
}
