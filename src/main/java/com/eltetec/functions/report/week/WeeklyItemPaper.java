/*
 * Holds one item of a weekly report as a plain Serializable bean: id, week, subject, planned
 * finish date, done flag, item type and creation time, so it can be written with Java
 * serialization.
 */
package com.eltetec.functions.report.week;

import java.io.Serializable;
import java.util.Date;

public class WeeklyItemPaper implements Serializable {
	/**
	 * Boxed, so it can be null, unlike the primitive finish flag, which defaults to false.
	 */
	private Long id;
	private String week;
	private String subject;
	private Date planFinishDate;
	private boolean finish;
	private PersonWeekItemType type;
	private Date createTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Date getPlanFinishDate() {
		return planFinishDate;
	}

	public void setPlanFinishDate(Date planFinishDate) {
		this.planFinishDate = planFinishDate;
	}

	public boolean getFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	public PersonWeekItemType getType() {
		return type;
	}

	public void setType(PersonWeekItemType type) {
		this.type = type;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
