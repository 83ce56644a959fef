/*
 * Holds the context and the editors of one form, and pushes values into the editors by bound field
 * name.
 */
package com.eltetec.chat.bpmchat.ui.view;

import android.content.Context;

public class EditorView {

	private Context context;
	private EditorObject[] editorObjects;

	public EditorView(Context context, EditorObject[] editorObjects) {

		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}

		if (editorObjects == null) {
			throw new IllegalArgumentException("editorObjects is null");
		}

		this.context = context;
		this.editorObjects = editorObjects;
	}

	/**
	 * Sets the value on every editor whose bind field equals property; duplicate bindings all
	 * receive it, and an unknown property changes nothing.
	 */
	public void bindValueToEditor(String property, Object value) {

		for (EditorObject editorObject : this.editorObjects) {
			if (property.equals(editorObject.getBindField())) {
				editorObject.setValue(value);
			}
		}
	}

	public EditorObject[] getEditorObjects() {
		return editorObjects;
	}

	public Context getContext() {
		return context;
	}
}
