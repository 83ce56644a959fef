/*
 * Drives the group list screen against a stub server to check that renaming a group reaches the
 * server and the list. A group for user 10003 is stored straight in the server's records, then the
 * client logs in. The test long-presses that group's row, picks the rename entry in the menu
 * dialog, types the new name and confirms. It then waits for the list to show the new name and
 * reads the groups back from the server. row polls the list's adapter for a row's text, tap walks
 * a view tree to click a label, and stop clears StubRoute and stops the server the test created.
 */
package com.bradatro.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.start.ScreenPrinter;
import com.bradatro.start.Steps;
import com.eltetec.functions.crm.crmpersonalcontact.PersonalContactListGroupActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A personal-contact group renamed from its long-press menu: the name typed over the old one
 * reaches the server, and the list shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class ContactGroupRenameTest {

	private StubServer server;

	@After
	public void stop() throws Exception {
		StubRoute.clear();
		server.stop();
	}

	@Test
	public void aGroupTakesTheNameTypedOverTheOldOne() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		// a group Carol made before
		server.store.records.call("10003", "personal", "psnAddPersonalContactGroup", "{\"name\":\"Suppliers\",\"members\":[]}");
		Steps.newClientMain(app, "13800000003", "carol123");
		// as the contacts tab's row opens it
		Activity groups = Robolectric.buildActivity(PersonalContactListGroupActivity.class,
				new Intent(app, PersonalContactListGroupActivity.class)).setup().visible().get();
		ListView list = (ListView) groups.findViewById(R.id.account_list_view);
		int row = row(list, "Suppliers");
		// The long press is fired by calling the list's listener directly with a freshly built row
		// view; the row's position is also passed as its id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
		Steps.pass(200);
		// The menu is the latest dialog shown; tap searches its whole decor view for a TextView
		// with exactly this text, and the assert fails if none is clicked.
		assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "修改组名称"));
		Steps.pass(200);
		// Fetched again after the tap, since the rename dialog has replaced the menu as the latest
		// dialog.
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.edit)).setText("Customers");
		rename.findViewById(R.id.dialog_sure).performClick();

		// Used only as a wait: it fails after ten seconds if no row shows the new name, and the
		// index it returns is dropped.
		row(list, "Customers");
		assertFalse(rename.isShowing());
		// Index 0 holds only while the seeded group is the user's one group.
		assertEquals("Customers", server.store.records.call("10003", "personal", "psnFindPersonalContactGroups", "{}")
				.getAsJsonArray("messages").get(0).getAsJsonObject().get("name").getAsString());
	}

	/** The row of the list showing the text, once it shows it. */
	private static int row(ListView list, String text) throws Exception {
		// The loop ends only by returning or by the assert failing after ten seconds; each round
		// sleeps 100 through Steps.pass, and a null adapter counts as zero rows rather than
		// throwing.
		for (long end = System.currentTimeMillis() + 10000;; Steps.pass(100)) {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (ScreenPrinter.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
					return i;
				}
			}
			assertTrue("no row " + text, System.currentTimeMillis() < end);
		}
	}

	private static boolean tap(View v, String text) {
		// Only an exact match of the whole label counts, so a label that merely contains the text
		// is passed over; the search is depth-first and stops at the first click.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				if (tap(((android.view.ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
