/*
 * A singleton SQLite helper that stores only the order of the shelves. onCreate seeds ids 0, 1 and
 * 2 with sort_no 1, 2 and 3. getBookGroups reads the rows in sort_no order and takes each name
 * from resources by id; updateBookGroup writes back sort_no alone. Names are never stored, so they
 * follow the current locale.
 */
package com.dalvivo.myapplisample.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvivo.myapplisample.entity.BookGroup;

import java.util.ArrayList;
import java.util.List;

import jp.co.gallavo.R;

/**
 * The three shelves (table book_group, ids 0..2, created with the database) and their order in
 * the group list. The names are the shelf titles util_outer_label_bookshelfname1..3.
 */
public class BookGroupModel extends SQLiteOpenHelper {

	/**
	 * Indexed by shelf id, so every id in the table must stay within 0..2 for getBookGroups to
	 * resolve a name.
	 */
	private static final int[] NAMES = { R.string.util_outer_label_bookshelfname1,
			R.string.util_outer_label_bookshelfname2, R.string.util_outer_label_bookshelfname3 };

	private static BookGroupModel mInstance = null;
	private final Context mContext;

	private BookGroupModel(Context context) {
		super(context, "book_group.db", null, 1);
		mContext = context;
	}

	/**
	 * The instance is rebuilt only when a different application context arrives; synchronized so
	 * two callers cannot both create one.
	 */
	public static synchronized BookGroupModel getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new BookGroupModel(app);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No name column; the names come from NAMES at read time.
		db.execSQL("CREATE TABLE book_group (id INTEGER PRIMARY KEY, sort_no INTEGER)");
		for (int i = 0; i < NAMES.length; i++) {
			ContentValues values = new ContentValues();
			values.put("id", i);
			// sort_no starts at 1 while id starts at 0: id 0 gets sort_no 1, and so on.
			values.put("sort_no", i + 1);
			db.insert("book_group", null, values);
		}
	}

	/**
	 * Only schema version 1 exists, so this is never called.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The shelves in sortNo order.
	 */
	public List<BookGroup> getBookGroups() {
		List<BookGroup> groups = new ArrayList<BookGroup>();
		// Rows with equal sort_no come back in no set order.
		Cursor c = getReadableDatabase().query("book_group", null, null, null, null, null, "sort_no");
		while (c.moveToNext()) {
			BookGroup group = new BookGroup();
			group.setID(c.getInt(c.getColumnIndex("id")));
			group.setSortNo(c.getInt(c.getColumnIndex("sort_no")));
			group.setBookGroupName(mContext.getString(NAMES[group.getID()]));
			groups.add(group);
		}
		c.close();
		return groups;
	}

	/**
	 * Saves the sortNo of the group.
	 */
	public void updateBookGroup(BookGroup group) {
		ContentValues values = new ContentValues();
		values.put("sort_no", group.getSortNo());
		// A group id with no row updates nothing, and the update count is not checked.
		getWritableDatabase().update("book_group", values, "id=?", new String[] { String.valueOf(group.getID()) });
	}
}
