/*
 * Holds one FUNCTION_INDEX row keyed by function ID, carrying a position number and a hide flag;
 * getters carry the column annotations and setters only assign.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

@Entity(table = FunctionIndex.TABLE_NAME)
public class FunctionIndex {
	public static final String TABLE_NAME = "FUNCTION_INDEX";
	public static final String FUNCTION_ID = "FUNCTION_ID";
	public static final String FUNCTION_INDEX = "FUNCTION_INDEX";
	public static final String HIDE = "HIDE";
	private String functionId;
	/**
	 * Boxed Integer and Boolean types let a row hold null here, distinct from 0 or false, so
	 * callers that unbox these values must check for null first.
	 */
	private Integer functionIndex;
	private Boolean hide;

	@Id(FUNCTION_ID)
	public String getFunctionId() {
		return functionId;
	}

	@Column(FUNCTION_INDEX)
	public Integer getFunctionIndex() {
		return functionIndex;
	}
	@Column(HIDE)
	public Boolean getHide() {
		return hide;
	}

	public void setFunctionIndex(Integer functionIndex) {
		this.functionIndex = functionIndex;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public void setHide(Boolean hide) {
		this.hide = hide;
	}
}
