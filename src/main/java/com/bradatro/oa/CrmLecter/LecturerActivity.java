/*
 * Shows the user's lecturers through MyLecturerAdapter, which is given the "crmFindMyTeacher"
 * service name and a DbSynchronizeHandler that turns each JSON result batch into list entries.
 * onCreate sets the layout, wires the search and add controls, checks that three base-data tables
 * have rows (showing a loading dialog otherwise) and then builds the adapter. synchronizeObject
 * appends cloned Lecturer objects to data and the raw JSON objects to jsonObjectList, the same
 * lists passed to the adapter. Searching clears data and calls the adapter's online search only
 * while connected; the add button opens LecturerAddActivity with an empty Lecturer.
 */
package com.bradatro.oa.CrmLecter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bradatro.andriodddit.ui.BeanBindObject;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.Lecturer;
import com.bradatro.oa.provider.LecterBaseSource;
import com.bradatro.oa.provider.LecterBaseStatus;
import com.bradatro.oa.provider.LecterBaseType;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.widget.LecterBaseDataDialog;
import com.bradatro.platform.adapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的讲师
 */
public class LecturerActivity extends BaseActivity implements IOaInterface{
	private EditText mEditText;//输入框
	private ImageView mImageView;//搜索按钮
	private Button mAdd;
	private ListView mListView;//listview
	private ArrayList<Lecturer> data;//数据
	private MyLecturerAdapter myLecturerAdapter;//适配器
	/**
	 * Raw JSON for each row, kept next to the parsed Lecturer objects in data.
	 */
	private ArrayList<JSONObject> jsonObjectList;//字段为了在线离线适配
	/**
	 * Static, so it is shared by all instances; set in onCreate.
	 */
	private static OaApplication mApp;//代码中的全局变量
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lecturer);
		mApp = (OaApplication) this.getApplication();
		// Must run before loadData, which uses mListView.
		initView();
		checkBaseDataLoad();
		loadData();
	}
	/**
	 * 检查基础资料是否加载
	 */
	public void checkBaseDataLoad() { 
		Cursor c1 = getContentResolver().query(LecterBaseSource.CONTENT_URI, null, null, null, null);
		Cursor c2 = getContentResolver().query(LecterBaseStatus.CONTENT_URI, null, null, null, null);
		Cursor c3 = getContentResolver().query(LecterBaseType.CONTENT_URI, null, null, null, null);
		// If any query returns null, the method returns without showing the dialog.
		if (c1 == null || c2 == null || c3 == null) {
			return;
		}
		try {
			// True only when all three tables have at least one row; && stops at the first empty
			// table and the dialog is shown.
			if (c1.moveToNext() && c2.moveToNext() && c3.moveToNext()) {

			} else {
				LecterBaseDataDialog dialogLoadBaseData = new LecterBaseDataDialog(this);
				dialogLoadBaseData.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogLoadBaseData.show();
				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = dialogLoadBaseData.getWindow().getAttributes();
				// Width is set after show() to the full display width.
				lp.width = display.getWidth(); // 设置宽度
				dialogLoadBaseData.getWindow().setAttributes(lp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c1 != null && (!c1.isClosed())) {
				c1.close();
			}
			if (c2 != null && (!c2.isClosed())) {
				c2.close();
			}
			if (c3 != null && (!c3.isClosed())) {
				c3.close();
			}
		}
	}

	private void loadData() {
		DbSynchronizeHandler dbSynchronizeHandler = new DbSynchronizeHandler() {
			@Override
			public void synchronizeObject(JSONArray jsonArray) {
				try {
					ArrayList<Lecturer> datas = JsonAnalysis.getMyLecturer(jsonArray);
					// JSON objects are appended only when parsing returned a list; elements that
					// are not JSONObjects are skipped.
					if (datas != null) {
						for (Lecturer data : datas) {
							// Clones are stored, so the list holds copies of the parsed objects.
							LecturerActivity.this.data.add((Lecturer) data.clone());
						}
						for(int i =0;i<jsonArray.length();i++){
							try{
								LecturerActivity.this.jsonObjectList.add(jsonArray.getJSONObject(i));
							}catch(JSONException e){
								
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public JSONArray getLocalData(Activity activity, JSONObject propertyValue, int from, int limit) {
				// The local source always yields an empty array, so no rows come from it.
				return new JSONArray();
			}
		};
		// Both lists are created before the adapter; the handler reaches them through the activity
		// fields.
		data = new ArrayList<Lecturer>();
		jsonObjectList = new ArrayList<JSONObject>();
		// An empty JSONObject is passed as the query parameters.
		myLecturerAdapter = new MyLecturerAdapter(this, data, jsonObjectList, (ListView) mListView, dbSynchronizeHandler, "crmFindMyTeacher", new JSONObject(),mApp);
		mListView.setAdapter(myLecturerAdapter);
		// The adapter also serves as the list's scroll and item click listener.
		mListView.setOnScrollListener(myLecturerAdapter);
		mListView.setOnItemClickListener(myLecturerAdapter);
	}

	/**
	 * 给的到所有控件赋值和监听事件
	 */
	private void initView() {
		mListView = (ListView)findViewById(R.id.activity_lecturer_listView);
		mEditText = (EditText)findViewById(R.id.activity_lecturer_input);
		mImageView = (ImageView)findViewById(R.id.activity_lecturer_search);
		mImageView.setOnClickListener(new View.OnClickListener() {//搜索点击

			@Override
			public void onClick(View v) {
				search();
			}
		});
		mAdd = (Button)findViewById(R.id.activity_lecturer__botomadd);
		mAdd.setOnClickListener(new View.OnClickListener() {//新建讲师点击
			
			@Override
			public void onClick(View v) {
				Lecturer lecturer = new Lecturer();
				BeanBindObject bo = new BeanBindObject(lecturer);
				Intent intent = new Intent(LecturerActivity.this, LecturerAddActivity.class);
				// LecturerAddActivity receives the new Lecturer under the key
				// "binding_object_extra".
				intent.putExtra("binding_object_extra", bo);
				LecturerActivity.this.startActivity(intent);
			}
		});
	}
	
	/**
	 * 搜索方法
	 */
	public void search(){
		String input = mEditText.getText().toString();
		// While disconnected the search does nothing and the current rows stay.
		if(!mApp.isDisConnected()){
			data.clear();
			myLecturerAdapter.searchOnLine(input);
		}
	}
}
