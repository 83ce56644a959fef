/*
 * Describes a list edit item: the base definition plus a read-only flag and the view definition
 * used to show each entry of the list.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.itemdefs;

import com.eltetec.chat.bpmchat.ui.view.EditItemType;
import com.eltetec.chat.bpmchat.ui.view.ViewDef;

import java.io.Serializable;

public class ListModelEditItemDef extends DefaultEditItemDef implements Serializable {
	/**
	 * Stays null after construction; it is filled in when the reference that
	 * ListModelItemDefParser registers is bound.
	 */
	private ViewDef viewDef;
	private boolean readOnly;

	public ListModelEditItemDef(EditItemType type, String bindField, boolean readOnly) {
		super(type, bindField);
		this.readOnly = readOnly;
	}

	public ViewDef getViewDef() {
		return viewDef;
	}

	public void setViewDef(ViewDef viewDef) {
		this.viewDef = viewDef;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
}
