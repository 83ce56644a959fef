/*
 * Shows one form reused for several task actions: reassign, forward, return and ask-to-close. The
 * fourth entry of the intent's string array picks the action, and the first three supply the
 * labels. Contacts are read from the Employee content provider into display strings of the form
 * "name(department)". These strings feed auto-complete on the principal and notify fields, and the
 * same strings paired with ids are used to match typed names. Leaving a name field drops names
 * that match no contact. On OK, canLoad checks the title, exactly one principal, the notify names
 * and a finish date, storing each value in mOaTaskSingleSend. typeOtherHandler then checks for a
 * taskId and builds the JSON body with getOtherJson. The radio group sets selfScore, which is sent
 * only for plan tasks.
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.decarta.calendar.DateWidgetDayCellT;
import com.decarta.calendar.DateWidgetT;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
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
 * The activity is its own listener for the OK button, for focus loss on the two name fields and
 * for changes of the score radio group.
 */
public class TaskEachSameBtnHandlerActivity extends BaseActivity implements
		IOaInterface, View.OnClickListener, View.OnFocusChangeListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Entries 0–2 are label texts for the top title, the principal label and the title label, and
	 * entry 3 is the action key such as "typeGoBack"; initView and onClick index up to entry 3, so
	 * the array needs at least four entries.
	 */
	private String[] attributeNameArr;
	private TextView topTitle, principalName, titleName;
	private EditText editTextTitle;
	private AutoCompleteTextView editTextPrincipal;
	private MultiAutoCompleteTextView editTextNotify;
	private TextView textViewFinishDate;
	private ImageView imageViewPrincipal, imageViewNotify, imageViewFinishDate;
	/**
	 * Collects the validated form values (title, principal id, notified ids, finish date, content)
	 * that getOtherJson later reads.
	 */
	private OaTaskSingleSend mOaTaskSingleSend;
	private ArrayList<String> empList;
	/**
	 * Each Node's text equals the matching empList string and its value is the employee _id as a
	 * string, parsed to Long when a name is matched.
	 */
	private ArrayList<Node> mContactList;
	private EditText editTextContent;
	private Button buttonOk;
	private RadioGroup radioGroup;
	private RelativeLayout relativeLayout;
	/**
	 * Starts at 3, the score of the third radio button, and is sent only when planTask is true.
	 */
	private int selfScore = 3;
	private boolean planTask;

	private OaApplication mApp;
	private ArrayAdapter<String> mPrincipalAdapter;
	private ArrayAdapter<String> mNotifyAdapter;
	DialogUpdateContactData dialogUpdateContactData;
	SingelDialogTree dialogTree;
	MultipleDialogTree dialogTree2;
	/**
	 * Reused on each submit: canLoad clears it first, then refills it from the notify field's
	 * text.
	 */
	private ArrayList<Long> notifIdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_each_samebtn_handler);
		mApp = (OaApplication) getApplication();
		attributeNameArr = getIntent().getExtras().getStringArray(
				"attributeNameArr");
		planTask = getIntent().getBooleanExtra("planTask", false);
		// Without the label array only a toast is shown, and no views get bound or listeners
		// attached.
		if (attributeNameArr == null) {
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
		} else {
			mOaTaskSingleSend = new OaTaskSingleSend();
			notifIdList = new ArrayList<Long>();
			// Must run before initView, because both adapters wrap the list returned here.
			empList = initContactData();
			initView();
		}

	}

	/** 初始化联系人信息 */
	private ArrayList<String> initContactData() {
		ArrayList<String> empList = new ArrayList<String>();
		mContactList = new ArrayList<Node>();
		Cursor cursor = getContentResolver().query(
				Employee.EmployeeView.CONTENT_URI, null, null, null, "emp_num");
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				Node node = new Node();
				String empName = cursor.getString(cursor
						.getColumnIndex("c_name"));
				String depName = cursor.getString(cursor
						.getColumnIndex("name"));
				StringBuffer stringBuffer = new StringBuffer();
				// For example, employee "A" in department "B" becomes "A(B)", which is the exact
				// text that typed names must equal to match.
				stringBuffer.append(empName).append("(").append(depName)
						.append(")");// 获取所有联系人
				node.setText(stringBuffer.toString());
				node.setValue(cursor.getString(cursor
						.getColumnIndex("_id")));
				mContactList.add(node);
				empList.add(stringBuffer.toString());
			}
		} else {
			// With no rows, an empty list is returned and a contact refresh dialog opens; its
			// finish callback queries again and runs initView again.
			Toast.makeText(this, "通讯录中没有联系人", Toast.LENGTH_LONG).show();
			loadContact();
		}
		// The cursor is closed on both branches, including the empty one.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return empList;
	}

	private void loadContact() {
		// After the contacts finish loading, both the list and the adapters are rebuilt, because
		// initView creates new adapters over the new empList.
		DialogUpdateContactData.OnContactLoadFinish onFinish = new DialogUpdateContactData.OnContactLoadFinish() {
			public void finish() {
				empList = initContactData();
				initView();
			}
		};
		dialogUpdateContactData = new DialogUpdateContactData(this, onFinish);
		dialogUpdateContactData.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogUpdateContactData.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialogUpdateContactData.getWindow()
				.getAttributes();
		// The dialog is widened to the full display width after show(), once its window exists.
		lp.width = display.getWidth();
		dialogUpdateContactData.getWindow().setAttributes(lp);
	}

	/** 初始化View,数据和其他操作 */
	private void initView() {
		// Each auto-complete field gets its own adapter over the same list, since the two fields
		// filter their suggestions separately.
		mPrincipalAdapter = new ArrayAdapter<String>(this,
				R.layout.taskaddactivity_multi_item, R.id.taskadd_item, empList);
		mNotifyAdapter = new ArrayAdapter<String>(this,
				R.layout.taskaddactivity_multi_item, R.id.taskadd_item, empList);
		topTitle = (TextView) findViewById(R.id.activity_task_each_samebtn_handler_toptitle);
		topTitle.setText(attributeNameArr[0]);
		principalName = (TextView) findViewById(R.id.activity_task_each_samebtn_handler_principal_name);
		principalName.setText(attributeNameArr[1]);
		titleName = (TextView) findViewById(R.id.activity_task_each_samebtn_handler_title_name);
		titleName.setText(attributeNameArr[2]);
		editTextTitle = (EditText) findViewById(R.id.activity_task_each_samebtn_handler_title);
		editTextTitle.setFocusable(true);
		editTextTitle.requestFocus();
		editTextPrincipal = (AutoCompleteTextView) findViewById(R.id.activity_task_each_samebtn_handler_principal);
		editTextPrincipal.setAdapter(mPrincipalAdapter);
		editTextPrincipal.setOnFocusChangeListener(this);
		editTextNotify = (MultiAutoCompleteTextView) findViewById(R.id.activity_task_each_samebtn_handler_notif);
		editTextNotify.setAdapter(mNotifyAdapter);
		// Commas separate the notify entries, and canLoad and removeIncompleteNames split on the
		// same character.
		editTextNotify.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		editTextNotify.setOnFocusChangeListener(this);
		textViewFinishDate = (TextView) findViewById(R.id.activity_task_each_samebtn_handler_finishdate);
		textViewFinishDate.setOnClickListener(dateClick);
		imageViewPrincipal = (ImageView) findViewById(R.id.activity_task_each_samebtn_handler_principal_imageView);
		imageViewPrincipal.setOnClickListener(new PrincipalClickImp());
		imageViewNotify = (ImageView) findViewById(R.id.activity_task_each_samebtn_handler_notif_imageView);
		imageViewNotify.setOnClickListener(new NotifyClickImp());
		imageViewFinishDate = (ImageView) findViewById(R.id.activity_task_each_samebtn_handler_finishdate_imageView);
		imageViewFinishDate.setOnClickListener(dateClick);
		editTextContent = (EditText) findViewById(R.id.activity_task_each_samebtn_handler_context);
		buttonOk = (Button) findViewById(R.id.activity_task_each_samebtn_handler_ok);
		buttonOk.setOnClickListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.activity_task_each_samebtn_handler_radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		relativeLayout = (RelativeLayout) findViewById(R.id.activity_task_each_samebtn_handler_scorelayout);
		// The score section appears only for plan tasks, which is also the only case where
		// getOtherJson sends selfScore.
		if (planTask) {
			relativeLayout.setVisibility(View.VISIBLE);
		} else {
			relativeLayout.setVisibility(View.GONE);
		}
		// For a return action, an intent id other than the Long.MAX_VALUE default fixes the
		// principal to that employee, disables the field and hides the picker.
		if (attributeNameArr[3].equals("typeGoBack")) {
			Long backId = getIntent().getLongExtra("returnBackToId",
					Long.MAX_VALUE);
			if (backId != Long.MAX_VALUE) {
				editTextPrincipal.setText(queryEmp(backId));
				imageViewPrincipal.setVisibility(View.GONE);
				editTextPrincipal.setEnabled(false);
			}
		}
		// The ask-to-close action locks the principal the same way, using the "queryCloseTo"
		// extra.
		if (attributeNameArr[3].equals("typeAskForClose")) {
			Long closeId = getIntent().getLongExtra("queryCloseTo",
					Long.MAX_VALUE);
			if (closeId != Long.MAX_VALUE) {
				editTextPrincipal.setText(queryEmp(closeId));
				editTextPrincipal.setEnabled(false);
				imageViewPrincipal.setVisibility(View.GONE);
			}
		}

	}

	/** 根据id查询人员 */
	private String queryEmp(Long id) {
		// Filters the employee view by its e._id column to find the one employee.
		String where = "e._id= " + id;
		Cursor cursor = getContentResolver().query(Employee.EmployeeView.CONTENT_URI,
				null, where, null, "emp_num");
		// Returns the first row's "name(department)" string after closing the cursor, or an empty
		// string with a toast when no row matches.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String empName = cursor.getString(cursor
						.getColumnIndex("c_name"));
				String depName = cursor.getString(cursor
						.getColumnIndex("name"));
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(empName).append("(").append(depName)
						.append(")");
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				return stringBuffer.toString();
			}
		} else {
			Toast.makeText(this, "通讯录中没有联系人", Toast.LENGTH_LONG).show();
		}

		return "";
	}

	private View.OnClickListener dateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Moving focus onto the date text takes it from any name field, so that field's
			// onFocusChange cleanup runs before the calendar opens.
			textViewFinishDate.setFocusable(true);
			textViewFinishDate.setFocusableInTouchMode(true);
			textViewFinishDate.requestFocus();
			final DateWidgetT d = new DateWidgetT(
					TaskEachSameBtnHandlerActivity.this);
			Date date = new Date();
			// The calendar opens with today selected.
			d.setCalSelected(date);
			d.setOnItemClick(new DateWidgetDayCellT.OnItemClick() {

				@Override
				public void OnClick(DateWidgetDayCellT item) {
					// The picked date is shown as text and stored in mOaTaskSingleSend; canLoad
					// checks only the stored value, and the same format is used for reqDate.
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

	/**
	 * @param url
	 *            转出、回退、查询等地址
	 * 
	 * */
	private void typeOtherHandler(String url) {
		// The url argument is not read here. A missing taskId only shows a toast.
		String taskId = getIntent().getStringExtra("taskId");
		if (TextUtils.isEmpty(taskId)) {
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
		} else {
			getOtherJson();
		}
	}

	/** 其他JSON */
	private JSONObject getOtherJson() {
		// Optional keys are added only when they have a value, while "cc" is always present and
		// can be an empty array; a JSONException leaves the object partly filled.
		JSONObject jsonObject = new JSONObject();
		try {
			if (planTask) {
				jsonObject.put("selfScore", selfScore);
			}
			jsonObject.put("taskId", getIntent().getStringExtra("taskId"));
			if (!TextUtils.isEmpty(mOaTaskSingleSend.getTaskTitle())) {
				jsonObject.put("subject", mOaTaskSingleSend.getTaskTitle());
			}
			// A null principal only shows a toast, and the object is returned without a "to" key.
			if (mOaTaskSingleSend.getPrincipalId() != null) {
				jsonObject.put("to", mOaTaskSingleSend.getPrincipalId());
			} else {
				Toast.makeText(this, "负责人为空", Toast.LENGTH_SHORT).show();
			}
			JSONArray array = new JSONArray();
			if (mOaTaskSingleSend.getNotifiedId() != null) {
				for (Long Prid : mOaTaskSingleSend.getNotifiedId()) {
					array.put(Prid);
				}
			}
			jsonObject.put("cc", array);
			if (mOaTaskSingleSend.getRequireFinishDate() != null) {
				jsonObject.put("reqDate", new SimpleDateFormat("yyyy-MM-dd HH:mm"). format(mOaTaskSingleSend
						.getRequireFinishDate()));
			}
			if (!TextUtils.isEmpty(mOaTaskSingleSend.getContent())) {
				jsonObject.put("content", mOaTaskSingleSend.getContent());
			}
		} catch (JSONException e) {
		}
		return jsonObject;
	}

	/** 点击 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_task_each_samebtn_handler_ok:
			// Content is stored only after validation passes; each known action key maps to its
			// own command path, and an unknown key does nothing.
			if (canLoad()) {
				mOaTaskSingleSend.setContent(editTextContent.getText()
						.toString());
				if (attributeNameArr[3].equals("typerToFollowTask")) {
					typeOtherHandler("/mobi/psn/psnmgr.ext?cmd=reassign");
				}
				if (attributeNameArr[3].equals("typeRollOut")) {
					typeOtherHandler("/mobi/psn/psnmgr.ext?cmd=forward");
				}
				if (attributeNameArr[3].equals("typeGoBack")) {
					typeOtherHandler("/mobi/psn/psnmgr.ext?cmd=returnBack");
				}
				if (attributeNameArr[3].equals("typeAskForClose")) {
					typeOtherHandler("/mobi/psn/psnmgr.ext?cmd=queryClose");
				}
			}
			break;
		default:
			break;
		}
	}

	/** 判断可以录入信息 */
	private boolean canLoad() {
		// Cleared so that ids from an earlier submit don't pile up with the new ones.
		notifIdList.clear();
		String title = editTextTitle.getText().toString();
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(this, "标题为空", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			mOaTaskSingleSend.setTaskTitle(title);
		}
		String principalNames = editTextPrincipal.getText().toString();
		if (TextUtils.isEmpty(principalNames)) {
			Toast.makeText(this, "负责人为空", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			// tot counts contacts whose display string equals the trimmed entry; for example, two
			// contacts both shown as "A(B)" give tot 2 and are rejected. The id kept is the last
			// match and is reset to null on either failure.
			int tot = 0;
			for (Node node : mContactList) {
				if (principalNames.trim().equals(node.getText())) {
					tot++;
					mOaTaskSingleSend.setPrincipalId(Long.parseLong(node
							.getValue()));// 负责人
				}

			}
			if (tot > 1) {
				Toast.makeText(this, "只能填写一个负责人", Toast.LENGTH_SHORT).show();
				mOaTaskSingleSend.setPrincipalId(null);
				return false;
			}
			if (tot == 0) {
				Toast.makeText(this, "负责人不存在", Toast.LENGTH_SHORT).show();
				mOaTaskSingleSend.setPrincipalId(null);
				return false;
			}
			String notifyNames = editTextNotify.getText().toString();
			if (!TextUtils.isEmpty(notifyNames)) {
				// Notify entries that match no contact are skipped without a message, and an empty
				// field leaves setNotifiedId uncalled.
				String[] arrs = notifyNames.split(",");
				for (int i = 0; i < arrs.length; i++) {
					for (Node node : mContactList) {
						if (arrs[i].trim().equals(node.getText())) {// 通知人
							notifIdList.add(Long.parseLong(node.getValue()));
						}
					}
				}
				mOaTaskSingleSend.setNotifiedId(notifIdList);
			}
			// The finish date is checked last, so the title and principal values are already
			// stored even when this check fails.
			if (mOaTaskSingleSend.getRequireFinishDate() == null) {
				Toast.makeText(this, "要求完成日期为空", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/** 输入框焦点改变 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When focus leaves a field, its unmatched names are removed; principal text is rebuilt
		// without a trailing comma and notify text with one.
		if (v.getId() == R.id.activity_task_each_samebtn_handler_principal) {
			if (!hasFocus) {
				removeIncompleteNames(editTextPrincipal.getText().toString(),
						editTextPrincipal, false);
			}
		} else if (v.getId() == R.id.activity_task_each_samebtn_handler_notif) {
			if (!hasFocus) {
				removeIncompleteNames(editTextNotify.getText().toString(),
						editTextNotify, true);
			}
		}
	}

	/**
	 * 当输入人名称有不完全，即在名称内时，显示null 此方法去除不完整的名称
	 * 
	 * @param value
	 *            ：需要编辑的内容
	 * @param editTex
	 *            ：需要编辑的控件
	 * */
	private void removeIncompleteNames(String value,
			AutoCompleteTextView editTex, boolean addTag) {
		// Rebuilds the text from exact matches only; for example, notify text "A(B),Xy" becomes
		// "A(B)," and principal text with no match is cleared.
		StringBuffer edtBuf = new StringBuffer();
		if (!TextUtils.isEmpty(value)) {
			String[] arrs = value.split(",");
			for (int i = 0; i < arrs.length; i++) {
				for (Node node : mContactList) {
					if (arrs[i].trim().equals(node.getText())) {
						if (addTag) {
							edtBuf.append(arrs[i]).append(",");
						} else {
							edtBuf.append(arrs[i]);
						}
					}
				}
			}
		}
		editTex.setText(edtBuf.toString());
	}

	/** 选择点击 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reads the checked id from the group: the first button gives 5, scores step down to 1 for
		// the fifth, and any other id keeps the current score.
		int checkId = radioGroup.getCheckedRadioButtonId();
		switch (checkId) {
		case R.id.activity_task_each_samebtn_handler_radi1:
			selfScore = 5;
			break;
		case R.id.activity_task_each_samebtn_handler_radi2:
			selfScore = 4;
			break;
		case R.id.activity_task_each_samebtn_handler_radi3:
			selfScore = 3;
			break;
		case R.id.activity_task_each_samebtn_handler_radi4:
			selfScore = 2;
			break;
		case R.id.activity_task_each_samebtn_handler_radi5:
			selfScore = 1;
			break;

		default:
			break;
		}
	}

	/** 负责人点击 */
	private class PrincipalClickImp implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			SingelDialogTree.SingelOnClickOk onClickOk = new SingelDialogTree.SingelOnClickOk() {

				@Override
				public void clickOk(List<Node> nodes) {
					// The chosen name is applied only when exactly one node is chosen; otherwise
					// the field keeps its text.
					if (nodes != null && nodes.size() == 1) {
						editTextPrincipal.setText(nodes.get(0).getText());
					}

				}
			};
			dialogTree = new SingelDialogTree(
					TaskEachSameBtnHandlerActivity.this, onClickOk);
			dialogTree.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogTree.show();
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialogTree.getWindow()
					.getAttributes();
			lp.width = display.getWidth(); // 设置宽度
			// The picker dialog fills the whole display in both width and height.
			lp.height = display.getHeight();
			dialogTree.getWindow().setAttributes(lp);
		}
	}

	/** 知会人点击 */
	private class NotifyClickImp implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			MultipleDialogTree.OnClickOk onClickOk = new MultipleDialogTree.OnClickOk() {
				// Builds comma-terminated text in the same format as the notify field's tokenizer;
				// an empty selection leaves the field unchanged.
				StringBuffer notBuf = new StringBuffer();

				@Override
				public void clickOk(List<Node> nodes) {
					// The ids are cleared here, and canLoad rebuilds them later from the text
					// written below.
					notifIdList.clear();
					for (Node node : nodes) {
						notBuf.append(node.getText()).append(",");
					}
					if (!TextUtils.isEmpty(notBuf.toString())) {
						editTextNotify.setText(notBuf.toString());
					}
				}
			};
			dialogTree2 = new MultipleDialogTree(
					TaskEachSameBtnHandlerActivity.this, onClickOk);
			dialogTree2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogTree2.show();
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialogTree2.getWindow()
					.getAttributes();
			lp.width = display.getWidth(); // 设置宽度
			lp.height = display.getHeight();
			dialogTree2.getWindow().setAttributes(lp);
		}

	}

}
