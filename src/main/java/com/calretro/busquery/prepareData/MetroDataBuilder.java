package com.calretro.busquery.prepareData;

import com.calretro.busquery.apiai.DBBusInfoToApiAi;
import com.calretro.busquery.dbinfo.ReadBusInfoDB;
import com.calretro.busquery.util.ApiConfig;
import com.calretro.busquery.util.FileUtil;
import com.calretro.busquery.util.ServerConfigLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetroDataBuilder {
	public boolean debugMode = false;
	public boolean strictMode = false;
	public static final String byteOrderMark = "\uFEFF";
	public HashMap lineStationMap;
	public HashMap travelTimes = new HashMap();
	public HashMap stopTimes = new HashMap();
	HashMap firstStationNames = new HashMap();
	HashMap lastStationNames = new HashMap();
	HashMap firstStationEnglishNames = new HashMap();
	HashMap lastStationEnglishNames = new HashMap();
	public String[] klrStationCodes = new String[] { "C32", "C33", "C34",
			"C35", "C36", "C37", "C1", "C2", "C3", "C4", "C5", "C6", "C7",
			"C8", "C9", "C10", "C11", "C12", "C13", "C14", "C15", "C16", "C17",
			"C18", "C19", "C20", "C21A", "C21", "C22", "C23", "C24" };
	private static final String userAgent = "Mozilla/5.0";

	public static String uploadToServers(String uploadFile, boolean isFrequency) {
		String report = "";
		JSONArray servers = ServerConfigLoader.loadServers();
		System.out.println(servers);
		String domain = "";
		String serverCredential = "";
		String[] server = new String[servers.length()];
		// Collect the server domains for the upload progress
		for (int iServer2 = 0; iServer2 < servers.length(); iServer2++) {
			JSONObject obj = servers.getJSONObject(iServer2);
			domain = obj.getString("domain");
			server[iServer2] = domain + "/";
		}
		UploadProgress.setServers(server);
		for (int iServer = 0; iServer < servers.length(); iServer++) {
			UploadProgress.setCurrentServer(iServer);
			JSONObject obj = servers.getJSONObject(iServer);
			String ftpServer = obj.getString("ftpserver");
			String user = obj.getString("user");
			String password = obj.getString("password");
			serverCredential = ftpServer + "," + user + "," + password;
			System.out.println("Upload " + uploadFile + " to server "
					+ ftpServer);
			int nTry = 4;
			boolean successUpload = false;
			while (nTry > 0) {
				String res = ServerConfigLoader.upload(serverCredential,
						uploadFile, "/public_html/DownloadBusData");
				if (res.equals("1")) {
					System.out.println("Upload " + uploadFile
							+ " to /public_html/DownloadBusData Successful.");
					successUpload = true;
					break;
				}
				System.err
						.println("Upload " + uploadFile + " to server " + iServer
								+ " failed");
				nTry--;
				System.out.println("Retry: " + nTry);
			}
			if (successUpload == false) {
				String errorMessage = "Still can not ftp " + uploadFile
						+ " to server " + iServer;
				System.err.println(errorMessage);
				report += errorMessage + "\n";
			}
		}
		File fileinfo = new File(uploadFile);
		if (isFrequency == true) {
			System.out
					.println("You can use the following cmd to import frequency data to db (Ex server: server3.example )");
			System.out.println("cd ~" + "/public_html/DownloadBusData");
			System.out.println("mysql -u'db_user' -p<DB_PASSWORD> transit_db < "
					+ fileinfo.getName());
			System.out.println("perl restoredb.pl frequency3 frequency");
		} else {
			System.out
					.println("You can use the following cmd to import schedule data to db (Ex server: server3.example )");
			System.out.println("cd ~" + "/public_html/DownloadBusData");
			System.out.println("mysql -u'db_user' -p<DB_PASSWORD> transit_db < "
					+ fileinfo.getName());
			System.out.println("perl restoredb.pl schedule3 schedule");
		}
		return report;
	}

	public static void main(String[] args) {
		MetroDataBuilder builder = new MetroDataBuilder();
		builder.debugMode = true;
		builder.exportRoute("tmp", "tmrY");
	}

	private String buildHttpUrl(String path) {
		return "ht" + "tp://" + path.replace("xx*", ".").replace("yy*", "/")
				.replace("aa+", ".").replace("bb-", ".").replace("zz*", "/");
	}

	private String buildHttpsUrl(String path) {
		return "ht" + "tps://" + path.replace("xx*", ".").replace("yy*", "/")
				.replace("aa+", ".").replace("bb-", ".").replace("zz*", "/");
	}

	// Sums the segment times along the chain of next-station entries until
	// the target station is reached; null if it is never reached.
	public Integer travelTimeBetween(String key, HashMap data) {
		try {
			String[] from_to = key.split("_");
			String curKey = from_to[0];
			String goKey = from_to[1];
			String go = (String) data.get(curKey);
			if (go == null) {
				curKey = from_to[1];
				goKey = from_to[0];
			}
			int acc_time = 0;
			HashSet k = new HashSet();
			while (true) {
				go = (String) data.get(curKey);
				if (go == null) {
					break;
				}
				String[] to_t = go.split("_");
				acc_time += Integer.parseInt(to_t[1]);
				if (to_t[0].equals(goKey)) {
					return acc_time;
				}
				k.add(curKey);
				curKey = to_t[0];
				if (k.contains(curKey)) {
					break;
				}
			}
		} catch (Exception ex) {

		}
		return null;
	}

	public String normalizeTime(String curTime) {
		String[] h_m = curTime.split(":");
		if (h_m.length != 2) {
			return curTime;
		}
		int h = Integer.parseInt(h_m[0]);
		if (h <= 2) {
			h += 24;
		}
		String goTime = String.format("%02d", h) + ":" + h_m[1];
		return goTime;
	}

	public String fetchUrl(String serviceUrl, int nTry) {
		String response = null;
		while (nTry > 0) {
			try {
				if (debugMode) {
					System.out.println("[BUS] Downloading ...." + serviceUrl);
				}
				URL obj = new URL(serviceUrl);
				HttpURLConnection httpClient = (HttpURLConnection) obj
						.openConnection();

				// optional default is GET
				httpClient.setRequestMethod("GET");

				// add request header
				httpClient.setConnectTimeout(3000);
				httpClient.setReadTimeout(3000);
				httpClient.setRequestProperty("User-Agent", userAgent);
				int responseCode = httpClient.getResponseCode();
				if (responseCode == 200) {
					InputStream in = httpClient.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					int n = 0;
					byte[] buffer = new byte[1024 * 8];
					while (true) {
						n = in.read(buffer);
						if (n <= 0) {
							break;
						}
						out.write(buffer, 0, n);
					}
					byte[] binary = out.toByteArray();
					response = new String(binary, "UTF-8");
					out.close();
					in.close();
				} else {
					if (debugMode) {
						System.out
								.println("No file to download. Server replied HTTP code: "
										+ responseCode);
					}
				}
				httpClient.disconnect();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Exception ex) {

			}
			if (response == null) {
				nTry--;
				if (debugMode) {
					System.err.println("Retry downloading http, nTry=" + nTry);
				}
			} else {
				break;
			}
		}
		return response;
	}

	public String jsonArrayToCsv(String routeKey, JSONObject result, String key,
			ArrayList<String> fields, boolean modify) {
		StringBuilder csvContent = new StringBuilder();
		try {
			JSONArray list = result.getJSONArray(key);
			if (list.length() == 0) {
				return csvContent.toString();
			}
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				String otherColumn = "";
				int nColumn = 0;
				for (int j = 0; j < fields.size(); j++) {
					if (nColumn > 0) {
						csvContent.append(",");
					}
					nColumn++;
					if (fields.get(j).isEmpty()) {
						csvContent.append("");
						continue;
					}
					String otherVal = o.optString(fields.get(j));
					if (fields.get(j).toLowerCase().contains("name")) {
						String shortName = otherVal;
						if (modify) {
							shortName = DBBusInfoToApiAi
									.removeSpecialChar(shortName);
						}
						otherColumn = otherVal;
						otherVal = shortName;
					}
					if (fields.get(j).toLowerCase().contains("id")) {
						otherVal = routeKey + otherVal;
					}
					csvContent.append(otherVal.replace(",", ""));
				}
				if (otherColumn.isEmpty() == false) {
					csvContent.append("," + otherColumn);
				}
				csvContent.append("\n");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return csvContent.toString();
	}

	public String lookupByStrippedKey(HashMap map, String key) {
		Iterator keyIter = map.keySet().iterator();
		while (keyIter.hasNext()) {
			String k = (String) keyIter.next();
			String value = (String) map.get(k);
			String shortKey = k.replaceAll("\\(.*?\\)", "");
			if (shortKey.equals(key)) {
				return value;
			}
		}
		return null;
	}

	public JSONObject buildStopList(String routeId, String stopFile,
			HashMap mapStationNameToLocation) {
		JSONObject jStopList = new JSONObject();
		lineStationMap = new HashMap();
		try {
			File file = new File(stopFile);
			FileInputStream fis = new FileInputStream(file);

			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader reader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(byteOrderMark)) {
					line = line.substring(1);
				}
				sb.append(line);
			}
			reader.close();
			isr.close();
			fis.close();

			JSONArray result = new JSONArray(sb.toString());
			JSONArray resultStopList = new JSONArray();
			for (int i = 0; i < result.length(); i++) {
				JSONObject o = result.getJSONObject(i);
				String lineId = o.getString("LineID");
				JSONArray stations = o.getJSONArray("Stations");
				String minStationId = stations.getJSONObject(0).getString("StationID");
				String maxStationId = stations.getJSONObject(stations.length()-1).getString("StationID");
				if (routeId.equals("klr")) {
					minStationId = "C32";
					maxStationId = "C24";
				}
				for (int i2 = 0; i2 < stations.length(); i2++) {
					JSONObject stationObj = stations.getJSONObject(i2);
					String stationEn = null, stationZh = null;
					String stationId = stationObj.getString("StationID");
					JSONObject stationName = stationObj
							.getJSONObject("StationName");
					try {
						stationZh = stationName.getString("Zh_tw");
					} catch (Exception ex) {

					}
					try {
						stationEn = stationName.getString("En");
					} catch (Exception ex) {

					}
					if (stationEn != null) {
						if (stationEn.isEmpty()) {
							stationEn = stationZh;
						}
					} else {
						stationEn = stationZh;
					}
					int seqNo = stationObj.getInt("Sequence");
					if (routeId.equals("klr")) {
						Integer klrSeq = this.stopIndexInKlr(stationId);
						if (klrSeq != null) {
							seqNo = klrSeq;
						}
					}
					String seqNo1 = seqNo + "";
					if (routeId.equals("dlr")
							&& stationZh.contains("漁人碼頭")) {
						seqNo1 = seqNo + 2 + "";
					}
					if (routeId.equals("dlr")
							&& stationZh.contains("海洋大學")) {
						seqNo1 = seqNo - 2 + "";
					}
					
					StationInfo station = (StationInfo) mapStationNameToLocation
							.get(stationId);
					if (station == null) {
						System.err.println("Can't find stopLocationId "
								+ stationId);
						continue;
					}
					String lat = station.latitude;
					String lng = station.longitude;
					int travelTime = 0;
					if (stationId.equals(minStationId) == false) {
						Integer ttime = this.travelTimeForPair(lineId,
								minStationId + "_" + stationId);
						if (ttime != null) {
							travelTime = ttime;
						} else {
							travelTime = -1;
						}
					}
					JSONObject o1 = new JSONObject();
					o1.put("routeId", lineId);
					o1.put("goBack", "0");
					o1.put("stationNameZh", stationZh);
					o1.put("stationEn", stationEn);
					o1.put("seqNo", seqNo1);
					o1.put("latitude", lat);
					o1.put("longitude", lng);
					o1.put("stationId", stationId + "_" + "0");
					o1.put("stopLocationId", stationId + "@@" + travelTime);

					resultStopList.put(o1);
					
					int travelTime2 = 0;
					if (stationId.equals(maxStationId) == false) {
						Integer ttime = null;
						if (routeId.equals("klr")) {
							ttime = this.travelTimeForPair(lineId,
									stationId + "_" + maxStationId);
						} else {
							ttime = this.travelTimeForPair(lineId,
									maxStationId + "_" + stationId);
						}
						if (ttime != null) {
							travelTime2 = ttime;
						} else {
							travelTime2 = -1;
						}
					}
					int seqNo2 = (stations.length() * 2 - seqNo) + 1;
					String seqNo3 = seqNo2 + "";
					if (routeId.equals("dlr") && stationZh.contains("漁人碼頭")) {
						seqNo3 = (seqNo2 - 2) + "";
					}
					if (routeId.equals("dlr") && stationZh.contains("海洋大學")) {
						seqNo3 = (seqNo2 + 2) + "";
					}
					
					JSONObject o2 = new JSONObject();
					o2.put("routeId", lineId);
					o2.put("goBack", "1");
					o2.put("stationNameZh", stationZh);
					o2.put("stationEn", stationEn);
					o2.put("seqNo", seqNo3);
					o2.put("latitude", lat);
					o2.put("longitude", lng);
					o2.put("stationId", stationId + "_" + "1");
					o2.put("stopLocationId", stationId + "@@" + travelTime2);

					resultStopList.put(o2);
					
					if (stationId.equals(minStationId)) {
						firstStationNames.put(lineId, stationZh);
						firstStationEnglishNames.put(lineId, stationEn);
					}
					if (stationId.equals(maxStationId)) {
						lastStationNames.put(lineId, stationZh);
						lastStationEnglishNames.put(lineId, stationEn);
					}
				}
			}
			jStopList.put("result", resultStopList);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jStopList;
	}

	public JSONObject buildStationLocationJson(HashMap mapStationNameToLocation) {
		JSONObject jStationList = new JSONObject();
		JSONArray ary = new JSONArray();
		try {
			ArrayList stationList = new ArrayList();
			stationList.addAll(mapStationNameToLocation.keySet());
			Collections.sort(stationList, new StationKeyComparator(this));
			for (String key : (ArrayList<String>) stationList) {
				StationInfo station = (StationInfo) mapStationNameToLocation
						.get(key);
				JSONObject o = new JSONObject();
				o.put("id", station.stationId);
				o.put("english", station.englishName);
				o.put("name", station.name);
				o.put("lon", station.longitude);
				o.put("lat", station.latitude);
				ary.put(o);
			}
			jStationList.put("result", ary);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jStationList;
	}

	public void crawlStopSchedules() {
		try {
			String query = "wwwxx*ntmetroxx*comxx*tw" + "zz*contentzz*?parent_id=10679";
			String url = buildHttpsUrl(query);
			String response = fetchUrl(url, 1);
			int startPos = response.indexOf("content_10_1");
			if (startPos > 0) {
				int endPos = response.indexOf("</div>", startPos);
				if (endPos > 0) {
					String linkSection = response.substring(startPos, endPos).replace(
							"\r\n", "").replace("\n", "");
					String reg = "<a href=\"(.*?)\".*?<\\/a>";
					Pattern p2 = Pattern.compile(reg);
					Matcher m2 = p2.matcher(linkSection);
					HashMap mapST = new HashMap();
					int id = 0;
					while (m2.find()) {
						String href = m2.group(1);
						System.out.println(id + " " + href);
						crawlLineStops("wwwxx*ntmetroxx*comxx*tw" + href, mapST);
						id++;
					}
					for (String key : (Set<String>) mapST.keySet()) {
						HashMap mapKey = (HashMap) mapST.get(key);
						int direction = key.contains("_0") ? 0 : 1;
						ArrayList stopNames = new ArrayList();
						stopNames.addAll(mapKey.keySet());
						Collections.sort(stopNames, new StopSequenceComparator(this,
								direction));
						boolean finished = false;
						int col = 0;
						while (finished == false) {
							StringBuilder seq = new StringBuilder();
							Iterator iterKey = stopNames.iterator();
							int cell = 1;
							String maxCell = "";
							String headerCell = "";
							while (iterKey.hasNext()) {
								String stopName = (String) iterKey.next();
								String goTime = (String) mapKey.get(stopName);
								String[] goTime2 = goTime.split(",");

								if (col >= goTime2.length) {
									finished = true;
									break;
								}
								if (seq.toString().isEmpty() == false) {
									seq.append("@");
								} else {
									headerCell = goTime2[col];
									maxCell = headerCell;
								}
								// First time that is not earlier than the previous stop's time
								int theClosest = 0;
								for (; theClosest < goTime2.length; theClosest++) {
									if (goTime2[theClosest].compareTo(maxCell) >= 0) {
										break;
									}
								}
								if (theClosest < goTime2.length) {
									seq.append(cell + "*" + goTime2[theClosest]
											+ "*" + stopName);
									maxCell = goTime2[theClosest];
								}
								cell++;
							}
							col++;
							if (!headerCell.isEmpty()) {
								System.out.println(key + " " + headerCell + " "
										+ seq.toString());
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	public void exportLineData(String storage, String exportPath,
			String subcode) {
		{
			File dirInfo = new File(storage);
			if (dirInfo.exists() == false) {
				dirInfo.mkdirs();
			}
		}
		{
			File dirInfo = new File(exportPath);
			if (dirInfo.exists() == false) {
				dirInfo.mkdirs();
			}
		}
		String city = LineCodeMapper.getOperatorName(subcode);
		if (city.isEmpty()) {
			return;
		}
		if (city.contains("Taipei")) {
			city = "TRTC";
		}
		if (subcode.equals("dlr") || subcode.equals("tcr")) {
			// No time estimated table
			;
		} else {
			String query = ApiConfig.baseUrl()
					+ "/Rail/Metro/S2STravelTime/" + city
					+ "?$top=100000&$format=JSON";
			String tableFile = storage + "/EstimateTime" + subcode + ".json";
			downloadFile(query, tableFile);
			loadTravelTimes(tableFile);
		}

		String stopLocation = ApiConfig.baseUrl()
				+ "/Rail/Metro/Station/" + city
				+ "?$top=100000&$format=JSON";
		String stopLocationFile = storage + "/StopLocation" + subcode + ".json";
		downloadFile(stopLocation, stopLocationFile);
		HashMap mapStationNameToLocation = new HashMap();
		loadStations(stopLocationFile, mapStationNameToLocation);
		JSONObject stopLocationJson = buildStationLocationJson(mapStationNameToLocation);

		String stopList = ApiConfig.baseUrl()
				+ "/Rail/Metro/StationOfLine/" + city
				+ "?$top=100000&$format=JSON";
		String stopFile = storage + "/Stop" + subcode + ".json";
		downloadFile(stopList, stopFile);
		
		JSONObject stopListJson = buildStopList(subcode, stopFile,
				mapStationNameToLocation);

		String routeUrl = ApiConfig.baseUrl()
				+ "/Rail/Metro/Line/" + city
				+ "?$top=100000&$format=JSON";
		String routeFile = storage + "/Route" + subcode + ".json";
		boolean routeSuccess = downloadFile(routeUrl, routeFile);
		if (routeSuccess == false) {
			routeUrl = ApiConfig.baseUrl()
					+ "/Rail/Metro/Line/" + city + "?$top=100000&$format=JSON";
			downloadFile(routeUrl, routeFile);
		}
		String stopListCsv = jsonArrayToCsv(subcode, stopListJson, "result",
				new ArrayList<String>(Arrays.asList("goBack", "seqNo",
						"routeId", "stationId", "stopLocationId")), true);
		FileUtil.writeFile(exportPath + "/stop", stopListCsv);

		String stopLocationCsv = jsonArrayToCsv(subcode, stopLocationJson,
				"result", new ArrayList<String>(Arrays.asList("id", "lon",
						"name", "lat", "english")), true);
		FileUtil.writeFile(exportPath + "/stoplocation", stopLocationCsv);

		JSONObject routeJson = buildRouteJson(subcode, routeFile);
		String routeCsv = this.jsonArrayToCsv(subcode, routeJson, "result",
				new ArrayList<String>(Arrays.asList("destination", "departure",
						"name", "routeId", "english", "destinationen",
						"departureen")), true);
		FileUtil.writeFile(exportPath + "/route", routeCsv);

		FileDownloader.saveStopData(stopListJson, stopLocationJson);
	}

	public boolean exportFrequencySql(String storage, String routeKey,
			String routeCodeOnline, String sqlFile) {
		try {
			HashMap mrtKeyMapping = new HashMap();
			if (routeKey.startsWith("tmr")) {
				mrtKeyMapping = this.buildTaipeiStationKeyMap();
			}
			String lineFilter = routeKey.substring(3);
			if (lineFilter.isEmpty() == false) {
				lineFilter = "&$filter=LineID eq '" + lineFilter
						+ "' ";
			}
			String query = ApiConfig.baseUrl()
					+ "/Rail/Metro/Frequency/" + routeCodeOnline
					+ "?$top=100000&$format=JSON" + lineFilter;
			String saveFile = storage + "/MRTFrequency" + routeKey + ".json";
			if (this.downloadFile(query, saveFile) == false) {
				return false;
			}
			String fileContent = FileUtil
					.read(saveFile, "UTF-8");
			String sql = "/*!40101 SET NAMES utf8 */;\n";
			sql += "delete from frequency3 where routeid like '" + sqlString(routeKey)
					+ "%';\n";
			JSONArray ary = new JSONArray(fileContent);
			HashSet uniqueCheck = new HashSet();
			for (int n = 0; n < ary.length(); n++) {
				JSONObject obj = ary.getJSONObject(n);
				String goID = obj.getString("LineID");
				JSONObject serviceDay = obj.getJSONObject("ServiceDay");
				String serviceTag = serviceDay.getString("ServiceTag");
				String weekday = "";
				if (serviceTag.equals("假日")) {
					weekday = "06";
				} else {
					weekday = "12345";
				}
				JSONArray timeOfDay = obj.getJSONArray("Headways");
				String uniqKey = goID + ":" + weekday;
				if (uniqueCheck.contains(uniqKey)) {
					continue;
				}
				uniqueCheck.add(uniqKey);
				for (int n2 = 0; n2 < timeOfDay.length(); n2++) {
					JSONObject session = timeOfDay.getJSONObject(n2);
					String goBack = "0";
					String startTime = session.getString("StartTime");
					String endTime = session.getString("EndTime");
					String minHeadwayMins = session.get("MinHeadwayMins")
							.toString();
					String maxHeadwayMins = session.get("MaxHeadwayMins")
							.toString();
					String lineRouteId = routeKey.substring(0, 3) + goID;
					if (routeKey.startsWith("tmr")) {
						lineRouteId = (String) mrtKeyMapping.get(lineRouteId);
					}
					sql += "insert into frequency3 values('" + sqlString(lineRouteId) + "','"
							+ sqlString(goBack) + "','" + sqlString(weekday) + "','" + sqlString(startTime)
							+ "','" + sqlString(endTime) + "','" + sqlString(minHeadwayMins) + "','"
							+ sqlString(maxHeadwayMins) + "');\n";
				}
				uniqueCheck.add(uniqKey);
			}
			FileUtil.writeFile(sqlFile, sql);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean exportTimetableSql(String routeKey, HashMap routeStations,
			HashMap routeNames, String timetableFile, String outputFile) {
		try {
			HashMap mrtKeyMapping = new HashMap();
			if (routeKey.equals("tmr")) {
				mrtKeyMapping = buildTaipeiStationKeyMap();
			}
			String fileContent = FileUtil.read(
					timetableFile,
					"UTF-8");
			String sql = "/*!40101 SET NAMES utf8 */;\n";
			sql += "delete from schedule3 where routeid like '" + sqlString(routeKey)
					+ "%';\n";
			JSONArray ary = new JSONArray(fileContent);
			HashSet uniqueCheck = new HashSet();
			HashMap hashMap = new HashMap();

			for (int n = 0; n < ary.length(); n++) {
				JSONObject obj = ary.getJSONObject(n);
				String goID = obj.getString("LineID");
				String goKey = obj.getString("RouteID");
				String goUp = obj.get("Direction").toString();
				String nodeKey = obj.getString("StationID");

				JSONArray timeOfDay = obj.getJSONArray("Timetables");
				JSONObject serviceDay = obj.getJSONObject("ServiceDay");
				String weekday = "";
				String days[] = { "Sunday", "Monday", "Tuesday", "Wednesday",
						"Thursday", "Friday", "Saturday" };
				for (int inWeek = 0; inWeek < 7; inWeek++) {
					if (serviceDay.getBoolean(days[inWeek]) == true) {
						weekday += inWeek;
					}
				}
				if (weekday.isEmpty()) {
					continue;
				}
				ArrayList<String> timetable = new ArrayList<String>();
				for (int n2 = 0; n2 < timeOfDay.length(); n2++) {
					JSONObject session = timeOfDay.getJSONObject(n2);
					String minute = session.getString("ArrivalTime");
					minute = normalizeTime(minute);
					String trainType = "-";
					try {
						trainType = session.get("TrainType").toString();
					} catch (Exception ex) {
						System.err.println("Cant find trainType: " + minute);
					}
					timetable.add(minute + "@" + trainType);
				}

				String stopLocationKey = goID + "@" + goKey + "@" + goUp + "@"
						+ weekday;

				ArrayList goBucket = (ArrayList) hashMap.get(stopLocationKey
						+ "@" + nodeKey);
				if (goBucket == null) {
					ArrayList b = new ArrayList();
					b.addAll(timetable);
					hashMap.put(stopLocationKey + "@" + nodeKey, b);
				} else {
					goBucket.addAll(timetable);
				}
				uniqueCheck.add(stopLocationKey);
			}
			Iterator iter = hashMap.keySet().iterator();
			while (iter.hasNext()) {
				String k = (String) iter.next();
				ArrayList lst = (ArrayList) hashMap.get(k);
				Collections.sort(lst, new ScheduleEntryComparator(this));
			}

			ArrayList routeKeyList = new ArrayList();
			routeKeyList.addAll(uniqueCheck);
			Collections.sort(routeKeyList, new RouteKeyComparator(this));
			iter = routeKeyList.iterator();
			ArrayList uniqueEntryList = new ArrayList();
			ArrayList entryList = new ArrayList();
			int lineCount = 0;
			while (iter.hasNext()) {
				String k = (String) iter.next();
				String keyParts[] = k.split("@");
				String goID = keyParts[0];
				String goKey = keyParts[1];
				String goUp = keyParts[2];
				String weekday = keyParts[3];

				ArrayList stopListKey = (ArrayList) routeStations
						.get(goKey + "@" + goUp);
				HashMap allStopTimes = new HashMap();
				String firstStopKey = (String) stopListKey.get(0);
				ArrayList goBucket = (ArrayList) hashMap.get(k + "@"
						+ firstStopKey);
				if (goBucket == null) {
					continue;
				}
				String end = (String) routeNames.get((goKey + "@" + firstStopKey));
				if (end == null) {
					System.err.println("Can't find deptdest: " + goKey + "@"
							+ firstStopKey);
					end = "";
				}
				System.out.println(k + " " + end);
				ArrayList mybucket = new ArrayList();
				mybucket.addAll(goBucket);
				for (String timeType : (ArrayList<String>) mybucket) {
					String goTime = timeType.split("@")[0];
					String trainType = timeType.split("@")[1];

					int pos = 0;
					int stopNumber = 1;
					while (pos < stopListKey.size()) {
						String sk = (String) stopListKey.get(pos);
						boolean firstStop = sk.equals(firstStopKey);
						ArrayList goBucket2 = (ArrayList) hashMap.get(k + "@"
								+ sk);
						if (goBucket2 != null) {
							String myValue = null;
							for (int t = 0; t < goBucket2.size(); t++) {
								String candidate = ((String) goBucket2.get(t))
										.split("@")[0];
								if (trainType.equals(((String) goBucket2.get(t))
										.split("@")[1]) == false) {
									continue;
								}
								if (firstStop && candidate.compareTo(goTime) >= 0
										|| firstStop == false
										&& candidate.compareTo(goTime) > 0) {
									goBucket2.remove(t);
									myValue = candidate;
									break;
								}
							}
							if (myValue != null) {
								if (routeKey.equals("tmr")) {
									String mappedStation = (String) mrtKeyMapping.get(sk);
									if (mappedStation != null) {
										sk = mappedStation;
									}
								}
								String myValue2 = (stopNumber) + "*" + myValue
										+ "*" + sk;
								String goInfo = (String) allStopTimes.get(timeType);
								if (goInfo != null) {
									myValue2 = goInfo + "@" + myValue2;
								}
								allStopTimes.put(timeType, myValue2);

								goTime = myValue;
								stopNumber++;
							} else {
								stopNumber++;
							}
						} else {
							stopNumber++;
						}
						pos++;
					}
				}
				ArrayList myList = new ArrayList();
				myList.addAll(allStopTimes.keySet());
				Collections.sort(myList, new DepartureKeyComparator(this));
				Iterator stopIter = myList.iterator();
				while (stopIter.hasNext()) {
					k = (String) stopIter.next();
					String stopTimes = (String) allStopTimes.get(k);
					String departure = k.split("@")[0];
					int len = stopTimes.split("@").length;

					String routeName = routeKey + goID;
					if (routeKey.equals("tmr")) {
						String mappedRoute = (String) mrtKeyMapping.get(routeName);
						if (mappedRoute != null) {
							routeName = mappedRoute;
						}
					}
					String deptDest = "";
					if (end.isEmpty() == false) {
						deptDest = "1" + "_" + end;
					}

					String entryValue = routeName + "^" + goUp + "^" + weekday
							+ "^" + departure;
					if (uniqueEntryList.contains(entryValue)) {
						int entryIndex = uniqueEntryList.indexOf(entryValue);
						String oldEntryKey = (String) entryList.get(entryIndex);
						int len2 = Integer.parseInt(oldEntryKey.split("\\^")[2]);
						String departure2 = StopIdUtil.shiftTime(departure, 1);
						entryValue = routeName + "^" + goUp + "^" + weekday
								+ "^" + departure2;

						if (len > len2) {
							// The longer schedule keeps the original departure time
							uniqueEntryList.set(entryIndex, entryValue);
							entryValue = routeName + "^" + goUp + "^" + weekday
									+ "^" + departure;
						}
					}
					uniqueEntryList.add(entryValue);
					entryList.add(deptDest + "^" + allStopTimes.get(k) + "^"
							+ len);
					lineCount++;
				}
			}
			for (int n = 0; n < uniqueEntryList.size(); n++) {
				String ary1[] = ((String) uniqueEntryList.get(n)).split("\\^");
				String ary2[] = ((String) entryList.get(n)).split("\\^");
				sql += "insert into schedule3 values('" + sqlString(ary1[0]) + "','"
						+ sqlString(ary1[1]) + "','" + sqlString(ary1[2]) + "','" + sqlString(ary1[3]) + "','"
						+ sqlString(ary2[0]) + "','" + sqlString(ary2[1]) + "','1'," + ary2[2] + ","
						+ ary2[2] + ");\n";
			}
			FileUtil.writeFile(outputFile, sql);
			System.out.println("Totally " + lineCount + " schedules");
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	private static String sqlString(String value) {
		return String.valueOf(value).replace("\\", "\\\\")
				.replace("'", "\\'").replace("\u0000", "\\0");
	}

	public boolean downloadFile(String url, String storage) {
		FileDownloader downloader = new FileDownloader();
		return downloader.download(url, storage);
	}

	public Integer stopIndexInKlr(String stationId) {
		for (int i = 0; i < this.klrStationCodes.length; i++) {
			if (stationId.equals(klrStationCodes[i])) {
				return i + 1;
			}
		}
		return null;
	}

	public Integer travelTimeForPair(String routeId, String key) {
		HashMap routeTimes = (HashMap) this.travelTimes.get(routeId);
		if (routeTimes != null) {
			Integer runTime = (Integer) routeTimes.get(key);
			if (runTime != null) {
				return runTime;
			}
		}
		routeTimes = (HashMap) this.stopTimes.get(routeId);
		if (routeTimes != null) {
			return this.travelTimeBetween(key, routeTimes);
		}
		return null;
	}

	public String mapToText(HashMap map) {
		StringBuilder content = new StringBuilder();
		Iterator iter = map.keySet().iterator();
		while (iter.hasNext()) {
			String k = (String) iter.next();
			String goText = (String) map.get(k);
			content.append(k + "," + goText + "\n");
		}
		return content.toString();
	}

	public HashMap buildTaipeiStationKeyMap() {
		HashMap mrtKeyMapping = new HashMap();
		ReadBusInfoDB.initialize("citydb/mrtTaipei", "Zh_tw");
		Iterator iter = ReadBusInfoDB.allRouteIdList.iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			mrtKeyMapping.put(key.replaceAll("([a-zA-Z0-9]+).*", "$1"), key);
		}
		iter = ReadBusInfoDB.stopLocationIdMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			String routeID = key.split("-")[0];
			routeID = routeID.substring(3);
			mrtKeyMapping.put(routeID, key.substring(3));
		}
		return mrtKeyMapping;
	}

	public void loadStations(String stopFile, HashMap mapStationNameToLocation) {
		try {
			File file = new File(stopFile);
			FileInputStream fis = new FileInputStream(file);

			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader reader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(byteOrderMark)) {
					line = line.substring(1);
				}
				sb.append(line);
			}
			reader.close();
			isr.close();
			fis.close();

			JSONArray resp = new JSONArray(sb.toString());
			for (int count = 0; count < resp.length(); count++) {
				JSONObject obj = resp.getJSONObject(count);
				String stationId = obj.getString("StationID");
				String lat = obj.getJSONObject("StationPosition")
						.get("PositionLat").toString();
				String lon = obj.getJSONObject("StationPosition")
						.get("PositionLon").toString();
				String name = obj.getJSONObject("StationName").getString(
						"Zh_tw");
				String nameEn = obj.getJSONObject("StationName")
						.getString("En");
				StationInfo station = (StationInfo) mapStationNameToLocation
						.get(stationId);
				if (station != null) {
					continue;
					// Collision.
				}
				mapStationNameToLocation.put(stationId, new StationInfo(this,
						stationId, name, nameEn, lat, lon));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public JSONObject buildRouteJson(String routeId, String routeFile) {
		JSONObject jRouteList = new JSONObject();

		try {
			File file = new File(routeFile);
			FileInputStream fis = new FileInputStream(file);

			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader reader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(byteOrderMark)) {
					line = line.substring(1);
				}
				sb.append(line);
			}
			reader.close();
			isr.close();
			fis.close();

			JSONArray routeList = new JSONArray(sb.toString());
			JSONArray resultRouteList = new JSONArray();
			HashSet uniq = new HashSet();
			for (int i = 0; i < routeList.length(); i++) {
				JSONObject route = routeList.getJSONObject(i);
				String destination = "";
				String departure = "";
				try {
					departure = route.getJSONObject("StartStationName")
							.getString("Zh_tw");
					destination = route.getJSONObject("EndStationName")
							.getString("Zh_tw");
				} catch (Exception ex) {
				}

				String departureen = "";
				String destinationen = "";
				try {
					departureen = route.getJSONObject("StartStationName")
							.getString("En");
					destinationen = route.getJSONObject("EndStationName")
							.getString("En");
				} catch (Exception ex) {
				}

				if (departure.isEmpty() || departureen.isEmpty()) {
					String section = "";
					try {
						section = route.getJSONObject("LineSectionName")
								.getString("Zh_tw");
						String section2 = route.getJSONObject("LineSectionName")
								.getString("En");
						section = section.replace("\u2013", "-");
						section2 = section2.replace("\u2013", "-");
						departure = section.split("-")[0].trim();
						destination = section.split("-")[1].trim();
						departureen = section2.split("-")[0].trim();
						destinationen = section2.split("-")[1].trim();
					} catch (Exception ex) {
					}
				}
				if (departureen != null) {
					if (departureen.isEmpty()) {
						departureen = departure;
					}
				} else {
					departureen = departure;
				}
				if (destinationen != null) {
					if (destinationen.isEmpty()) {
						destinationen = destination;
					}
				} else {
					destinationen = destination;
				}

				String id = "";
				try {
					id = route.getString("RouteID");
				} catch (Exception ex) {

				}
				if (routeId.equals("kmr") || routeId.equals("tmr")
						|| routeId.equals("tam") || routeId.equals("dlr")
						|| routeId.equals("klr") || routeId.equals("tcr")) {
					id = route.getString("LineID");
				}
				String goName = "", english = "";
				JSONObject routeName = null;
				try {
					routeName = route.getJSONObject("RouteName");
				} catch (Exception ex) {

				}
				if (routeName == null) {
					try {
						routeName = route.getJSONObject("LineName");
					} catch (Exception ex) {
					}
				}
				if (uniq.contains(id)) {
					continue;
				}
				uniq.add(id);

				if (routeName != null) {
					goName = routeName.getString("Zh_tw");
					english = "";
					try {
						english = routeName.getString("En");
					} catch (Exception ex) {

					}
					if (english == null || english.isEmpty()) {
						english = goName;
					}
				} else {
					english = goName;
				}
				if (routeId.equals("dlr")) {
					english = "Danhai LRT";
					goName = "淡海輕軌";
				}
				if (routeId.equals("klr")) {
					english = "Kaohsiung LRT";
					goName = "高雄輕軌";
				}
				if (routeId.equals("kmr") || routeId.equals("klr") || routeId.equals("tmr")) {
					if (departure.isEmpty()) {
						departure = (String) firstStationNames.get(id);
					}
					if (destination.isEmpty()) {
						destination = (String) lastStationNames.get(id);
					}
					if (departureen.isEmpty()) {
						departureen = (String) firstStationEnglishNames
								.get(id);
					}
					if (destinationen.isEmpty()) {
						destinationen = (String) lastStationEnglishNames
								.get(id);
					}
				}
				String lineColor = "";
				try {
					lineColor = route.getString("LineColor");
					lineColor = "@@" + lineColor;
				} catch (Exception ex) {

				}
				if (lineColor.isEmpty()) {
					if (goName.equals("紅線")) {
						lineColor = "@@#e20b65";
					} else if (goName.equals("橘線")) {
						lineColor = "@@#faa73f";
					} else if (goName.contains("機場捷運線")) {
						lineColor = "@@#8246AF";
					} else if (goName.equals("淡海輕軌")) {
						lineColor = "@@#4CFBDA";
					} else if (goName.contains("北屯線")) {
						lineColor = "@@#8EC31C";
					} else if (goName.contains("高雄輕軌")) {
						lineColor = "@@#7cbd52";
					}
				}
				if (routeId.equals("kmr") && id.equals("R")) {
					String temp = destination;
					destination = departure;
					departure = temp;
				} else {
					String temp = destinationen;
					destinationen = departureen;
					departureen = temp;
				}
				JSONObject o1 = new JSONObject();
				o1.put("routeId", id);
				o1.put("name", goName + (lineColor));

				o1.put("departure", departure);
				o1.put("destination", destination);

				o1.put("english", english + (lineColor));

				o1.put("departureen", destinationen);
				o1.put("destinationen", departureen);
				resultRouteList.put(o1);
			}
			jRouteList.put("result", resultRouteList);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jRouteList;
	}

	public void crawlLineStops(String query, HashMap mapST) {
		try {
			String url = buildHttpsUrl(query);
			String response = fetchUrl(url, 1);
			response = response.replace("\r\n", "").replace("\n", "");
			{
				String reg = "<h3>(.*?) .*?<br";
				Pattern p2 = Pattern.compile(reg);
				Matcher m2 = p2.matcher(response);
				String line = "";
				if (m2.find()) {
					line = m2.group(1);
				}
				reg = "<table.*?class=\"table3_8\".*?>(.*?)<\\/table>";
				p2 = Pattern.compile(reg);
				m2 = p2.matcher(response);
				String weekday = "";
				int goUp = 0;
				while (m2.find()) {
					if (weekday.equals("06")) {
						weekday = "12345";
					} else if (weekday.equals("12345")) {
						weekday = "06";
					} else {
						weekday = "12345";
					}

					ArrayList myList = new ArrayList();
					String goTable = m2.group(1);
					reg = "<td.*?>(.*?)<br";
					p2 = Pattern.compile(reg);
					Matcher m3 = p2.matcher(goTable);
					if (m3.find()) {
						String option = m3.group(1);
						System.out.println(option);
						if (option.contains("往紅樹林")) {
							goUp = 1;
						}
						if (option.contains("往崁頂")) {
							goUp = 0;
						}
					}
					goTable = goTable.replace("\r\n", "").replace("\n", "");
					int pos = 0;
					while (true) {
						int startPos = goTable.indexOf("<tr", pos);
						if (startPos < 0) {
							break;
						}
						int endPos = goTable.indexOf("</tr>", startPos);
						if (endPos < 0) {
							break;
						}
						String row = goTable.substring(startPos, endPos);
						reg = "<td.*?>(.*?)<\\/td>.*?<td.*?>(.*?)<\\/td>";
						Pattern p3 = Pattern.compile(reg);
						Matcher m4 = p3.matcher(row);
						if (m4.find()) {
							String hour = m4.group(1)
									.replaceAll("<.*?>(.*?)<\\/.*?>", "$1");
							String minutes = m4.group(2);
							ArrayList cells = expandStopNumbers(hour, minutes);
							myList.addAll(cells);
						}
						pos = endPos;
					}
					StringBuilder departureTimes = new StringBuilder();
					for (String s : (ArrayList<String>) myList) {
						if (departureTimes.toString().isEmpty() == false) {
							departureTimes.append(",");
						}
						departureTimes.append(s);
					}
					if (line.isEmpty() == false) {
						String key = weekday + "_" + goUp;
						HashMap hashmap = (HashMap) mapST.get(key);
						if (hashmap == null) {
							hashmap = new HashMap();
							hashmap.put(line, departureTimes.toString());
							mapST.put(key, hashmap);
						} else {
							hashmap.put(line, departureTimes.toString());
						}
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	public String[] extractQuotedStrings(String str) {
		Pattern mPattern = Pattern.compile("\"(.*?)\"");
		Matcher mMatcher = mPattern.matcher(str);
		ArrayList<String> lstResult = new ArrayList<String>();
		while (mMatcher.find()) {
			lstResult.add(mMatcher.group(1));
		}
		String result[] = new String[lstResult.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = lstResult.get(i);
		}
		return result;
	}

	public ArrayList expandStopNumbers(String line, String rawList) {
		Pattern p2 = Pattern.compile("(\\d+)");
		Matcher m = p2.matcher(rawList);
		ArrayList<String> lst = new ArrayList<String>();
		while (m.find()) {
			String number = m.group(1);
			String k = line + ":" + number.trim();
			lst.add(k);
		}
		return lst;
	}

	public void loadTravelTimes(String fileName) {
		travelTimes.clear();
		stopTimes.clear();
		try {
			File fileDir = new File(fileName);

			FileInputStream fis = new FileInputStream(fileDir);

			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader reader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(byteOrderMark)) {
					line = line.substring(1);
				}
				sb.append(line);
			}
			reader.close();
			isr.close();
			fis.close();

			JSONArray result = new JSONArray(sb.toString());
			HashSet uniqCheck = new HashSet();
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				String routeKey = obj.getString("LineID");
				if (uniqCheck.contains(routeKey)) {
					continue;
				}
				uniqCheck.add(routeKey);
				JSONArray estimateTime = obj.getJSONArray("TravelTimes");
				for (int j = 0; j < estimateTime.length(); j++) {
					obj = estimateTime.getJSONObject(j);
					String from = obj.getString("FromStationID");
					String to = obj.getString("ToStationID");
					int runTime = obj.getInt("RunTime");
					HashMap routeTimes = (HashMap) travelTimes.get(routeKey);
					if (routeTimes == null) {
						routeTimes = new HashMap();
						routeTimes.put(from + "_" + to, runTime);
						travelTimes.put(routeKey, routeTimes);
					} else {
						routeTimes.put(from + "_" + to, runTime);
					}
					int span = 0;
					try {
						span = obj.getInt("StopTime");
					} catch (Exception ex) {

					}
					routeTimes = (HashMap) stopTimes.get(routeKey);
					if (routeTimes == null) {
						routeTimes = new HashMap();
						routeTimes.put(from, to + "_" + (runTime + span));
						stopTimes.put(routeKey, routeTimes);
					} else {
						if (routeTimes.get(from) == null) {
							routeTimes.put(from, to + "_" + (runTime + span));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (this.debugMode) {
			System.out.println(travelTimes);
		}
	}

	public HashMap loadRouteStations(String routeKey, String inputFile) {
		HashMap result = new HashMap();
		try {
			String fileContent = FileUtil.read(inputFile,
					"UTF-8");
			if (routeKey.equals("klr")) {
				ArrayList forward = new ArrayList();
				ArrayList backward = new ArrayList();
				for (int i = 0; i < klrStationCodes.length; i++) {
					forward.add(klrStationCodes[i]);
					backward.add(klrStationCodes[(klrStationCodes.length - 1 - i)]);
				}
				result.put("C@0", forward);
				result.put("C@1", backward);
			} else {
				JSONArray ary = new JSONArray(fileContent);
				for (int i = 0; i < ary.length(); i++) {
					JSONObject obj = ary.getJSONObject(i);
					String lineKey = obj.getString("LineID");
					String routeKey2 = obj.getString("RouteID");
					String goUp = obj.get("Direction").toString();
					JSONArray stations = obj.getJSONArray("Stations");
					ArrayList lineList = new ArrayList();
					for (int j = 0; j < stations.length(); j++) {
						JSONObject station = stations.getJSONObject(j);
						String stationID = station.getString("StationID");
						lineList.add(stationID);
					}
					result.put(routeKey2 + "@" + goUp, lineList);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public HashMap loadRouteNames(String routeKey, String inputFile) {
		HashMap result = new HashMap();
		try {

			String fileContent = FileUtil.read(inputFile,
					"UTF-8");
			JSONArray ary = new JSONArray(fileContent);
			for (int i = 0; i < ary.length(); i++) {
				JSONObject obj = ary.getJSONObject(i);
				String startStationID = obj.getString("StartStationID");
				String startStationName, endStationName;
				try {
					startStationName = obj.getJSONObject("StartStationName")
							.getString("Zh_tw");
					endStationName = obj.getJSONObject("EndStationName")
							.getString("Zh_tw");
				} catch (JSONException ex) {
					continue;
				}
				String routeID = obj.getString("RouteID");
				String goName = startStationName + "-" + endStationName;
				result.put(routeID + "@" + startStationID, goName);
			}
		} catch (Exception ex) {
		}
		return result;
	}

	public void exportRoute(String storage, String routeKey) {
		{
			File dirInfo = new File(storage);
			if (dirInfo.exists() == false) {
				dirInfo.mkdirs();
			}
		}
		String routeCode = routeKey.substring(0, 3);
		String operator = LineCodeMapper
				.getOperatorName(routeCode);
		if (operator.isEmpty()) {
			return;
		}
		if (operator.equals("TaipeiMRT")) {
			operator = "TRTC";
		}
		if (routeKey.equals("tmrY")) {
			operator = "NTMC";
		}
		
		String tableFile = "";
		boolean updateFrequency = false;
		boolean exported;
		if (routeKey.equals("tcr") || routeKey.equals("tmrBR")
				|| routeKey.equals("tmrY")) {
			tableFile = storage + "/" + routeKey + "frequency.sql";
			exported = exportFrequencySql(storage, routeKey, operator, tableFile);
			updateFrequency = true;
		} else {
			String stationList = ApiConfig.baseUrl()
					+ "/Rail/Metro/StationOfRoute/" + operator
					+ "?$top=100000&$format=JSON";
			String stationListFile = storage + "/MRTStationOfRoute" + routeKey
					+ ".json";
			downloadFile(stationList, stationListFile);
			HashMap routeStations = loadRouteStations(routeKey, stationListFile);

			String routeList = ApiConfig.baseUrl()
					+ "/Rail/Metro/Route/" + operator
					+ "?$top=100000&$format=JSON";
			String routeListFile = storage + "/MRTRoute" + routeKey + ".json";
			downloadFile(routeList, routeListFile);
			HashMap routeNames = loadRouteNames(routeKey, routeListFile);

			String timetableList = ApiConfig.baseUrl()
					+ "/Rail/Metro/StationTimeTable/" + operator
					+ "?$top=100000&$format=JSON";
			String timetableListFile = storage + "/MRTTimetable" + routeKey
					+ ".json";
			downloadFile(timetableList, timetableListFile);

			tableFile = storage + "/" + routeKey + "timetable.sql";
			exported = exportTimetableSql(routeKey, routeStations, routeNames,
					timetableListFile, tableFile);
		}
		if (exported == false) {
			System.err.println("Schedule file is not written: " + tableFile);
			return;
		}
		System.out.println("Schedule file is write to " + tableFile);

		Scanner s = new Scanner(System.in);
		System.out.println("Upload schedule data to server?(y/n)");
		String r = s.nextLine();
		if (r.startsWith("y")) {
			uploadToServers(tableFile, updateFrequency);
		}
	}
}
