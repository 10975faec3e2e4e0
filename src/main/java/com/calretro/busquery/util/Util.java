/*
 * Looks up each stop's id in the last download's estimates; a stop missing from the map gets null,
 * which AdaptorBusStop shows as no bus.
 */
package com.calretro.busquery.util;

import java.util.ArrayList;

import com.calretro.busquery.dbinfo.StopInfo;
import com.calretro.busquery.prepareData.DownloadEstimateTime;

public class Util {
	// Copies the kept estimates onto the stops.
	public static void refreshArrivalTime(ArrayList<StopInfo> stops) {
		for (StopInfo stop : stops) {
			stop.estimateTime = DownloadEstimateTime.estimateTimeMap.get(stop.stopId);
		}
	}
}
