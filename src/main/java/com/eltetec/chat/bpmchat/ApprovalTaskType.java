/*
 * Kinds of approval task, each tagged with a display label through StringValue.
 */
package com.eltetec.chat.bpmchat;

import com.eltetec.utils.StringValue;

import java.io.Serializable;

public enum ApprovalTaskType implements Serializable {
	@StringValue("审批")
	Approval,
	@StringValue("处理")
	Handle,
	@StringValue("修改")
	Modify

}
