/*
 * Defines string keys for music kinds and bundle fields, plus three integer playback states (1, 2,
 * 3) for callers to compare against; the class holds constants only.
 */
package com.dalvivo.actibook.bgm.util;

public class BgmConstants {

    public static final String PAGE_MUSIC = "page_music";
    public static final String PAGE_LINK_MUSIC = "page_link_music";
    public static final String PAGE_LINK_VIDEO = "page_link_video";
    public static final String BOOK_MUSIC = "book_music";

    public static final String MUSIC_TYPE = "music_type";
    public static final String BGMINFO = "bgminfo";
    public static final String PAGE_NO = "page_no";

    public static final int PLAYING = 1;
    public static final int PAUSED = 2;
    public static final int STOPED = 3;

}
