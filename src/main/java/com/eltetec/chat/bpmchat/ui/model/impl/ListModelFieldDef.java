/*
 * Defines a field whose value is a list of child models described by itemModelDef. The field is
 * never calculated, and validate accepts any value.
 */
package com.eltetec.chat.bpmchat.ui.model.impl;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.FieldValidateError;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.bpmchat.ui.model.ModelList;

public class ListModelFieldDef extends AbstractModelFieldDef {
	private ModelDef itemModelDef;

	public ListModelFieldDef(String id, String name, DataType dataType, boolean nullable) {
		super(id, name, dataType, nullable);
	}

	public ListModelFieldDef() {
	}

	public ModelDef getItemModelDef() {
		return itemModelDef;
	}

	public void setItemModelDef(ModelDef itemModelDef) {
		this.itemModelDef = itemModelDef;
	}

	@Override
	public boolean isCalculate() {
		return false;
	}

	@Override
	public Object calculateValue(Context context, Model model) {
		throw new UnsupportedOperationException("not a calculate field");
	}

	/**
	 * Builds a fresh ModelList on every call, tied to the item definition, the owning model and
	 * this field, so separate calls never return the same list. itemModelDef should be set first,
	 * or a null definition is passed on.
	 */
	@Override
	public Object getInitialValue(Context context, Model model) {
		return new ModelList(itemModelDef, model, this);
	}

	@Override
	public FieldValidateError validate(Object value) {
		return null;
	}
}
