/*
 * Listener told when a page's embedded movie is ready or fails.
 */
package com.dalvivo.actibook.service.interfaces;

public interface PageEmbedVideoViewListener {
	/**
	 * The movie is ready to play.
	 */
	public void onLoadingComplete();

	/**
	 * The movie could not be played.
	 */
	public void onPlayError();
}
