package com.dalvivo.actibook.util;

import android.graphics.Rect;
import android.view.Window;

/**
 * Window measures.
 */
public class WindowUtil {

	/**
	 * Returns the height of the status bar, the top of the window's visible frame.
	 */
	public static int getStatusBarHeight(Window window) {
		Rect frame = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}
}
