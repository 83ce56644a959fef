/*
 * Edits a field whose value is the id of one entry from a fixed list of EnumDef choices, showing
 * that entry's text. Tapping the row's second child opens a DropDialog over the list; choosing an
 * item sets the value to that item's id, closes the dialog and then notifies listeners.
 * setDropListModle must run before setValue or a tap, since both read the list model.
 */
package com.bradatro.oa.ui.view.impl.editobjects;

import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.ui.model.impl.EnumDef;
import com.bradatro.oa.ui.view.widget.DropDialog;
import com.bradatro.oa.ui.view.widget.DropListModle;

public class EnumEditorObject extends AbstractEditorObject {
    private Object value;
    private String dialogTitle;
    private DropListModle dropListModle;
    /**
     * Replaced on each tap, so the item handler dismisses the dialog opened by the latest tap.
     */
    DropDialog dropDialog = null;

    public EnumEditorObject(String bindField, View view, View labelView, View editView) {
        super(bindField, view,labelView, editView);
        LinearLayout linearLayout = (LinearLayout) getView();
        if (linearLayout.getChildAt(1) instanceof FrameLayout) {
            FrameLayout framelayout = (FrameLayout) linearLayout.getChildAt(1);
            framelayout.setOnClickListener(click);
        }
    }

    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            dropDialog = new DropDialog(getView().getContext(), dropListModle, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Object oldValue = value;
                    // Maps the tapped position to its entry's id through the array from
                    // getDropList.
                    setValue(dropListModle.getDropList()[position].getId());
                    dropDialog.dismiss();

                    fireValueChangedListener(oldValue, value);
                }
            });
            dropDialog.show();
            dropDialog.setTitle(dialogTitle);
        }

    };


    public void setDropListModle(EnumDef[] enumDefs) {
        this.dropListModle = new DropListModle(enumDefs);
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    @Override
    public void setValue(Object obj) {
        // The value is stored even when the list has no entry for it; the text is then left as it
        // was.
        this.value = obj;
        if (obj != null && dropListModle.getValue(obj) != null ) {
            String s = dropListModle.getValue(obj).toString();
            TextView textView = (TextView) getEditView();
            textView.setText(obj == null ? "" : s);
        }
    }
    
    @Override
    public Object getValue() {

        return value;
    }
}
