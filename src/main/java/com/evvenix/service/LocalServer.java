/*
 * Holds one shared LocalServer in the static instance field, built from the fixed value 18888 and
 * a File for AppConstants.SERVER_ROOT_PATH. stop() shuts it down and clears the field so that a
 * later start() can build another.
 */
package com.evvenix.service;

import com.evvenix.base.AppConstants;

import java.io.File;
import java.io.IOException;

public class LocalServer extends BaseServer {
	public static LocalServer instance = null;

	/**
	 * If the constructor throws, the error is printed and instance stays null. isRunning() then
	 * reports false, and a later start() tries again.
	 */
	public static void start() {
		if (instance == null) {
			try {
				instance = new LocalServer();
			} catch (IOException ioe) {
				System.err.println("Couldn't start server:\n" + ioe);
				ioe.printStackTrace();
			}
		}
	}

	public static boolean isRunning() {
		if (instance != null && instance.serverSocket != null
				&& instance.serverThread != null) {
			if (instance.serverSocket.isClosed() || !instance.serverThread.isAlive()) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	public static void stop() {
		if (instance != null) {
			instance.shutdown();
			instance = null;
		}
	}

	public LocalServer() throws IOException {
		super(18888, new File(AppConstants.SERVER_ROOT_PATH));
	}

}
