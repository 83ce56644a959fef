/*
 * A serializable bean for one chat action: two ids, a name, an app id, a CusChatActionType, launch
 * options, a url, an icon, a command, and an allowConfirm flag with its confirmMessage. Every
 * field is a plain property with an unchecked getter and setter, so unset references are null.
 */
package com.eltetec.chat.interchat;

import com.eltetec.chat.ctchat.ctmodel.CtFunctionIcon;
import java.io.Serializable;

public class CusChatAction implements Serializable {
	private String _id;
	private String instanceId;
	private String actionName;
	private String appId;
	private CusChatActionType type;
	private String launchOptions;
	private String url;
	private CtFunctionIcon actionIcon;
	private String command;
	/**
	 * A primitive, so it reads false until setAllowConfirm(true) is called.
	 */
	private boolean allowConfirm;
	private String confirmMessage;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public CusChatActionType getType() {
		return type;
	}

	public void setType(CusChatActionType type) {
		this.type = type;
	}

	public String getLaunchOptions() {
		return launchOptions;
	}

	public void setLaunchOptions(String launchOptions) {
		this.launchOptions = launchOptions;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public CtFunctionIcon getActionIcon() {
		return actionIcon;
	}

	public void setActionIcon(CtFunctionIcon actionIcon) {
		this.actionIcon = actionIcon;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public boolean isAllowConfirm() {
		return allowConfirm;
	}

	public void setAllowConfirm(boolean allowConfirm) {
		this.allowConfirm = allowConfirm;
	}

	public String getConfirmMessage() {
		return confirmMessage;
	}

	public void setConfirmMessage(String confirmMessage) {
		this.confirmMessage = confirmMessage;
	}
}
