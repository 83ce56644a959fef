/*
 * Builds the editor row for a field holding an employee: a horizontal layout with the field name
 * as a label, next to a frame holding a plain text view with an icon on top. The edit item
 * definition must be an EmployeeEditItemDef. Its read-only flag is passed into the
 * EmployeeEditorObject together with the bind field and the views. The field name is also set as
 * the editor object's title.
 */
package com.bradatro.oa.ui.view.impl.builders;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.ui.model.ModelFieldDef;
import com.bradatro.oa.ui.view.EditItemDef;
import com.bradatro.oa.ui.view.EditorObject;
import com.bradatro.oa.ui.view.EditorObjectBuilder;
import com.bradatro.oa.ui.view.impl.editobjects.EmployeeEditorObject;
import com.bradatro.oa.ui.view.impl.itemdefs.EmployeeEditItemDef;
import com.bradatro.oa.util.PxUtil;

public class EmployeeEditorObjectBuilder extends EditorObjectBuilder {
    @Override
    public EditorObject build(Activity activity, EditItemDef editItemDef, ModelFieldDef modelFieldDef) {
        TextView labTextView = labelCreate(activity);
        labTextView.setText(modelFieldDef.getName());

        FrameLayout frame = new FrameLayout(activity);
        frame.setBackgroundResource(R.drawable.syrenia_press_bg);
        frame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The minimum height is converted from dip to pixels, so the frame is never shorter than
        // that physical height.
        frame.setMinimumHeight(PxUtil.dip2px(activity, minHeight));
        TextView editTextView = new TextView(activity);
        editTextView.setTextSize(activity.getResources().getInteger(R.integer.edit_text_size));
        editTextView.setGravity(Gravity.CENTER_VERTICAL);

        // The text view fills the frame in both directions, so its vertical centring works against
        // the frame's full height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        editTextView.setLayoutParams(params);
        // Unlike the date and enum builders, no size is passed for this icon. It is added after
        // the text view, so it is drawn over it.
        ImageView editImage = imgTagCreate(activity, R.drawable.bpm_current_handler);
        frame.addView(editTextView);
        frame.addView(editImage);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(labTextView, 0);
        linearLayout.addView(frame, 1);
        // Throws ClassCastException if the edit item definition is of another type. The cast
        // happens only after all the views are built.
        EmployeeEditItemDef employeeEditItemDef=(EmployeeEditItemDef)editItemDef;
        EmployeeEditorObject employeeEditorObject = new EmployeeEditorObject(editItemDef.getBindField(), linearLayout,
                labTextView, editTextView,employeeEditItemDef.isReadOnly());
        // The title is the same field name used for the label.
        employeeEditorObject.setTitle(modelFieldDef.getName());
        return employeeEditorObject;
    }
}
