/*
 * Numeric field backed by an EditText, with the number cached as a Double. A text watcher reparses
 * on every edit and notifies listeners when the number parses. setValue formats a number for
 * display, and getValue re-reads the box so the text on screen wins.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.editobjects;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.eltetec.utils.Logger;

import java.math.BigDecimal;

public class NumberEditorObject extends AbstractEditorObject {
    
    private Double value;
    
    public NumberEditorObject(String fieldName, View view, View lable, View editView, Boolean isNullable) {
        super(fieldName, view, lable, editView, isNullable);
        
        ((EditText) editView).addTextChangedListener(new TextWatcher() {
            
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
            
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            public void afterTextChanged(Editable s) {
                Double oldValue = value;
                EditText et = (EditText) editView;
                String txt = et.getText().toString();
                // An empty field or a lone "." keeps the previous value and does not notify
                // listeners; getValue reads an empty box as null.
                if (!TextUtils.isEmpty(txt) && !txt.equals(".")) {
                    // Input such as "-" is not a number yet and is skipped until it is.
                    try {
                        value = Double.parseDouble(et.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    NumberEditorObject.this.fireValueChangedListener(oldValue, value);
                }
            }
        });
        
    }
    
    @Override
    public void setValue(Object value) {
        // A lone "." and values that are neither Number nor String are ignored entirely.
        if (value != null && (value.equals(".") || !(value instanceof Number || value instanceof String)))
            return;
        if (value == null || value instanceof Number)
            this.value = value == null ? null : ((Number) value).doubleValue();
        if (value instanceof String)
            this.value = Double.valueOf((String) value);
        
        // Setting the text also triggers the watcher, which reparses it and fires a change
        // notification.
        EditText text = (EditText) getEditView();
        if (null == value) {
            text.setText("");
            
        } else {
            String cur = String.valueOf(this.value);
            // Whole numbers lose the trailing ".0", so 5.0 displays as "5", while 12.5 stays
            // "12.5".
            if(null!=cur && cur.endsWith(".0")){
                cur=cur.substring(0,cur.indexOf(".0"));
            }
            try {
                // BigDecimal avoids exponent notation: for 1.0E7, String.valueOf gives "1.0E7" and
                // toPlainString shows "10000000".
                BigDecimal b = new BigDecimal(cur);
                text.setText(b.toPlainString());
            } catch (Exception e) {
            	Logger.e(e.getMessage(),e);
            }
            
        }
        // The cursor is moved to the end of the new text.
        text.setSelection(text.getText().toString().length());
    }
    
    @Override
    public Object getValue() {
        EditText text = (EditText) getEditView();
        // The text currently in the box takes precedence over the cached value. An empty box
        // returns null.
        if (TextUtils.isEmpty(text.getText().toString())) {
            value = null;
        } else if (!text.getText().toString().equals(".")) {
            String result = text.getText().toString();
            try {
                // If the text fails to parse, the error is logged and the last cached value is
                // returned. A lone "." also returns the cached value.
                value = Double.parseDouble(result);
            } catch (NumberFormatException e) {
                Logger.e(e.getMessage(), e);
            }
        }
        return value;
    }
}
