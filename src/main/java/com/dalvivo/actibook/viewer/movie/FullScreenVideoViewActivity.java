/*
 * Plays one page-link movie full screen in a PageMovieView, starting from the position held in the
 * application-wide MediaState. The link arrives as the "movie_link" extra. Leaving through the
 * exit button or Back copies the player's position and playing flag into that MediaState and
 * returns both objects under RESULT_BACK_FROM_FULL_SCREEN_VIDEO. A playback error finishes without
 * setting a result. Lifecycle callbacks pause the player in onPause, reload it in onResume, and
 * pause background music while the stored state says a movie is playing.
 */
package com.dalvivo.actibook.viewer.movie;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalvivo.actibook.activity.ActiBookBaseActivity;
import com.dalvivo.actibook.application.AppApplication;
import com.dalvivo.actibook.bgm.util.BgmUtil;
import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.entity.PageLink;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.media.entity.MediaState;
import com.dalvivo.actibook.service.interfaces.PageEmbedVideoViewListener;
import com.dalvivo.actibook.viewer.constants.ViewerConstants;

public class FullScreenVideoViewActivity extends ActiBookBaseActivity {

	private AppApplication application;
	private ImageButton mUnFullScreenButton;
	private PageMovieView mEmbedVideoViewLayout;
	private PageLink movieLink;
	private MediaState mediaState;
	/**
	 * Display width in pixels, refreshed on every resume and configuration change.
	 */
	private int mDisplayW;
	private boolean mIsActivityPause;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppInfo.getLayoutIdentifier("fullscreen_videoview"));

		movieLink = getIntent().getParcelableExtra("movie_link");
		application = (AppApplication) getApplication();
		mediaState = application.getMediaState();

		mEmbedVideoViewLayout = (PageMovieView) findViewById(AppInfo.getIdIdentifier("full_screen_video_view"));
		// The link, state and application are handed over before init() so the view has them when
		// it sets itself up.
		mEmbedVideoViewLayout.setMovieLink(movieLink);
		mEmbedVideoViewLayout.setMediaState(mediaState);
		mEmbedVideoViewLayout.setApplication(application);
		mEmbedVideoViewLayout.init();
		mEmbedVideoViewLayout.setPageEmbedVideoViewDownloadListener(new PageEmbedVideoViewListener() {

			@Override
			public void onPlayError() {
				// On failure the view is taken out of full-screen mode, stopped and emptied, and
				// the activity closes with no result for the caller.
				mEmbedVideoViewLayout.setIsFullscreen(false);
				mEmbedVideoViewLayout.stop();
				mEmbedVideoViewLayout.removeAllViews();
				finish();
			}

			@Override
			public void onLoadingComplete() {
			}
		});
		mEmbedVideoViewLayout.setPauseMaskScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mEmbedVideoViewLayout.displayExitFullScreenBtn();

		mEmbedVideoViewLayout.setIsFullscreen(true);
		// Resumes the time display at the position the page view left in MediaState.
		mEmbedVideoViewLayout.updatePlayedTime(mediaState.getCurrentPosition());

		mUnFullScreenButton = mEmbedVideoViewLayout.getExitFullScreenButton();
		mUnFullScreenButton.setOnClickListener((v) -> {
			// 返回页面动画(ページ動画に戻る)
			goBackToPageVideoView();
		});

		mEmbedVideoViewLayout.getPlayerLayout().setOnClickListener((v) -> {
			mEmbedVideoViewLayout.onSingleTapConfirmed();

		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Background music is paused only when the stored state says the movie was playing, so the
		// two sounds do not overlap.
		if (mediaState.isPlaying()) {
			BgmUtil.pause(this);
		}

		setFullScreenThumbnail();
		if (!mIsActivityPause) {
			mEmbedVideoViewLayout.displayControllerBar(AppConstants.SHORT_PALYER_CONTROL_DELAY_TIME);
			mEmbedVideoViewLayout.load();
		}
		mEmbedVideoViewLayout.load();
	}

	@Override
	public void onBackPressed() {
		// 返回页面动画(ページ動画に戻る)
		goBackToPageVideoView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		setFullScreenThumbnail();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Stretches the thumbnail to the full display width and scales the link's height by the same
	 * factor, so it keeps the link's proportions in either orientation.
	 */
	private void setFullScreenThumbnail() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mDisplayW = metrics.widthPixels;
		mEmbedVideoViewLayout.setVideoThumbnail(mDisplayW, (int) (mDisplayW / movieLink.getW() * movieLink.getH()));
	}

	private void goBackToPageVideoView() {
		Intent intent = new Intent();
		// The current position and playing flag are written into the shared MediaState before
		// returning, and the same object travels back as the "media_state" extra.
		mediaState.setCurrentPosition(mEmbedVideoViewLayout.getCurrentPosition());
		mediaState.setPlaying(mEmbedVideoViewLayout.isPlaying());
		intent.putExtra("movie_link", movieLink);
		intent.putExtra("media_state", mediaState);
		setResult(ViewerConstants.RESULT_BACK_FROM_FULL_SCREEN_VIDEO, intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mEmbedVideoViewLayout.pausePlayer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mEmbedVideoViewLayout.removeAllViews();
	}

}
