/*
 * Stand-in for the client's servers: the business calls (Command 255, method name plus JSON
 * arguments) of both generations, kept as records per kind in memory. add/create calls store
 * what they send, update/finish/cancel/... calls change the record they name, delete calls remove
 * it, and get/find/query/load/search calls return the records of their kind.
 */
package com.bradatro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Any method whose name, once ext. and a psn, crm or bpm prefix are removed, starts with one of
 * the verbs in CALL is accepted for any kind. The kind comes from the name alone, so a kind not
 * seen before starts as an empty list rather than being rejected. Add stores whatever fields are
 * sent, adding only an id, createUser and createTime. Records live only in memory: personal ones
 * under a per-user key, others shared under the component. Ids for every kind come from one
 * counter that starts at 1.
 */
public class Records {

	private static final Pattern CALL = Pattern.compile(
			"^(add|log|create|start|submit|upload|update|set|finish|cancel|close|mark|reschedule|resend|do|stop|process"
					+ "|delete|remove|get|find|query|load|search|is|refresh)(.*)$");
	private static final Pattern NOISE = Pattern.compile(
			"(WithComments|ByCurrentDate|ByPerson|ById|ByUserId|ByGroupId|ByGroup|BySourceExtend|BySource|ByDay|DayCount|Offline|WithoutPhoto|Items?|Info|s)$");

	private final Store store;
	private final Map<String, List<JsonObject>> kinds = new ConcurrentHashMap<String, List<JsonObject>>();
	private final AtomicLong nextId = new AtomicLong(1);
	/** the sign records, kept on their own */
	public final Signs signs;
	/** each job's own calls, where the generic store does not fit, tried in turn before it */
	private final List<Job> jobs = new ArrayList<Job>();
	/** notices, public accounts and zones; the IM servers hand it the messages users write in a notice's chat */
	final Messaging messaging;
	/** the chats the server keeps itself, which the IM servers relay to */
	final Chats chats;
	/** tasks, approvals and workflows, whose chats the IM servers relay to */
	final Flows flows;
	/** the CRM, whose follow-up plans the day plans list */
	final Crm crm;

	/** A job's own calls: the reply's messages, an error object, or null for a call that is not the job's. */
	interface Job {
		JsonElement call(Store.User me, String component, String method, JsonObject params);
	}

	public Records(Store store) {
		this.store = store;
		this.signs = new Signs(store);
		jobs.add(chats = new Chats(store, this));
		jobs.add(messaging = new Messaging(store, this));
		jobs.add(new People(store, this));
		jobs.add(crm = new Crm(store, this));
		jobs.add(new Reports(store, this));
		jobs.add(flows = new Flows(store, this));
		jobs.add(new Team(store, this));
	}

	/** The kind of record a method works on: addDailyPlanItem and findDailyPlanItemsWithComments give DailyPlan. */
	static String kind(String rest) {
		String k = rest.startsWith("My") ? rest.substring(2) : rest;
		String before;
		do {
			before = k;
			Matcher m = NOISE.matcher(k);
			if (m.find() && m.start() > 0) {
				k = k.substring(0, m.start());
			}
		} while (!k.equals(before));
		return k;
	}

	/**
	 * Runs one call for a user and returns the reply JSON, {"success":true,"messages":...}, or
	 * {"success":false,"errors":...}.
	 */
	public JsonObject call(String user, String component, String method, String args) {
		JsonObject reply = new JsonObject();
		Store.User me = store.users.get(user);
		Store.Company company = me == null ? null : store.companyOf(me);
		if (company != null && company.domain.equals(component)) {
			JsonElement result = companyCall(me, company, method, args);
			if (result != null && result.isJsonObject() && result.getAsJsonObject().has("errors")) {
				return result.getAsJsonObject();
			}
			if (result != null) {
				reply.addProperty("success", true);
				reply.add("messages", result);
				return reply;
			}
		}
		JsonElement signed = me == null ? null : signs.call(me, method, args);
		if (signed != null) {
			if (signed.isJsonObject() && signed.getAsJsonObject().has("errors")) {
				return signed.getAsJsonObject();
			}
			reply.addProperty("success", true);
			reply.add("messages", signed);
			return reply;
		}
		JsonObject params = params(args);
		for (int i = 0; me != null && i < jobs.size(); i++) {
			JsonElement own = jobs.get(i).call(me, component, method, params);
			if (own != null) {
				if (own.isJsonObject() && own.getAsJsonObject().has("errors")) {
					return own.getAsJsonObject();
				}
				reply.addProperty("success", true);
				reply.add("messages", own);
				return reply;
			}
		}
		// one signature per user, kept under the user's id; loadSignatureByUserId gives its text
		if ("updateSignature".equals(method)) {
			JsonObject p = JsonParser.parseString(args).getAsJsonObject();
			p.addProperty("id", user);
			return call(user, component, "submitSignature", p.toString());
		}
		if ("loadSignatureByUserId".equals(method)) {
			JsonArray found = call(user, component, "loadSignature", args).getAsJsonArray("messages");
			reply.addProperty("success", true);
			reply.addProperty("messages", found.size() == 0 ? "" : found.get(found.size() - 1).getAsJsonObject().get("signature").getAsString());
			return reply;
		}
		// the 人脉 pages ask for a contact's follow-ups, which addFollowup keeps under their "contact"
		if ("findContactFollowups".equals(method)) {
			JsonObject p = params(args);
			p.add("contact", p.remove("contactId"));
			return call(user, component, "findFollowups", p.toString());
		}
		// and cancel, change and delete its plans by the day plans' calls, which Reports leaves when it holds no such plan
		if ("personal".equals(component) && method != null && method.matches("(cancel|delete|update)DailyPlanItem")) {
			return call(user, component, method.replace("DailyPlanItem", "FollowupPlanItem"), args);
		}
		// a memo's file sent (RecordTimeFileUploadJobExecutor): the caller's memo file entry of that id is uploaded, with its fileId
		if ("setFreeTipsFileUploaded".equals(method)) {
			JsonObject p = params(args);
			for (JsonObject r : kinds.getOrDefault("personal/" + user + "/FreeTip", new ArrayList<JsonObject>())) {
				for (JsonElement f : r.has("files") ? r.getAsJsonArray("files") : new JsonArray()) {
					if (f.getAsJsonObject().get("id").getAsString().equals(p.get("id").getAsString())) {
						f.getAsJsonObject().addProperty("fileUploaded", true);
						f.getAsJsonObject().add("fileId", p.get("fileId"));
						reply.addProperty("success", true);
						reply.add("messages", r);
						return reply;
					}
				}
			}
			return error("no such record");
		}
		String name = method == null ? "" : method.startsWith("ext.") ? method.substring(4) : method;
		// ext.approve (web pages, chat actions) names the call after "ext.";
		// psnAddPersonalContact, crmFindMyCustomer: the module prefix goes, the verb follows
		if (name.matches("^(psn|crm|bpm)[A-Z].*")) {
			name = Character.toLowerCase(name.charAt(3)) + name.substring(4);
		}
		Matcher m = CALL.matcher(name);
		if (!m.matches()) {
			reply.addProperty("success", false);
			reply.addProperty("errors", "unknown method " + method);
			return reply;
		}
		String verb = m.group(1);
		// what "personal" keeps is the caller's own; a company's records are shared by its users
		String kind = component + ("personal".equals(component) ? "/" + user : "") + "/" + kind(m.group(2));
		List<JsonObject> list = kinds.get(kind);
		if (list == null) {
			kinds.putIfAbsent(kind, new CopyOnWriteArrayList<JsonObject>());
			list = kinds.get(kind);
		}
		JsonElement result;
		if (verb.equals("add") || verb.equals("log") || verb.equals("create") || verb.equals("start") || verb.equals("upload")
				|| (verb.equals("submit") && find(list, params) == null)) {
			JsonObject record = params.deepCopy();
			JsonElement given = record.get("id");
			if (given == null || !given.isJsonPrimitive() || given.getAsString().length() == 0 || given.getAsString().equals("0")) {
				record.addProperty("id", nextId.getAndIncrement());
			}
			record.addProperty("createUser", user);
			// as both clients' readers parse it (DateUtil.stringToDate)
			record.addProperty("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
			// a follow-up plan starts unfinished, the state its rows read, its start time of its day and its createDate (as Crm keeps the company's)
			if (kind.endsWith("/FollowupPlan")) {
				record.addProperty("state", "NORMAL");
				record.add("createDate", record.get("createTime"));
				Crm.planFields(record, params);
			}
			// each file it holds gets its id, which the readers keep a file by (the new client's JsonUtil.getItemRecord)
			for (JsonElement f : record.has("files") && record.get("files").isJsonArray() ? record.getAsJsonArray("files") : new JsonArray()) {
				if (f.isJsonObject() && !f.getAsJsonObject().has("id")) {
					f.getAsJsonObject().addProperty("id", nextId.getAndIncrement());
				}
			}
			list.add(record);
			result = record;
		} else if (verb.equals("delete") || verb.equals("remove")) {
			JsonObject record = find(list, params);
			if (record == null) {
				return error("no such record");
			}
			list.remove(record);
			result = record;
		} else if (verb.equals("get") || verb.equals("find") || verb.equals("query") || verb.equals("load")
				|| verb.equals("search") || verb.equals("is") || verb.equals("refresh")) {
			// only "id" names one record here; other ...Id arguments filter the list
			JsonObject record = params.has("id") ? find(list, params) : null;
			if (record != null) {
				result = record;
			} else {
				JsonArray array = new JsonArray();
				for (JsonObject r : list) {
					if (matches(r, params)) {
						array.add(r);
					}
				}
				result = array;
			}
		} else {
			// update, set, finish, cancel, close, mark, ...: change the record the call names
			JsonObject record = find(list, params);
			if (record == null) {
				return error("no such record");
			}
			for (Map.Entry<String, JsonElement> e : params.entrySet()) {
				record.add(e.getKey(), e.getValue());
			}
			if (!verb.equals("update") && !verb.equals("set")) {
				record.addProperty("status", verb);
			}
			if (kind.endsWith("/FollowupPlan")) {
				Crm.planFields(record, params);
				if (verb.equals("finish") || verb.equals("cancel")) {
					record.addProperty("state", verb.equals("finish") ? "FINISHED" : "CANCELED");
				}
				// the 人脉 page's 完成 sends the plan's follow-up, kept on its contact as Crm keeps the company's
				if (verb.equals("finish") && params.has("followupContent")) {
					JsonObject f = params.deepCopy();
					f.remove("id");
					f.add("contact", record.get("contactId"));
					call(user, component, "addFollowup", f.toString());
				}
			}
			record.addProperty("updateTime", System.currentTimeMillis());
			result = record;
		}
		reply.addProperty("success", true);
		reply.add("messages", result);
		return reply;
	}

	/**
	 * The organisation and its users, which the company's users see and its admin changes; null
	 * for calls that are not about them.
	 */
	private JsonElement companyCall(Store.User me, Store.Company c, String method, String args) {
		JsonObject params = args == null || args.trim().length() == 0 ? new JsonObject() : JsonParser.parseString(args).getAsJsonObject();
		if ("getOrgTree".equals(method)) {
			JsonArray orgs = new JsonArray();
			// the company itself is the root (parent -1) that the org screens start from; top departments hang under it
			JsonObject root = new JsonObject();
			root.addProperty("id", 0);
			root.addProperty("p", -1);
			root.addProperty("n", c.name);
			orgs.add(root);
			for (Store.Department d : c.departments) {
				JsonObject o = new JsonObject();
				o.addProperty("id", Long.parseLong(d.id));
				o.addProperty("p", d.parentId == null || d.parentId.length() == 0 ? 0 : Long.parseLong(d.parentId));
				o.addProperty("n", d.name);
				orgs.add(o);
			}
			JsonArray users = new JsonArray();
			for (Store.User u : store.users.values()) {
				if (c.id.equals(u.company)) {
					JsonObject o = new JsonObject();
					o.addProperty("u", u.id);
					o.addProperty("oid", u.department == null ? 0 : Long.parseLong(u.department));
					o.addProperty("name", u.name);
					o.addProperty("orgName", store.departmentName(u));
					users.add(o);
				}
			}
			JsonObject tree = new JsonObject();
			tree.add("orgs", orgs);
			tree.add("users", users);
			return tree;
		}
		if ("getAllUsers".equals(method)) {
			JsonArray users = new JsonArray();
			for (Store.User u : store.users.values()) {
				if (c.id.equals(u.company)) {
					users.add(companyUser(u));
				}
			}
			return users;
		}
		if ("getUserContacts".equals(method)) {
			// the old client's organisation sync (JsonAnalysis.GetSyncContact); the company is the root
			// (0, as in getOrgTree), which the users of no department belong to
			JsonArray depts = new JsonArray();
			JsonObject root = new JsonObject();
			root.addProperty("id", 0);
			root.addProperty("name", c.name);
			root.addProperty("parentId", -1);
			depts.add(root);
			for (Store.Department d : c.departments) {
				JsonObject o = new JsonObject();
				o.addProperty("id", Integer.parseInt(d.id));
				o.addProperty("name", d.name);
				o.addProperty("parentId", d.parentId == null || d.parentId.length() == 0 ? 0 : Integer.parseInt(d.parentId));
				depts.add(o);
			}
			JsonArray emps = new JsonArray();
			for (Store.User u : store.users.values()) {
				if (c.id.equals(u.company)) {
					JsonObject o = new JsonObject();
					o.addProperty("id", Integer.parseInt(u.id));
					o.addProperty("chnName", u.name);
					o.addProperty("engName", u.nickName == null ? "" : u.nickName);
					o.addProperty("empNum", u.loginId);
					o.addProperty("mobilePhoneNum", u.mobile);
					o.addProperty("email", u.email == null ? "" : u.email);
					// the old client shows 男/女 where the new one says Male/Female
					o.addProperty("sex", "Male".equals(u.sex) ? "男" : "Female".equals(u.sex) ? "女" : "");
					o.addProperty("deptId", u.department == null ? 0 : Integer.parseInt(u.department));
					emps.add(o);
				}
			}
			JsonObject sync = new JsonObject();
			sync.add("depts", depts);
			sync.add("emps", emps);
			return sync;
		}
		if ("addUser".equals(method)) {
			String mobile = params.has("mobile") ? params.get("mobile").getAsString() : null;
			Store.User known = store.findUser(mobile);
			if (known != null && known.company == null) {
				// an existing personal account is invited, and joins on accepting (People)
				People.invite(store, c, me, known);
				return companyUser(known);
			}
			if (mobile == null || known != null) {
				return error("该手机号已存在");
			}
			// an invited user verifies the mobile and sets a password on first login
			Store.User u = new Store.User();
			u.id = store.newId();
			u.loginId = mobile;
			u.mobile = mobile;
			u.name = params.get("name").getAsString();
			u.sex = params.has("sex") ? params.get("sex").getAsString() : null;
			u.password = params.has("password") ? params.get("password").getAsString() : null;
			u.company = c.id;
			u.state = "WAITING";
			u.mobileVerified = false;
			u.mustResetPassword = true;
			store.users.put(u.id, u);
			return companyUser(u);
		}
		if ("updateUser".equals(method) || "stopUser".equals(method) || "deleteUser".equals(method)) {
			Store.User u = store.users.get(params.get("id").getAsString());
			if (u == null || !c.id.equals(u.company)) {
				return error("用户不存在");
			}
			if ("updateUser".equals(method)) {
				if (params.has("name")) {
					u.name = params.get("name").getAsString();
				}
				if (params.has("sex")) {
					u.sex = params.get("sex").getAsString();
				}
				People.companyChanged(store, u, 102);
			} else if ("stopUser".equals(method)) {
				u.locked = !u.locked;
			} else {
				u.company = null;
				// the company's functions go with it
				u.functions.removeIf(f -> store.functions.containsKey(f) && store.functions.get(f).company);
				People.companyChanged(store, u, 101);
			}
			return companyUser(u);
		}
		return null;
	}

	private JsonObject companyUser(Store.User u) {
		JsonObject o = store.userJson(u);
		o.addProperty("sex", u.sex == null ? "Male" : u.sex);
		// the names both clients' 修改员工账户 show: the sex as their readers take it, and no job, which no call gives
		o.addProperty("sexName", u.sex == null || "Male".equals(u.sex) ? "男" : "女");
		o.addProperty("jobName", "");
		o.addProperty("valid", !u.locked);
		o.addProperty("organizationName", store.departmentName(u));
		o.addProperty("state", u.locked ? "STOPPED" : u.state);
		// the label both clients' user lists show beside a user who is not valid
		o.addProperty("stateName", u.locked ? "已停用" : "WAITING".equals(u.state) ? "待激活" : "正常");
		return o;
	}

	/** A call's arguments: its JSON object, or what else it sends as "value". */
	static JsonObject params(String args) {
		JsonObject params = new JsonObject();
		if (args != null && args.trim().length() > 0) {
			JsonElement e = JsonParser.parseString(args);
			if (e.isJsonObject()) {
				params = e.getAsJsonObject();
			} else {
				params.add("value", e);
			}
		}
		return params;
	}

	static JsonObject error(String text) {
		JsonObject reply = new JsonObject();
		reply.addProperty("success", false);
		reply.addProperty("errors", text);
		return reply;
	}

	/** The record whose id is given as "id" or as another "...Id"/"...id" argument. */
	private static JsonObject find(List<JsonObject> list, JsonObject params) {
		List<String> ids = new ArrayList<String>();
		for (Map.Entry<String, JsonElement> e : params.entrySet()) {
			if ((e.getKey().equals("id") || e.getKey().endsWith("Id")) && e.getValue().isJsonPrimitive()) {
				ids.add(e.getValue().getAsString());
			}
		}
		for (JsonObject r : list) {
			if (r.has("id") && ids.contains(r.get("id").getAsString())) {
				return r;
			}
		}
		return null;
	}

	/**
	 * A query argument that the record also holds must be equal (1 and "1" alike), a name or search text must be
	 * part of it, or of the record's text where it holds none (memos keep theirs as title and content); empty ones
	 * and others (dates, paging) are ignored.
	 */
	private static boolean matches(JsonObject record, JsonObject params) {
		for (Map.Entry<String, JsonElement> e : params.entrySet()) {
			JsonElement v = record.get(e.getKey());
			if (v == null && e.getKey().matches("name|search|query") && !record.has("name") && (record.has("title") || record.has("content"))) {
				v = new JsonPrimitive(Crm.text(record, "title") + "\n" + Crm.text(record, "content"));
			}
			if (v == null || !e.getValue().isJsonPrimitive() || e.getValue().getAsString().length() == 0) {
				continue;
			}
			if (e.getKey().matches("name|search|query") ? !(v.isJsonPrimitive() && v.getAsString().contains(e.getValue().getAsString()))
					: !(v.equals(e.getValue()) || v.isJsonPrimitive() && v.getAsString().equals(e.getValue().getAsString()))) {
				return false;
			}
		}
		return true;
	}
}
