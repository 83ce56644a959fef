/*
 * Serializable bean for one plan with its timing, reminder, state and type data. Every member is a
 * plain accessor with no checks, and planTypeName has a setter but no getter.
 */
package com.eltetec.functions.report;

import java.io.Serializable;
import java.util.Date;

/**
 * One work or follow-up plan item of a day.
 */
public class Plan implements Serializable {
	private Long id;
	private String title;
	/**
	 * A primitive flag, so work reads false unless it is set.
	 */
	private boolean work;
	/**
	 * startTime is a Date while planDate is a string; the two are set independently and never
	 * checked against each other.
	 */
	private Date startTime;
	private String planDate;
	private String planTypeName;
	/**
	 * remindDate and remindTime, which is a Remind, are separate fields, so setting one leaves the
	 * other as it was.
	 */
	private Date remindDate;
	/**
	 * An int with no unit stated in this class, reading 0 until set.
	 */
	private int planUsedTime;
	/**
	 * The planState enum and the planStateName string are independent, so changing one never
	 * updates the other.
	 */
	private PlanState planState;
	private String planStateName;
	/**
	 * A raw int, so any value is accepted, and nothing here maps it to planTypeName.
	 */
	private int planType;
	private Date createDate;
	private String contactId;
	private Remind remindTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isWork() {
		return work;
	}

	public void setWork(boolean work) {
		this.work = work;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public String getPlanDate() {
		return planDate;
	}

	public void setPlanDate(String planDate) {
		this.planDate = planDate;
	}

	public void setPlanTypeName(String planTypeName) {
		this.planTypeName = planTypeName;
	}

	public Date getRemindDate() {
		return remindDate;
	}

	public void setRemindDate(Date remindDate) {
		this.remindDate = remindDate;
	}

	public int getPlanUsedTime() {
		return planUsedTime;
	}

	public void setPlanUsedTime(int planUsedTime) {
		this.planUsedTime = planUsedTime;
	}

	public PlanState getPlanState() {
		return planState;
	}

	public void setPlanState(PlanState planState) {
		this.planState = planState;
	}

	public String getPlanStateName() {
		return planStateName;
	}

	public void setPlanStateName(String planStateName) {
		this.planStateName = planStateName;
	}

	public int getPlanType() {
		return planType;
	}

	public void setPlanType(int planType) {
		this.planType = planType;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public Remind getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(Remind remindTime) {
		this.remindTime = remindTime;
	}
}
