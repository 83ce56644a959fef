// Stand-in for the Baidu location SDK's BDLocation: one location fix as LocationClient reports it.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BDLocation {
	// the result types the callers accept (they also test the literals 61, 66 and 161)
	public static final int TypeGpsLocation = 61;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;

	private int locType;
	private double latitude;
	private double longitude;
	private float radius;
	private String province;
	private String city;
	private String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

	BDLocation(int locType, double latitude, double longitude, float radius, String province, String city) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.province = province;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Altitude, direction and speed are always 0 in this stub, while the Baidu SDK reports the
	 * measured values.
	 */
	public double getAltitude() {
		return 0;
	}

	public float getDirection() {
		return 0;
	}

	public float getSpeed() {
		return 0;
	}
}
