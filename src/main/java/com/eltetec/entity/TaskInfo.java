/*
 * Stores a task passed from a sender to a principal in the TASK_INFO table, with subject, content,
 * planned finish date and send time. Only the nine getters that carry @Id or @Column are mapped.
 * The state and its display name, both parties' global ids and the handled and late flags have
 * plain getters and live only on the object. The class is not Serializable.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

import java.util.Date;

@Entity(table = TaskInfo.TABLE_NAME)
public class TaskInfo {

	public static final String TABLE_NAME = "TASK_INFO";

	public static final String TASK_ID = "TASK_ID";
	public static final String SUBJECT = "SUBJECT";
	public static final String CONTENT = "CONTENT";
	public static final String PLANNED_FINISH_DATE = "PLANNED_FINISH_DATE";
	public static final String SEND_TIME = "SEND_TIME";
	public static final String SENDER = "SENDER";
	public static final String SENDER_NAME = "SENDER_NAME";
	public static final String PRINCIPAL = "PRINCIPAL";
	public static final String PRINCIPAL_NAME = "PRINCIPAL_NAME";

	private Long taskId;
	private String subject;
	private String content;
	private Date plannedFinishDate;
	private Date sendTime;
	private String sender;
	private String senderName;
	private String principal;
	private String principalName;

	/**
	 * state and stateName are separate strings, and nothing here keeps the name consistent with
	 * the state, so set both together.
	 */
	private String state;// 任务的状态
	private String stateName;// 任务状态名称
	
	/**
	 * Primitive booleans default to false, so a new TaskInfo reads as not handled and not late
	 * until the setters run.
	 */
	private boolean handled;//任务是否已处理
	private boolean late;//任务是否超期
	
	/**
	 * The global ids of sender and principal are independent of the sender and principal columns;
	 * setting one does not fill the other.
	 */
	private String senderGlobalId;
	
	

	private String principalGlobalId;
	/**
	 * This annotation belongs to getTaskId below, not to the principalGlobalId field just above
	 * it.
	 */
	@Id(TASK_ID)
	public Long getTaskId() {
		return taskId;
	}

	@Column(SUBJECT)
	public String getSubject() {
		return subject;
	}

	@Column(CONTENT)
	public String getContent() {
		return content;
	}

	@Column(PLANNED_FINISH_DATE)
	public Date getPlannedFinishDate() {
		return plannedFinishDate;
	}

	@Column(SEND_TIME)
	public Date getSendTime() {
		return sendTime;
	}

	@Column(SENDER)
	public String getSender() {
		return sender;
	}

	@Column(SENDER_NAME)
	public String getSenderName() {
		return senderName;
	}

	@Column(PRINCIPAL)
	public String getPrincipal() {
		return principal;
	}

	@Column(PRINCIPAL_NAME)
	public String getPrincipalName() {
		return principalName;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPlannedFinishDate(Date plannedFinishDate) {
		this.plannedFinishDate = plannedFinishDate;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public void setPrincipalName(String principalName) {
		this.principalName = principalName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getSenderGlobalId() {
		return senderGlobalId;
	}

	public void setSenderGlobalId(String senderGlobalId) {
		this.senderGlobalId = senderGlobalId;
	}

	public String getPrincipalGlobalId() {
		return principalGlobalId;
	}

	public void setPrincipalGlobalId(String principalGlobalId) {
		this.principalGlobalId = principalGlobalId;
	}

	/**
	 * The two flags use is-prefixed getters because their fields are primitive boolean, while
	 * every mapped getter uses the get prefix.
	 */
	public boolean isHandled() {
		return handled;
	}

	public void setHandled(boolean handled) {
		this.handled = handled;
	}

	public boolean isLate() {
		return late;
	}

	public void setLate(boolean late) {
		this.late = late;
	}
	
}
