/*
 * Gathers the program's shared constants: string keys (the EXTRA_, SP_ and similar fields), small
 * integer codes for link kinds, view slots, touch modes, menus, regions and player states, file
 * names of book data, and a few timing and size values. Nothing here computes anything; other code
 * reads these fields by name, so a value stored under one of these keys can be read back only with
 * exactly the same text. Most fields are static final, but a handful are static and not final, so
 * they act as process-wide state that any code can reassign and every reader then sees.
 */
package com.dalvivo.actibook.constants;

public class AppConstants {

	// GA用URL ID
	public static final String EXTRA_GA_ID = "ga_id";
	// GA用Start 区域ID
	public static final String EXTRA_COURSE = "course";
	/**
	 * NONE is -1, which keeps it outside the 0 and 1 used for the two directions.
	 */
	public static final int COURSE_NONE = -1;
	public static final int COURSE_RIGHT = 0;
	public static final int COURSE_LEFT = 1;

	/**
	 * Link kind codes are distinct values from 0 to 9; the run continues at LINK_LOCAL_HTML5 and
	 * LINK_PAGE_EMBEDVIDEO after the unrelated delay field placed between them.
	 */
	public static final int LINK_BOOK = 0;
	public static final int LINK_INBROWSER = 1;
	public static final int LINK_BROWSER = 2;
	public static final int LINK_SOUND = 3;
	public static final int LINK_MAIL = 4;
	public static final int LINK_TEL = 5;
	public static final int LINK_VIDEO = 6;
	public static final int LINK_MULTI = 7;
    /**
     * The long player delay of 4000 is twice SHORT_PALYER_CONTROL_DELAY_TIME, which is 2000.
     */
    public static final int LONG_PALYER_CONTROL_DELAY_TIME = 4000;
	public static final int LINK_LOCAL_HTML5 = 8;// local between html page
	public static final int LINK_PAGE_EMBEDVIDEO = 9;// video embed in main page
	/**
	 * Each model is followed by a comma, the last one included, so the full text is
	 * MZ604,FAR75A,FAR70A, and a new model keeps the list uniform only if it is added in the same
	 * NAME, form.
	 */
	public static final String TAB_NOSTATUSBAR_MODEL_LIST = "MZ604,"
			//Tablet : Osukiriyu 3 (FAR75A)
			+ "FAR75A," // => 7インチ
            //Tablet : Osukiriyu 2 (FAR70A)
            + "FAR70A," // => 7インチ
            ;

    public static final int SHORT_PALYER_CONTROL_DELAY_TIME = 2000;
	public static final String EXTRA_VIEWER = "viewer";
	
	/**
	 * View type values are distinct powers of two (1, 2, 4, 8, 16, 32), so they can be combined
	 * with bitwise OR and tested with AND; for example VIEW_TYPE_CURRENT | VIEW_TYPE_SPREAD_LEFT
	 * is 1 | 8 = 9, and 9 & VIEW_TYPE_NEXT is 0.
	 */
	public static final int VIEW_TYPE_BITMAPDOWNLOADED = 32;
	public static final int VIEW_TYPE_CURRENT = 1;
	public static final int VIEW_TYPE_PREVIOUS = 2;
	public static final int VIEW_TYPE_NEXT = 4;
	public static final int VIEW_TYPE_SPREAD_LEFT = 8;
	public static final int VIEW_TYPE_SPREAD_RIGHT = 16;
	
	public static final String EXTRA_BOOK_ID = "book_id";
	public static final String EXTRA_BOOK_CSID = "book_csid";
	public static final String EXTRA_SEARCH_WORD = "search_word";
    public static final String IS_BOOK_LINK = "is_book_link";

	public static final String SD_CARD = "sd_card";

    /**
     * Folder names exist here for three regions only: Singapore, Taiwan and China.
     */
    public static final String SINGAPORE_FILE_DIR = "en.actibook.net";
    public static final String TAIWAN_FILE_DIR = "tw.actibook.net";
    public static final String CHINA_FILE_DIR = "cn.actibook.net";
	public static final String EXTRA_BOOK_PATH = "book_path";
	public static final String EXTRA_BOOK_PASS = "book_pass";
	public static final String EXTRA_IS_CONFIG_VIEW = "is_config_view";
	public static final String EXTRA_IS_TXT_FILE = "is_txt_file";
	
	public static final String EXTRA_PAGE_NO = "page_no";
	public static final String EXTRA_SEARCH_KEYWORD = "search_keyword";
	public static final String EXTRA_INDEX = "index";
	public static final String EXTRA_IS_SPREAD = "is_spread";
	public static final String EXTRA_VIDEO_W = "video_w";
	public static final String EXTRA_VIDEO_H = "video_h";
	public static final String EXTRA_VIDEO_X = "video_x";
	public static final String EXTRA_VIDEO_Y = "video_y";
	public static final String EXTRA_BOOK_W = "book_w";
	public static final String EXTRA_BOOK_H = "book_h";
	
	
	public static final String EXTRA_BOOK_DIV_W = "book_div_w";
	public static final String EXTRA_BOOK_DIV_H = "book_div_h";
	
	public static final String EXTRA_HDBOOK_W = "hdbook_w";
	public static final String EXTRA_HDBOOK_H = "hdbook_h";
	
	public static final String EXTRA_HDBOOK_DIV_W = "hdbook_div_w";
	public static final String EXTRA_HDBOOK_DIV_H = "hdbook_div_h";
	
	
	public static final String EXTRA_IS_HAS_HDBITMAP = "is_has_hdbitmap";
	public static final String EXTRA_IS_FROM_PAGE = "is_from_page";
	public static final String EXTRA_IS_DISPLAY_MENU = "is_display_menu";
	public static final String EXTRA_IS_NOCACHE = "is_nocache";
	public static final String EXTRA_IS_CONTENTS_BOOK = "is_contents_book";
	//filelist key
	public static final String EXTRA_URLS = "urls";
	public static final String EXTRA_PAGES = "pages";
	public static final String EXTRA_KINDS = "kinds";
	
	public static final String EXTRA_AUTHOR_STRING = "author_string";
	
	//for browser viwer
	public static final String EXTRA_KIND = "kind";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_PAGE_NAME = "page_name";
	public static final String EXTRA_IS_PAGE_LINK = "isPageLink";
	public static final String EXTRA_PAGE_NUMBER = "page_num";
	public static final String EXTRA_PAGELINK_FILE_PATH = "pageLink_file_path";
	
	//index
	public static final String EXTRA_TITLES = "titles";
	public static final String EXTRA_INDEX_PAGES = "indexPages";
	public static final String EXTRA_INDEX_LABELS = "indexLabels";
	public static final String EXTRA_IS_INDEX_EXISTS = "isIndexExists";
	public static final String EXTRA_CALLED_CLASS = "called_class";
	public static final String EXTRA_CHOICE_TEXT_HIGHLIGHT = "choice_highlight";
	public static final String EXTRA_MULTI_FILE_PATH = "multi_file_path";
	public static final String EXTRA_MULTi_PAGE_NO = "multi_page_no";
	public static final String EXTRA_VIDEO_CURRENT_POSITION = "video_current_position";
	public static final String EXTRA_VIDEO_FILE_PATH = "video_file_path";
	public static final String EXTRA_VIDEO_IS_PAUSE = "video_is_pause";
	public static final String EXTRA_VIDEO_PAGE_NO = "video_page_no";
	public static final String EXTRA_LOGDESTINATION = "logdestination";
	public static final String EXTRA_MEDIASTATE = "media_state";
	public static final String EXTRA_ACTIVITY_NAME = "BookShelfActivity";
	public static final String EXTRA_HL = "hl";
	//bookshelf - ContentsViwerActivity
	public static final String EXTRA_BOOK_URL = "book_url";
	public static final String EXTRA_IS_DOWNLOAD_MODE = "is_download_mode";
	public static final String EXTRA_BOOK_MUSIC = "book_music";
	public static final String EXTRA_PAGE_MUSIC = "page_music";
	public static final String EXTRA_BOOK_MUSIC_PATH = "book_music_path";
	public static final String EXTRA_PAGE_MUSIC_PATH = "page_music_path";
	public static final String EXTRA_BOOK_MUSIC_POS = "book_music_pos";
	public static final String EXTRA_PAGE_MUSIC_POS = "page_music_pos";
	public static final String EXTRA_IS_DOWNLOAD_COMPLETED = "is_download_completed";
	public static final String EXTRA_PRE_PAGE_NO = "pre_page_no";
	public static final String EXTRA_IS_TO_RIGHT = "is_to_right";
	public static final String EXTRA_IS_DRM = "is_drm";
	public static final String PLAY_POSITION = "play_position";
	public static final String MUSIC_TYPE = "music_type";
	/**
	 * All of these file names end in .xml except the two cover images, which are .jpg.
	 */
	public static final String XML_NAME_PAGES = "pages.xml";
	public static final String XML_NAME_CONTENT = "icontent.xml";
	public static final String XML_NAME_BOOK = "ibook.xml";
	public static final String XML_NAME_HDBOOK = "ibook_hd.xml";
	public static final String XML_NAME_LINK = "link.xml";
	public static final String XML_NAME_PAGELINK = "pagelink.xml";
	public static final String JPEG_NAME_COVER = "cover.jpg";
	public static final String JPEG_NAME_COVER2 = "cover2.jpg";
	public static final String XML_NAME_FILELIST = "filelist.xml";
    /**
     * A format pattern with one %s slot: String.format(XML_NAME_TEXT, "3") gives text/3.xml, a
     * path inside a text subfolder.
     */
    public static final String XML_NAME_TEXT = "text/%s.xml";
	
	public static final String RESULT_STATUS_CODE = "result_status_code";
	
	public static final String EXTRA_DOWNLOAD_BOOK_ID = "download_book_id";
	public static final String EXTRA_DOWNLOAD_PROCESS_LISTENER_CLASS = "download_process_listener";
	public static final int UPDATE_VIDEO_THUMBNAIL = 1;
	
	public static final String EXTRA_SAMPLE_BOOK_RELOAD = "sample_book_reload";
	public static final String EXTRA_CONTENTS_RELOAD = "contents_reload";
	
	public static final String EXTRA_IS_SHOW_ALERT = "is_show_alert";
	
	public static final String EXTRA_IS_SHOW_ALL = "is_show_all";
	public static final String EXTRA_TOTAL = "total";
	public static final int NO_MUSIC = 0;
	public static final String EXTRA_FORCE_SEARCH = "force_search";
	public static final int VIEW_NOCACHE = 5;
	public static final String SP_IS_RICH = "is_rich";
	public static final String SP_IS_SD_CARD = "is_sd_card";
	/**
	 * Holds the same text as EXTRA_IS_SPREAD, so the two names stand for one key string.
	 */
	public static final String SP_IS_SPREAD = "is_spread";
	public static final String SP_FONT_SIZE = "font_size";
	/**
	 * Static but not final and starting as an empty string: any code can overwrite it, and every
	 * reader in the process sees the latest value.
	 */
	public static String ON_CONFIG_CHANGED = "";
	
	public static final int VIEW_MODE_DOWNLOAD = 3;
	
	/**
	 * The paint-mode bar height is 60, while the normal menu bar height is 0.
	 */
	public static final float MENU_BAR_HEIGHT_PAINT_MODE = 60;
	public static final float MENU_BAR_HEIGHT = 0;
	
	/**
	 * No unit is given for these float delays; DOUBLE_TAP_DELAY_TIME at 0.5 is half the page-turn
	 * and link-click values of 1.
	 */
	public static final float TURN_PAGE_DELAY_TIME = 1;
	public static final float LINK_CLICK_DELAY_TIME = 1;
    public static final float DOUBLE_TAP_DELAY_TIME = 0.5f;

	/**
	 * Like ON_CONFIG_CHANGED, these two are mutable static fields shared across the process,
	 * starting as an empty string and false.
	 */
	public static String LINK_LIST_BACK = "";
	public static boolean LINK_MUSIC_PLAYING = false;
	
	/**
	 * Touch modes run from 0 to 3; ZOOM_DEFAULT shares the value 0 with NONE, so the two cannot be
	 * told apart once stored in one variable.
	 */
	public static final int NONE = 0;
	public static final int DRAG = 1;
	public static final int ZOOM = 2;
	public static final int PINCH_ZOOM = 3;
	public static final int ZOOM_DEFAULT = 0;
	
	/**
	 * Region codes run from 1 to 4; the SP_IS_*_SELECT keys below cover Japan, Taiwan, China and
	 * an OTHER choice, with no key named for Singapore.
	 */
	public static final int Japan = 1;
	public static final int Taiwan = 2;
	public static final int Singapore = 3;
	public static final int China = 4;

	public static final String SP_IS_LANGUAGE_SELECT = "is_language_select";
	public static final String SP_IS_JAPAN_SELECT = "is_japan_select";
	public static final String SP_IS_TAIWAN_SELECT = "is_taiwan_select";
	public static final String SP_IS_CHINA_SELECT = "is_china_select";
	public static final String SP_IS_OTHER_SELECT = "is_other_select";
    
    public static final String REGIONAL_SELECTION = "otherOption";

    /**
     * Display codes 1 to 3 reuse the same numbers as MENU_THUMBNAIL to MENU_STEP, so the two
     * groups must be kept in separate variables.
     */
    public static final int DISPLAY_ACTIBOOK_INFO = 1;
    public static final int DISPLAY_HELP = 2;
    public static final int DISPLAY_REGIONAL_SELECTION = 3;

	public static final int MENU_THUMBNAIL = 1;
	public static final int MENU_INDEX = 2;
	public static final int MENU_SHIORI = 3;
	public static final int MENU_STEP = 4;
	public static final int MENU_LINK = 5;
    public static final int MENU_HELP = 6;

	public static final int MAX_BOOKS_NUMBER = 60;
	public static final float PAD_MIN_SIZE = (float) 6.5;
	
	/**
	 * PHONE and PAD are device-kind codes 1 and 2, kept apart from the float PAD_MIN_SIZE of 6.5
	 * above.
	 */
	public static final int PHONE = 1;
	public static final int PAD = 2;
	
	public static final int TURN_STYLE_RICH = 1;
	public static final int TURN_STYLE_SLIDE = 2;

	public static final int DETAIL_PAGE_COUNT_PER_PAGE = 9;
	public static final float DELAY_DETAIL_PAGE_BITMAP_DOWNLOADER_DELAY_TIME = 5;

	public static final int VIDEO_PLAYING = 1;

	public static final int VIEWER_VIDEO_DIALOG_OMISSION_COUNT = 5;

	public static final int ARRAY_FADE_ANIMATION_MILLIS = 3000;
	public static final int DURATION_800 = 800;

	/**
	 * These device and build values are static but not final, so like ON_CONFIG_CHANGED they can
	 * be reassigned at run time.
	 */
	public static String MANUFACTURE_SAMSUNG = "samsung";
	public static int BUILD_HONYCOMB = 11;
	public static int HONYCOMB_SYSTEMBAR_HEIGHT = 48;

	public static int FRIP_LENGTH_FOR_TURN_PAGE_DURING_ZOOMING = 100;

    /**
     * Player states are the consecutive codes 1024 to 1027, which keeps them clear of the small
     * codes used elsewhere in this class, such as VIDEO_PLAYING at 1.
     */
    public static final int PLAYER_PLAYING = 1024;
    public static final int PLAYER_PAUSEING = 1025;
    public static final int PLAYER_COMPLETED = 1026;
    public static final int PLAYER_STOP = 1027;
	public static final float DELAY_HD_PAGE_BITMAP_DOWNLOADER_DELAY_TIME = 5;

    public static final String URL_DIRECT_BOOK_ID_PREFIX = "startiasoft.com000";

    /**
     * These keys use camel case (userID, groupID), unlike most keys here, which use lower case
     * with underscores; a reader must use the same spelling.
     */
    public static final String EXTRA_USER_ID = "userID";
    public static final String EXTRA_USERGTOUP_ID = "groupID";

    public static final String EXTRA_MOVIE_LINK = "movie_link";
    public static final int DEFAULT_CSID = 1;
}
