/*
 * Describes an employee edit item: the base item definition plus a read-only flag that is fixed at
 * construction and has no setter.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.itemdefs;

import com.eltetec.chat.bpmchat.ui.view.EditItemType;

import java.io.Serializable;

public class EmployeeEditItemDef extends DefaultEditItemDef implements Serializable {
	private boolean readOnly;

	public EmployeeEditItemDef(EditItemType type, String bindField, boolean readOnly) {
		super(type, bindField);
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}
}
