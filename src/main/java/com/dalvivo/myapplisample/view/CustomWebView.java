/*
 * Adds nothing of its own: the constructor only forwards the context and layout attributes to
 * RegisterWebView, so layouts can inflate it under this name.
 */
package com.dalvivo.myapplisample.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvivo.actibook.view.RegisterWebView;

/**
 * The register screen's WebView: the library's web view, whose scroll listener shows and hides the
 * screen's footer bar. The screen gives the pages its own "bridge" object.
 */
public class CustomWebView extends RegisterWebView {

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
