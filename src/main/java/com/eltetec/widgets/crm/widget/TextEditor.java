/*
 * An EditText used as an Editable field, reading and writing its value as text.
 */
package com.eltetec.widgets.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field whose value is its text.
 */
public class TextEditor extends EditText implements Editable {

    public TextEditor(Context context) {
        super(context);
    }

    public TextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Object getValue() {
        return getText().toString();
    }

    @Override
    public void setValue(Object value) {
        // Null clears the field. Any other object shows its toString, so getValue later returns a
        // String, not the original object.
        setText(value==null?"":value.toString());
    }

}
