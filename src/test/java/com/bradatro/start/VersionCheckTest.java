/*
 * Checks the version check from each client's settings against a stub server. First the server
 * offers the running version, and only a 没有新版本! toast follows. Then a newer APK put in the stub's
 * store opens the new-version screen, whose button downloads the file; the download is compared
 * byte for byte and its install is refused. Each test also switches the sound off on the way, and
 * oldClient tells stop() which teardown its server needs.
 */
package com.bradatro.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.bradatro.oa.ActivitySetting;
import com.bradatro.stubserver.Store;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.versioncheck.VersionDescriptionDialogActivity;
import com.eltetec.widgets.activitys.ActivitySettingSystemFunction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The version check of both clients, from the settings of each main screen: with the client's own
 * version published nothing is offered; with a newer APK in the stub's store the new-version screen
 * opens with its description, and its update downloads the APK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class VersionCheckTest {

	private StubServer server;
	/**
	 * True only in the old-client test, so stop() uses Steps.stopOldClient instead of clearing
	 * routes and stopping the server itself.
	 */
	private boolean oldClient;

	@After
	public void stop() throws Exception {
		if (oldClient) {
			Steps.stopOldClient(server);
		} else {
			StubRoute.clear();
			server.stop();
		}
	}

	@Test
	public void newClientOffersTheNewerApkAndDownloadsIt() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		Activity main = Steps.newClientMain(app, "13800000001", "alice123");
		assertNotNull(main);
		// the settings tab of the main screen, then its system settings
		for (int tab : new int[]{R.id.l1, R.id.l2, R.id.l3, R.id.l4}) {
			if (main.findViewById(R.id.system_setting) == null) {
				((ViewGroup) main.findViewById(tab)).getChildAt(0).performClick();
				Steps.pass(300);
			}
		}
		main.findViewById(R.id.system_setting).performClick();
		Activity settings = Screens.next(main);
		assertEquals(ActivitySettingSystemFunction.class, settings.getClass());
		voice(settings);
		checkAndUpdate(settings);
	}

	@Test
	public void oldClientOffersTheNewerApkAndDownloadsIt() throws Exception {
		oldClient = true;
		server = Steps.oldClientServer();
		Activity main = Steps.oldClientMain("13800000001", "alice123");
		// the main screen's menu, then its settings item
		main.findViewById(com.bradatro.oa.R.id.topbar_menu).performClick();
		// 设置 sits in a popup menu opened from the top bar.
		Screens.tapInPopup("设置");
		Activity settings = Screens.next(main);
		assertEquals(ActivitySetting.class, settings.getClass());
		// 新 only once a check found a newer version
		assertFalse(settings.findViewById(R.id.new_version).isShown());
		// the sign-in reminder, switched on from its row
		Screens.tap(settings.getWindow().getDecorView(), settings.getString(R.string.default_signinout_close));
		// Tapping the reminder row's text checks its box.
		assertTrue(((CheckBox) settings.findViewById(R.id.box_signinout)).isChecked());
		// 邀请好友: the share dialog's title above its choices
		settings.findViewById(R.id.setting_share_friend).performClick();
		Dialog share = Screens.dialog();
		Steps.pass(100);
		Screens.seen(share.findViewById(R.id.dialog_title));
		// The title must end above the container of the share choices.
		assertTrue(share.findViewById(R.id.dialog_title).getBottom() <= share.findViewById(R.id.lin1).getTop());
		share.dismiss();
		voice(settings);
		checkAndUpdate(settings);
	}

	/** 声音设置: a tap on the sound's row, where its word and checkbox stand, turns it off. */
	private static void voice(Activity settings) throws Exception {
		Screens.tap(settings.getWindow().getDecorView(), settings.getString(R.string.voice_set));
		Activity voice = Screens.next(settings);
		Screens.seen(voice.findViewById(R.id.setting_box_voice));
		// Tapping the word toggles its checkbox, which must then be unchecked.
		Screens.tap(voice.getWindow().getDecorView(), voice.getString(R.string.default_voice_open));
		assertFalse(((CheckBox) voice.findViewById(R.id.box_voice)).isChecked());
		// Closed so that the next Screens.next returns the screen the version check opens.
		voice.finish();
	}

	/** The user checks for a new version: first none, then the published newer one, and takes it. */
	private void checkAndUpdate(Activity settings) throws Exception {
		// the phone's storage card, where both clients put the download
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the server offers the client's own version: no new version
		settings.findViewById(R.id.setting_version).performClick();
		// With the running version offered, only a toast follows.
		assertTrue(Screens.until(10000, () -> "没有新版本!".equals(Steps.toast())));
		// No new screen opens within 500 ms.
		assertEquals(null, Screens.next(500));

		File dir = Files.createTempDirectory("apk").toFile();
		File apk = new File(dir, "oa-1.1.apk");
		byte[] bytes = new byte[50000];
		// 50,000 bytes from Random seeded with 11, the same every run, so the download can be
		// compared exactly.
		new java.util.Random(11).nextBytes(bytes);
		Files.write(apk.toPath(), bytes);
		Store.Apk newer = new Store.Apk();
		newer.versionName = "1.1";
		newer.versionCode = 2;
		newer.file = apk.getPath();
		newer.description = "1.1: faster sign-in";
		// Put in the stub's store, this APK is what the next check offers.
		server.store.apk = newer;

		settings.findViewById(R.id.setting_version).performClick();
		// The new-version screen is waited on for up to 10 s.
		Activity offer = Screens.next(10000);
		assertNotNull("no new-version screen", offer);
		assertEquals(VersionDescriptionDialogActivity.class, offer.getClass());
		Dialog d = Screens.dialog();
		assertNotNull(d);
		// The dialog shows the APK's description as stored.
		assertTrue(Screens.find(d.getWindow().getDecorView(), "1.1: faster sign-in") != null);
		d.findViewById(R.id.invoke).performClick();
		// The file the clients download to; its length is polled until all 50,000 bytes have
		// arrived.
		File downloaded = FileUtils.creatApkFile("pelmero.apk");
		assertTrue(Screens.until(20000, () -> downloaded.length() == bytes.length));
		assertArrayEquals(bytes, Files.readAllBytes(downloaded.toPath()));
		// the package is no build of this app: the client refuses to install it
		assertTrue(Screens.until(5000, () -> "更新失败".equals(Steps.toast())));
	}
}
