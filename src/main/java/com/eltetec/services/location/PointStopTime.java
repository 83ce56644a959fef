/*
 * Time range with a lose flag; sorting a list of them orders the ranges by start time.
 */
package com.eltetec.services.location;

import java.util.Date;

/**
 * A stretch of a trace between two times; lose marks one without points. Ordered by start time.
 */
public class PointStopTime implements Comparable<PointStopTime> {
	private Date startTime;
	private Date endTime;
	private boolean lose;

	public PointStopTime() {
	}

	public PointStopTime(Date startTime, Date endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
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

	public boolean isLose() {
		return lose;
	}

	public void setLose(boolean lose) {
		this.lose = lose;
	}

	@Override
	public int compareTo(PointStopTime another) {
		// Only start times are compared, so two ranges with the same start compare equal whatever
		// their ends. A null start time on either side throws NullPointerException.
		return startTime.compareTo(another.startTime);
	}
}
