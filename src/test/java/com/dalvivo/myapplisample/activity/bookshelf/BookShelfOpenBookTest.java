package com.dalvivo.myapplisample.activity.bookshelf;

import android.content.Intent;
import android.view.ViewGroup;

import com.dalvivo.TestHost;
import com.dalvivo.actibook.activity.viewer.SlideViewerActivity;
import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.gallavo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookShelfOpenBookTest {

	@Test
	public void opensARegisteredBookFromItsCover() throws Exception {
		TestHost.startServer();
		HistoryBook book = TestHost.registerBook("sample001", 0, 1);
		BookShelfActivity shelf = TestHost.start(BookShelfActivity.class, new Intent(Intent.ACTION_MAIN));
		ViewGroup grid = shelf.findViewById(R.id.book_shelf_grid);
		// the book's cell comes after the shelf background
		DraggableRelativeLayout cell = (DraggableRelativeLayout) grid.getChildAt(grid.getChildCount() - 1);
		cell.getChildAt(0).performClick();
		assertTrue(TestHost.waitFor(() -> shadowOf(shelf).peekNextStartedActivity() != null));
		Intent viewer = shadowOf(shelf).getNextStartedActivity();
		assertEquals(SlideViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("sample001", viewer.getStringExtra("book_id"));
		assertEquals(book.getBookUrl(), viewer.getStringExtra("book_url"));
		assertEquals(StorageUtil.getCacheDir("sample001", 1), viewer.getStringExtra("book_path"));
	}
}
