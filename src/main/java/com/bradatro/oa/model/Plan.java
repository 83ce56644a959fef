/*
 * Describes one item of a day plan: its title, linked contact, creation and start times, the plan
 * date, planned time, reminder settings, state and type. The plan date is text while the other
 * times are Date values, and the reminder is kept both as a remindDate and as a Remind value.
 */
package com.bradatro.oa.model;

import com.bradatro.oa.enums.PlanState;
import java.io.Serializable;
import java.util.Date;

/**
 * One item of a day plan.
 */
public class Plan implements Serializable {
	private Long id;
	private String title;
	private String contactId;
	private Date createDate;
	/**
	 * planDate is a string, unlike createDate and startTime, so its format is whatever the caller
	 * stores.
	 */
	private String planDate;
	private Date startTime;
	private int planUsedTime;
	private Date remindDate;
	/**
	 * remindTime holds a Remind choice while remindDate holds a moment. The class derives neither
	 * from the other, so a caller changing one leaves the other as it was.
	 */
	private Remind remindTime;
	/**
	 * planState is the enum value and planStateName its display text. They are separate fields, so
	 * setting the enum does not update the name.
	 */
	private PlanState planState;
	private String planStateName;
	/**
	 * planType is a plain int code with planTypeName as its text. work is a separate flag.
	 */
	private int planType;
	private String planTypeName;
	private boolean work;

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

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getPlanDate() {
		return planDate;
	}

	public void setPlanDate(String planDate) {
		this.planDate = planDate;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public int getPlanUsedTime() {
		return planUsedTime;
	}

	public void setPlanUsedTime(int planUsedTime) {
		this.planUsedTime = planUsedTime;
	}

	public Date getRemindDate() {
		return remindDate;
	}

	public void setRemindDate(Date remindDate) {
		this.remindDate = remindDate;
	}

	public Remind getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(Remind remindTime) {
		this.remindTime = remindTime;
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

	public void setPlanTypeName(String planTypeName) {
		this.planTypeName = planTypeName;
	}

	public boolean isWork() {
		return work;
	}

	public void setWork(boolean work) {
		this.work = work;
	}
}
