/*
 * Stand-in for the client's servers: the personal-contact groups' members and names (the new client's
 * PersonalContactListGroupActivity and its member and detail screens, and the sync of contacts,
 * groups and members that psnRefreshContact gives) and the company invites a
 * company admin's addUser sends to an existing personal account (system message action 2), which
 * processCompanyInvite answers; the user's company account (getAccountInfo); and what the new
 * client is told when a user joins or leaves a company or his card in it changes (notifications
 * 100, 101, 102).
 */
package com.bradatro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v3.Notification;

/**
 * Group members, group names and the contact sync are all built from the groups and contacts that
 * Records keeps in memory for the caller. Invites are kept on the user object, so nothing here
 * outlives the process. Accepting an invite joins the company at once, with no further check
 * beyond the pending invite and the user having no company, and the user's JSON is returned.
 */
class People implements Records.Job {

	private final Store store;
	private final Records records;

	People(Store store, Records records) {
		this.store = store;
		this.records = records;
	}

	public JsonElement call(Store.User me, String component, String method, JsonObject params) {
		if ("processCompanyInvite".equals(method)) {
			return processCompanyInvite(me, params);
		}
		if ("getAccountInfo".equals(method)) {
			// the web site the new client's 我 tab shares and shows as the company's QR code
			Store.Company c = store.companyOf(me);
			if (c == null) {
				return Records.error("没有企业账号");
			}
			JsonObject account = new JsonObject();
			account.addProperty("id", c.id);
			account.addProperty("name", c.name);
			account.addProperty("shortName", c.shortName);
			account.addProperty("webSite", c.webSite == null ? "" : c.webSite);
			return account;
		}
		boolean add = "psnAddPersonalContactsToGroup".equals(method);
		if (add || "psnRemovePersonalContactsFromGroup".equals(method)) {
			JsonObject group = group(me, component, params.get("id"));
			if (group == null) {
				return Records.error("联系人组不存在");
			}
			JsonArray members = group.has("members") ? group.getAsJsonArray("members") : new JsonArray();
			for (JsonElement m : list(params, "members")) {
				JsonElement there = find(members, m.getAsString());
				if (add && there == null) {
					members.add(m);
				} else if (!add && there != null) {
					members.remove(there);
				}
			}
			group.add("members", members);
			return group;
		}
		if ("psnUpdatePersonalContactGroupName".equals(method)) {
			JsonObject group = group(me, component, params.get("id"));
			if (group == null) {
				return Records.error("联系人组不存在");
			}
			group.add("name", params.get("name"));
			return group;
		}
		if ("psnRefreshContact".equals(method)) {
			// the sync PersonalContactService.downloadAllPersonalContacts stores: groups, [group, contact] pairs, contacts
			JsonArray groups = new JsonArray();
			JsonArray members = new JsonArray();
			JsonElement all = records.call(me.id, component, "psnFindPersonalContactGroups", "{}").get("messages");
			for (JsonElement g : all != null && all.isJsonArray() ? all.getAsJsonArray() : new JsonArray()) {
				JsonObject group = new JsonObject();
				group.add("id", g.getAsJsonObject().get("id"));
				group.add("name", g.getAsJsonObject().get("name"));
				groups.add(group);
				for (JsonElement m : list(g.getAsJsonObject(), "members")) {
					JsonArray pair = new JsonArray();
					pair.add(group.get("id"));
					pair.add(m);
					members.add(pair);
				}
			}
			JsonObject refresh = new JsonObject();
			refresh.add("groups", groups);
			refresh.add("members", members);
			refresh.add("contacts", records.call(me.id, component, "psnGetPersonalContacts", "{}").get("messages"));
			return refresh;
		}
		if ("psnFindPersonalContactsByGroup".equals(method)) {
			JsonObject group = group(me, component, params.get("groupId"));
			if (group == null) {
				return Records.error("联系人组不存在");
			}
			// the user's own contacts, as the contact list gets them, that are members and match the search
			JsonElement all = records.call(me.id, component, "psnGetPersonalContacts", "{}").get("messages");
			String search = params.has("search") ? params.get("search").getAsString() : "";
			int start = params.has("start") ? params.get("start").getAsInt() : 0;
			int limit = params.has("limit") ? params.get("limit").getAsInt() : Integer.MAX_VALUE;
			JsonArray found = new JsonArray();
			int matching = 0;
			for (JsonElement c : all != null && all.isJsonArray() ? all.getAsJsonArray() : new JsonArray()) {
				JsonObject contact = c.getAsJsonObject();
				if (contact.has("id") && find(list(group, "members"), contact.get("id").getAsString()) != null
						&& (contact.has("name") ? contact.get("name").getAsString() : "").contains(search)
						&& matching++ >= start && found.size() < limit) {
					found.add(contact);
				}
			}
			return found;
		}
		return null;
	}

	/** The caller's group of this id (the record the generic store keeps), or null. */
	private JsonObject group(Store.User me, String component, JsonElement id) {
		if (id == null || !id.isJsonPrimitive()) {
			return null;
		}
		JsonObject query = new JsonObject();
		query.add("id", id);
		JsonElement found = records.call(me.id, component, "psnFindPersonalContactGroups", query.toString()).get("messages");
		return found != null && found.isJsonObject() ? found.getAsJsonObject() : null;
	}

	private static JsonArray list(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	private static JsonElement find(JsonArray ids, String id) {
		for (JsonElement e : ids) {
			if (e.isJsonPrimitive() && e.getAsString().equals(id)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * A company invites a personal account: system message action 2 from 10000 with the company's
	 * id (attribute 1), a comment (2) and its name (3), as both clients' invite screens read it.
	 */
	static void invite(Store store, Store.Company c, Store.User admin, Store.User who) {
		if (!who.invites.contains(c.id)) {
			who.invites.add(c.id);
		}
		Message m = new Message();
		m.setFrom(new PeerId("10000", ""));
		m.setTo(new PeerId(who.id, ""));
		m.setMessageType(Message.MSG_TYPE_SYSTEM);
		m.setArrivedTime(System.currentTimeMillis());
		m.setShortAttribute(100, 2);
		m.setStringAttribute(1, c.id);
		m.setStringAttribute(2, admin.name + " 邀请您加入 " + c.name);
		m.setStringAttribute(3, c.name);
		m.setMessageBody(admin.name + " 邀请您加入 " + c.name);
		store.im.push(who.id, m);
	}

	/** The invited user accepts (joins the company) or refuses; either way the invite is answered. */
	private JsonElement processCompanyInvite(Store.User me, JsonObject params) {
		String company = params.has("accountId") ? params.get("accountId").getAsString() : null;
		if (company == null || !me.invites.contains(company)) {
			return Records.error("没有该企业的邀请");
		}
		if (me.company != null) {
			return Records.error("已加入企业");
		}
		me.invites.remove(company);
		if (params.has("accept") && params.get("accept").getAsBoolean()) {
			me.company = company;
			System.out.println("[stub-server] " + me.id + " joins " + company);
			companyChanged(store, me, 100);
		}
		return store.userJson(me);
	}

	/**
	 * Tells of a change in a user's company as the new client's handlers read it: he joined (100,
	 * to him: the company, his functions, and the web apps and accounts as Command 100 gives them),
	 * he left (101, to him: the functions left him) or his card changed (102, to the company's users; those
	 * on the old client get it as type 0).
	 */
	static void companyChanged(Store store, Store.User u, int type) {
		try {
			PacketBuffer functions = new PacketBuffer();
			ImV4Server.functionsOf(store, u).encode(functions);
			Store.Company c = store.companyOf(u);
			for (Store.User to : type == 102 ? store.users.values() : java.util.Collections.singletonList(u)) {
				if (type == 102 && !c.id.equals(to.company)) {
					continue;
				}
				Notification n = store.im.notification(to.id, type);
				if (type == 102) {
					n.setByteArrayAttribute(1, ImV4Server.contactBytes(store, to, u));
					// the old client takes a colleague's changed card as type 0, which updates a known contact in place
					Notification card = store.im.notification(to.id, 0);
					card.setByteArrayAttribute(1, n.getByteArrayAttribute(1));
					store.im.v1.takes(to.id, card);
				} else if (type == 101) {
					n.setByteArrayAttribute(2, functions.toByteArray());
				} else {
					n.setStringAttribute(1, c.id);
					n.setStringAttribute(2, c.domain);
					n.setStringAttribute(3, u.id);
					n.setStringAttribute(4, u.name);
					n.setByteArrayAttribute(5, functions.toByteArray());
					n.setStringAttribute(6, c.name);
					Command parts = new Command();
					store.interEnt.webAppParts(u, parts);
					for (int i = 1; i < 6; i += 2) {
						n.setShortAttribute(100 + i, parts.getShortAttribute(i));
						n.setByteArrayAttribute(101 + i, parts.getByteArrayAttribute(i + 1));
					}
				}
				store.im.push(to.id, n);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
