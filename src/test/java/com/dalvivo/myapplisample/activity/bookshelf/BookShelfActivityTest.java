package com.dalvivo.myapplisample.activity.bookshelf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivo.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import jp.co.gallavo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookShelfActivityTest {

	@Before
	public void setUp() throws Exception {
		TestHost.startServer();
	}

	@Test
	public void showsTheShelfsCoversAndTurnsToTheNextShelfOnAFling() throws Exception {
		TestHost.registerBook("sample001", 0, 1);
		TestHost.registerBook("sample002", 0, 2);
		BookShelfActivity shelf = TestHost.start(BookShelfActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		ViewGroup grid = shelf.findViewById(R.id.book_shelf_grid);
		assertTrue(TestHost.waitFor(() -> loaded(grid, 0) && loaded(grid, 1)));
		assertEquals(2, cells(grid).size());
		// sample001's cover.jpg is RGB 30,60,150 at the server stand-in, sample002's purple
		int first = centre(cover(grid, 0));
		assertColour(Color.rgb(30, 60, 150), first);
		assertTrue(centre(cover(grid, 1)) != first);
		TextView name = shelf.findViewById(R.id.textView1);
		assertEquals(shelf.getString(R.string.util_outer_label_bookshelfname1), name.getText().toString());

		View scroll = shelf.findViewById(R.id.bookshelf_scroll_view);
		long t = SystemClock.uptimeMillis();
		float[] xs = {300, 250, 180, 100};
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 200, 0));
		}
		assertTrue(TestHost.waitFor(() -> ((TextView) shelf.findViewById(R.id.textView1)).getText().toString()
				.equals(shelf.getString(R.string.util_outer_label_bookshelfname2))));
	}

	/** The book cells of the grid, after its shelf background. */
	private static List<DraggableRelativeLayout> cells(ViewGroup grid) {
		List<DraggableRelativeLayout> cells = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (grid.getChildAt(i) instanceof DraggableRelativeLayout) {
				cells.add((DraggableRelativeLayout) grid.getChildAt(i));
			}
		}
		return cells;
	}

	/** The cell's progress bar (child 1) hides when its cover is drawn. */
	private static boolean loaded(ViewGroup grid, int cell) {
		return cells(grid).size() > cell && cells(grid).get(cell).getChildAt(1).getVisibility() == View.GONE;
	}

	private static Bitmap cover(ViewGroup grid, int cell) {
		ImageView image = (ImageView) cells(grid).get(cell).getChildAt(0);
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}

	private static int centre(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private static void assertColour(int expected, int actual) {
		int tolerance = 24;
		assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
				&& Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance);
	}
}
