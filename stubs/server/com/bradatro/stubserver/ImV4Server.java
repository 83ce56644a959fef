/*
 * Stand-in for the client's servers: the IM server of the new client (protocol v4 over the
 * cn.pelmero.net framing, default port 8950), using the project's own packet classes and codecs.
 */
package com.bradatro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syrenia.im.protocol.packet.AccountState;
import com.syrenia.im.protocol.packet.ContactInfo;
import com.syrenia.im.protocol.packet.GroupInfo;
import com.syrenia.im.protocol.packet.GroupMember;
import com.syrenia.im.protocol.packet.GroupType;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.packet.WaitContactInfo;
import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.PacketExtensions;
import com.syrenia.im.protocol.v2.PacketUtils;
import com.syrenia.im.protocol.v2.Version;
import com.syrenia.im.protocol.v2.VersionManager;
import com.syrenia.im.protocol.v2.ext.GeoTraceInfo;
import com.syrenia.im.protocol.v2.ext.GeoTraceItem;
import com.syrenia.im.protocol.v2.packets.Ping;
import com.syrenia.im.protocol.v2.packets.ext.v3.UserFunction;
import com.syrenia.im.protocol.v2.packets.ext.v3.UserFunctions;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v3.Handshake;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v3.MessageReceipt;
import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.syrenia.im.protocol.v2.packets.v3.NotificationInstance;
import com.syrenia.im.protocol.v2.packets.v4.AuthenticateFailed_V4;
import com.syrenia.im.protocol.v2.packets.v4.AuthenticateSuccess_V4;
import com.syrenia.im.protocol.v2.packets.v4.ClientAuthenticate_V4;
import com.syrenia.im.protocol.v2.packets.v4.CommandFileTransferType;
import com.syrenia.im.protocol.v2.packets.v4.MessageFileTransferType;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateDownloadFile_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFileResult_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFile_V4;
import com.syrenia.im.protocol.v2.packets.v4.OfflineClientReceipt;
import com.syrenia.im.protocol.v2.packets.v4.OfflineMessage;
import com.syrenia.im.protocol.v2.packets.v4.OfflineMessages_V4;
import com.syrenia.im.protocol.v2.packets.v4.OfflineMessages_V4Codec;
import com.syrenia.im.protocol.v2.packets.v4.OfflineNotification;
import com.syrenia.im.protocol.v2.packets.v4.OfflinePacket;
import com.syrenia.im.protocol.v2.packets.v4.SetMessageReceiverReady_V4;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.net.ServerSocketFactory;

public class ImV4Server {

	private final Store store;
	private final ServerSocket serverSocket;
	private final Map<String, Link> online = new ConcurrentHashMap<String, Link>();
	private final Map<String, List<OfflinePacket>> waiting = new ConcurrentHashMap<String, List<OfflinePacket>>();
	/** the old client's server, for chats between the two generations */
	ImV1Server v1;
	private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor();
	final FileProxy files;

	public ImV4Server(Store store, ServerSocketFactory sockets, int port, int proxyPort, int pingSeconds) throws IOException {
		this.store = store;
		this.serverSocket = sockets.createServerSocket(port);
		this.files = new FileProxy(sockets, proxyPort);
		Thread t = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}, "im-v4-accept");
		t.setDaemon(true);
		t.start();
		pinger.scheduleAtFixedRate(new Runnable() {
			public void run() {
				for (Link l : online.values()) {
					l.send(new Ping());
				}
			}
		}, pingSeconds, pingSeconds, TimeUnit.SECONDS);
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException {
		pinger.shutdownNow();
		serverSocket.close();
		files.close();
		for (Link l : online.values()) {
			l.close();
		}
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket s = serverSocket.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						new Link(s).run();
					}
				}, "im-v4-" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** One client connection. */
	class Link {
		final Socket socket;
		OutputStream out;
		Version version;
		Store.User user;
		UUID sessionId;
		UUID deviceId;

		Link(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try {
				out = socket.getOutputStream();
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int type = in.readUnsignedByte();
					if (type == 0xFE) {
						continue; // the client's answer to our ping
					}
					byte[] body = new byte[in.readUnsignedShort()];
					in.readFully(body);
					if (type == 255) {
						int asked = new PacketBuffer(body).getShort();
						Version v = VersionManager.getInstance().getVersion(asked);
						Handshake reply = new Handshake();
						reply.setConnectionType(0);
						reply.setVersion(v == null ? 0 : asked);
						version = v == null ? VersionManager.V4 : v;
						send(reply);
						if (v == null) {
							break;
						}
						continue;
					}
					if (version == null) {
						break; // handshake first
					}
					handle(decode(type, body));
				}
			} catch (Exception e) {
				if (!(e instanceof IOException)) {
					e.printStackTrace();
				}
			} finally {
				close();
			}
		}

		Packet decode(int type, byte[] body) throws Exception {
			Packet packet = version.createPacket(type);
			@SuppressWarnings("unchecked")
			PacketCodec<Packet> codec = (PacketCodec<Packet>) version.getPacketCodec(type);
			PacketBuffer buffer = new PacketBuffer(body);
			PacketCodecContext context = new PacketCodecContext(version.getVersionCode());
			codec.decode(packet, buffer, context);
			if (buffer.hasRemaining()) {
				packet.getExtensions().decode(buffer, context);
			}
			return packet;
		}

		/** Writes a frame as the client's VersionPacketEncoder reads it. */
		synchronized void send(Packet packet) {
			try {
				if (packet instanceof Ping) {
					out.write(packet.getPacketType());
				} else {
					Packet p = PacketUtils.targetVersionPacket(packet, version.getVersionCode());
					if (p == null) {
						return;
					}
					PacketExtensions exts = new PacketExtensions();
					packet.getExtensions().previousVersion(exts, version.getVersionCode());
					@SuppressWarnings("unchecked")
					PacketCodec<Packet> codec = (PacketCodec<Packet>) version.getPacketCodec(p.getPacketType());
					PacketBuffer buffer = new PacketBuffer();
					PacketCodecContext context = new PacketCodecContext(version.getVersionCode());
					codec.encode(p, buffer, context);
					exts.encode(buffer, context);
					byte[] body = buffer.toByteArray();
					PacketBuffer frame = new PacketBuffer();
					frame.writeByte(packet.getPacketType());
					frame.writeShort(body.length);
					frame.write(body);
					out.write(frame.toByteArray());
				}
				out.flush();
			} catch (Exception e) {
				close();
			}
		}

		void close() {
			if (user != null && online.get(user.id) == this) {
				online.remove(user.id);
			}
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		void handle(Packet packet) throws Exception {
			if (packet instanceof ClientAuthenticate_V4) {
				authenticate((ClientAuthenticate_V4) packet);
				return;
			}
			if (user == null) {
				close();
				return;
			}
			if (packet instanceof SetMessageReceiverReady_V4) {
				sendWaiting();
			} else if (packet instanceof Message) {
				relay((Message) packet);
			} else if (packet instanceof MessageReceipt) {
				receipt((MessageReceipt) packet);
			} else if (packet instanceof Command) {
				command((Command) packet);
			} else if (packet instanceof NegotiateUploadFile_V4) {
				// the proxy is reached at the address this client reached us at
				NegotiateUploadFile_V4 up = (NegotiateUploadFile_V4) packet;
				NegotiateUploadFileResult_V4 r = files.upload(up, socket.getLocalAddress().getHostAddress());
				if (up.getType() instanceof CommandFileTransferType) {
					// the call sent with the file (finishSign, updatePersonSignPhoto, ...), naming the file kept
					Command c = ((CommandFileTransferType) up.getType()).getCommand();
					String args = c.getStringAttribute(2);
					if (r.getStatus() == 2 && args != null) {
						args = args.replace(up.getFileId().toString(), r.getReusedFileId().toString());
					}
					store.records.call(user.id, c.getTo().getComponentId(), c.getStringAttribute(1), args);
				} else if (up.getType() instanceof MessageFileTransferType) {
					// the chat message sent with the file goes on once the file is whole, naming the file kept
					final Message m = ((MessageFileTransferType) up.getType()).getMessage();
					final Store.User sender = user;
					if (r.getStatus() == 2) {
						m.setStringAttribute(258, r.getReusedFileId().toString());
						forward(sender, m);
					} else {
						files.whenWhole(up.getFileId(), new Runnable() {
							public void run() {
								forward(sender, m);
							}
						});
					}
				}
				send(r);
			} else if (packet instanceof NegotiateDownloadFile_V4) {
				send(files.download((NegotiateDownloadFile_V4) packet, socket.getLocalAddress().getHostAddress()));
			} else if (packet instanceof Notification) {
				Notification n = (Notification) packet;
				deliver(n.getTo().getId(), n, offlineNotification(n));
			}
		}

		void authenticate(ClientAuthenticate_V4 auth) {
			Store.User u = store.findUser(auth.getUser());
			AuthenticateFailed_V4 failed = new AuthenticateFailed_V4();
			if (u == null || !Store.passwordMatches(u, auth.getPassword())) {
				failed.setReason(0);
			} else if (u.locked) {
				failed.setReason(3);
			} else if ("WAITING".equals(u.state)) {
				failed.setReason(4);
				failed.setUserId(u.id);
				failed.setUserName(u.name);
			} else if (online.containsKey(u.id) && !auth.isKickOut()
					&& !String.valueOf(auth.getDeviceId()).equals(String.valueOf(online.get(u.id).deviceId))) {
				// logged on from another device; the same device reconnecting takes its place
				failed.setReason(1);
			} else {
				Link old = online.get(u.id);
				if (old != null) {
					old.close();
				}
				user = u;
				deviceId = auth.getDeviceId();
				sessionId = UUID.randomUUID();
				online.put(u.id, this);
				u.lastProtocol = "v4";
				send(success(u, sessionId));
				System.out.println("[stub-server] v4 login " + u.id + " (" + u.name + ")");
				return;
			}
			send(failed);
		}

		AuthenticateSuccess_V4 success(Store.User u, UUID session) {
			AuthenticateSuccess_V4 ok = new AuthenticateSuccess_V4();
			ok.setSessionId(session);
			ok.setUserId(u.id);
			ok.setUserName(u.nickName == null ? u.name : u.nickName);
			ok.setServerTime(System.currentTimeMillis());
			ok.setMobile(u.mobile == null ? "" : u.mobile);
			ok.setUserFunctions(functionsOf(store, u));
			Store.Company c = store.companyOf(u);
			ok.setEnableCompanyAccount(c != null);
			if (c != null) {
				ok.setCompanyAccountId(c.id);
				ok.setCompanyAccountDomain(c.domain);
				ok.setCompanyUserId(u.id);
				ok.setCompanyUserName(u.name);
				ok.setCompanyName(c.name);
				ok.setCompanyShortName(c.shortName == null ? c.name : c.shortName);
			}
			return ok;
		}

		void sendWaiting() throws Exception {
			for (Notification n : initNotifications(user)) {
				send(n);
			}
			List<OfflinePacket> list = handOver(user);
			OfflinePacket[] packets = list.toArray(new OfflinePacket[list.size()]);
			OfflineMessages_V4[] batches = OfflineMessages_V4Codec.split(packets,
					new PacketCodecContext(version.getVersionCode()));
			if (batches.length == 0) {
				OfflineMessages_V4 none = new OfflineMessages_V4();
				none.setMessages(new OfflinePacket[0]);
				none.setMore(false);
				batches = new OfflineMessages_V4[]{none};
			}
			for (OfflineMessages_V4 b : batches) {
				send(b);
			}
		}

		void relay(Message msg) {
			MessageReceipt ack = new MessageReceipt();
			ack.setMessageId(msg.getId());
			ack.setWay(MessageReceipt.WAY_SERVER_TO_CLIENT);
			ack.setStatus(forward(user, msg) ? MessageReceipt.STATUS_FAILED : MessageReceipt.STATUS_SUCCESS);
			send(ack);
		}

		void receipt(MessageReceipt r) {
			String[] route = store.routes.get(r.getMessageId());
			// the addressee's clients acknowledge with way 1: the sender hears it as way 2 and
			// confirms with way 3, which ends here
			if (route == null || user.id.equals(route[0]) || r.getWay() != MessageReceipt.WAY_CLIENT_TO_SERVER) {
				return;
			}
			MessageReceipt c2c = new MessageReceipt();
			c2c.setMessageId(r.getMessageId());
			c2c.setWay(MessageReceipt.WAY_CLIENT_TO_CLIENT);
			c2c.setReceivedTime(System.currentTimeMillis());
			OfflineClientReceipt oc = new OfflineClientReceipt();
			oc.setMessageReceipt(c2c);
			deliver(route[0], c2c, oc);
		}

		void command(Command cmd) throws Exception {
			Command reply = Command.createResultCommand(cmd);
			if (cmd.getCommandId() == 255) {
				String method = cmd.getStringAttribute(1);
				String component = cmd.getTo().getComponentId();
				JsonObject result = store.interEnt.call(user, cmd);
				System.out.println("[stub-server] v4 call " + component + " " + method + " -> " + result.get("success"));
				if (!result.get("success").getAsBoolean()) {
					reply.setCommandType(Command.TYPE_ERROR);
					reply.setStringAttribute(1, result.get("errors").getAsString());
				} else {
					byte[] json = result.toString().getBytes("UTF-8");
					if (Integer.valueOf(1).equals(cmd.getByteAttribute(3))) {
						// a streamed call (GZipStreamCommandInvokeTask): gzipped chunks, attribute 2 = 0 on the last
						reply.setByteArrayAttribute(1, gzip(json));
						reply.setByteAttribute(2, 0);
					} else if (json.length > 30000) {
						reply.setByteArrayAttribute(1, gzip(json));
						reply.setByteAttribute(2, 1);
					} else {
						reply.setStringAttribute(1, result.toString());
					}
				}
			} else if (cmd.getCommandId() == 160 && store.companyOf(user) != null) {
				// where the company keeps this user's chat files
				reply.setStringAttribute(1, "/" + store.companyOf(user).domain + "/im/" + user.id);
			} else if ((cmd.getCommandId() == 100 || cmd.getCommandId() == 101) && "cus-chat-view".equals(cmd.getTo().getComponentId())
					|| cmd.getCommandId() == 64 || cmd.getCommandId() == 65) {
				// the read-only view of a customer chat, and the messages missing from a chat
				String error = cmd.getCommandId() >= 100 ? store.records.chats.view(user, cmd, reply) : store.records.chats.absent(user, cmd, reply);
				if (error != null) {
					reply.setCommandType(Command.TYPE_ERROR);
					reply.setStringAttribute(1, error);
				}
			} else if (cmd.getCommandId() == 100) {
				// web apps, inter-enterprise accounts, inter-enterprise permissions: counts and bytes
				store.interEnt.webAppParts(user, reply);
			} else if (cmd.getCommandId() == 150) {
				// trace points: kept as the company's GeoTrace records, which getGeoTraceItems returns
				GeoTraceInfo info = new GeoTraceInfo();
				info.decode(new PacketBuffer(cmd.getByteArrayAttribute(1)));
				for (GeoTraceItem item : info.getTraceItems()) {
					JsonObject point = new JsonObject();
					point.addProperty("imNumber", user.id);
					point.addProperty("userName", user.name);
					point.addProperty("sessionId", item.getTraceSessionId().toString());
					point.addProperty("traceTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(item.getTraceTime()));
					point.addProperty("latitude", item.getLatitude());
					point.addProperty("longitude", item.getLongitude());
					point.addProperty("accuracy", item.getAccuracy());
					store.records.call(user.id, cmd.getTo().getComponentId(), "addGeoTraceItem", point.toString());
				}
			} else if (cmd.getCommandId() == 151 || cmd.getCommandId() == 153) {
				// the points kept by 150: of one trace session (151), or of a user on one day (153)
				JsonObject ask = new JsonObject();
				ask.addProperty(cmd.getCommandId() == 151 ? "sessionId" : "imNumber", cmd.getStringAttribute(1));
				SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String day = cmd.getCommandId() == 153 ? time.format(new Date(cmd.getLongAttribute(2))).substring(0, 10) : "";
				List<GeoTraceItem> items = new ArrayList<GeoTraceItem>();
				JsonObject found = store.records.call(user.id, cmd.getTo().getComponentId(), "getGeoTraceItems", ask.toString());
				for (JsonElement e : found.getAsJsonArray("messages")) {
					JsonObject point = e.getAsJsonObject();
					if (point.get("traceTime").getAsString().startsWith(day)) {
						GeoTraceItem item = new GeoTraceItem();
						item.setTraceSessionId(UUID.fromString(point.get("sessionId").getAsString()));
						item.setTraceTime(time.parse(point.get("traceTime").getAsString()));
						item.setLatitude(point.get("latitude").getAsInt());
						item.setLongitude(point.get("longitude").getAsInt());
						item.setAccuracy(point.get("accuracy").getAsInt());
						items.add(item);
					}
				}
				GeoTraceInfo info = new GeoTraceInfo();
				info.setTraceItems(items);
				PacketBuffer points = new PacketBuffer();
				info.encode(points);
				reply.setByteArrayAttribute(1, points.toByteArray());
				if (cmd.getCommandId() == 151) {
					// the outside signs within the trace's time, which the trace map shows
					reply.setStringAttribute(2, store.records.signs.alongTrace(found.getAsJsonArray("messages")).toString());
				}
			} else if (cmd.getCommandId() == 501 || (cmd.getCommandId() == 200 && store.companyByDomain(cmd.getTo().getComponentId()) != null)) {
				// a stored picture no wider than asked, or a sign's photo (200 to the company), in parts;
				// attribute 65535 says more follow
				byte[] data = cmd.getCommandId() == 200 ? store.records.signs.photo(user.id, cmd.getLongAttribute(1), files)
						: files.bytes(UUID.fromString(cmd.getStringAttribute(1)));
				if (data == null) {
					reply.setCommandType(Command.TYPE_ERROR);
					reply.setStringAttribute(1, "no such file");
				} else {
					data = thumbnail(data, cmd.getIntAttribute(2));
					int at = 0;
					for (; data.length - at > 30000; at += 30000) {
						Command part = Command.createResultCommand(cmd);
						part.setByteArrayAttribute(1, Arrays.copyOfRange(data, at, at + 30000));
						part.setByteAttribute(65535, 1);
						send(part);
					}
					reply.setByteArrayAttribute(1, Arrays.copyOfRange(data, at, data.length));
					reply.setByteAttribute(65535, 0);
				}
			} else if (cmd.getCommandId() == 219) {
				reply.setByteArrayAttribute(1, gzip(contactBlock(store, user)));
			} else {
				String error = contactCommand(user, cmd, reply);
				if (error != null) {
					reply.setCommandType(Command.TYPE_ERROR);
					reply.setStringAttribute(1, error);
				}
			}
			send(reply);
		}
	}

	/**
	 * Sends a user's message on: to a chat the server keeps (Chats, Flows), to the other members of a
	 * group, who get it from the group ("groupchat.") with the sender in its own field, or to a
	 * user. True when a chat message reaches no one.
	 */
	boolean forward(Store.User sender, Message msg) {
		msg.setFrom(new com.syrenia.im.protocol.v2.PeerId(sender.id, msg.getFrom().getComponentId()));
		msg.setArrivedTime(System.currentTimeMillis());
		msg.setSender(sender.id);
		msg.setSenderName(sender.name);
		// what a user writes in a notice's chat goes to the notice's people
		store.records.messaging.noticeChat(sender, msg);
		Boolean kept = store.records.chats.relay(sender, msg);
		kept = kept != null ? kept : store.records.flows.relay(sender, msg);
		if (kept != null) {
			return !kept;
		}
		List<String> addressees = new ArrayList<String>();
		Store.Group group = store.groups.get(msg.getTo().getId());
		boolean toGroup = msg.getMessageType() == Message.MSG_TYPE_GROUP_CHAT && group != null;
		if (toGroup) {
			for (String m : group.members) {
				if (!m.equals(sender.id)) {
					addressees.add(m);
				}
			}
		} else if (store.users.containsKey(msg.getTo().getId())) {
			addressees.add(msg.getTo().getId());
		}
		for (String to : addressees) {
			store.routes.put(msg.getId(), new String[]{sender.id, to});
			// a copy gets a new id; the addressee must see the sender's, which its receipts name
			Message copy = msg.getCopy();
			copy.setId(msg.getId());
			if (toGroup) {
				copy.setFrom(new com.syrenia.im.protocol.v2.PeerId(group.id, groupComponent(group, to)));
			}
			OfflineMessage om = new OfflineMessage();
			om.setMessage(copy);
			om.setPacketTime(msg.getArrivedTime());
			deliver(to, copy, om);
		}
		return addressees.isEmpty() && group == null && msg.getMessageType() == Message.MSG_TYPE_CHAT;
	}

	/**
	 * The component a member gets a group's messages from: "groupchat.", and for the old client's
	 * department and company groups its company's domain after it (GroupChatHandler.getGroupDomain).
	 */
	private String groupComponent(Store.Group g, String member) {
		Store.User u = store.users.get(member);
		Store.Company c = u == null ? null : store.companyOf(u);
		return "P".equals(g.type) || c == null || !"v1".equals(u.lastProtocol) ? "groupchat." : "groupchat." + c.domain;
	}

	/**
	 * The contact and group commands of CmdId: changes the store and tells the people concerned by
	 * the notifications the client handles. Returns an error text, or null.
	 */
	String contactCommand(Store.User me, Command cmd, Command reply) throws Exception {
		int id = cmd.getCommandId();
		if (id == 200) {
			// a friend request: the addressee is told and may accept it with 201
			WaitContactInfo wait = new WaitContactInfo();
			wait.decode(new PacketBuffer(cmd.getByteArrayAttribute(1)));
			Store.User other = store.users.get(wait.getToUser());
			if (other == null) {
				return "no such user";
			}
			if (!other.requests.contains(me.id)) {
				other.requests.add(me.id);
			}
			tell(other.id, 2, cmd.getByteArrayAttribute(1), null);
			return null;
		}
		if (id == 201) {
			Store.User other = store.users.get(cmd.getStringAttribute(1));
			if (other == null || !me.requests.remove(other.id)) {
				return "no such request";
			}
			me.contacts.add(other.id);
			other.contacts.add(me.id);
			tell(me.id, 0, contactBytes(store, me, other), null);
			tell(other.id, 0, contactBytes(store, other, me), null);
			return null;
		}
		if (id == 207 || id == 208 || id == 209) {
			if (id == 208) {
				me.nickName = cmd.getStringAttribute(1);
				for (Store.User u : store.contactsOf(me)) {
					tell(u.id, 9, me.id, me.nickName, null);
				}
				return null;
			}
			Store.User other = store.users.get(cmd.getStringAttribute(1));
			if (other == null) {
				return "no such user";
			}
			if (id == 207) {
				me.remarks.put(other.id, cmd.getStringAttribute(2));
			} else {
				me.contacts.remove(other.id);
				other.contacts.remove(me.id);
				tell(me.id, 6, other.id, null, 2);
				tell(other.id, 6, me.id, null, 2);
			}
			return null;
		}
		if (id == 102) {
			// the profile picture: kept with its hash and sent to all who see this user (type 10)
			byte[] icon = cmd.getByteArrayAttribute(2);
			List<Store.User> told = keepIcon(store, me, icon);
			if (told == null) {
				return "no picture";
			}
			for (Store.User u : told) {
				Notification n = notification(u.id, 10);
				n.setStringAttribute(1, me.id);
				n.setStringAttribute(2, me.iconHash);
				n.setByteArrayAttribute(3, icon);
				deliver(u.id, n, offlineNotification(n));
			}
			return null;
		}
		if (id == 206) {
			// a user's card by im number or mobile; no im number (attribute 3) means no such user
			Store.User other = store.findUser(cmd.getStringAttribute(1));
			if (other != null) {
				reply.setStringAttribute(1, other.nickName == null ? other.name : other.nickName);
				reply.setStringAttribute(2, other.mobile == null ? "" : other.mobile);
				reply.setStringAttribute(3, other.id);
				if (other.icon != null) {
					reply.setByteArrayAttribute(4, other.icon);
				}
			}
			return null;
		}
		if (id == 103 || id == 104 || id == 105) {
			Store.User other = store.users.get(cmd.getStringAttribute(1));
			if (other == null) {
				return "no such user";
			}
			if (id == 105) {
				// the card's company and signature
				Store.Company c = store.companyOf(other);
				reply.setStringAttribute(1, c == null ? "" : c.name);
				reply.setStringAttribute(2, signatureOf(other));
				reply.setStringAttribute(3, c == null ? "" : other.id);
			} else if (other.icon == null) {
				// an empty name tells the client there is no picture
				if (id == 104) {
					return "no picture";
				}
				reply.setStringAttribute(2, "");
			} else {
				reply.setByteArrayAttribute(1, other.icon);
				reply.setStringAttribute(2, other.iconHash);
			}
			return null;
		}
		if (id == 216 || id == 217) {
			// the card shown to all (216) or to one contact (217); the client gets the whole setting (254)
			if (id == 216) {
				me.cardVisible = cmd.getByteAttribute(1) == 1;
			} else {
				me.cardVisibleTo.put(cmd.getStringAttribute(2), cmd.getByteAttribute(1) == 1);
			}
			PacketBuffer each = new PacketBuffer();
			each.writeShort(me.cardVisibleTo.size());
			for (Map.Entry<String, Boolean> e : me.cardVisibleTo.entrySet()) {
				each.writeString(e.getKey());
				each.writeByte(e.getValue() ? 1 : 0);
			}
			Notification n = notification(me.id, 254);
			n.setByteAttribute(1, me.cardVisible ? 1 : 0);
			n.setByteArrayAttribute(2, each.toByteArray());
			deliver(me.id, n, offlineNotification(n));
			return null;
		}
		if (id == 202) {
			GroupInfo gi = new GroupInfo();
			gi.decode(new PacketBuffer(cmd.getByteArrayAttribute(1)));
			Store.Group g = new Store.Group();
			g.name = gi.getName();
			g.remark = gi.getRemark();
			g.admin = me.id;
			g.type = gi.getType() == null ? "P" : gi.getType().name();
			// its id begins with the letter of its type, by which MultiChatActivity names it (G company)
			g.id = ("E".equals(g.type) ? "G" : g.type) + store.newId();
			g.members.add(me.id);
			for (GroupMember m : gi.getMembers() == null ? new GroupMember[0] : gi.getMembers()) {
				if (store.users.containsKey(m.getId()) && !g.members.contains(m.getId())) {
					g.members.add(m.getId());
				}
			}
			store.groups.put(g.id, g);
			announce(g);
			reply.setStringAttribute(1, g.id);
			return null;
		}
		Store.Group g;
		if (id == 221) {
			// a request to join: the admin gets it as system message action 5, to agree to with 222
			g = store.groups.get(cmd.getStringAttribute(1));
			if (g == null) {
				return "no such group";
			}
			if (!g.joinRequests.contains(me.id)) {
				g.joinRequests.add(me.id);
			}
			Message ask = new Message();
			ask.setFrom(new com.syrenia.im.protocol.v2.PeerId("10000", ""));
			ask.setTo(new com.syrenia.im.protocol.v2.PeerId(g.admin, ""));
			ask.setMessageType(Message.MSG_TYPE_SYSTEM);
			ask.setArrivedTime(System.currentTimeMillis());
			ask.setShortAttribute(100, 5);
			ask.setByteArrayAttribute(1, contactBytes(store, store.users.get(g.admin), me));
			ask.setStringAttribute(2, g.id);
			ask.setMessageBody(me.name + " -> " + g.name);
			OfflineMessage om = new OfflineMessage();
			om.setMessage(ask);
			om.setPacketTime(ask.getArrivedTime());
			deliver(g.admin, ask, om);
			return null;
		}
		if (id == 211) {
			GroupInfo gi = new GroupInfo();
			gi.decode(new PacketBuffer(cmd.getByteArrayAttribute(1)));
			g = store.groups.get(gi.getId());
			if (g == null) {
				return "no such group";
			}
			g.name = gi.getName();
			g.remark = gi.getRemark();
			renamed(g);
			return null;
		}
		g = store.groups.get(cmd.getStringAttribute(1));
		if (g == null || !g.members.contains(me.id)) {
			return "no such group";
		}
		if (id == 212) {
			if (!me.id.equals(g.admin)) {
				return "only the group's admin removes it";
			}
			remove(g);
		} else if (id == 203) {
			for (String added : new PacketBuffer(cmd.getByteArrayAttribute(2)).getStringArray()) {
				if (added == null || !store.users.containsKey(added) || g.members.contains(added)) {
					continue;
				}
				addMember(g, added);
			}
		} else if (id == 222) {
			String joining = cmd.getStringAttribute(2);
			if (!me.id.equals(g.admin) || !g.joinRequests.remove(joining) || g.members.contains(joining)) {
				return "no such request";
			}
			addMember(g, joining);
		} else if (id == 204) {
			String removed = cmd.getStringAttribute(2);
			if (!g.members.contains(removed) || (!removed.equals(me.id) && !me.id.equals(g.admin))) {
				return "not allowed";
			}
			removeMember(g, removed);
		} else if (id == 210) {
			String member = cmd.getStringAttribute(2);
			g.memberRemarks.put(member, cmd.getStringAttribute(3));
			for (String m : g.members) {
				Notification n = notification(m, 7);
				n.setStringAttribute(1, g.id);
				n.setStringAttribute(2, member);
				n.setStringAttribute(3, cmd.getStringAttribute(3));
				deliver(m, n, offlineNotification(n));
			}
		} else {
			return "command " + id + " is not served here";
		}
		return null;
	}

	/** Tells a new group's members of it (type 1), with the group as 219/214 give it. */
	void announce(Store.Group g) throws Exception {
		byte[] info = GroupInfo.encodeGroups(new GroupInfo[]{groupInfo(store, g)});
		for (String m : g.members) {
			tell(m, 1, info, null);
		}
	}

	/** Tells the members of a group's new name and remark (type 8). */
	void renamed(Store.Group g) throws Exception {
		byte[] info = GroupInfo.encodeGroups(new GroupInfo[]{groupInfo(store, g)});
		for (String m : g.members) {
			tell(m, 8, info, null);
		}
	}

	/** Removes a group and tells its members (type 4). */
	void remove(Store.Group g) {
		store.groups.remove(g.id);
		for (String m : g.members) {
			tell(m, 4, g.id, null, null);
		}
	}

	/** Tells the members of the one removed (type 5), who then is no longer one. */
	void removeMember(Store.Group g, String removed) {
		for (String m : g.members) {
			tell(m, 5, g.id, removed, null);
		}
		g.members.remove(removed);
	}

	/** Tells the members of the one added, and the one added of the group. */
	void addMember(Store.Group g, String added) throws Exception {
		PacketBuffer member = new PacketBuffer();
		groupMember(store, g, added).encode(member);
		for (String m : g.members) {
			tell(m, 3, member.toByteArray(), g.id);
		}
		g.members.add(added);
		tell(added, 1, GroupInfo.encodeGroups(new GroupInfo[]{groupInfo(store, g)}), null);
	}

	/** The signature a user last gave through updateSignature, or "". */
	private String signatureOf(Store.User u) {
		JsonObject ask = new JsonObject();
		ask.addProperty("createUser", u.id);
		JsonArray found = store.records.call(u.id, "syrenia-intf", "loadSignature", ask.toString()).getAsJsonArray("messages");
		JsonElement last = found.size() == 0 ? null : found.get(found.size() - 1).getAsJsonObject().get("signature");
		return last == null ? "" : last.getAsString();
	}

	/** Keeps a user's profile picture with its hash; gives who is to be told, or null for no picture. */
	static List<Store.User> keepIcon(Store store, Store.User me, byte[] icon) {
		if (icon == null || icon.length == 0) {
			return null;
		}
		me.icon = icon;
		me.iconHash = UUID.nameUUIDFromBytes(icon).toString();
		return store.contactsOf(me);
	}

	static byte[] contactBytes(Store store, Store.User me, Store.User u) throws Exception {
		PacketBuffer b = new PacketBuffer();
		ContactInfo.encodeContacts(new ContactInfo[]{contactInfo(store, me, u)}, b);
		return b.toByteArray();
	}

	Notification notification(String to, int type) {
		Notification n = new Notification();
		n.setFrom(new com.syrenia.im.protocol.v2.PeerId("", ""));
		n.setTo(new com.syrenia.im.protocol.v2.PeerId(to, ""));
		n.setType(type);
		n.setTime(System.currentTimeMillis());
		NotificationInstance target = new NotificationInstance();
		target.setId(UUID.randomUUID());
		target.setTarget(to);
		target.setNotification(n);
		n.setTargets(new NotificationInstance[]{target});
		return n;
	}

	/** A notification with string attributes 1 and 2 and byte attribute 2 where given. */
	private void tell(String to, int type, String a1, String a2, Integer b2) {
		Notification n = notification(to, type);
		n.setStringAttribute(1, a1);
		if (a2 != null) {
			n.setStringAttribute(2, a2);
		}
		if (b2 != null) {
			n.setByteAttribute(2, b2);
		}
		deliver(to, n, offlineNotification(n));
	}

	/** A notification with byte-array attribute 1 and string attribute 2 where given. */
	private void tell(String to, int type, byte[] a1, String a2) {
		Notification n = notification(to, type);
		n.setByteArrayAttribute(1, a1);
		if (a2 != null) {
			n.setStringAttribute(2, a2);
		}
		deliver(to, n, offlineNotification(n));
	}

	private OfflineNotification offlineNotification(Notification n) {
		OfflineNotification on = new OfflineNotification();
		on.setNotification(n);
		return on;
	}

	/**
	 * Sends a message or notification the server itself makes (a notice, a task, an invite) to a
	 * user of either client, now or at the next login.
	 */
	void push(String userId, Packet packet) {
		if (packet instanceof Notification) {
			deliver(userId, packet, offlineNotification((Notification) packet));
		} else {
			OfflineMessage om = new OfflineMessage();
			om.setMessage(packet);
			om.setPacketTime(System.currentTimeMillis());
			deliver(userId, packet, om);
		}
	}

	/** Sends to the addressee now if online, else keeps it for their next type 6. */
	private void deliver(String userId, Packet packet, OfflinePacket whenAway) {
		Link l = online.get(userId);
		if (l != null) {
			l.send(packet);
			return;
		}
		if (v1 != null && v1.takes(userId, packet)) {
			return;
		}
		keep(userId, whenAway);
	}

	private void keep(String userId, OfflinePacket whenAway) {
		List<OfflinePacket> list = waiting.get(userId);
		if (list == null) {
			waiting.putIfAbsent(userId, new CopyOnWriteArrayList<OfflinePacket>());
			list = waiting.get(userId);
		}
		list.add(whenAway);
	}

	/**
	 * A user's contacts (type 255, zipped) and groups with their members (256), as 219 gives them:
	 * sent at each login before his waiting entries, whose senders and groups the client keeps only
	 * where it knows them.
	 */
	List<Notification> initNotifications(Store.User u) throws Exception {
		byte[][] parts = contactParts(store, u);
		Notification contacts = notification(u.id, Notification.TYPE_INIT_CONTACT);
		contacts.setByteArrayAttribute(1, gzip(parts[0]));
		Notification groups = notification(u.id, Notification.TYPE_INIT_GROUP);
		groups.setByteArrayAttribute(1, parts[1]);
		return Arrays.asList(contacts, groups);
	}

	/**
	 * Takes a user's waiting entries for the client he has logged in with, their group messages
	 * from the component that client reads them from.
	 */
	List<OfflinePacket> handOver(Store.User u) {
		List<OfflinePacket> list = waiting.remove(u.id);
		if (list == null) {
			return new ArrayList<OfflinePacket>();
		}
		for (OfflinePacket p : list) {
			Packet m = p instanceof OfflineMessage ? ((OfflineMessage) p).getMessage() : null;
			Store.Group g = m instanceof Message ? store.groups.get(((Message) m).getFrom().getId()) : null;
			if (g != null && ((Message) m).getFrom().getComponentId().startsWith("groupchat.")) {
				((Message) m).setFrom(new com.syrenia.im.protocol.v2.PeerId(g.id, groupComponent(g, u.id)));
			}
		}
		return list;
	}

	/**
	 * Takes a message or receipt of the old server for a user who is here, or away; the two
	 * protocols write them alike (v1 is the v2 wire of protocol 3).
	 */
	boolean takes(String userId, com.syrenia.im.protocol.packet.Packet old) {
		Store.User u = store.users.get(userId);
		Link l = online.get(userId);
		if (u == null) {
			return false;
		}
		try {
			Packet p = toV3(old);
			if (l != null) {
				l.send(p);
			} else if (p instanceof Message) {
				OfflineMessage om = new OfflineMessage();
				om.setMessage(p);
				om.setPacketTime(((Message) p).getArrivedTime());
				keep(userId, om);
			} else {
				OfflineClientReceipt oc = new OfflineClientReceipt();
				oc.setMessageReceipt(p);
				keep(userId, oc);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** An old packet as the v3 packet of its type: the two write the same body. */
	static Packet toV3(com.syrenia.im.protocol.packet.Packet old) throws Exception {
		PacketBuffer body = new PacketBuffer();
		old.encodeBody(body);
		Version v3 = VersionManager.V3;
		Packet p = v3.createPacket(old.getPacketType());
		@SuppressWarnings("unchecked")
		PacketCodec<Packet> codec = (PacketCodec<Packet>) v3.getPacketCodec(old.getPacketType());
		codec.decode(p, new PacketBuffer(body.toByteArray()), new PacketCodecContext(3));
		return p;
	}

	static UserFunctions functionsOf(Store store, Store.User u) {
		List<UserFunction> list = new ArrayList<UserFunction>();
		for (String id : u.functions) {
			Store.Function f = store.functions.get(id);
			if (f != null) {
				UserFunction uf = new UserFunction();
				uf.setId(f.id);
				uf.setName(f.name);
				uf.setCompany(f.company);
				list.add(uf);
			}
		}
		UserFunctions functions = new UserFunctions();
		functions.setFunctions(list.toArray(new UserFunction[list.size()]));
		return functions;
	}

	/**
	 * The block of Command 219, before zipping: i32 length + contacts, i32 length + groups, i32
	 * length + icon hashes (i32 count, then user id and hash strings).
	 */
	static byte[] contactBlock(Store store, Store.User me) throws Exception {
		byte[][] parts = contactParts(store, me);
		PacketBuffer all = new PacketBuffer();
		for (byte[] part : parts) {
			all.writeInt(part.length);
			all.write(part);
		}
		return all.toByteArray();
	}

	/** The contacts, the groups and the icon hashes of a user, each encoded on its own. */
	static byte[][] contactParts(Store store, Store.User me) throws Exception {
		List<ContactInfo> contacts = new ArrayList<ContactInfo>();
		for (Store.User u : store.contactsOf(me)) {
			contacts.add(contactInfo(store, me, u));
		}
		PacketBuffer contactBuf = new PacketBuffer();
		ContactInfo.encodeContacts(contacts.toArray(new ContactInfo[contacts.size()]), contactBuf);
		List<GroupInfo> groups = new ArrayList<GroupInfo>();
		for (Store.Group g : store.groupsOf(me.id)) {
			groups.add(groupInfo(store, g));
		}
		byte[] groupBytes = GroupInfo.encodeGroups(groups.toArray(new GroupInfo[groups.size()]));
		List<Store.User> seen = store.contactsOf(me);
		List<Store.User> withIcon = new ArrayList<Store.User>();
		for (Store.User u : seen) {
			if (u.iconHash != null) {
				withIcon.add(u);
			}
		}
		PacketBuffer icons = new PacketBuffer();
		icons.writeInt(withIcon.size());
		for (Store.User u : withIcon) {
			icons.writeString(u.id);
			icons.writeString(u.iconHash);
		}
		return new byte[][]{contactBuf.toByteArray(), groupBytes, icons.toByteArray()};
	}

	static ContactInfo contactInfo(Store store, Store.User me, Store.User u) {
		ContactInfo ci = new ContactInfo();
		ci.setId(u.id);
		ci.setNickName(u.nickName == null ? u.name : u.nickName);
		ci.setName(u.name);
		String remark = me.remarks.get(u.id);
		ci.setRemarkName(remark == null ? "" : remark);
		ci.setGroup(store.departmentName(u));
		ci.setState(AccountState.valueOf(u.state));
		ci.setPhotoHash(u.iconHash == null ? "" : u.iconHash);
		ci.setWorkmate(me.company != null && me.company.equals(u.company));
		ci.setMobilePhone(u.mobile);
		ci.setEmail(u.email);
		return ci;
	}

	static GroupInfo groupInfo(Store store, Store.Group g) {
		GroupInfo gi = new GroupInfo();
		gi.setId(g.id);
		gi.setName(g.name);
		gi.setRemark(g.remark);
		gi.setAdminId(g.admin);
		gi.setCreatorId(g.admin);
		gi.setGroupSize(g.members.size());
		gi.setCreateDate(new Date(g.created));
		gi.setType(GroupType.valueOf(g.type));
		GroupMember[] members = new GroupMember[g.members.size()];
		for (int i = 0; i < members.length; i++) {
			members[i] = groupMember(store, g, g.members.get(i));
		}
		gi.setMembers(members);
		return gi;
	}

	static GroupMember groupMember(Store store, Store.Group g, String id) {
		Store.User mu = store.users.get(id);
		GroupMember m = new GroupMember();
		m.setId(id);
		String remark = g.memberRemarks.get(id);
		m.setGroupRemark(remark == null ? "" : remark);
		m.setNickName(mu == null ? "" : mu.name);
		return m;
	}

	/** A picture scaled down to the width asked, as JPEG; what is no picture or small enough stays. */
	static byte[] thumbnail(byte[] data, Integer width) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
		if (image == null || width == null || width <= 0 || image.getWidth() <= width) {
			return data;
		}
		int height = Math.max(1, image.getHeight() * width / image.getWidth());
		BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		small.createGraphics().drawImage(image, 0, 0, width, height, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(small, "jpg", out);
		return out.toByteArray();
	}

	static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bos);
		gz.write(data);
		gz.close();
		return bos.toByteArray();
	}
}
