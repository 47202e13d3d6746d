/*
 * Tests the link list of sample001. Opened from the viewer's link button, it lists the current
 * page's links, and a page-jump row turns the viewer. A second test starts on page 4 and taps a
 * link overlay on the page itself. It then checks that the list starts the browser with the page
 * the tap came from.
 */
package com.dalvivo.actibook.viewer.linklist;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalvivo.TestHost;
import com.dalvivo.actibook.activity.BrowserActivity;
import com.dalvivo.actibook.activity.viewer.SlideViewerActivity;
import com.dalvivo.actibook.activity.viewer.ViewerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.gallavo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinkListActivityTest {

	@Test
	public void listsThePagesLinksAndTurnsToALinkedPage() throws Exception {
		SlideViewerActivity viewer = ViewerHost.open("sample001");
		viewer.findViewById(R.id.LinkButton).performClick();
		LinkListActivity links = ViewerHost.child(viewer, LinkListActivity.class);
		ListAdapter rows = links.getListView().getAdapter();
		// Page 1 has two links: an outside link first and a jump to page 3 second, which is the
		// one clicked next.
		assertEquals(2, rows.getCount());
		assertEquals("Example & Co", title(links, 0));
		assertEquals("Go to page 3", title(links, 1));
		rows.getView(1, null, links.getListView()).performClick();
		// After the row click the list returns to the viewer, whose state then shows page 3.
		ViewerHost.back(viewer, links);
		assertEquals(3, viewer.mState.getCurrentPageNo());
	}

	@Test
	public void anHtml5PageLinkOpensTheAppWithThePageItWasTappedOn() throws Exception {
		SlideViewerActivity viewer = ViewerHost.start("sample001", 4);
		// The overlays are read only once the download is complete, so the test waits before
		// taking child 0 of the PageLinks group.
		assertTrue(TestHost.waitFor(() -> viewer.mIsAllDownloadCompleted));
		View link = ((ViewGroup) viewer.findViewById(R.id.PageLinks)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point make a tap. Both events use the uptime
		// clock so their times agree.
		link.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		link.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		LinkListActivity links = ViewerHost.child(viewer, LinkListActivity.class);
		// The browser is started for a result, with pre_page_no set to 4, the page the viewer was
		// started on.
		Intent app = shadowOf(links).getNextStartedActivityForResult().intent;
		assertEquals(BrowserActivity.class.getName(), app.getComponent().getClassName());
		assertEquals(4, app.getIntExtra("pre_page_no", -1));
	}

	private static String title(LinkListActivity links, int row) {
		return ((TextView) links.getListView().getAdapter().getView(row, null, links.getListView())
				.findViewById(R.id.link_txt)).getText().toString();
	}
}
