/*
 * Stand-in for the client's servers: the chats the server keeps itself. Customer service
 * ("cus-svc": customers write to the service desk accounts, a desk answers one customer), customer
 * chats ("cus-chat.<company id>") and inter-company chats ("inter-comp-chat.<own domain>") started
 * from a company's web page, with their first message, their header (getCustomChatInfo,
 * getCompChatInfo), their missing messages (Command 64/65) and their read-only view (Command
 * 100/101 to "cus-chat-view"); and the old client's createChatGroup, which makes a real group,
 * and its updateChatGroup and deleteChatGroup, which change it as the group commands do.
 */
package com.bradatro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v3.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class Chats implements Records.Job {

	static final String CUS_SVC = "cus-svc";
	static final String CUS_CHAT = "cus-chat.";
	static final String COMP_CHAT = "inter-comp-chat.";

	/** A customer chat (a company and a customer of it) or an inter-company chat (two companies). */
	static class Session {
		final String id = UUID.randomUUID().toString();
		/** CUS_CHAT or COMP_CHAT */
		String kind;
		/** the company whose page started it */
		Store.Company company;
		Store.User starter;
		String title;
		final UUID firstId = UUID.randomUUID();
		final long created = System.currentTimeMillis();
		final List<String> users = new CopyOnWriteArrayList<String>();
		final List<Message> messages = new CopyOnWriteArrayList<Message>();
	}

	private final Store store;
	private final Records records;
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

	Chats(Store store, Records records) {
		this.store = store;
		this.records = records;
	}

	public JsonElement call(Store.User me, String component, String method, JsonObject params) {
		String name = method == null ? "" : method.startsWith("ext.") ? method.substring(4) : method;
		if ("createChatGroup".equals(name)) {
			// the old client's company group (CreateGroupActivity): {name, remark, members: [im numbers]};
			// MultiChatActivity knows a company group by the "G" its id begins with
			Store.Group g = new Store.Group();
			g.id = "G" + store.newId();
			g.type = "E";
			g.name = params.get("name").getAsString();
			g.remark = params.has("remark") ? params.get("remark").getAsString() : "";
			g.admin = me.id;
			g.members.add(me.id);
			for (JsonElement m : params.has("members") ? params.getAsJsonArray("members") : new JsonArray()) {
				if (store.users.containsKey(m.getAsString()) && !g.members.contains(m.getAsString())) {
					g.members.add(m.getAsString());
				}
			}
			store.groups.put(g.id, g);
			try {
				store.im.announce(g);
			} catch (Exception e) {
				return Records.error(e.toString());
			}
			return named(g);
		}
		if ("updateChatGroup".equals(name) || "deleteChatGroup".equals(name)) {
			// its admin's members screen (GroupMemberActivity): the new name, or the whole member
			// list with some added or removed, {id, name, remark, members}; or the group deleted, {id}
			Store.Group g = params.has("id") ? store.groups.get(params.get("id").getAsString()) : null;
			if (g == null || !me.id.equals(g.admin)) {
				return Records.error("only the group's admin changes it");
			}
			if ("deleteChatGroup".equals(name)) {
				store.im.remove(g);
				return named(g);
			}
			List<String> members = new ArrayList<String>();
			for (JsonElement m : params.getAsJsonArray("members")) {
				members.add(m.getAsString());
			}
			try {
				for (String m : members) {
					if (store.users.containsKey(m) && !g.members.contains(m)) {
						store.im.addMember(g, m);
					}
				}
				for (String m : new ArrayList<String>(g.members)) {
					if (!members.contains(m) && !m.equals(g.admin)) {
						store.im.removeMember(g, m);
					}
				}
				String newName = params.get("name").getAsString();
				String remark = params.get("remark").getAsString();
				if (!newName.equals(g.name) || !remark.equals(g.remark)) {
					g.name = newName;
					g.remark = remark;
					store.im.renamed(g);
				}
			} catch (Exception e) {
				return Records.error(e.toString());
			}
			return named(g);
		}
		if ("startCustomChat".equals(name) || "startCompChat".equals(name)) {
			return start(me, component, name.equals("startCustomChat") ? CUS_CHAT : COMP_CHAT, params);
		}
		if ("findCustomChats".equals(name)) {
			// the customer chats of the page's company that the user sees, to open (read-only where not his)
			JsonArray list = new JsonArray();
			for (Session s : sessions.values()) {
				if (s.kind.equals(CUS_CHAT) && s.company.domain.equals(component) && sees(s, me)) {
					JsonObject c = new JsonObject();
					c.addProperty("id", s.id);
					c.addProperty("compId", component(s, me));
					c.addProperty("title", s.title + " (" + s.starter.name + ")");
					list.add(c);
				}
			}
			return list;
		}
		if ("getCustomChatInfo".equals(name) || "getCompChatInfo".equals(name)) {
			Session s = params.has("id") ? sessions.get(params.get("id").getAsString()) : null;
			if (s == null || !s.kind.equals(name.equals("getCustomChatInfo") ? CUS_CHAT : COMP_CHAT) || !sees(s, me)) {
				return Records.error("no such chat");
			}
			return info(s);
		}
		return null;
	}

	/**
	 * A chat started from the page of the company of component: a customer of it, or another
	 * company, with that company's users. Each gets its first message; the caller gets {id, compId}.
	 */
	private JsonElement start(Store.User me, String component, String kind, JsonObject params) {
		Store.Company company = store.companyByDomain(component);
		Store.Company mine = store.companyOf(me);
		if (company == null || company == mine || (kind.equals(COMP_CHAT) && mine == null)) {
			return Records.error(kind.equals(CUS_CHAT) ? "only a customer starts a customer chat" : "only another company starts a company chat");
		}
		Session s = new Session();
		s.kind = kind;
		s.company = company;
		s.starter = me;
		s.title = params.has("title") ? params.get("title").getAsString() : company.name;
		s.users.add(me.id);
		for (Store.User u : store.users.values()) {
			if (company.id.equals(u.company) && "NORMAL".equals(u.state)) {
				s.users.add(u.id);
			}
		}
		sessions.put(s.id, s);
		for (String u : s.users) {
			store.im.push(u, first(s, store.users.get(u)));
		}
		JsonObject started = new JsonObject();
		started.addProperty("id", s.id);
		started.addProperty("compId", component(s, me));
		return started;
	}

	/** The component a chat has for a user: the company's customer chats, or the user's own company's. */
	private String component(Session s, Store.User u) {
		if (s.kind.equals(CUS_CHAT)) {
			return CUS_CHAT + s.company.id;
		}
		Store.Company c = store.companyOf(u);
		return COMP_CHAT + (c == null ? "" : c.domain);
	}

	/** Who may see a chat: its company's users and the starter's company's. */
	private boolean sees(Session s, Store.User u) {
		return s.users.contains(u.id) || s.company.id.equals(u.company) || (u.company != null && u.company.equals(s.starter.company));
	}

	/** The header of a chat as CusChatInfo reads it. */
	private JsonObject info(Session s) {
		JsonArray fields = new JsonArray();
		fields.add(field(s.kind.equals(CUS_CHAT) ? "Supplier" : "Company", s.company.name));
		Store.Company theirs = store.companyOf(s.starter);
		fields.add(field(s.kind.equals(CUS_CHAT) ? "Customer" : "With", s.starter.name + (theirs == null ? "" : ", " + theirs.name)));
		JsonObject info = new JsonObject();
		info.add("actions", new JsonArray());
		info.add("displayFields", fields);
		return info;
	}

	/** A group as its old client's calls get it back. */
	private static JsonObject named(Store.Group g) {
		JsonObject made = new JsonObject();
		made.addProperty("id", g.id);
		made.addProperty("name", g.name);
		return made;
	}

	private static JsonObject field(String name, String value) {
		JsonObject f = new JsonObject();
		f.addProperty("name", name);
		f.addProperty("value", value);
		return f;
	}

	/**
	 * The first message (business type 10) as a user gets it: 200 title, 201 fields, 208 actions,
	 * 202/203 the other side (company or person), 209 whether the chat is closed (never here), and
	 * for a customer outside the company 205 = 1 with 206/207 the account and domain its calls are
	 * bound to.
	 */
	private Message first(Session s, Store.User u) {
		Message m = new Message();
		m.setId(s.firstId);
		m.setFrom(new PeerId(s.id, component(s, u)));
		m.setTo(new PeerId(u.id, ""));
		m.setMessageType(Message.MSG_TYPE_GROUP_CHAT);
		m.setBusinessType(10);
		m.setArrivedTime(s.created);
		m.setMessageBody(s.title);
		m.setSender(s.starter.id);
		m.setSenderName(s.starter.name);
		JsonObject info = info(s);
		m.setStringAttribute(200, s.title);
		m.setStringAttribute(201, info.get("displayFields").toString());
		m.setStringAttribute(208, info.get("actions").toString());
		boolean inside = s.company.id.equals(u.company);
		Store.Company other = inside ? store.companyOf(s.starter) : s.company;
		m.setStringAttribute(202, other == null ? s.starter.id : other.id);
		m.setStringAttribute(203, other == null ? s.starter.name : other.name);
		m.setByteAttribute(209, 0);
		if (s.kind.equals(CUS_CHAT)) {
			m.setByteAttribute(205, inside ? 0 : 1);
			m.setStringAttribute(206, s.company.id);
			m.setStringAttribute(207, s.company.domain);
		}
		return m;
	}

	/** A message of a chat as a user gets it: from the chat, in the user's component. */
	private Message copy(Session s, Message sent, Store.User u) {
		Message c = sent.getCopy();
		c.setId(sent.getId());
		c.setFrom(new PeerId(s.id, component(s, u)));
		return c;
	}

	/**
	 * Relays a message to a chat kept here: null when its addressee is not such a chat, else
	 * whether it reached anyone. The sender's id and name are already on it.
	 */
	Boolean relay(Store.User sender, Message msg) {
		String to = msg.getTo().getComponentId();
		List<String> addressees = new ArrayList<String>();
		if (CUS_SVC.equals(to)) {
			if (sender.serviceDesk) {
				// a desk answers one customer, who hears it from the service itself
				if (store.users.containsKey(msg.getTo().getId())) {
					addressees.add(msg.getTo().getId());
				}
				msg.setFrom(new PeerId("", CUS_SVC));
			} else {
				// a customer writes to the desks, who read who it is from 201-204
				for (Store.User u : store.users.values()) {
					if (u.serviceDesk) {
						addressees.add(u.id);
					}
				}
				Store.Company c = store.companyOf(sender);
				msg.setFrom(new PeerId(sender.id, CUS_SVC));
				msg.setStringAttribute(201, sender.name);
				msg.setStringAttribute(202, sender.mobile == null ? "" : sender.mobile);
				msg.setStringAttribute(203, c == null ? "" : c.id);
				msg.setStringAttribute(204, c == null ? "" : c.name);
			}
			for (String u : addressees) {
				store.routes.put(msg.getId(), new String[]{sender.id, u});
				Message c = msg.getCopy();
				c.setId(msg.getId());
				store.im.push(u, c);
			}
			return !addressees.isEmpty();
		}
		if (!to.startsWith(CUS_CHAT) && !to.startsWith(COMP_CHAT)) {
			return null;
		}
		Session s = sessions.get(msg.getTo().getId());
		if (s == null || !s.users.contains(sender.id)) {
			return false;
		}
		s.messages.add(msg);
		for (String u : s.users) {
			if (!u.equals(sender.id)) {
				store.routes.put(msg.getId(), new String[]{sender.id, u});
				store.im.push(u, copy(s, msg, store.users.get(u)));
			}
		}
		return true;
	}

	/** The messages of a chat that a user gets: its first message, then those of the others. */
	private List<Message> messagesFor(Session s, Store.User u) {
		List<Message> list = new ArrayList<Message>();
		list.add(first(s, u));
		for (Message m : s.messages) {
			if (!u.id.equals(m.getSender())) {
				list.add(copy(s, m, u));
			}
		}
		return list;
	}

	/**
	 * Command 64 (customer chats) or 65 (inter-company chats) to "task-support": the ids of the
	 * chat's messages (short 1, UUIDs in 2); asked again with those missing (3, 4), sends them.
	 * Returns an error text or null.
	 */
	String absent(Store.User me, Command cmd, Command reply) throws Exception {
		Session s = sessions.get(cmd.getStringAttribute(1));
		if (s == null || !s.users.contains(me.id)) {
			return "no such chat";
		}
		List<Message> all = messagesFor(s, me);
		if (cmd.getByteArrayAttribute(4) == null) {
			PacketBuffer ids = new PacketBuffer();
			for (Message m : all) {
				ids.writeUUID(m.getId());
			}
			reply.setShortAttribute(1, all.size());
			reply.setByteArrayAttribute(2, ids.toByteArray());
			return null;
		}
		PacketBuffer asked = new PacketBuffer(cmd.getByteArrayAttribute(4));
		List<UUID> missing = new ArrayList<UUID>();
		for (int i = 0; i < cmd.getShortAttribute(3); i++) {
			missing.add(asked.getUUID());
		}
		for (Message m : all) {
			if (missing.contains(m.getId())) {
				store.im.push(me.id, m);
			}
		}
		return null;
	}

	/**
	 * Command 100 to "cus-chat-view": byte 1 is 1 for a user who takes part in the customer chat,
	 * 0 for one who only sees it; Command 101: its messages from int 4 on, at most int 5 (short 1
	 * count, 2 the messages, byte 3 whether more follow). Returns an error text or null.
	 */
	String view(Store.User me, Command cmd, Command reply) throws Exception {
		Session s = sessions.get(cmd.getStringAttribute(2));
		if (s == null || !s.kind.equals(CUS_CHAT) || !sees(s, me)) {
			return "no such chat";
		}
		if (cmd.getCommandId() == 100) {
			reply.setByteAttribute(1, s.users.contains(me.id) ? 1 : 0);
			return null;
		}
		List<Message> all = new ArrayList<Message>();
		all.add(first(s, me));
		for (Message m : s.messages) {
			all.add(copy(s, m, me));
		}
		int from = Math.max(0, Math.min(all.size(), cmd.getIntAttribute(4)));
		int to = Math.min(all.size(), from + cmd.getIntAttribute(5));
		PacketBuffer page = new PacketBuffer();
		for (Message m : all.subList(from, to)) {
			page.writePrefixedBytes(m.toByteArray(4));
		}
		reply.setShortAttribute(1, to - from);
		reply.setByteArrayAttribute(2, page.toByteArray());
		reply.setByteAttribute(3, to < all.size() ? 1 : 0);
		return null;
	}
}
