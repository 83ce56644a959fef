/*
 * Single-choice field over a list of EnumDef options. Tapping the second child opens a DropDialog
 * listing the options. Choosing an item stores that option, shows its name, closes the dialog and
 * notifies listeners. setDropListModle must be called before the first tap, because the dialog is
 * built from that model.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.editobjects;

import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.impl.EnumDef;
import com.eltetec.chat.bpmchat.ui.view.widget.DropDialog;
import com.eltetec.chat.bpmchat.ui.view.widget.DropListModle;
import com.eltetec.utils.Logger;

public class EnumEditorObject extends AbstractEditorObject {
    private EnumDef value;
    private DropListModle dropListModle;
    private String dialogTitle;
    /**
     * Kept in a field so the item callback can close the dialog that created it.
     */
    DropDialog dropDialog=null;
    public void setDropListModle(EnumDef[] enumDefs) {
        this.dropListModle = new DropListModle(enumDefs);
    }


    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public EnumEditorObject(String bindField, View view, View labelView,
            View editView,  Boolean isNullable) {
        super(bindField, view, labelView, editView, isNullable);
        LinearLayout linearLayout=(LinearLayout)getView();
        if(linearLayout.getChildAt(1) instanceof FrameLayout)
            linearLayout.getChildAt(1).setOnClickListener(click);
    }

    @Override
    public void setValue(Object value) {
        try {
            // A null value clears the text. Any value that is not an EnumDef is ignored and leaves
            // the current option.
            if(value==null){
                this.value=null;
                TextView textView = (TextView) getEditView();
                textView.setText("");
            }
            else if(value instanceof EnumDef){
                this.value = (EnumDef)value;
                String text = this.value.getName();
                TextView textView = (TextView) getEditView();
                textView.setText(text);
            }
        }
        catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

    @Override
    public Object getValue() {
        return value;
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dropDialog = new DropDialog(getView().getContext(),
                    dropListModle, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                            // The clicked position indexes the model's array directly.
                            setValue(dropListModle.getDropList()[position]);
                            dropDialog.dismiss();
                            // The old value is always reported as null.
                            fireValueChangedListener(null, value);
                        }
                    });
            dropDialog.show();
            // The title is applied after show, on the dialog that is now open.
            dropDialog.setTitle(dialogTitle);
        }
    };

}
