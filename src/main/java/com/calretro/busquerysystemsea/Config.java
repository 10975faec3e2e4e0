/*
 * Holds two static strings: the app's package name and sn, which is empty.
 */
package com.calretro.busquerysystemsea;

public class Config {
	public static String pName = "com.calretro.busquerysystemsea";
	public static String sn = "";
}
