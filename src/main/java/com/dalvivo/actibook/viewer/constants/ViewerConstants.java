/*
 * Shared constants for the viewer screens: result codes in the 1001–1027 range that child screens
 * pass to setResult so the caller can tell which way they closed, a request code, Bundle keys and
 * broadcast action strings for music playback state, media type values 0–5 that tell which kind of
 * sound is playing, default scroll positions and timing values. The screens that use them compare
 * each code by its exact value, so each constant in a group must stay distinct from the others in
 * that group.
 */
package com.dalvivo.actibook.viewer.constants;

/**
 * 本定数クラスは ビュワー関連　で使う定数定義を格納するクラスです。
 */
public class ViewerConstants {

	/**
	 * 返り値　(目次)
	 */
	public static final int RESULT_TRANSITION_TO_INDEX = 1001;

	/**
	 * 返り値　(サムネイル)
	 */
	public static final int RESULT_TRANSITION_TO_THUMBNAIL = 1002;

	/**
	 * 返り値　(テキストビュワー)
	 */
	public static final int RESULT_TRANSITION_TO_TEXTVIEWER = 1003;

	/**
	 * Each RESULT_ code is a plain int that the receiving screen compares by value, so a new code
	 * must not reuse any number already taken in this block.
	 */
	public static final int RESULT_RETURN_FROM_PEN = 1005;

	public static final int RESULT_RETURN_FROM_VIDEO_PLAYER = 1006;

	public static final int RESULT_VIDEO_PLAYER_MEDIA_ERROR_OCCURRED = 1007;

	public static final int RESULT_RETURN_FROM_TEXTSEARCH = 1008;

	/**
	 * ＜書籍追加用の＞ダイアログ画面
	 */
	public static final int RESULT_BOOK_ADD_DIALOG = 1009;
	/**
	 * Comes right after RESULT_BOOK_ADD_DIALOG, in the same dialog group, and has its own value.
	 */
	public static final int RESULT_BOOK_ADDED_DIALOG = 1010;
	public static final int RESULT_RETURN_LINK_SOUND = 1011;
	/**
	 * 親アクティビティーの終了
	 */
	public static final int RESULT_FINISH_PARENT_ACTIVITY = 1012;
	public static final int RESULT_OFFLINE = 1013;
	public static final int RESULT_RETURN_FROM_REGIST = 1014;
	public static final int RESULT_BOOK_RELOAD_DIALOG = 1015;
	public static final int RESULT_RETURN_FROM_LINK_VIDEO_NOT_FNISH = 1016;
	public static final int RESULT_RETURN_FROM_LINK_VIDEO_FNISH = 1017;
	public static final int RESULT_RETURN_FROM_LINK_MULTI_NOT_FNISH = 1018;
	public static final int RESULT_RETURN_FROM_LINK_MULTI_FNISH = 1019;
	public static final int RESULT_BOOK_CHANGE_GROUP = 1020;
	public static final int RESULT_BACK_FROM_BOOKGROUPLIST = 1021;
	public static final int RESULT_RETURN_FROM_DIALOG_KEYBACK = 1022;
	public static final int RESULT_BOOK_SAMPLERELOAD_DIALOG = 1023;
	/**
	 * Numbering jumps from 1023 to 1026 here, so 1024 and 1025 are not taken by any constant in
	 * this class.
	 */
	public static final int RESULT_BACK_FROM_FULL_SCREEN_VIDEO = 1026;
	public static final int RESULT_BACK_FROM_LINK_LIST = 1027;

	/*
	 * アクティビティでのリクエストコード
	 */
	/**
	 * 共通
	 */
	public static final int REQUEST_CODE_COMMON = 0;

	/**
	 * The integer 1, shared with REQUEST_CODE_COMMON's neighbour values only by coincidence; a
	 * sender and its handler must both refer to this constant for the values to match.
	 */
	public static final int MUSIC_BAR_MESSAGE_WHAT = 1;

	/**
	 * Bundle key string; the code that puts a value under it and the code that reads it must use
	 * this same constant.
	 */
	public static final String BUNDLE_DURATION = "duration";

	/**
	 * ＭＵＳＩＣ　ＢＡＲのＵＩ他の更新に使うアクション
	 */
	public static final String UPDATE_MUSIC_BAR = "com.dalvivo.actibook.updateui";

	/**
	 * 現在の再生時間
	 */
	public static final String CURRENT_POSITION = "current_position";
	/**
	 * 再生中フラグ
	 */
	public static final String IS_PLAYING = "is_playing";
	/**
	 * リンクされたモバイルコンテンツ音楽が再生中かフラグ
	 */
	public static final String IS_LINK_MUSIC_PLAYING = "is_link_music_playing";
	/**
	 * ポーズフラグ
	 */
	public static final String IS_PAUSE = "is_pause";
	/**
	 * 停止フラグ
	 */
	public static final String IS_STOP = "is_stop";

	/**
	 * 本文、ページ、ひもづけフリップなどの現在再生しているメディア タイプを区別するための定数値<br/>
	 */
	public static final int MEDIA_TYPE_NONE = 0;
	/**
	 * 本ＢＧＭを表す定数値
	 */
	public static final int BOOK_MUSIC_TYPE = 1;
	/**
	 * ページＢＧＭを表す定数値
	 */
	public static final int PAGE_MUSIC_TYPE = 2;
	/**
	 * 複数メディア同時ひもづけ ＢＧＭを表す定数値
	 */
	public static final int LINK_MUSIC_TYPE = 3;
	/**
	 * 単一ＢＧＭひもづけ を表す定数値
	 */
	public static final int PAGE_LINK_MUSIC_TYPE = 4;
	/**
	 * ひもづけ ビデオ ＢＧＭを表す定数値
	 */
	public static final int PAGE_LINK_VIDEO_TYPE = 5;

	/**
	 * リンクミュージック用アクション
	 */
	public static final String LINK_MUSIC_ACTION = "com.dalvivo.actibook.music";

	/**
	 * リンクミュージック用エンティティ
	 */
	public static final String LINK_MUSIC_ENTITY = "link_music_entity";

	/**
	 * デフォルトのＸスクロール位置
	 */
	public static final int DEFAULT_SCROLL_X = 0;
	/**
	 * デフォルトのＹスクロール位置
	 */
	public static final int DEFAULT_SCROLL_Y = 0;

	/**
	 * メインメニューバーをフェードアウトさせるときにかかる時間
	 */
	public static final int HIDE_BAR_DURATION_MILLIS = 275;

	/**
	 * トークンの有効時間（10分）
	 */
	public static final long TOKEN_TIME_LIMIT = 10 * 60 * 1000;
}
