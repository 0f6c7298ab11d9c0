package com.evvenix.base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Local copies of remote files: type 0 pictures (under AppPaths.imageCacheDir), type 1 rings
 * (in the "ring" directory beside it, so clearing the picture cache keeps the rings).
 */
public class FileCache {

	/** Local path of url, downloading it first when it is not cached yet; null when that fails. */
	public static String getFilePath(String url, int type) {
		File file = localFile(url, type);
		if (!file.exists()) {
			File tmp = new File(file.getPath() + ".part" + Thread.currentThread().getId());
			try {
				file.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					return null;
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				AppUtils.copy(in, out);
				out.close();
				in.close();
				conn.disconnect();
				// Renamed only when complete, so a broken download never counts as cached.
				if (!tmp.renameTo(file)) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				tmp.delete();
				return null;
			}
		}
		return file.getAbsolutePath();
	}

	public static boolean exists(String url, int type) {
		return localFile(url, type).exists();
	}

	private static File localFile(String url, int type) {
		File imageDir = new File(AppPaths.imageCacheDir);
		File dir = type == 1 ? new File(imageDir.getParentFile(), "ring") : imageDir;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return new File(dir, String.format("%032x", new BigInteger(1, digest)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
