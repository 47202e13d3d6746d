/*
 * Shows a collapsible control bar for linked music, with a play/pause button, a seek bar, current
 * and total time labels, and a close button. It inflates its own layout once XML inflation
 * finishes, then reads and writes a shared MediaState set through setBgmState. The play and close
 * handlers call back into the activity given to setActivity to resume the book or page background
 * music. Actual playback goes through BgmUtil, while the controls are refreshed only when a caller
 * invokes updateSeekBar.
 */
package com.dalvivo.actibook.activity.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvivo.actibook.bgm.entity.BgmInfo;
import com.dalvivo.actibook.bgm.util.BgmUtil;
import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.media.entity.MediaState;
import com.dalvivo.actibook.util.DeviceUtil;
import com.dalvivo.actibook.util.TimeUtil;

@SuppressLint("HandlerLeak")
public class MusicBar extends RelativeLayout {

	private ImageButton mCloseBar;
	private ImageButton mPlayBtn;
	private TextView mCurrentTime;
	private SeekBar mSeekBar;
	private TextView mDurationTime;

	private MediaState mediaState;
	private Context context;
	private BaseViewerActivity activity;

	/**
	 * True between the start and the end of a seek bar touch; updateSeekBar reads it so periodic
	 * refreshes do not move the thumb under the user's finger, and callers can read it through
	 * isDragSeekBar().
	 */
	private boolean isDragSeekBar;
	
	public MusicBar(Context context) {
		super(context);
	}

	public MusicBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MusicBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		context = this.getContext();
		// The layout is inflated with this bar as its root, so the findViewById calls in initViews
		// resolve among its own children; ids and drawables are looked up by name through AppInfo.
		LayoutInflater.from(context).inflate(AppInfo.getIdentifier("music_bar", "layout"), this);
		initViews();
		initListeners();
	}

	private void initViews() {
		mPlayBtn = (ImageButton) this.findViewById(AppInfo.getIdIdentifier("mPlayButton"));
		mCurrentTime = (TextView) this.findViewById(AppInfo.getIdIdentifier("mCurrentTime"));
		mSeekBar = (SeekBar) this.findViewById(AppInfo.getIdIdentifier("mSeekBar"));
		mDurationTime = (TextView)findViewById(AppInfo.getIdIdentifier("mDurationTime"));
		mCloseBar = (ImageButton) this.findViewById(AppInfo.getIdIdentifier("close_link_bar"));
		// The bar starts with the pause icon, as if music were already playing, until
		// updateSeekBar or a click sets the real icon.
		mPlayBtn.setBackgroundResource(AppInfo.getDrawableIdentifier("btn_video_pause_style"));
	}

	private void initListeners() {
		mPlayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setBgmState must have been called before any click, because mediaState is used
				// here without a null check.
				if (mediaState.isPlaying()) {
					mediaState.setPlaying(false);   //设置再次播放时的播放状态
					// The seek bar progress is stored as the resume position before pausing;
					// play() later reads the seek bar progress again rather than this stored
					// value.
					mediaState.setCurrentPosition(mSeekBar.getProgress());
					mPlayBtn.setBackgroundResource(AppInfo.getDrawableIdentifier("btn_video_play_style"));
					pause();
					activity.playBookOrPageMusic();   //重新播放绘本或绘本页背景音乐
				} else {
					mediaState.setPlaying(true);
					mPlayBtn.setBackgroundResource(AppInfo.getDrawableIdentifier("btn_video_pause_style"));
					play();
				}
			}
		});

		mCloseBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
				// Closing also resets the shared state and pauses the linked music before the
				// background music is resumed.
				onDestroy();   //销毁组件资源及停止播放链接音乐
				activity.playBookOrPageMusic();   //重新播放绘本或绘本页背景音乐
			}
		});

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isDragSeekBar = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isDragSeekBar = false;
				// Playback seeks only once the finger lifts, using the progress in the same
				// millisecond units that updateSeekBar gives the max from the duration.
				BgmUtil.seekTo(context, seekBar.getProgress());
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags update the time label here; programmatic progress changes from
				// updateSeekBar set the label through updateCurrentTime instead.
				if (fromUser) {
					seekBar.setProgress(progress);
					mCurrentTime.setText(TimeUtil.millisToDate(progress));
				}
			}
		});
	}

	/**
	 * 设置组件宽度
	 */
	public void setWidth() {
		//设备类型为2时才修改宽度
		if (DeviceUtil.getDeviceType(context) == AppConstants.PAD) {
			setMargin();
		}
	}
	
	private void setMargin() {
		// The cast needs the parent to supply RelativeLayout.LayoutParams; if the bar has no
		// layout params yet, nothing changes.
		LayoutParams params = (LayoutParams) this.getLayoutParams();
		if (null != params) {
			int width = DeviceUtil.getWidth(context);
			int height = DeviceUtil.getHeight(context);
			// The width becomes the shorter screen side, so on a 1920 by 1200 screen the bar is
			// 1200 pixels wide in either orientation.
			if (width > height) {
				params.width = height;
			} else {
				params.width = width;
			}
			this.setLayoutParams(params);
		}
	}
	
	/**
	 * 设置音乐播放属性状态
	 * @param mediaState 音乐状态
	 */
	public void setBgmState(MediaState mediaState) {
		this.mediaState = mediaState;
	}

	public boolean isDragSeekBar() {
		return isDragSeekBar;
	}

	public void pause() {
		BgmUtil.pause(context);
	}

	public void play() {
		// A fresh BgmInfo is built from the shared state on each play, starting at the current
		// seek bar progress.
		BgmInfo bgmInfo=new BgmInfo();
		bgmInfo.setBookId(mediaState.getBookId());
		bgmInfo.setPageNo(mediaState.getPageNo());
		bgmInfo.setPath(mediaState.getPath());
		bgmInfo.setType(mediaState.getMediaType());
		bgmInfo.setCurrentPosition(mSeekBar.getProgress());
		BgmUtil.playPageLinkOrLinkMusic(context,bgmInfo);   //播放音乐
	}

	public void close() {
		if (this.getVisibility() == View.VISIBLE) {
			// The cast assumes the zoom_out resource has a set at its root; the animation is
			// attached before hiding so it plays while the bar goes away, and the listener clears
			// it when it ends.
			final AnimationSet animationSet = (AnimationSet) AnimationUtils
					.loadAnimation(context, AppInfo.getAnimIdentifier("zoom_out"));
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) { }
				@Override
				public void onAnimationRepeat(Animation animation) { }
				@Override
				public void onAnimationEnd(Animation animation) {
					MusicBar.this.clearAnimation();
				}
			});
			this.setAnimation(animationSet);
			this.setVisibility(View.GONE);
		}
	}

	public void open() {
		// The visibility check keeps repeated open calls from replaying the zoom_enter animation
		// on a bar that is already shown.
		if (this.getVisibility() != View.VISIBLE) {
			this.setVisibility(View.VISIBLE);
			final AnimationSet animationSet = (AnimationSet) AnimationUtils
					.loadAnimation(context, AppInfo.getAnimIdentifier("zoom_enter"));
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) { }
				@Override
				public void onAnimationRepeat(Animation animation) { }
				@Override
				public void onAnimationEnd(Animation animation) {
					MusicBar.this.clearAnimation();
				}
			});
			this.setAnimation(animationSet);
		}
	}

	public void show(){
		// Unlike open and close, show and hide switch visibility with no animation.
		setVisibility(View.VISIBLE);
	}

	public void hide(){
		setVisibility(View.GONE);
	}

	public void updateSeekBar() {
		if(mediaState!=null){
			if (mediaState.isPlaying()) {
				mPlayBtn.setBackgroundResource(AppInfo.getDrawableIdentifier("btn_video_pause_style"));
			} else {
				mPlayBtn.setBackgroundResource(AppInfo.getDrawableIdentifier("btn_video_play_style"));
			}
			// The duration is in milliseconds and drives both the total time label and the seek
			// bar maximum.
			int duration=mediaState.getDuration();
			mDurationTime.setText(TimeUtil.millisToDate(duration));
			if (!isDragSeekBar) {
				// The max is set before the progress so the new position is not clamped to the
				// previous track's length; both, and the time label, are skipped while the user
				// drags.
				mSeekBar.setMax(duration);
				mSeekBar.setProgress(updateCurrentTime());
			}
		}
	}

	//设置播放时间
	private int updateCurrentTime(){
		int curPosition=mediaState.getCurrentPosition();
		mCurrentTime.setText(TimeUtil.millisToDate(curPosition));
		return curPosition;
	}

	public void setActivity(BaseViewerActivity activity) {
		this.activity = activity;
	}

	public void onPause(){
		// Only the icon changes here; neither the playback nor the shared state is touched.
		mPlayBtn.setBackgroundResource(AppInfo.getDrawableIdentifier("btn_video_play_style"));
	}

	public void onDestroy(){
		// Without a state, the reset is skipped but playback is still paused.
		if(mediaState!=null){
			mediaState.reset();
		}
		BgmUtil.pause(context);
	}
}
