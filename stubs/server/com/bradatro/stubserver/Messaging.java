/*
 * TO BE WRITTEN: notices, public accounts and zones (issue 18: 4, 5, 8).
 */
package com.bradatro.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Messaging implements Records.Job {

	private final Store store;
	private final Records records;

	Messaging(Store store, Records records) {
		this.store = store;
		this.records = records;
	}

	public JsonElement call(Store.User me, String component, String method, JsonObject params) {
		return null;
	}
}
