/*
 * TO BE WRITTEN: personal-contact groups and company invites (issue 19: 4, 5).
 */
package com.bradatro.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class People implements Records.Job {

	private final Store store;
	private final Records records;

	People(Store store, Records records) {
		this.store = store;
		this.records = records;
	}

	public JsonElement call(Store.User me, String component, String method, JsonObject params) {
		return null;
	}
}
