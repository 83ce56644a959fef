/*
 * Parses one workflow function or to-do action from JSON and keeps its id, its texts, its icon and
 * invoke id, and its own CtExecutes. CtTask.fromJson calls fromJson once per entry of its
 * "functions" array. It passes in the task's model data string and its model definitions, so each
 * function's data-entry view is paired with the task-level model. Missing text fields become ""
 * and missing sections become null.
 */
package com.eltetec.chat.ctchat.ctmodel;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class CtFunction implements Serializable {
	private String id;
	private String name;
	private String actionName;
	private CtFunctionIcon icon;
	private CtExecutes ctExecutes;
	private String invokeId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public CtFunctionIcon getIcon() {
		return icon;
	}

	public void setIcon(CtFunctionIcon icon) {
		this.icon = icon;
	}

	public CtExecutes getCtExecutes() {
		return ctExecutes;
	}

	public void setCtExecutes(CtExecutes ctExecutes) {
		this.ctExecutes = ctExecutes;
	}

	public String getInvokeId() {
		return invokeId;
	}

	public void setInvokeId(String invokeId) {
		this.invokeId = invokeId;
	}

	/**
	 * Every CtExecutes field is set explicitly, even to null. The result therefore does not depend
	 * on earlier state.
	 */
	public void fromJson(String modelStr, String modelDefStr,
			JSONObject ctFunctionJson) throws Exception {
		// 工作流本身函数(编辑/创建)和待办功能的属性解析
		this.setId(ctFunctionJson.has("id") ? ctFunctionJson.getString("id")
				: "");// id
		this.setName(ctFunctionJson.has("name") ? ctFunctionJson
				.getString("name") : "");// 主显示文字
		this.setActionName(ctFunctionJson.has("actionName") ? ctFunctionJson
				.getString("actionName") : "");// 标题

		// 显示图片
		this.setIcon(ctFunctionJson.has("icon") ? CtFunctionIcon
				.valueOf(ctFunctionJson.getString("icon"))
				: CtFunctionIcon.Default);

		// 函数
		this.setInvokeId(ctFunctionJson.has("invokeId") ? ctFunctionJson
				.getString("invokeId") : null);

		// Each function gets a fresh CtExecutes that carries the caller's model string. CtTask
		// later overwrites its title with the action name.
		CtExecutes ctExecutes = new CtExecutes();
		this.setCtExecutes(ctExecutes);
		ctExecutes.setModelStr(modelStr);
		// 进入条件
		if (ctFunctionJson.has("intoCondition")) {
			ModelViewDef intoCondition = new ModelViewDef();
			// The intoCondition value is XML; ModelViewDef extracts the model and view parts from
			// it and throws if the XML does not parse.
			intoCondition.fromIntoConditionXml(ctFunctionJson
					.getString("intoCondition"));
			ctExecutes.setIntoCondition(intoCondition);
		} else {
			ctExecutes.setIntoCondition(null);
		}
		// 后续处理人
		if (ctFunctionJson.has("handleUsers")) {
			List<HandleUser> handleUsers = HandleUser
					.getHandleUsers(ctFunctionJson.getJSONArray("handleUsers"));
			ctExecutes.setHandleUsers(handleUsers);
		} else {
			ctExecutes.setHandleUsers(null);
		}
		// 待录入数据
		if (ctFunctionJson.has("viewDefs")) {
			// Only the view text comes from this function's JSON; the model definitions are the
			// ones passed in from the task.
			ModelViewDef modelViewDef = new ModelViewDef(modelDefStr,
					ctFunctionJson.getString("viewDefs"));
			ctExecutes.setModelViewDef(modelViewDef);
		} else {
			ctExecutes.setModelViewDef(null);
		}

	}

}
