package com.bradatro.start;

import static com.bradatro.start.Screens.action;
import static com.bradatro.start.Screens.fields;
import static com.bradatro.start.Screens.next;
import static com.bradatro.start.Screens.tap;
import static com.bradatro.start.Screens.type;
import static com.bradatro.start.Screens.untilShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.bradatro.oa.util.PxUtil;
import com.bradatro.stubserver.OldClient;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.chat.ctchat.CtChatActivity;
import com.eltetec.chat.ctchat.CtChoiceHandleUserIdDialog;
import com.eltetec.chat.ctchat.ctactivitybuilder.CtEditViewActivity;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.location.SignLocationActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.protocol.packet.MessageReceipt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;

/**
 * Workflows (the new client only), from the main screen after a real login: Alice starts two
 * purchase requests from her workflow tile after a form she left half empty; Bob, who handles
 * them, agrees to one and returns the other from his, after he signed the other's arrival at the shop.
 */
@RunWith(RobolectricTestRunner.class)
public class CtFlowTest {

	private StubServer server;
	private EltetecApplication app;

	@Before
	public void start() throws Exception {
		app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
	}

	@After
	public void stop() throws Exception {
		System.clearProperty("baidu.location");
		System.clearProperty("baidu.gazetteer");
		StubRoute.clear();
		server.stop();
	}

	@Test
	public void aliceStartsPurchasesThatBobHandles() throws Exception {
		Activity alice = Steps.newClientMain(app, "13800000001", "alice123");
		Steps.pass(2000);
		Activity ct = Screens.tile(alice, "全局流程");
		Activity form = purchaseForm(ct);
		type(fields(form.getWindow().getDecorView()).get(1), "120");
		form.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Screens.until(15000, () -> "请填写物品".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("请填写物品", ShadowToast.getTextOfLatestToast());
		String shown = untilShown(start(ct, form, "printer paper", "120"), "printer paper");
		assertTrue(shown, shown.contains("当前处理人") && shown.contains("Bob Li"));
		untilShown(start(ct, purchaseForm(ct), "desk lamp", "45"), "desk lamp");
		// her list of those she started
		tap(ct.getWindow().getDecorView(), "我发起的");
		untilShown(ct, "Alice Wang的采购申请");

		// the store: both at Bob
		JsonArray his = server.store.records.call("10002", "acme.company", "getMyHandleCt", "{}").getAsJsonArray("messages");
		assertEquals(2, his.size());
		assertEquals("审批", his.get(0).getAsJsonObject().get("taskName").getAsString());
	}

	@Test
	public void bobAgreesToOneAndReturnsTheOther() throws Exception {
		// the purchase's handler may also sign its arrival at the shop: a function whose one field is a sign-in
		server.store.ctDefs.get(0).getAsJsonArray("functions").add(JsonParser.parseString("{\"id\":\"arrive\",\"name\":\"到货签到\","
				+ "\"actionName\":\"到货签到\",\"icon\":\"SignIn\",\"viewDefs\":\"<view-def><view id=\\\"purchase\\\" modelDef=\\\"purchase\\\">"
				+ "<edit-object type=\\\"SignIn\\\" bindField=\\\"item\\\"/></view></view-def>\"}"));
		System.setProperty("baidu.gazetteer", "Harbour Office|1 Harbour Road|31.230416|121.473701");
		System.setProperty("baidu.location", "31.230416,121.473701");
		// what Alice's client sends when she starts them (CtChoiceHandleUserDialog)
		String paper = startAsAlice("printer paper", 120);
		// a moment later: the lists put the newer first by its start time (ms)
		for (long t = System.currentTimeMillis(); System.currentTimeMillis() == t;) {
			Thread.sleep(1);
		}
		String lamp = startAsAlice("desk lamp", 45);
		Activity bob = Steps.newClientMain(app, "13800000002", "bob123");
		Steps.pass(2000);
		Activity ct = Screens.tile(bob, "全局流程");
		untilShown(ct, "Alice Wang的采购申请");

		// the newest first: the lamp, returned
		tap(ct.getWindow().getDecorView(), "Alice Wang的采购申请", 0);
		Activity chat = next(ct);
		assertEquals(CtChatActivity.class, chat.getClass());
		untilShown(chat, "desk lamp");
		// Alice's start in the chat: its bubble can be pressed, and a long press offers its choices
		List<View> bubbles = Screens.byId(chat.getWindow().getDecorView(), R.id.chat_item_txt_left_clicklayout);
		assertFalse(bubbles.isEmpty());
		untilShown(chat, "Alice Wang发起了");
		Screens.seen(bubbles.get(0));
		bubbles.get(0).performLongClick();
		Screens.dialog().dismiss();
		// 到货签到, a step of the workflow signed at the place: its map on a tap, the photo; his sign-in shows him the place on a tap
		action(chat, "到货签到");
		Activity sign = next(chat);
		Screens.fix(sign);
		tap(sign.getWindow().getDecorView(), "点击查看地图");
		assertFalse(sign.findViewById(R.id.pio_showmap).isShown());
		Activity photo = Screens.photoSign(sign);
		Screens.until("the sign-in sent", 15000, photo::isFinishing);
		tap(chat.getWindow().getDecorView(), "1 Harbour Road");
		assertEquals(SignLocationActivity.class, next(chat).getClass());
		action(chat, "退回");
		Screens.until("the lamp back at Alice", 15000, () -> "10001".equals(view(lamp).get("currentHandleUserId").getAsString()));
		assertEquals("修改", view(lamp).get("taskName").getAsString());

		// the paper, agreed
		tap(ct.getWindow().getDecorView(), "Alice Wang的采购申请", 1);
		final Activity paperChat = next(ct);
		untilShown(paperChat, "printer paper");
		action(paperChat, "同意");
		Screens.until("the paper done", 15000, () -> "Finished".equals(view(paper).get("state").getAsString()));
		// his screen follows: nothing more to do on it
		Screens.until("no more actions", 15000, () -> !paperChat.findViewById(R.id.activity_chat_inputBar).isShown());
	}

	@Test
	public void bobsSignWithItsOneHandlerLeavesNoPickerOpen() throws Exception {
		bobSignsTheArrival();
		Dialog picker = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CtChoiceHandleUserIdDialog).findFirst().get();
		assertFalse("the picker still open", picker.isShowing());
	}

	@Test
	public void bobsSignShowsItReachedAlice() throws Exception {
		// once Alice's client acknowledges his sign-in, his row shows it delivered
		Activity chat = bobSignsTheArrival();
		View root = chat.getWindow().getDecorView();
		Screens.until("his sign-in's row", 15000, () -> !Screens.byId(root, R.id.chat_item_send_loc_right_rel).isEmpty());
		MessageProperties sent = (MessageProperties) Screens.byId(root, R.id.chat_item_send_loc_right_rel).get(0).getTag();
		ImConnection alice = OldClient.connect(server, "im.example", null, null);
		alice.login("13800000001", "alice123");
		alice.sendPacket(MessageReceipt.createReceipt(UUID.fromString(sent.getId()), MessageReceipt.WAY_CLIENT_TO_SERVER,
				MessageReceipt.STATUS_SUCCESS));
		Screens.until("the delivered icon", 15000, () -> Screens.byId(root, R.id.chat_item_send_loc_right_status).get(0)
				.getLayoutParams().width == PxUtil.dip2px(chat, 18));
		alice.disconnect();
	}

	/**
	 * Alice starts a purchase whose sign-in names who handles it next: only Bob, taken without
	 * asking. Bob signs the arrival; his chat of it is returned once the sign-in is sent.
	 */
	private Activity bobSignsTheArrival() throws Exception {
		server.store.ctDefs.get(0).getAsJsonArray("functions").add(JsonParser.parseString("{\"id\":\"arrive\",\"name\":\"到货签到\","
				+ "\"actionName\":\"到货签到\",\"icon\":\"SignIn\",\"handleUsers\":[{\"id\":\"10002\",\"name\":\"Bob Li\"}],"
				+ "\"viewDefs\":\"<view-def><view id=\\\"purchase\\\" modelDef=\\\"purchase\\\"><edit-object type=\\\"SignIn\\\" bindField=\\\"item\\\"/></view></view-def>\"}"));
		System.setProperty("baidu.gazetteer", "Harbour Office|1 Harbour Road|31.230416|121.473701");
		System.setProperty("baidu.location", "31.230416,121.473701");
		startAsAlice("desk lamp", 45);
		Activity bob = Steps.newClientMain(app, "13800000002", "bob123");
		Steps.pass(2000);
		Activity ct = Screens.tile(bob, "全局流程");
		untilShown(ct, "Alice Wang的采购申请");
		tap(ct.getWindow().getDecorView(), "Alice Wang的采购申请", 0);
		Activity chat = next(ct);
		untilShown(chat, "desk lamp");
		action(chat, "到货签到");
		Activity photo = Screens.photoSign(next(chat));
		Screens.until("the sign-in sent", 15000, photo::isFinishing);
		return chat;
	}

	/** 申请 → 采购申请: the form of the seeded workflow. */
	private Activity purchaseForm(Activity ct) throws Exception {
		ct.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Screens.tapInDialog("采购申请");
		Activity form = next(ct);
		assertEquals(CtEditViewActivity.class, form.getClass());
		assertFalse("a blank button", form.findViewById(R.id.syrenia_btn_1).isShown());
		return form;
	}

	/** Fills the form in and goes on: its one handler, Bob, is taken and the new workflow's chat opens. */
	private Activity start(Activity ct, Activity form, String item, String amount) throws Exception {
		type(fields(form.getWindow().getDecorView()).get(0), item);
		type(fields(form.getWindow().getDecorView()).get(1), amount);
		form.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Activity chat = next(form);
		assertEquals(CtChatActivity.class, chat.getClass());
		Screens.giveBack(ct, form);
		return chat;
	}

	private String startAsAlice(String item, int amount) {
		JsonObject started = server.store.records.call("10001", "acme.company", "startProcessCt",
				"{\"defId\":\"purchase\",\"ctUrl\":\"startProcessCt\",\"params\":{\"handleUser\":\"10002\","
						+ "\"model\":{\"modelId\":\"purchase\",\"values\":{\"item\":\"" + item + "\",\"amount\":" + amount + "}}}}");
		return started.getAsJsonObject("messages").getAsJsonObject("instanceDto").get("id").getAsString();
	}

	/** The workflow in the stub's store, as its chat asks for it. */
	private JsonObject view(String id) {
		return server.store.records.call("10001", "acme.company", "getCtDisplayView", "{\"instanceId\":\"" + id + "\"}")
				.getAsJsonObject("messages");
	}
}
