/*
 * TO BE WRITTEN: tasks, approvals (BPM) and CT workflows (issue 20: 4-6).
 */
package com.bradatro.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Flows implements Records.Job {

	private final Store store;
	private final Records records;

	Flows(Store store, Records records) {
		this.store = store;
		this.records = records;
	}

	public JsonElement call(Store.User me, String component, String method, JsonObject params) {
		return null;
	}
}
