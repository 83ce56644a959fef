/*
 * Builds an edit form from bindings that a subclass supplies. onCreate calls initialBinding,
 * indexes each binding's view by name, and calls initialEditors. It then takes the bound object
 * from the intent, or a DefaultBindObject if there is none, adds a label row per binding and loads
 * each current value before calling initView. Tapping save copies every editor's value back into
 * the bound object and passes it to processSave. Editors are found by binding name, so every
 * editor must also implement Editable.
 */
package com.bradatro.andriodddit.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bradatro.andriodddit.utils.Utils;
import com.bradatro.andriodddit.widget.Editable;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;

import java.util.HashMap;
import java.util.Map;

public abstract class EditDetailsActivity extends BaseActivity implements IOaInterface{
	/**
	 * Editor views keyed by binding name; a later binding with the same name replaces the earlier
	 * entry, so both rows would use one view.
	 */
	private Map<String,View> editors = new HashMap<String,View>();
	protected ImBinding[] bindings;
	private BindObject bindObject;
	protected TableLayout tableLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_layout);
		// An exception at any step is printed and the later steps are skipped, which can leave the
		// form partly built with no save handler.
		try {
			ImageView iv = (ImageView) findViewById(R.id.syrenia_topview_backimg);
			iv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}});
			tableLayout = (TableLayout) findViewById(R.id.tableLayout);
			bindings = initialBinding(this);
			for(ImBinding binding:bindings){
				editors.put(binding.getName(), binding.getView());
			}
			initialEditors();
			// Same extra key that ObjectDetailsEdit.newEdit writes when it launches an edit
			// screen.
			BindObject bo = (BindObject) getIntent().getSerializableExtra("binding_object_extra");
			if(bo==null)
				bo=new DefaultBindObject();
			bindObject=bo;
			// Must run after bindObject is assigned, because addEditors reads each starting value
			// from it.
			addEditors();
			TextView save = (TextView) findViewById(R.id.syrenia_topview_btnOk);
			save.setText(getResources().getString(R.string.save));
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Values are copied into bindObject first so processSave receives the edited
					// state.
					setValue();
					processSave(bindObject);
				}
			});
			
			initView(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public View getEditor(String name){
		return editors.get(name);
	}
	protected abstract void initView(EditDetailsActivity activity);
	protected abstract ImBinding[] initialBinding(EditDetailsActivity activity);
	protected abstract void initialEditors();
	private void addEditors() throws Exception {
		// A null attribute leaves the editor at its own default; a view that is not Editable makes
		// the cast throw and stops onCreate.
		for(int row =0;row<bindings.length;row++){
			ImBinding binding = bindings[row];
			addBiningEditor(binding);
			Editable editor = (Editable)this.getEditor(binding.getName());
			Object value = bindObject.getAttribute(binding.getName());
			if(value!=null){
				editor.setValue(value);
			}
		}
	}
	private void addBiningEditor(ImBinding binding) throws Exception  {
		// Inserts above the layout's last two children, for example with 4 children the divider
		// goes at 2 and the row at 3, so rows keep binding order; fewer than two children gives a
		// negative index.
		int addIndex = tableLayout.getChildCount()-2;
		View view = new View(EditDetailsActivity.this);
		TableLayout.LayoutParams lp2 = new TableLayout.LayoutParams();
		lp2.height=Utils.dip2px(this, 2);
		view.setLayoutParams(lp2);
		view.setBackgroundResource(R.drawable.nr_line);
		tableLayout.addView(view,addIndex);

		TableRow tr = new TableRow(this);
		TextView textView = new TextView(EditDetailsActivity.this);
		textView.setTextColor(Color.parseColor(getResources().getString(R.string.txt_color)));
		textView.setPadding(0, Utils.dip2px(this, 14), 0, Utils.dip2px(this, 14));
		TableRow.LayoutParams lp1 = new TableRow.LayoutParams();
		lp1.leftMargin=Utils.dip2px(this, 10);
		lp1.width=Utils.dip2px(this, 70);
		lp1.height=TableRow.LayoutParams.WRAP_CONTENT;
		textView.setTextSize(getResources().getInteger(R.integer.edit_text_size));
		textView.setLayoutParams(lp1);
		textView.setText(binding.getDescription());
		tr.addView(textView);
		View v1 = new View(this);
		TableRow.LayoutParams lp = new TableRow.LayoutParams();
		lp.width=Utils.dip2px(this, 2);
		lp.height=TableRow.LayoutParams.MATCH_PARENT;
		v1.setLayoutParams(lp);
		v1.setBackgroundResource(R.drawable.v_line);
		// The vertical divider is added but hidden, yet it still takes column 1, so the editor
		// lands in column 2.
		v1.setVisibility(View.GONE);
		tr.addView(v1);
		// The editor view is added directly, so it must not already have a parent.
		View editView = getEditor(binding.getName());
		editView.setPadding(Utils.dip2px(this, 10), Utils.dip2px(this, 13), Utils.dip2px(this, 10), Utils.dip2px(this, 13));
		tr.addView(editView);
		tableLayout.addView(tr,addIndex+1);
	}
	protected abstract boolean processSave(BindObject bindObject1);
	/**
	 * An exception on one binding stops the loop, but values already copied stay in bindObject.
	 */
	private void setValue(){
		try {
			for(int row =0;row<bindings.length;row++){
				ImBinding binding = bindings[row];
				Editable editable = (Editable)this.getEditor(binding.getName());
				Object value = editable.getValue();
				bindObject.setAttribute(binding.getName(),value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
