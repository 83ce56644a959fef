/*
 * Stand-in for the client's servers: a company's tasks, approvals (BPM) and workflows (CT), the
 * Command 255 calls of both clients about them, and the messages the server sends their members.
 *
 * Tasks: a task is sent to its principal and copied to its cc; the server tells each member by a
 * message from the task (id = task id, component "task.<domain>", message type 1; business type
 * 10 new task, 1 invited, 2 close asked, 3 closed, 4 returned; string attribute 10 the subject).
 * Approvals: a definition of the seed (bpmDefs) is a form (model and view XML) and its steps
 * (Approval or Handle, with their users); an instance goes from step to step, back to its starter
 * to modify when returned, and ends Finished or Canceled. Its members hear each change by a
 * message from the instance ("bpm.<domain>"; business type 10 started or modified, 2 approved or
 * handled, 3 returned, 4 cancelled, 1 comment) carrying its state in string attributes 200-207,
 * what was done in 209 and the step it is at in 210.
 * A travel reimbursement's members see its starter's trace sessions and field signs of the trip's
 * days (its startDate to endDate).
 * Workflows: a definition of the seed (ctDefs) is a form, the users who handle it and the
 * functions they may run; a returned instance goes back to its starter with the returned
 * functions. Members hear each change by a message from the instance ("ct.<domain>", business
 * type 10, state in string attributes 203-224). What a member writes in any of these chats reaches
 * the other members from the chat.
 */
package com.bradatro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

class Flows implements Records.Job {

	private final Store store;
	private final Records records;
	private final List<JsonObject> tasks = new ArrayList<JsonObject>();
	private final List<JsonObject> processes = new ArrayList<JsonObject>();
	private final List<JsonObject> cts = new ArrayList<JsonObject>();
	private final AtomicLong nextId = new AtomicLong(1);
	private static final List<String> TASK_CALLS = java.util.Arrays.asList("taskCreateTask", "taskGetTaskChat", "getMyTasks",
			"getMySendTasks", "getMyTaskWorks", "getSubordinateTasks", "getTaskMember", "taskAddTaskUser", "taskQueryClose",
			"taskReturnBack", "taskClose");

	Flows(Store store, Records records) {
		this.store = store;
		this.records = records;
	}

	public synchronized JsonElement call(Store.User me, String component, String method, JsonObject params) {
		Store.Company c = store.companyOf(me);
		if (c == null || method == null) {
			return null;
		}
		if (TASK_CALLS.contains(method)) {
			return task(me, c, method, params);
		}
		if (method.endsWith("Ct") || method.startsWith("getCt")) {
			return ct(me, c, method, params);
		}
		return bpm(me, c, method, params);
	}

	/**
	 * What a member writes in the chat of a task, approval or workflow (to its id at "task.",
	 * "bpm." or "ct." and the domain): null when the addressee is none of these, else whether the
	 * chat is the sender's. The other members get it from the chat, the sender in string attribute
	 * 1 as the old client's handlers read him.
	 */
	synchronized Boolean relay(Store.User sender, Message msg) {
		String component = msg.getTo().getComponentId();
		List<JsonObject> kind = component.startsWith("task.") ? tasks : component.startsWith("bpm.") ? processes
				: component.startsWith("ct.") ? cts : null;
		if (kind == null) {
			return null;
		}
		JsonObject chat = null;
		for (JsonObject x : kind) {
			if (x.get(kind == tasks ? "taskId" : "id").getAsString().equals(msg.getTo().getId()) && has(x, "members", sender.id)) {
				chat = x;
			}
		}
		if (chat == null) {
			return false;
		}
		msg.setStringAttribute(1, sender.id);
		for (JsonElement m : chat.getAsJsonArray("members")) {
			if (!m.getAsString().equals(sender.id)) {
				store.routes.put(msg.getId(), new String[]{sender.id, m.getAsString()});
				Message copy = msg.getCopy();
				copy.setId(msg.getId());
				copy.setFrom(msg.getTo());
				copy.setTo(new PeerId(m.getAsString(), ""));
				push(m.getAsString(), copy);
			}
		}
		return true;
	}

	// ---------------------------------------------------------------- tasks

	private JsonElement task(Store.User me, Store.Company c, String method, JsonObject p) {
		if (method.equals("taskCreateTask")) {
			String subject = str(p, "subject");
			Store.User principal = colleague(c, str(p, "principal"));
			Long finish = lng(p, "plannedFinishDate");
			if (subject == null || subject.trim().length() == 0) {
				return Records.error("主题不能为空");
			}
			if (principal == null) {
				return Records.error("请选择任务负责人");
			}
			if (finish == null) {
				return Records.error("完成日期不能为空");
			}
			JsonObject t = new JsonObject();
			t.addProperty("taskId", nextId.getAndIncrement());
			t.addProperty("company", c.id);
			t.addProperty("subject", subject);
			t.addProperty("content", str(p, "content") == null ? "" : str(p, "content"));
			t.addProperty("principal", principal.id);
			t.addProperty("sender", me.id);
			t.addProperty("plannedFinishDate", finish);
			t.addProperty("sendTime", System.currentTimeMillis());
			t.addProperty("state", "Processing");
			JsonArray cc = new JsonArray();
			JsonArray members = new JsonArray();
			members.add(me.id);
			add(members, principal.id);
			if (p.has("cc") && p.get("cc").isJsonArray()) {
				for (JsonElement e : p.getAsJsonArray("cc")) {
					Store.User u = colleague(c, e.getAsString());
					if (u != null) {
						add(cc, u.id);
						add(members, u.id);
					}
				}
			}
			t.add("cc", cc);
			t.add("members", members);
			tasks.add(t);
			String content = t.get("content").getAsString();
			tellTask(t, me, 10, content.length() > 0 ? content : subject);
			return taskChat(t, me);
		}
		if (method.equals("getMyTasks") || method.equals("getMySendTasks") || method.equals("getMyTaskWorks")
				|| method.equals("getSubordinateTasks")) {
			List<String> subordinates = new ArrayList<String>();
			for (Store.User u : store.subordinatesOf(me)) {
				subordinates.add(u.id);
			}
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject t : tasks) {
				String principal = t.get("principal").getAsString();
				String sender = t.get("sender").getAsString();
				boolean mine = method.equals("getMyTasks") ? principal.equals(me.id)
						: method.equals("getMySendTasks") ? sender.equals(me.id)
						: method.equals("getMyTaskWorks") ? has(t, "members", me.id) && !principal.equals(me.id) && !sender.equals(me.id)
						: subordinates.contains(principal);
				if (mine && c.id.equals(t.get("company").getAsString())) {
					found.add(t);
				}
			}
			newestFirst(found, "sendTime");
			if (method.equals("getSubordinateTasks")) {
				// the list shows each principal's tasks under one heading
				Collections.sort(found, new Comparator<JsonObject>() {
					public int compare(JsonObject a, JsonObject b) {
						return a.get("principal").getAsString().compareTo(b.get("principal").getAsString());
					}
				});
			}
			JsonArray list = new JsonArray();
			for (JsonObject t : page(found, p)) {
				list.add(taskRow(t));
			}
			return list;
		}
		JsonObject t = null;
		for (JsonObject x : tasks) {
			if (x.get("taskId").getAsString().equals(str(p, "taskId")) && has(x, "members", me.id)) {
				t = x;
			}
		}
		if (t == null) {
			return Records.error("任务不存在");
		}
		if (method.equals("taskGetTaskChat")) {
			return taskChat(t, me);
		}
		if (method.equals("getTaskMember")) {
			JsonArray list = new JsonArray();
			for (JsonElement m : t.getAsJsonArray("members")) {
				JsonObject o = new JsonObject();
				o.addProperty("userId", m.getAsString());
				o.addProperty("userName", name(m.getAsString()));
				list.add(o);
			}
			return list;
		}
		if (!"Processing".equals(t.get("state").getAsString())) {
			return Records.error("任务已关闭");
		}
		boolean principal = me.id.equals(t.get("principal").getAsString());
		if (method.equals("taskAddTaskUser")) {
			StringBuilder names = new StringBuilder();
			if (p.has("users") && p.get("users").isJsonArray()) {
				for (JsonElement e : p.getAsJsonArray("users")) {
					Store.User u = e.isJsonObject() ? colleague(c, str(e.getAsJsonObject(), "userId")) : null;
					if (u != null && add(t.getAsJsonArray("members"), u.id)) {
						names.append(names.length() == 0 ? "" : ",").append(u.name);
					}
				}
			}
			if (names.length() == 0) {
				return Records.error("请选择要邀请的同事");
			}
			tellTask(t, me, 1, me.name + "邀请" + names + "参与任务");
		} else if (method.equals("taskQueryClose") && principal) {
			tellTask(t, me, 2, me.name + "请求关闭任务");
		} else if (method.equals("taskReturnBack") && principal) {
			tellTask(t, me, 4, me.name + "退回了任务");
		} else if (method.equals("taskClose") && me.id.equals(t.get("sender").getAsString())) {
			t.addProperty("state", "Closed");
			tellTask(t, me, 3, me.name + "关闭了任务");
		} else {
			return Records.error(method.equals("taskClose") ? "只有发起人能关闭任务" : "只有负责人能这样做");
		}
		return taskChat(t, me);
	}

	/** A task as the lists read it (JsonAnalysis.getPrinciplaTaskItem, JsonUtil.getTask): times as text. */
	private JsonObject taskRow(JsonObject t) {
		String principal = t.get("principal").getAsString();
		String sender = t.get("sender").getAsString();
		boolean closed = "Closed".equals(t.get("state").getAsString());
		long finish = t.get("plannedFinishDate").getAsLong();
		JsonObject o = new JsonObject();
		o.addProperty("taskId", t.get("taskId").getAsLong());
		o.addProperty("taskTitle", t.get("subject").getAsString());
		// P: a plain task, whose row opens its chat (the old client's W rows are workflow tasks)
		o.addProperty("taskType", "P");
		o.addProperty("taskTypeName", "任务");
		o.addProperty("content", t.get("content").getAsString());
		o.addProperty("principal", principal);
		o.addProperty("principalId", Long.parseLong(principal));
		o.addProperty("principalName", name(principal));
		o.addProperty("principalGlobalId", principal);
		o.addProperty("senderId", sender);
		o.addProperty("senderName", name(sender));
		o.addProperty("senderGlobalId", sender);
		JsonArray ccIds = new JsonArray();
		for (JsonElement e : t.getAsJsonArray("cc")) {
			ccIds.add(Long.parseLong(e.getAsString()));
		}
		o.add("ccIds", ccIds);
		o.addProperty("state", t.get("state").getAsString());
		o.addProperty("stateName", closed ? "已关闭" : "进行中");
		o.addProperty("plannedFinishTime", time(finish));
		o.addProperty("sendTime", time(t.get("sendTime").getAsLong()));
		o.addProperty("handled", closed);
		o.addProperty("late", !closed && finish < System.currentTimeMillis());
		return o;
	}

	/**
	 * A task as its chat reads it: the list's fields and those TaskManager.createTask/getTaskChat
	 * read, whose times are numbers (the old client's sendTime too, where the new one reads text).
	 */
	private JsonObject taskChat(JsonObject t, Store.User me) {
		JsonObject o = taskRow(t);
		o.addProperty("subject", t.get("subject").getAsString());
		o.addProperty("sender", t.get("sender").getAsString());
		o.addProperty("plannedFinishDate", t.get("plannedFinishDate").getAsLong());
		if ("v1".equals(me.lastProtocol)) {
			o.addProperty("sendTime", t.get("sendTime").getAsLong());
		}
		return o;
	}

	/** Tells the task's other members what happened, by a message from the task. */
	private void tellTask(JsonObject t, Store.User actor, int businessType, String body) {
		for (JsonElement m : t.getAsJsonArray("members")) {
			if (!m.getAsString().equals(actor.id)) {
				Message msg = message(actor, new PeerId(t.get("taskId").getAsString(), "task." + domain(t)), m.getAsString(),
						businessType, body);
				msg.setStringAttribute(10, t.get("subject").getAsString());
				push(m.getAsString(), msg);
			}
		}
	}

	// ---------------------------------------------------------------- approvals (BPM)

	private JsonElement bpm(Store.User me, Store.Company c, String method, JsonObject p) {
		if (method.equals("getAvailableBpm")) {
			JsonArray list = new JsonArray();
			for (JsonObject d : store.bpmDefs) {
				JsonObject o = new JsonObject();
				o.addProperty("id", d.get("id").getAsString());
				o.addProperty("version", d.get("version").getAsLong());
				o.addProperty("name", d.get("name").getAsString());
				list.add(o);
			}
			return list;
		}
		if (method.equals("getBpmViewDef")) {
			JsonObject d = def(store.bpmDefs, str(p, "id"));
			if (d == null) {
				return Records.error("流程不存在");
			}
			JsonObject o = new JsonObject();
			o.addProperty("viewDef", d.get("viewDef").getAsString());
			o.addProperty("modelDef", d.get("modelDef").getAsString());
			o.add("nextCandidateUsers", candidates(steps(d).get(0)));
			return o;
		}
		if (method.equals("startProcess")) {
			JsonObject d = def(store.bpmDefs, str(p, "bpmDefId"));
			if (d == null) {
				return Records.error("流程不存在");
			}
			String next = str(p, "nextApproval");
			if (next == null || !has(steps(d).get(0), "users", next)) {
				return Records.error("请选择审批人");
			}
			JsonObject i = new JsonObject();
			i.addProperty("id", nextId.getAndIncrement());
			i.addProperty("company", c.id);
			i.addProperty("defId", d.get("id").getAsString());
			i.addProperty("starter", me.id);
			i.addProperty("startTime", System.currentTimeMillis());
			i.addProperty("state", "Running");
			i.add("model", p.has("entityInfo") && p.get("entityInfo").isJsonObject() ? p.getAsJsonObject("entityInfo").deepCopy() : new JsonObject());
			JsonArray members = new JsonArray();
			members.add(me.id);
			i.add("members", members);
			toStep(i, 0, next);
			processes.add(i);
			tellProcess(i, me, 10, me.name + "发起了" + d.get("name").getAsString(), "发起了" + d.get("name").getAsString());
			return new JsonPrimitive(i.get("id").getAsLong());
		}
		if (method.equals("getMyProcesses") || method.equals("getMyHandleProcesses")) {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject i : processes) {
				// the second list is the user's to-do: those now at him
				if (c.id.equals(i.get("company").getAsString()) && (method.equals("getMyProcesses")
						? me.id.equals(i.get("starter").getAsString()) : i.has("handler") && me.id.equals(i.get("handler").getAsString()))) {
					found.add(i);
				}
			}
			newestFirst(found, "startTime");
			JsonArray list = new JsonArray();
			for (JsonObject i : page(found, p)) {
				JsonObject d = def(store.bpmDefs, i.get("defId").getAsString());
				JsonObject o = new JsonObject();
				o.addProperty("id", i.get("id").getAsLong());
				o.addProperty("startDate", time(i.get("startTime").getAsLong()));
				o.addProperty("bpmDefId", d.get("id").getAsString());
				o.addProperty("bpmVersion", d.get("version").getAsLong());
				o.addProperty("processName", d.get("name").getAsString());
				o.addProperty("startUserGlobalId", i.get("starter").getAsString());
				o.addProperty("startUserName", name(i.get("starter").getAsString()));
				o.addProperty("state", i.get("state").getAsString());
				list.add(o);
			}
			return list;
		}
		if (!(method.equals("getCurrentProcessTask") || method.equals("getBpmParticipants") || method.equals("getDisplayView")
				|| method.equals("bpmAddComment") || method.equals("cancelProcess") || method.equals("doApprovalTask")
				|| method.equals("doHandleTask") || method.equals("doModifyTask") || method.equals("processReturn")
				|| method.equals("getTravReimburseTraceSessions") || method.equals("getTravReimburseMobiSigns"))) {
			return null;
		}
		// the calls about one instance name it, those about its current task name the task
		boolean byTask = method.startsWith("do") || method.equals("processReturn");
		JsonObject i = null;
		for (JsonObject x : processes) {
			if (c.id.equals(x.get("company").getAsString()) && (byTask ? x.has("taskId") && x.get("taskId").getAsString().equals(str(p, "taskId"))
					: x.get("id").getAsString().equals(str(p, "instanceId")))) {
				i = x;
			}
		}
		if (i == null) {
			// getDisplayView also shows forms of other kinds, which the generic store keeps
			return method.equals("getDisplayView") ? null : Records.error(byTask ? "任务已处理" : "流程不存在");
		}
		JsonObject d = def(store.bpmDefs, i.get("defId").getAsString());
		if (method.equals("getCurrentProcessTask")) {
			return processView(i);
		}
		if (method.equals("getBpmParticipants")) {
			JsonArray list = new JsonArray();
			for (JsonElement m : i.getAsJsonArray("members")) {
				JsonObject o = new JsonObject();
				o.addProperty("globalId", m.getAsString());
				o.addProperty("name", name(m.getAsString()));
				list.add(o);
			}
			return list;
		}
		if (method.equals("getDisplayView")) {
			JsonObject o = new JsonObject();
			o.addProperty("viewDef", d.get("viewDef").getAsString());
			o.addProperty("modelDef", d.get("modelDef").getAsString());
			o.add("model", i.get("model"));
			return o;
		}
		if (!has(i, "members", me.id)) {
			return Records.error("流程不存在");
		}
		if (method.startsWith("getTravReimburse")) {
			// the starter's trace sessions (of the points Command 150 keeps) or field signs on the trip's days
			String starter = i.get("starter").getAsString();
			String from = str(i.getAsJsonObject("model"), "startDate");
			String to = str(i.getAsJsonObject("model"), "endDate");
			boolean traces = method.equals("getTravReimburseTraceSessions");
			List<JsonObject> found = new ArrayList<JsonObject>();
			if (traces) {
				JsonObject ask = new JsonObject();
				ask.addProperty("userId", starter);
				for (JsonElement e : records.call(starter, domain(i), "getGeoTraceSessions", ask.toString()).getAsJsonArray("messages")) {
					found.add(e.getAsJsonObject());
				}
			} else {
				found = records.signs.of(Collections.singleton(starter), false);
			}
			JsonArray list = new JsonArray();
			for (JsonObject x : found) {
				String day = x.get(traces ? "traceStartTime" : "time").getAsString().substring(0, 10);
				if (from != null && to != null && day.compareTo(from.substring(0, 10)) >= 0 && day.compareTo(to.substring(0, 10)) <= 0) {
					list.add(x);
				}
			}
			return list;
		}
		if (method.equals("bpmAddComment")) {
			String text = str(p, "description");
			if (text == null || text.length() == 0) {
				return Records.error("请输入意见");
			}
			if (p.has("users") && p.get("users").isJsonArray()) {
				for (JsonElement e : p.getAsJsonArray("users")) {
					Store.User u = colleague(c, e.getAsString());
					if (u != null) {
						add(i.getAsJsonArray("members"), u.id);
					}
				}
			}
			tellProcess(i, me, 1, me.name + ": " + text, "意见");
			return processView(i);
		}
		if (!"Running".equals(i.get("state").getAsString())) {
			return Records.error("流程已结束");
		}
		if (method.equals("cancelProcess")) {
			if (!me.id.equals(i.get("starter").getAsString())) {
				return Records.error("只有申请人能作废流程");
			}
			end(i, "Canceled");
			tellProcess(i, me, 4, me.name + "作废了流程" + note(str(p, "description")), "作废");
			return processView(i);
		}
		if (!me.id.equals(i.get("handler").getAsString())) {
			return Records.error("不是当前处理人");
		}
		int step = i.get("step").getAsInt();
		String kind = step < 0 ? "Modify" : steps(d).get(step).get("type").getAsString();
		String next = str(p, "nextApproval");
		if (method.equals("processReturn")) {
			if (step < 0) {
				return Records.error("流程已退回申请人");
			}
			toStep(i, -1, i.get("starter").getAsString());
			tellProcess(i, me, 3, me.name + "退回了流程" + note(str(p, "description")), "退回" + note(str(p, "description")));
			return processView(i);
		}
		if (!method.equals(kind.equals("Approval") ? "doApprovalTask" : kind.equals("Handle") ? "doHandleTask" : "doModifyTask")) {
			return Records.error("当前环节不能这样处理");
		}
		if (method.equals("doApprovalTask") && !"true".equals(str(p, "completeApproval"))) {
			// handed on to another approver of the same step
			Store.User other = colleague(c, next);
			if (other == null) {
				return Records.error("请选择审批人");
			}
			toStep(i, step, other.id);
			tellProcess(i, me, 2, me.name + "审批" + note(str(p, "description")) + "，转" + other.name + "审批", "审批" + note(str(p, "description")));
			return processView(i);
		}
		if (p.has("entityInfo") && p.get("entityInfo").isJsonObject()) {
			for (java.util.Map.Entry<String, JsonElement> e : p.getAsJsonObject("entityInfo").entrySet()) {
				i.getAsJsonObject("model").add(e.getKey(), e.getValue());
			}
		}
		int to = step + 1;
		if (to < steps(d).size()) {
			if (next == null || !has(steps(d).get(to), "users", next)) {
				return Records.error("请选择" + steps(d).get(to).get("name").getAsString() + "处理人");
			}
			toStep(i, to, next);
		} else {
			end(i, "Finished");
		}
		String did = step < 0 ? "修改后重新提交" : steps(d).get(step).get("title").getAsString();
		tellProcess(i, me, step < 0 ? 10 : 2, me.name + did + note(str(p, "description")), did + note(str(p, "description")));
		return processView(i);
	}

	/** The instance at a step (-1: back at its starter to modify) with its handler and a new task. */
	private void toStep(JsonObject i, int step, String handler) {
		i.addProperty("step", step);
		i.addProperty("handler", handler);
		i.addProperty("taskId", nextId.getAndIncrement());
		add(i.getAsJsonArray("members"), handler);
	}

	private void end(JsonObject i, String state) {
		i.addProperty("state", state);
		i.remove("handler");
		i.remove("taskId");
	}

	/** What getCurrentProcessTask gives (CurrentProcessTask.getCurrentProcessTask reads it). */
	private JsonObject processView(JsonObject i) {
		JsonObject d = def(store.bpmDefs, i.get("defId").getAsString());
		JsonObject o = new JsonObject();
		o.addProperty("processName", d.get("name").getAsString());
		o.addProperty("bpmDefId", d.get("id").getAsString());
		o.addProperty("startUserGlobalId", i.get("starter").getAsString());
		o.addProperty("state", i.get("state").getAsString());
		o.add("displayInfo", display(d, i.getAsJsonObject("model"), i.get("starter").getAsString()));
		if (i.has("handler")) {
			o.addProperty("currentHandleUser", i.get("handler").getAsString());
			o.add("taskInfo", taskInfo(d, i));
		}
		return o;
	}

	/** The current task (BpmApproval.getBpmApproval): its kind, the next step and who may take it. */
	private JsonObject taskInfo(JsonObject d, JsonObject i) {
		int step = i.get("step").getAsInt();
		List<JsonObject> steps = steps(d);
		JsonObject next = step + 1 < steps.size() ? steps.get(step + 1) : null;
		JsonObject o = new JsonObject();
		o.addProperty("taskId", i.get("taskId").getAsLong());
		o.addProperty("taskType", step < 0 ? "Modify" : steps.get(step).get("type").getAsString());
		o.addProperty("taskTitle", step < 0 ? "修改" : steps.get(step).get("title").getAsString());
		o.addProperty("nextStep", next == null ? "" : next.get("name").getAsString());
		o.add("candidateUsers", next == null ? new JsonArray() : candidates(next));
		o.add("approvalCandidateUsers", new JsonArray());
		if (step < 0 || !"Approval".equals(steps.get(step).get("type").getAsString())) {
			// the form the handler fills in (HandleBpmActivityBuilder, UpdateBpmActivityBuilder)
			o.addProperty("viewDef", d.get("viewDef").getAsString());
			o.addProperty("modelDef", d.get("modelDef").getAsString());
			o.add("model", i.get("model"));
		}
		return o;
	}

	private JsonArray candidates(JsonObject step) {
		JsonArray list = new JsonArray();
		for (JsonElement e : step.getAsJsonArray("users")) {
			JsonObject o = new JsonObject();
			o.addProperty("id", e.getAsString());
			o.addProperty("globalId", e.getAsString());
			o.addProperty("name", name(e.getAsString()));
			list.add(o);
		}
		return list;
	}

	/**
	 * Tells the instance's members what happened, with its new state as BpmChatActivity reads it,
	 * what was done (handled) and the step it is now at, which the approval bubbles show.
	 */
	private void tellProcess(JsonObject i, Store.User actor, int businessType, String body, String handled) {
		JsonObject view = processView(i);
		int step = i.get("step").getAsInt();
		String next = !i.has("handler") ? ("Finished".equals(i.get("state").getAsString()) ? "已结束" : "已作废")
				: "下一步: " + (step < 0 ? "修改" : steps(def(store.bpmDefs, i.get("defId").getAsString())).get(step).get("name").getAsString())
						+ " (" + name(i.get("handler").getAsString()) + ")";
		for (JsonElement m : i.getAsJsonArray("members")) {
			Message msg = message(actor, new PeerId(i.get("id").getAsString(), "bpm." + domain(i)), m.getAsString(), businessType, body);
			msg.setStringAttribute(200, view.get("displayInfo").toString());
			msg.setStringAttribute(201, view.has("currentHandleUser") ? view.get("currentHandleUser").getAsString() : "");
			if (view.has("taskInfo")) {
				msg.setStringAttribute(202, view.get("taskInfo").toString());
			}
			msg.setStringAttribute(203, view.get("processName").getAsString());
			msg.setStringAttribute(204, view.get("state").getAsString());
			msg.setStringAttribute(206, view.get("startUserGlobalId").getAsString());
			msg.setStringAttribute(207, view.get("bpmDefId").getAsString());
			msg.setStringAttribute(209, handled);
			msg.setStringAttribute(210, next);
			push(m.getAsString(), msg);
		}
	}

	// ---------------------------------------------------------------- workflows (CT)

	private JsonElement ct(Store.User me, Store.Company c, String method, JsonObject p) {
		if (method.equals("getAvailableCt")) {
			JsonArray list = new JsonArray();
			for (JsonObject d : store.ctDefs) {
				JsonObject o = new JsonObject();
				o.addProperty("id", d.get("id").getAsString());
				o.addProperty("name", d.get("name").getAsString());
				list.add(o);
			}
			return list;
		}
		if (method.equals("getCtStartCondition")) {
			JsonObject d = def(store.ctDefs, str(p, "defId"));
			if (d == null) {
				return Records.error("流程不存在");
			}
			JsonObject o = new JsonObject();
			o.addProperty("ctDefId", d.get("id").getAsString());
			o.addProperty("ctDefName", d.get("name").getAsString());
			o.addProperty("modelDefs", d.get("modelDefs").getAsString());
			o.addProperty("viewDefs", d.get("viewDefs").getAsString());
			o.add("handleUsers", handleUsers(d));
			return o;
		}
		JsonObject args = p.has("params") && p.get("params").isJsonObject() ? p.getAsJsonObject("params") : new JsonObject();
		if (method.equals("startProcessCt")) {
			JsonObject d = def(store.ctDefs, str(p, "defId"));
			if (d == null) {
				return Records.error("流程不存在");
			}
			String next = str(args, "handleUser");
			if (next == null || !has(d, "users", next)) {
				return Records.error("请选择处理人");
			}
			JsonObject i = new JsonObject();
			i.addProperty("id", nextId.getAndIncrement());
			i.addProperty("company", c.id);
			i.addProperty("defId", d.get("id").getAsString());
			i.addProperty("starter", me.id);
			i.addProperty("startTime", System.currentTimeMillis());
			i.addProperty("state", "Running");
			i.addProperty("returned", false);
			i.add("model", args.has("model") && args.get("model").isJsonObject() ? args.getAsJsonObject("model").deepCopy() : new JsonObject());
			JsonArray members = new JsonArray();
			members.add(me.id);
			i.add("members", members);
			handTo(i, next);
			cts.add(i);
			tellCt(i, me, me.name + "发起了" + d.get("name").getAsString());
			return functionReturn(i);
		}
		if (method.equals("getMyHandleCt") || method.equals("getMyCreateCt")) {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject i : cts) {
				// the first list: those whose next step is the user's
				if (c.id.equals(i.get("company").getAsString()) && (method.equals("getMyCreateCt")
						? me.id.equals(i.get("starter").getAsString()) : i.has("handler") && me.id.equals(i.get("handler").getAsString()))) {
					found.add(i);
				}
			}
			newestFirst(found, "startTime");
			JsonArray list = new JsonArray();
			for (JsonObject i : page(found, p)) {
				list.add(instanceDto(i));
			}
			return list;
		}
		if (!method.equals("getCtDisplayView") && !method.equals("doFunctionCt")) {
			return null;
		}
		JsonObject i = null;
		for (JsonObject x : cts) {
			if (c.id.equals(x.get("company").getAsString()) && x.get("id").getAsString().equals(str(p, "instanceId"))
					&& has(x, "members", me.id)) {
				i = x;
			}
		}
		if (i == null) {
			return Records.error("流程不存在");
		}
		JsonObject d = def(store.ctDefs, i.get("defId").getAsString());
		if (method.equals("getCtDisplayView")) {
			return ctView(i, me);
		}
		String function = str(p, "functionId");
		boolean offered = false;
		for (JsonElement f : functions(i, me)) {
			offered |= f.getAsJsonObject().get("id").getAsString().equals(function);
		}
		if (!offered) {
			return Records.error("当前不能执行此功能");
		}
		String did;
		if (function.equals("approve")) {
			end(i, "Finished");
			did = "同意";
		} else if (function.equals("back")) {
			i.addProperty("returned", true);
			handTo(i, i.get("starter").getAsString());
			did = "退回";
		} else if (function.equals("modify")) {
			String next = str(args, "handleUser");
			if (next == null || !has(d, "users", next)) {
				return Records.error("请选择处理人");
			}
			if (args.has("model") && args.get("model").isJsonObject()) {
				i.add("model", args.getAsJsonObject("model").deepCopy());
			}
			i.addProperty("returned", false);
			handTo(i, next);
			did = "修改后重新提交";
		} else {
			end(i, "Canceled");
			did = "作废";
		}
		tellCt(i, me, me.name + did + d.get("name").getAsString());
		return functionReturn(i);
	}

	private void handTo(JsonObject i, String handler) {
		i.addProperty("handler", handler);
		add(i.getAsJsonArray("members"), handler);
	}

	private JsonArray handleUsers(JsonObject d) {
		JsonArray list = new JsonArray();
		for (JsonElement e : d.getAsJsonArray("users")) {
			JsonObject o = new JsonObject();
			o.addProperty("id", e.getAsString());
			o.addProperty("name", name(e.getAsString()));
			list.add(o);
		}
		return list;
	}

	/** The functions a user may run now: the handler's, or the starter's when it came back to him. */
	private JsonArray functions(JsonObject i, Store.User me) {
		JsonObject d = def(store.ctDefs, i.get("defId").getAsString());
		JsonArray list = new JsonArray();
		if (i.has("handler") && me.id.equals(i.get("handler").getAsString())) {
			boolean returned = i.get("returned").getAsBoolean();
			for (JsonElement e : d.getAsJsonArray(returned ? "returnedFunctions" : "functions")) {
				JsonObject f = e.getAsJsonObject().deepCopy();
				if (f.get("id").getAsString().equals("modify")) {
					// the form again, and who handles it next
					f.addProperty("viewDefs", d.get("viewDefs").getAsString());
					f.add("handleUsers", handleUsers(d));
				}
				list.add(f);
			}
		}
		return list;
	}

	private String taskName(JsonObject i) {
		if (!i.has("handler")) {
			return "";
		}
		return i.get("returned").getAsBoolean() ? "修改" : def(store.ctDefs, i.get("defId").getAsString()).get("taskName").getAsString();
	}

	/** An instance as the lists and DoFunctionReturn read it (CtInfo, InstanceDto). */
	private JsonObject instanceDto(JsonObject i) {
		JsonObject d = def(store.ctDefs, i.get("defId").getAsString());
		JsonObject o = new JsonObject();
		o.addProperty("id", i.get("id").getAsLong());
		o.addProperty("startDate", time(i.get("startTime").getAsLong()));
		o.addProperty("ctName", d.get("name").getAsString());
		// as the chat titles it (CtService.toCtDefName)
		o.addProperty("title", name(i.get("starter").getAsString()) + "的" + d.get("name").getAsString());
		o.addProperty("ctDefId", d.get("id").getAsString());
		o.addProperty("startUserGlobalId", i.get("starter").getAsString());
		o.addProperty("startUserName", name(i.get("starter").getAsString()));
		o.addProperty("state", i.get("state").getAsString());
		o.addProperty("taskName", taskName(i));
		o.addProperty("orderId", "");
		return o;
	}

	private JsonObject functionReturn(JsonObject i) {
		JsonObject o = new JsonObject();
		o.addProperty("refresh", true);
		o.add("returnData", new JsonObject());
		o.add("instanceDto", instanceDto(i));
		return o;
	}

	/** An instance as its chat reads it (CtTask.fromJson) for one user, with the functions he may run. */
	private JsonObject ctView(JsonObject i, Store.User me) {
		JsonObject d = def(store.ctDefs, i.get("defId").getAsString());
		String handler = i.has("handler") ? i.get("handler").getAsString() : "";
		JsonObject o = new JsonObject();
		o.addProperty("id", i.get("id").getAsLong());
		o.addProperty("ctDefId", d.get("id").getAsString());
		o.addProperty("ctDefName", d.get("name").getAsString());
		o.addProperty("currentHandleUserGlobalId", handler);
		o.addProperty("currentHandleUserId", handler);
		o.addProperty("startUserGlobalId", i.get("starter").getAsString());
		o.addProperty("startUserId", i.get("starter").getAsString());
		o.addProperty("taskName", taskName(i));
		o.addProperty("state", i.get("state").getAsString());
		JsonObject values = i.getAsJsonObject("model").has("values") && i.getAsJsonObject("model").get("values").isJsonObject()
				? i.getAsJsonObject("model").getAsJsonObject("values") : new JsonObject();
		o.add("displayInfo", display(d, values, i.get("starter").getAsString()));
		o.addProperty("model", i.get("model").toString());
		o.addProperty("modelDefs", d.get("modelDefs").getAsString());
		o.addProperty("viewDefs", d.get("viewDefs").getAsString());
		o.add("functions", functions(i, me));
		return o;
	}

	/** Tells the instance's members what happened, each with the functions he may run now. */
	private void tellCt(JsonObject i, Store.User actor, String body) {
		for (JsonElement m : i.getAsJsonArray("members")) {
			JsonObject view = ctView(i, store.users.get(m.getAsString()));
			Message msg = message(actor, new PeerId(i.get("id").getAsString(), "ct." + domain(i)), m.getAsString(), 10, body);
			msg.setStringAttribute(203, view.get("state").getAsString());
			msg.setStringAttribute(204, view.get("taskName").getAsString());
			msg.setStringAttribute(205, view.get("currentHandleUserId").getAsString());
			msg.setStringAttribute(206, view.get("currentHandleUserGlobalId").getAsString());
			msg.setStringAttribute(220, view.get("model").getAsString());
			msg.setStringAttribute(223, view.get("displayInfo").toString());
			msg.setStringAttribute(224, view.get("functions").toString());
			// the new client's bubble shows the mobile text
			msg.setStringAttribute(501, body);
			push(m.getAsString(), msg);
		}
	}

	// ---------------------------------------------------------------- shared

	/** The form's values as the chat headers show them (BpmDetial.getBpmDetials), after the starter. */
	private JsonArray display(JsonObject d, JsonObject values, String starter) {
		JsonArray list = new JsonArray();
		JsonObject who = new JsonObject();
		who.addProperty("type", "U");
		who.addProperty("label", "申请人");
		who.addProperty("value", name(starter));
		list.add(who);
		for (JsonElement e : d.getAsJsonArray("display")) {
			JsonObject f = e.getAsJsonObject();
			JsonElement v = values.get(f.get("field").getAsString());
			JsonObject o = new JsonObject();
			o.addProperty("type", f.get("type").getAsString());
			o.addProperty("label", f.get("label").getAsString());
			o.addProperty("value", v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
			list.add(o);
		}
		return list;
	}

	private Message message(Store.User actor, PeerId from, String to, int businessType, String body) {
		Message m = new Message();
		m.setFrom(from);
		m.setTo(new PeerId(to, ""));
		m.setMessageType(1);
		m.setBusinessType(businessType);
		m.setArrivedTime(System.currentTimeMillis());
		m.setSender(actor.id);
		m.setSenderName(actor.name);
		// the old client takes the sender from string attribute 1
		m.setStringAttribute(1, actor.id);
		m.setMessageBody(body);
		return m;
	}

	private void push(String userId, Message m) {
		if (store.im != null) {
			store.im.push(userId, m);
		}
	}

	private String domain(JsonObject record) {
		return store.companies.get(record.get("company").getAsString()).domain;
	}

	private static List<JsonObject> steps(JsonObject d) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : d.getAsJsonArray("steps")) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private static JsonObject def(List<JsonObject> defs, String id) {
		for (JsonObject d : defs) {
			if (d.get("id").getAsString().equals(id)) {
				return d;
			}
		}
		return null;
	}

	/** A user of the company, or null. */
	private Store.User colleague(Store.Company c, String id) {
		Store.User u = id == null ? null : store.users.get(id);
		return u != null && c.id.equals(u.company) ? u : null;
	}

	private String name(String id) {
		Store.User u = store.users.get(id);
		return u == null ? id : u.name;
	}

	private static String note(String text) {
		return text == null || text.length() == 0 ? "" : ": " + text;
	}

	private static boolean has(JsonObject o, String array, String id) {
		return o.getAsJsonArray(array).contains(new JsonPrimitive(id));
	}

	/** Adds the id once; true when it was not there yet. */
	private static boolean add(JsonArray array, String id) {
		if (array.contains(new JsonPrimitive(id))) {
			return false;
		}
		array.add(id);
		return true;
	}

	private static void newestFirst(List<JsonObject> list, final String time) {
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get(time).getAsLong(), a.get(time).getAsLong());
			}
		});
	}

	/** The page the lists ask for with "start" and "limit" (LazyLoadImAdapter); all without them. */
	private static List<JsonObject> page(List<JsonObject> list, JsonObject p) {
		Long start = lng(p, "start");
		Long limit = lng(p, "limit");
		int from = start == null ? 0 : (int) Math.min(Math.max(start, 0), list.size());
		int to = limit == null ? list.size() : (int) Math.min(from + Math.max(limit, 0), list.size());
		return list.subList(from, to);
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	static String str(JsonObject p, String key) {
		JsonElement e = p.get(key);
		return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
	}

	static Long lng(JsonObject p, String key) {
		try {
			String s = str(p, key);
			return s == null ? null : Long.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
