/*
 * Gives a route's display name from the loaded route table.
 */
package com.calretro.busquerysystemsea.recentinfo;

import com.calretro.busquery.dbinfo.ReadBusInfoDB;

public class RecentCustomRouteAlias {
	// The route's name without its "@@" colour; the id when the route is unknown.
	public static String routeName(String routeId) {
		String name = ReadBusInfoDB.routeNameMap.get(routeId);
		// Example: "板南線@@#0070BD" becomes "板南線".
		return name == null ? routeId : name.split("@@")[0];
	}
}
