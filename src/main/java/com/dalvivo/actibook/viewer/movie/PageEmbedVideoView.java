package com.dalvivo.actibook.viewer.movie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The player of a movie on a page. Unlike VideoView it fills the whole box its parent gives it
 * (the movie's area on the page, or the screen) instead of shrinking to the video's aspect ratio,
 * so it covers the same area as the movie's thumbnail.
 */
public class PageEmbedVideoView extends VideoView {

	public PageEmbedVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
