/*
 * Base screen that builds a form from an array of Binding entries and writes the edited values
 * back into a BindObject. onCreate creates one editor view per binding, lets the subclass
 * configure the editors, and loads the bound object from the intent. It then places the rows:
 * fixed fields always, and optional fields only when the more button is toggled on or when they
 * already hold a value. optionalEditors tracks which optional editors are on screen, and setValue
 * relies on it to choose between an editor's value and null.
 */
package com.bradatro.andriodddit.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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

import com.bradatro.andriodddit.utils.Utils;
import com.bradatro.andriodddit.widget.Editable;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;

import java.util.HashMap;
import java.util.Map;

public abstract class EditActivity extends BaseActivity implements IOaInterface {
    /**
     * True while every optional row is shown; the more button flips this flag and its own label.
     */
    private boolean showAllEditview=false;
    /**
     * One view per binding name, created once in onCreate and reused each time an optional row is
     * removed and added again.
     */
    private Map<String,View> editors = new HashMap<>();

    /**
     * Optional editors now placed in the table; an entry is added with its row and dropped when
     * the row is removed.
     */
    protected Map<String,View> optionalEditors=new HashMap<>();

    private Map<String,View> fixedEditors=new HashMap<>();

    /**
     * Row and separator views for each optional binding name, kept so removeBindingEditor can take
     * them out of the table later.
     */
    private Map<String,View> optionalRows=new HashMap<>();
    private Map<String,View> optionalLines=new HashMap<>();
    /**
     * Runs during construction, before onCreate and before any subclass field initializers, so a
     * subclass override must not depend on its own fields.
     */
    protected Binding[] bindings = initialBinding();

    protected TableLayout tableLayout;
    /**
     * Assigned in onCreate before addEditors reads values through it; the save button writes into
     * this same instance.
     */
    private BindObject bindObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_layout);
        try {
            ((ImageView)findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            //自动创建Editor
            tableLayout = (TableLayout)findViewById(R.id.tableLayout);
            // Every editor is created up front, including optional ones not shown yet. This lets
            // getEditor work in initialEditors and lets optional rows be added later without
            // rebuilding their views.
            for(Binding binding:bindings){
                View editor = binding.getPrototype().createView(this);
                editors.put(binding.getName(),editor);
            }
            //初始化Editor
            initialEditors();

            // A missing extra falls back to a DefaultBindObject.
            BindObject bo = (BindObject)getIntent().getSerializableExtra("binding_object_extra");
            if(bo ==null){
                bo = new DefaultBindObject();
            }
            //初始化默认值
            initObjectValue(bo);

            bindObject = bo;
            addEditors();
            //添加更多区域
            addOptionalButton();

            initView(this);
        } catch (Exception e) {
            // Any failure in the setup above is only printed, which leaves the screen partly
            // built.
            e.printStackTrace();
        }
    }

    /**
     * Called with the bound object before any row is placed, so values set here decide which
     * optional fields become fixed.
     */
    protected abstract void initObjectValue(Object bo);

    public View getEditor(String name){
        return editors.get(name);
    }

    /**
     * Walks the bindings in array order, so fixed rows appear in that order. A binding with a
     * non-null value is marked non-optional on the shared Binding object before the check below,
     * so such a field always gets a fixed row.
     */
    private void addEditors() throws Exception{
        for(Binding binding:bindings){
            //如果存在值，则将Editor移到必填区域
            if(bindObject.getAttribute(binding.getName())!=null){
                binding.setOptional(false);
            }
            if(!binding.isOptional()){
                addBiningEditor(binding,true);
                // Each editor must implement Editable; otherwise the cast throws and onCreate's
                // catch skips the rest of the setup.
                Editable editor = (Editable)getEditor(binding.getName());
                fixedEditors.put(binding.getName(),getEditor(binding.getName()));
                Object value = bindObject.getAttribute(binding.getName());
                if(value!=null){
                    editor.setValue(value);
                }
            }else{
                Object value = bindObject.getAttribute(binding.getName());
                if(value!=null){
                    addBiningEditor(binding,false);
                    Editable editor = (Editable)getEditor(binding.getName());
                    editor.setValue(value);
                }
            }
        }
    }

    /**
     * 移除非必填项控件
     * @param binding
     * @throws Exception
     */
    private void removeBindingEditor(Binding binding) throws Exception{
        // Dropping this map entry is what makes setValue write null for the field on save.
        View editor = optionalEditors.get(binding.getName());
        if(editor!=null){
            optionalEditors.remove(binding.getName());
        }
        View row = optionalRows.get(binding.getName());
        if(row!=null){
            // The editor is detached from its old row first, because a view that still has a
            // parent cannot be added to the new row built the next time the field is shown.
            if(editor!=null){
                ((TableRow)row).removeView(editor);
            }
            tableLayout.removeView(row);
        }
        View line = optionalLines.get(binding.getName());
        if(line!=null){
            tableLayout.removeView(line);
        }

    }
    /**
     * Inserts a separator and a label-divider-editor row two places before the end of the table,
     * so the last two children stay at the bottom; after addOptionalButton has run, those are its
     * separator and button row. With fixed=false, the new views are recorded so they can be
     * removed again.
     */
    private void addBiningEditor(Binding binding,boolean fixed) throws Exception{

        // Example: with 6 children, addIndex is 4, so the separator goes to index 4, the row to 5,
        // and the former last two children move to 6 and 7.
        int addIndex = tableLayout.getChildCount() - 2;
        boolean needLine = true;
        if (needLine) {
            View view = new View(EditActivity.this);
            TableLayout.LayoutParams lp2 = new TableLayout.LayoutParams();
            lp2.height = Utils.dip2px(this,2);
            view.setLayoutParams(lp2);
            view.setBackgroundResource(R.drawable.nr_line);
            tableLayout.addView(view,addIndex);
            if(!fixed){
                optionalLines.put(binding.getName(),view);
            }
        }
        TableRow tr = new TableRow(EditActivity.this);
        TextView textView = new TextView(EditActivity.this);
        textView.setTextColor(Color.parseColor(getResources().getString(R.string.txt_color)));
        textView.setPadding(0, Utils.dip2px(EditActivity.this, 14), 0, Utils.dip2px(EditActivity.this, 14));

        TableRow.LayoutParams lp1 = new TableRow.LayoutParams();
        lp1.leftMargin = Utils.dip2px(EditActivity.this, 10);
        lp1.width = Utils.dip2px(EditActivity.this, 70);
        lp1.height= TableRow.LayoutParams.WRAP_CONTENT;
        textView.setTextSize(getResources().getInteger(R.integer.edit_text_size));
        textView.setLayoutParams(lp1);
        textView.setText(binding.getDescription());
        tr.addView(textView);

        View v1 = new View(EditActivity.this);
        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        lp.width = Utils.dip2px(EditActivity.this, 2);
        lp.height = TableRow.LayoutParams.FILL_PARENT;
        v1.setLayoutParams(lp);
        v1.setBackgroundResource(R.drawable.v_line);
        // The divider stays in the row as its second child but is hidden.
        v1.setVisibility(View.GONE);
        tr.addView(v1);

        View editView = getEditor(binding.getName());
        // This padding replaces whatever padding the prototype set on the view.
        editView.setPadding(Utils.dip2px(EditActivity.this, 10), Utils.dip2px(EditActivity.this, 13),
                Utils.dip2px(EditActivity.this, 10), Utils.dip2px(EditActivity.this, 13));
        tr.addView(editView);
        // needLine is true here, so the row lands just below its separator.
        this.tableLayout.addView(tr,needLine?(addIndex+1):addIndex);
        if(!fixed){
            optionalRows.put(binding.getName(),tr);
            optionalEditors.put(binding.getName(),getEditor(binding.getName()));
        }

    }

    /**
     * Copies editor values into the bound object. Fixed fields are always copied. Optional fields
     * are copied only if their editor is on screen; otherwise null is written, so a hidden
     * optional field is cleared. An exception on one field is printed and skips every field after
     * it.
     */
    private void setValue(){
        try {
            for(Binding binding:bindings){
                if(binding.isOptional()){
                    if(optionalEditors.containsKey(binding.getName())){
                        Editable editable = (Editable)getEditor(binding.getName());
                        Object value = editable.getValue();
                        bindObject.setAttribute(binding.getName(),value);
                    }else{
                        bindObject.setAttribute(binding.getName(),null);
                    }
                }else{
                    Editable editable = (Editable)getEditor(binding.getName());
                    Object value = editable.getValue();
                    bindObject.setAttribute(binding.getName(),value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加更多按钮
     * @throws Exception
     */
    private Button buttonMore;
    /**
     * Appends a separator and a row holding the more button at the end of the table, then wires
     * the more and save buttons. Rows added later by addBiningEditor are inserted above these two
     * children.
     */
    private void addOptionalButton() throws Exception{
        View v =	getLayoutInflater().inflate(R.layout.syrenia_button, null);
        buttonMore = (Button)v.findViewById(R.id.syrenia_btn_1);
        buttonMore.setVisibility(View.VISIBLE);
        buttonMore.setText(getResources().getString(R.string.more_optional));
        View view = new View(this);
        TableLayout.LayoutParams lp2 = new TableLayout.LayoutParams();
        lp2.height = Utils.dip2px(this,2);
        view.setLayoutParams(lp2);
        view.setBackgroundResource(R.drawable.nr_line);
        tableLayout.addView(view);

        TableRow row = new TableRow(this);
        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        lp.width=TableRow.LayoutParams.FILL_PARENT;
        lp.height=TableRow.LayoutParams.WRAP_CONTENT;
        lp.column = 0;
        lp.span = 3;
        lp.bottomMargin = Utils.dip2px(this,3);
        lp.topMargin = Utils.dip2px(this,3);
        lp.leftMargin = Utils.dip2px(this,5);
        lp.rightMargin = Utils.dip2px(this,5);
        v.setLayoutParams(lp);
        row.addView(v);
        tableLayout.addView(row);
        buttonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Hides every optional binding's row. Fields that already had a value were
                    // made non-optional in addEditors, so their rows stay.
                    if(showAllEditview){
                        for(Binding binding:bindings){
                            if(binding.isOptional()){
                                removeBindingEditor(binding);
                            }
                        }
                        showAllEditview=false;
                        buttonMore.setText(getResources().getString(R.string.more_optional));
                    }else{
                        // Shows every optional binding's row at once, in binding order.
                        for(Binding binding:bindings){
                            if(binding.isOptional()){
                                addBiningEditor(binding,false);
                            }
                        }
                        showAllEditview=true;
                        buttonMore.setText(getResources().getString(R.string.less_optional));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        TextView save = (TextView)findViewById(R.id.syrenia_topview_btnOk);
        save.setText(getResources().getString(R.string.save));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are copied before processSave so the subclass receives the edited object;
                // the boolean that processSave returns is not used here.
                setValue();
                processSave(bindObject);
            }
        });
    }


    /**
     * 初始化详细数据展示视图
     * @param editActivity
     */
    protected abstract void initView(EditActivity editActivity);

    /**
     * 保存BindObject数据
     * @return
     */
    protected abstract boolean processSave(BindObject bindObject);

    /**
     * 初始化控件
     */
    protected abstract void initialEditors();

    /**
     * 初始要显示的Binding
     * @return
     */
    protected abstract Binding[] initialBinding();


    /**
     * Dialog that shows Optional entries in a list view, one checkbox per entry.
     */
    private class OptionalDialog extends Dialog{

        private Optional[] datas ;
        public OptionalDialog(Context context,Optional[] datas) {
            super(context);
            this.datas = datas;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.downdown_list);
            ListView listView = (ListView)findViewById(R.id.listView);
            OptionalAdapter adapter = new OptionalAdapter(datas);
            listView.setAdapter(adapter);
        }
    }
    /**
     * Checking an entry adds that binding's row and unchecking removes it; the entry's selected
     * flag is updated first.
     */
    private class OptionalAdapter extends BaseAdapter{

        private Optional[] datas ;

        private OptionalAdapter(Optional[] datas) {
            this.datas = datas;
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
            // Rows are recycled, so a view is inflated only when the list has none to reuse.
            if(convertView==null){
                convertView = getLayoutInflater().inflate(R.layout.optional_list_item, parent, false);
            }
            final Optional opt = datas[position];
            final CheckBox chk = (CheckBox)convertView.findViewById(R.id.checkBox);
            TextView textView = (TextView)convertView.findViewById(R.id.textView);
            textView.setText(opt.getDescription());
            // The old listener is cleared before setChecked, so restoring a recycled row's state
            // does not fire the listener of the entry that row showed before.
            chk.setOnCheckedChangeListener(null);
            chk.setChecked(opt.isSelected());
            chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        opt.setSelected(isChecked);
                        if(isChecked){
                            // Uses the entry's Binding, which the constructor leaves null.
                            // setBinding must be called first, or the call throws and the
                            // exception is printed.
                            addBiningEditor(opt.getBinding(),false);
                        }else{
                            removeBindingEditor(opt.getBinding());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * One selectable optional field for the dialog. Name and description come from the
     * constructor, while the Binding is attached separately with setBinding.
     */
    private class Optional{
        private String name;
        private String description;
        private boolean selected;
        private Binding binding;
        private Optional(String name,String description,boolean selected){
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

}
