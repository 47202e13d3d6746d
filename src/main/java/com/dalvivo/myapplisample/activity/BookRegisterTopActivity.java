/*
 * Shows a web page inside the app and turns book links clicked on that page into registered books
 * that open in the viewer. onCreate picks one of two layouts from a string resource and installs a
 * WebViewClient whose shouldOverrideUrlLoading does the main work. It reads the link's query
 * values into fields, matches them against stored history books, moves an old cache when needed,
 * checks the book with the server, reloads and parses ibook.xml, and ends in a dialog or a viewer
 * intent. Results come back through onActivityResult, which goes on to
 * showReadingModeSelectDialog, saves the history record and starts the Viewer. The isChecking flag
 * blocks a second link until the current one's dialog resets it.
 */
package com.dalvivo.myapplisample.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvivo.actibook.activity.ActiBookBaseActivity;
import com.dalvivo.actibook.api.Viewer;
import com.dalvivo.actibook.api.exception.Viewer_Exception;
import com.dalvivo.actibook.client.BookClient;
import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.entity.Book;
import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.model.HistoryBookModel;
import com.dalvivo.actibook.service.DownloadHelper;
import com.dalvivo.actibook.util.BookReloadConfirmable;
import com.dalvivo.actibook.util.BookReloadResult;
import com.dalvivo.actibook.util.BookUtil;
import com.dalvivo.actibook.util.DeviceUtil;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.FileUtil;
import com.dalvivo.actibook.util.NetworkUtil;
import com.dalvivo.actibook.util.Storage;
import com.dalvivo.actibook.util.TimeUtil;
import com.dalvivo.actibook.util.UrlUtil;
import com.dalvivo.actibook.util.WindowUtil;
import com.dalvivo.actibook.util.xmlparser.BookXMLParser;
import com.dalvivo.actibook.viewer.constants.ViewerConstants;
import com.dalvivo.myapplisample.MyApplication;
import com.dalvivo.myapplisample.activity.bookshelf.BookShelfActivity;
import com.dalvivo.myapplisample.shelf.constants.ShelfConstants;
import com.dalvivo.myapplisample.view.CustomWebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.gallavo.R;

/**
 * Implements BookReloadConfirmable so that BookUtil.showReloadConfirmDialog can hand control back
 * through BookReloadConfirmed once the user confirms a reload.
 */
public class BookRegisterTopActivity extends ActiBookBaseActivity implements BookReloadConfirmable
{
    /**
     * Sent as the device argument on each BookClient.checkContentsResult call, in both
     * WebViewClient handlers.
     */
    private static final String ANDROID_DEVICE = "1";

    /**
     * History record that the reading-mode, no-cache, download and viewer steps work on.
     * onActivityResult and showReadingModeSelectDialog fill it from the returned intent's book_id
     * and book_csid. BookReloadConfirmed reuses whatever it already holds.
     */
    private HistoryBook mHistoryBookForReloadConfirmed;

    /**
     * The device id, set near the end of onCreate. It is the key passed to saveXMLFile, reloadBook
     * and BookXMLParser.parse. Links are handled only after onCreate returns, so it is always set
     * by the time a handler reads it.
     */
    private String mKey;
    private String mUserID;
    private String mUserGroupID;
    /**
     * Book base URL. It comes either from the link's decoded urlprm value or from the server's
     * answer to checkContentsResult, and "ibook.xml" plus mAuthorString is appended to it when the
     * XML is fetched.
     */
    private String mBookUrl;
    private String mBookId;
    /**
     * Content server selector taken from the link's csid value. It falls back to 1 when csid is
     * missing or empty, and it decides which login URL resource the server check uses.
     */
    private int mBookCsid;
    private String mPassWord;
    /**
     * Set in onStart. Holds the is_sd_card, is_rich and is_spread booleans that the link handler,
     * transitionToViewer and registHistoryBook read.
     */
    private SharedPreferences mSharedPreferences;
    private HistoryBookModel mHistoryBookModel;
    private CustomWebView mWebView;
    private static String lastWebUrl = "";
    /**
     * Filled from the link_or_idpw resource in onCreate. The value "link" selects the shop layout
     * with back, forward, refresh and home buttons; any other value selects the ID/password
     * layout.
     */
    private static String LINK_IDPW = "";

    /**
     * Storage for the current book's cache directory. It is replaced several times while a link is
     * handled, and getBookFilePath always reads whichever instance is current, so each
     * reassignment changes where ibook.xml is read and written.
     */
    private Storage mStorage;

    /**
     * Books parsed from ibook.xml. The list is also stored in the application's book list map
     * under mBookId, and its first entry becomes mBook.
     */
    private ArrayList<Book> mBooks;
    private Book mBook;
    private int mPageNo = 0;
    private String mAuthorString = "";
    /**
     * Starts true and is set to false when the link's decoded urlprm value is non-null. That
     * switches history matching from id, password and csid to book URL, and skips the registration
     * count.
     */
    private boolean mIsContentsBook = true;
    private boolean mIsChangeViewPage = false;
    private String mSearchWord = "";
    public final static String EXTRA_URL = "url";
    public final static String EXTRA_TITLE = "title";
    public final static String EXTRA_SEARCH_WORD = "searchWord";
    public final static String EXTRA_PAGE_NO = "pageNo";

    /**
     * Minimum vertical scroll step, from ViewConfiguration, before a scroll event shows or hides
     * the footer bar.
     */
    private int touchSlop;
    /**
     * DRM flag for the current link. It is true when the book has no history record and otherwise
     * copies the record's flag; it is passed to saveXMLFile and BookXMLParser.parse.
     */
    private boolean isDrm;
    /**
     * Set when a link starts being handled, so any further book link is swallowed until the user
     * answers a dialog or the contents-reload branch clears it.
     */
    private boolean isChecking = false;

    /**
     * Created and registered in onResume, then unregistered and set to null in onPause, so each
     * resume uses a fresh receiver.
     */
    private BroadcastReceiver mConnectivityReceiver = null;
    /**
     * Starts true. onCreate sets it false when there is no active network, and after that the
     * connectivity receiver keeps it current. It decides whether mailto:, tel: and app-scheme
     * links open externally.
     */
    private boolean mIsConnected = true;

    /**
     * Footer bar that the scroll listener slides in and out.
     */
    private LinearLayout mWebViewBar;

    /**
     * Application object whose getBookListMap caches parsed book lists for other screens.
     */
    private MyApplication appApplication;
    /**
     * Activity reference used by the anonymous WebViewClient, where this would mean the client.
     */
    private Activity context = this;
    private boolean isShowBar = true;

    /**
     * Sets up the activity in three steps: choose the layout, attach a WebViewClient that handles
     * book links, then apply the shared WebView settings and load the start URL. mKey and the
     * WebView settings come after the client is installed; that is safe because the client's
     * methods run only once pages load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, which both layout branches call; Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        appApplication = (MyApplication) getApplication();

        // Stored in a static field before branching, so every instance of this activity sees the
        // value from the latest onCreate.
        LINK_IDPW = getString(R.string.link_or_idpw);

        // "link" layout. It has history buttons, so its client also updates them in
        // onPageFinished.
        if(LINK_IDPW.equals("link")){
            setContentView(R.layout.bookregist);
            mWebView = (CustomWebView) findViewById(R.id.webview);

            // Declared final so the click listeners and the WebViewClient below can capture them
            // and change their images.
            final ImageView historyback = (ImageView) findViewById(R.id.historyback);
            final ImageView historynext = (ImageView) findViewById(R.id.historynext);

            // Goes back when history allows and otherwise shows the disabled back image. It then
            // sets the forward image from canGoForward. onPageFinished sets both images again once
            // the page finishes loading.
            historyback.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if(mWebView.canGoBack()){
                        mWebView.goBack();
                    } else {
                        historyback.setBackgroundResource(R.drawable.historyback_disabled);
                    }
                    if(!mWebView.canGoForward()){
                        historynext.setBackgroundResource(R.drawable.historynext_disable);
                    } else {
                        historynext.setBackgroundResource(R.xml.historynextmyappli);
                    }
                }
            });
            // Mirror of the back handler: goes forward when it can, greys out forward when it
            // cannot, then sets the back image from canGoBack.
            historynext.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if(mWebView.canGoForward()){
                        mWebView.goForward();
                    } else {
                        historynext.setBackgroundResource(R.drawable.historynext_disable);
                    }
                    if(!mWebView.canGoBack()){
                        historyback.setBackgroundResource(R.drawable.historyback_disabled);
                    } else {
                        historyback.setBackgroundResource(R.xml.historybackmyappli);
                    }
                }
            });


            // Client for the link layout. Besides handling links it keeps lastWebUrl current and
            // keeps the two history images in step with the WebView's history.
            mWebView.setWebViewClient(new WebViewClient()
            {

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (url.indexOf("http") == 0) {
                        lastWebUrl = url;
                    }
                }

                // Runs once a page is done loading. Both images are set from canGoBack and
                // canGoForward, which covers navigation started by the page itself as well as by
                // the buttons.
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if(!mWebView.canGoForward()){
                        historynext.setBackgroundResource(R.drawable.historynext_disable);
                    } else {
                        historynext.setBackgroundResource(R.xml.historynextmyappli);
                    }
                    if(!mWebView.canGoBack()){
                        historyback.setBackgroundResource(R.drawable.historyback_disabled);
                    } else {
                        historyback.setBackgroundResource(R.xml.historybackmyappli);
                    }
                }

                // Returning true stops the WebView from loading the URL itself. The two return_
                // URLs close this screen, book links are handled in place, and mailto:, tel: and
                // app-scheme links go to an external intent. Any other URL returns false and loads
                // normally.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {

                    // Stays false for ordinary web URLs, which the WebView then loads itself.
                    boolean isOverrideUrl = false;

                    if (url.equals(getString(R.string.scheme) + ":///return_add_book")) {
                        finish();
                        isOverrideUrl = true;
                    } else if (url.equals(getString(R.string.scheme) + ":///return_set")) {
                        // Opens settings and finishes this screen. Request code 0 is used, but the
                        // result cannot reach this activity once it has finished.
                        Intent intent = new Intent(getApplicationContext(), ConfigActivity.class);
                        startActivityForResult(intent, 0);
                        finish();
                        isOverrideUrl = true;
                    } else if (url.startsWith("actibook:") && url.indexOf("urlprm") == -1) {

                        // Only the first book link is handled. While isChecking is true, later
                        // links skip this block and are still swallowed by isOverrideUrl = true
                        // further down.
                        if (!isChecking) {
                            isChecking = true;
                            // A non-null decoded urlprm marks a URL-direct book, which is matched
                            // by URL instead of by id and password.
                            mBookUrl = UrlUtil.decodeUrl(Uri.parse(url).getQueryParameter("urlprm"));
                            if (mBookUrl != null) {
                                mIsContentsBook = false;
                            }
                            String data = Uri.parse(url).toString();
                            String scheme = Uri.parse(url).getScheme();
                            Uri urls = Uri.parse(data.replace(scheme + ":///", "http://?"));
                            // toString() is called on the result, so the link must carry bid, and
                            // pwd below as well. Surrounding spaces are trimmed.
                            mBookId = urls.getQueryParameter("bid").toString().trim();
                            String csid = urls.getQueryParameter("csid");
                            // An empty or missing csid gives 1, and "3" gives 3. A value that is
                            // present must be numeric, because Integer.valueOf is not guarded
                            // here.
                            if (csid != null && !"".equals(csid)) {
                                mBookCsid = Integer.valueOf(csid);
                            } else {
                                mBookCsid = 1;
                            }
                            mPassWord = urls.getQueryParameter("pwd").toString().trim();
                            mUserID = urls.getQueryParameter("uid");
                            mUserGroupID = urls.getQueryParameter("gid");
                            // Page number and search word are reset on every link so values from
                            // an earlier link do not carry over. A non-numeric pageno such as "x"
                            // logs the exception and leaves 0.
                            mPageNo = 0;
                            mSearchWord = "";
                            if (urls.getQueryParameter("pageno") != null) {
                                try {
                                    mPageNo = Integer.valueOf(urls.getQueryParameter("pageno"));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                            }
                            if (urls.getQueryParameter("keyword") != null) {
                                mSearchWord = Uri.decode(urls.getQueryParameter("keyword"));
                            }
                            // Extra string built from the parsed query. It is appended after
                            // "ibook.xml" when the XML URL is built, and is saved in the history
                            // record.
                            mAuthorString = BookUtil.initAuthorString(urls);
                            // First storage guess, built from the link's own id and csid. The
                            // history loop below may replace it.
                            mStorage = new Storage(context, mBookId, mBookCsid);
                            HistoryBookModel historyBookModel =
                                    HistoryBookModel.getInstance(context);
                            ArrayList<HistoryBook> historyBooks =
                                    historyBookModel.getHistoryBooks();
                            boolean bolUrlDirectBookid = false;
                            // Scans every history record without stopping early. Contents books
                            // match on id, password and csid together; URL-direct books match on
                            // book URL alone. A later match can overwrite what an earlier match
                            // set.
                            for (int i = 0; i < historyBooks.size(); i++) {
                                if ((mIsContentsBook
                                        && historyBooks.get(i).getId().equals(mBookId)
                                        && historyBooks.get(i).getPassword().equals(mPassWord)
                                        && historyBooks.get(i).getCsid() == mBookCsid)
                                        || (!mIsContentsBook
                                        && historyBooks.get(i).getBookUrl().equals(mBookUrl))) {

                                    // A URL-direct match takes the stored book id, so no new id is
                                    // allocated and the server check is skipped. It then points
                                    // storage at that id.
                                    if (!mIsContentsBook) {
                                        mBookId = historyBooks.get(i).getId();
                                        bolUrlDirectBookid = true;
                                        mStorage = new Storage(context, mBookId, mBookCsid);
                                    }

                                    // Book cached under the previous storage location only
                                    if (!FileCache.isExists(getBookFilePath())) {
                                        // Runs only when ibook.xml is missing at the current
                                        // storage path but exists at the retry path built from the
                                        // record's id and csid.
                                        if (FileCache
                                                .isExists(getBookFilePathRetry((historyBooks.get(
                                                        i).getId()), historyBooks.get(i)
                                                        .getCsid()))) {
                                            // For a book not on the shelf, each listed cache file
                                            // is copied from the retry directory into the current
                                            // directory, passing the device id and the record's
                                            // DRM flag, and then the retry directory is deleted.
                                            if (!historyBooks.get(i).isInBookShelf()) {
                                                String previousPath = mStorage
                                                        .getCacheDirRetry(historyBooks.get(i)
                                                                .getId(), historyBooks.get(i)
                                                                .getCsid());
                                                String currentPath = mStorage.getCacheDir();
                                                // Only these eight file names are copied to the new
                                                // location, and a missing source is left to
                                                // FileCache.copyFile to handle.
                                                String[] previousStorageFileName = {
                                                        "cover.png",
                                                        "ibook.xml",
                                                        "ibook_hd.xml",
                                                        "pagelink.xml",
                                                        "icontent.xml",
                                                        "pages.xml",
                                                        "filelist.xml",
                                                        "movielist.xml",};
                                                for (int j = 0; j < previousStorageFileName.length; j++) {
                                                    String previousFilePath = previousPath
                                                            + "/" + previousStorageFileName[j];
                                                    String currentFilePath = currentPath + "/"
                                                            + previousStorageFileName[j];
                                                    FileCache.copyFile(previousFilePath,
                                                            currentFilePath, DeviceUtil
                                                                    .getDeviceId(context),
                                                            historyBooks.get(i).isDrm());
                                                }
                                                FileUtil.deleteFile(new File(previousPath));
                                            } else {

                                                // For a shelved book nothing is copied. The stored
                                                // is_sd_card flag is flipped instead, for example
                                                // false becomes true, and commit() writes it at
                                                // once, before the Storage below is built.
                                                Boolean isSDCard =
                                                        mSharedPreferences.getBoolean(
                                                                "is_sd_card", false);

                                                mSharedPreferences.edit()
                                                        .putBoolean("is_sd_card", !isSDCard)
                                                        .commit();
                                            }

                                            // Points storage at the record's own id and csid, in
                                            // both the copy branch and the flag-flip branch.
                                            mStorage = new Storage(context, historyBooks.get(i)
                                                    .getId(), historyBooks.get(i).getCsid());
                                        }
                                    }
                                }
                            }

                            // A URL-direct link with no history match gets a new id from the
                            // model. Any cache for that id is deleted through the current storage,
                            // and storage is then rebuilt for the new id.
                            if (!mIsContentsBook && !bolUrlDirectBookid) {
                                mBookId = historyBookModel.getNewUrlDirectBookId();
                                BookUtil.deleteCacheFileOfBook(context,
                                        mStorage, mBookId, mBookCsid);
                                mStorage = new Storage(context, mBookId, mBookCsid);
                            }
                            // Swaps the incoming scheme prefix for the app's own scheme so the
                            // ACTION_VIEW intent carries the app's scheme. The pattern has no
                            // regex metacharacters, so replaceAll acts as a plain replace.
                            String str_url = url.replaceAll("actibook:", getString(R.string.scheme) + ":");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str_url));
                            // Extras for the activity that this intent starts; book_url is added
                            // later, only after the server check succeeds or from the stored
                            // record when offline.
                            intent.putExtra("book_id", mBookId);
                            intent.putExtra("book_pass", mPassWord);
                            intent.putExtra("book_csid", mBookCsid);
                            intent.putExtra("userID", mUserID);
                            intent.putExtra("groupID", mUserGroupID);
                            intent.putExtra("author_string", mAuthorString);
                            intent.putExtra("page_no", mPageNo);
                            intent.putExtra("search_keyword", mSearchWord);
                            intent.putExtra("is_contents_book", true);
                            // Looked up by the final id and csid. A null result means the book is
                            // new, which later forces DRM on, clears its cache and takes the
                            // add-dialog route.
                            HistoryBook mHistoryBook = historyBookModel
                                    .getHistoryBookByBookId(mBookId, mBookCsid);
                            String result = "";
                            // URL-direct books that matched history skip the server check and keep
                            // the stored mBookUrl.
                            if (!bolUrlDirectBookid) {
                                try {
                                    String registLoginUrl;
                                    // Chooses the login URL resource by csid: 1 gives
                                    // login_url_japan, 2 taiwan, 3 singapore and 4 china. Any
                                    // other value, for example 7, also falls back to
                                    // login_url_japan.
                                    switch (mBookCsid) {
                                        case 1:
                                            registLoginUrl = getString(R.string
                                                    .login_url_japan);
                                            break;
                                        case 2:
                                            registLoginUrl = getString(R.string
                                                    .login_url_taiwan);
                                            break;
                                        case 3:
                                            registLoginUrl = getString(R.string
                                                    .login_url_singapore);
                                            break;
                                        case 4:
                                            registLoginUrl = getString(R.string
                                                    .login_url_china);
                                            break;
                                        default:
                                            registLoginUrl = getString(R.string
                                                    .login_url_japan);
                                            break;
                                    }
                                    result = BookClient.checkContentsResult(mBookId, mPassWord,
                                            ANDROID_DEVICE, registLoginUrl);
                                } catch (IOException e) {
                                    // A network failure does not end the flow for a book already
                                    // on the shelf: it is offered with its stored URL through
                                    // bookAddedDialog. Any other book gets the offline alert,
                                    // whose OK button finishes this screen.
                                    if (mHistoryBook != null && mHistoryBook.isInBookShelf()) {
                                        intent.putExtra("book_url", mHistoryBook
                                                .getBookUrl());
                                        bookAddedDialog(intent);
                                    } else {
                                        showOfflineAlert();
                                    }
                                    return true;
                                }

                                // A null answer or the text "0" counts as rejected and shows the
                                // generic alert. Any other answer is taken as the book URL.
                                if (result == null || result.equals("0")) {
                                    showAlertDialog();
                                    return true;
                                }
                                mBookUrl = result;
                                intent.putExtra("book_url", mBookUrl);
                            }

                            // New books are treated as DRM. Known books keep their recorded flag,
                            // so the XML is saved and parsed the same way it was stored.
                            isDrm = (mHistoryBook == null) ? true : mHistoryBook.isDrm();

                            // A new book must not reuse leftover files from an earlier book with
                            // the same id, so its cache is cleared before anything is downloaded.
                            if (mHistoryBook == null) {
                                BookUtil.deleteCacheFileOfBook(context,
                                        mStorage, mBookId, mBookCsid);
                            }

                            // When there is no connection, reloadBook is skipped and this freshly
                            // built result is what the branch choice below reads.
                            BookReloadResult bookReloadResult = new BookReloadResult();
                            try {
                                if (NetworkUtil.isConnected(context)) {
                                    bookReloadResult = BookUtil.reloadBook(
                                            context,
                                            mStorage,
                                            mBookUrl,
                                            mBookId,
                                            mBookCsid,
                                            mAuthorString,
                                            getBookFilePath(),
                                            mKey);
                                }

                                // Makes sure ibook.xml exists at getBookFilePath, fetching it from
                                // the book URL plus "ibook.xml" plus mAuthorString. A false result
                                // shows the file-not-found dialog.
                                boolean isReloadXML = FileCache.saveXMLFile(getBookFilePath(),
                                        mBookUrl + "ibook.xml" + mAuthorString,
                                        mKey, isDrm);

                                if (!isReloadXML) {
                                    showFileNotFoundDialog();
                                    return true;
                                }

                            } catch (Exception e) {
                                // Any exception from reloading or saving shows the generic alert,
                                // and that alert resets isChecking.
                                e.printStackTrace();
                                showAlertDialog();
                                return true;
                            }

                            // Parses the local copy just saved, with the same key and DRM flag
                            // used to write it.
                            mBooks = new BookXMLParser(mBookUrl)
                                    .parse(getBookFilePath(),
                                            mKey,
                                            isDrm);

                            // Caches the list under the book id, replacing any earlier entry for
                            // that id.
                            appApplication.getBookListMap().put(mBookId, mBooks);

                            // The parsed list must hold at least one book, because only its first
                            // entry is used.
                            mBook = mBooks.get(0);
                            RegistBookCount myRegistBookCount = new RegistBookCount(BookRegisterTopActivity.this);

                            // An empty total is read as a broken book file, and the file-not-found
                            // dialog is shown.
                            if ("".equals(mBook.getTotal())) {
                                showFileNotFoundDialog();
                                return true;
                            }

                            // A known book without download mode cannot be opened offline, so the
                            // offline alert ends the flow.
                            if (mHistoryBook != null && !mHistoryBook.isHavingDownloadMode()) {
                                if (!NetworkUtil.isConnected(context)) {
                                    showOfflineAlert();
                                    return true;
                                }
                            }

                            // New book: for a contents book the registration count is sent, then
                            // the add result code is set and bookCheckDialog saves the record and
                            // asks whether to open it. Known books continue on the reload result
                            // below.
                            if (mHistoryBook == null) {
                                if (mIsContentsBook) {
                                    myRegistBookCount.registBookCount(mBookId, mBookCsid,
                                            mPassWord);
                                }

                                intent.putExtra("result_status_code", ViewerConstants.RESULT_BOOK_ADD_DIALOG);
                                bookCheckDialog(intent);
                            } else {

                                // A reloaded sample book only asks for confirmation; it is not
                                // registered again.
                                if (bookReloadResult.isSampleBookReloaded()) {
                                    intent.putExtra("result_status_code", ViewerConstants.RESULT_BOOK_SAMPLERELOAD_DIALOG);

                                    bookAddedDialog(intent);
                                } else if (bookReloadResult.isContentsReloaded()) {
                                    // After a contents reload the viewer intent starts at once and
                                    // isChecking is cleared, because no dialog will clear it. The
                                    // RELOAD result code later brings up the reload confirmation
                                    // in onActivityResult.
                                    intent.putExtra("result_status_code", ViewerConstants.RESULT_BOOK_RELOAD_DIALOG);
                                    isChecking = false;
                                    startActivityForResult(intent, 0);
                                } else {
                                    // A known book that is off the shelf is registered again,
                                    // keeping its recorded spread on the parsed book. A book
                                    // already on the shelf only gets the already-added
                                    // confirmation.
                                    if (!mHistoryBook.isInBookShelf()) {
                                        mBook.setSpread(mHistoryBook.isSpread());

                                        if (mIsContentsBook) {
                                            myRegistBookCount.registBookCount(mBookId, mBookCsid, mPassWord);
                                        }

                                        intent.putExtra("result_status_code", ViewerConstants.RESULT_BOOK_ADD_DIALOG);
                                        bookCheckDialog(intent);
                                    } else {
                                        intent.putExtra("result_status_code", ViewerConstants.RESULT_BOOK_ADDED_DIALOG);
                                        bookAddedDialog(intent);
                                    }
                                }
                            }
                            // Every handled link returns true, so the WebView never loads the book
                            // URL itself.
                            return true;
                        }
                        // Reached only while another link is still being checked: the click is
                        // swallowed with no action.
                        isOverrideUrl = true;

                    } else if (url.startsWith("mailto:") || url.startsWith("tel:") ||
                            url.startsWith(getString(R.string.scheme) + ":")) {
                        // mailto:, tel: and app-scheme links go to whatever handles ACTION_VIEW.
                        // When offline, the page is cleared to about:blank behind the offline
                        // alert instead.
                        if (mIsConnected) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivityForResult(intent, 0);
                            isOverrideUrl = true;
                        } else {
                            showOfflineAlert();
                            view.loadUrl("about:blank");
                            isOverrideUrl = true;
                        }
                    }

                    return isOverrideUrl;

                }
            });


            // Sets the images for a fresh WebView with no history, before the first page loads.
            if(!mWebView.canGoBack()){
                historyback.setBackgroundResource(R.drawable.historyback_disabled);
            }
            if(!mWebView.canGoForward()){
                historynext.setBackgroundResource(R.drawable.historynext_disable);
            }

            // Reload and home act on the WebView directly. onPageFinished then updates the history
            // images.
            final ImageView refresh = (ImageView) findViewById(R.id.refresh);
            refresh.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    mWebView.reload();
                }
            });

            final ImageView webhome = (ImageView) findViewById(R.id.web_home_imageView);
            webhome.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Home loads the shop_url resource and adds a normal history entry.
                    mWebView.loadUrl(getString(R.string.shop_url));
                }
            });

        } else {

            // ID/password layout: it has no history buttons, and it shows the latest-book tab as
            // selected by showing its selected image and hiding the button.
            setContentView(R.layout.bookregist_id_pw);
            mWebView = (CustomWebView) findViewById(R.id.webview);

            ((ImageView) findViewById(R.id.latestbook_selected)).setVisibility(View.VISIBLE);
            ((ImageButton) findViewById(R.id.latestbook)).setVisibility(View.INVISIBLE);

            // Client for the ID/password layout. It has no onPageFinished because there are no
            // history images to update; otherwise it handles links exactly as the link layout
            // does.
            mWebView.setWebViewClient(new WebViewClient()
            {


                // Stores lastWebUrl only for URLs that start with "http", the same rule as the
                // other layout.
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (url.indexOf("http") == 0) {
                        lastWebUrl = url;
                    }
                }

                // Same routing as the link layout's handler. Changes to book handling must be made
                // in both copies or the two layouts will behave differently.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {

                    boolean isOverrideUrl = false;

                    // Each return_ URL closes this screen; return_set also opens settings first.
                    if (url.equals(getString(R.string.scheme) + ":///return_add_book")) {
                        finish();
                        isOverrideUrl = true;
                    } else if (url.equals(getString(R.string.scheme) + ":///return_set")) {
                        Intent intent = new Intent(getApplicationContext(), ConfigActivity.class);
                        startActivityForResult(intent, 0);
                        finish();
                        isOverrideUrl = true;
                    } else if (url.startsWith("actibook:") && url.indexOf("urlprm") == -1) {

                        // isChecking is shared by both clients, but only the one installed for the
                        // chosen layout ever runs.
                        if (!isChecking) {
                            isChecking = true;
                            mBookUrl = UrlUtil.decodeUrl(Uri.parse(url).getQueryParameter("urlprm"));
                            if (mBookUrl != null) {
                                mIsContentsBook = false;
                            }
                            String data = Uri.parse(url).toString();
                            String scheme = Uri.parse(url).getScheme();
                            Uri urls = Uri.parse(data.replace(scheme + ":///", "http://?"));
                            mBookId = urls.getQueryParameter("bid").toString().trim();
                            String csid = urls.getQueryParameter("csid");
                            if (csid != null && !"".equals(csid)) {
                                mBookCsid = Integer.valueOf(csid);
                            } else {
                                mBookCsid = 1;
                            }
                            mPassWord = urls.getQueryParameter("pwd").toString().trim();
                            mUserID = urls.getQueryParameter("uid");
                            mUserGroupID = urls.getQueryParameter("gid");
                            mPageNo = 0;
                            mSearchWord = "";
                            if (urls.getQueryParameter("pageno") != null) {
                                try {
                                    mPageNo = Integer.valueOf(urls.getQueryParameter("pageno"));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                            }
                            if (urls.getQueryParameter("keyword") != null) {
                                mSearchWord = Uri.decode(urls.getQueryParameter("keyword"));
                            }
                            // Page number, search word and author string are parsed the same way
                            // as in the link layout's client.
                            mAuthorString = BookUtil.initAuthorString(urls);
                            mStorage = new Storage(context, mBookId, mBookCsid);
                            HistoryBookModel historyBookModel =
                                    HistoryBookModel.getInstance(context);
                            ArrayList<HistoryBook> historyBooks =
                                    historyBookModel.getHistoryBooks();
                            boolean bolUrlDirectBookid = false;
                            // Same history match: id, password and csid for contents books, or URL
                            // for URL-direct books, with no early exit.
                            for (int i = 0; i < historyBooks.size(); i++) {
                                if ((mIsContentsBook
                                        && historyBooks.get(i).getId().equals(mBookId)
                                        && historyBooks.get(i).getPassword().equals(mPassWord)
                                        && historyBooks.get(i).getCsid() == mBookCsid)
                                        || (!mIsContentsBook
                                        && historyBooks.get(i).getBookUrl().equals(mBookUrl))) {

                                    if (!mIsContentsBook) {
                                        mBookId = historyBooks.get(i).getId();
                                        bolUrlDirectBookid = true;
                                        mStorage = new Storage(context, mBookId, mBookCsid);
                                    }

                                    // Book cached under the previous storage location only
                                    if (!FileCache.isExists(getBookFilePath())) {
                                        // Relocates a cache found only at the retry path: files
                                        // are copied for books off the shelf, and the is_sd_card
                                        // flag is flipped for shelved books.
                                        if (FileCache
                                                .isExists(getBookFilePathRetry((historyBooks.get(
                                                        i).getId()), historyBooks.get(i)
                                                        .getCsid()))) {
                                            if (!historyBooks.get(i).isInBookShelf()) {
                                                String previousPath = mStorage
                                                        .getCacheDirRetry(historyBooks.get(i)
                                                                .getId(), historyBooks.get(i)
                                                                .getCsid());
                                                String currentPath = mStorage.getCacheDir();
                                                String[] previousStorageFileName = {
                                                        "cover.png",
                                                        "ibook.xml",
                                                        "ibook_hd.xml",
                                                        "pagelink.xml",
                                                        "icontent.xml",
                                                        "pages.xml",
                                                        "filelist.xml",
                                                        "movielist.xml",};
                                                for (int j = 0; j < previousStorageFileName.length; j++) {
                                                    String previousFilePath = previousPath
                                                            + "/" + previousStorageFileName[j];
                                                    String currentFilePath = currentPath + "/"
                                                            + previousStorageFileName[j];
                                                    FileCache.copyFile(previousFilePath,
                                                            currentFilePath, DeviceUtil
                                                                    .getDeviceId(context),
                                                            historyBooks.get(i).isDrm());
                                                }
                                                FileUtil.deleteFile(new File(previousPath));
                                            } else {

                                                // Needs mSharedPreferences, which onStart sets
                                                // before any page can load and call this handler.
                                                Boolean isSDCard =
                                                        mSharedPreferences.getBoolean(
                                                                "is_sd_card", false);

                                                mSharedPreferences.edit()
                                                        .putBoolean("is_sd_card", !isSDCard)
                                                        .commit();
                                            }

                                            mStorage = new Storage(context, historyBooks.get(i)
                                                    .getId(), historyBooks.get(i).getCsid());
                                        }
                                    }
                                }
                            }

                            // An unmatched URL-direct link gets a newly allocated id and a clean
                            // cache.
                            if (!mIsContentsBook && !bolUrlDirectBookid) {
                                mBookId = historyBookModel.getNewUrlDirectBookId();
                                BookUtil.deleteCacheFileOfBook(context,
                                        mStorage, mBookId, mBookCsid);
                                mStorage = new Storage(context, mBookId, mBookCsid);
                            }
                            // Builds the viewer intent on the app's own scheme, with the same
                            // extras as the link layout.
                            String str_url = url.replaceAll("actibook:", getString(R.string.scheme) + ":");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str_url));
                            intent.putExtra("book_id", mBookId);
                            intent.putExtra("book_pass", mPassWord);
                            intent.putExtra("book_csid", mBookCsid);
                            intent.putExtra("userID", mUserID);
                            intent.putExtra("groupID", mUserGroupID);
                            intent.putExtra("author_string", mAuthorString);
                            intent.putExtra("page_no", mPageNo);
                            intent.putExtra("search_keyword", mSearchWord);
                            intent.putExtra("is_contents_book", true);
                            // Null here marks a new book; it drives the DRM default, the cache
                            // clearing and the add-dialog branch.
                            HistoryBook mHistoryBook = historyBookModel
                                    .getHistoryBookByBookId(mBookId, mBookCsid);
                            String result = "";
                            // Server check by csid; a network failure falls back to the stored URL
                            // for shelved books.
                            if (!bolUrlDirectBookid) {
                                try {
                                    String registLoginUrl;
                                    switch (mBookCsid) {
                                        case 1:
                                            registLoginUrl = getString(R.string
                                                    .login_url_japan);
                                            break;
                                        case 2:
                                            registLoginUrl = getString(R.string
                                                    .login_url_taiwan);
                                            break;
                                        case 3:
                                            registLoginUrl = getString(R.string
                                                    .login_url_singapore);
                                            break;
                                        case 4:
                                            registLoginUrl = getString(R.string
                                                    .login_url_china);
                                            break;
                                        default:
                                            registLoginUrl = getString(R.string
                                                    .login_url_japan);
                                            break;
                                    }
                                    result = BookClient.checkContentsResult(mBookId, mPassWord,
                                            ANDROID_DEVICE, registLoginUrl);
                                } catch (IOException e) {
                                    // A shelved book can still be opened offline through the added
                                    // dialog; anything else ends on the offline alert.
                                    if (mHistoryBook != null && mHistoryBook.isInBookShelf()) {
                                        intent.putExtra("book_url", mHistoryBook
                                                .getBookUrl());
                                        bookAddedDialog(intent);
                                    } else {
                                        showOfflineAlert();
                                    }
                                    return true;

                                }

                                // "0" or null from the server counts as a rejection.
                                if (result == null || result.equals("0")) {
                                    showAlertDialog();
                                    return true;
                                }
                                mBookUrl = result;
                                intent.putExtra("book_url", mBookUrl);
                            }

                            // New books default to DRM; known books keep their recorded flag.
                            isDrm = (mHistoryBook == null) ? true : mHistoryBook.isDrm();

                            if (mHistoryBook == null) {
                                BookUtil.deleteCacheFileOfBook(context,
                                        mStorage, mBookId, mBookCsid);
                            }

                            BookReloadResult bookReloadResult = new BookReloadResult();
                            try {
                                // Reload only when connected. saveXMLFile below still runs offline
                                // and may succeed from an existing cached file.
                                if (NetworkUtil.isConnected(context)) {
                                    bookReloadResult = BookUtil.reloadBook(
                                            context,
                                            mStorage,
                                            mBookUrl,
                                            mBookId,
                                            mBookCsid,
                                            mAuthorString,
                                            getBookFilePath(),
                                            mKey);
                                }

                                // False means no usable ibook.xml, and the flow ends on the
                                // file-not-found dialog.
                                boolean isReloadXML = FileCache.saveXMLFile(getBookFilePath(),
                                        mBookUrl + "ibook.xml" + mAuthorString,
                                        mKey, isDrm);

                                if (!isReloadXML) {
                                    showFileNotFoundDialog();
                                    return true;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                showAlertDialog();
                                return true;
                            }

                            // Parses the saved XML and caches the list in the application's book
                            // list map.
                            mBooks = new BookXMLParser(mBookUrl)
                                    .parse(getBookFilePath(),
                                            mKey,
                                            isDrm);

                            appApplication.getBookListMap().put(mBookId, mBooks);

                            // First parsed book; the registration count helper is prepared for the
                            // branches below.
                            mBook = mBooks.get(0);
                            RegistBookCount myRegistBookCount = new RegistBookCount(BookRegisterTopActivity.this);

                            if ("".equals(mBook.getTotal())) {
                                showFileNotFoundDialog();
                                return true;
                            }

                            if (mHistoryBook != null && !mHistoryBook.isHavingDownloadMode()) {
                                if (!NetworkUtil.isConnected(context)) {
                                    showOfflineAlert();
                                    return true;
                                }
                            }

                            // New book: send the count for contents books, then registration and
                            // the add dialog.
                            if (mHistoryBook == null) {
                                if (mIsContentsBook) {
                                    myRegistBookCount.registBookCount(mBookId, mBookCsid,
                                            mPassWord);
                                }

                                intent.putExtra("result_status_code", ViewerConstants.RESULT_BOOK_ADD_DIALOG);
                                bookCheckDialog(intent);
                            } else {

                                // Sample reload: confirmation only.
                                if (bookReloadResult.isSampleBookReloaded()) {
                                    intent.putExtra("result_status_code", ViewerConstants.RESULT_BOOK_SAMPLERELOAD_DIALOG);

                                    bookAddedDialog(intent);
                                } else if (bookReloadResult.isContentsReloaded()) {
                                    // Contents reload: launch at once and clear the guard.
                                    intent.putExtra("result_status_code", ViewerConstants.RESULT_BOOK_RELOAD_DIALOG);
                                    isChecking = false;
                                    startActivityForResult(intent, 0);
                                } else {
                                    // Known but off the shelf: register again with its recorded
                                    // spread; otherwise show the already-added dialog.
                                    if (!mHistoryBook.isInBookShelf()) {
                                        mBook.setSpread(mHistoryBook.isSpread());

                                        if (mIsContentsBook) {
                                            myRegistBookCount.registBookCount(mBookId, mBookCsid, mPassWord);
                                        }

                                        intent.putExtra("result_status_code", ViewerConstants.RESULT_BOOK_ADD_DIALOG);
                                        bookCheckDialog(intent);
                                    } else {
                                        intent.putExtra("result_status_code", ViewerConstants.RESULT_BOOK_ADDED_DIALOG);
                                        bookAddedDialog(intent);
                                    }
                                }
                            }
                            // Handled links never reach the WebView.
                            return true;
                        }
                        isOverrideUrl = true;

                    } else if (url.startsWith("mailto:") || url.startsWith("tel:") ||
                            url.startsWith(getString(R.string.scheme) + ":")) {
                        // External intents only while connected; offline shows the alert and
                        // clears the page.
                        if (mIsConnected) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivityForResult(intent, 0);
                            isOverrideUrl = true;
                        } else {
                            showOfflineAlert();
                            view.loadUrl("about:blank");
                            isOverrideUrl = true;
                        }
                    }

                    return isOverrideUrl;

                }

            });
            // Only the ID/password layout wires the other-option button; the link layout has no
            // such button handled here.
            setTranslationToOtherOptionListButtonClickEvent();

        }



        // Must be set before any link is handled, since it is the key for every XML save and
        // parse.
        mKey = DeviceUtil.getDeviceId(this);

        Intent intent = getIntent();
        // EXTRA_URL must be present. HTML-escaped ampersands are restored, so "a?x=1&amp;y=2"
        // becomes "a?x=1&y=2".
        String url = intent.getStringExtra(EXTRA_URL).replaceAll("&amp;", "&");
        // An absent search-word extra becomes "", the same default the link handler uses.
        mSearchWord = intent.getStringExtra(EXTRA_SEARCH_WORD);
        if (mSearchWord == null) {
            mSearchWord = "";
        }

        mIsChangeViewPage = false;

        // The footer bar looked up from whichever layout was set above.
        mWebViewBar = (LinearLayout) findViewById(R.id.footer);


        // The slop scales with screen density, so the bar reacts to the same physical finger
        // distance on every device.
        ViewConfiguration configuration = ViewConfiguration.get(this);
        touchSlop = configuration.getScaledTouchSlop();


        // Overview mode with a wide viewport fits wide pages to the screen width when they first
        // load.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        // A plain WebChromeClient so the WebView has a chrome client.
        mWebView.setWebChromeClient(new WebChromeClient());

        // Makes a JavaScriptBridge object available to page scripts under the name "bridge".
        mWebView.addJavascriptInterface(new JavaScriptBridge(),
                "bridge");

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);

        // Scripts must be enabled for the loaded pages and for the bridge to be reachable.
        mWebView.getSettings().setJavaScriptEnabled(true);

        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // No active network at start: external links are blocked, the offline alert is shown (its
        // OK button finishes this screen), and a blank page is loaded.
        if (manager.getActiveNetworkInfo() == null) {
            mIsConnected = false;
            showOfflineAlert();
            url = "about:blank";
        }

        // Checked after the offline test, so a stored http URL replaces about:blank as well as the
        // intent's URL.
        if (lastWebUrl.indexOf("http") == 0) {
            url = lastWebUrl;
        }

        mWebView.loadUrl(url);
        mWebView.getSettings().setBuiltInZoomControls(true);


        // Both layouts have a home button that returns to the shelf.
        setTranslationToBookShelfButtonClickEvent();

        // Links the footer bar's visibility to page scrolling.
        webViewScroolChangeListener();

    }

    /**
     * Modal offline message. Its OK button clears the guard, sets RESULT_OFFLINE for the caller
     * and finishes this screen; a touch outside the dialog does not dismiss it.
     */
    public void showOfflineAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.util_outer_alert_addbook_at_offline);
        builder.setPositiveButton(R.string.util_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        isChecking = false;
                        dialog.dismiss();
                        setResult(ShelfConstants.RESULT_OFFLINE);
                        finish();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }

    /**
     * Preferences and the history model are read here rather than in onCreate. onStart always runs
     * before the user can tap a link or a result can arrive, so both are ready when needed.
     */
    public void onStart() {

        super.onStart();
        mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        mHistoryBookModel = HistoryBookModel.getInstance(this);
    }

    /**
     * pauseTimers pauses timers for all WebViews in the process, which onResume reverses. A
     * finishing screen also loads a blank page to stop the current one.
     */
    protected void onPause() {
        super.onPause();
        mWebView.pauseTimers();
        if (isFinishing()) {
            mWebView.loadUrl("about:blank");
        }

        // Pairs with registerReceiver in onResume; the field is nulled so the next onResume builds
        // a new receiver.
        unregisterReceiver(mConnectivityReceiver);
        mConnectivityReceiver = null;
    }

    protected void onResume() {
        super.onResume();
        mWebView.resumeTimers();

        // Updates mIsConnected from each connectivity broadcast so that external links follow the
        // current network state.
        mConnectivityReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                NetworkInfo ni = intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                mIsConnected = ni.isConnected();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mConnectivityReceiver, filter);
    }

    /**
     * Request code 0 is the only code used here. An add result asks whether to open the book, an
     * added result asks the same with a different message, and both lead to
     * showReadingModeSelectDialog. A reload result loads the history record and shows the reload
     * confirmation.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        if (requestCode == 0) {
            if (resultCode == ViewerConstants.RESULT_BOOK_ADD_DIALOG) {

                AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(BookRegisterTopActivity.this);
                alertDialogBuilder.setMessage(getString(R.string.util_outer_alert_view_book_check_dialog_message));
                alertDialogBuilder.setPositiveButton(R.string.util_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the returned intent so that its book_id and book_csid choose the
                        // history record.
                        showReadingModeSelectDialog(data);
                    }
                });
                alertDialogBuilder.setNegativeButton(R.string.util_no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();

            } else if (resultCode == ViewerConstants.RESULT_BOOK_ADDED_DIALOG) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BookRegisterTopActivity.this);
                alertDialogBuilder.setMessage(getString(R.string.util_outer_alert_book_added_dialog_message));
                alertDialogBuilder.setPositiveButton(R.string.util_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                showReadingModeSelectDialog(data);

                            }
                        });
                alertDialogBuilder.setNegativeButton(R.string.util_no,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();

            } else if(resultCode == ViewerConstants.RESULT_BOOK_RELOAD_DIALOG){
                // Csid defaults to 1 when the returned intent lacks book_csid. The record is
                // stored in a field so BookReloadConfirmed can use it later without an intent.
                HistoryBookModel historyBookModel =
                        HistoryBookModel.getInstance(this);
                mHistoryBookForReloadConfirmed = historyBookModel.getHistoryBookByBookId(
                        data.getStringExtra("book_id"),
                        data.getIntExtra("book_csid", 1));
                // This activity is passed both as context and as the BookReloadConfirmable whose
                // BookReloadConfirmed continues with the stored record.
                BookUtil.showReloadConfirmDialog(this, this);
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The home button opens the shelf screen and finishes; TranslationToBookShelf already calls
     * finish, so the second call has no further effect.
     */
    private void setTranslationToBookShelfButtonClickEvent() {

        ImageView listButton = (ImageView) findViewById(R.id.home_button);

        listButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                TranslationToBookShelf();
                finish();


            }
        });
    }

    /**
     * Opens settings and closes this screen.
     */
    private void setTranslationToOtherOptionListButtonClickEvent() {

        ImageButton OtherOption = (ImageButton) findViewById(R.id.otheroption);

        OtherOption.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(),
                        ConfigActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Shows no dialog itself. It picks the no-cache or download path from the parsed book's
     * no-cache flag. With a null intent it keeps the record already stored, so that record must be
     * non-null when it is called that way.
     */
    private void showReadingModeSelectDialog(Intent data) {

        if (data != null) {
            HistoryBookModel historyBookModel =
                    HistoryBookModel.getInstance(this);
            mHistoryBookForReloadConfirmed = historyBookModel.getHistoryBookByBookId(
                    data.getStringExtra("book_id"),
                    data.getIntExtra("book_csid", 1));
        }

        // Storage must be rebuilt for the record before parsing, because getBookFilePath reads the
        // current mStorage and not its argument.
        mStorage = new Storage(
                this, mHistoryBookForReloadConfirmed.getId(),
                mHistoryBookForReloadConfirmed.getCsid());
        // The same URL form used when the XML was saved: book URL, then "ibook.xml", then the
        // author string.
        String uri = mHistoryBookForReloadConfirmed.getBookUrl() +
                "ibook.xml" +
                mHistoryBookForReloadConfirmed.getAuthorString();
        Book book = new BookXMLParser(uri)
                .parse(getBookFilePath(
                        mHistoryBookForReloadConfirmed.getId()), mKey,
                        mHistoryBookForReloadConfirmed.isDrm()).get(0);

        if (book.getIsHavingNoCache()) {
            noCache(book);
        } else {
            downloadModeSelected(book);

        }


    }

    /**
     * Stamps the record with the current time as a 14-digit yyyyMMddHHmmss string, marks it read,
     * fills it from the parsed book with the third flag false, and saves it. Books without
     * download mode then go through the online confirmation; others open straight away.
     */
    public void noCache(Book book) {
        mHistoryBookForReloadConfirmed.setHistory_date(
                TimeUtil.getCurrentTime("yyyyMMddHHmmss"));
        mHistoryBookForReloadConfirmed.setReaded(true);
        mHistoryBookModel.setHistoryBookData(mHistoryBookForReloadConfirmed, book, false, true);
        mHistoryBookModel.insertOrUpdateHistoryBook(mHistoryBookForReloadConfirmed);


        if (!mHistoryBookForReloadConfirmed.isHavingDownloadMode()) {

            showAfterOnclickOnlineDialog(mHistoryBookForReloadConfirmed);
        } else {
            transitionToViewer(mHistoryBookForReloadConfirmed);
        }
    }


    /**
     * Same as noCache except that setHistoryBookData gets true as its third argument.
     */
    public void downloadModeSelected(Book book) {

        mHistoryBookForReloadConfirmed.setHistory_date(
                TimeUtil.getCurrentTime("yyyyMMddHHmmss"));
        mHistoryBookForReloadConfirmed.setReaded(true);
        mHistoryBookModel.setHistoryBookData(mHistoryBookForReloadConfirmed, book, true, true);
        mHistoryBookModel.insertOrUpdateHistoryBook(mHistoryBookForReloadConfirmed);
        if (!mHistoryBookForReloadConfirmed.isHavingDownloadMode()) {

            showAfterOnclickOnlineDialog(mHistoryBookForReloadConfirmed);
        } else {
            transitionToViewer(mHistoryBookForReloadConfirmed);
        }
    }


    /**
     * Defaults to the shelf screen but switches to the list or history list screen when the static
     * shelfName says so. The result is set before finish so the caller receives
     * RESULT_RETURN_FROM_REGIST.
     */
    private void TranslationToBookShelf() {

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), BookShelfActivity.class);

        if ("BookListActivity".equals(BookShelfActivity.shelfName)) {
            intent.setClass(getApplicationContext(), BookListActivity.class);
        } else if ("HistoryBookListActivity".equals(BookShelfActivity.shelfName)) {
            intent.setClass(getApplicationContext(), HistoryBookListActivity.class);
        }
        setResult(ShelfConstants.RESULT_RETURN_FROM_REGIST, intent);
        startActivity(intent);
        finish();

        // Passing 0 and 0 turns off the enter and exit animations for this switch.
        overridePendingTransition(0, 0);
    }

    /**
     * Builds a Viewer from the history record and starts it. Storage is rebuilt from the record so
     * the book path points at its cache directory. The record is marked as on the shelf and in the
     * history list before the start, and a failed start is only logged.
     */
    private void transitionToViewer(HistoryBook historyBook) {

        // The page-turn style defaults to rich when is_rich has never been stored.
        boolean mIsRich = mSharedPreferences.getBoolean("is_rich", true);

        Viewer viewer = new Viewer(this);
        mStorage = new Storage(this, historyBook.getId(), historyBook
                .getCsid());

        if (mIsRich) {
            viewer.setTurnStyle(AppConstants.TURN_STYLE_RICH);
        } else {
            viewer.setTurnStyle(AppConstants.TURN_STYLE_SLIDE);
        }

        viewer.setBookUrl(historyBook.getBookUrl());
        viewer.setUserID(historyBook.getUserID());
        viewer.setUserGroupID(historyBook.getUserGroupID());
        viewer.setBookId(historyBook.getId());
        viewer.setBookCsid(historyBook.getCsid());
        viewer.setAuthorString(historyBook.getAuthorString());
        viewer.setIsDrm(historyBook.isDrm());
        viewer.setDownloadCompleted(historyBook.getIsDownloadCompleted());
        viewer.setBookPath(mStorage.getCacheDir());
        // The download view mode needs the book's download mode; otherwise the no-cache mode is
        // used.
        if (historyBook.isHavingDownloadMode()) {
            viewer
                    .setViewMode(AppConstants.VIEW_MODE_DOWNLOAD);
        } else {
            viewer
                    .setViewMode(AppConstants.VIEW_NOCACHE);
        }

        viewer.setDownloadProcessListener(DownloadHelper.
                class.getName());
        viewer.setIsSpread(historyBook.isSpread());

        // Records the current window's status bar height in AppInfo before the viewer starts.
        AppInfo.setStatusBarHeight(WindowUtil.getStatusBarHeight(getWindow()));

        // Each flag is checked separately, so a record already in both places is not written
        // again.
        if (!historyBook.isInBookShelf()) {
            historyBook.setIsInBookShelf(true);
            mHistoryBookModel.updateHistoryBook(historyBook);
        }
        if (!historyBook.isInHistoryList()) {
            historyBook.setIsInHistoryList(true);
            mHistoryBookModel.updateHistoryBook(historyBook);
        }
        try {
            viewer.start();
        } catch (Viewer_Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The result depends only on the current mStorage, so callers must point mStorage at the
     * wanted book first.
     */
    private final String getBookFilePath(String bookId) {
        return mStorage.getCachePath("ibook.xml");
    }

    /**
     * Continues after the user confirms a reload. The null intent tells
     * showReadingModeSelectDialog to keep the record stored in onActivityResult.
     */
    @Override
    public void BookReloadConfirmed() {
        showReadingModeSelectDialog(null);
    }

    /**
     * Offers to open the book only while connected; when offline nothing is shown and the viewer
     * is not started.
     */
    public void showAfterOnclickOnlineDialog(final HistoryBook historyBook) {
        if (NetworkUtil.isConnected(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The message is resolved by resource name through AppInfo, not through the R class.
            builder.setMessage(AppInfo.getStringIdentifier("util_outer_alert_addbook_at_online"));
            builder.setPositiveButton(R.string.util_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            transitionToViewer(historyBook);
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * Generic failure alert. It clears the guard so the next book link is handled again.
     */
    private void showAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.outer_alert_book_alert_dialog_title));
        alertDialogBuilder.setMessage(getString(R.string.outer_alert_book_alert_dialog_message));
        alertDialogBuilder.setPositiveButton(R.string.util_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isChecking = false;
                        dialog.dismiss();
                    }
                });
        // Returns true for every key, so the dialog's own key handling never runs; only back does
        // anything, and it dismisses the dialog and clears the guard itself.
        alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    isChecking = false;
                    dialog.dismiss();
                }
                return true;
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Shown when ibook.xml cannot be saved or the parsed book has an empty total. Its title and
     * message are looked up by name.
     */
    private void showFileNotFoundDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(AppInfo.getString("util_book_request_fail_dialog_title"));
        alertDialogBuilder.setMessage(AppInfo.getString("util_book_request_fail_dialog_message"));
        alertDialogBuilder.setPositiveButton(R.string.util_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isChecking = false;
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    isChecking = false;
                    dialog.dismiss();
                }
                return true;
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Path of ibook.xml inside the current storage's cache directory.
     */
    private final String getBookFilePath() {
        return mStorage.getCachePath("ibook.xml");
    }

    /**
     * Records a newly checked book on the shelf. It is always marked DRM and unread, and is kept
     * out of the history list until it is opened in the viewer. Its spread is the settings screen's.
     */
    public void registHistoryBook(String id, int csid, String password, String userID, String userGroupID,
                                  String book_url, Book book, Boolean isDownloadModeSelected) {
        // Builds a full record from the link fields and the parsed book. The author string comes
        // from the field, not from a parameter.
        HistoryBookModel history_book_model = HistoryBookModel.getInstance(this);
        HistoryBook historyBook = new HistoryBook();
        historyBook.setId(id);
        historyBook.setCsid(csid);
        historyBook.setPassword(password);
        historyBook.setUserID(userID);
        historyBook.setUserGroupID(userGroupID);
        historyBook.setBookUrl(book_url);
        historyBook.setAuthorString(mAuthorString);
        historyBook.setAuthVersion(book.getAuthVersion());
        historyBook.setName(book.getName());
        historyBook.setTitle(book.getTitle());
        historyBook.setTotal(book.getTotal());
        historyBook.setToright(book.getToRight());
        historyBook.setCover(book.getCover());
        // A missing width or height is stored as "", so the record never holds null for them.
        if (book.getW() == null) {
            historyBook.setW("");
        } else {
            historyBook.setW(book.getW().toString());
        }
        if (book.getH() == null) {
            historyBook.setH("");
        } else {
            historyBook.setH(book.getH().toString());
        }
        historyBook.setDivW(book.getDivW());
        historyBook.setDivH(book.getDivH());
        historyBook.setXmlkey(book.getXmlkey());
        historyBook.setIsDrm(true);
        historyBook.setBookMusicFileName(book.getBookMusicFileName());
        historyBook.setZooms(book.getZooms());
        historyBook.setParsingDiv(book.getIsParsingDiv());
        historyBook.setParsingStep(book.getIsParsingStep());
        historyBook.setParsedError(book.getIsParsedError());
        historyBook.setBookXMLParsedLocalOnly(book.getIsBookXMLParsedLocalOnly());
        historyBook.setHavingCover(book.getIsHavingCover());
        historyBook.setToLeft(book.getIsToLeft());
        historyBook.setHavingDownloadMode(book.getIsHavingDownloadMode());
        historyBook.setHavingisNoCache(book.getIsHavingNoCache());
        historyBook.setReaded(false);
        // Takes the first shelf with room. When all three are full the group id stored is -1.
        historyBook.setBookGroupId(setBookShelfNoToAddBook(history_book_model));
        historyBook.setHistory_date(TimeUtil.getCurrentTime("yyyyMMddHHmmss"));
        historyBook.setIsInBookShelf(true);
        historyBook.setIsInHistoryList(false);
        // Spread comes from the is_spread preference, false when unset, not from the book.
        historyBook.setSpread(mSharedPreferences.getBoolean("is_spread", false));
        // A failed insert or update is only logged, so callers cannot tell whether the record was
        // saved.
        try {
            history_book_model.insertOrUpdateHistoryBook(historyBook);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // First of the three shelves holding fewer than 60 books, or -1 when all are full
    public int setBookShelfNoToAddBook(HistoryBookModel historyBookModel) {
        // For example, if shelf 0 holds MAX_BOOKS_NUMBER books and shelf 1 holds fewer, the result
        // is 1. Only shelves 0 to 2 are checked.
        int groupId = -1;
        for (int i = 0; i < 3; i++) {
            if (historyBookModel.getHistoryBooksInBookShelf(i).size() < AppConstants.MAX_BOOKS_NUMBER) {
                groupId = i;
                break;
            }
        }
        return groupId;
    }

    /**
     * Saves the book record before asking, so the book stays registered even if the user answers
     * No. Yes starts the viewer intent with request code 0, and every answer clears the guard.
     */
    public void bookCheckDialog(final Intent intent) {
        registHistoryBook(mBookId, mBookCsid, mPassWord, mUserID, mUserGroupID, mBookUrl, mBook, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.util_outer_alert_view_book_check_dialog_message));
        builder.setPositiveButton(R.string.util_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(intent, 0);
                        isChecking = false;
                    }
                });
        builder.setNegativeButton(R.string.util_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isChecking = false;
                    }
                });
        // Consumes every key. Back dismisses the dialog and clears the guard, because outside
        // touches are disabled too.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    isChecking = false;
                }
                return true;
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Like bookCheckDialog but saves no record, for books that already have one.
     */
    public void bookAddedDialog(final Intent intent) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(getString(R.string.util_outer_alert_book_added_dialog_message));
        alertDialogBuilder.setPositiveButton(R.string.util_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(intent, 0);
                        isChecking = false;
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.util_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isChecking = false;
                    }
                });
        alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    isChecking = false;
                }
                return true;
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Path of ibook.xml in the retry cache directory for the given id and csid. The history loop
     * checks it to find a book cached only there.
     */
    private final String getBookFilePathRetry(String bookId, int bookCsid) {
        return mStorage.getCachePathRetry(bookId, bookCsid, "ibook.xml");
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }


    @Override
    protected void onStop() {

        super.onStop();
    }


    /**
     * Back returns to the shelf screen, which finishes this one, and super still receives the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TranslationToBookShelf();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registered with the WebView in onCreate under the name "bridge".
     */
    final class JavaScriptBridge {
        public JavaScriptBridge() {


        }

        public void savePageNo(final String message) {


        }

    }

    /**
     * Decides footer visibility from the vertical offset t and the previous offset oldt. At the
     * top the bar shows and at the bottom it hides. In between, a downward step larger than
     * touchSlop hides it and an upward one shows it. For example, with a slop of 8, going from 100
     * to 120 hides it.
     */
    private void webViewScroolChangeListener() {

        mWebView.setOnCustomScroolChangeListener(new CustomWebView.ScrollInterface() {
            @Override
            public void onScrollChanged(int t, int oldt) {


                // At or above the top (t <= 0) the bar always reappears, whatever the step size.
                if (t <= 0) {
                    if (mWebViewBar.getVisibility() != View.VISIBLE) {
                        showWebViewBar();
                    }
                } else {
                    // Hide the bar once the bottom of the page is reached
                    if ((mWebView.getContentHeight() * mWebView.getScale()) - (mWebView.getHeight() + mWebView.getScrollY()) <= 0) {
                        if (mWebViewBar.getVisibility() == View.VISIBLE) {
                            hideWebViewBar();
                        }
                    } else {
                        // Steps within plus or minus touchSlop change nothing. For example, with a
                        // slop of 8, going from 100 to 95 leaves the bar as it is, while going
                        // from 100 to 80 shows it.
                        if ((t - oldt) > touchSlop) {
                            if (mWebViewBar.getVisibility() == View.VISIBLE) {
                                hideWebViewBar();
                            }
                        }
                        else if ((t - oldt) < -touchSlop) {
                            if (mWebViewBar.getVisibility() != View.VISIBLE) {
                                showWebViewBar();
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Makes the bar visible, moves focus from the WebView to the bar, and slides the bar up from
     * one bar-height below over ANIMATION_TIME milliseconds.
     */
    private void showWebViewBar() {



        mWebViewBar.setVisibility(View.VISIBLE);
        mWebView.setFocusable(false);
        mWebViewBar.setFocusable(true);

        TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        translate.setDuration(ANIMATION_TIME);
        mWebViewBar.setAnimation(translate);
        isShowBar = true;

    }

    /**
     * Duration, in milliseconds, of both the show and hide slides.
     */
    private final int ANIMATION_TIME = 100;

    /**
     * Slides the bar down by its own height, hands focus back to the WebView, and makes the bar
     * invisible. An invisible bar still keeps its layout space, so the page area does not resize.
     */
    private void hideWebViewBar() {

        TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
        translate.setDuration(ANIMATION_TIME);
        mWebViewBar.setAnimation(translate);

        isShowBar = false;
        mWebViewBar.setFocusable(false);
        mWebView.setFocusable(true);
        mWebViewBar.setVisibility(View.INVISIBLE);

    }

}
