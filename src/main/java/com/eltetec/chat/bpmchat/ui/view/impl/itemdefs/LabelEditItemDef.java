/*
 * Extends DefaultEditItemDef with one extra attribute, a java.text.Format that is stored as passed
 * and returned unchanged.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.itemdefs;

import com.eltetec.chat.bpmchat.ui.view.EditItemType;

import java.text.Format;

public class LabelEditItemDef extends DefaultEditItemDef {
	private Format format;

	public LabelEditItemDef(EditItemType type, String bindField, Format format) {
		super(type, bindField);
		this.format = format;
	}

	public Format getFormat() {
		return format;
	}
}
