package com.evvenix.dota.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;

/**
 * Base of the local stores: open() puts the helper last in its store's list of open helpers, whose
 * static queries read the database of the helper opened last (see openDb).
 */
public abstract class LocalDbHelper extends SQLiteOpenHelper {

	private final List<LocalDbHelper> openHelpers;

	protected LocalDbHelper(Context context, String name, List<LocalDbHelper> openHelpers) {
		super(context, name, null, 1);
		this.openHelpers = openHelpers;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		getWritableDatabase();
		synchronized (openHelpers) {
			openHelpers.remove(this);
			openHelpers.add(this);
		}
	}

	public boolean isOpen() {
		synchronized (openHelpers) {
			return openHelpers.contains(this);
		}
	}

	@Override
	public synchronized void close() {
		synchronized (openHelpers) {
			openHelpers.remove(this);
		}
		super.close();
	}

	/** The database of the helper in openHelpers opened last, or null when none is open. */
	protected static SQLiteDatabase openDb(List<LocalDbHelper> openHelpers) {
		synchronized (openHelpers) {
			return openHelpers.isEmpty() ? null
					: openHelpers.get(openHelpers.size() - 1).getWritableDatabase();
		}
	}

	private static String text(Object value) {
		return value == null ? null : value.toString();
	}

	/** A row of map's values, given as pairs: the column, then the key of the map it takes. */
	protected static ContentValues row(Map<String, Object> map, String... columnsAndKeys) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndKeys.length; i += 2) {
			values.put(columnsAndKeys[i], text(map.get(columnsAndKeys[i + 1])));
		}
		return values;
	}

	/** Deletes the rows matching where, then inserts rows, in one transaction. */
	protected static void replace(SQLiteDatabase db, String table, String where, String[] whereArgs,
			List<ContentValues> rows) {
		db.beginTransaction();
		try {
			db.delete(table, where, whereArgs);
			for (ContentValues row : rows) {
				db.insert(table, null, row);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
