/*
 * Carries one calendar work item of a subordinate: its subject and content, type and state names,
 * planned and actual time used, progress, and two score and remark pairs held in score/remark and
 * superScore/superRemark.
 */
package com.bradatro.oa.model;

import java.io.Serializable;

public class MySuboridCalendar implements Serializable {
	/**
	 * id is a boxed Long, so it is null until set.
	 */
	private Long id;
	private String subject;
	private String content;
	/**
	 * typeName and stateName hold display text only. Unlike MyDailycalendarStater, no type or
	 * state code is kept.
	 */
	private String typeName;
	private String stateName;
	/**
	 * The time, progress and score fields are primitive ints, so a value never set reads as 0
	 * rather than null. A reader cannot tell an unset score from a score of zero.
	 */
	private int plannedTimeUsed;
	private int actualTimeUsed;
	private int progress;
	private int score;
	private String remark;
	private int superScore;
	private String superRemark;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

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

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public int getPlannedTimeUsed() {
		return plannedTimeUsed;
	}

	public void setPlannedTimeUsed(int plannedTimeUsed) {
		this.plannedTimeUsed = plannedTimeUsed;
	}

	public int getActualTimeUsed() {
		return actualTimeUsed;
	}

	public void setActualTimeUsed(int actualTimeUsed) {
		this.actualTimeUsed = actualTimeUsed;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getSuperScore() {
		return superScore;
	}

	public void setSuperScore(int superScore) {
		this.superScore = superScore;
	}

	public String getSuperRemark() {
		return superRemark;
	}

	public void setSuperRemark(String superRemark) {
		this.superRemark = superRemark;
	}
}
