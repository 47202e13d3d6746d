/*
 * Geometry helpers for the page viewer: fitting a page image to the display, centering it,
 * measuring margins and scroll ranges, clamping a Matrix translation, stepping page numbers and
 * counting zoom tiles. getDefaultPostScale feeds getPostScale with magnification 1.0, and
 * getDefaultTransX and getDefaultTransY pass that scale to the translate helpers, which all come
 * down to half the display space left beside the page. keepInsideDisplay reads and shifts a
 * caller's Matrix through MatrixUtil, and one method clears a book's cache files through Storage
 * and FileUtil.
 */
package com.dalvivo.actibook.util;

import android.content.res.Configuration;
import android.graphics.Matrix;
import android.os.Build;

import com.dalvivo.actibook.component.DisplayInfo;
import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.entity.Book;

import java.io.File;
import java.util.ArrayList;

/**
 * Viewerで使うような計算ロジックの集まり
 */
public class ViewerUtil {
	
	/**
	 * Ratio of the new zoom level to the previous one, e.g. 2 to 3 gives 1.5; a current level of 0
	 * returns 0, and a previous level of 0 with a nonzero current gives an infinite float.
	 */
	public static float getPreAndCurrentMagnificationDiff(float preZoomLevel, float currentZoomLevel) {
		float resultZoomLevel;
		if (currentZoomLevel == 0) {
			resultZoomLevel = currentZoomLevel;
		} else {
			resultZoomLevel = currentZoomLevel / preZoomLevel;
		}
		return resultZoomLevel;
	}
	
	/**
	 * Levels here are indices into zoomLevels: index 0 returns the first magnification itself,
	 * otherwise the step ratio to the level below, e.g. [1, 2, 4] at index 2 gives 4 / 2 = 2; an
	 * index outside the list throws IndexOutOfBoundsException.
	 */
	public static float getPreAndCurrentMagnificationDiff(int currentZoomLevel, ArrayList<Float> zoomLevels) {
		float resultZoomLevel;
		if (currentZoomLevel == 0) {
			resultZoomLevel = zoomLevels.get(0);
		} else {
			float currentMagnification = zoomLevels.get(currentZoomLevel);
			float preMagnification = zoomLevels.get(currentZoomLevel-1);
			
			resultZoomLevel = currentMagnification / preMagnification;
		}
		
		return resultZoomLevel;
	}
	
	/**
	 * 表示サイズと画像サイズから縮尺を求める
	 * @param imageWidth
	 * @param imageHeight
	 * @param orientation
	 * @param magnifitacion
	 * @return
	 */
	public static final float getPostScale(float displayWidth, float displayHeight, float imageWidth, float imageHeight,
			int orientation, float magnifitacion, boolean isSpread){ //倍率
		// The width fit uses the full display in portrait or at magnification 1.0 without spread,
		// and half of it otherwise, so two page widths share the screen.
		float scaleW = 0;

		if(orientation == Configuration.ORIENTATION_PORTRAIT || (magnifitacion == 1.0 && !isSpread) ){
			scaleW = displayWidth / imageWidth;
		}else{ //見開きの場合と横向きの場合
			scaleW = displayWidth / (2 * imageWidth);
		}

		float scaleH = displayHeight / imageHeight;
		float minScale;

		// Both branches pick the smaller fit by absolute value, so the whole page fits before
		// magnification. Example: landscape 1000x800 display, 500x1000 image, magnification 2, no
		// spread: scaleW 1000 / (2 * 500) = 1.0, scaleH 0.8, result 0.8 * 2 = 1.6.
		if(!isSpread && orientation == Configuration.ORIENTATION_LANDSCAPE){ //見開き以外で横向きの場合
			if(Math.abs(scaleW) > Math.abs(scaleH)){
				minScale = scaleH;
			}else{
				minScale = scaleW;
			}
		}else{//見開きの場合
			if(Math.abs(scaleW) > Math.abs(scaleH)){
				minScale = scaleH;
			}else{
				minScale = scaleW;
			}
		}

		return minScale * magnifitacion;
	}

	/**
	 * 縦方向の初期移動量を求める
	 * @param displayHeight
	 * @param imageHeight
	 * @param postScale
	 * @param orientation
	 * @param isZoomDefault
	 * @return
	 */
	public static final float getPostTranslateY(float displayHeight, float imageHeight, float postScale,
			int orientation, boolean isZoomDefault, boolean isSpread){
		// Both orientations give half the leftover height, e.g. display 1920, image 1000, scale
		// 1.5 gives (1920 - 1500) / 2 = 210.
		float postTranslateY;

		if (orientation == Configuration.ORIENTATION_PORTRAIT){
			postTranslateY = getPortraitMarginHeight(displayHeight, imageHeight, postScale) / 2f;
		}else{// 横長
			postTranslateY = getLandscapeScrollableAreaHeight(displayHeight, imageHeight, postScale);
		}

		return postTranslateY;
	}

	
	public static final float getPostTranslateX(float displayWidth, float imageWidth,
			float postScale, int orientation, boolean isZoomDefault, boolean isSpread){
		// Portrait, and landscape at default zoom without spread, take half the space beside one
		// page; otherwise half the landscape margin, which for a spread counts two pages, e.g.
		// width 2000, page 600, scale 1.5 gives (2000 - 1800) / 2 = 100.
		float postTranslateX;
		if (orientation == Configuration.ORIENTATION_PORTRAIT){
			postTranslateX = getPortraitScrollableAreaWidth(displayWidth, imageWidth, postScale);
		}else{// 横長
			// 見開き時でなく、かつ縮尺の初期設定時はgetPortraitScrollableAreaWidthとする
			if (!isSpread && isZoomDefault){
				postTranslateX = getPortraitScrollableAreaWidth(displayWidth, imageWidth, postScale);
			}else{// それ以外では余白幅の半分にする
				postTranslateX = getLandscapeMarginWidth(displayWidth, imageWidth, postScale, isSpread) / 2f;
			}
		}

		return postTranslateX;
	}

	/*
설명:見開き表示で横幅が画面サイズより小さい場合、postTranslateXを設定する関数
	 */
	public static final float getLandscapePostTranslationX(float displayWidth, float imageWidth, float postScale, boolean isSpread){
		// 余白の幅の一半を返す
		return getLandscapeMarginWidth(displayWidth, imageWidth, postScale, isSpread) / 2f;
	}

	/*
설명:見開き表示で横幅が画面サイズより小さい場合、余白幅を設定する関数
	 */
	public static final float getLandscapeMarginWidth(float displayWidth, float imageWidth, float postScale, boolean isSpread){
		// Turns negative once the scaled page or pair is wider than the display.
		if (isSpread){
			return displayWidth - (2 * imageWidth * postScale);
		}else{
			return displayWidth - (imageWidth * postScale);
		}
	}

	/*
설명:縦スクロール状態のとき、余白の縦の幅を設定する関数
return:余白の縦の幅
	 */
	public static final float getPortraitMarginHeight(float displayHeight, float imageHeight, float postScale){
		// Not halved, unlike the scroll-area helpers; getPostTranslateY halves it to center the
		// page.
		return displayHeight - (imageHeight * postScale);
	}

	/*
설명:縦スクロール状態のとき、画像の横の移動可能範囲を設定する関数
	 */
	public static final float getPortraitScrollableAreaWidth(float displayWidth, float imageWidth, float postScale){
		return (displayWidth - (imageWidth * postScale)) / 2f;
	}

	/*
설명:縦スクロール状態のとき、画像の縦の移動可能範囲を設定する関数
	 */
	public static final float getPortraitScrollableAreaHeight(float displayHeight, float imageHeight, float postScale){
		return (displayHeight - (imageHeight * postScale)) / 2f;
	}

	/*
	 * 横向き時の横の移動可能範囲を求める関数
	 */	
	public static final float getLandscapeScrollableAreaWidth(float displayWidth, float imageWidth, float postScale, int zoomLevel, boolean isSpread){
		// A spread counts two page widths; the result goes negative when the pages overflow the
		// display.
		if (isSpread){
			return (displayWidth - (imageWidth * 2  * postScale))/2;
		}else{
			return (displayWidth - (imageWidth * postScale))/2;
		}
	}

	/*
	 * 横向き時の縦の移動可能範囲を求める関数
	 */
	public static final float getLandscapeScrollableAreaHeight(float displayHeight, float imageHeight, float postScale){
		return (displayHeight - (imageHeight * postScale)) / 2f;
	}
	
	/*
	 * 現在のMatrixの縮尺にscaleRateを掛けた値がminScale～maxScaleの範囲内かを確かめる関数
	 */
	public static final boolean canChangeScale(Matrix m, float scaleRate, float minScale, float maxScale) {
		// Only the horizontal scale entry is read, and both bounds are inclusive, e.g. scale 2
		// with rate 1.5 gives 3, accepted for range 1 to 3.
		float[] values = new float[9];
		m.getValues(values);

		float nextScale = values[Matrix.MSCALE_X] * scaleRate;

		if(nextScale < minScale || maxScale < nextScale) {
			return false;
		}
		return true;
	}
	
	/**
	 * Same product as canChangeScale, without the range check.
	 */
	public static final float getNextScale(Matrix m, float scaleRate) {
		float[] values = new float[9];
		m.getValues(values);

		float nextScale = values[Matrix.MSCALE_X] * scaleRate;
		return nextScale;
	}
	
	/**
	 * 画面タッチで次の画面へ進む、もしくは前の画面へ戻る場合の、移動後のpageNoを求めます
	 * @param currentPageIndex
	 * @param pageCount
	 * @param course -1のときは移動しない
	 * @return
	 */
	public static final int getNextPageNo(int currentPageIndex, int pageCount, int course, boolean isToRight, boolean isSpread, boolean isPortrait) {
		// Course 1 steps back in left-to-right books and forward in right-to-left ones. Any other
		// value except -1 goes the opposite way, and spreads move two pages.
		if(course == AppConstants.COURSE_NONE) {
			return currentPageIndex;
		}
		int nextPageNo;
		
		if(isToRight) { //LeftToRight
			if(isPortrait || !isSpread) {
				nextPageNo = course == AppConstants.COURSE_LEFT ? currentPageIndex - 1 : currentPageIndex + 1;
			} else {
				nextPageNo = course == AppConstants.COURSE_LEFT ? currentPageIndex - 2 : currentPageIndex + 2;
			}
		} else { //RightToLeft
			if(isPortrait || !isSpread) {
				nextPageNo = course == AppConstants.COURSE_LEFT ? currentPageIndex + 1 : currentPageIndex - 1;
			} else {
				nextPageNo = course == AppConstants.COURSE_LEFT ? currentPageIndex + 2 : currentPageIndex - 2;
			}
		}

		// Results are clamped into 1..pageCount, so page numbers start at 1; e.g. a left-to-right
		// spread at page 5 with pageCount 6 and a course other than COURSE_LEFT gives 7, clamped
		// to 6.
		if (nextPageNo <= 0) nextPageNo = 1;
		else if(nextPageNo > pageCount) nextPageNo = pageCount;
		
		return nextPageNo;
	}
	
	/**
	 * 縮尺がデフォルトのときのPostScaleを求めます
	 * @param bookHeight
	 * @param bookWidth
	 * @param pageSize
	 * @return
	 */
	public static final float getDefaultPostScale(int bookHeight, int bookWidth, int pageSize, DisplayInfo displayInfo, int orientation, boolean isSpread) {
		// With magnification fixed at 1.0, a landscape page without spread is fitted against the
		// full display width.
		float imageH = bookHeight * pageSize;
		float imageW = bookWidth * pageSize;
		float postScale = getPostScale(displayInfo.getWidthPixels(), displayInfo.getHeightPixels(), imageW, imageH, orientation, 1.0f, isSpread); //縮尺がデフォルトなのでmagnification=1.0

		return postScale;
	}
	
	/**
	 * isZoomDefault is true and isSpread false, so every orientation takes the half-leftover-width
	 * branch and the page starts horizontally centered.
	 */
	public static final float getDefaultTransX(int bookWidth, float postScale,int pageSize, DisplayInfo displayInfo, int orientation) {
		float imageW = bookWidth * pageSize;
		float transX = getPostTranslateX(displayInfo.getWidthPixels(), imageW , postScale, orientation, true, false);//isSpreadはfalseとしている。

		return transX;
	}
	
	/**
	 * Likewise half the leftover height, which centers the page vertically.
	 */
	public static final float getDefaultTransY(int bookHeight,float postScale, int pageSize, DisplayInfo displayInfo, int orientation) {
		float imageH = bookHeight  * pageSize;
		float transY = getPostTranslateY(displayInfo.getHeightPixels(), imageH, postScale, orientation, true, false);
		
		return transY;
	}
	
	/**
	 * 横方向の移動可能領域(スクロール可能領域)を求めます
	 */
	public static float getScrollableAreaWidth(DisplayInfo displayInfo, float bookW, Float scale) {
		// Negative when the book is wider than the display; a null scale throws
		// NullPointerException on unboxing.
		float scaledBookW = bookW * scale;
		return displayInfo.getWidthPixels() - scaledBookW;
	}
	
	/**
	 * 縦方向にスクロールできる領域を求めます
	 * @return
	 */
	public static float getScrollableAreaHeight(DisplayInfo displayInfo, float bookH, Float scale) {
		// 縮尺を掛けたbookの高さ
		float scaledBookH = bookH * scale;

		// 画面の高さとの差
		return displayInfo.getHeightPixels() - scaledBookH;
	}	
	
	/**
	 * 本が画面内に収まるようにMatrixの移動量を補正します
	 */
	public static void keepInsideDisplay(Matrix matrix, float verticalBoundary,float horizontalBoundary,
			boolean isImageWidthLargerThanDisplayWidth,
			boolean isImageHeightLargerThanDisplayHeight,
			boolean isMinScale
			) { 
		// An oversized image keeps transX within [horizontalBoundary, 0], the boundary being
		// negative, e.g. boundary -500 moves transX 100 to 0 and -700 to -500.
		if(isImageWidthLargerThanDisplayWidth) { //x方向
			if(MatrixUtil.getTransX(matrix) > 0){
					matrix.postTranslate(-MatrixUtil.getTransX(matrix), 0);
			}
			if(MatrixUtil.getTransX(matrix) < horizontalBoundary){
					matrix.postTranslate(horizontalBoundary - MatrixUtil.getTransX(matrix), 0);	
			}

		} else { //x方向
			// A narrower image keeps transX within [0, horizontalBoundary], the margin beside it.
			if(MatrixUtil.getTransX(matrix) < 0){
					matrix.postTranslate(-MatrixUtil.getTransX(matrix), 0);
			}
			if(horizontalBoundary < MatrixUtil.getTransX(matrix)){
					matrix.postTranslate(horizontalBoundary - MatrixUtil.getTransX(matrix), 0);			
			}
		}

		float marginTop = 0;
		if(isMinScale) {
			marginTop = 0;
		}

		// Same clamping vertically, with verticalBoundary and marginTop as the edges.
		if(isImageHeightLargerThanDisplayHeight) { //y方向
			if(marginTop < MatrixUtil.getTransY(matrix)){
					matrix.postTranslate(0, marginTop - MatrixUtil.getTransY(matrix));
			}
			if(MatrixUtil.getTransY(matrix) < verticalBoundary - marginTop ) {
					matrix.postTranslate(0, verticalBoundary - marginTop - MatrixUtil.getTransY(matrix));
			}

		}else{ //y方向
			if(MatrixUtil.getTransY(matrix) < marginTop){
				matrix.postTranslate(0, marginTop - MatrixUtil.getTransY(matrix));
			}
			if(verticalBoundary - marginTop < MatrixUtil.getTransY(matrix) ) {
				matrix.postTranslate(0, verticalBoundary - marginTop - MatrixUtil.getTransY(matrix));
			}
		}
	}

	public static final boolean isXlargeTablet(float displayWidth, float displayHeight, int orientation) {
		boolean xLargeTablet = false;

		// One hard-coded device name never counts as a tablet; otherwise only width is tested, 600
		// in portrait and 1024 in landscape, so a landscape width of 960 gives false.
		if(!Build.DEVICE.equals("SHI03")) {
			if(orientation == Configuration.ORIENTATION_PORTRAIT) {
				if(displayWidth >= 600) {
					xLargeTablet = true;
				}
			} else {
				if(displayWidth >= 1024) {
					xLargeTablet = true;
				}
			}
		}

		return xLargeTablet;
	}
	
	/**
	 * 縮尺4倍時のタイル数算出
	 */
	public static int[] calculateHDImageCount(Book book){
		// Result is {columns, rows}; zeros mean no tiles.
		int calculatedPartsCount[] = new int[2];

		if (book==null) {
			return calculatedPartsCount;
		}

		// Any empty tile setting returns the zeros; a non-numeric divW or divH makes parseFloat
		// below throw NumberFormatException.
		if 	(book.getZoomhdFolder().equals("") || 
				book.getDivW().equals("")     || 
				book.getDivH().equals("")) 
		{
			return calculatedPartsCount;
		}

		// Page size times 4 over tile size, rounded up, e.g. width 800 with divW 512 gives 3200 /
		// 512 = 6.25, so 7 columns.
		calculatedPartsCount[0] = (int) Math.ceil( (book.getW()*4.0f) / Float.parseFloat(book.getDivW()) );
		calculatedPartsCount[1] = (int) Math.ceil( (book.getH()*4.0f) / Float.parseFloat(book.getDivH()) );

		return calculatedPartsCount;
	}
    
    /**
     * キャッシュなし用に、指定ファイル以外のキャッシュを消去
     * @param storage
     * @param bookId
     */
    public static void deleteCasheFileOfBookFromBookShelfForNoCache(Storage storage, String bookId,int bookCsid) {
            // The external and device locations are both processed, each with the same eight-name
            // list.
            File sdCardCasheDir = new File(storage.getSDCardCacheDir(bookId,bookCsid));
            File bodyCasheDir = new File(storage.getBodyCacheDir(bookId,bookCsid));
            FileUtil.deleteFileDistinctSpecifiedFilesForNoCache(sdCardCasheDir, 
                            new String[]{"cover.png","ibook.xml","ibook_hd.xml","link.xml","pagelink.xml","icontent.xml","pages.xml","filelist.xml"});
            FileUtil.deleteFileDistinctSpecifiedFilesForNoCache(bodyCasheDir, 
                            new String[]{"cover.png","ibook.xml","ibook_hd.xml","link.xml","pagelink.xml","icontent.xml","pages.xml","filelist.xml"});
    }
}
