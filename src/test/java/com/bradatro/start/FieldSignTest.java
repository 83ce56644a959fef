/*
 * Runs the field check-in flow end to end under Robolectric, against a stub server that both
 * clients talk to. The setup clears the "baidu.location" property so the sign screen starts
 * without a fix, and seeds "baidu.gazetteer" with two named places. signAt sets that location
 * property before each sign screen opens, then walks through the fix, an optional nearby place,
 * the confirm button and the camera. The tests check their results through the server's records,
 * read as the leader (10001). uploaded() counts those records whose photo arrived, and the tests
 * poll it while uploads run.
 */
package com.bradatro.start;

import static com.bradatro.start.Screens.next;
import static com.bradatro.start.Screens.oldTile;
import static com.bradatro.start.Screens.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradatro.oa.R;
import com.bradatro.oa.SignActivity;
import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.stubserver.StubServer;
import com.eltetec.entity.ImSign;
import com.eltetec.functions.sign.ImSignStateEnum;
import com.eltetec.functions.sign.SignListActivity;
import com.eltetec.functions.sign.SignUploadJobExecutor;
import com.eltetec.services.connectservice.EltetecApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.UUID;

/**
 * Field check-in in the old client (外勤签到 tile): refused before a fix, then at two places with a
 * photo each, uploaded to the server; the leader sees both in the new client's 下属工作.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class FieldSignTest {

	private StubServer server;
	private EltetecApplication app;

	@Before
	public void start() throws Exception {
		app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.bothClientsServer(app);
		// Without a location, the first test's early tap on 签到 must be refused.
		System.clearProperty("baidu.location");
		// The gazetteer holds two entries separated by ";", each as
		// name|address|latitude|longitude, and the expected list rows use these addresses.
		System.setProperty("baidu.gazetteer", "Harbour Office|1 Harbour Road|31.230416|121.473701;Dock|8 Dock Street|31.236|121.480");
	}

	@After
	public void stop() throws Exception {
		// Both properties are system-wide, so they are cleared here so the next test does not
		// inherit a location or places.
		System.clearProperty("baidu.location");
		System.clearProperty("baidu.gazetteer");
		Steps.stopBothClients(server);
	}

	@Test
	public void oldClientSignsAtTwoPlacesAndTheLeaderSeesThem() throws Exception {
		ImFragmentActivity bob = Steps.oldClientMain("13800000002", "bob123");
		Activity list = oldTile(bob, "ONLINE_SIGN");
		list.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Activity sign = next(list);
		assertEquals(SignActivity.class, sign.getClass());
		// no fix yet
		sign.findViewById(R.id.syrenia_topview_btnOk).performClick();
		assertTrue(ScreenPrinter.texts(Screens.dialog().getWindow().getDecorView()).contains("未获取到位置，无法签到"));
		// The refused screen is closed without signing, which brings the list back to the front
		// for signAt.
		sign.finish();

		// With near at -1, no nearby place is picked, so the row shows only the address; the dock
		// sign picks row 0 and gains "(Dock 附近)".
		signAt(list, "31.230416,121.473701", -1);
		// at the dock, picking the place near it
		signAt(list, "31.236,121.480", 0);
		String shown = Screens.printed(list, "签到上传完成 | 1 Harbour Road\n", "签到上传完成 | 8 Dock Street(Dock 附近)\n");
		assertTrue(shown, shown.contains("签到上传完成 | 1 Harbour Road\n"));
		assertTrue(shown, shown.contains("签到上传完成 | 8 Dock Street(Dock 附近)\n"));
		// a sign opens on its map: the back arrow leads the top bar, and a place signed at shows no 未签到
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Screens.tap(list.getWindow().getDecorView(), "1 Harbour Road");
		shown = ScreenPrinter.print(next(list));
		assertTrue(shown, shown.contains("===\n  clickable #chat_titlebar_backimg\n  text \"Bob Li 外出签到记录\"") && !shown.contains("未签到"));

		// Reading as the leader returns every subordinate sign. Exactly two must exist, both from
		// Bob's IM number 10002 and both with their photo uploaded.
		JsonArray stored = server.store.records.call("10001", "acme.company", "getSubordinateSigns", "{}").getAsJsonArray("messages");
		assertEquals(2, stored.size());
		for (int i = 0; i < 2; i++) {
			JsonObject s = stored.get(i).getAsJsonObject();
			assertEquals("10002", s.get("imNumber").getAsString());
			assertTrue(s.get("photoUploaded").getAsBoolean());
		}

		// Alice, Bob's leader, in the new client
		Activity alice = Steps.newClientMain(app, "13800000001", "alice123");
		Steps.pass(3000);
		Activity work = tile(alice, "下属工作");
		work.findViewById(com.eltetec.res.R.id.sign_in_manage).performClick();
		Activity attendance = next(work);
		attendance.findViewById(com.eltetec.res.R.id.depart_task).performClick();
		Activity signs = next(attendance);
		shown = Screens.printed(signs, "Bob Li", "| 1 Harbour Road\n", "| 8 Dock Street(Dock 附近)\n");
		assertTrue(shown, shown.contains("Bob Li") && shown.contains("| 1 Harbour Road\n") && shown.contains("| 8 Dock Street(Dock 附近)\n"));
		work.findViewById(com.eltetec.res.R.id.department_work).performClick();
		shown = Screens.printed(next(work), "row: Bob Li");
		assertTrue(shown, shown.contains("row: Bob Li"));
	}

	@Test
	public void aFailedSignRetriedInTheNewClientFinishesItsOwnRecord() throws Exception {
		// The connection service is bound before the new client logs in, and the sign list's
		// upload job depends on that client running.
		com.bradatro.oa.ServiceBinding.bindConnectionService(app);
		Steps.newClientMain(app, "13800000002", "bob123");
		Steps.pass(3000);
		// a sign whose place reached the server, but whose photo failed
		ImSign sign = new ImSign();
		sign.setId(UUID.randomUUID().toString());
		// The place-only call creates the server record first, and its id becomes the remote id. A
		// retry must then finish that record rather than add one, which is why exactly one stored
		// sign is expected below.
		sign.setRemoteId(server.store.records.call("10002", "acme.company", "signWithoutPhotoOffline",
				"{\"x\":\"31.230416\",\"y\":\"121.473701\",\"remark\":\"depot\"}").getAsJsonObject("messages").get("id").getAsLong());
		// The error state is what gives the row a retry button.
		sign.setState(ImSignStateEnum.error);
		sign.setTime(new Date());
		sign.setFileSessionId(UUID.randomUUID().toString());
		File photo = File.createTempFile("sign", ".jpg");
		Files.write(photo.toPath(), "a photo of the depot".getBytes("UTF-8"));
		sign.setPicPath(photo.getPath());
		app.getEntityManager().persist(sign);
		Activity list = Screens.start(new Intent(app, SignListActivity.class));
		ListView rows = (ListView) list.findViewById(com.eltetec.res.R.id.sign_in_listview);
		// Only one sign is persisted, so row 0 is that sign; getView builds a fresh row view, and
		// the click goes to its retry button.
		rows.getAdapter().getView(0, null, rows).findViewById(com.eltetec.res.R.id.repet_load).performClick();
		Screens.until(10000, () -> uploaded() >= 1);
		JsonArray stored = server.store.records.call("10001", "acme.company", "getSubordinateSigns", "{}").getAsJsonArray("messages");
		assertEquals(1, stored.size());
		assertTrue(stored.get(0).getAsJsonObject().get("photoUploaded").getAsBoolean());
	}

	@Test
	public void aSignMadeWhileTheNewClientsListIsOpenIsListedOnce() throws Exception {
		com.bradatro.oa.ServiceBinding.bindConnectionService(app);
		Steps.newClientMain(app, "13800000002", "bob123");
		Steps.pass(3000);
		ImSign sign = new ImSign();
		sign.setState(ImSignStateEnum.finish);
		// One ImSign object is persisted ten times under new ids, which gives ten rows.
		for (int i = 0; i < 10; i++) {
			sign.setId(UUID.randomUUID().toString());
			app.getEntityManager().persist(sign);
		}
		SignListActivity list = (SignListActivity) Screens.start(new Intent(app, SignListActivity.class));
		// one more sign, as the upload job announces it; then the list scrolls to its end
		sign.setId(UUID.randomUUID().toString());
		app.getEntityManager().persist(sign);
		((SignUploadJobExecutor) app.getJobManager().getJobExecutor(SignUploadJobExecutor.KEY)).createNewSign(sign.getId());
		Steps.pass(300);
		list.loadData();
		assertEquals(11, ((ListView) list.findViewById(com.eltetec.res.R.id.sign_in_listview)).getAdapter().getCount());
	}

	private int uploaded() {
		int n = 0;
		// Each record with photoUploaded true adds one. For example, after the harbour sign this
		// returns 1, and after the dock sign it returns 2.
		for (com.google.gson.JsonElement e : server.store.records.call("10001", "acme.company", "getSubordinateSigns", "{}").getAsJsonArray("messages")) {
			n += e.getAsJsonObject().get("photoUploaded").getAsBoolean() ? 1 : 0;
		}
		return n;
	}

	/** At this place: 签到, the fix, a place near it (none for -1), 拍照, the photo; back on the list. */
	private void signAt(Activity list, String place, int near) throws Exception {
		// The location is set before the sign screen opens, so the fix Screens.fix waits for uses
		// these coordinates.
		System.setProperty("baidu.location", place);
		list.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Activity sign = next(list);
		Screens.fix(sign);
		if (near >= 0) {
			AdapterView<?> places = (AdapterView<?>) sign.findViewById(R.id.pio_listview);
			// The picked row's view is passed with its index as both the position and the id.
			places.performItemClick(places.getAdapter().getView(near, null, places), near, near);
		}
		sign.findViewById(R.id.syrenia_topview_btnOk).performClick();
		Screens.camera(sign, true);
		// The sign screen finishing after the photo marks the end of the local part. The upload
		// then goes on in the background.
		assertTrue(Screens.until(15000, sign::isFinishing));
		// the upload job: place, photo, finish
		int signs = near < 0 ? 1 : 2;
		Screens.until(10000, () -> uploaded() >= signs);
		Steps.pass(500);
	}
}
