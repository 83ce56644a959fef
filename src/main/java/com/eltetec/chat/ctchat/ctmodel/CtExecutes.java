/*
 * Serializable carrier for the parameters of one workflow execution step: its title, its
 * data-entry model and view definitions, its into-condition definitions, its follow-up handle
 * users and its raw model data string. CtTask and CtFunction fill it from JSON.
 */
package com.eltetec.chat.ctchat.ctmodel;

import java.io.Serializable;
import java.util.List;

public class CtExecutes implements Serializable {

	private String title;
	private ModelViewDef modelViewDef;
	/**
	 * Null when the JSON had no intoCondition; CtNodeCreateActivityBuilder then builds no MVDef.
	 */
	private ModelViewDef intoCondition;
	/**
	 * Null or empty means there is no next handler, so the finish button shows "完成".
	 */
	private List<HandleUser> handleUsers;
	private String modelStr;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ModelViewDef getModelViewDef() {
		return modelViewDef;
	}

	public void setModelViewDef(ModelViewDef modelViewDef) {
		this.modelViewDef = modelViewDef;
	}

	public ModelViewDef getIntoCondition() {
		return intoCondition;
	}

	public void setIntoCondition(ModelViewDef intoCondition) {
		this.intoCondition = intoCondition;
	}

	public List<HandleUser> getHandleUsers() {
		return handleUsers;
	}

	public void setHandleUsers(List<HandleUser> handleUsers) {
		this.handleUsers = handleUsers;
	}

	public String getModelStr() {
		return modelStr;
	}

	public void setModelStr(String modelStr) {
		this.modelStr = modelStr;
	}
}
