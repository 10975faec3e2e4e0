/*
 * Shows a dialog for one stop with its live arrival estimate, a timetable or frequency summary for
 * its route, and buttons for a map, re-sorting the timetable and a trip log. viewStopSchedule
 * starts a background task that picks a timetable source by city: a GTFS stop timetable, or a
 * per-direction frequency summary downloaded as JSON, which may be swapped for a single-stop
 * timetable. The task then refreshes the stop's arrival estimate and hands everything to
 * showStopSchedule. That method stores the stop, raw schedule and sort mode in fields that the
 * click listeners and sortSchedule read later, so they only work after a dialog has been shown.
 * Both background tasks share one progress dialog field.
 */
package com.calretro.busquerysystemsea;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calretro.busquery.dbinfo.ReadStopInfo;
import com.calretro.busquery.dbinfo.StopInfo;
import com.calretro.busquery.prepareData.BusLocationInfo;
import com.calretro.busquery.prepareData.Cc;
import com.calretro.busquery.prepareData.DownloadEstimateTime;
import com.calretro.busquery.prepareData.Gr;
import com.calretro.busquery.prepareData.Pd;
import com.calretro.busquery.util.Util;
import com.calretro.busquerysystemsea.adaptor.AdaptorBusStop;
import com.calretro.busquerysystemsea.recentinfo.RecentCustomRouteAlias;
import com.calretro.busquerysystemsea.recentinfo.RecentMode;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnStopSchedule {
	Activity mActivity;
	Context mContext;
	String mLanguage;
	
	/**
	 * Shared by both background tasks; a task started while another is running replaces this
	 * reference, so only the newest spinner can be dismissed through it.
	 */
	ProgressDialog barProgressDialog;
	/**
	 * Set in showStopSchedule; sortSchedule finds the timetable view through it, and before any
	 * dialog exists its lookup throws and is swallowed.
	 */
	View dialogView;
	/**
	 * The stop last passed to showStopSchedule; the map and drive-log listeners act on it.
	 */
	StopInfo mLongClickedStopInfo;
	/**
	 * 0 lays entries out in rows of four, 1 starts a new line when the hour changes; reset to 0
	 * whenever a dialog is shown.
	 */
	int mSortType = 0;
	/**
	 * The unrendered HTML schedule, kept so sortSchedule can rebuild the layout from the source
	 * markup rather than from the displayed text.
	 */
	String mSchedule="";
	/**
	 * Chooses which log clickDriveLog opens and which label the log button gets; set in
	 * showStopSchedule.
	 */
	boolean isGTFSRoute = false;
	public OnStopSchedule(Activity activity, Context context, String language) {
		this.mActivity=activity;
		this.mContext=context;
		this.mLanguage=language;
	}
	public void viewStopSchedule(StopInfo stopInfo) {
		// Each call needs a new task because an AsyncTask instance can execute only once.
		new  viewStopScheduleTask(stopInfo).execute();
	}

	View.OnClickListener clickLongClickMap = new View.OnClickListener() {
		public void onClick(View view) {
			// Bus positions are downloaded off the UI thread before the map opens.
			new DownloadBusLocationInfo(mLongClickedStopInfo).execute();
		}
	};
	View.OnClickListener clickSort = new View.OnClickListener() {
		public void onClick(View view) {
			// Toggles between the two modes: 1 - 0 = 1 and 1 - 1 = 0.
			mSortType = 1 - mSortType;
			sortSchedule();
		}
	};
	View.OnClickListener clickDriveLog = new View.OnClickListener() {
		public void onClick(View view) {
			// Prediction routes open a car-info log keyed by "STOP" plus the stop id; other routes
			// get the stop's drive log.
			if(isGTFSRoute) {
				ShowCarInfoLog showCarInfoLog = new ShowCarInfoLog(mActivity, mContext, mLanguage);
				showCarInfoLog.setPlateNum("STOP" + mLongClickedStopInfo.stopId);
				showCarInfoLog.showCarLog(mLongClickedStopInfo,0,"");
			} else {
				ShowStopSchedule showStopSchedule = new ShowStopSchedule( mActivity, mContext, mLanguage);
				showStopSchedule.showDrivedLog(mLongClickedStopInfo);
			}
		}
	};
	/**
	 * Builds a query from the URL-encoded route id, version, optional test flag, language, package
	 * name, serial and checksum, passes it through Cc.dec and downloads it. Any exception yields
	 * "", which the caller treats as no frequency data.
	 */
	public String getFrequencySchedule(String routeid) {
		String result = "";
		try {
			String appversion = "&appversion="+ShowEventAndMotcSourceType.mCurVersion;
			String testdb = "";
			if (RecentMode.isTestingMode()) testdb = "&testdb=1";
			String lang = "&lang="+mLanguage;
			String pnames="",sns="";
			// If reading the package name or serial throws, both parameters are left out of the
			// query.
			try {
				pnames = "&pname="+mContext.getPackageName();
				sns = "&sn="+Config.sn;
			} catch (Exception e) {}
			String chksum = Pd.getTK();
			result = Cc.downloadHostMonsterInfo(Cc.dec(Cc.getSvr()+Pd.getValue1("q")+"zz*getBusFrequency2"+Pd.getValue2("a")+"?routeid="+ URLEncoder.encode(routeid)+"&version=3.0" + appversion + testdb + lang + pnames + sns + chksum));
		} catch (Exception e) {}
		return result;
	}

	/**
	 * Runs the stop lookup in the background; the flags it sets decide what onPostExecute shows
	 * and whether sorting is offered.
	 */
	private class viewStopScheduleTask extends  AsyncTask<Void,Void,String> {
		StopInfo mStopInfo;
		String mArrivalTimeText="";
		boolean bHasStopSchedule=false,bHasGTFSSchedule=false;
		public viewStopScheduleTask(StopInfo stopInfo) {
			this.mStopInfo = stopInfo;
		}
		@Override
		protected void onPreExecute() {
			barProgressDialog = ProgressDialog.show(mContext, null, null,true);
			barProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			barProgressDialog.setContentView(R.layout.progress_bar);
		}
		protected String doInBackground(Void... params) {
			String result = "";
			try {
				// Both flags are cleared before picking a source, so a failed lookup reports no
				// timetable.
				bHasStopSchedule = false;bHasGTFSSchedule=false;
				// GTFS cities get a ready timetable from Cc; every other city falls back to the
				// frequency JSON.
				if(DownloadEstimateTime.isSupportedGTFSScheduleCity(mStopInfo.stopLocationId) || DownloadEstimateTime.isSupportedGTFSCity(mStopInfo.stopLocationId)) {
					result = Cc.getGTFSStopSchedule(mStopInfo.routeId, mStopInfo.goBack, mStopInfo.stopLocationId, mStopInfo.sequenceNo);
					// mark the timetable title as this stop's
					result = result.replace("Scheduled Timetables", "Scheduled Timetables of this Stop");
					bHasGTFSSchedule=true;
				} else {
					String frequencySchedule = getFrequencySchedule(mStopInfo.routeId);
					result = "";
					if (!frequencySchedule.isEmpty()) {
						JSONArray jsonArray = null;
						try {jsonArray = new JSONArray(frequencySchedule);} catch (Exception e) {jsonArray=null;}
						if (jsonArray != null) {
							try {
								// Each element describes one direction "d", and only elements
								// matching the stop's goBack are used. Example:
								// {"d":"0","hasstopschedule":"0","s":"05:30","e":"22:00","n":"10","m":"15"}
								// with goBack "0" gives the red header, "Departure at Terminal:
								// 05:30 - 22:00" and "Frequency: 10-15min". The result is only
								// reset when both s and e are present, so a later matching element
								// without them appends its frequency line to earlier text.
								for(int a=0;a<jsonArray.length();a+=1) {
									JSONObject object = jsonArray.getJSONObject(a);
									String d = object.get("d").toString();
									if (d.equals(mStopInfo.goBack)) {
										try {
											// A missing key throws here and leaves the flag at its
											// earlier value; a non-empty "travel" field always
											// clears it.
											bHasStopSchedule = object.get("hasstopschedule").toString().equals("1");
											String travel="";
											try {
												travel = (object.has("travel"))?object.getString("travel"):"";
											} catch (Exception e) {}
											if (!travel.isEmpty())
												bHasStopSchedule=false;
										} catch (Exception e) {}
										// Directions with their own stop timetable skip the
										// frequency text; that timetable is fetched after the
										// arrival estimate.
										if (bHasStopSchedule) continue;
										String s = object.getString("s");
										String e = object.getString("e");
										String n = object.get("n").toString();
										String m = object.get("m").toString();
										if (!s.isEmpty() && !e.isEmpty()) {
											result = "<font color=#ff0000><u><b>";
											result += Translation.translation(mLanguage, "依時間間隔發車", "Depart by Frequency");
											result += "</b></u></font><br>";
											result += Translation.translation(mLanguage, "總站發車時間: ", "Departure at Terminal: ");
											result += s + " - " + e;
										}
										if (!n.isEmpty() || !m.isEmpty()) {
											result += "<br>";
											String t = Translation.translation(mLanguage, "目前發車頻率: 每隔 ", "Frequency: ");
											// Equal bounds print once, e.g. n = m = "10" gives
											// "Frequency: 10min".
											if (n.equals(m))
												t = t + n;
											else
												t = t + n + "-" + m;
											t += Translation.translation(mLanguage," 分鐘發車", "min");
											result += t;
										}
									}
								}
							} catch (Exception e) {}
						}
					}
				}
			} catch (Exception e) {
				// An exception in source selection returns the partial result without fetching the
				// arrival estimate.
				return result;
			}

			try {
				DownloadEstimateTime downloadEstimateTime = new DownloadEstimateTime();
				// Some cities are queried by stop through a queue id; others download estimates
				// for the whole route.
				if(DownloadEstimateTime.isEstimateTimeByStopIdCity(mStopInfo.routeId)) {
					String queueid = DownloadEstimateTime.downloadQueueId(mStopInfo);
					downloadEstimateTime.downloadArrivalTimeKernel(queueid,"",true);
				} else {
					downloadEstimateTime.downloadArrivalTimeKernel(mStopInfo.routeId,"",true);
				}
				// refreshArrivalTime takes a list, so the single stop is wrapped to update its
				// estimate before it is formatted.
				ArrayList<StopInfo> tmp = new ArrayList<StopInfo>();tmp.add(mStopInfo);
				Util.refreshArrivalTime(tmp);
				mArrivalTimeText = AdaptorBusStop.getEstimateTimeString(mStopInfo,mLanguage,true);
				// Drops the refresh symbol from the estimate text shown in the dialog.
				mArrivalTimeText = mArrivalTimeText.replace("⟳", "");

				// Only the frequency branch can set this flag; the single-stop timetable then
				// replaces the frequency text, with one color swapped and its title changed by
				// language.
				if (bHasStopSchedule) {
					result=Cc.getSingleStopSchedule(mStopInfo.routeId, mStopInfo.stopId, mStopInfo.sequenceNo, Config.pName);
					result = result.replace("888888", "0000aa");
					if (mLanguage.toLowerCase().contains("en"))
						result = result.replace("Timetables","Scheduled Stop Timetable");
					else
						result = result.replace("Timetables","本站預估靜態時刻表(誤差5-15分鐘)");
				}
			} catch (Exception e1) {}

			return result;
		}
		protected void onPostExecute(String result) {
			try{if(barProgressDialog!=null&&barProgressDialog.isShowing())barProgressDialog.dismiss();}catch(Exception e){}
			// Sorting is offered only for timetable lists, not for the frequency summary.
			showStopSchedule(mStopInfo,mArrivalTimeText,result,(bHasStopSchedule||bHasGTFSSchedule)); 
		}
	}

	/**
	 * Records the stop and schedule for the listeners, decides the log mode, then builds and sizes
	 * the dialog; any exception stops it silently, possibly before the dialog appears.
	 */
	public void showStopSchedule(final StopInfo stopInfo,String arrivalTimeText,String schedule,boolean displaySort) {
		try{
			mLongClickedStopInfo = stopInfo;
			mSortType = 0;
			mSchedule = schedule;
			try {
				// Routes prefixed nyc or cta, or GTFS cities with trip travel-time support,
				// qualify; a qualifying route is still downgraded when the stop has no GTFS
				// arrival list.
				boolean supportDriveLog = stopInfo.routeId.startsWith("nyc") || stopInfo.routeId.startsWith("cta")
											|| (DownloadEstimateTime.isSupportedGTFSCity(mLongClickedStopInfo.routeId) && Pd.isSupportGTFSRTTripTravelTime(mLongClickedStopInfo.routeId));
				isGTFSRoute = supportDriveLog;
				if (supportDriveLog) {
					if (Pd.getGTFSArrivalTimeList(mLongClickedStopInfo).size() == 0) isGTFSRoute = false;
				}
			} catch (Exception e) {}
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
			dialogView = mActivity.getLayoutInflater().inflate(R.layout.activity_show_schedule, null);
			TextView tvStopScheduleInstruction = dialogView.findViewById(R.id.tvStopScheduleInstruction);
			ShowDetailInfo.formatRouteColor(tvStopScheduleInstruction, stopInfo.routeId);
			tvStopScheduleInstruction.setSingleLine(true);
			String instruction = RecentCustomRouteAlias.routeName(stopInfo.routeId) ;
			tvStopScheduleInstruction.setText(instruction);

			TextView tvStopScheduleStopName = dialogView.findViewById(R.id.tvStopScheduleStopName);
			tvStopScheduleStopName.setTextColor(Color.parseColor("#55aaff"));
			tvStopScheduleStopName.setTypeface(tvStopScheduleStopName.getTypeface(), Typeface.BOLD);
			tvStopScheduleStopName.setSingleLine(true);
			tvStopScheduleStopName.setText(stopInfo.name().replace("MTA_", ""));

			TextView tvStopScheduleRealtime = dialogView.findViewById(R.id.tvStopScheduleRealtime);
			tvStopScheduleRealtime.setText(Html.fromHtml(arrivalTimeText));

			TextView tvStopSchedule = dialogView.findViewById(R.id.tvStopSchedule);
			tvStopSchedule.setText(Html.fromHtml(schedule));
			tvStopSchedule.setMovementMethod(new ScrollingMovementMethod());

			TextView tvStopScheduleMap = dialogView.findViewById(R.id.tvStopScheduleMap);
			tvStopScheduleMap.setText(Translation.translation(mLanguage,"站牌地圖","StopMap"));
			tvStopScheduleMap.setOnClickListener(clickLongClickMap);

			TextView tvSortSchedule = dialogView.findViewById(R.id.tvStopScheduleSort);
			if (!displaySort)
				tvSortSchedule.setVisibility(View.GONE);
			else
				tvSortSchedule.setOnClickListener(clickSort);
			// An empty schedule hides the sort button even when displaySort is true.
			if(schedule.isEmpty())
				tvSortSchedule.setVisibility(View.GONE);
			tvSortSchedule.setText(Translation.translation(mLanguage,"時間排序","Sorting"));

			TextView tvDriveLog = dialogView.findViewById(R.id.tvStopScheduleHistoryLog);
			if (isGTFSRoute) {
				tvDriveLog.setText(Translation.translation(mLanguage,"行車時間","Full Trip\nPrediction"));
			} else {
				tvDriveLog.setText(Translation.translation(mLanguage,"行車紀錄","DriveLog"));
			}
			// The log button only appears for prediction routes or Taiwan city routes.
			if (isGTFSRoute || RouteStopActivity.isTaiwanCity(mLongClickedStopInfo.routeId)) {
				tvDriveLog.setOnClickListener(clickDriveLog);
			} else {
				tvDriveLog.setVisibility(View.GONE);
			}

			alertBuilder.setView(dialogView);
			final Dialog stopScheduleDialog = alertBuilder.show();
			// Tapping the route name closes the dialog; the listener needs the dialog reference,
			// so it is attached after show.
			tvStopScheduleInstruction.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {stopScheduleDialog.dismiss();}});


			Rect displayRectangle = new Rect();
			Window window = mActivity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
			// Caps the dialog at 80% of the visible frame. Example: a 2000px visible frame gives
			// maxHeight 1600, and a taller display sets the dialog to full width by 1600px.
			int maxHeight = (int)(displayRectangle.height()*0.8);
			int width = mActivity.getResources().getDisplayMetrics().widthPixels;
			if (mActivity.getResources().getDisplayMetrics().heightPixels > maxHeight) {
				Window dialogWindow = stopScheduleDialog.getWindow();
				dialogWindow.setLayout(width, maxHeight);
			}
		}catch(Exception e){}
	}
	/**
	 * Extracts every font-tagged fragment from mSchedule, treats the first as the title and the
	 * rest as times. In mode 0, entries are separated by &emsp; and a line break is added after
	 * every four: per reaches 4 at the fifth time and then resets. In mode 1, a 5-character time
	 * such as "07:45" is cut to its hour "07", and a break is inserted when the hour changes, so
	 * "07:45" followed by "08:05" breaks before "08:05".
	 */
	public void sortSchedule() {
		try {
			ArrayList<String> allTimeList = new ArrayList<String>();
			Pattern pattern = Pattern.compile("<font.*?>.*?</font>");
			Matcher matcher = pattern.matcher(mSchedule);
			while (matcher.find()) {
				allTimeList.add(matcher.group());
			}
			// With no fragments, get(0) throws and the displayed text is left unchanged.
			String sortedSchedule = allTimeList.get(0) + "<br>";
			String currentTime = "";
			for (int a=1, per=0;a<allTimeList.size();a++,per++) {
				if (per > 0) sortedSchedule += "&emsp;";
				if (mSortType == 0 && per == 4) {
					per = 0;
					sortedSchedule += "<br>";
				}
				if (mSortType == 1) {
					String time = allTimeList.get(a).replaceAll("<font.*?>(.*?)</font>", "$1");
					if (time.length() == 5) time = time.substring(0, 2);
					if (!currentTime.isEmpty() && !time.equals(currentTime)) sortedSchedule += "<br>";
					currentTime = time;
				}
				sortedSchedule += allTimeList.get(a);
			}
			TextView tvSchedule = dialogView.findViewById(R.id.tvStopSchedule);
			tvSchedule.setText(Html.fromHtml(sortedSchedule));
		} catch (Exception e) {}
	}

	/**
	 * Fetches bus positions for the stop's route in the background, then opens the route map
	 * centred on that stop.
	 */
	private class DownloadBusLocationInfo extends AsyncTask<Void,Void,ArrayList<BusLocationInfo>> {
		StopInfo si;
		public DownloadBusLocationInfo(StopInfo si) {
			this.si=si;
		}
		@Override
		protected void onPreExecute() {
			barProgressDialog = ProgressDialog.show(mContext, null, null,true);
			barProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			barProgressDialog.setContentView(R.layout.progress_bar);
		}
		@Override
		protected ArrayList<BusLocationInfo> doInBackground(Void... params) {
			ArrayList<BusLocationInfo> ret = Gr.getBusLocation(si.routeId);
			// A null result becomes an empty list, so the map still opens without buses.
			if (ret == null) ret = new ArrayList<BusLocationInfo>();
			return ret;
		}
		@Override
		protected void onPostExecute(ArrayList<BusLocationInfo> result) {
			try{if(barProgressDialog!=null&&barProgressDialog.isShowing())barProgressDialog.dismiss();}catch(Exception e){}
			try {
				ArrayList<StopInfo> stopInfoList = ReadStopInfo.getStopInfoByRouteId(si.routeId);
				// goBack must be numeric; parseInt throwing means the map silently does not open.
				RouteStopActivity.clickMap(mContext,stopInfoList,mLanguage,si.routeId,Integer.parseInt(si.goBack),si.lat(),si.log(),result,si.stopId);
			} catch (Exception e) {}
		}
	}


}
