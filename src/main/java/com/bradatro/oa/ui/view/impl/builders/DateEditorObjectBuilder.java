/*
 * Builds the editor row for a date field: a horizontal layout with the field's name as a label
 * and, beside it, a frame holding a text view with a calendar icon over it. The finished views go
 * into a DateEditorObject bound to the edit item's bind field. That object also receives a
 * SimpleDateFormat built from the model field's format pattern. The model field definition passed
 * in must be a DateModelFieldDef.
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
import com.bradatro.oa.ui.model.impl.DateModelFieldDef;
import com.bradatro.oa.ui.view.EditItemDef;
import com.bradatro.oa.ui.view.EditorObject;
import com.bradatro.oa.ui.view.EditorObjectBuilder;
import com.bradatro.oa.ui.view.impl.editobjects.DateEditorObject;
import com.bradatro.oa.util.PxUtil;

import java.text.SimpleDateFormat;

public class DateEditorObjectBuilder extends EditorObjectBuilder {
    @Override
    public EditorObject build(Activity activity, EditItemDef editItemDef, ModelFieldDef modelFieldDef) {
        TextView labTextView = labelCreate(activity);
        labTextView.setText(modelFieldDef.getName());

        FrameLayout frame = new FrameLayout(activity);
        frame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The minimum height is given in dip and converted to pixels for this device, so the row
        // keeps the same physical height at any screen density.
        frame.setMinimumHeight(PxUtil.dip2px(activity, minHeight));
        frame.setBackgroundResource(R.drawable.syrenia_press_bg);
        TextView editTextView = new TextView(activity);
        editTextView.setTextSize(activity.getResources().getInteger(R.integer.edit_text_size));
        editTextView.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        editTextView.setLayoutParams(params);
        // The icon is added to the frame after the text view, so it is drawn on top of the text
        // area inside the same frame.
        ImageView editImage = imgTagCreate(activity, R.drawable.calendar_normal, 21, 21);
        frame.addView(editTextView);
        frame.addView(editImage);

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Indexes 0 and 1 put the label first and the frame second in the horizontal row.
        linearLayout.addView(labTextView, 0);
        linearLayout.addView(frame, 1);
        // A model field of any other type throws ClassCastException here, after all the views have
        // been built.
        DateModelFieldDef dateModelFieldDef = (DateModelFieldDef) modelFieldDef;
        DateEditorObject editorObject = new DateEditorObject(editItemDef.getBindField(), linearLayout,labTextView, editTextView);
        // SimpleDateFormat throws on a null or invalid pattern, so the field's format must be a
        // valid date pattern before the editor can be built.
        editorObject.setSdf(new SimpleDateFormat(dateModelFieldDef.getFormat()));
        return editorObject;

    }
}
