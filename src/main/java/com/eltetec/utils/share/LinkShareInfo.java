/*
 * A Serializable bean, so it can be put into a Bundle or an Intent extra. Every field starts null,
 * and the getters return whatever was set, unchecked. All fields are Strings, which keeps the
 * whole object serializable.
 */
package com.eltetec.utils.share;

import java.io.Serializable;

/**
 * A link to share: title, text, address and its picture.
 */
public class LinkShareInfo implements Serializable {
	private String subject;
	private String content;
	private String url;
	private String imgLocalUrl;
	private String linkIconUrl;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgLocalUrl() {
		return imgLocalUrl;
	}

	public void setImgLocalUrl(String imgLocalUrl) {
		this.imgLocalUrl = imgLocalUrl;
	}

	public String getLinkIconUrl() {
		return linkIconUrl;
	}
}
