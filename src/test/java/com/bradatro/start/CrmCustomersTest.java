package com.bradatro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Customers with their first contact, entered from each client's customer tile after a real login:
 * two of the user's own and one saved without a name, seen in the list and in the stub server's store.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmCustomersTest {

	@Test
	public void newClientSavesCustomersWithTheirContacts() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		try {
			Activity main = Steps.newClientMain(app, "13800000001", "alice123");
			Activity customers = CrmSteps.newClientTile(main, "CUSTOMER");
			// the customer tab asks for the base data the forms choose from
			CrmSteps.loadBaseData(R.id.dialog_sure);
			for (String[] c : new String[][] { { "Harbour Stationers", "Li Lei", "13911110001" }, { "", null, null },
					{ "Dock Paper Co.", "Han Mei", "13911110002" } }) {
				customers.findViewById(R.id.topbar_menu).performClick();
				Steps.run(300);
				CrmSteps.choose(ShadowDialog.getLatestDialog(), "手动输入添加");
				Activity contact = CrmSteps.next(customers);
				CrmSteps.type(contact, "name", c[1] == null ? "Wu Ming" : c[1]);
				CrmSteps.type(contact, "mobilePhone", c[2] == null ? "13911110009" : c[2]);
				CrmSteps.pick(contact, "sex", "女");
				CrmSteps.save(contact);
				Activity customer = CrmSteps.next(contact);
				CrmSteps.type(customer, "briefName", c[0]);
				CrmSteps.pick(customer, "level", "重要客户");
				CrmSteps.pick(customer, "status", "意向客户");
				String toast = CrmSteps.save(customer);
				if (c[0].length() == 0) {
					assertEquals("客户名称不能为空", toast);
					customer.finish();
					contact.finish();
					continue;
				}
				CrmSteps.back(customer, contact);
				CrmSteps.back(contact, customers);
			}
			Steps.run(1500);
			String shown = ScreenPrinter.print(customers);
			assertTrue(shown, shown.contains("Harbour Stationers"));
			assertTrue(shown, shown.contains("Dock Paper Co."));

			JsonArray stored = server.store.records.call("10001", "acme.company", "crmFindMyCustomer", "{}").getAsJsonArray("messages");
			assertEquals(2, stored.size());
			JsonObject dock = stored.get(0).getAsJsonObject();
			assertEquals("Dock Paper Co.", dock.get("briefName").getAsString());
			assertEquals("Han Mei", dock.getAsJsonArray("contacts").get(0).getAsJsonObject().get("name").getAsString());
		} finally {
			StubRoute.clear();
			server.stop();
		}
	}

	@Test
	public void oldClientSavesCustomersWithTheirContacts() throws Exception {
		StubServer server = Steps.oldClientServer();
		try {
			ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
			Activity customers = CrmSteps.oldClientTile(main, "CUSTOMER");
			// the customer list offers to load the base data first
			CrmSteps.loadBaseData(com.bradatro.oa.R.id.dialogLoadBaseData_buttonok);
			for (String[] c : new String[][] { { "Harbour Stationers", "Li Lei" }, { "", null }, { "Dock Paper Co.", "Han Mei" } }) {
				customers.findViewById(com.bradatro.oa.R.id.syrenia_topview_btnOk).performClick();
				Activity customer = CrmSteps.next(customers);
				CrmSteps.type(customer, "briefName", c[0]);
				CrmSteps.type(customer, "phone", "021-5550300");
				CrmSteps.pick(customer, "type", "企业客户");
				CrmSteps.pick(customer, "status", "意向客户");
				if (c[0].length() == 0) {
					assertEquals("客户名称@@不能为空", CrmSteps.save(customer));
					customer.finish();
					continue;
				}
				CrmSteps.save(customer);
				Activity contact = CrmSteps.next(customer);
				CrmSteps.type(contact, "name", c[1]);
				CrmSteps.type(contact, "mobilePhone", "13911110001");
				CrmSteps.pick(contact, "sex", "男");
				assertEquals("添加客户成功", CrmSteps.save(contact));
				CrmSteps.back(contact, customer);
				CrmSteps.back(customer, customers);
			}
			Steps.run(1500);
			String shown = ScreenPrinter.print(customers);
			assertTrue(shown, shown.contains("Harbour Stationers"));
			assertTrue(shown, shown.contains("Dock Paper Co."));

			// a second contact from the customer's page, seen in its contact list
			CrmSteps.tapRow(customers.getWindow().getDecorView(), "Harbour Stationers");
			Activity detail = CrmSteps.next(customers);
			detail.findViewById(com.bradatro.oa.R.id.img_1).performClick();
			Activity contact = CrmSteps.next(detail);
			CrmSteps.type(contact, "name", "Wang Fang");
			CrmSteps.type(contact, "mobilePhone", "13911110003");
			CrmSteps.pick(contact, "sex", "女");
			assertEquals("添加联系人成功", CrmSteps.save(contact));
			contact.finish();
			detail.findViewById(com.bradatro.oa.R.id.img_2).performClick();
			shown = ScreenPrinter.print(CrmSteps.next(detail));
			assertTrue(shown, shown.contains("Li Lei") && shown.contains("Wang Fang"));

			JsonArray stored = server.store.records.call("10001", "acme.company", "crmFindMyCustomer", "{}").getAsJsonArray("messages");
			assertEquals(2, stored.size());
			JsonObject harbour = stored.get(1).getAsJsonObject();
			assertEquals("Harbour Stationers", harbour.get("briefName").getAsString());
			assertEquals(2, harbour.getAsJsonArray("contacts").size());
			assertEquals("Li Lei", harbour.getAsJsonArray("contacts").get(0).getAsJsonObject().get("name").getAsString());
		} finally {
			Steps.stopOldClient(server);
		}
	}
}
