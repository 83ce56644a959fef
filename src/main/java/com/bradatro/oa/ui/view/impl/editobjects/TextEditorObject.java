/*
 * Edits a free-text field in an EditText, keeping value in step with the text: every text change,
 * including those made by setValue, stores the new string and notifies listeners. getValue rereads
 * non-empty text.
 */
package com.bradatro.oa.ui.view.impl.editobjects;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class TextEditorObject extends AbstractEditorObject  {



    private String value;

    public TextEditorObject(String bindField, View view,View labelView, View editView) {
        super(bindField, view, labelView,editView);
        ((EditText)editView).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String  oldVlue = value;
                EditText et = (EditText) editView;
                    value = et.getText().toString();

                    fireValueChangedListener(oldVlue, value);
            }
        });
    }

    @Override
    public void setValue(Object value) {
        EditText text = (EditText) getEditView();
        // setText triggers the watcher, which stores the string and notifies listeners; the next
        // line then turns a null input's empty text back into null.
        text.setText(value==null ? "" : value.toString());
        this.value =value == null ? null: value.toString();
        text.setSelection(text.getText().toString().length());
    }



    @Override
    public Object getValue() {
        EditText text = (EditText) getEditView();
        // Empty text keeps the stored value, which the watcher has set to "" or setValue to null.
        if(!TextUtils.isEmpty(text.getText().toString())) {
            value = text.getText().toString();
        }
        return value ;
    }
}
