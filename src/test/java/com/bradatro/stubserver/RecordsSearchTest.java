/*
 * Exercises the generic Records store directly, with no client. It adds two samples as 10001 and
 * reads them back through findSamples, using the argument shapes the lazy lists send.
 */
package com.bradatro.stubserver;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;

import org.junit.Test;

/**
 * The generic record store's lists as the clients' lazy lists ask for them: the name, search and
 * query they always send, empty at first, and a part of a name typed into the search box.
 */
public class RecordsSearchTest {

	@Test
	public void emptySearchIsNoFilterAndANameIsFoundByAPart() throws Exception {
		Records records = Store.load("stubs/server/seed.json").records;
		records.call("10001", "acme.company", "addSample", "{\"name\":\"Harbour Stationers\",\"grade\":\"A\"}");
		records.call("10001", "acme.company", "addSample", "{\"name\":\"Dock Paper Co.\",\"grade\":\"B\"}");
		// Empty name, search and query filter nothing, and start 0 with limit 7 leaves both
		// records.
		assertEquals(2, find(records, "{\"name\":\"\",\"search\":\"\",\"query\":\"\",\"start\":\"0\",\"limit\":\"7\"}").size());
		// "Harb" is part of only one of the two names.
		JsonArray found = find(records, "{\"name\":\"Harb\",\"search\":\"Harb\",\"query\":\"Harb\"}");
		assertEquals(1, found.size());
		assertEquals("Harbour Stationers", found.get(0).getAsJsonObject().get("name").getAsString());
		assertEquals(0, find(records, "{\"name\":\"Nowhere\"}").size());
		// other arguments still filter by their whole value
		assertEquals(1, find(records, "{\"name\":\"\",\"grade\":\"B\"}").size());
		// "Bx" is not the whole value "B", so grade matches nothing.
		assertEquals(0, find(records, "{\"grade\":\"Bx\"}").size());
	}

	private static JsonArray find(Records records, String args) {
		return records.call("10001", "acme.company", "findSamples", args).getAsJsonArray("messages");
	}
}
