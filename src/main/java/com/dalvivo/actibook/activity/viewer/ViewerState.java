/*
 * Holds the viewer's per-book state and answers questions for BaseViewerActivity: book size,
 * orientation and spread layout, the current page, zoom needs, bookmarks, music and video files.
 * Call init first, because most methods read the activity it stores. Page numbers are 1-based,
 * while mDisplayId is the same page minus one. Page bitmaps come from a JPEG file cache keyed by
 * the device ID and DRM flag. On a miss, a download task is queued and a blank placeholder is
 * returned, while the spread helpers map any page to its left or right partner.
 */
package com.dalvivo.actibook.activity.viewer;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;

import com.dalvivo.actibook.application.AppApplication;
import com.dalvivo.actibook.component.DisplayInfo;
import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.entity.Book;
import com.dalvivo.actibook.entity.Bookmark;
import com.dalvivo.actibook.entity.Page;
import com.dalvivo.actibook.entity.PageLink;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.model.BookmarkModel;
import com.dalvivo.actibook.service.asynctask.PageBitmapDownloadTask;
import com.dalvivo.actibook.service.asynctask.VideoDownloadTask;
import com.dalvivo.actibook.service.asynctask.mgr.HttpDownloadManager;
import com.dalvivo.actibook.service.interfaces.PageEmbedVideoViewListener;
import com.dalvivo.actibook.util.DebugUtil;
import com.dalvivo.actibook.util.DeviceUtil;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.JPEGFileCache;
import com.dalvivo.actibook.util.PNGFileCache;
import com.dalvivo.actibook.util.Storage;
import com.dalvivo.actibook.util.StorageUtil;
import com.dalvivo.actibook.util.StringUtil;
import com.dalvivo.actibook.util.ViewerUtil;
import com.dalvivo.actibook.util.xmlparser.PagesXMLParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ViewerState {
    
    public static final int MODE_NONE = 0;
    public static final int MODE_DRAG = 1;
    public static final int MODE_ZOOM = 2;
    static final float MIN_LENGTH = 30.0f;
    /**
     * Return codes of getLogDestination, which gives -1 when neither applies.
     */
    public static final int MAP_LOG = 117;
    public static final int GOOGLE_LOG = 118;
    /**
     * Static and volatile, so one value is shared by every instance and its writes are seen across
     * threads; init resets it to false.
     */
    static volatile boolean mIsStopped;  
    static String TAG = ViewerState.class.getSimpleName();
    /**
     * getPicturesMultiples scans these rows in order and takes the multiple of the first row the
     * display exceeds on both sides. In landscape the display width is compared with the row's
     * height, and the height with the row's width.
     */
    public final static int PictureInformation[][] = { { 1080, 1440, 3 }, { 360, 480, 3 } };// 画像幅、高さ、倍数
    /**
     * Only setPages assigns this list, and getPages does not. getPageMusicFileName,
     * getVideoFileName and getVideoCount therefore find nothing until setPages has been called.
     */
    private ArrayList<Page> pages;
    /**
     * isBookmarked replaces this list from BookmarkModel on every call.
     */
    ArrayList<Bookmark> mBookmarks;
    /** 現在表示しているページのID */
    int mDisplayId;
    public DisplayInfo mDisplayInfo;
    boolean mIsTextInfo;
    boolean mScrollOver = false;
    boolean mIsVisibleMenu = false;
    boolean mIsDoubleTapped;
    boolean mSlideTurnable = true;
    boolean mIsSDCard;
    boolean mIsVisiblePageLink;
    /** 縮小中かどうか */
    boolean mIsNowPinchIn = false;
    /** マークを表示するかどうか */
    boolean mShowMarks = true;
    boolean mIsChildEvent = false;
    boolean mStepping;
    int mTurnCount = 0;
    boolean mIsSingleTap = false;
    /** 登録された端末ID */
    public String mKey;
    /** ページ画像の倍率 */
    public int mPageSize = 3;
    int mZoomLevel = 0;
    int mMode = MODE_NONE;
    /** Bookの情報 */
    public Book mBook;
    /** HDBookの情報 */
    Book mHDBook;
    /** アクティティを保持する。 */
    private BaseViewerActivity baseViewerActivity;
    /**
     * Zero means no earlier scale was recorded; needDetailBitmap and needHDBitmap compare it with
     * the default post scale only when it is non-zero.
     */
    float mPrePostScale;
    int mReturnScrollToX = 0;
    int mReturnScrollToY = 0;
    /** すべてのページ数を入れる */
    int mPageCount = 0;
    boolean mIsTurning;
    boolean mIsTurningPage;
    /** BackKeyの状態 */
    boolean mIsBackKeyPushed;
    int mPerPageNo;
    boolean mIsPageTurning;
    public int mBookCsid = 0;
    PointF startChild = new PointF();
    /**
     * One shared Options instance is used for every placeholder decode and is also handed to page
     * download tasks and the PNG pen cache.
     */
    BitmapFactory.Options mOpt = new BitmapFactory.Options();
    PointF mMidPoint = new PointF();
    /** 各ページのDownloadを入れるThread。 */
    HttpDownloadManager mPageBitmapDownloadManager = new HttpDownloadManager();
    HttpDownloadManager mDetailPageBitmapDownloadManager = new HttpDownloadManager();
    HttpDownloadManager mHDPageBitmapDownloadManager = new HttpDownloadManager();
    public HttpDownloadManager mVideoThumDownloadManager = new HttpDownloadManager();
    HttpDownloadManager mBGMDownloadManager = new HttpDownloadManager();
    HttpDownloadManager mPageMusicDownloadManager = new HttpDownloadManager();
    HttpDownloadManager mVideoDownloadManager = new HttpDownloadManager();
    boolean mBackPage = false;
    boolean mHasGetCommonBitmap = false;
    boolean mHasGetCommonLeftBitmap = false;
    boolean mHasGetCommonRightBitmap = false;
    boolean mHasGetDetailBitmap = false;
    boolean mIsDownloadMode = false;
    /** 高解像度表示用の画像を取得したかどうか */
    boolean mHasGetHDBitmap = false;
    int[] mHDDivPerPageArray = new int[2];
    public String mBookUrl;
    /** 見開きかどうかのフラグ */
    public boolean mIsSpread = false;
    public String mAuthorString;
    public boolean mIsDrm;
    public Storage mStorage;
    public int mDownloadServiceHashCode;
    boolean mIsRich = false;
    boolean mIsConfigView = false;
    public String mBookId;
    
    public void init(BaseViewerActivity act) {
        // Fresh managers replace all seven created at field initialization, so tasks queued before
        // a repeated init are no longer reachable through this state.
        mPageBitmapDownloadManager = new HttpDownloadManager();
        mDetailPageBitmapDownloadManager = new HttpDownloadManager();
        mHDPageBitmapDownloadManager = new HttpDownloadManager();
        mVideoThumDownloadManager = new HttpDownloadManager();
        mBGMDownloadManager = new HttpDownloadManager();
        mPageMusicDownloadManager = new HttpDownloadManager();
        mVideoDownloadManager = new HttpDownloadManager();
        // Stored before the next two lines, which use the activity for the device ID and display
        // metrics.
        baseViewerActivity = act;
        mDisplayId = 0;
        // This device ID is the key passed to the JPEG and PNG caches and to every download task.
        mKey = DeviceUtil.getDeviceId(baseViewerActivity);
        mDisplayInfo = new DisplayInfo(baseViewerActivity, AppInfo.getStatusBarHeight());
        mIsTextInfo = false;
        mIsDoubleTapped = false;
        mIsSDCard = false;
        mIsVisiblePageLink = false;
        mIsTurning = false;
        mIsBackKeyPushed = false;
        mIsStopped = false;
        // Restores the default multiplier; initPageSize may lower it afterwards.
        mPageSize = 3;
    }
    
    /**
     * isPortrait and isLandscape compare the configuration's orientation with one constant each,
     * so for any other orientation value both are false, and code branching on them can take
     * neither path.
     */
    public final Boolean isPortrait() {
        return getOrientation() == Configuration.ORIENTATION_PORTRAIT ? true : false;
    }
    
    public final Boolean isLandscape() {
        return getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? true : false;
    }
    
    public final int getOrientation() {
        return baseViewerActivity.getResources().getConfiguration().orientation;
    }
    
    public float getCurrentScale() {
        return baseViewerActivity.mCurrentPageView.getCurrentScale();
    }
    
    /**
     * True only when an HD book is loaded and its zoom HD folder name is non-empty.
     */
    public boolean isHasHDBook() {
        return (mHDBook != null && !mHDBook.getZoomhdFolder().equals("")) ? true : false;
        
    }
    
    /**
     * Lowers the page multiplier from 3 to 2 when an HD book exists. Only init raises it back to
     * 3.
     */
    public void initPageSize() {
        if (isHasHDBook())
            mPageSize = 2;
    }
    
    /**
     * The Standard variants read only mBook and ignore any HD book. The numeric W is used when
     * present, otherwise the div-width string is parsed: W null and div width "768" gives 768.0f,
     * and a non-numeric string throws NumberFormatException.
     */
    public final float getBookStandardWf() {
        return mBook.getW() != null ? mBook.getW() : Float.parseFloat(mBook.getDivW());
    }
    
    /**
     * An HD book's width wins when isHasHDBook holds; otherwise this matches getBookStandardWf.
     */
    public final float getBookWf() {
        return isHasHDBook() ? mHDBook.getW() : mBook.getW() != null ? mBook.getW() : Float.parseFloat(mBook
                .getDivW());
    }
    
    public final float getBookStardardHf() {
        return mBook.getH() != null ? mBook.getH() : Float.parseFloat(mBook.getDivH());
    }
    
    public final float getBookHf() {
        return isHasHDBook() ? mHDBook.getH() : mBook.getH() != null ? mBook.getH() : Float.parseFloat(mBook.getDivH());
    }
    
    /**
     * The int variants truncate through intValue, so a width of 767.9 becomes 767.
     */
    public final int getBookStandardWi() {
        return mBook.getW() != null ? mBook.getW().intValue() : Integer.parseInt(mBook.getDivW());
    }
    
    public final int getBookWi() {
        return isHasHDBook() ? mHDBook.getW().intValue() : mBook.getW() != null ? mBook.getW().intValue()
                : Integer.parseInt(mBook.getDivW());
    }
    
    public final int getBookStandardHi() {
        return mBook.getH() != null ? mBook.getH().intValue() : Integer.parseInt(mBook.getDivH());
    }
    
    public final int getBookHi() {
        return isHasHDBook() ? mHDBook.getH().intValue() : mBook.getH() != null ? mBook.getH().intValue()
                : Integer.parseInt(mBook.getDivH());
    }
    
    /**
     * Parses the div size directly, without the W or H fallback the other getters use.
     */
    public final int getBookDivWi() {
        return Integer.parseInt(mBook.getDivW());
        
    }
    
    public final int getBookDivHi() {
        return Integer.parseInt(mBook.getDivH());
    }
    
    public final Boolean isToRight() {
        return mBook.getToRight();
    }
    
    /**
     * Returns false, instead of throwing, when no book is loaded.
     */
    public final Boolean isHavingCover() {
        return mBook != null ? mBook.getIsHavingCover() : false;
        
    }
    
    /**
     * Expects nine decimal digits, three per channel; "255128000" gives red 255, green 128, blue
     * 0. An empty color gives opaque black, and a shorter or non-numeric string throws.
     */
    public final int getPageLinkColor() {
        String colorCode = "000000000";
        if (!mBook.getPageLinkColor().equals("")) {
            colorCode = mBook.getPageLinkColor();
        }
        int red = Integer.valueOf(colorCode.substring(0, 3));
        int green = Integer.valueOf(colorCode.substring(3, 6));
        // Only the first nine characters are read, so any characters after them are ignored.
        int blue = Integer.valueOf(colorCode.substring(6, 9));
        return Color.argb(255, red, green, blue);
    }
    
    /**
     * Guards a missing activity; isJustMinScale and getMaxScale below do not.
     */
    public boolean isMinScale() {
        return baseViewerActivity == null ? false : baseViewerActivity.mCurrentPageView.isMinScale();
    }
    
    public boolean isJustMinScale() {
        return baseViewerActivity.mCurrentPageView.isJustMinScale();
    }
    
    public float getMaxScale() {
        return baseViewerActivity.mCurrentPageView.mMaxScale;
    }
    
    /**
     * A slot outside the book shows a black bitmap. For a book that does not open to the right,
     * that is left page 0, in front of page 1. For a right-opening book, it is a left page beyond
     * mPageCount. Other pages are fetched as VIEW_TYPE_SPREAD_LEFT from mBookUrl + "1/" + page +
     * ".jpg" + mAuthorString.
     */
    public Bitmap getSpreadLeftPageBitmap(int pageNo) {
        Bitmap bit = null;
        if (!isToRight() && getSpreadLeftPageNo(pageNo) == 0) {
            bit = BitmapFactory.decodeResource(baseViewerActivity.getResources(), AppInfo
                    .getDrawableIdentifier("black"), mOpt);
        } else if (isToRight() && getSpreadLeftPageNo(pageNo) > mPageCount) {
            bit = BitmapFactory.decodeResource(baseViewerActivity.getResources(), AppInfo
                    .getDrawableIdentifier("black"), mOpt);
        } else {
            
            String uri = mBookUrl + "1/" + getSpreadLeftPageNo(pageNo) + ".jpg" + mAuthorString;
            String cachePagePath = mStorage.getCachePagePath(getSpreadLeftPageNo(pageNo));
            bit = GetPageBitmap(cachePagePath, uri, getSpreadLeftPageNo(pageNo), AppConstants.VIEW_TYPE_SPREAD_LEFT);
        }
        return bit;
    }
    
    /**
     * Same as getSpreadLeftPageBitmap, but the caller picks the view type. Previous and next types
     * therefore skip the display refresh in GetPageBitmap.
     */
    public Bitmap getOriginalSpreadLeftPageBitmap(int currentPageNo, int viewType) {
        Bitmap bit = null;
        if (!isToRight() && getSpreadLeftPageNo(currentPageNo) == 0) {
            bit = BitmapFactory.decodeResource(baseViewerActivity.getResources(), AppInfo
                    .getDrawableIdentifier("black"), mOpt);
        } else if (isToRight() && getSpreadLeftPageNo(currentPageNo) > mPageCount) {
            bit = BitmapFactory.decodeResource(baseViewerActivity.getResources(), AppInfo
                    .getDrawableIdentifier("black"), mOpt);
        } else {
            String uri = mBookUrl + "1/" + getSpreadLeftPageNo(currentPageNo) + ".jpg" + mAuthorString;
            String cachePagePath = mStorage.getCachePagePath(getSpreadLeftPageNo(currentPageNo));
            bit = GetPageBitmap(cachePagePath, uri, getSpreadLeftPageNo(currentPageNo), viewType);
        }
        return bit;
    }
    
    /**
     * Mirror of the left case: a right-opening book gets black for right page 0, and any other
     * book gets black for a right page beyond mPageCount.
     */
    public Bitmap getOriginalSpreadRightPageBitmap(int currentPageNo, int viewType) {
        Bitmap bit = null;
        if (isToRight() && getSpreadRightPageNo(currentPageNo) == 0) {
            bit = BitmapFactory.decodeResource(baseViewerActivity.getResources(), AppInfo
                    .getDrawableIdentifier("black"), mOpt);
        } else if (!isToRight() && getSpreadRightPageNo(currentPageNo) > mPageCount) {
            bit = BitmapFactory.decodeResource(baseViewerActivity.getResources(), AppInfo
                    .getDrawableIdentifier("black"), mOpt);
        } else {
            String uri = mBookUrl + "1/" + getSpreadRightPageNo(currentPageNo) + ".jpg" + mAuthorString;
            String cachePagePath = mStorage.getCachePagePath(getSpreadRightPageNo(currentPageNo));
            bit = GetPageBitmap(cachePagePath, uri, getSpreadRightPageNo(currentPageNo), viewType);
        }
        return bit;
    }
    
    public Bitmap getSpreadRightPageBitmap(int pageNo) {
        Bitmap bit = null;
        if (isToRight() && getSpreadRightPageNo(pageNo) == 0) {
            bit = BitmapFactory.decodeResource(baseViewerActivity.getResources(), AppInfo
                    .getDrawableIdentifier("black"), mOpt);
        } else if (!isToRight() && getSpreadRightPageNo(pageNo) > mPageCount) {
            bit = BitmapFactory.decodeResource(baseViewerActivity.getResources(), AppInfo
                    .getDrawableIdentifier("black"), mOpt);
        } else {
            String uri = mBookUrl + "1/" + getSpreadRightPageNo(pageNo) + ".jpg" + mAuthorString;
            String cachePagePath = mStorage.getCachePagePath(getSpreadRightPageNo(pageNo));
            bit = GetPageBitmap(cachePagePath, uri, getSpreadRightPageNo(pageNo), AppConstants.VIEW_TYPE_SPREAD_RIGHT);
        }
        return bit;
    }
    
    /**
     * Moves a page to the left member of its spread. With a cover in a right-opening book, even
     * pages move up one, so 2 becomes 3 and pages 2 and 3 pair, while page 1 stays alone opposite
     * right page 0. Without a cover, odd pages move up, so 1 becomes 2 and pages 1 and 2 pair.
     * Left-to-right books mirror this: with a cover, page 1 maps to left page 0.
     */
    public final int getSpreadLeftPageNo(int pg) {
        int page = pg;
        if (isHavingCover()) {
            if (isToRight()) {
                if (page % 2 == 0) {
                    page += 1;
                }
            } else {
                if (page % 2 != 0) {
                    page -= 1;
                }
            }
        } else {
            if (isToRight()) {
                if (page % 2 != 0) {
                    page += 1;
                }
            } else {
                if (page % 2 == 0) {
                    page -= 1;
                }
            }
        }
        return page;
    }
    
    /**
     * Partner of getSpreadLeftPageNo. With a cover in a right-opening book, odd pages move down,
     * so 3 becomes 2 and 1 becomes 0, which the bitmap getters treat as a black slot. In a
     * left-to-right book without a cover, odd pages move up, so 1 becomes 2.
     */
    public final int getSpreadRightPageNo(int pg) {
        int page = pg;
        if (isHavingCover()) {
            if (isToRight()) {
                if (page % 2 != 0) {
                    page -= 1;
                }
            } else {
                if (page % 2 == 0) {
                    page += 1;
                }
            }
        } else {
            if (isToRight()) {
                if (page % 2 == 0) {
                    page -= 1;
                }
            } else {
                if (page % 2 != 0) {
                    page += 1;
                }
            }
        }
        return page;
    }
    
    final public int getCurrentPageNo() {
        return mDisplayId + 1;
    }
    
    /**
     * Converts a 1-based page number to the stored index: setDisplayId(5) stores 4, and
     * getCurrentPageNo then returns 5.
     */
    public void setDisplayId(int id) {
        mDisplayId = id - 1;
    }
    
    /**
     * num is an index into the book's zoom levels, not a level value.
     */
    public float getMagnification(int num) {
        return mBook.getZoomLevels().get(num);
    }
    
    /**
     * Fetches the page, scales it to book size times mPageSize, and draws the pen overlay over it.
     * With a book width of 768 and mPageSize 3, the result is 2304 pixels wide. When scaling
     * fails, null is returned and no overlay is drawn.
     */
    public final Bitmap getPageBitmapByPageNo(int pageno) {
        String url = mBookUrl + "1/" + pageno + ".jpg" + mAuthorString;
        String cacheFilePath = mStorage.getCachePagePath(pageno);
        Bitmap bit = GetPageBitmap(cacheFilePath, url, pageno, AppConstants.VIEW_TYPE_CURRENT);
        bit = changeBitmapSize(bit, getBookWi() * mPageSize, getBookHi() * mPageSize);
        if (bit != null) {
            Canvas canvas = new Canvas(bit);
            margePenBitmapToCanvas(canvas, pageno);
        }
        return bit;
    }
    
    /**
     * A cache hit returns the decoded page. A miss queues a download for this page and view type
     * and returns the blank placeholder instead. Only hits update the highlight and link views and
     * the spread-completion flags.
     */
    public Bitmap GetPageBitmap(String cachePagePath, String uri, int pageno, int viewType) {
        
        DebugUtil.i(TAG, "cacheFilePath : " + cachePagePath);
        DebugUtil.i(TAG, "uri : " + uri);
        
        // Null means no cached image could be read for this path with this key and DRM flag.
        Bitmap bit = JPEGFileCache.getImage(cachePagePath, mKey, mIsDrm);
        if (bit == null) {
            PageBitmapDownloadTask downloadTask = new PageBitmapDownloadTask(baseViewerActivity, mOpt, cachePagePath,
                    pageno, viewType, mKey, mIsDrm);
            downloadTask.setUri(uri);
            
            mPageBitmapDownloadManager.addTask(downloadTask);
            
            bit = BitmapFactory.decodeResource(baseViewerActivity.getResources(), AppInfo
                    .getDrawableIdentifier("blankpage"), mOpt);
            
        } else {
            // The locals name these four numeric view types, which, together with previous and
            // next, are excluded from the refresh below.
            int previousLeft = 10;
            int previousRight = 18;
            int nextLeft = 12;
            int nextRight = 20;
            // 詳細画像と前後ページの画像では表示更新を行わない
            if (viewType != AppConstants.VIEW_TYPE_PREVIOUS && viewType != AppConstants.VIEW_TYPE_NEXT
                    && viewType != previousLeft && viewType != previousRight
                    && viewType != nextLeft && viewType != nextRight) {
                
                baseViewerActivity.mTextHighLightAreasView.displayTextHighLight(pageno);
                baseViewerActivity.mPageLinkAreasView.displayPageLink(pageno);
                // The flag is recorded before the completion check, so the fetch that completes
                // the view is itself counted.
                setCommonBitmapDownloadStatus(pageno, viewType);
                if (isCommonBitmapDownloaded(pageno, viewType)) {
                    // The activity is notified on a new thread with a null bitmap. Each call that
                    // finds the view complete starts another thread.
                    new Thread() {
                        @Override
                        public void run() {
                            baseViewerActivity.bitmapDownloaded(null, pageno, AppConstants.VIEW_TYPE_BITMAPDOWNLOADED);
                        }
                    }.start();
                }
                
            }
        }
        return bit;
    }
    
    /**
     * In portrait or single-page mode, the answer is the single-page flag, but only for the
     * current page with VIEW_TYPE_CURRENT. In spread mode, the page must belong to the current
     * spread, and the answer is true when both halves are fetched, or when one is fetched and the
     * other lies outside 1..mPageCount. Example: right-opening with a cover on page 1, right is 0,
     * so the left flag alone suffices.
     */
    public boolean isCommonBitmapDownloaded(int pageNo, int viewType) {
        boolean isCommon = false;
        
        if (isPortrait() || !mIsSpread) {
            if (viewType == AppConstants.VIEW_TYPE_CURRENT && getCurrentPageNo() == pageNo) {
                isCommon = mHasGetCommonBitmap;
            }
        } else {
            if (isLandscape() && (getSpreadRightPageNo(getCurrentPageNo()) == pageNo
                    || getSpreadLeftPageNo(getCurrentPageNo()) == pageNo)) {
                
                if (mHasGetCommonLeftBitmap && mHasGetCommonRightBitmap) {
                    isCommon = true;
                } else if (mHasGetCommonLeftBitmap && (getSpreadRightPageNo(getCurrentPageNo()) <= 0
                        || getSpreadRightPageNo(getCurrentPageNo()) > mPageCount)) {
                    isCommon = true;
                } else if (mHasGetCommonRightBitmap && (getSpreadLeftPageNo(getCurrentPageNo()) <= 0
                        || getSpreadLeftPageNo(getCurrentPageNo()) > mPageCount)) {
                    isCommon = true;
                }
                
            }
        }
        return isCommon;
    }
    
    /**
     * Only ever sets flags to true, never clears them. In single-page mode, any page fetched as
     * VIEW_TYPE_CURRENT sets the flag. In spread mode, the page must be the current spread's
     * matching half.
     */
    public void setCommonBitmapDownloadStatus(int pageNo, int viewType) {
        if (isPortrait() || !mIsSpread) {
            if (viewType == AppConstants.VIEW_TYPE_CURRENT) {
                mHasGetCommonBitmap = true;
            }
        } else {
            if (isLandscape()) {
                if (viewType == AppConstants.VIEW_TYPE_SPREAD_LEFT && getSpreadLeftPageNo(getCurrentPageNo()) == pageNo) {
                    mHasGetCommonLeftBitmap = true;
                }
                if (viewType == AppConstants.VIEW_TYPE_SPREAD_RIGHT && getSpreadRightPageNo(getCurrentPageNo()) == pageNo) {
                    mHasGetCommonRightBitmap = true;
                }
            }
        }
    }
    
    public void margePenBitmapToCanvas(Canvas canvas, int pageNo) {
        Bitmap penBit = getPenImage(pageNo);
        if (penBit != null) {
            Rect src = new Rect(0, 0, penBit.getWidth(), penBit.getHeight());
            // The pen image is stretched to book size times mPageSize, the same size
            // getPageBitmapByPageNo scales pages to, so both line up.
            Rect dst = new Rect(0, 0, getBookWi() * mPageSize, getBookHi() * mPageSize);
            canvas.drawBitmap(penBit, src, dst, null);
        }
    }
    
    public Bitmap getPenImage(int pageNo) {
        Bitmap scaledPenBitmap = null;
        String cacheFilePath = mStorage.getCachePenPath(pageNo);
        try {
            scaledPenBitmap = PNGFileCache.getImage(cacheFilePath, mOpt, mKey);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return scaledPenBitmap;
    }
    
    /**
     * Draws bit, stretched, into a new bitmap of the given size and config, so bit must be
     * non-null. Returns null when allocation throws OutOfMemoryError.
     */
    public Bitmap changeBitmapSize(Bitmap bit, int width, int height, Bitmap.Config bitmapConf) {
        System.gc();
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, bitmapConf);
            Canvas canvas = new Canvas(bitmap);
            int sw = bit.getWidth();
            int sh = bit.getHeight();
            Rect src = new Rect(0, 0, sw, sh);
            Rect dst = new Rect(0, 0, width, height);
            canvas.drawBitmap(bit, src, dst, null);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    
    /**
     * Tries RGB_565, which has no alpha, and retries once after a GC. The source is recycled
     * whether or not scaling succeeded, so callers must use only the returned bitmap afterwards.
     */
    public Bitmap changeBitmapSize(Bitmap bit, int width, int height) {
        Bitmap changedBitmap = changeBitmapSize(bit, width, height, Bitmap.Config.RGB_565);
        if (changedBitmap == null) {
            System.gc();
            changedBitmap = changeBitmapSize(bit, width, height, Bitmap.Config.RGB_565);
        }
        if (bit != null && !bit.isRecycled()) {
            bit.recycle();
        }
        return changedBitmap;
    }
    
    public BaseImageView getCurrentView() {
        return baseViewerActivity.mCurrentPageView;
    }
    
    public boolean isBookmarked(int pageNo) {
        boolean isBookmarked = true;
        // Reloaded from BookmarkModel on each call, so a bookmark added elsewhere shows up at
        // once.
        mBookmarks = BookmarkModel.getInstance(baseViewerActivity).getBookmarks(mBookId, mBookCsid);
        Iterator<Bookmark> it = mBookmarks.iterator();
        while (it.hasNext()) {
            Bookmark bookmark = it.next();
            // When not portrait and in spread mode, a bookmark on either half counts.
            // Right-opening without a cover, page 1 pairs with 2, so a bookmark on page 2 answers
            // true for page 1.
            if (!isPortrait() && mIsSpread) {
                if (bookmark.getPageNum() == getSpreadLeftPageNo(pageNo)
                        || bookmark.getPageNum() == getSpreadRightPageNo(pageNo)) {
                    return isBookmarked;
                }
            } else {
                if (bookmark.getPageNum() == pageNo) {
                    return isBookmarked;
                }
            }
        }
        return false;
    }
    
    public boolean isBookmarked() {
        return isBookmarked(getCurrentPageNo());
    }
    
    /**
     * Advances one spread (two pages) or one page, then clamps to the last index. With 10 pages, a
     * right-opening spread without a cover, and mDisplayId 8, the index becomes 10 (page 11). Left
     * page 12 exceeds 10, so the index drops to 9. The course passed afterwards follows reading
     * direction.
     */
    public void displayNextPage() {
        if (isLandscape() && mIsSpread) {
            mDisplayId += 2;
            if (isToRight()) {
                if (getSpreadLeftPageNo(mDisplayId + 1) > mPageCount) {
                    mDisplayId = mPageCount - 1;
                }
            } else {
                if (getSpreadRightPageNo(mDisplayId + 1) > mPageCount) {
                    mDisplayId = mPageCount - 1;
                }
            }
        } else {
            mDisplayId++;
            if (mDisplayId + 1 > mPageCount) {
                mDisplayId = mPageCount - 1;
            }
        }
        if (isToRight()) {
            baseViewerActivity.transitionToVideoPlayerIfVideoExists(getCurrentPageNo(), AppConstants.COURSE_RIGHT);
        } else {
            baseViewerActivity.transitionToVideoPlayerIfVideoExists(getCurrentPageNo(), AppConstants.COURSE_LEFT);
        }
        baseViewerActivity.onFinishCurlPage();
    }
    
    /**
     * Leaves mDisplayId unchanged; only the courses are reversed relative to displayNextPage.
     */
    public void displayPreviousPage() {
        if (isToRight()) {
            baseViewerActivity.transitionToVideoPlayerIfVideoExists(getCurrentPageNo(), AppConstants.COURSE_LEFT);
        } else {
            baseViewerActivity.transitionToVideoPlayerIfVideoExists(getCurrentPageNo(), AppConstants.COURSE_RIGHT);
        }
        baseViewerActivity.onFinishCurlPage();
    }
    
    /**
     * The absolute value of ViewerUtil's result is taken; only the landscape variant also uses
     * mZoomLevel and mIsSpread.
     */
    public Float getScrollableAreaWidth(float bookWf, Float scale) {
        return isPortrait() ? Float.valueOf(Math.abs(ViewerUtil.getPortraitScrollableAreaWidth(mDisplayInfo
                .getWidthPixels(), bookWf, scale))) : Float.valueOf(Math.abs(ViewerUtil
                .getLandscapeScrollableAreaWidth(mDisplayInfo.getWidthPixels(), bookWf, scale, mZoomLevel, mIsSpread)));
    }
    
    public Float getScrollableAreaHeight(float bookHf, Float scale) {
        return isPortrait() ? Float.valueOf(Math.abs(ViewerUtil.getPortraitScrollableAreaHeight(mDisplayInfo
                .getHeightPixels(), bookHf, scale))) : Float.valueOf(Math.abs(ViewerUtil
                .getLandscapeScrollableAreaHeight(mDisplayInfo.getHeightPixels(), bookHf, scale)));
    }
    
    /**
     * True only for landscape showing one page; portrait always gives false.
     */
    public boolean isNoSpread() {
        return (isLandscape() && !mIsSpread) ? true : false;
    }
    
    /**
     * Any one condition is enough: zoomed in, single-page landscape, a tablet, an earlier scale
     * above the default, or a picture multiple above 1.
     */
    public boolean needDetailBitmap() {
        return !isMinScale() || isNoSpread() || isTablet()
                || (mPrePostScale != 0 && baseViewerActivity.getDefaultPostScale(mPageSize) < mPrePostScale)
                || getPicturesMultiples() > 1;
    }
    
    /**
     * mHDBook must be non-null, since it is read before any check. At minimum scale, single-page
     * landscape gets false, and other layouts get true only when an earlier scale exceeds the
     * default. A zoomed-in view always gets true.
     */
    public boolean needHDBitmap() {
        if (mHDBook.getZoomhdFolder().equals("")) {
            return false;
        }
        if (isNoSpread() && isLandscape() && isMinScale()) {
            return false;
        } else if (isMinScale() && !isNoSpread()) {
            if (mPrePostScale != 0 && baseViewerActivity.getDefaultPostScale(mPageSize) < mPrePostScale) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }
    
    public boolean isTablet() {
        // Named device models override the size test that follows.
        if (Build.DEVICE.equals("SC-01C") || Build.DEVICE.equals("streak") || Build.DEVICE.equals("LifeTouch_D1")) {
            return true;
        } else if (Build.DEVICE.equals("SHI03")) {
            return false;
        }
        // The width threshold is 600 pixels in portrait and 1024 in landscape.
        if (isPortrait()) {
            if (mDisplayInfo.getWidthPixels() >= 600) {
                return true;
            }
            return false;
        } else {
            if (mDisplayInfo.getWidthPixels() >= 1024) {
                return true;
            }
            return false;
        }
    }
    
    public int getPicturesMultiples() {
        int picturesMultiples = 1;
        for (int i = 0; i < PictureInformation.length; i++) {
            // Comparisons are strict. A portrait display of 720x1280 fails row one (720 is not
            // above 1080) but passes row two and gets 3. An exact 360x480 display passes no row
            // and keeps 1.
            if (isPortrait() && mDisplayInfo.getWidthPixels() > PictureInformation[i][0]
                    && mDisplayInfo.getHeightPixels() > PictureInformation[i][1] || isLandscape()
                    && mDisplayInfo.getWidthPixels() > PictureInformation[i][1]
                    && mDisplayInfo.getHeightPixels() > PictureInformation[i][0]) {
                picturesMultiples = PictureInformation[i][2];
                break;
            }
        }
        
        return picturesMultiples;
        
    }
    
    public void onDestroy() {
        mDownloadServiceHashCode = 0;
    }
    
    public void startDownloadVideoTask(int pageNo, PageLink pageLink, PageEmbedVideoViewListener listener) {
        String movie = null;
        int videoType = 0;
        // With no link, the page's own video name comes from the activity and videoType stays 0; a
        // link supplies its URL instead.
        if (pageLink == null) {
            // 起動時に表示するページビデオの場合
            movie = baseViewerActivity.getVideoFileName(pageNo);
        } else {
            // リンクによって表示するビデオの場合
            movie = pageLink.getUrl();
            videoType = 9;
        }
        String moviePath = mStorage.getSDCardMoviePath(mBookId, mBookCsid, movie);
        // ファイルがない場合のみダウンロードする
        if (!FileCache.isExists(moviePath)) {
            // バックグラウンド処理
            VideoDownloadTask downloadTask = new VideoDownloadTask(baseViewerActivity, movie, moviePath, mBookId,
                    mBookUrl, mAuthorString, mKey, pageNo, mIsDrm, videoType, listener);
            mVideoDownloadManager.addTask(downloadTask);
        }
    }
    
    /**
     * Pages are cached app-wide by book ID. A missing or empty entry is parsed from pages.xml and
     * stored. An empty or null parse result is stored too, but is parsed again on the next call.
     * This field is not set.
     */
    public ArrayList<Page> getPages() {
        ArrayList<Page> pages = null;
        AppApplication application = (AppApplication) baseViewerActivity.getApplication();
        Map<String, ArrayList<Page>> pagesMap = application.getPagesListMap();
        if (pagesMap.containsKey(mBookId)) {
            pages = pagesMap.get(mBookId);
        }
        if (pages == null || pages.size() <= 0) {
            String uri = mBookUrl + "pages.xml" + mAuthorString;
            PagesXMLParser parser = new PagesXMLParser(uri);
            String filePath = StorageUtil.getCachePath(mBookId, mBookCsid, "pages.xml");
            pages = parser.parse(filePath, mKey, mIsDrm);
            pagesMap.put(mBookId, pages);
        }
        return pages;
    }
    
    public void setPages(ArrayList<Page> pages) {
        this.pages = pages;
    }
    
    public String getBookMusicPath() {
        String filename = mBook.getBookMusicFileName();
        String filePath = mStorage.getCacheSystemPath(filename);
        // The system cache path is passed through replaceSystemFileName before it is returned.
        return FileCache.replaceSystemFileName(filePath);
    }
    
    public String getPageMusicPath(int pageState) {
        int pageNo = getPageMusicNo(pageState);
        String musicFileName = getPageMusicFileName(pageNo);
        // Null signals that the chosen page has no music.
        if (StringUtil.isBlank(musicFileName)) {
            return null;
        }
        String filePath = mStorage.getCacheSystemPath(musicFileName);
        return FileCache.replaceSystemFileName(filePath);
    }
    
    /**
     * Returns an empty string when no pages are set or none match. The scan does not stop at a
     * match, so the last matching page with music wins.
     */
    public String getPageMusicFileName(int pageNo) {
        String fileName = "";
        if (pages == null || pages.size() <= 0) {
        } else {
            Iterator<Page> it = pages.iterator();
            while (it.hasNext()) {
                Page page = it.next();
                if (pageNo == page.getPageNo()) {
                    if (page.getMusic() != null && !page.getMusic().equals("")) {
                        DebugUtil.i(TAG, "");
                        fileName = page.getMusic();
                    }
                }
            }
        }
        DebugUtil.i(TAG, "filename : " + fileName);
        return fileName;
    }
    
    /**
     * Outside landscape spread mode, this is the current page. In spread mode, state -1 tries the
     * current page, then its partner; state 1 tries left, then right; any other state tries right,
     * then left. The second choice is returned even when it also has no music.
     */
    public int getPageMusicNo(int pageState) {
        int filePageNo = -1;
        int pageNo = getCurrentPageNo();
        if (isLandscape() && mIsSpread) {
            if (pageState == -1) {
                filePageNo = pageNo;
                if (StringUtil.isBlank(getPageMusicFileName(filePageNo))) {
                    if (pageNo == getSpreadLeftPageNo(pageNo)) {
                        filePageNo = getSpreadRightPageNo(pageNo);
                    } else {
                        filePageNo = getSpreadLeftPageNo(pageNo);
                    }
                }
            } else if (pageState == 1) {
                filePageNo = getSpreadLeftPageNo(pageNo);
                if (StringUtil.isBlank(getPageMusicFileName(filePageNo))) {
                    filePageNo = getSpreadRightPageNo(pageNo);
                }
            } else {
                filePageNo = getSpreadRightPageNo(pageNo);
                if (StringUtil.isBlank(getPageMusicFileName(filePageNo))) {
                    filePageNo = getSpreadLeftPageNo(pageNo);
                }
            }
        } else {
            filePageNo = pageNo;
        }
        return filePageNo;
    }
    
    /**
     * The first page with this number and a non-empty movie wins; null when none matches or no
     * pages are set.
     */
    public String getVideoFileName(int pageNo) {
        String moviePass = null;
        if (pages == null || pages.size() == 0) {
        } else {
            Iterator<Page> it = pages.iterator();
            while (it.hasNext()) {
                Page p = it.next();
                if (pageNo == p.getPageNo()) {
                    if (p.getMovie() != null && !p.getMovie().equals("")) {
                        moviePass = p.getMovie();
                        break; 
                    }
                }
            }
        }
        return moviePass;
    }
    

    /**
     * Counts pages whose movie is non-null, including empty names, which getVideoFileName treats
     * as having no video.
     */
    public int getVideoCount() {
        int videoCount = 0;
        if (pages == null || pages.size() <= 0) {
        } else {
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).getMovie() != null) {
                    videoCount++;
                }
            }
            return videoCount;
        }
        return videoCount;
    }
    
    public int getLogDestination(){
        // HL takes precedence over GAID; -1 is returned when there is no book or neither value is
        // set.
        if(mBook != null){
            if(mBook.getHL() != null && !mBook.getHL().equals("")){
                return MAP_LOG;
            }else if(mBook.getGAID() != null && !mBook.getGAID().equals("")){
                return GOOGLE_LOG;
            }
        }
        return -1;
    }
    
}
