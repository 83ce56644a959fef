/*
 * Item def for a field shown as a list of related objects, carrying a read-only flag and the
 * ViewDef used to display each entry.
 */
package com.bradatro.oa.ui.view.impl.itemdefs;

import com.bradatro.oa.ui.view.EditItemType;
import com.bradatro.oa.ui.view.ViewDef;

import java.io.Serializable;

/**
 *列表对象定义。对应于schema的用以展示模型对象关联的列表对象。
 * 
 */
public class ListModelEditItemDef extends DefaultEditItemDef implements
		Serializable {
	/**
	 * Stays null after construction; ListModelItemDefParser fills it through a deferred reference
	 * once every view in the document has been stored in the set.
	 */
	private ViewDef viewDef;
	/*
	 * 是否只读
	 */
	private boolean readOnly;

	public ListModelEditItemDef(EditItemType type, String bindField,
			boolean readOnly) {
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
