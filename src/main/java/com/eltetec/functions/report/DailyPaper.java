/*
 * Serializable bean for one daily paper: a boxed Long id that is null until set, content text, and
 * a creation Date stored by reference rather than copied.
 */
package com.eltetec.functions.report;

import java.io.Serializable;
import java.util.Date;

public class DailyPaper implements Serializable {
	private Long id;
	private String content;
	private Date createTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
