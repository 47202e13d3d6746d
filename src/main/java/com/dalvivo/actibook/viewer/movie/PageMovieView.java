/*
 * Embeds one video in a book page: it inflates a player layout with a video view, play, pause and
 * fullscreen buttons, a seek bar, time labels, a pause mask with thumbnail and a loading layout,
 * and switches between them as playback changes. Callers set the activity, areas view, link, media
 * state and application, then call init before anything else. A tap on the mask or a click on the
 * play button ends in load, which pauses background music and sets the path; the prepared callback
 * then restores position and play state from MediaState. A private Handler drives both the
 * one-second progress loop and the delayed hiding of the controller bar. Three static flags carry
 * fullscreen pause, completion and return-from-fullscreen status and are shared by all instances.
 */
package com.dalvivo.actibook.viewer.movie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvivo.actibook.activity.viewer.BaseViewerActivity;
import com.dalvivo.actibook.application.AppApplication;
import com.dalvivo.actibook.bgm.util.BgmUtil;
import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.entity.PageLink;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.media.entity.MediaState;
import com.dalvivo.actibook.service.asynctask.VideoThumbnailAsyncTask;
import com.dalvivo.actibook.service.asynctask.mgr.HttpDownloadManager;
import com.dalvivo.actibook.service.interfaces.PageEmbedVideoViewListener;
import com.dalvivo.actibook.util.TimeUtil;
import com.dalvivo.actibook.viewer.constants.ViewerConstants;

public class PageMovieView extends AbsoluteLayout {
    /**
     * Base delay of 1000 ms: the progress loop repeats at this interval, and the hide timer after
     * a seek-bar release or a play click uses four times it, 4000 ms.
     */
    private static final int DELAY_MILLSSECONDS = 1000;
    /**
     * Message codes for ProgressHandler: 0 refreshes the seek bar and played time, 1 hides the
     * controller bar.
     */
    private static final int UPDATE_PROGRESS = 0;
    private static final int HIDE_CONTROLER = 1;

    private AppApplication application;
    private BaseViewerActivity activity;
    private MovieAreasView movieAreasView;
    private PageEmbedVideoViewListener mPageEmbedVideoViewListener;
    private FrameLayout mPauseMarkLayout;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates this view, and its messages touch widgets directly.
     */
    private ProgressHandler mProgressHandler = new ProgressHandler();
    private TextView mTotalTimeLabel;
    private LinearLayout mControlerLayout;
    private TextView mPlayedTimeLabel;
    private RelativeLayout mLoadingLayout;
    private RelativeLayout mPlayerLayout;
    private PageLink movieLink;
    private ImageView mVideoThumbnail;
    private SeekBar mSeekBar;
    private PageEmbedVideoView mVideoView;
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    private ImageButton mEnterFullScreenButton;
    private ImageButton mExitFullScreenButton;
    private MediaState mediaState;
    private boolean isDownloaded;
    /**
     * Set by load and cleared by stop; the prepared callback does nothing while it is false, so a
     * preparation that finishes after stop is ignored.
     */
    private boolean isActive;

    /**
     * When true, displayControllerBar does nothing and onSingleTapConfirmed always takes its hide
     * branch.
     */
    private boolean mControllerDisable;
    private ImageView mPauseMaskView;

    /**
     * Static, so every PageMovieView shares it: true when the fullscreen player was paused; the
     * prepared callback reads it and then resets it to false.
     */
    private static boolean mFullScreenVideoViewIsPause;

    /**
     * True while the current touch on the pause mask still counts as a tap.
     */
    protected boolean mIsChildEvent;

    public PageMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageMovieView(Context context) {
        super(context);
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public PageMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置activity
     *
     * @param activity
     */
    public void setActivity(BaseViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * 设置MovieAreasView
     *
     * @param movieAreasView
     */
    public void setMovieAreasView(MovieAreasView movieAreasView) {
        this.movieAreasView = movieAreasView;
    }

    /**
     * 设置PageLink
     *
     * @param movieLink
     */
    public void setMovieLink(PageLink movieLink) {
        this.movieLink = movieLink;
    }

    /**
     * 设置MediaState
     *
     * @param mediaState
     */
    public void setMediaState(MediaState mediaState) {
        this.mediaState = mediaState;
    }

    /**
     * 设置AppApplication
     *
     * @param application
     */
    public void setApplication(AppApplication application) {
        this.application = application;
    }

    /**
     * Must run once after construction and before any method that touches widgets, because the
     * widget fields stay null until initViews fills them, and initListeners needs them.
     */
    public void init() {
        initViews();
        initListeners();
    }

    /**
     * 初始化控件。
     * 播放、暂停、进入全屏/退出全屏按钮。遮罩层。加载中布局。播放器布局。
     * 播放时间。进度条。视频缩略图。
     */
    private void initViews() {
        Context context = getContext();
        // Inflates into this view itself with attachToRoot true, so the lookups below search its
        // new children; layout and ID values are resolved by name at run time through AppInfo.
        View view = LayoutInflater.from(context).inflate(
                AppInfo.getLayoutIdentifier("embed_videos_layout"), this, true);
        mControlerLayout = (LinearLayout) view.findViewById(AppInfo.getIdIdentifier("controler_layout"));
        mVideoView = (PageEmbedVideoView) view.findViewById(AppInfo.getIdIdentifier("videoview"));
        // Keeps the screen on while the video view is on screen.
        mVideoView.setKeepScreenOn(true);

        mPlayButton = (ImageButton) view.findViewById(AppInfo.getIdIdentifier("startButton"));
        mPauseButton = (ImageButton) view.findViewById(AppInfo.getIdIdentifier("pauseButton"));
        mEnterFullScreenButton = (ImageButton) view.findViewById(AppInfo.getIdIdentifier("fullScreenButton"));
        mExitFullScreenButton = (ImageButton) view.findViewById(AppInfo.getIdIdentifier("unFullScreenButton"));
        mPauseMaskView = (ImageView) view.findViewById(AppInfo.getIdIdentifier("pause_mark_view"));

        mLoadingLayout = (RelativeLayout) view.findViewById(AppInfo.getIdIdentifier("loading_layout"));
        mPauseMarkLayout = (FrameLayout) view.findViewById(AppInfo.getIdIdentifier("pause_mark_layout"));
        mPlayerLayout = (RelativeLayout) view.findViewById(AppInfo.getIdIdentifier("player_layout"));

        mTotalTimeLabel = (TextView) view.findViewById(AppInfo.getIdIdentifier("duration"));
        mPlayedTimeLabel = (TextView) view.findViewById(AppInfo.getIdIdentifier("has_played"));

        mVideoThumbnail = (ImageView) view.findViewById(AppInfo.getIdIdentifier("video_thumbnail"));
        mSeekBar = (SeekBar) view.findViewById(AppInfo.getIdIdentifier("video_seekbar"));
    }

    /**
     * 调用各控件的监听。
     * 播放、暂停、进入全屏按钮。点击遮罩层。进度条变化。全屏下的动作
     */
    private void initListeners() {
        // The seek bar listener
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Only user drags act. Progress is in milliseconds because the max is the duration, so
            // it is stored in mediaState, shown on the label and sought. Calls to setProgress from
            // the progress loop pass fromUser false and do not seek.
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                if (fromUser) {
                    mediaState.setCurrentPosition(progress);
                    updatePlayedTime(progress);// 更新当前字符view进度
                    mVideoView.seekTo(progress);// 跳转视频播放位置
                }
            }

            // Holding the thumb cancels the pending hide, so the bar stays visible while dragging.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mProgressHandler.removeMessages(HIDE_CONTROLER);
            }

            // Releasing the thumb reschedules hiding for 4000 ms. No cancel happens first, so this
            // adds one more hide message.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mProgressHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, DELAY_MILLSSECONDS * 4);
            }

        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // isActive is false after stop, which turns a late preparation into a no-op.
                if (isActive) {
                    if (mediaState.getMediaType() != ViewerConstants.PAGE_LINK_VIDEO_TYPE) {
                        // 当前媒体类型不是movie时，隐藏播放中布局，显示遮罩层和播放按钮。
                        displayPauseMaskLayout();
                    } else {
                        // 根据mediaState的播放中的媒体类型，判断是movie
                        int duration = mVideoView.getDuration();
                        // The seek bar range is 0 to duration. For example, a 90000 ms clip gives
                        // max 90000, and progress 45000 puts the thumb halfway.
                        mSeekBar.setMax(duration);
                        mTotalTimeLabel.setText(TimeUtil.getTimeFromMisec(duration));

                        // Resumes from the position saved in mediaState, which is 0 after the
                        // large play tap.
                        int currentPosition = mediaState.getCurrentPosition();
                        mSeekBar.setProgress(currentPosition);
                        mPlayedTimeLabel.setText(TimeUtil.getTimeFromMisec(currentPosition));
                        mVideoView.seekTo(currentPosition);

                        // With a saved playing state, playback starts and the one-second progress
                        // loop begins. Otherwise the player is started and at once paused through
                        // pause(), which also clears the areas view's playing flag and asks the
                        // activity to play page or book music.
                        if (mediaState.isPlaying()) {
                            mVideoView.start();
                            mProgressHandler.sendEmptyMessage(UPDATE_PROGRESS);
                        } else {
                            mVideoView.start();
                            pause();
                        }

                        // Runs after start or pause so that isPlaying and getCurrentPosition
                        // report the new state.
                        updateMediaState();
                        displayControllerBar(AppConstants.SHORT_PALYER_CONTROL_DELAY_TIME);

                        // Extra steps when this preparation follows a fullscreen session, flagged
                        // by the enter-fullscreen click or setIsFullscreen.
                        if (mIsFullScreen) {
                            // Playback completed: the player is paused, the mask is shown and the
                            // fullscreen flags are cleared, then the early return skips the code
                            // below.
                            if (mIsPlayCompleted) {
                                mVideoView.pause();
                                displayPauseMaskLayout();
                                mFullScreenVideoViewIsPause = false;
                                mIsFullScreen = false;
                                mIsPlayCompleted = false;
                                return;
                            }

                            // Seeks again to the stored position. If the fullscreen player was
                            // paused, pausePlayer shows the controls in paused form. If the view
                            // came back from fullscreen and is not playing, the bar is shown again
                            // with the short delay.
                            mVideoView.seekTo(mediaState.getCurrentPosition());
                            if (mFullScreenVideoViewIsPause) {
                                pausePlayer();
                            } else if (!mVideoView.isPlaying() && mIsBackFromFullScreen) {
                                cancelDelayHideControllerBar();
                                displayControllerBar(AppConstants.SHORT_PALYER_CONTROL_DELAY_TIME);
                            }
                        }
                        // Clearing the flags after every video preparation makes the fullscreen
                        // handling run once per return.
                        mIsBackFromFullScreen = false;
                        mFullScreenVideoViewIsPause = false;
                        mIsFullScreen = false;
                    }
                }
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Rewinds the player, clears this link's state and the application's MediaState,
                // and sets the static completion flag checked by the fullscreen branch of the
                // prepared callback.
                mediaPlayer.seekTo(0);
                mediaState.setCurrentPosition(0);
                mediaState.setPlaying(false);
                application.getMediaState().reset();
                if (movieAreasView != null) {
                    movieAreasView.setPageMoviePlaying(false);
                }
                mIsPlayCompleted = true;
                // The progress loop and hide timer are removed before stopPlayback, so no later
                // tick updates the bar from a stopped player.
                cancelAllPostMsg();
                if (mControlerLayout.getVisibility() == View.VISIBLE) {
                    forceHideControllerBar();
                }
                // After stopPlayback the player is prepared again only through load; the view goes
                // back to the mask with the bar reset to zero.
                mVideoView.stopPlayback();
                resetControllerBar();
                mPauseMarkLayout.setVisibility(View.VISIBLE);
                mPauseMarkLayout.bringToFront();
                mPlayerLayout.setVisibility(View.GONE);
                if (activity != null) {
                    activity.playBookOrPageMusic(); // 播放invisible时，也要播放视频后面已经播放的bgm音乐。
                }
            }
        });


        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Only MEDIA_ERROR_UNKNOWN stops the view and notifies the listener, which must
                // have been set through setPageEmbedVideoViewDownloadListener. Other codes do
                // nothing here. Returning true tells MediaPlayer the error was handled, so it does
                // not call the completion listener.
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        stop();
                        mPageEmbedVideoViewListener.onPlayError();
                        break;
                }
                return true;
            }
        });

        mPlayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swaps the buttons at once, restarts the 4000 ms hide timer and marks mediaState
                // as playing before load, so the prepared callback starts playback instead of
                // pausing.
                mPlayButton.setVisibility(View.GONE);
                mPauseButton.setVisibility(View.VISIBLE);
                cancelDelayHideControllerBar();
                sendHideControllerBarMsg(DELAY_MILLSSECONDS * 4);
                mediaState.setPlaying(true);
                load();
            }
        });

        mPauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelDelayHideControllerBar();
                // Acts only while playing. It stores the paused state, position and video type,
                // then pausePlayer shows the bar again with the long delay, since the hide timer
                // was cancelled above.
                if (isPlaying()) {
                    mediaState.setPlaying(false);
                    mediaState.setCurrentPosition(getCurrentPosition());
                    mediaState.setMediaType(ViewerConstants.PAGE_LINK_VIDEO_TYPE);
                    pausePlayer();
                    if (activity != null) {
                        activity.playBookOrPageMusic(); // 播放invisible时，也要播放视频后面已经播放的bgm音乐。
                    }
                }
            }
        });

        mEnterFullScreenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies the flag, position, playing state, path and type into mediaState before
                // pausing, so the fullscreen activity can resume from them. The activity field is
                // used here without a null check.
                mIsFullScreen = true;
                mFullScreenVideoViewIsPause = false;
                mediaState.setCurrentPosition(getCurrentPosition());
                mediaState.setPlaying(isPlaying());
                mediaState.setUrl(movieLink.getPath());
                mediaState.setMediaType(ViewerConstants.PAGE_LINK_VIDEO_TYPE);
                // pause() keeps the player's position but also asks the activity to play page or
                // book music while fullscreen opens.
                pause();
                Intent intent = new Intent(activity, FullScreenVideoViewActivity.class);
                intent.putExtra("movie_link", movieLink);
                activity.startActivityForResult(intent, ViewerConstants.REQUEST_CODE_COMMON);
            }
        });

        // 为遮罩层添加点击事件
        mPauseMaskView.setOnTouchListener(new View.OnTouchListener() {

            // Counts the fingers down in the current gesture; it resets to 1 on each ACTION_DOWN.
            private int mPointerCount; // 当前点下的手指个数
            // 手指按下屏幕的首点
            private PointF mStartPoint = new PointF();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // ACTION_MASK strips the pointer index, so ACTION_POINTER_DOWN matches for any
                // extra finger.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mStartPoint.set(event.getX(), event.getY());
                        mPointerCount = 1;
                        mIsChildEvent = true;
                        break;
                    // A move of 120 px across and 10 px down gives a distance of about 120.4,
                    // which is over 30, and a horizontal offset over 100, so the gesture stops
                    // being a tap. A move of 80 and 80 gives a distance of about 113, but the
                    // horizontal 80 is at most 100, so it stays a tap.
                    case MotionEvent.ACTION_MOVE:
                        float x = event.getX() - mStartPoint.x;
                        float y = event.getY() - mStartPoint.y;
                        float dis = (float) Math.sqrt(x * x + y * y);
                        if (dis > 30) {
                            if (Math.abs(x) > 100) {
                                mIsChildEvent = false;
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // A tap is an up with one finger and no horizontal move over 100 px. It
                        // starts playback and returns true without forwarding the event to the
                        // activity.
                        if (mIsChildEvent && mPointerCount == 1) {
                            mIsChildEvent = false;
                            onClickLargePlayBtn();
                            event.setLocation(event.getRawX(), event.getRawY());
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger makes the gesture multi-touch, so its up never counts as
                        // a tap.
                        mPointerCount++;
                        break;
                }
                // All other events are moved to raw screen coordinates and passed to the activity,
                // so swipes and pinches on the mask still reach the page viewer.
                event.setLocation(event.getRawX(), event.getRawY());
                if (activity != null) {
                    activity.onTouchEvent(event);
                }
                return true;
            }
        });
    }

    /*
     * after user click large play button in delay video, we should close the
     * music bar and stop the currently playing movie first, then show the
     * playing layout and load current video
     */
    private void onClickLargePlayBtn() {
        // Clearing the completion flag stops a later fullscreen preparation from treating this run
        // as finished. Any other page movie is stopped through the areas view before this one
        // starts from position 0.
        mIsPlayCompleted = false;
        mediaState.setMovieClicked(true);
        if (activity != null) {
            activity.closeMusicBar();
        }
        if (movieAreasView != null) {
            movieAreasView.stopCurrentPlayingMovie();
        }

        showPlayingLayout();

        mediaState.setBookId(movieLink.getBookId());
        mediaState.setPageNo(movieLink.getPageNo());
        mediaState.setCurrentPosition(0);
        mediaState.setPlaying(true);
        mediaState.setMediaType(ViewerConstants.PAGE_LINK_VIDEO_TYPE);
        load();
    }

    /**
     * 截取视频缩略图
     *
     * @param videoFilePath 视频的路径
     * @param width         指定输出视频缩略图的宽度
     * @param height        指定输出视频缩略图的高度度
     * @return 指定大小的视频缩略图
     */
    private Bitmap getVideoThumbnail(String videoFilePath, float width, float height) {
        // Takes a MICRO_KIND frame, then extractThumbnail crops and scales it to the target size
        // and recycles the first bitmap. Sizes are truncated, so 120.9 becomes 120.
        Bitmap bitmap = null;
        // 获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Images.Thumbnails.MICRO_KIND);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, (int) width, (int) height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    // 加载视频。
    public void load() {
        // Sets isActive first so the prepared callback acts, pauses background music and registers
        // this view as the areas view's current movie. setVideoPath then starts preparation, which
        // ends in the prepared listener.
        isActive = true;
        BgmUtil.pause(getContext());
        if (movieAreasView != null) {
            movieAreasView.setPageMoviePlaying(true);
            movieAreasView.setCurrentPlayingMovie(this);
        }
        mVideoView.setVideoPath(movieLink.getPath());
    }

    // 将movieLink的信息和当前播放位置、播放状态、媒体类型写入MediaState
    private void updateMediaState() {
        // Copies the link's book, page and x, y, w, h geometry, together with the player's live
        // position and play state, into mediaState.
        mediaState.setBookId(movieLink.getBookId());
        mediaState.setPageNo(movieLink.getPageNo());
        mediaState.setH(movieLink.getH());
        mediaState.setW(movieLink.getW());
        mediaState.setX(movieLink.getX());
        mediaState.setY(movieLink.getY());
        mediaState.setCurrentPosition(getCurrentPosition());
        mediaState.setPlaying(isPlaying());
        mediaState.setMediaType(ViewerConstants.PAGE_LINK_VIDEO_TYPE);
    }

    /**
     * Lighter than pausePlayer: the progress loop and controller bar are left as they are, and the
     * activity is asked to play page or book music.
     */
    public void pause() {
        if (movieAreasView != null) {
            movieAreasView.setPageMoviePlaying(false);
        }

        mVideoView.pause();
        if (activity != null) {
            activity.playBookOrPageMusic(); // 播放invisible时，也要播放视频后面已经播放的bgm音乐。
        }
    }

    // 暂停播放的核心代码。
    public void pausePlayer() {
        // The position is saved only when mediaState holds a video link, so a position stored for
        // another media type is left as it is.
        if (mediaState.getMediaType() == ViewerConstants.PAGE_LINK_VIDEO_TYPE) {
            mediaState.setCurrentPosition(getCurrentPosition());
        }

        if (movieAreasView != null) {
            movieAreasView.setPageMoviePlaying(false);
        }
        cancelUpdateSeekBar();// 暂停播放时取消进度条更新
        mVideoView.pause();
        // Shows the controls with the long delay so the play button is visible after pausing.
        displayControllerBar(AppConstants.LONG_PALYER_CONTROL_DELAY_TIME);
    }

    public void stop() {
        // Clearing isActive makes a later prepared callback a no-op. All handler messages are
        // dropped, which ends the progress loop and any hide timer.
        isActive = false;
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.destroyDrawingCache();
        }
        cancelAllPostMsg();
        displayPauseMaskLayout();
    }

    public void setVideoViewSeekPosition(int movieClickedMsec) {
        if (mVideoView != null) {
            // A position of 0 is sent as 1 ms. Any other value passes through, and the seek bar
            // and label follow it.
            if (movieClickedMsec == 0) {
                movieClickedMsec = 1;
            }
            mVideoView.seekTo(movieClickedMsec);
            updatePlayedTime(movieClickedMsec);
        }
    }

    /**
     * 退出全屏按钮
     */
    public ImageButton getExitFullScreenButton() {
        return mExitFullScreenButton;
    }

    public PageEmbedVideoView getVideoView() {
        return mVideoView;
    }

    public PageLink getMovieLink() {
        return movieLink;
    }

    /**
     * 取消更新进度条
     */
    private void cancelUpdateSeekBar() {
        mProgressHandler.removeMessages(UPDATE_PROGRESS);
    }

    public void cancelAllPostMsg() {
        // A null token removes every message and callback on this handler, both progress ticks and
        // hide timers.
        mProgressHandler.removeCallbacksAndMessages(null);
    }

    // 进度条提供隐藏的显示和隐藏的控制
    private void hideControllerBar() {
        mControlerLayout.setVisibility(View.GONE);
    }

    /**
     * 取消延时隐藏并立即隐藏控制条
     */
    public void forceHideControllerBar() {
        cancelDelayHideControllerBar();
        mControlerLayout.setVisibility(View.GONE);
    }

    /**
     * Syncs the seek bar to the stored position, shows the pause button while playing and the play
     * button otherwise, then replaces any pending hide with one after timeout ms.
     */
    public void displayControllerBar(int timeout) {
        if (!mControllerDisable) {
            mSeekBar.setProgress(mediaState.getCurrentPosition());
            mControlerLayout.setVisibility(View.VISIBLE);
            if (isPlaying()) {
                displayPauseStatusBar();
            } else {
                displayPlayStatusBar();
            }
            cancelDelayHideControllerBar();
            sendHideControllerBarMsg(timeout);
        }
    }

    /**
     * Per-instance fullscreen flag, set by the enter-fullscreen click or setIsFullscreen and
     * cleared by the prepared callback.
     */
    private boolean mIsFullScreen = false;

    /**
     * 全屏
     *
     * @param flag true为全屏,false为横屏非全屏
     */
    public void setIsFullscreen(boolean flag) {
        mIsFullScreen = flag;
    }

    /**
     * 隐藏进入全屏按钮，显示退出全屏按钮
     */

    public void displayExitFullScreenBtn() {
        mEnterFullScreenButton.setVisibility(View.GONE);
        mExitFullScreenButton.setVisibility(View.VISIBLE);
    }

    /**
     * Callers usually cancel first through cancelDelayHideControllerBar, so only the newest
     * timeout applies.
     */
    private void sendHideControllerBarMsg(int timeout) {
        mProgressHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, timeout);
    }

    private void cancelDelayHideControllerBar() {
        mProgressHandler.removeMessages(HIDE_CONTROLER);
    }

    public void setVideoThumbnail(float width, float height) {
        // Builds the thumbnail on the calling thread from the link's local path and shows it at
        // once.
        mVideoThumbnail.setImageBitmap(getVideoThumbnail(movieLink.getPath(), width, height));
        mVideoThumbnail.setVisibility(View.VISIBLE);
    }

    public void setVideoThumbnail(float width, float height, HttpDownloadManager downloadManager,
                                  String key, boolean isDrm) {
        // Builds the thumbnail through a VideoThumbnailAsyncTask that is given the image view, key
        // and DRM flag. setMaxTaskNumber(1) is set on the passed manager before the task is added,
        // and the setting stays on that manager.
        VideoThumbnailAsyncTask videoThumbnailAsyncTask = new VideoThumbnailAsyncTask(movieLink.getPath(),
                (int) width, (int) height, mVideoThumbnail, key, isDrm);
        downloadManager.setMaxTaskNumber(1);
        downloadManager.addTask(videoThumbnailAsyncTask);
    }

    /***
     * 显示遮罩层和缩略图，隐藏播放中布局和加载中布局，并隐藏、重置控制条。
     */
    public void displayPauseMaskLayout() {
        // bringToFront puts the mask above the player and loading layouts within this view.
        mPauseMarkLayout.setVisibility(View.VISIBLE);
        mPauseMarkLayout.bringToFront();

        mVideoThumbnail.setVisibility(View.VISIBLE);
        mPlayerLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);

        forceHideControllerBar();
        // Hides the bar and cancels its timer, then zeroes the seek bar and time label for the
        // next playback.
        resetControllerBar();
    }

    /**
     * 显示加载中布局。
     */
    public void showLoadingLayout() {
        // Shows only the loading layout, raised above the others; the player and mask are hidden.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.bringToFront();
        mPlayerLayout.setVisibility(View.GONE);
        mPauseMarkLayout.setVisibility(View.GONE);
    }

    /**
     * 显示播放中布局。
     */
    public void showPlayingLayout() {
        // Hides the loading layout, mask and play button and raises the player with the pause
        // button, so a click on the mask shows the player before load finishes.
        mLoadingLayout.setVisibility(View.GONE);
        mPauseMarkLayout.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.GONE);
        mPlayerLayout.setVisibility(View.VISIBLE);
        mPlayerLayout.bringToFront();
        mVideoView.setVisibility(View.VISIBLE);
        mPauseButton.setVisibility(View.VISIBLE);

    }

    public void setControllerBarDisable(boolean flag) {
        mControllerDisable = flag;
    }

    /**
     * Setter and getter for the static fullscreen-pause flag, so the value is the same for every
     * instance.
     */
    public void setVideoViewStatu(boolean statu) {
        mFullScreenVideoViewIsPause = statu;
    }

    public boolean getVideoViewStatu() {
        return mFullScreenVideoViewIsPause;
    }

    /**
     * Static; set on completion and cleared by the large play tap or by the fullscreen branch of
     * the prepared callback.
     */
    private static boolean mIsPlayCompleted;

    /**
     * Static; set through setIsBackFromFullScreen and cleared after each video preparation.
     */
    private static boolean mIsBackFromFullScreen;

    private void displayPauseStatusBar() {
        mPauseButton.setVisibility(View.VISIBLE);
        mPlayButton.setVisibility(View.GONE);
    }

    private void displayPlayStatusBar() {
        mPlayButton.setVisibility(View.VISIBLE);
        mPauseButton.setVisibility(View.GONE);
    }

    /**
     * 更新播放时间和进度条
     *
     * @param currentMillSeconds 当前播放时间
     */
    public void updatePlayedTime(int currentMillSeconds) {
        // Resets the max to the current duration on each call, so the seek bar and label stay in
        // milliseconds even if duration was not known earlier.
        mSeekBar.setMax(mVideoView.getDuration());
        mSeekBar.setProgress(currentMillSeconds);
        mPlayedTimeLabel.setText(TimeUtil.getTimeFromMisec(currentMillSeconds));
    }

    /**
     * Acts only once the video view exists; formatting three zeros with %02d gives "00:00:00".
     */
    private void resetControllerBar() {
        if (mVideoView != null) {
            if (mSeekBar != null) {
                mSeekBar.setProgress(0);
            }
            if (mPlayedTimeLabel != null) {
                mPlayedTimeLabel.setText(String.format("%02d:%02d:%02d", 0, 0, 0));
            }
        }
    }

    public ImageView getPauseMaskView() {
        return mPauseMaskView;
    }

    public void setPauseMaskScaleType(ImageView.ScaleType scaleType) {
        if (mPauseMaskView != null) {
            mPauseMaskView.setScaleType(scaleType);
        }
    }

    public void setIsBackFromFullScreen(boolean flag) {
        mIsBackFromFullScreen = flag;
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    public void setPageEmbedVideoViewDownloadListener(PageEmbedVideoViewListener listener) {
        mPageEmbedVideoViewListener = listener;
    }

    public RelativeLayout getPlayerLayout() {
        return mPlayerLayout;
    }

    /**
     * Toggles the bar: it is shown with the long delay when it is hidden or invisible and enabled;
     * in every other case, including when disabled, it is hidden and its timer is cancelled.
     */
    public void onSingleTapConfirmed() {
        if (!mControllerDisable
                && (mControlerLayout.getVisibility() == View.GONE || mControlerLayout.getVisibility() == View.INVISIBLE)) {
            displayControllerBar(AppConstants.LONG_PALYER_CONTROL_DELAY_TIME);
        } else {
            forceHideControllerBar();
        }
    }

    public void seekTo(int currentPosition) {
        mVideoView.seekTo(currentPosition);
    }

    public boolean isPlaying() {
        // Returns false instead of failing before init has created the video view.
        return mVideoView != null && mVideoView.isPlaying();
    }

    public int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    public void stopPlayback() {
        mVideoView.stopPlayback();
    }

    public boolean isAutoPlay() {
        // Reads the auto flag from the link, so setMovieLink must have been called.
        return movieLink.isAuto();
    }

    private class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    // Each tick reads the position, updates the bar and label, and posts the next
                    // tick 1000 ms later, so the loop runs until pausePlayer, stop or completion
                    // removes UPDATE_PROGRESS.
                    int currentMillSeconds = mVideoView.getCurrentPosition();
                    updatePlayedTime(currentMillSeconds);

                    if (mVideoView != null) {
                        this.sendEmptyMessageDelayed(UPDATE_PROGRESS, DELAY_MILLSSECONDS);
                    } else {
                        this.removeMessages(UPDATE_PROGRESS);
                    }
                    break;
                case HIDE_CONTROLER:
                    // Fired by the delayed HIDE_CONTROLER message, unless
                    // cancelDelayHideControllerBar or cancelAllPostMsg removed it first.
                    hideControllerBar();
                    break;
                default:
                    break;
            }
        }

    }

}
