/*
 * Checks that LocalServer serves files from AppConstants.SERVER_ROOT_PATH over HTTP on loopback
 * port 18888, and that it stops answering once stopped. The single test writes a small file under
 * the root and starts the server. It then checks a whole-file GET (200), a byte-range GET (206)
 * and a missing file (404), stops the server and expects connections to fail.
 */
package com.evvenix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evvenix.base.AppConstants;
import com.evvenix.base.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {

	@Test
	public void servesFilesUnderItsRootUntilStopped() throws Exception {
		File root = new File(AppConstants.SERVER_ROOT_PATH);
		root.mkdirs();
		// The name is non-ASCII, and the requests below use a percent-encoded path that the test
		// expects to reach this file, so the server must decode the path before looking the file
		// up.
		File video = new File(root, "第一集.mp4");
		FileOutputStream out = new FileOutputStream(video);
		out.write("video-bytes".getBytes("UTF-8"));
		out.close();
		LocalServer.start();
		try {
			assertTrue(LocalServer.isRunning());
			HttpURLConnection whole = open("%E7%AC%AC%E4%B8%80%E9%9B%86.mp4");
			assertEquals(200, whole.getResponseCode());
			assertEquals("video-bytes", AppUtils.readStream(whole.getInputStream()));
			HttpURLConnection rest = open("%E7%AC%AC%E4%B8%80%E9%9B%86.mp4");
			// "bytes=6-" asks for offset 6 to the end; "video-bytes" is 11 bytes, so bytes 6 to 10
			// give "bytes" with status 206.
			rest.setRequestProperty("Range", "bytes=6-");
			assertEquals(206, rest.getResponseCode());
			assertEquals("bytes", AppUtils.readStream(rest.getInputStream()));
			assertEquals(404, open("missing.mp4").getResponseCode());
		} finally {
			// Stopping in finally keeps a failed assertion from leaving the server bound to port
			// 18888; the file is deleted either way.
			LocalServer.stop();
			video.delete();
		}
		assertFalse(LocalServer.isRunning());
		// After stop, connecting to the port should throw an IOException; any response code at all
		// means something still listens, and the test fails.
		try {
			open("missing.mp4").getResponseCode();
			fail("still answering after stop");
		} catch (IOException expected) {
		}
	}

	/**
	 * Proxy.NO_PROXY sends the request straight to the loopback address even when the JVM's
	 * http.proxyHost and http.proxyPort properties are set.
	 */
	private static HttpURLConnection open(String path) throws IOException {
		return (HttpURLConnection) new URL("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":18888/" + path)
				.openConnection(Proxy.NO_PROXY);
	}
}
