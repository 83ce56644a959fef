/*
 * Serializable bean describing a link preview: its title, description, target url, icon url and
 * local icon path. All members are plain getters and setters that accept null and perform no
 * checks.
 */
package com.eltetec.entity;

import java.io.Serializable;

/**
 * The link a link message carries.
 */
public class GxLinkMsg implements Serializable {
	private String linkTitle;
	private String linkDescription;
	private String linkUrl;
	/**
	 * linkIconUrl and linkIconLocalPath are separate fields; setting one does not fill in or clear
	 * the other.
	 */
	private String linkIconUrl;
	private String linkIconLocalPath;

	public String getLinkTitle() {
		return linkTitle;
	}

	public void setLinkTitle(String linkTitle) {
		this.linkTitle = linkTitle;
	}

	public String getLinkDescription() {
		return linkDescription;
	}

	public void setLinkDescription(String linkDescription) {
		this.linkDescription = linkDescription;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getLinkIconUrl() {
		return linkIconUrl;
	}

	public void setLinkIconUrl(String linkIconUrl) {
		this.linkIconUrl = linkIconUrl;
	}

	public String getLinkIconLocalPath() {
		return linkIconLocalPath;
	}

	public void setLinkIconLocalPath(String linkIconLocalPath) {
		this.linkIconLocalPath = linkIconLocalPath;
	}
}
