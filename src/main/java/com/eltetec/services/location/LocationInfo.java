/*
 * Serializable value holding an address and a point, with coordinates stored as integers scaled by
 * a million.
 */
package com.eltetec.services.location;

import java.io.Serializable;

/**
 * A place picked on the map; latitude and longitude in millionths of a degree.
 */
public class LocationInfo implements Serializable {
	private String address;
	/**
	 * Whole millionths of a degree: 31230456 stands for 31.230456; divide by 1E6 to get degrees.
	 */
	private int latitude;
	private int longitude;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}
}
