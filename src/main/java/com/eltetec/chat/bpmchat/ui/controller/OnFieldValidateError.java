package com.eltetec.chat.bpmchat.ui.controller;

import com.eltetec.chat.bpmchat.ui.model.FieldValidateError;

/**
 * 字段值校验监听者
 * 
 */
public interface OnFieldValidateError {

	/**
	 * 字段值校验错误事件
	 * 
	 * @param sender
	 *            发送者
	 * @param error
	 *            错误详情
	 */
	void onError(EditorController sender, FieldValidateError error);
}
