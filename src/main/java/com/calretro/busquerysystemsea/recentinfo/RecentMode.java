/*
 * Holds a static testing flag, false unless set, that is read through isTestingMode.
 */
package com.calretro.busquerysystemsea.recentinfo;

public class RecentMode {
	public static boolean testingMode = false;

	public static boolean isTestingMode() {
		return testingMode;
	}
}
