/*
 * Describes a subordinate's trace session by its id, the subordinate's IM number and name, start
 * and end times, and a duration.
 */
package com.bradatro.oa.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One trace session of a subordinate.
 */
public class MySubLocation implements Serializable {
	private String sessionId;
	private String imNumber;
	private String subordinateName;
	private Date startTime;
	private Date endTime;
	/**
	 * duration is held as text beside the two Date fields and is not worked out from them here. It
	 * stays as set even if the times change.
	 */
	private String duration;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getImNumber() {
		return imNumber;
	}

	public void setImNumber(String imNumber) {
		this.imNumber = imNumber;
	}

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

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
