/*
 * Holds a summary of one workflow instance: its id, start date and start user, its name, its
 * definition id, its state, its current task name and its order id. fromJson fills the fields one
 * by one inside a single try block, and catches and logs any failure instead of throwing. A bad
 * value therefore stops the parse at that field, and every later field keeps its previous value.
 * For example, an unknown state name makes valueOf throw, so startUserName, taskName and orderId
 * stay null on a fresh object. Absent text fields become "", while an absent id becomes null.
 */
package com.eltetec.chat.ctchat.ctmodel;

import com.eltetec.utils.DateUtil;
import com.eltetec.utils.Logger;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class InstanceDto implements Serializable {
	private Long id;// 流程id
	private Date startDate;// 发起时间
	private String ctName;// 流程名称
	private String startUserGlobalId;// 发起人globalId
	private String startUserName;// 发起人姓名
	private String ctDefId;// 对应的ctDef的id
	private CtState state;// 状态
	private String taskName;// task名称
	/**
	 * Identifies instances that belong to the same group.
	 */
	private String orderId;// 同组流程ID

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getCtName() {
		return ctName;
	}

	public void setCtName(String ctName) {
		this.ctName = ctName;
	}

	public String getStartUserGlobalId() {
		return startUserGlobalId;
	}

	public void setStartUserGlobalId(String startUserGlobalId) {
		this.startUserGlobalId = startUserGlobalId;
	}

	public String getCtDefId() {
		return ctDefId;
	}

	public void setCtDefId(String ctDefId) {
		this.ctDefId = ctDefId;
	}

	public CtState getState() {
		return state;
	}

	public void setState(CtState state) {
		this.state = state;
	}

	public String getStartUserName() {
		return startUserName;
	}

	public void setStartUserName(String startUserName) {
		this.startUserName = startUserName;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void fromJson(JSONObject o) {
		try {
			// The ternary mixes a long with null, so the result is boxed to Long and an absent id
			// gives null without an exception.
			this.setId(o.has("id") ? o.getLong("id") : null);
			// Only startDate and state are skipped when absent, so they keep any earlier value
			// instead of being reset.
			if (o.has("startDate"))
				this.setStartDate(DateUtil.stringToDate(o.getString("startDate")));
			this.setCtName(o.has("ctName") ? o.getString("ctName") : "");
			this.setStartUserGlobalId(o.has("startUserGlobalId") ? o
					.getString("startUserGlobalId") : "");
			this.setCtDefId(o.has("ctDefId") ? o.getString("ctDefId") : "");
			if (o.has("state"))
				this.setState(CtState.valueOf(o.getString("state")));
			this.setStartUserName(o.has("startUserName") ? o
					.getString("startUserName") : "");
			this.setTaskName(o.has("taskName") ? o.getString("taskName") : "");
			this.setOrderId(o.has("orderId") ? o.getString("orderId") : "");
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}
}
