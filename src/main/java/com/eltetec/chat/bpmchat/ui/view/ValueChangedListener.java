/*
 * Callback an editor fires with itself and its old and new values.
 */
package com.eltetec.chat.bpmchat.ui.view;

public interface ValueChangedListener {

	void valueChanged(EditorObject editorObject,Object oldValue, Object newValue);
}
