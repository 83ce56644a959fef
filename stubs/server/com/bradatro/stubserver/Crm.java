/*
 * TO BE WRITTEN: customers, their contacts, follow-ups and plans, base data, sales management (issue 19: 8-13).
 */
package com.bradatro.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Crm implements Records.Job {

	private final Store store;
	private final Records records;

	Crm(Store store, Records records) {
		this.store = store;
		this.records = records;
	}

	public JsonElement call(Store.User me, String component, String method, JsonObject params) {
		return null;
	}
}
