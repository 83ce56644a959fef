/*
 * Checks, for a user logged in before each test, that the old client's sales management and
 * lecturer screens show their labelled entries and that each entry starts the expected Activity.
 * next reads the intent a screen starts without starting it. The screen under test therefore stays
 * in front, and several entries can be tapped on it in turn. One lecturer is written into the
 * store first so that the lecturer list has a row to open.
 */
package com.bradatro.start;

import static com.bradatro.start.Steps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.bradatro.oa.CrmLecter.LecturerAccessoryActivity;
import com.bradatro.oa.CrmLecter.LecturerAddActivity;
import com.bradatro.oa.CrmLecter.LecturerShowActivity;
import com.bradatro.oa.CrmLecter.LecturerUpdateActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.businessmanagement.CustomerFindActivity;
import com.bradatro.oa.businessmanagement.RuleListActivity;
import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The entries of the sales management screen and the lecturer screens, from the old client's
 * function tab: each shows its word and opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesAndLecturerButtonsJobTest {

	private StubServer server;
	/**
	 * The old client's main screen for user 13800000001, opened anew before each test.
	 */
	private ImFragmentActivity main;

	@Before
	public void login() throws Exception {
		server = Steps.oldClientServer();
		main = Steps.oldClientMain("13800000001", "alice123");
	}

	@After
	public void stopServer() throws Exception {
		Steps.stopOldClient(server);
	}

	@Test
	public void salesManagementEntriesShowTheirWordsAndOpenTheirScreens() throws Exception {
		Activity sales = Screens.oldTile(main, "销售管理");
		int[] words = {R.string.sub_business_daily_paper, R.string.subordinate_customers_all, R.string.by_sales,
				R.string.by_levels, R.string.by_status, R.string.by_types};
		String[] quoted = new String[words.length];
		for (int i = 0; i < words.length; i++) {
			// Each word is quoted because ScreenPrinter writes texts inside quotes, so a word
			// matches only a whole text and not part of a longer one.
			quoted[i] = "\"" + sales.getString(words[i]) + "\"";
		}
		String shown = Screens.printed(sales, quoted);
		for (int w : words) {
			assertTrue(shown, shown.contains("\"" + sales.getString(w) + "\""));
		}
		Screens.tap(sales.getWindow().getDecorView(), sales.getString(R.string.by_sales));
		// next leaves the sales screen in front, so the second entry can be tapped on it.
		assertEquals(RuleListActivity.class.getName(), next(sales));
		Screens.tap(sales.getWindow().getDecorView(), sales.getString(R.string.subordinate_customers_all));
		assertEquals(CustomerFindActivity.class.getName(), next(sales));
	}

	@Test
	public void lecturerButtonsShowTheirWordsAndOpenTheirScreens() throws Exception {
		// a lecturer of Alice's company, as the add screen stores it
		server.store.records.call("10001", "acme.company", "crmAddTeacher", "{\"name\":\"Zhou Min\",\"code\":\"T-01\",\"mainContent\":\"Sales training\"}");
		Activity lecturers = Screens.oldTile(main, "我的讲师");
		// Time runs for the list to load before its button and rows are read.
		run(1500);
		Button add = (Button) lecturers.findViewById(R.id.activity_lecturer__botomadd);
		assertEquals(lecturers.getString(R.string.create), add.getText().toString());
		add.performClick();
		assertEquals(LecturerAddActivity.class.getName(), next(lecturers));

		Screens.tap(lecturers.findViewById(R.id.activity_lecturer_listView), "Zhou Min");
		Activity show = Screens.next(lecturers);
		assertEquals(LecturerShowActivity.class, show.getClass());
		Button edit = (Button) show.findViewById(R.id.lecturer_show_button1);
		Button files = (Button) show.findViewById(R.id.lecturer_show_button2);
		assertNotNull(edit);
		assertEquals(show.getString(R.string.mycalendar_update1), edit.getText().toString());
		assertEquals(show.getString(R.string.lecturer_attachments), files.getText().toString());
		files.performClick();
		assertEquals(LecturerAccessoryActivity.class.getName(), next(show));
		edit.performClick();
		assertEquals(LecturerUpdateActivity.class.getName(), next(show));
	}

	/** The Activity the screen starts, not started. */
	private static String next(Activity screen) throws Exception {
		Intent next = Steps.waitForNext(screen, false, 15000);
		// No intent in time fails the test with the screen's name.
		assertNotNull(screen.getClass().getSimpleName() + " opened nothing", next);
		System.out.println("[start] " + screen.getClass().getSimpleName() + " opens " + next.getComponent().getShortClassName());
		// The full class name, which the callers compare with getName().
		return next.getComponent().getClassName();
	}
}
