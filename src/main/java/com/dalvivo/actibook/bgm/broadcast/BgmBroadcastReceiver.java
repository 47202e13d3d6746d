/*
 * Turns background-music UI broadcasts into changes to a shared MediaState and a MusicBar. The
 * "intent_type" extra picks a path: hide the bar and reset the state, open the bar for music
 * types, or update the seek bar with the duration and position. Both setters must be called before
 * a broadcast arrives, because onReceive uses these fields without null checks.
 */
package com.dalvivo.actibook.bgm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvivo.actibook.activity.viewer.MusicBar;
import com.dalvivo.actibook.bgm.util.BgmIntents;
import com.dalvivo.actibook.media.entity.MediaState;
import com.dalvivo.actibook.viewer.constants.ViewerConstants;

public class BgmBroadcastReceiver extends BroadcastReceiver {

	private MusicBar musicBar;
	private MediaState mediaState;

	public void setPageLinkMusicBar(MusicBar musicBar) {
		this.musicBar = musicBar;
	}

	public void setBgmState(MediaState mediaState){
		this.mediaState = mediaState;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if( intent.getAction().equals("com.dalvivo.actibook.updateui") ) {

			String bookId;
			int duration;
			int current_position;

			// A missing extra gives -1, which reaches the default case and returns without
			// touching the state.
			final int intentType = intent.getIntExtra("intent_type", -1);
			bookId = intent.getStringExtra("book_id");

			switch (intentType) {
				case BgmIntents.BgmTypes.HIDE_MUSIC_BAR:
					// reset the state and hide the music bar
					mediaState.reset();
					musicBar.close();
					return;
				case BgmIntents.BgmTypes.UPDATE_SEEK_BAR_WHEN_PLAYING:
					break;
				case BgmIntents.BgmTypes.SHOW_MUSIC_BAR:
					// only link music and page-link music open the music bar
					if(mediaState.getMediaType() != ViewerConstants.PAGE_LINK_MUSIC_TYPE && mediaState.getMediaType() != ViewerConstants.LINK_MUSIC_TYPE) break;
					mediaState.setBookId(bookId);
					mediaState.setMovieClicked(false);

					musicBar.open();
					break;
				default:
					return;
			}

			// Missing extras become 0.
			duration = intent.getIntExtra("duration", 0);
			current_position = intent.getIntExtra("current_position", 0);

			// Stored for every case that reaches here, even when the progress update below is
			// skipped.
			mediaState.setBookId(bookId);
			// Progress is ignored after a movie click, and only link music and page-link music drive the seek
			// bar.
			if (!mediaState.isMovieClicked()
					&& (mediaState.getMediaType() == ViewerConstants.PAGE_LINK_MUSIC_TYPE || mediaState.getMediaType() == ViewerConstants.LINK_MUSIC_TYPE)) {
				mediaState.setDuration(duration);
				mediaState.setCurrentPosition(current_position);
				musicBar.updateSeekBar();
			}
		}
	}

}
