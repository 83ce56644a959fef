/*
 * Renders a form from a ViewDef and a ModelDef passed in the intent, and hands the filled model to
 * an ActivityBuilder chosen by edit type. onCreate builds the model through that builder, creates
 * one editor per item definition, links model and editors with an EditorController, and stacks
 * each editor with a separator in a TableLayout. The finish button refreshes, checks and validates
 * the editors before handle runs. Results from launched activities go to the registered handlers,
 * and the first match wins.
 */
package com.eltetec.chat.bpmchat.ui.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.controller.EditorController;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditViewType;
import com.eltetec.chat.bpmchat.ui.view.EditorObject;
import com.eltetec.chat.bpmchat.ui.view.EditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.EditorView;
import com.eltetec.chat.bpmchat.ui.view.ViewDef;
import com.eltetec.chat.bpmchat.ui.view.impl.editobjects.AbstractEditorObject;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.activitys.BaseActivity;
import com.bradatro.andriodddit.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class EditViewActivity extends BaseActivity implements ActivityResultObservable {

	/**
	 * Intent extra keys; onCreate requires VIEW_EDIT_TYPE as an EditViewType constant name, plus
	 * Serializable VIEW_DEF and MODEL_DEF.
	 */
	public static final String VIEW_DEF = "viewDef";
	public static final String VIEW_EDIT_TYPE = "view_edit_type";
	public static final int ON_LIST_MODEL_RESULT_CODE = 11;
	public static final String ON_LIST_MODEL_RESULT_EXTRA = "list_model_result_extra";

	public static final String VIEW_EDIT_TITLE = "view_edit_title";
	public static final String MODEL_DEF = "modelDef";
	public static final String VALUES_MAP = "valuesMap";
	public static final String BPM_DEFID = "bpmDefId";
	public static final String BPM_NEXT_APPROVAL = "bpm_next_approval";
	public static final String VALUES_MAP_UPDATE = "valuesMap_update";
	public static final String VALUES_UPDATE_TASK_DETIAL = "values_update_task_detial";
	/**
	 * Request code whose OK result also closes this screen.
	 */
	public static final int ON_BPM_HANDLE_RESULT = 0x20;
	
	private ViewDef viewDef;
	private ModelDef modelDef;
	private EditorController ctrl;
	private ActivityBuilder activityBuilder = null;
	private EditViewType editViewType;
	private Model model = null;
	
	/**
	 * Registration order decides which handler onActivityResult asks first.
	 */
	private List<ActivityResultHandler> handlers = new ArrayList<ActivityResultHandler>();;
	private TableLayout tableLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.edit_layout);
		
		// All three extras must be present; otherwise a failure toast shows and the screen closes
		// before any field is set.
		if(!getIntent().hasExtra(VIEW_EDIT_TYPE)||!getIntent().hasExtra(VIEW_DEF)||!getIntent().hasExtra(MODEL_DEF))
		{
			ToastUtil.showFailToast(EditViewActivity.this);
			finish();
			return;
		}
		viewDef = (ViewDef) getIntent().getSerializableExtra(VIEW_DEF);
		modelDef = (ModelDef) getIntent().getSerializableExtra(MODEL_DEF);
		//取得编辑类型
		editViewType = EditViewType.valueOf(getIntent().getStringExtra(VIEW_EDIT_TYPE));
		activityBuilder = ActivityBuilder.createHandler(editViewType);
		if (activityBuilder == null) {
			finish();
			return;
		}
		// The listener reads ctrl and model only when clicked; both are assigned further down in
		// onCreate.
		initTopView(modelDef.getName(), getResources().getString(R.string.finish),
		new android.view.View.OnClickListener() { 
		        
		            public void onClick(android.view.View v) { 
		            	//在非空验证前，需要触发自定义组件文本框的内容写入
		        		ctrl.refreshAllEditorView();
		                // handle runs only when nullableCheck and vaild both return true.
		                if(ctrl.nullableCheck(EditViewActivity.this)){
		                	if(activityBuilder != null){
		                		if(ctrl.vaild(EditViewActivity.this))
			                    {
		                			activityBuilder.handle(model);
			                    }
		                	}
		                    	
		                }
		    } 
		}); 
		
		model = activityBuilder.modelCreate(this, getIntent());
		if (model == null) {
			finish();
			return;
		}
		// The builder writes to the title and OK-button text views after initTopView has run.
		activityBuilder.setTopviewText((TextView) findViewById(R.id.syrenia_topview_title), (TextView) findViewById(R.id.syrenia_topview_btnOk));
		List<EditorObject> editorObjects = new ArrayList<EditorObject>();
		// One editor per item definition, in ViewDef order; editors that come back null are left
		// out.
		for (EditItemDef itemDef : viewDef.getItemDefs()) {
			EditorObject itemObject = EditorObjectBuilder.createEditorObject(this, itemDef, modelDef.findField(itemDef.getBindField()));
			if(itemObject!=null)
				editorObjects.add(itemObject);
		}
		EditorView view = new EditorView(this, editorObjects.toArray(new EditorObject[editorObjects.size()]));
		ctrl = new EditorController(model, view);
		
		tableLayout = (TableLayout)findViewById(R.id.tableLayout);
		
		// Each editor must be an AbstractEditorObject to expose its view; a failed cast or add is
		// printed, and only that row is skipped.
		for (int i = 0; i < editorObjects.size(); i++) {
			try{
			AbstractEditorObject editorObject = (AbstractEditorObject) editorObjects.get(i);
			addBiningEditor(editorObject.getView());
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void addBiningEditor(View editorView) throws Exception
    {
		View	view = new View(this);
        //设置分隔线的高度
        TableLayout.LayoutParams lp2 = new TableLayout.LayoutParams();
        lp2.height = Utils.dip2px(this, 2);
        view.setLayoutParams(lp2);
        view.setBackgroundResource(R.drawable.nr_line);
        //向布局中添加编辑器及分隔线
        tableLayout.addView(editorView);
        tableLayout.addView(view);
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) return;
		
		// An OK result for ON_BPM_HANDLE_RESULT ends this screen with RESULT_OK and the incoming
		// intent, so the caller gets its own extras back.
		if (requestCode == ON_BPM_HANDLE_RESULT){
			setResult(RESULT_OK, getIntent());
			finish();
		}else{
			// Only the first handler that accepts gets handle; if none accepts, the result is
			// dropped.
			for(ActivityResultHandler handler : handlers){
				if(handler.accept(requestCode, data)){
					handler.handle(requestCode, data);
					break;
				}
			}
		}
		
	}

	@Override
	public void addResultHandler(ActivityResultHandler resultHandler) {
		this.handlers.add(resultHandler);
	}

	@Override
	public void removeResultHandler(ActivityResultHandler resultHandler) {
		this.handlers.remove(resultHandler);
	}
}
