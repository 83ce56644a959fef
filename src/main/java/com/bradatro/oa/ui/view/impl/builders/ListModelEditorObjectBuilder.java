/*
 * Builds the editor for a field that holds a list of sub-records by inflating the detials layout
 * instead of assembling views in code. The inflated view serves as the edit view and contains the
 * label, which is found by id and given the field name. The edit item supplies the read-only flag
 * and the per-item view definition. The model field supplies the item model definition. All of
 * these go into the ListModelEditorObject.
 */
package com.bradatro.oa.ui.view.impl.builders;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.andriodddit.utils.Utils;
import com.bradatro.oa.R;
import com.bradatro.oa.ui.model.ModelFieldDef;
import com.bradatro.oa.ui.model.impl.ListModelFieldDef;
import com.bradatro.oa.ui.view.EditItemDef;
import com.bradatro.oa.ui.view.EditorObject;
import com.bradatro.oa.ui.view.EditorObjectBuilder;
import com.bradatro.oa.ui.view.impl.editobjects.ListModelEditorObject;
import com.bradatro.oa.ui.view.impl.itemdefs.ListModelEditItemDef;

public class ListModelEditorObjectBuilder extends EditorObjectBuilder {
    @Override
    public EditorObject build(Activity activity, EditItemDef editItemDef, ModelFieldDef modelFieldDef) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so the layout_ attributes of the XML root are not
        // applied. That is why layout params are set explicitly on the next lines.
        View editTextView = inflater.inflate(R.layout.detials, null);
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editTextView.setLayoutParams(lp);
        // Adds 10 dip of padding above and below, converted to pixels, and keeps the left and
        // right padding at zero.
        editTextView.setPadding(0, Utils.dip2px(activity, 10.0F), 0, Utils.dip2px(activity, 10.0F));
        // findViewById returns null if the layout has no view with this id, and the cast fails if
        // that view is not a TextView.
        TextView labTextView=(TextView)editTextView.findViewById(R.id.label_model_list);
        labTextView.setText(modelFieldDef.getName());
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(editTextView);
        // Both definitions must be of the list types. Otherwise the casts here and two lines below
        // throw ClassCastException.
        ListModelEditItemDef listModelEditemDef = (ListModelEditItemDef) editItemDef;
        ListModelEditorObject listModelEditorObject = new ListModelEditorObject(editItemDef.getBindField(), linearLayout, labTextView, editTextView, listModelEditemDef.isReadOnly());
        ListModelFieldDef listModelFieldDef = (ListModelFieldDef) modelFieldDef;
        listModelEditorObject.setItemModelDef(listModelFieldDef.getItemModelDef());
        listModelEditorObject.setItemViewDef(listModelEditemDef.getViewDef());
        return listModelEditorObject;
    }
}
