/*
 * Takes the assignee from the intent, lets the user enter a title, content and finish date, and
 * sends them as a create-task JSON call. On success the returned task is stored through
 * TaskService, and the task chat replaces this screen. On a failed or unsuccessful call only a
 * toast is shown and the form stays. The date picker fills plannedFinishDate, which sendTask
 * requires before building any request.
 */
package com.eltetec.chat.taskchat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.MyDateTimePickerDialog;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.PickerType;
import com.eltetec.chat.AbstractChatActivity;
import com.eltetec.entity.Contact;
import com.eltetec.entity.TaskInfo;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.utils.share.ChooseContact;
import com.eltetec.widgets.activitys.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a new task to one person, given as "ChooseContact" or as the contact "ImUnifyContact", and
 * opens the task's chat once the server has created it.
 */
public class CreateTaskActivity extends BaseActivity {
	private EditText editTextTitle;
	private EditText editTextContent;
	private TextView textViewFinishDate;
	/**
	 * Null until the picker sets it; sendTask refuses to send while it is null.
	 */
	private Date plannedFinishDate;
	/**
	 * The assignee id sent as "principal": a ChooseContact id or a Contact IM number, depending on
	 * which extra arrived.
	 */
	private String principal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String principalName;
		// ChooseContact wins when both extras are present. Without either, the screen toasts and
		// finishes before setContentView, so no view is ever looked up.
		if (getIntent().hasExtra("ChooseContact")) {
			ChooseContact contact = (ChooseContact) getIntent().getSerializableExtra("ChooseContact");
			principal = contact.getId();
			principalName = contact.getName();
		} else if (getIntent().getSerializableExtra("ImUnifyContact") != null) {
			Contact contact = (Contact) getIntent().getSerializableExtra("ImUnifyContact");
			principal = contact.getImNumber();
			principalName = application.getContactService().getContactShowName(contact);
		} else {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
			finish();
			return;
		}
		setContentView(R.layout.activity_im_taskadd2);
		initTopView("发任务给" + principalName, "发送", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTask();
			}
		});
		editTextTitle = (EditText) findViewById(R.id.activity_im_taskadd_title);
		editTextContent = (EditText) findViewById(R.id.activity_im_taskadd_context);
		textViewFinishDate = (TextView) findViewById(R.id.activity_im_taskadd_finishdate);
		textViewFinishDate.setOnClickListener(dateClick);
		findViewById(R.id.activity_im_taskadd_finishdate_imageView).setOnClickListener(dateClick);
	}

	private View.OnClickListener dateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new MyDateTimePickerDialog(CreateTaskActivity.this, new Date(), PickerType.DATE,
					new MyDateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void onDateTimeSet(int year, int month, int day, int hour, int minute) {
							Calendar calendar = Calendar.getInstance();
							// Seconds are zeroed. Year, month, day, hour and minute go to
							// Calendar.set unchanged, so month follows Calendar's zero-based
							// numbering.
							calendar.set(year, month, day, hour, minute, 0);
							plannedFinishDate = calendar.getTime();
							// The text shows the date without zero padding on month and day, while
							// the full Date is what gets sent.
							textViewFinishDate.setText(new SimpleDateFormat("yyyy-M-d").format(plannedFinishDate));
						}
					}).show(getResources().getString(R.string.get_date));
		}
	};

	private void sendTask() {
		String subject = editTextTitle.getText().toString();
		// Checks run in order: an empty title is reported before a missing date, and either one
		// stops the send before any request is built.
		if (TextUtils.isEmpty(subject)) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_subject_isnull));
			return;
		}
		if (plannedFinishDate == null) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_finishdate_isnull));
			return;
		}
		JSONObject params = new JSONObject();
		try {
			params.put("subject", subject);
			params.put("content", editTextContent.getText().toString());
			params.put("principal", principal);
			// The date travels as epoch milliseconds, and cc is always an empty array.
			params.put("plannedFinishDate", plannedFinishDate.getTime());
			params.put("cc", new JSONArray());
		} catch (JSONException e) {
			// A JSONException here is only logged, and the request still goes out with whatever
			// was put.
			Logger.e(e.getMessage(), e);
		}
		new Invoke(this, getResources().getString(R.string.loading)).getEntCommandCall().jsonInvoke(
				CmdUrl.taskCreateTask, params, new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject ret) {
						try {
							// Needs both success true and a "messages" object. A missing success
							// key throws JSONException, which is logged with no toast.
							if (ret.getBoolean("success") && ret.has("messages")) {
								TaskService taskService = TaskService.getInstance(CreateTaskActivity.this);
								TaskInfo taskInfo = taskService.getTaskInfo(ret.getJSONObject("messages"));
								// Stored before the chat opens, inserting or updating by task id.
								taskService.persistTask(taskInfo);
								ToastUtil.showToast(CreateTaskActivity.this, 0,
										getResources().getString(R.string.toast_tasksend_success));
								Intent intent = new Intent(CreateTaskActivity.this, TaskChatActivity.class);
								// The task id becomes the chat owner id, and finish removes this
								// form from the back stack.
								intent.putExtra(AbstractChatActivity.MSG_OWN, taskInfo.getTaskId().toString());
								intent.putExtra(TaskChatActivity.TASK_SUBJECT, taskInfo.getSubject());
								startActivity(intent);
								finish();
							} else {
								ToastUtil.showFailToast(CreateTaskActivity.this);
							}
						} catch (JSONException e) {
							Logger.e(e.getMessage(), e);
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						ToastUtil.showFailToast(CreateTaskActivity.this);
					}
				});
	}
}
