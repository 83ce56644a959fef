/*
 * TO BE WRITTEN: customer-service, customer and inter-company chats (issue 18: 6, 7).
 */
package com.bradatro.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Chats implements Records.Job {

	private final Store store;
	private final Records records;

	Chats(Store store, Records records) {
		this.store = store;
		this.records = records;
	}

	public JsonElement call(Store.User me, String component, String method, JsonObject params) {
		return null;
	}
}
