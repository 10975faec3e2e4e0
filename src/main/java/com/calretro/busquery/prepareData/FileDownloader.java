/*
 * Stores downloaded bodies and JSON stop data as local files, overwriting earlier ones of the same
 * name.
 */
package com.calretro.busquery.prepareData;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;

import com.calretro.busquery.util.FileUtil;

public class FileDownloader {
	// Saves the body of url to the file storage; true when the server answers 200.
	public boolean download(String url, String storage) {
		try {
			// Only spaces and apostrophes are escaped here; any other special characters must
			// already be encoded in url.
			HttpURLConnection connection = (HttpURLConnection) new URL(url
					.replace(" ", "%20").replace("'", "%27")).openConnection();
			if (connection.getResponseCode() != 200) {
				return false;
			}
			try (InputStream in = connection.getInputStream()) {
				Files.copy(in, new File(storage).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void saveStopData(JSONObject stopList, JSONObject stopLocation) {
		// Both files go to the working directory under fixed names, each replacing the copy
		// written last time.
		FileUtil.writeFile("stop.json", stopList.toString());
		FileUtil.writeFile("stoplocation.json", stopLocation.toString());
	}
}
