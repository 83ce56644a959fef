/*
 * Builds a display-only row for a field: a label with the field name followed by a plain TextView,
 * with no frame or icon around it. The edit item must be a LabelEditItemDef. Its format string is
 * handed to the LabelEditorObject along with the bind field and both views.
 */
package com.bradatro.oa.ui.view.impl.builders;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.ui.model.ModelFieldDef;
import com.bradatro.oa.ui.view.EditItemDef;
import com.bradatro.oa.ui.view.EditorObject;
import com.bradatro.oa.ui.view.EditorObjectBuilder;
import com.bradatro.oa.ui.view.impl.editobjects.LabelEditorObject;
import com.bradatro.oa.ui.view.impl.itemdefs.LabelEditItemDef;

public class LabelEditorObjectBuilder extends EditorObjectBuilder {
    @Override
    public EditorObject build(Activity activity, EditItemDef editItemDef, ModelFieldDef modelFieldDef) {
        TextView labTextView = labelCreate(activity);
        labTextView.setText(modelFieldDef.getName());

        TextView editTextView = new TextView(activity);
        editTextView.setBackgroundResource(R.drawable.edit_right);
        editTextView.setTextSize(activity.getResources().getInteger(R.integer.edit_text_size));
        editTextView.setMinHeight(minHeight);

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The views are added without indexes, so the label comes first and the text view second
        // in the horizontal row.
        linearLayout.addView(labTextView);
        linearLayout.addView(editTextView);
        // Throws ClassCastException if the edit item is of another type; this happens after the
        // views are built.
        LabelEditItemDef labelEditItemDef = (LabelEditItemDef) editItemDef;
        LabelEditorObject labelEditorObject = new LabelEditorObject(editItemDef.getBindField(),linearLayout,labTextView,editTextView);
        labelEditorObject.setFormat(labelEditItemDef.getFormat());
        return labelEditorObject;
    }


}
