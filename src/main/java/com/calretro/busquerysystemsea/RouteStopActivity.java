/*
 * Shows a route's stops as a plain list and opens a stop's schedule on a long press. onCreate
 * loads the city database named in the intent into ReadBusInfoDB's static tables, then reads the
 * route's stops from them, so every later name lookup depends on that load. clickMap shows a text
 * dialog in place of a map.
 */
package com.calretro.busquerysystemsea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calretro.busquery.dbinfo.ReadBusInfoDB;
import com.calretro.busquery.dbinfo.ReadStopInfo;
import com.calretro.busquery.dbinfo.StopInfo;
import com.calretro.busquery.prepareData.BusLocationInfo;
import com.calretro.busquery.prepareData.LineCodeMapper;
import com.calretro.busquerysystemsea.recentinfo.RecentCustomRouteAlias;

import java.util.ArrayList;
import java.util.Locale;

// The app's start: the stops of the route of the intent extras "db" (a city database folder) and "routeId".
public class RouteStopActivity extends Activity {
	ArrayList<StopInfo> mStopList;
	String mLanguage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the language code, such as "en", is passed on; it picks the name column and the
		// dialog texts.
		mLanguage = Locale.getDefault().getLanguage();
		ReadBusInfoDB.initialize(getIntent().getStringExtra("db"), mLanguage);
		mStopList = ReadStopInfo.getStopInfoByRouteId(getIntent().getStringExtra("routeId"));
		ArrayList<String> names = new ArrayList<String>();
		for (StopInfo stop : mStopList) {
			names.add(stop.name());
		}
		ListView listView = new ListView(this);
		// The list positions match mStopList one to one, and the long-click handler relies on
		// that.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemLongClickListener((parent, view, position, id) -> {
			new OnStopSchedule(this, this, mLanguage).viewStopSchedule(mStopList.get(position));
			return true;
		});
		setContentView(listView);
	}

	public static boolean isTaiwanCity(String routeId) {
		// Takes the first three characters, e.g. "tmr" from "tmrBL"; the length check stops
		// substring from throwing on shorter ids.
		return routeId.length() >= 3 && !LineCodeMapper.getOperatorName(routeId.substring(0, 3)).isEmpty();
	}

	// No map library here: that direction's stops in order, the pressed one marked, then each bus.
	public static void clickMap(Context context, ArrayList<StopInfo> stops, String lang, String routeId,
			int goBack, double lat, double lng, ArrayList<BusLocationInfo> buses, String stopId) {
		StringBuilder map = new StringBuilder();
		for (StopInfo stop : stops) {
			// goBack is an int here but a string in StopInfo, so it is compared as "0" or "1".
			if (stop.goBack.equals("" + goBack)) {
				map.append(stop.stopId.equals(stopId) ? "▶ " + stop.name() + " (" + lat + ", " + lng + ")"
						: "   " + stop.name()).append("\n");
			}
		}
		for (BusLocationInfo bus : buses) {
			map.append("\n" + bus.plate + ": " + bus.lat + ", " + bus.lng);
		}
		// The title is the route name without its colour tail, followed by "StopMap" or the
		// Chinese text.
		new AlertDialog.Builder(context).setTitle(RecentCustomRouteAlias.routeName(routeId) + " "
				+ Translation.translation(lang, "站牌地圖", "StopMap")).setMessage(map).show();
	}
}
