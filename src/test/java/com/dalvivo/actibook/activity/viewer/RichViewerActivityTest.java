/*
 * Runs the rich viewer end to end, starting from the shelf. The test registers sample001, taps its
 * cover, starts the viewer from the resulting intent and swipes left. It checks the curl drawn
 * mid-swipe, the page number afterwards, and that the config box's rich checkbox restarts on the
 * slide viewer at the same page. Native graphics mode makes drawing produce real pixels, so
 * colours can be compared.
 */
package com.dalvivo.actibook.activity.viewer;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvivo.TestHost;
import com.dalvivo.myapplisample.activity.bookshelf.BookShelfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import jp.co.gallavo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page-turn effect on first run, on sample001 of the book server stand-in, whose page 1 is
 * RGB 220,60,60 and page 2 RGB 60,180,75.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RichViewerActivityTest {

	@Test
	public void aSwipeCurlsThePageOverAndTheConfigBoxSwitchesToTheSlideViewer() throws Exception {
		TestHost.startServer();
		TestHost.registerBook("sample001", 0, 1);
		BookShelfActivity shelf = TestHost.start(BookShelfActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Intent intent = TestHost.tapCover(shelf);
		assertEquals(RichViewerActivity.class.getName(), intent.getComponent().getClassName());
		RichViewerActivity viewer = TestHost.start(RichViewerActivity.class, intent);
		// Page 2's colour in the next-page view shows that the following page has loaded before
		// the swipe begins.
		assertTrue(TestHost.waitFor(() -> ViewerHost.showsAtCentre(viewer.mNextPageView, Color.rgb(60, 180, 75))));

		long t = SystemClock.uptimeMillis();
		// The finger moves from x 280 to x 60 in five events 10 ms apart at y 420: one down, three
		// moves and one up.
		float[] xs = { 280, 240, 200, 120, 60 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE;
			viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 420, 0));
			// After the third event, 80 pixels into the drag at x 200, the curl is checked while
			// the finger is still down.
			if (i == 2) {
				assertCurlsFromTheRight(viewer);
			}
		}
		assertTrue(TestHost.waitFor(() -> "2".equals(((TextView) viewer.findViewById(R.id.CurrentPageNo)).getText()
				.toString())));
		// The page turner is hidden again once the turn completes.
		assertEquals(View.GONE, viewer.findViewById(R.id.PageTurner).getVisibility());

		viewer.findViewById(R.id.configButton).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.chkRich).performClick();
		Intent restart = shadowOf(viewer).getNextStartedActivity();
		assertEquals(SlideViewerActivity.class.getName(), restart.getComponent().getClassName());
		SlideViewerActivity slide = TestHost.start(SlideViewerActivity.class, restart);
		// The restarted slide viewer keeps the page reached by the swipe, not the page the book
		// opened on.
		assertEquals(2, slide.mState.getCurrentPageNo());
	}

	/**
	 * The page is drawn curling from its right edge: page 1 on the left, the light back of the fold,
	 * page 2 beneath at the lifted corner.
	 */
	private static void assertCurlsFromTheRight(RichViewerActivity viewer) {
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.PageTurner).getVisibility());
		// the frame is laid out at the next frame
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		View turner = viewer.findViewById(R.id.turner_view);
		Bitmap drawn = Bitmap.createBitmap(turner.getWidth(), turner.getHeight(), Bitmap.Config.ARGB_8888);
		turner.draw(new Canvas(drawn));
		// The pixel at the left edge, half-way down, must still show page 1's colour.
		assertTrue(ViewerHost.near(drawn.getPixel(0, drawn.getHeight() / 2), Color.rgb(220, 60, 60)));
		assertTrue(shows(drawn, Color.rgb(60, 180, 75)));
		assertTrue(shows(drawn, Color.rgb(242, 240, 235)));
	}

	private static boolean shows(Bitmap bitmap, int colour) {
		// Every pixel is scanned row by row, with index i mapping to column i % width and row i /
		// width. For example, with width 100, i 250 is (50, 2). The scan stops at the first match.
		for (int i = 0; i < bitmap.getWidth() * bitmap.getHeight(); i++) {
			if (ViewerHost.near(bitmap.getPixel(i % bitmap.getWidth(), i / bitmap.getWidth()), colour)) {
				return true;
			}
		}
		return false;
	}
}
