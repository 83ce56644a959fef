/*
 * Model field definition that holds an optional Variable as its initial value and resolves it
 * against a Context on demand; it accepts any value without checking and is never a calculated
 * field, so calculateValue throws.
 */
package com.eltetec.chat.bpmchat.ui.model.impl;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.FieldValidateError;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.Variable;

import java.io.Serializable;

public class VoiceModelFieldDef extends AbstractModelFieldDef implements Serializable{
    /**
     * Optional source of the initial value; null means the field starts without one.
     */
    private Variable initialValue;
    
    public VoiceModelFieldDef() {
	}

    public VoiceModelFieldDef(String id, String name, DataType dataType, boolean nullable) {
		super(id, name, dataType, nullable);
	}

    public void setInitialValue(Variable initialValue) {
        this.initialValue = initialValue;
    }

    @Override
    public FieldValidateError validate(Object value) {
        return null;
    }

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
        // The variable is evaluated on each call rather than cached, so a variable such as the
        // current time gives a fresh value every time.
        return (initialValue == null) ? null : initialValue.getValue(context);
    }
}
