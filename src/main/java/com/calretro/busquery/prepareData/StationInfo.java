/*
 * Holds one station's id, local and English names, and coordinates, all kept as the text given.
 */
package com.calretro.busquery.prepareData;

public class StationInfo {
	public String stationId;
	public String name;
	public String englishName;
	public String latitude;
	public String longitude;

	public StationInfo(MetroDataBuilder builder, String stationId, String name,
			String englishName, String latitude, String longitude) {
		this.stationId = stationId;
		this.name = name;
		this.englishName = englishName;
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
