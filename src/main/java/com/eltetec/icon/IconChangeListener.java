/*
 * Callback that IconService runs on the main thread after avatars change.
 */
package com.eltetec.icon;

/**
 * 头像变化后的监听器
 * 
 */
public interface IconChangeListener {
	void onIconChanged();
}
