/*
 * Variable holding a fixed type and value given at construction. Both getValue forms return that
 * same value and ignore any context.
 */
package com.eltetec.chat.bpmchat.ui.model.impl;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.Variable;

import java.io.Serializable;

public class ConstantVariable implements Variable ,Serializable{

	private DataType dataType;
	/**
	 * Returned as stored, whatever the declared data type.
	 */
	private Object value;

	public ConstantVariable(DataType dataType, Object value) {
		this.dataType = dataType;
		this.value = value;
	}

	@Override
	public DataType getDataType() {
		return dataType;
	}

	@Override
	public Object getValue(Context context) {
		return value;
	}

	public Object getValue() {
		return value;
	}

}
