/*
 * TO BE WRITTEN: daily and weekly reports, day plans, calendar and subordinates' items (issue 20: 1-3, 7).
 */
package com.bradatro.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Reports implements Records.Job {

	private final Store store;
	private final Records records;

	Reports(Store store, Records records) {
		this.store = store;
		this.records = records;
	}

	public JsonElement call(Store.User me, String component, String method, JsonObject params) {
		return null;
	}
}
