package com.bradatro.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.pelmero.net.core.IdleStatus;
import cn.pelmero.net.core.IoConnector;
import cn.pelmero.net.core.IoHandler;
import cn.pelmero.net.core.IoSession;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.VersionManager;
import com.syrenia.im.protocol.v2.VersionPacketDecoder;
import com.syrenia.im.protocol.v2.VersionPacketEncoder;
import com.syrenia.im.protocol.v2.ext.InterEntAccountInfo;
import com.syrenia.im.protocol.v2.packets.ext.v4.InterEntSessionBindExtension;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v3.Handshake;
import com.syrenia.im.protocol.v2.packets.v4.AuthenticateSuccess_V4;
import com.syrenia.im.protocol.v2.packets.v4.ClientAuthenticate_V4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The inter-enterprise account Beta opened to Acme, through the new client's transport and
 * commands: Command 100 as WebAppInfoDownloadPerpetualJobExecutor sends and reads it, and a call
 * bound to the account as InterCommandCall sends it.
 */
public class InterEntTest {

	private StubServer server;
	private final List<IoSession> open = new ArrayList<IoSession>();

	@Before
	public void start() throws Exception {
		server = new StubServer(Store.load("stubs/server/seed.json"));
		server.startIm(0, 0, 0, 30, null);
	}

	@After
	public void stop() throws Exception {
		for (IoSession s : open) {
			s.close(true);
		}
		server.stop();
	}

	@Test
	public void linkedAccountIsGivenAndItsCallsReachTheOtherCompany() throws Exception {
		Client alice = new Client("13800000001", "alice123");
		Command apps = new Command();
		apps.setFrom(new PeerId("10001"));
		apps.setTo(new PeerId("", "accounts"));
		apps.setCommandId(100);
		Command got = alice.ask(apps);
		assertEquals(1, got.getShortAttribute(1).intValue());
		assertEquals(1, got.getShortAttribute(3).intValue());
		InterEntAccountInfo account = new InterEntAccountInfo();
		account.decode(new PacketBuffer(got.getByteArrayAttribute(4)));
		assertEquals("beta.company", account.getAccountDomain());
		assertEquals("supplierOrders", account.getFunctions()[0].getFunctionId());
		assertEquals(1, got.getShortAttribute(5).intValue());
		PacketBuffer permission = new PacketBuffer(got.getByteArrayAttribute(6));
		assertEquals("orders", permission.getString());
		assertEquals("beta.company", permission.getString());

		// unbound, Beta's component is not Acme's to call
		assertEquals(Command.TYPE_ERROR, alice.ask(call(account.getAccountDomain(), "addSupplierOrder", null)).getCommandType());
		Command bound = alice.ask(call(account.getAccountDomain(), "addSupplierOrder", account.getAccountId()));
		assertEquals(Command.TYPE_RESULT, bound.getCommandType());

		Client fang = new Client("13700000001", "fang123");
		Command found = fang.ask(call("beta.company", "findSupplierOrders", null));
		JsonArray orders = JsonParser.parseString(found.getStringAttribute(1)).getAsJsonObject().getAsJsonArray("messages");
		assertEquals(1, orders.size());
		assertEquals("paper", orders.get(0).getAsJsonObject().get("item").getAsString());
	}

	private static Command call(String component, String method, String boundTo) {
		Command cmd = new Command();
		cmd.setFrom(new PeerId(""));
		cmd.setTo(new PeerId("", component));
		cmd.setCommandId(255);
		cmd.setStringAttribute(1, method);
		cmd.setStringAttribute(2, "{\"item\":\"paper\"}");
		if (boundTo != null) {
			InterEntSessionBindExtension ext = new InterEntSessionBindExtension();
			ext.setRequestedAccountId(boundTo);
			cmd.getExtensions().addExtension(7, ext);
		}
		return cmd;
	}

	/** A logged-in new client: cn.pelmero.net with the project's v2 encoder and decoder. */
	private class Client implements IoHandler {
		final LinkedBlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
		final IoSession session;

		Client(String user, String password) throws Exception {
			IoConnector connector = new IoConnector("localhost", server.v4.getPort());
			connector.setConnectionTimeout(5);
			connector.setDecoder(new VersionPacketDecoder());
			connector.setEncoder(new VersionPacketEncoder());
			connector.setIoHandler(this);
			session = connector.connect().get(5, TimeUnit.SECONDS);
			open.add(session);
			session.setAttribute(VersionPacketDecoder.PROTOCOL_VERSION_KEY, VersionManager.V4);
			Handshake handshake = new Handshake();
			handshake.setVersion(4);
			handshake.setConnectionType(0);
			session.write(handshake);
			next(Handshake.class);
			ClientAuthenticate_V4 auth = new ClientAuthenticate_V4();
			auth.setClientType(1);
			auth.setUser(user);
			auth.setPassword(Store.md5(password));
			auth.setClientVersionName("1.0");
			auth.setDeviceId(UUID.randomUUID());
			auth.setDeviceName("test");
			auth.setDeviceOsVersion("35");
			auth.setSystemVersion("15");
			session.write(auth);
			next(AuthenticateSuccess_V4.class);
		}

		Command ask(Command cmd) throws InterruptedException {
			session.write(cmd);
			return next(Command.class);
		}

		<T> T next(Class<T> type) throws InterruptedException {
			while (true) {
				Object o = received.poll(5, TimeUnit.SECONDS);
				assertNotNull("nothing of " + type.getSimpleName() + " arrived", o);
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
			received.add(throwable);
		}
	}
}
