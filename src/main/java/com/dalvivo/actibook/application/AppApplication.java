/*
 * Keeps process-wide shared state on the Application object: a static reference to itself, set in
 * onCreate, and string-keyed maps of book, link, page-link, content and page lists, plus one
 * MediaState. onCreate also sets the background-music service name to the package name. The
 * getters hand out the live maps and MediaState, so changes made by any caller are seen by all.
 */
package com.dalvivo.actibook.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.dalvivo.actibook.bgm.util.BgmIntents;
import com.dalvivo.actibook.entity.Book;
import com.dalvivo.actibook.entity.Content;
import com.dalvivo.actibook.entity.Link;
import com.dalvivo.actibook.entity.Page;
import com.dalvivo.actibook.entity.PageLink;
import com.dalvivo.actibook.media.entity.MediaState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppApplication extends Application {
	public Context getContext() {
		return mContext;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Stored separately from the application itself; it is null until setContext is called.
	 */
	private Context mContext = null;
	private static AppApplication mInstance = null;


	private Map<String, ArrayList<Book>> mBookListMap;
	private Map<String, ArrayList<Link>> mLinkListMap;
	private Map<String,ArrayList<PageLink>> mPageLinkListMap;
	private Map<String,ArrayList<Content>> mContentListMap;

  private Map<String,ArrayList<Page>> mPagesListMap;

	private MediaState mediaState;

	/**
	 * Returns null until onCreate has run.
	 */
	public static AppApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;

		BgmIntents.BGM_SERVICE_NAME = getPackageName();


		// The maps start empty; callers fill them through the getters, since no method here adds
		// entries.
		mBookListMap = new HashMap<String,ArrayList<Book>>();
		mLinkListMap = new HashMap<String,ArrayList<Link>>();
		mPageLinkListMap = new HashMap<String, ArrayList<PageLink>>();
		mContentListMap = new HashMap<String, ArrayList<Content>>();
		mPagesListMap = new HashMap<String, ArrayList<Page>>();
		mediaState = new MediaState();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

    public Map<String,ArrayList<Book>> getBookListMap(){
        return mBookListMap;
    }

    public Map<String,ArrayList<Link>> getLinkListMap(){
        return mLinkListMap;
    }

    public Map<String,ArrayList<PageLink>> getPageLinkListMap(){
        return mPageLinkListMap;
    }
    public Map<String,ArrayList<Content>> getContentListMap(){
		return mContentListMap;
	}

    public Map<String,ArrayList<Page>> getPagesListMap(){
        return mPagesListMap;
    }


    public MediaState getMediaState(){
		return mediaState;
	}

	/**
	 * Delegates to the MediaState created in onCreate, so it must not be called before onCreate.
	 */
	public boolean isPlaying(){
		return mediaState.isPlaying();
	}
}
