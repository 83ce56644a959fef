/*
 * Holder pairing a date with the list of trace items for that date; both fields are set and read
 * as given.
 */
package com.eltetec.services.location;

import java.util.ArrayList;
import java.util.Date;

/**
 * The subordinates' traces of one day.
 */
public class TraceDateItem {
	private Date date;
	private ArrayList<TraceItem> traceItems;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public ArrayList<TraceItem> getTraceItems() {
		return traceItems;
	}

	public void setTraceItems(ArrayList<TraceItem> traceItems) {
		this.traceItems = traceItems;
	}
}
