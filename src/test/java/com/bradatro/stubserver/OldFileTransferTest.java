/*
 * Drives the old client's file transfers against the stub server. Each test logs in over an
 * ImConnection, sends bytes through an OutgoingFileTransfer, and waits on an Outcome listener to
 * learn how the transfer ended. Downloads go through an IncomingFileTransfer into memory, so a
 * test can compare them byte for byte with what it uploaded. The server and the list of open
 * sessions come from ImServerTestBase. start registers packet extension 6 before the base class
 * starts, so the extension is in place before every login. One test reaches a worker class through
 * reflection to send exactly the size and stream that worker holds.
 */
package com.bradatro.stubserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradatro.oa.im.imconnectionservice.ConnectionService;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.client.filetransfer.FileContentInvalidException;
import com.syrenia.im.client.filetransfer.FileTransfer;
import com.syrenia.im.client.filetransfer.FileTransferListener;
import com.syrenia.im.client.filetransfer.IncomingFileTransfer;
import com.syrenia.im.client.filetransfer.OutgoingFileTransfer;
import com.syrenia.im.extension.packet.UserSessionPacketExtension;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.Packet;
import com.syrenia.im.protocol.packet.PeerId;
import com.syrenia.im.protocol.packet.ProviderManager;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The old client's file transfer (com.syrenia.im.client.ImConnection and its filetransfer classes)
 * against the stub server's v1 port and file proxy.
 */
public class OldFileTransferTest extends ImServerTestBase {

	/**
	 * Host the old client connects to: the stubserver.host system property if set, localhost
	 * otherwise.
	 */
	private static final String HOST = System.getProperty("stubserver.host", "localhost");

	@Before
	public void start() throws Exception {
		ProviderManager.getInstance().registerPacketExtension(6, UserSessionPacketExtension.class);
		super.start();
	}

	/**
	 * Passes the shared open list and the received queue to OldClient, then logs in; packets
	 * reaching this connection land in received, where fileSentInAChatReachesTheAddressee reads
	 * Bob's message.
	 */
	private ImConnection login(String user, String password, LinkedBlockingQueue<Packet> received) throws Exception {
		ImConnection c = OldClient.connect(server, HOST, received, open);
		c.login(user, password);
		return c;
	}

	/** How a transfer ended: true complete, false cancelled, or the error. */
	private static class Outcome implements FileTransferListener {
		/**
		 * Gets one entry per ending callback: Boolean true for complete, false for cancelled, or
		 * the Throwable handed to onError.
		 */
		final LinkedBlockingQueue<Object> end = new LinkedBlockingQueue<Object>();

		public void onDataProcessed(FileTransfer t, long fileSize, long transfered) {
		}

		public void onCancel(FileTransfer t) {
			end.add(false);
		}

		public void onComplete(FileTransfer t) {
			end.add(true);
		}

		public void onError(FileTransfer t, Throwable e) {
			end.add(e);
		}

		/**
		 * Waits up to 40 seconds and returns null on timeout, so an assertEquals(true, ...) on a
		 * stalled transfer fails instead of hanging.
		 */
		Object await() throws InterruptedException {
			return end.poll(40, TimeUnit.SECONDS);
		}
	}

	private static byte[] download(ImConnection c, UUID fileId) throws Exception {
		// A fresh random session id and an empty peer are passed; the file to fetch is named by
		// fileId.
		IncomingFileTransfer in = c.createIncomingFileTransfer(UUID.randomUUID(), new PeerId("", ""), fileId, 0);
		Outcome outcome = new Outcome();
		in.addFileTransferListener(outcome);
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		in.startReceiveFile(got);
		// Checked before the buffer is read, so a download that did not complete is never
		// returned.
		assertEquals(true, outcome.await());
		return got.toByteArray();
	}

	@Test
	public void uploadedBytesComeBackOnDownload() throws Exception {
		ImConnection alice = login("13800000001", "alice123", new LinkedBlockingQueue<Packet>());
		byte[] content = "signed delivery note".getBytes("UTF-8");
		// as UploadServiceInvokeTask's UploadWorker asks for it
		OutgoingFileTransfer up = alice.createOutgoingFileTransfer(new PeerId(""), new PeerId("", "acme.company"), "",
				content.length, "", new byte[0]);
		Outcome outcome = new Outcome();
		up.addFileTransferListener(outcome);
		up.sendFile(new ByteArrayInputStream(content));
		assertEquals(true, outcome.await());
		// The upload's session id is used as the file id to fetch the same bytes back.
		assertArrayEquals(content, download(alice, up.getSessionId()));
	}

	@Test
	public void anAttachmentStreamReportingPartOfItsBytesIsUploadedWhole() throws Exception {
		ImConnection alice = login("13800000001", "alice123", new LinkedBlockingQueue<Packet>());
		byte[] content = "signed delivery note".getBytes("UTF-8");
		// UploadServiceInvokeTask's UploadWorker with a stream whose available() counts its first part only
		Constructor<?> make = Class.forName("com.bradatro.platform.invoke.UploadServiceInvokeTask$UploadWorker")
				.getDeclaredConstructor(ConnectionService.class, InputStream.class, String.class);
		make.setAccessible(true);
		// The 20-byte note is split into 6 and 14 bytes, so SequenceInputStream.available()
		// reports only the first stream's 6. The worker is built with a null ConnectionService,
		// since the test only reads its fields.
		Object worker = make.newInstance(null, new SequenceInputStream(new ByteArrayInputStream(content, 0, 6),
				new ByteArrayInputStream(content, 6, content.length - 6)), "");
		// as its call() sends what it holds
		OutgoingFileTransfer up = alice.createOutgoingFileTransfer(new PeerId(""), new PeerId("", "acme.company"), "",
				(Long) field(worker, "fileSize"), "", new byte[0]);
		Outcome outcome = new Outcome();
		up.addFileTransferListener(outcome);
		up.sendFile((InputStream) field(worker, "is"));
		assertEquals(true, outcome.await());
		assertArrayEquals(content, download(alice, up.getSessionId()));
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void fileSentInAChatReachesTheAddressee() throws Exception {
		ImConnection alice = login("13800000001", "alice123", new LinkedBlockingQueue<Packet>());
		LinkedBlockingQueue<Packet> bobGot = new LinkedBlockingQueue<Packet>();
		ImConnection bob = login("13800000002", "bob123", bobGot);
		byte[] content = "agenda for friday".getBytes("UTF-8");
		// as ChatActivity.sendFile has the OutgoingFileTransferPool send it
		UUID session = UUID.randomUUID();
		// The MD5 of the content travels with the transfer, along with a session id chosen here.
		OutgoingFileTransfer up = alice.createOutgoingFileTransfer(new PeerId("", ""), new PeerId("10002"), "agenda.txt",
				content.length, "text/plain", MessageDigest.getInstance("MD5").digest(content), session);
		Outcome outcome = new Outcome();
		up.addFileTransferListener(outcome);
		up.sendFile(new ByteArrayInputStream(content));
		assertEquals(true, outcome.await());
		Message m = NewClient.take(bobGot, Message.class);
		// Bob's notice of the file carries business type 31, attribute 255 as the file name, 257
		// as its content type, and 258 as the file id in UUID form, which he downloads with.
		assertEquals(31, m.getBusinessType());
		assertEquals("10001", m.getFrom().getId());
		assertEquals("agenda.txt", m.getStringAttribute(255));
		assertEquals("text/plain", m.getStringAttribute(257));
		assertArrayEquals(content, download(bob, UUID.fromString(m.getStringAttribute(258))));
	}

	@Test
	public void uploadNotMatchingItsHashIsRefused() throws Exception {
		ImConnection alice = login("13800000001", "alice123", new LinkedBlockingQueue<Packet>());
		byte[] content = "agenda for friday".getBytes("UTF-8");
		OutgoingFileTransfer up = alice.createOutgoingFileTransfer(new PeerId("", ""), new PeerId("10002"), "agenda.txt",
				content.length, "text/plain", MessageDigest.getInstance("MD5").digest("other".getBytes("UTF-8")));
		Outcome outcome = new Outcome();
		up.addFileTransferListener(outcome);
		up.sendFile(new ByteArrayInputStream(content));
		assertTrue(outcome.await() instanceof FileContentInvalidException);
	}
}
