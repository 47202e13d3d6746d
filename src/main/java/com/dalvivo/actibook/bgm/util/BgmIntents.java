/*
 * Holds the string keys and integer codes used to build background-music requests: top-level field
 * names, the BgmTypes request codes, and the keys and show/hide codes for placing a component on
 * screen. The nested classes are inner rather than static, but their members are compile-time
 * constants, so code reads them as BgmIntents.BgmTypes.PAUSE without an enclosing instance.
 */
package com.dalvivo.actibook.bgm.util;

public class BgmIntents {

    /**
     * This is the only field here that is neither final nor a constant, so any code may reassign
     * it at run time, and readers see the latest value.
     */
    public static String BGM_SERVICE_NAME = "";

    public static final String BGM_TYPE = "bgm_type";
    public static final String INTENT_TYPE = "intent_type";
    public static final String ACTIVITY_PACKAGE_NAME = "activity_package_name";
    public static final String DATA_SOURCE = "data_source";
    public static final String IS_LOOP = "is_loop";
    public static final String BOOK_ID = "book_id";
    public static final String MEDIA_INFO_LIST = "media_info_list";
    public static final String PAGE_NO = "page_no";
    public static final String POSITION = "position";

    public class BgmTypes {

        /**
         * Each code is a distinct int used as a request kind; no constant here has the value 4, so
         * the sequence jumps from 3 to 5.
         */
        public final static int ON_OPEN_BOOK = 1;      /*打开书网*/
        public final static int STOP_SERVICE = 2;    /*停止background service*/
        public final static int ON_START_CURL = 3;   /*翻页*/
        public final static int ON_PAGE_LINK_MUSIC_PAUSE_BTN_CLICKED = 5;    /*点击音乐播放控制面板暂停按钮*/
        public final static int ON_RESUME = 6;           /*页面重现*/
        public final static int ON_PAUSE = 7;           /*页面暂停*/
        public final static int ON_PAGE_LINK_MUSIC_PLAY_BTN_CLICKED = 8;         /*点击音乐播放控制面板播放按钮*/
        public final static int RESUME = 9;          /*继续播放*/
        public final static int PAUSE = 10;          /*暂停*/
        public final static int PLAY_PAGELINK_OR_LINK_MUSIC = 11;      /*播放pagelink或link的音乐*/
        public final static int PLAY_BOOK_OR_PAGE_MUSIC = 12;      /*播放book或page的音乐*/
        public final static int HIDE_MUSIC_BAR = 13;    /*隐藏音乐播放p*/
        public final static int UPDATE_SEEK_BAR_WHEN_PLAYING = 14;    /*正在播放状态时更新进度播放条*/

        public final static int SHOW_MUSIC_BAR = 15;    /*显示音乐播放p*/

        public final static int CLEAR = 16;      /*清空mediaplayer*/

        public final static int SEEK = 17;      /*拖动* 播放条控制播放*/
    }

    public class CmpDisplayParams {
        public final static String X = "x";
        public final static String Y = "y";
        public final static String WIDTH = "width";
        public final static String HEIGHT = "height";
    }

    public class CmpDisplayTypes {
        public final static int SHOW = 1;
        public final static int HIDE = 2;
    }
}
