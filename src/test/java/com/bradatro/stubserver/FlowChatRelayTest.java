/*
 * Runs one scenario across the three flow chat screens. The server's records create a task, an
 * approval process and a workflow instance as 10001. Each chat screen is launched with msgOwn set
 * to its id, and a text typed there must reach the raw NewClient session of 10002. It must come
 * from that chat's component, with 10001 as sender. In the task chat the test also long-presses
 * the last sent bubble and checks the choices dialog. Finally the raw session uploads an image
 * message with place attributes into the workflow chat, and tapping its place text in the app must
 * start SignLocationActivity.
 */
package com.bradatro.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.pelmero.net.core.IoSession;

import com.bradatro.start.ScreenPrinter;
import com.bradatro.start.Screens;
import com.bradatro.start.Steps;
import com.eltetec.chat.bpmchat.BpmChatActivity;
import com.eltetec.chat.ctchat.CtChatActivity;
import com.eltetec.chat.taskchat.TaskChatActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.location.SignLocationActivity;
import com.google.gson.JsonObject;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v4.MessageFileTransferType;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFileResult_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFile_V4;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * What a member types in the chat of a task, an approval or a workflow reaches the other members
 * from that chat: Alice (new client) writes in the three chats of her task for Bob, her leave
 * application and her purchase, each opened as its list row opens it; Bob hears each one. A long
 * press on her text offers its choices, one under another. Bob's sign-in in the workflow's chat shows
 * Alice its place when she taps it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class FlowChatRelayTest {

	private StubServer server;
	/**
	 * Passed to every NewClient; stop closes each session in it.
	 */
	private final List<IoSession> open = new ArrayList<IoSession>();

	@After
	public void stop() throws Exception {
		for (IoSession s : open) {
			s.close(true);
		}
		StubRoute.clear();
		server.stop();
	}

	@Test
	public void whatAliceTypesInTaskApprovalAndWorkflowChatsReachesBob() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		Steps.newClientMain(app, "13800000001", "alice123");
		NewClient bob = new NewClient(server, open, "13800000002", "bob123");
		// as her task, approval and workflow screens start them
		String task = alice("taskCreateTask", "{\"subject\":\"Fair stand\",\"principal\":\"10002\",\"plannedFinishDate\":"
				+ (System.currentTimeMillis() + 86400000L) + "}").getAsJsonObject().get("taskId").getAsString();
		// startProcess's messages value is the process id itself, read as a string.
		String leave = alice("startProcess", "{\"bpmDefId\":\"Vacation\",\"nextApproval\":\"10002\",\"entityInfo\":{\"reason\":\"family visit\",\"days\":\"2\"}}")
				.getAsString();
		String purchase = alice("startProcessCt", "{\"defId\":\"purchase\",\"params\":{\"handleUser\":\"10002\",\"model\":{\"values\":{\"item\":\"chairs\",\"amount\":\"3\"}}}}")
				.getAsJsonObject().getAsJsonObject("instanceDto").get("id").getAsString();

		// Opened with the task's subject; the principal's name on screen shows that the chat has
		// loaded.
		Activity taskChat = chat(app, TaskChatActivity.class, task, "Fair stand", "Bob Li");
		type(taskChat, "Bring the banner");
		hears(bob, "task.acme.company", task, "Bring the banner");
		// a long press on it offers to copy or share it: each choice seen, one under another
		List<View> sent = Screens.byId(taskChat.getWindow().getDecorView(), R.id.chat_item_txt_right_rel);
		// The last right-hand bubble is the text just sent.
		sent.get(sent.size() - 1).performLongClick();
		Dialog choices = Screens.dialog();
		Steps.pass(300);
		ViewGroup rows = (ViewGroup) choices.findViewById(R.id.lin);
		// The count of 13 pins the dialog's children, and every second child from index 0 must be
		// seen.
		assertEquals(13, rows.getChildCount());
		for (int i = 0; i < rows.getChildCount(); i += 2) {
			Screens.seen(rows.getChildAt(i));
		}
		choices.dismiss();
		// The approval and workflow chats get no subject and wait instead for text from their own
		// data.
		type(chat(app, BpmChatActivity.class, leave, null, "family visit"), "Back on Monday");
		hears(bob, "bpm.acme.company", leave, "Back on Monday");
		Activity ctChat = chat(app, CtChatActivity.class, purchase, null, "Alice Wang的采购申请");
		type(ctChat, "The blue ones");
		hears(bob, "ct.acme.company", purchase, "The blue ones");

		// Bob signs in at the shop in the workflow's chat, his photo sent with it (CtSignInBuilder); Alice taps the place
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// JPEG bytes of a blank 4x3 image; only their size and content are uploaded.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		Message sign = new Message();
		sign.setFrom(new PeerId("10002"));
		sign.setTo(new PeerId(purchase, "ct.acme.company"));
		sign.setMessageType(1);
		sign.setBusinessType(13);
		sign.setArrivedTime(System.currentTimeMillis());
		sign.setSender("10002");
		sign.setMessageBody("[签到]");
		// Attributes 255 to 258 describe the attached file: its name, its size in bytes, its type,
		// and the message's own id.
		sign.setStringAttribute(255, "sign.jpg");
		sign.setLongAttribute(256, (long) jpg.size());
		sign.setStringAttribute(257, "image/");
		sign.setStringAttribute(258, sign.getId().toString());
		sign.setIntAttribute(311, 31230416);
		sign.setIntAttribute(312, 121473701);
		sign.setStringAttribute(313, "2026-03-02 10:15:00");
		// Attribute 314 holds the text the app shows and the test taps below.
		sign.setStringAttribute(314, "1 Harbour Road");
		NegotiateUploadFile_V4 up = NewClient.negotiateUpload("sign.jpg", "image/", jpg.toByteArray());
		// The upload takes the message's id as its file id, matching attribute 258.
		up.setFileId(sign.getId());
		MessageFileTransferType with = new MessageFileTransferType();
		with.setMessage(sign);
		// The message is never written alone; it reaches the server only inside this upload
		// request.
		up.setType(with);
		bob.session.write(up);
		NewClient.sendToProxy(bob.next(NegotiateUploadFileResult_V4.class).getProxyPort(), up.getFileId(), jpg.toByteArray());
		Screens.tap(ctChat.getWindow().getDecorView(), "1 Harbour Road");
		assertEquals(SignLocationActivity.class, Screens.next(ctChat).getClass());
	}

	private com.google.gson.JsonElement alice(String method, String args) {
		// Calls the server's records directly as 10001 on the acme.company component and returns
		// the reply's messages member.
		JsonObject reply = server.store.records.call("10001", "acme.company", method, args);
		assertTrue(reply.toString(), reply.get("success").getAsBoolean());
		return reply.get("messages");
	}

	/** The chat as its list row opens it (msgOwn, and a task's subject), once it shows what the server has of it and its input bar. */
	private static Activity chat(EltetecApplication app, Class<? extends Activity> screen, String id, String subject, String loaded)
			throws Exception {
		// msgOwn carries the chat's id; taskSubject is added only when a subject is given.
		Intent intent = new Intent(app, screen).putExtra("msgOwn", id);
		if (subject != null) {
			intent.putExtra("taskSubject", subject);
		}
		Activity chat = Robolectric.buildActivity(screen, intent).setup().visible().get();
		// Waits for both the expected text and a shown input field; on timeout the failure message
		// is the printed screen.
		for (long end = System.currentTimeMillis() + 10000; !ScreenPrinter.texts(chat).toString().contains(loaded)
				|| !chat.findViewById(R.id.activity_chat_msg_et).isShown();) {
			assertTrue(ScreenPrinter.print(chat), System.currentTimeMillis() < end);
			Steps.pass(100);
		}
		return chat;
	}

	/** Types the text into the chat's field and presses its send button, which shows once there is text. */
	private static void type(Activity chat, String text) throws Exception {
		((EditText) chat.findViewById(R.id.activity_chat_msg_et)).setText(text);
		// The send button shows only once there is text, so this also checks that the text reached
		// the field.
		assertTrue(chat.findViewById(R.id.activity_chat_send_btn).isShown());
		chat.findViewById(R.id.activity_chat_send_btn).performClick();
		Steps.pass(300);
	}

	/** Bob gets the text from the chat, Alice its sender, who the old client reads in string attribute 1. */
	private static void hears(NewClient bob, String component, String id, String text) throws Exception {
		Message m;
		do {
			m = bob.next(Message.class);
		} while (!text.equals(m.getMessageBody()));
		assertEquals(id, m.getFrom().getId());
		assertEquals(component, m.getFrom().getComponentId());
		assertEquals("10001", m.getSender());
		// Attribute 1 repeats the sender for clients that read it there.
		assertEquals("10001", m.getStringAttribute(1));
	}
}
