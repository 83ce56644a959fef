/*
 * Drives the old client's lecturer screen against a stub server: after logging in as 13800000001,
 * it adds three lecturers through the add form, then searches again to read the list back. The
 * entry with an empty code must be refused by its toast, so the list and the store should each
 * hold two records. The store is read directly at the end to check who created them. The server is
 * stopped in finally, whatever assertion fails.
 */
package com.bradatro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.stubserver.StubServer;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The old client's lecturers, entered from its LECTURER tile: two of the user's own and one
 * without its code, listed with the date each was entered, as the list parses it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmLecturersTest {

	@Test
	public void oldClientListsTheLecturersWithTheirDates() throws Exception {
		StubServer server = Steps.oldClientServer();
		try {
			ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
			Activity lecturers = Screens.oldTile(main, "LECTURER");
			// the lecturer base data is none of this test's
			Screens.dialog().findViewById(R.id.dialogLoadBaseData_buttoncacel).performClick();
			Screens.seen(Screens.find(lecturers.getWindow().getDecorView(), "我的讲师"));
			// Each entry is a code followed by a name; the middle one has an empty code, so the
			// loop expects the refusal toast for it and the success toast for the other two.
			for (String[] l : new String[][] { { "T01", "Zhou Min" }, { "", "Sun Hao" }, { "T02", "Wu Fang" } }) {
				lecturers.findViewById(R.id.activity_lecturer__botomadd).performClick();
				Activity add = Screens.next(lecturers);
				Screens.type(add, "code", l[0]);
				Screens.type(add, "name", l[1]);
				Screens.type(add, "mobile", "13922220001");
				Screens.pick(add, "sex", "女");
				String toast = Screens.save(add);
				assertEquals(l[0].length() == 0 ? "编码不能为空" : "新增成功", toast);
				// Finishing the add screen returns to the lecturer list, so the next pass clicks
				// the add button from that list.
				add.finish();
			}
			// the list shows them once searched again
			Screens.seen(lecturers.findViewById(R.id.activity_lecturer_search));
			lecturers.findViewById(R.id.activity_lecturer_search).performClick();
			Steps.run(1500);
			// Waits up to 15000 ms for exactly two rows, because the refused lecturer must not
			// appear.
			Screens.until(15000, () -> Screens.rows(lecturers.getWindow().getDecorView()).size() == 2);
			List<String> rows = Screens.rows(lecturers.getWindow().getDecorView());
			System.out.println("lecturers: " + rows);
			assertEquals(2, rows.size());
			// The last one added, Wu Fang, is expected first: the name, a bar, then a yyyy-MM-dd
			// HH:mm:ss date.
			assertTrue(rows.get(0), rows.get(0).matches("Wu Fang \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

			// Asks the stub's store for user 10001's lecturers in acme.company directly, without
			// going through the client.
			JsonArray stored = server.store.records.call("10001", "acme.company", "crmFindMyTeacher", "{}").getAsJsonArray("messages");
			assertEquals(2, stored.size());
			// The second stored record must carry Alice Wang as its creator.
			assertEquals("Alice Wang", stored.get(1).getAsJsonObject().get("createPerson").getAsString());
		} finally {
			Steps.stopOldClient(server);
		}
	}
}
