/*
 * Stand-in for the client's servers: what a leader sees of the team under him (the users of the
 * departments he leads and of those below them): its members, their outside signs and attendance
 * days, who of them wrote no daily report, day plan or weekly report, and the trace sessions of
 * the trace points Command 150 keeps (his own and the team's), and where each of the team was last.
 */
package com.bradatro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Team implements Records.Job {

	private static final Set<String> CALLS = new HashSet<String>(Arrays.asList("getSubordinateSigns", "getSubordinatePersonSigns",
			"getMyTeamMember", "findMyMember", "isDepartmentLeader", "getDailyAbsentUsers", "getDailyPlanAbsentUsers",
			"getWeekAbsentUsers", "getGeoTraceSessions", "getGeoTraceSessionsTeam", "getGeoTraceItems"));

	private final Store store;
	private final Records records;

	Team(Store store, Records records) {
		this.store = store;
		this.records = records;
	}

	public JsonElement call(Store.User me, String component, String method, JsonObject params) {
		if (!CALLS.contains(method)) {
			return null;
		}
		List<Store.User> team = store.subordinatesOf(me);
		Set<String> ids = new HashSet<String>();
		for (Store.User u : team) {
			ids.add(u.id);
		}
		if ("getSubordinateSigns".equals(method) || "getSubordinatePersonSigns".equals(method)) {
			return page(records.signs.of(ids, "getSubordinatePersonSigns".equals(method)), params);
		}
		if ("getMyTeamMember".equals(method) || "findMyMember".equals(method)) {
			// the new client searches by name or department name
			String query = params.has("query") ? params.get("query").getAsString() : "";
			JsonArray members = new JsonArray();
			for (Store.User u : team) {
				if (u.name.contains(query) || store.departmentName(u).contains(query)) {
					JsonObject m = new JsonObject();
					m.addProperty("id", u.id);
					m.addProperty("userId", u.id);
					m.addProperty("userLocalId", u.id);
					m.addProperty("userName", u.name);
					m.addProperty("name", u.name);
					m.addProperty("orgName", store.departmentName(u));
					members.add(m);
				}
			}
			return members;
		}
		if ("isDepartmentLeader".equals(method)) {
			// a department group names its department: does the caller lead it, or one above it?
			return new JsonPrimitive(leadsDepartment(me, params.has("id") ? params.get("id").getAsString() : null));
		}
		String date = params.has("date") ? params.get("date").getAsString() : "";
		if ("getDailyAbsentUsers".equals(method)) {
			return absentUsers(me, component, team, "getSubordinateDailyItems", "createDate", date);
		}
		if ("getDailyPlanAbsentUsers".equals(method)) {
			return absentUsers(me, component, team, "getSubordinateDailyPlanItems", "createDate", date);
		}
		if ("getWeekAbsentUsers".equals(method)) {
			return absentUsers(me, component, team, "getSubordinateWeekItems", "week", params.has("week") ? params.get("week").getAsString() : "");
		}
		if ("getGeoTraceItems".equals(method)) {
			// asked with nothing (the 下属位置 map): each team member's latest point of the last half
			// hour; asked for a session or a user (commands 151, 153), the store's points answer
			if (params.size() > 0) {
				return null;
			}
			String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 30 * 60 * 1000));
			Map<String, JsonObject> latest = new LinkedHashMap<String, JsonObject>();
			for (JsonElement e : records.call(me.id, component, "findGeoTraceItems", "{}").getAsJsonArray("messages")) {
				JsonObject p = e.getAsJsonObject();
				String time = p.get("traceTime").getAsString();
				JsonObject had = latest.get(p.get("imNumber").getAsString());
				if (ids.contains(p.get("imNumber").getAsString()) && time.compareTo(since) >= 0
						&& (had == null || time.compareTo(had.get("traceTime").getAsString()) >= 0)) {
					latest.put(p.get("imNumber").getAsString(), p);
				}
			}
			return page(new ArrayList<JsonObject>(latest.values()), params);
		}
		if ("getGeoTraceSessions".equals(method) || "getGeoTraceSessionsTeam".equals(method)) {
			// the caller's own and his team's, or those of the one user asked for among them
			ids.add(me.id);
			if (params.has("userId") && params.get("userId").getAsString().length() > 0) {
				ids.retainAll(Collections.singleton(params.get("userId").getAsString()));
			}
			List<JsonObject> sessions = sessions(me, component, ids);
			return page("getGeoTraceSessions".equals(method) ? sessions : byDay(sessions), params);
		}
		return null;
	}

	/** Whether the user leads this department or one it belongs under. */
	private boolean leadsDepartment(Store.User me, String department) {
		Store.Company c = store.companyOf(me);
		for (int guard = 0; c != null && department != null && guard < c.departments.size(); guard++) {
			Store.Department found = null;
			for (Store.Department d : c.departments) {
				if (d.id.equals(department)) {
					found = d;
				}
			}
			if (found == null) {
				return false;
			}
			if (me.id.equals(found.leader)) {
				return true;
			}
			department = found.parentId;
		}
		return false;
	}

	/**
	 * The team members with no row on that day (or week) in the leader's list of the team's items,
	 * the list the leader's screen counts the absent from.
	 */
	private JsonArray absentUsers(Store.User me, String component, List<Store.User> team, String itemsCall, String key, String value) {
		JsonObject all = new JsonObject();
		all.addProperty("start", "0");
		all.addProperty("limit", String.valueOf(Integer.MAX_VALUE));
		JsonObject reply = records.call(me.id, component, itemsCall, all.toString());
		Set<String> wrote = new HashSet<String>();
		if (reply.get("success").getAsBoolean() && reply.get("messages").isJsonArray()) {
			for (JsonElement e : reply.getAsJsonArray("messages")) {
				JsonObject row = e.getAsJsonObject();
				if (row.has(key) && row.get(key).getAsString().startsWith(value)) {
					for (String who : new String[] {"userGlobalId", "userId"}) {
						if (row.has(who)) {
							wrote.add(row.get(who).getAsString());
						}
					}
				}
			}
		}
		JsonArray absent = new JsonArray();
		for (Store.User u : team) {
			if (!wrote.contains(u.id)) {
				JsonObject a = new JsonObject();
				a.addProperty("userName", u.name);
				a.addProperty("userGlobalId", u.id);
				a.addProperty("orgName", store.departmentName(u));
				absent.add(a);
			}
		}
		return absent;
	}

	/** The trace sessions of these users, from the points Command 150 keeps, latest start first. */
	private List<JsonObject> sessions(Store.User me, String component, Set<String> users) {
		Map<String, JsonObject> sessions = new LinkedHashMap<String, JsonObject>();
		JsonObject points = records.call(me.id, component, "findGeoTraceItems", "{}");
		for (JsonElement e : points.getAsJsonArray("messages")) {
			JsonObject p = e.getAsJsonObject();
			String user = p.get("imNumber").getAsString();
			if (!users.contains(user)) {
				continue;
			}
			String time = p.get("traceTime").getAsString();
			JsonObject s = sessions.get(user + " " + p.get("sessionId").getAsString());
			if (s == null) {
				s = new JsonObject();
				s.addProperty("id", p.get("sessionId").getAsString());
				s.addProperty("imNumber", user);
				s.addProperty("userName", p.get("userName").getAsString());
				s.addProperty("traceStartTime", time);
				s.addProperty("traceEndTime", time);
				sessions.put(user + " " + p.get("sessionId").getAsString(), s);
			}
			if (time.compareTo(s.get("traceStartTime").getAsString()) < 0) {
				s.addProperty("traceStartTime", time);
			}
			if (time.compareTo(s.get("traceEndTime").getAsString()) > 0) {
				s.addProperty("traceEndTime", time);
			}
		}
		List<JsonObject> list = new ArrayList<JsonObject>(sessions.values());
		Collections.sort(list, (a, b) -> b.get("traceStartTime").getAsString().compareTo(a.get("traceStartTime").getAsString()));
		return list;
	}

	/** Sessions by the day they start, and within a day by user: {date, groups: [{imNumber, userId, userName, size, item}]}. */
	private static List<JsonObject> byDay(List<JsonObject> sessions) {
		Map<String, Map<String, JsonObject>> days = new LinkedHashMap<String, Map<String, JsonObject>>();
		for (JsonObject s : sessions) {
			String day = s.get("traceStartTime").getAsString().substring(0, 10);
			if (!days.containsKey(day)) {
				days.put(day, new LinkedHashMap<String, JsonObject>());
			}
			JsonObject group = days.get(day).get(s.get("imNumber").getAsString());
			if (group == null) {
				group = new JsonObject();
				group.addProperty("imNumber", s.get("imNumber").getAsString());
				group.addProperty("userId", s.get("imNumber").getAsString());
				group.addProperty("userName", s.get("userName").getAsString());
				group.add("item", new JsonArray());
				days.get(day).put(s.get("imNumber").getAsString(), group);
			}
			group.getAsJsonArray("item").add(s);
			group.addProperty("size", group.getAsJsonArray("item").size());
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map.Entry<String, Map<String, JsonObject>> d : days.entrySet()) {
			JsonObject day = new JsonObject();
			day.addProperty("date", d.getKey());
			JsonArray groups = new JsonArray();
			for (JsonObject g : d.getValue().values()) {
				groups.add(g);
			}
			day.add("groups", groups);
			list.add(day);
		}
		return list;
	}

	/** The page the list screens ask for with "start" and "limit" (all when they give none). */
	private static JsonArray page(List<JsonObject> list, JsonObject params) {
		int start = params.has("start") ? params.get("start").getAsInt() : 0;
		int limit = params.has("limit") ? params.get("limit").getAsInt() : list.size();
		JsonArray page = new JsonArray();
		for (int i = start; i < list.size() && i < start + limit; i++) {
			page.add(list.get(i));
		}
		return page;
	}
}
