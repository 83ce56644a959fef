/*
 * Describes one form item: its bound model field, nullability and editor type.
 */
package com.eltetec.chat.bpmchat.ui.view;

public interface EditItemDef {

	 String getBindField();

	 Boolean isNullable();

	 EditItemType getType();
}
