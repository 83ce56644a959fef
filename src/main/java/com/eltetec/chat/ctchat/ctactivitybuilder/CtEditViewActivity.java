/*
 * Hosts both ct steps. onCreate reads the execute, step name and parameters from the intent, picks
 * the step's builder and asks it for the definitions and the model. It then builds one editor per
 * view item, bound to its model field, and lists them in a table. Confirming refreshes the editors
 * and runs the required-field and validity checks before the model goes to the builder. Results
 * from child screens either pass on a finished step or go to the registered result handlers.
 */
package com.eltetec.chat.ctchat.ctactivitybuilder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.controller.EditorController;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditorObject;
import com.eltetec.chat.bpmchat.ui.view.EditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.EditorView;
import com.eltetec.chat.bpmchat.ui.view.activity.ActivityResultHandler;
import com.eltetec.chat.bpmchat.ui.view.activity.ActivityResultObservable;
import com.eltetec.chat.bpmchat.ui.view.impl.editobjects.AbstractEditorObject;
import com.eltetec.chat.ctchat.ctmodel.CtExecutes;
import com.eltetec.chat.ctchat.ctmodel.CtStep;
import com.eltetec.chat.ctchat.ctmodel.MVDef;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.activitys.BaseActivity;
import com.bradatro.andriodddit.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CtEditViewActivity extends BaseActivity implements ActivityResultObservable {

    /**
     * Request code for a started next step; when that screen returns RESULT_OK, this one finishes
     * with RESULT_OK too.
     */
    public static final int CLODE_ACTIVITY = 32;

    public static final String CT_EXECUTES = "CT_EXECUTES";
    public static final String CT_PARAMS = "CT_PARAMS";
    public static final String CT_STEP = "CT_STEP";

    private EditorController ctrl;
    private CtActivityBuilder activityBuilder = null;
    private Model model = null;
    /**
     * Checked in registration order; duplicates are allowed, and remove drops only the first
     * match.
     */
    private List<ActivityResultHandler> handlers = new ArrayList<ActivityResultHandler>();
    private TableLayout tableLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_layout);
        // All three extras are required; otherwise a failure toast is shown and the screen closes.
        if (getIntent().hasExtra(CT_EXECUTES) && getIntent().hasExtra(CT_STEP) && getIntent().hasExtra(CT_PARAMS)) {
            try {
                final JSONObject params = new JSONObject(getIntent().getStringExtra(CT_PARAMS));
                final CtExecutes execute = (CtExecutes) getIntent().getSerializableExtra(CT_EXECUTES);
                // An unknown step name throws here. Like any exception in this block, it is shown
                // as a toast and the screen stays open.
                CtStep step = CtStep.valueOf(getIntent().getStringExtra(CT_STEP));
                activityBuilder = CtActivityBuilder.createHandler(step);
                // A step without a builder closes the screen.
                if (params == null || activityBuilder == null) {
                    finish();
                    return;
                }
                MVDef mVDef = activityBuilder.mVDefInit(execute);
                // 界面渲染
                if (mVDef == null) {
                    ToastUtil.showFailToast(CtEditViewActivity.this);
                    finish();
                    return;
                }
                model = activityBuilder.modelInit(this, mVDef.getModelDef(), execute);
                if (model == null) {
                    ToastUtil.showFailToast(CtEditViewActivity.this);
                    finish();
                    return;
                }
                // The listener reads ctrl, which is assigned further down in onCreate; clicks
                // arrive only after onCreate returns. Editors are refreshed before the
                // required-field check, and handle runs only when both that check and validation
                // pass.
                findViewById(R.id.syrenia_topview_btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ctrl.refreshAllEditorView();
                        if (ctrl.nullableCheck(CtEditViewActivity.this)) {
                            if (activityBuilder != null && ctrl.vaild(CtEditViewActivity.this)) {
                                activityBuilder.handle(CtEditViewActivity.this, model, execute, params);
                            }
                        }
                    }
                }); //先把菜单设置上去
                findViewById(R.id.syrenia_topview_backimg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The confirm button doubles as the menu view, so the builder's label and
                // visibility apply to it.
                activityBuilder.setTopView((TextView) findViewById(R.id.syrenia_topview_title),
                        (TextView) findViewById(R.id.syrenia_topview_btnOk), execute);

                List<EditorObject> editorObjects = new ArrayList<EditorObject>();
                for (EditItemDef editItemDef : mVDef.getViewDef().getItemDefs()) {
                    EditorObject editorObject = EditorObjectBuilder.createEditorObject(this, editItemDef,
                            mVDef.getModelDef().findField(editItemDef.getBindField()));
                    // Item definitions for which no editor object can be built are left out of the
                    // form.
                    if (editorObject != null) {
                        editorObjects.add(editorObject);
                    }
                }
                EditorView editorView = new EditorView(this, editorObjects.toArray(new EditorObject[editorObjects.size()]));
                ctrl = new EditorController(model, editorView);

                tableLayout = (TableLayout) findViewById(R.id.tableLayout);
                for (int i = 0; i < editorObjects.size(); i++) {
                    try {
                        // Each editor must be an AbstractEditorObject to expose its view; one that
                        // fails is printed and skipped, while the rest are still added.
                        AbstractEditorObject editorObject = (AbstractEditorObject) editorObjects.get(i);
                        this.addBiningEditor(editorObject.getView());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                ToastUtil.showToast(this, e);
            }

        } else {
            ToastUtil.showFailToast(CtEditViewActivity.this);
            finish();
        }
    }

    /**
     * Appends the editor and then a 2 dp divider, so every editor, the last included, is followed
     * by a line.
     */
    private void addBiningEditor(View editor) throws Exception {
        View Line = new View(this);
        TableLayout.LayoutParams lp2 = new TableLayout.LayoutParams();
        lp2.height = Utils.dip2px(this, 2.0F);
        Line.setLayoutParams(lp2);
        Line.setBackgroundResource(R.drawable.nr_line);
        tableLayout.addView(editor);
        tableLayout.addView(Line);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, including by the registered handlers.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CLODE_ACTIVITY) {
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            } else {
                // Only the first handler that accepts the request code and data handles it.
                for (ActivityResultHandler h : this.handlers) {
                    if (h.accept(requestCode, data)) {
                        h.handle(requestCode, data);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void addResultHandler(ActivityResultHandler handler) {
        this.handlers.add(handler);
    }

    @Override
    public void removeResultHandler(ActivityResultHandler handler) {
        this.handlers.remove(handler);
    }

}
