/*
 * Holds one FUNCTION table row as a plain bean: an ID and a name, each exposed through a getter
 * tagged with its column name so the annotation-based data layer can read and write it.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

@Entity(table = Function.TABLE_NAME)
public class Function {
	public static final String TABLE_NAME = "FUNCTION";
	public static final String FUNCTION_ID = "FUNCTION_ID";
	public static final String FUNCTION_NAME = "FUNCTION_NAME";

	private String functionId;
	private String functionName;

	/**
	 * Leaves both fields null until the setters are called.
	 */
	public Function() {
	}

	public Function(String functionId, String functionName) {
		this.functionId = functionId;
		this.functionName = functionName;
	}

	@Id(FUNCTION_ID)
	public String getFunctionId() {
		return functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	@Column(FUNCTION_NAME)
	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

}
