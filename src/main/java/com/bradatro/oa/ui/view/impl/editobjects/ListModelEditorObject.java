/*
 * Edits a field holding a ModelList of sub-records, drawing one clickable block per record in a
 * table inside the edit view and showing the count in the label. Adding or tapping a record starts
 * EditViewActivity for result with the item definitions, and currentEditModelIndex remembers which
 * slot the edit targets, equal to the list size for a new record. When the result comes back,
 * handle adds or replaces the record, redraws the table and notifies listeners. setItemModelDef
 * and setValue must run before drawing, since createModelView reads both.
 */
package com.bradatro.oa.ui.view.impl.editobjects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.ModelDef;
import com.bradatro.oa.ui.model.ModelList;
import com.bradatro.oa.ui.view.EditViewType;
import com.bradatro.oa.ui.view.ViewDef;
import com.bradatro.oa.ui.view.activity.ActivityResultHandler;
import com.bradatro.oa.ui.view.activity.ActivityResultObservable;
import com.bradatro.oa.ui.view.activity.EditViewActivity;
import com.bradatro.oa.util.PxUtil;

import java.io.Serializable;
import java.util.Map;

public class ListModelEditorObject extends AbstractEditorObject implements ActivityResultHandler {

    /**
     * Set by setValue with a ModelList; null until then.
     */
    private ModelList modelList;

    private ModelDef itemModelDef;
    private ViewDef itemViewDef;
    private TableLayout tableLayout;
    /**
     * -1 means no edit has started, modelList.size() means append, and any index in range means
     * replace that record.
     */
    private int currentEditModelIndex = -1;
    private boolean readOnly;

    /**
     * The edit view must contain views with the ids tableLayout and create.
     */
    public ListModelEditorObject(String bindField, View view, View labelView, View editView, boolean readOnly) {
        super(bindField, view, labelView, editView);

        if(view.getContext() instanceof ActivityResultObservable){
            ActivityResultObservable observable = (ActivityResultObservable) view.getContext();
            observable.addResultHandler(this);
        }
        tableLayout = (TableLayout) getEditView().findViewById(R.id.tableLayout);
        TextView createView = (TextView) getEditView().findViewById(R.id.create);
        this.readOnly = readOnly;
        // In read-only mode the create link is hidden, and handle still consumes results.
        if(this.readOnly){
            createView.setVisibility(View.GONE);
        }
        else {
            createView.setVisibility(View.VISIBLE);
            createView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            createView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If setValue has not yet provided a ModelList, there is nothing to add to.
                    if (modelList == null) {
                        return;
                    }
                    // Pointing one past the last index tells handle to append the returned record.
                    currentEditModelIndex = modelList.size();
                    editorModel(itemModelDef, itemViewDef);
                }
            });
        }

    }


    private void editorModel(ModelDef modelDef, ViewDef viewDef) {
        editorModel(modelDef, viewDef, null);
    }

    /**
     * When values is null no "valuesMap" extra is sent; otherwise it carries the record's current
     * values.
     */
    private void editorModel(ModelDef modelDef, ViewDef viewDef, Map<String, Object> values) {


        Intent intent = new Intent(getView().getContext(), EditViewActivity.class);
        Bundle args = new Bundle();
        // Both definitions are cast to Serializable, so their implementations must be serializable
        // or the cast throws ClassCastException.
        args.putSerializable("viewDef", (Serializable) viewDef);
        args.putSerializable("modelDef", (Serializable) modelDef);
        args.putString("view_edit_type",EditViewType.bpmDetialEdit.name());
        if(values != null) {
            args.putSerializable("valuesMap", (Serializable) values);
        }
        intent.putExtras(args);
        ((Activity) getView().getContext()).startActivityForResult(intent, EditViewActivity.ON_LIST_MODEL_RESULT_CODE);

    }


    private void createModelView() {
        // Rebuilds from scratch on each call, so blocks and dividers from earlier calls are
        // dropped.
        tableLayout.removeAllViews();
        for (int i = 0; i < modelList.size(); i++) {
            Model subModel = modelList.get(i);
            LinearLayout linearLayout = new LinearLayout(getView().getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            android.widget.TableLayout.LayoutParams params = new android.widget.TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(params);
            linearLayout.setBackgroundResource(R.drawable.syrenia_press_bg);
            LinearLayout.LayoutParams linearParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


            // The 4dp top margin is shared by both text views of a record.
            linearParms.setMargins(0, PxUtil.dip2px(getView().getContext(), 4), 0, 0);
            String summary = subModel.getSummaryDescription(getView().getContext());
            String detial = subModel.getDetailDescription(getView().getContext());
            // A 2dp divider is added to the table itself, above the record's block, when the
            // record has summary or detail text.
            if(!TextUtils.isEmpty(summary) || !TextUtils.isEmpty(detial)){
                View line = new View(getContext());
                LinearLayout.LayoutParams outLinearParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                outLinearParms.width = LinearLayout.LayoutParams.MATCH_PARENT;
                outLinearParms.height = PxUtil.dip2px(getContext(),2);
                line.setBackgroundResource(R.drawable.nr_line);
                line.setLayoutParams(outLinearParms);
                tableLayout.addView(line);
            }
            if(!TextUtils.isEmpty(summary)){
                TextView textView = new TextView(getContext());
                // The summary uses the edit_text_size resource; the detail below uses a fixed size
                // of 13.
                textView.setTextSize(getContext().getResources().getInteger(R.integer.edit_text_size));
                textView.setLayoutParams(linearParms);
                textView.setText(summary);
                linearLayout.addView(textView);
            }

            if(!TextUtils.isEmpty(detial)){
                TextView textView = new TextView(getContext());
                textView.setTextSize(13);
                textView.setLayoutParams(linearParms);
                textView.setText(detial);
                linearLayout.addView(textView);
            }
            // The tag carries the Model so updateClick can find which record was tapped.
            linearLayout.setTag(subModel);
            linearLayout.setOnClickListener(new updateClick());
            tableLayout.addView(linearLayout);
        }
        ((TextView) labelView).setText(modelList.size() > 0 ? itemModelDef.getName() + "(" + modelList.size() + ")" : itemModelDef.getName());
    }


    public void setItemModelDef(ModelDef itemModelDef) {
        this.itemModelDef = itemModelDef;
        ((TextView) getView().findViewById(R.id.create)).setText(getContext().getResources().getString(R.string.create) + itemModelDef.getName());
    }

    public void setItemViewDef(ViewDef itemViewDef) {
        this.itemViewDef = itemViewDef;
    }


    @Override
    public void setValue(Object obj) {
        if(obj==null) {
            return;
        }
        // Values of other types are ignored, keeping the old list and its views.
        if((obj instanceof ModelList)){
              this.modelList = (ModelList) obj;
              createModelView();
          }

    }

    @Override
    public Object getValue() {
        return this.modelList;
    }


    /**
     * Finds the tapped record with indexOf, which uses Model equality; of two equal records the
     * first index is used.
     */
    class updateClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Model model = (Model)v.getTag();

                if(model!=null && model.getModelDef()!=null) {
                    currentEditModelIndex = modelList.getItems().indexOf(model);
                    // Opens the record with its own ModelDef but the shared itemViewDef, prefilled
                    // with its values.
                    editorModel(model.getModelDef(), itemViewDef, model.getValues());
                }

        }
    }

    @Override
    public boolean accept(int requestCode, Intent data) {
        // Accepts every request code; handle does the filtering.
        return true;
    }

    @Override
    public boolean handle(int requestCode, Intent data) {
        boolean handled = false;
        // In read-only mode any result is reported handled without changing the list.
        if( readOnly ){
            handled = true;
        }
        else if (requestCode == EditViewActivity.ON_LIST_MODEL_RESULT_CODE && data != null && data.getSerializableExtra("list_model_result_extra") != null) {

            // oldValue is the same list object that is changed in place below, so listeners get
            // the same reference as old and new value.
            Object oldValue = modelList;
            Model m = (Model) data.getSerializableExtra("list_model_result_extra");
            // With three records, index 3 appends a fourth, index 1 replaces the second, and -1
            // changes nothing but still redraws and notifies.
            if(currentEditModelIndex == modelList.size()){
                modelList.add(m);
            }else if(currentEditModelIndex >= 0 && currentEditModelIndex < modelList.size() ){
                modelList.set(currentEditModelIndex,m);
            }
            createModelView();
            fireValueChangedListener(oldValue, modelList);
            handled = true;
        }
        return handled;
    }

}
