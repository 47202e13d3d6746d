package com.dalvivo.actibook.viewer.linklist;

import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalvivo.actibook.activity.viewer.SlideViewerActivity;
import com.dalvivo.actibook.activity.viewer.ViewerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.gallavo.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LinkListActivityTest {

	@Test
	public void listsThePagesLinksAndTurnsToALinkedPage() throws Exception {
		SlideViewerActivity viewer = ViewerHost.open("sample001");
		viewer.findViewById(R.id.LinkButton).performClick();
		LinkListActivity links = ViewerHost.child(viewer, LinkListActivity.class);
		ListAdapter rows = links.getListView().getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("Example & Co", title(links, 0));
		assertEquals("Go to page 3", title(links, 1));
		rows.getView(1, null, links.getListView()).performClick();
		ViewerHost.back(viewer, links);
		assertEquals(3, viewer.mState.getCurrentPageNo());
	}

	private static String title(LinkListActivity links, int row) {
		return ((TextView) links.getListView().getAdapter().getView(row, null, links.getListView())
				.findViewById(R.id.link_txt)).getText().toString();
	}
}
