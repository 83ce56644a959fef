/*
 * Stand-in for the client's servers: the IM server of the old client (protocol v1 over Apache
 * MINA, default port 8900), using the project's own v1 packet classes, encoder and decoder.
 */
package com.bradatro.stubserver;

import com.google.gson.JsonObject;
import com.syrenia.im.extension.packet.AccountNotActivateExtension;
import com.syrenia.im.extension.packet.UserFunction;
import com.syrenia.im.extension.packet.UserFunctions;
import com.syrenia.im.extension.packet.UserSessionPacketExtension;
import com.syrenia.im.protocol.PacketDecoder;
import com.syrenia.im.protocol.PacketEncoder;
import com.syrenia.im.protocol.packet.ActivateDownloadFileTransfer;
import com.syrenia.im.protocol.packet.AuthenticateFailed;
import com.syrenia.im.protocol.packet.AuthenticateSuccess;
import com.syrenia.im.protocol.packet.ClientAuthenticate;
import com.syrenia.im.protocol.packet.ClientInfoPacketExtension;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.DeviceIdPacketExtension;
import com.syrenia.im.protocol.packet.Handshake;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.MessageReceipt;
import com.syrenia.im.protocol.packet.Packet;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.packet.PacketTypes;
import com.syrenia.im.protocol.packet.PeerId;
import com.syrenia.im.protocol.packet.PeerPacket;
import com.syrenia.im.protocol.packet.Ping;
import com.syrenia.im.protocol.packet.ProviderManager;
import com.syrenia.im.protocol.packet.ReconnectPacketExtension;
import com.syrenia.im.protocol.packet.ServerTime;
import com.syrenia.im.protocol.packet.SetMessageReceiverReady;
import com.syrenia.im.protocol.packet.StartDownloadFileTransfer;
import com.syrenia.im.protocol.packet.StartUploadFileTransfer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.VersionManager;
import com.syrenia.im.protocol.v2.packets.v4.OfflineClientReceipt;
import com.syrenia.im.protocol.v2.packets.v4.OfflineMessage;
import com.syrenia.im.protocol.v2.packets.v4.OfflineNotification;
import com.syrenia.im.protocol.v2.packets.v4.OfflinePacket;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ImV1Server extends IoHandlerAdapter {

	private static final String USER = "user";

	static {
		ProviderManager.getInstance().registerPacketExtension(2, ReconnectPacketExtension.class);
		ProviderManager.getInstance().registerPacketExtension(4, DeviceIdPacketExtension.class);
		ProviderManager.getInstance().registerPacketExtension(5, ClientInfoPacketExtension.class);
	}

	private final Store store;
	private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
	private final Map<String, IoSession> online = new ConcurrentHashMap<String, IoSession>();
	private final OldFileTransfer files;
	/** the new client's server, for chats between the two generations */
	ImV4Server v4;

	public ImV1Server(Store store, int port, int pingSeconds) throws IOException {
		this.store = store;
		this.files = new OldFileTransfer(this, store);
		acceptor.getFilterChain().addLast("protocol", new ProtocolCodecFilter(new PacketEncoder(), new PacketDecoder()));
		acceptor.getSessionConfig().setIdleTime(IdleStatus.WRITER_IDLE, pingSeconds);
		acceptor.setReuseAddress(true);
		acceptor.setHandler(this);
		acceptor.bind(new InetSocketAddress(port));
	}

	public int getPort() {
		return ((InetSocketAddress) acceptor.getLocalAddress()).getPort();
	}

	public void close() {
		acceptor.unbind();
		acceptor.dispose(false);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) {
		session.write(new Ping());
	}

	@Override
	public void sessionClosed(IoSession session) {
		Store.User u = (Store.User) session.getAttribute(USER);
		if (u != null && online.get(u.id) == session) {
			online.remove(u.id);
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		if (!(cause instanceof IOException)) {
			cause.printStackTrace();
		}
		session.closeNow();
	}

	@Override
	public void messageReceived(IoSession session, Object packet) throws Exception {
		if (packet instanceof Handshake) {
			Handshake asked = (Handshake) packet;
			Handshake reply = new Handshake();
			reply.setConnectionType(0);
			reply.setVersion(Handshake.isVersionCompatible(asked.getVersion()) ? asked.getVersion() : 0);
			session.write(reply);
			return;
		}
		if (packet instanceof ClientAuthenticate) {
			authenticate(session, (ClientAuthenticate) packet);
			return;
		}
		Store.User user = (Store.User) session.getAttribute(USER);
		if (user == null || packet instanceof Ping) {
			return;
		}
		if (packet instanceof ServerTime) {
			ServerTime t = new ServerTime();
			t.setServerTime(System.currentTimeMillis());
			session.write(t);
		} else if (packet instanceof SetMessageReceiverReady) {
			// his contacts and groups first, then what was kept while he was away, in the packets of the
			// new server's waiting entries
			for (com.syrenia.im.protocol.v2.packets.v3.Notification n : v4.initNotifications(user)) {
				session.write(toOld(n));
			}
			for (OfflinePacket p : v4.handOver(user)) {
				session.write(toOld(p instanceof OfflineMessage ? ((OfflineMessage) p).getMessage()
						: p instanceof OfflineNotification ? ((OfflineNotification) p).getNotification()
						: ((OfflineClientReceipt) p).getMessageReceipt()));
			}
		} else if (packet instanceof Message) {
			relay(session, user, (Message) packet);
		} else if (packet instanceof MessageReceipt) {
			MessageReceipt r = (MessageReceipt) packet;
			String[] route = store.routes.get(r.getMessageId());
			// the addressee's client acknowledges with way 1: the sender hears it as way 2 and
			// confirms with way 3, which ends here
			if (route != null && !user.id.equals(route[0]) && r.getWay() == MessageReceipt.WAY_CLIENT_TO_SERVER) {
				MessageReceipt c2c = MessageReceipt.createReceipt(r.getMessageId(), MessageReceipt.WAY_CLIENT_TO_CLIENT,
						MessageReceipt.STATUS_SUCCESS);
				c2c.setReceivedTime(System.currentTimeMillis());
				deliver(route[0], c2c);
			}
		} else if (packet instanceof StartUploadFileTransfer || packet instanceof StartDownloadFileTransfer
				|| packet instanceof ActivateDownloadFileTransfer) {
			files.serve(session, user, (PeerPacket) packet);
		} else if (packet instanceof Command) {
			command(session, user, (Command) packet);
		}
	}

	private void authenticate(IoSession session, ClientAuthenticate auth) {
		Store.User u = store.findUser(auth.getUser());
		AuthenticateFailed failed = new AuthenticateFailed();
		if (u == null || !"WAITING".equals(u.state) && !Store.passwordMatches(u, auth.getPassword())) {
			failed.setReason(0);
		} else if (u.locked) {
			failed.setReason(3);
		} else if ("WAITING".equals(u.state)) {
			failed.setReason(4);
			JsonObject info = new JsonObject();
			info.addProperty("userId", u.id);
			info.addProperty("userName", u.name);
			AccountNotActivateExtension ext = new AccountNotActivateExtension();
			ext.setAccountInfo(info.toString());
			failed.getPacketExtensions().addExtension(AccountNotActivateExtension.ID, ext);
		} else {
			IoSession old = online.put(u.id, session);
			if (old != null && old != session) {
				old.closeNow();
			}
			session.setAttribute(USER, u);
			u.lastProtocol = "v1";
			AuthenticateSuccess ok = new AuthenticateSuccess();
			ok.setSessionId(UUID.randomUUID());
			ok.setUserId(u.id);
			ok.setUserName(u.nickName == null ? u.name : u.nickName);
			ok.getPacketExtensions().addExtension(UserSessionPacketExtension.ID, userSession(u));
			session.write(ok);
			System.out.println("[stub-server] v1 login " + u.id + " (" + u.name + ")");
			return;
		}
		session.write(failed);
	}

	private UserSessionPacketExtension userSession(Store.User u) {
		UserSessionPacketExtension ext = new UserSessionPacketExtension();
		ext.setMobile(u.mobile == null ? "" : u.mobile);
		List<UserFunction> list = new ArrayList<UserFunction>();
		for (String id : u.functions) {
			Store.Function f = store.functions.get(id);
			if (f != null) {
				UserFunction uf = new UserFunction();
				uf.setId(f.id);
				uf.setName(f.name);
				list.add(uf);
			}
		}
		UserFunctions functions = new UserFunctions();
		functions.setFunctions(list.toArray(new UserFunction[list.size()]));
		ext.setUserFunctions(functions);
		Store.Company c = store.companyOf(u);
		ext.setEnableCompanyAccount(c != null);
		if (c != null) {
			ext.setCompanyAccountId(c.id);
			ext.setCompanyAccountDomain(c.domain);
			ext.setCompanyUserId(u.id);
			ext.setCompanyUserName(u.name);
			ext.setCompanyName(c.name);
		}
		return ext;
	}

	/** Relays as the new client's server does (groups, users, the chats it keeps), to either client. */
	void relay(IoSession session, Store.User user, Message msg) throws Exception {
		boolean lost = v4.forward(user, (com.syrenia.im.protocol.v2.packets.v3.Message) ImV4Server.toV3(msg));
		session.write(MessageReceipt.createReceipt(msg, MessageReceipt.WAY_SERVER_TO_CLIENT,
				lost ? MessageReceipt.STATUS_FAILED : MessageReceipt.STATUS_SUCCESS));
	}

	private void deliver(String userId, Packet packet) {
		IoSession s = online.get(userId);
		if (s != null) {
			s.write(packet);
		} else {
			// kept by the new server for whichever client he logs in with next
			v4.takes(userId, packet);
		}
	}

	/** Takes a message, receipt or notification of the new server for a user who is here. */
	boolean takes(String userId, com.syrenia.im.protocol.v2.Packet packet) {
		IoSession s = online.get(userId);
		boolean chat = packet instanceof com.syrenia.im.protocol.v2.packets.v3.Message
				|| packet instanceof com.syrenia.im.protocol.v2.packets.v3.MessageReceipt
				|| packet instanceof com.syrenia.im.protocol.v2.packets.v3.Notification;
		if (s == null || !chat) {
			return false;
		}
		try {
			s.write(toOld(packet));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** A v3 packet as the old packet of its type: the two write the same body. */
	static Packet toOld(com.syrenia.im.protocol.v2.Packet packet) throws Exception {
		PacketBuffer body = new PacketBuffer();
		@SuppressWarnings("unchecked")
		PacketCodec<com.syrenia.im.protocol.v2.Packet> codec =
				(PacketCodec<com.syrenia.im.protocol.v2.Packet>) VersionManager.V3.getPacketCodec(packet.getPacketType());
		codec.encode(packet, body, new PacketCodecContext(3));
		Packet old = PacketTypes.newPacket(packet.getPacketType());
		old.decodeBody(new PacketBuffer(body.toByteArray()));
		return old;
	}

	private void command(IoSession session, Store.User user, Command cmd) throws Exception {
		Command reply = Command.createResultCommand(cmd);
		if (cmd.getCommandId() == 255) {
			String method = cmd.getStringAttribute(1);
			String component = cmd.getTo().getComponentId();
			JsonObject result = store.records.call(user.id, component, method, cmd.getStringAttribute(2));
			System.out.println("[stub-server] v1 call " + component + " " + method + " -> " + result.get("success"));
			if (result.get("success").getAsBoolean()) {
				reply.setStringAttribute(1, result.toString());
			} else {
				reply.setCommandType(2);
				reply.setStringAttribute(1, result.get("errors").getAsString());
			}
		} else if (cmd.getCommandId() == 214) {
			byte[][] parts = ImV4Server.contactParts(store, user);
			for (int i = 0; i < parts.length; i++) {
				reply.setByteArrayAttribute(i + 1, parts[i]);
			}
		} else if (cmd.getCommandId() == 152) {
			String token = UUID.randomUUID().toString();
			store.viewTokens.put(token, user.id);
			reply.setStringAttribute(150, token);
			reply.setStringAttribute(151, user.id);
		} else {
			// the rest as the new client's server answers them, through a connection of its own
			// that writes to this session in the old packets
			ImV4Server.Link link = v4.new Link(null) {
				@Override
				synchronized void send(com.syrenia.im.protocol.v2.Packet p) {
					try {
						session.write(toOld(p));
					} catch (Exception e) {
						session.closeNow();
					}
				}
			};
			link.user = user;
			link.command((com.syrenia.im.protocol.v2.packets.v3.Command) ImV4Server.toV3(cmd));
			return;
		}
		session.write(reply);
	}
}
