/*
 * A ScrollView that never intercepts touches, so its children receive every event; it scrolls only
 * when a child passes move events on to its onTouchEvent.
 */
package com.dalvivo.myapplisample.activity.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 本棚のScrollView
 * Never takes move events from the covers inside it: a cover hands its moves on to onTouchEvent
 * itself while no book is dragged, and keeps them while one is.
 */
public class DraggableInsideScrollView extends ScrollView {

	public DraggableInsideScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Down, up and cancel still pass through ScrollView, so its pointer state stays current
		// for the moves handed on later.
		if (ev.getAction() != MotionEvent.ACTION_MOVE) {
			super.onInterceptTouchEvent(ev);
		}
		// Always false, so the child under the finger keeps the whole gesture even after a move
		// would normally start a scroll.
		return false;
	}
}
