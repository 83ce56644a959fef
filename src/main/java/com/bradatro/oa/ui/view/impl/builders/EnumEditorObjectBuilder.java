/*
 * Builds the editor row for an enumerated field: a label with the field name beside a frame
 * holding a text view with an icon over it. The model field must be an EnumModelFieldDef. Its enum
 * values become the EnumEditorObject's drop-list model and its name becomes the dialog title. The
 * choices offered therefore come from the model definition, while the edit item only supplies the
 * bind field.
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
import com.bradatro.oa.ui.model.impl.EnumModelFieldDef;
import com.bradatro.oa.ui.view.EditItemDef;
import com.bradatro.oa.ui.view.EditorObject;
import com.bradatro.oa.ui.view.EditorObjectBuilder;
import com.bradatro.oa.ui.view.impl.editobjects.EnumEditorObject;
import com.bradatro.oa.util.PxUtil;

public class EnumEditorObjectBuilder extends EditorObjectBuilder {
    @Override
    public EditorObject build(Activity activity, EditItemDef editItemDef, ModelFieldDef modelFieldDef) {
        TextView labTextView = labelCreate(activity);
        labTextView.setText(modelFieldDef.getName());

        FrameLayout frame = new FrameLayout(activity);
        frame.setBackgroundResource(R.drawable.syrenia_press_bg);
        frame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The minimum height is converted from dip to pixels for the current screen density.
        frame.setMinimumHeight(PxUtil.dip2px(activity, minHeight));
        TextView editTextView = new TextView(activity);
        editTextView.setTextSize(activity.getResources().getInteger(R.integer.edit_text_size));
        editTextView.setGravity(Gravity.CENTER_VERTICAL);

        // The text view fills the whole frame, so its vertical centring uses the frame's full
        // height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        editTextView.setLayoutParams(params);
        ImageView editImage = imgTagCreate(activity, R.drawable.syrenia_span, 18, 11);
        frame.addView(editTextView);
        // The icon is added last, so it is drawn over the text view inside the frame.
        frame.addView(editImage);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(labTextView, 0);
        linearLayout.addView(frame, 1);
        // Throws ClassCastException if the model field is not an EnumModelFieldDef.
        EnumModelFieldDef enumModelFieldDef = (EnumModelFieldDef) modelFieldDef;
        EnumEditorObject editorObject = new EnumEditorObject(editItemDef.getBindField(), linearLayout, labTextView, editTextView);
        // The values are passed exactly as the model definition returns them at build time.
        editorObject.setDropListModle(enumModelFieldDef.getEnums());
        editorObject.setDialogTitle(enumModelFieldDef.getName());
        return editorObject;
    }
}
