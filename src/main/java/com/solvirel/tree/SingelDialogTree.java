/*
 * Builds the same two-view employee picker as MultipleDialogTree, using SingelTreeListAdapter and
 * SingelTreeOrgAdapter and returning the selection through SingelOnClickOk on Save. The
 * constructor loads department and employee nodes from the content resolver, sharing employee Node
 * objects between the list data and the tree data so checked flags carry across views. It differs
 * in three ways: departments get setCheckBox(false) in the tree, selected names are joined without
 * a separator and shown in both text views, and the count view has no tap handler.
 */
package com.solvirel.tree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.provider.Department;
import com.bradatro.oa.provider.Employee;

import java.util.ArrayList;
import java.util.List;

public class SingelDialogTree extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener{

	/**
	 * 1 means a SingelTreeListAdapter is on the ListView and 2 means a SingelTreeOrgAdapter is;
	 * onItemClick casts accordingly.
	 */
	private int currentMode = 1;
	private TextView checkedNameTextView,textViewCount;
	/**
	 * Latest selection, set only by a SingelCheckBoxClick callback; Save before any change passes
	 * the initial empty list.
	 */
	private List<Node> nodes;
	private Activity activity;
	ListView mListView;
	private Button buttonSave,buttonCancel;
	private ArrayList<Node> nodeOrgData,nodeListData;
	private SingelOnClickOk SingelOnClickOk;
	private Button buttonList;
	public SingelDialogTree(Context context,SingelOnClickOk SingelOnClickOk) {
		super(context);
		// A non-Activity context makes this cast throw ClassCastException.
		activity=(Activity) context;
		this.SingelOnClickOk =SingelOnClickOk;
		nodeListData = new ArrayList<Node>();
		nodeOrgData = new ArrayList<Node>();
		nodes = new ArrayList<Node>();
		// Departments load before employees, and both lists must be filled before onCreate shows
		// the first adapter.
		loadOrgData();
		loadListData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogtree);
		initView();
		// initView must run first because this sets text on buttonList and an adapter on
		// mListView.
		checkToListView();
		

	}

	private void initView() {
		
		// Unlike MultipleDialogTree, the count view gets no click listener here.
		textViewCount = (TextView) findViewById(R.id.dialogtree_count);
		buttonSave=(Button) findViewById(R.id.dialogtree__save);
		buttonCancel=(Button) findViewById(R.id.dialogtree__cancel);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands over the selection stored by the last callback rather than reading the
				// adapter again.
				SingelOnClickOk.clickOk(nodes);
				if (SingelDialogTree.this != null) {
					SingelDialogTree.this.dismiss();
				}	
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (SingelDialogTree.this != null) {
					SingelDialogTree.this.dismiss();
				}	
			}
		});
		buttonList = (Button) findViewById(R.id.dialogtree_list);
		buttonList.setOnClickListener(this);
		checkedNameTextView = (TextView) findViewById(R.id.dialogtree_names);
		mListView = (ListView) findViewById(R.id.code_list);
		mListView.setOnItemClickListener(this);
	}

	private void checkToListView(){
		buttonList.setText("在部门里面选择负责人");
		currentMode=1;
		SingelCheckBoxClick SingelCheckBoxClick = new SingelCheckBoxClick() {
			
			@Override
			public void cClick() {
				// Names are concatenated with no separator, and the same string goes into both
				// views, so the count view shows names rather than a number.
				nodes = ((SingelTreeListAdapter)mListView.getAdapter()).getSeletedNodes();
				StringBuffer buffer = new StringBuffer();
				for (Node item : nodes) {
					buffer.append(item.getText());
				}
				checkedNameTextView.setText(buffer.toString());
				textViewCount.setText(buffer.toString());
			}
		};
		
		SingelTreeListAdapter listAdapter = new SingelTreeListAdapter(activity,nodeListData,SingelCheckBoxClick);
		mListView.setAdapter(listAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialogtree_list:
			// Each branch tries to mark the selection in the other node list and then switches
			// views; shared employee nodes already carry their checked flags across.
			if(currentMode ==1){
				for(int i = 0; i< nodes.size();i++){
					String id = nodes.get(i).getValue();
					for(int j = 0;j<nodeOrgData.size();j++){
						if(nodeOrgData.get(j).equals(id)&&!nodeOrgData.get(j).isParent())
							nodeOrgData.get(j).setChecked(true);
					}					
				}
				checkToOrgView(nodeOrgData);
			}
			else if(currentMode== 2){
				for(int i=0;i<nodes.size();i++){
					String id = nodes.get(i).getValue();
					for(int j=0;j<nodeListData.size();j++){
						if(nodeListData.get(j).equals(id)&& !nodeListData.get(j).isParent())
							nodeListData.get(j).setChecked(true);
					}
				}
				checkToListView();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Each department becomes a parent Node with its _id as value and parent_id as parent id, both
	 * as strings.
	 */
	private void loadOrgData() {

		ArrayList<Department> depList = new ArrayList<Department>();
		String[] depProj = { "_id",
				"name",
				"parent_id" };
		Cursor depCursor = activity.getContentResolver().query(
				Department.CONTENT_URI, depProj, null, null, null);
		if (depCursor != null) {
			while (depCursor.moveToNext()) {
				Department department = new Department();
				department.set_id(depCursor.getInt(depCursor
						.getColumnIndex("_id")));
				department.setParentId(depCursor.getInt(depCursor
						.getColumnIndex("parent_id")));
				department.setName(depCursor.getString(depCursor
						.getColumnIndex("name")));
				depList.add(department);
				Node node = new Node( department.getName(), String.valueOf(department.get_id()),	String.valueOf(department.getParentId()), true);
				nodeOrgData.add(node);
			}
		}
		
		if (depCursor != null && !depCursor.isClosed()) {
			depCursor.close();
		}
	}
	private void loadListData(){
		// 占位节点，列表中不显示
		Node goneNode = new Node("view_gone","-2", "-2", false);
		nodeListData.add(goneNode);
		ArrayList<Employee> empList = new ArrayList<Employee>();
		Cursor empCursor = activity.getContentResolver().query(Employee.EmployeeView.CONTENT_URI, null, null, null, null);
		if (empCursor != null) {
			while (empCursor.moveToNext()) {

				Employee employee = new Employee();
				employee.set_id(empCursor.getInt(empCursor.getColumnIndex("_id")));
				employee.setDeptId(empCursor.getInt(empCursor.getColumnIndex("dept_id")));
				employee.setcName(empCursor.getString(empCursor.getColumnIndex("c_name")));

				StringBuffer cName = new StringBuffer();
				cName.append(empCursor.getString(empCursor.getColumnIndex("c_name")));

				// A non-empty department name is appended in parentheses, e.g. "A" in "Sales"
				// becomes "A(Sales)"; otherwise the label is just c_name.
				String depName = empCursor.getString(empCursor.getColumnIndex("name"));
				
				if(!TextUtils.isEmpty(depName)){
					
					cName.append("(");
					cName.append(depName);
					cName.append(")");
				}
				employee.setcName(cName.toString());
				empList.add(employee);
				Node node = new Node(employee.getcName(),String.valueOf(employee.get_id()),String.valueOf(employee.getDeptId()), false);
				// The same object goes into both lists, which is what lets checked state survive a
				// view switch.
				nodeListData.add(node);
				nodeOrgData.add(node);
			}
		}
		if (empCursor != null && !empCursor.isClosed()) {
			empCursor.close();
		}
	}

	protected void checkToOrgView(ArrayList<Node> arrayList){
		buttonList.setText("在员工列表里面选择负责人");
		currentMode =2;
		// Pairwise scan linking each node under the department whose value equals its parent id; a
		// match on a non-department node only sets the male icon on node i.
		for(int i = 0;i<arrayList.size();i++){
			for(int j = 0;j<arrayList.size();j++){
					if(arrayList.get(i).getParentId().equals(arrayList.get(j).getValue())){
						if(arrayList.get(j).isParent()){
							arrayList.get(i).setParent(arrayList.get(j));
							arrayList.get(j).add(arrayList.get(i));
							arrayList.get(j).setIcon(R.drawable.department);
							// Departments get setCheckBox(false) here, where MultipleDialogTree
							// passes true.
							arrayList.get(j).setCheckBox(false);
						}else{
							arrayList.get(i).setIcon(R.drawable.male);
						}
					}
			}
		}
		// Nodes with parent id "-1" are the top-level departments, kept as indexes.
		ArrayList<Integer> rootIdList = new ArrayList<Integer>();
		for(int i = 0;i<arrayList.size();i++){
			if(arrayList.get(i).getParentId().equals("-1"))
				rootIdList.add(i);
		}
		SingelCheckBoxClick SingelCheckBoxClick = new SingelCheckBoxClick() {
			
			@Override
			public void cClick() {
				nodes = ((SingelTreeOrgAdapter)mListView.getAdapter()).getSeletedNodes();
				StringBuffer buffer = new StringBuffer();
				for (Node item : nodes) {
					buffer.append(item.getText());
				}
				
				checkedNameTextView.setText(buffer.toString());
				textViewCount.setText(buffer.toString());
	
			}
		};
		SingelTreeOrgAdapter ta = null;
		// Synthetic root holding every top-level node; with several roots its checkbox is also
		// turned off.
		Node parent = new Node("view_gone", "-2", "-2", true);
		if (rootIdList.size() == 1) {
			parent.add(arrayList.get(rootIdList.get(0)));
			arrayList.get(rootIdList.get(0)).setParent(parent);
			ta = new SingelTreeOrgAdapter(activity, parent,SingelCheckBoxClick);
		} else if (rootIdList.size() > 1) {
			for (int i : rootIdList) {
				parent.add(arrayList.get(i));
				arrayList.get(i).setParent(parent);
			}
			parent.setCheckBox(false);
			ta = new SingelTreeOrgAdapter(activity, parent,SingelCheckBoxClick);
		}
		// With no roots the ListView keeps whichever adapter it already had.
		if (ta != null) {
			 ta.setCheckBox(true);
			// 设置展开和折叠时图标
			ta.setExpandedCollapsedIcon(R.drawable.tree_ex, R.drawable.tree_ec);
			// 设置默认展开级别
			ta.setExpandLevel(1);
			mListView.setAdapter(ta);
			ta.ExpandOrCollapse(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Dispatch depends on the adapter the current mode installed: expand or collapse in the
		// tree, toggle the checkbox in the list.
		if(currentMode == 2){
			((SingelTreeOrgAdapter)parent.getAdapter()).ExpandOrCollapse(position);
		}else if(currentMode == 1){
			((SingelTreeListAdapter)parent.getAdapter()).boxChecked(position);
		}
	}
	/**
	 * Called on Save with the stored selection, just before dismissal.
	 */
	public static interface SingelOnClickOk{

		public void clickOk(List<Node> node);

	}
	/**
	 * Called by the adapters after each checkbox change so the dialog can refresh its selection.
	 */
	public static interface SingelCheckBoxClick{

		public void cClick();

	}
	
}
