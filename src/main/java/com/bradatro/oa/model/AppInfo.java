/*
 * A Serializable bean for a grid tile: id, display name, icon, url and activity, all held as
 * strings with plain accessors. Being Serializable, a tile can be passed whole in an Intent or
 * Bundle.
 */
package com.bradatro.oa.model;

import java.io.Serializable;

/**
 * One function tile of the main grid: the activity it opens, or the web url.
 */
public class AppInfo implements Serializable {
	private String id;
	private String name;
	private String icon;
	private String url;
	/**
	 * Held as a plain String; nothing here checks that it names a real activity.
	 */
	private String activity;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}
}
