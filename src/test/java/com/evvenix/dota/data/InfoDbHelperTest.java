/*
 * Tests InfoDbHelper's tables for catalogs, info items, read ids and video albums, and provides
 * the map and column helpers that GameDbTest also uses. Items are stored per catalog and per type,
 * and saving a catalog's items again replaces the old ones. Read ids persist across helper
 * instances without duplicates. Albums are returned for a type through the type of their catalog.
 */
package com.evvenix.dota.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.evvenix.dota.common.InfoDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class InfoDbHelperTest {

	static Map<String, Object> map(Object... pairs) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
	}

	/**
	 * Walks the cursor with moveToNext, so a new cursor is read from its first row. The cursor is
	 * closed before returning and cannot be reused.
	 */
	static List<String> column(Cursor c, String name) {
		List<String> out = new ArrayList<String>();
		while (c.moveToNext()) {
			out.add(c.getString(c.getColumnIndex(name)));
		}
		c.close();
		return out;
	}

	@Test
	public void keepsItemsPerCatalogAndCategoryAndTheReadIds() {
		InfoDbHelper db = new InfoDbHelper(RuntimeEnvironment.getApplication());
		db.open();
		// The Integer id 2 reads back as "2". Catalogs saved under "fresh" do not show up for
		// "news".
		db.saveCatalogs(Arrays.asList(map("ID", "1", "NAME", "综合"), map("ID", 2, "NAME", "赛事")), "news");
		db.saveCatalogs(Arrays.asList(map("ID", "9", "NAME", "other")), "fresh");
		assertEquals(Arrays.asList("1", "2"), column(InfoDbHelper.queryCatalogs("news"), "cataid"));

		db.saveInfoItems(Arrays.asList(map("ID", "a", "TITLE", "A"), map("ID", "b")), "1", "news");
		db.saveInfoItems(Arrays.asList(map("ID", "c")), "2", "news");
		db.saveInfoItems(Arrays.asList(map("ID", "g")), "1", "guide");
		// Only catalog 1 of type news is returned. The guide item g with the same catalog id is
		// excluded.
		assertEquals(Arrays.asList("a", "b"), column(InfoDbHelper.queryInfoItems("1", "news"), "infoid"));
		assertEquals(Arrays.asList("a", "b", "c"), column(InfoDbHelper.queryAllInfoItems("news"), "infoid"));
		// saving a catalog again replaces its items
		db.saveInfoItems(Arrays.asList(map("ID", "d")), "1", "news");
		assertEquals(Arrays.asList("c", "d"), column(InfoDbHelper.queryAllInfoItems("news"), "infoid"));

		db.saveReadId("d");
		// Saving the same id twice yields one id. A separate helper opened after close still loads
		// it.
		db.saveReadId("d");
		db.close();
		InfoDbHelper again = new InfoDbHelper(RuntimeEnvironment.getApplication());
		again.open();
		Set<String> read = new HashSet<String>();
		again.loadReadIds(read);
		assertEquals(new HashSet<String>(Arrays.asList("d")), read);
		again.close();
	}

	@Test
	public void albumsFollowTheTypeOfTheirCatalog() {
		InfoDbHelper db = new InfoDbHelper(RuntimeEnvironment.getApplication());
		db.open();
		// Catalog 5 is of type video and catalog 6 of type news, so only catalog 5's album matches
		// the video query.
		db.saveCatalogs(Arrays.asList(map("ID", "5", "NAME", "解说")), "video");
		db.saveCatalogs(Arrays.asList(map("ID", "6", "NAME", "x")), "news");
		List<Map<String, Object>> five = Arrays.asList(map("CATID", "5", "CATWORDID", "51", "LASTTIME", "t"));
		List<Map<String, Object>> six = Arrays.asList(map("CATID", "6", "CATWORDID", "61"));
		db.saveAlbums(Arrays.asList(five, six));
		// The second save holds only catalog 5's album, and the query afterwards finds exactly one
		// row with its catword id and last time.
		db.saveAlbums(Arrays.asList(five));
		Cursor c = db.queryAlbums("video");
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getCount());
		assertEquals("51", c.getString(c.getColumnIndex("catwordid")));
		assertEquals("t", c.getString(c.getColumnIndex("lasttime")));
		c.close();
		db.close();
	}
}
