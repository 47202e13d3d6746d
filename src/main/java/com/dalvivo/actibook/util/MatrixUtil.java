package com.dalvivo.actibook.util;

import android.graphics.Matrix;

/**
 * Reads values of a matrix.
 */
public class MatrixUtil {

	public static float getTransX(Matrix matrix) {
		return getValue(matrix, Matrix.MTRANS_X);
	}

	public static float getTransY(Matrix matrix) {
		return getValue(matrix, Matrix.MTRANS_Y);
	}

	private static float getValue(Matrix matrix, int index) {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[index];
	}
}
