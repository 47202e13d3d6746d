/*
 * Tests the slide viewer opened on sample001: its page image and counters, a left swipe, a tap on
 * a page link routed through the link screen, and the spread switch. Each test opens the book
 * through ViewerHost and waits until the page's common bitmap is downloaded, so the page state is
 * loaded before any touch or check.
 */
package com.dalvivo.actibook.activity.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvivo.TestHost;
import com.dalvivo.actibook.viewer.linklist.LinkListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.gallavo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The slide viewer on sample001 of the book server stand-in, opened as the shelf opens it. Its pages
 * are one colour each: page 2 is RGB 60,180,75.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideViewerActivityTest {

	@Before
	public void setUp() throws Exception {
		// ViewerHost.start calls this again, so the server is started both here and when each test
		// opens the book.
		TestHost.startServer();
	}

	@Test
	public void opensAtThePageAndShowsItsImageAndNumber() throws Exception {
		SlideViewerActivity viewer = open(2);
		assertTrue(TestHost.waitFor(() -> ViewerHost.showsAtCentre(viewer.mCurrentPageView, Color.rgb(60, 180, 75))));
		assertEquals("2", text(viewer, R.id.CurrentPageNo));
		// sample001 has four pages in total.
		assertEquals("4", text(viewer, R.id.TotalPageNo));
	}

	@Test
	public void aSwipeToTheLeftTurnsToTheNextPage() throws Exception {
		SlideViewerActivity viewer = open(2);
		long t = SystemClock.uptimeMillis();
		// A 220-pixel drag to the left, made of five events 10 ms apart at y 420, turns page 2 to
		// page 3.
		float[] xs = { 280, 240, 180, 120, 60 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE;
			viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 420, 0));
		}
		// The page number label updates after the turn has run, so it is polled; the state is read
		// only once the label shows 3.
		assertTrue(TestHost.waitFor(() -> "3".equals(text(viewer, R.id.CurrentPageNo))));
		assertEquals(3, viewer.mState.getCurrentPageNo());
	}

	@Test
	public void aTapOnAGoToPageLinkTurnsToItsPage() throws Exception {
		SlideViewerActivity viewer = open(1);
		// page 1's first link goes to page 3; a page link opens the link screen, which returns the page
		View link = ((ViewGroup) viewer.findViewById(R.id.PageLinks)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point (10, 10) inside the link view make a tap
		// rather than a drag.
		link.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		link.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// The link screen is built from the intent the viewer started for a result, and its result
		// is handed back with that same intent as the request.
		ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
		Activity links = Robolectric.buildActivity(LinkListActivity.class, started.intent).setup().get();
		shadowOf(viewer).receiveResult(started.intent, shadowOf(links).getResultCode(), shadowOf(links)
				.getResultIntent());
		// The page has changed as soon as the result is delivered, with no waiting.
		assertEquals(3, viewer.mState.getCurrentPageNo());
		assertEquals("3", text(viewer, R.id.CurrentPageNo));
	}

	@Test
	public void theSpreadSwitchRestartsTheViewerOnTheSamePage() throws Exception {
		SlideViewerActivity viewer = open(3);
		viewer.findViewById(R.id.configButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Clicking chkSpread finishes this viewer and starts a new one; the new one is built from
		// that recorded intent.
		dialog.findViewById(R.id.chkSpread).performClick();
		assertTrue(viewer.isFinishing());
		Intent intent = shadowOf(viewer).getNextStartedActivity();
		SlideViewerActivity restarted = TestHost.start(SlideViewerActivity.class, intent);
		assertTrue(restarted.mState.mIsSpread);
		assertEquals(3, restarted.mState.getCurrentPageNo());
		assertEquals("3", text(restarted, R.id.CurrentPageNo));
	}

	/**
	 * Opens sample001 at the page through api.Viewer, as the shelf opens a registered book, and
	 * waits for the page image.
	 */
	private static SlideViewerActivity open(int pageNo) throws Exception {
		SlideViewerActivity activity = ViewerHost.start("sample001", pageNo);
		// The assertion fails the test if the page's bitmap has not arrived within ten seconds.
		assertTrue(TestHost.waitFor(() -> activity.mState.isCommonBitmapDownloaded(pageNo, 1)));
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
