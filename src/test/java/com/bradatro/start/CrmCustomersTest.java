/*
 * Drives both clients' customer and contact screens under Robolectric, each test against its own
 * stub server that a finally block stops. The new client's tests also clear StubRoute; the old
 * client's go through Steps.stopOldClient. A test logs a known user in, walks the screens through
 * the Screens helpers, and then reads the server store with records.call. It reads customers as
 * 10001 in acme.company, and personal contacts in personal as 10001 or Carol's 10003. The
 * card-scan test also serves the store over HTTP on port 80 and writes a generated QR-code photo
 * where the scan screen expects it. savedSex gives both clients' card forms the same steps, so
 * their two tests differ only in form class, user and entity types.
 */
package com.bradatro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradatro.andriodddit.ui.EditActivity;
import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.Customer;
import com.bradatro.stubserver.AccountHttp;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.entity.CrmContact;
import com.eltetec.entity.CrmCustomer;
import com.eltetec.functions.crm.crmcontact.CusContactListImActivity;
import com.eltetec.functions.crm.crmpersonalcontact.ContactsListActivity;
import com.eltetec.functions.crm.crmpersonalcontact.PersonalContactAddCardScanActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.ImProgressDialog;
import com.eltetec.widgets.activitys.PersonalContactFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/**
 * Customers with their first contact, entered from each client's customer tile after a real login:
 * two of the user's own and one saved without a name, seen in the list and in the stub server's store; a
 * customer renamed, seen by its new name on its contact; a photographed card's fields on the
 * contact form they fill, and the birthday typed there saved as such; a card scan built anew under
 * the camera opening one card reader; the phone book's picker left with nobody chosen; a personal
 * contact's page.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmCustomersTest {

	/**
	 * Three rounds each add a customer with its first contact; the middle round has an empty
	 * customer name and no contact data, so defaults fill the contact form and only the customer
	 * save is refused.
	 */
	@Test
	public void newClientSavesCustomersWithTheirContacts() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		try {
			Activity main = Steps.newClientMain(app, "13800000001", "alice123");
			Activity customers = Screens.tile(main, "CUSTOMER");
			// the customer tab asks for the base data the forms choose from
			Screens.loadBaseData(R.id.dialog_sure);
			// Each row holds the customer's name, then the contact's name and mobile; the nulls
			// are replaced below.
			for (String[] c : new String[][] { { "Harbour Stationers", "Li Lei", "13911110001" }, { "", null, null },
					{ "Dock Paper Co.", "Han Mei", "13911110002" } }) {
				customers.findViewById(R.id.topbar_menu).performClick();
				Screens.tapInDialog("手动输入添加");
				Activity contact = Screens.next(customers);
				// the form's save button stands right of its title
				assertTrue(contact.findViewById(R.id.syrenia_topview_title).getRight() <= contact.findViewById(R.id.syrenia_topview_btnOk).getLeft());
				// Null contact fields get defaults, so the contact form saves and the round still
				// reaches the customer form.
				Screens.type(contact, "name", c[1] == null ? "Wu Ming" : c[1]);
				Screens.type(contact, "mobilePhone", c[2] == null ? "13911110009" : c[2]);
				Screens.pick(contact, "sex", "女");
				Screens.type(contact, "phone", "021-5550300");
				Screens.type(contact, "title", "Buyer");
				Screens.type(contact, "email", "buyer@harbour.example");
				Screens.type(contact, "remark", "Orders paper each month");
				Screens.save(contact);
				// On the new client the contact is entered first and the customer form opens from
				// it, the reverse of the old client's order further down.
				Activity customer = Screens.next(contact);
				// the form scrolls below its top bar down to its last row
				Screens.seen(Screens.find(customer.getWindow().getDecorView(), "备注"));
				Screens.type(customer, "briefName", c[0]);
				Screens.pick(customer, "level", "重要客户");
				Screens.pick(customer, "status", "意向客户");
				// 行业: the tree's rows in the dialog, and its way up a level
				Screens.pick(customer, "industry", "制造业");
				Screens.seen(Screens.dialog().findViewById(R.id.listView));
				// From the 制造业 branch the tree goes up a level and down through 服务业 to 物流, so the
				// value saved comes from a second branch.
				Screens.tapInDialog(app.getString(R.string.up_level));
				Screens.tapInDialog("服务业");
				Screens.tapInDialog("物流");
				// The text save returns is the toast; it is checked only in the nameless round.
				String toast = Screens.save(customer);
				// A refused save leaves both screens open, so they are finished here and nothing
				// is handed back to the list.
				if (c[0].length() == 0) {
					assertEquals("客户名称不能为空", toast);
					customer.finish();
					contact.finish();
					continue;
				}
				// Results go back innermost first: the customer form to the contact form, then the
				// contact form to the list.
				Screens.giveBack(contact, customer);
				Screens.giveBack(customers, contact);
			}
			String shown = Screens.printed(customers, "Harbour Stationers", "Dock Paper Co.");
			assertTrue(shown, shown.contains("Harbour Stationers"));
			assertTrue(shown, shown.contains("Dock Paper Co."));

			JsonArray stored = server.store.records.call("10001", "acme.company", "crmFindMyCustomer", "{}").getAsJsonArray("messages");
			assertEquals(2, stored.size());
			// The store lists newest first, so index 0 is Dock Paper Co., saved last; the nameless
			// round added nothing, leaving two.
			JsonObject dock = stored.get(0).getAsJsonObject();
			assertEquals("Dock Paper Co.", dock.get("briefName").getAsString());
			assertEquals("Han Mei", dock.getAsJsonArray("contacts").get(0).getAsJsonObject().get("name").getAsString());

			// Harbour Stationers renamed from its details (a first save with the name left empty): its contact goes by the new name
			Screens.tap(customers.getWindow().getDecorView(), "Harbour Stationers");
			Activity detail = Screens.next(customers);
			Screens.seen(detail.findViewById(R.id.im_cus_contact_detail_top));
			assertFalse(detail.findViewById(R.id.customer_address_view).isShown());
			Screens.tap(detail.getWindow().getDecorView(), "详情");
			Activity card = Screens.next(detail);
			assertTrue(card.findViewById(R.id.syrenia_topview_title).getRight() <= card.findViewById(R.id.syrenia_topview_btnOk).getLeft());
			Screens.tap(card.getWindow().getDecorView(), "编辑");
			Activity edit = Screens.next(card);
			Screens.type(edit, "briefName", "");
			// Clearing the name in the edit form gives the same refusal as a new customer without
			// one.
			assertEquals("客户名称不能为空", Screens.save(edit));
			Screens.type(edit, "briefName", "Harbour Paper");
			Screens.save(edit);
			Screens.giveBack(card, edit);
			card.finish();
			detail.finish();
			// The contacts list is a fragment within the customers screen; searching it for Li Lei
			// shows which customer his row names.
			View contacts = Screens.fragment(customers, CusContactListImActivity.class).getView();
			Screens.type(contacts.findViewById(R.id.syrenia_search_box_input), "Li Lei");
			contacts.findViewById(R.id.syrenia_search_box_img).performClick();
			// The rename reaches the contact's row only after a reload, so its text is polled for
			// up to 15 s before the assertion.
			Screens.until(15000, () -> String.valueOf(Screens.row(contacts, "Li Lei")).contains("Harbour Paper"));
			String li = String.valueOf(Screens.row(contacts, "Li Lei"));
			assertTrue(li, li.contains("Harbour Paper"));
			// Li Lei's card: its rows scroll below the title bar, the last, 备注, as tall as the first
			Screens.tap(contacts, "Li Lei 13911110001");
			Activity liLei = Screens.next(customers);
			Screens.tap(liLei.getWindow().getDecorView(), "详情");
			View contactCard = Screens.next(liLei).getWindow().getDecorView();
			Screens.seen(Screens.find(contactCard, "备注"));
			assertEquals(Screens.find(contactCard, "姓名").getHeight(), Screens.find(contactCard, "备注").getHeight());
		} finally {
			StubRoute.clear();
			server.stop();
		}
	}

	@Test
	public void newClientShowsAScannedCardOnItsContactForm() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		// the card-reading cloud the code calls at its fixed address: the hosts file sends it here
		HttpServer outside = HttpServer.create(new InetSocketAddress(80), 0);
		// AccountHttp answers on the port-80 server from the same store the stub server uses; the
		// finally block stops it with no delay.
		new AccountHttp(server.store).bind(outside);
		outside.start();
		try {
			// Carol, of no company, keeps her contacts on the personal main screen's contact tab
			Activity main = Steps.newClientMain(app, "13800000003", "carol123");
			((ViewGroup) main.findViewById(R.id.l2)).getChildAt(0).performClick();
			Steps.run(500);
			Screens.fragment(main, PersonalContactFragment.class).getView().findViewById(R.id.topbar_menu).performClick();
			Screens.tapInDialog("扫描名片");
			Activity scan = Screens.next(main);
			// Opens the camera from the scan screen; the photo intent it starts is taken next to
			// learn where the picture must go.
			Screens.camera(scan, true);
			// the photo shows the card, whose QR code carries its fields
			Intent photo = Screens.takeStarted();
			// A vCard 3.0 with name, mobile, company, title, address and email; its ADR has street
			// 8 Dock Street and city Shanghai, which the reader shows joined as "Shanghai8 Dock
			// Street".
			String card = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Zhou Min\r\nTEL:13911110005\r\nORG:Harbour Paper\r\nTITLE:Buyer\r\n"
					+ "ADR:;;8 Dock Street;Shanghai;;;\r\nEMAIL:zhou@harbour.example\r\nEND:VCARD\r\n";
			// A 400 by 400 module matrix, copied pixel by pixel into an RGB image with set modules
			// black (0) and the rest white (0xffffff).
			BitMatrix qr = new QRCodeWriter().encode(card, BarcodeFormat.QR_CODE, 400, 400);
			BufferedImage image = new BufferedImage(qr.getWidth(), qr.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < qr.getWidth(); x++) {
				for (int y = 0; y < qr.getHeight(); y++) {
					image.setRGB(x, y, qr.get(x, y) ? 0 : 0xffffff);
				}
			}
			// The image is written as JPEG to the photo intent's cardPath before that intent is
			// started, so the reader finds the picture when it opens.
			ImageIO.write(image, "jpg", new File(photo.getStringExtra("cardPath")));
			Activity read = Screens.start(photo);
			Screens.untilShown(read, "Zhou Min");
			// the card's fields and then the form they fill stack and scroll below the title bar
			for (String field : new String[] { "Zhou Min", "13911110005", "Harbour Paper", "Shanghai8 Dock Street", "Buyer", "zhou@harbour.example" }) {
				Screens.seen(Screens.find(read.getWindow().getDecorView(), field));
			}
			read.findViewById(R.id.syrenia_topview_btnOk).performClick();
			Activity save = Screens.next(read);
			Screens.untilShown(save, "所属组：");
			for (String field : new String[] { "固话", "爱好", "地址：", "姓名：Zhou Min", "手机：13911110005", "所属组：", "Buyer" }) {
				Screens.seen(Screens.find(save.getWindow().getDecorView(), field));
			}
			// On both screens, each row in these four containers must be as wide as its container;
			// a container a screen lacks is skipped by the null check, and a failure names its
			// resource.
			for (Activity screen : new Activity[] { read, save }) {
				for (int id : new int[] { R.id.details_list, R.id.company_and_add_layout, R.id.other_layout, R.id.contact_group_layout }) {
					ViewGroup rows = (ViewGroup) screen.findViewById(id);
					for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
						assertEquals(rows.getResources().getResourceEntryName(id), rows.getWidth(), rows.getChildAt(i).getWidth());
					}
				}
			}
			// a birthday typed beside 生日 is saved as the birthday; the card's name stays
			Screens.type(((ViewGroup) Screens.find(save.getWindow().getDecorView(), "生日").getParent()).getChildAt(2), "1990-05-06");
			Screens.save(save);
			// Keeps the last contact with the card's mobile; zhou stays null if none matches, and
			// the next line then fails.
			JsonObject zhou = null;
			for (JsonElement c : server.store.records.call("10003", "personal", "psnGetPersonalContacts", "{}").getAsJsonArray("messages")) {
				zhou = "13911110005".equals(c.getAsJsonObject().get("mobile").getAsString()) ? c.getAsJsonObject() : zhou;
			}
			assertEquals("Zhou Min", zhou.get("name").getAsString());
			// The typed date comes back from the store with a midnight time appended.
			assertEquals("1990-05-06 00:00:00", zhou.get("birthday").getAsString());
		} finally {
			outside.stop(0);
			StubRoute.clear();
			server.stop();
		}
	}

	/**
	 * A scan screen rebuilt from saved state must still open the card reader exactly once when the
	 * photo comes back.
	 */
	@Test
	public void newClientCardScanBuiltAnewUnderTheCameraOpensOneCardReader() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		try {
			Activity main = Steps.newClientMain(app, "13800000003", "carol123");
			((ViewGroup) main.findViewById(R.id.l2)).getChildAt(0).performClick();
			Steps.run(500);
			Screens.fragment(main, PersonalContactFragment.class).getView().findViewById(R.id.topbar_menu).performClick();
			Screens.tapInDialog("扫描名片");
			Activity scan = Screens.next(main);
			// the camera takes its photo while the process is gone; the scan screen is built anew from its saved state
			Activity camera = Screens.start(Screens.askedForResult(scan).intent);
			Bundle state = new Bundle();
			ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(scan, state);
			// A new instance of the same class and intent is set up from the saved bundle, as
			// after a restart, and the camera's result is handed to it instead of the original.
			Activity again = Robolectric.buildActivity(scan.getClass(), scan.getIntent()).setup(state).get();
			Screens.giveBack(again, camera);
			int readers = 0;
			// Drains every activity the rebuilt screen started and counts those naming
			// PersonalContactAddCardScanActivity.
			for (Intent started; (started = shadowOf(again).getNextStartedActivity()) != null;) {
				readers += String.valueOf(started.getComponent()).contains(PersonalContactAddCardScanActivity.class.getName()) ? 1 : 0;
			}
			assertEquals("card readers opened", 1, readers);
		} finally {
			StubRoute.clear();
			server.stop();
		}
	}

	@Test
	public void newClientPhoneBookPickWithNobodyChosenLeavesNoWait() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		try {
			Activity main = Steps.newClientMain(app, "13800000003", "carol123");
			((ViewGroup) main.findViewById(R.id.l2)).getChildAt(0).performClick();
			Steps.run(500);
			Screens.fragment(main, PersonalContactFragment.class).getView().findViewById(R.id.topbar_menu).performClick();
			// The phone-book entry is chosen by its string resource.
			Screens.tapInDialog(app.getString(R.string.cus_add_contact_box));
			Activity picker = Screens.next(main);
			assertEquals(ContactsListActivity.class, picker.getClass());
			// 确定 with nobody ticked hands back an empty choice
			picker.findViewById(R.id.syrenia_topview_btnOk).performClick();
			Screens.giveBack(main, picker);
			// Only the latest dialog is checked: it may be anything but a progress dialog still
			// showing after the empty choice came back.
			Dialog shown = ShadowDialog.getLatestDialog();
			assertFalse("a wait stays up", shown instanceof ImProgressDialog && shown.isShowing());
		} finally {
			StubRoute.clear();
			server.stop();
		}
	}

	/**
	 * Carol's new-client card form, given empty objects of that client's customer and contact
	 * types, must store the sex ticked.
	 */
	@Test
	public void newClientCardContactKeepsTheSexChosen() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		try {
			Steps.newClientMain(app, "13800000003", "carol123");
			assertEquals("Female", savedSex(server, "10003", com.eltetec.utils.namecardrec.PersonalContactAdd.class, new CrmCustomer(), new CrmContact()));
		} finally {
			StubRoute.clear();
			server.stop();
		}
	}

	/**
	 * The same steps on the old client's card form, as Alice, with the old client's Customer and
	 * Contact types.
	 */
	@Test
	public void oldClientCardContactKeepsTheSexChosen() throws Exception {
		StubServer server = Steps.oldClientServer();
		try {
			Steps.oldClientMain("13800000001", "alice123");
			assertEquals("Female", savedSex(server, "10001", com.bradatro.businesscard.PersonalContactAdd.class, new Customer(), new Contact()));
		} finally {
			Steps.stopOldClient(server);
		}
	}

	/** A read card's form saved with a name, a number and 女: the sex the user's stored contact has. */
	private static String savedSex(StubServer server, String user, Class<?> form, Serializable customer, Serializable contact) throws Exception {
		// The form is opened directly, with no scan, carrying the two objects under
		// business_client and business_contact.
		Activity add = Screens.start(new Intent(RuntimeEnvironment.getApplication(), form).putExtra("business_client", customer).putExtra("business_contact", contact));
		Screens.type(add.findViewById(R.id.activity_businessadd_contactname), "Zhang Wei");
		Screens.type(add.findViewById(R.id.activity_businessadd_contactmobile), "13900000011");
		Screens.press(add.findViewById(R.id.activity_businessadd_fmale));
		Screens.press(add.findViewById(R.id.activity_businessadd_save));
		// Reads the sex of the first contact in the user's personal list, where the save has just
		// added Zhang Wei.
		return server.store.records.call(user, "personal", "psnGetPersonalContacts", "{}").getAsJsonArray("messages").get(0).getAsJsonObject().get("sex").getAsString();
	}

	@Test
	public void oldClientShowsAPersonalContactsPage() throws Exception {
		StubServer server = Steps.oldClientServer();
		try {
			// Every optional field is filled here, so an edit that changes only 爱好 shows whether
			// the others are kept.
			server.store.records.call("10001", "personal", "psnAddPersonalContact", "{\"name\":\"Zhang Wei\",\"mobile\":\"13900000011\",\"sex\":\"Male\","
					+ "\"company\":\"Harbour Paper\",\"duty\":\"Buyer\",\"email\":\"zhang@harbour.example\",\"userId\":\"HP-signal-077\",\"favorite\":\"Rock climbing\","
					+ "\"department\":\"Design\",\"qq\":\"88770077\",\"address\":\"7 Pine Road\",\"birthday\":\"1990-05-06 00:00:00\"}");
			ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
			((ViewGroup) main.findViewById(com.bradatro.oa.R.id.tab_title)).getChildAt(ImFragmentActivity.TAB_CONTACT).performClick();
			Steps.run(500);
			Screens.tap(main.getWindow().getDecorView(), main.getString(com.bradatro.oa.R.string.personal_contact));
			Activity contacts = Screens.next(main);
			Screens.until("Zhang Wei in the list", 15000, () -> Screens.row(contacts.getWindow().getDecorView(), "Zhang Wei") != null);
			// the 新建人脉 form: past 更多选项, 管信号 and 爱好 beside their fields
			contacts.findViewById(R.id.syrenia_topview_btnOk).performClick();
			Screens.tapInPopup(main.getString(R.string.cus_add_contact_input));
			EditActivity form = (EditActivity) Screens.next(contacts);
			Screens.tap(form.getWindow().getDecorView(), form.getString(R.string.more_optional));
			for (String[] field : new String[][] { { "userId", "管信号" }, { "favorite", "爱好" } }) {
				// A field's label is the first child of its editor's parent row; its text must
				// match and it must be visible.
				TextView label = (TextView) ((ViewGroup) form.getEditor(field[0]).getParent()).getChildAt(0);
				assertEquals(field[1], label.getText().toString());
				Screens.seen(label);
			}
			form.finish();
			Screens.tap(contacts.getWindow().getDecorView(), "Zhang Wei");
			Activity page = Screens.next(contacts);
			// Waits a second for the page to load before its views' positions are checked.
			Steps.pass(1000);
			// the page scrolls below its title bar down to its buttons
			for (int id : new int[] { R.id.img_1, R.id.img_2, R.id.img_4, R.id.im_cus_contact_detail_top, R.id.im_cus_contact_detail_call }) {
				Screens.seen(page.findViewById(id));
			}
			// its card's rows scroll below the title bar down to 修改联系人
			page.findViewById(R.id.im_cus_contact_detail_top).performClick();
			Activity card = Screens.next(page);
			Screens.seen(Screens.find(card.getWindow().getDecorView(), "修改联系人"));
			// its 修改 form, with only 爱好 changed, keeps the rest stored
			Screens.find(card.getWindow().getDecorView(), "修改联系人").performClick();
			EditActivity edit = (EditActivity) Screens.next(card);
			Screens.tap(edit.getWindow().getDecorView(), edit.getString(R.string.more_optional));
			Screens.type(edit, "favorite", "Bouldering");
			assertEquals("修改联系人成功", Screens.save(edit));
			JsonObject kept = server.store.records.call("10001", "personal", "psnGetPersonalContacts", "{}").getAsJsonArray("messages").get(0).getAsJsonObject();
			// After the edit each stored field must still hold its value and favorite the new one;
			// a failure prints the whole stored contact.
			for (String[] f : new String[][] { { "favorite", "Bouldering" }, { "userId", "HP-signal-077" }, { "department", "Design" }, { "qq", "88770077" },
					{ "address", "7 Pine Road" }, { "birthday", "1990-05-06 00:00:00" } }) {
				assertEquals(kept.toString(), f[1], kept.get(f[0]).getAsString());
			}
			card.finish();
			// two follow-ups and a plan, which the page lists once each is saved
			for (String text : new String[] { "Sent the price list", "Called about the order" }) {
				page.findViewById(R.id.img_1).performClick();
				Activity add = Screens.next(page);
				Screens.today(add.findViewById(R.id.activity_followadd_followtime));
				Screens.type(add.findViewById(R.id.activity_followadd_content), text);
				// Saving a follow-up returns 加载成功; the page numbers them 1. and 2. in the order
				// saved.
				assertEquals("加载成功", Screens.press(add.findViewById(R.id.activity_followadd_savenow)));
				Screens.giveBack(page, add);
			}
			for (String title : new String[] { "Visit with samples", "Bring the contract" }) {
				page.findViewById(R.id.img_2).performClick();
				Activity plan = Screens.next(page);
				Screens.type(plan.findViewById(R.id.create_plan_title), title);
				Screens.today(plan.findViewById(R.id.create_plan_startdate));
				Screens.today(plan.findViewById(R.id.create_plan_starttime));
				// Saving a plan returns 添加客户成功.
				assertEquals("添加客户成功", Screens.press(plan.findViewById(R.id.ok)));
				Screens.giveBack(page, plan);
			}
			String shown = Screens.printed(page, "1. Sent the price list", "2. Called about the order", "Visit with samples");
			// each plan dated the day it was made
			String today = new java.text.SimpleDateFormat("M月d日").format(new java.util.Date());
			for (String text : new String[] { "1. Sent the price list", "2. Called about the order", "Visit with samples", today + "(未完成)" }) {
				assertTrue(shown, shown.contains(text));
			}
			// the head (name, number, call) above them
			assertTrue(page.findViewById(R.id.im_cus_contact_detail_top).getBottom() <= page.findViewById(R.id.listView).getTop());
			// the plan, cancelled from its row, shows so; the other, finished, adds its follow-up
			Screens.tap(page.getWindow().getDecorView(), "[计划");
			Screens.tapInDialog("取消");
			assertTrue(Screens.printed(page, "已取消").contains("已取消"));
			// The second plan's row is found by its full text; finishing it adds it as follow-up
			// 3.
			Screens.tap(page.getWindow().getDecorView(), "[计划：" + today + "] Bring the contract");
			Screens.tapInDialog(page.getString(R.string.finish));
			assertTrue(Screens.printed(page, "3. Bring the contract").contains("3. Bring the contract"));
		} finally {
			Steps.stopOldClient(server);
		}
	}

	@Test
	public void oldClientOffersTheCustomerFormWithoutBaseData() throws Exception {
		StubServer server = Steps.oldClientServer();
		try {
			// Adds Harbour Stationers with Li Lei before login, so the list has a customer whose
			// card can be opened.
			Steps.customer(server, "10001", "Harbour Stationers", "Li Lei");
			ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
			Activity customers = Screens.oldTile(main, "CUSTOMER");
			// the base data left unloaded: 新增 and a card's 修改 still show their fields
			Screens.dialog().findViewById(com.bradatro.oa.R.id.dialogLoadBaseData_buttoncacel).performClick();
			customers.findViewById(com.bradatro.oa.R.id.syrenia_topview_btnOk).performClick();
			EditActivity customer = (EditActivity) Screens.next(customers);
			Screens.seen(customer.getEditor("briefName"));
			customer.finish();
			Screens.tap(customers.getWindow().getDecorView(), "Harbour Stationers");
			Activity detail = Screens.next(customers);
			detail.findViewById(com.bradatro.oa.R.id.im_cus_contact_detail_top).performClick();
			Activity card = Screens.next(detail);
			Screens.tap(card.getWindow().getDecorView(), "修改");
			Screens.seen(((EditActivity) Screens.next(card)).getEditor("briefName"));
		} finally {
			Steps.stopOldClient(server);
		}
	}

	@Test
	public void oldClientSavesCustomersWithTheirContacts() throws Exception {
		StubServer server = Steps.oldClientServer();
		try {
			ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
			Activity customers = Screens.oldTile(main, "CUSTOMER");
			// the customer list offers to load the base data first
			assertEquals("[确定, 取消, 下载基础数据]", ScreenPrinter.texts(Screens.dialog().getWindow().getDecorView()).toString());
			Screens.loadBaseData(com.bradatro.oa.R.id.dialogLoadBaseData_buttonok);
			// optional fields that 修改 shows and must keep
			String[][] optional = { { "englishName", "Kite Works Ltd" }, { "email", "sales@kite.example" }, { "fax", "021-5550778" },
					{ "website", "www.kite.example" }, { "zipCode", "200001" }, { "remark", "Pays on time" } };
			// The same three rounds as the new-client test, but here the customer is saved first
			// and its contact form opens after it.
			for (String[] c : new String[][] { { "Harbour Stationers", "Li Lei" }, { "", null }, { "Dock Paper Co.", "Han Mei" } }) {
				customers.findViewById(com.bradatro.oa.R.id.syrenia_topview_btnOk).performClick();
				Activity customer = Screens.next(customers);
				// its only button, 更多选项, opens the rows that scroll below the top bar down to 收起
				assertTrue(Screens.byId(customer.getWindow().getDecorView(), R.id.syrenia_btn_2).isEmpty());
				Screens.tap(customer.getWindow().getDecorView(), customer.getString(R.string.more_optional));
				Screens.seen(Screens.find(customer.getWindow().getDecorView(), customer.getString(R.string.less_optional)));
				Screens.type(customer, "briefName", c[0]);
				Screens.type(customer, "phone", "021-5550300");
				Screens.pick(customer, "type", "企业客户");
				Screens.pick(customer, "status", "意向客户");
				for (String[] f : optional) {
					Screens.type(customer, f[0], f[1]);
				}
				if (c[0].length() == 0) {
					// The old client's refusal text differs from the new client's; the unsaved
					// form is finished and the round skipped.
					assertEquals("客户名称@@不能为空", Screens.save(customer));
					customer.finish();
					continue;
				}
				Screens.save(customer);
				Activity contact = Screens.next(customer);
				Screens.type(contact, "name", c[1]);
				Screens.type(contact, "mobilePhone", "13911110001");
				Screens.pick(contact, "sex", "男");
				Screens.type(contact, "email", "buyer@harbour.example");
				Screens.type(contact, "remark", "Last row of the old contact form");
				assertEquals("添加客户成功", Screens.save(contact));
				Screens.giveBack(customer, contact);
				Screens.giveBack(customers, customer);
			}
			String shown = Screens.printed(customers, "Harbour Stationers", "Dock Paper Co.");
			assertTrue(shown, shown.contains("Harbour Stationers"));
			assertTrue(shown, shown.contains("Dock Paper Co."));

			// a second contact from the customer's page, seen in its contact list
			Screens.tap(customers.getWindow().getDecorView(), "Harbour Stationers");
			Activity detail = Screens.next(customers);
			// On the customer page img_1 adds a contact and img_2 lists the contacts.
			detail.findViewById(com.bradatro.oa.R.id.img_1).performClick();
			Activity contact = Screens.next(detail);
			Screens.type(contact, "name", "Wang Fang");
			Screens.type(contact, "mobilePhone", "13911110003");
			Screens.pick(contact, "sex", "女");
			assertEquals("添加联系人成功", Screens.save(contact));
			contact.finish();
			detail.findViewById(com.bradatro.oa.R.id.img_2).performClick();
			Activity list = Screens.next(detail);
			shown = Screens.printed(list, "Li Lei", "Wang Fang");
			assertTrue(shown, shown.contains("Li Lei") && shown.contains("Wang Fang"));
			// a contact's card: its rows scroll below the title bar down to 修改联系人
			Screens.tap(list.getWindow().getDecorView(), "Li Lei");
			Activity contactCard = Screens.next(list);
			Screens.seen(Screens.find(contactCard.getWindow().getDecorView(), "修改联系人"));
			Screens.tap(contactCard.getWindow().getDecorView(), "修改联系人");
			Activity contactEdit = Screens.next(contactCard);
			Screens.type(contactEdit, "phone", "021-5550301");
			assertEquals("修改联系人成功", Screens.save(contactEdit));
			contactCard.finish();
			list.finish();
			// the customer edited from its card: the phone it holds goes back with it
			Screens.seen(detail.findViewById(com.bradatro.oa.R.id.im_cus_contact_detail_top));
			detail.findViewById(com.bradatro.oa.R.id.im_cus_contact_detail_top).performClick();
			Activity card = Screens.next(detail);
			// the card's rows scroll below its title bar down to its one button
			Screens.seen(Screens.find(card.getWindow().getDecorView(), "修改"));
			assertTrue(Screens.byId(card.getWindow().getDecorView(), R.id.syrenia_btn_1).isEmpty());
			Screens.tap(card.getWindow().getDecorView(), "修改");
			Activity edit = Screens.next(card);
			Screens.tap(edit.getWindow().getDecorView(), edit.getString(R.string.more_optional));
			Screens.type(edit, "briefName", "Harbour Paper");
			assertEquals("修改客户成功", Screens.save(edit));

			JsonArray stored = server.store.records.call("10001", "acme.company", "crmFindMyCustomer", "{}").getAsJsonArray("messages");
			assertEquals(2, stored.size());
			// Index 1 is Harbour, saved before Dock, as newest come first; after the rename its
			// phone must still be the one typed at creation.
			JsonObject harbour = stored.get(1).getAsJsonObject();
			assertEquals("Harbour Paper", harbour.get("briefName").getAsString());
			assertEquals("021-5550300", harbour.get("phone").getAsString());
			// Two contacts: Li Lei from the first round and Wang Fang added from the page.
			assertEquals(2, harbour.getAsJsonArray("contacts").size());
			JsonObject liLei = harbour.getAsJsonArray("contacts").get(0).getAsJsonObject();
			assertEquals("Li Lei", liLei.get("name").getAsString());
			// Phone and remark are joined with a space, so one assertion checks that the edit
			// changed the phone and kept the remark.
			assertEquals("021-5550301 Last row of the old contact form", liLei.get("phone").getAsString() + " " + liLei.get("remark").getAsString());
			// Each optional field typed at creation must survive the later edit, which changed
			// only the name.
			for (String[] f : optional) {
				assertEquals(f[0], f[1], harbour.get(f[0]).getAsString());
			}
		} finally {
			Steps.stopOldClient(server);
		}
	}
}
