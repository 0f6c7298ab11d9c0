/*
 * Fetches JSON text over HTTP and keeps it in ResponseCache, keyed by the url's string form. Each
 * loader sends the cached version with its request, then parses only the base code and version to
 * choose between returning the new body, storing it, or returning the stored body. loadWithCache
 * and loadWithCacheExpiry fall back to stored data in different cases, loadFromCacheOrLocal seeds
 * the cache from a local file, and fetchAndCache passes a 304 through for storedIfNotModified to
 * replace later. Connectivity checks read GameApplication.appContext, so it must be set before any
 * loader runs.
 */
package com.evvenix.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.evvenix.base.AppUtils;
import com.evvenix.base.ResponseCache;
import com.evvenix.dota.GameApplication;
import com.evvenix.model.BaseModel;

import java.util.Map;

public class NetworkHelper {
	public static final String TRUE_STRING = "TRUE";
	public static final String FALSE_STRING = "FALSE";
	/**
	 * Codes are compared as strings against getCode, so the server must send them as "200" and
	 * "304".
	 */
	public static final String OK_CODE = String.valueOf(200);
	public static final String NOT_MODIFIED_CODE = String.valueOf(304);
	
	/** 
	 * 解析json
	 */
	public static <T> T parseObject(String text, Class<T> clazz) {
		T result = null;
		try {
			// A parse failure is swallowed, so callers see null and treat it as no model.
			result = JSON.parseObject(text, clazz);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * fetchAndCache hands a 304 on as it is, with no data. For a screen that shows the answer, the
	 * body stored for the same url (one parameter key=value) takes its place.
	 */
	public static <T extends BaseModel> T storedIfNotModified(T model, String url, String key,
			String value, Class<T> clazz) {
		// Only a non-null model whose code is "304" is replaced; every other model, including
		// null, comes back unchanged.
		if (model == null || !NOT_MODIFIED_CODE.equals(model.getCode())) {
			return model;
		}
		// Rebuilding the url with key=value must give the same string as the UrlBuilder passed to
		// fetchAndCache, or the cache lookup misses and parsing yields null.
		UrlBuilder builder = new UrlBuilder(url);
		builder.addParam(key, value);
		return parseObject(new ResponseCache().getCachedData(builder.toString()), clazz);
	}

	/**
	 * 检测可用网络
	 */
	public static boolean isNetworkAvailable() {
		boolean isAvailable = false;
		try {
			ConnectivityManager manager = (ConnectivityManager) GameApplication.appContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager == null)
				return isAvailable;

			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				// Both isConnected and a CONNECTED state are required; an exception or a missing
				// manager leaves the result false.
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					isAvailable = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAvailable;
	}

	/**
	 * 首先将网址生成key算出缓存中的版本，以便更新，
	 * 将这个网址的版本推到后台，如果后台的版本和当前版本一致，
	 * 则返回NOT MODIFY，然后在缓存中取出对应的数据，
	 * 否则，后台就会返回新的结果，将新的结果存入缓存。
	 */
	public static String loadWithCache(UrlBuilder url) {
		String result = null;
		ResponseCache cache = new ResponseCache();
		String cacheKey = url.toString();
		// When offline, the stored body is returned without any version check, and it may be null.
		if (!isNetworkAvailable()) {
			result = cache.getCachedData(cacheKey);
		} else {
			int cacheVersion = cache.getCachedVersion(cacheKey);
			result = HttpClient.doGet(url.buildUrlWithVersion(cacheVersion), false );
			// A failed request also falls back to the stored body.
			if (result == null) {
				result = cache.getCachedData(cacheKey);
			} else {
				// Starts true, so a body that does not parse as BaseModel is replaced by the
				// stored body.
				boolean useCache = true;
				int version = 0;
				try {
					BaseModel model = parseObject(result,
							BaseModel.class);
					if (model != null) {
						useCache = false;
						if (model.getCode() != null) {
							if (model.getCode()
									.equals(NOT_MODIFIED_CODE)) {
								useCache = true;
							}
						}
						//如果后台没有版本字段,则认定为无版本信息
						if (model.getVersion() != null) {
							// A non-numeric version is caught below with useCache already false,
							// so the fresh body is returned with version 0 and is not stored.
							version = Integer.parseInt(model.getVersion());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (useCache) {
					result = cache.getCachedData(cacheKey);
				} else {
					// Stored only when the version rises: with cached 3, a response with version 4
					// is stored, while one with 3 or none is returned but not stored.
					if (version > cacheVersion) {
						cache.putWithVersion(cacheKey, result, version);
					}
				}
			}
		}

		return result;
	}

	/**
	 * 缓存有效时从缓存中取结果，否则去服务器取结果
	 */
	public static String loadWithCacheExpiry(UrlBuilder url,
			int cacheTime /* 秒为单位，小于等于0表示不读取缓存*/) {
		String result = null;
		ResponseCache cache = new ResponseCache();
		String cacheKey = url.toString();
		// The network is skipped only when cacheTime is positive, an entry exists and it has not
		// expired.
		if (cacheTime > 0 && cache.hasCache(cacheKey) && !cache.isExpired(cacheKey)) {
			Log.d(NetworkHelper.class.getSimpleName(), "cacheKey " + cacheKey);
			result = cache.getCachedData(cacheKey);
		} else {
			if (!isNetworkAvailable()) {
				// When offline, stale or expired data is not returned, unlike loadWithCache.
				result = null;
			} else {
				int cacheVersion = cache.getCachedVersion(cacheKey);
				result = HttpClient.doGet(url.buildUrlWithVersion(cacheVersion), false );
				if (result != null) {
					try {
						BaseModel model = parseObject(result,
								BaseModel.class);
						if (model != null) {
							if (model.getCode() != null) {
								long currentTimeSeconds = System
										.currentTimeMillis() / 1000;
								// Expiry is the absolute time in seconds, for example now 1000
								// plus cacheTime 60 gives 1060.
								int expiredTimeSeconds = (int) currentTimeSeconds
										+ cacheTime;
								// A 200 is stored with its parsed version even if that version is
								// not newer, resetting the expiry.
								if (model.getCode().equals(OK_CODE)) {
									int version = 0;
									try {
										if (model.getVersion() != null) {
											version = Integer
													.parseInt(model
															.getVersion());
										}
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									cache.putWithExpiry(cacheKey, result,
											version,
											expiredTimeSeconds);
								} else if (model.getCode().equals(
										NOT_MODIFIED_CODE)) {
									// On 304 the stored body is returned and its expiry is
									// refreshed under the old version; if nothing is stored, the
									// null or empty value is returned as is. Other codes return
									// the body uncached.
									result = cache.getCachedData(cacheKey);
									if (result != null
											&& !result.equals("")) {

										cache.putWithExpiry(cacheKey, result,
												cacheVersion,
												expiredTimeSeconds);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return result;

	}

	/**
	 * 直接post传入对应的数据
	 */
	public static String postRequest(UrlBuilder url,Map<String, String> params, String filePath) {
		// Posts bypass the cache entirely.
		return HttpClient.doPost(url.buildUrl(), filePath, null, params, false);
	}

	/**
	 * 缓存中没有版本时读取本地数据并按其版本存入缓存，否则走loadWithCache
	 */
	public static String loadFromCacheOrLocal(UrlBuilder url, String fallback) {
		String result;
		ResponseCache cache = new ResponseCache();
		String cacheKey = url.toString();
		int cacheVersion = cache.getCachedVersion(cacheKey);
		// A version of 0 means nothing versioned is stored, so the local file is read instead of
		// the network; a file without a version is never stored, so it is read again on the next
		// call.
		if (cacheVersion == 0 && fallback != null) {
			result = AppUtils.readLocalFile(GameApplication.appContext, fallback);
			BaseModel baseModel = parseObject(result,
					BaseModel.class);
			if (baseModel != null && baseModel.getVersion() != null) {
				// Here a non-numeric version is not caught and propagates to the caller.
				int version = Integer.parseInt(baseModel.getVersion());
				if (version > cacheVersion) {
					cache.putWithVersion(cacheKey, result, version);
				}
			}
		} else {
			result = loadWithCache(url);
		}
		return result;
	}

	/**
	 * 调用HttpClient的方法，直接去取后台数据，然后存入版本到缓存中
	 */
	public static String fetchAndCache(UrlBuilder url) {
		String result = null;
		ResponseCache cache = new ResponseCache();
		String cacheKey = url.toString();
		// When offline this returns null without consulting the cache.
		if (!isNetworkAvailable()) {
			result = null;
		} else {
			int cacheVersion = cache.getCachedVersion(cacheKey);
			result = HttpClient.doGet(url.buildUrlWithVersion(cacheVersion), false );
			try {
				BaseModel baseModel = parseObject(result,
						BaseModel.class);
				if (baseModel != null && baseModel.getVersion() != null) {
					int version = Integer.parseInt(baseModel.getVersion());
					// Equal or older versions, including a 304, return the body unchanged without
					// storing it.
					if (version > cacheVersion) {
						cache.putWithVersion(cacheKey, result, version);
						return result;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}
