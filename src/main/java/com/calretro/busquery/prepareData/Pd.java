/*
 * Static helpers for route support checks and for the GTFS times that DownloadEstimateTime keeps;
 * the value getters return "" for every key.
 */
package com.calretro.busquery.prepareData;

import java.util.ArrayList;
import java.util.List;

import com.calretro.busquery.dbinfo.StopInfo;

public class Pd {
	// The hidden values of the code's own strings are not reproduced here.
	public static String getTK() {
		return "";
	}

	public static String getValue1(String key) {
		return "";
	}

	public static String getValue2(String key) {
		return "";
	}

	public static boolean isSupportGTFSRTTripTravelTime(String routeId) {
		return DownloadEstimateTime.inCity(routeId, "sea");
	}

	// The stop's GTFS arrival times kept by the last DownloadEstimateTime.downloadArrivalTimeKernel.
	public static List<String> getGTFSArrivalTimeList(StopInfo stop) {
		List<String> times = DownloadEstimateTime.gtfsArrivalTimeMap.get(stop.stopId);
		// A stop that the last download did not cover gets a new empty list, never null; a covered
		// stop gets the kept list itself.
		return times == null ? new ArrayList<String>() : times;
	}
}
