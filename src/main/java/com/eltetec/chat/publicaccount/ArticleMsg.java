/*
 * Groups the articles of one public account with that account's id and name and a separate
 * essaySize count.
 */
package com.eltetec.chat.publicaccount;

import java.util.List;

public class ArticleMsg {
	private String accountId;
	private String accountName;
	private List<Article> articleList;
	/**
	 * Stored apart from articleList; nothing here makes it match the list's size.
	 */
	private int essaySize;

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public List<Article> getArticleList() {
		return articleList;
	}

	public void setArticleList(List<Article> articleList) {
		this.articleList = articleList;
	}

	public int getEssaySize() {
		return essaySize;
	}

	public void setEssaySize(int essaySize) {
		this.essaySize = essaySize;
	}
}
