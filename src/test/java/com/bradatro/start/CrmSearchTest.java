package com.bradatro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.functions.crm.crmcontact.CusContactListImActivity;
import com.eltetec.functions.crm.customer.CustomerActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The customer lists of both clients and their search box: the user's own customers only, a part
 * of a name finds its customer, a name of none finds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmSearchTest {

	@Test
	public void newClientListsAndFindsTheUsersCustomersAndContacts() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		try {
			customers(server);
			Activity main = Steps.newClientMain(app, "13800000001", "alice123");
			Activity screen = CrmSteps.newClientTile(main, "CUSTOMER");
			CrmSteps.loadBaseData(R.id.dialog_sure);
			View customers = CrmSteps.tab(screen, CustomerActivity.class);
			assertEquals(2, rows(customers, "").size());
			List<String> found = rows(customers, "Harb");
			assertEquals(1, found.size());
			assertTrue(found.get(0), found.get(0).startsWith("Harbour Stationers"));
			assertEquals(0, rows(customers, "Nowhere").size());
			found = rows(CrmSteps.tab(screen, CusContactListImActivity.class), "Han");
			assertEquals(1, found.size());
			assertTrue(found.get(0), found.get(0).startsWith("Han Mei"));
		} finally {
			StubRoute.clear();
			server.stop();
		}
	}

	@Test
	public void oldClientListsAndFindsTheUsersCustomers() throws Exception {
		StubServer server = Steps.oldClientServer();
		try {
			customers(server);
			ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
			Activity screen = CrmSteps.oldClientTile(main, "CUSTOMER");
			CrmSteps.loadBaseData(com.bradatro.oa.R.id.dialogLoadBaseData_buttonok);
			View customers = screen.getWindow().getDecorView();
			assertEquals(2, rows(customers, "").size());
			List<String> found = rows(customers, "Dock");
			assertEquals(1, found.size());
			assertTrue(found.get(0), found.get(0).startsWith("Dock Paper Co."));
			assertEquals(0, rows(customers, "Nowhere").size());
		} finally {
			Steps.stopOldClient(server);
		}
	}

	/** Two customers of Alice's and one of Bob's, which her lists leave out. */
	private static void customers(StubServer server) {
		CrmSteps.customer(server, "10001", "Harbour Stationers", "Li Lei");
		CrmSteps.customer(server, "10001", "Dock Paper Co.", "Han Mei");
		CrmSteps.customer(server, "10002", "North Harbour Supplies", "Zhao Qiang");
	}

	/** Types into the search box of a list, presses its search button and gives the rows it then shows. */
	private static List<String> rows(View list, String search) throws Exception {
		CrmSteps.type(list, R.id.syrenia_search_box_input, search);
		list.findViewById(R.id.syrenia_search_box_img).performClick();
		Steps.run(1500);
		List<String> rows = CrmSteps.rows(list);
		System.out.println("search \"" + search + "\": " + rows);
		return rows;
	}
}
