/*
 * Orders route keys with String.compareTo, so within the same prefix "@10" comes before "@9".
 */
package com.calretro.busquery.prepareData;

import java.util.Comparator;

// "LineID@RouteID@Direction@weekday" in plain string order.
public class RouteKeyComparator implements Comparator<String> {
	MetroDataBuilder builder;

	public RouteKeyComparator(MetroDataBuilder builder) {
		this.builder = builder;
	}

	public int compare(String a, String b) {
		return a.compareTo(b);
	}
}
