/*
 * Contract for an editor bound to one model field that holds a value and notifies change
 * listeners.
 */
package com.eltetec.chat.bpmchat.ui.view;

public interface EditorObject {

	 String getBindField();

	 Object getValue();

	 void setValue(Object value);

	 void addValueChangedListener(ValueChangedListener listener);

	 void removeValueChangedListener(ValueChangedListener listener);

	 Boolean isNullable();
}
