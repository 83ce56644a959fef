/*
 * States a notice can be in; the constant names are compared with the "state" intent extra.
 */
package com.eltetec.chat.noticechat;

public enum NoticeStateEnum {

	// 发起中，结束
	Processing, closed;

}
