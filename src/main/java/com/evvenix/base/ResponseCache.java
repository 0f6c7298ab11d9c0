/*
 * Stores one text answer per string key, each in its own file under AppPaths.dataCacheDir, headed
 * by two ints: a version and an expiry in seconds since 1970. Writes go through putWithExpiry.
 * Every getter parses the whole file through read, so a missing file and an unreadable one both
 * look like no entry.
 */
package com.evvenix.base;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Server answers kept per URL key, with their data version and expiry time (seconds since 1970,
 * 0 for none), one file per key under AppPaths.dataCacheDir.
 */
public class ResponseCache {
	private final File dir = new File(AppPaths.dataCacheDir);

	public boolean hasCache(String key) {
		return fileFor(key).exists();
	}

	public String getCachedData(String key) {
		Entry entry = read(key);
		return entry == null ? null : entry.data;
	}

	/** 0 when nothing is cached. */
	public int getCachedVersion(String key) {
		Entry entry = read(key);
		return entry == null ? 0 : entry.version;
	}

	public boolean isExpired(String key) {
		Entry entry = read(key);
		// An entry stored with putWithVersion has expiry 0, which is never after the current
		// second, so isExpired always reports it as expired.
		return entry == null || entry.expiry <= System.currentTimeMillis() / 1000;
	}

	public void putWithVersion(String key, String data, int version) {
		putWithExpiry(key, data, version, 0);
	}

	public void putWithExpiry(String key, String data, int version, int expiry) {
		dir.mkdirs();
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(fileFor(key)));
			try {
				out.writeInt(version);
				out.writeInt(expiry);
				out.write(data.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private File fileFor(String key) {
		// nameUUIDFromBytes gives an MD5-based name UUID, so the same key always maps to the same
		// file name.
		return new File(dir, UUID.nameUUIDFromBytes(key.getBytes()).toString());
	}

	private Entry read(String key) {
		File file = fileFor(key);
		if (!file.exists()) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			Entry entry = new Entry();
			entry.version = in.readInt();
			entry.expiry = in.readInt();
			// The text is everything after the two 4-byte ints, and readStream also closes the
			// file.
			entry.data = AppUtils.readStream(in);
			return entry;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static class Entry {
		int version;
		int expiry;
		String data;
	}
}
