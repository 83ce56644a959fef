/*
 * An EditText whose value is a Double parsed from its text. For example, "12.5" gives 12.5, while
 * "", "abc" or any other unparsable text gives null. setValue writes the value's toString, or an
 * empty string for null.
 */
package com.eltetec.widgets.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class TextNumberEditor extends EditText implements Editable {

    public TextNumberEditor(Context context) {
        super(context);
    }

    public TextNumberEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextNumberEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Object getValue() {
        Number value=null;
        try{
            value=Double.parseDouble(getText().toString());
        }catch(Exception e) {}
        return value;
    }

    @Override
    public void setValue(Object value) {
        setText(value==null?"":value.toString());
    }

}
