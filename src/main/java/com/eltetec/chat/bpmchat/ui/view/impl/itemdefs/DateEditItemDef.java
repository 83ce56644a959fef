/*
 * Describes a date edit item: a DefaultEditItemDef that also carries an optional display format
 * string, which stays null unless a parser sets it.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.itemdefs;

import com.eltetec.chat.bpmchat.ui.view.EditItemType;

public class DateEditItemDef extends DefaultEditItemDef {
	private String format;

	public DateEditItemDef(EditItemType type, String bindField) {
		super(type, bindField);
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
