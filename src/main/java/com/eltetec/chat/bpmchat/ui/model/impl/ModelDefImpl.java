/*
 * Describes a model type: its id, display name, ordered field definitions and two description
 * expressions. findField maps an id to its field definition by scanning the array, and validate
 * accepts every value map. Instances built with only an id have no fields until setFields is
 * called.
 */
package com.eltetec.chat.bpmchat.ui.model.impl;

import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.bpmchat.ui.model.ModelFieldDef;
import com.eltetec.chat.bpmchat.ui.model.ModelValidateError;
import com.eltetec.chat.bpmchat.ui.model.expr.Expression;

import java.io.Serializable;
import java.util.Map;

public class ModelDefImpl implements ModelDef ,Serializable{
	private String id;
	private String name;
	/**
	 * Kept by reference as given, so later changes by the caller to the array show through
	 * getFields and findField.
	 */
	private ModelFieldDef[] fieldDefs;
	private Expression summaryDescriptionExpr;
	private Expression detailDescriptionExpr;

	public ModelDefImpl(String id) {
		this.id = id;
	}

	public ModelDefImpl(String id, String name, ModelFieldDef[] fieldDefs) {
		this.id = id;
		this.name = name;
		this.fieldDefs = fieldDefs;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public void setFields(ModelFieldDef[] fields) {
		this.fieldDefs = fields;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ModelFieldDef[] getFields() {
		return fieldDefs;
	}

	/**
	 * Linear scan that returns the first field with an equal id, or null if none matches. The
	 * field array must be set and every field id must be non-null, or the scan throws
	 * NullPointerException.
	 */
	@Override
	public ModelFieldDef findField(String id) {
		for (int i = 0; i < fieldDefs.length; i ++) {
			if (fieldDefs[i].getId().equals(id)) {
				return fieldDefs[i];
			}
		}
		return null;
	}

	/**
	 * Reports no error whatever the map holds.
	 */
	@Override
	public ModelValidateError validate(Map<String, Object> values) {
		return null;
	}

	@Override
	public Expression getSummaryDescriptionExpr() {
		return summaryDescriptionExpr;
	}

	public void setSummaryDescriptionExpr(Expression summaryDescriptionExpr) {
		this.summaryDescriptionExpr = summaryDescriptionExpr;
	}

	@Override
	public Expression getDetailDescriptionExpr() {
		return detailDescriptionExpr;
	}

	public void setDetailDescriptionExpr(Expression detailDescriptionExpr) {
		this.detailDescriptionExpr = detailDescriptionExpr;
	}
}
