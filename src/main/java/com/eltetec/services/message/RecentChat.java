/*
 * Pairs a RecentChatEntity with the RecentChatType that presents it. The data getters read
 * straight through to the entity, so the wrapper holds no copies and reflects later changes to the
 * entity. Icon lookup and opening the chat are handed to the type, which receives this wrapper
 * back, so each type decides its behaviour from the same entity.
 */
package com.eltetec.services.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;

import java.util.Date;

public class RecentChat {

	private RecentChatEntity entity;
	private RecentChatType type;

	public RecentChat(RecentChatEntity entity, RecentChatType type) {
		this.entity = entity;
		this.type = type;
	}

	public RecentChatType getType() {
		return type;
	}

	public RecentChatEntity getEntity() {
		return entity;
	}

	public RecentChatId getId() {
		return entity.getId();
	}

	public String getParentType() {
		return entity.getParentType();
	}

	public Integer getPriority() {
		return entity.getPriority();
	}

	public String getSubject() {
		return entity.getSubject();
	}

	public Date getLastTime() {
		return entity.getLastTime();
	}

	public String getContent() {
		return entity.getContent();
	}

	public int getUnreadMessageCount() {
		return entity.getUnreadMessageCount();
	}

	public int getHoldMessageCount() {
		return entity.getHoldMessageCount();
	}

	public RecentChatStatus getStatus() {
		return entity.getStatus();
	}

	public Boolean getTopRecentChat() {
		return entity.getTopRecentChat();
	}

	public String getLastMessageId() {
		return entity.getLastMessageId();
	}

	/**
	 * The type chooses the icon, given this wrapper and its entity.
	 */
	public Drawable getIcon(Context context) {
		return type.getIcon(context, this);
	}

	/**
	 * The type decides which activity to open from the given parent.
	 */
	public void startActivity(Activity parent) {
		type.startActivity(parent, this);
	}

	
}
