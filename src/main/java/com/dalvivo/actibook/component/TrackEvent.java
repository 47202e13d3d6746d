/*
 * Collects one analytics event as ordered lists of category parts, action parts and key/value
 * labels, plus an int value, and renders each list as a single comma-joined string for the
 * tracker. Clear empties it so one instance can be refilled for each event.
 */
package com.dalvivo.actibook.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TrackEvent {
    public static final String DELIMITER = ",";
    public static final String LABEL_KEY_DEVICE = "dv";
    public static final String LABEL_KEY_VERSION = "vs";
    public static final String LABEL_KEY_ORIENTATION = "gy";
    public static final String LABEL_KEY_TIMESTAMP = "ts";
    public static final String LABEL_KEY_BOOKTURNNERDIRECTION = "bo";
    public static final String LABEL_KEY_HASBOOKCOVER = "bc";
    public static final String LABEL_KEY_USERID = "ui";
    public static final String LABEL_KEY_GROUPID = "gi";
    public static final String LABEL_KEY_DEVICEMODEL = "md";
    public static final String LABEL_KEY_SEARCHKEYWORD = "ky";
    public static final String LABEL_KEY_BOOKPAGENUMBER = "pn";
    public static final String LABEL_KEY_PAGEPERSCREEN = "sp";
    public static final String LABEL_KEY_LINK = "lk";
    public static final String LABEL_KEY_ACTION = "ac";
    public static final String LABEL_KEY_ZOOMTYPE = "vl";
    public static final String LABEL_KEY_ZOOMSCALE = "lv";
    public static final String LABEL_KEY_XAXISSCOPE = "xr";
    public static final String LABEL_KEY_YAXISSCOPE = "yr";
    public static final String LABEL_KEY_LINKTYPE = "ls";

    public static final String LABEL_VALUE_ANDROID = "android";
    public static final String CATEGORY_PG = "pg";
    public static final String CATEGORY_BK = "bk";

    public static final String LABEL_KEY_ACTION_VALUE_TURNPAGE = "tp";
    public static final String LABEL_KEY_ACTION_VALUE_ZOOM = "zi";
    public static final String LABEL_KEY_ACTION_VALUE_ZOOMMOVING = "zim";
    public static final String LABEL_KEY_ACTION_VALUE_PAGINGLINK = "lk";
    public static final String LABEL_KEY_ACTION_VALUE_SEARCH = "sr";

    /**
     * Parts keep insertion order and duplicates are kept, so the joined strings list them exactly
     * as they were added.
     */
    private List<String> actionList = new ArrayList<String>();
    private List<String> categoryList = new ArrayList<String>();
    /**
     * Stays 0 after Clear unless setValue runs; none of the TrackEventFactory builders call it, so
     * their events carry 0.
     */
    private int value = 0;
    private List<NameValuePair> labelList = new ArrayList<NameValuePair>();

    public void Clear() {
        actionList.clear();
        categoryList.clear();
        value = 0;
        labelList.clear();
    }

    public void addCategory(String category) {
        categoryList.add(category);
    }

    public void addAction(String action) {
        actionList.add(action);
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void addLabel(String key, String value) {
        addLabel(new BasicNameValuePair(key, value));
    }

    public void addLabel(NameValuePair pair) {
        labelList.add(pair);
    }

    public String getCategory() {
        return join(categoryList, DELIMITER);
    }

    public String getAction() {
        return join(actionList, DELIMITER);
    }

    /**
     * Each label is rendered through the pair's toString, which for BasicNameValuePair is
     * key=value, giving for example "ac=tp,pn=12,sp=2"; values are not escaped, so a comma inside
     * a value would read as a separator.
     */
    public String getLabel() {
        return join(labelList, DELIMITER);
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns "" for an empty list; otherwise it writes the first element, then the delimiter and
     * element for each remaining one, so ["pg","A1"] gives "pg,A1" with no trailing comma. A null
     * element throws NullPointerException from toString.
     */
    private <T> String join(Collection<T> array, String delimiter) {
        if (!array.isEmpty()) {
            Iterator<T> iter = array.iterator();
            StringBuffer buffer = new StringBuffer(iter.next().toString());
            while (iter.hasNext()) {
                buffer.append(delimiter).append(iter.next().toString());
            }
            return buffer.toString();
        }
        return "";
    }

    public TrackEvent() {

    }

}
