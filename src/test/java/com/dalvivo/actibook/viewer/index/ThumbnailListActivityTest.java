/*
 * Exercises the book-info screens of sample001: the thumbnail grid, which loads and caches images
 * asynchronously, and the contents list. Switching tabs between them goes back through the viewer
 * each time. Picking a cell or a contents row must turn the viewer to that page, which is checked
 * through its state after each return. GraphicsMode NATIVE gives real bitmaps, so the thumbnail's
 * pixel colour can be compared.
 */
package com.dalvivo.actibook.viewer.index;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvivo.TestHost;
import com.dalvivo.actibook.activity.viewer.SlideViewerActivity;
import com.dalvivo.actibook.activity.viewer.ViewerHost;
import com.dalvivo.actibook.util.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import jp.co.gallavo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailListActivityTest {

	@Test
	public void showsCachedThumbnailsAndContentsAndTurnsToThePagePicked() throws Exception {
		SlideViewerActivity viewer = ViewerHost.open("sample001");
		viewer.findViewById(R.id.BookInfoButton).performClick();
		ThumbnailListActivity thumbnails = ViewerHost.child(viewer, ThumbnailListActivity.class);
		GridView grid = thumbnails.findViewById(R.id.PhoneImageGrid);
		// Cells fill in after loading, so the test polls until all four pages have a cell and cell
		// 2, which is page 3, shows a bitmap.
		assertTrue(TestHost.waitFor(() -> grid.getChildCount() == 4 && thumbnail(grid, 2) != null));
		// page 3's thumbnail t/3.jpg is RGB 60,100,220 at the server stand-in
		Bitmap third = thumbnail(grid, 2);
		int pixel = third.getPixel(third.getWidth() / 2, third.getHeight() / 2);
		// A decoded JPEG need not match exactly, so red and blue may together stray by under 24.
		// For example, red 66 and blue 212 give 6 + 8 = 14 and pass.
		assertTrue(Math.abs(Color.red(pixel) - 60) + Math.abs(Color.blue(pixel) - 220) < 24);
		// The page 3 thumbnail must also have been written to the book's cache, whose path is
		// built from the book_path extra.
		assertTrue(new File(new Storage(thumbnails.getIntent().getStringExtra("book_path")).getCacheThumbnailPath(3))
				.exists());

		// The screen returned here is a new thumbnail instance, so its grid is looked up again
		// below.
		IndexListActivity index = tab(viewer, thumbnails, R.id.IndexButton, IndexListActivity.class);
		thumbnails = tab(viewer, index, R.id.ThumbnailButton, ThumbnailListActivity.class);
		GridView pages = thumbnails.findViewById(R.id.PhoneImageGrid);
		assertTrue(TestHost.waitFor(() -> pages.getChildCount() == 4));
		// Cell position 2 is zero-based and stands for page 3, which the viewer's state reports
		// after the return.
		pages.performItemClick(pages.getChildAt(2), 2, 2);
		ViewerHost.back(viewer, thumbnails);
		assertEquals(3, viewer.mState.getCurrentPageNo());

		viewer.findViewById(R.id.BookInfoButton).performClick();
		index = tab(viewer, ViewerHost.child(viewer, ThumbnailListActivity.class), R.id.IndexButton,
				IndexListActivity.class);
		ListView contents = index.findViewById(R.id.ListView);
		// The contents row at index 3 is titled for page 4. Its click passes a null view, so the
		// list's handler must work from the position alone.
		assertEquals("Page 4", contents.getAdapter().getItem(3));
		contents.performItemClick(null, 3, 3);
		ViewerHost.back(viewer, index);
		assertEquals(4, viewer.mState.getCurrentPageNo());
	}

	/** Taps a tab of the screen, and starts the screen that the viewer opens for it. */
	private static <T extends Activity> T tab(SlideViewerActivity viewer, Activity screen, int tab, Class<T> type) {
		screen.findViewById(tab).performClick();
		// The viewer, not the current screen, starts the screen for the tab, so control goes back
		// to it first.
		ViewerHost.back(viewer, screen);
		return ViewerHost.child(viewer, type);
	}

	private static Bitmap thumbnail(GridView grid, int cell) {
		// Child 1 of a cell is read as its thumbnail image. The method returns null while that
		// image is hidden or holds a non-bitmap drawable, which the wait treats as not loaded yet.
		ImageView image = (ImageView) ((ViewGroup) grid.getChildAt(cell)).getChildAt(1);
		return image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}
}
