/*
 * Overlays transparent touch buttons on the current page for the book's page links, and sends taps
 * on them to the right action. init must run first: it binds the viewer activity, its shared
 * ViewerState and the media state, and finds the link container. getPageLink rebuilds the buttons
 * for a page or spread, keeping mCurrentPagelinks in the same order as the container's children.
 * changePageLinkScale and scrollPageLink place the buttons so they follow the page image's zoom
 * and pan, while displayPageLink and hidePageLink make them blink or clear them. A tap opens the
 * link screen, plays a sound, or first checks that downloaded content is present; other touches go
 * on to the activity.
 */
package com.dalvivo.actibook.activity.viewer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.dalvivo.actibook.application.AppApplication;
import com.dalvivo.actibook.bgm.entity.BgmInfo;
import com.dalvivo.actibook.bgm.util.BgmUtil;
import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.entity.FileList;
import com.dalvivo.actibook.entity.PageLink;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.media.entity.MediaState;
import com.dalvivo.actibook.util.DebugUtil;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.Storage;
import com.dalvivo.actibook.util.ViewerUtil;
import com.dalvivo.actibook.util.xmlparser.FileListXMLParser;
import com.dalvivo.actibook.viewer.constants.ViewerConstants;
import com.dalvivo.actibook.viewer.linklist.LinkListActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class PageLinkAreasView extends AbsoluteLayout {

    private static final String TAG = PageLinkAreasView.class.getSimpleName();
    
    /**
     * Shared viewer state. It is read for page numbers, orientation, spread mode, scales and book
     * data, and written for link visibility and tap tracking.
     */
    private ViewerState viewerState;
    private BaseViewerActivity baseViewerActivity;
    /**
     * Container holding one button per link on screen; its child index i matches index i of
     * mCurrentPagelinks.
     */
    private AbsoluteLayout mPageLinkArea;
    /**
     * Only passed on to the link screen in the intent.
     */
    private Boolean mIsDownloadMode;
    /**
     * Application-wide media state, updated when a page link starts sound playback.
     */
    private MediaState mediaState;
    
	public PageLinkAreasView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public PageLinkAreasView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PageLinkAreasView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
	    super.onFinishInflate();
	}
	
	/**
	 * Must be called before any other method, since they all read fields set here. The container
	 * is looked up in the activity's layout by the "PageLinks" identifier, so the activity's
	 * content view must already be set.
	 */
	public void init(BaseViewerActivity baseViewerActivity, Boolean mIsDownloadMode) {
	    this.baseViewerActivity = baseViewerActivity;
	    this.mIsDownloadMode = mIsDownloadMode;
	    this.viewerState = baseViewerActivity.mState;
	    
	    AppApplication app = (AppApplication)(baseViewerActivity.getApplication());
        mediaState = app.getMediaState();
        
        this.mPageLinkArea = (AbsoluteLayout) baseViewerActivity.findViewById(AppInfo.getIdIdentifier("PageLinks"));
	}
	
	/**
	 * Each button starts fully transparent so the page shows through until displayPageLink colours
	 * it; its touch listener keeps the link it was made for.
	 */
	public Button createPageLink(PageLink pagelink){
	    Button pageLink = new Button(getContext());
	    
	    //ページリンクボタン初期色を透明にするためのカラーコード
	    pageLink.setBackgroundColor(Color.argb(0, 0, 0, 0));
	    pageLink.setOnTouchListener(new LinkTouchListener(pagelink));
	    
	    return pageLink;
	}
	
    /**
     * The scroll arguments are ignored; only the container's offset is re-synced to the page view.
     * Returning false leaves the gesture unconsumed.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY){
        scrollPageLink();
        return false;
    }
	
    /**
     * Uses the link list cached in the application for this book id, and falls back to the
     * activity's parser when none is cached. If parsing also gives null, it returns before
     * touching the container, so buttons from the previous page stay.
     */
    public void getPageLink(int pageNo) {
        AppApplication app = (AppApplication)baseViewerActivity.getApplication();
        ArrayList<PageLink> mPageLinkList = app.getPageLinkListMap().get(viewerState.mBookId);
        if (mPageLinkList == null) {
            DebugUtil.w(TAG, "Sorry, Can't find pagelinks, So need paser pagelinks.xml file again.");
            mPageLinkList = baseViewerActivity.paserPageLinkFile();
            if (mPageLinkList == null) {
                DebugUtil.e(TAG, "paser pagelinks.xml file failure.");
                return;
            } else {
                DebugUtil.i(TAG, "paser pagelinks.xml file success.");
            }
        }
        // Highlight is reset before the old buttons are removed, so the visibility flag does not
        // stay set for buttons that are gone.
        hidePageLink();
        Iterator<PageLink> allPagelinksIterator = mPageLinkList.iterator();

        mPageLinkArea.removeAllViews();
        // Rebuilt in step with addView so child index and list index keep matching;
        // changePageLinkScale and displayPageLink rely on this.
        mCurrentPagelinks = new ArrayList<PageLink>();
        while (allPagelinksIterator.hasNext()) {
            PageLink currentPagelink = allPagelinksIterator.next();
            // Embedded-video links get no button here.
            if(currentPagelink.getKind() != AppConstants.LINK_PAGE_EMBEDVIDEO){
                // With one page on screen, only links for pageNo are kept. In a landscape spread
                // both halves are shown, so links for the spread's left and right page numbers are
                // kept.
                if (viewerState.isPortrait() || !viewerState.mIsSpread) {
                    if(currentPagelink.getPageNo() == pageNo){
                        mPageLinkArea.addView(createPageLink(currentPagelink));
                        mCurrentPagelinks.add(currentPagelink);
                    }  
                } else {
                    if(currentPagelink.getPageNo() == viewerState.getSpreadLeftPageNo(pageNo)){
                        mPageLinkArea.addView(createPageLink(currentPagelink));
                        mCurrentPagelinks.add(currentPagelink);
                    }
                    if(currentPagelink.getPageNo() == viewerState.getSpreadRightPageNo(pageNo)){
                        mPageLinkArea.addView(createPageLink(currentPagelink));
                        mCurrentPagelinks.add(currentPagelink) ;
                    }  
                }
            }
        }
    }
    
    /**
     * Highlights links on pageNo and on pageNo - 1, for example pages 5 and 4 when called with 5.
     * Each inner call re-lays out the buttons and restarts blinking on the matching children.
     */
    public void displayPageLink(int pageNo) {
        displayPageLink(pageNo, false);
        displayPageLink(pageNo - 1, false);
    }
    /**
     * With isPushMenu true every button blinks, whatever its page. Layout and scroll are refreshed
     * first so blinking buttons sit over their areas.
     */
    public void displayPageLink(int pageNo, boolean isPushMenu) {
        changePageLinkScale();
        scrollPageLink();
        viewerState.mIsVisiblePageLink = true;
        int size = mPageLinkArea.getChildCount();
        // Repeat count for the blink. With a highlight count n it is 2n - 1 repeats, so 2n
        // one-second runs in REVERSE mode: n fades in and n fades out, ending transparent. For n =
        // 3 that is 5 repeats and six seconds. If the count cannot be parsed, the exception is
        // caught and the value stays 0, so nothing blinks.
        int isAnimation = 0;
        try{
        isAnimation = (2 * (getPageLinkHighLightCount())) - 1;
        }catch(Exception e){
        e.printStackTrace();
        }
        
        // Loops over the container's children and reads mCurrentPagelinks at the same index, so
        // both must have the same size and order.
        for(int count = 0; count < size; count++) {
            PageLink currentPagelink = mCurrentPagelinks.get(count);
            if(pageNo == currentPagelink.getPageNo() || isPushMenu){
                int animationTime = 1000; //ミリ秒で指定
                AlphaAnimation animation = new AlphaAnimation(0, (float)0.9);
                animation.setDuration(animationTime);
                animation.setRepeatCount(isAnimation);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setFillAfter(true);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {}
                    public void onAnimationRepeat(Animation animation) {}
                    // The flag clears when blinking finishes, so a later hidePageLink does nothing
                    // until the next display.
                    public void onAnimationEnd(Animation animation) { viewerState.mIsVisiblePageLink = false; }    
                });
                // A count of 0 gives -1, which is not above 0, so no colour or animation is set;
                // the visible flag set above then stays true until hidePageLink.
                if(isAnimation > 0){
                    //ページリンクボタンをページリンク色に変える
                    mPageLinkArea.getChildAt(count).setBackgroundColor(viewerState.getPageLinkColor());
                    //ページリンクボタンを点滅させる
                    mPageLinkArea.getChildAt(count).setAnimation(animation);
                }
            }
        }
    }
    
    /**
     * Does nothing unless the visible flag is set. Otherwise it makes every button transparent
     * again and drops its animation; the buttons stay in place and can still be tapped.
     */
    public void hidePageLink() {
        if(viewerState.mIsVisiblePageLink){
            viewerState.mIsVisiblePageLink = false;
            
            int childCount = mPageLinkArea.getChildCount();
            for (int childNo = 0; childNo < childCount; childNo++) {
                //ページリンクボタン色を透明にする
                mPageLinkArea.getChildAt(childNo).setBackgroundColor(Color.argb(0, 0, 0, 0));  
                mPageLinkArea.getChildAt(childNo).setAnimation(null);
            }
        }
    }
    
    /**
     * Converts each link's rectangle from book coordinates to screen pixels for the current zoom.
     * Example: if getBookWf is 1024 and the book width is 2048, fixedScale is 0.5; then x = 100
     * with postScale 1.5 gives 75, and a current scale of 2 makes it 150 px. Each step is
     * truncated to int.
     */
    public void changePageLinkScale() {
        int childCount = mPageLinkArea.getChildCount();

        for (int childNo = 0; childNo < childCount; childNo++) {
            PageLink currentPagelink = mCurrentPagelinks.get(childNo);
            float postScale = viewerState.mPageSize;
            int postPy = (int) ViewerUtil.getPostTranslateY(viewerState.mDisplayInfo.getHeightPixels(), 
                    viewerState.getBookHf(), postScale, viewerState.getOrientation(), viewerState.isMinScale(), 
                    viewerState.mIsSpread);
            int postPx = (int) ViewerUtil.getPostTranslateX(viewerState.mDisplayInfo.getWidthPixels(), 
                    viewerState.getBookWf(), postScale, viewerState.getOrientation(), viewerState.isMinScale(), 
                    viewerState.mIsSpread);
            
            float currentScale = viewerState.getCurrentScale();
            float fixedScale;
            // fixedScale maps link coordinates, given against the book's own width, onto the
            // displayed book width; non-HD books use the coordinates as they are.
            if (viewerState.isHasHDBook()) {
                fixedScale = viewerState.getBookWf() 
                        / (float)viewerState.mBook.getW();
            } else {
                fixedScale = 1.0f;
            }
            
            int pageLinkWidth = (int)((currentPagelink.getW() * fixedScale) * postScale);
            int pageLinkHeigth = (int)((currentPagelink.getH() * fixedScale) * postScale);
            int pageLinkX = (int)((currentPagelink.getX() * fixedScale) * postScale);
            int pageLinkY = (int)((currentPagelink.getY() * fixedScale) * postScale);

            postPx = (int) (postPx * currentScale);
            postPy = (int) (postPy * currentScale);
            pageLinkWidth = (int) (pageLinkWidth * currentScale);
            pageLinkHeigth = (int) (pageLinkHeigth * currentScale);
            pageLinkX = (int) (pageLinkX * currentScale);
            pageLinkY = (int) (pageLinkY * currentScale);

            // Children of an AbsoluteLayout are placed by these absolute position and size values.
            LayoutParams layoutParams = new LayoutParams(pageLinkWidth, pageLinkHeigth, pageLinkX, pageLinkY);            
            // In a landscape spread the right page is drawn after the left, so its links move
            // right by one page width at the current scale, e.g. 1024 * 1.5 * 2 = 3072 px.
            if (viewerState.isLandscape() && viewerState.mIsSpread) {
                if (currentPagelink.getPageNo() == viewerState.getSpreadRightPageNo(viewerState.getCurrentPageNo())) {
                    layoutParams.x = layoutParams.x
                            + (int)((viewerState.getBookWf() * postScale) * currentScale);
                }
            }
            
            View pageLink = mPageLinkArea.getChildAt(childNo);
            pageLink.setLayoutParams(layoutParams);
        }
        // The scroll is reset and the pan offset reapplied, so positions match the page view after
        // the relayout.
        mPageLinkArea.scrollTo(0, 0);
        scrollPageLink();
    }

    /**
     * The container scrolls by the negative of the page view's translation. A page moved left by
     * 200 px (translateX -200) scrolls the container to x 200, so the buttons move with it.
     * Nothing happens when init has not found the container.
     */
    public void scrollPageLink() {
        if(mPageLinkArea != null) {
            mPageLinkArea.scrollTo((int)(-viewerState.getCurrentView().getTranslateX()), (int)(-viewerState.getCurrentView().getTranslateY()));
        }
    }
    
    /**
     * Tells a tap on a link from a drag: down records the start point, a move beyond 30 px cancels
     * the tap, and up with the tap still pending runs the link's action.
     */
    private class LinkTouchListener implements OnTouchListener {
        private final PageLink pagelink;

        private LinkTouchListener(PageLink pagelink) {
            this.pagelink = pagelink;
        }
        public boolean onTouch(View view, MotionEvent motionEvent) {
            
            final int action = motionEvent.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // The start point and pending-tap flag live in the shared state, so the viewer
                    // can see that a child view is handling the touch.
                    viewerState.startChild.set(motionEvent.getX(), motionEvent.getY());
                    viewerState.mIsChildEvent = true;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    break;            

                case MotionEvent.ACTION_MOVE:
                    float tracking_distanceX = motionEvent.getX() - viewerState.startChild.x;
                    float tracking_distanceY = motionEvent.getY() - viewerState.startChild.y;
                    float tracking_distance = FloatMath.sqrt(tracking_distanceX * tracking_distanceX + tracking_distanceY
                            * tracking_distanceY);
                    // Example: a move of 20 px across and 25 px down is about 32 px from the
                    // start, so the tap is cancelled and the gesture only pans.
                    if (tracking_distance > 30) {
                        viewerState.mIsChildEvent = false;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (viewerState.mIsChildEvent) {
                        // Stores the page being read before leaving for another screen.
                        viewerState.mPerPageNo = viewerState.getCurrentPageNo();
                        
                        // The intent carries book, page, link and download details. Most kinds use
                        // it at once; media, HTML5, mail and browser kinds use it only after the
                        // checks below.
                        Intent intent = new Intent(getContext(), LinkListActivity.class);
                        intent.putExtra("book_id", viewerState.mBookId);
                        intent.putExtra("logdestination", viewerState.getLogDestination());
                        intent.putExtra("book_url", viewerState.mBookUrl);
                        intent.putExtra("hl", viewerState.mBook.getHL());
                        intent.putExtra("is_spread", viewerState.mIsSpread);
                        intent.putExtra("book_csid", viewerState.mBookCsid);
                        intent.putExtra("page_no", pagelink.getPageNo());
                        intent.putExtra("isPageLink", true);
                        intent.putExtra("title", pagelink.getTitle());
                        intent.putExtra("kind", pagelink.getKind());
                        intent.putExtra("is_config_view", viewerState.mIsConfigView);
                        intent.putExtra("is_download_completed", baseViewerActivity.mIsAllDownloadCompleted);
                        intent.putExtra("url", pagelink.getUrl());
                        intent.putExtra("ga_id", viewerState.mBook.getGAID());
                        intent.putExtra("is_download_mode", mIsDownloadMode);
                        intent.putExtra("book_path",viewerState.mStorage.getCacheDir());

                        // Link kinds other than video, multi, local HTML5, mail, browser and sound
                        // open the link screen at once.
                        if(pagelink.getKind() != AppConstants.LINK_VIDEO && pagelink.getKind() != AppConstants.LINK_MULTI 
                                && pagelink.getKind() != AppConstants.LINK_LOCAL_HTML5 && pagelink.getKind() != AppConstants.LINK_MAIL
                                && pagelink.getKind() != AppConstants.LINK_BROWSER && pagelink.getKind() != AppConstants.LINK_SOUND){     
                            baseViewerActivity.startActivityForResult(intent, ViewerConstants.REQUEST_CODE_COMMON);
                        } else{
                            Storage mStorage = viewerState.mStorage;
                            String url = pagelink.getUrl();
                            String moviePath = mStorage.getSDCardMoviePath(viewerState.mBookId,
                                    viewerState.mBookCsid, url);
                            // Sound plays only if its cached file exists; otherwise the tap does
                            // nothing more and shows no dialog. The media state gets the same
                            // values as the BgmInfo, so other screens can see what is playing.
                            if (pagelink.getKind() == AppConstants.LINK_SOUND) {
                                String url2 = mStorage.getCacheSystemPath(pagelink.getUrl());
                                String systemMusicPath = FileCache.replaceSystemFileName(url2);
                                if(FileCache.isExists(systemMusicPath)){
                                    BgmInfo info = new BgmInfo();
                                    info.setBookId(viewerState.mBookId);
                                    info.setCurrentPosition(0);
                                    info.setType(ViewerConstants.PAGE_LINK_MUSIC_TYPE);
                                    info.setPageNo(pagelink.getPageNo());
                                    info.setPath(systemMusicPath);
                                    
                                    mediaState.setBookId(viewerState.mBookId);
                                    mediaState.setCurrentPosition(0);
                                    mediaState.setPlaying(true);
                                    mediaState.setPath(systemMusicPath);
                                    mediaState.setPageNo(pagelink.getPageNo());
                                    mediaState.setMediaType(ViewerConstants.PAGE_LINK_MUSIC_TYPE);
                                    mediaState.setMovieClicked(false);
                                    
                                    BgmUtil.playPageLinkOrLinkMusic(
                                            baseViewerActivity, info);
                                    //コントロールバーを表示する
                                    baseViewerActivity.openMusicBar();
                                    //動画が再生中なら停止する
                                    baseViewerActivity.stopMovie();
                                }
                            } else if (pagelink.getKind() == AppConstants.LINK_VIDEO) {
                                // Video needs its file in the movie folder; until then a notice is
                                // shown instead of opening.
                                if (!FileCache.isExists(moviePath)) {
                                    showDownloadingNowContentsNotUseDialog();
                                } else {
                                    baseViewerActivity.startActivityForResult(intent, ViewerConstants.REQUEST_CODE_COMMON);
                                }
                            } else if (pagelink.getKind() == AppConstants.LINK_MULTI) {
                                // Multi content is checked with multiIsExists on the same path.
                                if (!FileCache.multiIsExists(moviePath)) {
                                    showDownloadingNowContentsNotUseDialog();
                                } else {
                                    baseViewerActivity.startActivityForResult(intent, ViewerConstants.REQUEST_CODE_COMMON);
                                }
                            } else if (pagelink.getKind() == AppConstants.LINK_LOCAL_HTML5) {
                                // The folder name is the last path segment, e.g. a path ending in
                                // "/abc" gives "abc". Every file listed for that folder must be
                                // present before the link opens.
                                String sdPath = mStorage.getSDCardMoviePath(viewerState.mBookId, 
                                        viewerState.mBookCsid, url);
                                String[] sdFolderSplit = sdPath.split("/");
                                String foldername = sdFolderSplit[sdFolderSplit.length-1];
                                if (!isAllFileListFileDownload(
                                        viewerState.mBookId, 
                                        viewerState.mBookCsid, 
                                        foldername)) {
                                    showDownloadingNowContentsNotUseDialog();
                                } else {
                                    baseViewerActivity.startActivityForResult(intent, ViewerConstants.REQUEST_CODE_COMMON);
                                }
                            } else if(pagelink.getKind() == AppConstants.LINK_MAIL || pagelink.getKind() == AppConstants.LINK_BROWSER){    
                                // Mail and browser links ask first; only Yes starts the link
                                // screen.
                                AlertDialog.Builder builder = new AlertDialog.Builder(baseViewerActivity);
                                if(pagelink.getKind() == AppConstants.LINK_MAIL){
                                    builder.setMessage(AppInfo.getStringIdentifier("util_viewer_alert_link_mail"));
                                }else if(pagelink.getKind() == AppConstants.LINK_BROWSER){
                                    builder.setMessage(AppInfo.getStringIdentifier("util_viewer_alert_link_browser"));
                                }
                                builder.setPositiveButton(AppInfo.getStringIdentifier("util_yes"),
                                        new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        baseViewerActivity.startActivityForResult(intent, ViewerConstants.REQUEST_CODE_COMMON);
                                    }
                                });
                                builder.setNegativeButton(AppInfo.getStringIdentifier("util_no"),
                                        new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create();
                                builder.show();
                            }
                        }
                        // After a handled tap the pending flag is cleared and highlights are
                        // hidden. Returning here keeps the up event from reaching the activity.
                        viewerState.mIsChildEvent = false;
                        hidePageLink();
                        
                        return true;
                    }
                    break;

                default:
                    break;
            }
            
            // Touches not handled as a tap are moved to screen coordinates and passed to the
            // activity, so the page still pans and zooms when a gesture starts on a button.
            motionEvent.setLocation(motionEvent.getRawX(), motionEvent.getRawY());
            baseViewerActivity.onTouchEvent(motionEvent);
            return true;
        }
    }
    
    /**
     * Links in the same order as the container's children; null until getPageLink runs.
     */
    private ArrayList<PageLink> mCurrentPagelinks;
    
    public void onActionPointerDown(MotionEvent event) {
        
    }
    
    public void onActionDown(MotionEvent event) {
        
    }
    
    /**
     * Blink count from the book data, or 1 when that value is missing or empty. A non-numeric
     * value throws NumberFormatException to the caller.
     */
    final int getPageLinkHighLightCount(){
        int count = 1;
        String valueString = viewerState.mBook.getPageLinkHighLight();
        if(valueString != null && !valueString.equals("")){
            count = Integer.valueOf(valueString);
        }
        return count;
    }
    
    /**
     * Empties the container and drops its drawing cache; does nothing when init has not found a
     * container.
     */
    public void destroyPageLink(){
        if(mPageLinkArea != null){
            mPageLinkArea.removeAllViews();
            mPageLinkArea.destroyDrawingCache();
        }
    }
    
    /**
     * HTML5コンテンツの全ファイルがダウンロードされているか
     */
    private Boolean isAllFileListFileDownload(String bookId, int bookCsid, String folderName) {
    	// Parses filelist.xml from the cache with the book key and DRM flag. The URL built from
    	// the book URL and author string goes to the parser constructor.
    	Storage mStorage = viewerState.mStorage;
        String mMoviePath = mStorage.getSDCardMoviePath(bookId, bookCsid,folderName);
        String url = viewerState.mBookUrl+"filelist.xml"+viewerState.mAuthorString;
        FileListXMLParser fileListPerser = new FileListXMLParser(url);
        
        ArrayList<FileList> fileLists = fileListPerser.parse(getFileListLinkFilePath(),viewerState.mKey,viewerState.mIsDrm);
        // Returns false when the folder itself is missing. Inside it, entries with no folder name
        // are skipped, and each entry for this folder that names a file must exist on disk; the
        // first missing file returns false.
        if(FileCache.isFileListExists(mMoviePath)) {
            for (int i=0; i<fileLists.size(); i++) {
                String fileListFolderName = fileLists.get(i).getFoldername();
                if (fileListFolderName == null 
                        || "".equals(fileListFolderName)) 
                {
                    // nop
                } else {
                    if (folderName.equals(fileListFolderName) 
                            && (fileLists.get(i).getFile() != null 
                                 && !"".equals(fileLists.get(i).getFile()))) 
                    {
                        String html5Path = mMoviePath+"/"+fileLists.get(i).getFile();
                        if (!FileCache.isFileListExists(html5Path)) {
                            return false;
                        }
                    }
                }
            }
            // Also true when the list has no entries for this folder, as long as the folder
            // exists.
            return true;
        }
        return false;
    }
    
    /**
     * Storageクラスを通してキャッシュフォルダ内のfilelist.xmlのパスを取得する
     */
    private final String getFileListLinkFilePath(){
    	Storage mStorage = viewerState.mStorage;
        return mStorage.getCachePath("filelist.xml");
    }
    
    /**
     * The OK handler is empty because AlertDialog dismisses itself when a button is pressed.
     */
    public void showDownloadingNowContentsNotUseDialog(){
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(baseViewerActivity);
        alert_builder.setMessage(AppInfo.getString("util_viewer_alert_download_now_contents_not_use_message"));
        alert_builder.setPositiveButton(AppInfo.getString("util_ok"), 
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = alert_builder.create();
        alert.show();
	}
	
}
