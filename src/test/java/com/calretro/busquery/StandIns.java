/*
 * Starts local HTTP and FTP servers from the stubs folder for the tests, and points the app's
 * system properties at the HTTP one. start skips a port that already answers, so repeated calls
 * share one process. It waits up to about ten seconds for a new server to listen, then returns
 * either way.
 */
package com.calretro.busquery;

import java.io.IOException;
import java.net.Socket;

// Starts the stand-ins of stubs/ for the tests, once per port.
public class StandIns {
	public static final int HTTP_PORT = 18000;
	public static final int FTP_PORT = 12121;

	public static void httpServer() throws Exception {
		start(HTTP_PORT, "python3", "stubs/server.py", "" + HTTP_PORT);
		System.setProperty("busquery.api", "http://localhost:" + HTTP_PORT);
		System.setProperty("busquery.server", "http://localhost:" + HTTP_PORT + "/");
	}

	// Uploads land in target/ftp/public_html/DownloadBusData.
	public static void ftpServer() throws Exception {
		start(FTP_PORT, "sh", "stubs/ftp.sh", "" + FTP_PORT, "target/ftp");
	}

	static void start(int port, String... command) throws Exception {
		if (listening(port)) {
			return;
		}
		final Process process = new ProcessBuilder(command).inheritIO().start();
		// The hook ends the child process when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		for (int i = 0; i < 100 && !listening(port); i++) {
			Thread.sleep(100);
		}
	}

	static boolean listening(int port) {
		try (Socket socket = new Socket("localhost", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
