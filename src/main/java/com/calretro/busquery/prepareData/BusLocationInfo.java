/*
 * Plain holder that Gr.getBusLocation fills from the backend's JSON.
 */
package com.calretro.busquery.prepareData;

// One bus of a route and where it is.
public class BusLocationInfo {
	public String plate;
	public double lat;
	public double lng;
}
