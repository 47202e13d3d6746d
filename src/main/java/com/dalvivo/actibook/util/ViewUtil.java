package com.dalvivo.actibook.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * View helpers.
 */
public class ViewUtil {

	/**
	 * Releases the drawables of a view and of all its children, so their bitmaps can be freed.
	 */
	public static void cleanupView(View view) {
		if (view == null) {
			return;
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				cleanupView(group.getChildAt(i));
			}
		}
	}
}
