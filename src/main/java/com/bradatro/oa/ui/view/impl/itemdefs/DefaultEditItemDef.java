/*
 * Holds an edit item's type and the name of the field it binds to, as read from an edit-object
 * element; the employee and list-model item defs extend it with a read-only flag.
 */
package com.bradatro.oa.ui.view.impl.itemdefs;

import com.bradatro.oa.ui.view.EditItemDef;
import com.bradatro.oa.ui.view.EditItemType;

import java.io.Serializable;

/**
 * 默认编辑对象定义。对应于schema的用以展示模型对象一个属性或关联对象标识属性的编辑对象。用于如下情况：
 * <pre>
 * 1.类型有Date、Text、Number、DropList
 * </pre>
 */
public class DefaultEditItemDef implements EditItemDef, Serializable {
	private EditItemType type;
	/**
	 * Copied as-is from the element's bindField attribute, so an absent attribute arrives as an
	 * empty string.
	 */
	private String bindField;

	public DefaultEditItemDef(EditItemType type, String bindField) {
		this.type = type;
		this.bindField = bindField;
	}

	public EditItemType getType() {
		return type;
	}

	public void setType(EditItemType type) {
		this.type = type;
	}

	public String getBindField() {
		return bindField;
	}

	public void setBindField(String bindField) {
		this.bindField = bindField;
	}

}
