package com.evvenix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.evvenix.base.AppUtils;
import com.evvenix.base.ResponseCache;
import com.evvenix.dota.GameApplication;
import com.evvenix.model.BaseModel;
import com.evvenix.stub.ApiStandIn;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cache rules of NetworkHelper, against the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkHelperCacheTest {
	/**
	 * The tests expect entries written through this instance to be the ones NetworkHelper reads
	 * and writes.
	 */
	private final ResponseCache cache = new ResponseCache();
	private final UrlBuilder url = new UrlBuilder(ApiService.AD_URL);
	/**
	 * Cache entries are keyed by the ad URL's string form.
	 */
	private final String key = url.toString();
	/**
	 * Seconds since the epoch, the unit of the expiry times passed to putWithExpiry.
	 */
	private final int now = (int) (System.currentTimeMillis() / 1000);

	@Before
	public void startServer() {
		ApiStandIn.start();
	}

	@Test
	public void loadWithCacheStoresNewerVersionsAndAnswers304FromTheCache() {
		String fresh = NetworkHelper.loadWithCache(url);
		// The server's version is parsed from its own answer, so the test does not depend on a
		// fixed number.
		int version = Integer.parseInt(NetworkHelper.parseObject(fresh, BaseModel.class).getVersion());
		assertEquals(fresh, cache.getCachedData(key));
		assertEquals(version, cache.getCachedVersion(key));
		// same version: the server says 304 and the cached body is the answer
		cache.putWithVersion(key, "{\"code\":\"200\",\"data\":\"kept\"}", version);
		assertTrue(NetworkHelper.loadWithCache(url).contains("kept"));
		// an older cached version is replaced by the server's answer
		cache.putWithVersion(key, "{\"code\":\"200\",\"data\":\"old\"}", version - 1);
		assertEquals(fresh, NetworkHelper.loadWithCache(url));
		assertEquals(version, cache.getCachedVersion(key));
	}

	@Test
	public void loadWithCacheExpiryFetchesOnlyExpiredEntries() {
		// Expires 60 s from now, so the cached text is returned without asking the server.
		cache.putWithExpiry(key, "fresh entry", 0, now + 60);
		assertEquals("fresh entry", NetworkHelper.loadWithCacheExpiry(url, ApiService.CACHE_DURATION_15_MIN));
		// Expired one second ago, so the server is asked and its answer, with the announcement
		// title, is cached unexpired.
		cache.putWithExpiry(key, "expired entry", 0, now - 1);
		String fetched = NetworkHelper.loadWithCacheExpiry(url, ApiService.CACHE_DURATION_15_MIN);
		assertTrue(fetched.contains("新版本更新公告"));
		assertFalse(cache.isExpired(key));
		// expired but the server still has this version (304): the cached body gets a new expiry
		cache.putWithExpiry(key, "same version", cache.getCachedVersion(key), now - 1);
		assertEquals("same version", NetworkHelper.loadWithCacheExpiry(url, ApiService.CACHE_DURATION_15_MIN));
		assertFalse(cache.isExpired(key));
	}

	@Test
	public void offlineAnswersFromTheCacheOrNull() {
		ConnectivityManager manager = (ConnectivityManager) GameApplication.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the network type reads "unknown".
		shadowOf(manager).setActiveNetworkInfo(null);
		assertEquals("unknown", AppUtils.getNetworkType());
		// The entry has version 1 and is already expired. loadWithCache still returns it, while
		// loadWithCacheExpiry and fetchAndCache return null. A URL with no cache entry gives null.
		cache.putWithExpiry(key, "cached", 1, now - 1);
		assertEquals("cached", NetworkHelper.loadWithCache(url));
		assertNull(NetworkHelper.loadWithCacheExpiry(url, ApiService.CACHE_DURATION_15_MIN));
		assertNull(NetworkHelper.fetchAndCache(url));
		assertNull(NetworkHelper.loadWithCache(new UrlBuilder(ApiService.HERO_ALL_URL)));
	}

	@Test
	public void loadFromCacheOrLocalStoresTheLocalFileUnderItsVersion() throws Exception {
		// The local file declares version 7.
		String local = "{\"code\":\"200\",\"version\":\"7\",\"data\":[]}";
		FileOutputStream out = new FileOutputStream(new File(GameApplication.appContext.getFilesDir(), "ads.json"));
		out.write(local.getBytes("UTF-8"));
		out.close();
		// With no cache entry, the file's text is returned and cached under version 7.
		assertEquals(local, NetworkHelper.loadFromCacheOrLocal(url, "ads.json"));
		assertEquals(7, cache.getCachedVersion(key));
		// with a cached version it asks the server, whose older version is not stored
		assertTrue(NetworkHelper.loadFromCacheOrLocal(url, "ads.json").contains("新版本更新公告"));
		assertEquals(7, cache.getCachedVersion(key));
	}
}
