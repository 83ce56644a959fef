/*
 * Builds the editor row for a numeric field: a label with the field name beside a frame holding an
 * EditText with an edit icon. The EditText is limited to number input. The row, the label and the
 * EditText are handed to a NumberEditorObject bound to the edit item's bind field. No definition
 * is cast to a subtype, so any model and edit item definition pair is accepted as long as it
 * supplies a name and a bind field.
 */
package com.bradatro.oa.ui.view.impl.builders;

import android.app.Activity;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.ui.model.ModelFieldDef;
import com.bradatro.oa.ui.view.EditItemDef;
import com.bradatro.oa.ui.view.EditorObject;
import com.bradatro.oa.ui.view.EditorObjectBuilder;
import com.bradatro.oa.ui.view.impl.editobjects.NumberEditorObject;
import com.bradatro.oa.util.PxUtil;

public class NumberEditorObjectBuilder  extends EditorObjectBuilder {
    @Override
    public EditorObject build(Activity activity, EditItemDef editItemDef, ModelFieldDef modelFieldDef) {
        TextView labTextView = labelCreate(activity);
        labTextView.setText(modelFieldDef.getName());
        FrameLayout frame=new FrameLayout(activity);
        frame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The minimum height is converted from dip to pixels, so the frame keeps the same physical
        // height on any density.
        frame.setMinimumHeight(PxUtil.dip2px(activity, minHeight));
        EditText editTextView = new EditText(activity);
        editTextView.setBackgroundResource(R.drawable.edit_right);
        editTextView.setTextSize(activity.getResources().getInteger(R.integer.edit_text_size));
        // TYPE_CLASS_NUMBER on its own gives digit input without the decimal or signed variation
        // flags.
        editTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
        editTextView.setGravity(Gravity.CENTER_VERTICAL);

        // MATCH_PARENT in both directions lets the EditText fill the frame, so its background
        // covers the area behind the icon.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        editTextView.setLayoutParams(params);
        ImageView editImage= imgTagCreate(activity, R.drawable.syrenia_edit);
        frame.addView(editTextView);
        // The icon is added after the EditText, so it is drawn on top of it.
        frame.addView(editImage);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(labTextView);
        linearLayout.addView(frame);
        EditorObject editorObject = new NumberEditorObject(editItemDef.getBindField(), linearLayout, labTextView, editTextView);
        return editorObject;
    }
}
