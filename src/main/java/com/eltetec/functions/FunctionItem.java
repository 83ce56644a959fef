/*
 * Plain bean for one launchable tile. It has only getters and setters, so callers decide which of
 * activity, url or webAppId applies; the class itself does not implement Serializable, and only
 * its webAppId field uses that type.
 */
package com.eltetec.functions;

import java.io.Serializable;

/**
 * One function tile: a built-in screen by activity or url, or a web app by its id and launch options.
 */
public class FunctionItem {
	private String id;
	private String name;
	private String icon;
	private String activity;
	private String url;
	/**
	 * params is kept as one raw string, and nothing in this class parses or validates it.
	 */
	private String params;
	/**
	 * Typed as Serializable rather than as a fixed type, so any serializable id fits; a reader
	 * must cast the value to whatever type was stored.
	 */
	private Serializable webAppId;
	/**
	 * These are primitive flags, so devApp, hide and interEntApp all read false until they are
	 * set.
	 */
	private boolean devApp;
	private boolean hide;
	private boolean interEntApp;
	/**
	 * The two interEnt account strings are independent fields; setInterEntApp neither sets nor
	 * clears them.
	 */
	private String interEntAccountId;
	private String interEntAccountDomain;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public Serializable getWebAppId() {
		return webAppId;
	}

	public void setWebAppId(Serializable webAppId) {
		this.webAppId = webAppId;
	}

	public boolean isDevApp() {
		return devApp;
	}

	public void setDevApp(boolean devApp) {
		this.devApp = devApp;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public boolean isInterEntApp() {
		return interEntApp;
	}

	public void setInterEntApp(boolean interEntApp) {
		this.interEntApp = interEntApp;
	}

	public String getInterEntAccountId() {
		return interEntAccountId;
	}

	public void setInterEntAccountId(String interEntAccountId) {
		this.interEntAccountId = interEntAccountId;
	}

	public String getInterEntAccountDomain() {
		return interEntAccountDomain;
	}

	public void setInterEntAccountDomain(String interEntAccountDomain) {
		this.interEntAccountDomain = interEntAccountDomain;
	}
}
