/*
 * Holds one task as seen by the person it was sent to. It stores the sender, dates, type and state
 * labels, subject, content, the responsible person, several flags and the IDs of neighbouring
 * tasks. It is a Serializable data holder with no behavior beyond field access and toString. Each
 * field has its own getter and setter, and the full constructor fills all twenty-two fields at
 * once. The string constants at the end hold each field's exact name, so code that reads or writes
 * these values by key stays in step with the fields.
 */
package com.bradatro.oa.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 个人接收到的任务类
 *
 */
public class OaTaskHandler implements Serializable {

	private String senderName;	//发布人的姓名
	private Date releaseDate;	//发布或者下达时间
	private Date plannedFinishTime;	//计划完成时间
	private String taskTypeName;	//任务类型名称
	private String stateName;	//任务状态的名称

	private String subject;	//任务主题
	private String principalName;	//负责人名称
	private String content;	//任务内容
	private String principal;	//负责人ID
	private boolean promised;	//是否已经响应
	private String state;	//任务的状态ID
	private String sender;	//任务的发布人ID
	/**
	 * The uncommented flags forMeHandle, owner, newNotify and planTask are primitives, so an
	 * instance built with the no-arg constructor has all four false until they are set.
	 */
	private boolean forMeHandle;
	private boolean owner;
	private boolean newNotify;
	private boolean planTask;

	/**
	 * additionData is typed Date. Like the other Date and String fields, it stays null until set.
	 */
	private Date additionData;
	/**
	 * previousTaskId and nextTaskId are String IDs held exactly as given; this class does no
	 * lookup or check on them.
	 */
	private String previousTaskId;
	private String nextTaskId;
	private Date finishTime;

	/**
	 * queryCloseTo and returnBackTo use the Long wrapper rather than long, so null is a possible
	 * value and callers that unbox them must check for it first.
	 */
	private Long queryCloseTo;
	private Long returnBackTo;

	/**
	 * Leaves every object field null and every boolean false; values then come only from the
	 * setters.
	 */
	public OaTaskHandler() {
	}

	/**
	 * Parameter order differs from field order: queryCloseTo and returnBackTo come right after
	 * newNotify, before planTask, additionData, previousTaskId, nextTaskId and finishTime.
	 * Positional callers must follow this signature, not the field list.
	 */
	public OaTaskHandler(String senderName, Date releaseDate, Date plannedFinishTime,
						 String taskTypeName, String stateName, String subject,
						 String principalName, String content, String principal, boolean promised, String state, String sender,
						 boolean forMeHandle, boolean owner, boolean newNotify, Long queryCloseTo, Long returnBackTo,
						 boolean planTask, Date additionData, String previousTaskId, String nextTaskId, Date finishTime) {
		this.senderName = senderName;
		this.releaseDate = releaseDate;
		this.plannedFinishTime = plannedFinishTime;
		this.taskTypeName = taskTypeName;
		this.stateName = stateName;
		this.subject = subject;
		this.principalName = principalName;
		this.content = content;
		this.principal = principal;
		this.promised = promised;
		this.state = state;
		this.sender = sender;
		this.forMeHandle = forMeHandle;
		this.owner = owner;
		this.newNotify = newNotify;
		this.queryCloseTo = queryCloseTo;
		this.returnBackTo = returnBackTo;
		this.planTask = planTask;
		this.additionData = additionData;
		this.previousTaskId = previousTaskId;
		this.nextTaskId = nextTaskId;
		this.finishTime = finishTime;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public Date getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(Date releaseDate) {
		this.releaseDate = releaseDate;
	}

	public Date getPlannedFinishTime() {
		return plannedFinishTime;
	}

	public void setPlannedFinishTime(Date plannedFinishTime) {
		this.plannedFinishTime = plannedFinishTime;
	}

	public String getTaskTypeName() {
		return taskTypeName;
	}

	public void setTaskTypeName(String taskTypeName) {
		this.taskTypeName = taskTypeName;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getPrincipalName() {
		return principalName;
	}

	public void setPrincipalName(String principalName) {
		this.principalName = principalName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	/**
	 * Unlike the other boolean accessors, which use the is prefix, this one is named getPromised,
	 * so callers must use that exact name.
	 */
	public boolean getPromised() {
		return promised;
	}

	public void setPromised(boolean promised) {
		this.promised = promised;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public boolean isForMeHandle() {
		return forMeHandle;
	}

	public void setForMeHandle(boolean forMeHandle) {
		this.forMeHandle = forMeHandle;
	}

	public boolean isOwner() {
		return owner;
	}

	public void setOwner(boolean owner) {
		this.owner = owner;
	}

	public boolean isNewNotify() {
		return newNotify;
	}

	public void setNewNotify(boolean newNotify) {
		this.newNotify = newNotify;
	}

	public boolean isPlanTask() {
		return planTask;
	}

	public void setPlanTask(boolean planTask) {
		this.planTask = planTask;
	}

	public Date getAdditionData() {
		return additionData;
	}

	public void setAdditionData(Date additionData) {
		this.additionData = additionData;
	}

	public String getPreviousTaskId() {
		return previousTaskId;
	}

	public void setPreviousTaskId(String previousTaskId) {
		this.previousTaskId = previousTaskId;
	}

	public String getNextTaskId() {
		return nextTaskId;
	}

	public void setNextTaskId(String nextTaskId) {
		this.nextTaskId = nextTaskId;
	}

	public Date getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}

	public Long getQueryCloseTo() {
		return queryCloseTo;
	}

	public void setQueryCloseTo(Long queryCloseTo) {
		this.queryCloseTo = queryCloseTo;
	}

	public Long getReturnBackTo() {
		return returnBackTo;
	}

	public void setReturnBackTo(Long returnBackTo) {
		this.returnBackTo = returnBackTo;
	}

	@Override
	public String toString() {
		// Concatenates every field, including the full content. Dates are printed through
		// Date.toString, which uses the device's default time zone.
		return "OaTaskHandler [senderName=" + senderName + ", releaseDate=" + releaseDate + ", plannedFinishTime="
				+ plannedFinishTime + ", taskTypeName=" + taskTypeName + ", stateName=" + stateName + ", subject="
				+ subject + ", principalName=" + principalName + ", content=" + content + ", principal=" + principal
				+ ", promised=" + promised + ", state=" + state + ", sender=" + sender + ", forMeHandle=" + forMeHandle
				+ ", owner=" + owner + ", newNotify=" + newNotify + ", queryCloseTo=" + queryCloseTo + ", returnBackTo="
				+ returnBackTo + ", planTask=" + planTask + ", additionData=" + additionData + ", previousTaskId="
				+ previousTaskId + ", nextTaskId=" + nextTaskId + ", finishTime=" + finishTime + "]";
	}

	/**
	 * Each constant equals the name of one field, and together they cover all twenty-two fields.
	 * They are final, so these keys cannot change at runtime.
	 */
	public static final String ADDITIONDATA = "additionData";
	public static final String NEWNOTIFY = "newNotify";
	public static final String FORMEHANDLE = "forMeHandle";
	public static final String PLANNEDFINISHTIME = "plannedFinishTime";
	public static final String TASKTYPENAME = "taskTypeName";
	public static final String PROMISED = "promised";
	public static final String SUBJECT = "subject";
	public static final String RELEASEDATE = "releaseDate";
	public static final String STATENAME = "stateName";
	public static final String SENDERNAME = "senderName";
	public static final String PRINCIPALNAME = "principalName";
	public static final String PRINCIPAL = "principal";
	public static final String SENDER = "sender";
	public static final String STATE = "state";
	public static final String OWNER = "owner";
	public static final String FINISHTIME = "finishTime";
	public static final String PLANTASK = "planTask";
	public static final String CONTENT = "content";
	public static final String QUERYCLOSETO = "queryCloseTo";
	public static final String RETURNBACKTO = "returnBackTo";
	public static final String PREVIOUSTASKID = "previousTaskId";
	public static final String NEXTTASKID = "nextTaskId";

}
