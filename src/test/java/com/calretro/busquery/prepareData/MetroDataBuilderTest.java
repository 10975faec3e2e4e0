/*
 * Tests MetroDataBuilder end to end against the local servers that standIns starts once: schedule
 * export and upload, timetable chains, the city database export, FTP retries, page crawling,
 * helper methods and the comparators. run swaps console input and output, and servers writes a
 * temporary server list that is found through busquery.servers. Output goes under tmp/ and uploads
 * under UPLOADS, so tests delete an expected upload first to show it is written anew.
 */
package com.calretro.busquery.prepareData;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calretro.busquery.StandIns;
import com.calretro.busquery.apiai.DBBusInfoToApiAi;
import com.calretro.busquery.util.FileUtil;

public class MetroDataBuilderTest {
	/**
	 * The folder where the local FTP server stores uploads.
	 */
	static final String UPLOADS = "target/ftp/public_html/DownloadBusData/";

	@BeforeClass
	public static void standIns() throws Exception {
		StandIns.httpServer();
		StandIns.ftpServer();
	}

	/**
	 * Writes one JSON object per password, all on the local FTP port with user "busquery", so a
	 * wrong password makes that server refuse login; the domains are server0, server1 and so on,
	 * in order.
	 */
	static void servers(String... passwords) throws Exception {
		String list = "";
		for (int i = 0; i < passwords.length; i++) {
			list += (i > 0 ? "," : "") + "{\"domain\":\"server" + i + "\",\"ftpserver\":\"localhost:"
					+ StandIns.FTP_PORT + "\",\"user\":\"busquery\",\"password\":\"" + passwords[i] + "\"}";
		}
		File file = File.createTempFile("servers", ".json");
		FileUtil.writeFile(file.getPath(), "[" + list + "]");
		System.setProperty("busquery.servers", file.getPath());
	}

	static String run(String input, Runnable job) {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.in and System.out are restored in finally, so a failing job does not leave later
		// tests reading the canned input.
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		// Autoflush makes sure all printed text is in the buffer when the job returns.
		System.setOut(new PrintStream(printed, true));
		try {
			job.run();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString();
	}

	static long count(String text, String part) {
		// part is a regex; limit -1 keeps trailing empty pieces, so a match at the very end still
		// counts.
		return text.split(part, -1).length - 1;
	}

	@Test
	public void mainWritesLineYFrequencyAndUploadsOnlyOnYes() throws Exception {
		servers("busquery");
		// Deleting first lets the later check show that the "n" answer skipped the upload.
		new File(UPLOADS + "tmrYfrequency.sql").delete();
		String printed = run("n\n", () -> MetroDataBuilder.main(new String[0]));
		assertTrue(printed.contains("Schedule file is write to tmp/tmrYfrequency.sql"));
		assertTrue(printed.contains("Upload schedule data to server?(y/n)"));
		assertFalse(new File(UPLOADS + "tmrYfrequency.sql").exists());

		String sql = FileUtil.read("tmp/tmrYfrequency.sql", "UTF-8");
		assertTrue(sql.contains("delete from frequency3 where routeid like 'tmrY%';\n"));
		assertTrue(sql.contains("insert into frequency3 values('tmrY','0','12345','06:00','07:00','4','6');"));
		assertTrue(sql.contains("insert into frequency3 values('tmrY','0','06','06:00','24:00','6','10');"));
		assertEquals(3, count(sql, "insert into"));

		printed = run("y\n", () -> MetroDataBuilder.main(new String[0]));
		assertEquals(sql, FileUtil.read(UPLOADS + "tmrYfrequency.sql", "UTF-8"));
		assertTrue(printed.contains("perl restoredb.pl frequency3 frequency"));

		// Pointing the API at a path that does not exist makes the download fail, and main must
		// then stop before it writes a file or asks anything.
		System.setProperty("busquery.api", "http://localhost:" + StandIns.HTTP_PORT + "/none");
		try {
			printed = run("y\n", () -> MetroDataBuilder.main(new String[0]));
		} finally {
			// Restores both properties for the other tests even if main throws.
			StandIns.httpServer();
		}
		assertFalse(printed.contains("Schedule file is write to"));
		assertFalse(printed.contains("Upload schedule data to server?(y/n)"));
	}

	@Test
	public void timetableChainsFollowTheRouteWithTimesAfterMidnight() {
		run("n\n", () -> new MetroDataBuilder().exportRoute("tmp", "tmr"));
		String sql = FileUtil.read("tmp/tmrtimetable.sql", "UTF-8");
		assertTrue(sql.contains("delete from schedule3 where routeid like 'tmr%';"));
		assertTrue(sql.contains("values('tmrBL','0','12345','23:30','1_頂埔-土城',"
				+ "'1*23:30*BL01@2*23:33*BL02@3*23:36*BL03','1',3,3);"));
		// Trains after midnight keep counting hours, so 00:10 is written as 24:10, with its stops
		// 3 minutes apart.
		assertTrue(sql.contains("values('tmrBL','0','12345','24:10','1_頂埔-土城',"
				+ "'1*24:10*BL01@2*24:13*BL02@3*24:16*BL03','1',3,3);"));
		// Direction 1 runs the stations in reverse, from BL03 to BL01.
		assertTrue(sql.contains("values('tmrBL','1','12345','06:20','1_土城-頂埔',"
				+ "'1*06:20*BL03@2*06:23*BL02@3*06:26*BL01','1',3,3);"));
		assertEquals(5, count(sql, "insert into"));
	}

	@Test
	public void exportLineDataWritesTheCityDatabase() throws Exception {
		File dir = Files.createTempDirectory("citydb").toFile();
		// Exports into a fresh temporary folder, then compares each table with the copy under
		// citydb/mrtTaipei.
		new MetroDataBuilder().exportLineData("tmp", dir + "/tmr", "tmr");
		for (String table : new String[] { "route", "stop", "stoplocation" }) {
			assertEquals(FileUtil.read("citydb/mrtTaipei/" + table, "UTF-8"),
					FileUtil.read(dir + "/tmr/" + table, "UTF-8"));
		}
		String stops = FileUtil.read(dir + "/tmr/stop", "UTF-8");
		// Stop rows carry a stop id with a direction suffix and a "location@@travelTime" column,
		// the layout that ReadStopInfo splits.
		assertTrue(stops.contains("0,3,tmrBL,tmrBL03_0,tmrBL03@@270\n"));
		assertTrue(stops.contains("1,6,tmrBL,tmrBL01_1,tmrBL01@@270\n"));
		assertTrue(FileUtil.read(dir + "/tmr/route", "UTF-8").startsWith("土城,頂埔,板南線@@#0070BD,tmrBL,Bannan Line@@#0070BD,"));
		assertTrue(FileUtil.read("stoplocation.json", "UTF-8").contains("\"english\":\"Xiulang Bridge\""));

		JSONObject records = new JSONObject("{\"result\":[{\"seqNo\":1,\"lon\":\"121.5\"},{\"seqNo\":2},{\"seqNo\":3,\"lon\":\"121.6\"}]}");
		// A record that lacks a listed key gives an empty field, which keeps the column count.
		assertEquals("1,121.5\n2,\n3,121.6\n", new MetroDataBuilder().jsonArrayToCsv("tmr", records, "result",
				new ArrayList<String>(Arrays.asList("seqNo", "lon")), true));

		new MetroDataBuilder().exportLineData("tmp", dir + "/xyz", "xyz");
		// An unknown code must still create the folder but leave it empty.
		assertEquals(0, new File(dir + "/xyz").list().length);
	}

	@Test
	public void uploadRetriesARefusingServerAndStillServesTheOthers() throws Exception {
		servers("wrong", "busquery");
		File file = new File("tmp/uploadtest.sql");
		FileUtil.writeFile(file.getPath(), "select 1;\n");
		new File(UPLOADS + file.getName()).delete();
		String[] report = new String[1];
		String printed = run("", () -> report[0] = MetroDataBuilder.uploadToServers(file.getPath(), false));
		// Server 0 has the wrong password; the report names only that server, so server 1
		// succeeded.
		assertEquals("Still can not ftp tmp/uploadtest.sql to server 0\n", report[0]);
		// Four "Retry: " lines are expected for the refusing server before it is reported.
		assertEquals(4, count(printed, "Retry: "));
		assertTrue(printed.contains("perl restoredb.pl schedule3 schedule"));
		assertEquals("select 1;\n", FileUtil.read(UPLOADS + file.getName(), "UTF-8"));
	}

	@Test
	public void crawlPrintsEachDepartureAlongTheDirection() {
		final HashMap<String, String> pages = new HashMap<String, String>();
		pages.put("index", "<div id=\"content_10_1\"><a href=\"/st/V02\">V02</a>\n<a href=\"/st/V01\">V01</a></div>");
		pages.put("V01", "<h3>V01 station<br></h3>"
				+ "<table class=\"table3_8\"><tr><td colspan=2>往崁頂<br></td></tr><tr><td>06</td><td>10 30</td></tr></table>"
				+ "<table class=\"table3_8\"><tr><td colspan=2>往紅樹林<br></td></tr><tr><td>07</td><td>05</td></tr></table>");
		pages.put("V02", "<h3>V02 station<br></h3>"
				+ "<table class=\"table3_8\"><tr><td colspan=2>往崁頂<br></td></tr><tr><td>06</td><td>13 33</td></tr></table>"
				+ "<table class=\"table3_8\"><tr><td colspan=2>往紅樹林<br></td></tr><tr><td>07</td><td>02</td></tr></table>");
		MetroDataBuilder crawler = new MetroDataBuilder() {
			@Override
			public String fetchUrl(String url, int nTry) {
				// Serves canned pages in place of the network: the line index for URLs with
				// "parent_id", and otherwise the page named by the URL's last segment.
				return pages.get(url.contains("parent_id") ? "index" : url.substring(url.lastIndexOf('/') + 1));
			}
		};
		String printed = run("", crawler::crawlStopSchedules);
		// Each line is "days_direction time chain": V01 at 06:10 reaches V02 three minutes later.
		assertTrue(printed.contains("12345_0 06:10 1*06:10*V01@2*06:13*V02\n"));
		assertTrue(printed.contains("12345_0 06:30 1*06:30*V01@2*06:33*V02\n"));
		// Direction 1 starts at V02, with the station codes running backward.
		assertTrue(printed.contains("06_1 07:02 1*07:02*V02@2*07:05*V01\n"));
	}

	@Test
	public void helpersNoJobCalls() {
		MetroDataBuilder builder = new MetroDataBuilder();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Taipei(台北)", "1");
		// The lookup ignores a bracketed suffix on the map's keys, while the full key itself does
		// not match.
		assertEquals("1", builder.lookupByStrippedKey(map, "Taipei"));
		assertEquals(null, builder.lookupByStrippedKey(map, "Taipei(台北)"));
		assertArrayEquals(new String[] { "x", "y z" }, builder.extractQuotedStrings("a \"x\" b \"y z\""));
		assertEquals("Taipei(台北),1\n", builder.mapToText(map));
	}

	@Test
	public void orderingTimeAndNameRules() {
		MetroDataBuilder builder = new MetroDataBuilder();
		List<String> ids = new ArrayList<String>(Arrays.asList("C1", "BL10", "C32", "BL2", "A1"));
		Collections.sort(ids, new StationKeyComparator(builder));
		// "C32" before "C1" shows that builder.stopIndexInKlr orders those two, not their numbers.
		assertEquals(Arrays.asList("A1", "BL2", "BL10", "C32", "C1"), ids);
		List<String> codes = new ArrayList<String>(Arrays.asList("V02", "V10", "V01"));
		Collections.sort(codes, new StopSequenceComparator(builder, 1));
		assertEquals(Arrays.asList("V10", "V02", "V01"), codes);
		List<String> times = new ArrayList<String>(Arrays.asList("00:10@1", "23:50@1", "06:00@2", "06:00@1"));
		Collections.sort(times, new ScheduleEntryComparator(builder));
		// "00:10" sorts after "23:50", so normalizeTime places early-morning times after
		// late-evening ones.
		assertEquals(Arrays.asList("06:00@1", "06:00@2", "23:50@1", "00:10@1"), times);
		assertEquals("24:00", StopIdUtil.shiftTime("23:59", 1));
		// The brackets and hyphen go, while letters, digits, spaces and the colour tail stay.
		assertEquals("板南線BL1 Line@@#0070BD", DBBusInfoToApiAi.removeSpecialChar("板南線(BL)-1 Line@@#0070BD"));
	}
}
