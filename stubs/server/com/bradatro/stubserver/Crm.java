/*
 * Stand-in for the client's CRM server: a company's customers with their contacts, the follow-ups
 * and follow-up plans on them, the base data their forms choose from, the sales management views
 * of a leader over the customers of the users under him, and the lecturers of the old client.
 * Dates go out as "yyyy-MM-dd HH:mm:ss", the form both clients' DateUtil.stringToDate parses.
 */
package com.bradatro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class Crm implements Records.Job {

	/**
	 * The base data of crmGetBaseData, the lists CrmBaseData.getContactData and the old
	 * JsonAnalysis.getContactData read; areas and industries are trees whose roots have parentId -1.
	 */
	static final JsonObject BASE_DATA = JsonParser.parseString("{"
			+ "\"customerLevel\":[{\"id\":1,\"name\":\"重要客户\"},{\"id\":2,\"name\":\"普通客户\"},{\"id\":3,\"name\":\"潜在客户\"}],"
			+ "\"customerStatus\":[{\"id\":1,\"name\":\"初次接触\"},{\"id\":2,\"name\":\"意向客户\"},{\"id\":3,\"name\":\"成交客户\"}],"
			+ "\"customerSource\":[{\"id\":1,\"name\":\"电话营销\"},{\"id\":2,\"name\":\"客户介绍\"},{\"id\":3,\"name\":\"展会\"}],"
			+ "\"companyScale\":[{\"id\":1,\"name\":\"50人以下\"},{\"id\":2,\"name\":\"50-200人\"},{\"id\":3,\"name\":\"200人以上\"}],"
			+ "\"customerSaleVolume\":[{\"id\":1,\"name\":\"100万以下\"},{\"id\":2,\"name\":\"100万-1000万\"},{\"id\":3,\"name\":\"1000万以上\"}],"
			+ "\"customerType\":[{\"id\":1,\"name\":\"企业客户\"},{\"id\":2,\"name\":\"个人客户\"}],"
			+ "\"customerOwnership\":[{\"id\":1,\"name\":\"国有企业\"},{\"id\":2,\"name\":\"民营企业\"},{\"id\":3,\"name\":\"外资企业\"}],"
			+ "\"contactMethod\":[{\"id\":1,\"name\":\"电话\"},{\"id\":2,\"name\":\"拜访\"},{\"id\":3,\"name\":\"邮件\"}],"
			+ "\"contactType\":[{\"id\":1,\"name\":\"客户\"},{\"id\":2,\"name\":\"合作伙伴\"}],"
			+ "\"area\":[{\"id\":1,\"name\":\"华东\",\"parentId\":-1},{\"id\":2,\"name\":\"上海\",\"parentId\":1},"
			+ "{\"id\":3,\"name\":\"华北\",\"parentId\":-1},{\"id\":4,\"name\":\"北京\",\"parentId\":3}],"
			+ "\"industry\":[{\"id\":1,\"name\":\"制造业\",\"parentId\":-1},{\"id\":2,\"name\":\"办公用品\",\"parentId\":1},"
			+ "{\"id\":3,\"name\":\"服务业\",\"parentId\":-1},{\"id\":4,\"name\":\"物流\",\"parentId\":3}]"
			+ "}").getAsJsonObject();

	private final Store store;
	/** company domain + "/" + customers, contacts, followups, plans or teachers -> the records */
	private final Map<String, List<JsonObject>> lists = new ConcurrentHashMap<String, List<JsonObject>>();

	Crm(Store store, Records records) {
		this.store = store;
	}

	public JsonElement call(Store.User me, String component, String method, JsonObject p) {
		Store.Company company = store.companyOf(me);
		if (method == null || company == null || !company.domain.equals(component)) {
			return null;
		}
		String d = component;
		if ("crmGetBaseData".equals(method)) {
			return BASE_DATA;
		}
		// customers
		if ("crmAddCustomer".equals(method)) {
			JsonObject c = p.deepCopy();
			c.remove("contact");
			created(me, c, "createDate");
			if (text(c, "sales").length() == 0) {
				c.addProperty("sales", me.id);
				c.addProperty("salesName", me.name);
			}
			list(d, "customers").add(c);
			// CustomerAddAActivity and the old ContactAddActivity send the customer's first contact in it
			if (p.has("contact") && p.get("contact").isJsonObject()) {
				JsonObject contact = p.getAsJsonObject("contact").deepCopy();
				contact.add("customerId", c.get("id"));
				addContact(me, d, contact);
			}
			return view(d, c);
		}
		if ("crmUpdateCustomer".equals(method) || "crmUpdateCustomerLocation".equals(method)) {
			JsonObject c = byId(d, "customers", text(p, "id"));
			if (c == null) {
				return Records.error("客户不存在");
			}
			for (Map.Entry<String, JsonElement> e : p.entrySet()) {
				if (!e.getKey().equals("id") && !e.getKey().equals("contact")) {
					c.add(e.getKey(), e.getValue());
				}
			}
			for (JsonObject contact : list(d, "contacts")) {
				if (text(contact, "customerId").equals(text(c, "id"))) {
					linkCustomer(d, contact);
				}
			}
			return view(d, c);
		}
		if ("crmGetCustomerInfo".equals(method)) {
			JsonObject c = byId(d, "customers", text(p, "id"));
			return c == null ? Records.error("客户不存在") : view(d, c);
		}
		if ("crmGetFollowupInfo".equals(method)) {
			// a follow-up of a subordinate's daily items (BusinessDailyPaperDetialShowActivity)
			JsonObject f = byId(d, "followups", text(p, "id"));
			return f == null ? Records.error("跟进记录不存在") : f;
		}
		if ("crmFindMyCustomer".equals(method)) {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject c : newestFirst(d, "customers")) {
				if ((me.id.equals(text(c, "sales")) || me.id.equals(text(c, "createUser"))) && named(c, p, "briefName", "name")) {
					found.add(view(d, c));
				}
			}
			return page(found, p);
		}
		if ("crmFindConfictCustomers".equals(method)) {
			// DialogCompareCustomer: the company's customers of the same name as the one being entered
			JsonArray found = new JsonArray();
			for (JsonObject c : newestFirst(d, "customers")) {
				if (!text(c, "id").equals(text(p, "id")) && (same(c, p, "briefName") || same(c, p, "name"))) {
					found.add(view(d, c));
				}
			}
			return found;
		}
		// contacts
		if ("crmAddContact".equals(method)) {
			return addContact(me, d, p.deepCopy());
		}
		if ("crmUpdateContact".equals(method)) {
			JsonObject contact = byId(d, "contacts", text(p, "id"));
			if (contact == null) {
				return Records.error("联系人不存在");
			}
			for (Map.Entry<String, JsonElement> e : p.entrySet()) {
				contact.add(e.getKey(), e.getValue());
			}
			linkCustomer(d, contact);
			return contact;
		}
		if ("searchUserContacts".equals(method) || "crmFindMyUnboundContact".equals(method)) {
			boolean unbound = "crmFindMyUnboundContact".equals(method);
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject contact : newestFirst(d, "contacts")) {
				JsonObject c = byId(d, "customers", text(contact, "customerId"));
				boolean mine = c == null ? me.id.equals(text(contact, "createUser"))
						: me.id.equals(text(c, "sales")) || me.id.equals(text(c, "createUser"));
				if (mine && (!unbound || c == null) && named(contact, p, "name")) {
					found.add(contact);
				}
			}
			return page(found, p);
		}
		if ("findCustomerContactByContactId".equals(method)) {
			// PlanActivity: the contacts of the customer the plan's contact belongs to
			JsonObject contact = byId(d, "contacts", text(p, "contactId"));
			JsonArray found = new JsonArray();
			for (JsonObject other : list(d, "contacts")) {
				if (other == contact || (contact != null && text(contact, "customerId").length() > 0
						&& text(contact, "customerId").equals(text(other, "customerId")))) {
					found.add(other);
				}
			}
			return found;
		}
		// follow-ups
		if ("crmAddFollowup".equals(method)) {
			return addFollowup(me, d, p);
		}
		if ("crmFindMyCustomerFollowup".equals(method) || "crmFindMyContactFollowup".equals(method) || "crmFindMyFollowup".equals(method)) {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject f : newestFirst(d, "followups")) {
				boolean in;
				if ("crmFindMyCustomerFollowup".equals(method)) {
					in = text(p, "customerId").equals(text(f, "customer"));
				} else if ("crmFindMyContactFollowup".equals(method)) {
					in = text(p, "contactId").equals(text(f, "contact"));
				} else {
					in = me.id.equals(text(f, "createUser"));
				}
				if (in) {
					found.add(f);
				}
			}
			return page(found, p);
		}
		// follow-up plans: items of the user's day plan of type 1, on a customer's contact
		if ("addFollowupPlanItem".equals(method)) {
			JsonObject plan = new JsonObject();
			created(me, plan, "createDate");
			plan.addProperty("work", true);
			plan.addProperty("type", 1);
			plan.addProperty("typeName", "跟进计划");
			plan.addProperty("state", "NORMAL");
			plan.addProperty("refId", text(p, "contactId"));
			JsonObject contact = byId(d, "contacts", text(p, "contactId"));
			if (contact != null && contact.has("customerId")) {
				plan.add("customerId", contact.get("customerId"));
			}
			planFields(plan, p);
			list(d, "plans").add(plan);
			return plan;
		}
		if ("findFollowupPlanItems".equals(method) || "findCustomerFollowupPlanItems".equals(method)) {
			boolean ofCustomer = "findCustomerFollowupPlanItems".equals(method);
			JsonArray found = new JsonArray();
			for (JsonObject plan : list(d, "plans")) {
				if (ofCustomer ? text(p, "customerId").equals(text(plan, "customerId")) : text(p, "contactId").equals(text(plan, "refId"))) {
					found.add(plan);
				}
			}
			return found;
		}
		JsonObject plan = method.matches("finishFollowupPlanItem|(cancel|delete|update)DailyPlanItem")
				? byId(d, "plans", text(p, "id")) : null;
		if (plan == null) {
			// others' day plan items, and calls not of this job
			if ("finishFollowupPlanItem".equals(method)) {
				return Records.error("计划不存在");
			}
			JsonElement sales = sales(me, d, method, p);
			return sales != null ? sales : lecturers(me, d, method, p);
		}
		if ("finishFollowupPlanItem".equals(method)) {
			// WorkPlanFollowAddActivity: the plan's follow-up comes with it
			JsonObject f = p.deepCopy();
			f.remove("id");
			addFollowup(me, d, f);
			plan.addProperty("state", "FINISHED");
		} else if ("cancelDailyPlanItem".equals(method)) {
			plan.addProperty("state", "CANCELED");
		} else if ("deleteDailyPlanItem".equals(method)) {
			list(d, "plans").remove(plan);
		} else {
			planFields(plan, p);
		}
		return plan;
	}

	/** A user's follow-up plans of a day, which his day plans list among their work plans. */
	List<JsonObject> followupPlans(Store.User me, String date) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		Store.Company company = store.companyOf(me);
		for (JsonObject plan : company == null ? found : list(company.domain, "plans")) {
			if (me.id.equals(text(plan, "createUser")) && date.equals(text(plan, "planDate"))) {
				found.add(plan);
			}
		}
		return found;
	}

	/** Sales management: a leader's view over the customers of the users under him; null for other calls. */
	private JsonElement sales(Store.User me, String d, String method, JsonObject p) {
		if ("crmFindSubordinateSales".equals(method)) {
			JsonArray found = new JsonArray();
			for (Store.User u : store.subordinatesOf(me)) {
				JsonObject o = new JsonObject();
				o.addProperty("id", u.id);
				o.addProperty("name", u.name);
				o.addProperty("orgName", store.departmentName(u));
				found.add(o);
			}
			return found;
		}
		if (method.startsWith("crmFindSubordinateCustomersBy") || "crmFindAllSubordinateCustomers".equals(method)) {
			Set<String> under = new HashSet<String>();
			for (Store.User u : store.subordinatesOf(me)) {
				under.add(u.id);
			}
			// CustomerFindActivity sends the picked values as a list under personIds, levels, status or types
			String[][] filters = { { "crmFindSubordinateCustomersBySales", "personIds", "sales" },
					{ "crmFindSubordinateCustomersByLevels", "levels", "level" },
					{ "crmFindSubordinateCustomersByStatus", "status", "status" },
					{ "crmFindSubordinateCustomersByTypes", "types", "type" } };
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject c : newestFirst(d, "customers")) {
				boolean in = under.contains(owner(c)) && named(c, p, "briefName", "name");
				for (String[] f : filters) {
					if (f[0].equals(method)) {
						in = in && p.has(f[1]) && p.get(f[1]).isJsonArray()
								&& p.getAsJsonArray(f[1]).contains(new JsonPrimitive(f[2].equals("sales") ? owner(c) : text(c, f[2])));
					}
				}
				if (in) {
					found.add(view(d, c));
				}
			}
			return page(found, p);
		}
		return null;
	}

	/** The old client's lecturers (LecturerActivity), whose list shows when each was entered; null for other calls. */
	private JsonElement lecturers(Store.User me, String d, String method, JsonObject p) {
		if ("crmAddTeacher".equals(method)) {
			JsonObject t = p.deepCopy();
			created(me, t, "createTime");
			t.addProperty("createPerson", me.name);
			list(d, "teachers").add(t);
			return t;
		}
		if ("crmUpdateTeacher".equals(method)) {
			JsonObject t = byId(d, "teachers", text(p, "id"));
			if (t == null) {
				return Records.error("讲师不存在");
			}
			for (Map.Entry<String, JsonElement> e : p.entrySet()) {
				t.add(e.getKey(), e.getValue());
			}
			return t;
		}
		if ("crmFindMyTeacher".equals(method)) {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject t : newestFirst(d, "teachers")) {
				if (me.id.equals(text(t, "createUser")) && named(t, p, "name")) {
					found.add(t);
				}
			}
			return page(found, p);
		}
		return null;
	}

	private JsonObject addContact(Store.User me, String d, JsonObject contact) {
		contact.remove("addPersonalContact");
		created(me, contact, "createDate");
		linkCustomer(d, contact);
		list(d, "contacts").add(contact);
		return contact;
	}

	private void linkCustomer(String d, JsonObject contact) {
		JsonObject c = byId(d, "customers", text(contact, "customerId"));
		if (c != null) {
			contact.add("customerId", c.get("id"));
			contact.addProperty("customerName", text(c, "briefName"));
		}
	}

	/** A follow-up on a contact (FollowUp.getJson), kept with the contact's customer, which it dates. */
	private JsonObject addFollowup(Store.User me, String d, JsonObject p) {
		JsonObject f = p.deepCopy();
		created(me, f, "createDate");
		if (!f.has("contact") && p.has("contactId")) {
			f.add("contact", p.get("contactId"));
		}
		JsonObject contact = byId(d, "contacts", text(f, "contact"));
		JsonObject c = contact == null ? byId(d, "customers", text(f, "customer")) : byId(d, "customers", text(contact, "customerId"));
		if (contact != null) {
			f.addProperty("contactName", text(contact, "name"));
		}
		if (c != null) {
			f.add("customer", c.get("id"));
			f.addProperty("customerName", text(c, "briefName"));
			for (String key : new String[] { "nextFollowupDate", "nextFollowupContent" }) {
				if (f.has(key)) {
					c.add(key, f.get(key));
				}
			}
			if (f.has("contactDate")) {
				c.add("lastContactDate", f.get("contactDate"));
			}
		}
		for (JsonElement m : BASE_DATA.getAsJsonArray("contactMethod")) {
			if (text(m.getAsJsonObject(), "id").equals(text(f, "contactMethod"))) {
				f.addProperty("contactMethodName", text(m.getAsJsonObject(), "name"));
			}
		}
		list(d, "followups").add(f);
		return f;
	}

	/** What CreateFollowupPlanActivity and UpdatePlanActivity send, in the fields getItemPlan reads. */
	static void planFields(JsonObject plan, JsonObject p) {
		for (String key : new String[] { "planDate", "subject", "remindTime" }) {
			if (p.has(key)) {
				plan.add(key, p.get(key));
			}
		}
		if (p.has("timeSpan")) {
			plan.addProperty("timeSpan", Integer.parseInt(text(p, "timeSpan")));
		}
		// the start time goes as "HH:mm" of the plan's day
		if (p.has("startTime")) {
			plan.addProperty("startTime", text(plan, "planDate") + " " + text(p, "startTime") + ":00");
		}
	}

	/** A customer as both clients read it: with its contacts, which the lists and details take from it. */
	private JsonObject view(String d, JsonObject c) {
		JsonObject v = c.deepCopy();
		JsonArray contacts = new JsonArray();
		for (JsonObject contact : list(d, "contacts")) {
			if (text(contact, "customerId").equals(text(c, "id"))) {
				contacts.add(contact);
			}
		}
		v.add("contacts", contacts);
		return v;
	}

	/** The user a customer belongs to: its sales person, else who entered it. */
	private static String owner(JsonObject c) {
		return text(c, "sales").length() > 0 ? text(c, "sales") : text(c, "createUser");
	}

	private void created(Store.User me, JsonObject r, String dateKey) {
		r.addProperty("id", Long.parseLong(store.newId()));
		r.addProperty("createUser", me.id);
		r.addProperty("createUserName", me.name);
		r.addProperty(dateKey, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	private List<JsonObject> list(String d, String kind) {
		List<JsonObject> list = lists.get(d + "/" + kind);
		if (list == null) {
			lists.putIfAbsent(d + "/" + kind, new CopyOnWriteArrayList<JsonObject>());
			list = lists.get(d + "/" + kind);
		}
		return list;
	}

	private List<JsonObject> newestFirst(String d, String kind) {
		List<JsonObject> list = new ArrayList<JsonObject>(list(d, kind));
		java.util.Collections.reverse(list);
		return list;
	}

	private JsonObject byId(String d, String kind, String id) {
		for (JsonObject r : list(d, kind)) {
			if (id.length() > 0 && id.equals(text(r, "id"))) {
				return r;
			}
		}
		return null;
	}

	/** Empty search text is no filter; a given one is part of one of the fields. */
	private static boolean named(JsonObject r, JsonObject p, String... fields) {
		for (String key : new String[] { "name", "search", "query" }) {
			String q = text(p, key).trim();
			boolean hit = q.length() == 0;
			for (String f : fields) {
				hit = hit || text(r, f).contains(q);
			}
			if (!hit) {
				return false;
			}
		}
		return true;
	}

	private static boolean same(JsonObject a, JsonObject b, String key) {
		return text(a, key).length() > 0 && text(a, key).equals(text(b, key));
	}

	/** The page the lazy lists ask for with start and limit (as strings); all without them. */
	private static JsonArray page(List<JsonObject> found, JsonObject p) {
		int start = text(p, "start").length() > 0 ? Integer.parseInt(text(p, "start")) : 0;
		int limit = text(p, "limit").length() > 0 ? Integer.parseInt(text(p, "limit")) : found.size();
		JsonArray page = new JsonArray();
		for (int i = start; i < found.size() && i < start + limit; i++) {
			page.add(found.get(i));
		}
		return page;
	}

	static String text(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}
}
