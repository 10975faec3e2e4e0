/*
 * Holds one stop row plus a realtime estimate, and looks up its name and coordinates in
 * ReadBusInfoDB.stopLocationIdMap, so that map must be loaded first.
 */
package com.calretro.busquery.dbinfo;

// One stop of a route, from the city database, with its realtime estimate.
public class StopInfo {
	public String routeId;
	public String goBack;
	public String stopId;
	public String stopLocationId;
	public int sequenceNo;
	// seconds until the next bus arrives; null when there is none
	public Integer estimateTime;

	public String name() {
		String[] location = ReadBusInfoDB.stopLocationIdMap.get(stopLocationId);
		// An unknown location falls back to showing its id.
		return location == null ? stopLocationId : location[2];
	}

	/**
	 * Unlike name(), lat() and log() need the location to be in the map; they read entries 1 and 0
	 * of its array.
	 */
	public double lat() {
		return Double.parseDouble(ReadBusInfoDB.stopLocationIdMap.get(stopLocationId)[1]);
	}

	public double log() {
		return Double.parseDouble(ReadBusInfoDB.stopLocationIdMap.get(stopLocationId)[0]);
	}
}
