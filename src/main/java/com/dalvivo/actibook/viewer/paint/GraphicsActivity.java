package com.dalvivo.actibook.viewer.paint;

import android.os.Bundle;
import android.view.Window;

import com.dalvivo.actibook.activity.ActiBookBaseActivity;

/**
 * Base of the drawing screens. The window has no title bar, so the page fills the display area
 * that DisplayInfo measures and that the page is fitted to.
 */
public class GraphicsActivity extends ActiBookBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
