/*
 * Compares station codes by the number formed from all their digits, and reverses the order for
 * any direction other than 0.
 */
package com.calretro.busquery.prepareData;

import java.util.Comparator;

// Station codes such as "V01" along the line: ascending for direction 0, descending for 1.
public class StopSequenceComparator implements Comparator<String> {
	MetroDataBuilder builder;
	int direction;

	public StopSequenceComparator(MetroDataBuilder builder, int direction) {
		this.builder = builder;
		this.direction = direction;
	}

	public int compare(String a, String b) {
		// Letters are dropped first, so "V10" counts as 10 and sorts after "V02"; a code with no
		// digits counts as -1.
		int result = Long.compare(StationKeyComparator.number(a.replaceAll("\\D", "")),
				StationKeyComparator.number(b.replaceAll("\\D", "")));
		return direction == 0 ? result : -result;
	}
}
