/*
 * Finds, in the text XML of one page, every text entry that contains a search word, and hands the
 * matches to TextSearchActivity.showResult. doInBackground makes sure the page XML is in the
 * cache, downloading it first when it is absent, then parses that file with the DRM key and keeps
 * the entries whose text contains the word. A static counter covers the time from doInBackground
 * to onPostExecute, and isAvailable compares it with MAX_TASK_NUMBER so callers can limit how many
 * searches run at once. isTask reports the same interval for a single instance.
 */
package com.dalvivo.actibook.service.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.dalvivo.actibook.entity.Text;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.xmlparser.TextXMLParser;
import com.dalvivo.actibook.viewer.search.TextSearchActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Searches a specific word from the text XML of a page
 */
public class SearchTask extends AsyncTask<Context, Void, ArrayList<Text>> {
	
	/**
	 * The TextSearchActivity that calls this task
	 */
	private TextSearchActivity	mContext;
	
	/**
	 * The ArrayList of texts on a page
	 */
	private ArrayList<Text>		texts;
	
	/**
	 * The path of text XML cache file
	 */
	private String 				mCacheFilePath;
	
	/**
	 * The URL to access text XML on server
	 */
	private String				mBookUrl;
	
	/**
	 * The additional String of URL to access book on server
	 */
	private String				mAuthorString;
	
	/**
	 * The DRM key
	 */
	private String              mKey; 
	
	/**
	 * The keyword of search
	 */
	private String				mSearchWord;
	
	/**
	 * The page number to search
	 */
	private int					mPageNo;
	
	private boolean             mIsDrm; 
	
	/**
	 * The number of search tasks currently running in this application. SearchTaskManager's worker
	 * reads it while the tasks change it from their background thread and the UI thread, so it is
	 * read and changed atomically.
	 */
	private static final AtomicInteger mActiveTaskNumber = new AtomicInteger();
	/**
	 * With a limit of 0, isAvailable is true only while no search is counted: a count of 0 gives 0
	 * <= 0, true; a count of 1 gives false.
	 */
	private static final int MAX_TASK_NUMBER = 0;
	
	/**
	 * Indicates whether this task is running or not.
	 * <P>The default value is false. It is set to true when the task starts and back to false when it finishes.
	 */
	private boolean isTask = false;
	
	/**
	 * Indicates if it is possible to run new tasks to search.
	 *
	 * @return True if no more than the maximum number of tasks are running and
	 * 				false if not.
	 *
	 * @see SearchTask#MAX_TASK_NUMBER
	 */
	public static Boolean isAvailable(){
		return ( mActiveTaskNumber.get()<=MAX_TASK_NUMBER )? true : false;
	}
	
	/**
	 * Constructs a SearchTask assigning variables.
	 *
	 * @param context
	 * 		Caller activity.
	 * @param cacheFilePath
	 * 		The locations where the text XML file will be cached.
	 * @param bookId
	 * 		The string representing the identification of the book.
	 * @param bookUrl
	 * 		The string representing the base URL used to download the book resources.
	 * @param authorString
	 * 		The authorized string represented as the extension of the book URL.
	 * @param key
	 * 		The key that identifies the book content and manages the digital rights of the file.
	 * @param searchWord
	 * 		The searched word by user.
	 * @param pageNo
	 * 		The number of page to search a word.
	 * @param isDrm
	 * 		A flag indicating whether or not this task must considerer the digital rights of the file.
	 */
	public SearchTask( TextSearchActivity context, String cacheFilePath, String bookId, String bookUrl, String authorString, String key, String searchWord, int pageNo, boolean isDrm ){
		mContext		= context;
		mCacheFilePath	= cacheFilePath;
		mBookUrl		= bookUrl;
		mAuthorString	= authorString;
		mKey            = key;
		mSearchWord		= searchWord;
		mPageNo			= pageNo;
		mIsDrm          = isDrm;
	}
	
	/**
	 * Searches a word from the text XML of a page
	 * <P>Lists up the texts of the page containing the search word and sets the page number on each of them.
	 *
	 * @see TextXMLParser
	 */
	@Override
	protected ArrayList<Text> doInBackground(Context... params) {
		
		/*
		 *  Flag the task as running
		 *  Increment number of tasks running for this application.
		 */
		isTask = true;
		// From here until onPostExecute lowers the count, isAvailable returns false for every
		// caller.
		mActiveTaskNumber.incrementAndGet();

		//Gets input stream
		String url = new StringBuilder()
					.append(mBookUrl)
					.append("text/")
					.append(mPageNo)
					.append(".xml")
					.append(mAuthorString)
					.toString();

        //If the xml file is not in cache, downloads from server
        if(!FileCache.isExists(mCacheFilePath)){
            // The page XML URL is <bookUrl>text/<pageNo>.xml<authorString>, so page 12 gives
            // text/12.xml; it is fetched only when the cache path does not exist yet, so an
            // existing cached file is reused as it is.
            FileCache.saveXMLFile(mCacheFilePath, url,  mKey, mIsDrm);
        }

		// parse is given the cache path filled above, together with the key and DRM flag.
		TextXMLParser textParser = new TextXMLParser(url);
		texts = textParser.parse(mCacheFilePath,  mKey, mIsDrm);

		//Compare text with the searchword
		ArrayList<Text> resultTexts = new ArrayList<Text>();

		// A null parse result yields an empty list rather than null, so showResult always receives
		// a list.
		if (texts != null){
			for (int i=0; i<texts.size() ; i++) {
				// Every parsed entry gets the page number, not only the matches; the result list
				// holds the same objects that texts holds.
				texts.get(i).setPageNum(mPageNo);
				// The match is a case-sensitive substring test; an empty search word matches every
				// entry, because indexOf of an empty string returns 0.
				if (texts.get(i).getText().indexOf(mSearchWord) != -1) {
					resultTexts.add(texts.get(i));
				}
			}
			return resultTexts;
		}else{
			return resultTexts;
		}
	}

	/**
	 * Updates search screen.
	 * <P>Passes the result list to the caller activity.
	 *
	 * @see TextSearchActivity#showResult(ArrayList)
	 */
	@Override
    protected void onPostExecute(ArrayList<Text> result) {
		//Showing result
		mActiveTaskNumber.decrementAndGet();
		// The count is lowered before this call, so a new search started from showResult already
		// finds isAvailable true.
		mContext.showResult(result);
		isTask = false;
    }
	
	/**
	 * Indicates if this task is running or not.
	 *
	 * @return True if this task is running and false if not.
	 */
	public boolean isTask(){
		return isTask;
	}
}
