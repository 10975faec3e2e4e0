/*
 * Strips a name down to letters, digits and spaces, and leaves any colour tail untouched.
 */
package com.calretro.busquery.apiai;

public class DBBusInfoToApiAi {
	// Keeps letters, digits (CJK included), spaces and a trailing "@@#rrggbb" colour.
	public static String removeSpecialChar(String name) {
		String colour = "";
		int tail = name.lastIndexOf("@@#");
		if (tail >= 0) {
			// Only the last "@@#" counts, so the tail runs from there to the end and keeps its
			// "#".
			colour = name.substring(tail);
			name = name.substring(0, tail);
		}
		return name.replaceAll("[^\\p{L}\\p{N} ]", "") + colour;
	}
}
