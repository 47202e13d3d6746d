package jp.co.gallavo;

public final class R {
	public static final class anim {
		/**
		 * 透明になって消えるアニメーションプロパティ
		 */
		public static final int alpha_close_enter = 0x7f040000;
		/**
		 * 透明になって消えるアニメーションプロパティ
		 */
		public static final int alpha_close_exit = 0x7f040001;
		/**
		 * 不透明になって開くアニメーションプロパティ
		 */
		public static final int alpha_open_enter = 0x7f040002;
		/**
		 * 不透明になって開くアニメーションプロパティ
		 */
		public static final int alpha_open_exit = 0x7f040003;
		/**
		 * 画面が右から左にスライドして消えるアニメーションプロパティ
		 */
		public static final int horizontal_slide_close_enter = 0x7f040004;
		public static final int horizontal_slide_close_exit = 0x7f040005;
		/**
		 * 画面が左から右にスライドして現れるアニメーションプロパティ
		 */
		public static final int horizontal_slide_open_enter = 0x7f040006;
		public static final int horizontal_slide_open_exit = 0x7f040007;
		/**
		 * 画面が左から右にスライドして現れるアニメーションプロパティ
		 */
		public static final int push_left_in = 0x7f040008;
		/**
		 * 画面が右から左にスライドして消えるアニメーションプロパティ
		 */
		public static final int push_left_out = 0x7f040009;
		/**
		 * 画面が右から左にスライドして現れるアニメーションプロパティ
		 */
		public static final int push_right_in = 0x7f04000a;
		/**
		 * 画面が左から右にスライドして消えるアニメーションプロパティ
		 */
		public static final int push_right_out = 0x7f04000b;
		public static final int slide_close_editmode = 0x7f04000c;
		/**
		 * 画面が上から下にスライドして現れるアニメーションプロパティ
		 */
		public static final int slide_close_enter = 0x7f04000d;
		/**
		 * 画面が下から上にスライドして消えるアニメーションプロパティ
		 */
		public static final int slide_close_exit = 0x7f04000e;
		public static final int slide_open_editmode = 0x7f04000f;
		/**
		 * 画面が下から上にスライドして現れるアニメーションプロパティ
		 */
		public static final int slide_open_enter = 0x7f040010;
		/**
		 * 画面が上から下にスライドして消えるアニメーションプロパティ
		 */
		public static final int slide_open_exit = 0x7f040011;
		/**
		 * ズームイン/アウトするアニメーションプロパティ
		 */
		public static final int zoom_enter = 0x7f040012;
		/**
		 * ズームイン/アウトするアニメーションプロパティ
		 */
		public static final int zoom_out = 0x7f040013;
	}
	public static final class array {
		public static final int get_internal_sd_device_name = 0x7f090000;
		public static final int get_tablet_device_name = 0x7f090001;
	}
	public static final class attr {
	}
	public static final class bool {
		/**
		 * Google Analyticsの自動Activityトラッキングを有効にするかどうか
		 */
		public static final int ga_autoActivityTracking = 0x7f070000;
		/**
		 * Google Analyticsの自動例外レポート送信を有効にするかどうか
		 */
		public static final int ga_reportUncaughtExceptions = 0x7f070001;
	}
	public static final class color {
		/**
		 * 黒色
		 */
		public static final int black = 0x7f080001;
		/**
		 * 赤色
		 */
		public static final int red = 0x7f080000;
		/**
		 * 半透明な黒
		 */
		public static final int semi_black = 0x7f080003;
		/**
		 * 白色
		 */
		public static final int white = 0x7f080002;
	}
	public static final class drawable {
		/**
		 * ブックマークを追加する ボタン
		 */
		public static final int add_bookmark = 0x7f020000;
		/**
		 * 全て削除ボタン
		 */
		public static final int all_delete = 0x7f020001;
		public static final int all_delete_selected = 0x7f020002;
		/**
		 * 左矢印ボタン
		 */
		public static final int array_left = 0x7f020003;
		/**
		 * 右矢印ボタン
		 */
		public static final int array_right = 0x7f020004;
		/**
		 * 戻るボタン
		 */
		public static final int back_button = 0x7f020005;
		/**
		 * 戻るボタン選択時
		 */
		public static final int back_button_selected = 0x7f020006;
		/**
		 * 背景色（黒）
		 */
		public static final int backcolor = 0x7f0200b5;
		/**
		 * 黒色
		 */
		public static final int black = 0x7f020007;
		/**
		 * ブランクページの画像
		 */
		public static final int blankpage = 0x7f020008;
		/**
		 * BookInfo ボタン
		 */
		public static final int book_info_button = 0x7f020009;
		/**
		 * 本・雑誌情報ボタン押下時
		 */
		public static final int book_info_button_selected = 0x7f02000a;
		/**
		 * 図書画像表示用
		 */
		public static final int bookimage = 0x7f02000b;
		/**
		 * 本・雑誌情報ボタン
		 */
		public static final int bookinfo = 0x7f02000c;
		/**
		 * 本・雑誌情報ボタン押下時
		 */
		public static final int bookinfo_selected = 0x7f02000d;
		/**
		 * 戻るボタン
		 */
		public static final int booklinkhistoryback = 0x7f02000e;
		/**
		 * 戻るボタン押下時
		 */
		public static final int booklinkhistoryback_selected = 0x7f02000f;
		/**
		 * 進むボタン
		 */
		public static final int booklinkhistorynext = 0x7f020010;
		/**
		 * 進むボタン押下時
		 */
		public static final int booklinkhistorynext_selected = 0x7f020011;
		/**
		 * リフレッシュボタン
		 */
		public static final int booklinkwebview_refersh = 0x7f020012;
		/**
		 * リフレッシュボタン押下時
		 */
		public static final int booklinkwebview_refersh_selected = 0x7f020013;
		/**
		 * しおり
		 */
		public static final int bookmark = 0x7f020014;
		/**
		 * mable背景（横）
		 */
		public static final int bookshelf_bg2_land = 0x7f020015;
		/**
		 * mable背景（縦）
		 */
		public static final int bookshelf_bg2_port = 0x7f020016;
		/**
		 * ここは「書架」です。
		 */
		public static final int bookshelftitle_shelf = 0x7f020017;
		/**
		 * btn_close2x
		 */
		public static final int btn_close2x = 0x7f020018;
		/**
		 * btn_pausesmall2x
		 */
		public static final int btn_pausesmall2x = 0x7f020019;
		/**
		 * btn_pausesmall_pushed2x
		 */
		public static final int btn_pausesmall_pushed2x = 0x7f02001a;
		/**
		 * btn_player_close
		 */
		public static final int btn_player_close = 0x7f02001b;
		/**
		 * btn_player_close_disabled
		 */
		public static final int btn_player_close_disabled = 0x7f02001c;
		/**
		 * btn_player_close_pushed
		 */
		public static final int btn_player_close_pushed = 0x7f02001d;
		/**
		 * btn_playsmall2x
		 */
		public static final int btn_playsmall2x = 0x7f02001e;
		/**
		 * btn_playsmall_pushed2x
		 */
		public static final int btn_playsmall_pushed2x = 0x7f02001f;
		public static final int btn_video_close_style = 0x7f020020;
		/**
		 * 動画再生の際、ポーズ・ボタン
		 */
		public static final int btn_video_pause_style = 0x7f020021;
		/**
		 * 動画再生の際、再生ボタン
		 */
		public static final int btn_video_play_style = 0x7f020022;
		public static final int btn_video_push_style = 0x7f020023;
		/**
		 * クリアボタン
		 */
		public static final int clear = 0x7f020024;
		/**
		 * クリアボタン選択時
		 */
		public static final int clear_selected = 0x7f020025;
		/**
		 * 完了ボタン
		 */
		public static final int complete = 0x7f020026;
		/**
		 * 設定ボタン
		 */
		public static final int config_button = 0x7f020027;
		/**
		 * 設定ボタン押下時
		 */
		public static final int config_button_selected = 0x7f020028;
		/**
		 * configdialog背景画像（リッチコンテンツ未対応用）
		 */
		public static final int config_options_bg_richonly = 0x7f020029;
		/**
		 * 設定ボタン
		 */
		public static final int configbutton = 0x7f02002a;
		/**
		 * 設定ボタン押下時
		 */
		public static final int configbutton_selected = 0x7f02002b;
		/**
		 * カバーの画像がない場合に出力する画像
		 */
		public static final int cover_no_image = 0x7f02002c;
		/**
		 * フリーハンド線ボタン
		 */
		public static final int curbe_line_button = 0x7f02002d;
		/**
		 * フリーハンド線ボタン選択時
		 */
		public static final int curbe_line_button_selected = 0x7f02002e;
		/**
		 * Piling Mat 背景画像
		 */
		public static final int default_backg = 0x7f02002f;
		/**
		 * piling mat背景
		 */
		public static final int default_bg = 0x7f020030;
		public static final int defaultlaucher = 0x7f0200b4;
		public static final int delete = 0x7f020031;
		/**
		 * 表示切り替えボタン
		 */
		public static final int displayconfig_button = 0x7f020032;
		/**
		 * 表示切り替えボタン押下時
		 */
		public static final int displayconfig_button_selected = 0x7f020033;
		/**
		 * 白点線
		 */
		public static final int divider_horizontal_white = 0x7f020034;
		/**
		 * 完了ボタン
		 */
		public static final int done_button = 0x7f020035;
		/**
		 * 完了ボタン押下時
		 */
		public static final int done_button_selected = 0x7f020036;
		/**
		 * 編集モード ボタン
		 */
		public static final int editmode = 0x7f020037;
		/**
		 * 編集モード ボタン
		 */
		public static final int editmode_complete = 0x7f020038;
		/**
		 * 編集モード ボタン押下時
		 */
		public static final int editmode_complete_selected = 0x7f020039;
		/**
		 * 編集モード削除ボタン
		 */
		public static final int editmode_delete = 0x7f02003a;
		/**
		 * 編集モード削除ボタン押下時
		 */
		public static final int editmode_delete_selected = 0x7f02003b;
		/**
		 * 編集モード移動ボタン
		 */
		public static final int editmode_move = 0x7f02003c;
		/**
		 * 編集モード移動ボタン押下時
		 */
		public static final int editmode_move_selected = 0x7f02003d;
		/**
		 * 編集モード ボタン押下時
		 */
		public static final int editmode_selected = 0x7f02003e;
		/**
		 * 編集モードボタン
		 */
		public static final int editmode_shelf = 0x7f02003f;
		/**
		 * 編集モードボタン選択
		 */
		public static final int editmode_shelf_selected = 0x7f020040;
		/**
		 * 消しゴムボタン
		 */
		public static final int eraser_button = 0x7f020041;
		/**
		 * 消しゴムボタン押下時
		 */
		public static final int eraser_button_selected = 0x7f020042;
		/**
		 * システムブラウザボタン
		 */
		public static final int go_system_browser = 0x7f020043;
		/**
		 * システムブラウザボタン(disable時)
		 */
		public static final int go_system_browser_disabled = 0x7f020044;
		/**
		 * システムブラウザボタン(押下時)
		 */
		public static final int go_system_browser_selected = 0x7f020045;
		/**
		 * マット背景画像（横）
		 */
		public static final int header_mat_land = 0x7f020046;
		/**
		 * ヘルプボタン
		 */
		public static final int help_button = 0x7f020047;
		/**
		 * ヘルプボタン押下時
		 */
		public static final int help_button_selected = 0x7f020048;
		/**
		 * 左を押してください
		 */
		public static final int help_txt01 = 0x7f020049;
		/**
		 * 右上の文字を掴むと移動できます
		 */
		public static final int help_txt02 = 0x7f02004a;
		/**
		 * 右下の角を掴むと変更できます
		 */
		public static final int help_txt03 = 0x7f02004b;
		/**
		 * 右を押してください
		 */
		public static final int help_txt04 = 0x7f02004c;
		/**
		 * 左にある「完了」を押してください
		 */
		public static final int help_txt05 = 0x7f02004d;
		/**
		 * ヘルプリンクボタン
		 */
		public static final int helplink = 0x7f02004e;
		/**
		 * ヘルプリンクボタン押下時
		 */
		public static final int helplink_selected = 0x7f02004f;
		/**
		 * ヒストリーボタン
		 */
		public static final int historyback = 0x7f020050;
		/**
		 * ヒストリーボタン
		 */
		public static final int historyback_disabled = 0x7f020051;
		/**
		 * ヒストリーボタン押下時
		 */
		public static final int historyback_selected = 0x7f020052;
		/**
		 * ヒストリーボタン（Disabled)
		 */
		public static final int historybackdisabled = 0x7f020053;
		/**
		 * ヒストリーボタン（進むDisabled)
		 */
		public static final int historyforworddisabled = 0x7f020054;
		/**
		 * ヒストリーボタン
		 */
		public static final int historynext = 0x7f020055;
		/**
		 * ヒストリーボタン
		 */
		public static final int historynext_disable = 0x7f020056;
		/**
		 * ヒストリーボタン押下時
		 */
		public static final int historynext_selected = 0x7f020057;
		/**
		 * TOPボタン
		 */
		public static final int home_button = 0x7f020058;
		/**
		 * TOPボタン押下時
		 */
		public static final int home_button_selected = 0x7f020059;
		public static final int ic_seekbar_thumb = 0x7f02005a;
		public static final int icon = 0x7f02005b;
		/**
		 * 動画再生の際、フルスクリーン・ボタン
		 */
		public static final int icon_fullscreen = 0x7f02005c;
		/**
		 * disable
		 */
		public static final int icon_fullscreen_disable = 0x7f02005d;
		/**
		 * 動画再生の際、フルスクリーン・ボタンが選択された時
		 */
		public static final int icon_fullscreen_select = 0x7f02005e;
		/**
		 * 動画再生の際、ポーズ・ボタン
		 */
		public static final int icon_pause = 0x7f02005f;
		/**
		 * disable
		 */
		public static final int icon_pause_disable = 0x7f020060;
		/**
		 * 動画再生の際、ポーズ・ボタンが選択された時
		 */
		public static final int icon_pause_select = 0x7f020061;
		/**
		 * 動画再生の際、再生ボタン
		 */
		public static final int icon_play = 0x7f020062;
		/**
		 * disable
		 */
		public static final int icon_play_disable = 0x7f020063;
		/**
		 * 動画再生の際、再生ボタンが選択された時
		 */
		public static final int icon_play_select = 0x7f020064;
		/**
		 * 動画再生の際、アンフルスクリーン・ボタン
		 */
		public static final int icon_unfullscreen = 0x7f020065;
		/**
		 * disable
		 */
		public static final int icon_unfullscreen_disable = 0x7f020066;
		/**
		 * 動画再生の際、アンフルスクリーン・ボタンが選択された時
		 */
		public static final int icon_unfullscreen_select = 0x7f020067;
		/**
		 * 無料で読むボタン
		 */
		public static final int idpass_button = 0x7f020068;
		/**
		 * 無料で読むボタン押下時
		 */
		public static final int idpass_button_selected = 0x7f020069;
		/**
		 * 移動ボタン
		 */
		public static final int index_button = 0x7f02006a;
		/**
		 * 移動ボタン押下時
		 */
		public static final int index_button_selected = 0x7f02006b;
		/**
		 * Notice.
		 */
		public static final int info_logo = 0x7f02006c;
		/**
		 * 情報ボタン
		 */
		public static final int infobutton = 0x7f02006d;
		/**
		 * 情報ボタン押下時
		 */
		public static final int infobutton_selected = 0x7f02006e;
		/**
		 * 最新の雑誌ボタン
		 */
		public static final int latestbook_button = 0x7f02006f;
		/**
		 * 最新の雑誌ボタン押下時
		 */
		public static final int latestbook_button_selected = 0x7f020070;
		/**
		 * 左矢印ボタン
		 */
		public static final int left_arrow_button = 0x7f020071;
		/**
		 * リンクボタン
		 */
		public static final int link_button = 0x7f020072;
		/**
		 * リンクボタン選択時
		 */
		public static final int link_button_selected = 0x7f020073;
		/**
		 * NEW_BOOK
		 */
		public static final int new_book = 0x7f020074;
		/**
		 * 一覧時に表示される「New！」
		 */
		public static final int new_book_small = 0x7f020075;
		/**
		 * キャッシュなし
		 */
		public static final int nocache = 0x7f020076;
		/**
		 * その他オプション Mark
		 */
		public static final int other_option_mark = 0x7f020077;
		/**
		 * その他ボタン
		 */
		public static final int otheroption_button = 0x7f020078;
		/**
		 * その他ボタン押下時
		 */
		public static final int otheroption_button_selected = 0x7f020079;
		/**
		 * フリーハンド線（太）ボタン
		 */
		public static final int paint_big_line = 0x7f02007a;
		/**
		 * フリーハンド線（太）ボタン選択時
		 */
		public static final int paint_big_line_selected = 0x7f02007b;
		/**
		 * マーカー（太）ボタン
		 */
		public static final int paint_big_marker = 0x7f02007c;
		/**
		 * マーカー（太）ボタン選択時
		 */
		public static final int paint_big_marker_selected = 0x7f02007d;
		/**
		 * フリーハンド線（細）ボタン
		 */
		public static final int paint_thin_line = 0x7f02007e;
		/**
		 * フリーハンド線（細）ボタン選択時
		 */
		public static final int paint_thin_line_selected = 0x7f02007f;
		/**
		 * マーカー（細）ボタン
		 */
		public static final int paint_thin_marker = 0x7f020080;
		/**
		 * マーカー（細）ボタン選択時
		 */
		public static final int paint_thin_marker_selected = 0x7f020081;
		/**
		 * お絵描きのタイトル
		 */
		public static final int paint_title = 0x7f020082;
		/**
		 * フリーハンドツールバー
		 */
		public static final int paint_top_bar = 0x7f020083;
		/**
		 * 個人向けサービス ボタン
		 */
		public static final int personal_button = 0x7f020084;
		/**
		 * 個人向けサービス ボタン選択
		 */
		public static final int personal_button_selected = 0x7f020085;
		public static final int play = 0x7f020086;
		public static final int po_seekbar = 0x7f020087;
		public static final int point_bar = 0x7f020088;
		/**
		 * リフレッシュボタン
		 */
		public static final int refresh = 0x7f020089;
		/**
		 * リフレッシュボタン押下時
		 */
		public static final int refresh_selected = 0x7f02008a;
		/**
		 * 地域選択ボタン押下時
		 */
		public static final int regional_selected = 0x7f02008b;
		/**
		 * リリース時
		 */
		public static final int release = 0x7f02008c;
		/**
		 * 戻るボタン
		 */
		public static final int return_btn = 0x7f02008d;
		/**
		 * 戻るボタン押下時
		 */
		public static final int return_btn_selected = 0x7f02008e;
		/**
		 * 右矢印ボタン
		 */
		public static final int right_arrow_button = 0x7f02008f;
		/**
		 * 検索ボタン
		 */
		public static final int search = 0x7f020090;
		/**
		 * 検索ボタン
		 */
		public static final int search_button = 0x7f020091;
		/**
		 * 検索ボタン押下時
		 */
		public static final int search_button_selected = 0x7f020092;
		/**
		 * 検索ボタンを選択した状態
		 */
		public static final int search_selected = 0x7f020093;
		/**
		 * 虫眼鏡のアイコン
		 */
		public static final int searchglass = 0x7f020094;
		/**
		 * 図書選択Point
		 */
		public static final int selected = 0x7f020095;
		public static final int separate = 0x7f020096;
		public static final int shap = 0x7f020097;
		public static final int shape = 0x7f020098;
		/**
		 * 本棚へ戻るボタン押下時
		 */
		public static final int shelf_selected = 0x7f020099;
		/**
		 * ソートボタン
		 */
		public static final int sortbutton = 0x7f02009a;
		/**
		 * ソートボタン（降順）
		 */
		public static final int sortbutton_down = 0x7f02009b;
		/**
		 * ソートボタン（降順）
		 */
		public static final int sortbutton_down_selected = 0x7f02009c;
		/**
		 * ソートボタン押下時
		 */
		public static final int sortbutton_selected = 0x7f02009d;
		/**
		 * ソートボタン（昇順）
		 */
		public static final int sortbutton_up = 0x7f02009e;
		/**
		 * ソートボタン（昇順）
		 */
		public static final int sortbutton_up_selected = 0x7f02009f;
		/**
		 * 一覧の背景
		 */
		public static final int thumbnail_bg = 0x7f0200a0;
		/**
		 * サムネイルボタン
		 */
		public static final int thumbnail_button = 0x7f0200a1;
		/**
		 * サムネイルボタン押下時
		 */
		public static final int thumbnail_button_selected = 0x7f0200a2;
		/**
		 * 本棚へ戻るボタン
		 */
		public static final int to_bookshelf = 0x7f0200a3;
		/**
		 * 本棚へ戻るボタン(disable時)
		 */
		public static final int to_bookshelf_disabled = 0x7f0200a4;
		/**
		 * 本棚へ戻るボタン押下時
		 */
		public static final int to_bookshelf_selected = 0x7f0200a5;
		/**
		 * ビューワーへ戻るボタン
		 */
		public static final int to_bookviewer = 0x7f0200a6;
		/**
		 * ビューワーへ戻るボタン押下時
		 */
		public static final int to_bookviewer_selected = 0x7f0200a7;
		/**
		 * ツールバーの背景
		 */
		public static final int topbar = 0x7f0200a8;
		/**
		 * 取消ボタン
		 */
		public static final int undo = 0x7f0200a9;
		public static final int undo_not_use = 0x7f0200aa;
		/**
		 * 取消ボタン押下時
		 */
		public static final int undo_selected = 0x7f0200ab;
		/**
		 * Webへ戻るボタン
		 */
		public static final int web_home = 0x7f0200ac;
		/**
		 * Webへ戻るボタン(disable時)
		 */
		public static final int web_home_disabled = 0x7f0200ad;
		/**
		 * Webへ戻るボタン押下時
		 */
		public static final int web_home_selected = 0x7f0200ae;
		/**
		 * 戻るボタン
		 */
		public static final int webback_button = 0x7f0200af;
		/**
		 * 戻るボタン押下時
		 */
		public static final int webback_button_selected = 0x7f0200b0;
		/**
		 * リフレッシュボタン
		 */
		public static final int webview_refersh = 0x7f0200b1;
		/**
		 * リフレッシュボタン(disable時)
		 */
		public static final int webview_refersh_disabled = 0x7f0200b2;
		/**
		 * リフレッシュボタン押下時
		 */
		public static final int webview_refersh_selected = 0x7f0200b3;
	}
	public static final class id {
		public static final int BookInfoButton = 0x7f0b00ae;
		public static final int BookmarkImage = 0x7f0b00f0;
		public static final int ColorMenu = 0x7f0b00c2;
		public static final int ColorMenuBackground = 0x7f0b00c3;
		public static final int ContentId = 0x7f0b00e8;
		public static final int CurrentPageNo = 0x7f0b00f6;
		public static final int Frame = 0x7f0b00bb;
		public static final int ImageView = 0x7f0b0109;
		public static final int IndexButton = 0x7f0b00a1;
		public static final int LinearLayout01 = 0x7f0b0049;
		public static final int LinearLayout02 = 0x7f0b00f5;
		public static final int LinkButton = 0x7f0b00b1;
		public static final int ListView = 0x7f0b004a;
		public static final int MenuBar = 0x7f0b009b;
		public static final int NavigationBar = 0x7f0b00f1;
		public static final int OtherButton = 0x7f0b00f8;
		public static final int PageLinks = 0x7f0b00ee;
		public static final int PageName = 0x7f0b00f4;
		public static final int PageTurner = 0x7f0b00ec;
		public static final int Password = 0x7f0b00e9;
		public static final int PersonalButton = 0x7f0b00b0;
		public static final int PhoneImageGrid = 0x7f0b0108;
		public static final int ProgressBar = 0x7f0b003b;
		public static final int ScrollView01 = 0x7f0b0014;
		public static final int SearchButton = 0x7f0b00af;
		public static final int SearchWord = 0x7f0b0102;
		public static final int Separate = 0x7f0b00d7;
		public static final int StrokeMenu = 0x7f0b00bd;
		public static final int TextHightLights = 0x7f0b00ed;
		public static final int TextView01 = 0x7f0b0047;
		public static final int ThumbnailButton = 0x7f0b009e;
		public static final int TotalPageNo = 0x7f0b00f7;
		public static final int TransitionToAddBookmarkButton = 0x7f0b0048;
		public static final int TransitionToBookShelfButton = 0x7f0b00f2;
		public static final int VideoViews = 0x7f0b00ef;
		public static final int WrapperList = 0x7f0b0038;
		public static final int array_left = 0x7f0b0043;
		public static final int array_right = 0x7f0b0044;
		public static final int back_to_otheroption = 0x7f0b0012;
		public static final int bigLine = 0x7f0b00bf;
		public static final int bigMarker = 0x7f0b00c1;
		public static final int bookListAbsoluteLayout = 0x7f0b003d;
		public static final int book_group_add = 0x7f0b0026;
		public static final int book_group_list = 0x7f0b0025;
		public static final int book_group_list_absolutelayout = 0x7f0b0027;
		public static final int book_group_list_layout_main = 0x7f0b0022;
		public static final int book_id = 0x7f0b00ab;
		public static final int book_shelf_grid = 0x7f0b0053;
		public static final int book_shelf_move_grid = 0x7f0b0052;
		public static final int book_title = 0x7f0b0086;
		public static final int bookcover_image = 0x7f0b0085;
		public static final int bookdetails = 0x7f0b00aa;
		public static final int bookgroup_selected = 0x7f0b0021;
		public static final int bookid = 0x7f0b002e;
		public static final int booklist_subbar = 0x7f0b0045;
		public static final int bookmark_delete_button = 0x7f0b004e;
		public static final int bookmark_page_name_txt = 0x7f0b004c;
		public static final int bookmark_page_num_txt = 0x7f0b004d;
		public static final int bookmessage = 0x7f0b0028;
		public static final int bookname = 0x7f0b002c;
		public static final int booksave = 0x7f0b0030;
		public static final int bookshelf_background_mat = 0x7f0b0054;
		public static final int bookshelf_head = 0x7f0b0019;
		public static final int bookshelf_scroll_view = 0x7f0b0051;
		public static final int btnAllDelete = 0x7f0b00dc;
		public static final int btnColor = 0x7f0b00da;
		public static final int btnEraser = 0x7f0b00d4;
		public static final int btnEraser_selected = 0x7f0b00d5;
		public static final int btnPen = 0x7f0b00d2;
		public static final int btnPen_selected = 0x7f0b00d3;
		public static final int btnRelease = 0x7f0b00bc;
		public static final int btnStrokeWidth = 0x7f0b00d9;
		public static final int btnUndo = 0x7f0b00d6;
		public static final int cell_content = 0x7f0b00a3;
		public static final int cell_wrapper = 0x7f0b00a2;
		public static final int center = 0x7f0b00f3;
		public static final int chinese_image = 0x7f0b00e4;
		public static final int chinese_language = 0x7f0b00e3;
		public static final int chkRich = 0x7f0b006e;
		public static final int chkRichText = 0x7f0b006d;
		public static final int chkSpread = 0x7f0b006c;
		public static final int chkSpreadText = 0x7f0b006b;
		public static final int clear = 0x7f0b0100;
		public static final int close_link_bar = 0x7f0b00b7;
		public static final int colorBlack = 0x7f0b00cf;
		public static final int colorBlackBackground = 0x7f0b00ce;
		public static final int colorBlue = 0x7f0b00c7;
		public static final int colorBlueBackground = 0x7f0b00c6;
		public static final int colorGreen = 0x7f0b00cb;
		public static final int colorGreenBackground = 0x7f0b00ca;
		public static final int colorPurple = 0x7f0b00cd;
		public static final int colorPurpleBackground = 0x7f0b00cc;
		public static final int colorRed = 0x7f0b00c5;
		public static final int colorRedBackground = 0x7f0b00c4;
		public static final int colorWhite = 0x7f0b00d1;
		public static final int colorWhiteBackground = 0x7f0b00d0;
		public static final int colorYellow = 0x7f0b00c9;
		public static final int colorYellowBackground = 0x7f0b00c8;
		public static final int complete = 0x7f0b0024;
		public static final int complete_layout = 0x7f0b0057;
		public static final int complete_selected = 0x7f0b0023;
		public static final int configButton = 0x7f0b00b2;
		public static final int controler_layout = 0x7f0b007d;
		public static final int cover_view = 0x7f0b00a7;
		public static final int current_view = 0x7f0b00fd;
		public static final int delete = 0x7f0b005a;
		public static final int delete_selected = 0x7f0b0059;
		public static final int dialog_text = 0x7f0b0075;
		public static final int displayconfig_button = 0x7f0b0041;
		public static final int doneButton = 0x7f0b010a;
		public static final int downloadProgressBar = 0x7f0b00fa;
		public static final int downloadProgressBarWrapper = 0x7f0b00f9;
		public static final int duration = 0x7f0b0084;
		public static final int edit = 0x7f0b001a;
		public static final int editmode = 0x7f0b0040;
		public static final int editmode_backimage = 0x7f0b0056;
		public static final int editmode_draggableview = 0x7f0b005d;
		public static final int editmode_selected = 0x7f0b003f;
		public static final int editmodetoolbar = 0x7f0b0055;
		public static final int empty = 0x7f0b009a;
		public static final int english_image = 0x7f0b00e6;
		public static final int english_language = 0x7f0b00e5;
		public static final int eraserMenu = 0x7f0b00db;
		public static final int footer = 0x7f0b0000;
		public static final int frameLayout1 = 0x7f0b0015;
		public static final int frameLayout2 = 0x7f0b0099;
		public static final int fullScreenButton = 0x7f0b0080;
		public static final int full_screen_video_view = 0x7f0b0087;
		public static final int go_bookshelf = 0x7f0b00b8;
		public static final int go_bookviewer = 0x7f0b0060;
		public static final int go_system_browser = 0x7f0b0066;
		public static final int go_system_browserBtn = 0x7f0b0067;
		public static final int has_played = 0x7f0b0082;
		public static final int header = 0x7f0b003e;
		public static final int header03 = 0x7f0b0058;
		public static final int helplink = 0x7f0b0068;
		public static final int history_book_id = 0x7f0b008c;
		public static final int history_book_list_layout_main = 0x7f0b008f;
		public static final int history_book_list_progressbar = 0x7f0b008e;
		public static final int history_book_list_stand_by_layout = 0x7f0b008d;
		public static final int history_book_list_text = 0x7f0b0090;
		public static final int history_book_progressbar = 0x7f0b0089;
		public static final int history_book_title = 0x7f0b008a;
		public static final int history_bookcover_image = 0x7f0b0088;
		public static final int history_date = 0x7f0b008b;
		public static final int historyback = 0x7f0b000f;
		public static final int historynext = 0x7f0b0010;
		public static final int home_button = 0x7f0b0006;
		public static final int home_selected = 0x7f0b0005;
		public static final int idpass = 0x7f0b0009;
		public static final int idpass_selected = 0x7f0b0008;
		public static final int imageView1 = 0x7f0b0033;
		public static final int imageView2 = 0x7f0b0036;
		public static final int imageview = 0x7f0b0016;
		public static final int index_layout = 0x7f0b009f;
		public static final int index_selected = 0x7f0b00a0;
		public static final int japanese_image = 0x7f0b00e0;
		public static final int japanese_language = 0x7f0b00df;
		public static final int latestbook = 0x7f0b0003;
		public static final int latestbook_selected = 0x7f0b0002;
		public static final int layout_bookmark1 = 0x7f0b0046;
		public static final int layout_main = 0x7f0b003c;
		public static final int layout_root = 0x7f0b0074;
		public static final int left_arrow_button = 0x7f0b010b;
		public static final int linear01 = 0x7f0b004b;
		public static final int linearLayout03 = 0x7f0b0017;
		public static final int linearLayout1 = 0x7f0b0011;
		public static final int linearLayout2 = 0x7f0b0032;
		public static final int linearLayout3 = 0x7f0b0035;
		public static final int linearlayout01 = 0x7f0b00dd;
		public static final int link_comment = 0x7f0b00a6;
		public static final int link_txt = 0x7f0b00a4;
		public static final int listitem_book_group_image = 0x7f0b001f;
		public static final int listitem_book_group_name = 0x7f0b0020;
		public static final int listitem_sort_book_group_name = 0x7f0b001c;
		public static final int listitem_sort_books = 0x7f0b001d;
		public static final int listlayout = 0x7f0b001e;
		public static final int loading_layout = 0x7f0b0076;
		public static final int mCurrentTime = 0x7f0b00b4;
		public static final int mDurationTime = 0x7f0b00b6;
		public static final int mPlayButton = 0x7f0b00b3;
		public static final int mSeekBar = 0x7f0b00b5;
		public static final int manual_back_to_bookshelf_button = 0x7f0b00ad;
		public static final int move = 0x7f0b005c;
		public static final int move_selected = 0x7f0b005b;
		public static final int music_bar = 0x7f0b00fb;
		public static final int newicon = 0x7f0b00a9;
		public static final int next_view = 0x7f0b00ff;
		public static final int nocacheicon = 0x7f0b00a8;
		public static final int otheroption = 0x7f0b000c;
		public static final int otheroption_selected = 0x7f0b000b;
		public static final int page_name_txt = 0x7f0b0106;
		public static final int page_num_txt = 0x7f0b0107;
		public static final int pauseButton = 0x7f0b007f;
		public static final int pause_mark_layout = 0x7f0b0078;
		public static final int pause_mark_view = 0x7f0b007a;
		public static final int penMenu = 0x7f0b00d8;
		public static final int player_layout = 0x7f0b007b;
		public static final int previous_view = 0x7f0b00fc;
		public static final int radiobutton_main_body = 0x7f0b0072;
		public static final int radiobutton_main_body_text = 0x7f0b006f;
		public static final int radiobutton_sd_card = 0x7f0b0073;
		public static final int radiobutton_sd_card_text = 0x7f0b0070;
		public static final int radiogroup = 0x7f0b0071;
		public static final int refresh = 0x7f0b000e;
		public static final int regional_selection_head = 0x7f0b00de;
		public static final int regist_button = 0x7f0b00ea;
		public static final int regist_linear01 = 0x7f0b004f;
		public static final int regist_linear02 = 0x7f0b00e7;
		public static final int regist_relativelayout = 0x7f0b00ac;
		public static final int relativeLayout1 = 0x7f0b0004;
		public static final int relativeLayout2 = 0x7f0b0001;
		public static final int relativeLayout3 = 0x7f0b00ba;
		public static final int relativeLayout4 = 0x7f0b000a;
		public static final int relativeLayout5 = 0x7f0b0007;
		public static final int relativeLayout6 = 0x7f0b00b9;
		public static final int relativeLayout7 = 0x7f0b0091;
		public static final int right_arrow_button = 0x7f0b010c;
		public static final int scrollView1 = 0x7f0b0029;
		public static final int search = 0x7f0b0103;
		public static final int search_in_bookshelf = 0x7f0b0042;
		public static final int sort_down_frame = 0x7f0b0096;
		public static final int sort_up_frame = 0x7f0b0093;
		public static final int sortbutton_down = 0x7f0b0098;
		public static final int sortbutton_down_selected = 0x7f0b0097;
		public static final int sortbutton_up = 0x7f0b0095;
		public static final int sortbutton_up_selected = 0x7f0b0094;
		public static final int stand_by_layout = 0x7f0b0039;
		public static final int stand_by_view = 0x7f0b003a;
		public static final int startButton = 0x7f0b007e;
		public static final int store_button = 0x7f0b00eb;
		public static final int sub_tool = 0x7f0b0050;
		public static final int tableLayout1 = 0x7f0b002a;
		public static final int tableRow2 = 0x7f0b002b;
		public static final int tableRow3 = 0x7f0b002d;
		public static final int tableRow4 = 0x7f0b002f;
		public static final int tableRow5 = 0x7f0b0031;
		public static final int tableRow6 = 0x7f0b0034;
		public static final int taiwan_image = 0x7f0b00e2;
		public static final int taiwan_language = 0x7f0b00e1;
		public static final int textActiBook = 0x7f0b006a;
		public static final int textActibook = 0x7f0b0069;
		public static final int textView1 = 0x7f0b0013;
		public static final int textView2 = 0x7f0b0092;
		public static final int text_search_info = 0x7f0b0104;
		public static final int text_search_progressbar = 0x7f0b0101;
		public static final int text_txt = 0x7f0b0105;
		public static final int thinLine = 0x7f0b00be;
		public static final int thinMarker = 0x7f0b00c0;
		public static final int thumb_layout = 0x7f0b009c;
		public static final int thumb_selected = 0x7f0b009d;
		public static final int title = 0x7f0b0037;
		public static final int translation_link_no = 0x7f0b00a5;
		public static final int turner_view = 0x7f0b00fe;
		public static final int tutoFlipper = 0x7f0b010d;
		public static final int unFullScreenButton = 0x7f0b0081;
		public static final int video = 0x7f0b010e;
		public static final int video_loadingProgressBar = 0x7f0b0077;
		public static final int video_seekbar = 0x7f0b0083;
		public static final int video_thumbnail = 0x7f0b0079;
		public static final int videoview = 0x7f0b007c;
		public static final int web_home_imageView = 0x7f0b000d;
		public static final int web_top_bar = 0x7f0b0018;
		public static final int websearch = 0x7f0b010f;
		public static final int webview = 0x7f0b001b;
		public static final int webview_back = 0x7f0b0061;
		public static final int webview_backBtn = 0x7f0b0062;
		public static final int webview_bar = 0x7f0b005f;
		public static final int webview_forward = 0x7f0b0063;
		public static final int webview_forwardBtn = 0x7f0b0064;
		public static final int webview_progressBar = 0x7f0b005e;
		public static final int webview_refresh = 0x7f0b0065;
	}
	public static final class layout {
		/**
		 * ビューワー画面メニューバー
		 */
		public static final int actibook_bar = 0x7f030000;
		/**
		 * ホーム画面　メニューバー
		 */
		public static final int actibook_home_bar = 0x7f030001;
		/**
		 * BookInfo WebViewページ
		 */
		public static final int actibook_info = 0x7f030002;
		/**
		 * ビューワー画面メニューバー(横)
		 */
		public static final int actibook_land_bar = 0x7f030003;
		/**
		 * ＷＥＢのメニューバー(コンフィック表示)
		 */
		public static final int actibook_web_bar = 0x7f030004;
		/**
		 * ビューワー画面メニューバー
		 */
		public static final int actibook_xlarge_bar = 0x7f030005;
		/**
		 * ビューワー画面メニューバー(横)
		 */
		public static final int actibook_xlarge_land_bar = 0x7f030006;
		/**
		 * ＷＥＢのメニューバー(コンフィック表示)
		 */
		public static final int actibook_xlarge_web_bar = 0x7f030007;
		public static final int book_register_top = 0x7f030008;
		/**
		 * グループ登録のemptyview画面
		 */
		public static final int bookgroup_emptyview = 0x7f030009;
		/**
		 * 本グループ編集中画面
		 */
		public static final int bookgroup_listitem = 0x7f03000a;
		/**
		 * 本グループ編集画面
		 */
		public static final int bookgrouplist = 0x7f03000b;
		public static final int bookinfo = 0x7f03000c;
		public static final int booklist_item = 0x7f03000d;
		public static final int booklist_port = 0x7f03000e;
		/**
		 * サブツール
		 */
		public static final int booklist_subtool = 0x7f03000f;
		public static final int bookmark = 0x7f030010;
		/**
		 * しおりカスタムセル
		 */
		public static final int bookmark_cell = 0x7f030011;
		public static final int bookregist = 0x7f030012;
		public static final int bookregist_id_pw = 0x7f030013;
		/**
		 * 本棚画面
		 */
		public static final int bookshelf = 0x7f030014;
		/**
		 * 本棚編集模式ツールバー（横）
		 */
		public static final int bookshelf_editmode_land = 0x7f030015;
		/**
		 * 本棚編集模式ツールバー（縦）
		 */
		public static final int bookshelf_editmode_port = 0x7f030016;
		/**
		 * 検索ページ
		 */
		public static final int browser = 0x7f030017;
		/**
		 * Config Dialog 画面
		 */
		public static final int config = 0x7f030018;
		public static final int config_item = 0x7f030019;
		public static final int dialog = 0x7f03001a;
		public static final int dialog_view = 0x7f03001b;
		public static final int embed_videos_layout = 0x7f03001c;
		/**
		 * emptyview
		 */
		public static final int emptyview = 0x7f03001d;
		public static final int fullscreen_videoview = 0x7f03001e;
		/**
		 * Help画面
		 */
		public static final int help = 0x7f03001f;
		public static final int history_book_listitem = 0x7f030020;
		public static final int history_booklist = 0x7f030021;
		public static final int index = 0x7f030022;
		public static final int link = 0x7f030023;
		public static final int link_item = 0x7f030024;
		public static final int listitem = 0x7f030025;
		public static final int loading = 0x7f030026;
		/**
		 * Manual画面
		 */
		public static final int manual = 0x7f030027;
		public static final int menu_bar = 0x7f030028;
		/**
		 * 動画再生の際、音量バー
		 */
		public static final int music_bar = 0x7f030029;
		public static final int new_book = 0x7f03002a;
		public static final int page_link_music_bar = 0x7f03002b;
		/**
		 * 筆シークメニュー
		 */
		public static final int pen = 0x7f03002c;
		/**
		 * 筆シークメニュー
		 */
		public static final int pen_portrait = 0x7f03002d;
		public static final int regional_selection = 0x7f03002e;
		public static final int regist = 0x7f03002f;
		/**
		 * 書籍表示Layout
		 */
		public static final int rich_page_landscape = 0x7f030030;
		/**
		 * 書籍表示Layout
		 */
		public static final int rich_page_portrait = 0x7f030031;
		/**
		 * スライド書籍表示Layout(横)
		 */
		public static final int slide_page_landscape = 0x7f030032;
		/**
		 * スライド書籍表示Layout(縦)
		 */
		public static final int slide_page_portrait = 0x7f030033;
		public static final int textsearch = 0x7f030034;
		public static final int textsearch_cell = 0x7f030035;
		public static final int thumbnail = 0x7f030036;
		/**
		 * thumbnailカスタムセル
		 */
		public static final int thumbnail_cell = 0x7f030037;
		/**
		 * Tutorial画面
		 */
		public static final int tutorial = 0x7f030038;
		public static final int video_player = 0x7f030039;
		/**
		 * Online Search 画面
		 */
		public static final int websearch = 0x7f03003a;
	}
	public static final class string {
		public static final int activity_animation_duration = 0x7f060077;
		/**
		 * BookImage
		 */
		public static final int book_image_landscape_hight_ratio = 0x7f060085;
		public static final int book_image_landscape_margin_left_ratio = 0x7f06007f;
		public static final int book_image_landscape_margin_top_ratio = 0x7f060081;
		public static final int book_image_landscape_width_ratio = 0x7f060083;
		public static final int book_image_portrait_hight_ratio = 0x7f060084;
		public static final int book_image_portrait_margin_left_ratio = 0x7f06007e;
		public static final int book_image_portrait_margin_top_ratio = 0x7f060080;
		public static final int book_image_portrait_width_ratio = 0x7f060082;
		public static final int book_shelf_cell_landscape_height_ratio = 0x7f06007d;
		public static final int book_shelf_cell_portrait_height_ratio = 0x7f06007c;
		/**
		 * 書架の列数
		 */
		public static final int book_shelf_colspan_landscape = 0x7f060079;
		/**
		 * 書架の列数
		 */
		public static final int book_shelf_colspan_portrait = 0x7f060078;
		public static final int book_shelf_landscape_margin_left_ratio = 0x7f06007b;
		public static final int book_shelf_portrait_margin_left_ratio = 0x7f06007a;
		/**
		 * 本一覧の列数
		 */
		public static final int book_thumbnail_colmus_landscape = 0x7f060088;
		/**
		 * 本一覧の列数
		 */
		public static final int book_thumbnail_colmus_portrait = 0x7f060087;
		/**
		 * 本一覧のサムネイル画像
		 */
		public static final int book_thumbnail_img = 0x7f060089;
		/**
		 * 本一覧のサムネイル画像
		 */
		public static final int book_thumbnail_img_hight = 0x7f06008a;
		/**
		 * 本一覧のサムネイル画像
		 */
		public static final int book_thumbnail_img_width = 0x7f06008b;
		public static final int bookinfo_url = 0x7f0600a4;
		public static final int category_name = 0x7f06009a;
		/**
		 * カテゴリの選択、企業様のキーワートSORT設定
		 */
		public static final int category_sort_id = 0x7f060098;
		public static final int company_name = 0x7f06009b;
		/**
		 * 選択企業様のキーワードによるSORT設定
		 */
		public static final int companyname_sort_id = 0x7f060099;
		/**
		 * 図書館のフッター部分
		 */
		public static final int footer_category_width_land = 0x7f0600ae;
		/**
		 * 図書館のフッター部分
		 */
		public static final int footer_category_width_port = 0x7f0600ad;
		/**
		 * 図書館のフッター部分
		 */
		public static final int footer_company_width_land = 0x7f0600b0;
		/**
		 * 図書館のフッター部分
		 */
		public static final int footer_company_width_port = 0x7f0600af;
		/**
		 * 図書館のフッター部分
		 */
		public static final int footer_home_width_land = 0x7f060090;
		/**
		 * 図書館のフッター部分
		 */
		public static final int footer_home_width_port = 0x7f060091;
		/**
		 * 図書館のフッター部分
		 */
		public static final int footer_idpass_width_land = 0x7f060096;
		/**
		 * 図書館のフッター部分
		 */
		public static final int footer_idpass_width_port = 0x7f060097;
		/**
		 * 全体図書館のフッター部分
		 */
		public static final int footer_item_height_land = 0x7f06008f;
		/**
		 * 全体図書館のフッター部分
		 */
		public static final int footer_item_height_port = 0x7f06008e;
		/**
		 * 図書館のフッター部分
		 */
		public static final int footer_latest_width_land = 0x7f060092;
		/**
		 * 図書館のフッター部分
		 */
		public static final int footer_latest_width_port = 0x7f060093;
		/**
		 * 図書館のフッター部分
		 */
		public static final int footer_otheroption_width_land = 0x7f060094;
		/**
		 * 図書館のフッター部分
		 */
		public static final int footer_otheroption_width_port = 0x7f060095;
		public static final int ga_appName = 0x7f060001;
		public static final int ga_appVersion = 0x7f060002;
		/**
		 * Tracking ID / Property ID.
		 */
		public static final int ga_trackingId = 0x7f060000;
		public static final int help_url = 0x7f060076;
		/**
		 * 本一覧のヘルプ等
		 */
		public static final int helplink_margin_bottom = 0x7f0600a0;
		/**
		 * 本一覧のヘルプ等
		 */
		public static final int helplink_margin_left = 0x7f06009d;
		/**
		 * 本一覧のヘルプ等
		 */
		public static final int helplink_margin_right = 0x7f06009f;
		/**
		 * 本一覧のヘルプ等
		 */
		public static final int helplink_margin_top = 0x7f06009e;
		public static final int idpass_regist_url = 0x7f0600a3;
		public static final int link_or_idpw = 0x7f0600a1;
		public static final int login_url_china = 0x7f0600a8;
		public static final int login_url_japan = 0x7f0600a5;
		public static final int login_url_singapore = 0x7f0600a7;
		public static final int login_url_taiwan = 0x7f0600a6;
		public static final int manual_url = 0x7f060075;
		/**
		 * 本登録ダイヤログのラベル表示メッセージ
		 */
		public static final int outer_alert_book_add_dialog_message = 0x7f060033;
		/**
		 * 発行されてない本の登録
		 */
		public static final int outer_alert_book_alert_dialog_message = 0x7f060032;
		public static final int outer_alert_book_alert_dialog_title = 0x7f060031;
		public static final int outer_alert_book_deleted_dialog_message = 0x7f060034;
		/**
		 * 本登録時に本情報がサーバー上で見つからなかったらラベル表示
		 */
		public static final int outer_alert_bookdata_not_found = 0x7f060035;
		/**
		 * 本棚満杯の時にエラーメッセージの表示
		 */
		public static final int outer_alert_bookshelf_no_enough_space = 0x7f06003b;
		public static final int outer_alert_deletebook_in_bookshelf_dialogmessage = 0x7f060040;
		public static final int outer_alert_deletebook_in_bookshelf_dialogmessage2 = 0x7f060041;
		public static final int outer_alert_deletebook_in_bookshelf_dialogtitle = 0x7f06003f;
		/**
		 * 発行予定の本の登録の時のラベル表示
		 */
		public static final int outer_alert_reality = 0x7f06003c;
		/**
		 * 本を本棚に出力時保存場所を選択する時のダイヤログ表示ラベル
		 */
		public static final int outer_alert_save_in = 0x7f06003e;
		/**
		 * 本を本棚に出力時に保存場所設定からエラーメッセージが返された時の表示
		 */
		public static final int outer_alert_unkowon_save_location = 0x7f06003d;
		/**
		 * App Name
		 */
		public static final int outer_app_name = 0x7f06002e;
		public static final int outer_label_bookinfo_title = 0x7f060039;
		/**
		 * 本登録のユーザー、パスワード入力画面のラベル表示
		 */
		public static final int outer_label_bookregiste_pagetitle = 0x7f060044;
		/**
		 * 本棚表示のさいラベル表示
		 */
		public static final int outer_label_bookshelf_diaplay = 0x7f060042;
		/**
		 * 登録する本棚名の表示
		 */
		public static final int outer_label_bookshelfname = 0x7f060036;
		public static final int outer_label_config_China = 0x7f060049;
		public static final int outer_label_config_English = 0x7f06004a;
		public static final int outer_label_config_Japan = 0x7f060047;
		public static final int outer_label_config_TaiWan = 0x7f060048;
		public static final int outer_label_config_information = 0x7f060046;
		/**
		 * 本編集
		 */
		public static final int outer_label_editebook_editing = 0x7f060045;
		/**
		 * 閲覧履歴
		 */
		public static final int outer_label_historybooklist_title = 0x7f06002f;
		public static final int outer_label_manual_titletext = 0x7f060030;
		public static final int outer_label_tutorial_title = 0x7f06003a;
		/**
		 * 「最新の雑誌」のみ表示のモードのTitle
		 */
		public static final int outer_latestbook_dialogitem_sort_title = 0x7f060037;
		/**
		 * 「最新の雑誌」のみ表示のモードの更新日
		 */
		public static final int outer_latestbook_dialogitem_sort_update = 0x7f060038;
		public static final int outer_textview_about_actibook = 0x7f060054;
		/**
		 * バージョン情報用ラベル表示
		 */
		public static final int outer_textview_actibook_version = 0x7f060057;
		public static final int outer_textview_booktile_in_historybooklist = 0x7f060051;
		/**
		 * open dialog choice bookshelf title
		 */
		public static final int outer_textview_choice_target_bookshelf = 0x7f060043;
		public static final int outer_textview_company_of_actibook = 0x7f060058;
		/**
		 * 各項目の表示ラベル
		 */
		public static final int outer_textview_config_title = 0x7f06004b;
		public static final int outer_textview_data_storage = 0x7f06004e;
		public static final int outer_textview_help = 0x7f060055;
		public static final int outer_textview_in_phone = 0x7f06004f;
		public static final int outer_textview_in_sd = 0x7f060050;
		/**
		 * 最終閲覧日ラベル
		 */
		public static final int outer_textview_last_read_date = 0x7f060052;
		public static final int outer_textview_other_option = 0x7f060053;
		public static final int outer_textview_regional_selection_head = 0x7f060056;
		public static final int outer_textview_rich_page = 0x7f06004d;
		public static final int outer_textview_spread_page = 0x7f06004c;
		public static final int outer_textview_url_of_company = 0x7f060059;
		public static final int regist_book_url_china = 0x7f0600ac;
		public static final int regist_book_url_japan = 0x7f0600a9;
		public static final int regist_book_url_singapore = 0x7f0600ab;
		public static final int regist_book_url_taiwan = 0x7f0600aa;
		public static final int scheme = 0x7f06009c;
		public static final int shop_url = 0x7f0600a2;
		public static final int title_text_size_land = 0x7f06008d;
		public static final int title_text_size_port = 0x7f06008c;
		public static final int txt_download_state_hight_ratio = 0x7f060086;
		public static final int util_outer_alert_addbook_at_offline = 0x7f06006b;
		public static final int util_outer_alert_addbook_at_online = 0x7f06006c;
		public static final int util_outer_alert_book_added_dialog_message = 0x7f06005e;
		public static final int util_outer_alert_confirm_delete = 0x7f06005a;
		public static final int util_outer_alert_confirm_reload = 0x7f06005d;
		public static final int util_outer_alert_deletebook_in_booklist_dialogtitle = 0x7f06006f;
		public static final int util_outer_alert_displayconfig_booklist_item = 0x7f060061;
		public static final int util_outer_alert_displayconfig_bookshelf_item = 0x7f060060;
		public static final int util_outer_alert_displayconfig_historybook_item = 0x7f060062;
		public static final int util_outer_alert_no_books_fit_search_condition = 0x7f06005b;
		public static final int util_outer_alert_no_sd_save_in_phone = 0x7f060070;
		public static final int util_outer_alert_recheck_network_connection = 0x7f060072;
		public static final int util_outer_alert_view_at_offline = 0x7f06006d;
		public static final int util_outer_alert_view_book_check_dialog_message = 0x7f06005f;
		public static final int util_outer_label_bookshelfname1 = 0x7f060067;
		public static final int util_outer_label_bookshelfname2 = 0x7f060068;
		public static final int util_outer_label_bookshelfname3 = 0x7f060069;
		public static final int util_outer_label_category_regist_title = 0x7f060064;
		public static final int util_outer_label_companyname_regist_title = 0x7f060065;
		public static final int util_outer_label_displayconfig_dialogtitle = 0x7f060071;
		public static final int util_outer_label_idpass_regist_title = 0x7f060066;
		public static final int util_outer_label_latestbook_regist_title = 0x7f060063;
		public static final int util_outer_label_textview = 0x7f06005c;
		public static final int util_outer_label_websearch_regist_title = 0x7f06006a;
		public static final int util_outer_textview_book_search = 0x7f060073;
		public static final int util_outer_textview_sample = 0x7f06006e;
		public static final int util_outer_textview_title_search = 0x7f060074;
		public static final int util_textview_config_dialog_title = 0x7f06002d;
		public static final int util_viewer_alert_download_now_contents_not_use_message = 0x7f060024;
		public static final int util_viewer_alert_link_browser = 0x7f060025;
		public static final int util_viewer_alert_link_mail = 0x7f060026;
		public static final int util_viewer_alert_save_data_config_msg = 0x7f06002c;
		public static final int util_viewer_alertandlable_add_bookmark = 0x7f060023;
		public static final int util_viewer_label_page_number = 0x7f06002a;
		public static final int util_viewer_textview_in_search = 0x7f060028;
		public static final int util_viewer_textview_search_result = 0x7f060029;
		public static final int util_viewer_toast_corresponding_apps_not_found_message = 0x7f060027;
		public static final int util_viewer_viewtext_have_no_one = 0x7f06002b;
		public static final int util_yes = 0x7f060021;
		public static final int util_no = 0x7f060022;
		public static final int util_cancel = 0x7f06001d;
		public static final int util_ok = 0x7f060020;
		public static final int util_book_request_fail_dialog_title = 0x7f06001e;
		public static final int util_book_request_fail_dialog_message = 0x7f06001f;
		public static final int viewer_alert_network_unconnected_download_message = 0x7f060010;
		public static final int viewer_alert_not_sdcard = 0x7f060008;
		public static final int viewer_alert_paint_delete_message = 0x7f06001c;
		/**
		 * 共有ダイヤログ表示用
		 */
		public static final int viewer_alert_share_other = 0x7f060005;
		/**
		 * 共有ダイヤログ表示用
		 */
		public static final int viewer_alert_share_title = 0x7f060006;
		public static final int viewer_alert_video_download_file_not_found = 0x7f06000e;
		public static final int viewer_alert_video_download_path_not_existis_message = 0x7f06000f;
		public static final int viewer_alert_video_download_wait_message = 0x7f06000a;
		public static final int viewer_alert_video_download_wait_message_head = 0x7f060009;
		public static final int viewer_alert_video_download_wait_message_middle = 0x7f06000b;
		public static final int viewer_alert_video_download_wait_message_over = 0x7f06000d;
		public static final int viewer_alert_video_download_wait_message_point = 0x7f06000c;
		public static final int viewer_alert_video_downloading_now = 0x7f060007;
		/**
		 * 書き込みダイヤログ(edittext)
		 */
		public static final int viewer_alert_write_with_pen = 0x7f060004;
		public static final int viewer_button_delete_bookmark = 0x7f060018;
		public static final int viewer_label_linktitle = 0x7f060003;
		public static final int viewer_label_paint_title = 0x7f06001b;
		public static final int viewer_label_textsearch_title = 0x7f060019;
		public static final int viewer_label_tutorial_page_title = 0x7f06001a;
		public static final int viewer_log_video_download_not_finished_message = 0x7f060016;
		public static final int viewer_textview_bookmarked_pagenumber = 0x7f060017;
		public static final int viewer_textview_link_in_book_title = 0x7f060011;
		public static final int viewer_textview_link_no_title = 0x7f060015;
		public static final int viewer_textview_link_outer_url_title = 0x7f060012;
		public static final int viewer_textview_search_not_found_message = 0x7f060014;
		/**
		 * 検索ワード欄に何も書かれていないメッセージ
		 */
		public static final int viewer_textview_search_not_word_message = 0x7f060013;
	}
	public static final class style {
		/**
		 * アクションボタン
		 */
		public static final int ActionButton = 0x7f0a0000;
		public static final int Alpha = 0x7f0a003f;
		/**
		 * アニメーション設定
		 */
		public static final int Animation = 0x7f0a0005;
		public static final int Animation_Alpha = 0x7f0a0007;
		public static final int Animation_Horizontal_Slide = 0x7f0a0008;
		public static final int Animation_Slide = 0x7f0a0006;
		public static final int Horizontal_Slide = 0x7f0a0040;
		public static final int MyTheme_NoTitleBar_CustomBackground = 0x7f0a0004;
		public static final int Slide = 0x7f0a003e;
		/**
		 * アクションボタンのテキスト表示について
		 */
		public static final int TextAppearance = 0x7f0a0002;
		public static final int TextAppearance_ActionButton = 0x7f0a0003;
		public static final int Theme_ChildTranslucent = 0x7f0a002d;
		public static final int all_delete = 0x7f0a0017;
		public static final int backshelf = 0x7f0a0032;
		public static final int backstyle = 0x7f0a0039;
		public static final int big_line = 0x7f0a001a;
		public static final int big_marker = 0x7f0a001c;
		public static final int book_info = 0x7f0a0009;
		public static final int complete = 0x7f0a002e;
		public static final int config = 0x7f0a000f;
		public static final int config_header = 0x7f0a0024;
		public static final int delete = 0x7f0a0030;
		public static final int displayconfig = 0x7f0a0021;
		public static final int donebutton = 0x7f0a0026;
		public static final int edit_model = 0x7f0a0027;
		public static final int edit_model_complete = 0x7f0a0028;
		public static final int eraser = 0x7f0a0016;
		public static final int forwardstyle = 0x7f0a003a;
		public static final int fullscreen = 0x7f0a002b;
		public static final int helplink = 0x7f0a0036;
		public static final int historyback = 0x7f0a0010;
		public static final int historyback_myappli = 0x7f0a0012;
		public static final int historynext = 0x7f0a0011;
		public static final int historynext_myappli = 0x7f0a0013;
		public static final int home = 0x7f0a001d;
		public static final int idpass = 0x7f0a0020;
		public static final int index = 0x7f0a000d;
		public static final int latestbook = 0x7f0a001e;
		public static final int line = 0x7f0a0015;
		public static final int link = 0x7f0a000e;
		public static final int linkmusicbar_style = 0x7f0a0001;
		public static final int listbookinfo = 0x7f0a0031;
		public static final int move = 0x7f0a002f;
		public static final int other_return = 0x7f0a0023;
		public static final int otheroption = 0x7f0a001f;
		public static final int pause = 0x7f0a002a;
		public static final int personal = 0x7f0a000c;
		public static final int play = 0x7f0a0029;
		public static final int refresh = 0x7f0a0014;
		public static final int refreshstyle = 0x7f0a003b;
		public static final int search = 0x7f0a000b;
		public static final int searchbtn = 0x7f0a0035;
		public static final int searchclear = 0x7f0a0034;
		public static final int sortbutton = 0x7f0a0025;
		public static final int thin_line = 0x7f0a0019;
		public static final int thin_marker = 0x7f0a001b;
		public static final int thumbnail = 0x7f0a000a;
		public static final int to_bookshelf = 0x7f0a0037;
		public static final int to_bookviewer = 0x7f0a0038;
		public static final int to_system_browserstyle = 0x7f0a003d;
		public static final int undo = 0x7f0a0018;
		public static final int unfullscreen = 0x7f0a002c;
		public static final int viewerhelp = 0x7f0a0033;
		public static final int webback = 0x7f0a0022;
		public static final int webhomestyle = 0x7f0a003c;
	}
	public static final class styleable {
		/**
		 * テーマ
		 */
		public static final int[] GalleryTheme = { 0x0101004c };
		/**
		 * テーマのスタイル可変情報
		 */
		public static final int GalleryTheme_android_galleryItemBackground = 0;
	}
	public static final class xml {
		public static final int all_delete = 0x7f050000;
		public static final int back = 0x7f050001;
		public static final int backshelf = 0x7f050002;
		public static final int big_line = 0x7f050003;
		public static final int big_marker = 0x7f050004;
		public static final int book_info = 0x7f050005;
		public static final int complete = 0x7f050006;
		public static final int config = 0x7f050007;
		public static final int config_header = 0x7f050008;
		public static final int delete = 0x7f050009;
		public static final int displayconfig = 0x7f05000a;
		public static final int donebutton = 0x7f05000b;
		public static final int editmode = 0x7f05000c;
		public static final int editmode_complete = 0x7f05000d;
		public static final int eraser = 0x7f05000e;
		public static final int forward = 0x7f05000f;
		public static final int fullscreen = 0x7f050010;
		public static final int helplink = 0x7f050011;
		public static final int historyback = 0x7f050012;
		public static final int historybackmyappli = 0x7f050013;
		public static final int historynext = 0x7f050014;
		public static final int historynextmyappli = 0x7f050015;
		public static final int home = 0x7f050016;
		public static final int idpass = 0x7f050017;
		public static final int index = 0x7f050018;
		public static final int latestbook = 0x7f050019;
		public static final int line = 0x7f05001a;
		public static final int link = 0x7f05001b;
		public static final int listbookinfo = 0x7f05001c;
		public static final int move = 0x7f05001d;
		public static final int other_return = 0x7f05001e;
		public static final int otheroption = 0x7f05001f;
		public static final int pause = 0x7f050020;
		public static final int personal = 0x7f050021;
		public static final int play = 0x7f050022;
		public static final int refresh = 0x7f050023;
		public static final int refreshstyle = 0x7f050024;
		public static final int search = 0x7f050025;
		public static final int search_btn = 0x7f050026;
		public static final int searchclear = 0x7f050027;
		public static final int settings = 0x7f050028;
		public static final int sortbutton = 0x7f050029;
		public static final int thin_line = 0x7f05002a;
		public static final int thin_marker = 0x7f05002b;
		public static final int thumbnail = 0x7f05002c;
		public static final int to_bookshelf = 0x7f05002d;
		public static final int to_bookviewer = 0x7f05002e;
		public static final int to_system_browserstyle = 0x7f05002f;
		public static final int undo = 0x7f050030;
		public static final int unfullscreen = 0x7f050031;
		public static final int viewerhelp = 0x7f050032;
		public static final int webback = 0x7f050033;
		public static final int webhomestyle = 0x7f050034;
	}
}
