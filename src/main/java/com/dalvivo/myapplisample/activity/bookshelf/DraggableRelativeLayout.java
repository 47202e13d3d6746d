/*
 * A shelf cell positioned in an AbsoluteLayout through setPositionByLayoutParams, with sortNo as
 * the slot index the shelf gives it. onTouchEvent converts raw screen coordinates into the
 * parent's coordinates. It keeps the grab offset on down and moves the cell on each move, so the
 * finger stays on the same spot of the cell. Each cell owns its CollectiveFileDownloader, which
 * getDownloadState reads.
 */
package com.dalvivo.myapplisample.activity.bookshelf;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.dalvivo.actibook.service.CollectiveFileDownloader;

/**
 * 本棚の本一冊分のLayout
 * Sits in the shelf's AbsoluteLayout at the slot of its sortNo. While its book is dragged it
 * follows the finger, so that on release it slides back from where it was dropped.
 */
public class DraggableRelativeLayout extends RelativeLayout {

	// 表紙ImageViewの子Index
	public static final int CHILD_INDEX_BOOK_IMAGE = CollectiveFileDownloader.CHILD_INDEX_BOOK_IMAGE;

	/**
	 * Whole-book download of this cell's book.
	 */
	public CollectiveFileDownloader mCollectiveFileDownloader = new CollectiveFileDownloader();

	/**
	 * Slot index on the shelf, set by the shelf code; this class only stores it.
	 */
	private int mSortNo;
	// Finger position within the cell at touch-down
	private int mGrabX, mGrabY;

	public DraggableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getSortNo() {
		return mSortNo;
	}

	public void setSortNo(int sortNo) {
		mSortNo = sortNo;
	}

	/**
	 * 本棚上の位置を設定する
	 */
	public void setPositionByLayoutParams(Point point) {
		// New layout params on every call, in the parent's coordinates, which triggers a new
		// layout at point.
		setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, point.x, point.y));
	}

	/**
	 * true while the whole-book download of this book is running.
	 */
	public boolean getDownloadState() {
		return mCollectiveFileDownloader.isDownloading();
	}

	/**
	 * Takes the cover's events (raw screen coordinates are used, since the cover moves with the
	 * cell): down keeps where the cell was grabbed, a move puts the cell under the finger.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int[] parent = new int[2];
		((View) getParent()).getLocationOnScreen(parent);
		// Example: parent at screen (0, 200) and raw touch (150, 450) give (150, 250). With the
		// cell's left and top at (100, 200), the grab offset is (50, 50); a move to raw (180, 500)
		// then places the cell at (130, 250).
		int x = (int) event.getRawX() - parent[0];
		int y = (int) event.getRawY() - parent[1];
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mGrabX = x - getLeft();
			mGrabY = y - getTop();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			setPositionByLayoutParams(new Point(x - mGrabX, y - mGrabY));
		}
		// Claims every event of the gesture; up and cancel leave the cell where it is.
		return true;
	}
}
