/*
 * An ImageView for shelf covers that draws a new bitmap sized to the shelf's cover box, with the
 * marks painted into it. getCoverBox derives that box from ratio strings and the screen width.
 * setImageBitmap scales the source to fit, draws the new mark top-left, the nocache mark top-right
 * and the selection tint, frame and mark, then shows the result.
 */
package com.dalvivo.myapplisample.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import jp.co.gallavo.R;

/**
 * 本棚の表紙ImageView
 * Draws the cover at the shelf's cover size with its marks: "new" while unread, "nocache" for a
 * book that is read online only, and a tint, frame and mark while selected in edit mode.
 */
public class CoverImageView extends ImageView {

	public CoverImageView(Context context) {
		super(context);
	}

	/**
	 * Draws a copy of bmp, so the caller may recycle bmp right after this call.
	 */
	public void setImageBitmap(Bitmap bmp, boolean isReaded, boolean isSelected, boolean isHavingDownloadMode) {
		Rect box = getCoverBox();
		// Fit inside the box while keeping the aspect ratio. Example: box 200×300 and bitmap
		// 400×500 give min(0.5, 0.6) = 0.5, so the cover is 200×250.
		float scale = Math.min((float) box.width() / bmp.getWidth(), (float) box.height() / bmp.getHeight());
		// Clamped to 1 because createBitmap cannot take a zero size.
		int w = Math.max(1, (int) (bmp.getWidth() * scale));
		int h = Math.max(1, (int) (bmp.getHeight() * scale));
		Bitmap cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cover);
		// Bitmap filtering smooths the scaled cover.
		canvas.drawBitmap(bmp, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
		if (!isReaded) {
			drawMark(canvas, R.drawable.new_book, 0, 0, w);
		}
		if (!isHavingDownloadMode) {
			// The left edge is w minus the mark width, so the mark ends at the right edge. For w =
			// 200, the mark spans 120 to 200.
			drawMark(canvas, R.drawable.nocache, w - w * 2 / 5, 0, w);
		}
		if (isSelected) {
			Paint paint = new Paint();
			// A translucent tint (alpha 0x50) over the whole cover, then an opaque frame in the
			// same blue.
			paint.setColor(0x502060FF);
			canvas.drawRect(0, 0, w, h, paint);
			paint.setColor(0xFF2060FF);
			paint.setStyle(Paint.Style.STROKE);
			// The frame is w/25 wide but at least 2: w = 200 gives 8, and w = 40 gives 2.
			paint.setStrokeWidth(Math.max(2, w / 25));
			canvas.drawRect(0, 0, w, h, paint);
			// Placed w/3 from the right and bottom edges, which fits exactly only when the mark is
			// square.
			drawMark(canvas, R.drawable.selected, w - w / 3, h - w / 3, w);
		}
		setImageBitmap(cover);
	}

	/**
	 * Draws a mark 2/5 of the cover wide (1/3 for the selected mark), keeping its aspect ratio.
	 */
	private void drawMark(Canvas canvas, int drawableId, int left, int top, int coverWidth) {
		Drawable mark = getResources().getDrawable(drawableId);
		int markWidth = drawableId == R.drawable.selected ? coverWidth / 3 : coverWidth * 2 / 5;
		// Height follows the drawable's aspect ratio; Math.max keeps a missing intrinsic width
		// from dividing by zero. Example: width 80 and intrinsic size 60×40 give a height of 80 ×
		// 40 / 60 = 53.
		int markHeight = markWidth * mark.getIntrinsicHeight() / Math.max(1, mark.getIntrinsicWidth());
		mark.setBounds(left, top, left + markWidth, top + markHeight);
		mark.draw(canvas);
	}

	/**
	 * The cover size the shelf's ratios give: cell width × image width ratio, cell height × image
	 * height ratio, for the current orientation.
	 */
	private Rect getCoverBox() {
		// Any orientation other than landscape is treated as portrait.
		boolean port = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		float width = getResources().getDisplayMetrics().widthPixels;
		// Cell width = screen width × (1 − 2 × left margin ratio) / columns. Example: 1080 × (1 −
		// 0.1) / 3 = 324.
		float cellWidth = width * (1 - 2 * ratio(port ? R.string.book_shelf_portrait_margin_left_ratio : R.string.book_shelf_landscape_margin_left_ratio))
				/ ratio(port ? R.string.book_shelf_colspan_portrait : R.string.book_shelf_colspan_landscape);
		// Cell height is also derived from the screen width, not the height.
		float cellHeight = width * ratio(port ? R.string.book_shelf_cell_portrait_height_ratio : R.string.book_shelf_cell_landscape_height_ratio);
		return new Rect(0, 0, (int) (cellWidth * ratio(port ? R.string.book_image_portrait_width_ratio : R.string.book_image_landscape_width_ratio)),
				(int) (cellHeight * ratio(port ? R.string.book_image_portrait_hight_ratio : R.string.book_image_landscape_hight_ratio)));
	}

	private float ratio(int stringId) {
		// A ratio string that is not a number throws NumberFormatException.
		return Float.parseFloat(getResources().getString(stringId));
	}
}
