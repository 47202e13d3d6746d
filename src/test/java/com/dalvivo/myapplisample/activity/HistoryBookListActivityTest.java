package com.dalvivo.myapplisample.activity;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.TestHost;
import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.model.HistoryBookModel;
import com.dalvivo.myapplisample.activity.bookshelf.BookShelfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.co.gallavo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryBookListActivityTest {

	@Test
	public void theHistoryListShowsTheBooksReadNewestFirst() throws Exception {
		TestHost.startServer();
		read(TestHost.registerBook("sample001", 0, 1), "20240105093000");
		read(TestHost.registerBook("sample002", 1, 1), "20240321180500");
		TestHost.registerBook("sample003", 0, 2);
		HistoryBookListActivity history = BookListActivityTest.switchFromShelf(2, HistoryBookListActivity.class);
		ListView rows = history.findViewById(R.id.ListView);
		assertEquals(2, rows.getCount());
		assertTrue(TestHost.waitFor(() -> rows.getChildCount() == 2
				&& ((ImageView) rows.getChildAt(1).findViewById(R.id.history_bookcover_image)).getDrawable() != null));
		assertEquals("sample002", text(rows, 0, R.id.history_book_title));
		assertEquals("2024/03/21 18:05", text(rows, 0, R.id.history_date));
		assertEquals("sample001", text(rows, 1, R.id.history_book_title));

		rows.performItemClick(rows.getChildAt(1), 1, 0);
		assertEquals("sample001", shadowOf(history).getNextStartedActivity().getStringExtra("book_id"));

		history.findViewById(R.id.go_bookshelf).performClick();
		assertEquals(BookShelfActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
		assertTrue(history.isFinishing());
	}

	private static void read(HistoryBook book, String date) {
		book.setHistory_date(date);
		book.setIsInHistoryList(true);
		book.setReaded(true);
		HistoryBookModel.getInstance(TestHost.context()).updateHistoryBook(book);
	}

	private static String text(ListView rows, int row, int id) {
		return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
	}
}
