/*
 * Bundles a day's calendar state: a type code with its display name, a state code with its display
 * name, a lateness text and the list of that day's MyCalendar items.
 */
package com.bradatro.oa.model;

import com.bradatro.oa.provider.MyCalendar;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * State of the day's work calendar and its items.
 */
public class MyDailycalendarStater implements Serializable {
	private String type;
	private String typeName;
	/**
	 * State and type each come as a code plus a readable name. The four are independent fields, so
	 * setting a code does not change its name.
	 */
	private String state;
	private String stateName;
	/**
	 * submissionLate is a string, not a boolean, so its value is passed on exactly as received.
	 */
	private String submissionLate;
	private ArrayList<MyCalendar> calendarList;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getSubmissionLate() {
		return submissionLate;
	}

	public void setSubmissionLate(String submissionLate) {
		this.submissionLate = submissionLate;
	}

	public ArrayList<MyCalendar> getCalendarList() {
		return calendarList;
	}

	public void setCalendarList(ArrayList<MyCalendar> calendarList) {
		this.calendarList = calendarList;
	}
}
