/*
 * Stores page bookmarks in an SQLite table keyed by book id, csid and page number, opened lazily
 * through one helper per application context. getBookmarks turns one book's rows into Bookmark
 * objects in page order. addBookmark inserts a row and keeps any existing row for the same page.
 * The delete methods remove either one page or every page of a list of books. The list delete
 * strips the quoted ids with HistoryBookModel.unquote, so it binds the same plain ids the other
 * models store.
 */
package com.dalvivo.actibook.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvivo.actibook.entity.Bookmark;

import java.util.ArrayList;

/**
 * Bookmarks of the books, one row per book id, csid and page number (table bookmark).
 * One instance per application.
 */
public class BookmarkModel extends SQLiteOpenHelper {

	/**
	 * Shared helper, rebuilt only when a different application context arrives; getInstance is
	 * synchronized, so two threads cannot each build one.
	 */
	private static BookmarkModel mInstance = null;
	private final Context mContext;

	private BookmarkModel(Context context) {
		super(context, "bookmark.db", null, 1);
		mContext = context;
	}

	public static synchronized BookmarkModel getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new BookmarkModel(app);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The primary key makes a second bookmark on the same page of the same book and csid a
		// conflict, and addBookmark ignores that conflict.
		db.execSQL("CREATE TABLE bookmark (book_id TEXT, book_csid INTEGER, book_url TEXT,"
				+ " page_num INTEGER, page_name TEXT, PRIMARY KEY (book_id, book_csid, page_num))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The bookmarks of one book, in page order.
	 */
	public ArrayList<Bookmark> getBookmarks(String bookId, int csid) {
		ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
		Cursor c = getReadableDatabase().query("bookmark", null, "book_id=? AND book_csid=?",
				new String[] { String.valueOf(bookId), String.valueOf(csid) }, null, null, "page_num");
		// Rows arrive sorted by page_num ascending; a book without bookmarks gives an empty list,
		// never null.
		while (c.moveToNext()) {
			Bookmark bookmark = new Bookmark();
			bookmark.setBookId(c.getString(c.getColumnIndex("book_id")));
			bookmark.setBookCsid(c.getInt(c.getColumnIndex("book_csid")));
			bookmark.setBookUrl(c.getString(c.getColumnIndex("book_url")));
			bookmark.setPageNum(c.getInt(c.getColumnIndex("page_num")));
			bookmark.setPageName(c.getString(c.getColumnIndex("page_name")));
			bookmarks.add(bookmark);
		}
		c.close();
		return bookmarks;
	}

	/**
	 * Adds a bookmark; a page that is already bookmarked is left as it is.
	 */
	public void addBookmark(Bookmark bookmark) {
		ContentValues values = new ContentValues();
		values.put("book_id", bookmark.getBookId());
		values.put("book_csid", bookmark.getBookCsid());
		values.put("book_url", bookmark.getBookUrl());
		values.put("page_num", bookmark.getPageNum());
		values.put("page_name", bookmark.getPageName());
		// With CONFLICT_IGNORE an existing row for this book, csid and page is kept as it is, so a
		// different page_name or book_url in bookmark is not saved.
		getWritableDatabase().insertWithOnConflict("bookmark", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void deleteBookmark(Bookmark bookmark) {
		// Matches all three key columns, so at most one row goes.
		getWritableDatabase().delete("bookmark", "book_id=? AND book_csid=? AND page_num=?",
				new String[] { bookmark.getBookId(), String.valueOf(bookmark.getBookCsid()),
						String.valueOf(bookmark.getPageNum()) });
	}

	/**
	 * Deletes every bookmark of the books ids[i] (quoted, such as "'A'") with the csid csids[i].
	 */
	public void deleBookmarksBybookidAndCsid(String[] ids, String[] csids) {
		SQLiteDatabase db = getWritableDatabase();
		// ids and csids are paired by index, so csids needs at least as many entries as ids; each
		// csid is trimmed before binding, e.g. " 3" becomes "3".
		for (int i = 0; i < ids.length; i++) {
			db.delete("bookmark", "book_id=? AND book_csid=?",
					new String[] { HistoryBookModel.unquote(ids[i]), csids[i].trim() });
		}
	}
}
