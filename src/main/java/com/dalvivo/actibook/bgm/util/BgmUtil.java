/*
 * Turns each music command into an Intent to BgmService and delivers it with startService. The
 * service is therefore started on first use, and every later call arrives as another start
 * request. createIntent tags each Intent with a command code under BgmIntents.INTENT_TYPE, and any
 * track data rides along as BgmInfo extras. Even stopService goes through startService, leaving
 * the stop to the service itself.
 */
package com.dalvivo.actibook.bgm.util;

import android.content.Context;
import android.content.Intent;

import com.dalvivo.actibook.bgm.entity.BgmInfo;
import com.dalvivo.actibook.bgm.service.BgmService;

/**
 * Sends commands to {@link BgmService}.
 */
public class BgmUtil {

	/**
	 * Plays the page music, or the book music when page is null. The book music is taken only
	 * from the first request after the service starts or is cleared.
	 */
	public static void playBookOrPageMusic(Context context, BgmInfo book, BgmInfo page) {
		// Both extras are added even when page is null, so the service always receives a page
		// extra, possibly holding null.
		context.startService(createIntent(context, BgmIntents.BgmTypes.PLAY_BOOK_OR_PAGE_MUSIC)
				.putExtra(BgmConstants.BOOK_MUSIC, book).putExtra(BgmConstants.PAGE_MUSIC, page));
	}

	/**
	 * Plays the music of a link (type 3) or page link (type 4).
	 */
	public static void playPageLinkOrLinkMusic(Context context, BgmInfo info) {
		context.startService(createIntent(context, BgmIntents.BgmTypes.PLAY_PAGELINK_OR_LINK_MUSIC)
				.putExtra(BgmConstants.BGMINFO, info));
	}

	public static void resume(Context context) {
		context.startService(createIntent(context, BgmIntents.BgmTypes.RESUME));
	}

	public static void pause(Context context) {
		context.startService(createIntent(context, BgmIntents.BgmTypes.PAUSE));
	}

	/**
	 * Seeks the link music to the position in milliseconds.
	 */
	public static void seekTo(Context context, int position) {
		context.startService(createIntent(context, BgmIntents.BgmTypes.SEEK)
				.putExtra(BgmIntents.POSITION, position));
	}

	/**
	 * Forgets the current, book and page music.
	 */
	public static void clear(Context context) {
		context.startService(createIntent(context, BgmIntents.BgmTypes.CLEAR));
	}

	/**
	 * Releases the player and stops the service.
	 */
	public static void stopService(Context context) {
		context.startService(createIntent(context, BgmIntents.BgmTypes.STOP_SERVICE));
	}

	/**
	 * Every command shares this target and key, so the service tells commands apart only by the
	 * int code.
	 */
	private static Intent createIntent(Context context, int type) {
		return new Intent(context, BgmService.class).putExtra(BgmIntents.INTENT_TYPE, type);
	}
}
