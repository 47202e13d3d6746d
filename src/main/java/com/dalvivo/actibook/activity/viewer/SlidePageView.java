/*
 * A page panel that moves sideways by scrolling its own content, leaving its layout and image
 * matrix untouched.
 */
package com.dalvivo.actibook.activity.viewer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * One of the three page panels of the slide viewer: the current page and the pages on either
 * side of it, which slide together while a page is turned.
 */
public class SlidePageView extends BaseImageView {

	public SlidePageView(Context context) {
		super(context);
	}

	public SlidePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Draws the page moved sideways by offset pixels, to the right when positive.
	 */
	public void slideTo(float offset) {
		// scrollTo moves content opposite to its argument, hence the negation; the int cast drops
		// any fraction.
		scrollTo((int) -offset, 0);
	}
}
