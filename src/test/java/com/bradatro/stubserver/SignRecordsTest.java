/*
 * Tests the stub server's sign, trace and signature records by sending the commands each client
 * sends. The replies are parsed with the new client's own code, such as JsonUtil and
 * GeoTraceInfoBuilder. Most tests use Client, a NewClient tied to one user id, whose call sends
 * command 255 with a method name and JSON and turns the reply's string attribute 1 into a
 * JSONObject. Photos reach the server as uploads whose finishSign command names the sign, and they
 * are read back with command 200 and the sign id. The last test does the same through the old
 * ImConnection, with oldAsk and OldClient.answers.
 */
package com.bradatro.stubserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.eltetec.entity.ImSign;
import com.eltetec.entity.Sign;
import com.eltetec.services.location.GeoTraceInfoBuilder;
import com.eltetec.utils.JsonUtil;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.client.filetransfer.FileTransfer;
import com.syrenia.im.client.filetransfer.FileTransferListener;
import com.syrenia.im.client.filetransfer.OutgoingFileTransfer;
import com.syrenia.im.extension.packet.AccountNotActivateExtension;
import com.syrenia.im.extension.packet.UserSessionPacketExtension;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.packet.ProviderManager;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.ext.GeoTraceInfo;
import com.syrenia.im.protocol.v2.ext.GeoTraceItem;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v4.CommandFileTransferType;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFileResult_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFile_V4;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Sign records of the stub server, called as the two clients call them and read back with the new
 * client's own parsers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignRecordsTest extends ImServerTestBase {

	private static final String HOST = System.getProperty("stubserver.host", "localhost");
	/**
	 * The component the sign commands go to: the new client's component and the old client's
	 * PeerId domain.
	 */
	private static final String DOMAIN = "acme.company";

	/** A logged-in connection of the new client, with the commands as this user sends them. */
	private class Client extends NewClient {
		final String user;

		/**
		 * Client is an inner class because it hands the server and open list inherited from
		 * ImServerTestBase to NewClient.
		 */
		Client(String user, String mobile, String password) throws Exception {
			super(server, open, mobile, password);
			this.user = user;
		}

		/** A command to a component, as the client's command calls address it. */
		Command command(int id, String component) {
			// The inherited command takes its arguments in a different order, with the id last.
			return command(user, component, id);
		}

		/** Command 255 with method and JSON, answered by the reply's JSON. */
		JSONObject call(String component, String method, String json) throws Exception {
			Command cmd = command(255, component);
			cmd.setStringAttribute(1, method);
			// With no json, attribute 2 is left unset rather than given an empty string.
			if (json != null) {
				cmd.setStringAttribute(2, json);
			}
			// ask waits for the reply, whose string attribute 1 must hold JSON or the JSONObject
			// constructor throws.
			return new JSONObject(ask(cmd).getStringAttribute(1));
		}
	}

	@Test
	public void signInIsTheDaysSignFoundByCurrentDate() throws Exception {
		Client bob = new Client("10002", "13800000002", "bob123");
		Sign made = JsonUtil.getCurrentDateSign(bob.call(DOMAIN, "personSignIn",
				"{\"x\":\"31.230416\",\"y\":\"121.473701\",\"place\":\"Harbour Road\",\"remark\":\"\"}"));
		assertNotNull(made.getSignId());
		// SignInOutCameraActivity and CurrentDateSignActivity send no arguments here
		Sign today = JsonUtil.getCurrentDateSign(bob.call(DOMAIN, "findMyPersonSignByCurrentDate", null));
		assertEquals(made.getSignId(), today.getSignId());
		assertEquals("Harbour Road", today.getSignIn().getPlace());
		// x went in as "31.230416" and comes back as 31230416 from intValue, so the parsed
		// coordinate is that number times 1,000,000.
		assertEquals(31230416, today.getSignIn().getX().intValue());
		assertNotNull(today.getSignIn().getSignTime());
		// Only signed in so far, so there is no sign-out part yet; personSignOut then fills it on
		// the same sign id.
		assertNull(today.getSignOut());
		Sign out = JsonUtil.getCurrentDateSign(bob.call(DOMAIN, "personSignOut", "{\"x\":\"31.2\",\"y\":\"121.4\",\"place\":\"Dock\"}"));
		assertEquals(made.getSignId(), out.getSignId());
		assertEquals("Dock", out.getSignOut().getPlace());
	}

	@Test
	public void finishSignGivesTheOfflineSignItsUploadedPhoto() throws Exception {
		Client bob = new Client("10002", "13800000002", "bob123");
		JSONObject started = bob.call(DOMAIN, "signWithoutPhotoOffline",
				"{\"x\":\"31.230416\",\"y\":\"121.473701\",\"remark\":\"1 Harbour Road\",\"time\":\"2026-03-02 10:15:00\"}")
				.getJSONObject("messages");
		long id = started.getLong("id");
		assertEquals("1 Harbour Road", started.getString("remark"));
		// the photo goes as SignUploadJobExecutor sends it: an upload carrying finishSign
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// A real 4x3 JPEG from ImageIO, so the uploaded bytes are a decodable image.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		byte[] photo = jpg.toByteArray();
		NegotiateUploadFile_V4 up = NewClient.negotiateUpload("sign.jpg", "image/jpeg", photo);
		// The relay transfer goes through the proxy whose port the negotiate result gives.
		up.setRelayTransfer(true);
		Command finish = bob.command(255, DOMAIN);
		finish.setStringAttribute(1, "finishSign");
		// finishSign names the sign by id and the upload by its file id, and it travels inside the
		// upload as its CommandFileTransferType.
		finish.setStringAttribute(2, "{\"id\":\"" + id + "\",\"fileId\":\"" + up.getFileId() + "\"}");
		CommandFileTransferType type = new CommandFileTransferType();
		type.setCommand(finish);
		up.setType(type);
		bob.session.write(up);
		NegotiateUploadFileResult_V4 where = bob.next(NegotiateUploadFileResult_V4.class);
		// The bytes go to the proxy only after the result arrives, because its port is known only
		// then.
		NewClient.sendToProxy(where.getProxyPort(), up.getFileId(), photo);

		// SignPhotoActivity.loadImg: a workmate asks by the sign id
		Client alice = new Client("10001", "13800000001", "alice123");
		Command load = alice.command(200, DOMAIN);
		load.setLongAttribute(1, id);
		Command got = alice.ask(load);
		// In this successful reply, byte attribute 65535 is 0 and the photo is in byte attribute
		// 1.
		assertEquals(0, got.getByteAttribute(65535).intValue());
		assertArrayEquals(photo, got.getByteArrayAttribute(1));
		// someone outside the company does not get it
		Client carol = new Client("10003", "13800000003", "carol123");
		load = carol.command(200, DOMAIN);
		load.setLongAttribute(1, id);
		// 10003 is outside the company, so the same load gives back an error command.
		assertEquals(Command.TYPE_ERROR, carol.ask(load).getCommandType());
	}

	@Test
	public void traceShowsTheSignsWithinItsTime() throws Exception {
		Client bob = new Client("10002", "13800000002", "bob123");
		GeoTraceItem item = new GeoTraceItem();
		item.setTraceSessionId(UUID.randomUUID());
		// The trace runs from one minute before now to one minute after, with both points in one
		// trace session.
		item.setTraceTime(new Date(System.currentTimeMillis() - 60000));
		item.setLatitude(31230416);
		item.setLongitude(121473701);
		GeoTraceItem last = new GeoTraceItem();
		last.setTraceSessionId(item.getTraceSessionId());
		last.setTraceTime(new Date(System.currentTimeMillis() + 60000));
		last.setLatitude(31236000);
		last.setLongitude(121480000);
		GeoTraceInfo info = new GeoTraceInfo();
		info.setTraceItems(new ArrayList<GeoTraceItem>(Arrays.asList(item, last)));
		PacketBuffer points = new PacketBuffer();
		info.encode(points);
		Command upload = bob.command(150, DOMAIN);
		upload.setByteArrayAttribute(1, points.toByteArray());
		// The points go up with command 150 before any sign is made; the reply is not checked.
		bob.ask(upload);
		long id = bob.call(DOMAIN, "signWithoutPhotoOffline", "{\"x\":\"31.230416\",\"y\":\"121.473701\",\"remark\":\"client visit\","
				+ "\"time\":\"" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\"}")
				.getJSONObject("messages").getLong("id");
		// 600000 ms is ten minutes before now, earlier than the trace's first point, so this sign
		// must not be returned.
		bob.call(DOMAIN, "signWithoutPhotoOffline", "{\"x\":\"31.2\",\"y\":\"121.4\",\"remark\":\"before the trace\",\"time\":\""
				+ new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 600000)) + "\"}");
		// SingleGeoTraceActivity.requestData
		Command trace = bob.command(151, DOMAIN);
		trace.setStringAttribute(1, item.getTraceSessionId().toString());
		// Reads the reply to command 151 into ImSign entries, appended to the empty list given.
		ArrayList<ImSign> signs = GeoTraceInfoBuilder.signFromResult(bob.ask(trace), new ArrayList<ImSign>());
		assertEquals(1, signs.size());
		assertEquals(id, signs.get(0).getRemoteId().longValue());
		assertEquals(31230416, signs.get(0).getLatitude());
		assertEquals("client visit", signs.get(0).getRemark());
	}

	@Test
	public void updatedSignatureIsWhatFindFriendSignGives() throws Exception {
		Client alice = new Client("10001", "13800000001", "alice123");
		// PersonalInfoActivity.updateSignature, twice: the second replaces the first
		assertTrue(alice.call("syrenia-intf", "updateSignature", "{\"userId\":\"10001\",\"signature\":\"on the road\"}").getBoolean("success"));
		alice.call("syrenia-intf", "updateSignature", "{\"userId\":\"10001\",\"signature\":\"back at the office\"}");
		assertEquals("back at the office",
				alice.call("syrenia-intf", "loadSignatureByUserId", "{\"userId\":\"10001\"}").getString("messages"));
		// ContactDetailsActivity.findSign
		Client bob = new Client("10002", "13800000002", "bob123");
		// Command 105 goes to accounts with the user id in attribute 1, and the signature comes
		// back in string attribute 2.
		Command find = bob.command(105, "accounts");
		find.setStringAttribute(1, "10001");
		assertEquals("back at the office", bob.ask(find).getStringAttribute(2));
	}
	/** The old client's command to the company (SyreniaServiceHandler.rpcCall for 255), answered by its reply. */
	private static com.syrenia.im.protocol.packet.Command oldAsk(ImConnection c, int id, String method, String json, Long signId)
			throws Exception {
		com.syrenia.im.protocol.packet.Command cmd = new com.syrenia.im.protocol.packet.Command();
		// The old protocol's Command and PeerId share simple names with the v2 types imported
		// above, so they are written out in full.
		cmd.setCommandId(id);
		cmd.setFrom(new com.syrenia.im.protocol.packet.PeerId(c.getUser()));
		cmd.setTo(new com.syrenia.im.protocol.packet.PeerId("", DOMAIN));
		// With a method, attributes 1 and 2 carry it and its JSON; without one, the sign id goes
		// in long attribute 1 instead, as command 200 needs.
		if (method != null) {
			cmd.setStringAttribute(1, method);
			cmd.setStringAttribute(2, json);
		} else {
			cmd.setLongAttribute(1, signId);
		}
		// Waits until a reply with the same command id arrives, matched by OldClient.answers.
		return (com.syrenia.im.protocol.packet.Command) c.sendPacketAndWait(cmd, OldClient.answers(cmd));
	}

	@Test
	public void oldClientSignPhotoIsWhatSignLocationActivityLoads() throws Exception {
		// what OaApplication registers for the old client
		ProviderManager.getInstance().registerPacketExtension(3, AccountNotActivateExtension.class);
		// Both extensions are registered before the connection is made.
		ProviderManager.getInstance().registerPacketExtension(6, UserSessionPacketExtension.class);
		// received is null, so no packets are collected; replies come only through
		// sendPacketAndWait.
		ImConnection alice = OldClient.connect(server, HOST, null, open);
		alice.login("13800000001", "alice123");
		// UploadSignJob: the place, the photo to "sign", then finishSign naming the upload
		long id = new JSONObject(oldAsk(alice, 255, "signWithoutPhotoOffline",
				"{\"x\":\"31.230416\",\"y\":\"121.473701\",\"remark\":\"depot\",\"time\":\"2026-03-02 16:40:00\"}", null)
				.getStringAttribute(1)).getJSONObject("messages").getLong("id");
		byte[] photo = "a photo of the depot".getBytes("UTF-8");
		// This session id is later given to finishSign as the upload's file id.
		UUID fileSession = UUID.randomUUID();
		// Addressed to the "sign" user at the company, with the photo's MD5, size and type.
		OutgoingFileTransfer oft = alice.createOutgoingFileTransfer(new com.syrenia.im.protocol.packet.PeerId("", ""),
				new com.syrenia.im.protocol.packet.PeerId("sign", DOMAIN), "sign.jpg", photo.length, "image/jpeg",
				MessageDigest.getInstance("MD5").digest(photo), fileSession);
		// Only onComplete counts down, so after a cancel or error the wait runs out after 10
		// seconds and the assertion fails.
		final CountDownLatch sent = new CountDownLatch(1);
		oft.addFileTransferListener(new FileTransferListener() {
			public void onDataProcessed(FileTransfer t, long fileSize, long transfered) {
			}

			public void onCancel(FileTransfer t) {
			}

			public void onComplete(FileTransfer t) {
				sent.countDown();
			}

			public void onError(FileTransfer t, Throwable e) {
			}
		});
		oft.sendFile(new ByteArrayInputStream(photo));
		assertTrue(sent.await(10, TimeUnit.SECONDS));
		assertTrue(new JSONObject(oldAsk(alice, 255, "finishSign", "{\"id\":\"" + id + "\",\"fileId\":\"" + fileSession + "\"}", null)
				.getStringAttribute(1)).getBoolean("success"));
		// SignLocationActivity.loadImg
		assertArrayEquals(photo, oldAsk(alice, 200, null, null, id).getByteArrayAttribute(1));
	}
}
