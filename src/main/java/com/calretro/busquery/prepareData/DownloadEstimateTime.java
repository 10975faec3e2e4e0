/*
 * Downloads arrival estimates from the backend and keeps them in two static maps keyed by stop id,
 * which Util.refreshArrivalTime and Pd.getGTFSArrivalTimeList read afterwards. The city checks go
 * by the id's prefix. A failed or malformed download leaves the maps as they were, unless
 * replaceKept cleared them.
 */
package com.calretro.busquery.prepareData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calretro.busquery.dbinfo.StopInfo;

public class DownloadEstimateTime {
	// What the last download keeps, by stop id: seconds until the next bus, and GTFS arrival times.
	public static HashMap<String, Integer> estimateTimeMap = new HashMap<String, Integer>();
	public static HashMap<String, List<String>> gtfsArrivalTimeMap = new HashMap<String, List<String>>();

	public static boolean isSupportedGTFSScheduleCity(String id) {
		return inCity(id, "sea");
	}

	public static boolean isSupportedGTFSCity(String id) {
		return inCity(id, "nyc", "cta", "sea");
	}

	public static boolean isEstimateTimeByStopIdCity(String id) {
		return inCity(id, "nyc");
	}

	static boolean inCity(String id, String... cities) {
		for (String city : cities) {
			// Prefix match only: "sea12" matches "sea", and "xsea" does not.
			if (id.startsWith(city)) {
				return true;
			}
		}
		return false;
	}

	public static String downloadQueueId(StopInfo stop) {
		return Cc.downloadHostMonsterInfo(Cc.dec(Cc.getSvr() + "getQueueId"
				+ "?routeid=" + URLEncoder.encode(stop.routeId) + "&stopid=" + URLEncoder.encode(stop.stopId))).trim();
	}

	// Downloads the estimates of a route or queue id; replaceKept drops what earlier downloads kept.
	public void downloadArrivalTimeKernel(String id, String extraQuery, boolean replaceKept) {
		String estimates = Cc.downloadHostMonsterInfo(Cc.dec(Cc.getSvr() + "getEstimateTime"
				+ "?routeid=" + URLEncoder.encode(id) + extraQuery));
		// The clearing comes after the download, so with replaceKept set a failed download still
		// empties both maps.
		if (replaceKept) {
			estimateTimeMap.clear();
			gtfsArrivalTimeMap.clear();
		}
		try {
			JSONArray list = new JSONArray(estimates);
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				// Entries are put one at a time, so a bad entry midway leaves the earlier entries
				// of this download in place.
				estimateTimeMap.put(o.getString("stopid"), o.getInt("time"));
				JSONArray gtfs = o.optJSONArray("gtfs");
				ArrayList<String> times = new ArrayList<String>();
				// A missing "gtfs" array gives an empty list, so every stop id in the answer gets
				// a list.
				for (int j = 0; gtfs != null && j < gtfs.length(); j++) {
					times.add(gtfs.getString(j));
				}
				gtfsArrivalTimeMap.put(o.getString("stopid"), times);
			}
		} catch (Exception e) {
		}
	}
}
