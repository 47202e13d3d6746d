/*
 * Records, for each page of a book, whether its movie is downloaded and the movie's size, in an
 * SQLite table keyed by book id and page number. getPage always returns a Page, filled from the
 * row when there is one. insertOrUpdatePage writes the whole row over any existing one, and
 * delePagesByBookId removes every page of a list of books in one statement. All three go through
 * one helper per application context.
 */
package com.dalvivo.actibook.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvivo.actibook.entity.Page;

/**
 * Download state of the page movies, one row per book id and page number (table page).
 * One instance per application; close() closes the database and the next call opens it again.
 */
public class PageModel extends SQLiteOpenHelper {

	private static PageModel mInstance = null;
	private final Context mContext;

	private PageModel(Context context) {
		super(context, "page.db", null, 1);
		mContext = context;
	}

	public static synchronized PageModel getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new PageModel(app);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE page (book_id TEXT, page_no INTEGER, download_video INTEGER,"
				+ " movie_size TEXT, PRIMARY KEY (book_id, page_no))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the stored page, or a new Page holding only bookId and pageNo when there is no row.
	 */
	public Page getPage(String bookId, int pageNo) {
		// bookId and pageNo are set before the query, so a page without a row still carries them,
		// with the other fields at their Page defaults.
		Page page = new Page();
		page.setBookID(bookId);
		page.setPageNo(pageNo);
		Cursor c = getReadableDatabase().query("page", null, "book_id=? AND page_no=?",
				new String[] { String.valueOf(bookId), String.valueOf(pageNo) }, null, null, null);
		// The primary key allows at most one matching row.
		if (c.moveToFirst()) {
			page.setDownloadVideo(c.getInt(c.getColumnIndex("download_video")) == 1);
			page.setMovieSize(c.getString(c.getColumnIndex("movie_size")));
		}
		c.close();
		return page;
	}

	/**
	 * Stores the download flag and the movie size of the page, replacing its row.
	 */
	public void insertOrUpdatePage(Page page) {
		ContentValues values = new ContentValues();
		values.put("book_id", page.getBookID());
		values.put("page_no", page.getPageNo());
		// Stored as 1 or 0 to match the == 1 check in getPage.
		values.put("download_video", page.isDownloadVideo() ? 1 : 0);
		values.put("movie_size", page.getMovieSize());
		getWritableDatabase().insertWithOnConflict("page", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Deletes the pages of the books in ids, a list of quoted ids such as "'A','B'".
	 */
	public static void delePagesByBookId(Activity activity, String ids) {
		// Each piece is unquoted but not trimmed, so the list must have no spaces around its
		// commas. Example: "'A','B'" gives the arguments A and B and the selection book_id IN
		// (?,?).
		String[] args = ids.split(",");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < args.length; i++) {
			args[i] = HistoryBookModel.unquote(args[i]);
			marks.append(i == 0 ? "?" : ",?");
		}
		// One placeholder per id binds every id as an argument instead of writing it into the SQL.
		getInstance(activity).getWritableDatabase().delete("page", "book_id IN (" + marks + ")", args);
	}
}
