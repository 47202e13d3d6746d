/*
 * Drives the bookmark screen end to end through the viewer of book sample001. The personal dialog
 * opens the list, and the add button bookmarks the current page. The viewer's page state and
 * bookmark image are checked after each return. One test runs the whole sequence, so each step
 * depends on the bookmarks and the page left by the step before it.
 */
package com.dalvivo.actibook.viewer.bookmark;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.TestHost;
import com.dalvivo.actibook.activity.viewer.SlideViewerActivity;
import com.dalvivo.actibook.activity.viewer.ViewerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.gallavo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookmarkListActivityTest {

	@Test
	public void addsListsDeletesAndTurnsToABookmark() throws Exception {
		SlideViewerActivity viewer = ViewerHost.open("sample001");
		BookmarkListActivity list = bookmarks(viewer);
		// Adds a bookmark for page 1, the page the viewer starts on. Back then closes the list and
		// hands control to the viewer.
		list.findViewById(R.id.TransitionToAddBookmarkButton).performClick();
		list.onBackPressed();
		ViewerHost.back(viewer, list);

		viewer.turnPageCourseLeft();
		// The page turn is asynchronous, so the test polls until the state reaches page 2. Only
		// then does it check that the bookmark image is hidden, as page 2 has no bookmark yet.
		assertTrue(TestHost.waitFor(() -> viewer.mState.getCurrentPageNo() == 2));
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.BookmarkImage).getVisibility());
		list = bookmarks(viewer);
		list.findViewById(R.id.TransitionToAddBookmarkButton).performClick();
		// Row 0 holds the page 1 bookmark made first, and row 1 holds the page 2 bookmark just
		// added.
		assertEquals("Page 1", text(list, 0, R.id.bookmark_page_name_txt));
		assertEquals("ページ：2 / 4", text(list, 1, R.id.bookmark_page_num_txt));
		// Deleting row 1 leaves only the page 1 bookmark, so the adapter count drops from 2 to 1.
		row(list, 1).findViewById(R.id.bookmark_delete_button).performClick();
		assertEquals(1, ((ListView) list.findViewById(R.id.ListView)).getAdapter().getCount());
		// Picking the remaining row returns to the viewer on page 1, where the bookmark image
		// shows again.
		row(list, 0).performClick();
		ViewerHost.back(viewer, list);
		assertEquals(1, viewer.mState.getCurrentPageNo());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.BookmarkImage).getVisibility());
	}

	/** Opens the bookmarks from the "personal" dialog of the menu bar. */
	private static BookmarkListActivity bookmarks(SlideViewerActivity viewer) {
		// Item 0 of the latest dialog leads to the bookmark list, which is then built as the
		// viewer's child screen.
		viewer.findViewById(R.id.PersonalButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return ViewerHost.child(viewer, BookmarkListActivity.class);
	}

	/**
	 * Takes a fresh row view from the adapter, not a laid-out child, so it is available before any
	 * layout. The test relies on its button and click carrying the adapter's listeners.
	 */
	private static View row(BookmarkListActivity list, int i) {
		ListView rows = list.findViewById(R.id.ListView);
		return rows.getAdapter().getView(i, null, rows);
	}

	private static String text(BookmarkListActivity list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}
}
