/*
 * A ListView that lets the user drag a book group to a new position and then stores the new order.
 * While mIsMoveFlag is set, each move repositions the adapter's floating view inside the parent
 * AbsoluteLayout. inChild then compares the floating view's bottom edge with the visible rows to
 * shift a placeholder entry. On release the dragged entry takes the placeholder's slot, and every
 * group's sort number is rewritten from the adapter's list order. The drag runs only when the
 * parent is an AbsoluteLayout and mMoveView is non-null.
 */
package com.dalvivo.myapplisample.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ListView;

import com.dalvivo.myapplisample.entity.BookGroup;
import com.dalvivo.myapplisample.model.BookGroupModel;

import java.util.ArrayList;
import java.util.List;

public class BookGroupListView extends ListView{

	public BookGroupModel mBookGroupModel;
	private List<BookGroup> mBookGroups;
	
    /**
     * These drag fields are public and are not assigned in this class; the touch handling acts
     * only while mIsMoveFlag is true and mMoveView is non-null.
     */
    public View mMoveView = null;
    public int mMovedPosition = 0;
    public BookGroup mMoveEntry = null;
    public boolean mIsMoveFlag = false;
    public boolean isEditMode = false;


	public BookGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setVerticalScrollBarEnabled(false);
	}
	
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                if (mIsMoveFlag == true) {
                    final int y_move = (int) ev.getY();
                    if (getParent() instanceof AbsoluteLayout) {
                        AbsoluteLayout absoluteLayout = (AbsoluteLayout) getParent();
                        if (mMoveView != null) {
                            absoluteLayout.removeView(BookGroupListAdapter.mEmptyView);
                            // The floating view is re-added at x 0, 33 pixels above the finger, so
                            // a touch at y 120 puts its top at 87.
                            absoluteLayout.addView(BookGroupListAdapter.mEmptyView, new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT, 0, y_move - 33));
                            inChild(MotionEvent.ACTION_MOVE);
                        }
                    }
                }

            }
                break;
            case MotionEvent.ACTION_UP: {
                if (mIsMoveFlag == true) {
                    if (getParent() instanceof AbsoluteLayout) {
                        AbsoluteLayout absoluteLayout = (AbsoluteLayout) getParent();
                        if (mMoveView != null) {
                            absoluteLayout.removeView(BookGroupListAdapter.mEmptyView);
                            inChild(MotionEvent.ACTION_UP);
                            
                    		// 並び順を保存する
                    		mBookGroups = mBookGroupModel.getBookGroups();
                    		// Sort numbers are 1-based positions: the group whose ID matches the
                    		// adapter item at index 0 gets 1, and index 1 gets 2. The loop runs
                    		// over the model's count but indexes the adapter list, so both must
                    		// hold the same groups.
                    		for (int i = 0; i < mBookGroups.size(); i++) {
                    			for (BookGroup group : mBookGroups) { 
                    				if (group.getID() == BookGroupListAdapter.mItems.get(i).getID()) { 
                    					group.setSortNo(i +1);
                    					mBookGroupModel.updateBookGroup(group);
                    					break;
                    				}
                    			}

                    		}
                    	
                            invalidateViews();
                        }
                    }
                    // Cleared after any release during a drag, even when the parent or moved-view
                    // check failed, so the next gesture starts fresh.
                    mIsMoveFlag = false;
                    setEnabled(true);
                }
                break;
            }
            default:
                break;
        }

        // The event is always passed on, so normal list scrolling and clicks still receive it.
        return super.onTouchEvent(ev);
    }
    
    private void inChild(int action) {

        ArrayList<Coordinates> listCoordinates = getCoordinates();

        int coordinateSize = listCoordinates.size();
        for (int i = 0; i < coordinateSize; i++) {
            Coordinates tmpCoordinates = listCoordinates.get(i);

            int topPosition = tmpCoordinates.getTop();
            int bottomPosition = tmpCoordinates.getBottom();
            int bottomMoveViewPosition = BookGroupListAdapter.mEmptyView.getBottom();

            // Dropped above the first visible row: only a release acts here, inserting the entry
            // at the first visible position.
            if ((i == 0) && (bottomMoveViewPosition <= topPosition) && (bottomMoveViewPosition <= bottomPosition)) {
                if (action == MotionEvent.ACTION_UP) {
                    BookGroupListAdapter.removeEmptyEntry();
                    BookGroupListAdapter.addEntry(getFirstVisiblePosition() + i);
                    return;
                }
            } else if ((bottomMoveViewPosition >= topPosition) && (bottomMoveViewPosition <= bottomPosition)) {
                // Bottom edge inside row i moves the placeholder to that row's adapter position.
                // For example, with first visible position 3, rows spanning 0-60 and 60-120, and a
                // bottom edge at 90, the placeholder goes to position 4.
                BookGroupListAdapter.removeEmptyEntry();
                BookGroupListAdapter.addEmptyEntry(getFirstVisiblePosition() + i);
                if (action == MotionEvent.ACTION_UP) {
                    BookGroupListAdapter.removeEmptyEntry();
                    BookGroupListAdapter.addEntry(getFirstVisiblePosition() + i);
                    return;
                }
            }

            // A release that matched no row lands the entry at the last visible row's position.
            if (i == coordinateSize - 1) {
                if (action == MotionEvent.ACTION_UP) {
                    BookGroupListAdapter.removeEmptyEntry();
                    BookGroupListAdapter.addEntry(getFirstVisiblePosition() + i);
                }
            }
        }
    }
    
    /**
     * Snapshots the top and bottom of each attached child in display order, so index i matches
     * getFirstVisiblePosition() + i.
     */
    private ArrayList<Coordinates> getCoordinates() {
        ArrayList<Coordinates> listCoordinates = new ArrayList<BookGroupListView.Coordinates>();

        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child != null) {
                Coordinates coord = new Coordinates();
                coord.setTop(child.getTop());
                coord.setBottom(child.getBottom());
                listCoordinates.add(coord);
            }
        }

        return listCoordinates;
    }
    
    /**
     * Class Coordinates
     * <p>
     * for position
     * </p>
     */
    private class Coordinates {
        private int top = 0;
        private int bottom = 0;

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public int getBottom() {
            return bottom;
        }

        public void setBottom(int bottom) {
            this.bottom = bottom;
        }

    }



}
