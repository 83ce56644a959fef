/*
 * Wraps the list of MobileTaskFieldInfoItem name and value pairs that together form a single row
 * under a MobileTaskFieldInfo.
 */
package com.bradatro.oa.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of sub fields.
 */
public class MobileTaskFieldInfoFields implements Serializable {
	private ArrayList<MobileTaskFieldInfoItem> infoItem;

	public ArrayList<MobileTaskFieldInfoItem> getInfoItem() {
		return infoItem;
	}

	public void setInfoItem(ArrayList<MobileTaskFieldInfoItem> infoItem) {
		this.infoItem = infoItem;
	}
}
