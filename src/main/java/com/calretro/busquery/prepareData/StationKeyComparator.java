/*
 * Sorts station ids. When both ids have a position from builder.stopIndexInKlr, that position
 * decides. Otherwise each id is split into leading non-digits, a number and a remainder, and these
 * are compared in that order.
 */
package com.calretro.busquery.prepareData;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Light rail codes in the line's order, other ids by letters, number, then the rest.
public class StationKeyComparator implements Comparator<String> {
	/**
	 * Every group may be empty, so the pattern matches any string and matches() always sets the
	 * groups.
	 */
	private static final Pattern KEY = Pattern.compile("(\\D*)(\\d*)(.*)");
	MetroDataBuilder builder;

	public StationKeyComparator(MetroDataBuilder builder) {
		this.builder = builder;
	}

	public int compare(String a, String b) {
		Integer klrA = builder.stopIndexInKlr(a);
		Integer klrB = builder.stopIndexInKlr(b);
		// Both ids need a position; if only one has one, the comparison falls through to the
		// split.
		if (klrA != null && klrB != null) {
			return klrA.compareTo(klrB);
		}
		Matcher ma = KEY.matcher(a);
		Matcher mb = KEY.matcher(b);
		ma.matches();
		mb.matches();
		int result = ma.group(1).compareTo(mb.group(1));
		if (result == 0) {
			// Digits compare as numbers, so "BL2" comes before "BL10".
			result = Long.compare(number(ma.group(2)), number(mb.group(2)));
		}
		return result != 0 ? result : ma.group(3).compareTo(mb.group(3));
	}

	static long number(String digits) {
		// An id with no digits counts as -1, so it sorts before one numbered 0 under the same
		// prefix.
		return digits.isEmpty() ? -1 : Long.parseLong(digits);
	}
}
