/*
 * Holds a task that has been issued. It carries the task's IDs, type and state codes and labels,
 * dates, title, content and the handled, planTask and late flags. Fields move mostly through
 * getters and setters. The one behavior is toTaskInfo, which copies a subset of fields into a
 * TaskInfo under that class's names. The full constructor sets nineteen fields and leaves the two
 * global-ID fields null, so only their setters fill them. The static string constants hold field
 * names as keys for nineteen of the twenty-one fields.
 */
package com.bradatro.oa.model;

import com.bradatro.oa.im.imtask.TaskInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 发布或者下达出去的任务类
 *
 */
public class OaTaskPrincipal implements Serializable {
	
	private String senderName;	//发布人的姓名
	private Date sendTime;	//发布或者下达任务的时间
	private Date plannedFinishTime;	//任务计划完成时间
	private String taskTitle;	//任务主题
	private String taskTypeName;	//任务类型名称
	private String principalName;	//负责人名称
	private String content;	//任务的内容
	private String principal;	//负责人ID
	private String stateName;	//任务状态的名称
	/**
	 * Neither constructor sets principalGlobalId or senderGlobalId; they stay null until
	 * setPrincipalGlobalId or setSenderGlobalId is called.
	 */
	private String principalGlobalId;	//任务负责人的全局ID
	private String senderGlobalId;	//任务发布人的全局ID
	/**
	 * taskId and principalId are Long wrappers and may be null. The String fields principal and
	 * senderId are kept separately, and nothing here keeps principalId and principal in agreement.
	 */
	private Long taskId;	//任务ID
	private Long principalId;	//任务的负责人ID
	/**
	 * ccIds is stored by reference from the constructor or setter.
	 */
	private ArrayList<Long> ccIds;	//任务的抄送人ID
	/**
	 * refId is carried, printed and keyed by REFID, but toTaskInfo does not pass it on.
	 */
	private String refId;	
	private String senderId;	//任务的发布人ID
	private String taskType;	//任务的类型ID
	private String  state;	//任务的状态ID
	private boolean handled;	//是否已下达
	private boolean planTask;	//是否是计划任务 true 是，false 不是
	/**
	 * late is a primitive flag that is false unless set. Nothing in this class derives it from
	 * plannedFinishTime.
	 */
	private boolean late;
	
	public OaTaskPrincipal() {
		super();
	}

	/**
	 * Parameter order follows neither the field order nor the constants: taskId comes first and
	 * late last, so positional callers must match this signature exactly.
	 */
	public OaTaskPrincipal(Long taskId, Long principalId, ArrayList<Long> ccIds, String refId, String senderId,
						   String senderName, String taskType, String taskTypeName, String state, String stateName,
						   Date plannedFinishTime, Date sendTime, String taskTitle, boolean handled,
						   String principal, String principalName, boolean planTask, String content, boolean late) {
		super();
		this.taskId = taskId;
		this.principalId = principalId;
		this.ccIds = ccIds;
		this.refId = refId;
		this.senderId = senderId;
		this.senderName = senderName;
		this.taskType = taskType;
		this.taskTypeName = taskTypeName;
		this.state = state;
		this.stateName = stateName;
		this.plannedFinishTime = plannedFinishTime;
		this.sendTime = sendTime;
		this.taskTitle = taskTitle;
		this.handled = handled;
		this.principal = principal;
		this.principalName = principalName;
		this.planTask = planTask;
		this.content = content;
		this.late = late;
	}

	/**
	 * 将OaTaskPrincipal转换为TaskInfo
	 * @return 转换得到的TaskInfo对象
	 */
	public TaskInfo toTaskInfo(){
		// Copies eleven fields. taskTitle becomes the subject, senderId becomes the sender, and
		// plannedFinishTime becomes the planned finish date. principalId, ccIds, refId, taskType,
		// taskTypeName, handled, planTask, late and both global IDs are not carried over.
		TaskInfo taskInfo = new TaskInfo();
		taskInfo.setTaskId(taskId);
		taskInfo.setContent(content);
		taskInfo.setPlannedFinishDate(plannedFinishTime);
		taskInfo.setPrincipal(principal);
		taskInfo.setPrincipalName(principalName);
		taskInfo.setSender(senderId);
		taskInfo.setSenderName(senderName);
		taskInfo.setSendTime(sendTime);
		taskInfo.setState(state);
		taskInfo.setStateName(stateName);
		taskInfo.setSubject(taskTitle);
		return taskInfo;
	}


	public Long getTaskId() {
		return taskId;
	}

	public Long getPrincipalId() {
		return principalId;
	}

	public void setPrincipalId(Long principalId) {
		this.principalId = principalId;
	}

	public ArrayList<Long> getCcIds() {
		return ccIds;
	}

	public void setCcIds(ArrayList<Long> ccIds) {
		this.ccIds = ccIds;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getTaskTypeName() {
		return taskTypeName;
	}

	public void setTaskTypeName(String taskTypeName) {
		this.taskTypeName = taskTypeName;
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

	public Date getPlannedFinishTime() {
		return plannedFinishTime;
	}

	public void setPlannedFinishTime(Date plannedFinishTime) {
		this.plannedFinishTime = plannedFinishTime;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public boolean isHandled() {
		return handled;
	}

	public void setHandled(boolean handled) {
		this.handled = handled;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getPrincipalName() {
		return principalName;
	}

	public void setPrincipalName(String principalName) {
		this.principalName = principalName;
	}

	public boolean isPlanTask() {
		return planTask;
	}

	public void setPlanTask(boolean planTask) {
		this.planTask = planTask;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isLate() {
		return late;
	}

	public void setLate(boolean late) {
		this.late = late;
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

	@Override
	public String toString() {
		// Wraps the String fields in single quotes and prints the two global IDs last, after late.
		return "OaTaskPrincipal{" +
				"taskId=" + taskId +
				", principalId=" + principalId +
				", ccIds=" + ccIds +
				", refId='" + refId + '\'' +
				", senderId='" + senderId + '\'' +
				", senderName='" + senderName + '\'' +
				", taskType='" + taskType + '\'' +
				", taskTypeName='" + taskTypeName + '\'' +
				", state='" + state + '\'' +
				", stateName='" + stateName + '\'' +
				", plannedFinishTime=" + plannedFinishTime +
				", sendTime=" + sendTime +
				", taskTitle='" + taskTitle + '\'' +
				", handled=" + handled +
				", principal='" + principal + '\'' +
				", principalName='" + principalName + '\'' +
				", planTask=" + planTask +
				", content='" + content + '\'' +
				", late=" + late +
				", senderGlobalId='" + senderGlobalId + '\'' +
				", principalGlobalId='" + principalGlobalId + '\'' +
				'}';
	}

	/**
	 * These keys are static but declared without final. Unlike OaTaskHandler's constants, they
	 * have no entry for senderGlobalId or principalGlobalId.
	 */
	public static String TASKID = "taskId";
	public static String REFID = "refId";
	public static String PRINCIPALID = "principalId";
	public static String CCIDS = "ccIds";
	public static String SENDERID = "senderId";
	public static String SENDERNAME = "senderName";
	public static String TASKTYPE = "taskType";
	public static String TASKTYPENAME = "taskTypeName";
	public static String STATE = "state";
	public static String STATENAME = "stateName";
	public static String PLANNEDFINISHTIME = "plannedFinishTime";
	public static String SENDTIME = "sendTime";
	public static String TASKTITLE = "taskTitle";
	public static String HANDLED = "handled";
	public static String PRINCIPAL = "principal";
	public static String PRINCIPALNAME = "principalName";
	public static String PLANTASK = "planTask";
	public static String CONTENT = "content";
	public static String LATE = "late";
}
