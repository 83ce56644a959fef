/*
 * Exercises the memo screens of both clients. In the new client it covers the list with text,
 * link, photo, voice and file memos, plus two searches sent back to back. In the old client it
 * covers a photo memo across a screen recreation, and a text memo with a search. Each test that
 * needs a server starts its own and stops it in finally, with StubRoute cleared, so a failing
 * assertion still leaves no running server. Memos from elsewhere are put straight into the store
 * through addFreeTips under the personal component, then pulled into the list by calling
 * onRefresh; rows further down the RecyclerView are scrolled to before they are looked for.
 */
package com.bradatro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.services.browser.BrowserActivity;
import com.eltetec.entity.RecordTimeFile;
import com.eltetec.functions.recordtime.FreeTipsListActivity;
import com.eltetec.functions.recordtime.RecordFileStatuse;
import com.eltetec.functions.recordtime.RecordTimeTxtActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The memos (随时记) of the new client, from the main screen after Alice's login: 新建 and 文本, an
 * empty memo not saved, a memo written and listed, and its row opening it again; the rows of a link
 * and a photo memo open the page and the photo memo's choices; Back on a voice take waiting to be
 * saved asks before it drops it; a file memo saved is listed, and once sent, without the phone's
 * copy, offers its download; one kept with no file says so on a long press.
 * The old client's 随时记 writes a memo from its bar's text button and finds it by a word.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class MemosJobTest {

	@Test
	public void writeATextMemoAndSeeItListed() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		try {
			Activity main = Steps.newClientMain(app, "13800000001", "alice123");
			Activity memos = Screens.tile(main, "随时记");
			assertEquals(FreeTipsListActivity.class, memos.getClass());
			// The search box's button must be visible on the list screen.
			Screens.seen(memos.findViewById(R.id.syrenia_search_box_img));
			View screen = memos.getWindow().getDecorView();
			// The create label opens a dialog of memo types, and each type starts its own screen
			// as the next activity.
			Screens.tap(screen, app.getString(R.string.create));
			Screens.tapInDialog("文本");
			Activity text = Screens.next(memos);
			assertEquals(RecordTimeTxtActivity.class, text.getClass());
			// a new memo has nothing to delete yet
			assertFalse(Screens.shows(text, app.getString(R.string.delete)));

			// the harmless mistake: 保存 with nothing written keeps the screen open
			Screens.tap(text.getWindow().getDecorView(), app.getString(R.string.save));
			// After half a second the text screen must still be open, because an empty memo is not
			// saved.
			Steps.pass(500);
			assertFalse(text.isFinishing());
			Screens.type(text.findViewById(R.id.title), "Call the printer service on Monday");
			Screens.tap(text.getWindow().getDecorView(), app.getString(R.string.save));
			// The saved memo is awaited on the list only after giveBack has run on both screens.
			Screens.giveBack(memos, text);
			Screens.untilShown(memos, "Call the printer service on Monday");

			// its row opens it again
			Screens.tap(screen, "Call the printer service on Monday");
			Activity again = Screens.next(memos);
			assertEquals(RecordTimeTxtActivity.class, again.getClass());
			// The reopened screen must hold exactly the text that was saved.
			assertEquals("Call the printer service on Monday", Screens.find(again.getWindow().getDecorView(),
					"Call the printer service on Monday").getText().toString());
			again.finish();
			// a link and a photo memo kept on another device, as the link and photo screens send them;
			// the list pulled down again
			server.store.records.call("10001", "personal", "addFreeTips", "{\"type\":\"LINK\",\"content\":\"Worth reading\","
					+ "\"LINK_URL\":\"http://app.example/news/spring.html\",\"LINK_TITLE\":\"Spring catalogue\",\"remind\":false}");
			server.store.records.call("10001", "personal", "addFreeTips",
					"{\"type\":\"IMAGE\",\"content\":\"Whiteboard notes\",\"files\":[],\"remind\":false}");
			((FreeTipsListActivity) memos).onRefresh();
			Screens.untilShown(memos, "Spring catalogue");
			// the link memo's row opens its page, the photo memo's row (scrolled to) its choices
			Screens.tap(screen, "Spring catalogue");
			assertEquals(BrowserActivity.class, Screens.next(memos).getClass());
			RecyclerView list = (RecyclerView) memos.findViewById(R.id.recycler);
			// The photo memo was added last, so the list is scrolled to its last item before its
			// row is tapped.
			list.scrollToPosition(list.getAdapter().getItemCount() - 1);
			Screens.tap(screen, "Whiteboard notes");
			// Tapping the photo memo's row opens a dialog, and its choice labelled by
			// R.string.updated is tapped.
			Screens.tapInDialog(app.getString(R.string.updated));
			// 录音 holds its record button and word in its bar; 文件 shows no blank file card before a pick
			String storage = Environment.getExternalStorageState();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Screens.tap(screen, app.getString(R.string.create));
			Screens.tapInDialog("录音");
			Activity voice = Screens.next(memos);
			Screens.seen(voice.findViewById(R.id.activity_chat_bottom_record_rel));
			// a take of a second, stopped, waits to be saved: Back asks before it drops it
			Steps.pass(600);
			// Through reflection on the activity's private voiceFile field, a byte buffer is
			// written to the take's file between pauses, so the file has content when recording is
			// stopped.
			Field take = voice.getClass().getDeclaredField("voiceFile");
			take.setAccessible(true);
			byte[] amr = new byte[6 + 32 * 50];
			amr[6] = 0x3C;
			Files.write(((File) take.get(voice)).toPath(), amr);
			Steps.pass(1000);
			// Tapping the record button's bg1 view stops the take, and the screen must then show
			// 录音完成，待上传.
			voice.findViewById(R.id.activity_chat_bottom_record_bg1).performClick();
			Screens.untilShown(voice, "录音完成，待上传");
			// A full Back press, down then up, must leave the screen open; it only finishes after
			// the dialog's OK.
			voice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			voice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertFalse(voice.isFinishing());
			Screens.tapInDialog(app.getString(R.string.ok));
			assertTrue(voice.isFinishing());
			ShadowEnvironment.setExternalStorageState(storage);
			Screens.tap(screen, app.getString(R.string.create));
			Screens.tapInDialog("文件");
			Activity file = Screens.next(memos);
			// Before any file is picked, the name view is not shown.
			assertFalse(file.findViewById(R.id.name).isShown());
			// a file picked and saved: the memo finishes, its upload starts, and it is listed
			File picked = new File(app.getCacheDir(), "price-list.txt");
			Files.write(picked.toPath(), "prices".getBytes());
			// The picker's result goes back through the request the file screen started, with
			// selectFile holding the file.
			shadowOf(file).receiveResult(Screens.askedForResult(file).intent, Activity.RESULT_OK, new Intent().putExtra("selectFile", picked));
			Screens.tap(file.getWindow().getDecorView(), app.getString(R.string.save));
			Screens.giveBack(memos, file);
			// The new row may be below the visible rows, so every poll scrolls to the end before
			// it checks.
			Screens.until("the file memo listed", 10000, () -> {
				list.scrollToPosition(list.getAdapter().getItemCount() - 1);
				return Screens.shows(memos, "price-list.txt");
			});
			// once sent, the server keeps its file: with the phone's copy gone, the memo pulled again offers the download
			Screens.until("the file sent", 10000, () -> app.getEntityManager().query(RecordTimeFile.class, null, null, null).stream()
					.anyMatch(f -> f.getStatuse() == RecordFileStatuse.finish));
			// With the phone's copy deleted, the memo pulled again points at a file that only the
			// server has.
			assertTrue(picked.delete());
			((FreeTipsListActivity) memos).onRefresh();
			Steps.pass(1000);
			Screens.until("the file memo listed again", 10000, () -> {
				list.scrollToPosition(list.getAdapter().getItemCount() - 1);
				return Screens.shows(memos, "price-list.txt");
			});
			Screens.tap(screen, "price-list.txt");
			Activity kept = Screens.next(memos);
			// The reopened file memo must say the file is not on the phone and show its ok button
			// for the download.
			assertEquals("本地没有该文件", ((TextView) kept.findViewById(R.id.state)).getText().toString());
			Screens.seen(kept.findViewById(R.id.ok));
			// a file memo kept with no file at all: a long press on its row says the file is missing
			server.store.records.call("10001", "personal", "addFreeTips", "{\"type\":\"FILE\",\"content\":\"Signed contract\",\"files\":[],\"remind\":false}");
			((FreeTipsListActivity) memos).onRefresh();
			Screens.until("the memo with no file listed", 10000, () -> {
				list.scrollToPosition(list.getAdapter().getItemCount() - 1);
				return Screens.shows(memos, "Signed contract");
			});
			View row = Screens.find(screen, "Signed contract");
			// Walks up from the matched text to the nearest ancestor that accepts long clicks,
			// which is the row.
			while (!row.isLongClickable()) {
				row = (View) row.getParent();
			}
			row.performLongClick();
			assertEquals("源文件不存在", ShadowToast.getTextOfLatestToast());
		} finally {
			StubRoute.clear();
			server.stop();
		}
	}

	@Test
	public void aSecondSearchBeforeTheFirstIsAnsweredListsOnlyItsMemos() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		try {
			// Two memos, each matching only one of the two search words.
			server.store.records.call("10001", "personal", "addFreeTips", "{\"type\":\"TEXT\",\"content\":\"Order toner\",\"remind\":false}");
			server.store.records.call("10001", "personal", "addFreeTips", "{\"type\":\"TEXT\",\"content\":\"Book the meeting room\",\"remind\":false}");
			Activity main = Steps.newClientMain(app, "13800000001", "alice123");
			Activity memos = Screens.tile(main, "随时记");
			Screens.untilShown(memos, "Order toner");
			// "toner" searched, then "meeting" at once, before the first answer is in
			Screens.type(memos.findViewById(R.id.syrenia_search_box_input), "toner");
			// Both searches are sent with no wait between them; after two seconds only the second
			// one's match may be listed, so a late answer to the first must not replace it.
			memos.findViewById(R.id.syrenia_search_box_img).performClick();
			Screens.type(memos.findViewById(R.id.syrenia_search_box_input), "meeting");
			memos.findViewById(R.id.syrenia_search_box_img).performClick();
			Steps.pass(2000);
			String shown = Screens.printed(memos, "Book the meeting room");
			assertTrue(shown, shown.contains("Book the meeting room") && !shown.contains("Order toner"));
		} finally {
			StubRoute.clear();
			server.stop();
		}
	}

	@Test
	public void theOldClientsPhotoMemoKeepsItsPhotoWhenTheScreenTurns() throws Exception {
		// The old client's connection service is bound before its photo screen is built directly
		// by Robolectric, with no login.
		com.bradatro.oa.ServiceBinding.bindConnectionService(RuntimeEnvironment.getApplication());
		// 图片: a photo picked from the album, then the phone turned
		ActivityController<com.bradatro.oa.report.RecordTimePhotoActivity> photo = Robolectric.buildActivity(
				com.bradatro.oa.report.RecordTimePhotoActivity.class).setup();
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "whiteboard.jpg");
		Files.write(picked.toPath(), "jpeg".getBytes());
		// The album's answer comes back through img_select as a list holding one path.
		shadowOf(photo.get()).receiveResult(Screens.askedForResult(photo.get()).intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("img_select", new ArrayList<String>(Arrays.asList(picked.getPath()))));
		// recreate tears the activity down and builds it again, as a screen turn does.
		photo.recreate();
		// the photo and the add tile, with no album asked for again
		assertEquals(2, ((GridView) photo.get().findViewById(com.bradatro.oa.R.id.gridview)).getAdapter().getCount());
		// There must be no further request for a result after the recreate.
		assertTrue(shadowOf(photo.get()).getNextStartedActivityForResult() == null);
	}

	@Test
	public void theOldClientWritesATextMemo() throws Exception {
		// The old client gets its own server, stopped through Steps.stopOldClient in finally.
		StubServer server = Steps.oldClientServer();
		try {
			Activity main = Steps.oldClientMain("13800000001", "alice123");
			Activity memos = Screens.oldTile(main, "随时记");
			assertEquals(com.bradatro.oa.report.RecordTimeActivity.class, memos.getClass());
			Screens.seen(memos.findViewById(R.id.syrenia_search_box_img));
			// the bar's text button (the bar's buttons show their pictures only)
			View write = memos.findViewById(R.id.text);
			Screens.seen(write);
			write.performClick();
			Activity text = Screens.next(memos);
			Screens.type(text.findViewById(R.id.title), "Order toner");
			// The old client's text screen saves with R.string.ok rather than the new client's
			// save label.
			Screens.tap(text.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.ok));
			Screens.giveBack(memos, text);
			Screens.untilShown(memos, "Order toner");
			// a search keeps the memos holding its word
			server.store.records.call("10001", "personal", "addFreeTips", "{\"type\":\"TEXT\",\"content\":\"Book the meeting room\"}");
			Screens.type(memos.findViewById(R.id.syrenia_search_box_input), "toner");
			memos.findViewById(R.id.syrenia_search_box_img).performClick();
			Steps.pass(1000);
			String shown = Screens.printed(memos, "Order toner");
			assertTrue(shown, shown.contains("Order toner") && !shown.contains("Book the meeting room"));
			// the row holds its word, and its photo parts hide with their part
			Screens.seen(Screens.byId(memos.getWindow().getDecorView(), R.id.default_rootview).get(0));
		} finally {
			Steps.stopOldClient(server);
		}
	}
}
