/*
 * Holds the app version as a static string.
 */
package com.calretro.busquerysystemsea;

public class ShowEventAndMotcSourceType {
	// the versionName of AndroidManifest.xml
	public static String mCurVersion = "1.0";
}
