/*
 * Serves files under a root directory over HTTP, on the loopback interface only. The constructor
 * binds the socket and starts a daemon accept thread. That thread hands each connection to a
 * thread of its own running serve(), which reads one request, writes one response and closes the
 * socket. shutdown() closes the server socket, and this ends the accept loop.
 */
package com.evvenix.service;

import com.evvenix.base.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;

/**
 * A small HTTP server on this device's loopback address: GET /<path> answers the file at that path
 * under root (from an offset when the request has "Range: bytes=N-").
 */
public class BaseServer {
	protected ServerSocket serverSocket;
	protected Thread serverThread;
	private final File root;

	public BaseServer(int port, File root) throws IOException {
		this.root = root;
		// The backlog is 50. Binding to the loopback address means only this device can connect.
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		serverThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						}).start();
					} catch (IOException e) {
						// the socket was closed by shutdown()
					}
				}
			}
		}, "BaseServer");
		// As a daemon, the accept thread does not keep the process alive.
		serverThread.setDaemon(true);
		serverThread.start();
	}

	private void serve(Socket socket) {
		try {
			// ISO-8859-1 maps each byte to one char, so header lines are read byte for byte.
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			String request = reader.readLine();
			long start = 0;
			String header;
			while ((header = reader.readLine()) != null && header.length() > 0) {
				if (header.toLowerCase().startsWith("range: bytes=")) {
					// Only the start of a range is used: "Range: bytes=100-" gives start 100. 13
					// is the length of the "range: bytes=" prefix.
					start = Long.parseLong(header.substring(13, header.indexOf('-')).trim());
				}
			}
			// Takes the request target, drops any query and URL-decodes it. For example,
			// "/a%20b.mp4?x=1" becomes "/a b.mp4", which is then resolved under root.
			String path = URLDecoder.decode(request.split(" ")[1].replaceAll("\\?.*", ""), "UTF-8");
			File file = new File(root, path);
			OutputStream out = socket.getOutputStream();
			if (path.contains("..") || !file.isFile()) {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
			} else {
				long length = file.length();
				String type = URLConnection.guessContentTypeFromName(file.getName());
				// For a 1000-byte file and start 100, this writes 206, Content-Range bytes
				// 100-999/1000 and Content-Length 900. With start 0 it writes 200 and the full
				// length.
				out.write(((start > 0 ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + start + "-"
						+ (length - 1) + "/" + length : "HTTP/1.1 200 OK") + "\r\nContent-Type: "
						+ (type == null ? "application/octet-stream" : type) + "\r\nContent-Length: " + (length - start)
						+ "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
				InputStream in = new FileInputStream(file);
				try {
					in.skip(start);
					AppUtils.copy(in, out);
				} finally {
					in.close();
				}
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void shutdown() {
		try {
			serverSocket.close();
			// Closing the socket makes accept() throw, the loop sees isClosed() and exits, and
			// join waits at most one second for it.
			serverThread.join(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
