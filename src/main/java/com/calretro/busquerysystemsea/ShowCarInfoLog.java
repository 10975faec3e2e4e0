/*
 * Shows a bus's log in a dialog through ShowStopSchedule.showLog, for the plate set with
 * setPlateNum; until that call the plate is "".
 */
package com.calretro.busquerysystemsea;

import android.app.Activity;
import android.content.Context;

import com.calretro.busquery.dbinfo.StopInfo;
import com.calretro.busquery.prepareData.Cc;

import java.net.URLEncoder;

// The log kept under a plate; "STOP" plus a stop id keeps the stop's full trip prediction.
public class ShowCarInfoLog extends ShowStopSchedule {
	String mPlateNum = "";

	public ShowCarInfoLog(Activity activity, Context context, String language) {
		super(activity, context, language);
	}

	public void setPlateNum(String plateNum) {
		this.mPlateNum = plateNum;
	}

	public void showCarLog(StopInfo stopInfo, int index, String filter) {
		// The URL is passed on raw; showLog runs it through Cc.dec and downloads it in the
		// background.
		showLog(Translation.translation(mLanguage, "行車時間", "Full Trip Prediction"),
				Cc.getSvr() + "getCarLog" + "?plate=" + URLEncoder.encode(mPlateNum));
	}
}
