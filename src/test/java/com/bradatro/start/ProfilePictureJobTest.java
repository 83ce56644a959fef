/*
 * Both tests follow the same path on different clients. Each logs in, reaches the personal page,
 * calls setPicture twice (first cancelled at the camera, then shot) and finally calls seenByBob.
 * setPicture walks through the chooser, camera and crop screens and hands each screen's result
 * back with Screens.giveBack, innermost screen first. seenByBob waits for the upload to land in
 * the store, then asks for the picture over a second IM connection. Store.User objects are read
 * live, so the icon field becomes non-null as soon as the upload arrives.
 */
package com.bradatro.start;

import static com.bradatro.start.Steps.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.stubserver.OldClient;
import com.bradatro.stubserver.Store;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.activitys.SettingFragment;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.PeerId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The profile picture from each client's main screen, as a user sets it: the personal page, the
 * picture chooser, the camera, the crop screen and its OK button; the picture then reaches the
 * server (command 102) and a colleague fetches it (command 103). The first try is cancelled at the
 * camera and changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class ProfilePictureJobTest {

	@Test
	public void newClientPictureIsCroppedUploadedAndSeenByAColleague() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		try {
			Activity main = Steps.newClientMain(app, "13800000001", "alice123");
			assertNotNull(main);
			pass(1000);
			// the "me" tab, then the user's own row
			((ViewGroup) main.findViewById(com.eltetec.res.R.id.l4)).getChildAt(0).performClick();
			pass(500);
			Screens.seen(main.findViewById(com.eltetec.res.R.id.setting_icon_lin));
			// its bar: no back arrow on a main tab, 设置 in the middle
			View me = Screens.fragment(main, SettingFragment.class).getView(), title = me.findViewById(R.id.topbar_title);
			assertFalse(me.findViewById(R.id.syrenia_topview_backimg).isShown());
			int[] a = new int[2], b = new int[2];
			me.getLocationOnScreen(a);
			title.getLocationOnScreen(b);
			// The centres must match within 2 px. For example, a view at x=0 with width 480 has
			// its centre at 240, and a title at x=200 with width 80 also centres at 240.
			assertEquals(a[0] + me.getWidth() / 2f, b[0] + title.getWidth() / 2f, 2f);
			// the tab's QR code; the rows only the old client serves stay hidden
			Screens.seen(main.findViewById(R.id.setting_code_scren));
			// the company's QR code holds its web site
			main.findViewById(R.id.company_code_scan).performClick();
			pass(1000);
			// The company code's dialog must contain the web site text.
			assertTrue(Screens.shows(Screens.dialog().getWindow().getDecorView(), "http://www.acme.example"));
			Screens.dialog().dismiss();
			for (int id : new int[]{R.id.setting_share_friend, R.id.setting_share_hatetheqrcode, R.id.setting_version, R.id.new_version, R.id.voice_set, R.id.setting_box_signinout}) {
				// The failure message is the whole shown screen, which names the row that
				// appeared.
				assertFalse(Screens.shown(main), main.findViewById(id).isShown());
			}
			main.findViewById(com.eltetec.res.R.id.setting_icon_lin).performClick();
			Activity personal = Screens.next(main);
			// her mobile, her QR code and her nick name, each a row of its own
			Screens.seen(personal.findViewById(com.eltetec.res.R.id.personal_mobile_lin));
			Screens.tap(personal.getWindow().getDecorView(), personal.getString(com.eltetec.res.R.string.code_scren));
			Screens.dialog().dismiss();
			Screens.seen(personal.findViewById(com.eltetec.res.R.id.personal_nick_name_lin));
			assertEquals(server.store.findUser("13800000001").nickName,
					((TextView) personal.findViewById(com.eltetec.res.R.id.personal_nick_name)).getText().toString());
			personal.findViewById(com.eltetec.res.R.id.personal_nick_name_lin).performClick();
			assertTrue(Screens.shows(Screens.dialog().getWindow().getDecorView(), "修改我的昵称"));
			Screens.dialog().dismiss();
			Screens.tap(personal.getWindow().getDecorView(), personal.getString(com.eltetec.res.R.string.signature));
			Screens.dialog().dismiss();
			String take = personal.getString(com.eltetec.res.R.string.take_camera);
			setPicture(personal, com.eltetec.res.R.id.personal_icon_lin, take, false);
			// The cancelled first try must leave the store's icon null.
			assertNull("a cancelled picture was uploaded", server.store.findUser("13800000001").icon);
			setPicture(personal, com.eltetec.res.R.id.personal_icon_lin, take, true);
			seenByBob(server, server.store.findUser("13800000001"));
		} finally {
			StubRoute.clear();
			server.stop();
		}
	}

	@Test
	public void oldClientPictureIsCroppedUploadedAndSeenByAColleague() throws Exception {
		StubServer server = Steps.oldClientServer();
		try {
			ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
			main.findViewById(R.id.topbar_menu).performClick();
			Screens.tapInPopup(main.getString(R.string.setting));
			Activity setting = Screens.next(main);
			Screens.seen(setting.findViewById(R.id.setting_icon_lin));
			Screens.seen(setting.findViewById(R.id.setting_code_scren));
			// Each row must exist in the layout yet stay hidden on the old client's settings
			// screen.
			for (int id : new int[]{R.id.system_setting, R.id.setting_switch, R.id.setting_gx_service, R.id.version_tv, R.id.company_code_scan}) {
				assertFalse(Screens.shown(setting), setting.findViewById(id).isShown());
			}
			setting.findViewById(R.id.setting_icon_lin).performClick();
			Activity personal = Screens.next(setting);
			assertEquals(server.store.findUser("13800000001").nickName,
					((TextView) personal.findViewById(R.id.personal_nick_name)).getText().toString());
			assertFalse("a signature row it does not serve", personal.findViewById(R.id.personal_signature_lin).isShown());
			String take = personal.getString(R.string.take_camera);
			setPicture(personal, R.id.personal_icon_lin, take, false);
			assertNull("a cancelled picture was uploaded", server.store.findUser("13800000001").icon);
			setPicture(personal, R.id.personal_icon_lin, take, true);
			seenByBob(server, server.store.findUser("13800000001"));
		} finally {
			Steps.stopOldClient(server);
		}
	}

	/**
	 * Taps the picture row, "take a photo" in the chooser and, unless cancelled at the camera, the
	 * crop screen's OK; each screen's result goes back to the one that asked for it.
	 */
	private static void setPicture(Activity personal, int row, String take, boolean shoot) throws Exception {
		// The row must be visible before it is tapped.
		Screens.seen(personal.findViewById(row));
		personal.findViewById(row).performClick();
		Activity setIcon = Screens.next(personal);
		Screens.tapInDialog(take);
		// The camera step is cancelled or shot according to shoot; only a shot leads on to the
		// crop screen.
		Screens.camera(setIcon, shoot);
		if (shoot) {
			Activity crop = Screens.next(setIcon);
			Screens.tap(crop.getWindow().getDecorView(), crop.getString(R.string.sure));
			assertTrue("the crop screen did not close", crop.isFinishing());
			// The crop result goes back to the chooser screen before that screen is checked for
			// finishing.
			Screens.giveBack(setIcon, crop);
		}
		// The chooser screen must finish in both cases, cancelled or shot.
		assertTrue(setIcon.isFinishing());
		Screens.giveBack(personal, setIcon);
		pass(1500);
		// the picture keeps to its row: the nick name's row stays below it
		Screens.seen(personal.findViewById(R.id.personal_nick_name_lin));
	}

	/** Bob asks the server for the user's picture (command 103), as a contact's client does. */
	private static void seenByBob(StubServer server, Store.User user) throws Exception {
		// Polls every 50 ms for up to 10 s. It ends as soon as the shared store user gets an icon.
		for (long end = System.currentTimeMillis() + 10000; user.icon == null && System.currentTimeMillis() < end;) {
			pass(50);
		}
		assertNotNull("no picture reached the server", user.icon);
		ImConnection bob = OldClient.connect(server, "localhost", null, null);
		try {
			bob.login("13800000002", "bob123");
			Command ask = new Command();
			ask.setCommandId(103);
			ask.setFrom(new PeerId("10002"));
			// Command 103 goes to the accounts peer, with the user's id as string attribute 1.
			ask.setTo(new PeerId("", "accounts"));
			ask.setStringAttribute(1, user.id);
			Command got = (Command) bob.sendPacketAndWait(ask, OldClient.answers(ask));
			// BitmapFactory.decodeByteArray returns null for bytes it cannot decode, which the
			// next assert catches.
			Bitmap seen = BitmapFactory.decodeByteArray(got.getByteArrayAttribute(1), 0, got.getByteArrayAttribute(1).length);
			assertNotNull("Bob got no picture", seen);
			// the crop box is square
			assertEquals(seen.getWidth(), seen.getHeight());
			System.out.println("[start] Bob sees " + user.nickName + "'s picture, " + seen.getWidth() + "x" + seen.getHeight());
		} finally {
			bob.disconnect();
		}
	}
}
