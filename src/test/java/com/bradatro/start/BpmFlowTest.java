package com.bradatro.start;

import static com.bradatro.start.Screens.action;
import static com.bradatro.start.Screens.fields;
import static com.bradatro.start.Screens.giveBack;
import static com.bradatro.start.Screens.next;
import static com.bradatro.start.Screens.tap;
import static com.bradatro.start.Screens.type;
import static com.bradatro.start.Screens.untilShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bradatro.oa.ServiceBinding;
import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.stubserver.StubServer;
import com.eltetec.chat.bpmchat.BpmChatActivity;
import com.eltetec.chat.bpmchat.ui.view.activity.EditViewActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Approvals, from the main screens after a real login: Alice (new client) applies for leave twice
 * from her approval tile, after a form she left half empty; Bob (old client), the approver, finds
 * both on his approval tile, approves and then files the first, and returns the second; Alice sees
 * each step on her screens, tells Bob a comment and cancels the returned one. Alice on the old
 * client picks Bob among ten approvers, and he opens it from his approval tile on the new client.
 */
@RunWith(RobolectricTestRunner.class)
public class BpmFlowTest {

	private StubServer server;
	private EltetecApplication app;

	@Before
	public void start() throws Exception {
		app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.bothClientsServer(app);
	}

	@After
	public void stop() throws Exception {
		Steps.stopBothClients(server);
	}

	@Test
	public void aliceAppliesAndBobApprovesOrReturnsOnTheOldClient() throws Exception {
		ImFragmentActivity bob = Steps.oldClientMain("13800000002", "bob123");
		Activity alice = Steps.newClientMain(app, "13800000001", "alice123");
		Steps.pass(2000);

		Activity bpm = Screens.tile(alice, "审批");
		// the form refuses to go without the reason
		Activity form = leaveForm(bpm);
		type(fields(form.getWindow().getDecorView()).get(1), "2");
		form.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Screens.until(15000, () -> "请填写事由".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("请填写事由", ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());
		Activity first = apply(bpm, form, "family visit", "3");
		final Activity second = apply(bpm, leaveForm(bpm), "moving house", "1");
		String shown = untilShown(first, "family visit");
		assertTrue(shown, shown.contains("Bob Li") && shown.contains("进行中"));
		// her bubble of it tells what she did and the step it went to
		untilShown(first, "发起了请假");
		untilShown(first, "下一步: 部门审批 (Bob Li)");
		// her list of those she started
		tap(bpm.getWindow().getDecorView(), "我发起的");
		untilShown(bpm, "我的请假");

		// Bob: both on his tile's list, newest first; he returns the second with his reason
		Activity bobBpm = Screens.oldTile(bob, "审批");
		untilShown(bobBpm, "Alice Wang的请假");
		tap(bobBpm.getWindow().getDecorView(), "Alice Wang的请假", 0);
		Activity bobChat = next(bobBpm);
		untilShown(bobChat, "moving house");
		action(bobChat, "退回");
		Activity returned = next(bobChat);
		type(returned.findViewById(R.id.description), "the week is fully booked");
		returned.findViewById(R.id.syrenia_topview_btnOk).performClick();
		giveBack(bobChat, returned);
		untilShown(bobChat, "退回: the week is fully booked");
		untilShown(bobChat, "下一步: 修改 (Alice Wang)");
		assertEquals("Running", process(second).get("state").getAsString());
		assertEquals("10001", process(second).get("currentHandleUser").getAsString());

		// Alice: her chat of it now offers to modify or cancel; she tells a colleague, then cancels
		Screens.until("修改 and 作废 on her chat", 15000, () -> Screens.offers(second, "修改") && Screens.offers(second, "作废"));
		action(second, "知会");
		Activity pick = next(second);
		untilShown(pick, "Dave Sun");
		tap(pick.getWindow().getDecorView(), "Dave Sun");
		pick.findViewById(R.id.syrenia_topview_btnOk).performClick();
		giveBack(second, pick);
		Activity comment = next(second);
		type(comment.findViewById(R.id.description), "moving to next week");
		comment.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Steps.pass(500);
		untilShown(bobChat, "moving to next week");
		action(second, "作废");
		Activity cancel = next(second);
		type(cancel.findViewById(R.id.description), "no longer needed");
		cancel.findViewById(R.id.syrenia_topview_btnOk).performClick();
		giveBack(second, cancel);
		untilShown(second, "已作废");
		assertEquals("Canceled", process(second).get("state").getAsString());

		// Bob approves the first, and files it at the next step
		tap(bobBpm.getWindow().getDecorView(), "Alice Wang的请假", 1);
		final Activity firstAtBob = next(bobBpm);
		untilShown(firstAtBob, "family visit");
		action(firstAtBob, "审批");
		Activity approve = next(firstAtBob);
		tap(approve.getWindow().getDecorView(), "→[Bob Li] [人事备案]");
		giveBack(firstAtBob, approve);
		Screens.until("the filing step on Bob's chat", 15000, () -> Screens.offers(firstAtBob, "备案"));
		action(firstAtBob, "备案");
		Activity file = next(firstAtBob);
		file.findViewById(R.id.syrenia_topview_btnOk).performClick();
		giveBack(firstAtBob, file);
		// Alice's chat of it follows each step
		untilShown(first, "已结束");
		assertEquals("Finished", process(first).get("state").getAsString());
	}

	@Test
	public void aliceOnTheOldClientPicksBobWhoOpensItFromHisTileOnTheNewClient() throws Exception {
		// the admin adds nine colleagues to the leave's approvers: Bob is one of ten to pick from
		JsonArray approvers = server.store.bpmDefs.get(0).getAsJsonArray("steps").get(0).getAsJsonObject().getAsJsonArray("users");
		for (int i = 1; i <= 9; i++) {
			approvers.add(server.store.records.call("10001", "acme.company", "addUser",
					"{\"name\":\"Staff " + i + "\",\"mobile\":\"1360000000" + i + "\"}").getAsJsonObject("messages").get("id"));
		}
		ImFragmentActivity alice = Steps.oldClientMain("13800000001", "alice123");
		Activity bpm = Screens.oldTile(alice, "审批");
		bpm.findViewById(com.bradatro.oa.R.id.topbar_menu_txt).performClick();
		Screens.tapInDialog("请假");
		Activity form = next(bpm);
		assertFalse("a blank button", form.findViewById(R.id.syrenia_btn_1).isShown());
		List<EditText> f = fields(form.getWindow().getDecorView());
		type(f.get(0), "family visit");
		type(f.get(1), "3");
		form.findViewById(R.id.syrenia_topview_btnOk).performClick();
		// the approvers one under another, each on the screen or scrolled to
		Dialog pick = Screens.dialog();
		Steps.pass(300);
		ViewGroup rows = (ViewGroup) pick.findViewById(R.id.linear);
		assertEquals(10, rows.getChildCount());
		for (int i = 0; i < rows.getChildCount(); i++) {
			Screens.seen(rows.getChildAt(i).findViewById(R.id.name));
			// its checkbox beside its name
			Screens.seen(rows.getChildAt(i).findViewById(R.id.box));
			assertTrue(rows.getChildAt(i).findViewById(R.id.box).getTop() < rows.getChildAt(i).findViewById(R.id.name).getBottom());
		}
		((View) Screens.find(rows, "Bob Li").getParent()).findViewById(R.id.box).performClick();
		pick.findViewById(R.id.syrenia_topview_btnOk).performClick();
		untilShown(next(form), "family visit");

		// Bob on the new client: his approval tile lists it
		Activity bob = Steps.newClientMain(app, "13800000002", "bob123");
		Steps.pass(2000);
		Activity bobBpm = Screens.tile(bob, "审批");
		untilShown(bobBpm, "Alice Wang的请假");
		tap(bobBpm.getWindow().getDecorView(), "Alice Wang的请假");
		untilShown(next(bobBpm), "family visit");
	}

	@Test
	public void aliceCannotSendTheLeaveWithTheDaysSheCleared() throws Exception {
		Activity form = leaveForm(aliceOnTheNewClient());
		List<EditText> f = fields(form.getWindow().getDecorView());
		type(f.get(1), "2");
		type(f.get(1), "");
		type(f.get(0), "family visit");
		form.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Screens.until(15000, () -> "请填写天数".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("请填写天数", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void aliceNamesBobInTheSecondOfTwoColleagueFields() throws Exception {
		JsonObject trip = server.store.bpmDefs.get(0).deepCopy();
		trip.addProperty("id", "Trip");
		trip.addProperty("name", "出差");
		trip.addProperty("modelDef", "<model-def><model id=\"trip\" name=\"出差\"><field id=\"deputy\" name=\"代理人\" type=\"Employee\"/>"
				+ "<field id=\"notify\" name=\"知会人\" type=\"Employee\"/></model></model-def>");
		trip.addProperty("viewDef", "<view-def><view id=\"trip\" modelDef=\"trip\"><edit-object type=\"Employee\" bindField=\"deputy\"/>"
				+ "<edit-object type=\"Employee\" bindField=\"notify\"/></view></view-def>");
		server.store.bpmDefs.add(trip);
		Activity bpm = aliceOnTheNewClient();
		bpm.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Screens.tapInDialog("出差");
		Activity form = next(bpm);
		untilShown(form, "知会人");
		View deputy = (View) Screens.find(form.getWindow().getDecorView(), "代理人").getParent();
		View notify = (View) Screens.find(form.getWindow().getDecorView(), "知会人").getParent();
		// she opens the first by a slip and backs out of the picker, then picks Bob for the second
		((ViewGroup) deputy).getChildAt(1).performClick();
		Activity slip = next(form);
		slip.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		giveBack(form, slip);
		((ViewGroup) notify).getChildAt(1).performClick();
		Activity pick = next(form);
		untilShown(pick, "Bob Li");
		tap(pick.getWindow().getDecorView(), "Bob Li");
		pick.findViewById(R.id.syrenia_topview_btnOk).performClick();
		giveBack(form, pick);
		assertTrue(Screens.shown(notify), Screens.shows(notify, "Bob Li"));
		assertFalse(Screens.shown(deputy), Screens.shows(deputy, "Bob Li"));
	}

	@Test
	public void aliceSeesTheStartTimeHerMeetingFormGives() throws Exception {
		JsonObject meeting = server.store.bpmDefs.get(0).deepCopy();
		meeting.addProperty("id", "Meeting");
		meeting.addProperty("name", "会议");
		meeting.addProperty("modelDef", "<model-def><model id=\"meeting\" name=\"会议\"><field id=\"start\" name=\"开始\" type=\"Date\">"
				+ "<initial-value><date value=\"2025-03-01 08:30\"/></initial-value></field></model></model-def>");
		meeting.addProperty("viewDef", "<view-def><view id=\"meeting\" modelDef=\"meeting\">"
				+ "<edit-object type=\"Date\" bindField=\"start\" format=\"yyyy-MM-dd HH:mm\"/></view></view-def>");
		server.store.bpmDefs.add(meeting);
		Activity bpm = aliceOnTheNewClient();
		bpm.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Screens.tapInDialog("会议");
		Activity form = next(bpm);
		untilShown(form, "开始");
		// the time of day the definition gives, not midnight
		assertTrue(Screens.shows(form, "2025-03-01 08:30"));
	}

	/** Alice's approval tile on the new client, where no old client logged in first. */
	private Activity aliceOnTheNewClient() throws Exception {
		ServiceBinding.bindConnectionService(app);
		Activity alice = Steps.newClientMain(app, "13800000001", "alice123");
		Steps.pass(2000);
		return Screens.tile(alice, "审批");
	}

	/** 申请 → 请假: the form of the seeded leave definition. */
	private Activity leaveForm(Activity bpm) throws Exception {
		bpm.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Screens.tapInDialog("请假");
		Activity form = next(bpm);
		assertEquals(EditViewActivity.class, form.getClass());
		assertFalse("a blank button", form.findViewById(R.id.syrenia_btn_1).isShown());
		return form;
	}

	/** Fills the form in and sends it to Bob; the new application's chat opens. */
	private Activity apply(Activity bpm, Activity form, String reason, String days) throws Exception {
		List<EditText> f = fields(form.getWindow().getDecorView());
		type(f.get(0), reason);
		type(f.get(1), days);
		form.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Activity chat = next(form);
		assertEquals(BpmChatActivity.class, chat.getClass());
		giveBack(bpm, form);
		return chat;
	}

	/** The application in the stub's store, as its chat asks for it. */
	private JsonObject process(Activity chat) {
		String id = chat.getIntent().getStringExtra("msgOwn");
		return server.store.records.call("10001", "acme.company", "getCurrentProcessTask", "{\"instanceId\":\"" + id + "\"}")
				.getAsJsonObject("messages");
	}
}
