/*
 * Shows server logs about a stop or a bus in dialogs. showLog is the shared path: it downloads the
 * URL in an AsyncTask and then, on the UI thread, shows the HTML answer in an AlertDialog built on
 * mContext. ShowCarInfoLog reuses it.
 */
package com.calretro.busquerysystemsea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;

import com.calretro.busquery.dbinfo.StopInfo;
import com.calretro.busquery.prepareData.Cc;

import java.net.URLEncoder;

public class ShowStopSchedule {
	Activity mActivity;
	Context mContext;
	String mLanguage;

	public ShowStopSchedule(Activity activity, Context context, String language) {
		this.mActivity = activity;
		this.mContext = context;
		this.mLanguage = language;
	}

	// The buses that passed the stop.
	public void showDrivedLog(StopInfo stopInfo) {
		showLog(Translation.translation(mLanguage, "行車紀錄", "DriveLog"), Cc.getSvr() + "getDriveLog"
				+ "?routeid=" + URLEncoder.encode(stopInfo.routeId) + "&stopid=" + URLEncoder.encode(stopInfo.stopId));
	}

	// Downloads the log off the UI thread, then shows it in a dialog.
	void showLog(final String title, final String url) {
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				return Cc.downloadHostMonsterInfo(Cc.dec(url));
			}

			protected void onPostExecute(String log) {
				// A failed download gives "", so the dialog opens with only its title.
				new AlertDialog.Builder(mContext).setTitle(title).setMessage(Html.fromHtml(log)).show();
			}
		}.execute();
	}
}
