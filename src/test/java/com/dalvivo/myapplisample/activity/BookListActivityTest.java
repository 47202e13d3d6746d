/*
 * Tests the book list screen reached from the shelf's display dialog. Books are registered with
 * the server up, and the list is built from the intent the shelf starts. A readable book's row
 * starts the rich viewer and marks the book read in history. A streaming book whose password the
 * server refuses stays closed and shows an alert.
 */
package com.dalvivo.myapplisample.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.TestHost;
import com.dalvivo.actibook.activity.viewer.RichViewerActivity;
import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.model.HistoryBookModel;
import com.dalvivo.myapplisample.activity.bookshelf.BookShelfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.gallavo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookListActivityTest {

	@Test
	public void theDisplayDialogShowsTheShelfAsAListThatOpensItsBooks() throws Exception {
		TestHost.startServer();
		TestHost.registerBook("sample001", 0, 1);
		// With two books registered, the list holds two rows, and sample001 is expected in row 0.
		TestHost.registerBook("sample002", 0, 2);
		BookListActivity list = switchFromShelf(1, BookListActivity.class);
		ListView rows = list.findViewById(R.id.ListView);
		assertEquals(2, rows.getCount());
		// Rows and covers load asynchronously, so the test waits until both rows are laid out and
		// row 0 has a cover drawable.
		assertTrue(TestHost.waitFor(() -> rows.getChildCount() == 2
				&& ((ImageView) rows.getChildAt(0).findViewById(R.id.bookcover_image)).getDrawable() != null));
		assertEquals("sample001", ((TextView) rows.getChildAt(0).findViewById(R.id.book_title)).getText().toString());
		// sample001's cover.jpg is RGB 30,60,150 at the server stand-in
		Bitmap cover = ((BitmapDrawable) ((ImageView) rows.getChildAt(0).findViewById(R.id.bookcover_image)).getDrawable()).getBitmap();
		int centre = cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
		// Each channel may stray by under 24, since a decoded JPEG need not match exactly. For
		// example, blue 140 and red 35 pass.
		assertTrue(Math.abs(Color.blue(centre) - 150) < 24 && Math.abs(Color.red(centre) - 30) < 24);

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent viewer = shadowOf(list).getNextStartedActivity();
		assertEquals(RichViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("sample001", viewer.getStringExtra("book_id"));
		// Opening the book records it in history as both listed and read.
		HistoryBook read = HistoryBookModel.getInstance(list).getHistoryBookByBookId("sample001", 1);
		assertTrue(read.isInHistoryList() && read.isReaded());

		// The go_bookshelf button starts the shelf and finishes the list.
		list.findViewById(R.id.go_bookshelf).performClick();
		assertEquals(BookShelfActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void aStreamingBookTheLoginServerRefusesDoesNotOpenFromTheList() throws Exception {
		TestHost.startServer();
		HistoryBook book = TestHost.registerBook("sample001", 0, 1);
		// Download mode and caching are turned off and the password is wrong, so opening the book
		// needs a server login that fails. The changes are saved to the model before the list is
		// built.
		book.setHavingDownloadMode(false);
		book.setHavingisNoCache(true);
		book.setPassword("wrong");
		HistoryBookModel.getInstance(TestHost.context()).updateHistoryBook(book);
		BookListActivity list = switchFromShelf(1, BookListActivity.class);
		ListView rows = list.findViewById(R.id.ListView);
		assertTrue(TestHost.waitFor(() -> rows.getChildCount() == 1));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// No activity starts, and the book-data-not-found alert is shown instead.
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(list.getString(R.string.outer_alert_bookdata_not_found),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Picks the item of the shelf's display dialog and starts the screen that the shelf starts.
	 */
	static <T extends android.app.Activity> T switchFromShelf(int item, Class<T> type) {
		BookShelfActivity shelf = TestHost.start(BookShelfActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		shelf.findViewById(R.id.displayconfig_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// The item click may post its work, so the main looper is idled before checking that the
		// shelf finished and which screen it started.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shelf.isFinishing());
		Intent started = shadowOf(shelf).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		// Nothing here launches started activities on its own. So the intent is replayed into a
		// new activity taken through create, start and resume.
		return Robolectric.buildActivity(type, started).setup().get();
	}
}
