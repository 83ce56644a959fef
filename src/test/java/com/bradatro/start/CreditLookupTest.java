/*
 * Exercises the credit lookup with two servers: the stub server for the client's own calls, and a
 * JDK HttpServer on port 80 whose handlers AccountHttp binds to the stub's store. Customers are
 * seeded in the store, then lookUp walks from the customer list through a customer's details to
 * the search screen. That screen either toasts that nothing was found or opens the single matching
 * enterprise, whose sub-screens are checked in turn. Finally the store's query log is read back to
 * confirm the client recorded its lookup.
 */
package com.bradatro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bradatro.stubserver.AccountHttp;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.functions.crm.businessmanagement.BusExceptionListActivity;
import com.eltetec.functions.crm.businessmanagement.BusManageActivity;
import com.eltetec.functions.crm.businessmanagement.BusinessDetailsActivity;
import com.eltetec.functions.crm.businessmanagement.LawsuitDetailActivity;
import com.eltetec.functions.crm.customer.CustomerDetialActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

/**
 * The enterprise credit lookup of the new client, from a customer of the main screen's customer
 * tile: the enterprise's details, its investment (another enterprise), its court judgment and its
 * execution records, and a search that finds nothing. The code calls its fixed
 * http://api.qixin007.com through DefaultHttpClient, which takes no proxy: the hosts file sends it
 * to port 80 of this machine, where the stub server's HTTP handler listens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class CreditLookupTest {

	private StubServer server;
	private HttpServer outside;

	@After
	public void stop() throws Exception {
		// The test may fail before the outside server is created, so it is stopped only when set.
		if (outside != null) {
			outside.stop(0);
		}
		StubRoute.clear();
		server.stop();
	}

	@Test
	public void aCustomersEnterpriseShowsItsInvestmentJudgmentAndExecutions() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		// A backlog of 0 lets the system choose its default.
		outside = HttpServer.create(new InetSocketAddress(80), 0);
		new AccountHttp(server.store).bind(outside);
		outside.start();
		// Alice's customers, as the customer form adds them
		for (String name : new String[]{"Zenith Foods", "Acme Trading Co."}) {
			assertTrue(server.store.records.call("10001", "acme.company", "crmAddCustomer",
					"{\"name\":\"" + name + "\",\"briefName\":\"" + name.split(" ")[0] + "\"}").get("success").getAsBoolean());
		}
		Activity main = Steps.newClientMain(app, "13800000001", "alice123");
		Activity customers = Screens.tile(main, "客户管理");
		// The list shows brief names, so the row is found by Acme.
		assertTrue(Screens.until(10000, () -> Screens.row(customers.getWindow().getDecorView(), "Acme") != null));

		// no enterprise of that name is registered
		Activity none = lookUp(customers, "Zenith");
		assertTrue(Screens.until(10000, () -> "没有找到该企业".equals(Steps.toast())));
		// A null from Screens.next(500) means no new screen started within 500 ms.
		assertEquals(null, Screens.next(500));
		assertFalse(none.isFinishing());

		// the one enterprise of that name opens at once
		Activity acme = Screens.next(lookUp(customers, "Acme"));
		assertEquals(BusinessDetailsActivity.class, acme.getClass());
		assertTrue(Screens.until(10000, () -> Screens.find(acme.getWindow().getDecorView(), "Wang Gang") != null));
		// its details stack below the title bar, which scrolls down to the lookups at their end
		assertTrue(Screens.until(10000, () -> Screens.find(acme.getWindow().getDecorView(), "info@acme.example") != null));
		for (String shown : new String[] { "Limited company", "Wholesale of office supplies", "Pudong Branch", "Zhou Min", "Zhao Lei",
				"info@acme.example", "对外投资", "失信信息", "法院判决信息" }) {
			Screens.seen(Screens.find(acme.getWindow().getDecorView(), shown));
		}
		Screens.tap(acme.getWindow().getDecorView(), "变更信息(1)");
		Activity changes = Screens.next(acme);
		for (String shown : new String[] { "1. 2014-07-01   Registered capital", "2,000,000", "5,000,000" }) {
			Screens.seen(Screens.find(changes.getWindow().getDecorView(), shown));
		}
		// the rows of each block stack, each as wide as its block
		List<Integer> blocks = Arrays.asList(R.id.per_comp_content_base, R.id.per_comp_content_branches, R.id.per_comp_content_employees,
				R.id.per_comp_content_partners, R.id.per_comp_content_contact_info, R.id.per_comp_content_changerecords, R.id.per_comp_content_ll);
		for (Activity screen : new Activity[] { acme, changes }) {
			for (View v : Screens.all(screen.getWindow().getDecorView())) {
				// The condition also filters: for a view whose id is not in blocks the loop runs
				// zero times, so only the listed blocks have each child compared with their own
				// width, and the entry name labels a failure.
				for (int i = 0; blocks.contains(v.getId()) && i < ((ViewGroup) v).getChildCount(); i++) {
					assertEquals(v.getResources().getResourceEntryName(v.getId()), v.getWidth(), ((ViewGroup) v).getChildAt(i).getWidth());
				}
			}
		}

		// the data source's site opens in the browser
		Screens.tap(acme.getWindow().getDecorView(), "数据来源网站");
		// takeStarted yields the intent the tap started, which must be a view action.
		Intent site = Screens.takeStarted();
		assertEquals(Intent.ACTION_VIEW, site.getAction());

		Screens.tap(acme.getWindow().getDecorView(), "对外投资");
		Activity invest = Screens.next(acme);
		// the single investment opens its enterprise's details
		Activity logistics = invest instanceof BusinessDetailsActivity ? invest : Screens.next(invest);
		assertEquals(BusinessDetailsActivity.class, logistics.getClass());
		assertTrue(Screens.until(10000, () -> Screens.find(logistics.getWindow().getDecorView(), "Li Na") != null));

		Screens.tap(acme.getWindow().getDecorView(), "法院判决信息");
		Activity lawsuits = Screens.next(acme);
		// The same rule holds for judgments: a list is stepped through, while a detail screen is
		// used directly.
		Activity judgment = lawsuits instanceof LawsuitDetailActivity ? lawsuits : Screens.next(lawsuits);
		assertEquals(LawsuitDetailActivity.class, judgment.getClass());
		assertTrue(Screens.until(10000, () -> Screens.find(judgment.getWindow().getDecorView(), "Sales contract dispute") != null));

		Screens.tap(acme.getWindow().getDecorView(), "失信信息");
		Activity executions = Screens.next(acme);
		assertEquals(BusExceptionListActivity.class, executions.getClass());
		assertTrue(Screens.until(10000, () -> Screens.row(executions.getWindow().getDecorView(), "2017-08-21") != null));
		assertNotNull(Screens.row(executions.getWindow().getDecorView(), "2016-03-02"));

		// the lookups the client logged with the server
		StringBuilder logged = new StringBuilder();
		// Each logged keyWord is joined with ';', so the failure message lists all of them.
		for (JsonElement q : server.store.records.call("10001", "personal", "findBuInfoQuery", "{}").getAsJsonArray("messages")) {
			logged.append(q.getAsJsonObject().get("keyWord").getAsString()).append(';');
		}
		// The logged keyword is the customer's full name followed by -c.
		assertTrue(logged.toString(), logged.toString().contains("Acme Trading Co.-c"));
	}

	/** The customer's details (the list shows the brief name), then their business lookup: the search screen it opens. */
	private static Activity lookUp(Activity customers, String briefName) throws Exception {
		Screens.tap(customers.getWindow().getDecorView(), briefName);
		Activity customer = Screens.next(customers);
		assertEquals(CustomerDetialActivity.class, customer.getClass());
		// img_4 on the customer details opens the business search.
		customer.findViewById(R.id.img_4).performClick();
		Activity search = Screens.next(customer);
		assertEquals(BusManageActivity.class, search.getClass());
		Screens.seen(search.findViewById(R.id.syrenia_search_box_img));
		return search;
	}
}
