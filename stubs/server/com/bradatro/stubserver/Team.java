/*
 * TO BE WRITTEN: a leader's team: members, subordinates' signs and trace sessions (issue 21: 4, 5).
 */
package com.bradatro.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Team implements Records.Job {

	private final Store store;
	private final Records records;

	Team(Store store, Records records) {
		this.store = store;
		this.records = records;
	}

	public JsonElement call(Store.User me, String component, String method, JsonObject params) {
		return null;
	}
}
