/*
 * Plays a page's embedded video file and returns to the viewer with a result that says which page
 * to show next. onCreate reads the book, the page and the layout flags from the intent. It checks
 * the file length against the size stored for the page and rejects empty files, then starts
 * playback through vv. Completion, a horizontal flick or the back key finish with
 * RESULT_RETURN_FROM_VIDEO_PLAYER, while size mismatches and player errors finish with
 * RESULT_VIDEO_PLAYER_MEDIA_ERROR_OCCURRED. Every exit path stops vv, sets it to null and clears
 * BaseViewerActivity.mIsVideoPlay.
 */
package com.dalvivo.actibook.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalvivo.actibook.activity.viewer.BaseViewerActivity;
import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.entity.Page;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.model.PageModel;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.ViewerUtil;
import com.dalvivo.actibook.viewer.constants.ViewerConstants;
import com.dalvivo.actibook.viewer.movie.PageEmbedVideoView;

import java.io.File;

/**
 * VideoPlayerActivity
 *
 */
public class VideoPlayerActivity extends ActiBookBaseActivity {
    public static Activity instance = null;
    private PageEmbedVideoView vv;
    private float lastTouchX;
    private float currentX;
    /**
     * The page number, page count and direction flags come from the intent and feed getNextPageNo.
     */
    int mPageNo;
    int mPageCount;
    boolean mIsToRight;
    boolean mIsSpread;
    public static Activity getInstance() {
        return instance;
    }

    public static void setInstance(Activity instance) {
        VideoPlayerActivity.instance = instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppInfo.getLayoutIdentifier("video_player"));
        instance = this;

        Intent intent = getIntent();
        String videoFilePath = intent.getStringExtra("video_file_path");
        String mBookId = intent.getStringExtra("book_id");
        // Missing extras default to page 0, a total of 0 and false flags.
        mPageNo = intent.getIntExtra("page_no", 0);
        mPageCount = intent.getIntExtra("total", 0);
        mIsToRight = intent.getBooleanExtra("is_to_right", false);
        mIsSpread = intent.getBooleanExtra("is_spread", false);

        vv = (PageEmbedVideoView) findViewById(AppInfo.getIdIdentifier("video"));
        // 置換文字列の正規化。
        videoFilePath = FileCache.replaceSystemFileName(videoFilePath);

        //ページInfoの取得
        PageModel pageModel = PageModel.getInstance(this);
        // The page is read before the model is closed and is expected to be non-null.
        Page page = pageModel.getPage(mBookId, mPageNo);
        pageModel.close();
        // The check is skipped when no size is recorded or it is "0"; a recorded "1048576" against
        // a 1048000-byte file ends with the media error, and a non-numeric size makes parseLong
        // throw.
        if(page.getMovieSize() != null && !page.getMovieSize().equals("0")){
            if(new File(videoFilePath).length() != Long.parseLong(page.getMovieSize())){
                //動画のファイルサイズが正しくないここで、ビューワーに戻る
            	transitionToViewerAndNotifyMediaError();
            	return;
            }
        }

        //指定されたファイルのサイズを確認
        if(new File(videoFilePath).length() == 0){
        	//動画のファイルサイズが「0」ここで、ビューワーに戻る
        	transitionToViewerAndNotifyMediaError();
        	// File.length also returns 0 for a missing file, so a wrong path ends here too.
        	return;
        }

        vv.setOnTouchListener(new FlickTouchListener());
        vv.requestFocus();
        // A failure to set the path is only printed, and the activity stays open.
        try{
            vv.setVideoPath(videoFilePath);
        } catch(Exception e) {
            e.printStackTrace();
        }
        vv.requestFocusFromTouch();
        vv.setKeepScreenOn(true);

        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    		@Override
    		public void onCompletion(MediaPlayer mp) {
    			// Completion returns to the same page (index is mPageNo) with no course, unlike
    			// the back key, which goes through getNextPageNo.
    			if(vv != null){
	                vv.stopPlayback();
	                vv = null;
    			}
                Intent intent = new Intent();
                intent.putExtra("pre_page_no", mPageNo);
                intent.putExtra("index", mPageNo);
    			intent.putExtra("course", AppConstants.COURSE_NONE);
    			setResult(ViewerConstants.RESULT_RETURN_FROM_VIDEO_PLAYER, intent);
    			BaseViewerActivity.mIsVideoPlay = false;
    			finish();
    		}
    	});

        vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Every error code takes the same exit, and returning true marks the error as
				// handled, so the completion listener does not run as well.
				switch(what){
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					//メディアサーバ障害
					transitionToViewerAndNotifyMediaError();
					break;

				case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
					//無効な形式
					transitionToViewerAndNotifyMediaError();
					break;

				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					//不明なエラー
				default:
					transitionToViewerAndNotifyMediaError();
					break;
				}
				return true;
			}
		});
    }

    /** (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
    @Override
    protected void onStart() {
    	EasyTracker.getInstance(this).activityStart(this);
    	super.onStart();
    }

    /**
     * (non-Javadoc)
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Playback starts or resumes here; vv is null after any exit path, so a finishing activity
        // does not restart it.
        if(vv != null){
        	vv.start();
        }
    }

    /**
     * (non-Javadoc)
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	if(vv != null){
    		vv.pause();
    	}
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * 終了
     */
    @Override
	public void finish () {
		super.finish();
	}

    /**
     * (non-Javadoc)
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This stops playback only if no exit path has already stopped it and cleared vv.
        if(vv != null){
        	vv.stopPlayback();
        }
    }

    /**
     * ページを移動して、ムービーを終了
     *
     * @param cource
     */
    private void transitionToViewer(int cource) {
    	if(vv != null){
    		vv.stopPlayback();
    		vv = null;
    	}
    	Intent intent = new Intent();
    	intent.putExtra("pre_page_no", mPageNo);
    	// Left and right flicks and the neutral case each store the page from getNextPageNo
    	// together with the matching course.
    	if(cource == AppConstants.COURSE_LEFT){
    		int nextPageNo = getNextPageNo(AppConstants.COURSE_LEFT);
			intent.putExtra("index", nextPageNo);
			intent.putExtra("course", AppConstants.COURSE_LEFT);
    	}else if(cource == AppConstants.COURSE_RIGHT){
    		int nextPageNo = getNextPageNo(AppConstants.COURSE_RIGHT);
    		intent.putExtra("index", nextPageNo);
    		intent.putExtra("course", AppConstants.COURSE_RIGHT);
    	} else {
    		int nextPageNo = getNextPageNo(AppConstants.COURSE_NONE);
    		intent.putExtra("index", nextPageNo);
			intent.putExtra("course", AppConstants.COURSE_NONE);
    	}
    	setResult(ViewerConstants.RESULT_RETURN_FROM_VIDEO_PLAYER, intent);
		BaseViewerActivity.mIsVideoPlay = false;
    	finish();
    }


    /**
     * ビューワーに戻ってメディアエラー
     */
    private void transitionToViewerAndNotifyMediaError(){
    	if(vv != null){
    		vv.stopPlayback();
    		vv = null;
    	}
    	Intent intent = new Intent();
    	// The error result carries the page number under "video_page_no" instead of "index" and
    	// "course".
    	intent.putExtra("video_page_no", mPageNo);
    	setResult(ViewerConstants.RESULT_VIDEO_PLAYER_MEDIA_ERROR_OCCURRED, intent);
		BaseViewerActivity.mIsVideoPlay = false;
    	finish();
    }

    private class FlickTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_DOWN records the start x and ACTION_UP compares it with the end x; from 200
			// to 150 the distance is 50, which is at least 10, so it counts as a left flick, while
			// moves under 10 px are ignored.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchX = event.getX();
				break;

			case MotionEvent.ACTION_UP:
				currentX = event.getX();
				float FLICK_DIST = 10;
				if(!(Math.abs(lastTouchX - currentX) < FLICK_DIST)){
					//右へフリック
					if(lastTouchX < currentX){
						transitionToViewer(AppConstants.COURSE_RIGHT);
					}
					//左へフリック
					if(lastTouchX > currentX){
						transitionToViewer(AppConstants.COURSE_LEFT);
					}
				}
				break;
			}
			// Returning true consumes every touch event on vv.
			return true;
		}
    }
    /**
     * 次のページ番号を返す
     * @return
     */
    private int getNextPageNo(int cource){
    	// Page order depends on reading direction, spread mode and the current orientation, all
    	// passed to ViewerUtil.
    	return ViewerUtil.getNextPageNo(mPageNo, mPageCount, cource, mIsToRight, mIsSpread, isPortrait());
    }

    /**
     * 画面のOrientation(縦横)を返す
     */
    final int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * 縦かどうか
     * @return
     */
    final Boolean isPortrait() {
        return (getOrientation() == Configuration.ORIENTATION_PORTRAIT ? true : false);
    }

    /**
     * バックボタン処理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // バックボタンが押下された場合
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key leaves through the neutral course, so the page index comes from
            // getNextPageNo with COURSE_NONE.
            transitionToViewer(AppConstants.COURSE_NONE);
        }
        return false;
    }

}
