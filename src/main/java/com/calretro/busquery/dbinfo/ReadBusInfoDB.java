/*
 * Loads three comma-separated tables from a city database folder into static lists and maps that
 * the rest of the app reads. initialize must run before any lookup, and each call replaces what an
 * earlier call loaded. Rows are split with limit -1, so empty trailing fields are kept and the
 * column indexes stay fixed.
 */
package com.calretro.busquery.dbinfo;

import java.util.ArrayList;
import java.util.HashMap;

import com.calretro.busquery.util.FileUtil;

// A city database folder as MetroDataBuilder.exportLineData writes it.
public class ReadBusInfoDB {
	public static ArrayList<String> allRouteIdList = new ArrayList<String>();
	// route id -> its name in the chosen language, "@@#rrggbb" colour included
	public static HashMap<String, String> routeNameMap = new HashMap<String, String>();
	// stop location id -> { longitude, latitude, name in the chosen language }
	public static HashMap<String, String[]> stopLocationIdMap = new HashMap<String, String[]>();
	// goBack, seqNo, routeId, stopId, stopLocationId@@travelTime
	public static ArrayList<String[]> stopRowList = new ArrayList<String[]>();

	public static void initialize(String dir, String lang) {
		// Column 4 holds the English name and column 2 the other one, so "en", "en_US" or "EN" all
		// pick column 4.
		int name = lang.toLowerCase().contains("en") ? 4 : 2;
		allRouteIdList.clear();
		routeNameMap.clear();
		stopLocationIdMap.clear();
		for (String[] row : rows(dir + "/route")) {
			allRouteIdList.add(row[3]);
			routeNameMap.put(row[3], row[name]);
		}
		for (String[] row : rows(dir + "/stoplocation")) {
			stopLocationIdMap.put(row[0], new String[] { row[1], row[3], row[name] });
		}
		stopRowList = rows(dir + "/stop");
	}

	static ArrayList<String[]> rows(String file) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		// A missing file reads as "", which gives no rows, so a table that is absent loads empty.
		for (String line : FileUtil.read(file, "UTF-8").split("\n")) {
			if (!line.isEmpty()) {
				rows.add(line.split(",", -1));
			}
		}
		return rows;
	}
}
