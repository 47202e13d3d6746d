package com.dalvivo.actibook.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalvivo.actibook.util.ValidationUtil;

/**
 * The WebView of the in-app browser. It reports its vertical scrolling to a listener (the browser
 * hides its bar while the page scrolls down) and gives the pages the script object "bridge",
 * through which an HTML5 app names the book page to open when the browser closes.
 */
public class RegisterWebView extends WebView {

	private ScrollInterface mScrollInterface;

	/**
	 * Told the new and the old scroll y on each scroll change.
	 */
	public interface ScrollInterface {
		void onScrollChanged(int t, int oldt);
	}

	public RegisterWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Before Android 4.2 a page could reach every public method through the object.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			addJavascriptInterface(this, "bridge");
		}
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

	/**
	 * Called by the page with the page number (1-based) its form holds. It becomes the browser's
	 * result 1006, which the link list hands on to the viewer as a page jump.
	 */
	@JavascriptInterface
	public void savePageNo(String pageNo) {
		if (!ValidationUtil.isPositiveInteger(pageNo)) {
			return;
		}
		Activity activity = (Activity) getContext();
		Intent intent = new Intent();
		intent.putExtra("pre_page_no", activity.getIntent().getIntExtra("pre_page_no", 0));
		intent.putExtra("index", Integer.parseInt(pageNo));
		intent.putExtra("course", 0);
		activity.setResult(1006, intent);
	}
}
