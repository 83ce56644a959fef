/*
 * Builds a dialog where the user checks employees from either a flat employee list or a department
 * tree, then passes the checked nodes to an OnClickOk callback on Save. The constructor queries
 * departments and employees through the content resolver into two Node lists. Both lists hold the
 * same employee Node objects, so a checkbox set in one view is seen in the other. onCreate shows
 * the flat list first (mode 1), and the list button switches between the list adapter and the tree
 * adapter (mode 2). Each adapter's CheckBoxClick callback refreshes the stored selection, the
 * names text and the count.
 */
package com.solvirel.tree;

import android.app.Activity;
import android.app.AlertDialog;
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

public class MultipleDialogTree extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener{

	/**
	 * 1 means a MultipleTreeListAdapter is on the ListView and 2 means a MultipleTreeOrgAdapter
	 * is; onItemClick casts the adapter according to this value.
	 */
	private int currentMode = 1;
	private TextView checkedNameTextView,textViewCount;
	/**
	 * Latest selection, recomputed only inside a CheckBoxClick callback; it starts empty, so Save
	 * before any checkbox change passes an empty list.
	 */
	private List<Node> nodes;
	private Activity activity;
	ListView mListView;
	private Button buttonSave,buttonCancel;
	/**
	 * nodeOrgData holds every department node followed by every employee node; nodeListData holds
	 * a hidden placeholder followed by the same employee node instances.
	 */
	private ArrayList<Node> nodeOrgData,nodeListData;
	private OnClickOk onClickOk;
	private Button buttonList;
	public MultipleDialogTree(Context context,OnClickOk onClickOk) {
		super(context);
		// The context must be an Activity or this cast throws ClassCastException; it supplies the
		// content resolver and the adapters' context.
		activity=(Activity) context;
		this.onClickOk =onClickOk;
		nodeListData = new ArrayList<Node>();
		nodeOrgData = new ArrayList<Node>();
		nodes = new ArrayList<Node>();
		// Departments load first so they precede employees in nodeOrgData; both lists must be
		// filled before onCreate builds the first adapter.
		loadOrgData();
		loadListData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogtree);
		// Views must be bound first, because checkToListView sets text on buttonList and an
		// adapter on mListView.
		initView();
		checkToListView();
		

	}

	private void initView() {
		
		textViewCount = (TextView) findViewById(R.id.dialogtree_count);
		// Tapping the count opens an alert showing the same names text as checkedNameTextView.
		textViewCount.setOnClickListener(new textViewClick());
		buttonSave=(Button) findViewById(R.id.dialogtree__save);
		buttonCancel=(Button) findViewById(R.id.dialogtree__cancel);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands over the selection last computed by a callback, not a fresh read from the
				// adapter.
				onClickOk.clickOk(nodes);
				if (MultipleDialogTree.this != null) {
					MultipleDialogTree.this.dismiss();
				}	
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (MultipleDialogTree.this != null) {
					MultipleDialogTree.this.dismiss();
				}	
			}
		});
		buttonList = (Button) findViewById(R.id.dialogtree_list);
		buttonList.setOnClickListener(this);
		checkedNameTextView = (TextView) findViewById(R.id.dialogtree_names);
		mListView = (ListView) findViewById(R.id.code_list);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Enters mode 1 by setting a new list adapter over nodeListData; checked flags already on
	 * those nodes show because the adapter reads them from the nodes.
	 */
	private void checkToListView(){
		buttonList.setText("在部门里面选择负责人");
		currentMode=1;
		CheckBoxClick checkBoxClick = new CheckBoxClick() {
			
			@Override
			public void cClick() {
				// The adapter returns checked non-department nodes; names are joined one per line
				// and the count is shown beside them.
				nodes = ((MultipleTreeListAdapter)mListView.getAdapter()).getSeletedNodes();
				StringBuffer buffer = new StringBuffer();
				for (Node item : nodes) {
					buffer.append(item.getText()).append("\n");
				}
				checkedNameTextView.setText(buffer.toString());
				textViewCount.setText("选中了"+nodes.size()+"名员工");
			}
		};
		
		MultipleTreeListAdapter listAdapter = new MultipleTreeListAdapter(activity,nodeListData,checkBoxClick);
		mListView.setAdapter(listAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialogtree_list:
			// Each branch tries to carry the selection into the other node list before switching
			// views; since employee nodes are shared objects, flags checked in one view are
			// already present in the other.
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
	 * Each department row becomes a parent Node whose value is its _id and whose parent id is
	 * parent_id, as strings; department 5 under department 1 gives value "5" and parent "1".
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

				// A non-empty department name is appended in parentheses, so c_name "A" with name
				// "Sales" gives "A(Sales)"; a null or empty name leaves just c_name.
				String depName = empCursor.getString(empCursor.getColumnIndex("name"));
				
				if(!TextUtils.isEmpty(depName)){
					
					cName.append("(");
					cName.append(depName);
					cName.append(")");
				}
				employee.setcName(cName.toString());
				empList.add(employee);
				// The employee node's parent id is its dept_id, which checkToOrgView matches
				// against department values.
				Node node = new Node(employee.getcName(),String.valueOf(employee.get_id()),String.valueOf(employee.getDeptId()), false);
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
		// Pairwise scan over all nodes: when node j's value equals node i's parent id and j is a
		// department, i becomes j's child and j gets the department icon and a checkbox; when j is
		// not a department, i only gets the male icon. An employee with dept_id 5 and a department
		// with _id 5 meet as "5" equals "5", so the employee goes under that department.
		for(int i = 0;i<arrayList.size();i++){
			for(int j = 0;j<arrayList.size();j++){
					if(arrayList.get(i).getParentId().equals(arrayList.get(j).getValue())){
						if(arrayList.get(j).isParent()){
							arrayList.get(i).setParent(arrayList.get(j));
							arrayList.get(j).add(arrayList.get(i));
							arrayList.get(j).setIcon(R.drawable.department);
							arrayList.get(j).setCheckBox(true);
						}else{
							arrayList.get(i).setIcon(R.drawable.male);
						}
					}
			}
		}
		// Roots are nodes whose parent id is "-1", kept as indexes into arrayList.
		ArrayList<Integer> rootIdList = new ArrayList<Integer>();
		for(int i = 0;i<arrayList.size();i++){
			if(arrayList.get(i).getParentId().equals("-1"))
				rootIdList.add(i);
		}
		CheckBoxClick checkBoxClick = new CheckBoxClick() {
			
			@Override
			public void cClick() {
				nodes = ((MultipleTreeOrgAdapter)mListView.getAdapter()).getSeletedNodes();
				StringBuffer buffer = new StringBuffer();
				for (Node item : nodes) {
					buffer.append(item.getText()).append("\n");
				}
				
				checkedNameTextView.setText(buffer.toString());
				textViewCount.setText("选中" + String.valueOf(nodes.size()) + "个员工");
	
			}
		};
		MultipleTreeOrgAdapter ta = null;
		// A synthetic parent carrying the placeholder markers becomes the adapter's root, so one
		// or several top-level departments hang beneath it.
		Node parent = new Node("view_gone", "-2", "-2", true);
		if (rootIdList.size() == 1) {
			parent.add(arrayList.get(rootIdList.get(0)));
			arrayList.get(rootIdList.get(0)).setParent(parent);
			ta = new MultipleTreeOrgAdapter(activity, parent,checkBoxClick);
		} else if (rootIdList.size() > 1) {
			for (int i : rootIdList) {
				parent.add(arrayList.get(i));
				arrayList.get(i).setParent(parent);
			}
			// Only with several roots is the synthetic parent's checkbox turned off.
			parent.setCheckBox(false);
			ta = new MultipleTreeOrgAdapter(activity, parent,checkBoxClick);
		}
		// With no roots no adapter is created and the ListView keeps its current adapter.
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

		// The cast must match the adapter installed for the current mode: tree rows expand or
		// collapse, list rows toggle their checkbox.
		if(currentMode == 2){
			((MultipleTreeOrgAdapter)parent.getAdapter()).ExpandOrCollapse(position);
		}else if(currentMode == 1){
			((MultipleTreeListAdapter)parent.getAdapter()).boxChecked(position);
		}
	}
	class textViewClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
			alertDialog.setMessage(checkedNameTextView.getText().toString());
			alertDialog.show();
		}
		
	}
	/**
	 * Called on Save, before the dialog is dismissed.
	 */
	public static interface OnClickOk{

		public void clickOk(List<Node> node);

	}
	/**
	 * Called by the adapters after each checkbox change so the dialog can re-read the selection.
	 */
	public static interface CheckBoxClick{

		public void cClick();

	}
	
}
