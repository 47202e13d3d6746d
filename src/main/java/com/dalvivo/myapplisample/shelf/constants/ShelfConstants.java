/*
 * Integer result codes for the bookshelf and book group screens; all five values differ, so a
 * receiver can tell them apart.
 */
package com.dalvivo.myapplisample.shelf.constants;

/**
 * 書棚機能関連の定数定義クラス
 */
public class ShelfConstants {

	// BookShelfActivity、BookgroupListActivity関連
	public 	static final int RESULT_BOOK_CHANGE_GROUP       = 1020;
	public 	static final int RESULT_BACK_FROM_BOOKGROUPLIST = 1021;

	public 	static final int RESULT_FINISH_PARENT_ACTIVITY 	   = 1012;
	public 	static final int RESULT_OFFLINE						   = 1013;
	public 	static final int RESULT_RETURN_FROM_REGIST			   = 1014;
}
