/*
 * Holds the settings shared by all edit items: the item type, the model field it binds to, and an
 * optional nullable flag. Parsers create it, and the more specific item definitions extend it.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.itemdefs;

import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemType;

import java.io.Serializable;

public class DefaultEditItemDef implements EditItemDef, Serializable {
	private EditItemType type;
	private String bindField;
	/**
	 * A Boolean rather than a boolean, so null means the XML gave no nullable attribute;
	 * isNullable and getNullable both return this field.
	 */
	private Boolean nullable;

	public DefaultEditItemDef(EditItemType type, String bindField) {
		super();
		this.type = type;
		this.bindField = bindField;
	}

	@Override
	public EditItemType getType() {
		return type;
	}

	@Override
	public Boolean isNullable() {
		return nullable;
	}

	public void setType(EditItemType type) {
		this.type = type;
	}

	@Override
	public String getBindField() {
		return bindField;
	}

	public void setBindField(String bindField) {
		this.bindField = bindField;
	}

	public Boolean getNullable() {
		return nullable;
	}

	public void setNullable(Boolean nullable) {
		this.nullable = nullable;
	}
}
