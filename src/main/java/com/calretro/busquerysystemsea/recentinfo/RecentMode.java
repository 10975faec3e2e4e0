package com.calretro.busquerysystemsea.recentinfo;

public class RecentMode {
	static boolean testingMode = false;

	public static boolean isTestingMode() {
		return testingMode;
	}
}
