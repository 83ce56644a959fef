/*
 * Defines a non-calculated field with no initial value and no validation. getInitialValue and
 * validate both return null, and calculateValue throws UnsupportedOperationException.
 */
package com.eltetec.chat.bpmchat.ui.model.impl;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.FieldValidateError;
import com.eltetec.chat.bpmchat.ui.model.Model;

import java.io.Serializable;

public class ReferModelFieldDef extends AbstractModelFieldDef implements Serializable {

	@Override
	public boolean isCalculate() {
		return false;
	}

	@Override
	public Object calculateValue(Context context, Model model) {
		throw new UnsupportedOperationException("not a calculate field");
	}

	@Override
	public Object getInitialValue(Context context, Model model) {
		return null;
	}

	@Override
	public FieldValidateError validate(Object value) {
		return null;
	}
}
