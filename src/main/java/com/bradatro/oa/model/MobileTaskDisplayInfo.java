/*
 * Bundles what a workflow task shows: its list of form fields and its list of approval records.
 * Each list is held by reference as given and is null until set.
 */
package com.bradatro.oa.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MobileTaskDisplayInfo implements Serializable {
	private ArrayList<MobileTaskFieldInfo> fields;
	private ArrayList<MobileTaskApproveInfo> handles;

	public ArrayList<MobileTaskFieldInfo> getFields() {
		return fields;
	}

	public void setFields(ArrayList<MobileTaskFieldInfo> fields) {
		this.fields = fields;
	}

	public ArrayList<MobileTaskApproveInfo> getHandles() {
		return handles;
	}

	public void setHandles(ArrayList<MobileTaskApproveInfo> handles) {
		this.handles = handles;
	}
}
