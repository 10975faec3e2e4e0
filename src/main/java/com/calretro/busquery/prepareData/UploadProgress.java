/*
 * Keeps the server list for progress messages. setServers must come before setCurrentServer, whose
 * index starts at zero but prints from 1.
 */
package com.calretro.busquery.prepareData;

public class UploadProgress {
	static String[] servers = new String[0];

	public static void setServers(String[] list) {
		servers = list;
	}

	public static void setCurrentServer(int index) {
		System.out.println("Uploading to server " + (index + 1) + " of "
				+ servers.length + ": " + servers[index]);
	}
}
