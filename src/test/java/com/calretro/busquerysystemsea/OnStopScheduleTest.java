/*
 * Robolectric tests that open RouteStopActivity for a route, long-press one of its stops and check
 * the stop dialog: its title, timetable text and colours, realtime estimate, the sort toggle, and
 * the drive-log, trip-prediction and map dialogs opened from it. Before any test, standIns starts
 * the StandIns HTTP server and writes a small city database of route, stop and stoplocation files
 * into a temporary directory. longPress builds the activity and fires the list's long-click
 * listener. afterTasks then drains queued AsyncTasks and the main looper before returning the
 * newest dialog, and every click that opens a further dialog goes through afterTasks again.
 */
package com.calretro.busquerysystemsea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.calretro.busquery.StandIns;
import com.calretro.busquery.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class OnStopScheduleTest {
	/**
	 * Passed unchanged as the db extra; unlike gtfsCities, standIns does not create it.
	 */
	static final String TAIPEI = "citydb/mrtTaipei";
	static String gtfsCities;

	@BeforeClass
	public static void standIns() throws Exception {
		StandIns.httpServer();
		File db = Files.createTempDirectory("citydb").toFile();
		gtfsCities = db.getPath();
		// Each route row has eight comma-separated fields; the fourth (sea40, nycM15) is the
		// routeId the tests pass to longPress.
		FileUtil.writeFile(db + "/route", "Union St,Pine St,40@@#00aa00,sea40,40@@#00aa00,Union St,Pine St,40\n"
				+ "2 Av,1 Av,M15,nycM15,M15,2 Av,1 Av,M15\n");
		// Stop rows put sea1001 then sea1002 on sea40 and nyc401 on nycM15; the stop ids are the
		// keys stoplocation uses.
		FileUtil.writeFile(db + "/stop", "0,1,sea40,sea40_1_0,sea1001@@0\n0,2,sea40,sea40_2_0,sea1002@@240\n"
				+ "0,1,nycM15,nycM15_1_0,nyc401@@0\n");
		FileUtil.writeFile(db + "/stoplocation", "sea1001,-122.3348,Pine St,47.6115,Pine St,Pine St\n"
				+ "sea1002,-122.3361,Union St,47.6101,Union St,Union St\nnyc401,-73.9857,1 Av,40.7484,1 Av,1 Av\n");
	}

	// Starts the app on the route and long presses its stop at index.
	static Dialog longPress(String db, String routeId, int index) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteStopActivity.class)
				.putExtra("db", db).putExtra("routeId", routeId);
		RouteStopActivity activity = Robolectric.buildActivity(RouteStopActivity.class, intent).setup().get();
		// Assumes the ListView is the first child of the content frame; any other layout makes
		// this cast fail.
		ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Calls the listener directly with a null view and index as both position and id, so no
		// row has to be laid out; the handler must not use its view argument.
		list.getOnItemLongClickListener().onItemLongClick(list, null, index, index);
		return afterTasks();
	}

	/**
	 * SERIAL_EXECUTOR runs tasks one at a time in order, so the countdown fires only after every
	 * task queued before it. Idling the main looper then delivers their results to the UI thread.
	 * The await result is ignored, so after a 20 s timeout the checks run against whatever dialog
	 * exists.
	 */
	static Dialog afterTasks() throws Exception {
		CountDownLatch latch = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
		latch.await(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		// This is the most recently shown dialog, so after a click that opens a second dialog it
		// is that one, not the stop dialog.
		return ShadowDialog.getLatestDialog();
	}

	static TextView view(Dialog dialog, int id) {
		return (TextView) dialog.findViewById(id);
	}

	/**
	 * Em spaces become plain spaces and each row is trimmed, so padding in the text does not
	 * matter; blank rows stay as "" entries.
	 */
	static List<String> lines(Dialog dialog, int id) {
		return Arrays.stream(view(dialog, id).getText().toString().split("\n"))
				.map(line -> line.replace('\u2003', ' ').trim()).collect(Collectors.toList());
	}

	@Test
	public void frequencyDialogAndDriveLogOfATaipeiStop() throws Exception {
		Dialog dialog = longPress(TAIPEI, "tmrY", 1);
		TextView title = view(dialog, R.id.tvStopScheduleInstruction);
		assertEquals("Circular Line", title.getText().toString());
		assertEquals(Color.parseColor("#FFDB00"), title.getCurrentTextColor());
		assertEquals("Shisizhang", view(dialog, R.id.tvStopScheduleStopName).getText().toString());
		assertEquals("3 min", view(dialog, R.id.tvStopScheduleRealtime).getText().toString());
		assertEquals(Arrays.asList("Depart by Frequency", "Departure at Terminal: 06:00 - 24:00", "Frequency: 4-6min"),
				lines(dialog, R.id.tvStopSchedule));
		// The sort toggle is hidden for this frequency-based stop.
		assertEquals(View.GONE, view(dialog, R.id.tvStopScheduleSort).getVisibility());

		TextView driveLog = view(dialog, R.id.tvStopScheduleHistoryLog);
		assertEquals("DriveLog", driveLog.getText().toString());
		driveLog.performClick();
		assertEquals(Arrays.asList("06:58 Y-101", "07:04 Y-102"), lines(afterTasks(), android.R.id.message));

		// A click on the title dismisses the stop dialog.
		title.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void stopTimetableSortsByHourAndBack() throws Exception {
		Dialog dialog = longPress(TAIPEI, "tmrBL", 1);
		String title = "Scheduled Stop Timetable";
		assertEquals(Arrays.asList(title, "06:03 06:15 06:27 06:39 06:51 07:05 07:35 08:10"),
				lines(dialog, R.id.tvStopSchedule));
		Spanned schedule = (Spanned) view(dialog, R.id.tvStopSchedule).getText();
		// Each of the eight times carries its own #0000aa colour span.
		assertEquals(8, Arrays.stream(schedule.getSpans(0, schedule.length(), ForegroundColorSpan.class))
				.filter(span -> span.getForegroundColor() == Color.parseColor("#0000aa")).count());

		TextView sort = view(dialog, R.id.tvStopScheduleSort);
		// The first click groups times by hour: five in 06, two in 07, one in 08. The second click
		// gives rows of four instead.
		sort.performClick();
		assertEquals(Arrays.asList(title, "06:03 06:15 06:27 06:39 06:51", "07:05 07:35", "08:10"),
				lines(dialog, R.id.tvStopSchedule));
		sort.performClick();
		assertEquals(Arrays.asList(title, "06:03 06:15 06:27 06:39", "06:51 07:05 07:35 08:10"),
				lines(dialog, R.id.tvStopSchedule));
	}

	@Test
	public void gtfsStopTimetableAndFullTripPrediction() throws Exception {
		Dialog dialog = longPress(gtfsCities, "sea40", 0);
		assertEquals(Arrays.asList("Scheduled Timetables of this Stop", "08:10 08:25 08:40 09:10"),
				lines(dialog, R.id.tvStopSchedule));
		assertEquals("Arriving", view(dialog, R.id.tvStopScheduleRealtime).getText().toString());
		// Here the sort toggle is shown, unlike on the Taipei frequency stop.
		assertEquals(View.VISIBLE, view(dialog, R.id.tvStopScheduleSort).getVisibility());
		TextView prediction = view(dialog, R.id.tvStopScheduleHistoryLog);
		assertEquals("Full Trip\nPrediction", prediction.getText().toString());
		prediction.performClick();
		assertEquals(Arrays.asList("Pine St 08:10", "Union St 08:14"), lines(afterTasks(), android.R.id.message));
	}

	@Test
	public void stopMapListsTheDirectionAndItsBuses() throws Exception {
		view(longPress(TAIPEI, "tmrY", 1), R.id.tvStopScheduleMap).performClick();
		// The pressed stop is marked with ▶ and its coordinates; after a blank row, each bus is
		// listed with its position.
		assertEquals(Arrays.asList("Dapinglin", "▶ Shisizhang (24.9857, 121.5288)", "Xiulang Bridge", "Jingping", "",
				"Y-101: 24.9857, 121.5288", "Y-102: 24.9922, 121.5155"), lines(afterTasks(), android.R.id.message));

		view(longPress(TAIPEI, "tmrBL", 0), R.id.tvStopScheduleMap).performClick();
		assertEquals(Arrays.asList("▶ Dingpu (24.9593, 121.4205)", "Yongning", "Tucheng"),
				lines(afterTasks(), android.R.id.message));
	}

	@Test
	public void estimateByQueueIdInStopIdCities() throws Exception {
		Dialog dialog = longPress(gtfsCities, "nycM15", 0);
		assertEquals("5 min", view(dialog, R.id.tvStopScheduleRealtime).getText().toString());
		// For this route the history-log button is hidden rather than relabelled.
		assertEquals(View.GONE, view(dialog, R.id.tvStopScheduleHistoryLog).getVisibility());
	}

	@Test
	public void silentBackendStillOpensAnEmptyDialog() throws Exception {
		String server = System.getProperty("busquery.server");
		// Nothing listens on port 1, so every request to the backend fails.
		System.setProperty("busquery.server", "http://localhost:1/");
		try {
			Dialog dialog = longPress(TAIPEI, "tmrY", 1);
			assertEquals("", view(dialog, R.id.tvStopSchedule).getText().toString());
			assertEquals(View.GONE, view(dialog, R.id.tvStopScheduleSort).getVisibility());
			assertEquals("No bus", view(dialog, R.id.tvStopScheduleRealtime).getText().toString());
		} finally {
			System.setProperty("busquery.server", server);
		}
	}
}
