package com.evvenix.dota.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The local game data: heroes, favourite heroes, equipment categories and items, the equipment
 * lists of each hero and the skills. The static methods use the database of the helper opened
 * last; with none open, queries return null and saves do nothing.
 */
public class SkillDbHelper extends LocalDbHelper {

	private static final List<LocalDbHelper> openHelpers = new ArrayList<LocalDbHelper>();

	public SkillDbHelper(Context context) {
		super(context, "game.db", openHelpers);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE heroes (hero_id TEXT, name TEXT, nickname TEXT, pic_url TEXT,"
				+ " free TEXT, filter TEXT)");
		db.execSQL("CREATE TABLE favs (userid TEXT, heroid TEXT, name TEXT, nickname TEXT, picurl TEXT)");
		db.execSQL("CREATE TABLE equip_categories (cata_id TEXT, name TEXT, filter TEXT)");
		db.execSQL("CREATE TABLE equipments (equip_id TEXT, name TEXT, pic_url TEXT, filter TEXT)");
		db.execSQL("CREATE TABLE equip_lists (id TEXT, name TEXT, desc TEXT, role_id TEXT, equip TEXT)");
		db.execSQL("CREATE TABLE skills (skill_id TEXT, role_id TEXT, name TEXT, desc TEXT, cold TEXT,"
				+ " detail TEXT, range TEXT, distance TEXT, consume TEXT, pic_url TEXT)");
	}

	/** Replaces the hero table with the maps (ID, NAME, NICKNAME, PICURL, FREE, FILTER). */
	public void saveHeroes(List<Map<String, Object>> heroes) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (Map<String, Object> hero : heroes) {
			rows.add(row(hero, "hero_id", "ID", "name", "NAME", "nickname", "NICKNAME", "pic_url", "PICURL",
					"free", "FREE", "filter", "FILTER"));
		}
		replace(getWritableDatabase(), "heroes", null, null, rows);
	}

	public Cursor queryHeroes() {
		return getWritableDatabase().rawQuery("SELECT * FROM heroes", null);
	}

	public static Cursor queryHero(String heroId) {
		SQLiteDatabase db = openDb(openHelpers);
		return db == null ? null
				: db.rawQuery("SELECT * FROM heroes WHERE hero_id = ?", new String[] { heroId });
	}

	/** Favourite heroes of the user (columns heroid, name, nickname, picurl). */
	public Cursor queryFavs(String userId) {
		return getWritableDatabase().rawQuery(
				"SELECT heroid, name, nickname, picurl FROM favs WHERE userid = ?", new String[] { userId });
	}

	/** Replaces the user's favourite heroes with the maps (ID, NAME, NICKNAME, PICURL). */
	public void saveFavs(String userId, List<Map<String, Object>> heroes) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (Map<String, Object> hero : heroes) {
			ContentValues values = row(hero, "heroid", "ID", "name", "NAME", "nickname", "NICKNAME", "picurl", "PICURL");
			values.put("userid", userId);
			rows.add(values);
		}
		replace(getWritableDatabase(), "favs", "userid = ?", new String[] { userId }, rows);
	}

	/** Replaces the equipment categories; each keeps the NAMEs of its filter list, comma-separated. */
	public void saveCategories(List<Map<String, Object>> categories, List<List<Map<String, Object>>> filterLists) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (int i = 0; i < categories.size(); i++) {
			StringBuilder filter = new StringBuilder();
			for (Map<String, Object> option : filterLists.get(i)) {
				if (filter.length() > 0) {
					filter.append(',');
				}
				filter.append(option.get("NAME"));
			}
			ContentValues values = row(categories.get(i), "cata_id", "ID", "name", "NAME");
			values.put("filter", filter.toString());
			rows.add(values);
		}
		replace(getWritableDatabase(), "equip_categories", null, null, rows);
	}

	public static Cursor queryCategories() {
		SQLiteDatabase db = openDb(openHelpers);
		return db == null ? null : db.rawQuery("SELECT * FROM equip_categories", null);
	}

	/** Replaces the equipment table with the maps (ID, NAME, PICURL, FILTER). */
	public void saveEquipments(List<Map<String, Object>> equipments) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (Map<String, Object> equipment : equipments) {
			rows.add(row(equipment, "equip_id", "ID", "name", "NAME", "pic_url", "PICURL", "filter", "FILTER"));
		}
		replace(getWritableDatabase(), "equipments", null, null, rows);
	}

	/** The equipment of a category: the items whose filter names the category. */
	public static Cursor queryEquipments(String categoryName) {
		SQLiteDatabase db = openDb(openHelpers);
		return db == null ? null
				: db.rawQuery("SELECT * FROM equipments WHERE filter LIKE ?", new String[] { "%" + categoryName + "%" });
	}

	/** Replaces the hero's equipment lists with the maps (id, name, desc, role_id, equip). */
	public void saveEquipLists(String heroId, List<Map<String, Object>> lists) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (Map<String, Object> list : lists) {
			ContentValues values = row(list, "id", "id", "name", "name", "desc", "desc", "equip", "equip");
			values.put("role_id", heroId);
			rows.add(values);
		}
		replace(getWritableDatabase(), "equip_lists", "role_id = ?", new String[] { heroId }, rows);
	}

	public static Cursor queryEquipLists(String heroId) {
		SQLiteDatabase db = openDb(openHelpers);
		return db == null ? null
				: db.rawQuery("SELECT * FROM equip_lists WHERE role_id = ?", new String[] { heroId });
	}

	/** Replaces the hero's skills with the maps (ID, NAME, Desc, PICURL, COLD, DETAIL, RANGE, CONSUME, DISTANCE). */
	public static void saveSkills(String roleId, List<Map<String, Object>> skills) {
		SQLiteDatabase db = openDb(openHelpers);
		if (db == null) {
			return;
		}
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (Map<String, Object> skill : skills) {
			ContentValues values = row(skill, "skill_id", "ID", "name", "NAME", "desc", "Desc", "cold", "COLD",
					"detail", "DETAIL", "range", "RANGE", "distance", "DISTANCE", "consume", "CONSUME", "pic_url", "PICURL");
			values.put("role_id", roleId);
			rows.add(values);
		}
		replace(db, "skills", "role_id = ?", new String[] { roleId }, rows);
	}

	public static Cursor querySkill(String skillId) {
		SQLiteDatabase db = openDb(openHelpers);
		return db == null ? null
				: db.rawQuery("SELECT * FROM skills WHERE skill_id = ?", new String[] { skillId });
	}
}
