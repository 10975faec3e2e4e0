/*
 * Orders departure strings by their time part after builder.normalizeTime, and breaks ties with
 * the whole string.
 */
package com.calretro.busquery.prepareData;

import java.util.Comparator;

// "HH:MM@trainType" by time, then by the rest.
public class ScheduleEntryComparator implements Comparator<String> {
	MetroDataBuilder builder;

	public ScheduleEntryComparator(MetroDataBuilder builder) {
		this.builder = builder;
	}

	public int compare(String a, String b) {
		int result = builder.normalizeTime(a.split("@")[0]).compareTo(
				builder.normalizeTime(b.split("@")[0]));
		// Ties go to plain string order, so "06:00@1" comes before "06:00@2".
		return result != 0 ? result : a.compareTo(b);
	}
}
