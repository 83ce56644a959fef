/*
 * Workflow states (running, finished, canceled), each annotated with a display string through
 * StringValue.
 */
package com.eltetec.chat.bpmchat;

import com.eltetec.utils.StringValue;

public enum BpmState {
	@StringValue("进行中")
	Running,// 进行中
	@StringValue("已结束")
	Finished,// 已结束
	@StringValue("已作废")
	Canceled;// 已作废
}
