/*
 * Plays background music for a picture-book viewer as a started service driven by intents: onStart
 * reads "intent_type" and dispatches to play, pause, resume, seek, clear or stop. Tracks come in
 * four kinds (book, page, link, page-link). Book and page tracks loop when they finish. Link and
 * page-link tracks broadcast progress on "com.dalvivo.actibook.updateui" once a second and fall
 * back to the page's music when done. Every track goes through playMusic, which reuses the single
 * MediaPlayer, opens the file and prepares it; the prepared listener seeks to the stored position
 * and starts. currentMusic, isPlaying and isPrepared are shared by all paths, and positions are
 * saved into each BgmInfo before a switch so a track resumes where it left off.
 */
package com.dalvivo.actibook.bgm.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dalvivo.actibook.bgm.entity.BgmInfo;
import com.dalvivo.actibook.bgm.util.BgmIntents;
import com.dalvivo.actibook.util.DebugUtil;
import com.dalvivo.actibook.util.StringUtil;
import com.dalvivo.actibook.viewer.constants.ViewerConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * onBind returns null, so clients control the service only through startService intents.
 */
public class BgmService extends Service {

	private final String TAG = "BGMService" ;
	private MediaPlayer mediaPlayer;

	/**
	 * 绘本背景音乐信息
	 */
	private BgmInfo bookMusicInfo;

	/**
	 * 页面背景音乐信息映射
	 */
	private HashMap<Integer, BgmInfo> pageMusicMap;

	/**
	 * 记录当前播发得音乐
	 */
	private BgmInfo currentMusic;

	/**
	 * 用于标识音乐是不是在播放
	 */
	private boolean isPlaying ;

	/**
	 * Set false just before prepare and true in onPrepared; resume restarts playback only when
	 * this is true, so a failed prepare leaves resume doing nothing.
	 */
	private boolean isPrepared ;

	/**
	 * 显示音乐遥控条
	 */
	private final int SHOW_MUSIC_BAR = 1 ;

	/**
	 * 播放音乐，更新进度条
	 */
	private final int UPDATE_SEEK_BAR_WHEN_PLAYING = 2 ;

	/**
	 * 隐藏音乐遥控条
	 */
	private final int HIDE_MUSIC_BAR = 3 ;

	/**
	 * Stream whose descriptor is the player's current data source; it stays open while that track
	 * plays and is closed before the next one opens and on stop or destroy.
	 */
	private FileInputStream fis ;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();
		currentMusic = new BgmInfo() ;
		pageMusicMap = new HashMap<Integer, BgmInfo>();
		this.bgmHandler =	new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Intent intent = new Intent("com.dalvivo.actibook.updateui");
				switch (msg.what) {
				case SHOW_MUSIC_BAR :
					intent.putExtra("intent_type", BgmIntents.BgmTypes.SHOW_MUSIC_BAR) ;
					intent.putExtra("page_no", currentMusic.getPageNo()) ;
					intent.putExtra("book_id", currentMusic.getBookId()) ;
					BgmService.this.sendBroadcast(intent);
					break;
				// Broadcasts only while a link or page-link track plays, yet reschedules itself
				// every 1000 ms regardless, so the loop runs until removeMessages cancels it.
				case UPDATE_SEEK_BAR_WHEN_PLAYING :
					if (mediaPlayer != null && currentMusic != null && isPlaying
							&&  (currentMusic.getType() == ViewerConstants.LINK_MUSIC_TYPE || currentMusic.getType() == ViewerConstants.PAGE_LINK_MUSIC_TYPE)) {
						int dur = mediaPlayer.getDuration() ;
						int pos = mediaPlayer.getCurrentPosition() ;
						intent.putExtra("intent_type", BgmIntents.BgmTypes.UPDATE_SEEK_BAR_WHEN_PLAYING) ;
						intent.putExtra("duration", dur);
						intent.putExtra("current_position", pos);
						intent.putExtra("book_id", currentMusic.getBookId());
						intent.putExtra("is_playing", true);
						BgmService.this.sendBroadcast(intent);
					}
					this.sendEmptyMessageDelayed(UPDATE_SEEK_BAR_WHEN_PLAYING, 1000) ;
					break;
				case HIDE_MUSIC_BAR :
					intent.putExtra("intent_type", BgmIntents.BgmTypes.HIDE_MUSIC_BAR) ;
					BgmService.this.sendBroadcast(intent);
					break ;
				}
			}
		} ;
	}

	private Handler bgmHandler;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			// Defaults to -1 when the extra is absent.
			int intentType = intent.getIntExtra("intent_type", -1);
			switch (intentType) {
			case BgmIntents.BgmTypes.PLAY_BOOK_OR_PAGE_MUSIC:
				playBookOrPageMusic(intent);
				break ;
			case BgmIntents.BgmTypes.PLAY_PAGELINK_OR_LINK_MUSIC :
				playPagelinkOrLinkMusic(intent);
				break ;
			case BgmIntents.BgmTypes.RESUME :
				resume();
				break ;
			case BgmIntents.BgmTypes.PAUSE :
				pause();
				break ;
			case BgmIntents.BgmTypes.STOP_SERVICE:
				stopService();
				break ;
			case BgmIntents.BgmTypes.SEEK :
				seekTo(intent);
				break ;
			// Drops the tracked state without touching the player; with currentMusic null, pause
			// and resume do nothing, and the next book/page request reloads book music from its
			// intent.
			case BgmIntents.BgmTypes.CLEAR :
				clear(intent);
			}
		}
	}

	private void clear(Intent intent) {
		currentMusic = null;
		bookMusicInfo = null ;
		if (pageMusicMap != null) {
			pageMusicMap.clear();
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * An active link or page-link track is paused and forgotten so page or book music takes over.
	 * Book music is read only from the first intent after start or clear; later "book_music"
	 * extras are ignored.
	 */
	private void playBookOrPageMusic(Intent intent) {
		if (currentMusic != null && (currentMusic.getType() != ViewerConstants.BOOK_MUSIC_TYPE && currentMusic.getType() != ViewerConstants.PAGE_MUSIC_TYPE)) {
			pause();
			currentMusic = null;
		}
		if (bookMusicInfo == null) {
			bookMusicInfo = intent.getParcelableExtra("book_music");
		}
		BgmInfo pageMusicInfo = intent.getParcelableExtra("page_music");
		playPageMusic(pageMusicInfo);
	}

	/**
	 * Saves the position into the BgmInfo object itself, so onPrepared seeks there when that same
	 * object is played again.
	 */
	private void recordCurrentMusicPos() {
		if (currentMusic != null && mediaPlayer != null) {
			currentMusic.setCurrentPosition(mediaPlayer.getCurrentPosition());
		}
	}

	/**
	 * Null page info means book music. Each page caches the first info seen for it, and later
	 * infos for that page are ignored, so the cached instance keeps its saved position.
	 */
	private void playPageMusic(BgmInfo pageMusicInfo) {
		recordCurrentMusicPos();
		if (pageMusicInfo == null) {
			playBookMusic() ;
		} else {
			int pageNo = pageMusicInfo.getPageNo();
			BgmInfo currentPageMusicInfo = pageMusicMap.get(pageNo);
			if (currentPageMusicInfo == null) {
				pageMusicMap.put(pageNo, pageMusicInfo);
				currentPageMusicInfo = pageMusicInfo;
			}
			// Restarts only if another track is current or playback is paused; returning to a page
			// whose music is already playing changes nothing.
			if (currentMusic == null || !currentMusic.isEquals(currentPageMusicInfo) || !isPlaying) {
				String path = currentPageMusicInfo.getPath();
				File file = new File(path);
				if (!file.exists()) {
					playBookMusic();
				} else {
					playMusic(currentPageMusicInfo);
				}
			}
		}
	}

	/**
	 * Skipped when the book track is already current and playing.
	 */
	private void playBookMusic() {
		if (bookMusicInfo != null && (!bookMusicInfo.isEquals(currentMusic) || !isPlaying)) {
			playMusic(bookMusicInfo);
		}
	}


	/**
	 * The listener captures this track: all four kinds seek to its stored position, and the link
	 * kinds also start the progress loop. Any other type starts from the player's position without
	 * seeking.
	 */
	private void setOnPreparedListener(final BgmInfo bgmInfo) {
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				switch (bgmInfo.getType()) {
				case ViewerConstants.BOOK_MUSIC_TYPE :
					mediaPlayer.seekTo(bgmInfo.getCurrentPosition());
					break ;
				case ViewerConstants.PAGE_MUSIC_TYPE :
					mediaPlayer.seekTo(bgmInfo.getCurrentPosition());
					break ;
				case ViewerConstants.LINK_MUSIC_TYPE :
					mediaPlayer.seekTo(bgmInfo.getCurrentPosition());
					bgmHandler.sendEmptyMessage(UPDATE_SEEK_BAR_WHEN_PLAYING) ;
					break ;
				case ViewerConstants.PAGE_LINK_MUSIC_TYPE :
					mediaPlayer.seekTo(bgmInfo.getCurrentPosition());
					bgmHandler.sendEmptyMessage(UPDATE_SEEK_BAR_WHEN_PLAYING) ;
					break ;
				}
				mediaPlayer.start();
				isPlaying = true ;
				isPrepared = true ;
			}
		});
	}

	/**
	 * Book and page tracks replay from 0. Link kinds return to the cached music of their page, or
	 * book music if there is none, then stop the progress loop and hide the bar. After the first
	 * branch, currentMusic is still a book or page track, so the second branch does not also run.
	 */
	private void setOnCompletionListener(final BgmInfo bgmInfo) {
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				DebugUtil.i(TAG, "音乐播放完毕。");
				if (currentMusic != null
						&& (currentMusic.getType() == ViewerConstants.BOOK_MUSIC_TYPE || currentMusic.getType() == ViewerConstants.PAGE_MUSIC_TYPE)) {
					currentMusic.setCurrentPosition(0);
					playMusic(currentMusic) ;
				}
				if (currentMusic != null && (currentMusic.getType() == ViewerConstants.PAGE_LINK_MUSIC_TYPE || currentMusic.getType() == ViewerConstants.LINK_MUSIC_TYPE)) {
					playPageMusic(pageMusicMap.get(bgmInfo.getPageNo()));
					bgmHandler.removeMessages(UPDATE_SEEK_BAR_WHEN_PLAYING);
					bgmHandler.sendEmptyMessage(HIDE_MUSIC_BAR) ;
				}
			}
		});
	}

	/**
	 * Returning true marks the error handled, so MediaPlayer does not go on to call the completion
	 * listener.
	 */
	private void setOnErrorListener() {
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mp.reset();
				mp.release();
				// The next track and the progress loop use the field, so it gets a new player.
				mediaPlayer = new MediaPlayer();
				return true;
			}
		});
	}

	/**
	 * Works only on a paused track that finished preparing; link kinds restart the progress loop
	 * that pause cancelled.
	 */
	private void resume() {
		if (currentMusic != null && mediaPlayer != null && !isPlaying && isPrepared) {
			mediaPlayer.start();
			isPlaying = true ;
			if (currentMusic != null && (currentMusic.getType() == ViewerConstants.PAGE_LINK_MUSIC_TYPE || currentMusic.getType() == ViewerConstants.LINK_MUSIC_TYPE)) {
				bgmHandler.sendEmptyMessage(UPDATE_SEEK_BAR_WHEN_PLAYING);
			}
		}
	}

	private void pause() {
		if (mediaPlayer != null && isPlaying && currentMusic != null) {
			if (currentMusic.getType() == ViewerConstants.PAGE_LINK_MUSIC_TYPE || currentMusic.getType() == ViewerConstants.LINK_MUSIC_TYPE) {
				bgmHandler.removeMessages(UPDATE_SEEK_BAR_WHEN_PLAYING);
			}
			mediaPlayer.pause();
			isPlaying = false;
		}
	}

	/**
	 * A missing "position" extra seeks to 0; only link kinds can be seeked.
	 */
	private void seekTo(Intent intent) {
		int msec = intent.getIntExtra("position", 0);
		if (mediaPlayer != null && currentMusic != null && (currentMusic.getType() == ViewerConstants.PAGE_LINK_MUSIC_TYPE || currentMusic.getType() == ViewerConstants.LINK_MUSIC_TYPE))
			mediaPlayer.seekTo(msec);
	}

	/**
	 * Nulling the player here lets onDestroy, triggered by stopSelf, skip a second release.
	 */
	private void stopService() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fis = null;
		}
		this.stopSelf();
	}

	/**
	 * Cancels any running progress loop before switching; types other than the two link kinds are
	 * ignored.
	 */
	private void playPagelinkOrLinkMusic(Intent intent) {
		BgmInfo bgmInfo = intent.getParcelableExtra("bgminfo");
		bgmHandler.removeMessages(UPDATE_SEEK_BAR_WHEN_PLAYING);
		switch (bgmInfo.getType()) {
		case ViewerConstants.LINK_MUSIC_TYPE :
			playLinkMusic(bgmInfo);
			break ;
		case ViewerConstants.PAGE_LINK_MUSIC_TYPE :
			playPageLinkMusic(bgmInfo);
			break ;
		}
	}

	/**
	 * A missing file falls back to the cached music of the link's page, and from there to book
	 * music.
	 */
	private void playLinkMusic(BgmInfo linkMusicInfo) {
		recordCurrentMusicPos();
		String path = linkMusicInfo.getPath();
		File file = new File(path);
		if (!file.exists()) {
			int pageNo = linkMusicInfo.getPageNo();
			BgmInfo pageMusicInfo = pageMusicMap.get(pageNo);
			playPageMusic(pageMusicInfo);
		} else {
			playMusic(linkMusicInfo);
		}
	}

	/**
	 * Same fallback chain as playLinkMusic: page music for its page, then book music.
	 */
	private void playPageLinkMusic(BgmInfo pageLinkMusic) {
		recordCurrentMusicPos();
		String path = pageLinkMusic.getPath();
		File file = new File(path);
		if (!file.exists()) {
			int pageNo = pageLinkMusic.getPageNo();
			BgmInfo pageMusicInfo = pageMusicMap.get(pageNo);
			playPageMusic(pageMusicInfo);
		} else {
			playMusic(pageLinkMusic);
		}
	}

	/**
	 * Blank paths and missing files leave the current track untouched. pause stops the loop and
	 * clears isPlaying, and reset returns the player to idle so setDataSource is allowed. The old
	 * stream is closed before the new one opens.
	 */
	private void playMusic(BgmInfo bgmInfo) {
		if (bgmInfo == null) {
			return ;
		}
		String path = bgmInfo.getPath();
		if (!StringUtil.isBlank(path)) {
			File file = new File(path);
			if (file.exists()) {
				pause();
				mediaPlayer.reset();
				currentMusic = bgmInfo;
				try {
					if(fis != null) {
						fis.close() ;
						fis = null ;
					}
					fis = new FileInputStream(path) ;
					mediaPlayer.setDataSource(fis.getFD());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Listeners are installed before prepare so the prepared and completion callbacks
				// carry this track.
				setOnPreparedListener(bgmInfo) ;
				setOnCompletionListener(bgmInfo) ;
				setOnErrorListener() ;
				try {
					// Exceptions from setDataSource or prepare are only printed; isPrepared then
					// stays false.
					isPrepared = false ;
					mediaPlayer.prepare() ;
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Cancels the progress loop first so no queued message touches the player after it is
	 * released.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		bgmHandler.removeMessages(UPDATE_SEEK_BAR_WHEN_PLAYING);
		if (mediaPlayer != null) {
			mediaPlayer.release() ;
			mediaPlayer = null ;
		}
		if (bookMusicInfo != null) {
			bookMusicInfo = null ;
		}
		if (pageMusicMap != null) {
			pageMusicMap.clear() ;
			pageMusicMap = null ;
		}
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fis = null ;
		}
	}

}
