/*
 * Definition of a date field that is entered rather than computed. It has an optional initial
 * value supplied by a Variable and a format string kept for callers, and it validates values as
 * numeric times.
 */
package com.bradatro.oa.ui.model.impl;

import android.content.Context;

import com.bradatro.oa.ui.model.DataType;
import com.bradatro.oa.ui.model.FieldValidateError;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.Variable;

/**
 * 日期类型字段
 */
public class DateModelFieldDef extends AbstractModelFieldDef {
    private Variable initialValue;
    private String format;
    public DateModelFieldDef() {
    }

    public DateModelFieldDef(String id, String name, DataType dataType, boolean nullable) {
        super(id, name, dataType, nullable);
    }

    public void setInitialValue(Variable initvalue) {
        initialValue = initvalue;
    }

    @Override
    public boolean isCalculate() {
        return false;
    }

    @Override
    public Object calculateValue(Context context, Model model) {
        return new UnsupportedOperationException("not a calculate field");
    }

    @Override
    public Object getInitialValue(Context context,Model model) {
        // Without an initial-value Variable the field starts as null; otherwise the Variable is
        // asked with only the context, and the model is not used.
        return initialValue==null?null:initialValue.getValue(context);
    }

    @Override
    public FieldValidateError validate(Object o) {
        FieldValidateError e =null;
        // Null passes, so nullability is not checked here. A Number passes unless its long value
        // is negative: -1 fails, and 0 and 1.5 pass. Any other type, such as a Date or a String,
        // fails.
        if (o!=null){
            if (o instanceof Number ){
                long time = ((Number)o).longValue();
                if (time<0) {
                    e = new FieldValidateError(getId(), getName(), "日期格式错误");
                }
            } else {
                e = new FieldValidateError(getId(),getName(),"不是合法的的日期");
            }
        }
        return e;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
