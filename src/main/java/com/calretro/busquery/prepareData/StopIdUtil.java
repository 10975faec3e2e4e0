/*
 * Adds minutes to an "HH:MM" time without wrapping at midnight.
 */
package com.calretro.busquery.prepareData;

public class StopIdUtil {
	// "HH:MM" plus minutes; hours may pass 24.
	public static String shiftTime(String hhmm, int minutes) {
		String[] hourMinute = hhmm.split(":");
		int total = Integer.parseInt(hourMinute[0]) * 60
				+ Integer.parseInt(hourMinute[1]) + minutes;
		// Example: "23:59" plus 1 is 1440 minutes, which prints as "24:00".
		return String.format("%02d:%02d", total / 60, total % 60);
	}
}
