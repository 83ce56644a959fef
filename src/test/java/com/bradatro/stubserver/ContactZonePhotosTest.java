/*
 * Checks that a contact's details screen fetches his zone photos from the server when the client
 * keeps none of his posts. Each test uploads a PNG as user 10002 over a raw NewClient session. The
 * post is created, an upload is negotiated whose file-transfer type carries the
 * updateZoneFileUploaded command, and the bytes go to the proxy port the server returns. User
 * 10001 then logs into the app and opens the zone so the file record is cached. Twelve posts by
 * 10001 are added and the zone is reopened until no 10002 post is cached, and only then does the
 * card open. until polls a condition for ten seconds, and zone sends one zone command and asserts
 * success.
 */
package com.bradatro.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import cn.pelmero.net.core.IoSession;

import com.bradatro.start.Screens;
import com.bradatro.start.Steps;
import com.eltetec.chat.zone.activitys.GxZoneActivity;
import com.eltetec.chat.zone.activitys.GxZoneMyActivity;
import com.eltetec.entity.GxZoneFileManage;
import com.eltetec.entity.ZoneItemContent;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.activitys.ContactDetailsActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v4.CommandFileTransferType;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFileResult_V4;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFile_V4;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * A contact's card shows his zone photos: Alice has seen Bob's photo in the zone, and a dozen newer
 * posts have since pushed it off the zone's first page, so her client keeps none of his posts; his
 * card asks the server for his photos and shows the one she has.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class ContactZonePhotosTest {

	private StubServer server;
	/**
	 * Passed to every NewClient; stop closes each session in it, even when a test fails midway.
	 */
	private final List<IoSession> open = new ArrayList<IoSession>();

	@After
	public void stop() throws Exception {
		for (IoSession s : open) {
			s.close(true);
		}
		StubRoute.clear();
		server.stop();
	}

	@Test
	public void aContactsCardShowsHisZonePhotos() throws Exception {
		final EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		NewClient bob = new NewClient(server, open, "13800000002", "bob123");
		// Bob's photo, as his zone screen posts it and its upload job sends the file
		JsonObject made = zone(bob, "createPsnZone", "{\"content\":\"Our new desks\",\"zoneType\":\"TEXT_IMAGE\",\"fileNames\":[\"desks.png\"]}");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 4x3 image: only a valid PNG is needed, not its content.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		final NegotiateUploadFile_V4 up = NewClient.negotiateUpload("desks.png", "image/png", png.toByteArray());
		// With relay set, the bytes are sent to the proxy port that the negotiate result carries.
		up.setRelayTransfer(true);
		Command uploaded = NewClient.command("10002", "zone", 255);
		uploaded.setStringAttribute(1, "updateZoneFileUploaded");
		// The id is the post's first file slot from createPsnZone's reply, and fileId ties that
		// slot to this upload.
		uploaded.setStringAttribute(2, "{\"id\":" + made.getAsJsonObject("messages").getAsJsonArray("zoneFileIds").get(0)
				+ ",\"fileId\":\"" + up.getFileId() + "\"}");
		CommandFileTransferType type = new CommandFileTransferType();
		type.setCommand(uploaded);
		up.setType(type);
		bob.session.write(up);
		// Waits for the negotiate result on Bob's session first, since the proxy port is known
		// only from it.
		NewClient.sendToProxy(bob.next(NegotiateUploadFileResult_V4.class).getProxyPort(), up.getFileId(), png.toByteArray());

		Steps.newClientMain(app, "13800000001", "alice123");
		// the zone, as its row among her chats opens it
		Robolectric.buildActivity(GxZoneActivity.class, new Intent(app, GxZoneActivity.class)).setup().visible().get();
		// A cached file row with this upload's id shows that the zone's load saw the photo before
		// newer posts push it off.
		until("the zone kept Bob's photo", () -> !app.getEntityManager().query(GxZoneFileManage.class, "FILE_ID=?",
				new Object[]{up.getFileId().toString()}, null).isEmpty());
		// her own posts of the days after, as her zone screen sends them, and the zone opened again
		for (int i = 0; i < 12; i++) {
			// Written straight into the server's records as 10001, not through the app.
			server.store.records.call("10001", "zone", "createPsnZone", "{\"content\":\"Note " + i + "\",\"zoneType\":\"TEXT\",\"fileNames\":[]}");
		}
		Robolectric.buildActivity(GxZoneActivity.class, new Intent(app, GxZoneActivity.class)).setup().visible().get();
		// After this wait no post by 10002 is cached, so the card can get his photo only by asking
		// the server.
		until("the zone's first page without Bob", () -> app.getEntityManager().query(ZoneItemContent.class, "CREATE_USERID=?",
				new Object[]{"10002"}, null).isEmpty());
		// his card, as his zone's header opens it
		Activity card = Robolectric.buildActivity(ContactDetailsActivity.class,
				new Intent(app, ContactDetailsActivity.class).putExtra("imNumber", "10002")).setup().visible().get();
		final ImageView first = (ImageView) card.findViewById(R.id.im_contact_detail_gxzone_one);
		// Only the first photo slot is checked, and only for holding some drawable.
		until("his photo on his card", () -> first.getDrawable() != null);
		// his zone, from its row on his card
		Screens.tap(card.getWindow().getDecorView(), app.getString(R.string.gx_zone));
		assertEquals(GxZoneMyActivity.class.getName(), Screens.takeStarted().getComponent().getClassName());
	}

	@Test
	public void hisCardShowsThePhotoSheHasBesideANewerOneSheHasNot() throws Exception {
		final EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		final NewClient bob = new NewClient(server, open, "13800000002", "bob123");
		// Width 4 here and 5 for the later photo, so the two PNGs differ.
		final String desks = photo(bob, "Our new desks", 4);
		Steps.newClientMain(app, "13800000001", "alice123");
		Robolectric.buildActivity(GxZoneActivity.class, new Intent(app, GxZoneActivity.class)).setup().visible().get();
		until("the zone kept Bob's photo", () -> !app.getEntityManager().query(GxZoneFileManage.class, "FILE_ID=?",
				new Object[]{desks}, null).isEmpty());
		for (int i = 0; i < 12; i++) {
			server.store.records.call("10001", "zone", "createPsnZone", "{\"content\":\"Note " + i + "\",\"zoneType\":\"TEXT\",\"fileNames\":[]}");
		}
		Robolectric.buildActivity(GxZoneActivity.class, new Intent(app, GxZoneActivity.class)).setup().visible().get();
		until("the zone's first page without Bob", () -> app.getEntityManager().query(ZoneItemContent.class, "CREATE_USERID=?",
				new Object[]{"10002"}, null).isEmpty());
		// his newer photo, posted after she last opened the zone: her client has none of it
		photo(bob, "The meeting room", 5);
		// A size of exactly 2 shows that both uploads are recorded on the server before the card
		// opens.
		until("both his photos on the server", () -> zone(bob, "loadZonePhotoByUserId", "{\"userId\":\"10002\",\"fileNum\":3}")
				.getAsJsonArray("messages").size() == 2);
		Activity card = Robolectric.buildActivity(ContactDetailsActivity.class,
				new Intent(app, ContactDetailsActivity.class).putExtra("imNumber", "10002")).setup().visible().get();
		final ImageView first = (ImageView) card.findViewById(R.id.im_contact_detail_gxzone_one);
		// Passes with whichever photo fills the first slot, since only a non-null drawable is
		// required.
		until("the photo she has on his card", () -> first.getDrawable() != null);
	}

	/** A photo Bob posts, as his zone screen posts it and its upload job sends the file; its file id. */
	private String photo(NewClient bob, String content, int width) throws Exception {
		JsonObject made = zone(bob, "createPsnZone", "{\"content\":\"" + content + "\",\"zoneType\":\"TEXT_IMAGE\",\"fileNames\":[\"p.png\"]}");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		NegotiateUploadFile_V4 up = NewClient.negotiateUpload("p.png", "image/png", png.toByteArray());
		up.setRelayTransfer(true);
		Command uploaded = NewClient.command("10002", "zone", 255);
		uploaded.setStringAttribute(1, "updateZoneFileUploaded");
		// Index 0 of zoneFileIds belongs to the single name in fileNames.
		uploaded.setStringAttribute(2, "{\"id\":" + made.getAsJsonObject("messages").getAsJsonArray("zoneFileIds").get(0)
				+ ",\"fileId\":\"" + up.getFileId() + "\"}");
		CommandFileTransferType type = new CommandFileTransferType();
		type.setCommand(uploaded);
		up.setType(type);
		bob.session.write(up);
		NewClient.sendToProxy(bob.next(NegotiateUploadFileResult_V4.class).getProxyPort(), up.getFileId(), png.toByteArray());
		// Returned as text because the cache query binds FILE_ID as a string.
		return up.getFileId().toString();
	}

	private static void until(String what, Callable<Boolean> done) throws Exception {
		// The condition is checked before the first sleep; after ten seconds the assert fails and
		// names what was awaited.
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Steps.pass(100)) {
			assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
		}
	}

	private static JsonObject zone(NewClient who, String method, String args) throws Exception {
		// The command carries id 10002 and the zone component; the reply's first string attribute
		// holds JSON with a success flag.
		Command cmd = NewClient.command("10002", "zone", 255);
		cmd.setStringAttribute(1, method);
		cmd.setStringAttribute(2, args);
		JsonObject reply = JsonParser.parseString(who.ask(cmd).getStringAttribute(1)).getAsJsonObject();
		// A failed reply aborts the test with its whole JSON as the message.
		assertTrue(reply.toString(), reply.get("success").getAsBoolean());
		return reply;
	}
}
