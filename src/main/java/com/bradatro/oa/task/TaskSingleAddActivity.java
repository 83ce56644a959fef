/*
 * Screen for editing an existing single task. It loads employees from the contact provider into
 * nodes and autocomplete labels, and prefills the form from the task passed in the intent. The
 * principal and notify fields can be filled by typing or through tree dialogs, and the finish date
 * comes from a calendar widget. On a button press, canLoad matches the typed names against
 * mContactList to get ids and stores them in mOaTaskSingleSend. The model's JSON is then tagged
 * with the task id. mContactList and empList must be built before initView so the adapters and
 * name matching have data.
 */
package com.bradatro.oa.task;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.decarta.calendar.DateWidgetDayCellT;
import com.decarta.calendar.DateWidgetT;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.OaTaskPrincipal;
import com.bradatro.oa.model.OaTaskSingleSend;
import com.bradatro.oa.provider.Employee;
import com.bradatro.oa.widget.DialogUpdateContactData;
import com.solvirel.tree.MultipleDialogTree;
import com.solvirel.tree.Node;
import com.solvirel.tree.SingelDialogTree;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the three buttons and the focus listener for the two name fields.
 * mOaTaskSingleSend is filled in two ways: the date picker and prefill write it at once, and
 * canLoad copies the rest when a button is pressed.
 */
public class TaskSingleAddActivity extends BaseActivity implements		
		IOaInterface, View.OnClickListener, View.OnFocusChangeListener {

	private OaApplication mApp;

	private TextView topTitle;
	private EditText editTextTitle;
	private AutoCompleteTextView editTextPrincipal;
	private MultiAutoCompleteTextView editTextNotify;
	private EditText editTextContent;

	/**
	 * The finish date is set here as soon as it is picked or prefilled. Title, principal, notify
	 * ids and content are copied in only by canLoad and onClick.
	 */
	private OaTaskSingleSend mOaTaskSingleSend;

	private ArrayAdapter<String> mPrincipalAdapter;
	private ArrayAdapter<String> mNotifyAdapter;

	/**
	 * Labels in the form "name(department)", in the same order as mContactList. Both autocomplete
	 * adapters are built over this list.
	 */
	private ArrayList<String> empList;

	/**
	 * One Node per employee row, holding the same label text and the row _id as a string value.
	 * Typed names are turned back into ids by exact match against this text.
	 */
	private ArrayList<Node> mContactList;

	/**
	 * Ids of the people to notify, rebuilt by canLoad. It is cleared at the start of each
	 * validation so repeated presses do not pile up ids.
	 */
	private ArrayList<Long> notifIdList;

	private ImageView imageViewPrincipal;
	private ImageView imageViewNotify;
	private ImageView imageViewFinishDate;

	private Button buttonOk;
	private Button buttonTemp;
	private Button buttonMul;

	private TextView textViewFinishDate;

	/**
	 * Used by both the date text and its icon. It opens the calendar with the current date
	 * selected. When a day is picked, it shows the date as yyyy-MM-dd HH:mm and stores the Date in
	 * the send model, which is the only source canLoad checks.
	 */
	private View.OnClickListener dateClick = new View.OnClickListener() {
		public void onClick(View v) {
			textViewFinishDate.setFocusable(true);
			textViewFinishDate.setFocusableInTouchMode(true);
			textViewFinishDate.requestFocus();
			final DateWidgetT d = new DateWidgetT(
					TaskSingleAddActivity.this);
			Date date = new Date();
			d.setCalSelected(date);
			d.setOnItemClick(new DateWidgetDayCellT.OnItemClick() {

				@Override
				public void OnClick(DateWidgetDayCellT item) {
					Date date = item.getDate().getTime();
					textViewFinishDate.setText(new SimpleDateFormat(
							"yyyy-MM-dd HH:mm").format(date));

					mOaTaskSingleSend.setRequireFinishDate(date);
					d.dismiss();

				}
			});
			d.show();
		}
	};

	DialogUpdateContactData dialogUpdateContactData;

	/**
	 * The model and notifIdList are created before initView because prefill writes the finish date
	 * into the model. Contacts are loaded first so the adapters get their list.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tasksingleadd);
		mApp = (OaApplication) getApplication();
		mOaTaskSingleSend = new OaTaskSingleSend();
		notifIdList = new ArrayList<Long>();
		empList = initContactData();
		initView();
	}

	/**
	 * Rebuilds mContactList and returns a matching list of labels. For example, a row with c_name
	 * "A" and name "X" gives the label "A(X)" and a node whose value is that row's _id. With no
	 * rows, it shows a toast, opens the contact download dialog and returns an empty list.
	 */
	private ArrayList<String> initContactData() {
		ArrayList<String> empList = new ArrayList<String>();
		mContactList = new ArrayList<Node>();
		// 获取联系人
		Cursor cursor = getContentResolver().query(
				Employee.EmployeeView.CONTENT_URI, null, null, null, "emp_num");
		// A null cursor and an empty result both take the else branch.
		if (cursor != null && cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				Node node = new Node();
				String empName = cursor.getString(cursor
						.getColumnIndex("c_name"));
				String depName = cursor.getString(cursor
						.getColumnIndex("name"));

				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(empName).append("(").append(depName)
						.append(")");

				node.setText(stringBuffer.toString());
				node.setValue(cursor.getString(cursor
						.getColumnIndex("_id")));
				mContactList.add(node);
				empList.add(stringBuffer.toString());
			}
		} else {
			Toast.makeText(TaskSingleAddActivity.this, "通讯录中没有联系人",
					Toast.LENGTH_LONG).show();
			// When the download finishes, the dialog's callback calls initContactData again and
			// then initView, so the adapters are rebuilt over the fresh list.
			loadContact();
		}
		if (cursor != null && !cursor.isClosed()) { // 此为数据库的连接，必须手动关闭。
			cursor.close();
		}
		return empList;
	}
	
	/**
	 * Shows a contact-loading dialog at full display width. Its finish callback rebuilds the
	 * contact lists and reruns initView, which rebinds every view and reads the intent again.
	 */
	private void loadContact(){
		DialogUpdateContactData.OnContactLoadFinish onContactLoadFinish=new DialogUpdateContactData.OnContactLoadFinish() {
			@Override
			public void finish() {
				empList = initContactData();
				initView();
			}
		};
		dialogUpdateContactData = new DialogUpdateContactData(this,onContactLoadFinish);
		dialogUpdateContactData.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		dialogUpdateContactData.show();
		// The window attributes are changed after show(), so the new width applies to the dialog
		// already on screen.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialogUpdateContactData.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialogUpdateContactData.getWindow().setAttributes(lp);
	}

	/**
	 * Copies the passed-in task into the form: the principal label looked up by id, the title, the
	 * formatted finish date, the content, and the cc labels. For example, cc ids 3 and 7 give
	 * "A(X),B(Y),". It also seeds the model's finish date so canLoad passes without opening the
	 * calendar. An exception ends the copy at that step, so later fields stay empty.
	 */
	private void initUpdateDateToView() {
		try{
			editTextPrincipal.setText(queryEmp(oaTaskPrincipal.getPrincipalId()).trim());
		editTextTitle.setText(oaTaskPrincipal.getTaskTitle());
		textViewFinishDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.format(oaTaskPrincipal.getPlannedFinishTime()));

		editTextContent.setText(oaTaskPrincipal.getContent());

		ArrayList<Long> ccIds = oaTaskPrincipal.getCcIds();
		if (ccIds != null) {
			StringBuffer ccIDBuffer = new StringBuffer();
			for (Long cid : ccIds) {
				ccIDBuffer.append(queryEmp(cid)).append(",");
			}

			// trim removes only whitespace, so the trailing comma stays. The comma tokenizer reads
			// it as a separator.
			editTextNotify.setText(ccIDBuffer.toString().trim());
		}
		mOaTaskSingleSend.setRequireFinishDate(oaTaskPrincipal
				.getPlannedFinishTime());
		}catch(Exception e){
			
		}
	}

	/**
	 * Looks up one employee by _id and returns "name(department)". When no row matches, it shows a
	 * toast and returns an empty string. The cursor is closed on both paths.
	 */
	private String queryEmp(Long id) {
		String where = "e._id= " + id;
		Cursor cursor = getContentResolver().query(
				Employee.EmployeeView.CONTENT_URI, null, where, null, "emp_num");
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToNext()) {
				String empName = cursor.getString(cursor
						.getColumnIndex("c_name"));
				String depName = cursor.getString(cursor
						.getColumnIndex("name"));

				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(empName).append("(").append(depName)
						.append(")");
				// Closed here because the return that follows skips the close at the end of the
				// method.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				return stringBuffer.toString();
			}
		} else {
			Toast.makeText(TaskSingleAddActivity.this, "通讯录中没有联系人",
					Toast.LENGTH_LONG).show();
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return "";
	}

	/**
	 * Builds two adapters over the same empList, finds the views and binds the listeners. It then
	 * reads the task from the "oaTaskPrincipal" extra. If the extra is missing, a toast is shown
	 * and the form stays empty; otherwise the fields are prefilled.
	 */
	private void initView() {
		mPrincipalAdapter = new ArrayAdapter<String>(this,
				R.layout.taskaddactivity_multi_item, R.id.taskadd_item, empList);
		mNotifyAdapter = new ArrayAdapter<String>(this,
				R.layout.taskaddactivity_multi_item, R.id.taskadd_item, empList);
		topTitle = (TextView) findViewById(R.id.activity_task_single_add_toptitle);
		editTextTitle = (EditText) findViewById(R.id.activity_task_single_add_title);
		editTextPrincipal = (AutoCompleteTextView) findViewById(R.id.activity_task_single_add_principal);
		editTextPrincipal.setAdapter(mPrincipalAdapter);
		editTextPrincipal.setOnFocusChangeListener(this);
		editTextNotify = (MultiAutoCompleteTextView) findViewById(R.id.activity_task_single_add_notif);
		editTextNotify.setAdapter(mNotifyAdapter);
		// The comma tokenizer lets several names be completed one by one. The same comma splitting
		// is used in canLoad and removeIncompleteNames.
		editTextNotify.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		editTextNotify.setOnFocusChangeListener(this);
		textViewFinishDate = (TextView) findViewById(R.id.activity_task_single_add_finishdate);
		textViewFinishDate.setOnClickListener(dateClick);
		imageViewPrincipal = (ImageView) findViewById(R.id.activity_task_single_add_principal_imageView);
		imageViewPrincipal.setOnClickListener(new PrincipalClickImp());
		imageViewNotify = (ImageView) findViewById(R.id.activity_task_single_add_notif_imageView);
		imageViewNotify.setOnClickListener(new NotifyClickImp());
		imageViewFinishDate = (ImageView) findViewById(R.id.activity_task_single_add_finishdate_imageView);
		imageViewFinishDate.setOnClickListener(dateClick);
		editTextContent = (EditText) findViewById(R.id.activity_task_single_add_context);
		buttonOk = (Button) findViewById(R.id.activity_task_single_add_ok);
		buttonOk.setOnClickListener(this);
		buttonTemp = (Button) findViewById(R.id.activity_task_single_add_temp);
		buttonTemp.setOnClickListener(this);
		buttonMul = (Button) findViewById(R.id.activity_task_single_add_del);
		buttonMul.setOnClickListener(this);
		editTextTitle.setFocusable(true);
		editTextTitle.requestFocus();

		// This field is also read by loadDeleteTask and loadupDateTask for the task id.
		oaTaskPrincipal = (OaTaskPrincipal) getIntent().getSerializableExtra(
				"oaTaskPrincipal");
		if (oaTaskPrincipal == null) {
			// 操作失败
			Toast.makeText(TaskSingleAddActivity.this, "操作失败", Toast.LENGTH_SHORT)
					.show();
		} else {
			initUpdateDateToView();
		}
	}

	/**
	 * Opens a full-screen single-select tree. The result is accepted only when exactly one node
	 * comes back, and its text goes into the principal field to be matched later by canLoad.
	 */
	private class PrincipalClickImp implements View.OnClickListener {
		public void onClick(View v) {
			SingelDialogTree.SingelOnClickOk onClickOk = new SingelDialogTree.SingelOnClickOk() {
				@Override
				public void clickOk(List<Node> nodes) {
					if (nodes != null && nodes.size() == 1) {
						editTextPrincipal.setText(nodes.get(0).getText());
					}
				}
			};
			dialogTree = new SingelDialogTree(TaskSingleAddActivity.this,
					onClickOk);
			dialogTree.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
			dialogTree.show();
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialogTree.getWindow().getAttributes();
			lp.width = display.getWidth();
			lp.height = display.getHeight();
			dialogTree.getWindow().setAttributes(lp);
		}
	}

	/**
	 * Opens a full-screen multi-select tree and writes the chosen labels into the notify field,
	 * each followed by a comma. Ids are not kept here; canLoad rebuilds them from the field text.
	 */
	private class NotifyClickImp implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			MultipleDialogTree.OnClickOk onClickOk = new MultipleDialogTree.OnClickOk() {
				StringBuffer notBuf = new StringBuffer();

				@Override
				public void clickOk(List<Node> nodes) {
					notifIdList.clear();
					for (Node node : nodes) {
						notBuf.append(node.getText()).append(",");
					}
					// An empty selection leaves the field text unchanged.
					if (!TextUtils.isEmpty(notBuf.toString())) {
						editTextNotify.setText(notBuf.toString());
					}
				}
			};
			dialogTree2 = new MultipleDialogTree(TaskSingleAddActivity.this,
					onClickOk);
			dialogTree2.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
			dialogTree2.show();
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialogTree2.getWindow().getAttributes();
			lp.width = display.getWidth();
			lp.height = display.getHeight();
			dialogTree2.getWindow().setAttributes(lp);
		}
	}

	SingelDialogTree dialogTree;
	MultipleDialogTree dialogTree2;

	/**
	 * Builds request JSON from the model: taskId from the intent's string extra, then subject, to,
	 * reqDate and content only when present. cc is always added, as an empty array if there are no
	 * ids. A missing principal only shows a toast, and the object is returned without "to".
	 */
	private JSONObject getOtherJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("taskId", getIntent().getStringExtra("taskId"));
			if (!TextUtils.isEmpty(mOaTaskSingleSend.getTaskTitle())) {
				jsonObject.put("subject", mOaTaskSingleSend.getTaskTitle());
			}
			if (mOaTaskSingleSend.getPrincipalId() != null) {
				jsonObject.put("to", mOaTaskSingleSend.getPrincipalId());
			} else {
				Toast.makeText(TaskSingleAddActivity.this, "负责人为空",
						Toast.LENGTH_SHORT).show();
			}
			JSONArray array = new JSONArray();
			if (mOaTaskSingleSend.getNotifiedId() != null) {
				for (Long Prid : mOaTaskSingleSend.getNotifiedId()) {
					array.put(Prid);
				}
			}
			jsonObject.put("cc", array);
			if (mOaTaskSingleSend.getRequireFinishDate() != null) {
				jsonObject.put("reqDate", new SimpleDateFormat(
						"yyyy-MM-dd HH:mm").format(mOaTaskSingleSend
						.getRequireFinishDate()));
			}

			if (!TextUtils.isEmpty(mOaTaskSingleSend.getContent())) {
				jsonObject.put("content", mOaTaskSingleSend.getContent());
			}

		} catch (JSONException e) {

		}
		return jsonObject;
	}
	private OaTaskPrincipal oaTaskPrincipal;

	/**
	 * Delete sends a new empty object. Temp and OK both validate and copy the content, and differ
	 * only in task state: 1 for temp, 0 for OK.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_task_single_add_del:
			loadDeleteTask(new JSONObject());
			break;
		case R.id.activity_task_single_add_temp:
			if (canLoad()) {
				mOaTaskSingleSend.setContent(editTextContent.getText()
						.toString());
				mOaTaskSingleSend.setTaskState(1);
				loadupDateTask(mOaTaskSingleSend.getJson(this));
			}
			break;
		case R.id.activity_task_single_add_ok:
			if (canLoad()) {
				mOaTaskSingleSend.setContent(editTextContent.getText()
						.toString());
				mOaTaskSingleSend.setTaskState(0);
				loadupDateTask(mOaTaskSingleSend.getJson(this));
			}
			break;
		}

	}

	/**
	 * Adds the task's taskId to the given object. Without a passed-in task, it shows a toast and
	 * returns.
	 */
	private void loadDeleteTask(JSONObject jsonObject){
		if (oaTaskPrincipal == null) {
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			jsonObject.put("taskId", oaTaskPrincipal.getTaskId());
		} catch (JSONException e) {
		}
		
	}
	
	/**
	 * Does the same as loadDeleteTask: adds the taskId to the model's JSON, or shows a toast when
	 * there is no task.
	 */
	private void loadupDateTask(JSONObject jsonObject) {
		if (oaTaskPrincipal == null) {
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			jsonObject.put("taskId", oaTaskPrincipal.getTaskId());
		} catch (JSONException e) {
		}
	}

	/**
	 * Checks title, principal, notify and finish date in that order. The first failure shows a
	 * toast and returns false. On success, the title, principal id and notify ids are stored in
	 * the model.
	 */
	private boolean canLoad() {
		notifIdList.clear();
		String title = editTextTitle.getText().toString();
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(this, "标题为空", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			mOaTaskSingleSend.setTaskTitle(title);
		}
		String principalNames = editTextPrincipal.getText().toString();
		int tot = 0;
		// The trimmed principal text must equal the label of exactly one node. For example, two
		// employees both labelled "A(X)" give tot 2 and are rejected.
		if (!TextUtils.isEmpty(principalNames)) {
			for (Node node : mContactList) {
				if (principalNames.trim().equals(node.getText())) {
					tot++;
					mOaTaskSingleSend.setPrincipalId(Long.parseLong(node
							.getValue()));
				}
			}
			if (tot > 1) {
				Toast.makeText(this, "只能填写一个负责人", Toast.LENGTH_SHORT).show();
				// Each match overwrote the id, so the id is cleared whenever the count is not
				// exactly one.
				mOaTaskSingleSend.setPrincipalId(null);
				return false;
			} else if (tot == 0) {
				Toast.makeText(this, "负责人不存在", Toast.LENGTH_SHORT).show();
				mOaTaskSingleSend.setPrincipalId(null);
				return false;
			}
		} else {
			Toast.makeText(this, "负责人为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		String notifyNames = editTextNotify.getText().toString();

		if (!TextUtils.isEmpty(notifyNames)) {
			// Each comma piece is trimmed and matched. Unknown names are dropped without a
			// warning, and a label shared by two nodes adds both ids. For example, "A(X), B(Y),"
			// gives the pieces "A(X)" and " B(Y)", because split drops the trailing empty piece,
			// and yields two ids.
			String[] arrs = notifyNames.split(",");
			for (int i = 0; i < arrs.length; i++) {
				for (Node node : mContactList) {
					if (arrs[i].trim().equals(node.getText())) {
						notifIdList.add(Long.parseLong(node.getValue()));
					}
				}
			}
			mOaTaskSingleSend.setNotifiedId(notifIdList);
		}
		// Only the calendar or prefill sets this date; the text in the date view is never parsed.
		if (mOaTaskSingleSend.getRequireFinishDate() == null) {
			Toast.makeText(this, "要求完成日期为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * When a name field loses focus, its text is cut down to known labels. The principal is
	 * written without commas and the notify field keeps a comma after each name.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == R.id.activity_task_single_add_principal) {
			if(!hasFocus){
				removeIncompleteNames(editTextPrincipal.getText().toString(),editTextPrincipal,false);
			}
		} else if (v.getId() == R.id.activity_task_single_add_notif) {
			if(!hasFocus){
				removeIncompleteNames(editTextNotify.getText().toString(),editTextNotify,true);
			}
		}
	}
	
	/**
	 * Keeps only the pieces whose trimmed text equals a contact label, appending them untrimmed.
	 * For example, with addTag true, "A(X), foo, B(Y)" becomes "A(X), B(Y),". With addTag false,
	 * the kept pieces are joined with no separator. A label found twice in mContactList is
	 * appended twice.
	 */
	private void removeIncompleteNames(String value,AutoCompleteTextView editTex,boolean addTag){
		StringBuffer edtBuf = new StringBuffer();
		if(!TextUtils.isEmpty(value)){
			String[] arrs = value.split(",");
			for (int i = 0; i < arrs.length; i++) {
				for (Node node : mContactList) {
					if (arrs[i].trim().equals(node.getText())) {
						if(addTag){
							edtBuf.append(arrs[i]).append(",");
						}else{
							edtBuf.append(arrs[i]);
						}
					}
				}
			}
		}
		editTex.setText(edtBuf.toString());
	}
}
