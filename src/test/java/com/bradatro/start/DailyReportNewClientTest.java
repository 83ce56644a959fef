/*
 * Drives the new client's daily report screens as Bob (13800000002) and checks each step against
 * the stub server's store. The test writes two items after an empty one is refused, edits the
 * first through the dialog its tap opens, and deletes the second through a long press. It then
 * opens the history. Next, it reads Alice's team view and posts her two comments straight to the
 * store, parsing the answers with the client's own JsonUtil. Finally it reopens Bob's day page to
 * open the comment thread. A fresh stub server is made before the test and stopped after it, with
 * StubRoute cleared.
 */
package com.bradatro.start;

import static com.bradatro.start.Screens.rows;
import static com.bradatro.start.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bradatro.oa.widget.EditInputDialog;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.functions.report.Comment;
import com.eltetec.functions.report.DailyPaperCreateActivity;
import com.eltetec.functions.report.DepartDailyPaper;
import com.eltetec.functions.report.HisDailyPaperActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.JsonUtil;
import com.eltetec.widgets.CustomDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The daily report (日志) of the new client, from the main screen after Bob's login: an empty item
 * refused, two items written, one changed and one deleted, the history, and his leader Alice's
 * comment on his day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class DailyReportNewClientTest {

	/**
	 * Every store call in this test goes to this company domain.
	 */
	private static final String DOMAIN = "acme.company";
	private StubServer server;
	private EltetecApplication app;

	@Before
	public void start() throws Exception {
		app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
	}

	@After
	public void stop() throws Exception {
		StubRoute.clear();
		server.stop();
	}

	/** The shown list that holds rows: today's page. */
	private static ListView withRows(Activity daily) {
		// Several views share the listView id; the first whose adapter holds more than its headers
		// and footers is the one with item rows. For example, an adapter count of 3 with one
		// header and no footer means two rows, so that list is returned.
		for (android.view.View v : Screens.byId(daily.getWindow().getDecorView(), R.id.listView)) {
			ListView l = (ListView) v;
			if (l.getAdapter().getCount() > l.getHeaderViewsCount() + l.getFooterViewsCount()) {
				return l;
			}
		}
		// If no list has rows, the test fails here instead of going on with null.
		throw new AssertionError("no rows");
	}

	@Test
	public void writeChangeDeleteAndSeeTheLeadersComment() throws Exception {
		Activity main = Steps.newClientMain(app, "13800000002", "bob123");
		final Activity daily = Screens.tile(main, "日志");
		assertEquals(DailyPaperCreateActivity.class, daily.getClass());
		// The title must end before the top button starts, so the two don't overlap.
		assertTrue(daily.findViewById(R.id.syrenia_topview_title).getRight() <= daily.findViewById(R.id.syrenia_topview_btnOk).getLeft());

		// the harmless mistake: nothing typed
		daily.findViewById(R.id.send_btn).performClick();
		until(15000, () -> "请输入内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		for (String item : new String[] {"Visit Harbour Co.", "Call the supplier"}) {
			((EditText) daily.findViewById(R.id.input)).setText(item);
			daily.findViewById(R.id.send_btn).performClick();
			assertTrue(until(5000, () -> "日志创建成功".equals(ShadowToast.getTextOfLatestToast())));
			// Resetting the toast means the next item's wait can only pass on that item's own
			// success toast.
			ShadowToast.reset();
		}
		assertTrue(until(5000, () -> rows(daily.getWindow().getDecorView(), R.id.listView).size() == 2));
		ScreenPrinter.print(daily);
		List<String> rows = rows(daily.getWindow().getDecorView(), R.id.listView);
		// Items are listed in the order they were written: the first item is row 0.
		assertTrue(rows.toString(), rows.get(0).contains("Visit Harbour Co.") && rows.get(1).contains("Call the supplier"));
		// a row: its number, the item and its time on one line
		View row = withRows(daily).getChildAt(withRows(daily).getHeaderViewsCount());
		// The count view must be shown before its top is compared with the others.
		Screens.seen(row.findViewById(R.id.count));
		for (int part : new int[] {R.id.index, R.id.create_time}) {
			assertEquals(row.findViewById(R.id.count).getTop(), row.findViewById(part).getTop());
		}

		// a tap on the first opens it for a change
		ListView list = withRows(daily);
		// The listener receives a newly built view for position 0 rather than a laid-out child.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The tap must open an EditInputDialog; the cast fails the test otherwise.
		EditInputDialog edit = (EditInputDialog) Screens.dialog();
		edit.getEditCount().setText("Visit Harbour Co., contract signed");
		edit.getBtnSure().performClick();
		assertTrue(until(5000, () -> "日志更新成功".equals(ShadowToast.getTextOfLatestToast())));
		// a long press on the second deletes it
		assertTrue(until(5000, () -> rows(daily.getWindow().getDecorView(), R.id.listView).size() == 2));
		list = withRows(daily);
		// The listener is called directly with a null view; position and id 1 pick the second row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		Dialog confirm = Screens.dialog();
		((CustomDialog) confirm).getBtnSure().performClick();
		assertTrue(until(5000, () -> "日志删除成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(until(5000, () -> rows(daily.getWindow().getDecorView(), R.id.listView).size() == 1));
		ScreenPrinter.print(daily);
		assertTrue(rows(daily.getWindow().getDecorView(), R.id.listView).get(0).contains("contract signed"));

		// in the server's store: the one item of Bob's day
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		JSONObject stored = new JSONObject(server.store.records.call("10002", DOMAIN, "getDailyWorkWithComments",
				"{\"date\":\"" + today + "\"}").toString());
		assertEquals(1, stored.getJSONObject("messages").getJSONArray("dailyWorks").length());

		// the history shows the day with its item
		daily.findViewById(R.id.syrenia_topview_btnOk).performClick();
		final Activity history = Screens.next(daily);
		assertEquals(HisDailyPaperActivity.class, history.getClass());
		// The history may show the item as plain text or within list rows, so either one passes.
		assertTrue(until(5000, () -> Screens.shown(history).contains("contract signed")
				|| rows(history.getWindow().getDecorView(), R.id.listView).toString().contains("contract signed")));
		ScreenPrinter.print(history);

		// Alice reads her team's days as SUB_WORKS does and comments on Bob's
		JSONObject team = new JSONObject(server.store.records.call("10001", DOMAIN, "getSubordinateDailyItems",
				"{\"start\":\"0\",\"limit\":\"10\"}").toString());
		// Parsed with the client's own parser, so the team list is read as the app reads it; Bob's
		// day is expected first.
		ArrayList<DepartDailyPaper> days = JsonUtil.getSubDailyPaperList(team.getJSONArray("messages"));
		assertEquals("Bob Li", days.get(0).getCreateUserName());
		assertEquals("Visit Harbour Co., contract signed", days.get(0).getDailyPapers().get(0).getContent());
		// The comment points at Bob's day by its refId and owner, taken from the parsed day, with
		// type DR.
		JSONObject comment = new JSONObject();
		comment.put("refId", days.get(0).getInfo().refId);
		comment.put("type", "DR");
		comment.put("subjectOwnerId", days.get(0).getInfo().subjectOwnerId);
		// The same object is reused for both posts; only the comment text changes each time.
		for (String text : new String[] {"Well done, Bob", "See me at five"}) {
			comment.put("comment", text);
			assertTrue(new JSONObject(server.store.records.call("10001", DOMAIN, "addComment", comment.toString()).toString())
					.getBoolean("success"));
		}

		// Bob's day now carries her comment, as his daily report page reads it
		ArrayList<Comment> comments = JsonUtil.getDailyPaperComments(new JSONObject(server.store.records.call("10002", DOMAIN,
				"getDailyWorkWithComments", "{\"date\":\"" + today + "\"}").toString()));
		// Both comments come back in the order they were posted, the first by Alice Wang.
		assertEquals(2, comments.size());
		assertEquals("Alice Wang", comments.get(0).getUserName());
		assertEquals("Well done, Bob", comments.get(0).getComment());

		// Bob opens them from his day's page: the day's item and each comment stack, one row each
		Activity again = Screens.tile(main, "日志");
		// A one-element array lets the lambda keep the view it finds.
		View[] open = new View[1];
		assertTrue(until(5000, () -> {
			for (View v : Screens.byId(again.getWindow().getDecorView(), R.id.comment)) {
				// Of the comment views, the last one with a click listener is kept; views without
				// a listener are skipped.
				open[0] = v.hasOnClickListeners() ? v : open[0];
			}
			return open[0] != null;
		}));
		open[0].performClick();
		Activity thread = Screens.next(again);
		for (String text : new String[] {"Visit Harbour Co., contract signed", "Well done, Bob", "See me at five"}) {
			Screens.seen(Screens.find(thread.getWindow().getDecorView(), text));
		}
		// The last comment's text view must be as wide as lin_sorr, so that each comment takes a
		// full row.
		assertEquals(thread.findViewById(R.id.lin_sorr).getWidth(), Screens.find(thread.getWindow().getDecorView(), "See me at five").getWidth());
	}
}
