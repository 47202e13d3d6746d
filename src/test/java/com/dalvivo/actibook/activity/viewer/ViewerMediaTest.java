/*
 * Tests the viewer's book music, a sound link with its music bar, and page videos in the player
 * and full-screen screens on sample001. The viewer only sends intents to BgmService, so runService
 * drains the recorded started services and feeds those meant for BgmService into one
 * ServiceController. The controller is created when needed and destroyed when the service stops
 * itself. playing() runs that step before reading the last created MediaPlayer. Child screens are
 * built from the intents the viewer starts for a result, and their result codes are handed back
 * through receiveResult.
 */
package com.dalvivo.actibook.activity.viewer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.dalvivo.TestHost;
import com.dalvivo.actibook.activity.VideoPlayerActivity;
import com.dalvivo.actibook.application.AppApplication;
import com.dalvivo.actibook.bgm.service.BgmService;
import com.dalvivo.actibook.media.entity.MediaState;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.Storage;
import com.dalvivo.actibook.viewer.movie.FullScreenVideoViewActivity;
import com.dalvivo.actibook.viewer.movie.PageMovieView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

import jp.co.gallavo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The viewer's music and movies on sample001: the BGM service runs the intents the viewer sends it, as
 * the host runs a started service, and the media shadows play every file for a second.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerMediaTest {
	private final Application mApp = (Application) TestHost.context();
	/**
	 * Null while no service runs: it is set when the first intent arrives and cleared once the
	 * service stops itself.
	 */
	private ServiceController<BgmService> mService;
	/**
	 * Grows by one with each delivered command, as a started service's ids do.
	 */
	private int mStartId;
	/**
	 * The most recently created MediaPlayer anywhere in the app, captured by the create listener.
	 */
	private MediaPlayer mPlayer;

	@Before
	public void setUp() throws Exception {
		TestHost.startServer();
		// Every media source reports a 1000 ms duration with no preparation delay, which is why
		// the seek bar's maximum is expected to be 1000.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Each new player overwrites mPlayer, so player checks refer to whichever player was
		// created last.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayer = player);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a new process starts with no video playing; the static flag outlives a test here
		BaseViewerActivity.mIsVideoPlay = false;
		// the movies' folder on the external storage outlives a test here, while the database does not
		File movies = new File(Storage.SD_CARD_DIR, mApp.getPackageName());
		if (movies.exists()) {
			// Children are deleted before their folders, because the reverse order puts deeper
			// paths first.
			Files.walk(movies.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}

	/**
	 * Opens sample001 at the page as the shelf opens it.
	 */
	private SlideViewerActivity open(int pageNo) throws Exception {
		return ViewerHost.start("sample001", pageNo);
	}

	/**
	 * Runs the intents sent to the BGM service through it, and destroys it once it stopped itself.
	 */
	private void runService() {
		Intent intent;
		// getNextStartedService removes each intent it returns, so each intent runs once; intents
		// for other services are skipped and lost.
		while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
			if (!intent.getComponent().getClassName().equals(BgmService.class.getName())) {
				continue;
			}
			if (mService == null) {
				// After a stop, the next intent creates a fresh service instance, as a new start
				// would.
				mService = Robolectric.buildService(BgmService.class).create();
			}
			// For example, the first command gets start id 1, and later ones get 2, 3 and so on,
			// even across service instances in one test.
			mService.withIntent(intent).startCommand(0, ++mStartId);
			// A service that stopped itself is destroyed here and mService is cleared, which is
			// what the music test's last assertion checks.
			if (shadowOf(mService.get()).isStoppedBySelf()) {
				mService.destroy();
				mService = null;
			}
		}
	}

	private boolean playing() {
		runService();
		// A stopped service counts as not playing whatever the last player's state.
		return mService != null && mPlayer.isPlaying();
	}

	@Test
	public void bookMusicPlaysWithTheViewerAndStopsWithIt() throws Exception {
		SlideViewerActivity viewer = open(2);
		// The music starts only after the viewer has opened and the service has run its intent, so
		// this is polled.
		assertTrue(TestHost.waitFor(this::playing));
		assertTrue(new File(viewer.mState.getBookMusicPath()).exists());
		// Pausing sends the service an intent, which has to be run before the player is checked.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(viewer);
		runService();
		assertFalse(mPlayer.isPlaying());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(viewer);
		assertTrue(TestHost.waitFor(this::playing));
		// the config dialog closed without a change: leaving the app still pauses the music
		viewer.findViewById(R.id.configButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(viewer);
		runService();
		assertFalse(mPlayer.isPlaying());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(viewer);
		assertTrue(TestHost.waitFor(this::playing));
		// after a playback error the service still has a player, and the music plays on resume; the
		// player takes a call in a wrong state as a device's does
		shadowOf(mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// This fires the player's error listener as though playback had failed.
		shadowOf(mPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(viewer);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(viewer);
		assertTrue(TestHost.waitFor(this::playing));
		// Leaving the viewer makes the service stop itself, so runService destroys it and mService
		// ends up null.
		viewer.onBackPressed();
		runService();
		assertEquals(null, mService);
	}

	@Test
	public void aSoundLinkShowsTheBarAndPlays() throws Exception {
		SlideViewerActivity viewer = open(2);
		// The sound file must be in the cache before its link is tapped.
		assertTrue(TestHost.waitFor(() -> new File(viewer.mState.mStorage.getCacheSystemPath("sound1.dat")).exists()));
		// A down at x 5 and an up at x 0 on the page's first link count as a tap, and the music
		// bar appears.
		tap(((ViewGroup) viewer.findViewById(R.id.PageLinks)).getChildAt(0), 5, 5);
		MusicBar bar = viewer.findViewById(R.id.music_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		SeekBar seekBar = bar.findViewById(R.id.mSeekBar);
		// the service's progress broadcast sets the bar
		assertTrue(TestHost.waitFor(() -> playing() && seekBar.getMax() == 1000));
		MediaState state = ((AppApplication) mApp).getMediaState();
		// The first click pauses, and the media state reflects it at once. The second click
		// resumes, which is polled because the service has to run it.
		bar.findViewById(R.id.mPlayButton).performClick();
		assertFalse(state.isPlaying());
		bar.findViewById(R.id.mPlayButton).performClick();
		assertTrue(TestHost.waitFor(() -> playing() && state.isPlaying()));
		// After closing, the bar is gone and the media state's type is back to 0.
		bar.findViewById(R.id.close_link_bar).performClick();
		runService();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(0, state.getMediaType());
	}

	@Test
	public void aPageVideoPlaysAndItsFlickTurnsThePage() throws Exception {
		SlideViewerActivity viewer = open(3);
		// Page 3 has its own video, which the viewer opens in VideoPlayerActivity by itself.
		ShadowActivity.IntentForResult started = nextStarted(viewer, VideoPlayerActivity.class);
		VideoPlayerActivity player = TestHost.start(VideoPlayerActivity.class, started.intent);
		VideoView video = player.findViewById(R.id.video);
		assertTrue(shadowOf(video).getVideoPath().endsWith("page3.dat"));
		assertTrue(video.isPlaying());
		// a flick to the left
		tap(video, 200, 10);
		// The flick goes down at x 200 and up at x 190. The player finishes with result 1006 and
		// index 4, which moves the viewer to page 4 once it is handed back.
		assertEquals(1006, shadowOf(player).getResultCode());
		Intent result = shadowOf(player).getResultIntent();
		assertEquals(4, result.getIntExtra("index", 0));
		shadowOf(viewer).receiveResult(started.intent, 1006, result);
		assertEquals(4, viewer.mState.getCurrentPageNo());
	}

	@Test
	public void aBrokenPageVideoIsFetchedAgain() throws Exception {
		SlideViewerActivity viewer = open(3);
		ShadowActivity.IntentForResult started = nextStarted(viewer, VideoPlayerActivity.class);
		// The extra's path goes through FileCache.replaceSystemFileName to reach the file on disk,
		// which is then cut down to a single byte.
		File file = new File(FileCache.replaceSystemFileName(started.intent.getStringExtra("video_file_path")));
		Files.write(file.toPath(), new byte[] { 1 });
		VideoPlayerActivity player = TestHost.start(VideoPlayerActivity.class, started.intent);
		// The player finishes at once with result 1007, and handing that back makes the viewer
		// fetch the file and start the player again.
		assertEquals(1007, shadowOf(player).getResultCode());
		shadowOf(viewer).receiveResult(started.intent, 1007, shadowOf(player).getResultIntent());
		nextStarted(viewer, VideoPlayerActivity.class);
		// The refetched cache file has the same length as the served page3.mp4.
		assertEquals(new File("stubs/book/sample001/system/page3.mp4").length(), file.length());
	}

	@Test
	public void anEmbeddedVideoGoesFullScreenAndBackAtItsPosition() throws Exception {
		SlideViewerActivity viewer = open(3);
		// the page's own video plays to its end first
		ShadowActivity.IntentForResult started = nextStarted(viewer, VideoPlayerActivity.class);
		VideoPlayerActivity player = TestHost.start(VideoPlayerActivity.class, started.intent);
		// The completion listener is called by hand to end the page's own video before its result
		// is returned.
		shadowOf((VideoView) player.findViewById(R.id.video)).getOnCompletionListener().onCompletion(null);
		shadowOf(viewer).receiveResult(started.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
		// then the page's embedded video starts by itself
		PageMovieView movie = (PageMovieView) ((ViewGroup) viewer.findViewById(R.id.VideoViews)).getChildAt(0);
		// Preparing the video lets the embedded movie start by itself; the same step is needed
		// again after returning from full screen.
		prepare(movie.getVideoView());
		assertTrue(movie.isPlaying());
		movie.getVideoView().seekTo(400);
		movie.findViewById(R.id.fullScreenButton).performClick();
		started = nextStarted(viewer, FullScreenVideoViewActivity.class);
		FullScreenVideoViewActivity full = TestHost.start(FullScreenVideoViewActivity.class, started.intent);
		PageMovieView fullMovie = full.findViewById(R.id.full_screen_video_view);
		prepare(fullMovie.getVideoView());
		assertTrue(fullMovie.isPlaying());
		// The full-screen view resumes at the 400 ms position set on the page view; 700 is later
		// expected back on the page.
		assertEquals(400, fullMovie.getCurrentPosition());
		fullMovie.getVideoView().seekTo(700);
		full.onBackPressed();
		// Back finishes the full-screen screen with result 1026. Handing that back makes the page
		// view resume at the full-screen position.
		assertEquals(1026, shadowOf(full).getResultCode());
		shadowOf(viewer).receiveResult(started.intent, 1026, shadowOf(full).getResultIntent());
		prepare(movie.getVideoView());
		assertTrue(movie.isPlaying());
		assertEquals(700, movie.getCurrentPosition());
	}

	/**
	 * The activity of the type that the viewer starts next, once it starts one.
	 */
	private ShadowActivity.IntentForResult nextStarted(Activity viewer, Class<?> type) throws Exception {
		// Waits for any screen started for a result, then requires it to be of the given type; the
		// entry is consumed either way.
		assertTrue(TestHost.waitFor(() -> shadowOf(viewer).peekNextStartedActivityForResult() != null));
		ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	/**
	 * A finger down at x and up dx to its left.
	 */
	private static void tap(View view, float x, float dx) {
		// Both events are at y 10, 50 ms apart; for example, tap(video, 200, 10) goes down at x
		// 200 and up at x 190.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x - dx, 10, 0));
	}

	/**
	 * The video file is ready: a second long, as the player reports it.
	 */
	private static void prepare(VideoView video) {
		// The one-second duration matches the media info that the setup gives every player.
		shadowOf(video).setDuration(1000);
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
	}
}
