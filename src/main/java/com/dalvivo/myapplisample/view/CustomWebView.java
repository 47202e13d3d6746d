package com.dalvivo.myapplisample.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its vertical scrolling to a listener
 * (the register screen shows and hides its footer bar with it).
 */
public class CustomWebView extends WebView {

	private ScrollInterface mScrollInterface;

	/**
	 * Told the new and the old scroll y on each scroll change.
	 */
	public interface ScrollInterface {
		void onScrollChanged(int t, int oldt);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		mScrollInterface = scrollInterface;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollInterface != null) {
			mScrollInterface.onScrollChanged(t, oldt);
		}
	}
}
