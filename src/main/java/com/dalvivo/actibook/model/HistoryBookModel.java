/*
 * Keeps one row per registered book, keyed by id and csid. The row holds the settings copied from
 * the book's parsed XML, its download progress, and the flags that place it on one of the shelves
 * and in the history list. Every read goes through query, which maps a row onto a HistoryBook, and
 * every full write goes through values, which maps it back; those two and onCreate must list the
 * same columns. Shelf lists and counts share the SHELF and SEARCH selections, so a count matches
 * the size of the list read with the same arguments. The list deletions take quoted ids, stripped
 * by unquote.
 */
package com.dalvivo.actibook.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.entity.Book;
import com.dalvivo.actibook.entity.HistoryBook;

import java.util.ArrayList;

/**
 * The registered books (table history_book, one row per book id and csid): the three shelves
 * (book_group_id 0..2, is_in_bookshelf, sort_no 1..n) and the history list (is_in_history_list).
 * One instance per application; close() closes the database and the next call opens it again.
 */
public class HistoryBookModel extends SQLiteOpenHelper {

	private static final String TABLE = "history_book";
	/**
	 * Binds the id first and the csid second; key builds the matching argument array.
	 */
	private static final String KEY = "id=? AND csid=?";
	/**
	 * Binds the group id; a row counts only while flagged on a shelf, whatever its history-list
	 * flag.
	 */
	private static final String SHELF = "book_group_id=? AND is_in_bookshelf=1";
	/**
	 * Binds the group id, then the same %word% pattern twice, once for name and once for title;
	 * searchArgs builds that array in this order.
	 */
	private static final String SEARCH = SHELF + " AND (name LIKE ? OR title LIKE ?)";
	/**
	 * Lower sort_no first; books sharing a sort_no, such as several stored with 0, come with the
	 * latest history_date first.
	 */
	private static final String ORDER = "sort_no, history_date DESC";

	/**
	 * One helper per application context, rebuilt only when getInstance sees a different one.
	 */
	private static HistoryBookModel mInstance = null;
	private final Context mContext;

	private HistoryBookModel(Context context) {
		super(context, "history_book.db", null, 1);
		mContext = context;
	}

	public static synchronized HistoryBookModel getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new HistoryBookModel(app);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id TEXT, csid INTEGER, password TEXT, user_id TEXT,"
				+ " user_group_id TEXT, book_url TEXT, author_string TEXT, auth_version TEXT, name TEXT,"
				+ " title TEXT, total TEXT, toright INTEGER, cover INTEGER, w TEXT, h TEXT, div_w TEXT,"
				+ " div_h TEXT, xmlkey TEXT, is_drm INTEGER, book_music_file_name TEXT, zooms TEXT,"
				+ " is_parsing_div INTEGER, is_parsing_step INTEGER, is_parsed_error INTEGER,"
				+ " is_book_xml_parsed_local_only INTEGER, is_having_cover INTEGER, is_to_left INTEGER,"
				+ " is_having_download_mode INTEGER, is_having_no_cache INTEGER, is_readed INTEGER,"
				+ " book_group_id INTEGER, history_date TEXT, is_in_bookshelf INTEGER,"
				+ " is_in_history_list INTEGER, is_spread INTEGER, sort_no INTEGER,"
				+ " is_download_completed INTEGER, downloaded_file_count TEXT,"
				+ " downloaded_total_file_count INTEGER, PRIMARY KEY (id, csid))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Every registered book, whatever its flags, the latest read first.
	 */
	public ArrayList<HistoryBook> getHistoryBooks() {
		// No selection, so rows off the shelf and out of the history list are included too.
		return query(null, null, "history_date DESC");
	}

	/**
	 * The book's row whatever its flags, or null when there is none.
	 */
	public HistoryBook getHistoryBookByBookId(String id, int csid) {
		ArrayList<HistoryBook> books = query(KEY, key(id, csid), null);
		// The primary key allows at most one row, so the first entry is the only one.
		return books.isEmpty() ? null : books.get(0);
	}

	/**
	 * Same row as getHistoryBookByBookId; used around the deletion from the shelf, where the row
	 * is gone (null) once a book that was not in the history list has been deleted.
	 */
	public HistoryBook getDeleteHistoryBookByBookId(String id, int csid) {
		return getHistoryBookByBookId(id, csid);
	}

	/**
	 * The books on the shelf groupId, in sortNo order.
	 */
	public ArrayList<HistoryBook> getHistoryBooksInBookShelf(int groupId) {
		return query(SHELF, new String[] { String.valueOf(groupId) }, ORDER);
	}

	public int getHistoryBooksCountInBookShelf(int groupId) {
		// Counted in SQL without loading the rows; the long result is cast to int.
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, SHELF,
				new String[] { String.valueOf(groupId) });
	}

	/**
	 * The books on the shelf groupId whose name or title contains word, in sortNo order.
	 */
	public ArrayList<HistoryBook> getSearchResultInBookShelf(int groupId, String word) {
		return query(SEARCH, searchArgs(groupId, word), ORDER);
	}

	public int getSearchResultCountInBookShelf(int groupId, String word) {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, SEARCH,
				searchArgs(groupId, word));
	}

	/**
	 * Numbers the books of the shelf groupId 1..n in their order; books stored with sortNo 0 come
	 * first.
	 */
	public void repairSortNo(int groupId) {
		// Read in ORDER, so the new numbers keep the shelf's order and rows with sort_no 0 come
		// before the rest. Example: sortNos 0, 2, 2, 5 become 1, 2, 3, 4, and the two 2s are
		// ordered with the latest history_date first.
		ArrayList<HistoryBook> books = getHistoryBooksInBookShelf(groupId);
		for (int i = 0; i < books.size(); i++) {
			books.get(i).setSortNo(i + 1);
		}
		// Only sort_no is written back; the other fields of the loaded books are not saved again.
		updateSortNoHistoryBook(books);
	}

	/**
	 * Saves the sortNo of each book.
	 */
	public void updateSortNoHistoryBook(ArrayList<HistoryBook> books) {
		SQLiteDatabase db = getWritableDatabase();
		// One transaction for the whole list: either every sortNo is stored or, if an update
		// throws, endTransaction rolls all of them back.
		db.beginTransaction();
		try {
			for (HistoryBook book : books) {
				ContentValues values = new ContentValues();
				values.put("sort_no", book.getSortNo());
				// A book without a row matches nothing and is passed over without error.
				db.update(TABLE, values, KEY, key(book.getId(), book.getCsid()));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void insertOrUpdateHistoryBook(HistoryBook book) {
		// CONFLICT_REPLACE deletes an existing row with the same id and csid and inserts the new
		// one, so every column takes its value from book, nulls included.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values(book), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateHistoryBook(HistoryBook book) {
		// Changes only an existing row; when id and csid match no row, nothing is written, unlike
		// insertOrUpdateHistoryBook.
		getWritableDatabase().update(TABLE, values(book), KEY, key(book.getId(), book.getCsid()));
	}

	/**
	 * Deletes the books ids[i] (quoted, such as "'A'") with the csid csids[i] that are not in the
	 * history list.
	 */
	public void deleteHistoryBookFromBookShelf(String[] ids, String[] csids) {
		SQLiteDatabase db = getWritableDatabase();
		for (int i = 0; i < ids.length; i++) {
			// The is_in_history_list=0 condition keeps rows that are still in the history list;
			// each id is unquoted and each csid trimmed before binding.
			db.delete(TABLE, KEY + " AND is_in_history_list=0", key(unquote(ids[i]), csids[i].trim()));
		}
	}

	/**
	 * Takes the books ids[i] (quoted) with the csid csids[i] off the shelf; they stay in the
	 * history list.
	 */
	public void updateHistoryBook(String[] ids, String[] csids) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Only is_in_bookshelf changes, so book_group_id and sort_no stay as they were and the
		// shelf keeps gaps in its numbering until repairSortNo renumbers it.
		values.put("is_in_bookshelf", 0);
		for (int i = 0; i < ids.length; i++) {
			db.update(TABLE, values, KEY, key(unquote(ids[i]), csids[i].trim()));
		}
	}

	/**
	 * Copies the settings of the parsed ibook.xml into historyBook. isDownloadMode gives the
	 * download-mode flag (false when the book is read without cache), isDrm the DRM flag.
	 */
	public void setHistoryBookData(HistoryBook historyBook, Book book, boolean isDownloadMode, boolean isDrm) {
		// Only the book's settings are copied. The id, csid, shelf and history flags, sort_no and
		// download counts of historyBook are left as they were. Nothing is saved until historyBook
		// is written with insertOrUpdateHistoryBook or updateHistoryBook.
		historyBook.setAuthVersion(book.getAuthVersion());
		historyBook.setName(book.getName());
		historyBook.setTitle(book.getTitle());
		historyBook.setTotal(book.getTotal());
		historyBook.setToright(book.getToRight());
		historyBook.setCover(book.getCover());
		// Width and height are kept as text: their string form, or an empty string when the book
		// has none.
		historyBook.setW(book.getW() == null ? "" : book.getW().toString());
		historyBook.setH(book.getH() == null ? "" : book.getH().toString());
		historyBook.setDivW(book.getDivW());
		historyBook.setDivH(book.getDivH());
		historyBook.setXmlkey(book.getXmlkey());
		// This flag and the download-mode flag below come from the arguments, not from book.
		historyBook.setIsDrm(isDrm);
		historyBook.setBookMusicFileName(book.getBookMusicFileName());
		historyBook.setZooms(book.getZooms());
		historyBook.setParsingDiv(book.getIsParsingDiv());
		historyBook.setParsingStep(book.getIsParsingStep());
		historyBook.setParsedError(book.getIsParsedError());
		historyBook.setBookXMLParsedLocalOnly(book.getIsBookXMLParsedLocalOnly());
		historyBook.setHavingCover(book.getIsHavingCover());
		historyBook.setToLeft(book.getIsToLeft());
		historyBook.setHavingDownloadMode(isDownloadMode);
		historyBook.setHavingisNoCache(book.getIsHavingNoCache());
	}

	/**
	 * A new id for a book registered by its URL: the prefix and the next free number.
	 */
	public String getNewUrlDirectBookId() {
		String prefix = AppConstants.URL_DIRECT_BOOK_ID_PREFIX;
		// SUBSTR from position prefix length + 1 takes the part after the prefix, CAST makes it a
		// number (a part that is not a number counts as 0) and MAX takes the largest. Example:
		// with suffixes "3" and "12" the result is 12, where a text comparison would pick "3".
		Cursor c = getReadableDatabase().rawQuery("SELECT MAX(CAST(SUBSTR(id, ?) AS INTEGER)) FROM "
				+ TABLE + " WHERE id LIKE ?", new String[] { String.valueOf(prefix.length() + 1), prefix + "%" });
		c.moveToFirst();
		// With no matching id MAX is NULL, which reads as 0 here, so the first id ends in 1;
		// otherwise the largest number plus one, e.g. 12 gives prefix + "13".
		long next = c.getLong(0) + 1;
		c.close();
		return prefix + next;
	}

	/** "'A'" → "A": the ids that BookShelfActivity passes are quoted. */
	static String unquote(String id) {
		// Removes one leading and one trailing single quote: "'A'" gives "A", "A" is left as it
		// is, and "''A''" gives "'A'".
		return id.replaceAll("^'|'$", "");
	}

	/**
	 * csid is an Object so both int values and the trimmed csid strings of the list methods can be
	 * bound.
	 */
	private static String[] key(String id, Object csid) {
		return new String[] { id, String.valueOf(csid) };
	}

	private static String[] searchArgs(int groupId, String word) {
		// The % on both sides makes the word match anywhere inside name or title.
		return new String[] { String.valueOf(groupId), "%" + word + "%", "%" + word + "%" };
	}

	private ArrayList<HistoryBook> query(String selection, String[] args, String orderBy) {
		ArrayList<HistoryBook> books = new ArrayList<HistoryBook>();
		// selection and args may both be null to read every row.
		Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null, orderBy);
		while (c.moveToNext()) {
			HistoryBook hb = new HistoryBook();
			hb.setId(text(c, "id"));
			hb.setCsid(num(c, "csid"));
			hb.setPassword(text(c, "password"));
			hb.setUserID(text(c, "user_id"));
			hb.setUserGroupID(text(c, "user_group_id"));
			hb.setBookUrl(text(c, "book_url"));
			hb.setAuthorString(text(c, "author_string"));
			hb.setAuthVersion(text(c, "auth_version"));
			hb.setName(text(c, "name"));
			hb.setTitle(text(c, "title"));
			hb.setTotal(text(c, "total"));
			// Boolean columns were stored as 1 or 0 by values; a NULL reads as 0 and so as false.
			hb.setToright(num(c, "toright") == 1);
			hb.setCover(num(c, "cover") == 1);
			hb.setW(text(c, "w"));
			hb.setH(text(c, "h"));
			hb.setDivW(text(c, "div_w"));
			hb.setDivH(text(c, "div_h"));
			hb.setXmlkey(text(c, "xmlkey"));
			hb.setIsDrm(num(c, "is_drm") == 1);
			hb.setBookMusicFileName(text(c, "book_music_file_name"));
			hb.setZooms(text(c, "zooms"));
			hb.setParsingDiv(num(c, "is_parsing_div") == 1);
			hb.setParsingStep(num(c, "is_parsing_step") == 1);
			hb.setParsedError(num(c, "is_parsed_error") == 1);
			hb.setBookXMLParsedLocalOnly(num(c, "is_book_xml_parsed_local_only") == 1);
			hb.setHavingCover(num(c, "is_having_cover") == 1);
			hb.setToLeft(num(c, "is_to_left") == 1);
			hb.setHavingDownloadMode(num(c, "is_having_download_mode") == 1);
			hb.setHavingisNoCache(num(c, "is_having_no_cache") == 1);
			hb.setReaded(num(c, "is_readed") == 1);
			hb.setBookGroupId(num(c, "book_group_id"));
			hb.setHistory_date(text(c, "history_date"));
			hb.setIsInBookShelf(num(c, "is_in_bookshelf") == 1);
			hb.setIsInHistoryList(num(c, "is_in_history_list") == 1);
			hb.setSpread(num(c, "is_spread") == 1);
			hb.setSortNo(num(c, "sort_no"));
			hb.setDownloadCompleted(num(c, "is_download_completed") == 1);
			hb.setDownloadedFileCount(text(c, "downloaded_file_count"));
			hb.setDownloadedTotalFileCount(num(c, "downloaded_total_file_count"));
			books.add(hb);
		}
		c.close();
		return books;
	}

	private static String text(Cursor c, String column) {
		// getColumnIndex gives -1 for an unknown column, so every name passed here must match
		// onCreate exactly.
		return c.getString(c.getColumnIndex(column));
	}

	private static int num(Cursor c, String column) {
		return c.getInt(c.getColumnIndex(column));
	}

	/**
	 * Booleans go in as Boolean values, which SQLite stores as 1 or 0 and query reads back with
	 * num(...) == 1.
	 */
	private static ContentValues values(HistoryBook hb) {
		ContentValues v = new ContentValues();
		v.put("id", hb.getId());
		v.put("csid", hb.getCsid());
		v.put("password", hb.getPassword());
		v.put("user_id", hb.getUserID());
		v.put("user_group_id", hb.getUserGroupID());
		v.put("book_url", hb.getBookUrl());
		v.put("author_string", hb.getAuthorString());
		v.put("auth_version", hb.getAuthVersion());
		v.put("name", hb.getName());
		v.put("title", hb.getTitle());
		v.put("total", hb.getTotal());
		v.put("toright", hb.isToright());
		v.put("cover", hb.isCover());
		v.put("w", hb.getW());
		v.put("h", hb.getH());
		v.put("div_w", hb.getDivW());
		v.put("div_h", hb.getDivH());
		v.put("xmlkey", hb.getXmlkey());
		v.put("is_drm", hb.isDrm());
		v.put("book_music_file_name", hb.getBookMusicFileName());
		v.put("zooms", hb.getZooms());
		v.put("is_parsing_div", hb.isParsingDiv());
		v.put("is_parsing_step", hb.isParsingStep());
		v.put("is_parsed_error", hb.isParsedError());
		v.put("is_book_xml_parsed_local_only", hb.isBookXMLParsedLocalOnly());
		v.put("is_having_cover", hb.isHavingCover());
		v.put("is_to_left", hb.isToLeft());
		v.put("is_having_download_mode", hb.isHavingDownloadMode());
		v.put("is_having_no_cache", hb.isHavingisNoCache());
		v.put("is_readed", hb.isReaded());
		v.put("book_group_id", hb.getBookGroupId());
		v.put("history_date", hb.getHistory_date());
		v.put("is_in_bookshelf", hb.isInBookShelf());
		v.put("is_in_history_list", hb.isInHistoryList());
		v.put("is_spread", hb.isSpread());
		v.put("sort_no", hb.getSortNo());
		v.put("is_download_completed", hb.getIsDownloadCompleted());
		v.put("downloaded_file_count", hb.getDownloadedFileCount());
		v.put("downloaded_total_file_count", hb.getDownloadedTotalFileCount());
		return v;
	}
}
