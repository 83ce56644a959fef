/*
 * Runs the same customer-service exchange through the new client and through the old one. Each
 * test opens the service chat from the main screen and sends a slip and two questions. A NewClient
 * logged in as the desk then checks what it got and answers, and the test waits for that answer on
 * screen. ask and deskAnswers are shared by both tests; only the screen path and resource ids
 * differ. The oldClient flag picks the teardown that fits how the server was started.
 */
package com.bradatro.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.pelmero.net.core.IoSession;

import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.start.Screens;
import com.bradatro.start.Steps;
import com.eltetec.chat.cussvcchat.ServiceCenterChatActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Customer service from each client's main screen: the customer's questions reach the service desk
 * with who is asking (201-204), and the desk's answer shows in the customer's service chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class ServiceCenterChatTest {

	private StubServer server;
	/**
	 * False unless the old-client test sets it, so stop shuts the server down the way the
	 * new-client test started it.
	 */
	private boolean oldClient;
	private final List<IoSession> open = new ArrayList<IoSession>();

	@After
	public void stop() throws Exception {
		for (IoSession s : open) {
			s.close(true);
		}
		if (oldClient) {
			Steps.stopOldClient(server);
		} else {
			StubRoute.clear();
			server.stop();
		}
	}

	/** A slip (send with nothing typed), then two questions typed and sent on the chat screen, one after the other. */
	private static void ask(Activity chat, int input, int send) throws Exception {
		// The first click, with nothing typed, is the slip; the later count of three shows it
		// added no message.
		chat.findViewById(send).performClick();
		for (String q : new String[]{"My invoice for May is missing", "Order 1043 has none either"}) {
			((EditText) chat.findViewById(input)).setText(q);
			chat.findViewById(send).performClick();
			// A pause after each send keeps the questions in the order deskAnswers expects them.
			Steps.pass(500);
		}
	}

	/** The desk gets both questions from Alice, with who she is, and answers her. */
	private static void deskAnswers(NewClient desk) throws Exception {
		for (String q : new String[]{"My invoice for May is missing", "Order 1043 has none either"}) {
			// Questions are taken in the order sent; any other message arriving first fails the
			// body check.
			Message got = desk.next(Message.class);
			assertEquals(q, got.getMessageBody());
			assertEquals("10001", got.getFrom().getId());
			assertEquals("cus-svc", got.getFrom().getComponentId());
			assertEquals("Alice Wang", got.getStringAttribute(201));
			assertEquals("13800000001", got.getStringAttribute(202));
			assertEquals("c1", got.getStringAttribute(203));
			assertEquals("Acme Trading Co.", got.getStringAttribute(204));
		}
		Message answer = new Message();
		answer.setFrom(new PeerId("10006"));
		// Addressed to 10001 at the cus-svc component, the same peer the questions came from.
		answer.setTo(new PeerId("10001", "cus-svc"));
		answer.setMessageType(Message.MSG_TYPE_GROUP_CHAT);
		answer.setArrivedTime(System.currentTimeMillis());
		answer.setMessageBody("Both invoices are sent again");
		desk.session.write(answer);
	}

	@Test
	public void newClientCustomerIsAnsweredByTheDesk() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		FragmentActivity main = (FragmentActivity) Steps.newClientMain(app, "13800000001", "alice123");
		NewClient desk = new NewClient(server, open, "13900000000", "desk123");

		// the settings tab, "service center"
		((ViewGroup) main.findViewById(R.id.l4)).getChildAt(0).performClick();
		// The first child of the l4 bar is the settings tab; the pause lets it show before its
		// service item is tapped.
		Steps.pass(300);
		main.findViewById(R.id.setting_gx_service).performClick();
		final Activity chat = Screens.next(main);
		assertEquals(ServiceCenterChatActivity.class, chat.getClass());
		ask(chat, R.id.activity_chat_msg_et, R.id.activity_chat_send_btn);
		deskAnswers(desk);
		assertTrue(Screens.until(5000, new Callable<Boolean>() {
			public Boolean call() {
				return Screens.bodies(chat).contains("Both invoices are sent again");
			}
		}));
		// Three bodies: the two questions and the answer; the failure message lists what was
		// shown.
		assertEquals(Screens.bodies(chat).toString(), 3, Screens.bodies(chat).size());
	}

	@Test
	public void oldClientCustomerIsAnsweredByTheDesk() throws Exception {
		oldClient = true;
		server = Steps.oldClientServer();
		ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
		NewClient desk = new NewClient(server, open, "13900000000", "desk123");

		// the main screen's menu, "customer service"
		main.findViewById(com.bradatro.oa.R.id.topbar_menu).performClick();
		Screens.tapInPopup(main.getString(com.bradatro.oa.R.string.gx_service_consulting));
		final Activity chat = Screens.next(main);
		assertEquals(com.bradatro.oa.im.imactivity.ServiceCenterChatActivity.class, chat.getClass());
		ask(chat, com.bradatro.oa.R.id.activity_chat_msg_et, com.bradatro.oa.R.id.activity_chat_send_btn);
		deskAnswers(desk);
		assertTrue(Screens.until(5000, new Callable<Boolean>() {
			public Boolean call() {
				return Screens.oldBodies(chat).contains("Both invoices are sent again");
			}
		}));
		assertEquals(Screens.oldBodies(chat).toString(), 3, Screens.oldBodies(chat).size());
	}
}
