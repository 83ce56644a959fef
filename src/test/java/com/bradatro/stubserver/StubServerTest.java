/*
 * Drives a stub IM server end to end through the real client connection code: the old client's
 * ImConnection (v1 packets, blocking login and sendPacketAndWait with a filter) and the new
 * client's session wrapped by NewClient (v4 packets, next waiting for a packet of a given class).
 * Each test uses the server and open that ImServerTestBase provides, logs in seeded users, sends
 * packets and checks both the direct reply and what other logged-in sessions are pushed. Several
 * tests mix the two clients so messages, groups, icons and notifications must cross protocol
 * versions, and some set a stored user's lastProtocol first to pick the server's delivery path for
 * him.
 */
package com.bradatro.stubserver;

import static com.bradatro.stubserver.OldClient.answers;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltetec.utils.ZipUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.client.LoginFailedException;
import com.syrenia.im.extension.packet.AccountNotActivateExtension;
import com.syrenia.im.extension.packet.UserSessionPacketExtension;
import com.syrenia.im.protocol.packet.AuthenticateSuccess;
import com.syrenia.im.protocol.packet.ContactInfo;
import com.syrenia.im.protocol.packet.GroupInfo;
import com.syrenia.im.protocol.packet.GroupMember;
import com.syrenia.im.protocol.packet.GroupType;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.packet.ProviderManager;
import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.ext.GeoTraceInfo;
import com.syrenia.im.protocol.v2.ext.GeoTraceItem;
import com.syrenia.im.protocol.v2.packets.EmptyFileTransferType;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v3.MessageReceipt;
import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.syrenia.im.protocol.v2.packets.v4.AuthenticateFailed_V4;
import com.syrenia.im.protocol.v2.packets.v4.AuthenticateSuccess_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateDownloadFileResult_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateDownloadFile_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFileResult_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFile_V4;
import com.syrenia.im.protocol.v2.packets.v4.OfflineMessage;
import com.syrenia.im.protocol.v2.packets.v4.OfflineMessages_V4;
import com.syrenia.im.protocol.v2.packets.v4.SetMessageReceiverReady_V4;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;

/**
 * The stub server against the clients' own connection layers: the old client's
 * com.syrenia.im.client.ImConnection (v1 over MINA), and the new client's cn.pelmero.net connector
 * with the v2 encoder and decoder (protocol 4).
 */
public class StubServerTest extends ImServerTestBase {

	/**
	 * Host that the old client and the raw file proxy sockets connect to; the stubserver.host
	 * system property overrides localhost.
	 */
	private static final String HOST = System.getProperty("stubserver.host", "localhost");

	@Before
	public void start() throws Exception {
		// what OaApplication registers for the old client
		ProviderManager.getInstance().registerPacketExtension(3, AccountNotActivateExtension.class);
		// Without this registration the old client has no class for extension 6, which
		// oldClientLogsInWithItsPassword casts to UserSessionPacketExtension.
		ProviderManager.getInstance().registerPacketExtension(6, UserSessionPacketExtension.class);
		// The registrations come before super.start so they are in place before the base class
		// sets anything up.
		super.start();
	}

	@Test
	public void oldClientLogsInWithItsPassword() throws Exception {
		LinkedBlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
		// received collects every packet the old client's listeners hear, so pushed packets can be
		// taken from it after a blocking call returns.
		ImConnection c = OldClient.connect(server, HOST, received, open);
		c.login("13800000001", "alice123");
		assertEquals("10001", c.getUser());
		// the listeners hear the packet after login() has its answer
		AuthenticateSuccess ok = NewClient.take(received, AuthenticateSuccess.class);
		// Extension 6 of the success packet carries the company settings checked below.
		UserSessionPacketExtension session = (UserSessionPacketExtension) ok.getPacketExtensions().getExtension(6);
		assertTrue(session.isEnableCompanyAccount());
		assertEquals("acme.company", session.getCompanyAccountDomain());
	}

	@Test
	public void oldClientLoginFailsWithWrongPassword() throws Exception {
		ImConnection c = OldClient.connect(server, HOST, new LinkedBlockingQueue<Object>(), open);
		// A refused login surfaces as LoginFailedException, and its message is the server's text,
		// compared verbatim.
		try {
			c.login("13800000001", "wrong");
			fail("logged in with a wrong password");
		} catch (LoginFailedException e) {
			assertEquals("用户或密码不正确", e.getMessage());
		}
	}

	@Test
	public void newClientLogsInWithCompanyData() throws Exception {
		// The constructor without credentials opens a session that is not logged in yet; login
		// answers whichever packet the server replied with, success or failure.
		Packet p = new NewClient(server, open).login("13800000002", "bob123");
		AuthenticateSuccess_V4 ok = (AuthenticateSuccess_V4) p;
		assertEquals("10002", ok.getUserId());
		assertEquals("acme.company", ok.getCompanyAccountDomain());
		// The count is taken from the stored user, so the test keeps holding if that user's
		// functions change.
		assertEquals(server.store.users.get("10002").functions.size(), ok.getUserFunctions().getFunctions().length);
	}

	@Test
	public void newClientLoginFailsWithWrongPassword() throws Exception {
		Packet p = new NewClient(server, open).login("13800000002", "alice123");
		// Reason 0 is what this login with another user's password yields;
		// invitedUserMustVerifyBeforeLogin expects a different reason for another refusal.
		assertEquals(0, ((AuthenticateFailed_V4) p).getReason());
	}

	/**
	 * One-to-one chat message whose recipient PeerId has an empty component; its id is the one
	 * Message assigns, which the tests match against receipts and delivered copies.
	 */
	private static Message chat(String from, String to, String text) {
		Message m = new Message();
		m.setFrom(new PeerId(from));
		m.setTo(new PeerId(to, ""));
		m.setMessageType(Message.MSG_TYPE_CHAT);
		m.setArrivedTime(System.currentTimeMillis());
		m.setMessageBody(text);
		return m;
	}

	@Test
	public void messageReachesTheOtherUserWithReceipt() throws Exception {
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		NewClient bob = new NewClient(server, open, "13800000002", "bob123");
		Message m = chat("10001", "10002", "hello Bob");
		// Two checks follow: the server's own receipt to the sender, then the copy delivered to
		// the addressee with the same id and body.
		alice.session.write(m);
		MessageReceipt receipt = alice.next(MessageReceipt.class);
		assertEquals(m.getId(), receipt.getMessageId());
		assertEquals(MessageReceipt.WAY_SERVER_TO_CLIENT, receipt.getWay());
		assertEquals(MessageReceipt.STATUS_SUCCESS, receipt.getStatus());
		Message got = bob.next(Message.class);
		assertEquals(m.getId(), got.getId());
		assertEquals("hello Bob", got.getMessageBody());
		assertEquals("10001", got.getFrom().getId());
	}

	@Test
	public void addresseeReceiptReachesTheSenderAsWay2() throws Exception {
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		NewClient bob = new NewClient(server, open, "13800000002", "bob123");
		Message m = chat("10001", "10002", "did you get this?");
		alice.session.write(m);
		// The server's acceptance receipt has to be consumed here so that the next MessageReceipt
		// alice takes is the one forwarded from bob.
		assertEquals(MessageReceipt.WAY_SERVER_TO_CLIENT, alice.next(MessageReceipt.class).getWay());
		// what both clients answer a message with
		MessageReceipt got = new MessageReceipt();
		got.setMessageId(bob.next(Message.class).getId());
		got.setWay(MessageReceipt.WAY_CLIENT_TO_SERVER);
		bob.session.write(got);
		// bob's WAY_CLIENT_TO_SERVER receipt comes back to the sender marked WAY_CLIENT_TO_CLIENT
		// and still carrying the original message id.
		MessageReceipt told = alice.next(MessageReceipt.class);
		assertEquals(m.getId(), told.getMessageId());
		assertEquals(MessageReceipt.WAY_CLIENT_TO_CLIENT, told.getWay());
	}

	@Test
	public void messageToAnAbsentUserComesWithHisOfflineMessages() throws Exception {
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		// bob has no session yet, and the server still answers success and keeps the message for
		// him.
		alice.session.write(chat("10001", "10002", "while you were away"));
		assertEquals(MessageReceipt.STATUS_SUCCESS, alice.next(MessageReceipt.class).getStatus());
		NewClient bob = new NewClient(server, open, "13800000002", "bob123");
		// The kept messages arrive in answer to SetMessageReceiverReady_V4 sent after login, as
		// one OfflineMessages_V4 holding exactly the message sent.
		bob.session.write(new SetMessageReceiverReady_V4());
		OfflineMessages_V4 offline = bob.next(OfflineMessages_V4.class);
		assertEquals(1, offline.getMessages().length);
		Message got = (Message) ((OfflineMessage) offline.getMessages()[0]).getMessage();
		assertEquals("while you were away", got.getMessageBody());
	}

	@Test
	public void groupMessageKeptForAnOldClientUserComesToHisNewClientFromTheGroup() throws Exception {
		// Bob last logged in on the old client, which hears the company's group from its domain
		server.store.users.get("10002").lastProtocol = "v1";
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		Message m = chat("10001", "G2", "stock count at five");
		// Group addressing replaces the one-to-one target that chat set: id G2 with component
		// groupchat. and the group chat message type.
		m.setTo(new PeerId("G2", "groupchat."));
		m.setMessageType(Message.MSG_TYPE_GROUP_CHAT);
		alice.session.write(m);
		assertEquals(MessageReceipt.STATUS_SUCCESS, alice.next(MessageReceipt.class).getStatus());
		NewClient bob = new NewClient(server, open, "13800000002", "bob123");
		bob.session.write(new SetMessageReceiverReady_V4());
		OfflineMessages_V4 offline = bob.next(OfflineMessages_V4.class);
		// Although bob is stored as a v1 user, his new-client session still gets the group message
		// among its offline messages, with the group component as sender.
		assertEquals(1, offline.getMessages().length);
		Message got = (Message) ((OfflineMessage) offline.getMessages()[0]).getMessage();
		assertEquals("stock count at five", got.getMessageBody());
		// what the new client's GroupChatMessageHandler takes
		assertEquals("groupchat.", got.getFrom().getComponentId());
	}

	@Test
	public void messageToUnknownUserFails() throws Exception {
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		alice.session.write(chat("10001", "99999", "anyone?"));
		// An unknown addressee gives the sender a receipt with STATUS_FAILED rather than no
		// answer.
		assertEquals(MessageReceipt.STATUS_FAILED, alice.next(MessageReceipt.class).getStatus());
	}

	/**
	 * Command 255 from 10001 to a component: string attribute 1 names the method, string attribute
	 * 2 carries its JSON arguments, and the reply carries its JSON in string attribute 1.
	 */
	private static Command call(String component, String method, String json) {
		Command cmd = NewClient.command("10001", component, 255);
		cmd.setStringAttribute(1, method);
		cmd.setStringAttribute(2, json);
		return cmd;
	}

	/** Sends cmd and answers the JSON of its reply. */
	private static JsonObject replyJson(NewClient c, Command cmd) throws InterruptedException {
		// A reply whose attribute 1 is not a JSON object makes getAsJsonObject throw, failing the
		// calling test.
		return JsonParser.parseString(c.ask(cmd).getStringAttribute(1)).getAsJsonObject();
	}

	@Test
	public void command255AddThenFindReturnsWhatWasAdded() throws Exception {
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		JsonObject added = replyJson(alice, call("personal", "addFreeTips", "{\"content\":\"call the supplier\",\"type\":1}"));
		assertTrue(added.get("success").getAsBoolean());
		Command find = call("personal", "findFreeTips", "{\"startTime\":0}");
		// Sent by hand instead of through ask so the test can check that the reply reuses the
		// command's id.
		alice.session.write(find);
		Command reply = alice.next(Command.class);
		assertEquals(find.getId(), reply.getId());
		JsonObject found = JsonParser.parseString(reply.getStringAttribute(1)).getAsJsonObject();
		assertEquals(1, found.getAsJsonArray("messages").size());
		JsonObject tip = found.getAsJsonArray("messages").get(0).getAsJsonObject();
		assertEquals("call the supplier", tip.get("content").getAsString());
		// The id reported by add must be the one find returns; add puts its record under messages
		// as an object, while find lists records in a messages array.
		assertEquals(added.getAsJsonObject("messages").get("id"), tip.get("id"));
	}

	@Test
	public void startProcessAnswersTheNewInstancesId() throws Exception {
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		JsonObject started = replyJson(alice, call("acme.company", "startProcess", "{\"bpmDefId\":\"Vacation\",\"nextApproval\":\"10002\"}"));
		// CreateBpmActivityBuilder opens the instance's chat with getString("messages")
		assertTrue(started.get("messages").isJsonPrimitive());
		// The instance id from the start reply is fed straight back to getCurrentProcessTask,
		// which must return the definition id given at start.
		JsonObject found = replyJson(alice, call("acme.company", "getCurrentProcessTask", "{\"instanceId\":\"" + started.get("messages").getAsString() + "\"}"));
		assertEquals("Vacation", found.getAsJsonObject("messages").get("bpmDefId").getAsString());
	}

	@Test
	public void command255UpdateOfMissingRecordIsAnError() throws Exception {
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		// Id 12345 names no record, so the server answers with a TYPE_ERROR command instead of a
		// result.
		alice.session.write(call("personal", "updateFreeTips", "{\"id\":12345,\"content\":\"x\"}"));
		assertEquals(Command.TYPE_ERROR, alice.next(Command.class).getCommandType());
	}

	@Test
	public void uploadedTracePointsAreFoundByGetGeoTraceItems() throws Exception {
		NewClient bob = new NewClient(server, open, "13800000002", "bob123");
		GeoTraceItem item = new GeoTraceItem();
		item.setTraceSessionId(UUID.randomUUID());
		item.setTraceTime(new java.util.Date());
		// Coordinates are plain integers; the same latitude must come back unchanged in the JSON
		// found below.
		item.setLatitude(31230416);
		item.setLongitude(121473701);
		GeoTraceInfo info = new GeoTraceInfo();
		info.setTraceItems(new ArrayList<GeoTraceItem>(java.util.Collections.singletonList(item)));
		PacketBuffer points = new PacketBuffer();
		info.encode(points);
		Command upload = NewClient.command("10002", "acme.company", 150);
		// The encoded GeoTraceInfo travels as byte attribute 1 of command 150 to the company
		// component, which answers TYPE_RESULT.
		upload.setByteArrayAttribute(1, points.toByteArray());
		bob.session.write(upload);
		assertEquals(Command.TYPE_RESULT, bob.next(Command.class).getCommandType());
		// his leader's 下属位置 map asks with nothing
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		JsonObject found = replyJson(alice, call("acme.company", "getGeoTraceItems", "{}"));
		// The first point of the answer is taken as bob's, so this relies on the query finding no
		// other stored trace points ahead of his.
		JsonObject point = found.getAsJsonArray("messages").get(0).getAsJsonObject();
		assertEquals(31230416, point.get("latitude").getAsInt());
		assertEquals("Bob Li", point.get("userName").getAsString());
		// The session UUID comes back as its string form.
		assertEquals(item.getTraceSessionId().toString(), point.get("sessionId").getAsString());
	}

	@Test
	public void getUserContactsGivesTheOrganisationAsTheOldClientReadsIt() throws Exception {
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		JsonObject sync = replyJson(alice, call("acme.company", "getUserContacts", "{}")).getAsJsonObject("messages");
		// the company (the root) and its three departments
		assertEquals(4, sync.getAsJsonArray("depts").size());
		// Only the first employee is checked, for a non-empty name and a deptId above zero.
		JsonObject first = sync.getAsJsonArray("emps").get(0).getAsJsonObject();
		assertTrue(first.get("chnName").getAsString().length() > 0);
		assertTrue(first.get("deptId").getAsInt() > 0);
	}

	@Test
	public void command219GivesWorkmatesAndGroups() throws Exception {
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		// Command 219 with an empty component; its reply's byte attribute 1 is GZIP data holding
		// two blocks, contacts then groups.
		Command cmd = NewClient.command("10001", "", 219);
		alice.session.write(cmd);
		byte[] zipped = alice.next(Command.class).getByteArrayAttribute(1);
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped));
		PacketBuffer block = new PacketBuffer(AccountHttp.readAll(in));
		// Each block is an int length followed by that many bytes, so the reads must go in this
		// order: the contacts block first, then the groups block.
		ContactInfo[] contacts = ContactInfo.decodeContacts(new PacketBuffer(block.getBytes(block.getInt())));
		List<String> ids = new ArrayList<String>();
		for (ContactInfo c : contacts) {
			ids.add(c.getId());
		}
		assertTrue(ids.contains("10002"));
		assertTrue(ids.contains("10003"));
		GroupInfo[] groups = GroupInfo.decodeGroups(block.getBytes(block.getInt()));
		assertEquals("Sales team", groups[0].getName());
		// The first group decoded must be the team named here with its two members.
		assertEquals(2, groups[0].getMembers().length);
	}

	@Test
	public void ownCardVisibilityHasTheUsersOwnContactRow() throws Exception {
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		Command show = NewClient.command("10001", "", 216);
		// Byte attribute 1 is the visibility value, which the server echoes back in notification
		// 254.
		show.setByteAttribute(1, 1);
		alice.session.write(show);
		// ContactService.initVisibiliContactInfo keeps attribute 1 on the row of the user's own
		// im number, and only updates rows that 219 created
		Notification told = alice.next(Notification.class);
		assertEquals(254, told.getType());
		assertEquals(Integer.valueOf(1), told.getByteAttribute(1));
		// The command's own reply comes after the notification and is consumed here so that the
		// next Command taken is the answer to 219.
		alice.next(Command.class);
		Command refresh = NewClient.command("10001", "", 219);
		alice.session.write(refresh);
		// ZipUtil.zip2Byte does the unpacking that command219GivesWorkmatesAndGroups does with
		// GZIPInputStream, leaving the same length-prefixed blocks.
		PacketBuffer block = new PacketBuffer(ZipUtil.zip2Byte(alice.next(Command.class).getByteArrayAttribute(1)));
		List<String> ids = new ArrayList<String>();
		for (ContactInfo c : ContactInfo.decodeContacts(new PacketBuffer(block.getBytes(block.getInt())))) {
			ids.add(c.getId());
		}
		// With the own card shown, the user's own id must appear among the contacts that 219
		// returns.
		assertTrue(ids.contains("10001"));
	}

	@Test
	public void uploadedIconIsWhatAContactDownloads() throws Exception {
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		NewClient bob = new NewClient(server, open, "13800000002", "bob123");
		// A few bytes after the JPEG start marker; the server must hand them back byte for byte.
		byte[] jpg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
		// Command 102 to the accounts component uploads an icon: string attribute 1 is the owner's
		// id, byte attribute 2 the image.
		Command up = NewClient.command("10001", "accounts", 102);
		up.setStringAttribute(1, "10001");
		up.setByteArrayAttribute(2, jpg);
		alice.session.write(up);
		assertEquals(Command.TYPE_RESULT, alice.next(Command.class).getCommandType());
		// A contact online while the icon changes is pushed notification type 10, whose string
		// attribute 2 must match the one 103 later returns.
		Notification told = bob.next(Notification.class);
		assertEquals(10, told.getType());
		// Command 103 asks for the icon of the id in string attribute 1 and answers the bytes in
		// byte attribute 1.
		Command ask = NewClient.command("10002", "accounts", 103);
		ask.setStringAttribute(1, "10001");
		bob.session.write(ask);
		Command got = bob.next(Command.class);
		assertArrayEquals(jpg, got.getByteArrayAttribute(1));
		assertEquals(told.getStringAttribute(2), got.getStringAttribute(2));
	}

	@Test
	public void oldClientUploadedIconIsWhatAContactDownloads() throws Exception {
		ImConnection alice = OldClient.connect(server, HOST, new LinkedBlockingQueue<Object>(), open);
		alice.login("13800000001", "alice123");
		LinkedBlockingQueue<Object> bobGot = new LinkedBlockingQueue<Object>();
		ImConnection bob = OldClient.connect(server, HOST, bobGot, open);
		bob.login("13800000002", "bob123");
		byte[] jpg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
		com.syrenia.im.protocol.packet.Command up = new com.syrenia.im.protocol.packet.Command();
		up.setCommandId(102);
		up.setFrom(new com.syrenia.im.protocol.packet.PeerId("10001"));
		up.setTo(new com.syrenia.im.protocol.packet.PeerId("", "accounts"));
		up.setStringAttribute(1, "10001");
		up.setByteArrayAttribute(2, jpg);
		// The old client's reply reports success as command type 1; answers(up) builds the filter
		// sendPacketAndWait blocks on.
		assertEquals(1, ((com.syrenia.im.protocol.packet.Command) alice.sendPacketAndWait(up, answers(up))).getCommandType());
		// bob's listener queue holds the pushed change notification, taken with the same helper
		// the new-client tests use.
		com.syrenia.im.protocol.packet.Notification told = NewClient.take(bobGot, com.syrenia.im.protocol.packet.Notification.class);
		com.syrenia.im.protocol.packet.Command ask = new com.syrenia.im.protocol.packet.Command();
		ask.setCommandId(103);
		ask.setFrom(new com.syrenia.im.protocol.packet.PeerId("10002"));
		ask.setTo(new com.syrenia.im.protocol.packet.PeerId("", "accounts"));
		ask.setStringAttribute(1, "10001");
		com.syrenia.im.protocol.packet.Command got = (com.syrenia.im.protocol.packet.Command) bob.sendPacketAndWait(ask, answers(ask));
		assertArrayEquals(jpg, got.getByteArrayAttribute(1));
		assertEquals(told.getStringAttribute(2), got.getStringAttribute(2));
	}

	@Test
	public void createdGroupReachesItsMembers() throws Exception {
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		NewClient carol = new NewClient(server, open, "13800000003", "carol123");
		Command cmd = NewClient.command("10001", "", 202);
		// The new group's encoding comes from OldClient.encodedNewGroup with its name and the one
		// invited member id.
		cmd.setByteArrayAttribute(1, OldClient.encodedNewGroup("Supplier visit", "10003"));
		alice.session.write(cmd);
		// The reply carries the new group's id in string attribute 1.
		String groupId = alice.next(Command.class).getStringAttribute(1);
		// a personal group: the old client's MultiChatActivity names it by the P its id begins with
		assertTrue(groupId.startsWith("P"));
		Notification told = carol.next(Notification.class);
		// The invited member is pushed notification type 1 with the encoded group; two members
		// means the creator plus the one invited, with the creator as admin.
		assertEquals(1, told.getType());
		GroupInfo got = GroupInfo.decodeGroups(told.getByteArrayAttribute(1))[0];
		assertEquals(groupId, got.getId());
		assertEquals("10001", got.getAdminId());
		assertEquals(2, got.getMembers().length);
	}

	@Test
	public void uploadedFileComesBackThroughTheProxy() throws Exception {
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		byte[] content = "minutes of the supplier meeting".getBytes("UTF-8");
		NegotiateUploadFile_V4 up = NewClient.negotiateUpload("minutes.txt", "text/plain", content);
		up.setType(new EmptyFileTransferType());
		alice.session.write(up);
		NegotiateUploadFileResult_V4 where = alice.next(NegotiateUploadFileResult_V4.class);
		// Status 1 means the upload was accepted, and the result names the proxy port the content
		// must be sent to.
		assertEquals(1, where.getStatus());
		// The proxy's answer to the sent content must equal the hash the upload request declared.
		assertArrayEquals(up.getHash(), NewClient.sendToProxy(where.getProxyPort(), up.getFileId(), content));

		NegotiateDownloadFile_V4 down = new NegotiateDownloadFile_V4();
		// The download session id is chosen by the client and is what names the transfer on the
		// proxy socket below.
		down.setSessionId(UUID.randomUUID());
		down.setDownloadFileId(up.getFileId());
		down.setStartOffset(0L);
		alice.session.write(down);
		NegotiateDownloadFileResult_V4 from = alice.next(NegotiateDownloadFileResult_V4.class);
		assertEquals(1, from.getStatus());
		assertEquals("minutes.txt", from.getFileName());
		Socket proxy = new Socket(HOST, from.getProxyPort());
		PacketBuffer head = new PacketBuffer();
		// Proxy header: a single byte 1 followed by the session UUID; everything read back
		// afterwards must equal the uploaded content.
		head.writeByte(1);
		head.writeUUID(down.getSessionId());
		proxy.getOutputStream().write(head.toByteArray());
		byte[] got = AccountHttp.readAll(proxy.getInputStream());
		proxy.close();
		assertArrayEquals(content, got);
	}

	@Test
	public void invitedUserMustVerifyBeforeLogin() throws Exception {
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		// The company component's addUser creates a user and answers its id under messages.
		JsonObject added = replyJson(alice, call("acme.company", "addUser",
				"{\"name\":\"Erin Hu\",\"sex\":\"Female\",\"mobile\":\"13800000005\",\"password\":\"123456\"}"));
		String erin = added.getAsJsonObject("messages").get("id").getAsString();
		// Logging in as the new user straight away fails with reason 4 and names that user, even
		// with the password given at creation.
		AuthenticateFailed_V4 failed = (AuthenticateFailed_V4) new NewClient(server, open).login("13800000005", "123456");
		assertEquals(4, failed.getReason());
		assertEquals(erin, failed.getUserId());
	}

	@Test
	public void messageFromOldClientReachesNewClientWithReceipt() throws Exception {
		NewClient bob = new NewClient(server, open, "13800000002", "bob123");
		ImConnection alice = OldClient.connect(server, HOST, new LinkedBlockingQueue<Object>(), open);
		alice.login("13800000001", "alice123");
		// final so the anonymous filter can compare each receipt's id with this message's.
		final com.syrenia.im.protocol.packet.Message m = new com.syrenia.im.protocol.packet.Message();
		m.setFrom(new com.syrenia.im.protocol.packet.PeerId("10001"));
		m.setTo(new com.syrenia.im.protocol.packet.PeerId("10002", ""));
		m.setMessageType(0);
		m.setArrivedTime(System.currentTimeMillis());
		m.setMessageBody("from the old client");
		// The filter makes sendPacketAndWait return only the old-protocol receipt for this message
		// id, passing over any other packet.
		com.syrenia.im.protocol.packet.MessageReceipt r = (com.syrenia.im.protocol.packet.MessageReceipt) alice.sendPacketAndWait(m,
				new com.syrenia.im.client.PacketFilter() {
					public boolean accept(com.syrenia.im.protocol.packet.Packet p) {
						return p instanceof com.syrenia.im.protocol.packet.MessageReceipt
								&& ((com.syrenia.im.protocol.packet.MessageReceipt) p).getMessageId().equals(m.getId());
					}
				});
		assertEquals(0, r.getStatus());
		// The new-client addressee gets the old client's message with its id and body unchanged.
		Message got = bob.next(Message.class);
		assertEquals(m.getId(), got.getId());
		assertEquals("from the old client", got.getMessageBody());
	}

	/**
	 * Old-protocol command of type 0 from the given user to an empty peer; tests replace the
	 * target where a component is needed, as pictureChangedOnOldClientReachesNewClientContactLive
	 * does.
	 */
	private static com.syrenia.im.protocol.packet.Command oldCommand(String from, int id) {
		com.syrenia.im.protocol.packet.Command cmd = new com.syrenia.im.protocol.packet.Command();
		cmd.setCommandType(0);
		cmd.setCommandId(id);
		cmd.setFrom(new com.syrenia.im.protocol.packet.PeerId(from));
		cmd.setTo(new com.syrenia.im.protocol.packet.PeerId(""));
		return cmd;
	}

	/**
	 * Encodes one GroupInfo in the form command 211 carries in byte attribute 1.
	 */
	private static byte[] encoded(GroupInfo group) throws Exception {
		PacketBuffer b = new PacketBuffer();
		group.encode(b);
		return b.toByteArray();
	}

	@Test
	public void oldClientCreatedGroupReachesNewClientMember() throws Exception {
		NewClient carol = new NewClient(server, open, "13800000003", "carol123");
		ImConnection alice = OldClient.connect(server, HOST, new LinkedBlockingQueue<Object>(), open);
		alice.login("13800000001", "alice123");
		com.syrenia.im.protocol.packet.Command cmd = oldCommand("10001", 202);
		cmd.setByteArrayAttribute(1, OldClient.encodedNewGroup("Old and new", "10003"));
		// what CreatePersonGroupActivity reads: type 1 and the group id
		com.syrenia.im.protocol.packet.Command reply = (com.syrenia.im.protocol.packet.Command) alice.sendPacketAndWait(cmd, answers(cmd));
		assertEquals(1, reply.getCommandType());
		Notification told = carol.next(Notification.class);
		assertEquals(1, told.getType());
		GroupInfo got = GroupInfo.decodeGroups(told.getByteArrayAttribute(1))[0];
		// The id the old client got back must be the id of the group carol is told about.
		assertEquals(reply.getStringAttribute(1), got.getId());
		assertEquals("Old and new", got.getName());
	}

	@Test
	public void groupRenamedOnNewClientReachesOldClientMember() throws Exception {
		LinkedBlockingQueue<Object> bobGot = new LinkedBlockingQueue<Object>();
		ImConnection bob = OldClient.connect(server, HOST, bobGot, open);
		bob.login("13800000002", "bob123");
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		// Only id, name, type and an empty member array are sent; command 211 renames P1, a group
		// id the test expects the server to know.
		GroupInfo group = new GroupInfo();
		group.setId("P1");
		group.setName("Sales and service");
		group.setType(GroupType.P);
		group.setMembers(new GroupMember[0]);
		Command cmd = NewClient.command("10001", "", 211);
		cmd.setByteArrayAttribute(1, encoded(group));
		alice.session.write(cmd);
		assertEquals(Command.TYPE_RESULT, alice.next(Command.class).getCommandType());
		// what UpdGroupNotificationHandler reads
		com.syrenia.im.protocol.packet.Notification told = NewClient.take(bobGot, com.syrenia.im.protocol.packet.Notification.class);
		// The old client receives it as TYPE_UPDATE_GROUP_INFO with the renamed group encoded in
		// byte attribute 1.
		assertEquals(com.syrenia.im.protocol.packet.Notification.TYPE_UPDATE_GROUP_INFO, told.getType());
		assertEquals("Sales and service", GroupInfo.decodeGroups(told.getByteArrayAttribute(1))[0].getName());
	}

	@Test
	public void notificationForAnAbsentOldClientUserComesAtHisNextLogin() throws Exception {
		// Bob last logged in on the old client
		server.store.users.get("10002").lastProtocol = "v1";
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		// Command 210 carries the group id, the member id and the remark text in string attributes
		// 1 to 3.
		Command remark = NewClient.command("10001", "", 210);
		remark.setStringAttribute(1, "P1");
		remark.setStringAttribute(2, "10001");
		remark.setStringAttribute(3, "team lead");
		alice.session.write(remark);
		// bob has no session yet, so the resulting notification has to be kept for his next login.
		assertEquals(Command.TYPE_RESULT, alice.next(Command.class).getCommandType());
		LinkedBlockingQueue<Object> bobGot = new LinkedBlockingQueue<Object>();
		ImConnection bob = OldClient.connect(server, HOST, bobGot, open);
		bob.login("13800000002", "bob123");
		// The kept packets are expected after readyToReceiveMessages, so this call has to come
		// before the takes below.
		bob.readyToReceiveMessages();
		// his contacts and groups first, then what UpdGroupMembRemarkNotificationHandler reads
		assertEquals(255, NewClient.take(bobGot, com.syrenia.im.protocol.packet.Notification.class).getType());
		assertEquals(256, NewClient.take(bobGot, com.syrenia.im.protocol.packet.Notification.class).getType());
		com.syrenia.im.protocol.packet.Notification told = NewClient.take(bobGot, com.syrenia.im.protocol.packet.Notification.class);
		assertEquals(com.syrenia.im.protocol.packet.Notification.TYPE_UPDATE_GROUP_MEMBER_REMARK, told.getType());
		assertEquals("P1", told.getStringAttribute(1));
		assertEquals("team lead", told.getStringAttribute(3));
	}

	@Test
	public void oldClientContactDetailIsWhatGroupContactDetialActivityReads() throws Exception {
		ImConnection bob = OldClient.connect(server, HOST, new LinkedBlockingQueue<Object>(), open);
		bob.login("13800000002", "bob123");
		// Command 206 asks for the contact detail of the id in attribute 1; the old reply carries
		// name, number and im id in attributes 1 to 3.
		com.syrenia.im.protocol.packet.Command cmd = oldCommand("10002", 206);
		cmd.setStringAttribute(1, "10003");
		com.syrenia.im.protocol.packet.Command got = (com.syrenia.im.protocol.packet.Command) bob.sendPacketAndWait(cmd, answers(cmd));
		assertEquals(1, got.getCommandType());
		assertEquals("Carol", got.getStringAttribute(1));
		assertEquals("13800000003", got.getStringAttribute(2));
		assertEquals("10003", got.getStringAttribute(3));
	}

	@Test
	public void newClientContactDetailOfUnknownNumberHasNoImNumber() throws Exception {
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		Command cmd = NewClient.command("10001", "", 206);
		cmd.setStringAttribute(1, "13999999999");
		alice.session.write(cmd);
		// the callers show no_friend for a result without an im number
		Command got = alice.next(Command.class);
		// An unknown number still gets TYPE_RESULT, only with no string attribute 3.
		assertEquals(Command.TYPE_RESULT, got.getCommandType());
		assertEquals(null, got.getStringAttribute(3));
	}

	@Test
	public void pictureChangedOnOldClientReachesNewClientContactLive() throws Exception {
		NewClient bob = new NewClient(server, open, "13800000002", "bob123");
		ImConnection alice = OldClient.connect(server, HOST, new LinkedBlockingQueue<Object>(), open);
		alice.login("13800000001", "alice123");
		byte[] jpg = {(byte) 0xFF, (byte) 0xD8, 4, 5, 6};
		com.syrenia.im.protocol.packet.Command up = oldCommand("10001", 102);
		// oldCommand's empty target is replaced with the accounts component that takes icon
		// uploads.
		up.setTo(new com.syrenia.im.protocol.packet.PeerId("", "accounts"));
		up.setStringAttribute(1, "10001");
		up.setByteArrayAttribute(2, jpg);
		assertEquals(1, ((com.syrenia.im.protocol.packet.Command) alice.sendPacketAndWait(up, answers(up))).getCommandType());
		Notification told = bob.next(Notification.class);
		assertEquals(10, told.getType());
		// The live notification carries the owner's id in string attribute 1 and the image itself
		// in byte attribute 3.
		assertEquals("10001", told.getStringAttribute(1));
		assertArrayEquals(jpg, told.getByteArrayAttribute(3));
	}
}
