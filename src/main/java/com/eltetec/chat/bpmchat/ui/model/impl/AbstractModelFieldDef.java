/*
 * Keeps the id, name, DataType and nullable flag that ModelFieldDef exposes. The setters let a
 * subclass or loader fill a definition made with the empty constructor. Until then the three
 * references are null and nullable is false. The four-argument constructor sets all four at once.
 */
package com.eltetec.chat.bpmchat.ui.model.impl;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.ModelFieldDef;

import java.io.Serializable;

/**
 * The id, name, type and nullability every field has; the kinds add how values are found and checked.
 */
public abstract class AbstractModelFieldDef implements ModelFieldDef, Serializable {
	private String id;
	private String name;
	private DataType dataType;
	private boolean nullable;

	public AbstractModelFieldDef() {
	}

	public AbstractModelFieldDef(String id, String name, DataType dataType, boolean nullable) {
		this.id = id;
		this.name = name;
		this.dataType = dataType;
		this.nullable = nullable;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	@Override
	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}
}
