/*
 * Sets a TextView's colour from the end of the route's name in the loaded route table, and leaves
 * it unchanged when there is none.
 */
package com.calretro.busquerysystemsea;

import android.graphics.Color;
import android.widget.TextView;

import com.calretro.busquery.dbinfo.ReadBusInfoDB;

public class ShowDetailInfo {
	// The text colour of the route's "@@#rrggbb" name tail.
	public static void formatRouteColor(TextView textView, String routeId) {
		String name = ReadBusInfoDB.routeNameMap.get(routeId);
		if (name != null && name.contains("@@#")) {
			// Skipping two characters keeps the "#", so "@@#0070BD" gives "#0070BD" for
			// Color.parseColor.
			textView.setTextColor(Color.parseColor(name.substring(name.indexOf("@@#") + 2)));
		}
	}
}
