/*
 * Loads the list of upload servers and sends a file to one of them over FTP. upload takes
 * "host[:port],user,password", split with limit 3 so the password may contain commas. It logs in,
 * switches to passive binary mode, changes to remoteDir and stores the file under its own name.
 */
package com.calretro.busquery.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONArray;

public class ServerConfigLoader {
	// The servers settings file: objects with domain, ftpserver ("host[:port]"), user, password.
	public static JSONArray loadServers() {
		// The path defaults to servers.json in the working directory; a missing file reads as "",
		// which the JSONArray constructor rejects with an exception.
		String path = System.getProperty("busquery.servers", "servers.json");
		return new JSONArray(FileUtil.read(path, "UTF-8"));
	}

	// Returns "1" when the file is stored in remoteDir, else what went wrong.
	public static String upload(String credential, String file, String remoteDir) {
		String[] hostUserPassword = credential.split(",", 3);
		String[] hostPort = hostUserPassword[0].split(":");
		FTPClient ftp = new FTPClient();
		try (InputStream in = new FileInputStream(file)) {
			// Port 21 when the credential gives none.
			ftp.connect(hostPort[0], hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 21);
			if (!ftp.login(hostUserPassword[1], hostUserPassword[2])) {
				return "Login refused: " + ftp.getReplyString().trim();
			}
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			if (!ftp.changeWorkingDirectory(remoteDir)
					|| !ftp.storeFile(new File(file).getName(), in)) {
				// The reply text of the step that failed, such as the directory change or the
				// store.
				return ftp.getReplyString().trim();
			}
			ftp.logout();
			return "1";
		} catch (Exception e) {
			return e.toString();
		} finally {
			try {
				ftp.disconnect();
			} catch (Exception e) {
			}
		}
	}
}
