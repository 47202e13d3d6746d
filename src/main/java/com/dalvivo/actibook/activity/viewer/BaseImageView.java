/*
 * Holds one page bitmap in an ImageView drawn through its own Matrix. setPageBitmap fits the page
 * to the display, and postScale and postTranslate then zoom and pan it. Every change builds a
 * candidate matrix, holds it inside the display through ViewerUtil.keepInsideDisplay and stores it
 * in mMatrix through applyMatrix, so the getters read the matrix actually shown. The fitted scale
 * and offset stored by setPageBitmap stay the floor for every zoom, so setPageBitmap must come
 * first: until then the display size and the scale limits are all zero. Zooms and pans are logged
 * through the hosting BaseViewerActivity.
 */
package com.dalvivo.actibook.activity.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvivo.actibook.component.DisplayInfo;
import com.dalvivo.actibook.util.ViewerUtil;

/**
 * A page drawn through the image matrix. It is fitted to the display first, then zoomed between
 * that scale and mMaxScale and panned, always kept inside the display.
 */
public class BaseImageView extends ImageView {
	/** highest scale a zoom reaches */
	float mMaxScale;
	/** scale at which the page fits the display */
	private float mMinScale;
	private float mDisplayWidth;
	private float mDisplayHeight;
	/**
	 * The matrix in use. ImageView hands its own back only once laid out, so it is kept here.
	 */
	private final Matrix mMatrix = new Matrix();
	/**
	 * Fitted scale and translation from the last setPageBitmap; postScale restores exactly this
	 * matrix whenever a zoom would reach or pass the fitted scale.
	 */
	private final Matrix mFitMatrix = new Matrix();

	public BaseImageView(Context context) {
		super(context);
		// The MATRIX scale type makes ImageView draw through setImageMatrix instead of fitting the
		// drawable itself; without it the stored matrix would have no effect.
		setScaleType(ScaleType.MATRIX);
	}

	public BaseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Shows the bitmap at the fitted scale and translation. The bitmap shown before is recycled.
	 */
	public void setPageBitmap(Bitmap bitmap, DisplayInfo displayInfo, float scale, float transX, float transY,
			float maxScale) {
		// The old drawable is read before setImageBitmap replaces it, so its bitmap is recycled
		// only once it is no longer shown; the bitmap passed in must therefore differ from the one
		// already shown.
		Drawable old = getDrawable();
		setImageBitmap(bitmap);
		if (old instanceof BitmapDrawable && ((BitmapDrawable) old).getBitmap() != null) {
			((BitmapDrawable) old).getBitmap().recycle();
		}
		mDisplayWidth = displayInfo.getWidthPixels();
		mDisplayHeight = displayInfo.getHeightPixels();
		mMinScale = scale;
		mMaxScale = maxScale;
		// Scale first, then translate, so transX and transY are screen offsets of the scaled page:
		// scale 0.5 with transX 40 puts the page's left edge 40 px in.
		mFitMatrix.setScale(scale, scale);
		mFitMatrix.postTranslate(transX, transY);
		applyMatrix(mFitMatrix);
	}

	/**
	 * The bitmap shown, or null.
	 */
	public Bitmap getPageBitmap() {
		Drawable drawable = getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	public float getCurrentScale() {
		return getValue(Matrix.MSCALE_X);
	}

	public float getTranslateX() {
		return getValue(Matrix.MTRANS_X);
	}

	public float getTranslateY() {
		return getValue(Matrix.MTRANS_Y);
	}

	/**
	 * Uses <= so a scale a hair below the fitted one still counts as fitted; isJustMinScale needs
	 * exact equality, which holds after postScale has restored mFitMatrix.
	 */
	public boolean isMinScale() {
		return getCurrentScale() <= mMinScale;
	}

	public boolean isJustMinScale() {
		return getCurrentScale() == mMinScale;
	}

	/**
	 * Zooms by ratio around (x, y), held between the fitted scale and mMaxScale. Reaching the
	 * fitted scale puts the page back where it was fitted.
	 */
	public void postScale(float ratio, float x, float y) {
		// A ratio that would leave [mMinScale, mMaxScale] is replaced by the ratio that lands on
		// the clamped target: a target of 3 with bounds 0.5 and 2 becomes 2, so at scale 1 the
		// ratio becomes 2.
		if (!ViewerUtil.canChangeScale(mMatrix, ratio, mMinScale, mMaxScale)) {
			float scale = Math.max(mMinScale, Math.min(mMaxScale, ViewerUtil.getNextScale(mMatrix, ratio)));
			ratio = scale / getCurrentScale();
		}
		// At or below the fitted scale the zoom point is ignored and the exact fitted matrix is
		// restored, so repeated pinches out never leave the page offset or off its fitted scale.
		if (ViewerUtil.getNextScale(mMatrix, ratio) <= mMinScale) {
			applyMatrix(mFitMatrix);
		} else {
			// Works on a copy so that mMatrix changes only through applyMatrix, after the bounds
			// are kept.
			Matrix matrix = new Matrix(mMatrix);
			matrix.postScale(ratio, ratio, x, y);
			keepInsideAndApply(matrix);
		}
	}

	public void postScaleOriginCenter(float ratio) {
		postScale(ratio, mDisplayWidth / 2, mDisplayHeight / 2);
	}

	public void postTranslate(float dx, float dy) {
		Matrix matrix = new Matrix(mMatrix);
		matrix.postTranslate(dx, dy);
		keepInsideAndApply(matrix);
	}

	/** logs the zoom: its ratio to the fitted scale and the display centre as a share of the page */
	public void trackZoomInEvent() {
		track(false);
	}

	/** logs a move of the zoomed page, as trackZoomInEvent */
	public void trackZoomInMovingEvent() {
		track(true);
	}

	private void track(boolean isMoving) {
		if (getDrawable() == null) {
			return;
		}
		// The cast requires this view to live inside a BaseViewerActivity.
		BaseViewerActivity activity = (BaseViewerActivity) getContext();
		ViewerState state = activity.mState;
		int pageNo = state.getCurrentPageNo();
		boolean isLandscape = state.isLandscape();
		// scale is the zoom relative to the fitted page, so 1 means not zoomed. x and y give the
		// display centre's place on the scaled page as a share of its size: translateX -200,
		// display width 800, intrinsic width 1000 and scale 1 give x = (400 + 200) / 1000 = 0.6.
		float scale = getCurrentScale() / mMinScale;
		float x = (mDisplayWidth / 2 - getTranslateX()) / (getDrawable().getIntrinsicWidth() * getCurrentScale());
		float y = (mDisplayHeight / 2 - getTranslateY()) / (getDrawable().getIntrinsicHeight() * getCurrentScale());
		switch (state.getLogDestination()) {
		case ViewerState.MAP_LOG:
			if (isMoving) {
				activity.mapLogManager.trackZoomInMovingEvent(state, pageNo, isLandscape, scale, x, y);
			} else {
				activity.mapLogManager.trackZoomInEvent(state, pageNo, isLandscape, scale, x, y);
			}
			break;
		case ViewerState.GOOGLE_LOG:
			if (isMoving) {
				activity.mTracker.trackZoomInMovingEvent(pageNo, isLandscape, scale, x, y);
			} else {
				activity.mTracker.trackZoomInEvent(pageNo, isLandscape, scale, x, y);
			}
			break;
		default:
			break;
		}
	}

	private void keepInsideAndApply(Matrix matrix) {
		if (getDrawable() != null) {
			// The candidate's scale, found by getNextScale with ratio 1, sets the page size. That
			// size decides per axis whether the page overflows the display, and the display size
			// minus the page size is passed as the limit the translation is held against.
			float scale = ViewerUtil.getNextScale(matrix, 1);
			float width = getDrawable().getIntrinsicWidth() * scale;
			float height = getDrawable().getIntrinsicHeight() * scale;
			ViewerUtil.keepInsideDisplay(matrix, mDisplayHeight - height, mDisplayWidth - width, width > mDisplayWidth,
					height > mDisplayHeight, scale <= mMinScale);
		}
		// Applied even with no drawable, so the matrix is tracked before a bitmap arrives.
		applyMatrix(matrix);
	}

	private void applyMatrix(Matrix matrix) {
		// Matrix.set copies the values into the one instance handed to setImageMatrix, so a
		// caller's candidate matrix stays its own.
		mMatrix.set(matrix);
		setImageMatrix(mMatrix);
	}

	private float getValue(int index) {
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[index];
	}
}
