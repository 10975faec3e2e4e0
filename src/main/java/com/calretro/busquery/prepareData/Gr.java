/*
 * Turns the backend's bus-location JSON for a route into a list of BusLocationInfo objects.
 */
package com.calretro.busquery.prepareData;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gr {
	// The route's buses from the backend; null when the download fails.
	public static ArrayList<BusLocationInfo> getBusLocation(String routeId) {
		try {
			// A failed download returns "", which is not a JSON array, so it ends in the catch;
			// callers get null in that case and an empty list only when the server sends "[]".
			JSONArray list = new JSONArray(Cc.downloadHostMonsterInfo(Cc.dec(Cc.getSvr()
					+ "getBusLocation" + "?routeid=" + URLEncoder.encode(routeId))));
			ArrayList<BusLocationInfo> buses = new ArrayList<BusLocationInfo>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				BusLocationInfo bus = new BusLocationInfo();
				bus.plate = o.getString("plate");
				bus.lat = o.getDouble("lat");
				bus.lng = o.getDouble("lng");
				buses.add(bus);
			}
			return buses;
		} catch (Exception e) {
			return null;
		}
	}
}
