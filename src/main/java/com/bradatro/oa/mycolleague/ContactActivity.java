/*
 * Shows a contact directory one department level at a time, as a single list of the current
 * department's child departments followed by the employees assigned to it. The current department
 * id comes from the intent extra "deptId", is replaced by saved state when present, and falls back
 * to the first department row in the provider. Tapping a department drills down and pushes a
 * parent id on a stack; the up button and Back pop that stack and rebuild the list. Each rebuild
 * makes a new MergeCursor and adapter and closes the previous cursor, and onDestroy closes the
 * last one. The sync button deletes stored contact data on a background thread.
 */
package com.bradatro.oa.mycolleague;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Department;
import com.bradatro.oa.provider.Employee;
import com.bradatro.oa.util.ContactUtil;
import com.bradatro.oa.util.OaUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * 通讯录
 * <p>
 * 显示科室、员工列表
 */
public class ContactActivity extends BaseActivity implements View.OnClickListener,IOaInterface,AdapterView.OnItemClickListener  {
    private static final String TAG = "ContactActivity";
    /**
     * Id of the department whose children are listed; -1 means not yet resolved, and it is the
     * value written to and read back from instance state under "deptId".
     */
    private int mDeptId = -1;
    /**
     * Departments to return to, one per drill-down, so its size is the number of levels up and
     * Back can climb before leaving the activity.
     */
    private Stack<Integer> mParents= new Stack<Integer>();
    private ListView mListView;
    private ContactAdapter mAdapter;
    private OaApplication mApp;
    private OaUtil mUtil;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (OaApplication) getApplication();
        Intent intent = getIntent();
        if (intent != null) {
            mDeptId = intent.getIntExtra("deptId", -1);
        }

        // Saved state is read after the intent so it wins: launched with deptId 5 and drilled into
        // 12 before recreation, the list reopens at 12.
        if (savedInstanceState != null) {
            mDeptId = savedInstanceState.getInt("deptId", -1);
        }

        // Neither source gave a department, so the first provider row is used; if the table is
        // empty this stays -1 and the list comes out empty.
        if (mDeptId == -1) {
            mDeptId = getFirstDetp();
        }
        Log.d("Feng","mDeptId "+String.valueOf(mDeptId));
        setContentView(R.layout.contact_list);

        ImageButton btnUpLevel = (ImageButton) findViewById(R.id.btn_up_level);
        ImageButton btnSync = (ImageButton)findViewById(R.id.btn_sync);
        ImageButton btnSearch = (ImageButton)findViewById(R.id.btn_search);
        btnUpLevel.setOnClickListener(this);
        btnSync.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.contact_list);
        // setCursor is what assigns mAdapter, so it has to run before setAdapter.
        setCursor(mDeptId);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        String deptName = getDeptName(mDeptId);
        TextView txtDeptName = (TextView)findViewById(R.id.txt_dept_name);
        txtDeptName.setText(deptName);
    }

    /**
     * Queries every department with the provider's default order and takes the _id of the first
     * row; the finally block closes the cursor even if reading the column throws.
     */
    private int getFirstDetp() {
        int id = -1;
        Cursor c = null;
        try {
            c = getContentResolver().query(Department.CONTENT_URI, null, null, null, null);
            if (c != null) {
                if(c.moveToFirst()){
                    id = c.getInt(c.getColumnIndex("_id"));
                }
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return id;
    }

    /**
     * Linear search of ContactUtil.getDepartments, skipping null entries; returns "" when no
     * department matches, for example for id -1.
     */
    private String getDeptName(int deptId) {
        String deptName = "";
        ArrayList<Department> list = ContactUtil.getDepartments();
        int cnt = list.size();
        for (int i=0; i<cnt; i++) {
            Department dept = list.get(i);
            if (dept == null) {
                continue;
            }

            if (dept.get_id() == deptId) {
                deptName = dept.getName();
                break;
            }
        }
        return deptName;
    }

    /**
     * Builds the list data for one department: departments whose parent_id equals deptId, then
     * employees whose dept_id equals deptId ordered by emp_num. The department cursor goes first
     * in the merge because the adapter and onItemClick treat every position below deptCount as a
     * department; with 3 sub-departments and 4 employees, positions 0-2 are departments and 3-6
     * employees. The previous adapter's cursor is not closed here; reBindDept closes it.
     */
    private void setCursor(int deptId) {
    	//获得下属科室（获取所有上级ID为当前科室ID的科室，没有返回0条记录）
        String sId = Integer.toString(deptId);
        String deptWhere = "parent_id=?";
        String[] deptWhereArg = {sId};
        Cursor deptCursor = getContentResolver().query(Department.CONTENT_URI, null, deptWhere, deptWhereArg, null);

        //获得下属员工(获取所有部门ID为当前科室ID的员工)
        String empWhere = "dept_id=?";
        String[] empWhereArg = {sId};
        Cursor empCursor = getContentResolver().query(Employee.EmployeeView.CONTENT_URI, null, empWhere, empWhereArg, "emp_num");

        int deptCount = deptCursor.getCount();
        int empCount = empCursor.getCount();

        MergeCursor mergeCursor = new MergeCursor(new Cursor[]{deptCursor, empCursor});

        Log.i(TAG, "deptCount=" + deptCount + ", employeeCount=" + empCount);
        mAdapter = new ContactAdapter(this, mergeCursor, deptCount, empCount);
    }

    /**
     * Does nothing when the stack is empty; otherwise pops the most recently pushed id and reloads
     * the list for it.
     */
    private void onUpLevel() {
        if (mParents == null || mParents.size() < 1) {
            return;
        }
        //上级
        int parentId = mParents.pop();
        mDeptId = parentId;
        reBindDept();
    }

    @Override
    public void onClick(View v) {
        // The activity listens both to the toolbar buttons and to each row's phone and sms
        // buttons, whose tags hold the Employee set in bindEmployeeView.
        int viewId = v.getId();
        if (viewId == R.id.btn_up_level) {
            onUpLevel();
        } else if (viewId == R.id.btn_phone) {
            Employee emp = (Employee) v.getTag();
            ContactUtil.callPhone(this, emp.getMobileNum());
        } else if (viewId == R.id.btn_sms) {
            Employee emp = (Employee) v.getTag();
            ContactUtil.sendSmsWithNumber(this, emp.getMobileNum());
        }else if(viewId==R.id.btn_sync){
        	// Deletion of all stored contact data runs in delDbAst so it stays off the main
        	// thread.
        	new delDbAst().execute();
        }else if(viewId==R.id.btn_search){
        	Intent intent = new Intent(this, SearchContactActivity.class);
        	startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same split as the adapter: positions below the department count are department rows.
        if (position < mAdapter.mDeptCount) {
            Log.i(TAG, "onItemClick department");
            // These keyed tags are written by bindDepartmentView from the row's _id and parent_id
            // columns.
            int deptId = (Integer)view.getTag(R.id.dept_id);
            int parentId = (Integer)view.getTag(R.id.parent_id);
            mDeptId = deptId;
            reBindDept();
            // The parent of the tapped department is the department that was showing, so popping
            // it returns there; viewing 5 and tapping 12 (parent_id 5) pushes 5.
            mParents.push(parentId);
        } else {
            Log.i(TAG, "onItemClick employee");
            Employee emp = (Employee) view.getTag();
            ContactUtil.employeeDetail(this, emp);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the current department id is kept; onCreate reads it back with precedence over the
        // intent.
        outState.putInt("deptId", mDeptId);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Closing the MergeCursor also closes the department and employee cursors it wraps.
        if (mAdapter != null && mAdapter.getCursor() != null) {
            mAdapter.getCursor().close();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back climbs one level while the stack holds ids and only leaves the activity at the
        // level it started on.
        if (mParents != null && mParents.size() >= 1) {
            onUpLevel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The new adapter is attached before the old cursor is closed, so the ListView is never left
     * bound to a closed cursor; the header name is then refreshed for the new id.
     */
    private void reBindDept() {
        ContactAdapter oldAdapter = mAdapter;
        setCursor(mDeptId);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        if (oldAdapter != null && oldAdapter.getCursor() != null) {
            oldAdapter.getCursor().close();
        }

        String deptName = getDeptName(mDeptId);
        TextView txtDeptName = (TextView)findViewById(R.id.txt_dept_name);
        txtDeptName.setText(deptName);
    }

    /**
     * Serves two row kinds from one merged cursor, choosing department or employee layout and
     * binding by comparing the cursor position with mDeptCount.
     */
    private class ContactAdapter extends CursorAdapter {
        private MergeCursor mCursor = null;
        /**
         * Number of leading rows that come from the department cursor; onItemClick reads it
         * directly.
         */
        private int mDeptCount = 0;
        private int mEmployeeCount = 0;
        private Context mContext;

        private LayoutInflater mInflater;
        
        public ContactAdapter(Context context, Cursor c, int dept_count, int employee_count) {
            super(context, c);
            mCursor = (MergeCursor)c;
            mDeptCount = dept_count;
            mEmployeeCount = employee_count;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            Log.e(TAG, "newView");
            View view = null;
            // getView has already moved the cursor to the row, so its position is the list
            // position.
            int position = cursor.getPosition();

            if (position < mDeptCount) {
                Log.i(TAG, "department");
                view = newDepartmentView(context, cursor, parent);
            } else {
                Log.i(TAG, "employee");
                view = newEmployeeView(context, cursor, parent);
            }

            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Log.i(TAG, "bindView");
            int position = cursor.getPosition();

            if (position < mDeptCount) {
                Log.i(TAG, "department");
                bindDepartmentView(view, context, cursor);
            } else {
                Log.i(TAG, "employee");
                bindEmployeeView(view, context, cursor);
            }
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions the shared merged cursor on the requested row before newView and bindView
            // read its position and columns.
            if (!mCursor.moveToPosition(position)) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
            // department and employee rows use different layouts, so a fresh view is always created
            View v = newView(mContext, mCursor, parent);

            bindView(v, mContext, mCursor);
            return v;
        }

        private void bindEmployeeView(View view, Context context, Cursor cursor) {
            Employee emp = null;
            try {
                // The employee id is read from column 0, so it depends on _id being the first
                // column of the employee view.
                int e_idColIdx = 0;
                int _id = cursor.getInt(e_idColIdx);
                String cName = cursor.getString(cursor.getColumnIndex("c_name"));
                String eName = cursor.getString(cursor.getColumnIndex("e_name"));
                String empNum = cursor.getString(cursor.getColumnIndex("emp_num"));
                String mobileNum = cursor.getString(cursor.getColumnIndex("mobile_num"));
                String officeNum = cursor.getString(cursor.getColumnIndex("office_num"));
                String qqNum = cursor.getString(cursor.getColumnIndex("qq_num"));
                String email = cursor.getString(cursor.getColumnIndex("email"));
                int deptId = cursor.getInt(cursor.getColumnIndex("dept_id"));
                String deptName = cursor.getString(cursor.getColumnIndex("name"));
                // Stored integer above zero means the employee is a favourite.
                boolean isFavContact = cursor.getInt(cursor.getColumnIndex("is_fav_contact"))>0?true:false;
                byte[] photo = cursor.getBlob(cursor.getColumnIndex("photo"));
                String sex = cursor.getString(cursor.getColumnIndex("sex"));
                emp = new Employee(_id, cName, eName, empNum, mobileNum, officeNum, qqNum, email, deptId, deptName, isFavContact, photo, sex, "");
                
                TextView txtDeptName = (TextView) view.findViewById(R.id.department);
                TextView txtEmpName = (TextView) view.findViewById(R.id.name);
                ImageView imgPhoto = (ImageView) view.findViewById(R.id.img_photo);

                txtDeptName.setText(eName + "(" + cName + ")");
                txtEmpName.setText(deptName);
                ContactUtil.bindPhoto(imgPhoto, sex);
                // The row tag is the Employee that onItemClick hands to
                // ContactUtil.employeeDetail.
                view.setTag(emp);

                ImageView btnPhone = (ImageView) view.findViewById(R.id.btn_phone);
                btnPhone.setTag(emp);
                btnPhone.setOnClickListener(ContactActivity.this);

                ImageView btnSms = (ImageView) view.findViewById(R.id.btn_sms);
                btnSms.setTag(emp);
                btnSms.setOnClickListener(ContactActivity.this);
                
                // Both buttons act on the mobile number, so they are hidden when it is null or
                // empty; INVISIBLE keeps their space so rows stay aligned.
                if(TextUtils.isEmpty(mobileNum)){
                	btnSms.setVisibility(View.INVISIBLE);
                    btnPhone.setVisibility(View.INVISIBLE);
                }else{
                	btnSms.setVisibility(View.VISIBLE);
                    btnPhone.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
            }
        }

        /**
         * Stores the department id and its parent_id as keyed tags, which onItemClick reads to
         * drill down and to fill the parent stack.
         */
        private void bindDepartmentView(View view, Context context, Cursor cursor) {
            int _id = cursor.getInt(cursor.getColumnIndex("_id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int parentId = cursor.getInt(cursor.getColumnIndex("parent_id"));

            TextView txtDeptName = (TextView) view.findViewById(R.id.dept_name);
            ImageView imgPhoto = (ImageView) view.findViewById(R.id.dept_photo);

            txtDeptName.setText(name);
            ContactUtil.bindDeptPhoto(imgPhoto);
            view.setTag(R.id.dept_id, _id);
            view.setTag(R.id.parent_id, parentId);
        }

        private View newEmployeeView(Context context, Cursor cursor, ViewGroup parent) {
        	// Inflating with the parent but without attaching keeps the layout params for the
        	// ListView, which attaches the row itself.
        	View view = mInflater.inflate(R.layout.contact_item, parent, false);
            return view;
        }

        private View newDepartmentView(Context context, Cursor cursor, ViewGroup parent) {
        	View view = mInflater.inflate(R.layout.department_item, parent, false);
            return view;
        }
    }
    
    
    
    private void loadLinkData(){
    }
    
    class inserDbAst extends AsyncTask<Void, Void, Void>{
		HashMap<String, Object> map;
		public inserDbAst(HashMap<String, Object> map){
			this.map = map;
		}
		@Override
		protected void onPreExecute() {
			pd=ProgressDialog.show(ContactActivity.this, null, "请稍候……", true, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<Department> depList=(ArrayList<Department>) map.get("dep");
			int i=0,j=0;
			for (Department department : depList) {
				department.save(ContactActivity.this);
				Log.d("Feee","&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&"+i++);
			}
			ArrayList<Employee> empList=(ArrayList<Employee>) map.get("emp");
			for (Employee employee : empList) {
				employee.save(ContactActivity.this);
				Log.d("Feee","============================"+j++);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// 隐藏dialog对话框
			if(pd!=null&&pd.isShowing())
				pd.dismiss();
			ContactUtil.refreshDepartmentFromDb(mApp);
		}
		
	}
    
    class delDbAst extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the background thread; onPostExecute follows on the main thread.
			ContactUtil.deleteAllContactData(ContactActivity.this);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(OaUtil.isNetworkAvailable(ContactActivity.this)){
				loadLinkData();
			}
		}
    	
    }
}
