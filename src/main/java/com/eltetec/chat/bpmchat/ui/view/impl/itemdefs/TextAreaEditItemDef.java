/*
 * Adds a row count to the type and bound field that DefaultEditItemDef keeps.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.itemdefs;

import com.eltetec.chat.bpmchat.ui.view.EditItemType;

public class TextAreaEditItemDef extends DefaultEditItemDef {
	private int rows;

	public TextAreaEditItemDef(EditItemType type, String bindField, int length, int rows) {
		super(type, bindField);
		this.rows = rows;
	}

	public int getRows() {
		return rows;
	}
}
