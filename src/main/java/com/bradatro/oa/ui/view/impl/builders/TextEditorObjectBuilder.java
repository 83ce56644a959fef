/*
 * Builds the editor row for a free-text field: a label with the field name beside a frame holding
 * an EditText with an edit icon drawn over it. The row and both views go to a TextEditorObject
 * bound to the edit item's bind field. As in the number builder, no definition is cast. No input
 * type is set on the EditText, so it keeps the platform default.
 */
package com.bradatro.oa.ui.view.impl.builders;

import android.app.Activity;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.ui.model.ModelFieldDef;
import com.bradatro.oa.ui.view.EditItemDef;
import com.bradatro.oa.ui.view.EditorObject;
import com.bradatro.oa.ui.view.EditorObjectBuilder;
import com.bradatro.oa.ui.view.impl.editobjects.TextEditorObject;
import com.bradatro.oa.util.PxUtil;

public class TextEditorObjectBuilder extends EditorObjectBuilder {
    @Override
    public EditorObject build(Activity activity, EditItemDef editItemDef, ModelFieldDef modelFieldDef) {
        TextView labTextView = labelCreate(activity);
        labTextView.setText(modelFieldDef.getName());
        FrameLayout frame=new FrameLayout(activity);
        frame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The minimum height is converted from dip to pixels for the current screen density.
        frame.setMinimumHeight(PxUtil.dip2px(activity, minHeight));
        EditText editTextView = new EditText(activity);
        editTextView.setBackgroundResource(R.drawable.edit_right);
        editTextView.setTextSize(activity.getResources().getInteger(R.integer.edit_text_size));
        editTextView.setGravity(Gravity.CENTER_VERTICAL);

        // The height is WRAP_CONTENT, so the EditText keeps its own height and centre gravity
        // places it vertically within the taller frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        editTextView.setLayoutParams(params);
        ImageView editImage= imgTagCreate(activity, R.drawable.syrenia_edit);
        frame.addView(editTextView);
        // The icon is added last, so it is drawn over the EditText.
        frame.addView(editImage);

        LinearLayout linearLayout = new LinearLayout(activity);
        // TableLayout.LayoutParams is a subclass of LinearLayout.LayoutParams, giving full width
        // and wrapped height.
        linearLayout.setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(labTextView);
        linearLayout.addView(frame);
        labTextView.setText(modelFieldDef.getName());
        EditorObject editorObject = new TextEditorObject(editItemDef.getBindField(), linearLayout, labTextView, editTextView);
        return editorObject;
    }
}
