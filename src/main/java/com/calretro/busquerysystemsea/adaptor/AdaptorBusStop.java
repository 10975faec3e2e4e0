/*
 * Formats a stop's estimate in seconds as coloured HTML: grey for none or a negative value, red
 * under a minute, and whole minutes in blue.
 */
package com.calretro.busquerysystemsea.adaptor;

import com.calretro.busquery.dbinfo.StopInfo;
import com.calretro.busquerysystemsea.Translation;

public class AdaptorBusStop {
	public static String getEstimateTimeString(StopInfo stop, String lang, boolean inDialog) {
		if (stop.estimateTime == null || stop.estimateTime < 0) {
			return "<font color=#888888>" + Translation.translation(lang, "尚未發車", "No bus") + "</font>";
		}
		if (stop.estimateTime < 60) {
			return "<font color=#ff0000>" + Translation.translation(lang, "進站中", "Arriving") + "</font>";
		}
		// Integer division rounds down, so 119 seconds shows as 1 min.
		return "<font color=#0000aa>" + stop.estimateTime / 60 + Translation.translation(lang, " 分", " min") + "</font>";
	}
}
