/*
 * Logs in users of two companies over the new client's transport. It asks for 10001's linked
 * accounts with command 100 and decodes the reply's attributes. It then calls the linked domain's
 * component with command 255, first unbound and then bound to the account id through extension 7.
 * The other company's user then finds, through its own component, the order the bound call added.
 */
package com.bradatro.stubserver;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.ext.InterEntAccountInfo;
import com.syrenia.im.protocol.v2.packets.ext.v4.InterEntSessionBindExtension;
import com.syrenia.im.protocol.v2.packets.v3.Command;

import org.junit.Test;

/**
 * The inter-enterprise account Beta opened to Acme, through the new client's transport and
 * commands: Command 100 as WebAppInfoDownloadPerpetualJobExecutor sends and reads it, and a call
 * bound to the account as InterCommandCall sends it.
 */
public class InterEntTest extends ImServerTestBase {

	@Test
	public void linkedAccountIsGivenAndItsCallsReachTheOtherCompany() throws Exception {
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		Command apps = NewClient.command("10001", "accounts", 100);
		Command got = alice.ask(apps);
		// Attributes 1, 3 and 5 each hold 1 here; 4 is an encoded InterEntAccountInfo, and 6 is a
		// buffer of two strings read in order.
		assertEquals(1, got.getShortAttribute(1).intValue());
		assertEquals(1, got.getShortAttribute(3).intValue());
		InterEntAccountInfo account = new InterEntAccountInfo();
		account.decode(new PacketBuffer(got.getByteArrayAttribute(4)));
		assertEquals("beta.company", account.getAccountDomain());
		assertEquals("supplierOrders", account.getFunctions()[0].getFunctionId());
		assertEquals(1, got.getShortAttribute(5).intValue());
		PacketBuffer permission = new PacketBuffer(got.getByteArrayAttribute(6));
		assertEquals("orders", permission.getString());
		assertEquals("beta.company", permission.getString());

		// unbound, Beta's component is not Acme's to call
		assertEquals(Command.TYPE_ERROR, alice.ask(call(account.getAccountDomain(), "addSupplierOrder", null)).getCommandType());
		Command bound = alice.ask(call(account.getAccountDomain(), "addSupplierOrder", account.getAccountId()));
		assertEquals(Command.TYPE_RESULT, bound.getCommandType());

		NewClient fang = new NewClient(server, open, "13700000001", "fang123");
		Command found = fang.ask(call("beta.company", "findSupplierOrders", null));
		// The result's string attribute 1 holds JSON whose messages array lists the orders.
		JsonArray orders = JsonParser.parseString(found.getStringAttribute(1)).getAsJsonObject().getAsJsonArray("messages");
		assertEquals(1, orders.size());
		assertEquals("paper", orders.get(0).getAsJsonObject().get("item").getAsString());
	}

	/**
	 * Method goes in attribute 1 and a fixed body with item paper in attribute 2; the bind
	 * extension is added only when boundTo is non-null.
	 */
	private static Command call(String component, String method, String boundTo) {
		Command cmd = NewClient.command("", component, 255);
		cmd.setStringAttribute(1, method);
		cmd.setStringAttribute(2, "{\"item\":\"paper\"}");
		if (boundTo != null) {
			InterEntSessionBindExtension ext = new InterEntSessionBindExtension();
			ext.setRequestedAccountId(boundTo);
			cmd.getExtensions().addExtension(7, ext);
		}
		return cmd;
	}
}
