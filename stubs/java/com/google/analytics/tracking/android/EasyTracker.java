package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for EasyTracker of the Google Analytics SDK for Android v3 (libGoogleAnalyticsServices.jar),
 * which no repository here serves. It sends nothing: it keeps in memory the class names of the activities
 * started and stopped, in order, for tests to read.
 */
public class EasyTracker {

	private static EasyTracker sInstance;

	private final List<String> mStarted = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> mStopped = Collections.synchronizedList(new ArrayList<String>());

	public static synchronized EasyTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	/**
	 * The real tracker sends an app view named after the activity's class.
	 */
	public void activityStart(Activity activity) {
		mStarted.add(activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		mStopped.add(activity.getClass().getName());
	}

	public List<String> getStartedActivities() {
		return mStarted;
	}

	public List<String> getStoppedActivities() {
		return mStopped;
	}
}
