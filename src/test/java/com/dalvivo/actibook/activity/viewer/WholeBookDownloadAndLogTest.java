/*
 * Drives the slide viewer end to end under Robolectric against a locally run book server, which
 * each test starts. A book is registered, then opened through the same Viewer intent the shelf
 * builds. The tests then check its download progress, tile cache, analytics events, map log
 * records and timer threads. launch can splice extra tags into the cached book XML before the
 * viewer reads it, so analytics and HL settings apply to that open. open also waits for the first
 * page bitmap. The tests share the HistoryBookModel and GoogleAnalyticsTracker singletons, whose
 * rows and events are read after the viewer acts.
 */
package com.dalvivo.actibook.activity.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.dalvivo.TestHost;
import com.dalvivo.actibook.api.Viewer;
import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.maplog.AWSIntentService;
import com.dalvivo.actibook.model.HistoryBookModel;
import com.dalvivo.actibook.service.DownloadHelper;
import com.dalvivo.actibook.util.StorageUtil;
import com.dalvivo.stubs.BookServer;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import jp.co.gallavo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The whole-book download, the analytics and the map log of the viewer, on books of the book server
 * stand-in opened as the shelf opens a download-mode book. The book XML with GA or HL is written into
 * the book's cache before the open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WholeBookDownloadAndLogTest {

	/**
	 * Every registerBook and every open fetches from the book server, so it is started before each
	 * test.
	 */
	@Before
	public void setUp() throws Exception {
		TestHost.startServer();
	}

	@Test
	public void aBookDownloadedWholeOpensWithTheNetworkOff() throws Exception {
		TestHost.registerBook("sample001", 0, 1);
		SlideViewerActivity viewer = open("sample001", null);
		ProgressBar bar = viewer.findViewById(R.id.downloadProgressBar);
		// The first open only has to get the download under way: a progress above zero is enough
		// before leaving with back, which leaves a partly downloaded book in the history row.
		assertTrue(TestHost.waitFor(() -> bar.getProgress() > 0));
		viewer.onBackPressed();
		assertNotEquals("", book().getDownloadedFileCount());

		SlideViewerActivity again = open("sample001", null);
		// The second open carries the download on until the history row reports it complete, after
		// which the progress bar wrapper must be hidden.
		assertTrue(TestHost.waitFor(() -> book().getIsDownloadCompleted()) || TestHost.waitFor(() -> book().getIsDownloadCompleted()));
		assertTrue(TestHost.waitFor(() -> again.findViewById(R.id.downloadProgressBarWrapper).getVisibility() == View.GONE));
		// sample001's HD tiles make a grid 3 wide and 4 high
		assertTrue(new File(again.mState.mStorage.getCacheHDZoomPagePath(4, "x3y4.jpg")).length() > 0);
		again.onBackPressed();

		// With no active network and the server stopped, this third open can only draw the page
		// from the cache filled by the whole-book download. The server is started again in finally
		// even if the open throws, so later code finds it running.
		shadowOf((ConnectivityManager) TestHost.context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		BookServer.stop();
		Bitmap page;
		try {
			page = open("sample001", null).mCurrentPageView.getPageBitmap();
		} finally {
			TestHost.startServer();
		}
		// The centre pixel of sample001's first page is strongly red (red above 200, green and
		// blue below 90), which shows the real page image was decoded from the cache.
		int pixel = page.getPixel(page.getWidth() / 2, page.getHeight() / 2);
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 90 && Color.blue(pixel) < 90);
	}

	@Test
	public void theAnalyticsStandInReceivesTheOpenAndTurnEvents() throws Exception {
		TestHost.registerBook("sample002", 0, 1);
		SlideViewerActivity viewer = open("sample002", "<GA>UA-TEST-1</GA><actianalytics/>");
		// Five events on the line y=420, 10 ms apart: DOWN at x 280, three MOVEs, UP at x 60. This
		// is a 220-pixel leftward swipe, which the assertion expects to be logged as a turn to
		// page 2 (ac=tp,pn=2).
		long t = SystemClock.uptimeMillis();
		float[] xs = { 280, 240, 180, 120, 60 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 420, 0));
		}
		// Events are read by position. Entry 0 is checked for the bk, prefix of the open event,
		// entry 1 for the book's URL, and entry 2 for the comma-joined label.
		List<List<String>> events = GoogleAnalyticsTracker.getInstance().getEvents();
		// The turn event is waited for. The open event is then checked without waiting, since the
		// open completed before the swipe began.
		assertTrue(TestHost.waitFor(() -> events.stream().anyMatch(e -> e.get(2).contains("ac=tp,pn=2"))));
		assertTrue(events.stream().anyMatch(e -> e.get(0).startsWith("bk,") && e.get(1).contains("/books/sample002/")));
		assertEquals("UA-TEST-1", GoogleAnalyticsTracker.getInstance().getAccountId());
	}

	@Test
	public void aDoubleTapZoomIsLoggedWithDotDecimalsInAnyLocale() throws Exception {
		// The German locale formats decimals with a comma. It is restored in finally so a failed
		// open cannot leak it into later tests.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			TestHost.registerBook("sample001", 0, 1);
			SlideViewerActivity viewer = open("sample001", "<GA>UA-TEST-1</GA><actianalytics/>");
			long t = SystemClock.uptimeMillis();
			// Two taps at one point, each event 60 ms after the last, form a double tap that
			// zooms. Its label must show level 2 and the relative centre xr and yr as 0 followed
			// by a dot and digits.
			int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
			for (int i = 0; i < actions.length; i++) {
				viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60, actions[i], 200, 300, 0));
			}
		} finally {
			Locale.setDefault(locale);
		}
		List<List<String>> events = GoogleAnalyticsTracker.getInstance().getEvents();
		assertTrue(TestHost.waitFor(() -> events.stream().anyMatch(e -> e.get(2).contains(",ac=zi,"))));
		String label = events.stream().map(e -> e.get(2)).filter(l -> l.contains(",ac=zi,")).findFirst().get();
		// the labels are joined with commas: a decimal comma would split the page's centre
		assertTrue(label, label.matches(".*,lv=2,.*,xr=0\\.\\d+,yr=0\\.\\d+"));
	}

	@Test
	public void theRecordersFolderHoldsTheOpenEventsRecord() throws Exception {
		// The service writes its record under external storage, so storage is mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestHost.registerBook("sample002", 0, 1);
		open("sample002", "<HL>ja</HL>");
		// the map log's timer may have asked for a submit (type 102) before the open record (101)
		Intent record;
		// Started services are taken in order until the intent of type 101 turns up. If none is
		// left, getNextStartedService gives null and the loop throws.
		do {
			record = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (record.getIntExtra("type", 0) != 101);
		// The shadow application only records started services and never runs them, so the
		// recorded intent is replayed into a real service instance.
		Robolectric.buildService(AWSIntentService.class, record).create().startCommand(0, 1);
		File folder = new File(Environment.getExternalStorageDirectory(), "KinesisTemp");
		// The service writes the record as a JSON file in KinesisTemp. It must carry the HL
		// language from the tags and the bk, category of the open event.
		assertTrue(TestHost.waitFor(() -> folder.list() != null && folder.list().length > 0));
		String json = new String(Files.readAllBytes(folder.listFiles()[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(json, json.contains("\"hl\":\"ja\"") && json.contains("\"category\":\"bk,"));

		// with no external storage the record has nowhere to go: the service still ends its work
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// The same intent is replayed as start id 2 with storage unmounted. The service must still
		// stop itself, and the folder keeps only the first file.
		AWSIntentService service = Robolectric.buildService(AWSIntentService.class, record).create().startCommand(0, 2).get();
		assertTrue(TestHost.waitFor(() -> shadowOf(service).isStoppedBySelf()));
		assertEquals(1, folder.list().length);
	}

	@Test
	public void theMapLogsSubmitTimerEndsWithTheViewer() throws Exception {
		TestHost.registerBook("sample002", 0, 1);
		// Threads alive before the launch are noted so the filter keeps only the new Timer-
		// thread. java.util.Timer names its threads Timer-N by default.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<SlideViewerActivity> viewer = launch("sample002", null);
		List<Thread> timers = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).collect(Collectors.toList());
		assertEquals(1, timers.size());
		// The full pause, stop, destroy sequence must cancel the timer; its thread gets up to 2 s
		// to end.
		viewer.pause().stop().destroy();
		timers.get(0).join(2000);
		assertFalse(timers.get(0).isAlive());
	}

	/**
	 * Queries sample001's row at csid 1 on every call, so the waitFor lambdas see what the
	 * download writes meanwhile.
	 */
	private static HistoryBook book() {
		return HistoryBookModel.getInstance(TestHost.context()).getHistoryBookByBookId("sample001", 1);
	}

	/**
	 * Opens the registered book through api.Viewer as BookShelfActivity.transitionToViewer does, after
	 * adding the tags to its book XML in the cache when given, and waits for its first page.
	 */
	private static SlideViewerActivity open(String bookId, String tags) throws Exception {
		// The result of waitFor is ignored here, so a test that needs the page must check the
		// bitmap itself.
		SlideViewerActivity activity = launch(bookId, tags).get();
		TestHost.waitFor(() -> activity.mCurrentPageView.getPageBitmap() != null);
		return activity;
	}

	/**
	 * Starts the viewer as open does, and hands back its controller.
	 */
	private static ActivityController<SlideViewerActivity> launch(String bookId, String tags) throws Exception {
		// The row must already exist from registerBook; a null row would fail at getBookUrl.
		HistoryBook book = HistoryBookModel.getInstance(TestHost.context()).getHistoryBookByBookId(bookId, 1);
		if (tags != null) {
			// The tags go just before the closing book element of the sample's XML. The result is
			// written to the cache path for this book at csid 1, so the viewer reads the tagged
			// copy.
			String xml = new String(Files.readAllBytes(new File("stubs/book/" + bookId + "/ibook.xml").toPath()), StandardCharsets.UTF_8);
			File cached = new File(StorageUtil.getCachePath(bookId, 1, "ibook.xml"));
			cached.getParentFile().mkdirs();
			Files.write(cached.toPath(), xml.replace("</book>", tags + "</book>").getBytes(StandardCharsets.UTF_8));
		}
		// A bare set-up Activity acts as the shelf. Viewer.start launches from it, and its shadow
		// yields the intent that TestHost.launch starts SlideViewerActivity with.
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		Viewer viewer = new Viewer(shelf);
		viewer.setBookUrl(book.getBookUrl());
		viewer.setUserID(book.getUserID());
		viewer.setUserGroupID(book.getUserGroupID());
		viewer.setBookId(book.getId());
		viewer.setBookCsid(book.getCsid());
		viewer.setAuthorString(book.getAuthorString());
		viewer.setIsDrm(book.isDrm());
		viewer.setDownloadCompleted(book.getIsDownloadCompleted());
		viewer.setBookPath(StorageUtil.getCacheDir(book.getId(), book.getCsid()));
		// Books with a download mode open in view mode 3, the others in 5.
		viewer.setViewMode(book.isHavingDownloadMode() ? 3 : 5);
		viewer.setDownloadProcessListener(DownloadHelper.class.getName());
		viewer.start();
		return TestHost.launch(SlideViewerActivity.class, shadowOf(shelf).getNextStartedActivity());
	}
}
