/*
 * Stand-in for the client's servers: the inter-enterprise accounts, the accounts other companies
 * opened to a company, as Command 100 gives them and as the calls bound to them (extension 7)
 * reach the other company's records.
 */
package com.bradatro.stubserver;

import com.google.gson.JsonObject;
import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.ext.InterEntAccountFunctionInfo;
import com.syrenia.im.protocol.v2.ext.InterEntAccountInfo;
import com.syrenia.im.protocol.v2.ext.WebAppInfo;
import com.syrenia.im.protocol.v2.packets.ext.v4.InterEntSessionBindExtension;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v3.Notification;

import java.util.ArrayList;
import java.util.List;

public class InterEnt {

	private final Store store;

	public InterEnt(Store store) {
		this.store = store;
	}

	/**
	 * The answer to Command 100, each part a count and its entries back to back: the web apps of
	 * the user's company and of the accounts opened to it (attributes 1, 2), those accounts with
	 * their functions (3, 4), and the functions of them this user may use (5, 6).
	 */
	public void webAppParts(Store.User user, Command reply) throws ProtocolException {
		Store.Company own = store.companyOf(user);
		List<Store.InterEntAccount> opened = own == null ? new ArrayList<Store.InterEntAccount>() : own.interEntAccounts;
		List<String> domains = new ArrayList<String>();
		if (own != null) {
			domains.add(own.domain);
		}
		PacketBuffer accounts = new PacketBuffer();
		PacketBuffer permissions = new PacketBuffer();
		int permitted = 0;
		for (Store.InterEntAccount a : opened) {
			Store.Company other = store.companies.get(a.company);
			domains.add(other.domain);
			InterEntAccountFunctionInfo[] functions = new InterEntAccountFunctionInfo[a.functions.size()];
			for (int i = 0; i < functions.length; i++) {
				Store.InterEntFunction f = a.functions.get(i);
				functions[i] = new InterEntAccountFunctionInfo();
				functions[i].setAppId(f.appId);
				functions[i].setFunctionId(f.functionId);
				if (f.users.contains(user.id)) {
					// app, instance, function, account: as UpdateInterEntPermission reads them
					permissions.writeString(f.appId);
					permissions.writeString(other.domain);
					permissions.writeString(f.functionId);
					permissions.writeString(other.id);
					permitted++;
				}
			}
			InterEntAccountInfo info = new InterEntAccountInfo();
			info.setAccountId(other.id);
			info.setAccountDomain(other.domain);
			info.setAccountName(other.name);
			info.setFunctions(functions);
			info.encode(accounts);
		}
		PacketBuffer apps = new PacketBuffer();
		int count = 0;
		for (WebAppInfo app : store.webApps) {
			if (domains.contains(app.getInstanceId())) {
				app.encode(apps);
				count++;
			}
		}
		reply.setShortAttribute(1, count);
		reply.setByteArrayAttribute(2, apps.toByteArray());
		reply.setShortAttribute(3, opened.size());
		reply.setByteArrayAttribute(4, accounts.toByteArray());
		reply.setShortAttribute(5, permitted);
		reply.setByteArrayAttribute(6, permissions.toByteArray());
	}

	/** Gives each user who has the app his web apps anew (105, as Command 100 gives them) once a version of it is published. */
	public void published(WebAppInfo app) throws ProtocolException {
		for (Store.User u : store.users.values()) {
			Command parts = new Command();
			webAppParts(u, parts);
			PacketBuffer apps = new PacketBuffer(parts.getByteArrayAttribute(2));
			for (int i = 0; i < parts.getShortAttribute(1); i++) {
				WebAppInfo has = new WebAppInfo();
				has.decode(apps);
				if (has.getId().equals(app.getId()) && has.getInstanceId().equals(app.getInstanceId())) {
					Notification n = store.im.notification(u.id, 105);
					n.setShortAttribute(1, parts.getShortAttribute(1));
					n.setByteArrayAttribute(2, parts.getByteArrayAttribute(2));
					store.im.push(u.id, n);
				}
			}
		}
	}

	/**
	 * Runs a Command 255 call. One bound to an account (extension 7), or naming another company's
	 * domain, reaches that company's records only through an account it opened to the caller's
	 * company.
	 */
	public JsonObject call(Store.User user, Command cmd) {
		String component = cmd.getTo().getComponentId();
		Store.Company own = store.companyOf(user);
		Store.Company named = store.companyByDomain(component);
		InterEntSessionBindExtension bind = (InterEntSessionBindExtension) cmd.getExtensions().getExtension(InterEntSessionBindExtension.ID);
		if (bind != null || (named != null && named != own)) {
			Store.Company other = bind == null ? null : openedTo(own, bind.getRequestedAccountId());
			if (other == null || (named != null && named != other)) {
				JsonObject error = new JsonObject();
				error.addProperty("success", false);
				error.addProperty("errors", "no inter-enterprise account for " + component);
				return error;
			}
		}
		return store.records.call(user.id, component, cmd.getStringAttribute(1), cmd.getStringAttribute(2));
	}

	/** The company of the account id when it opened that account to the given one, else null. */
	private Store.Company openedTo(Store.Company own, String accountId) {
		if (own != null) {
			for (Store.InterEntAccount a : own.interEntAccounts) {
				if (a.company.equals(accountId)) {
					return store.companies.get(a.company);
				}
			}
		}
		return null;
	}
}
