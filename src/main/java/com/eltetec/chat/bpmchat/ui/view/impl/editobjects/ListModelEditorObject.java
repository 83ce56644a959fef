/*
 * Edits a list of models as a table of tappable rows and tracks which row is being edited. The
 * create link and each row call editorModel, which starts EditViewActivity for one item. If the
 * host activity is an ActivityResultObservable, it routes the result back to handle. handle then
 * appends or replaces the item at currentEditModelIndex, rebuilds the rows and notifies listeners.
 * setItemModelDef must run before setValue, because createModelView reads the item name for the
 * label. setValue must supply a list before any result can be stored.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.editobjects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.bpmchat.ui.model.ModelList;
import com.eltetec.chat.bpmchat.ui.view.EditViewType;
import com.eltetec.chat.bpmchat.ui.view.ViewDef;
import com.eltetec.chat.bpmchat.ui.view.activity.ActivityResultHandler;
import com.eltetec.chat.bpmchat.ui.view.activity.ActivityResultObservable;
import com.eltetec.chat.bpmchat.ui.view.activity.EditViewActivity;
import com.eltetec.res.R;
import com.bradatro.oa.util.PxUtil;

import java.io.Serializable;
import java.util.Map;

public class ListModelEditorObject extends AbstractEditorObject implements ActivityResultHandler {

    /**
     * Set only by setValue and then changed in place by handle; getValue returns this same object.
     */
    private ModelList modelList;
    private TableLayout tableLayout;
    private ModelDef itemModelDef;
    private ViewDef itemViewDef;
    /**
     * Position the next returned item is written to. It stays -1 until an edit starts. It equals
     * the list size for a new item and is a row index when an existing row is edited.
     */
    private int currentEditModelIndex = -1;
    private boolean readOnly;

    public ListModelEditorObject(String fieldName, View view, View lable, View editView, boolean readOnly, Boolean isNullable) {
        super(fieldName, view, lable, editView, isNullable);
        // Results reach handle only when the view's context registers handlers. With any other
        // context, no edit is ever stored.
        if (view.getContext() instanceof ActivityResultObservable) {
            ActivityResultObservable resultObservable = (ActivityResultObservable) view.getContext();
            resultObservable.addResultHandler(this);
        }
        // Both views are looked up in the edit view, so its layout must contain the table and
        // create ids.
        tableLayout = (TableLayout) getEditView().findViewById(R.id.tableLayout);
        TextView createView = (TextView) getEditView().findViewById(R.id.create);
        this.readOnly = readOnly;
        // In read-only mode the create link is hidden, and handle also ignores results.
        if (this.readOnly) {
            createView.setVisibility(View.GONE);
        } else {
            createView.setVisibility(View.VISIBLE);
            createView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            createView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // If setValue() has not yet supplied a list, there is nothing to add to.
                    if (modelList == null) {
                        return;
                    }
                    // Using the size as the index marks this edit as an append. For example, with
                    // 3 items the index becomes 3 and the returned item lands at position 3.
                    currentEditModelIndex = modelList.size();
                    editorModel(itemModelDef, itemViewDef);
                }
            });
        }
    }

    private void editorModel(ModelDef md, ViewDef v) {
        editorModel(md, v, null);
    }

    /**
     * The Intent extras carry the item's view and model definitions and an edit type. For an
     * existing row they also carry its current values, so the form opens filled in. The request
     * code sent here is the one handle checks for. The view's context is cast to Activity, so it
     * must be one.
     */
    private void editorModel(ModelDef md, ViewDef v, Map<String, Object> values) {
        Intent intent = new Intent(getView().getContext(), EditViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("viewDef", (Serializable) v);
        bundle.putSerializable("modelDef", (Serializable) md);
        bundle.putString("view_edit_type", EditViewType.bpmDetialEdit.name());
        if (values != null) {
            bundle.putSerializable("valuesMap", (Serializable) values);
        }
        intent.putExtras(bundle);
        ((Activity) this.getView().getContext()).startActivityForResult(intent,
                EditViewActivity.ON_LIST_MODEL_RESULT_CODE);
    }

    private void createModelView() {
        // Rows are rebuilt from scratch on each call, so the table always mirrors the list after
        // setValue or an edit.
        tableLayout.removeAllViews();
        // One listener serves every row; it finds the row's model through the view tag set below.
        OnClickListener updateClick = new updateClick();
        for (int i = 0; i < modelList.size(); i++) {
            Model model = modelList.get(i);
            LinearLayout linearLayout = new LinearLayout(getView().getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new TableLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            linearLayout.setBackgroundResource(R.drawable.syrenia_press_bg);

            LinearLayout.LayoutParams linearParms = new
                    LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // These params, with a 4dp top margin, are shared by the summary and detail text views
            // of the row.
            linearParms.setMargins(0, PxUtil.dip2px(getView().getContext(), 4), 0, 0);

            String summary = model.getSummaryDescription(getView().getContext());
            String detial = model.getDetailDescription(getView().getContext());
            // A divider is added to the table itself, above the row, only when the item has some
            // text to show.
            if (!TextUtils.isEmpty(summary) || !TextUtils.isEmpty(detial)) {
                View line = new View(getContext());
                LinearLayout.LayoutParams lineParms = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lineParms.width = LayoutParams.MATCH_PARENT;
                lineParms.height = PxUtil.dip2px(getContext(), 2);
                line.setBackgroundResource(R.drawable.nr_line);
                line.setLayoutParams(lineParms);
                tableLayout.addView(line);
            }

            if (!TextUtils.isEmpty(summary)) {
                TextView summaryTextView = new TextView(getContext());
                // Summary text uses the size from resources, while detail text below is fixed at
                // 13.
                summaryTextView.setTextSize(getContext().getResources().getInteger(R.integer.edit_text_size));
                summaryTextView.setLayoutParams(linearParms);
                summaryTextView.setText(summary);
                linearLayout.addView(summaryTextView);
            }
            if (!TextUtils.isEmpty(detial)) {
                TextView detialTextView = new TextView(getContext());
                detialTextView.setTextSize(13);
                detialTextView.setLayoutParams(linearParms);
                detialTextView.setText(detial);
                linearLayout.addView(detialTextView);
            }
            linearLayout.setTag(model);
            linearLayout.setOnClickListener(updateClick);
            tableLayout.addView(linearLayout);
        }
        ((TextView) labelView).setText(modelList.size() > 0 ? itemModelDef.getName() + "(" + modelList.size() + ")" : itemModelDef.getName());
    }

    public void setItemModelDef(ModelDef itemModelDef) {
        this.itemModelDef = itemModelDef;
        // This looks up the create link from the outer view, while the constructor used the edit
        // view. The link text becomes the create string followed by the item name.
        TextView textView = (TextView) getView().findViewById(R.id.create);
        textView.setText(getContext().getResources().getString(R.string.create) + itemModelDef.getName());
    }

    public void setItemViewDef(ViewDef itemViewDef) {
        this.itemViewDef = itemViewDef;
    }

    public void setLabelTitle(String titleName) {
    }

    @Override
    public void setValue(Object value) {
        // Null or any non-ModelList value is ignored, so the previous list and rows stay as they
        // are.
        if (value != null && value instanceof ModelList) {
            modelList = (ModelList) value;
            createModelView();
        }
    }

    @Override
    public Object getValue() {
        return modelList;
    }

    /**
     * Every request is accepted here; the filtering happens in handle.
     */
    public boolean accept(int requestCode, Intent data) {
        return true;
    }

    /**
     * Returns false only when editable and the result is not a list-model result carrying an item.
     * In read-only mode every result is reported as handled and nothing changes.
     */
    public boolean handle(int requestCode, Intent data) {
        boolean handlered = true;
        if (!readOnly) {
            if (requestCode == EditViewActivity.ON_LIST_MODEL_RESULT_CODE && data != null && data.getSerializableExtra("list_model_result_extra") != null) {
                ModelList oldValue = modelList;
                Model detailModel = (Model) data
                        .getSerializableExtra("list_model_result_extra");
                // An index that is neither the size nor a valid row, such as -1, stores nothing.
                // The rows are still rebuilt and listeners still notified.
                if (currentEditModelIndex == modelList.size()) {
                    modelList.add(detailModel);
                } else if (currentEditModelIndex >= 0 && currentEditModelIndex < modelList.size()) {
                    modelList.set(currentEditModelIndex, detailModel);
                }
                createModelView();
                // The list is modified in place, so both arguments refer to the same list object.
                fireValueChangedListener(oldValue, modelList);
            } else {
                handlered = false;
            }
        }
        return handlered;
    }

    class updateClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag holds the model object placed on the row by createModelView.
            Model model = (Model) v.getTag();
            if (model == null || model.getModelDef() == null)
                return;
            // The index is found by indexOf on the items, so it relies on the tagged model still
            // being in the list. If it is not found, the index is -1 and the later result is not
            // stored.
            currentEditModelIndex = modelList.getItems().indexOf(model);
            // This uses the model's own definition rather than itemModelDef, and passes its values
            // so the form is pre-filled.
            editorModel(model.getModelDef(), itemViewDef, model.getValues());
        }
    }
}
