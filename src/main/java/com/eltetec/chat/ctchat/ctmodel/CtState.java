/*
 * Workflow states, each carrying a Chinese display label through StringValue.
 */
package com.eltetec.chat.ctchat.ctmodel;

import com.eltetec.utils.StringValue;

public enum CtState {
	@StringValue("进行中")
	Running, @StringValue("已结束")
	Finished, @StringValue("已作废")
	Canceled
}
