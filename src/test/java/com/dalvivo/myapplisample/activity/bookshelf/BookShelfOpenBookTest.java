package com.dalvivo.myapplisample.activity.bookshelf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalvivo.TestHost;
import com.dalvivo.actibook.activity.viewer.RichViewerActivity;
import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.model.HistoryBookModel;
import com.dalvivo.actibook.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.gallavo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookShelfOpenBookTest {

	@Test
	public void opensARegisteredBookFromItsCover() throws Exception {
		TestHost.startServer();
		HistoryBook book = TestHost.registerBook("sample001", 0, 1);
		BookShelfActivity shelf = TestHost.start(BookShelfActivity.class, new Intent(Intent.ACTION_MAIN));
		Intent viewer = TestHost.tapCover(shelf);
		// the page-turn effect is on at first run
		assertEquals(RichViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("sample001", viewer.getStringExtra("book_id"));
		assertEquals(book.getBookUrl(), viewer.getStringExtra("book_url"));
		assertEquals(StorageUtil.getCacheDir("sample001", 1), viewer.getStringExtra("book_path"));
	}

	@Test
	public void aStreamingBookTheServerNoLongerGivesLeavesTheShelfUsable() throws Exception {
		TestHost.startServer();
		HistoryBook book = TestHost.registerBook("sample001", 0, 1);
		// the login server answers "0" for a password it no longer takes
		book.setPassword("changed");
		book.setHavingisNoCache(true);
		HistoryBookModel.getInstance(TestHost.context()).insertOrUpdateHistoryBook(book);
		BookShelfActivity shelf = TestHost.start(BookShelfActivity.class, new Intent(Intent.ACTION_MAIN));
		ViewGroup grid = shelf.findViewById(R.id.book_shelf_grid);
		((ViewGroup) grid.getChildAt(grid.getChildCount() - 1)).getChildAt(0).performClick();
		assertNull(shadowOf(shelf).getNextStartedActivity());
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.layout_main).getVisibility());
	}
}
