/*
 * Shows a value in the edit view, which must be a TextView: null clears the text, otherwise the
 * value is rendered with format when set or with toString. getValue returns the stored object, not
 * the text.
 */
package com.bradatro.oa.ui.view.impl.editobjects;

import android.view.View;
import android.widget.TextView;

import java.text.Format;

public class LabelEditorObject extends AbstractEditorObject {
    private Format format;
    private Object value;

    public LabelEditorObject(String bindField, View view, View editView, View labelView) {
        super(bindField, view, editView, labelView);
    }

    public Format getFormat() {
        return format;
    }

    /**
     * Applies to later setValue calls; text already shown is not redrawn.
     */
    public void setFormat(Format format) {
        this.format = format;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
        TextView textView = (TextView) getEditView();
        if(this.value == null){
            textView.setText("");
        }
        else{
            if(format == null) {
                textView.setText(value.toString());
            }
            else{
                textView.setText(format.format(value));
            }

        }
    }

    @Override
    public Object getValue(){
        return this.value;
    }
}
