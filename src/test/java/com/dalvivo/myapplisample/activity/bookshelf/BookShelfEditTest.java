package com.dalvivo.myapplisample.activity.bookshelf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.TestHost;
import com.dalvivo.actibook.entity.Bookmark;
import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.entity.Page;
import com.dalvivo.actibook.model.BookmarkModel;
import com.dalvivo.actibook.model.HistoryBookModel;
import com.dalvivo.actibook.model.PageModel;
import com.dalvivo.actibook.util.StorageUtil;
import com.dalvivo.myapplisample.activity.BookGroupListActivity;
import com.dalvivo.myapplisample.entity.BookGroup;
import com.dalvivo.myapplisample.model.BookGroupModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.gallavo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shelf's own jobs: search, edit mode, and moving books to another shelf through the group list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookShelfEditTest {

	private BookShelfActivity mShelf;

	@Before
	public void setUp() throws Exception {
		TestHost.startServer();
	}

	@Test
	public void searchShowsTheBooksHoldingTheWord() throws Exception {
		TestHost.registerBook("sample001", 0, 1);
		TestHost.registerBook("sample002", 0, 2);
		startShelf();
		search("001");
		assertEquals(1, cells().size());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		search("no such book");
		assertEquals(0, cells().size());
		assertEquals(mShelf.getString(R.string.util_outer_alert_no_books_fit_search_condition),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		search("");
		assertEquals(2, cells().size());
	}

	@Test
	public void editModeSelectsDragsAndDeletesBooks() throws Exception {
		TestHost.registerBook("sample001", 0, 1);
		TestHost.registerBook("sample002", 0, 2);
		Bookmark bookmark = new Bookmark();
		bookmark.setBookId("sample002");
		bookmark.setBookCsid(1);
		bookmark.setPageNum(3);
		BookmarkModel.getInstance(TestHost.context()).addBookmark(bookmark);
		Page page = new Page();
		page.setBookID("sample002");
		page.setPageNo(1);
		page.setDownloadVideo(true);
		PageModel.getInstance(TestHost.context()).insertOrUpdatePage(page);
		startShelf();
		File cache = new File(StorageUtil.getCacheDir("sample002", 1));
		assertTrue(cache.exists());

		mShelf.findViewById(R.id.editmode).performClick();
		assertEquals(View.GONE, mShelf.findViewById(R.id.linearLayout3).getVisibility());
		View move = mShelf.findViewById(R.id.move);
		cover(0).performClick();
		assertEquals(View.VISIBLE, move.getVisibility());
		cover(0).performClick();
		assertEquals(View.INVISIBLE, move.getVisibility());

		// sample002 is held, dragged onto sample001's place and let go
		int[] to = new int[2];
		cover(0).getLocationOnScreen(to);
		long t = SystemClock.uptimeMillis();
		touch(cover(1), t, t, MotionEvent.ACTION_DOWN, 0, 0);
		touch(cover(1), t, t + 300, MotionEvent.ACTION_MOVE, to[0] + 10, to[1] + 10);
		touch(cover(1), t, t + 400, MotionEvent.ACTION_UP, to[0] + 10, to[1] + 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ArrayList<HistoryBook> books = HistoryBookModel.getInstance(mShelf).getHistoryBooksInBookShelf(0);
		assertEquals("sample002", books.get(0).getId());
		assertEquals("sample001", books.get(1).getId());

		cover(1).performClick();
		mShelf.findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, cells().size());
		assertNull(HistoryBookModel.getInstance(mShelf).getHistoryBookByBookId("sample002", 1));
		assertTrue(BookmarkModel.getInstance(mShelf).getBookmarks("sample002", 1).isEmpty());
		assertFalse(PageModel.getInstance(mShelf).getPage("sample002", 1).isDownloadVideo());
		assertTrue(TestHost.waitFor(() -> !cache.exists()));
		assertEquals(View.VISIBLE, mShelf.findViewById(R.id.linearLayout3).getVisibility());

		mShelf.findViewById(R.id.editmode).performClick();
		mShelf.findViewById(R.id.complete).performClick();
		assertEquals(View.VISIBLE, mShelf.findViewById(R.id.linearLayout3).getVisibility());
	}

	@Test
	public void movesTheSelectedBooksToTheShelfPickedInTheGroupList() throws Exception {
		TestHost.registerBook("sample001", 0, 1);
		TestHost.registerBook("sample002", 2, 1);
		startShelf();
		mShelf.findViewById(R.id.editmode).performClick();
		cover(0).performClick();

		// back from the group list keeps edit mode and the selection
		BookGroupListActivity groupList = openGroupList();
		groupList.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1021, shadowOf(groupList).getResultCode());
		returnToShelf(groupList);
		assertEquals(View.VISIBLE, mShelf.findViewById(R.id.move).getVisibility());

		groupList = openGroupList();
		ListView list = groupList.findViewById(R.id.book_group_list);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.bookgroup_selected).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.bookgroup_selected).getVisibility());
		// the first shelf is held and dragged to the last row
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 30, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		for (int action : new int[] { MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, action, 100, 160, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<BookGroup> groups = BookGroupModel.getInstance(groupList).getBookGroups();
		assertEquals(1, groups.get(0).getID());
		assertEquals(2, groups.get(1).getID());
		assertEquals(0, groups.get(2).getID());

		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals(1020, shadowOf(groupList).getResultCode());
		returnToShelf(groupList);
		assertEquals(mShelf.getString(R.string.util_outer_label_bookshelfname3),
				((TextView) mShelf.findViewById(R.id.textView1)).getText().toString());
		HistoryBook moved = HistoryBookModel.getInstance(mShelf).getHistoryBookByBookId("sample001", 1);
		assertEquals(2, moved.getBookGroupId());
		assertEquals(2, moved.getSortNo());
		assertEquals(2, cells().size());
	}

	private void startShelf() throws Exception {
		mShelf = TestHost.start(BookShelfActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue(TestHost.waitFor(() -> {
			for (DraggableRelativeLayout cell : cells()) {
				if (cell.getChildAt(1).getVisibility() != View.GONE) {
					return false;
				}
			}
			return true;
		}));
	}

	/** Types the word in the search box and presses enter. */
	private void search(String word) {
		EditText box = mShelf.findViewById(R.id.search_in_bookshelf);
		box.setText(word);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** The move button starts the group list; the shelf is paused while it shows. */
	private BookGroupListActivity openGroupList() {
		mShelf.findViewById(R.id.move).performClick();
		ShadowActivity.IntentForResult started = shadowOf(mShelf).peekNextStartedActivityForResult();
		assertEquals(BookGroupListActivity.class.getName(), started.intent.getComponent().getClassName());
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(mShelf);
		return Robolectric.buildActivity(BookGroupListActivity.class, started.intent).setup().get();
	}

	/** Hands the group list's result to the shelf, which then resumes. */
	private void returnToShelf(BookGroupListActivity groupList) {
		assertTrue(groupList.isFinishing());
		shadowOf(mShelf).receiveResult(shadowOf(mShelf).getNextStartedActivityForResult().intent,
				shadowOf(groupList).getResultCode(), shadowOf(groupList).getResultIntent());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(mShelf);
	}

	private static void touch(View view, long down, long time, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
	}

	private List<DraggableRelativeLayout> cells() {
		ViewGroup grid = mShelf.findViewById(R.id.book_shelf_grid);
		List<DraggableRelativeLayout> cells = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (grid.getChildAt(i) instanceof DraggableRelativeLayout) {
				cells.add((DraggableRelativeLayout) grid.getChildAt(i));
			}
		}
		return cells;
	}

	private View cover(int cell) {
		return cells().get(cell).getChildAt(0);
	}
}
