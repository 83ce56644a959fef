/*
 * Stand-in for the client's servers: the work reports of both clients, kept in memory per user.
 * Daily report items and their comments, weekly report items and the submitted weekly reports,
 * day plans (work plans asked of the company, personal plans of "personal"; one user's plans are
 * the same whichever is asked), the old client's calendar days with their work items, and what a
 * leader reads of the users under him.
 */
package com.bradatro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

class Reports implements Records.Job {

	private final Store store;
	private final Records records;
	private final AtomicLong nextId = new AtomicLong(1000);
	/** daily report items: id, userId, date, item, createTime */
	final List<JsonObject> dailyItems = new CopyOnWriteArrayList<JsonObject>();
	/** comments on a day's report (DR), a day's plans (DP) or a week's report (WR) */
	final List<JsonObject> comments = new CopyOnWriteArrayList<JsonObject>();
	/** weekly report items: id, userId, week, subject, planFinishDate, finish, type Plan/Report, createTime */
	final List<JsonObject> weekItems = new CopyOnWriteArrayList<JsonObject>();
	/** the weekly reports, by userId + "/" + week: id, week, submit, selfScore, summary, submitTime */
	final Map<String, JsonObject> weekReports = new ConcurrentHashMap<String, JsonObject>();
	/** day plans: id, userId, work, planDate, subject, startTime, remindTime, timeSpan, state, type, createDate */
	final List<JsonObject> plans = new CopyOnWriteArrayList<JsonObject>();
	/** calendar days, by userId + "/" + date: state, stateName, type, typeName, submissionLate, reason, remark */
	final Map<String, JsonObject> calendarDays = new ConcurrentHashMap<String, JsonObject>();
	/** calendar work items: id, userId, date, subject, content, plannedTimeUsed, state, type, ... */
	final List<JsonObject> workItems = new CopyOnWriteArrayList<JsonObject>();

	Reports(Store store, Records records) {
		this.store = store;
		this.records = records;
	}

	public JsonElement call(Store.User me, String component, String method, JsonObject p) {
		Store.Company company = store.companyOf(me);
		boolean ent = company != null && company.domain.equals(component);
		boolean personal = "personal".equals(component);
		if (method == null || !(ent || personal)) {
			return null;
		}
		if (personal) {
			// the old client asks "personal" for the plans it writes to the company, and the reverse
			return method.endsWith("DailyPlanItem") || method.startsWith("findDailyPlanItems") ? plan(me, false, method, p) : null;
		}
		JsonElement r = daily(me, method, p);
		if (r == null) {
			r = weekly(me, method, p);
		}
		if (r == null) {
			r = plan(me, true, method, p);
		}
		if (r == null) {
			r = calendar(me, method, p);
		}
		if (r == null) {
			r = subordinates(me, method, p);
		}
		return r;
	}

	// ---- daily report -------------------------------------------------------------------------

	private JsonElement daily(Store.User me, String method, JsonObject p) {
		if ("addDailyWorkItem".equals(method)) {
			String item = str(p, "name");
			if (item == null || item.trim().length() == 0) {
				return Records.error("日事项不能为空");
			}
			String date = str(p, "createDate");
			JsonObject o = record(me);
			o.addProperty("date", date == null ? today() : date.substring(0, 10));
			o.addProperty("item", item);
			dailyItems.add(o);
			return o;
		}
		if ("updateDailyWorkItem".equals(method) || "deleteDailyWorkItem".equals(method)) {
			JsonObject o = own(dailyItems, me, p);
			if (o == null) {
				return Records.error("no such record");
			}
			if (method.startsWith("delete")) {
				dailyItems.remove(o);
			} else {
				String item = str(p, "name");
				if (item == null || item.trim().length() == 0) {
					return Records.error("日事项不能为空");
				}
				o.addProperty("item", item);
			}
			return o;
		}
		if ("getDailyWorkWithComments".equals(method)) {
			String date = dateOf(p);
			JsonObject day = new JsonObject();
			day.add("dailyWorks", itemsOf(dailyItems, me.id, "date", date));
			day.add("comments", commentsOf("DR", date, me.id));
			return day;
		}
		if ("getDailyWorkItems".equals(method)) {
			// the history: one entry a day, newest first, paged by day
			JsonArray days = new JsonArray();
			for (String date : page(datesOf(dailyItems, Collections.singletonList(me.id), "date"), p)) {
				days.add(dailyDay(me.id, date));
			}
			return days;
		}
		if ("getWeekDailyItems".equals(method)) {
			// WeeklyWorkShowActivity: the daily items of the week's days
			String user = str(p, "userId") == null ? me.id : str(p, "userId");
			JsonArray days = new JsonArray();
			for (String date : datesOf(dailyItems, Collections.singletonList(user), "date")) {
				if (week(date).equals(str(p, "week"))) {
					days.add(dailyDay(user, date));
				}
			}
			JsonObject o = new JsonObject();
			o.add("days", days);
			return o;
		}
		if ("addComment".equals(method)) {
			String text = str(p, "comment");
			Store.User owner = store.users.get(String.valueOf(str(p, "subjectOwnerId")));
			if (text == null || text.trim().length() == 0 || str(p, "refId") == null || owner == null) {
				return Records.error("评论不能为空");
			}
			String type = str(p, "type");
			JsonObject c = new JsonObject();
			c.addProperty("id", nextId.getAndIncrement());
			c.addProperty("refId", str(p, "refId"));
			c.addProperty("type", type);
			c.addProperty("typeName", "WR".equals(type) ? "周报" : "DP".equals(type) ? "日计划" : "日报");
			c.addProperty("comment", text);
			c.addProperty("createDate", now());
			c.addProperty("subjectOwnerId", owner.id);
			c.addProperty("subjectOwnerName", owner.name);
			c.addProperty("subjectOwnerGlobalId", owner.id);
			c.addProperty("userId", me.id);
			c.addProperty("userGlobalId", me.id);
			c.addProperty("userName", me.name);
			comments.add(c);
			return c;
		}
		if ("findComments".equals(method)) {
			JsonArray found = new JsonArray();
			for (JsonObject c : comments) {
				if (same(c, p, "refId") && same(c, p, "type") && same(c, p, "subjectOwnerId")) {
					found.add(c);
				}
			}
			return found;
		}
		return null;
	}

	private JsonObject dailyDay(String user, String date) {
		JsonObject day = new JsonObject();
		day.addProperty("date", date);
		day.add("items", itemsOf(dailyItems, user, "date", date));
		day.add("comments", commentsOf("DR", date, user));
		return day;
	}

	// ---- weekly report ------------------------------------------------------------------------

	private JsonElement weekly(Store.User me, String method, JsonObject p) {
		if ("addWeekItem".equals(method)) {
			String subject = str(p, "subject");
			String type = str(p, "type");
			if (subject == null || subject.trim().length() == 0 || !("Plan".equals(type) || "Report".equals(type))) {
				return Records.error("周事项不能为空");
			}
			String week = week(dateOf(p));
			if (weekReport(me.id, week, false) != null && weekReport(me.id, week, false).get("submit").getAsBoolean()) {
				return Records.error("本周周报已提交");
			}
			JsonObject o = record(me);
			o.addProperty("week", week);
			o.addProperty("subject", subject);
			o.addProperty("type", type);
			o.addProperty("finish", false);
			if (str(p, "planFinishDate") != null) {
				o.addProperty("planFinishDate", str(p, "planFinishDate"));
			}
			weekItems.add(o);
			weekReport(me.id, week, true);
			return o;
		}
		if ("deleteWeekItem".equals(method) || "setWeekItemFinished".equals(method)) {
			JsonObject o = own(weekItems, me, p);
			if (o == null) {
				return Records.error("no such record");
			}
			if (method.startsWith("delete")) {
				weekItems.remove(o);
			} else {
				o.addProperty("finish", "true".equals(str(p, "finished")));
			}
			return o;
		}
		if ("getWeekData".equals(method)) {
			return weekPaper(me, week(dateOf(p)));
		}
		if ("submitReport".equals(method)) {
			String week = str(p, "week");
			if (week == null || !week.matches("\\d{4}-\\d{1,2}")) {
				return Records.error("no such week");
			}
			JsonObject r = weekReport(me.id, week, true);
			r.addProperty("submit", true);
			r.addProperty("selfScore", Integer.parseInt(str(p, "selfScore") == null ? "0" : str(p, "selfScore")));
			r.addProperty("summary", str(p, "summary") == null ? "" : str(p, "summary"));
			r.addProperty("submitTime", now());
			return weekPaper(me, week);
		}
		if ("getMyWeekReportList".equals(method)) {
			List<String> weeks = new ArrayList<String>();
			for (JsonObject r : weekReports.values()) {
				if (me.id.equals(str(r, "userId"))) {
					weeks.add(str(r, "week"));
				}
			}
			sortWeeks(weeks);
			JsonArray list = new JsonArray();
			for (String week : page(weeks, p)) {
				list.add(weekPaper(me, week));
			}
			return list;
		}
		return null;
	}

	/** The weekly report of a user and week; made (unsubmitted) when make is set. */
	private JsonObject weekReport(String user, String week, boolean make) {
		JsonObject r = weekReports.get(user + "/" + week);
		if (r == null && make) {
			r = new JsonObject();
			r.addProperty("id", nextId.getAndIncrement());
			r.addProperty("userId", user);
			r.addProperty("week", week);
			r.addProperty("submit", false);
			weekReports.putIfAbsent(user + "/" + week, r);
			r = weekReports.get(user + "/" + week);
		}
		return r;
	}

	/** A week's report as the clients read it (getItemWeeklyPaper): its items and comments. */
	private JsonObject weekPaper(Store.User user, String week) {
		JsonObject r = weekReport(user.id, week, false);
		JsonObject o = r == null ? new JsonObject() : r.deepCopy();
		o.addProperty("week", week);
		if (!o.has("submit")) {
			o.addProperty("submit", false);
		}
		o.addProperty("userId", user.id);
		o.addProperty("userGlobalId", user.id);
		o.addProperty("userName", user.name);
		o.add("items", itemsOf(weekItems, user.id, "week", week));
		o.add("comments", commentsOf("WR", week, user.id));
		return o;
	}

	// ---- day plans ----------------------------------------------------------------------------

	private JsonElement plan(Store.User me, boolean work, String method, JsonObject p) {
		if ("addDailyPlanItem".equals(method)) {
			String subject = str(p, "subject");
			String date = str(p, "planDate");
			if (subject == null || subject.trim().length() == 0 || date == null) {
				return Records.error("计划标题不能为空");
			}
			JsonObject o = record(me);
			o.addProperty("work", work);
			o.addProperty("type", 0);
			o.addProperty("state", "NORMAL");
			o.addProperty("createDate", o.get("createTime").getAsString());
			setPlan(o, p);
			plans.add(o);
			return o;
		}
		if ("updateDailyPlanItem".equals(method) || "finishDailyPlanItem".equals(method) || "cancelDailyPlanItem".equals(method)
				|| "deleteDailyPlanItem".equals(method) || "rescheduleDailyPlanItem".equals(method)) {
			JsonObject o = own(plans, me, p);
			if (o == null) {
				// not a day plan of this user's (a follow-up plan, say): the call is not this job's
				return null;
			}
			if (method.startsWith("delete")) {
				plans.remove(o);
			} else if (method.startsWith("finish")) {
				o.addProperty("state", "FINISHED");
			} else if (method.startsWith("cancel")) {
				o.addProperty("state", "CANCELED");
			} else {
				if (str(p, "subject") != null && str(p, "subject").trim().length() == 0) {
					return Records.error("计划标题不能为空");
				}
				setPlan(o, p);
			}
			return o;
		}
		if ("findDailyPlanItemsWithComments".equals(method)) {
			String date = dateOf(p);
			JsonObject day = new JsonObject();
			JsonArray workPlans = new JsonArray();
			JsonArray personalPlans = new JsonArray();
			for (JsonObject o : plans) {
				if (me.id.equals(str(o, "userId")) && date.equals(str(o, "planDate"))) {
					(o.get("work").getAsBoolean() ? workPlans : personalPlans).add(o);
				}
			}
			for (JsonObject o : records.crm.followupPlans(me, date)) {
				workPlans.add(o);
			}
			day.add("workItems", workPlans);
			day.add("personalItems", personalPlans);
			day.add("comments", commentsOf("DP", date, me.id));
			return day;
		}
		if ("findDailyPlanItemsDayCount".equals(method)) {
			// PlanListActivity: the days up to "date" (the day before the oldest shown), newest first;
			// includeWork "true" only work plans, "false" only personal ones, none both
			String before = str(p, "date");
			String include = str(p, "includeWork");
			TreeSet<String> dates = new TreeSet<String>(Collections.reverseOrder());
			for (JsonObject o : plans) {
				if (me.id.equals(str(o, "userId")) && (before == null || str(o, "planDate").compareTo(before) <= 0)
						&& (include == null || include.equals(o.get("work").getAsString()))) {
					dates.add(str(o, "planDate"));
				}
			}
			int limit = p.has("limit") ? Integer.parseInt(str(p, "limit")) : 20;
			JsonArray days = new JsonArray();
			for (String date : dates) {
				if (days.size() == limit) {
					break;
				}
				JsonObject day = new JsonObject();
				day.addProperty("date", date);
				JsonArray items = new JsonArray();
				for (JsonObject o : plans) {
					if (me.id.equals(str(o, "userId")) && date.equals(str(o, "planDate"))
							&& (include == null || include.equals(o.get("work").getAsString()))) {
						items.add(o);
					}
				}
				day.add("items", items);
				day.add("comments", commentsOf("DP", date, me.id));
				days.add(day);
			}
			return days;
		}
		return null;
	}

	/** The plan fields a create or update sends; a start time "HH:mm" is on the plan's day. */
	private static void setPlan(JsonObject o, JsonObject p) {
		for (String key : new String[] {"planDate", "subject", "remindTime"}) {
			if (str(p, key) != null) {
				o.addProperty(key, str(p, key));
			}
		}
		if (str(p, "timeSpan") != null) {
			o.addProperty("timeSpan", Integer.parseInt(str(p, "timeSpan")));
		}
		String start = str(p, "startTime");
		if (start != null) {
			o.addProperty("startTime", start.length() == 5 ? str(o, "planDate") + " " + start + ":00" : start);
		}
	}

	// ---- the old client's calendar ------------------------------------------------------------

	private static final String[][] STATES = {{"Planned", "计划中"}, {"InProgress", "执行中"}, {"SelfScored", "已自评"},
			{"Finished", "已完成"}};
	/** the types of a day and of its work items (WorkItemType) */
	private static final String[][] TYPES = {{"Normal", "工作计划"}, {"Replenish", "补充日志"}, {"Planned", "已计划"},
			{"Unplanned", "非计划"}};

	private static String name(String[][] names, String value) {
		for (String[] n : names) {
			if (n[0].equals(value)) {
				return n[1];
			}
		}
		return value;
	}

	private JsonElement calendar(Store.User me, String method, JsonObject p) {
		if ("getDailyPlan".equals(method)) {
			return calendarDay(me.id, dateOf(p));
		}
		if ("testSubmitLate".equals(method)) {
			// a day's plan handed in after the day is late
			return new JsonPrimitive(dateOf(p).compareTo(today()) < 0);
		}
		if ("addWorkItem".equals(method) || "addWorkItemFull".equals(method)) {
			String date = dateOf(p);
			boolean supply = method.endsWith("Full");
			String subject = str(p, "subject");
			if (!supply && (subject == null || subject.trim().length() == 0)) {
				return Records.error("标题不能为空");
			}
			JsonObject day = day(me.id, date, supply ? "Replenish" : "Normal");
			if ("Finished".equals(str(day, "state"))) {
				return Records.error("当日行事历已完成");
			}
			JsonObject o = record(me);
			o.addProperty("date", date);
			o.addProperty("subject", subject == null ? str(p, "content") : subject);
			if (str(p, "content") != null) {
				o.addProperty("content", str(p, "content"));
			}
			if (supply) {
				// a supplied day's work is reported as done: its time used, progress and score
				o.addProperty("type", "Unplanned");
				o.addProperty("state", "SelfScored");
				o.addProperty("actualTimeUsed", num(p, "actualHour") * 60 + num(p, "actualMinute"));
				o.addProperty("progress", p.has("progress") ? num(p, "progress") : 100);
				if (p.has("score")) {
					o.addProperty("score", num(p, "score"));
				}
				if (str(p, "remark") != null) {
					o.addProperty("remark", str(p, "remark"));
				}
				if (str(p, "toDate") != null) {
					o.addProperty("rescheduleDate", str(p, "toDate"));
				}
			} else {
				o.addProperty("plannedTimeUsed", num(p, "hour") * 60 + num(p, "minute"));
				o.addProperty("progress", 0);
				// once the day's plan is handed in, more work is unplanned and under way at once
				boolean planned = "Planned".equals(str(day, "state"));
				o.addProperty("type", planned ? "Planned" : "Unplanned");
				o.addProperty("state", planned ? "Planned" : "InProgress");
			}
			named(o);
			workItems.add(o);
			JsonObject r = new JsonObject();
			r.add("workItem", o);
			r.add("plan", day);
			return r;
		}
		if ("updateWorkItem".equals(method) || "updateWorkItemFull".equals(method) || "finishWorkItem".equals(method)
				|| "removeWorkItem".equals(method)) {
			JsonObject o = own(workItems, me, p);
			if (o == null) {
				return Records.error("no such record");
			}
			if (method.startsWith("remove")) {
				workItems.remove(o);
				return o;
			}
			if (str(p, "subject") != null) {
				if (str(p, "subject").trim().length() == 0) {
					return Records.error("标题不能为空");
				}
				o.addProperty("subject", str(p, "subject"));
			}
			if (str(p, "content") != null) {
				o.addProperty("content", str(p, "content"));
			}
			if ("updateWorkItem".equals(method)) {
				o.addProperty("plannedTimeUsed", num(p, "hour") * 60 + num(p, "minute"));
			} else {
				// self evaluation (or a log's correction): time used, progress, score, remark
				if (p.has("hour")) {
					o.addProperty("actualTimeUsed", num(p, "hour") * 60 + num(p, "minute"));
				}
				for (String key : new String[] {"progress", "score"}) {
					if (p.has(key)) {
						o.addProperty(key, num(p, key));
					}
				}
				if (str(p, "remark") != null) {
					o.addProperty("remark", str(p, "remark"));
				}
				if (p.has("markCancel")) {
					o.addProperty("markCancel", "true".equals(str(p, "markCancel")));
				}
				if (str(p, "toDate") != null) {
					o.addProperty("rescheduleDate", str(p, "toDate"));
				}
				o.addProperty("state", "SelfScored");
			}
			// a changed day moves the item to that day
			String to = str(p, "replanDate");
			if (to != null && !to.equals(str(o, "date"))) {
				day(me.id, to, str(calendarDays.get(me.id + "/" + str(o, "date")), "type"));
				o.addProperty("date", to);
			}
			named(o);
			return o;
		}
		if ("submitDailyPlan".equals(method) || "submitWorkDailyPlan".equals(method)) {
			String date = dateOf(p);
			JsonObject day = calendarDays.get(me.id + "/" + date);
			if (day == null) {
				return Records.error("当日没有行事历");
			}
			boolean plan = "submitDailyPlan".equals(method);
			if (plan) {
				day.addProperty("state", "InProgress");
				day.addProperty("submissionLate", String.valueOf(str(p, "reason") != null));
			} else {
				for (JsonObject o : workItems) {
					if (me.id.equals(str(o, "userId")) && date.equals(str(o, "date")) && !"SelfScored".equals(str(o, "state"))
							&& "Normal".equals(str(day, "type"))) {
						return Records.error("[" + str(o, "subject") + "] 没有自评");
					}
				}
				day.addProperty("state", "Finished");
				day.addProperty("remark", str(p, "summary") == null ? "" : str(p, "summary"));
			}
			if (str(p, "reason") != null) {
				day.addProperty("reason", str(p, "reason"));
			}
			for (JsonObject o : workItems) {
				if (me.id.equals(str(o, "userId")) && date.equals(str(o, "date"))) {
					o.addProperty("state", plan ? "InProgress" : "Finished");
					named(o);
				}
			}
			named(day);
			return calendarDay(me.id, date);
		}
		if ("getPersonalWorkItemsCmd".equals(method)) {
			// MySuboridCalendarActivity: a subordinate's (or one's own) work items of a day
			Store.User user = store.users.get(String.valueOf(str(p, "userId")));
			if (user == null || (user != me && !store.subordinatesOf(me).contains(user))) {
				return Records.error("不是您的下属");
			}
			return itemsOf(workItems, user.id, "date", dateOf(p));
		}
		return null;
	}

	/** A user's calendar day, made with the given type when it has none. */
	private JsonObject day(String user, String date, String type) {
		JsonObject day = calendarDays.get(user + "/" + date);
		if (day == null) {
			day = new JsonObject();
			day.addProperty("date", date);
			day.addProperty("state", "Planned");
			day.addProperty("type", type == null ? "Normal" : type);
			day.addProperty("submissionLate", "false");
			named(day);
			calendarDays.putIfAbsent(user + "/" + date, day);
			day = calendarDays.get(user + "/" + date);
		}
		return day;
	}

	/** The day as getMyDailyCalendar reads it: its state and its work items. */
	private JsonObject calendarDay(String user, String date) {
		JsonObject day = calendarDays.get(user + "/" + date);
		JsonObject o = day == null ? new JsonObject() : day.deepCopy();
		o.add("workItems", itemsOf(workItems, user, "date", date));
		return o;
	}

	private static void named(JsonObject o) {
		o.addProperty("stateName", name(STATES, str(o, "state")));
		o.addProperty("typeName", name(TYPES, str(o, "type")));
	}

	// ---- what a leader reads of the users under him -------------------------------------------

	private JsonElement subordinates(Store.User me, String method, JsonObject p) {
		List<Store.User> team = store.subordinatesOf(me);
		if ("getSubordinateDailyItemsByPerson".equals(method) || "getSubordinateWeekItemsByPerson".equals(method)) {
			// one member's own work page (员工账户): the plain answer, of the user named only
			team.removeIf(u -> !u.id.equals(str(p, "userId")));
			method = method.substring(0, method.length() - "ByPerson".length());
		}
		List<String> ids = new ArrayList<String>();
		for (Store.User u : team) {
			ids.add(u.id);
		}
		if ("getSubordinateDailyItems".equals(method) || "getSubordinateDailyPlanItems".equals(method)) {
			// one entry a user and day, newest day first; "absent" counts who wrote nothing that day
			boolean daily = method.contains("Daily") && !method.contains("Plan");
			List<JsonObject> source = daily ? dailyItems : workPlans();
			String key = daily ? "date" : "planDate";
			List<JsonObject> entries = new ArrayList<JsonObject>();
			for (String date : datesOf(source, ids, key)) {
				List<JsonObject> day = new ArrayList<JsonObject>();
				for (Store.User u : team) {
					JsonArray items = itemsOf(source, u.id, key, date);
					if (items.size() > 0) {
						JsonObject e = member(u);
						e.addProperty("createDate", date);
						e.add("items", items);
						e.add("comments", commentsOf(daily ? "DR" : "DP", date, u.id));
						day.add(e);
					}
				}
				for (JsonObject e : day) {
					e.addProperty("absent", team.size() - day.size());
				}
				entries.addAll(day);
			}
			JsonArray list = new JsonArray();
			for (JsonObject e : page(entries, p)) {
				list.add(e);
			}
			return list;
		}
		if ("getSubordinateWeekItems".equals(method)) {
			// the submitted weekly reports, one entry a user and week, newest week first
			List<String> weeks = new ArrayList<String>();
			for (JsonObject r : weekReports.values()) {
				if (ids.contains(str(r, "userId")) && r.get("submit").getAsBoolean() && !weeks.contains(str(r, "week"))) {
					weeks.add(str(r, "week"));
				}
			}
			sortWeeks(weeks);
			List<JsonObject> entries = new ArrayList<JsonObject>();
			for (String week : weeks) {
				List<JsonObject> submitted = new ArrayList<JsonObject>();
				for (Store.User u : team) {
					JsonObject r = weekReport(u.id, week, false);
					if (r != null && r.get("submit").getAsBoolean()) {
						JsonObject e = weekPaper(u, week);
						e.addProperty("orgName", store.departmentName(u));
						submitted.add(e);
					}
				}
				for (JsonObject e : submitted) {
					e.addProperty("absent", team.size() - submitted.size());
				}
				entries.addAll(submitted);
			}
			JsonArray list = new JsonArray();
			for (JsonObject e : page(entries, p)) {
				list.add(e);
			}
			return list;
		}
		if ("crmGetSubordinateDailyItems".equals(method)) {
			// the sales side of their days: the customers each made (C) and the follow-ups (F), as
			// each of them would ask for his own (crmFindMyCustomer, crmFindMyFollowup), and their trace sessions
			Store.Company company = store.companyOf(me);
			Map<String, JsonObject> days = new java.util.TreeMap<String, JsonObject>(Collections.reverseOrder());
			for (Store.User u : team) {
				// his trace sessions (of the points Command 150 keeps) by the days they start
				Map<String, Integer> traced = new HashMap<String, Integer>();
				JsonObject his = new JsonObject();
				his.addProperty("userId", u.id);
				for (JsonElement t : records.call(u.id, company.domain, "getGeoTraceSessions", his.toString()).getAsJsonArray("messages")) {
					traced.merge(str(t.getAsJsonObject(), "traceStartTime").substring(0, 10), 1, Integer::sum);
				}
				for (String[] kind : new String[][] {{"crmFindMyCustomer", "C", "customerCount"}, {"crmFindMyFollowup", "F", "followupCount"}}) {
					for (JsonObject r : madeBy(u, company.domain, kind[0])) {
						String date = day(r);
						if (!r.has("id")) {
							continue;
						}
						JsonObject e = salesDay(days, u, date);
						JsonObject item = new JsonObject();
						item.add("id", r.get("id"));
						item.addProperty("type", kind[1]);
						// a new customer by its name as the client stored it (the full name is optional), with its first contact
						boolean made = "C".equals(kind[1]);
						String name = str(r, "name") == null || str(r, "name").length() == 0 ? str(r, "briefName") : str(r, "name");
						item.addProperty("customerName", made ? name : str(r, "customerName"));
						JsonArray contacts = made && r.has("contacts") ? r.getAsJsonArray("contacts") : new JsonArray();
						String contact = !made ? str(r, "contactName") : contacts.size() > 0 ? str(contacts.get(0).getAsJsonObject(), "name") : "";
						if (contact != null) {
							item.addProperty("contactName", contact);
						}
						item.addProperty("description", made ? str(r, "remark")
								: str(r, "content") != null ? str(r, "content") : str(r, "followupContent"));
						e.getAsJsonArray("items").add(item);
						e.addProperty(kind[2], e.get(kind[2]).getAsInt() + 1);
					}
				}
				for (Map.Entry<String, Integer> t : traced.entrySet()) {
					salesDay(days, u, t.getKey()).addProperty("traceCount", t.getValue());
				}
			}
			JsonArray list = new JsonArray();
			for (JsonObject e : page(new ArrayList<JsonObject>(days.values()), p)) {
				e.addProperty("userCount", team.size());
				list.add(e);
			}
			return list;
		}
		if ("crmFindMemberDailyFollowup".equals(method) || "crmFindMemberDailyCustomer".equals(method)) {
			// 客户沟通日汇总 / 新增客户日汇总: those of them who made follow-ups (customers) on the day, and these
			boolean followups = method.endsWith("Followup");
			String domain = store.companyOf(me).domain;
			JsonArray users = new JsonArray();
			JsonArray made = new JsonArray();
			for (Store.User u : team) {
				int before = made.size();
				for (JsonObject r : madeBy(u, domain, followups ? "crmFindMyFollowup" : "crmFindMyCustomer")) {
					if (day(r).equals(str(p, "date"))) {
						made.add(r);
					}
				}
				if (made.size() > before) {
					JsonObject user = new JsonObject();
					user.addProperty("id", u.id);
					user.addProperty("name", u.name);
					users.add(user);
				}
			}
			JsonObject o = new JsonObject();
			o.add("user", users);
			o.add(followups ? "followup" : "customer", made);
			return o;
		}
		return null;
	}

	/** The records of his own that the user's find (crmFindMyCustomer, crmFindMyFollowup) lists, each with its day. */
	private List<JsonObject> madeBy(Store.User u, String domain, String find) {
		List<JsonObject> made = new ArrayList<JsonObject>();
		JsonElement mine = records.call(u.id, domain, find, "{}").get("messages");
		for (int i = 0; mine != null && mine.isJsonArray() && i < mine.getAsJsonArray().size(); i++) {
			JsonObject r = mine.getAsJsonArray().get(i).getAsJsonObject();
			if (day(r) != null && (!r.has("createUser") || u.id.equals(str(r, "createUser")))) {
				made.add(r);
			}
		}
		return made;
	}

	/** The user's entry of the day in crmGetSubordinateDailyItems' answer, made empty when he has none. */
	private JsonObject salesDay(Map<String, JsonObject> days, Store.User u, String date) {
		JsonObject e = days.get(date + "/" + u.id);
		if (e == null) {
			e = member(u);
			e.addProperty("date", date);
			e.addProperty("customerCount", 0);
			e.addProperty("followupCount", 0);
			e.addProperty("traceCount", 0);
			e.add("items", new JsonArray());
			days.put(date + "/" + u.id, e);
		}
		return e;
	}

	/** The day a record was made: its createTime (milliseconds or text), createDate or followupDate. */
	private static String day(JsonObject r) {
		for (String key : new String[] {"createTime", "createDate", "followupDate", "contactDate"}) {
			JsonElement e = r.get(key);
			if (e != null && e.isJsonPrimitive()) {
				String s = e.getAsString();
				if (s.matches("\\d{9,}")) {
					return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(s)));
				}
				if (s.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
					return s.substring(0, 10);
				}
			}
		}
		return null;
	}

	private List<JsonObject> workPlans() {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : plans) {
			if (o.get("work").getAsBoolean()) {
				list.add(o);
			}
		}
		return list;
	}

	private JsonObject member(Store.User u) {
		JsonObject e = new JsonObject();
		e.addProperty("userId", u.id);
		e.addProperty("userGlobalId", u.id);
		e.addProperty("userName", u.name);
		e.addProperty("orgName", store.departmentName(u));
		return e;
	}

	// ---- helpers ------------------------------------------------------------------------------

	/** A new record of the user's: id, userId, createTime. */
	private JsonObject record(Store.User me) {
		JsonObject o = new JsonObject();
		o.addProperty("id", nextId.getAndIncrement());
		o.addProperty("userId", me.id);
		o.addProperty("createTime", now());
		return o;
	}

	/** The user's own record named by "id", or null. */
	private static JsonObject own(List<JsonObject> list, Store.User me, JsonObject p) {
		String id = str(p, "id");
		for (JsonObject o : list) {
			if (o.get("id").getAsString().equals(id) && me.id.equals(str(o, "userId"))) {
				return o;
			}
		}
		return null;
	}

	private static JsonArray itemsOf(List<JsonObject> list, String user, String key, String value) {
		JsonArray items = new JsonArray();
		for (JsonObject o : list) {
			if (user.equals(str(o, "userId")) && value != null && value.equals(str(o, key))) {
				items.add(o);
			}
		}
		return items;
	}

	private JsonArray commentsOf(String type, String refId, String owner) {
		JsonArray found = new JsonArray();
		for (JsonObject c : comments) {
			if (type.equals(str(c, "type")) && refId.equals(str(c, "refId")) && owner.equals(str(c, "subjectOwnerId"))) {
				found.add(c);
			}
		}
		return found;
	}

	/** The distinct values of key among the records of these users, newest first. */
	private static List<String> datesOf(List<JsonObject> list, List<String> users, String key) {
		TreeSet<String> dates = new TreeSet<String>(Collections.reverseOrder());
		for (JsonObject o : list) {
			if (users.contains(str(o, "userId"))) {
				dates.add(str(o, key));
			}
		}
		return new ArrayList<String>(dates);
	}

	private static void sortWeeks(List<String> weeks) {
		Collections.sort(weeks, (a, b) -> {
			String[] x = a.split("-");
			String[] y = b.split("-");
			int c = Integer.compare(Integer.parseInt(y[0]), Integer.parseInt(x[0]));
			return c != 0 ? c : Integer.compare(Integer.parseInt(y[1]), Integer.parseInt(x[1]));
		});
	}

	/** The part of a list that "start" and "limit" ask for. */
	private static <T> List<T> page(List<T> list, JsonObject p) {
		int start = p.has("start") ? Integer.parseInt(str(p, "start")) : 0;
		int limit = p.has("limit") ? Integer.parseInt(str(p, "limit")) : list.size();
		return list.subList(Math.min(start, list.size()), Math.min(start + limit, list.size()));
	}

	private static boolean same(JsonObject record, JsonObject p, String key) {
		return !p.has(key) || String.valueOf(str(p, key)).equals(str(record, key));
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static long num(JsonObject p, String key) {
		String s = str(p, key);
		return s == null || s.length() == 0 ? 0 : Long.parseLong(s);
	}

	/** The day a call names ("date", "yyyy-MM-dd" or with a time), today when none. */
	private static String dateOf(JsonObject p) {
		String date = str(p, "date");
		return date == null || date.length() < 10 ? today() : date.substring(0, 10);
	}

	/** The ISO week of a day as the clients write it (WeekOfYear.getYearWeek): "2015-23". */
	static String week(String date) {
		LocalDate d = LocalDate.parse(date.substring(0, 10));
		return d.get(IsoFields.WEEK_BASED_YEAR) + "-" + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
