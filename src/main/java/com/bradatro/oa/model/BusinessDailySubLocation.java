/*
 * A Serializable bean that groups a subordinate's name, the start and end time of one stretch of
 * tracking, and the GeoItemTrace points recorded in it.
 */
package com.bradatro.oa.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * One trip of a subordinate's day: the trace points of one trace session.
 */
public class BusinessDailySubLocation implements Serializable {
	private String subordinateName;
	private Date startTime;
	private Date endTime;
	/**
	 * The accessors hand out this exact list, not a copy, so changes made through getGeoTranceList
	 * show up in this object.
	 */
	private ArrayList<GeoItemTrace> geoTranceList;

	public String getSubordinateName() {
		return subordinateName;
	}

	public void setSubordinateName(String subordinateName) {
		this.subordinateName = subordinateName;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public ArrayList<GeoItemTrace> getGeoTranceList() {
		return geoTranceList;
	}

	public void setGeoTranceList(ArrayList<GeoItemTrace> geoTranceList) {
		this.geoTranceList = geoTranceList;
	}
}
