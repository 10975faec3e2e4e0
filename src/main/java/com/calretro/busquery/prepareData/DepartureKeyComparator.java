/*
 * Orders exactly as ScheduleEntryComparator does, under another name.
 */
package com.calretro.busquery.prepareData;

// Departures ("HH:MM@trainType") of a route, in the order of their schedule entries.
public class DepartureKeyComparator extends ScheduleEntryComparator {
	public DepartureKeyComparator(MetroDataBuilder builder) {
		super(builder);
	}
}
