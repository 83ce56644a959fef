/*
 * Builds a view of one running process task from a JSON object: process name, starter, current
 * handler, template id, state, display entries and approval data. getCurrentProcessTask reads the
 * top-level keys and passes displayInfo to BpmDetial.getBpmDetials. It reads taskInfo as a string
 * and hands it to BpmApproval.getBpmApproval, which parses it again.
 */
package com.bradatro.oa.model;

import com.bradatro.oa.enums.BpmState;
import com.eltetec.chat.bpmchat.BpmDefId;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentProcessTask {
	/**
	 * 流程定义名称
	 */
	private String processName;
	private String startUserGlobalId;//流转发起人GlobalId
	private String currentHandleUser; //当前处理人
	private BpmState bpmState; // 流转状态
	
	
	
	/**
	 * Null when taskInfo is absent, or when BpmApproval.getBpmApproval returns null for its text.
	 */
	private BpmApproval bpmApproval; //bpm审批内容，可能为空
	private List<BpmDetial> bpmDetialList;//bpm 标题和内容
	private BpmDefId bpmDefId; //流程模板Id
	
	
	
	
	
	public String getProcessName() {
		return processName;
	}
	public void setProcessName(String processName) {
		this.processName = processName;
	}
	public String getStartUserGlobalId() {
		return startUserGlobalId;
	}
	public void setStartUserGlobalId(String startUserGlobalId) {
		this.startUserGlobalId = startUserGlobalId;
	}
	public String getCurrentHandleUser() {
		return currentHandleUser;
	}
	public void setCurrentHandleUser(String currentHandleUser) {
		this.currentHandleUser = currentHandleUser;
	}
	public BpmState getBpmState() {
		return bpmState;
	}
	public void setBpmState(BpmState bpmState) {
		this.bpmState = bpmState;
	}
	public BpmApproval getBpmApproval() {
		return bpmApproval;
	}
	public void setBpmApproval(BpmApproval bpmApproval) {
		this.bpmApproval = bpmApproval;
	}
	public List<BpmDetial> getBpmDetialList() {
		return bpmDetialList;
	}
	public void setBpmDetialList(List<BpmDetial> bpmDetialList) {
		this.bpmDetialList = bpmDetialList;
	}
	public BpmDefId getBpmDefId() {
		return bpmDefId;
	}
	public void setBpmDefId(BpmDefId bpmDefId) {
		this.bpmDefId = bpmDefId;
	}
	/**
	 * Returns null only for a null object. A JSONException is logged and the task comes back with
	 * the fields set before the failure, so bpmDetialList and bpmApproval may be null.
	 */
	public static CurrentProcessTask getCurrentProcessTask(JSONObject obj){
		CurrentProcessTask task = null;
		try {
			if(obj==null) return task;
			task = new CurrentProcessTask();
			task.setProcessName(obj.has("processName")?obj.getString("processName"):"");
			task.setStartUserGlobalId(obj.has("startUserGlobalId")?obj.getString("startUserGlobalId"):"");
			task.setCurrentHandleUser(obj.has("currentHandleUser")?obj.getString("currentHandleUser"):"");
			// A missing bpmDefId leaves the field null instead of assigning a default.
			if(obj.has("bpmDefId")) task.setBpmDefId(BpmDefId.valueOf(obj.getString("bpmDefId")));
			task.setBpmState(obj.has("state")?BpmState.valueOf(obj.getString("state")):null);
			if (obj.has("displayInfo")){
				List<BpmDetial> bpmDetialList = BpmDetial.getBpmDetials(obj.getJSONArray("displayInfo")); 
				task.setBpmDetialList(bpmDetialList);
			}
			if (obj.has("taskInfo")){
				task.setBpmApproval(BpmApproval.getBpmApproval(obj.getString("taskInfo")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return task;
	}
	
	
}
