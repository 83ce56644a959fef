/*
 * Definition of a text input field with an optional initial value from a Variable and a maximum
 * length that validate enforces.
 */
package com.bradatro.oa.ui.model.impl;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.FieldValidateError;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.Variable;

import java.io.Serializable;

public class TextModelFieldDef extends AbstractModelFieldDef implements Serializable {
    private Variable initialValue;
    /**
     * Zero or negative means no length limit, since validate checks the length only when this is
     * above zero.
     */
    private int textLength;

    public TextModelFieldDef() {
    }

    public TextModelFieldDef(String id, String name, DataType dataType, boolean nullable) {
        super(id, name, dataType, nullable);
    }

    public void setInitialValue(Variable initvalue) {
        initialValue = initvalue;
    }

    public int getTextLength() {
        return textLength;
    }

    public void setTextLength(int textLength) {
        this.textLength = textLength;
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
    public Object getInitialValue(Context context,Model model) {
        return initialValue==null?null:initialValue.getValue(context);
    }

    @Override
    public FieldValidateError validate(Object o) {
        FieldValidateError e = null;
        // Null passes. A String fails only when it is longer than a positive textLength: with 5,
        // "hello" passes and "hello!" fails. Any non-String value fails.
        if (o!=null) {
            if (o instanceof String) {
                String s = (String) o;
                // String.length counts UTF-16 chars, so a character outside the Basic Multilingual
                // Plane counts as two.
                if (s.length()>getTextLength() && getTextLength()>0) {
                    e = new FieldValidateError(getId(),getName(),"文字超出了规定的长度");
                }
            } else {
                e = new FieldValidateError(getId(),getName(),"不是合法的的文本");
            }
        }
        return e;
    }

}
