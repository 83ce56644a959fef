/*
 * Adds a read-only flag to the base item def, which EmployeeEditItemDefParser fills from the
 * element's readOnly attribute.
 */
package com.bradatro.oa.ui.view.impl.itemdefs;

import com.bradatro.oa.ui.view.EditItemType;

import java.io.Serializable;

/**
 * Employee编辑对象定义。用以展示Employee对应的对象。
 * 
 */
public class EmployeeEditItemDef extends DefaultEditItemDef implements
		Serializable {
	/*
	 * 是否只读
	 */
	private boolean readOnly;

	/**
	 * The flag is set only here and has no setter, so it stays fixed after parsing.
	 */
	public EmployeeEditItemDef(EditItemType type, String bindField,
			boolean readOnly) {
		super(type, bindField);
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}
	
}
