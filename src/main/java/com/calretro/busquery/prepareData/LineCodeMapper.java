/*
 * Maps a three-letter line code to an operator name; an unknown code gives "", which
 * RouteStopActivity.isTaiwanCity tests for.
 */
package com.calretro.busquery.prepareData;

public class LineCodeMapper {
	public static String getOperatorName(String code) {
		switch (code) {
		case "tmr":
			return "TaipeiMRT";
		case "kmr":
			return "KRTC";
		case "tam":
			return "TYMC";
		case "dlr":
			return "NTDLRT";
		case "klr":
			return "KLRT";
		case "tcr":
			return "TMRT";
		default:
			return "";
		}
	}
}
