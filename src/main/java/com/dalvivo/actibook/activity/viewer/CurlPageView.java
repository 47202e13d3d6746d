/*
 * Draws one frame of a page curl over two other views: the page beneath, a shadow along the fold,
 * the part of the current page not yet lifted, and the back of the lifted flap mirrored over the
 * fold. setTurn stores the turn and the two views and invalidates. onDraw rebuilds the whole
 * geometry from mTurn each time, so nothing carries between frames. The page rectangle is the
 * current page's drawable mapped through its image matrix, so the curl follows a zoomed or offset
 * page.
 */
package com.dalvivo.actibook.activity.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The rich viewer's turner_view: draws a page curling over. The page's bottom corner at the edge
 * the turn starts at is lifted, and the page folds along a line that moves across it to the other
 * edge. The back of the fold is a plain light area, the page beneath shows where the page has
 * lifted, with a soft shadow along the fold.
 */
public class CurlPageView extends View {
	private static final int BACK_COLOUR = 0xFFF2F0EB;
	private static final int SHADOW_COLOUR = 0x80000000;

	/** share of the turn done, from 0 to 1; negative while the page turns to the left */
	private float mTurn;
	private BaseImageView mPage;
	private View mUnderPage;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CurlPageView(Context context) {
		super(context);
	}

	public CurlPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows page turned by turn, a share from -1 to 1, with underPage beneath. Both views stand
	 * where this one does, and are drawn as they are laid out, not scrolled.
	 */
	public void setTurn(float turn, BaseImageView page, View underPage) {
		// The sign of turn picks the edge the turn starts at, and its size how far the fold has
		// gone.
		mTurn = Math.max(-1, Math.min(1, turn));
		mPage = page;
		mUnderPage = underPage;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A zero turn or no page draws nothing.
		if (mTurn == 0 || mPage == null) {
			return;
		}
		float w = getWidth();
		float h = getHeight();
		// Without a drawable the whole view stands for the page.
		RectF page = new RectF(0, 0, w, h);
		if (mPage.getDrawable() != null) {
			page.set(0, 0, mPage.getDrawable().getIntrinsicWidth(), mPage.getDrawable().getIntrinsicHeight());
			mPage.getImageMatrix().mapRect(page);
		}
		float turn = Math.abs(mTurn);
		// The corner (cornerX, page.bottom) is lifted to (x, y): along the bottom, a page width
		// past the other edge at the end, and raised in between so that the fold runs slantwise.
		float cornerX = mTurn < 0 ? page.right : page.left;
		// For a page 1000 wide and 1600 high at the origin, turn 0.5 from the left moves the
		// corner to x = 1000 and raises it by 1600 / 4 × sin(π/2) = 400, to y = 1200. At turn 1 it
		// reaches x = 2000 and y = 1600, so the fold stands upright at x = 1000, the far edge.
		float x = cornerX + (mTurn < 0 ? -2 : 2) * turn * page.width();
		float y = page.bottom - page.height() / 4 * (float) Math.sin(Math.PI * turn);
		// The fold is the line halfway between the corner and where it is lifted to: (mx, my) is on
		// it, (nx, ny) is its normal towards the corner.
		float length = (float) Math.hypot(cornerX - x, page.bottom - y);
		float nx = (cornerX - x) / length;
		float ny = (page.bottom - y) / length;
		float mx = (cornerX + x) / 2;
		float my = (page.bottom + y) / 2;
		// The half-plane on the corner's side is the lifted part; size 2(w + h) makes the quad
		// reach well past the view, so it covers everything on that side.
		Path lifted = halfPlane(mx, my, nx, ny, 2 * (w + h));

		// Black fills whatever neither page covers, then the under page is drawn over it.
		canvas.drawColor(Color.BLACK);
		if (mUnderPage != null) {
			mUnderPage.draw(canvas);
		}
		float shadow = Math.min(w, h) / 8;
		// The shadow starts at the fold and fades to transparent over an eighth of the view's
		// shorter side, towards the corner; it is clipped to the lifted half, so it falls only on
		// the page beneath.
		mPaint.setShader(new LinearGradient(mx, my, mx + nx * shadow, my + ny * shadow, SHADOW_COLOUR,
				Color.TRANSPARENT, Shader.TileMode.CLAMP));
		canvas.save();
		canvas.clipPath(lifted);
		canvas.drawPaint(mPaint);
		canvas.restore();
		mPaint.setShader(null);

		// On the side that is not lifted, black and then the current page cover the under page.
		canvas.save();
		canvas.clipPath(halfPlane(mx, my, -nx, -ny, 2 * (w + h)));
		canvas.drawColor(Color.BLACK);
		mPage.draw(canvas);
		canvas.restore();

		// The lifted part of the page, mirrored over the fold.
		float distance = 2 * (mx * nx + my * ny);
		// This is reflection over the fold line n·p = n·m: the linear part is I − 2nnᵀ and the
		// translation is 2(n·m)n. The part of the page rectangle beyond the fold is drawn
		// reflected across it, as the flap's back lying over the page.
		Matrix mirror = new Matrix();
		mirror.setValues(new float[] { 1 - 2 * nx * nx, -2 * nx * ny, distance * nx, -2 * nx * ny, 1 - 2 * ny * ny,
				distance * ny, 0, 0, 1 });
		canvas.save();
		canvas.concat(mirror);
		canvas.clipPath(lifted);
		mPaint.setColor(BACK_COLOUR);
		canvas.drawRect(page, mPaint);
		canvas.restore();
	}

	/**
	 * The side of the line through (x, y) that the normal (nx, ny) points to, as far as size.
	 */
	private static Path halfPlane(float x, float y, float nx, float ny, float size) {
		Path path = new Path();
		// A quad with one side 2·size long along the line through (x, y), in direction (ny, −nx),
		// stretched size along the normal.
		path.moveTo(x + ny * size, y - nx * size);
		path.lineTo(x - ny * size, y + nx * size);
		path.lineTo(x - ny * size + nx * size, y + nx * size + ny * size);
		path.lineTo(x + ny * size + nx * size, y - nx * size + ny * size);
		path.close();
		return path;
	}
}
