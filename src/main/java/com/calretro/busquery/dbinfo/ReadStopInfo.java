/*
 * Picks one route's rows out of the loaded stop table and turns them into StopInfo objects ordered
 * for display.
 */
package com.calretro.busquery.dbinfo;

import java.util.ArrayList;
import java.util.Comparator;

public class ReadStopInfo {
	// The route's stops by direction, then sequence.
	public static ArrayList<StopInfo> getStopInfoByRouteId(String routeId) {
		ArrayList<StopInfo> stops = new ArrayList<StopInfo>();
		for (String[] row : ReadBusInfoDB.stopRowList) {
			if (row[2].equals(routeId)) {
				StopInfo stop = new StopInfo();
				stop.goBack = row[0];
				stop.sequenceNo = Integer.parseInt(row[1]);
				stop.routeId = row[2];
				stop.stopId = row[3];
				// The column is "stopLocationId@@travelTime", and only the part before "@@" is
				// kept.
				stop.stopLocationId = row[4].split("@@")[0];
				stops.add(stop);
			}
		}
		// goBack compares as a string, so "0" comes before "1". Within a direction, sequence
		// numbers compare as ints, so 10 follows 9.
		stops.sort(Comparator.comparing((StopInfo stop) -> stop.goBack)
				.thenComparingInt(stop -> stop.sequenceNo));
		return stops;
	}
}
