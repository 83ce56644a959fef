/*
 * Acts as an IM peer in tests. It connects to the stub server's v4 port through an IoConnector,
 * sends the handshake and authentication, and from then on onMessageReceived and onException queue
 * everything the transport delivers in received. Callers read that queue through next or take,
 * which skip items of other types and fail after five seconds with nothing, so a test writes on
 * session and waits for its answer in the same thread. Static helpers build an upload negotiation
 * and push bytes to a proxy port, and download negotiates a stored file's download and then reads
 * it from the proxy.
 */
package com.bradatro.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.pelmero.net.core.IdleStatus;
import cn.pelmero.net.core.IoConnector;
import cn.pelmero.net.core.IoHandler;
import cn.pelmero.net.core.IoSession;

import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.VersionManager;
import com.syrenia.im.protocol.v2.VersionPacketDecoder;
import com.syrenia.im.protocol.v2.VersionPacketEncoder;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v3.Handshake;
import com.syrenia.im.protocol.v2.packets.v4.AuthenticateSuccess_V4;
import com.syrenia.im.protocol.v2.packets.v4.ClientAuthenticate_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateDownloadFileResult_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateDownloadFile_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFile_V4;

import java.io.DataInputStream;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: the new client's transport, cn.pelmero.net with the project's v2 encoder and
 * decoder, on a stub server's v4 port. Its session goes into the given list, for the test to close.
 */
class NewClient implements IoHandler {

	/**
	 * The stubserver.host system property can point the client at another host.
	 */
	private static final String HOST = System.getProperty("stubserver.host", "localhost");

	/**
	 * Packets and throwables in arrival order; items of other types are removed and dropped by
	 * take as it skips them.
	 */
	final LinkedBlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
	private final int port;
	private final List<? super IoSession> opened;
	/**
	 * Null until login has connected.
	 */
	IoSession session;

	NewClient(StubServer server, List<? super IoSession> open) {
		// The v4 port is read at construction, so the server's IM ports must already be started.
		this.port = server.v4.getPort();
		this.opened = open;
	}

	/** A client logged in as user (mobile number or im number). */
	NewClient(StubServer server, List<? super IoSession> open, String user, String password) throws Exception {
		this(server, open);
		// Only AuthenticateSuccess_V4 counts as a login; any other reply fails the test with the
		// user named.
		assertTrue("login of " + user + " failed", login(user, password) instanceof AuthenticateSuccess_V4);
	}

	/** Connects and logs in; answers the server's reply to the login. */
	Packet login(String user, String password) throws Exception {
		IoConnector connector = new IoConnector(HOST, port);
		connector.setReadIdle(60);
		connector.setConnectionTimeout(5);
		connector.setDecoder(new VersionPacketDecoder());
		connector.setEncoder(new VersionPacketEncoder());
		connector.setIoHandler(this);
		// Waits at most five seconds for the connection.
		session = connector.connect().get(5, TimeUnit.SECONDS);
		// Added to the caller's list at once, so the session is closed even if the handshake or
		// login below fails.
		opened.add(session);
		// The session is marked V4 for VersionPacketDecoder before any packet is exchanged.
		session.setAttribute(VersionPacketDecoder.PROTOCOL_VERSION_KEY, VersionManager.V4);
		Handshake handshake = new Handshake();
		handshake.setVersion(4);
		handshake.setConnectionType(0);
		session.write(handshake);
		// The server must answer with a version 4 handshake before authentication is sent.
		assertEquals(4, next(Handshake.class).getVersion());
		ClientAuthenticate_V4 auth = new ClientAuthenticate_V4();
		auth.setClientType(1);
		auth.setUser(user);
		// The password is sent as Store.md5 of the plain text.
		auth.setPassword(Store.md5(password));
		auth.setClientVersionName("1.0");
		auth.setDeviceId(UUID.randomUUID());
		auth.setDeviceName("test");
		auth.setDeviceOsVersion("35");
		auth.setSystemVersion("15");
		session.write(auth);
		// Returns the next packet of any type, success or not, so the caller decides what counts
		// as a login.
		return next(Packet.class);
	}

	/** A command of id from the user to a component ("" for the server itself), as the client's command calls address it. */
	static Command command(String from, String component, int id) {
		Command cmd = new Command();
		cmd.setFrom(new PeerId(from));
		cmd.setTo(new PeerId("", component));
		// Type 0 with the given command id; an empty component sends it to the server itself.
		cmd.setCommandType(0);
		cmd.setCommandId(id);
		return cmd;
	}

	Command ask(Command cmd) throws InterruptedException {
		session.write(cmd);
		// Takes the next Command as the answer, skipping other packet types but not other
		// Commands.
		return next(Command.class);
	}

	/** An upload of content as the new client negotiates it; the caller gives it its type. */
	static NegotiateUploadFile_V4 negotiateUpload(String fileName, String mimeType, byte[] content) throws Exception {
		NegotiateUploadFile_V4 up = new NegotiateUploadFile_V4();
		up.setFileId(UUID.randomUUID());
		up.setFileName(fileName);
		// The size and MD5 hash are taken from the whole content.
		up.setFileSize(content.length);
		up.setMimeType(mimeType);
		up.setHash(MessageDigest.getInstance("MD5").digest(content));
		return up;
	}

	/** Sends content to the file proxy at port as the upload of fileId; answers the MD5 the proxy returns. */
	static byte[] sendToProxy(int port, UUID fileId, byte[] content) throws Exception {
		Socket proxy = new Socket(HOST, port);
		PacketBuffer head = new PacketBuffer();
		// The proxy head is byte 0 and the file id, followed by the raw content.
		head.writeByte(0);
		head.writeUUID(fileId);
		proxy.getOutputStream().write(head.toByteArray());
		proxy.getOutputStream().write(content);
		byte[] md5 = new byte[16];
		// readFully blocks until all 16 bytes arrive and throws EOFException if the proxy closes
		// sooner.
		new DataInputStream(proxy.getInputStream()).readFully(md5);
		proxy.close();
		return md5;
	}

	/** A stored file as the new client downloads it: negotiated (21 -> 22), then read from the proxy. */
	byte[] download(UUID fileId) throws Exception {
		NegotiateDownloadFile_V4 down = new NegotiateDownloadFile_V4();
		down.setSessionId(UUID.randomUUID());
		down.setDownloadFileId(fileId);
		down.setStartOffset(0L);
		session.write(down);
		NegotiateDownloadFileResult_V4 from = next(NegotiateDownloadFileResult_V4.class);
		// Status 1 is required before the proxy is contacted.
		assertEquals(1, from.getStatus());
		Socket proxy = new Socket(HOST, from.getProxyPort());
		PacketBuffer head = new PacketBuffer();
		// A download head is byte 1 with the session id, not the file id.
		head.writeByte(1);
		head.writeUUID(down.getSessionId());
		proxy.getOutputStream().write(head.toByteArray());
		// Reads until the proxy closes the stream.
		byte[] got = AccountHttp.readAll(proxy.getInputStream());
		proxy.close();
		return got;
	}

	<T> T next(Class<T> type) throws InterruptedException {
		return take(received, type);
	}

	/** The next of type that arrives in received, skipping the others. */
	static <T> T take(BlockingQueue<?> received, Class<T> type) throws InterruptedException {
		while (true) {
			// Each poll waits up to five seconds, and the wait starts again after each skipped
			// item, so a steady stream of other types keeps it waiting.
			Object o = received.poll(5, TimeUnit.SECONDS);
			assertNotNull("nothing of " + type.getSimpleName() + " arrived", o);
			// A Throwable queued by onException is skipped like any other item unless Throwable is
			// the type asked for.
			if (type.isInstance(o)) {
				return type.cast(o);
			}
		}
	}

	public void onSessionCreated(IoSession s) {
	}

	public void onSessionClosed(IoSession s) {
	}

	public void onSessionIdle(IoSession s, IdleStatus status, int idleCount) {
	}

	public void onMessageReceived(IoSession s, Object message) {
		received.add(message);
	}

	public void onMessageSent(IoSession s, Object message) {
	}

	public void onException(IoSession s, Throwable throwable) {
		// Transport errors are queued rather than thrown, so a test sees them only by asking for a
		// Throwable.
		received.add(throwable);
	}
}
