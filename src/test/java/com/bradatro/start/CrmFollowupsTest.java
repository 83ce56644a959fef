/*
 * Checks follow-up entry on a customer's contacts in both app clients under Robolectric.
 * Customers, contacts, reminders and plans are seeded straight into the stub server's store with
 * records.call, and the client is logged in and walked to the customer's page. The follow-ups
 * entered there are then read back from the screen and from the store. Three private helpers serve
 * the follow-up form checks: contentWidth lays the form out at a fixed size, hints reads what its
 * four fields show, and laidOut finds a view by its exact text.
 */
package com.bradatro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.entity.CrmContact;
import com.eltetec.functions.crm.customer.CustomerActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Follow-ups on a customer's contact, entered from the customer's page in each client, and in the
 * old client a follow-up plan on the customer finished there: seen on the customer's page and in
 * the stub server's store; in the new client a reminder on a customer's second contact followed up.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmFollowupsTest {

	@Test
	public void newClientAddsFollowupsOnACustomer() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		try {
			// The seeded customer's id keys every later store call. The address is set in a second
			// call so that the page has an address row to show.
			String id = Steps.customer(server, "10001", "Harbour Stationers", "Li Lei").get("id").getAsString();
			server.store.records.call("10001", "acme.company", "crmUpdateCustomer", "{\"id\":\"" + id + "\",\"address\":\"1 Harbour Road\"}");
			Activity main = Steps.newClientMain(app, "13800000001", "alice123");
			Activity customers = Screens.tile(main, "CUSTOMER");
			Screens.loadBaseData(R.id.dialog_sure);
			View list = Screens.fragment(customers, CustomerActivity.class).getView();
			Screens.tap(list, "Harbour Stationers");
			Activity detail = Screens.next(customers);
			// Each row holds follow-up content and a way of contact. The middle row has empty
			// content to hit the refusal; the third, by 电话, is the last one saved.
			for (String[] f : new String[][] { { "Showed the new catalogue", "拜访" }, { "", "电话" }, { "Sent the price list", "电话" } }) {
				detail.findViewById(R.id.img_3).performClick();
				Activity add = Screens.next(detail);
				// A width above zero shows that the content field takes up space once the form is
				// laid out at a device size.
				assertTrue(contentWidth(add) > 0);
				// All four fields are still blank here, so the hints come back in field order.
				assertEquals("[跟进时间, 跟进方式, 跟进内容, 客户反馈]", hints(add).toString());
				Screens.today(add.findViewById(R.id.activity_followadd_followtime));
				add.findViewById(R.id.activity_followadd_type).performClick();
				Screens.tapInDialog(f[1]);
				Screens.type(add.findViewById(R.id.activity_followadd_content), f[0]);
				String toast = Screens.save(add);
				if (f[0].length() == 0) {
					assertEquals("跟进内容不能为空", toast);
					add.finish();
					continue;
				}
				assertEquals("加载成功", toast);
				Screens.giveBack(detail, add);
			}
			// back to the list and into the customer again
			detail.finish();
			Screens.tap(list, "Harbour Stationers");
			detail = Screens.next(customers);
			// The list is newest first: Sent the price list, saved last, is number 1.
			String shown = Screens.printed(detail, "1. Sent the price list", "2. Showed the new catalogue");
			assertTrue(shown, shown.contains("1. Sent the price list"));
			assertTrue(shown, shown.contains("2. Showed the new catalogue"));
			// the page scrolls below its title bar to its follow-ups and its buttons; the address and phone stack
			for (String text : new String[] { "地址：1 Harbour Road", "电话：021-5550300", "1. Sent the price list", "2. Showed the new catalogue", "添加跟进" }) {
				Screens.seen(laidOut(detail, text));
			}
			Screens.seen(detail.findViewById(R.id.img_3));
			View address = laidOut(detail, "地址：1 Harbour Road");
			// The address row is as wide as its parent, so address and phone stack rather than sit
			// side by side.
			assertEquals(((View) address.getParent()).getWidth(), address.getWidth());

			JsonArray stored = server.store.records.call("10001", "acme.company", "crmFindMyCustomerFollowup",
					"{\"customerId\":\"" + id + "\"}").getAsJsonArray("messages");
			// Only two are stored because the empty follow-up never reached the store. Index 0,
			// the newest, was made by 电话 and names Li Lei, the customer's only contact, although
			// the form was never given a contact.
			assertEquals(2, stored.size());
			assertEquals("Li Lei", stored.get(0).getAsJsonObject().get("contactName").getAsString());
			assertEquals("电话", stored.get(0).getAsJsonObject().get("contactMethodName").getAsString());
		} finally {
			StubRoute.clear();
			server.stop();
		}
	}

	@Test
	public void newClientFollowsUpAReminderOnACustomersSecondContact() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		try {
			String id = Steps.customer(server, "10001", "Harbour Stationers", "Li Lei").get("id").getAsString();
			// crmAddContact returns the new contact in messages. Its id becomes the reminder's
			// sourceId, and the customer's id becomes its sourceExtendId.
			String contact = server.store.records.call("10001", "acme.company", "crmAddContact", "{\"customerId\":\"" + id
					+ "\",\"name\":\"Han Mei\",\"mobilePhone\":\"13911110002\",\"sex\":\"Female\"}").getAsJsonObject("messages").get("id").getAsString();
			// a reminder on Han Mei, as her page's 提醒 makes it and the 备忘 list (findReminds) gets it
			server.store.records.call("10001", "personal", "addReminds", "{\"type\":\"TEXT\",\"content\":\"Call Han Mei back\",\"remind\":true,"
					+ "\"remindTime\":\"2030-05-06 10:00:00\",\"source\":\"customerContact\",\"sourceId\":\"" + contact + "\",\"sourceExtendId\":\"" + id + "\"}");
			Activity main = Steps.newClientMain(app, "13800000001", "alice123");
			// the customer tile keeps the customer's two contacts on the phone
			Screens.tile(main, "CUSTOMER");
			Screens.loadBaseData(R.id.dialog_sure);
			// The test waits up to 10000 ms until the phone's own store holds both contacts, Li
			// Lei and Han Mei, before the reminder is followed up.
			Screens.until("the contacts kept", 10000, () -> app.getEntityManager().query(CrmContact.class, null, null, null).size() == 2);
			Activity memos = Screens.tile(main, "随时记");
			memos.findViewById(R.id.syrenia_topview_btnOk).performClick();
			Activity reminders = Screens.next(memos);
			Screens.untilShown(reminders, "Call Han Mei back");
			Screens.tap(reminders.getWindow().getDecorView(), "Call Han Mei back");
			// Finishing the reminder opens the follow-up form, whose contact line must read Han
			// Mei, the second contact, not the customer's first.
			Screens.tapInDialog(app.getString(R.string.finish));
			Activity add = Screens.next(reminders);
			assertEquals("Han Mei", ((TextView) add.findViewById(R.id.activity_followadd_followcontact)).getText().toString());
		} finally {
			StubRoute.clear();
			server.stop();
		}
	}

	@Test
	public void oldClientAddsFollowupsAndFinishesAPlanOnACustomer() throws Exception {
		StubServer server = Steps.oldClientServer();
		try {
			JsonObject customer = Steps.customer(server, "10001", "Harbour Stationers", "Li Lei");
			String id = customer.get("id").getAsString();
			// a plan on the customer's contact, as CreateFollowupPlanActivity sends it from the contact's page
			String contact = customer.getAsJsonArray("contacts").get(0).getAsJsonObject().get("id").getAsString();
			// The plan is seeded with a year-month-day planDate, and the page is expected to write
			// its day as month月day日 without leading zeros.
			server.store.records.call("10001", "acme.company", "addFollowupPlanItem", "{\"contactId\":\"" + contact
					+ "\",\"planDate\":\"2030-05-06\",\"subject\":\"Visit with samples\",\"startTime\":\"10:30\",\"timeSpan\":\"60\"}");
			ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
			Activity customers = Screens.oldTile(main, "CUSTOMER");
			Screens.loadBaseData(com.bradatro.oa.R.id.dialogLoadBaseData_buttonok);
			Screens.tap(customers.getWindow().getDecorView(), "Harbour Stationers");
			Activity detail = Screens.next(customers);
			assertTrue(Screens.untilText(detail, "[计划：5月6日] Visit with samples"));
			// with no address the page shows the day the customer was entered
			String entered = customer.get("createDate").getAsString().substring(0, 10);
			assertTrue(Screens.untilText(detail, "创建时间:" + new java.text.SimpleDateFormat("yyyy年M月d日")
					.format(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(entered))));

			// a follow-up, first without its date
			detail.findViewById(R.id.img_3).performClick();
			Activity add = Screens.next(detail);
			assertTrue(contentWidth(add) > 0);
			assertEquals("[跟进时间, 跟进方式, 跟进内容, 客户反馈]", hints(add).toString());
			// Saving before a date is chosen gets the empty-date toast, and the form stays open
			// for the rest of the entry.
			assertEquals("跟进时间不能为空", Screens.press(add.findViewById(R.id.activity_followadd_savenow)));
			Screens.today(add.findViewById(R.id.activity_followadd_followtime));
			add.findViewById(R.id.activity_followadd_type).performClick();
			Screens.tapInDialog("拜访");
			Screens.type(add.findViewById(R.id.activity_followadd_content), "Showed the new catalogue");
			assertEquals("加载成功", Screens.press(add.findViewById(R.id.activity_followadd_savenow)));
			Screens.giveBack(detail, add);

			// the plan, finished with its follow-up
			Screens.tap(detail.getWindow().getDecorView(), "[计划：5月6日] Visit with samples");
			// 完成 on the plan opens a follow-up form for it, where only the way of contact is
			// chosen before saving.
			Screens.tapInDialog("完成");
			Activity finish = Screens.next(detail);
			assertTrue(contentWidth(finish) > 0);
			finish.findViewById(R.id.activity_followadd_type).performClick();
			Screens.tapInDialog("电话");
			assertEquals("操作成功", Screens.press(finish.findViewById(R.id.activity_followadd_savenow)));
			Screens.giveBack(detail, finish);
			// The plan shows as 已完成, and its follow-up, the newest, is numbered 1, above the
			// catalogue visit.
			String shown = Screens.printed(detail, "已完成", "1. Visit with samples", "2. Showed the new catalogue");
			assertTrue(shown, shown.contains("已完成"));
			assertTrue(shown, shown.contains("1. Visit with samples"));
			assertTrue(shown, shown.contains("2. Showed the new catalogue"));
			// the page scrolls below its title bar: its list shows every row, and its buttons follow
			for (String text : new String[] { "1. Visit with samples", "2. Showed the new catalogue", "添加跟进" }) {
				Screens.seen(laidOut(detail, text));
			}
			Screens.seen(detail.findViewById(R.id.img_3));

			JsonArray stored = server.store.records.call("10001", "acme.company", "crmFindMyCustomerFollowup",
					"{\"customerId\":\"" + id + "\"}").getAsJsonArray("messages");
			// There are two follow-ups: the one typed earlier and the one made by finishing the
			// plan. The plan's state in the store must then be FINISHED.
			assertEquals(2, stored.size());
			JsonArray plans = server.store.records.call("10001", "acme.company", "findCustomerFollowupPlanItems",
					"{\"customerId\":\"" + id + "\"}").getAsJsonArray("messages");
			assertEquals("FINISHED", plans.get(0).getAsJsonObject().get("state").getAsString());
		} finally {
			Steps.stopOldClient(server);
		}
	}

	/** The width of the form's content field, the form laid out as the device's window does. */
	private static int contentWidth(Activity form) {
		View decor = form.getWindow().getDecorView();
		// Exactly 480 by 1600 pixels are forced on the decor, and it is then laid out in that box.
		// The field's width read afterwards is therefore a real layout result, not the zero of a
		// view that was never measured.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 1600);
		return form.findViewById(R.id.activity_followadd_content).getWidth();
	}

	/** The text as the screen lays it out (a list's rows as the list shows them). */
	private static View laidOut(Activity screen, String text) {
		// The first TextView whose whole text equals the given text is returned; partial matches
		// do not count.
		for (View v : Screens.all(screen.getWindow().getDecorView())) {
			if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
				return v;
			}
		}
		// When nothing matches, the test fails with the text and the screen's class name.
		throw new AssertionError("no " + text + " laid out on " + screen.getClass().getSimpleName());
	}

	/** What the form's date, type, content and feedback fields show: their hints while they are blank. */
	private static List<String> hints(Activity form) {
		List<String> shown = new ArrayList<String>();
		for (int id : new int[] { R.id.activity_followadd_followtime, R.id.activity_followadd_type, R.id.activity_followadd_content,
				R.id.activity_followadd_fedback }) {
			TextView field = (TextView) form.findViewById(id);
			// For an empty field String.valueOf turns a missing hint into the text "null" instead
			// of throwing.
			shown.add(String.valueOf(field.length() == 0 ? field.getHint() : field.getText()));
		}
		return shown;
	}
}
