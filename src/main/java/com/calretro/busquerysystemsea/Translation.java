/*
 * Picks the English text for any language tag that contains "en", and the Chinese text otherwise.
 */
package com.calretro.busquerysystemsea;

public class Translation {
	public static String translation(String lang, String zh, String en) {
		return lang.toLowerCase().contains("en") ? en : zh;
	}
}
