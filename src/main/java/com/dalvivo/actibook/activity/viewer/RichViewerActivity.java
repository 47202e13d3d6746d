/*
 * Turns pages by curling them instead of sliding them. It loads its own layouts and lifts the
 * PageTurner frame above the page layers. Its slideTo leaves the page views at rest while
 * CurlPageView draws the turn. The offset still goes into mSlideOffset, so the slide viewer's
 * drag, fling, release and animation logic drives the curl unchanged.
 */
package com.dalvivo.actibook.activity.viewer;

import android.view.View;
import android.view.ViewGroup;

import com.dalvivo.actibook.global.AppInfo;

/**
 * The viewer that turns pages by curling them over, which Viewer.setTurnStyle(TURN_STYLE_RICH)
 * asks for. It is the slide viewer in all but the turn: where that one moves the pages sideways by
 * an offset, this one keeps them in place and curls the current page that far over the one that
 * comes in, in the frame PageTurner, which shows only while a page turns.
 */
public class RichViewerActivity extends SlideViewerActivity {
	private View mPageTurner;
	private CurlPageView mTurnerView;

	@Override
	protected String getLayoutName(boolean isPortrait) {
		return isPortrait ? "rich_page_portrait" : "rich_page_landscape";
	}

	/**
	 * Takes the page views, and puts the frame PageTurner over the page and all that lies on it,
	 * under the bars.
	 */
	@Override
	protected void setPageViews() {
		super.setPageViews();
		mPageTurner = findViewById(AppInfo.getIdIdentifier("PageTurner"));
		mTurnerView = (CurlPageView) findViewById(AppInfo.getIdIdentifier("turner_view"));
		// The frame is taken out of its parent, since a view can have only one parent, and
		// inserted at the navigation bar's index in layout_main, which places it just below that
		// bar and above the children before it.
		ViewGroup main = (ViewGroup) findViewById(AppInfo.getIdIdentifier("layout_main"));
		((ViewGroup) mPageTurner.getParent()).removeView(mPageTurner);
		main.addView(mPageTurner, main.indexOfChild(findViewById(AppInfo.getIdIdentifier("NavigationBar"))));
	}

	/**
	 * Curls the current page over by offset, a share of the display width, from its right edge
	 * when negative (next_view comes in), else from its left edge (previous_view).
	 */
	@Override
	protected void slideTo(float offset) {
		// super.slideTo(0) keeps the three pages and the overlays at rest and sets mSlideOffset to
		// 0, so the offset is stored again by hand.
		super.slideTo(0);
		mSlideOffset = offset;
		mPageTurner.setVisibility(offset == 0 ? View.GONE : View.VISIBLE);
		// A 1080 px display and an offset of −270 give a turn of −0.25, with next_view beneath.
		mTurnerView.setTurn(offset / mState.mDisplayInfo.getWidthPixels(), mCurrentPageView, offset < 0 ? mNextPageView
				: mPreviousPageView);
	}
}
