/*
 * Holder for one subordinate's IM number, user id, name, a size count and list of locations.
 */
package com.eltetec.services.location;

import com.bradatro.oa.model.MySubLocation;
import java.util.ArrayList;

/**
 * One subordinate's trace sessions of one day.
 */
public class TraceItem {
	private String imNumber;
	private String userId;
	private String userName;
	/**
	 * size is set on its own, and this class does not tie it to the length of the locations list.
	 */
	private int size;
	private ArrayList<MySubLocation> locations;

	public String getImNumber() {
		return imNumber;
	}

	public void setImNumber(String imNumber) {
		this.imNumber = imNumber;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public ArrayList<MySubLocation> getLocations() {
		return locations;
	}

	public void setLocations(ArrayList<MySubLocation> locations) {
		this.locations = locations;
	}
}
