/*
 * A single shared tracker records calls in lists that tests read back.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for GoogleAnalyticsTracker of the Google Analytics SDK for Android v1 (libGoogleAnalytics.jar),
 * which no repository here serves. It sends nothing: it keeps in memory the account it was started with
 * and every page view and event it was given, for tests to read.
 */
public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private String mAccountId;
	private final List<String> mPageViews = Collections.synchronizedList(new ArrayList<String>());
	private final List<List<String>> mEvents = Collections.synchronizedList(new ArrayList<List<String>>());

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * Starts tracking for the account; the real tracker sends every dispatchPeriod seconds.
	 */
	public void start(String accountId, int dispatchPeriod, Context context) {
		// Ignores dispatchPeriod and context, so unlike the real tracker no timed dispatch is set
		// up.
		mAccountId = accountId;
	}

	public void trackPageView(String pageUrl) {
		mPageViews.add(pageUrl);
	}

	/**
	 * Kept as the list [category, action, label, value].
	 */
	public void trackEvent(String category, String action, String label, int value) {
		mEvents.add(Arrays.asList(category, action, label, String.valueOf(value)));
	}

	/**
	 * Sends nothing; false when not started, as the real tracker has no account to send for.
	 */
	public boolean dispatch() {
		return mAccountId != null;
	}

	public void stop() {
		mAccountId = null;
	}

	/**
	 * The account of the running session, or null when stopped.
	 */
	public String getAccountId() {
		return mAccountId;
	}

	public List<String> getPageViews() {
		return mPageViews;
	}

	public List<List<String>> getEvents() {
		return mEvents;
	}
}
