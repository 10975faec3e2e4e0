/*
 * Reads and writes whole UTF text files. A failed read gives "", and a failed write only prints
 * its stack trace.
 */
package com.calretro.busquery.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtil {
	public static String read(String path, String encoding) {
		try {
			String content = new String(Files.readAllBytes(new File(path).toPath()), encoding);
			// A leading byte order mark is dropped so that the first field of the first row
			// matches.
			return content.startsWith("\uFEFF") ? content.substring(1) : content;
		} catch (IOException e) {
			return "";
		}
	}

	public static void writeFile(String path, String content) {
		try {
			File file = new File(path).getAbsoluteFile();
			// The absolute path gives a bare name such as "stop.json" a parent, so mkdirs has a
			// folder to create.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
