/*
 * Builds the analytics events sent by GoogleAnalyticsTrackerWrapper, all into one reused
 * TrackEvent. init supplies the device number, event number and book URL that head every event.
 * Each create method clears the event, adds category and action parts, then adds labels starting
 * with a timestamp, and returns that same instance. The next create call overwrites it, so a
 * caller must read the returned event before asking for another.
 */
package com.dalvivo.actibook.component;

import android.os.Build;

import com.dalvivo.actibook.util.TimeUtil;
import com.dalvivo.actibook.util.UrlUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TrackEventFactory {

    /**
     * Every create method changes and returns this one object, so after two calls in turn both
     * references show the second event.
     */
    private TrackEvent event = new TrackEvent();
    private String deviceUniqeNumber = null;
    private String eventUniqueNumber = null;
    private String bookUrl = null;
    /**
     * Keeps up to six decimals, drops trailing zeros and rounds half-even: 1.5f gives "1.5", 2.0f
     * gives "2", 0.1234567f gives "0.123457". The point is a dot in every locale, as the labels are
     * joined with commas.
     */
    private DecimalFormat floatFormat = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.US));

    public TrackEventFactory() {

    }

    /**
     * Must run before any create call; otherwise the category and action lists get null parts and
     * the joined getters throw.
     */
    public void init(String deviceNumber, String eventNumber, String bookurl) {
        deviceUniqeNumber = deviceNumber;
        eventUniqueNumber = eventNumber;
        bookUrl = bookurl;
    }

    public void setEventNumber(String newEventNumber) {
        eventUniqueNumber = newEventNumber;
    }

    /**
     * Book-open event: category "bk,<device>", action "<event>,<bookUrl>,<encoded title>", then
     * labels ts, dv=android, md, vs, bo, bc, ui and gi in that order. For a right-turning book
     * with a cover, the label tail reads "bo=right,bc=1,ui=...,gi=...".
     */
    public TrackEvent createOpenBookEvent(String booktitle, String userid, String groupid, boolean isHasCover,
                                          boolean isToRight) {
        event.Clear();
        event.addCategory(TrackEvent.CATEGORY_BK);
        event.addCategory(deviceUniqeNumber);
        event.addAction(eventUniqueNumber);
        event.addAction(bookUrl);
        event.addAction(UrlUtil.encodeUrl(booktitle));
        event.addLabel(createLabelPairOfTimestamp());
        event.addLabel(createLabelPairOfDevice());
        event.addLabel(TrackEvent.LABEL_KEY_DEVICEMODEL, Build.DEVICE);
        event.addLabel(createLabelPairOfVersion());
        String direction = "";
        if (isToRight)
            direction = "right";
        else
            direction = "left";
        event.addLabel(TrackEvent.LABEL_KEY_BOOKTURNNERDIRECTION, direction);
        String s = "";
        if (isHasCover)
            s = "1";
        else
            s = "0";
        event.addLabel(TrackEvent.LABEL_KEY_HASBOOKCOVER, s);
        event.addLabel(TrackEvent.LABEL_KEY_USERID, userid);
        event.addLabel(TrackEvent.LABEL_KEY_GROUPID, groupid);
        return event;
    }

    /**
     * Turn-page event under category "pg": a double-page spread on page 12 gives labels
     * "ts=...,ac=tp,pn=12,sp=2", and a single page gives "sp=1".
     */
    public TrackEvent createTurnPageEvent(int pageNo, boolean isDoublePage) {
        event.Clear();
        createCategoryForOperationEvent();
        createActionForOperationEvent();
        event.addLabel(createLabelPairOfTimestamp());
        event.addLabel(TrackEvent.LABEL_KEY_ACTION, TrackEvent.LABEL_KEY_ACTION_VALUE_TURNPAGE);
        event.addLabel(TrackEvent.LABEL_KEY_BOOKPAGENUMBER, String.valueOf(pageNo));
        String s = "";
        if (isDoublePage)
            s = "2";
        else
            s = "1";
        event.addLabel(TrackEvent.LABEL_KEY_PAGEPERSCREEN, s);
        return event;
    }

    public TrackEvent createSearchEvent(String searchWord) {
        event.Clear();
        createCategoryForOperationEvent();
        createActionForOperationEvent();
        event.addLabel(createLabelPairOfTimestamp());
        event.addLabel(TrackEvent.LABEL_KEY_ACTION, TrackEvent.LABEL_KEY_ACTION_VALUE_SEARCH);
        event.addLabel(TrackEvent.LABEL_KEY_SEARCHKEYWORD, UrlUtil.encodeUrl(searchWord));
        return event;
    }

    /**
     * Uses the same action code "sr" as createSearchEvent; only the trailing pn label tells a page
     * turn after a search apart from the search itself.
     */
    public TrackEvent createTurnPageAfterSearchEvent(String searchWord, int pageNo) {
        event.Clear();
        createCategoryForOperationEvent();
        createActionForOperationEvent();
        event.addLabel(createLabelPairOfTimestamp());
        event.addLabel(TrackEvent.LABEL_KEY_ACTION, TrackEvent.LABEL_KEY_ACTION_VALUE_SEARCH);
        event.addLabel(TrackEvent.LABEL_KEY_SEARCHKEYWORD, UrlUtil.encodeUrl(searchWord));
        event.addLabel(TrackEvent.LABEL_KEY_BOOKPAGENUMBER, String.valueOf(pageNo));
        return event;
    }

    /**
     * Zoom-in event: vl is always "1", lv and the x and y ranges go through formartFloat, and gy
     * is "l" or "p"; scale 2.5f with x 0.25f gives "lv=2.5" and "xr=0.25".
     */
    public TrackEvent createZoomInEvent(int pageNo, boolean isLandscape, float scale, float axis_x, float axis_y) {
        event.Clear();
        createCategoryForOperationEvent();
        createActionForOperationEvent();
        event.addLabel(createLabelPairOfTimestamp());
        event.addLabel(TrackEvent.LABEL_KEY_ACTION, TrackEvent.LABEL_KEY_ACTION_VALUE_ZOOM);
        event.addLabel(TrackEvent.LABEL_KEY_BOOKPAGENUMBER, String.valueOf(pageNo));
        event.addLabel(TrackEvent.LABEL_KEY_ZOOMTYPE, "1");
        event.addLabel(TrackEvent.LABEL_KEY_ZOOMSCALE, formartFloat(scale));
        event.addLabel(createLabelPairOfOrientation(isLandscape));
        event.addLabel(TrackEvent.LABEL_KEY_XAXISSCOPE, formartFloat(axis_x));
        event.addLabel(TrackEvent.LABEL_KEY_YAXISSCOPE, formartFloat(axis_y));
        return event;
    }

    /**
     * Identical to createZoomInEvent except that the ac label is "zim".
     */
    public TrackEvent createZoomInMovingEvent(int pageNo, boolean isLandscape, float scale, float axis_x, float axis_y) {
        event.Clear();
        createCategoryForOperationEvent();
        createActionForOperationEvent();
        event.addLabel(createLabelPairOfTimestamp());
        event.addLabel(TrackEvent.LABEL_KEY_ACTION, TrackEvent.LABEL_KEY_ACTION_VALUE_ZOOMMOVING);
        event.addLabel(TrackEvent.LABEL_KEY_BOOKPAGENUMBER, String.valueOf(pageNo));
        event.addLabel(TrackEvent.LABEL_KEY_ZOOMTYPE, "1");
        event.addLabel(TrackEvent.LABEL_KEY_ZOOMSCALE, formartFloat(scale));
        event.addLabel(createLabelPairOfOrientation(isLandscape));
        event.addLabel(TrackEvent.LABEL_KEY_XAXISSCOPE, formartFloat(axis_x));
        event.addLabel(TrackEvent.LABEL_KEY_YAXISSCOPE, formartFloat(axis_y));
        return event;
    }

    /**
     * Link event: labels ts, ac=lk, pn with the current page, lk with the encoded target and ls
     * with the link type, so page 3 and type 2 give "pn=3" and "ls=2".
     */
    public TrackEvent createLinkEvent(int currentNo, String targetLink, int linkType) {
        event.Clear();
        createCategoryForOperationEvent();
        createActionForOperationEvent();
        event.addLabel(createLabelPairOfTimestamp());
        event.addLabel(TrackEvent.LABEL_KEY_ACTION, TrackEvent.LABEL_KEY_ACTION_VALUE_PAGINGLINK);
        event.addLabel(TrackEvent.LABEL_KEY_BOOKPAGENUMBER, String.valueOf(currentNo));
        event.addLabel(TrackEvent.LABEL_KEY_LINK, UrlUtil.encodeUrl(targetLink));
        event.addLabel(TrackEvent.LABEL_KEY_LINKTYPE, String.valueOf(linkType));
        return event;
    }

    /**
     * Operation events share category "pg,<device>" and, through createActionForOperationEvent,
     * action "<event>,<bookUrl>"; both helpers append, so they must follow event.Clear or the
     * parts pile up.
     */
    protected void createCategoryForOperationEvent() {
        event.addCategory(TrackEvent.CATEGORY_PG);
        event.addCategory(deviceUniqeNumber);
    }

    protected void createActionForOperationEvent() {
        event.addAction(eventUniqueNumber);
        event.addAction(bookUrl);
    }

    private NameValuePair createLabelPairOfDevice() {
        return new BasicNameValuePair(TrackEvent.LABEL_KEY_DEVICE, TrackEvent.LABEL_VALUE_ANDROID);
    }

    private NameValuePair createLabelPairOfVersion() {
        return new BasicNameValuePair(TrackEvent.LABEL_KEY_VERSION, Build.VERSION.RELEASE);
    }

    private NameValuePair createLabelPairOfOrientation(boolean isLandscape) {
        String s = "";
        if (isLandscape)
            s = "l";
        else
            s = "p";
        return new BasicNameValuePair(TrackEvent.LABEL_KEY_ORIENTATION, s);
    }

    /**
     * Each create method adds this ts label first, formatted by TimeUtil with the pattern shown.
     */
    private NameValuePair createLabelPairOfTimestamp() {
        return new BasicNameValuePair(TrackEvent.LABEL_KEY_TIMESTAMP, TimeUtil.getCurrentTime(
                "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * The wrapper also calls this to drop zoom events whose scale formats as "1".
     */
    public String formartFloat(float num) {
        return floatFormat.format(num);
    }

    /**
     * Changes the URL in the action of every later event, without touching the device or event
     * numbers.
     */
    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }
}
