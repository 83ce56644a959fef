/*
 * Holds one workflow instance as the client shows it: process name, starter, current handler,
 * state, definition id, pending task and display rows. The static getCurrentProcessTask fills it
 * from a JSON object. It passes the nested displayInfo array to BpmDetial and the taskInfo text to
 * BpmApproval.
 */
package com.eltetec.chat.bpmchat;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentProcessTask {
	private String processName;// 进程名字
	private String startUserGlobalId;// 流程发起人
	private String currentHandleUser;// 当前处理人
	private BpmState bpmState;// 工作流状态
	private BpmApproval bpmApproval;// 待处理任务json
	private List<BpmDetial> bpmDetialList;// bpm列表显示Json对象
	private BpmDefId bpmDefId;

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


	/*
	 * 解析最后do json返回CurrentProcessTask
	 */
	public static CurrentProcessTask getCurrentProcessTask(JSONObject jsonObject) {
		// A null input gives null; any other input gives an object, even when parsing stops
		// partway.
		if (jsonObject == null)
			return null;
		CurrentProcessTask processTask = new CurrentProcessTask();
		try {
			// Missing string fields become empty strings rather than null.
			processTask.setProcessName(jsonObject.has("processName") ? jsonObject
					.getString("processName")
					: "");
			processTask.setStartUserGlobalId(jsonObject
					.has("startUserGlobalId") ? jsonObject
					.getString("startUserGlobalId") : "");
			processTask.setCurrentHandleUser(jsonObject
					.has("currentHandleUser") ? jsonObject
					.getString("currentHandleUser") : "");
			if (jsonObject.has("bpmDefId"))
				processTask.setBpmDefId(BpmDefId.valueOf(jsonObject
						.getString("bpmDefId")));
			// The state text must match a constant name exactly, such as "Running". Any other text
			// makes valueOf throw an IllegalArgumentException, which the JSONException catch below
			// does not handle.
			processTask.setBpmState(jsonObject.has("state") ? BpmState
					.valueOf(jsonObject.getString("state")) : null);

			if (jsonObject.has("displayInfo")) {
				List<BpmDetial> bpmDetialList = BpmDetial
						.getBpmDetials(jsonObject.getJSONArray("displayInfo"));
				processTask.setBpmDetialList(bpmDetialList);
			}
			if (jsonObject.has("taskInfo")) {
				// taskInfo is read as a string and parsed by BpmApproval.getBpmApproval.
				processTask.setBpmApproval(BpmApproval
						.getBpmApproval(jsonObject.getString("taskInfo")));
			}

		} catch (JSONException e) {
			// A JSONException stops parsing, so fields set before it keep their values and later
			// ones stay null.
			e.printStackTrace();
		}
		return processTask;
	} 
}
