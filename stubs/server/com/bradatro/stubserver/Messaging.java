/*
 * Stand-in for the client's servers: notices (a company's "notice.<domain>" chats, with who got and
 * who confirmed each), public accounts (from the seed, followed per user) and zones (personal and
 * group posts with their files, likes and comments), kept in memory. The server's own messages
 * go out through store.im: a notice message carries both clients' attributes (the old client
 * reads 10-15, the new one 200-202).
 */
package com.bradatro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class Messaging implements Records.Job {

	private final Store store;
	private final Records records;
	private final Map<String, Notice> notices = new ConcurrentHashMap<String, Notice>();
	/** user id -> the public accounts he follows */
	private final Map<String, Set<String>> follows = new ConcurrentHashMap<String, Set<String>>();
	/** the zone posts, oldest first, in the fields the client reads; their comments and likes oldest first */
	private final List<JsonObject> zones = new CopyOnWriteArrayList<JsonObject>();

	/** A notice: whom it went to, who got it and who confirmed it. */
	private static class Notice {
		String id;
		String domain;
		String title;
		String content;
		String groupName;
		String creator;
		long created = System.currentTimeMillis();
		boolean closed;
		final List<String> users = new ArrayList<String>();
		final Set<String> received = ConcurrentHashMap.newKeySet();
		final Set<String> confirmed = ConcurrentHashMap.newKeySet();
	}

	Messaging(Store store, Records records) {
		this.store = store;
		this.records = records;
	}

	public JsonElement call(Store.User me, String component, String method, JsonObject params) {
		if ("public-account".equals(component)) {
			return publicAccount(me, method, params);
		}
		if ("zone".equals(component)) {
			return zone(me, method, params);
		}
		Store.Company c = store.companyOf(me);
		return c != null && c.domain.equals(component) ? notice(me, c, method, params) : null;
	}

	// ---- notices

	private JsonElement notice(Store.User me, Store.Company c, String method, JsonObject params) {
		if ("createNotice".equals(method)) {
			Notice n = new Notice();
			n.id = store.newId();
			n.domain = c.domain;
			n.title = text(params, "title");
			n.content = text(params, "content");
			n.groupName = text(params, "groupName");
			n.creator = me.id;
			for (JsonElement u : params.has("users") ? params.getAsJsonArray("users") : new JsonArray()) {
				if (store.users.containsKey(u.getAsString()) && !me.id.equals(u.getAsString()) && !n.users.contains(u.getAsString())) {
					n.users.add(u.getAsString());
				}
			}
			if (n.title.length() == 0 || n.users.isEmpty()) {
				return Records.error("请填写通知标题并选择接收人");
			}
			notices.put(n.id, n);
			for (String u : n.users) {
				store.im.push(u, noticeMessage(n, new Message(), u, 10, n.title, me));
			}
			// the new client keeps its own notice from this message, the old one from the reply
			if (!"v1".equals(me.lastProtocol)) {
				store.im.push(me.id, noticeMessage(n, new Message(), me.id, 10, n.title, me));
			}
			return json(n);
		}
		if (!method.equals("getNotice") && !method.equals("markNoticeConfirmed") && !method.equals("resendNotice")
				&& !method.equals("closeNotice")) {
			return null;
		}
		Notice n = notices.get(text(params, "id"));
		if (n == null || !(n.creator.equals(me.id) || n.users.contains(me.id))) {
			return Records.error("通知不存在");
		}
		if ("markNoticeConfirmed".equals(method)) {
			if (!n.users.contains(me.id)) {
				return Records.error("只有通知的接收人能确认");
			}
			if (n.confirmed.add(me.id)) {
				store.im.push(n.creator, noticeMessage(n, new Message(), n.creator, 2, "已确认通知", me));
			}
		} else if ("resendNotice".equals(method) || "closeNotice".equals(method)) {
			if (!n.creator.equals(me.id)) {
				return Records.error("只有通知的发起人能这样做");
			}
			if (n.closed) {
				return Records.error("通知已关闭");
			}
			if ("resendNotice".equals(method)) {
				String to = text(params, "to");
				if (!n.users.contains(to)) {
					return Records.error("该用户不是通知的接收人");
				}
				store.im.push(to, noticeMessage(n, new Message(), to, 3, "请查看通知：" + n.title, me));
			} else {
				n.closed = true;
				for (String u : n.users) {
					store.im.push(u, noticeMessage(n, new Message(), u, 4, "通知已关闭", me));
				}
				// the old client records its own close
				if (!"v1".equals(me.lastProtocol)) {
					store.im.push(me.id, noticeMessage(n, new Message(), me.id, 4, "通知已关闭", me));
				}
			}
		}
		return json(n);
	}

	/**
	 * A message a user sends to a notice's chat (to the peer noticeId@notice.domain): a receipt
	 * (business type 1) is told to the creator once; what they write goes to everyone else on the
	 * notice while it is open. Confirmations, reminders and closing are the server's own (2, 3, 4, 10).
	 */
	void noticeChat(Store.User user, Message msg) {
		String component = msg.getTo().getComponentId();
		Notice n = component == null || !component.startsWith("notice.") ? null : notices.get(msg.getTo().getId());
		if (n == null || !(n.creator.equals(user.id) || n.users.contains(user.id))) {
			return;
		}
		int business = msg.getBusinessType();
		if (business == 1) {
			if (n.users.contains(user.id) && n.received.add(user.id)) {
				store.im.push(n.creator, noticeMessage(n, new Message(), n.creator, 1, "已经收到通知", user));
			}
		} else if (business != 2 && business != 3 && business != 4 && business != 10 && !n.closed) {
			List<String> people = new ArrayList<String>(n.users);
			people.add(n.creator);
			for (String p : people) {
				if (!p.equals(user.id)) {
					Message copy = msg.getCopy();
					copy.setId(msg.getId());
					store.im.push(p, noticeMessage(n, copy, p, business, msg.getMessageBody(), user));
				}
			}
		}
	}

	/** Fills m as a message of the notice to one of its people. */
	private Message noticeMessage(Notice n, Message m, String to, int business, String body, Store.User sender) {
		m.setFrom(new PeerId(n.id, "notice." + n.domain));
		m.setTo(new PeerId(to, ""));
		m.setMessageType(1);
		m.setBusinessType(business);
		m.setMessageBody(body);
		m.setArrivedTime(System.currentTimeMillis());
		m.setSender(sender.id);
		m.setSenderName(sender.name);
		boolean confirmed = to.equals(n.creator) || n.confirmed.contains(to);
		// the old client's: title, creator, time, confirmed, closed, group
		m.setStringAttribute(10, n.title);
		m.setStringAttribute(11, n.creator);
		m.setLongAttribute(12, n.created);
		m.setByteAttribute(13, confirmed ? 1 : 0);
		m.setByteAttribute(14, n.closed ? 1 : 0);
		m.setStringAttribute(15, n.groupName);
		// the new client's: the notice itself, and whether the server has the addressee's receipt and confirmation
		if (business == 10) {
			m.setStringAttribute(200, json(n).toString());
		}
		if (to.equals(n.creator) || n.received.contains(to)) {
			m.setByteAttribute(201, 1);
		}
		if (confirmed) {
			m.setByteAttribute(202, 1);
		}
		return m;
	}

	/** A notice as both clients' readers take it (JsonUtil.getNotice, JsonAnalysis.getNoticeChat). */
	private JsonObject json(Notice n) {
		JsonObject o = new JsonObject();
		o.addProperty("id", Long.parseLong(n.id));
		o.addProperty("title", n.title);
		o.addProperty("content", n.content);
		o.addProperty("createDate", time(n.created));
		o.addProperty("createUserId", n.creator);
		o.addProperty("createUserName", nameOf(n.creator));
		o.addProperty("state", n.closed ? "closed" : "Processing");
		o.addProperty("groupName", n.groupName);
		JsonArray users = new JsonArray();
		for (String u : n.users) {
			JsonObject user = new JsonObject();
			user.addProperty("userId", u);
			user.addProperty("name", nameOf(u));
			users.add(user);
		}
		o.add("users", users);
		return o;
	}

	// ---- public accounts

	private JsonElement publicAccount(Store.User me, String method, JsonObject params) {
		Set<String> mine = follows.get(me.id);
		if (mine == null) {
			follows.putIfAbsent(me.id, ConcurrentHashMap.<String>newKeySet());
			mine = follows.get(me.id);
		}
		if ("searchPublicAccounts".equals(method) || "getUserFocusPublicAccounts".equals(method)) {
			String keyword = text(params, "keyword").toLowerCase();
			JsonArray found = new JsonArray();
			for (JsonObject a : store.publicAccounts) {
				String id = a.get("id").getAsString();
				boolean matches = "searchPublicAccounts".equals(method)
						? (text(a, "name") + "\n" + text(a, "englishId") + "\n" + text(a, "intro")).toLowerCase().contains(keyword)
						: mine.contains(id);
				if (matches) {
					found.add(account(a, mine.contains(id)));
				}
			}
			return found;
		}
		if (!method.equals("getPublicAccountInfo") && !method.equals("addFocus") && !method.equals("cancelFocus")) {
			return null;
		}
		JsonObject a = null;
		for (JsonObject o : store.publicAccounts) {
			if (o.get("id").getAsString().equals(text(params, "publicAccountId"))) {
				a = o;
			}
		}
		if (a == null) {
			return Records.error("公众号不存在");
		}
		String id = a.get("id").getAsString();
		if ("getPublicAccountInfo".equals(method)) {
			JsonObject info = a.has("info") ? a.getAsJsonObject("info").deepCopy() : new JsonObject();
			info.addProperty("publicAccountId", id);
			return info;
		}
		if ("cancelFocus".equals(method)) {
			if (!mine.remove(id)) {
				return Records.error("没有关注该公众号");
			}
			return account(a, false);
		}
		mine.add(id);
		// what the account has sent reaches its new follower; the same ids each time, so following again repeats nothing
		JsonArray sent = a.has("messages") ? a.getAsJsonArray("messages") : new JsonArray();
		long now = System.currentTimeMillis();
		for (int i = 0; i < sent.size(); i++) {
			JsonObject s = sent.get(i).getAsJsonObject();
			Message m = new Message();
			m.setId(UUID.nameUUIDFromBytes((id + "/" + i + "/" + me.id).getBytes()));
			m.setFrom(new PeerId(id, "public-account"));
			m.setTo(new PeerId(me.id, ""));
			m.setMessageType(1);
			m.setBusinessType(s.has("essayList") ? 1 : 0);
			m.setMessageBody(text(s, "body"));
			m.setArrivedTime(now - sent.size() + i);
			m.setStringAttribute(101, text(a, "name"));
			if (s.has("essayList")) {
				JsonObject essays = new JsonObject();
				essays.add("essayList", s.get("essayList"));
				m.setStringAttribute(199, essays.toString());
			}
			store.im.push(me.id, m);
		}
		return account(a, true);
	}

	/** An account as JsonUtil.getAccount2JsonObject reads it, for one user. */
	private static JsonObject account(JsonObject a, boolean followed) {
		JsonObject o = a.deepCopy();
		o.remove("info");
		o.remove("messages");
		o.addProperty("hasFocus", followed);
		o.addProperty("canCancel", true);
		return o;
	}

	// ---- zones

	private JsonElement zone(Store.User me, String method, JsonObject params) {
		String groupId = text(params, "groupId");
		Store.Group g = store.groups.get(groupId);
		boolean ofGroup = method.equals("createGroupZone") || method.equals("loadGroupZones") || method.equals("loadGroupZonesByDay");
		if (ofGroup && (g == null || !g.members.contains(me.id))) {
			return Records.error("你不是该群的成员");
		}
		if ("createPsnZone".equals(method) || "createGroupZone".equals(method)) {
			boolean group = "createGroupZone".equals(method);
			JsonObject z = new JsonObject();
			z.addProperty("ID", Long.parseLong(store.newId()));
			z.addProperty("TO_TYPE", group ? "GROUP" : "PSN");
			z.addProperty("TO_ID", group ? groupId : me.id);
			z.addProperty("ZONE_TYPE", text(params, "zoneType"));
			z.addProperty("CONTENT", text(params, "content"));
			copy(params, "shareURL", z, "SHARE_URL");
			copy(params, "shareTitle", z, "SHARE_TITLE");
			copy(params, "shareDesc", z, "SHARE_DESC");
			copy(params, "address", z, "ADDRESS");
			copy(params, "lat", z, "LAT");
			copy(params, "lon", z, "LON");
			z.addProperty("CREATE_USER_ID", me.id);
			z.addProperty("CREATE_DATE", time(System.currentTimeMillis()));
			JsonArray files = new JsonArray();
			JsonArray fileIds = new JsonArray();
			for (JsonElement name : params.has("fileNames") ? params.getAsJsonArray("fileNames") : new JsonArray()) {
				JsonObject f = new JsonObject();
				f.addProperty("ID", Long.parseLong(store.newId()));
				f.add("FILE_NAME", name);
				f.addProperty("FILE_UPLOADED", false);
				files.add(f);
				fileIds.add(f.get("ID").getAsString());
			}
			z.addProperty("FILE_NUM", files.size());
			z.add("files", files);
			z.add("commentList", new JsonArray());
			zones.add(z);
			if (!group) {
				for (Store.User u : store.contactsOf(me)) {
					if (u != me) {
						zoneMessage(z, u.id, 1, me, null);
					}
				}
			}
			JsonObject made = new JsonObject();
			made.add("zoneId", z.get("ID"));
			made.add("zoneFileIds", fileIds);
			return made;
		}
		if ("loadZones".equals(method) || "loadGroupZones".equals(method)) {
			List<JsonObject> list = zonesFor(me, "loadZones".equals(method) ? null : groupId, null);
			int size = Math.max(1, number(params, "pageSize", 12));
			int page = Math.max(1, number(params, "pageNo", 1));
			JsonArray zoneList = new JsonArray();
			for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
				zoneList.add(view(list.get(i)));
			}
			JsonObject o = new JsonObject();
			o.addProperty("totalRow", list.size());
			o.addProperty("totalNo", (list.size() + size - 1) / size);
			o.addProperty("pageNo", page);
			o.add("zoneList", zoneList);
			return o;
		}
		if ("loadUserZonesByDay".equals(method) || "loadGroupZonesByDay".equals(method)) {
			List<JsonObject> list = zonesFor(me, "loadUserZonesByDay".equals(method) ? null : groupId,
					"loadUserZonesByDay".equals(method) ? text(params, "userId") : null);
			Map<String, JsonArray> days = new LinkedHashMap<String, JsonArray>();
			for (JsonObject z : list) {
				String day = z.get("CREATE_DATE").getAsString().substring(0, 10);
				if (!days.containsKey(day)) {
					days.put(day, new JsonArray());
				}
				days.get(day).add(view(z));
			}
			int size = Math.max(1, number(params, "daySize", 12));
			int page = Math.max(1, number(params, "pageNo", 1));
			JsonArray shown = new JsonArray();
			int i = 0;
			for (Map.Entry<String, JsonArray> d : days.entrySet()) {
				if (i >= (page - 1) * size && i < page * size) {
					JsonObject day = new JsonObject();
					day.addProperty("day", d.getKey());
					day.add("zoneList", d.getValue());
					shown.add(day);
				}
				i++;
			}
			JsonObject o = new JsonObject();
			o.addProperty("totalDays", days.size());
			o.addProperty("totalNo", (days.size() + size - 1) / size);
			o.addProperty("pageNo", page);
			o.add("days", shown);
			return o;
		}
		if ("updateZoneFileUploaded".equals(method)) {
			// the upload's own call, made when its file has reached the server
			for (JsonObject z : zones) {
				for (JsonElement f : z.getAsJsonArray("files")) {
					if (f.getAsJsonObject().get("ID").getAsString().equals(text(params, "id"))) {
						f.getAsJsonObject().addProperty("FILE_UPLOADED", true);
						f.getAsJsonObject().addProperty("FILE_ID", text(params, "fileId"));
						return f;
					}
				}
			}
			return Records.error("文件不存在");
		}
		if ("deleteComment".equals(method)) {
			for (JsonObject z : zones) {
				JsonArray comments = z.getAsJsonArray("commentList");
				for (JsonElement c : comments) {
					if (c.getAsJsonObject().get("ID").getAsString().equals(text(params, "commentId"))) {
						if (!me.id.equals(c.getAsJsonObject().get("CREATE_USER_ID").getAsString())) {
							return Records.error("只能删除自己的评论");
						}
						comments.remove(c);
						return c;
					}
				}
			}
			return Records.error("评论不存在");
		}
		if ("loadZonePhotoByUserId".equals(method)) {
			// a user's latest photos, as his card shows them (ContactDetailsActivity): their file ids
			JsonArray ids = new JsonArray();
			for (JsonObject z : zonesFor(me, null, text(params, "userId"))) {
				for (JsonElement f : z.getAsJsonArray("files")) {
					if (f.getAsJsonObject().has("FILE_ID") && ids.size() < number(params, "fileNum", 3)) {
						ids.add(f.getAsJsonObject().get("FILE_ID"));
					}
				}
			}
			return ids;
		}
		if (!method.equals("loadZoneById") && !method.equals("deleteZone") && !method.equals("addUp") && !method.equals("addComment")) {
			return null;
		}
		JsonObject z = null;
		for (JsonObject o : zonesFor(me, null, null)) {
			z = o.get("ID").getAsString().equals(text(params, "zoneId")) ? o : z;
		}
		for (Store.Group mine : store.groupsOf(me.id)) {
			for (JsonObject o : zonesFor(me, mine.id, null)) {
				z = o.get("ID").getAsString().equals(text(params, "zoneId")) ? o : z;
			}
		}
		if (z == null) {
			return Records.error("动态不存在");
		}
		String owner = z.get("CREATE_USER_ID").getAsString();
		if ("loadZoneById".equals(method)) {
			return view(z);
		}
		if ("deleteZone".equals(method)) {
			if (!me.id.equals(owner)) {
				return Records.error("只能删除自己的动态");
			}
			zones.remove(z);
			return z.get("ID");
		}
		JsonArray comments = z.getAsJsonArray("commentList");
		boolean up = "addUp".equals(method);
		for (JsonElement c : comments) {
			if (up && "UP".equals(text(c.getAsJsonObject(), "TYPE")) && me.id.equals(text(c.getAsJsonObject(), "CREATE_USER_ID"))) {
				return c.getAsJsonObject().get("ID");
			}
		}
		JsonObject c = new JsonObject();
		c.addProperty("TYPE", up ? "UP" : "COMMENT");
		c.addProperty("ID", Long.parseLong(store.newId()));
		c.add("ZONE_ID", z.get("ID"));
		c.addProperty("CONTENT", up ? "" : text(params, "content"));
		c.addProperty("CREATE_DATE", time(System.currentTimeMillis()));
		c.addProperty("CREATE_USER_ID", me.id);
		c.addProperty("CREATE_USER_NAME", me.name);
		String replyTo = text(params, "replyUserId");
		if (replyTo.length() > 0) {
			c.addProperty("REPLY_USER_ID", replyTo);
			c.addProperty("REPLY_USER_NAME", nameOf(replyTo));
		}
		comments.add(c);
		// the post's author hears of it, and the one answered
		if (!owner.equals(me.id)) {
			zoneMessage(z, owner, 2, me, c);
		}
		if (replyTo.length() > 0 && !replyTo.equals(me.id) && !replyTo.equals(owner)) {
			zoneMessage(z, replyTo, 2, me, c);
		}
		return c.get("ID");
	}

	/**
	 * The posts a user sees, newest first: those of a group he is in, or the personal ones of one
	 * user, or of everyone he sees.
	 */
	private List<JsonObject> zonesFor(Store.User me, String groupId, String userId) {
		List<String> visible = new ArrayList<String>();
		for (Store.User u : store.contactsOf(me)) {
			visible.add(u.id);
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject z : zones) {
			boolean match = groupId != null
					? "GROUP".equals(text(z, "TO_TYPE")) && groupId.equals(text(z, "TO_ID"))
					: "PSN".equals(text(z, "TO_TYPE")) && visible.contains(text(z, "CREATE_USER_ID"))
							&& (userId == null || userId.equals(text(z, "CREATE_USER_ID")));
			if (match) {
				list.add(0, z);
			}
		}
		return list;
	}

	/** A post as the client reads it: its comments and likes newest first (the client turns them round). */
	private static JsonObject view(JsonObject z) {
		JsonObject o = z.deepCopy();
		JsonArray reversed = new JsonArray();
		JsonArray comments = z.getAsJsonArray("commentList");
		for (int i = comments.size() - 1; i >= 0; i--) {
			reversed.add(comments.get(i));
		}
		o.add("commentList", reversed);
		return o;
	}

	/** A zone message (type 0 from zoneId@zone) as ZoneRecentChatType and ZoneService read it: a new post (1) or a reply (2). */
	private void zoneMessage(JsonObject z, String to, int business, Store.User from, JsonObject reply) {
		Message m = new Message();
		m.setFrom(new PeerId(z.get("ID").getAsString(), "zone"));
		m.setTo(new PeerId(to, ""));
		m.setMessageType(0);
		m.setBusinessType(business);
		m.setArrivedTime(System.currentTimeMillis());
		m.setMessageBody(reply == null ? from.name + " 发布了新动态" : from.name + ("UP".equals(text(reply, "TYPE")) ? " 赞了你" : "：" + text(reply, "CONTENT")));
		m.setStringAttribute(1, from.id);
		m.setStringAttribute(2, from.name);
		m.setStringAttribute(8, text(z, "CONTENT"));
		if (reply != null) {
			m.setStringAttribute(3, text(reply, "TYPE"));
			m.setStringAttribute(4, text(reply, "CONTENT"));
			m.setStringAttribute(7, text(reply, "CREATE_DATE"));
		}
		store.im.push(to, m);
	}

	// ---- helpers

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int number(JsonObject o, String key, int otherwise) {
		JsonElement e = o.get(key);
		return e == null || !e.isJsonPrimitive() ? otherwise : e.getAsInt();
	}

	private static void copy(JsonObject from, String key, JsonObject to, String as) {
		if (from.has(key)) {
			to.add(as, from.get(key));
		}
	}

	private String nameOf(String userId) {
		Store.User u = store.users.get(userId);
		return u == null ? userId : u.name;
	}

	private static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}
}
