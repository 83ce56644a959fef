/*
 * Runs a chat between the new client and an old-client connection for the contact, whose received
 * packets land in bobGot. The test opens the chat by tapping an incoming message on the main
 * screen, takes photos through the camera helper, and polls the server's file store until a
 * complete upload appears. The contact then sends files with createOutgoingFileTransfer, and
 * next() waits for the download receipt. send blocks until its transfer completes, so every later
 * step finds the file already on the server; the other waits use pass() and polling loops with
 * fixed deadlines.
 */
package com.bradatro.stubserver;

import static com.bradatro.start.Steps.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.bradatro.start.Screens;
import com.bradatro.start.ScreenPrinter;
import com.bradatro.start.Steps;
import com.eltetec.chat.singlechat.ChatActivity;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.MessageStatus;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.client.filetransfer.FileTransfer;
import com.syrenia.im.client.filetransfer.FileTransferListener;
import com.syrenia.im.client.filetransfer.OutgoingFileTransfer;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.Packet;
import com.syrenia.im.protocol.packet.PeerId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * A single chat in the new client, opened from the recent chats: Alice sends two photos from the
 * chat's camera entry (one try cancelled at the camera), which go up as JPEG pictures; Bob sends
 * her a file, she downloads it from its row, and the chat shows the receipt that goes back to Bob;
 * his photo and voice clip then come as the old client writes them, with thumbnail and length.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class ChatPicturesAndFilesJobTest {

	private StubServer server;
	private ImConnection bob;
	/**
	 * Filled by the old-client connection with every packet it receives; next() drains it.
	 */
	private final LinkedBlockingQueue<Packet> bobGot = new LinkedBlockingQueue<Packet>();

	@Before
	public void start() throws Exception {
		server = Steps.newClientServer((EltetecApplication) RuntimeEnvironment.getApplication());
		// the phone's storage card is in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The contact logs in during setup, so the incoming message and the later transfers go out
		// over a live session.
		bob = OldClient.connect(server, "localhost", bobGot, null);
		bob.login("13800000002", "bob123");
	}

	@After
	public void stop() throws Exception {
		bob.disconnect();
		StubRoute.clear();
		server.stop();
	}

	@Test
	public void photosGoOutAsPicturesAndAReceivedFileIsAcknowledged() throws Exception {
		Activity main = Steps.newClientMain((EltetecApplication) RuntimeEnvironment.getApplication(), "13800000001", "alice123");
		assertNotNull(main);
		// These pauses let the main screen load before the message arrives, and let the message
		// arrive before it is tapped.
		pass(1000);
		Message hello = new Message();
		hello.setFrom(new PeerId("10002"));
		hello.setTo(new PeerId("10001", ""));
		hello.setMessageType(0);
		hello.setArrivedTime(System.currentTimeMillis());
		hello.setMessageBody("Alice, photos of the stand please");
		bob.sendPacket(hello);
		pass(1500);
		// Tapping the message text on the main screen opens the chat with its sender.
		Screens.tap(main.getWindow().getDecorView(), hello.getMessageBody());
		Activity chat = Screens.next(main);
		assertEquals(ChatActivity.class, chat.getClass());
		pass(500);

		// Take, cancel, take: only two photos go out, which the count of three rows below (the
		// incoming message and two photos) confirms.
		photo(chat, true);
		photo(chat, false);
		photo(chat, true);
		// the photos reach the server as pictures (the two grey photos are one file to it)
		FileProxy.StoredFile picture = null;
		// Polls for up to 15 s for a stored file whose received bytes match its declared nonzero
		// size, that is, a finished upload; a later match replaces an earlier one.
		for (long end = System.currentTimeMillis() + 15000; picture == null && System.currentTimeMillis() < end;) {
			pass(50);
			for (FileProxy.StoredFile f : server.v4.files.files.values()) {
				picture = f.size > 0 && f.data.size() == f.size ? f : picture;
			}
		}
		assertNotNull("no photo reached the server", picture);
		assertTrue(picture.name, picture.name.endsWith(".jpg"));
		assertEquals("image/jpeg", picture.mime);
		// in the chat, two picture rows: no file row naming a .jpg
		Screens.until(15000, () -> ((ListView) chat.findViewById(R.id.activity_chat_msg_listView)).getAdapter().getCount() == 3);
		String shown = ScreenPrinter.print(chat);
		assertEquals(3, ((ListView) chat.findViewById(R.id.activity_chat_msg_listView)).getAdapter().getCount());
		// No row may show a .jpg name, which would mean a photo had gone out as a file row.
		assertTrue(shown, !shown.contains(".jpg"));
		// the list gives the first photo's row to the second before the first is drawn: it shows the second
		Screens.until(15000, () -> Screens.messages(chat).stream().filter(m -> m.getMsgBusinessType() == 31 && m.getStatus() != MessageStatus.Sending).count() == 2);
		// Row 1's view is then reused as convertView for row 2; after the pause, assertSame
		// requires the very same bitmap object as in a freshly drawn row 2.
		ListView list = (ListView) chat.findViewById(R.id.activity_chat_msg_listView);
		View reused = list.getAdapter().getView(1, null, list);
		list.getAdapter().getView(2, reused, list);
		View second = list.getAdapter().getView(2, null, list);
		pass(1000);
		assertSame(picture(second), picture(reused));

		// Bob sends a file
		send("stand.txt", "text/plain", "stand: 3 x 2 m, two tables".getBytes("UTF-8"));
		ListView messages = (ListView) chat.findViewById(R.id.activity_chat_msg_listView);
		View start = null;
		// Every 100 ms for up to 10 s, builds each row fresh from the adapter, so rows off screen
		// count too, and takes chat_item_file_left_start from the row naming the file.
		for (long end = System.currentTimeMillis() + 10000; start == null && System.currentTimeMillis() < end;) {
			pass(100);
			// the file's row as the list draws it
			for (int i = 0; i < messages.getAdapter().getCount() && start == null; i++) {
				View row = messages.getAdapter().getView(i, null, messages);
				if (ScreenPrinter.texts(row).contains("stand.txt")) {
					start = row.findViewById(R.id.chat_item_file_left_start);
				}
			}
		}
		ScreenPrinter.print(chat);
		assertNotNull("no row for the file", start);
		System.out.println("[user] taps the file's download");
		start.performClick();
		// The download must send the contact a business-type-4 message whose body is the receipt,
		// and the chat must show that text too.
		Message receipt = next(4);
		assertEquals("成功接收文件[stand.txt]", receipt.getMessageBody());
		pass(1000);
		shown = Screens.printed(chat, "成功接收文件[stand.txt]");
		assertTrue(shown, shown.contains("成功接收文件[stand.txt]"));

		// Bob's photo comes with its thumbnail, his voice clip (150 AMR frames of 20 ms) with its length
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A blank 640x480 RGB image encoded by ImageIO gives a real JPEG for the contact to send.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		send("stand.jpg", "image/jpeg", jpeg.toByteArray());
		// The first 6 bytes, then 150 blocks of 13 bytes, each block's first byte set to 4: 6 +
		// 150 * 13 = 1956 bytes, and 150 frames of 20 ms make the 3" that is waited for below.
		byte[] voice = new byte[6 + 150 * 13];
		for (int i = 6; i < voice.length; i += 13) {
			voice[i] = 4;
		}
		send("voice.amr", "audio/exsyschat", voice);
		// Waits until the voice clip's length label 3" shows in the chat.
		Screens.untilShown(chat, "3\"");
		List<MessageProperties> got = Screens.messages(chat);
		// The last two messages' bodies must be the picture and voice placeholders, in send order.
		assertEquals(Arrays.asList("[图片]", "[语音]"), Screens.bodies(chat).subList(got.size() - 2, got.size()));
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		// The received picture message, read through the message service, must carry byte-array
		// attribute 259.
		assertNotNull(app.getMessageService().getMessage(got.get(got.size() - 2).getId()).getByteArrayAttribute(259));
	}

	/** A file from Bob, as his chat screen has the file transfer pool send it. */
	private void send(String name, String mime, byte[] content) throws Exception {
		// The source peer is left empty and the target is the logged-in user; the size, MIME type,
		// MD5 digest and a random UUID describe the file before its bytes are streamed.
		OutgoingFileTransfer up = bob.createOutgoingFileTransfer(new PeerId("", ""), new PeerId("10001"), name,
				content.length, mime, MessageDigest.getInstance("MD5").digest(content), UUID.randomUUID());
		// The listener queues true on complete, false on cancel, or the error itself; the 30 s
		// poll must give exactly true, so a cancel, an error or a timeout (null) fails.
		final LinkedBlockingQueue<Object> sent = new LinkedBlockingQueue<Object>();
		up.addFileTransferListener(new FileTransferListener() {
			// Progress is not checked.
			public void onDataProcessed(FileTransfer t, long fileSize, long transfered) {
			}

			public void onCancel(FileTransfer t) {
				sent.add(false);
			}

			public void onComplete(FileTransfer t) {
				sent.add(true);
			}

			public void onError(FileTransfer t, Throwable e) {
				sent.add(e);
			}
		});
		up.sendFile(new ByteArrayInputStream(content));
		assertEquals(true, sent.poll(30, TimeUnit.SECONDS));
	}

	/** The photo a row of Alice's shows. */
	private static Bitmap picture(View row) {
		// Reads the bitmap from the background of the right-hand photo view; the cast throws if
		// that background is not a BitmapDrawable.
		return ((BitmapDrawable) row.findViewById(R.id.chat_item_photo_right_pd).getBackground()).getBitmap();
	}

	/** The chat's "more" entries, "拍照", and the camera app: a photo taken, or left without one. */
	private static void photo(Activity chat, boolean take) throws Exception {
		Screens.action(chat, "拍照");
		// Screens.camera answers the camera request, with a photo when take is true and with none
		// otherwise.
		Screens.camera(chat, take);
		pass(500);
	}

	/** The next message Bob gets of the business type. */
	private Message next(int businessType) throws InterruptedException {
		// Polls 100 ms at a time for up to 15 s, drops packets of other types, and lets the app
		// run 10 ms between polls.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
			Packet p = bobGot.poll(100, TimeUnit.MILLISECONDS);
			if (p instanceof Message && ((Message) p).getBusinessType() == businessType) {
				return (Message) p;
			}
			pass(10);
		}
		throw new AssertionError("Bob got no message of business type " + businessType);
	}
}
