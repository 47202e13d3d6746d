/*
 * Test helpers for the viewer package. start registers a book, asks api.Viewer to launch the
 * viewer from a plain activity, and replays the recorded intent as a new SlideViewerActivity.
 * child and back run a screen that was started for a result and return its result to the parent,
 * because Robolectric does not start activities by itself. The colour checks compare the RGB
 * channels with a tolerance, so drawn pages need not match exactly.
 */
package com.dalvivo.actibook.activity.viewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalvivo.TestHost;
import com.dalvivo.actibook.api.Viewer;
import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.util.StorageUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens a book of the book server stand-in in the viewer as the shelf opens it, and runs the
 * viewer's child screens as the host runs them.
 */
public final class ViewerHost {

	private ViewerHost() {
	}

	/**
	 * Starts the viewer with the intent that api.Viewer builds for a registered book, and waits for
	 * its first page.
	 */
	public static SlideViewerActivity open(String bookId) throws Exception {
		SlideViewerActivity activity = start(bookId, 0);
		TestHost.waitFor(() -> activity.mCurrentPageView.getPageBitmap() != null);
		return activity;
	}

	/**
	 * Registers the book and starts the viewer on it as the shelf does, at the page (from 1; 0 for
	 * none).
	 */
	public static SlideViewerActivity start(String bookId, int pageNo) throws Exception {
		TestHost.startServer();
		HistoryBook book = TestHost.registerBook(bookId, 0, 1);
		// A plain Activity acts as the launching screen. The Viewer starts the viewer from it for
		// a result, and that recorded intent is replayed below.
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		Viewer viewer = new Viewer(shelf);
		viewer.setBookUrl(book.getBookUrl());
		viewer.setBookId(book.getId());
		viewer.setBookCsid(book.getCsid());
		viewer.setAuthorString(book.getAuthorString());
		viewer.setIsDrm(book.isDrm());
		// The book path is the book's cache folder, found from its id and csid.
		viewer.setBookPath(StorageUtil.getCacheDir(book.getId(), book.getCsid()));
		viewer.setViewMode(3);
		if (pageNo > 0) {
			viewer.setPageNo(pageNo);
		}
		viewer.start();
		// TestHost.start sets the component from the class and makes the activity the root of its
		// own task.
		return TestHost.start(SlideViewerActivity.class, shadowOf(shelf).getNextStartedActivityForResult().intent);
	}

	/**
	 * Starts the screen that the viewer (or another screen) started for a result last.
	 */
	public static <T extends Activity> T child(Activity parent, Class<T> type) {
		ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
		// Throws if nothing was started, or if the next screen started is of another class. Either
		// way, that entry has already been taken off the queue.
		if (started == null || !type.getName().equals(started.intent.getComponent().getClassName())) {
			throw new AssertionError("not started: " + type.getName());
		}
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/**
	 * Hands the finished child's result back to the activity that started it, as the host does.
	 */
	public static void back(Activity parent, Activity child) {
		ShadowActivity shadow = shadowOf(child);
		// The child's own intent is passed as the request intent; receiveResult looks up the
		// request code from it.
		shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
	}

	/**
	 * Whether the centre of the page that the view shows is near the colour.
	 */
	public static boolean showsAtCentre(BaseImageView view, int colour) {
		Bitmap page = view.getPageBitmap();
		// A view with no bitmap yet gives false, so this can be polled while the page loads.
		return page != null && near(page.getPixel(page.getWidth() / 2, page.getHeight() / 2), colour);
	}

	/**
	 * Whether each of the pixel's red, green and blue is within 24 of the colour's.
	 */
	public static boolean near(int pixel, int colour) {
		// The bounds are exclusive: a difference of 23 passes and 24 fails. For example, pixel RGB
		// 240,60,60 against 220,60,60 differs by 20 in red and passes.
		return Math.abs(Color.red(pixel) - Color.red(colour)) < 24 && Math.abs(Color.green(pixel) - Color
				.green(colour)) < 24 && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 24;
	}
}
