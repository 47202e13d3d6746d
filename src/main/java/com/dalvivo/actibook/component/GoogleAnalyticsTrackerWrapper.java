/*
 * Wraps the shared Google Analytics tracker so callers can log page views and book-reading events.
 * start must come first: it starts the tracker once and, on a forced refresh, builds or drops the
 * static TrackEventFactory. Until then every track method returns early; event methods also need a
 * factory, while trackPageView runs only without one. Each event is turned into plain strings on
 * the calling thread and sent from a new thread; dispatch and stop pass through to the tracker.
 */
package com.dalvivo.actibook.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.util.DebugUtil;
import com.dalvivo.actibook.util.LogUtil;

public class GoogleAnalyticsTrackerWrapper {

    private static final String TAG = "GoogleAnalyticsTrackerWrapper";
    private static final int DISPATCHPERIOD = 10;
    protected GoogleAnalyticsTracker mTracker;
    protected boolean mIsStarted = false;
    /**
     * Static, so every wrapper instance shares one factory: forcing a refresh on any instance
     * replaces or clears it for all of them, and stop leaves it in place.
     */
    protected static TrackEventFactory eventFactory = null;
    protected Activity mActivity = null;

    protected boolean isDebug = false;

    public GoogleAnalyticsTrackerWrapper() {
        mTracker = GoogleAnalyticsTracker.getInstance();
    }

    /**
     * Short form with no new analytics and no forced refresh, so the shared factory keeps whatever
     * it held before.
     */
    public void start(String GAId, Activity activity) {
        start(GAId, activity, false, false, null, false);
    }

    public void start(String GAId, Activity activity, boolean isUseNewAnalytics, boolean isGeneratorEventNum, String bookURL,
                      boolean isForceRefresh) {
        mActivity = activity;
        // A null or empty id leaves the wrapper unstarted, and a second start while running is
        // ignored, even with a different id, until stop clears the flag.
        if (GAId != null && !GAId.equals("")) {
            if (!mIsStarted) {
                mTracker.start(GAId, DISPATCHPERIOD, activity);
                initTrackEventFactory(activity, isUseNewAnalytics, isGeneratorEventNum, bookURL, isForceRefresh);
                mIsStarted = true;
            }
        }

    }

    /**
     * Does nothing unless isForceRefresh is true; then new analytics builds a fresh factory, and
     * any other choice sets the shared factory to null, which switches the wrapper to old-style
     * page views.
     */
    public void initTrackEventFactory(Context context, boolean isUseNewAnalytics, boolean isGeneratorEventNum, String bookURL,
                                      boolean isForceRefresh) {

        if (isForceRefresh) {
            if (isUseNewAnalytics) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                // The device number is made once and kept in the default preferences, so it stays
                // the same across runs.
                String deviceUniqeNumber = pref.getString("DeviceUniqueNumber", null);
                if (deviceUniqeNumber == null) {
                    deviceUniqeNumber = LogUtil.CreateUniqueNumber();
                    pref.edit().putString("DeviceUniqueNumber", deviceUniqeNumber).commit();
                }
                eventFactory = new TrackEventFactory();
                String eventUniqueNumber = null;
                // A new event number is generated and stored when asked; otherwise the stored one
                // is reused, or one is made and stored if none exists yet.
                if (isGeneratorEventNum) {
                    eventUniqueNumber = LogUtil.CreateUniqueNumber();
                    pref.edit().putString("EventUniqueNumber", eventUniqueNumber).commit();
                } else {
                    eventUniqueNumber = pref.getString("EventUniqueNumber", eventUniqueNumber);
                    if (eventUniqueNumber == null) {
                        eventUniqueNumber = LogUtil.CreateUniqueNumber();
                        pref.edit().putString("EventUniqueNumber", eventUniqueNumber).commit();
                    }
                }

                eventFactory.init(deviceUniqeNumber, eventUniqueNumber, bookURL);
            } else {
                eventFactory = null;
            }
        }
    }

    /**
     * Gives the factory a fresh event number for later events, but does not save it to
     * preferences, so a later refresh without generation picks up the stored one.
     */
    public void resetEventNumber() {
        if (eventFactory != null) {
            eventFactory.setEventNumber(LogUtil.CreateUniqueNumber());
        }
    }

    protected void showDialog(String category, String action, String label, String value) {
        showDialog(category + "\n" + action + "\n" + label + "\n" + value);
    }

    /**
     * Shows an alert only when isDebug is true; callers reach it only after start has stored
     * mActivity.
     */
    protected void showDialog(String content) {
        if (isDebug) {
            new AlertDialog.Builder(mActivity).setMessage(content).setPositiveButton(
                    AppInfo.getString("util_ok"), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }

    }

    public void trackPageView(final String pageName) {
        if (!mIsStarted)
            return;
        // Old page views are sent only when no factory exists, that is, when new analytics is off;
        // with a factory, trackBookView sends views instead.
        if (eventFactory != null)
            return;
        new Thread(new Runnable() {

            public void run() {
                mTracker.trackPageView(pageName);
            }
        }).start();
        showDialog("old GA:[" + pageName + "]");
    }

    /**
     * The arguments are strings and an int captured on the caller's thread, so the background
     * thread never reads the factory's shared TrackEvent, which the next create call refills.
     */
    private void trackEvent(final String category, final String action, final String label, final int value) {
        if (!mIsStarted)
            return;
        new Thread(new Runnable() {

            public void run() {
                mTracker.trackEvent(category, action, label, value);
            }
        }).start();
        showDialog("Category:[" + category + "]", "action:[" + action + "]", "label:[" + label + "]", "value:["
                + value + "]");
    }

    private void TrackEvent(TrackEvent event) {
        if (!mIsStarted)
            return;
        if (event == null)
            return;
        trackEvent(event.getCategory(), event.getAction(), event.getLabel(), event.getValue());
    }

    public void trackBookView(final String bookURL) {
        if (!mIsStarted)
            return;
        if (eventFactory == null)
            return;
        new Thread(new Runnable() {

            public void run() {
                mTracker.trackPageView(bookURL);
            }
        }).start();
        if (isDebug)
            showDialog("track view:[" + bookURL + "]");
    }

    public void trackOpenBookEvent(String booktitle, String userid, String groupid, boolean isHasCover, boolean isToRight) {
        if (!mIsStarted)
            return;
        if (eventFactory == null)
            return;

        TrackEvent event = eventFactory.createOpenBookEvent(booktitle, userid, groupid, isHasCover, isToRight);
        TrackEvent(event);
    }

    public void trackTurnPageEvent(int targetPageNo, boolean isDoublePage) {
        if (!mIsStarted)
            return;
        if (eventFactory == null)
            return;

        TrackEvent event = eventFactory.createTurnPageEvent(targetPageNo, isDoublePage);
        TrackEvent(event);
    }

    public void trackSearchEvent(String searchWord) {
        if (!mIsStarted)
            return;
        if (eventFactory == null)
            return;

        TrackEvent event = eventFactory.createSearchEvent(searchWord);
        TrackEvent(event);
    }

    public void trackTurnPageAfterSearchEvent(String searchWord, int pageNo) {
        if (!mIsStarted)
            return;
        if (eventFactory == null)
            return;

        TrackEvent event = eventFactory.createTurnPageAfterSearchEvent(searchWord, pageNo);
        TrackEvent(event);
    }

    /**
     * The existing filter works because formartFloat keeps six decimals and drops zeros, so 1.0f
     * and even 1.0000001f both give "1" and are skipped, while 1.5f gives "1.5" and is sent.
     */
    public void trackZoomInEvent(int pageNo, boolean isLandscape, float scale, float rate_x, float rate_y) {
        if (!mIsStarted)
            return;
        if (eventFactory == null)
            return;
        // 在这里过滤设为最初的基本模式
        if ("1".equals(eventFactory.formartFloat(scale)))
            return;

        TrackEvent event = eventFactory.createZoomInEvent(pageNo, isLandscape, scale, rate_x, rate_y);
        DebugUtil.i(TAG, "trackZoomInEvent log : Category是 " + event.getCategory() + " Action是 " + event.getAction() + "Label是" + event.getLabel() + "Value是" + event.getValue());
        TrackEvent(event);
    }

    public void trackZoomInMovingEvent(int pageNo, boolean isLandscape, float scale, float axis_x, float axis_y) {
        if (!mIsStarted)
            return;
        if (eventFactory == null)
            return;
        // 在这里过滤设为最初的基本模式
        if ("1".equals(eventFactory.formartFloat(scale)))
            return;

        TrackEvent event = eventFactory.createZoomInMovingEvent(pageNo, isLandscape, scale, axis_x, axis_y);
        TrackEvent(event);
    }

    public void trackLinkEvent(int currentNo, String targetLink, int linkType) {
        if (!mIsStarted)
            return;
        if (eventFactory == null)
            return;

        TrackEvent event = eventFactory.createLinkEvent(currentNo, targetLink, linkType);
        TrackEvent(event);
    }

    /**
     * Returns false without touching the tracker when not started; otherwise returns the tracker's
     * own result.
     */
    public boolean dispatch() {
        if (!mIsStarted) return false;

        return mTracker.dispatch();
    }

    /**
     * Clears mIsStarted so a later start can run again, but leaves the static factory and
     * mActivity unchanged.
     */
    public void stop() {
        if (mIsStarted) {
            mTracker.stop();
            mIsStarted = false;
        }
    }

}
