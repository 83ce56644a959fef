/*
 * Holds one IM_LOCATION row: a location ID, a meter ID, latitude and longitude, time, a sync flag
 * and precision, each exposed through a getter tagged with its column. Setters only assign.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

import java.util.Date;

/**
 * 位置
 * */
@Entity(table = ImLocation.TABLE_NAME)
public class ImLocation {
	public static final String TABLE_NAME = "IM_LOCATION";
	/**
	 * The _ID column is mapped as an ordinary column, while the key is LOCATION_ID below; the two
	 * identifiers are separate values.
	 */
	public static final String ID = "_ID";
	public static final String LOCATION_ID = "LOCATION_ID";
	public static final String METER_ID = "METER_ID";
	public static final String LATITUDE = "LATITUDE";
	public static final String LONGITUDE = "LONGITUDE";
	public static final String TIME = "TIME";
	public static final String WAS_SYNC = "WAS_SYNC";
	public static final String PRECISION = "PRECISION";

	private Long id;
	private String locationId;
	private String meterId;
	private Double longitude;
	private Double latitude;
	private Date time;
	/**
	 * Boxed flag: null (never set) is distinct from false, so code that tests this flag must
	 * handle null.
	 */
	private Boolean wasSync;
	/**
	 * Float precision and the Double coordinates are boxed and may be null; unboxing an unset
	 * value throws NullPointerException.
	 */
	private Float precision;

	@Id(LOCATION_ID)
	public String getLocationId() {
		return locationId;
	}

	@Column(ID)
	public Long getId() {
		return id;
	}

	@Column(METER_ID)
	public String getMeterId() {
		return meterId;
	}

	@Column(LATITUDE)
	public Double getLatitude() {
		return latitude;
	}

	@Column(LONGITUDE)
	public Double getLongitude() {
		return longitude;
	}

	@Column(TIME)
	public Date getTime() {
		return time;
	}

	@Column(WAS_SYNC)
	public Boolean getWasSync() {
		return wasSync;
	}

	@Column(PRECISION)
	public Float getPrecision() {
		return precision;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public void setMeterId(String meterId) {
		this.meterId = meterId;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setWasSync(Boolean wasSync) {
		this.wasSync = wasSync;
	}

	public void setPrecision(Float precision) {
		this.precision = precision;
	}

}
