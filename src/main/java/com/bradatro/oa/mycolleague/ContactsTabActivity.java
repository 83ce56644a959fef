/*
 * Hosts two tabs, recent contacts and the contact search screen, each filled by launching its
 * activity from an intent. On creation, when the department table is empty and a network is
 * available, it requests contact data from the GET_USERCONTACTS service. A successful response is
 * parsed into department and employee lists, which are saved on a background task behind a
 * non-cancelable progress dialog before the application's department cache is refreshed. A failed
 * request shows a toast.
 */
package com.bradatro.oa.mycolleague;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Department;
import com.bradatro.oa.provider.Employee;
import com.bradatro.oa.util.ContactUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.OaUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ContactsTabActivity extends TabActivity
        implements IOaInterface
{
	// 选项卡标签
	public static final String Tab1 = "Tab1";
	public static final String Tab2 = "Tab2";
	// 主机
	private TabHost tHost;
	private ProgressDialog pd;
	private OaApplication mApp;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mApp = (OaApplication) getApplication();
		setContentView(R.layout.activity_contacts_tab);
		// 得到Tab选项卡
		tHost = getTabHost();
		// Tabs are set up before the sync starts so the screens appear while data loads.
		initHost();// 初始化
		syncContact();
    }
    
    private void initHost() {
		Intent heatSite_Intent = new Intent(this, RecentActivity.class);
		
		Intent abscissaSet_Intent = new Intent(this, SearchContactActivity.class);
		tHost.addTab(tHost
				.newTabSpec(Tab1)
				.setIndicator(getView("最近联系人", R.drawable.contact_people))
				.setContent(heatSite_Intent));
		tHost.addTab(tHost
				.newTabSpec(Tab2)
				.setIndicator(
						getView("通讯录", R.drawable.contact_book))
				.setContent(abscissaSet_Intent));
	}

	/**
	 * Builds a tab indicator from the hostitem1 layout, showing the given label above the given
	 * drawable resource.
	 */
	private View getView(String tab1, int customer) {
		View v = getLayoutInflater().inflate(R.layout.hostitem1, null);
		TextView textView = (TextView) v.findViewById(R.id.host_txt);
		ImageView crmImageView = (ImageView) v
				.findViewById(R.id.host_imageView);
		textView.setText(tab1);
		crmImageView.setImageResource(customer);
		return v;
	}
    @Override
    protected void onResume() 
    {
        super.onResume();
    }
	
	/**
	 * True when the department query returns null or no rows; the finally block closes the cursor
	 * on every return path.
	 */
	private boolean needInit()
	{
		Cursor c = null;
		try {
			c = getContentResolver().query(Department.CONTENT_URI, null, null, null, null);
			if (c == null) {
				return true;
			}
			if (c.getCount() <= 0) {
				return true;
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return false;
	}
	
	private void syncContact()
	{
		// The network is checked only when the table needs filling, thanks to short-circuit
		// evaluation.
		if (needInit() && OaUtil.isNetworkAvailable(this)) {
			loadLinkData();
		}
	}
	
    private void loadLinkData(){
		// Sends no request body; the parsed result map is handed to inserDbAst, which reads its
		// "dep" and "emp" entries.
		new ServiceInvokers().invoke(this, GET_USERCONTACTS, (JSONObject) null, getResources().getString(R.string.loading),
				new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject ret) {
						new inserDbAst(JsonAnalysis.GetSyncContact(ret, ContactsTabActivity.this)).execute();
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable ex) {
						Toast.makeText(ContactsTabActivity.this, "数据更新失败", Toast.LENGTH_SHORT).show();
					}
				});
    }
    
    class inserDbAst extends AsyncTask<Void, Void, Void>{
		HashMap<String, Object> map;
		public inserDbAst(HashMap<String, Object> map){
			this.map = map;
		}
		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user cannot leave the dialog while rows are
			// saved.
			pd=ProgressDialog.show(ContactsTabActivity.this, null, "请稍候……", true, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Departments are saved before employees, one save call per row.
			ArrayList<Department> depList=(ArrayList<Department>) map.get("dep");
			for (Department department : depList) {
				department.save(ContactsTabActivity.this);
			}
			ArrayList<Employee> empList=(ArrayList<Employee>) map.get("emp");
			for (Employee employee : empList) {
				employee.save(ContactsTabActivity.this);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after the saves, dismissing the dialog and reloading the
			// department list from the database.
			super.onPostExecute(result);
			// 隐藏dialog对话框
			if(pd!=null&&pd.isShowing())
				pd.dismiss();
			
			// 更新之后刷新部门列表
			ContactUtil.refreshDepartmentFromDb(mApp);
		}
		
	}
}
