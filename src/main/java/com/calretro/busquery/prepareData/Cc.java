/*
 * Fetches text from the backend server and turns timetable answers into small HTML fragments.
 * Every request URL is built on getSvr() and passes through dec before the download. Any failure,
 * whether a status other than 200, a timeout or an exception, becomes "", which callers treat as
 * nothing to show.
 */
package com.calretro.busquery.prepareData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;

public class Cc {
	// The body of url; "" when it can't be had.
	public static String downloadHostMonsterInfo(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and each read give up after 5 seconds.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			if (connection.getResponseCode() != 200) {
				return "";
			}
			// The "\A" delimiter makes next() return the whole stream at once; an empty body has
			// no token and gives "".
			try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
				return body.hasNext() ? body.next() : "";
			}
		} catch (Exception e) {
			return "";
		}
	}

	// The code's hidden strings are not decoded here: the string is kept as it is.
	public static String dec(String s) {
		return s;
	}

	public static String getSvr() {
		// Read at each call, so setting busquery.server later takes effect at once; the value ends
		// with "/" so paths are appended directly.
		return System.getProperty("busquery.server", "http://localhost:8000/");
	}

	public static String getGTFSStopSchedule(String routeId, String goBack, String stopLocationId, int seq) {
		return timetable("Scheduled Timetables", downloadHostMonsterInfo(dec(getSvr() + "getGTFSStopSchedule"
				+ "?routeid=" + URLEncoder.encode(routeId) + "&goback=" + goBack
				+ "&stopid=" + URLEncoder.encode(stopLocationId) + "&seq=" + seq)));
	}

	public static String getSingleStopSchedule(String routeId, String stopId, int seq, String pName) {
		return timetable("Timetables", downloadHostMonsterInfo(dec(getSvr() + "getSingleStopSchedule"
				+ "?routeid=" + URLEncoder.encode(routeId) + "&stopid=" + URLEncoder.encode(stopId)
				+ "&seq=" + seq + "&pname=" + pName)));
	}

	// A title, then each "HH:MM" of the JSON array times; "" when there are none.
	static String timetable(String title, String times) {
		StringBuilder html = new StringBuilder("<font color=#ff0000><b>" + title + "</b></font><br>");
		try {
			JSONArray list = new JSONArray(times);
			for (int i = 0; i < list.length(); i++) {
				html.append("<font color=#888888>" + list.getString(i) + "</font> ");
			}
			// An empty array gives "" rather than a bare title, and text that is not an array ends
			// in the catch.
			return list.length() == 0 ? "" : html.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
