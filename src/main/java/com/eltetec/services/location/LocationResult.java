/*
 * Plain holder for one location fix: coordinates in degrees as doubles, accuracy, time, the
 * address split into country, province and city, and the nearby points of interest from the map
 * SDK.
 */
package com.eltetec.services.location;

import com.baidu.mapapi.search.core.PoiInfo;
import java.util.List;

/**
 * One location fix with its address and the places around it.
 */
public class LocationResult {
	private double latitude;
	private double longitude;
	private float accuracy;
	private long time;
	private String address;
	private String country;
	private String province;
	private String city;
	/**
	 * The list is kept by reference, so a caller that changes it afterwards changes this result
	 * too.
	 */
	private List<PoiInfo> poiInfoList;

	public double getLatitude() {
		return latitude;
	}

	/**
	 * Setters store the values exactly as given; no unit conversion or range check happens here.
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public List<PoiInfo> getPoiInfoList() {
		return poiInfoList;
	}

	public void setPoiInfoList(List<PoiInfo> poiInfoList) {
		this.poiInfoList = poiInfoList;
	}
}
