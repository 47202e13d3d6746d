package com.dalvivo.actibook.viewer.paint;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.dalvivo.actibook.component.DisplayInfo;

/**
 * The page under the pen: the page bitmap (book size times the page size, with the detail or HD
 * tiles drawn into it) shown at the scale and translation that fit it to the display. PenView
 * draws through the same matrix.
 */
public class PageImageView extends ImageView {
	private final Matrix mMatrix = new Matrix();
	private float mScale = 1.0f;
	private float mTransX;
	private float mTransY;

	/**
	 * The page is bookWi x bookHi times pageSize; PaintActivity fits it to displayInfo and passes
	 * the result to initScale and setTranslate.
	 */
	public PageImageView(Context context, DisplayInfo displayInfo, int bookHi, int bookWi, int pageSize) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public void initScale(float scale) {
		mScale = scale;
	}

	public void setTranslate(float transX, float transY) {
		mTransX = transX;
		mTransY = transY;
	}

	/**
	 * Shows the page at the scale and translation set.
	 */
	public void setImageMatrix() {
		mMatrix.setScale(mScale, mScale);
		mMatrix.postTranslate(mTransX, mTransY);
		setImageMatrix(mMatrix);
	}
}
