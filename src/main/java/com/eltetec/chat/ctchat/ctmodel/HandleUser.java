/*
 * An id and name pair fixed at construction. getHandleUsers turns a JSON array into a list in
 * array order. Every element must be an object with id and name keys, or the JSONException passes
 * to the caller. An empty array gives an empty list.
 */
package com.eltetec.chat.ctchat.ctmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user who may handle the next step of a CT task.
 */
public class HandleUser implements Serializable {
	private String id;
	private String name;

	public HandleUser(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public static List<HandleUser> getHandleUsers(JSONArray array) throws JSONException {
		List<HandleUser> users = new ArrayList<HandleUser>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			users.add(new HandleUser(o.getString("id"), o.getString("name")));
		}
		return users;
	}
}
