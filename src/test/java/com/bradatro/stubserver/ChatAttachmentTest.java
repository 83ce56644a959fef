/*
 * Checks that files picked in the new client's chat reach a contact connected as a second new
 * client, and that a place can be sent. The test injects an incoming chat message so that the
 * contact shows in the recent chats, and picks files by feeding FileListActivity results back to
 * the chat. It then reads the contact's received queue for messages of business type 31 and
 * downloads each one by the UUID in attribute 258. Sessions opened for extra clients are collected
 * in open and closed after the test, together with the location system properties the test sets.
 */
package com.bradatro.stubserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import cn.pelmero.net.core.IoSession;

import com.bradatro.start.Screens;
import com.bradatro.start.Steps;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.utils.filemanage.FileListActivity;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Files sent from the new client's chat screen: picked with its own file list, uploaded by its own
 * upload job, and relayed by the server to the contact once whole, who downloads them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class ChatAttachmentTest {

	private EltetecApplication app;
	private StubServer server;
	/**
	 * Every NewClient made in the test adds its session here; stop() closes them all before the
	 * server stops.
	 */
	private final List<IoSession> open = new ArrayList<IoSession>();

	@Before
	public void start() throws Exception {
		app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
	}

	@After
	public void stop() throws Exception {
		// These properties are set during the test and cleared here, so they do not carry over
		// into later tests.
		System.clearProperty("baidu.location");
		System.clearProperty("baidu.gazetteer");
		for (IoSession s : open) {
			s.close(true);
		}
		StubRoute.clear();
		server.stop();
	}

	@Test
	public void filesPickedInTheChatReachTheContact() throws Exception {
		FragmentActivity main = (FragmentActivity) Steps.newClientMain(app, "13800000001", "alice123");
		NewClient bob = new NewClient(server, open, "13800000002", "bob123");
		Message ask = new Message();
		ask.setFrom(new PeerId("10002"));
		ask.setTo(new PeerId("10001", ""));
		ask.setMessageType(Message.MSG_TYPE_CHAT);
		ask.setArrivedTime(System.currentTimeMillis());
		ask.setMessageBody("Please send me the agenda and the price list");
		// The incoming message gives the logged-in user a recent chat with the contact, which
		// openRecent then opens by display name.
		bob.session.write(ask);

		final Activity chat = Screens.openRecent(main, "Bob");
		File agenda = file("agenda.txt", "1. orders\n2. visits\n".getBytes("UTF-8"));
		File prices = file("prices.csv", "paper;12.50\ntoner;48.00\n".getBytes("UTF-8"));
		pick(chat, agenda);
		// a slip: an empty file is refused on the screen and sent to no one
		pick(chat, file("empty.txt", new byte[0]));
		// The empty file must be refused with this toast; the drain loop below checks that it was
		// never sent.
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
		pick(chat, prices);

		List<Message> files = new ArrayList<Message>();
		// Keeps the first two type-31 messages and skips any others; they are compared with the
		// files in pick order.
		while (files.size() < 2) {
			Message got = bob.next(Message.class);
			if (got.getBusinessType() == 31) {
				files.add(got);
			}
		}
		// Drains whatever else arrives and ends after 500 ms of silence; no further type-31
		// message may be among it.
		for (Object more; (more = bob.received.poll(500, TimeUnit.MILLISECONDS)) != null;) {
			assertFalse("the empty file was sent", more instanceof Message && ((Message) more).getBusinessType() == 31);
		}
		File[] sent = {agenda, prices};
		for (int i = 0; i < sent.length; i++) {
			assertEquals("10001", files.get(i).getFrom().getId());
			// Attribute 255 must equal the file name, and the UUID in 258 must download to exactly
			// the bytes on disk.
			assertEquals(sent[i].getName(), files.get(i).getStringAttribute(255));
			assertArrayEquals(java.nio.file.Files.readAllBytes(sent[i].toPath()),
					bob.download(UUID.fromString(files.get(i).getStringAttribute(258))));
		}

		// on Alice's side both are marked sent
		assertTrue(Screens.until(5000, new Callable<Boolean>() {
			// Counts the sender's type-31 messages that are no longer in Sending status; both must
			// leave it within 5 s.
			public Boolean call() {
				int sent = 0;
				for (MessageProperties m : Screens.messages(chat)) {
					if (m.getMsgBusinessType() == 31 && m.getStatus() != MessageStatus.Sending) {
						sent++;
					}
				}
				return sent == 2;
			}
		}));

		// 我在这: the place's map on a tap, and the place sent to Bob
		System.setProperty("baidu.gazetteer", "Harbour Office|1 Harbour Road|31.230416|121.473701");
		// Set just before 我在这 opens the place screen and cleared in stop(); the address in the
		// gazetteer entry is what the message to the contact must contain.
		System.setProperty("baidu.location", "31.230416,121.473701");
		Screens.action(chat, "我在这");
		Activity place = Screens.next(chat);
		Screens.fix(place);
		Screens.tap(place.getWindow().getDecorView(), "点击查看地图");
		assertFalse(place.findViewById(R.id.pio_showmap).isShown());
		place.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Screens.giveBack(chat, place);
		Message at;
		// Skips any other messages until one of business type 2 arrives; its attribute 12 must
		// hold the address.
		do {
			at = bob.next(Message.class);
		} while (at.getBusinessType() != 2);
		assertTrue(at.getStringAttribute(12), at.getStringAttribute(12).contains("1 Harbour Road"));
	}

	private File file(String name, byte[] content) throws Exception {
		// Writes into the app's cache directory and overwrites any file of the same name; content
		// may be empty.
		File f = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(content);
		out.close();
		return f;
	}

	/** The "file" entry of the chat's grid, and the file chosen in the file list it opens. */
	private static void pick(Activity chat, File f) throws Exception {
		Screens.action(chat, "文件");
		// The chat must have asked FileListActivity for a result; the test answers RESULT_OK with
		// the file in the selectFile extra, as the file list would.
		ShadowActivity.IntentForResult asked = Screens.askedForResult(chat);
		assertEquals(FileListActivity.class.getName(), asked.intent.getComponent().getClassName());
		shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("selectFile", f));
		// Gives the chat time to handle the result before the next pick or check.
		Steps.pass(300);
	}
}
