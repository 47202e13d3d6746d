package com.dalvivo.myapplisample.activity.bookshelf;

import android.content.Intent;

import com.dalvivo.TestHost;
import com.dalvivo.actibook.activity.viewer.RichViewerActivity;
import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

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
}
