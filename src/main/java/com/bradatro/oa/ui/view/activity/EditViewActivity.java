/*
 * Builds an edit screen from a view definition and a model definition passed in the launching
 * intent; the edit mode picks an ActivityBuilder. onCreate checks the extras and lets the builder
 * create the model and top bar texts. It then builds one editor per item, ties editors and model
 * together through an EditorController, and adds each editor view to a table, separated by divider
 * lines. Confirming refreshes the editors, checks required fields, then hands the model to the
 * builder. Activity results go to registered handlers, except the handle result, which closes the
 * screen.
 */
package com.bradatro.oa.ui.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bradatro.andriodddit.utils.Utils;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.ui.controller.EditorController;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.ModelDef;
import com.bradatro.oa.ui.model.ModelFieldDef;
import com.bradatro.oa.ui.model.ModelList;
import com.bradatro.oa.ui.view.EditItemDef;
import com.bradatro.oa.ui.view.EditViewType;
import com.bradatro.oa.ui.view.EditorObject;
import com.bradatro.oa.ui.view.EditorObjectBuilder;
import com.bradatro.oa.ui.view.EditorView;
import com.bradatro.oa.ui.view.ViewDef;
import com.bradatro.oa.ui.view.impl.editobjects.AbstractEditorObject;
import com.bradatro.oa.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class EditViewActivity extends BaseActivity implements ActivityResultObservable {

    /**
     * Keys for intent extras; onCreate requires VIEW_EDIT_TYPE, VIEW_DEF and MODEL_DEF.
     */
    public static final String BPM_NEXT_APPROVAL = "bpm_next_approval";
    public static final String VALUES_UPDATE_TASK_DETIAL = "values_update_task_detial";
    public static final String ON_LIST_MODEL_RESULT_EXTRA = "list_model_result_extra";
    public static final String VALUES_MAP_UPDATE = "valuesMap_update";
    public static final String VIEW_EDIT_TYPE = "view_edit_type";
    public static final String VIEW_EDIT_TITLE = "view_edit_title";
    public static final String VALUES_MAP = "valuesMap";
    public static final String MODEL_DEF = "modelDef";
    public static final String VIEW_DEF = "viewDef";
    public static final String BPM_DEFID = "bpmDefId";
    public static final int ON_LIST_MODEL_RESULT_CODE = 0xb;
    /**
     * Request code whose successful result closes this screen in onActivityResult.
     */
    public static final int ON_BPM_HANDLE_RESULT = 0x20;

    /**
     * Both stay null if onCreate exits early.
     */
    private ActivityBuilder activityBuilder = null;
    private Model model = null;

    private ModelDef modelDef;
    private ViewDef viewDef;

    private TableLayout tableLayout;

    private EditorController ctrl;
    private EditViewType editViewType;
    /**
     * Kept in registration order; views such as DetailMgrView add themselves from their
     * constructors when this activity is their context.
     */
    private List<ActivityResultHandler> handlers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_layout);

        // All three extras are required. If any is missing, a failure toast shows and the screen
        // closes before anything is built.
        if (!(getIntent().hasExtra(VIEW_EDIT_TYPE) && getIntent().hasExtra(VIEW_DEF) && getIntent().hasExtra(MODEL_DEF))) {
            ToastUtil.showFailToast(this);
            finish();
            return;
        }
        viewDef = (ViewDef) getIntent().getSerializableExtra(VIEW_DEF);
        modelDef = (ModelDef) getIntent().getSerializableExtra(MODEL_DEF);

        // valueOf throws IllegalArgumentException for a string naming no mode, and
        // NullPointerException for null; only the extra's presence was checked.
        editViewType = EditViewType.valueOf(getIntent().getStringExtra(VIEW_EDIT_TYPE));
        activityBuilder = ActivityBuilder.createHandler(editViewType);
        // A mode with no builder closes the screen without a toast.
        if (activityBuilder == null){
            finish();
            return;
        }

        // The listener is attached before ctrl exists but reads it only on click, after onCreate
        // has finished. The builder gets the model only when the required-field check passes.
        initTopView(modelDef.getName(), getResources().getString(R.string.finish), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ctrl.refreshAllEditorView();
                if (nullableCheck()){
                    if (activityBuilder != null)
                        activityBuilder.handle(model);

                }
            }
        });
        // A null model closes the screen. The model must exist before the editors are built,
        // because EditorController takes it.
        model = activityBuilder.modelCreate(this,getIntent());
        if (model == null) {
            finish();
            return;
        }
        // Lets the builder set the title and confirm button texts for its mode.
        activityBuilder.setTopviewText((TextView) findViewById(R.id.syrenia_topview_title), (TextView) findViewById(R.id.syrenia_topview_btnOk));
        List<EditorObject> editorObjectList = new ArrayList<>();
        // One editor per item definition, in definition order, each given the field definition
        // that modelDef finds for the item's bind field.
        for (EditItemDef di : viewDef.getItemDefs()) {
            EditorObject eo = EditorObjectBuilder.createEditorObject(this,di, modelDef.findField(di.getBindField()));
            editorObjectList.add(eo);
        }
        // The same editors, in the same order, back both the controller and the table rows.
        EditorView ev = new EditorView(this, editorObjectList.toArray(new EditorObject[editorObjectList.size()]));
        ctrl = new EditorController(model, ev);

        tableLayout = (TableLayout) findViewById(R.id.tableLayout);
        // Only AbstractEditorObject instances supply a view. A failed cast or a failed addView is
        // printed and skipped, so the remaining rows still appear.
        for (int i = 0; i < editorObjectList.size(); i++){
            try {
                AbstractEditorObject aeo = (AbstractEditorObject) editorObjectList.get(i);
                addBiningEditor(aeo.getView());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns true only when the model has a definition and every non-nullable field holds a value
     * with non-empty text; a ModelList value must also have at least one entry. The first failing
     * field shows a toast of the init string plus the field name, and the check stops. A model
     * without a definition fails with no toast.
     */
    private boolean nullableCheck(){
        boolean result = false;
        ModelDef modelDef = ctrl.getModel().getModelDef();
        if (modelDef != null){
            for (ModelFieldDef fd : modelDef.getFields()){
                if (fd.isNullable() == false) {
                    Object value = ctrl.getModel().getProperty(fd.getId());
                    // Emptiness is judged on toString, so any non-null value with non-empty text
                    // passes this step, for example the number 0.
                    if (value == null || TextUtils.isEmpty(value.toString())) {
                        ToastUtil.showToast(this,0, getResources().getString(R.string.init) + fd.getName());
                        return result;
                    }
                    if (value instanceof ModelList) {
                        ModelList modelList = (ModelList) value;
                        if (modelList.size() == 0){
                            ToastUtil.showToast(this,0, getResources().getString(R.string.init) + fd.getName());
                            return result;
                        }
                    }
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Adds a 2 dp divider drawn with nr_line before each editor view, so the first row also has a
     * divider above it.
     */
    private void addBiningEditor(View editObject) throws Exception {
        View line = new View(this);
        TableLayout.LayoutParams lp2 = new TableLayout.LayoutParams();
        lp2.height = Utils.dip2px(this, 2.0F);
        line.setLayoutParams(lp2);
        line.setBackgroundResource(R.drawable.nr_line);
        tableLayout.addView(line);
        tableLayout.addView(editObject);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {

            // A successful handle result returns RESULT_OK with this screen's own launching intent
            // and closes it; no handler sees that result.
            if (requestCode == ON_BPM_HANDLE_RESULT){
                setResult(RESULT_OK,getIntent());
                finish();
                return;
            }

            // only the first handler that accepts the result handles it
            for (ActivityResultHandler handler : handlers){
                // Handlers are tried in registration order; if none accepts, the result is
                // dropped.
                if (handler.accept(requestCode, data)){
                    handler.handle(requestCode, data);
                    return;
                }
            }
        }
    }

    @Override
    public void addResultHandler(ActivityResultHandler resultHandler) {
        // Adding the same handler twice keeps two entries; removeResultHandler removes only the
        // first one.
        handlers.add(resultHandler);
    }

    @Override
    public void removeResultHandler(ActivityResultHandler resultHandler) {
        handlers.remove(resultHandler);
    }

}
