/*
 * Parses a workflow task from JSON and holds its ids, its names, its start and current users, its
 * state, the detail rows to display and the list of available functions. fromJson first sets the
 * scalar fields, then builds the detail list, then a task-level CtExecutes holding the model data,
 * the model and view definitions, the handle users and the into-condition. Last, it parses each
 * function, handing it the same model string and model definitions. appendCtDetialList reads
 * taskName and currentHandleUserGlobalId, so it gives useful rows only after those fields are set.
 * The getter for the detail list takes a Context that it does not read. The whole object is
 * Serializable, so it can be passed along with its nested CtExecutes and functions.
 */
package com.eltetec.chat.ctchat.ctmodel;

import android.content.Context;
import android.text.TextUtils;

import com.eltetec.chat.bpmchat.BpmDetial;
import com.eltetec.chat.bpmchat.BpmDetialsType;
import com.eltetec.services.connectservice.EltetecApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CtTask implements Serializable {
	private String id;
	private String ctDefId;
	private String ctDefName;
	private String taskName;// 当前状态
	private String currentHandleUserGlobalId;// 当前处理人
	private String currentHandleUserId;

	private String startUserGlobalId;// 开始人
	private String startUserId;
	private CtState state;// 工作流状态

	/**
	 * Stays null when the JSON had no displayInfo.
	 */
	private List<BpmDetial> ctDetialList;// 工作流本身和待办的属性信息
	/**
	 * Stays null when the JSON had no functions array.
	 */
	private List<CtFunction> ctFunctionList;// 工作流本身和待办的功能列表

	/**
	 * Task-level execution parameters, titled with the workflow definition name.
	 */
	private CtExecutes ctExecutes;// 点击开启时的会话参数信息

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCtDefId() {
		return ctDefId;
	}

	public void setCtDefId(String ctDefId) {
		this.ctDefId = ctDefId;
	}

	public String getCtDefName() {
		return ctDefName;
	}

	public void setCtDefName(String ctDefName) {
		this.ctDefName = ctDefName;
	}

	public String getCurrentHandleUserGlobalId() {
		return currentHandleUserGlobalId;
	}

	public void setCurrentHandleUserGlobalId(String currentHandleUserGlobalId) {
		this.currentHandleUserGlobalId = currentHandleUserGlobalId;
	}

	public String getCurrentHandleUserId() {
		return currentHandleUserId;
	}

	public void setCurrentHandleUserId(String currentHandleUserId) {
		this.currentHandleUserId = currentHandleUserId;
	}

	public String getStartUserGlobalId() {
		return startUserGlobalId;
	}

	public void setStartUserGlobalId(String startUserGlobalId) {
		this.startUserGlobalId = startUserGlobalId;
	}

	public String getStartUserId() {
		return startUserId;
	}

	public void setStartUserId(String startUserId) {
		this.startUserId = startUserId;
	}

	public CtState getState() {
		return state;
	}

	public void setState(CtState state) {
		this.state = state;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public List<BpmDetial> getCtDetialList(Context context) {
		return ctDetialList;
	}

	public void setCtDetialList(List<BpmDetial> ctDetialList) {
		this.ctDetialList = ctDetialList;
	}

	public List<CtFunction> getCtFunctionList() {
		return ctFunctionList;
	}

	public void setCtFunctionList(List<CtFunction> ctFunctionList) {
		this.ctFunctionList = ctFunctionList;
	}

	public CtExecutes getCtExecutes() {
		return ctExecutes;
	}

	public void setCtExecutes(CtExecutes ctExecutes) {
		this.ctExecutes = ctExecutes;
	}

	public void fromJson(Context context, JSONObject ctTskJson)
			throws Exception {

		// Absent string fields become "" rather than null, so the TextUtils.isEmpty checks later
		// treat absent and blank the same.
		this.setCtDefId(ctTskJson.has("ctDefId") ? ctTskJson
				.getString("ctDefId") : "");
		this.setCtDefName(ctTskJson.has("ctDefName") ? ctTskJson
				.getString("ctDefName") : "");
		this.setCurrentHandleUserGlobalId(ctTskJson
				.has("currentHandleUserGlobalId") ? ctTskJson
				.getString("currentHandleUserGlobalId") : "");
		this.setCurrentHandleUserId(ctTskJson.has("currentHandleUserId") ? ctTskJson
				.getString("currentHandleUserId") : "");

		this.setStartUserGlobalId(ctTskJson.has("startUserGlobalId") ? ctTskJson
				.getString("startUserGlobalId") : "");
		this.setStartUserId(ctTskJson.has("startUserId") ? ctTskJson
				.getString("startUserId") : "");
		this.setTaskName(ctTskJson.has("taskName") ? ctTskJson
				.getString("taskName") : "");

		// State is null when absent. An unknown state name makes valueOf throw, which aborts the
		// parse before the details and functions are built.
		this.setState(ctTskJson.has("state") ? CtState.valueOf(ctTskJson
				.getString("state")) : null);

		// 工作流本身和待办的属性信息
		if (ctTskJson.has("displayInfo")) {
			// The server rows come first and the local status and handler rows are appended after
			// them. This only works because taskName and currentHandleUserGlobalId were set above.
			List<BpmDetial> bpmDetialList = BpmDetial.getBpmDetials(ctTskJson
					.getJSONArray("displayInfo"));
			bpmDetialList.addAll(this.appendCtDetialList(context));
			this.setCtDetialList(bpmDetialList);
		}

		CtExecutes ctExecutes = new CtExecutes();
		this.setCtExecutes(ctExecutes);
		ctExecutes.setTitle(this.getCtDefName());

		// model
		if (ctTskJson.has("model")) {
			ctExecutes.setModelStr(ctTskJson.getString("model"));
		}
		// model & view
		ModelViewDef modelViewDef = new ModelViewDef();
		ctExecutes.setModelViewDef(modelViewDef);
		// "modelDefs" is read unconditionally, so a task JSON without it throws JSONException
		// here.
		modelViewDef.setModelDefStr(ctTskJson.getString("modelDefs"));
		if (ctTskJson.has("viewDefs")) {
			modelViewDef.setViewDefStr(ctTskJson.getString("viewDefs"));
		} else {
			modelViewDef.setViewDefStr(null);
		}

		// 后续处理人域
		if (ctTskJson.has("handleUsers")) {
			List<HandleUser> handleUsers = HandleUser.getHandleUsers(ctTskJson
					.getJSONArray("handleUsers"));
			ctExecutes.setHandleUsers(handleUsers);
		} else {
			ctExecutes.setHandleUsers(null);
		}
		// 进入条件域
		if (ctTskJson.has("intoCondition")) {
			ModelViewDef intoCondition = new ModelViewDef();
			intoCondition.fromIntoConditionXml(ctTskJson
					.getString("intoCondition"));
			ctExecutes.setIntoCondition(intoCondition);
		} else {
			ctExecutes.setIntoCondition(null);
		}

		// 工作流本身和待办的功能列表
		if (ctTskJson.has("functions")) {
			JSONArray fArr = ctTskJson.getJSONArray("functions");
			List<CtFunction> functions = new ArrayList<CtFunction>();
			for (int i = 0; i < fArr.length(); i++) {
				CtFunction ctFunction = new CtFunction();
				// fromJson creates the function's CtExecutes, so the title can only be set after
				// this call. Each function is titled with its actionName instead of the definition
				// name.
				ctFunction.fromJson(ctExecutes.getModelStr(),
						modelViewDef.getModelDefStr(), fArr.getJSONObject(i));
				ctFunction.getCtExecutes().setTitle(ctFunction.getActionName());
				functions.add(ctFunction);
			}
			this.setCtFunctionList(functions);
		}
	}

	/**
	 * Builds up to two rows: current status from taskName and current handler from the contact's
	 * display name. Each is skipped when its source is empty, so a task with only taskName "审批"
	 * yields one row.
	 */
	public List<BpmDetial> appendCtDetialList(Context context) {
		List<BpmDetial> det = new ArrayList<BpmDetial>();
		String desc1 = "当前状态";
		if (!TextUtils.isEmpty(this.getTaskName()))
			det.add(new BpmDetial(BpmDetialsType.T, desc1, this.getTaskName()));
		String desc2 = "当前处理人";
		if (!TextUtils.isEmpty(this.getCurrentHandleUserGlobalId())) {
			// The context's application context must be a EltetecApplication, or this cast fails.
			EltetecApplication application = (EltetecApplication) context
					.getApplicationContext();
			det.add(new BpmDetial(BpmDetialsType.T, desc2, application
					.getContactService().getContactShowName(
							this.getCurrentHandleUserGlobalId())));
		}
		return det;
	}
}
