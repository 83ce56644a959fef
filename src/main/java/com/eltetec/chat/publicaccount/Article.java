/*
 * Serializable article entry of a public-account message: id, title, digest, link, two thumbnail
 * URLs and a local image path, all plain strings with no validation.
 */
package com.eltetec.chat.publicaccount;

import java.io.Serializable;

public class Article implements Serializable {
	/**
	 * articleId is written through setArticleId, but no getter in this class reads it.
	 */
	private String articleId;
	private String articleTitle;
	private String articleDigest;
	private String articleURL;
	/**
	 * The thumb URL, the full thumb URL and the local image path sit side by side; none is derived
	 * from another here, so each must be set on its own.
	 */
	private String articleThumbUrl;
	private String articleThumbFullUrl;
	private String articleLocalImgPath;

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public String getArticleDigest() {
		return articleDigest;
	}

	public void setArticleDigest(String articleDigest) {
		this.articleDigest = articleDigest;
	}

	public String getArticleURL() {
		return articleURL;
	}

	public void setArticleURL(String articleURL) {
		this.articleURL = articleURL;
	}

	public String getArticleThumbUrl() {
		return articleThumbUrl;
	}

	public void setArticleThumbUrl(String articleThumbUrl) {
		this.articleThumbUrl = articleThumbUrl;
	}

	public String getArticleThumbFullUrl() {
		return articleThumbFullUrl;
	}

	public void setArticleThumbFullUrl(String articleThumbFullUrl) {
		this.articleThumbFullUrl = articleThumbFullUrl;
	}

	public String getArticleLocalImgPath() {
		return articleLocalImgPath;
	}

	public void setArticleLocalImgPath(String articleLocalImgPath) {
		this.articleLocalImgPath = articleLocalImgPath;
	}
}
