/*
 * Positions and drives the embedded movie players for the page or two-page spread being shown.
 * showPageMovies makes one PageMovieView for each link of kind LINK_PAGE_EMBEDVIDEO on the shown
 * pages. Each is built in createVideoViewLayout and passed to videoHandler, which loads it when
 * its file exists and otherwise shows a loading layout and may download the file again. load uses
 * the shared MediaState to resume, auto-play or show a pause mask, and isPageMoviePlaying lets at
 * most one movie start per page build. changePageMovieScale maps link coordinates to zoomed layout
 * bounds, and scrollPageMovie follows the page's translation.
 */
package com.dalvivo.actibook.viewer.movie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.dalvivo.actibook.activity.viewer.BaseViewerActivity;
import com.dalvivo.actibook.activity.viewer.ViewerState;
import com.dalvivo.actibook.application.AppApplication;
import com.dalvivo.actibook.bgm.util.BgmUtil;
import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.entity.PageLink;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.media.entity.MediaState;
import com.dalvivo.actibook.service.interfaces.PageEmbedVideoViewListener;
import com.dalvivo.actibook.util.DebugUtil;
import com.dalvivo.actibook.util.DeviceUtil;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.StringUtil;
import com.dalvivo.actibook.viewer.constants.ViewerConstants;

import java.util.ArrayList;
import java.util.Collections;

/**
 * ページ内ムービーの再生
 */

public class MovieAreasView extends AbsoluteLayout {
	private static final String TAG = "MovieAreasView";

	private BaseViewerActivity activity;
	private ViewerState viewerState;
	private AppApplication application;
	private MediaState mediaState;

	/**
	 * Every page link of the book, not only movies, so showPageMovies filters by kind; null until
	 * loaded in init or parsed lazily.
	 */
	private ArrayList<PageLink> mMoviesList;
	/**
	 * Players built by createVideoViewLayout; read by isAllVideoStop and backFromFullScreen.
	 */
	private ArrayList<PageMovieView> mVideoViewsLayoutList = new ArrayList<PageMovieView>();

	/**
	 * Shared by every player's touch listener: true from ACTION_DOWN until the finger moves far
	 * enough sideways to count as a swipe.
	 */
	private boolean mIsChildEvent;
	private PointF mStartPoint = new PointF();
	/**
	 * Set once a movie has been resumed or auto-started; cleared by showPageMovies, hidePageMovie
	 * and onPause.
	 */
	private boolean isPageMoviePlaying;

	/**
	 * Set only from outside through setCurrentPlayingMovie; null until then and after reset.
	 */
	private PageMovieView currentPlayingMovie;

	public MovieAreasView(Context context) {
		super(context);
	}

	public MovieAreasView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MovieAreasView(Context context, AttributeSet attrs,
	                      int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Must run before any other method, since they all read the fields filled here. The sort uses
	 * PageLink's natural order.
	 */
	public void init(BaseViewerActivity activity) {
		this.activity = activity;
		viewerState = activity.mState;
		application = (AppApplication) activity.getApplication();

		mMoviesList = application.getPageLinkListMap().get(viewerState.mBookId);
		if (mMoviesList != null) {
			Collections.sort(mMoviesList);
		}
		mediaState = application.getMediaState();
	}

	/**
	 * Fills the link's book id and local path before handing it to the player. It registers touch
	 * and download listeners, then lets videoHandler decide the player's first state. The caller
	 * adds the returned view.
	 */
	public PageMovieView createVideoViewLayout(final PageLink movieLink) {
		final PageMovieView playerLayout = new PageMovieView(activity);
		movieLink.setBookId(viewerState.mBookId);
		final String videoFilePath = viewerState.mStorage.getSDCardMoviePath(viewerState.mBookId, viewerState.mBookCsid, movieLink.getUrl());
		movieLink.setPath(FileCache.replaceSystemFileName(videoFilePath));
		playerLayout.setMovieLink(movieLink);
		playerLayout.setMovieAreasView(this);
		playerLayout.setActivity(activity);
		playerLayout.setMediaState(mediaState);
		playerLayout.setApplication(application);
		playerLayout.init();
		mVideoViewsLayoutList.add(playerLayout);
		playerLayout.setOnTouchListener(new PageEmbedVideoViewTouchListener(playerLayout));
		playerLayout.setPageEmbedVideoViewDownloadListener(new PageEmbedVideoViewListener() {

			@Override
            public void onLoadingComplete() {
				// A finished download loads the player only if the file exists at the link's path;
				// otherwise the loading layout stays.
				playerLayout.setDownloaded(true);
				if (FileCache.isExists(movieLink.getPath())) {
					load(playerLayout, movieLink);
				} else {
					playerLayout.showLoadingLayout();
				}
            }

			@Override
            public void onPlayError() {
				// on playback failure, show the loading layout and recheck the other movies
				playerLayout.showLoadingLayout();
				// Re-runs videoHandler for every other child, so another movie on the page may now
				// load or auto-start. The cast assumes all children are PageMovieView.
				int count = getChildCount();
				for (int i = 0; i < count; i++) {
					PageMovieView otherPlayerLayout = (PageMovieView) getChildAt(i);
					if (!playerLayout.equals(otherPlayerLayout)) {
						videoHandler(otherPlayerLayout);
					}
				}

				// Only a movie already marked downloaded requests a new download; this same
				// listener receives that download's callbacks.
				if (playerLayout.isDownloaded()) {
					viewerState.startDownloadVideoTask(viewerState.getCurrentPageNo(), movieLink, this);
				}
            }

		});
		videoHandler(playerLayout);
		return playerLayout;
	}

	public void initPlayer() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			PageMovieView pageMovieView = (PageMovieView) getChildAt(i);
			videoHandler(pageMovieView);
		}
	}

	/**
	 * Checks the file at the storage path, not the renamed path stored on the link.
	 */
	private void videoHandler(final PageMovieView playerLayout) {
		PageLink movieLink = playerLayout.getMovieLink();
		final String videoFilePath = viewerState.mStorage.getSDCardMoviePath(viewerState.mBookId, viewerState.mBookCsid, movieLink.getUrl());
		if (FileCache.isExists(videoFilePath)) {
			load(playerLayout, movieLink);
		} else {
			// A missing file triggers a download only once the activity reports all downloads
			// complete. Before that the player just waits.
			if (activity.mIsAllDownloadCompleted) {
				playerLayout.cancelAllPostMsg();
				// video file missing although all downloads completed, try to download it again
				viewerState.startDownloadVideoTask(viewerState.getCurrentPageNo(), movieLink, new PageEmbedVideoViewListener() {

					@Override
					public void onLoadingComplete() {
						if (FileCache.isExists(videoFilePath)) {
							load(playerLayout, movieLink);
						} else {
							playerLayout.showLoadingLayout();
						}
					}

					@Override
					public void onPlayError() {
					}
				});
			}
			// The loading layout is shown in both cases until a download callback loads the
			// player.
			playerLayout.showLoadingLayout();
		}
	}

	// media type 5: page movie, 4 and 3: music, 0: none
	private void load(PageMovieView pageMovieView, PageLink movieLink) {
		// The thumbnail is set before any branch, so every outcome shows it.
		pageMovieView.setVideoThumbnail(movieLink.getW(), movieLink.getH(), viewerState.mVideoThumDownloadManager, viewerState.mKey, viewerState.mIsDrm);
		// If the stored media belongs to this link's page, a page video resumes only for the exact
		// matching link and only if no movie has started yet. Stored music shows the pause mask,
		// and other types change nothing else.
		if (mediaState.getPageNo() == movieLink.getPageNo()) {
			if (mediaState.getMediaType() == ViewerConstants.PAGE_LINK_VIDEO_TYPE) {
				if (isEquals(movieLink, mediaState) && !isPageMoviePlaying) {
					isPageMoviePlaying = true;
					pageMovieView.showPlayingLayout();
					pageMovieView.displayControllerBar(AppConstants.SHORT_PALYER_CONTROL_DELAY_TIME);
					BgmUtil.pause(activity);
					pageMovieView.load();
				} else {
					pageMovieView.displayPauseMaskLayout();
				}
			} else if (mediaState.getMediaType() == ViewerConstants.PAGE_LINK_MUSIC_TYPE
					|| mediaState.getMediaType() == ViewerConstants.LINK_MUSIC_TYPE) {
				pageMovieView.displayPauseMaskLayout();
			}
		} else {
			// On another page's state, an auto link starts from position 0 only when nothing is
			// recorded as playing. The shared state then becomes a playing page video.
			if (movieLink.isAuto() && canAutoPlay() && !isPageMoviePlaying
					&& mediaState.getMediaType() == ViewerConstants.MEDIA_TYPE_NONE) {
				isPageMoviePlaying = true;
				pageMovieView.showPlayingLayout();
				pageMovieView.displayControllerBar(AppConstants.SHORT_PALYER_CONTROL_DELAY_TIME);
				BgmUtil.pause(activity);
				mediaState.setPlaying(true);
				mediaState.setCurrentPosition(0);
				mediaState.setMediaType(ViewerConstants.PAGE_LINK_VIDEO_TYPE);
				pageMovieView.load();
			} else {
				pageMovieView.displayPauseMaskLayout();
			}
		}

	}

	/**
	 * False while the activity-wide video flag is set, a page movie has started, or link music is
	 * playing.
	 */
	private boolean canAutoPlay() {
		return (!BaseViewerActivity.mIsVideoPlay) && (!isPageMoviePlaying) && !activity.isPagelinkOrLinkMusicPlaying();
	}

	private class PageEmbedVideoViewTouchListener implements OnTouchListener {
		private PageMovieView mPlayerLayout;

		public PageEmbedVideoViewTouchListener(PageMovieView playerLayout) {
			mPlayerLayout = playerLayout;
		}

		@Override
        public boolean onTouch(View v, MotionEvent event) {
			// Example: down at (0,0), move to (120,10): distance ≈120 > 30 and |dx| = 120 > 100,
			// so it is a swipe. Move to (40,80): distance ≈89 but |dx| = 40, so a release still
			// counts as a tap.
			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					mStartPoint.set(event.getX(), event.getY());
					mIsChildEvent = true;
					break;
				case MotionEvent.ACTION_MOVE:
					float x = event.getX() - mStartPoint.x;
					float y = event.getY() - mStartPoint.y;
					float d = (float) Math.sqrt(x * x + y * y);
					if (d > 30 && Math.abs(x)>100) {
						mIsChildEvent = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					// A tap is consumed here and not forwarded to the activity.
					if (mIsChildEvent) {
						mPlayerLayout.onSingleTapConfirmed();
						mIsChildEvent = false;
						return true;
					}
					break;
				default:
					break;
			}
			// Event coordinates are relative to the player, so they are replaced with screen
			// coordinates before the activity handles the gesture.
			event.setLocation(event.getRawX(), event.getRawY());
			activity.onTouchEvent(event);
			return true;
        }

	}

	/**
	 * Returns false so the scroll is not treated as consumed.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		scrollPageMovie();
		return false;
	}

	public void showPageMovies(int pageno) {
		// Links are parsed from the activity only when init found none for this book; on parse
		// failure no movies are shown.
		if (mMoviesList == null) {
			DebugUtil.w(TAG, "Sorry, moviesList is null, you can't see movies.");
			mMoviesList = activity.paserPageLinkFile();
			if (mMoviesList == null) {
				DebugUtil.e(TAG, "paser pagelinks.xml file failure.");
				return;
			}
			DebugUtil.i(TAG, "paser pagelinks.xml file success.");
		}

		// Already built for this page; hidePageMovie must remove the children before a rebuild.
		if (getChildCount() > 0) {
			return;
		}

		isPageMoviePlaying =  false;

		// Only in single-page display is a page-video state from a different page dropped; in
		// landscape spread it is kept.
		if (mediaState.getMediaType() == ViewerConstants.PAGE_LINK_VIDEO_TYPE
				&& (viewerState.isPortrait() || !viewerState.mIsSpread) && mediaState.getPageNo() != viewerState.getCurrentPageNo()) {
			mediaState.reset();
		}

		for (PageLink movieLink : mMoviesList) {
			// kind 9: movie link
			if (movieLink.getKind() == AppConstants.LINK_PAGE_EMBEDVIDEO) {
				// In landscape spread, links on both the left and right page of pageno are added,
				// for example pages 2 and 3.
				if (!viewerState.isPortrait() && viewerState.mIsSpread) {
					if (movieLink.getPageNo() == viewerState.getSpreadLeftPageNo(pageno)) {
						addView(createVideoViewLayout(movieLink));
					}
					if (movieLink.getPageNo() == viewerState.getSpreadRightPageNo(pageno)) {
						addView(createVideoViewLayout(movieLink));
					}
				} else {
					if (movieLink.getPageNo() == pageno) {
						addView(createVideoViewLayout(movieLink));
					}
				}
			}
		}

		playBgmMusic(pageno);
	}

	/**
	 * Skipped once a movie has started. Recorded music keeps playing unless, in single-page
	 * display, it belongs to another page; with no music recorded the activity chooses book or
	 * page music.
	 */
	private void playBgmMusic(int pageno) {
		if (!isPageMoviePlaying) {
			if (mediaState.getMediaType() == ViewerConstants.PAGE_LINK_MUSIC_TYPE
					|| mediaState.getMediaType() == ViewerConstants.LINK_MUSIC_TYPE) {
				if (viewerState.isPortrait() || !viewerState.mIsSpread) {
					if (mediaState.getPageNo() != pageno) {
						BgmUtil.pause(getContext());
					}
				}
			} else {
				activity.playBookOrPageMusic();
			}
		}
	}

	/**
	 * Shows the layer, recomputes every player's bounds and re-applies the page scroll.
	 */
	public void displayMovie(int pageNo, boolean isPushMenu) {
		setVisibility(VISIBLE);
		changePageMovieScale();
		scrollPageMovie();
	}

	public void displayMovie(int pageNo) {
		displayMovie(pageNo, false);
		displayMovie(pageNo - 1, false);
	}

	/**
	 * Clears the flag and removes all players so the next showPageMovies builds them anew.
	 */
	public void hidePageMovie() {
		setVisibility(GONE);
		isPageMoviePlaying = false;
		stopAllMovies();
		removeAllViews();
	}

	/**
	 * Stops each child and empties mVideoViewsLayoutList as soon as there is at least one child.
	 */
	public void stopAllMovies() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			PageMovieView pageMovieView = (PageMovieView) getChildAt(i);
			pageMovieView.stop();
			clearVideoViewsLayoutLst();
		}
	}

	/**
	 * Scrolling by the negated translation moves the players with the page: a translation of
	 * (-200, 0) becomes scrollTo(200, 0).
	 */
	public void scrollPageMovie() {
		scrollTo((int) -viewerState.getCurrentView().getTranslateX(), (int) -viewerState.getCurrentView().getTranslateY());
	}

	public void changePageMovieScale() {

		int sdkVersion = DeviceUtil.getDeviceAndroidSDKVersion();
		// From Froyo up to but not including Ice Cream Sandwich, any zoom above minimum scale
		// removes the players entirely.
		if (sdkVersion >= Build.VERSION_CODES.FROYO && sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			if (!viewerState.isMinScale()) {
				hidePageMovie();
			} else {
				setVisibility(View.VISIBLE);
			}
		}

		int childCount = getChildCount();
		// Minimum size of 180×85 dp in pixels; at 320 dpi that is 360×170. Smaller players lose
		// their controller bar.
		final float minWidth = viewerState.mDisplayInfo.getDensityDpi() / 160f * 180;
		final float minHeight = viewerState.mDisplayInfo.getDensityDpi() / 160f * 85;

		// The play icon is decoded only for its size, used to scale the pause mask.
		Bitmap bit = BitmapFactory.decodeResource(getResources(), AppInfo.getDrawableIdentifier("play"));
		int bitW = bit.getWidth();
		int bitH = bit.getHeight();

		for (int i = 0; i < childCount; i++) {
			PageMovieView playerLayout = (PageMovieView) getChildAt(i);
			PageLink movieLink = playerLayout.getMovieLink();
			float postScale = viewerState.mPageSize;
			float scale = viewerState.getCurrentScale();
			float bookScale = 1;
			if (viewerState.isHasHDBook()) {
				bookScale = viewerState.getBookWf() / viewerState.mBook.getW();
			}
			// Book units times the HD width ratio and page size, truncated, then times the current
			// zoom. Example: width 100, ratios 1 and 2, zoom 1.5 gives a layout width of 300.
			float w = (int) (movieLink.getW() * bookScale * postScale);
			float h = (int) (movieLink.getH() * bookScale * postScale);
			float x = (int) (movieLink.getX() * bookScale * postScale);
			float y = (int) (movieLink.getY() * bookScale * postScale);

			LayoutParams lp = new LayoutParams((int) (w * scale), (int) (h * scale), (int) (x * scale), (int) (y * scale));

			ImageView markView = playerLayout.getPauseMaskView();

			Matrix matrix = new Matrix();

			// The icon spans half the shorter side and is centred. With 300×200 scaled bounds it
			// is 100 tall, offset (100, 50).
			if (w <= h) {
				float tempScale = (w * scale / 2) / bitW;
				matrix.postScale(tempScale, tempScale);
				matrix.postTranslate(w * scale / 4, (h * scale - w * scale / 2) / 2);
			} else {

				float tempScale = (h * scale / 2) / bitH;

				matrix.postScale(tempScale, tempScale);

				matrix.postTranslate((w * scale - h * scale / 2) / 2, h * scale / 4);
			}

			markView.setImageMatrix(matrix);

			// A movie on the right page of a landscape spread is shifted by one scaled page width.
			if (viewerState.isLandscape() && viewerState.mIsSpread && movieLink.getPageNo() == viewerState.getSpreadRightPageNo(viewerState.getCurrentPageNo())) {
				lp.x += (int) (viewerState.getBookWf() * postScale * scale);
			}
			getChildAt(i).setLayoutParams(lp);
			if (w * scale <= minWidth || h * scale <= minHeight) {
				playerLayout.setControllerBarDisable(true);
				playerLayout.forceHideControllerBar();
			} else {
				playerLayout.setControllerBarDisable(false);
			}
		}

		// Resetting the scroll first makes scrollPageMovie start from a known origin.
		scrollTo(0, 0);

		scrollPageMovie();
	}

	public void clearVideoViewsLayoutLst() {
		mVideoViewsLayoutList.clear();
	}

	/**
	 * True for an empty list, and a player without a video view counts as stopped.
	 */
	public boolean isAllVideoStop() {
		boolean isAllVideoStop = true;
		if (mVideoViewsLayoutList != null) {
			for (PageMovieView layout : mVideoViewsLayoutList) {
				PageEmbedVideoView videoView = layout.getVideoView();
				if (videoView != null && videoView.isPlaying()) {
					isAllVideoStop = false;
					break;
				}
			}
		}
		return isAllVideoStop;
	}

	public void onConfigurationChanged() {
		if (!activity.isStop()) {
			saveMoviePosition();
		}
	}

	/**
	 * Copies position and playing flag into the shared state only when it holds a page video.
	 */
	private void saveMoviePosition() {
		if (currentPlayingMovie != null) {
			MediaState mediaState = application.getMediaState();
			if (mediaState.getMediaType() == ViewerConstants.PAGE_LINK_VIDEO_TYPE) {
				mediaState.setCurrentPosition(currentPlayingMovie.getCurrentPosition());
				DebugUtil.i(TAG, "Position : " + currentPlayingMovie.getCurrentPosition());
				mediaState.setPlaying(currentPlayingMovie.isPlaying());
			}
		}
	}

	public void onResume() {

		if (currentPlayingMovie != null) {
			currentPlayingMovie.load();
		}
	}

	/**
	 * Reloads every player whose link matches the one returned from full screen.
	 */
	public void backFromFullScreen(PageLink movieLink) {
		for (PageMovieView layout : mVideoViewsLayoutList) {
			PageLink layoutMovieLink = layout.getMovieLink();
			if (layoutMovieLink.isEquals(movieLink)) {
				layout.load();
			}
		}
	}

	public void stop() {
		if (currentPlayingMovie != null) {
			currentPlayingMovie.stop();
		}
	}

	/**
	 * A movie matches the stored state only when book id, page number and all four rect values are
	 * equal.
	 */
	private boolean isEquals(PageLink pageLink, MediaState mediaState) {
		return (StringUtil.isEquals(mediaState.getBookId(), pageLink.getBookId())
				&& mediaState.getPageNo() == pageLink.getPageNo()
				&& mediaState.getX() == pageLink.getX() && mediaState.getY() == pageLink.getY()
				&& mediaState.getW() == pageLink.getW() && mediaState.getH() == pageLink.getH());
	}

	public boolean isPageMoviePlaying() {
		return isPageMoviePlaying;
	}

	public void setPageMoviePlaying(boolean isPageMoviePlaying) {
		this.isPageMoviePlaying = isPageMoviePlaying;
	}

	public void setCurrentPlayingMovie(PageMovieView view) {
		currentPlayingMovie = view;
	}

	public PageMovieView getCurrentPlayingMovie() {
		return currentPlayingMovie;
	}

	public void onPause() {

        isPageMoviePlaying = false;

		if (currentPlayingMovie != null) {
			currentPlayingMovie.pausePlayer();
		}
	}

	/**
	 * Forgets the current movie without stopping it.
	 */
	public void reset() {
		currentPlayingMovie = null;
	}

	public void stopCurrentPlayingMovie() {
		if (currentPlayingMovie != null) {
			currentPlayingMovie.stop();
		}
	}

}
