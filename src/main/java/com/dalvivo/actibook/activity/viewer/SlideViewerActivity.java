/*
 * Drives page display and input for the sliding viewer. showCurrentPage loads the current page and
 * its two neighbours into three SlidePageViews at the fitted scale. onTouchEvent handles pinches
 * itself and passes every event to the gesture callbacks, which pan a zoomed page or slide the
 * three pages together. slidePage animates through slideAndTurn; when the animation ends, mState
 * moves to the new page and showCurrentPage runs again, which resets the offset to 0. Page images
 * and tiles arrive later through the download callbacks, which paint them into the bitmaps already
 * shown, with isShown dropping results for pages no longer in place.
 */
package com.dalvivo.actibook.activity.viewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;

import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.util.ViewerUtil;
import com.dalvivo.actibook.viewer.constants.ViewerConstants;

/**
 * The viewer that turns pages by sliding them. A page, or in landscape with spread on two pages,
 * is fitted to the display. A swipe, a drag or a tap near the left or right edge turns the page
 * in the book's direction; a tap in the middle shows or hides the bars. A double tap steps through
 * the book's zoom levels and two fingers pinch; a zoomed page pans with one finger, and gets the
 * detail or HD tiles its zoom needs.
 * previous_view holds the page that lies left of the current one, next_view the page on its right:
 * AppConstants.COURSE_LEFT moves the pages left and brings in next_view, COURSE_RIGHT the other way.
 */
public class SlideViewerActivity extends BaseViewerActivity {
	protected SlidePageView mNextPageView;
	/** how far the pages are moved sideways, to the right when positive */
	protected float mSlideOffset;
	/** true while a drag at the fitted scale moves the pages sideways */
	private boolean mIsSliding;
	/** distance between the two fingers of a pinch */
	private float mPinchDistance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			beginOnCreate(getIntent());
		} catch (NullPointerException e) {
			// beginOnCreate stops at the first book file (ibook.xml, icontent.xml) it could not
			// read; onStart then shows the file-not-found dialog.
			mIsError = true;
		}
		// setPageViews runs even after an error so the view fields exist; endOnCreate runs only
		// once the book files were read.
		setPageViews();
		if (!mIsError) {
			endOnCreate();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!mIsError) {
			// The layout is swapped between the begin and end steps, so the end step works on the
			// new orientation's views.
			beginOnConfigurationChanged();
			setPageViews();
			endOnConfigurationChanged();
		}
	}

	/**
	 * Sets the layout of the orientation and takes its three page views.
	 */
	protected void setPageViews() {
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Each call replaces the whole content view, so every view field must be taken again from
		// the new layout.
		setContentView(AppInfo.getLayoutIdentifier(getLayoutName(isPortrait)));
		mPreviousPageView = (SlidePageView) findViewById(AppInfo.getIdIdentifier("previous_view"));
		mCurrentPageView = (SlidePageView) findViewById(AppInfo.getIdIdentifier("current_view"));
		mNextPageView = (SlidePageView) findViewById(AppInfo.getIdIdentifier("next_view"));
	}

	/**
	 * The name of the layout of the orientation.
	 */
	protected String getLayoutName(boolean isPortrait) {
		return isPortrait ? "slide_page_portrait" : "slide_page_landscape";
	}

	/**
	 * Shows the current page fitted, the pages on either side ready to slide in, and the page's
	 * links, highlights, movies, bars, music and bookmark ribbon.
	 */
	@Override
	public void showCurrentPage() {
		int pageNo = mState.getCurrentPageNo();
		// The download flags are cleared and pending tasks dropped, so requestTiles and the image
		// callbacks start over for the new page.
		mState.mHasGetCommonBitmap = false;
		mState.mHasGetCommonLeftBitmap = false;
		mState.mHasGetCommonRightBitmap = false;
		mState.mHasGetDetailBitmap = false;
		mState.mHasGetHDBitmap = false;
		mState.mPageBitmapDownloadManager.deleteTasks();
		// The links and highlights are made first: a cached page lights them at once.
		mPageLinkAreasView.getPageLink(pageNo);
		mTextHighLightAreasView.getTextHighLight(pageNo);
		Bitmap bitmap;
		if (isSpreadShown()) {
			bitmap = conflateSpreadLeftAndRightPageBitmap(mState.getSpreadLeftPageBitmap(pageNo),
					mState.getSpreadRightPageBitmap(pageNo), true);
		} else {
			bitmap = mState.getPageBitmapByPageNo(pageNo);
		}
		// The neighbours get the current page's fitted scale and offset, so a slide shows them
		// exactly where they will sit once current.
		fitPage(mCurrentPageView, bitmap);
		fitPage(mPreviousPageView, getNeighbourBitmap(AppConstants.COURSE_RIGHT, AppConstants.VIEW_TYPE_PREVIOUS));
		fitPage(mNextPageView, getNeighbourBitmap(AppConstants.COURSE_LEFT, AppConstants.VIEW_TYPE_NEXT));
		// Offset 0 puts previous_view one display width left and next_view one width right, and
		// scrolls the overlays to the new page's translation.
		slideTo(0);
		mPageLinkAreasView.changePageLinkScale();
		mTextHighLightAreasView.changeTextHighLightScale();
		mMovieAreasView.hidePageMovie();
		mMovieAreasView.showPageMovies(pageNo);
		mMovieAreasView.displayMovie(pageNo);
		getNavigation();
		getMenu();
		// Only a page with music: for one without, startPageMusicIfMusicExists would keep asking
		// the server for its music.
		if (mState.getPageMusicPath(-1) != null) {
			startPageMusicIfMusicExists(pageNo, AppConstants.COURSE_NONE);
		}
		if (mState.mShowMarks && mState.isBookmarked()) {
			showBookmark(400);
		}
		// mShowMarks is set back to true after every showing, so a caller that clears it hides the
		// ribbon for one showing only.
		mState.mShowMarks = true;
		saveCurPageNo();
	}

	private boolean isSpreadShown() {
		return mState.isLandscape() && mState.mIsSpread;
	}

	/**
	 * The page, or the spread, that a turn in course brings in, at the book's size; null where the
	 * book ends. viewType is 2 for previous_view and 4 for next_view.
	 */
	private Bitmap getNeighbourBitmap(int course, int viewType) {
		// Past the book's end the panel gets null, so it shows no bitmap.
		if (!isTurnable(course)) {
			return null;
		}
		int pageNo = getNextPageNo(course);
		if (isSpreadShown()) {
			// Adding the spread-left or spread-right type to viewType marks each half, and the
			// callbacks' viewType carries that side and view back to isShown and drawOnPage.
			return conflateOriginalSpreadLeftAndRightPageBitmap(mState.getOriginalSpreadLeftPageBitmap(pageNo,
					viewType + AppConstants.VIEW_TYPE_SPREAD_LEFT), mState.getOriginalSpreadRightPageBitmap(pageNo,
					viewType + AppConstants.VIEW_TYPE_SPREAD_RIGHT), pageNo, true);
		}
		return getOriginalPageBitmapByPageNo(pageNo, viewType);
	}

	/**
	 * Shows the bitmap in the view at the size and place the current page has at its default zoom.
	 * It zooms up to the book's highest zoom level, or mPageSize times when the book has none.
	 */
	private void fitPage(BaseImageView view, Bitmap bitmap) {
		float scale = getDefaultPostScale(mState.mPageSize);
		float pageWidth = mState.getBookWi() * mState.mPageSize;
		float transX = getDefaultTransX(mState.mPageSize);
		// A spread is two pages wide, so the page width doubles and the translation comes from the
		// landscape spread helper instead of the single-page default.
		if (isSpreadShown()) {
			transX = ViewerUtil.getLandscapePostTranslationX(mState.mDisplayInfo.getWidthPixels(), pageWidth, scale, true);
			pageWidth *= 2;
		}
		// The pages beside the current one are built at the book's size, so they are drawn larger.
		if (bitmap != null) {
			// The scale is corrected for bitmaps not at the page size. With a default scale of
			// 0.5, book width 1000 and mPageSize 1, the page is 1000 px; a 2000 px bitmap gets 0.5
			// × 1000 / 2000 = 0.25 and still spans 500 px.
			scale = scale * pageWidth / bitmap.getWidth();
		}
		int levels = mState.mBook.getZoomLevels().size();
		// The highest scale is the fitted scale times the last zoom level's magnification, so the
		// limit is relative to the fitted page whatever the bitmap's size.
		float maxMagnification = levels == 0 ? mState.mPageSize : mState.getMagnification(levels - 1);
		view.setPageBitmap(bitmap, mState.mDisplayInfo, scale, transX, getDefaultTransY(mState.mPageSize), scale
				* maxMagnification);
	}

	/**
	 * Moves the three pages, and the links, highlights and movies of the current one, sideways.
	 */
	protected void slideTo(float offset) {
		mSlideOffset = offset;
		float width = mState.mDisplayInfo.getWidthPixels();
		// The neighbours sit a display width away so the three panels lie side by side: with width
		// 1080 and offset −300, previous_view is at −1380, the current page at −300 and next_view
		// at 780.
		mPreviousPageView.slideTo(offset - width);
		((SlidePageView) mCurrentPageView).slideTo(offset);
		mNextPageView.slideTo(offset + width);
		for (String id : new String[] { "PageLinks", "TextHightLights", "VideoViews" }) {
			// The overlay layers scroll by the page's translation plus the offset, so links,
			// highlights and movies stay over the page while it slides or pans.
			findViewById(AppInfo.getIdIdentifier(id)).scrollTo((int) (-mCurrentPageView.getTranslateX() - offset),
					(int) -mCurrentPageView.getTranslateY());
		}
	}

	@Override
	public Boolean turnPageCourseLeft() {
		return slidePage(AppConstants.COURSE_LEFT);
	}

	@Override
	public Boolean turnPageCourseRight() {
		return slidePage(AppConstants.COURSE_RIGHT);
	}

	/**
	 * Slides the pages a display width in course, then shows the page that came in. Where the
	 * book ends, or while the last turn is still locked, the pages slide back instead.
	 * 
	 * @return true if the page turns
	 */
	private boolean slidePage(int course) {
		// While a turn is locked or the book ends, the pages animate back to 0 and no turn
		// happens.
		if (mState.mIsTurning || !isTurnable(course)) {
			slideAndTurn(0, AppConstants.COURSE_NONE);
			return false;
		}
		setTurnPageDelayTimer();
		float width = mState.mDisplayInfo.getWidthPixels();
		// COURSE_LEFT slides to −width, bringing next_view into place; COURSE_RIGHT slides to
		// +width for previous_view.
		slideAndTurn(course == AppConstants.COURSE_LEFT ? -width : width, course);
		return true;
	}

	/**
	 * Animates the slide to offset; then turns in course, unless it is COURSE_NONE.
	 */
	private void slideAndTurn(float offset, final int course) {
		// The animation starts from the current mSlideOffset, so after a release it carries on
		// from where the finger left the pages.
		ValueAnimator animator = ValueAnimator.ofFloat(mSlideOffset, offset);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				slideTo((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The page number changes only after the animation; showCurrentPage then reloads
				// all three views at offset 0, so the page that slid in is redrawn as the current
				// one.
				if (course != AppConstants.COURSE_NONE) {
					int nextPageNo = getNextPageNo(course);
					mState.setDisplayId(nextPageNo);
					turnPage(nextPageNo, course);
					showCurrentPage();
				}
			}
		});
		animator.start();
	}

	/**
	 * Feeds the gesture detector, zooms while two fingers pinch, and ends a drag: a page dragged
	 * past a third of the display turns, else it slides back.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mIsError) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			mPinchDistance = getPinchDistance(event);
			// A second finger starts a zoom only if the fingers are more than MIN_LENGTH apart and
			// no slide is under way.
			if (mPinchDistance > ViewerState.MIN_LENGTH && !mIsSliding) {
				mState.mMode = ViewerState.MODE_ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState.mMode == ViewerState.MODE_ZOOM && event.getPointerCount() > 1) {
				float distance = getPinchDistance(event);
				// Each move scales by the ratio to the last distance, about the fingers' midpoint,
				// and then stores the distance, so the steps compound: 200, 220 and 242 px give
				// ratios of 1.1 and 1.1.
				mCurrentPageView.postScale(distance / mPinchDistance, (event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				mPinchDistance = distance;
				scaleAreas();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting a finger ends the pinch, then asks for tiles at the new zoom and logs it.
			if (mState.mMode == ViewerState.MODE_ZOOM) {
				mState.mMode = ViewerState.MODE_NONE;
				onPageZoomed();
			}
			break;
		default:
			break;
		}
		// Every event still reaches the gesture detector, pinches included; onScroll ignores
		// those.
		gestureDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			if (mIsSliding) {
				mIsSliding = false;
				// On a 1080 px display, an offset of −400 passes 360 and turns left, while −300
				// slides back. onFling runs inside the detector call above and clears mIsSliding,
				// so a fling is not handled twice here.
				if (Math.abs(mSlideOffset) > mState.mDisplayInfo.getWidthPixels() / 3) {
					slidePage(mSlideOffset < 0 ? AppConstants.COURSE_LEFT : AppConstants.COURSE_RIGHT);
				} else {
					slideAndTurn(0, AppConstants.COURSE_NONE);
				}
			}
			// A pan of a zoomed page is logged once, at release.
			if (mState.mMode == ViewerState.MODE_DRAG) {
				mCurrentPageView.trackZoomInMovingEvent();
			}
			mState.mMode = ViewerState.MODE_NONE;
		}
		return true;
	}

	private float getPinchDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Fits the links, highlights and movies to the zoomed page.
	 */
	private void scaleAreas() {
		mPageLinkAreasView.changePageLinkScale();
		mTextHighLightAreasView.changeTextHighLightScale();
		mMovieAreasView.changePageMovieScale();
		mMovieAreasView.scrollPageMovie();
	}

	private void onPageZoomed() {
		requestTiles();
		mCurrentPageView.trackZoomInEvent();
	}

	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * Pans a zoomed page; at the fitted scale the pages follow the finger sideways.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Scrolls during a pinch, or with two fingers down, are left to onTouchEvent.
		if (mState.mMode == ViewerState.MODE_ZOOM || e2.getPointerCount() > 1) {
			return false;
		}
		if (!mState.isMinScale()) {
			mState.mMode = ViewerState.MODE_DRAG;
			// GestureDetector reports the distance from the new point back to the last one, hence
			// the negation.
			mCurrentPageView.postTranslate(-distanceX, -distanceY);
			mPageLinkAreasView.scrollPageLink();
			mTextHighLightAreasView.scrollTextHighLight();
			mMovieAreasView.scrollPageMovie();
		} else if (!mState.mIsTurning) {
			// The offset builds on mSlideOffset, so the pages follow the finger from wherever they
			// are.
			mIsSliding = true;
			slideTo(mSlideOffset - distanceX);
		}
		return true;
	}

	public void onLongPress(MotionEvent e) {
	}

	/**
	 * A swipe of the sliding pages turns them the way it goes.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only a mostly horizontal fling of a slide in progress turns the page.
		if (mIsSliding && Math.abs(velocityX) > Math.abs(velocityY)) {
			mIsSliding = false;
			if (velocityX < 0) {
				turnPageCourseLeft();
			} else {
				turnPageCourseRight();
			}
		}
		return true;
	}

	/**
	 * A tap on the left or right quarter of a fitted page turns it; any other tap shows or hides
	 * the bars.
	 */
	public boolean onSingleTapConfirmed(MotionEvent e) {
		float width = mState.mDisplayInfo.getWidthPixels();
		// Edge taps turn only at the fitted scale: on a 1080 px display, a tap at x below 270
		// turns right (previous_view comes in) and one above 810 turns left.
		if (mState.isMinScale() && e.getX() < width / 4) {
			turnPageCourseRight();
		} else if (mState.isMinScale() && e.getX() > width * 3 / 4) {
			turnPageCourseLeft();
		} else {
			mState.mIsVisibleMenu = !mState.mIsVisibleMenu;
			displayOrHideMenuAndNavigation();
		}
		return true;
	}

	/**
	 * Zooms around the tap to the next of the book's zoom levels, from the last back to the
	 * fitted page.
	 */
	public boolean onDoubleTap(MotionEvent e) {
		if (!mState.mIsDoubleTapped) {
			setDoubleTapDelayTimer();
			// The target is the first level more than 1 % above the current magnification; if
			// there is none, 1 returns to the fitted page. The margin keeps float error from
			// picking the current level again. With levels 1.5, 2 and 3, magnification 2 goes to 3
			// and magnification 3 goes back to 1.
			float magnification = mCurrentPageView.getCurrentScale() / getDefaultPostScale(mState.mPageSize);
			float nextMagnification = 1;
			for (int i = 0; i < mState.mBook.getZoomLevels().size(); i++) {
				if (mState.getMagnification(i) > magnification * 1.01f) {
					nextMagnification = mState.getMagnification(i);
					break;
				}
			}
			mCurrentPageView.postScale(nextMagnification / magnification, e.getX(), e.getY());
			scaleAreas();
			onPageZoomed();
		}
		return true;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	/**
	 * Once every half of the page is in, asks for the HD tiles, or else the detail tiles, that
	 * the zoom needs; each once per page, and no detail tiles over HD ones.
	 */
	private void requestTiles() {
		int pageNo = mState.getCurrentPageNo();
		// Tiles wait until the page's base image is in; for a spread, the status is checked under
		// the left page's number.
		if (ViewerState.mIsStopped || !mState.isCommonBitmapDownloaded(isSpreadShown() ? mState
				.getSpreadLeftPageNo(pageNo) : pageNo, AppConstants.VIEW_TYPE_CURRENT)) {
			return;
		}
		// HD comes first: when HD is needed only its flag counts, and detail tiles are skipped
		// once HD was asked for.
		if (mState.needHDBitmap()) {
			if (!mState.mHasGetHDBitmap) {
				getHDBitmap(pageNo);
			}
		} else if (mState.needDetailBitmap() && !mState.mHasGetDetailBitmap && !mState.mHasGetHDBitmap) {
			getDetailBitmap(pageNo);
		}
	}

	/**
	 * A page image has come: it is drawn over its placeholder. viewType 32 (no bitmap, from a
	 * worker thread) tells that every half of the current page was already cached.
	 */
	@Override
	public void bitmapDownloaded(Bitmap bitmap, int pageNo, int viewType) {
		if (viewType == AppConstants.VIEW_TYPE_BITMAPDOWNLOADED) {
			runOnUiThread(new Runnable() {
				public void run() {
					requestTiles();
				}
			});
			return;
		}
		if (bitmap == null) {
			return;
		}
		// Results for a page no longer where viewType puts it are dropped. The bitmap is recycled
		// in every case, because drawOnPage draws it into the shown page bitmap.
		if (!ViewerState.mIsStopped && isShown(pageNo, viewType)) {
			Bitmap pen = mState.getPenImage(pageNo);
			BaseImageView view = (viewType & 2) != 0 ? mPreviousPageView : (viewType & 4) != 0 ? mNextPageView
					: mCurrentPageView;
			// Fractions 0, 0, 1, 1 make the image cover the whole page, or its half of a spread.
			drawOnPage(view, bitmap, pen, viewType, 0, 0, 1, 1);
			if (pen != null) {
				pen.recycle();
			}
			// Only the current page records its download status, lights its links and highlights,
			// and goes on to ask for tiles.
			if (view == mCurrentPageView) {
				mState.setCommonBitmapDownloadStatus(pageNo, viewType);
				mTextHighLightAreasView.displayTextHighLight(pageNo);
				mPageLinkAreasView.displayPageLink(pageNo);
				requestTiles();
			}
		}
		bitmap.recycle();
	}

	/**
	 * Detail tiles cut the page in 3 x 3, numbered from 1 column by column.
	 */
	public void detailBitmapDownloaded(Bitmap bitmap, int pageNo, int position, int viewType) {
		if (isDetailPageBitmapUpdatable(bitmap) && isShown(pageNo, viewType)) {
			// Position 5 gives i = 4: column 4 / 3 = 1 and row 4 % 3 = 1, so x = y = 1/3, the
			// centre tile.
			int i = position - 1;
			drawOnPage(mCurrentPageView, bitmap, getPenBitmap(viewType), viewType, i / 3 / 3f, i % 3 / 3f, 1 / 3f,
					1 / 3f);
		}
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	/**
	 * HD tiles cut the HD page at four times its size in pieces of div w x h, numbered from 1
	 * column by column; the last column and row end with the page.
	 */
	public void hdBitmapDownloaded(Bitmap bitmap, int pageNo, int position, int viewType) {
		if (isHDPageBitmapUpdatable(bitmap) && isShown(pageNo, viewType)) {
			int rows = mState.mHDDivPerPageArray[1];
			// Tile size is taken as a share of the page: divW 512 on a page 1000 wide gives 512 /
			// 4000 = 0.128. With 8 rows, position 10 lies in column 1, row 1. In the eighth column
			// x = 0.896, so its width is cut to 0.104.
			float w = Float.parseFloat(mState.mHDBook.getDivW()) / (mState.mHDBook.getW() * 4);
			float h = Float.parseFloat(mState.mHDBook.getDivH()) / (mState.mHDBook.getH() * 4);
			float x = (position - 1) / rows * w;
			float y = (position - 1) % rows * h;
			drawOnPage(mCurrentPageView, bitmap, getPenBitmap(viewType), viewType, x, y, Math.min(w, 1 - x), Math.min(h,
					1 - y));
		}
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	private Bitmap getPenBitmap(int viewType) {
		return viewType == AppConstants.VIEW_TYPE_SPREAD_LEFT ? mLeftPenBitmap
				: viewType == AppConstants.VIEW_TYPE_SPREAD_RIGHT ? mRightPenBitmap : mCurrentPenBitmap;
	}

	/**
	 * Whether pageNo is shown where viewType puts it: in previous_view for 2, 10 and 18, in
	 * next_view for 4, 12 and 20, else in the current view; as the left page of a spread for 8, 10
	 * and 12, the right page for 16, 18 and 20, else as a single page.
	 */
	private boolean isShown(int pageNo, int viewType) {
		int shownPageNo = mState.getCurrentPageNo();
		// A neighbour view's page is the one a turn in its course would bring, with none past the
		// book's end. The spread bits must then agree with whether a spread shows, so single-page
		// results are dropped while a spread shows, and the other way round.
		if ((viewType & 6) != 0) {
			int course = (viewType & 2) != 0 ? AppConstants.COURSE_RIGHT : AppConstants.COURSE_LEFT;
			if (!isTurnable(course)) {
				return false;
			}
			shownPageNo = getNextPageNo(course);
		}
		if ((viewType & 24) == 0) {
			return !isSpreadShown() && pageNo == shownPageNo;
		}
		return isSpreadShown() && pageNo == ((viewType & 8) != 0 ? mState.getSpreadLeftPageNo(shownPageNo) : mState
				.getSpreadRightPageNo(shownPageNo));
	}

	/**
	 * Draws part over the page in view, with the same share of the pen strokes on top. The page is
	 * the left half of a spread for view types with 8, the right half with 16, else the whole
	 * bitmap; x, y, w and h place part in it as fractions of its width and height.
	 */
	private void drawOnPage(BaseImageView view, Bitmap part, Bitmap pen, int viewType, float x, float y, float w,
			float h) {
		Bitmap page = view.getPageBitmap();
		if (page == null || page.isRecycled()) {
			return;
		}
		// For a spread half, the fractions apply to half the width and the right half starts at
		// the middle: on a 2000 px spread, a right-half tile with x 0.5 and w 0.5 lands on 1500 to
		// 2000.
		float width = (viewType & 24) == 0 ? page.getWidth() : page.getWidth() / 2f;
		float left = (viewType & 16) == 0 ? 0 : width;
		RectF dst = new RectF(left + x * width, y * page.getHeight(), left + (x + w) * width, (y + h)
				* page.getHeight());
		// Drawing straight into the shown bitmap requires it to be mutable; invalidate then
		// redraws the view with the new pixels.
		Canvas canvas = new Canvas(page);
		canvas.drawBitmap(part, null, dst, null);
		if (pen != null && !pen.isRecycled()) {
			// The pen layer is cut by the same fractions of its own size, so it lines up even when
			// its size differs from the page's.
			Rect src = new Rect((int) (x * pen.getWidth()), (int) (y * pen.getHeight()), (int) ((x + w) * pen
					.getWidth()), (int) ((y + h) * pen.getHeight()));
			canvas.drawBitmap(pen, src, dst, null);
		}
		view.invalidate();
	}

	/**
	 * Jumps to the page a child screen chose: RESULT_OK (index, thumbnails, bookmarks, page link),
	 * 1005 (paint) and 1008 (search) bring a 0-based "index". The page is drawn again in any case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == ViewerConstants.REQUEST_CODE_COMMON && intent != null && (resultCode == RESULT_OK
				|| resultCode == ViewerConstants.RESULT_RETURN_FROM_PEN || resultCode == ViewerConstants.RESULT_RETURN_FROM_TEXTSEARCH)) {
			int pageNo = mState.getCurrentPageNo();
			// Without an "index" extra, mDisplayId keeps its value; turnPage runs only when the
			// page number changed.
			mState.mDisplayId = intent.getIntExtra("index", mState.mDisplayId);
			if (mState.getCurrentPageNo() != pageNo) {
				turnPage(mState.getCurrentPageNo(), AppConstants.COURSE_NONE);
			}
			showCurrentPage();
		}
	}
}
