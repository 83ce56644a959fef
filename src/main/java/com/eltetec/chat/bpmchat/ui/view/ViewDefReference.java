/*
 * Deferred link that ViewDefSet resolves by calling bind on each stored reference.
 */
package com.eltetec.chat.bpmchat.ui.view;

public interface ViewDefReference {
	
	public abstract void bind();
}
