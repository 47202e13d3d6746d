/*
 * Checks the paint memo screen by sending touch strokes to its pen layer and reading pixels back
 * from off-screen bitmaps of both the layer and the viewer's page. The fields carry one viewer and
 * its page colour across every opening of the paint screen within a test. That is why a memo saved
 * once is seen again on reopening. Each test must call openPaint before any stroke, since it also
 * sets mX and mY.
 */
package com.dalvivo.actibook.viewer.paint;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalvivo.TestHost;
import com.dalvivo.actibook.activity.viewer.SlideViewerActivity;
import com.dalvivo.actibook.activity.viewer.ViewerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import jp.co.gallavo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paint memo on page 1 of sample001, opened from the viewer's personal dialog: strokes are
 * touches on the pen layer, which starts with the red thin pen, and the result goes back to the viewer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintActivityTest {
	/**
	 * Created on the first openPaint of a test and reused after that, as JUnit makes a fresh
	 * instance for each test.
	 */
	private SlideViewerActivity mViewer;
	private PaintActivity mPaint;
	/** the middle of page 1 as the viewer shows it without a pen layer */
	private int mPageColor;
	/** the middle of the page on the screen */
	private float mX;
	private float mY;

	/**
	 * Opens the paint screen from the viewer (started the first time, and given time to download
	 * the book, while which it refuses the pen).
	 */
	private void openPaint() throws Exception {
		// Only the first call opens the viewer. The page colour is sampled then, before any stroke
		// is saved, so tests can compare against the untouched page.
		if (mViewer == null) {
			mViewer = ViewerHost.open("sample001");
			assertTrue(TestHost.waitFor(() -> mViewer.mIsAllDownloadCompleted));
			mPageColor = viewerPage();
		}
		mViewer.findViewById(R.id.PersonalButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		mPaint = ViewerHost.child(mViewer, PaintActivity.class);
		// Selecting the pen before any stroke makes the layer take touches.
		mPaint.findViewById(R.id.btnPen).performClick();
		Drawable page = mPaint.mPageView.getDrawable();
		float[] middle = {page.getIntrinsicWidth() / 2f, page.getIntrinsicHeight() / 2f};
		// Maps the drawable's centre into view coordinates. For example, a 400 by 600 drawable
		// scaled by 2 and offset by 10 has its centre 200,300 mapped to 410,610.
		mPaint.mPageView.getImageMatrix().mapPoints(middle);
		mX = middle[0];
		mY = middle[1];
	}

	private View penView() {
		// Child 1 of the Frame is taken as the pen layer.
		return ((ViewGroup) mPaint.findViewById(R.id.Frame)).getChildAt(1);
	}

	/** Draws across the page at y. */
	private void stroke(float y) {
		// One stroke runs 200 pixels horizontally through mX at height y, so the layer pixel at
		// (mX, y) lies under it.
		penView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, mX - 100, y, 0));
		penView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, mX, y, 0));
		penView().dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, mX + 100, y, 0));
	}

	/** The pen layer as the screen shows it at (mX, y). */
	private int layer(float y) {
		// The layer is drawn into a fresh transparent bitmap, so a pixel the pen did not touch
		// reads 0.
		Bitmap shot = Bitmap.createBitmap(penView().getWidth(), penView().getHeight(), Bitmap.Config.ARGB_8888);
		penView().draw(new Canvas(shot));
		return shot.getPixel((int) mX, (int) y);
	}

	/** Leaves with the back button, and hands the result to the viewer. */
	private void save() {
		mPaint.findViewById(R.id.btnRelease).performClick();
		// The release button must end with result code 1005 and index 0 before the result goes
		// back to the viewer.
		assertEquals(1005, shadowOf(mPaint).getResultCode());
		assertEquals(0, shadowOf(mPaint).getResultIntent().getIntExtra("index", -1));
		ViewerHost.back(mViewer, mPaint);
	}

	/** The middle of the viewer's page. */
	private int viewerPage() {
		Bitmap page = mViewer.mCurrentPageView.getPageBitmap();
		return page.getPixel(page.getWidth() / 2, page.getHeight() / 2);
	}

	@Test
	public void strokeIsSavedAndShownOnTheViewersPage() throws Exception {
		openPaint();
		Bitmap page = ((BitmapDrawable) mPaint.mPageView.getDrawable()).getBitmap();
		// The page shown for painting is the same image the viewer showed, compared at its centre.
		assertEquals(mPageColor, page.getPixel(page.getWidth() / 2, page.getHeight() / 2));
		stroke(mY);
		save();
		// Saving writes the page 1 layer into the cache's penimage folder, and the viewer then
		// shows the red stroke over its page centre.
		assertTrue(new File(mViewer.mState.mStorage.getCacheDir() + "/penimage/1.png").exists());
		assertEquals(1, mViewer.mState.getCurrentPageNo());
		assertEquals(Color.RED, viewerPage());
	}

	@Test
	public void undoRemovesTheLastStroke() throws Exception {
		openPaint();
		View undo = mPaint.findViewById(R.id.btnUndo);
		// Undo starts disabled, as no stroke has been drawn yet.
		assertFalse(undo.isEnabled());
		stroke(mY - 50);
		stroke(mY);
		undo.performClick();
		// One undo removes only the later stroke at mY and keeps the one 50 pixels above it.
		assertEquals(0, layer(mY));
		assertEquals(Color.RED, layer(mY - 50));
		assertTrue(undo.isEnabled());
		undo.performClick();
		assertEquals(0, layer(mY - 50));
		assertFalse(undo.isEnabled());
	}

	@Test
	public void clearAllEmptiesTheLayer() throws Exception {
		openPaint();
		stroke(mY);
		save();
		openPaint();
		// The reopened screen loads the saved layer, so the earlier stroke shows again.
		assertEquals(Color.RED, layer(mY));
		mPaint.findViewById(R.id.btnEraser).performClick();
		mPaint.findViewById(R.id.btnAllDelete).performClick();
		// The negative button confirms the clear here. The main looper is idled so its handling
		// runs before the layer is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, layer(mY));
		save();
		// With the empty layer saved, the viewer's page centre is back to the colour sampled
		// before any stroke.
		assertEquals(mPageColor, viewerPage());
	}
}
