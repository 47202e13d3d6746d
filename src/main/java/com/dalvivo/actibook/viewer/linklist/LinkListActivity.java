/*
 * Shows a book's links as a tappable list or, when started for one page link, acts on that single
 * link at once and closes. onCreate reads the link arrays and book settings from the launching
 * intent. initLinkList turns those arrays into Link rows for ListAdapter, and each row calls
 * dispatchLinkEvent. dispatchLinkEvent throttles taps and asks for confirmation before browser and
 * mail links in list mode. dispatchLinkEventExecute then logs the tap and opens a page jump, web
 * page, dialer, mail app, sound, video, document or local HTML5 folder. Results reach the caller
 * through setResult before finish, and background music is paused and resumed with this screen's
 * lifecycle.
 */
package com.dalvivo.actibook.viewer.linklist;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivo.actibook.activity.ActiBookListBaseActivity;
import com.dalvivo.actibook.activity.BrowserActivity;
import com.dalvivo.actibook.activity.VideoPlayerActivity;
import com.dalvivo.actibook.activity.viewer.ViewerState;
import com.dalvivo.actibook.application.AppApplication;
import com.dalvivo.actibook.bgm.entity.BgmInfo;
import com.dalvivo.actibook.bgm.util.BgmUtil;
import com.dalvivo.actibook.component.GoogleAnalyticsTrackerWrapper;
import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.entity.Book;
import com.dalvivo.actibook.entity.FileList;
import com.dalvivo.actibook.entity.Link;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.maplog.MapLogManager;
import com.dalvivo.actibook.media.entity.MediaState;
import com.dalvivo.actibook.service.asynctask.PDFDownloadTask;
import com.dalvivo.actibook.service.interfaces.PDFDownloadable;
import com.dalvivo.actibook.util.DebugUtil;
import com.dalvivo.actibook.util.DeviceUtil;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.Storage;
import com.dalvivo.actibook.util.StringUtil;
import com.dalvivo.actibook.util.crypto.MD5;
import com.dalvivo.actibook.util.xmlparser.FileListXMLParser;
import com.dalvivo.actibook.viewer.constants.ViewerConstants;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PDFDownloadable so that PDFDownloadTask can report back through pdfDownloaded once a
 * linked PDF is stored under mPdfFilePath.
 */
public class LinkListActivity extends ActiBookListBaseActivity implements PDFDownloadable {

    private static final String TAG = "LinkListActivity";


    /**
     * Marks a link as defined in XML; getView hides the comment and target-page label for rows
     * whose id equals this value.
     */
    private final  int XML_DEFINED_LINK = -1;

    /**
     * Read from the "index" extra. It is shown as the denominator of each row's page label and
     * passed to the video player as "total".
     */
    private int mPageCount;
    /**
     * Set by getPdfFile to an MD5 name plus ".pdf", then read by pdfDownloaded to build the path
     * it opens; being static, it is one value for the whole class.
     */
    public static String mPdfFileName;
    /**
     * Per-book folder on external storage. It ends in a slash so file names can be appended
     * directly, e.g. book id b1 gives a path ending in /b1/.
     */
    private String mPdfFilePath;
    public static boolean mPaused = false;
    private Storage mStorage;

    /**
     * Rows currently shown; each initLinkList call replaces this list.
     */
    private ArrayList<Link> arrayLinkList;

    /**
     * Device id, passed with mIsDrm to FileListXMLParser.parse when filelist.xml is read.
     */
    private String mKey;

    /**
     * Page the viewer was on, from "page_no". In portrait only links on this page are listed, and
     * it is sent as "pre_page_no" to the video player and browser screens.
     */
    private int mPageNo;
    private boolean mIsDrm;
    private String mBookId;
    private int mBookCsid;

    /**
     * Parallel arrays from the intent: entry i of each describes the same link, so initLinkList
     * needs all four to have at least as many entries as mLinkTitles.
     */
    private int[] mLinkKinds;
    private String[] mLinkTitles;
    private String[] mLinkUrls;
    private int[] mLinkPages;
    private String mBookUrl;
    private String hl;
    private String mGAId;
    /**
     * Chooses where dispatchLinkEventExecute records a tap: the map log, Google Analytics, or
     * nowhere for any other value, including the -1 default.
     */
    private int logdestination;

    private GoogleAnalyticsTrackerWrapper mTracker = new GoogleAnalyticsTrackerWrapper();

    private BgmInfo pageMusicInfo;
    private BgmInfo bookMusicInfo;
    private AppApplication application;

    /**
     * True when started for one page link rather than a list. It skips the confirm dialogs,
     * returns ready video links to the caller, and makes the not-ready dialog close this screen.
     */
    private Boolean isPageLink;
    /**
     * Stays null until showDownloadingNowContentsNotUseDialog runs; onCreate checks it to learn
     * whether that dialog now decides when the screen closes.
     */
    private AlertDialog mNotUseDialog;
    private Boolean mIsToRight;
    /**
     * From "pre_page_no"; only passed on to openMultiFile.
     */
    private int CurrentPageNo;
    /**
     * Supplies mBookUrl and mAuthorString, which isAllFileListFileDownload joins around
     * "filelist.xml" to form the parser's URI.
     */
    public ViewerState mState = new ViewerState();
    /**
     * Cache path of the latest sound link. It is set in the LINK_SOUND branch, and playLinkMusic
     * and getLinkMusic read it, so they must run after that assignment.
     */
    private String mLinkMusicPath;

    /**
     * Set while a PDFDownloadTask runs, so repeated taps do not start a second download.
     * pdfDownloaded clears it whatever the result.
     */
    private boolean mIsPDFDownloading = false;
    /**
     * Created on the first map-logged tap and cancelled in onDestroy.
     */
    private MapLogManager mapLogManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (AppApplication) getApplication();

        // The no-title feature must be requested before setContentView; the framework rejects it
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppInfo.getLayoutIdentifier("link"));
        mKey = DeviceUtil.getDeviceId(this);

        Intent intent = getIntent();

        logdestination = intent.getIntExtra("logdestination", -1);
        mIsDrm = intent.getBooleanExtra("is_drm", false);
        mBookUrl = intent.getStringExtra("book_url");
        hl = intent.getStringExtra("hl");
        mGAId = intent.getStringExtra("ga_id");
        mBookId = intent.getStringExtra("book_id");
        mBookCsid = intent.getIntExtra("book_csid", AppConstants.DEFAULT_CSID);
        bookMusicInfo = intent.getParcelableExtra("book_music");
        pageMusicInfo = intent.getParcelableExtra("page_music");
        mPageCount = intent.getIntExtra("index", 0);

        mLinkTitles = intent.getStringArrayExtra("titles");
        mLinkKinds = intent.getIntArrayExtra("kinds");
        mLinkUrls = intent.getStringArrayExtra("urls");
        mLinkPages = intent.getIntArrayExtra("pages");
        isPageLink = intent.getBooleanExtra("isPageLink", false);

        mIsToRight = intent.getBooleanExtra("is_to_right", false);
        CurrentPageNo = intent.getIntExtra("pre_page_no", 0);
        // "book_path" roots Storage, which supplies the cache and movie paths used for sound,
        // video, multi-file and HTML5 links.
        mStorage = new Storage(intent.getStringExtra("book_path"));
        mPdfFilePath = Environment.getExternalStorageDirectory().getPath() + "/com.dalvivo.actibook/" + mBookId +"/";
        mPageNo = intent.getIntExtra("page_no", -1);

        // Started here and stopped in onDestroy, so it is active for every trackPageView call this
        // screen makes.
        mTracker.start(mGAId, this);

        // Single page-link mode: the one link is built from scalar extras instead of the arrays,
        // and the list is never built.
        if (intent.getBooleanExtra("isPageLink", false)){
            Link link = new Link();
            link.setTitle(intent.getStringExtra("title"));
            link.setKind(intent.getIntExtra("kind", AppConstants.LINK_INBROWSER));
            link.setUrl(intent.getStringExtra("url"));
            link.setPage(intent.getIntExtra("page_no", -1));

            // Goes through the same throttle as a list tap, but because isPageLink is true,
            // browser and mail links open without a confirm dialog.
            dispatchLinkEvent(link);
            // Kinds 0 and 6 may already have set their own result and finished inside
            // dispatchLinkEvent. Skipping here keeps that result and avoids a second finish. A link
            // whose contents are not downloaded yet leaves its dialog up, which closes this screen.
            if (!isFinishing() && mNotUseDialog == null) {
                // Sound links report a distinct result code so the caller can tell that link music
                // was requested; other kinds finish without a result being set on this line.
                if (link.getKind() == AppConstants.LINK_SOUND) {
                    setResult(ViewerConstants.RESULT_RETURN_LINK_SOUND);
                }
                finish();
            }
        }else {
            // List mode: rows come from the parallel arrays.
            initLinkList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the video player and the HTML5 browser are started for a result here. Other request
        // codes and result codes are ignored, and the list stays open.
        if(requestCode == ViewerConstants.REQUEST_CODE_COMMON) {
            // data is read without a null check, so the returning screen must supply an intent
            // with these result codes.
            if (resultCode == ViewerConstants.RESULT_RETURN_FROM_VIDEO_PLAYER) {
                int course = data.getIntExtra("course", AppConstants.COURSE_RIGHT);
                if (course == AppConstants.COURSE_NONE) { // 直接変換フラグ
                    // Stays on the list and rebuilds it from the intent arrays.
                    initLinkList();
                } else {
                    int prePageNo = data.getIntExtra("pre_page_no", 0); // 変換元ページ
                    int pageNo = data.getIntExtra("index", 0); // 変換先ページ
                    int pageLinkCourse = data.getIntExtra("course", AppConstants.COURSE_NONE);

                    Intent intent = new Intent();
                    intent.putExtra("pre_page_no", prePageNo);
                    intent.putExtra("index", pageNo);
                    // The page pair is forwarded unchanged, but course is always sent as
                    // COURSE_RIGHT whenever the player returned anything other than COURSE_NONE.
                    intent.putExtra("course", AppConstants.COURSE_RIGHT);
                    setResult(ViewerConstants.RESULT_RETURN_FROM_VIDEO_PLAYER, intent);
                    finish();
                }
            } else if (resultCode == ViewerConstants.RESULT_VIDEO_PLAYER_MEDIA_ERROR_OCCURRED){
                // Passes the failing video's page back to the caller, or -1 when the player sent
                // none.
                int videoPageNo = data.getIntExtra("video_page_no", -1);

                Intent intent = new Intent();
                intent.putExtra("video_page_no", videoPageNo);
                setResult(ViewerConstants.RESULT_VIDEO_PLAYER_MEDIA_ERROR_OCCURRED, intent);
                finish();
            }
        }
    }

    public void initLinkList() {
        // Clears the current adapter before the rows are rebuilt from the intent arrays.
        setListAdapter(null);

        arrayLinkList = new ArrayList<Link>();
        for (int i = 0; i < mLinkTitles.length; i++) {
            Link link = new Link();
            link.setTitle(mLinkTitles[i]);
            link.setKind(mLinkKinds[i]);
            link.setPage(mLinkPages[i]);
            if (mLinkUrls[i].matches("^www.*")) {
                link.setUrl("http://" + mLinkUrls[i]);
            } else {
                link.setUrl(mLinkUrls[i]);
            }

            // Portrait keeps only links on the current page, while any other orientation keeps
            // every link. For example, with mPageNo 3, portrait lists only links whose page is 3.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (link.getPage() == mPageNo) arrayLinkList.add(link);
            } else {
                arrayLinkList.add(link);
            }
        }

        // Row clicks still reach this activity's dispatchLinkEvent through the inner class, even
        // though the adapter holds the application context.
        ListAdapter adapter = new ListAdapter(getApplicationContext(), arrayLinkList);
        setListAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        MediaState mediaState = application.getMediaState();
        int mediaType = mediaState.getMediaType();
        boolean isPlaying = mediaState.isPlaying();

        // If a link or page-link track is playing, it is resumed; in every other state book or
        // page music is started instead.
        if (!((mediaType == ViewerConstants.LINK_MUSIC_TYPE ||
                mediaType == ViewerConstants.PAGE_LINK_MUSIC_TYPE) &&
                isPlaying)) {
            BgmUtil.playBookOrPageMusic(this, bookMusicInfo, pageMusicInfo);
        } else {
            BgmUtil.resume(this);
        }
    }

    /**
     * Entry point for both list taps and single page links. A tap within a second of the previous
     * accepted one is dropped silently. Browser and mail links in list mode ask Yes or No first;
     * No only dismisses, so nothing is logged or opened.
     */
    public void dispatchLinkEvent(final Link link) {

        if (!mIsDelayTime) {
            // The one-second window starts at the tap, before any confirm dialog, so a tap made
            // while the dialog is up within that second is also ignored.
            setLinkClickDelayTimer();
            if (link.getKind() == AppConstants.LINK_BROWSER) {
                if (isPageLink){
                    dispatchLinkEventExecute(link);
                }else {
                    AlertDialog.Builder brower_builder = new AlertDialog.Builder(this);
                    brower_builder.setMessage(AppInfo.getStringIdentifier("util_viewer_alert_link_browser"));
                    brower_builder.setPositiveButton(
                            AppInfo.getStringIdentifier("util_yes"),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dispatchLinkEventExecute(link);
                                }
                            });
                    brower_builder.setNegativeButton(
                            AppInfo.getStringIdentifier("util_no"),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    // The result of create() is discarded; show() on the builder creates and shows
                    // its own dialog.
                    brower_builder.create();
                    brower_builder.show();
                }

            } else if (link.getKind() == AppConstants.LINK_MAIL){
                if (isPageLink){
                    dispatchLinkEventExecute(link);
                }else {
                    AlertDialog.Builder brower_builder = new AlertDialog.Builder(this);
                    brower_builder.setMessage(AppInfo.getStringIdentifier("util_viewer_alert_link_mail"));
                    brower_builder.setPositiveButton(
                            AppInfo.getStringIdentifier("util_yes"),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dispatchLinkEventExecute(link);
                                }
                            });
                    brower_builder.setNegativeButton(
                            AppInfo.getStringIdentifier("util_no"),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    brower_builder.create();
                    brower_builder.show();
                }
            } else {
                dispatchLinkEventExecute(link);
            }
        }
    }

    /**
     * Cleared by onKeyDown for the back key, so leaving with back keeps background music running
     * into the previous screen. Any other key sets it back to true.
     */
    private boolean isPauseBgmOnPause = true;
    @Override
    public void onPause() {
        super.onPause();

        if (isPauseBgmOnPause) {
            BgmUtil.pause(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the tracking session started in onCreate.
        mTracker.stop();
        if (mapLogManager != null) {
            // Cancels the map log manager only if a tap created one.
            mapLogManager.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) { // バックキー検知
        DebugUtil.i(TAG ,"onKeyDown");
        // The flag is recorded on key down, before the back press finishes the activity and
        // onPause reads it.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            isPauseBgmOnPause = false;
        }else{
            isPauseBgmOnPause = true;
        }

        return super.onKeyDown(keyCode,event);
    }

    @Override
    public boolean onKeyUp(int keyCode,KeyEvent event){
        // Only power-key releases are logged; every key still goes to the default handling.
        if(keyCode == KeyEvent.KEYCODE_POWER){ // 電源ボタン
            DebugUtil.i(TAG, "onKeyUp  \u7535\u6e90\u952e  up");
        }

        return super.onKeyUp(keyCode,event);
    }

    /**
     * volatile because the Timer thread clears it while the UI thread reads it in
     * dispatchLinkEvent.
     */
    volatile Boolean mIsDelayTime = false;
    /**
     * Each call starts a new one-shot Timer that clears mIsDelayTime after 1000 ms.
     */
    void setLinkClickDelayTimer() {
        mIsDelayTime = true;
        Timer t = new Timer();
        t.schedule(new LinkClickDelayTimer(), 1000);
    }

    /**
     * Runs on the Timer's own thread, not the UI thread.
     */
    class LinkClickDelayTimer extends TimerTask{

        @Override
        public void run() {
            mIsDelayTime = false;
        }
    }

    /**
     * Passes no layout resource id to the base class, because getView inflates link_item for each
     * row itself.
     */
    class ListAdapter extends ArrayAdapter<Link> {

        private android.view.LayoutInflater inflater;
        /**
         * These view fields point at whichever row getView built last and are reassigned on every
         * call.
         */
        private TextView title;
        private TextView comment;
        private TextView translationPageNo;

        public ListAdapter(Context context, List<Link> objects) {
            super(context, 0, objects);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Link link = getItem(position);

            // A new row is inflated on every call and convertView is not reused, so each row gets
            // its own click listener bound to its Link.
            View view =  inflater.inflate(AppInfo.getLayoutIdentifier("link_item"), null);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dispatchLinkEvent(link);
                }
            });
            translationPageNo = (TextView)view.findViewById(AppInfo.getIdIdentifier("translation_link_no"));
            if (link != null) {

                title = (TextView)view.findViewById(AppInfo.getIdIdentifier("link_txt"));
                // An empty title shows a localized placeholder instead.
                if (!link.getTitle().equals("")) {
                    if (link.getTitle().matches("^URL\\(www.*")) {
                        StringBuffer sb = new StringBuffer(link.getTitle());
                        sb.insert(4, "http://");
                        sb.delete(11, 16);
                        title.setText(sb.toString());
                    } else {
                        title.setText(link.getTitle());
                    }
                } else {
                    title.setText(AppInfo.getString("viewer_textview_link_no_title"));
                }

                title.setTextColor(Color.rgb(50, 50, 50));

                comment = (TextView)view.findViewById(AppInfo.getIdIdentifier("link_comment"));
                comment.setText(link.getComment());
                comment.setTextColor(Color.GRAY);

                translationPageNo= (TextView)view.findViewById(AppInfo.getIdIdentifier("translation_link_no"));
                // Shows the link's target page over the book's page count, e.g. target 5 of 120
                // reads 5/120.
                String setTranslationPageNoText = link.getGoToLinkPageNo() + "/" + mPageCount;
                translationPageNo.setText(setTranslationPageNoText);

            }
            // Rows for XML-defined links hide both the comment and the page label.
            if(link.getId() == XML_DEFINED_LINK ) {
                comment.setVisibility(View.GONE);
                translationPageNo.setVisibility(View.GONE);
            }

            return view;
        }
    }

    private void getPdfFile(Link link){
        if (!mIsPDFDownloading) {
            File dir = new File(mPdfFilePath);
            if (!dir.exists()) {
                // mkdirs creates the whole per-book folder chain the first time it is needed.
                dir.mkdirs();
            }

            int start = link.getUrl().lastIndexOf("/");
            int end = link.getUrl().indexOf(".pdf");
            String filename = link.getUrl().substring(start + 1, end);
            try {
                mPdfFileName = MD5.crypt(filename) + ".pdf";
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (!StringUtil.isBlank(mPdfFileName)) {
                File pdf = new File(mPdfFilePath + mPdfFileName);
                if (pdf.exists()) {
                    pdfDownloaded(true);
                }else{
                    // Set before the task starts, so a tap during the download is ignored.
                    mIsPDFDownloading = true;
                    PDFDownloadTask pdfTask = new PDFDownloadTask(this, link.getUrl(), mPdfFilePath, mPdfFileName, null, false);
                    // Takes no arguments; the URL, folder and name were given to the constructor.
                    pdfTask.execute(new String[0]);
                }
            }
        }
    }

    /**
     * Callback from PDFDownloadTask; getPdfFile also calls it directly for a cached file. It
     * clears the downloading flag first so a failure does not block later taps. It then hands the
     * file to any installed PDF viewer; a failed or missing download shows nothing.
     */
    @Override
    public void pdfDownloaded(Boolean result) {
        mIsPDFDownloading = false;
        if (result) {
            String file = mPdfFilePath + mPdfFileName;
            File pdf = new File(file);
            if (pdf.exists()) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + file), "application/pdf");
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    //リンク先でpdfやdocがを閲覧できるアプリがなかった場合
                    Toast.makeText(this, AppInfo.getString("util_viewer_toast_corresponding_apps_not_found_message"), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 多様なファイルを開く
     *
     * @param CurrentPageNo 遷移元ページ
     * @param mPageNo       遷移先ページ
     * @param url           URL
     * @param mIsPageLink   ページリンクかどうか
     */
    public void openMultiFile(int CurrentPageNo, int mPageNo, String url, boolean mIsPageLink){

        try {

            // The MIME type comes from the lower-cased extension, e.g. .../Report.XLSX is sent as
            // application/vnd.ms-excel. A URL matching none of the listed extensions is ignored
            // without any message.
            if (url.toLowerCase().endsWith(".pdf")) {
                Intent app_intent = new Intent(Intent.ACTION_VIEW);
                app_intent.setDataAndType(Uri.parse(url), "application/pdf");
                startActivity(app_intent);
            } else if (url.toLowerCase().endsWith(".doc") || url.toLowerCase().endsWith(".docx")) {
                Intent app_intent = new Intent(Intent.ACTION_VIEW);
                app_intent.setDataAndType(Uri.parse(url), "application/msword");
                startActivity(app_intent);
            } else if (url.toLowerCase().endsWith(".xls") || url.toLowerCase().endsWith(".xlsx")) {
                Intent app_intent = new Intent(Intent.ACTION_VIEW);
                app_intent.setDataAndType(Uri.parse(url), "application/vnd.ms-excel");
                startActivity(app_intent);
            } else if (url.toLowerCase().endsWith(".ppt") || url.toLowerCase().endsWith(".pptx")) {
                Intent app_intent = new Intent(Intent.ACTION_VIEW);
                app_intent.setDataAndType(Uri.parse(url), "application/vnd.ms-powerpoint");
                startActivity(app_intent);
            } else if (url.toLowerCase().endsWith(".mp4") || url.toLowerCase().endsWith(".m4v") || url.toLowerCase().endsWith(".3gp")
                    || url.toLowerCase().endsWith(".3g2") || url.toLowerCase().endsWith(".3gpp") || url.toLowerCase().endsWith(".m4a")
                    || url.toLowerCase().endsWith(".mov") ){
                Intent app_intent = new Intent(Intent.ACTION_VIEW);
                app_intent.setDataAndType(Uri.parse(url), "video/*");
                startActivity(app_intent);
            }
        } catch (ActivityNotFoundException e) {
            //リンク先でpdfやdocがを閲覧できるアプリがなかった場合
            Toast.makeText(this, AppInfo.getString("util_viewer_toast_corresponding_apps_not_found_message"), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * リンク先コンテンツがDL中でまだ利用できない場合ダイアログを表示する
     */
    public void showDownloadingNowContentsNotUseDialog() {
        // The OK listener is empty because pressing an AlertDialog button already dismisses it.
        mNotUseDialog = new AlertDialog.Builder(this)
                .setMessage(AppInfo.getString("util_viewer_alert_download_now_contents_not_use_message"))
                .setPositiveButton(AppInfo.getString("util_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        // In page-link mode there is no list behind the dialog, so any dismissal, by OK or back,
        // finishes the activity. In list mode the user returns to the list.
        if (isPageLink) {
            mNotUseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
        // Kept in mNotUseDialog; onCreate relies on it to skip its own finish.
        mNotUseDialog.show();
    }

    /** filelist.xmlの保存パスを取得
     * @return filelist.xmlの保存パス
     */
    private final String getFileListLinkFilePath() {
        // Cached copy of filelist.xml inside the book's Storage cache.
        return mStorage.getCachePath("filelist.xml");
    }
    /** 全て分割ファイルがDL済みかどうかを確認する
     * @param bookId
     * @param bookCsid
     * @param foldername
     * @return 全てDL済みならtrue
     */
    private Boolean isAllFileListFileDownload(String bookId, int bookCsid, String foldername) {

        // Folder holding the HTML5 content. If it is missing, the result is false.
        String path = mStorage.getSDCardMoviePath(bookId, bookCsid, foldername);

        String fileListUri = mState.mBookUrl + "filelist.xml" + mState.mAuthorString;
        // Parses the cached filelist.xml into FileList entries, each naming a folder and a file
        // inside it.
        ArrayList<FileList> fileLists = new FileListXMLParser(fileListUri).parse(getFileListLinkFilePath(), mKey, mIsDrm);
        if (FileCache.isFileListExists(path)) {
            for (int i = 0; i < fileLists.size(); i++) {
                String mFoldername = fileLists.get(i).getFoldername();
                // Only entries for this folder with a non-empty file name are checked, and one
                // missing file returns false. Example: entries (quiz, index.html) and (quiz,
                // img/a.png) require path/index.html and path/img/a.png to exist.
                if (mFoldername != null && !"".equals(mFoldername) && foldername.equals(mFoldername)) {

                    if (fileLists.get(i).getFile() != null && !"".equals(fileLists.get(i).getFile())){
                        String htmlPath = path + "/" + fileLists.get(i).getFile();
                        if (!FileCache.isFileListExists(htmlPath)){
                            return false;
                        }
                    }

                }

            }
        } else {
            return false;
        }

        // Also true when the list has no entries for this folder, as long as the folder itself
        // exists.
        return true;
    }

    /**
     * ファイルがブラウザ以外で開くファイルかどうか判定
     *
     * @param mLinkFilePath ファイル名
     */
    public Boolean isNotBrowser(String mLinkFilePath){
        // True for the same fourteen document and video extensions that openMultiFile handles,
        // compared in lower case. Anything else, .txt and .html included, goes to BrowserActivity.
        Boolean ret = false;
        if (mLinkFilePath.toLowerCase().endsWith(".pdf") || mLinkFilePath.toLowerCase().endsWith(".doc")
                || mLinkFilePath.toLowerCase().endsWith(".docx") || mLinkFilePath.toLowerCase().endsWith(".xls")
                || mLinkFilePath.toLowerCase().endsWith(".xlsx") || mLinkFilePath.toLowerCase().endsWith(".ppt")
                || mLinkFilePath.toLowerCase().endsWith(".pptx")  || mLinkFilePath.toLowerCase().endsWith(".mp4")
                || mLinkFilePath.toLowerCase().endsWith(".m4v")  || mLinkFilePath.toLowerCase().endsWith(".3gp")
                || mLinkFilePath.toLowerCase().endsWith(".3g2")  || mLinkFilePath.toLowerCase().endsWith(".m4a")
                || mLinkFilePath.toLowerCase().endsWith(".mov")  || mLinkFilePath.toLowerCase().endsWith(".3gpp")){
            ret = true;
        }

        return ret;
    }

    /**
     * Logs the tap, then acts on the link kind. Most kinds open another app or screen and leave
     * the list open. A page jump, or a ready video in page-link mode, sets a result and finishes.
     * An ActivityNotFoundException from any branch ends in a toast.
     */
    public void dispatchLinkEventExecute(Link link) {
        switch (logdestination) {
            case ViewerState.MAP_LOG:
                if (mapLogManager == null) {
                    mapLogManager = new MapLogManager(this);
                }
                mapLogManager.trackLinkEvent(mBookUrl, hl, link);
                break;
            case ViewerState.GOOGLE_LOG:
                // Google Analyticsにパスを送信
                mTracker.trackPageView("/android" + "_" + mBookId + "_page" + mPageNo + "_link" + "_" + link.getUrl());
                mTracker.trackLinkEvent(link.getPage(), link.getUrl(), link.getKind());  // Google Analyticsにリンクを送信
                mTracker.dispatch();
                break;
            default:
                break;
        }

        try {
        switch (link.getKind()) {
            case AppConstants.LINK_BOOK: // ページ移動リンク
                Intent linkIntent = new Intent();
                // The URL holds a 1-based page number, which becomes 0-based and is clamped at 0:
                // "5" gives 4, "0" gives 0. A non-numeric URL throws NumberFormatException.
                int pageNo = Integer.valueOf(link.getUrl()) - 1 < 0 ? 0 : Integer.valueOf(link.getUrl()) - 1;

                // リンク先のページがtotal以上の場合最終ページにする
                Map<String,ArrayList<Book>> bookListMap = application.getBookListMap();
                // The first Book in this id's list supplies the total. With a total of 120, a
                // target index of 150 becomes 119. Without a list entry the index is left
                // unclamped.
                if (bookListMap.containsKey(mBookId)) {
                    ArrayList<Book> bookList = bookListMap.get(mBookId);
                    if (bookList != null && bookList.get(0) != null) {
                        int pageCount = Integer.valueOf(bookList.get(0).getTotal());

                        if ( pageNo >= pageCount) {
                            pageNo =  pageCount - 1;
                        }
                    }
                }

                application.getMediaState().reset(); // 再生状態をリセット
                linkIntent.putExtra("index", pageNo);
                setResult(RESULT_OK, linkIntent);
                finish();
                break;
            case AppConstants.LINK_INBROWSER: // Webページリンク
                // tel:, mailto:, .pdf and .mp4 URLs still go to their own handlers; only the
                // remaining URLs open in BrowserActivity.
                if (link.getUrl().startsWith("tel:")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(link.getUrl()));
                    startActivity(intent);
                } else if (link.getUrl().startsWith("mailto:")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(link.getUrl()));
                    startActivity(intent);
                } else if (link.getUrl().endsWith(".pdf")) {
                    getPdfFile(link);
                } else if (link.getUrl().endsWith(".mp4")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(link.getUrl());
                    intent.setDataAndType(uri, "video/mp4");
                    startActivity(intent);
                } else {
                    if (link.getUrl().startsWith("www")) {
                        link.setUrl("http://" + link.getUrl());
                    }
                    Intent webIntent = new Intent(this, BrowserActivity.class);
                    webIntent.putExtra("url", link.getUrl());
                    startActivity(webIntent);
                }
                break;
            case AppConstants.LINK_BROWSER: // Browserリンク
                // The .pdf and .mp4 cases break out early. The other cases set action and data for
                // the one shared intent below, which opens outside the app.
                String url = link.getUrl();
                String action;
                Uri data;
                if(url.startsWith("tel:")) {
                    action = Intent.ACTION_DIAL;
                    data = Uri.parse(link.getUrl());
                } else if (url.startsWith("mailto:")) {
                    action = Intent.ACTION_SENDTO;
                    data = Uri.parse(link.getUrl());
                }  else if (url.endsWith(".pdf")) {
                    getPdfFile(link);
                    break;
                }else if (url.endsWith(".mp4")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setDataAndType(uri, "video/mp4");
                    startActivity(intent);
                    break;
                } else {
                    if (link.getUrl().startsWith("www")) {
                        link.setUrl(link.getUrl().replaceFirst("www", "http://www"));
                    }
                    action = Intent.ACTION_VIEW;
                    data = Uri.parse(link.getUrl());
                }

                Intent intent = new Intent();
                intent.setAction(action);
                intent.setData(data);
                startActivity(intent);
                break;
            case AppConstants.LINK_SOUND: // BGMリンク
                // Maps the link URL to its cached sound file; if that file is missing, the tap
                // does nothing.
                mLinkMusicPath = FileCache.replaceSystemFileName(mStorage.getCacheSystemPath(link.getUrl()));
                if (FileCache.isExists(mLinkMusicPath)) {
                    playLinkMusic(link);
                }
                break;
            case AppConstants.LINK_MAIL: // メールリンク
                // Reuses the intent variable declared in the LINK_BROWSER case, since every case
                // shares one switch scope.
                intent = new Intent();
                intent.setAction(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(link.getUrl()));
                startActivity(intent);
                break;
            case AppConstants.LINK_TEL: // 電話リンク
                intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(link.getUrl()));
                startActivity(intent);
                break;
            case AppConstants.LINK_VIDEO: { // videoリンク

                String videoUrl = link.getUrl();
                int videoPageNo = link.getPage();
                // The video is looked up in the book's movie folder; until that file exists, the
                // not-ready dialog is shown instead.
                String videoFilePath = mStorage.getSDCardMoviePath(mBookId, mBookCsid, videoUrl);

                if (!FileCache.isExists(FileCache.replaceSystemFileName(videoFilePath))) {
                    showDownloadingNowContentsNotUseDialog();
                } else if (isPageLink) {
                    Intent videoIntent = new Intent();
                    videoIntent.putExtra("video_page_no", videoPageNo);
                    videoIntent.putExtra("video_file_path", videoFilePath);
                    setResult(ViewerConstants.RESULT_RETURN_FROM_LINK_VIDEO_FNISH, videoIntent);
                    finish();
                } else{
                    // From the list, the player is started for a result that onActivityResult
                    // handles; CLEAR_TOP removes any screens above an existing player in the task.
                    Intent videoIntent = new Intent(this, VideoPlayerActivity.class);
                    videoIntent.putExtra("book_id", mBookId);
                    videoIntent.putExtra("is_spread", getIntent().getBooleanExtra("is_spread", false));
                    videoIntent.putExtra("page_no", videoPageNo);
                    videoIntent.putExtra("video_file_path", videoFilePath);
                    videoIntent.putExtra("total", mPageCount);
                    videoIntent.putExtra("pre_page_no", mPageNo);
                    videoIntent.putExtra("is_to_right", mIsToRight);
                    videoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(videoIntent, ViewerConstants.REQUEST_CODE_COMMON);
                }
                break;
            }
            case AppConstants.LINK_MULTI: {//多様なファイルを開くリンク

                String multiUrl = link.getUrl();
                int multiPageNo = link.getPage();
                String multiFilePath = mStorage.getSDCardMoviePath(mBookId, mBookCsid, multiUrl);
                if (!FileCache.multiIsExists(multiFilePath)) {
                    showDownloadingNowContentsNotUseDialog();
                } else if (isNotBrowser(multiFilePath)){
                    openMultiFile(CurrentPageNo, mPageNo, "file://" + multiFilePath, false);
                }else{
                    Intent web_intent = new Intent(this, BrowserActivity.class);
                    web_intent.putExtra("pre_page_no", mPageNo);
                    web_intent.putExtra("page_no", multiPageNo);
                    web_intent.putExtra("url", "file://" + multiFilePath);
                    if (multiFilePath.toLowerCase().endsWith(".txt") || multiFilePath.toLowerCase().endsWith(".text")){
                        web_intent.putExtra("is_txt_file", true);
                    }
                    web_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(web_intent);
                }
                break;
            }
            case AppConstants.LINK_LOCAL_HTML5: {//HTML5アプリを開くリンク

                String html5Url = link.getUrl();
                int html5PageNo = link.getPage();

                String html5FilePath = mStorage.getSDCardMoviePath(mBookId, mBookCsid, html5Url);
                // The folder name is the last path segment, e.g. .../movie/quiz gives quiz. Every
                // file listed for that folder must exist before its index.html is opened.
                String foldername = html5FilePath.split("/")[html5FilePath.split("/").length - 1];

                if (!isAllFileListFileDownload(mBookId, mBookCsid, foldername)){
                    showDownloadingNowContentsNotUseDialog();
                } else {
                    Intent web_intent = new Intent(this, BrowserActivity.class);
                    web_intent.putExtra("pre_page_no", mPageNo);
                    web_intent.putExtra("page_no", html5PageNo);
                    web_intent.putExtra("url", "file://" + html5FilePath + "/" + "index.html");
                    web_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Started for a result so that a reply from the browser reaches
                    // onActivityResult.
                    startActivityForResult(web_intent, ViewerConstants.REQUEST_CODE_COMMON);
                }
                break;
            }
            default:
                break;
        }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, AppInfo.getString("util_viewer_toast_corresponding_apps_not_found_message"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Records the link track in the shared MediaState as playing from position 0. onResume then
     * resumes it instead of restarting book music. It then plays the track, and mLinkMusicPath
     * must already point at an existing file.
     */
    private void playLinkMusic(Link link) {
        BgmInfo linkMusic = getLinkMusic(link);

        MediaState mediaState = application.getMediaState();
        mediaState.setBookId(mBookId);
        mediaState.setCurrentPosition(0);
        mediaState.setPageNo(link.getPage());
        mediaState.setPath(mLinkMusicPath);
        mediaState.setPlaying(true);
        mediaState.setMediaType(ViewerConstants.LINK_MUSIC_TYPE);
        mediaState.setMovieClicked(false);

        BgmUtil.playPageLinkOrLinkMusic(this, linkMusic);
    }

    /**
     * Builds a BgmInfo with the same book, page, path, start position and type that playLinkMusic
     * stores in MediaState.
     */
    private BgmInfo getLinkMusic(Link link) {
        BgmInfo linkMusic = new BgmInfo();
        linkMusic.setBookId(mBookId);
        linkMusic.setCurrentPosition(0);
        linkMusic.setPageNo(link.getPage());
        linkMusic.setPath(mLinkMusicPath);
        linkMusic.setType(ViewerConstants.LINK_MUSIC_TYPE);

        return linkMusic;
    }

}
