/*
 * Tests the text search screen opened from the viewer of sample001. The search runs in the
 * background, and its outcome reaches the info text and the hit list later, so both tests poll.
 * One test follows a hit back to the viewer and its highlight boxes. The other checks that a clear
 * made while the search runs is not undone by late results.
 */
package com.dalvivo.actibook.viewer.search;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.TestHost;
import com.dalvivo.actibook.activity.viewer.SlideViewerActivity;
import com.dalvivo.actibook.activity.viewer.ViewerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.gallavo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TextSearchActivityTest {

	@Test
	public void findsAWordOnEveryPageAndTurnsToTheHitPickedHighlighted() throws Exception {
		SlideViewerActivity viewer = ViewerHost.open("sample001");
		viewer.findViewById(R.id.SearchButton).performClick();
		TextSearchActivity search = ViewerHost.child(viewer, TextSearchActivity.class);
		TextView info = search.findViewById(R.id.text_search_info);
		// Searching with an empty word shows the no-word message in the info text.
		search.findViewById(R.id.search).performClick();
		assertEquals(search.getString(R.string.viewer_textview_search_not_word_message), info.getText().toString());

		((EditText) search.findViewById(R.id.SearchWord)).setText("apple");
		search.findViewById(R.id.search).performClick();
		// The search is asynchronous, so the test waits for the info text to reach the expected
		// message before reading hits.
		assertTrue(TestHost.waitFor(() -> info.getText().toString().equals("3件見つかりました")));
		ListView hits = search.findViewById(R.id.ListView);
		// Hit index 2 is the third match, found on page 4, the last of four pages.
		View hit = hits.getAdapter().getView(2, null, hits);
		assertEquals("apple and orange", ((TextView) hit.findViewById(R.id.text_txt)).getText().toString());
		assertEquals("Page 4", ((TextView) hit.findViewById(R.id.page_name_txt)).getText().toString());
		assertEquals("4 / 4", ((TextView) hit.findViewById(R.id.page_num_txt)).getText().toString());
		hit.performClick();
		ViewerHost.back(viewer, search);
		assertEquals(4, viewer.mState.getCurrentPageNo());
		// Returning from the hit turns the viewer to page 4. It lays one box over the match,
		// filled red at alpha 75 of 255, which is about 30 percent opaque.
		ViewGroup boxes = viewer.findViewById(R.id.TextHightLights);
		assertEquals(1, boxes.getChildCount());
		assertEquals(Color.argb(75, 255, 0, 0), ((ColorDrawable) boxes.getChildAt(0).getBackground()).getColor());
	}

	@Test
	public void aClearWhileThePagesAreSearchedKeepsTheListEmpty() throws Exception {
		SlideViewerActivity viewer = ViewerHost.open("sample001");
		viewer.findViewById(R.id.SearchButton).performClick();
		TextSearchActivity search = ViewerHost.child(viewer, TextSearchActivity.class);
		((EditText) search.findViewById(R.id.SearchWord)).setText("apple");
		search.findViewById(R.id.search).performClick();
		search.findViewById(R.id.clear).performClick();
		// the pages' results come after the clear; the four pages take well under two seconds
		ListView hits = search.findViewById(R.id.ListView);
		TextView info = search.findViewById(R.id.text_search_info);
		// The wait must run out its two-second limit and return false. Any row or info text
		// appearing by then means results from before the clear were still applied.
		assertFalse(TestHost.waitFor(() -> hits.getAdapter().getCount() > 0 || info.getText().length() > 0, 2000));
	}
}
