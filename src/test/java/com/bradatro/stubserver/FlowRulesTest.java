/*
 * Drives the stub server's record calls directly, with no network, through store.records.call in
 * one fixed domain, on a store loaded from the seed file before each test. Each test walks one
 * lifecycle (a task, an approval process, a configurable workflow), making each call as the
 * permitted user and as others. It checks the error text of each refusal and the state left
 * afterwards. The error helper asserts that a reply failed and returns its errors string, while
 * current and view fetch an instance's present state as a given user.
 */
package com.bradatro.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

/**
 * Who may do what in the stub server's tasks, approvals and workflows (Flows): the calls as the
 * clients send them, by the right user and by the wrong one.
 */
public class FlowRulesTest {

	/**
	 * Every call below is made in this one domain.
	 */
	private static final String DOMAIN = "acme.company";
	private Store store;

	@Before
	public void load() throws Exception {
		// A store is loaded here for every test, so each test works from the seed file's contents.
		store = Store.load("stubs/server/seed.json");
	}

	/**
	 * Each reply carries a success flag and either messages or errors.
	 */
	private JsonObject call(String user, String method, String args) {
		return store.records.call(user, DOMAIN, method, args);
	}

	/**
	 * Fails the test unless success is false, with the whole reply as the failure message, and
	 * returns the errors field as a string; a reply with no errors field would throw a
	 * NullPointerException here rather than return null.
	 */
	private static String error(JsonObject reply) {
		assertFalse(reply.toString(), reply.get("success").getAsBoolean());
		return reply.get("errors").getAsString();
	}

	@Test
	public void taskGoesToAColleagueAndOnlyItsSenderClosesIt() throws Exception {
		// The JSON is left open after principal, so each call can append its own principal value
		// and the closing brace; an empty principal and user 10003 both give the same refusal.
		String task = "{\"subject\":\"Stock count\",\"content\":\"\",\"plannedFinishDate\":1800000000000,\"cc\":[],\"principal\":";
		assertEquals("请选择任务负责人", error(call("10001", "taskCreateTask", task + "\"\"}")));
		// Carol is no one in Acme
		assertEquals("请选择任务负责人", error(call("10001", "taskCreateTask", task + "\"10003\"}")));
		// Principal 10002 succeeds; the task id is then sent as a bare JSON number to
		// taskGetTaskChat but as a quoted string to the close calls, so both forms must be read as
		// the same id.
		long id = call("10001", "taskCreateTask", task + "\"10002\"}").getAsJsonObject("messages").get("taskId").getAsLong();
		// Dave, in another department, neither sees it nor has it
		assertEquals("任务不存在", error(call("10004", "taskGetTaskChat", "{\"taskId\":" + id + "}")));
		// User 10004 gets an empty list, not an error, from getMyTasks.
		assertEquals(0, call("10004", "getMyTasks", "{}").getAsJsonArray("messages").size());
		// Bob is no one's leader: Alice's subordinates' tasks are not his
		assertEquals(0, call("10002", "getSubordinateTasks", "{}").getAsJsonArray("messages").size());
		// The same new task counts for 10001 but not for 10002, so getSubordinateTasks depends on
		// who asks, not on who holds the task.
		assertEquals(1, call("10001", "getSubordinateTasks", "{}").getAsJsonArray("messages").size());

		// The principal may only request closing and only the sender may close; each is refused
		// the other's call.
		assertEquals("只有发起人能关闭任务", error(call("10002", "taskClose", "{\"taskId\":\"" + id + "\"}")));
		assertTrue(call("10002", "taskQueryClose", "{\"taskId\":\"" + id + "\"}").get("success").getAsBoolean());
		assertEquals("只有负责人能这样做", error(call("10001", "taskQueryClose", "{\"taskId\":\"" + id + "\"}")));
		// Closing returns the task itself in messages, with state Closed and handled true.
		JsonObject closed = call("10001", "taskClose", "{\"taskId\":\"" + id + "\"}").getAsJsonObject("messages");
		assertEquals("Closed", closed.get("state").getAsString());
		assertTrue(closed.get("handled").getAsBoolean());
		// A close request on a closed task is refused, even from the principal who could make it
		// before.
		assertEquals("任务已关闭", error(call("10002", "taskQueryClose", "{\"taskId\":\"" + id + "\"}")));
	}

	@Test
	public void approvalStepsAreTakenByTheirHandlerOnly() throws Exception {
		// Naming 10004 as next approver is refused, so no instance exists until the call below,
		// which returns the new instance id as the messages string.
		assertEquals("请选择审批人", error(call("10001", "startProcess", "{\"bpmDefId\":\"Vacation\",\"nextApproval\":\"10004\"}")));
		String id = call("10001", "startProcess", "{\"bpmDefId\":\"Vacation\",\"nextApproval\":\"10002\","
				+ "\"entityInfo\":{\"reason\":\"dentist\",\"days\":1}}").get("messages").getAsString();
		// The first step of the new instance is of taskType Approval.
		JsonObject task = current(id).getAsJsonObject("taskInfo");
		assertEquals("Approval", task.get("taskType").getAsString());
		String taskId = task.get("taskId").getAsString();
		// the applicant cannot approve his own, nor handle an approval step
		assertEquals("不是当前处理人", error(call("10001", "doApprovalTask", "{\"taskId\":" + taskId + ",\"completeApproval\":\"true\"}")));
		assertEquals("当前环节不能这样处理", error(call("10002", "doHandleTask", "{\"taskId\":" + taskId + "}")));
		assertEquals("只有申请人能作废流程", error(call("10002", "cancelProcess", "{\"instanceId\":\"" + id + "\"}")));
		// approved on to the filing step: the next step's handler must be one of its users
		assertEquals("请选择人事备案处理人", error(call("10002", "doApprovalTask", "{\"taskId\":" + taskId + ",\"completeApproval\":\"true\"}")));
		// The approval succeeds once a next handler is given, and after that the same task counts
		// as handled, so a repeated approval is refused rather than advancing the instance twice.
		call("10002", "doApprovalTask", "{\"taskId\":" + taskId + ",\"completeApproval\":\"true\",\"nextApproval\":\"10002\"}");
		assertEquals("任务已处理", error(call("10002", "doApprovalTask", "{\"taskId\":" + taskId + ",\"completeApproval\":\"true\"}")));
		// The instance now stands at a step of taskType Handle, with an empty candidateUsers
		// array.
		JsonObject filing = current(id).getAsJsonObject("taskInfo");
		assertEquals("Handle", filing.get("taskType").getAsString());
		assertEquals(0, filing.getAsJsonArray("candidateUsers").size());
		// The handle step sends days 2 in entityInfo, which replaces the days 1 given at start.
		call("10002", "doHandleTask", "{\"taskId\":" + filing.get("taskId").getAsString() + ",\"entityInfo\":{\"days\":2}}");
		JsonObject done = current(id);
		// Once the last step is done, the state is Finished and taskInfo is absent.
		assertEquals("Finished", done.get("state").getAsString());
		assertFalse(done.has("taskInfo"));
		// The third displayInfo entry (index 2) reads "2", the value from the handle step rather
		// than the 1 sent at start.
		assertEquals("2", done.getAsJsonArray("displayInfo").get(2).getAsJsonObject().get("value").getAsString());
		// A finished instance can no longer be cancelled, not even by its applicant, and nothing
		// is left in 10002's handle list.
		assertEquals("流程已结束", error(call("10001", "cancelProcess", "{\"instanceId\":\"" + id + "\"}")));
		assertEquals(0, call("10002", "getMyHandleProcesses", "{}").getAsJsonArray("messages").size());
	}

	/**
	 * Always asks as the applicant 10001, who can read the instance at every step in the test
	 * above.
	 */
	private JsonObject current(String id) {
		return call("10001", "getCurrentProcessTask", "{\"instanceId\":\"" + id + "\"}").getAsJsonObject("messages");
	}

	@Test
	public void workflowFunctionsAreThoseOfTheUserAtIt() throws Exception {
		// Left open inside params, so a handleUser can be appended before closing; without one the
		// start is refused.
		String start = "{\"defId\":\"purchase\",\"params\":{\"model\":{\"modelId\":\"purchase\",\"values\":{\"item\":\"toner\"}}";
		assertEquals("请选择处理人", error(call("10001", "startProcessCt", start + "}}")));
		// The new instance id is read from messages.instanceDto.id.
		String id = call("10001", "startProcessCt", start + ",\"handleUser\":\"10002\"}}").getAsJsonObject("messages")
				.getAsJsonObject("instanceDto").get("id").getAsString();
		// the starter has nothing to run while it is at Bob; Bob has his step's functions
		assertEquals(0, view("10001", id).getAsJsonArray("functions").size());
		// The starter is refused approve while the instance is at 10002; back, sent by 10002,
		// returns it to the starter.
		assertEquals("当前不能执行此功能", error(call("10001", "doFunctionCt", "{\"instanceId\":\"" + id + "\",\"functionId\":\"approve\"}")));
		call("10002", "doFunctionCt", "{\"instanceId\":\"" + id + "\",\"functionId\":\"back\"}");
		// back at Alice: she may modify it (the form and its next handler come with it) or cancel it
		JsonArray hers = view("10001", id).getAsJsonArray("functions");
		// The first function offered to 10001 after back is modify, and it carries viewDefs.
		assertEquals("modify", hers.get(0).getAsJsonObject().get("id").getAsString());
		assertTrue(hers.get(0).getAsJsonObject().has("viewDefs"));
		// Modify with empty params is refused just like a start without handleUser, so a handler
		// must come with each modify.
		assertEquals("请选择处理人", error(call("10001", "doFunctionCt", "{\"instanceId\":\"" + id + "\",\"functionId\":\"modify\",\"params\":{}}")));
		call("10001", "doFunctionCt", "{\"instanceId\":\"" + id + "\",\"functionId\":\"modify\",\"params\":{\"handleUser\":\"10002\","
				+ "\"model\":{\"modelId\":\"purchase\",\"values\":{\"item\":\"toner x2\"}}}}");
		// The second displayInfo entry (index 1) shows the changed item to 10002, so modify
		// replaced the form values.
		assertEquals("toner x2", view("10002", id).getAsJsonArray("displayInfo").get(1).getAsJsonObject().get("value").getAsString());
		call("10002", "doFunctionCt", "{\"instanceId\":\"" + id + "\",\"functionId\":\"approve\"}");
		// Approve by 10002 ends the instance.
		assertEquals("Finished", view("10001", id).get("state").getAsString());
		// Approve on a finished instance gets the same refusal as approve by a user who is not at
		// the step.
		assertEquals("当前不能执行此功能", error(call("10002", "doFunctionCt", "{\"instanceId\":\"" + id + "\",\"functionId\":\"approve\"}")));
	}

	/**
	 * The same display view is read as whichever user is given, and the functions it lists depend
	 * on that user.
	 */
	private JsonObject view(String user, String id) {
		return call(user, "getCtDisplayView", "{\"instanceId\":\"" + id + "\"}").getAsJsonObject("messages");
	}
}
