/*
 * Sends GET requests and multipart POST uploads with fixed timeouts, and returns the response body
 * text only for status 200. Both public calls get a configured connection from open(), check the
 * status through readBody(), and disconnect in finally. Any IOException, including a malformed URL
 * or a missing file, is logged and turned into null, so callers must treat null as failure.
 */
package com.evvenix.net;

import android.util.Log;

import com.evvenix.base.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP over HttpURLConnection (which follows the JVM's proxy settings). Each call returns the body
 * of a 200 answer as text, or null when the request fails.
 */
public class HttpClient {
	private static final String TAG = "HttpClient";
	/**
	 * Both values are milliseconds: 10 s to connect and 20 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	public static String doGet(String url, boolean useCaches) {
		HttpURLConnection connection = null;
		try {
			connection = open(url, useCaches);
			return readBody(connection);
		} catch (IOException e) {
			Log.w(TAG, "GET " + url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Multipart POST of the form fields in params and the file at filePath, sent as the part
	 * fileField ("file" when null).
	 */
	public static String doPost(String url, String filePath, String fileField, Map<String, String> params,
			boolean useCaches) {
		// The boundary is "----dota" plus the millisecond clock. It is written before every part,
		// and once more after the last part with a trailing "--".
		String boundary = "----dota" + System.currentTimeMillis();
		HttpURLConnection connection = null;
		try {
			connection = open(url, useCaches);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// These settings must come before getOutputStream(), because that call starts the
			// request.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = connection.getOutputStream();
			// params must not be null, and an empty map sends only the file part. Each entry
			// becomes one text part: for key user and value x, the part is the boundary line, a
			// Content-Disposition line with name="user", a blank line, then x.
			for (Map.Entry<String, String> param : params.entrySet()) {
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
						+ "\"\r\n\r\n" + param.getValue() + "\r\n");
			}
			File file = new File(filePath);
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ (fileField == null ? "file" : fileField) + "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			// A missing file throws FileNotFoundException here, which is an IOException, so the
			// call returns null.
			InputStream in = new FileInputStream(file);
			try {
				AppUtils.copy(in, out);
			} finally {
				in.close();
			}
			write(out, "\r\n--" + boundary + "--\r\n");
			// Closing the body finishes the request, and readBody then waits for the status.
			out.close();
			return readBody(connection);
		} catch (IOException e) {
			Log.w(TAG, "POST " + url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url, boolean useCaches) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		connection.setUseCaches(useCaches);
		return connection;
	}

	private static String readBody(HttpURLConnection connection) throws IOException {
		// Any status other than 200, even 201 or 204, yields null. getResponseCode() sends the
		// request if it has not been sent yet.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			Log.w(TAG, connection.getURL() + " answered " + connection.getResponseCode());
			return null;
		}
		return AppUtils.readStream(connection.getInputStream());
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}
}
