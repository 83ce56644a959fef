/*
 * Base screen that turns an array of Bindings into a table of labelled editors. It loads their
 * values from a BindObject passed in the intent and writes them back when save is tapped. Every
 * editor is built up front; fixed rows show at once, and optional rows come and go through the
 * more button or the option checkboxes. Subclasses run the hooks initialEditors, initObjectValue
 * and initView in that order, and get the filled object in processSave.
 */
package com.eltetec.widgets.crm.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.crm.utils.ActivityResult;
import com.eltetec.widgets.crm.utils.ActivityResultObservable;
import com.bradatro.andriodddit.utils.Utils;
import com.eltetec.widgets.crm.widget.Editable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class EditActivity extends BaseActivity implements ActivityResultObservable {
	public static final String BINDING_OBJECT_EXTRA = "binding_object_extra";
	private boolean showAllEditview = false;

	/**
	 * Holds every editor built in onCreate, keyed by binding name, whether or not it is shown; if
	 * a name repeats, only the last view is kept.
	 */
	private Map<String, View> editors = new HashMap<String, View>();
	/**
	 * Contains only the optional editors placed in the table right now; setValue reads a missing
	 * entry as hidden and writes null for it.
	 */
	protected Map<String, View> optionalEditors = new HashMap<String, View>();// 可选择的的Editor
	private Map<String, View> fixedEditors = new HashMap<String, View>();
	private Map<String, View> optionalRows = new HashMap<String, View>();// 可选择的TableRow
	private Map<String, View> optionalLines = new HashMap<String, View>();// 可选层的TableRow的分割线
	private BindObject bindObject;
	protected TableLayout tableLayout;
	private Button buttonMore;
	/**
	 * This is read only in addOptionalButton, so setOptionOpen must be called before onCreate
	 * reaches that step (for example from initialEditors) to hide the more button.
	 */
	private boolean optionOpen = true;
	private List<ActivityResult> results = new ArrayList<ActivityResult>();
	/**
	 * This runs during field initialisation, before any subclass field initialiser, so
	 * initialBinding must not depend on subclass fields.
	 */
	protected Binding[] bindings = initialBinding();

	public void setOptionOpen(boolean optionOpen) {
		this.optionOpen = optionOpen;
	}
	
	protected abstract Binding[] initialBinding();
	
	protected abstract void initView(EditActivity activity);

	protected abstract void initObjectValue(Object object);

	protected abstract void initialEditors();
	
	protected abstract boolean processSave(BindObject bindObject);

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.edit_layout);
    	try{
	    	((ImageView)findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			finish();
				}
			});
	        tableLayout=(TableLayout)findViewById(R.id.tableLayout);
	        
	    	// Editors for all bindings, optional ones too, are created once here and reused each
	    	// time their row is shown or hidden.
	    	for(Binding binding:bindings){
	    		editors.put(binding.getName(), binding.getPrototype().createView(this));
	    	}
	    	initialEditors();
	        
	        BindObject bo=(BindObject)getIntent().getSerializableExtra(BINDING_OBJECT_EXTRA);
	        if(bo==null){
	        	bo=new DefaultBindObject();
	        }
	        // initObjectValue sees the object before addEditors reads it, so the values it sets
	        // decide which bindings become fixed rows.
	        initObjectValue(bo);
	        bindObject=bo;
	        // Rows go in before addOptionalButton appends its divider and button row at the end of
	        // the table.
	        addEditors();
	
	        addOptionalButton();
	        initView(this);
    	}catch(Exception e){
    		// Any failure while building is only printed, which leaves the screen with whatever
    		// rows had been added up to that point.
    		e.printStackTrace();
    	}
    }
	
	public void addActivityResult(ActivityResult activityResult){
		if(!results.contains(activityResult)){
			results.add(activityResult);
		}
	}
	
	public void removeActivityResult(ActivityResult activityResult){
		results.remove(activityResult);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handlers run in the order they registered; a handler must not add or remove handlers
		// during onResult, because the list is being iterated.
		for(ActivityResult res:results){
			res.onResult(requestCode, resultCode, data);
		}
	}
	
	public View getEditor(String name){
		return editors.get(name);
	}
	
	/**
	 * A binding whose attribute already has a value is made non-optional, so fields with data
	 * appear at once as fixed rows. Fixed rows are not tracked in the optional maps, so the more
	 * button and the option list never remove them.
	 */
	private void addEditors()throws Exception{
		for(Binding binding:bindings){
			if(bindObject.getAttribute(binding.getName())!=null){
				binding.setOptional(false);
			}
			if(!binding.isOptional()){
				addBiningEditor(binding, true);
				Editable editor=(Editable)getEditor(binding.getName());
				fixedEditors.put(binding.getName(), getEditor(binding.getName()));
				Object value=bindObject.getAttribute(binding.getName());
				if(value!=null){
					editor.setValue(value);
				}
			}else{
				Object value=bindObject.getAttribute(binding.getName());
				if(value!=null){
					addBiningEditor(binding, false);
					Editable editor=(Editable)getEditor(binding.getName());
					editor.setValue(value);
				}
			}
		}
	}
	
	/**
	 * Undoes addBiningEditor for an optional binding; bindings added as fixed have no entries
	 * here, so they are left alone.
	 */
	private void removeBindingEditor(Binding binding)throws Exception{
		View editor=optionalEditors.get(binding.getName());
		if(editor!=null){
			optionalEditors.remove(binding.getName());
		}
		View row=optionalRows.get(binding.getName());
		if(row!=null){
			// The editor is detached first because the same view is added again on the next
			// expand, and a view that still has a parent cannot be added elsewhere.
			if(editor!=null){
				((TableRow)row).removeView(editor);
			}
			tableLayout.removeView(row);
		}
		
		View line=optionalLines.get(binding.getName());
		if(line!=null){
			tableLayout.removeView(line);
		}
	}
	
	/**
	 * Inserts a divider line and then a row of three cells (label, hidden divider, editor) above
	 * the table's last two children. With 7 children, the line goes to index 5 and the row to
	 * index 6, which pushes the button pair to 7 and 8.
	 */
	private void addBiningEditor(Binding binding,boolean fixed)throws Exception{
		int count=tableLayout.getChildCount();
		int addIndex=count-2;
		boolean needLine=true;
		if(needLine){
			View view=new View(this);
			TableLayout.LayoutParams lp2=new TableLayout.LayoutParams();
			lp2.height=Utils.dip2px(this, 2);
			view.setLayoutParams(lp2);
			
			view.setBackgroundResource(R.drawable.nr_line);
			tableLayout.addView(view,addIndex);
			if(!fixed){
				optionalLines.put(binding.getName(), view);
			}
		}
		
		TableRow tr=new TableRow(this);
		TextView txt=new TextView(this);
		txt.setTextColor(Color.parseColor(this.getResources().getString(R.string.txt_color)));
		txt.setPadding(0,  Utils.dip2px(this, 14), 0, Utils.dip2px(this, 14));
		TableRow.LayoutParams lp1=new TableRow.LayoutParams();
		lp1.leftMargin=Utils.dip2px(this, 10);
		lp1.width=Utils.dip2px(this, 73);
		lp1.height=ViewGroup.LayoutParams.WRAP_CONTENT;
		txt.setTextSize(this.getResources().getInteger(R.integer.edit_text_size));
		txt.setLayoutParams(lp1);
		txt.setText(binding.getDescription());
		tr.addView(txt);
		
		View v=new View(this);
		TableRow.LayoutParams lp=new TableRow.LayoutParams();
		lp.width=Utils.dip2px(this, 2);
		lp.height=ViewGroup.LayoutParams.FILL_PARENT;
		v.setLayoutParams(lp);
		
		v.setBackgroundResource(R.drawable.v_line);
		// The vertical divider stays in the row but hidden, so the editor still sits in the third
		// column that the prototypes' column=2 params expect.
		v.setVisibility(View.GONE);
		tr.addView(v);

		View editView=getEditor(binding.getName());
		editView.setPadding(Utils.dip2px(this, 10),  Utils.dip2px(this, 2), Utils.dip2px(this, 10), Utils.dip2px(this, 2));
		tr.addView(editView);
		tableLayout.addView(tr,needLine?(addIndex+1):addIndex);
		
		if(!fixed){
			optionalRows.put(binding.getName(), tr);
			optionalEditors.put(binding.getName(), getEditor(binding.getName()));
		}
	}
	
	/**
	 * Copies editor values into the bound object: fixed bindings always, optional ones only while
	 * shown, and null for hidden optional ones. An editor that is not Editable throws
	 * ClassCastException, which ends the loop and is only printed.
	 */
	private void setValue(){
		try{
			for(Binding binding:bindings){
				if(binding.isOptional()){
					if(optionalEditors.containsKey(binding.getName())){
						Editable editable=((Editable)getEditor(binding.getName()));
						Object value=editable.getValue();
						bindObject.setAttribute(binding.getName(), value);
					}else{
						bindObject.setAttribute(binding.getName(), null);
					}
				}else{
					Editable editable=((Editable)getEditor(binding.getName()));
					Object value=editable.getValue();
					bindObject.setAttribute(binding.getName(), value);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends the divider and button row that addBiningEditor later inserts rows in front of, and
	 * wires up both the more button and the top-bar save button.
	 */
	private void addOptionalButton()throws Exception{
		LayoutInflater inflater = getLayoutInflater();
		View v=inflater.inflate(R.layout.syrenia_button, null);
		buttonMore=(Button)(v.findViewById(R.id.syrenia_btn_1));
		if(optionOpen){
			buttonMore.setVisibility(View.VISIBLE);
		}else{
			buttonMore.setVisibility(View.GONE);
		}
		buttonMore.setText(this.getResources().getString(R.string.more_optional));
		
		View view=new View(this);
		TableLayout.LayoutParams lp2=new TableLayout.LayoutParams();
		lp2.height=Utils.dip2px(this, 2);
		view.setLayoutParams(lp2);
		
		view.setBackgroundResource(R.drawable.nr_line);
		tableLayout.addView(view);
		
		TableRow row=new TableRow(this);
		TableRow.LayoutParams lp=new TableRow.LayoutParams();
		lp.width=ViewGroup.LayoutParams.FILL_PARENT;
		lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.column=0;
		lp.span=3;
		lp.bottomMargin=Utils.dip2px(this, 3);
		lp.topMargin=Utils.dip2px(this, 3);
		lp.leftMargin = Utils.dip2px(this, 5);
		lp.rightMargin = Utils.dip2px(this, 5);
		v.setLayoutParams(lp);
		row.addView(v);
		tableLayout.addView(row);
		buttonMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					if(showAllEditview){
						// Values are copied out before the optional editors leave optionalEditors;
						// otherwise setValue at save time would write null for them.
						setValue();
						for(Binding binding:bindings){
							if(binding.isOptional()){
								removeBindingEditor(binding);
							}
						}
						showAllEditview=false;
						buttonMore.setText(getResources().getString(R.string.more_optional));
					}else{
						for(Binding binding:bindings){
							if(binding.isOptional()){
								addBiningEditor(binding,false);
							}
						}
						showAllEditview=true;
						buttonMore.setText(getResources().getString(R.string.less_optional));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		TextView okView=(TextView)findViewById(R.id.syrenia_topview_btnOk);
		okView.setText(this.getResources().getString(R.string.save));
		okView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Attributes that are non-null now, including ones stored when the optional rows
				// were collapsed, make their bindings fixed; setValue then reads the editor view,
				// which still holds its value, instead of writing null.
				for(Binding binding:bindings){
					if(bindObject.getAttribute(binding.getName())!=null){
						binding.setOptional(false);
					}
				}
				setValue();
				processSave(bindObject);
			}
		});
	}
	
	private class OptionalDialog extends Dialog{
		
		private Optional[] datas;
		
		public OptionalDialog(Context context,Optional[] datas) {
			super(context);
			this.datas=datas;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.downdown_list);
			ListView listView=(ListView)findViewById(R.id.listView);
			OptionalAdapter adapter=new OptionalAdapter(datas);
			listView.setAdapter(adapter);
		}
	}
	
	private class OptionalAdapter extends BaseAdapter{
		private Optional[] datas;
		
		private OptionalAdapter(Optional[] datas){
			this.datas=datas;
		}

		@Override
		public int getCount() {
			return datas.length;
		}

		@Override
		public Object getItem(int position) {
			return datas[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				LayoutInflater inflater=getLayoutInflater();
				convertView=inflater.inflate(R.layout.optional_list_item, parent,false);
			}
			final Optional opt=datas[position];
			CheckBox chk=(CheckBox)convertView.findViewById(R.id.checkBox);
			TextView textView=(TextView)convertView.findViewById(R.id.textView);
			textView.setText(opt.getDescription());
			// Rows are recycled, so the old listener is cleared before setChecked; otherwise
			// restoring the state would fire the previous item's listener and add or remove that
			// item's editor.
			chk.setOnCheckedChangeListener(null);
			chk.setChecked(opt.isSelected());
			chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					try{
						opt.setSelected(isChecked);
						if(isChecked){
							// Checking inserts the binding's row at once and unchecking removes
							// it; any error is only printed.
							addBiningEditor(opt.getBinding(),false);
						}else{
							removeBindingEditor(opt.getBinding());
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * The constructor leaves binding null, so setBinding must be called before this entry's
	 * checkbox is toggled.
	 */
	private class Optional{
		private String name;
		private String description;
		private boolean selected;
		private Binding binding;
		
		private Optional(String name, String description, boolean selected){
			this.name=name;
			this.description=description;
			this.selected=selected;
		}
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public boolean isSelected() {
			return selected;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public Binding getBinding() {
			return binding;
		}

		public void setBinding(Binding binding) {
			this.binding = binding;
		}
	}

	@Override
	public void addResultHandler(ActivityResult activityResult) {
		addActivityResult(activityResult);
	}

	@Override
	public void removeResultHandler(ActivityResult activityResult) {
		removeActivityResult(activityResult);
	}
}
