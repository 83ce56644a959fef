/*
 * Serializable bean pairing a date with a list of plans; the date has only a setter, and the list
 * is stored and returned as given.
 */
package com.eltetec.functions.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class DayPlan implements Serializable {
	private Date date;
	private ArrayList<Plan> plans;

	public void setDate(Date date) {
		this.date = date;
	}

	public ArrayList<Plan> getPlans() {
		return plans;
	}

	public void setPlans(ArrayList<Plan> plans) {
		this.plans = plans;
	}
}
