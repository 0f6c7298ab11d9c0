package com.evvenix.dota.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evvenix.dota.db.LocalDbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Local copy of the articles and videos: catalogs by type, items by catalog (or hero) and
 * category, video albums, and the ids of the items the user has read. The static queries read
 * the database of the helper opened last; they return null when no helper is open.
 */
public class InfoDbHelper extends LocalDbHelper {

	private static final List<LocalDbHelper> openHelpers = new ArrayList<LocalDbHelper>();

	public InfoDbHelper(Context context) {
		super(context, "info.db", openHelpers);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE catalogs (cataid TEXT, name TEXT, type TEXT)");
		db.execSQL("CREATE TABLE items (infoid TEXT, title TEXT, picurl TEXT, desc TEXT,"
				+ " publishtime TEXT, videourl TEXT, subcatid TEXT, category TEXT)");
		db.execSQL("CREATE TABLE albums (catid TEXT, catwordid TEXT, name TEXT, picurl TEXT,"
				+ " desc TEXT, lasttime TEXT)");
		db.execSQL("CREATE TABLE read_ids (infoid TEXT PRIMARY KEY)");
	}

	/** Catalogs of one type (columns cataid, name), in the order they were saved. */
	public static Cursor queryCatalogs(String type) {
		SQLiteDatabase db = openDb(openHelpers);
		return db == null ? null
				: db.rawQuery("SELECT cataid, name FROM catalogs WHERE type = ?", new String[] { type });
	}

	/** Replaces the catalogs of the type with the maps' ID and NAME. */
	public void saveCatalogs(List<Map<String, Object>> catalogs, String type) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (Map<String, Object> catalog : catalogs) {
			ContentValues values = row(catalog, "cataid", "ID", "name", "NAME");
			values.put("type", type);
			rows.add(values);
		}
		replace(getWritableDatabase(), "catalogs", "type = ?", new String[] { type }, rows);
	}

	/** Replaces the items of one catalog (or hero) in the category. */
	public void saveInfoItems(List<Map<String, Object>> items, String catalogId, String category) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (Map<String, Object> item : items) {
			ContentValues values = row(item, "infoid", "ID", "title", "TITLE", "picurl", "PICURL", "desc", "DESC",
					"publishtime", "PUBLISHED", "videourl", "VIDEOURL");
			values.put("subcatid", catalogId);
			values.put("category", category);
			rows.add(values);
		}
		replace(getWritableDatabase(), "items", "subcatid = ? AND category = ?",
				new String[] { catalogId, category }, rows);
	}

	public static Cursor queryInfoItems(String catalogId, String category) {
		SQLiteDatabase db = openDb(openHelpers);
		return db == null ? null : db.rawQuery("SELECT * FROM items WHERE subcatid = ? AND category = ?",
				new String[] { catalogId, category });
	}

	public static Cursor queryAllInfoItems(String category) {
		SQLiteDatabase db = openDb(openHelpers);
		return db == null ? null
				: db.rawQuery("SELECT * FROM items WHERE category = ?", new String[] { category });
	}

	/** Saves the albums of each list, replacing the albums kept for their CATID. */
	public void saveAlbums(List<List<Map<String, Object>>> albumLists) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		Set<String> catids = new HashSet<String>();
		for (List<Map<String, Object>> albums : albumLists) {
			for (Map<String, Object> album : albums) {
				ContentValues values = row(album, "catid", "CATID", "catwordid", "CATWORDID", "name", "NAME",
						"picurl", "PICURL", "desc", "DESC", "lasttime", "LASTTIME");
				catids.add(values.getAsString("catid"));
				rows.add(values);
			}
		}
		String marks = TextUtils.join(",", Collections.nCopies(catids.size(), "?"));
		replace(getWritableDatabase(), "albums", "catid IN (" + marks + ")",
				catids.toArray(new String[0]), rows);
	}

	/** Albums whose catalog is saved with the given type. */
	public Cursor queryAlbums(String type) {
		return getWritableDatabase().rawQuery("SELECT albums.* FROM albums JOIN catalogs"
				+ " ON albums.catid = catalogs.cataid WHERE catalogs.type = ?", new String[] { type });
	}

	public void saveReadId(String infoId) {
		ContentValues values = new ContentValues();
		values.put("infoid", infoId);
		getWritableDatabase().insertWithOnConflict("read_ids", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/** Adds every saved read id to ids. */
	public void loadReadIds(Set<String> ids) {
		Cursor cursor = getWritableDatabase().rawQuery("SELECT infoid FROM read_ids", null);
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();
	}
}
