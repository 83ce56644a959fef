/*
 * Free-text field backed by an EditText, with the text cached in a field. A text watcher copies
 * the text and notifies listeners on every change, including changes made by setValue.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.editobjects;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class TextEditorObject extends AbstractEditorObject {

    private String value;

    public TextEditorObject(String fieldName, View view, View lable, View editView, Boolean isNullable) {
        super(fieldName, view, lable, editView, isNullable);
        ((EditText) editView).addTextChangedListener(new TextWatcher() {

            public void onTextChanged(final CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                String oldValue = value;
                EditText et = (EditText) editView;
                value = et.getText().toString();
                TextEditorObject.this.fireValueChangedListener(oldValue, value);
            }
        });
    }

    @Override
    public void setValue(Object value) {
        // For null, the text on screen is cleared along with the cached value.
        if (value == null) {
            ((EditText) getEditView()).setText("");
            // setText above already ran the watcher, which cached "". This line runs afterwards so
            // that the cache ends up null.
            this.value = null;
        }
        // Values that are neither null nor a String are ignored.
        if (value instanceof String) {
            EditText text = ((EditText) getEditView());
            text.setText(value == null ? "" : value.toString());
            this.value = value.toString();
            text.setSelection(text.getText().toString().length());
        }
    }

    @Override
    public Object getValue() {
        EditText text = (EditText) getEditView();
        // An empty box returns the cached value. After a user clears the box, that value is
        // already "" from the watcher.
        if (!TextUtils.isEmpty(text.getText().toString())) {
            value = text.getText().toString();
        }
        return value;
    }
}
