/*
 * Stand-in for the client's servers: the sign records of both generations. A day's attendance
 * sign (personSignIn/personSignOut, its photos by updatePersonSignPhoto) is one record per user
 * and day with a signIn and a signOut part; an outside sign (signWithoutPhotoOffline, its photo by
 * finishSign) is one record per sign, whose photo Command 200 gives and the trace session it falls in 151 shows.
 */
package com.bradatro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Signs {

	private static final Pattern CALLS = Pattern.compile(
			"^(personSign(In|Out)|findMyPersonSign(ByCurrentDate)?|updatePersonSignPhoto|signWithoutPhotoOffline|finishSign)$");
	private static final Pattern PHOTO_TO = Pattern.compile("^person(SignIn|SignOut)-(\\d+)$");

	private final Store store;
	/** attendance: {id, userId, userGlobalId, userName, signDate, signIn, signOut} */
	private final List<JsonObject> days = new CopyOnWriteArrayList<JsonObject>();
	/** outside signs: {id, imNumber, userName, time, remark, x, y, photoId, photoUploaded} */
	private final List<JsonObject> outside = new CopyOnWriteArrayList<JsonObject>();

	public Signs(Store store) {
		this.store = store;
	}

	/** the server's clock, which dates the signs (set back a day to sign on the day before) */
	public Clock clock = Clock.systemDefaultZone();

	private String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(clock.millis()));
	}

	/** The reply of a sign call, an error object, or null for calls that are not about signs. */
	JsonElement call(Store.User me, String method, String args) {
		if (method == null || !CALLS.matcher(method).matches()) {
			return null;
		}
		JsonObject params = args == null || args.trim().length() == 0 ? new JsonObject() : JsonParser.parseString(args).getAsJsonObject();
		String today = now().substring(0, 10);
		if ("personSignIn".equals(method) || "personSignOut".equals(method)) {
			JsonObject day = day(me.id, today);
			if (day == null) {
				day = new JsonObject();
				day.addProperty("id", Long.parseLong(store.newId()));
				day.addProperty("userId", me.id);
				day.addProperty("userGlobalId", me.id);
				day.addProperty("userName", me.name);
				day.addProperty("signDate", today + " 00:00:00");
				days.add(day);
			}
			JsonObject side = new JsonObject();
			for (String key : new String[]{"x", "y", "place", "remark"}) {
				if (params.has(key)) {
					side.add(key, params.get(key));
				}
			}
			side.addProperty("signTime", now());
			day.add("personSignIn".equals(method) ? "signIn" : "signOut", side);
			return day;
		}
		if ("findMyPersonSignByCurrentDate".equals(method)) {
			JsonObject day = day(me.id, today);
			return day == null ? new JsonObject() : day;
		}
		if ("findMyPersonSign".equals(method)) {
			// newest first, a page of "limit" from "start"
			JsonArray mine = new JsonArray();
			for (int i = days.size() - 1; i >= 0; i--) {
				if (me.id.equals(days.get(i).get("userId").getAsString())) {
					mine.add(days.get(i));
				}
			}
			int start = params.has("start") ? params.get("start").getAsInt() : 0;
			int limit = params.has("limit") ? params.get("limit").getAsInt() : mine.size();
			JsonArray page = new JsonArray();
			for (int i = start; i < mine.size() && i < start + limit; i++) {
				page.add(mine.get(i));
			}
			return page;
		}
		if ("updatePersonSignPhoto".equals(method)) {
			JsonObject day = mine(days, "userId", me, params);
			JsonObject side = day == null ? null : day.getAsJsonObject(params.get("signIn").getAsBoolean() ? "signIn" : "signOut");
			if (side == null) {
				return Records.error("no such sign");
			}
			side.add("photoId", params.get("fileId"));
			return day;
		}
		if ("signWithoutPhotoOffline".equals(method)) {
			JsonObject sign = new JsonObject();
			sign.addProperty("id", Long.parseLong(store.newId()));
			sign.addProperty("imNumber", me.id);
			sign.addProperty("userName", me.name);
			sign.addProperty("time", params.has("time") ? params.get("time").getAsString() : now());
			sign.addProperty("remark", params.has("remark") ? params.get("remark").getAsString() : "");
			sign.add("x", params.get("x"));
			sign.add("y", params.get("y"));
			sign.addProperty("photoUploaded", false);
			outside.add(sign);
			return sign;
		}
		if ("finishSign".equals(method)) {
			JsonObject sign = mine(outside, "imNumber", me, params);
			if (sign == null) {
				return Records.error("no such sign");
			}
			sign.add("photoId", params.get("fileId"));
			sign.addProperty("photoUploaded", true);
			return sign;
		}
		return null;
	}

	/** The attendance days (by signDate) or the outside signs (by time) of these users, newest first. */
	List<JsonObject> of(Set<String> users, boolean attendance) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject r : attendance ? days : outside) {
			if (users.contains(r.get(attendance ? "userId" : "imNumber").getAsString())) {
				found.add(r);
			}
		}
		final String time = attendance ? "signDate" : "time";
		Collections.sort(found, (a, b) -> b.get(time).getAsString().compareTo(a.get(time).getAsString()));
		return found;
	}

	/** A user's attendance record of a day. */
	private JsonObject day(String user, String day) {
		for (JsonObject r : days) {
			if (user.equals(r.get("userId").getAsString()) && r.get("signDate").getAsString().startsWith(day)) {
				return r;
			}
		}
		return null;
	}

	/** The user's own record named by the "id" argument. */
	private static JsonObject mine(List<JsonObject> list, String userKey, Store.User me, JsonObject params) {
		for (JsonObject r : list) {
			if (params.has("id") && r.get("id").getAsString().equals(params.get("id").getAsString())
					&& me.id.equals(r.get(userKey).getAsString())) {
				return r;
			}
		}
		return null;
	}

	/**
	 * The photo of an outside sign (Command 200), for its signer or a workmate; null when there is
	 * no such sign, no photo yet, or the user may not see it.
	 */
	public byte[] photo(String user, Long signId, FileProxy files) {
		Store.User me = store.users.get(user);
		for (JsonObject s : outside) {
			if (me != null && signId != null && s.get("id").getAsLong() == signId && s.has("photoId")) {
				Store.User signer = store.users.get(s.get("imNumber").getAsString());
				if (signer == me || (me.company != null && signer != null && me.company.equals(signer.company))) {
					return files.bytes(UUID.fromString(s.get("photoId").getAsString()));
				}
			}
		}
		return null;
	}

	/** The outside signs their users made within the time of these trace points, one session's (Command 151, attribute 2). */
	public JsonArray alongTrace(JsonArray points) {
		Map<String, String[]> spans = new HashMap<String, String[]>();
		for (JsonElement p : points) {
			JsonObject point = p.getAsJsonObject();
			String time = point.get("traceTime").getAsString();
			String[] span = spans.get(point.get("imNumber").getAsString());
			if (span == null) {
				spans.put(point.get("imNumber").getAsString(), new String[]{time, time});
			} else if (time.compareTo(span[0]) < 0) {
				span[0] = time;
			} else if (time.compareTo(span[1]) > 0) {
				span[1] = time;
			}
		}
		JsonArray found = new JsonArray();
		for (JsonObject s : outside) {
			String[] span = spans.get(s.get("imNumber").getAsString());
			String time = s.get("time").getAsString();
			if (span != null && time.compareTo(span[0]) >= 0 && time.compareTo(span[1]) <= 0) {
				found.add(s);
			}
		}
		return found;
	}

	/**
	 * An attendance photo the old client sent as a file to "personSignIn-<sign id>" or
	 * "personSignOut-<sign id>": kept as that part's photo. Other receivers are left alone.
	 */
	public void photoSent(String user, String receiver, String fileId) {
		Matcher m = PHOTO_TO.matcher(receiver == null ? "" : receiver);
		Store.User me = store.users.get(user);
		if (m.matches() && me != null) {
			JsonObject args = new JsonObject();
			args.addProperty("id", m.group(2));
			args.addProperty("fileId", fileId);
			args.addProperty("signIn", m.group(1).equals("SignIn"));
			call(me, "updatePersonSignPhoto", args.toString());
		}
	}
}
