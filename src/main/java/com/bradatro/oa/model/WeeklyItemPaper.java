/*
 * Holds one item of a person's weekly report: its id, the week, a subject, a PersonWeekItemType,
 * whether it is finished, a planned finish date and the creation time.
 */
package com.bradatro.oa.model;

import com.bradatro.oa.enums.PersonWeekItemType;
import java.io.Serializable;
import java.util.Date;

public class WeeklyItemPaper implements Serializable {
	private Long id;
	/**
	 * week is text, separate from the Date fields, so its format is set by whoever fills it.
	 */
	private String week;
	private String subject;
	private PersonWeekItemType type;
	private boolean finish;
	private Date planFinishDate;
	private Date createTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getWeek() {
		return week;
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

	public PersonWeekItemType getType() {
		return type;
	}

	public void setType(PersonWeekItemType type) {
		this.type = type;
	}

	/**
	 * The boolean's getter uses the get prefix rather than is.
	 */
	public boolean getFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	public Date getPlanFinishDate() {
		return planFinishDate;
	}

	public void setPlanFinishDate(Date planFinishDate) {
		this.planFinishDate = planFinishDate;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
