/*
 * Tests the game tables of SkillDbHelper: heroes, favourites, skills, equipment categories,
 * equipment and equipment lists per hero. Each test opens a helper before it runs and closes it
 * after. Several checks call static query methods that rely on that open helper. Rows are built
 * and read back with the map and column helpers from InfoDbHelperTest. The saves under test
 * replace earlier rows rather than adding to them.
 */
package com.evvenix.dota.data;

import static com.evvenix.dota.data.InfoDbHelperTest.column;
import static com.evvenix.dota.data.InfoDbHelperTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.evvenix.dota.db.SkillDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameDbTest {
	private SkillDbHelper db;

	@Before
	public void open() {
		db = new SkillDbHelper(RuntimeEnvironment.getApplication());
		db.open();
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void heroesAndFavourites() {
		// The second saveHeroes replaces the first. Hero 1 is gone and only 2 and 3 remain, even
		// though hero 3 has no other fields.
		db.saveHeroes(Arrays.asList(map("ID", "1", "NAME", "old")));
		db.saveHeroes(Arrays.asList(map("ID", "2", "NAME", "斧王", "PICURL", "p"), map("ID", "3")));
		assertEquals(Arrays.asList("2", "3"), column(db.queryHeroes(), "hero_id"));
		Cursor hero = SkillDbHelper.queryHero("2");
		assertTrue(hero.moveToFirst());
		assertEquals("p", hero.getString(hero.getColumnIndex("pic_url")));
		hero.close();

		// Favourites are inserted straight into the favs table. queryFavs("u1") must then return
		// only u1's hero 2.
		for (String[] fav : new String[][] { { "u1", "2" }, { "u2", "3" } }) {
			ContentValues row = new ContentValues();
			row.put("userid", fav[0]);
			row.put("heroid", fav[1]);
			db.getWritableDatabase().insert("favs", null, row);
		}
		assertEquals(Arrays.asList("2"), column(db.queryFavs("u1"), "heroid"));
	}

	@Test
	public void skillsAreFoundByIdWithTheirDescription() {
		// Saving hero 7 again replaces its skills, so 70 disappears and 71 is found. Hero 8's
		// skill 80 is untouched. The map key "Desc" is stored in the desc column.
		SkillDbHelper.saveSkills("7", Arrays.asList(map("ID", "70", "Desc", "踩", "RANGE", "300")));
		SkillDbHelper.saveSkills("8", Arrays.asList(map("ID", "80")));
		SkillDbHelper.saveSkills("7", Arrays.asList(map("ID", "71", "Desc", "new")));
		assertEquals(Collections.emptyList(), column(SkillDbHelper.querySkill("70"), "skill_id"));
		assertEquals(Arrays.asList("80"), column(SkillDbHelper.querySkill("80"), "skill_id"));
		Cursor c = SkillDbHelper.querySkill("71");
		assertTrue(c.moveToFirst());
		assertEquals("new", c.getString(c.getColumnIndex("desc")));
		c.close();
	}

	@Test
	public void equipmentByCategoryAndListsByHero() {
		List<Map<String, Object>> options = Arrays.asList(map("NAME", "力量"), map("NAME", "敏捷"));
		// Each category's option names are joined with commas into its filter column, and an empty
		// option list gives "". The two lists are matched to the categories by position.
		db.saveCategories(Arrays.asList(map("ID", "7", "NAME", "属性"), map("ID", "8", "NAME", "功能")),
				Arrays.asList(options, Collections.<Map<String, Object>>emptyList()));
		assertEquals(Arrays.asList("力量,敏捷", ""), column(SkillDbHelper.queryCategories(), "filter"));
		db.saveEquipments(Arrays.asList(map("ID", "1", "FILTER", "属性,力量"), map("ID", "2", "FILTER", "移动"),
				map("ID", "3", "FILTER", "属性,敏捷,功能")));
		// Equipment is selected by category name within its FILTER text. 属性 matches items 1 and 3,
		// 功能 matches only 3, and item 2's 移动 matches neither query.
		assertEquals(Arrays.asList("1", "3"), column(SkillDbHelper.queryEquipments("属性"), "equip_id"));
		assertEquals(Arrays.asList("3"), column(SkillDbHelper.queryEquipments("功能"), "equip_id"));

		// Saving hero 5 again replaces its lists a and b with d, while hero 6's list is kept.
		db.saveEquipLists("5", Arrays.asList(map("id", "a"), map("id", "b")));
		db.saveEquipLists("6", Arrays.asList(map("id", "c")));
		db.saveEquipLists("5", Arrays.asList(map("id", "d")));
		assertEquals(Arrays.asList("d"), column(SkillDbHelper.queryEquipLists("5"), "id"));
	}
}
