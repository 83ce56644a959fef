/*
 * Value holder for one entry of the chat "more" panel: the constructors store a chat type, a
 * drawable resource id and optional text, and there are no setters, so the values are fixed once
 * built.
 */
package com.bradatro.oa.im.improvider;

import com.bradatro.oa.im.imenum.ChatTypeEnum;

/**
 * 会话“更多”面板中的一项：类型、图标和可选的文字（为空时显示类型的名称）
 */
public class ItemInfo {

	private ChatTypeEnum chatType;

	private int drawableRes;

	private String value;

	public ItemInfo(ChatTypeEnum type, int resId) {
		// Delegates with a null value, so getValue returns null for items built this way.
		this(type, resId, null);
	}

	public ItemInfo(ChatTypeEnum type, int resId, String value) {
		this.chatType = type;
		this.drawableRes = resId;
		this.value = value;
	}

	public ChatTypeEnum getChatType() {
		return chatType;
	}

	public int getDrawableRes() {
		return drawableRes;
	}

	public String getValue() {
		return value;
	}
}
