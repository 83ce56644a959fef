/*
 * Edits a numeric field held as a Double in an EditText. A text watcher parses each non-empty edit
 * into value and notifies listeners; setValue writes a rounded display and raises settingValue
 * meanwhile, so the watcher keeps the unrounded number instead of parsing the display. getValue
 * reconciles the text with the stored number.
 */
package com.bradatro.oa.ui.view.impl.editobjects;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.text.DecimalFormat;

public class NumberEditorObject extends AbstractEditorObject {

    private Double value;

    /**
     * True only while setValue's setText call runs.
     */
    private boolean settingValue;

    public NumberEditorObject(String bindField, View view, View labelView, View editView) {
        super(bindField, view, labelView, editView);
        ((EditText) editView).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Double oldVlue = value;
                EditText et = (EditText) editView;
                // Clearing the text fires no listener and leaves value as it was; getValue then
                // reports null.
                if (!TextUtils.isEmpty(et.getText().toString())) {

                    if (!settingValue) {
                        // parseDouble throws NumberFormatException on text that is not a number.
                        value = Double.parseDouble(et.getText().toString());
                    }

                    // Also fires during setValue, then carrying the new unrounded value.
                    fireValueChangedListener(oldVlue, value);
                }

            }
        });
    }

    @Override
    public void setValue(Object value) {
        if(value == null ){
            this.value = null;
            ((EditText) getEditView()).setText("");
            return ;
        }
        if (value instanceof Number || value instanceof String) {
            // A String goes through Double.valueOf, which throws NumberFormatException on
            // non-numeric text; values of other types are ignored.
            this.value = value == null ? null : (value instanceof String ? Double.valueOf((String) value) : ((Number) value).doubleValue());

            EditText text = (EditText) getEditView();
            // The "#0" pattern rounds to a whole number for display, e.g. 12.6 shows as 13, while
            // value keeps 12.6 until the user edits the text.
            settingValue = true;
            try {
                text.setText(value == null ? "" : new DecimalFormat("#0").format(this.value));
            } finally {
                settingValue = false;
            }
            // Moves the cursor to the end of the new text.
            text.setSelection(text.getText().toString().length());
        }

    }

    /**
     * Re-reads the text, so a user edit wins over the stored value; empty text returns null.
     */
    @Override
    public Object getValue() {
        EditText text = (EditText) getEditView();
        if (TextUtils.isEmpty(text.getText().toString())) {
            value = null;
        } else {
            String result = text.getText().toString();
            // Parses only when the text differs from the rounded display of value: value 12.6 with
            // text "13" returns 12.6, while text "14" returns 14.0.
            if (value == null || !result.equals(new DecimalFormat("#0").format(value))) {
                value = Double.parseDouble(result);
            }
        }
        return value;
    }
}
