/*
 * Composes a task for the one contact passed in the intent extra "ImUnifyContact" and sends it to
 * the server. Input is gathered into a TaskDto. The send button runs canLoad, which validates the
 * title and finish date, then checks the connection and starts SendTaskAsy. That background task
 * creates the task through TaskManager. On the main thread it then saves the returned TaskInfo
 * locally, stores a message record addressed to the task, and opens ChatTaskActivity. Cancelling
 * the progress dialog only skips the result handling in onPostExecute.
 */
package com.bradatro.oa.im.imactivity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.MyDateTimePickerDialog;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.PickerType;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imconnectionservice.TaskService;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.ImUnifyContact;
import com.bradatro.oa.im.imtask.TaskChat;
import com.bradatro.oa.im.imtask.TaskInfo;
import com.bradatro.oa.im.imtask.TaskManager;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.ToastUtil;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.PeerId;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 创建任务界面
 * 
 */
public class TaskAddActivity extends BaseActivity implements IOaInterface {
	/**
	 * Called only after onCreate found the contact extra; the contact's IM number becomes the task
	 * principal, and its name appears in the title.
	 */
	private void initView() {
		editTextTitle = (EditText) findViewById(R.id.activity_im_taskadd_title);
		textViewFinishDate = (TextView) findViewById(R.id.activity_im_taskadd_finishdate);
		textViewFinishDate.setOnClickListener(dateClick);
		imageViewFinishDate = (ImageView) findViewById(R.id.activity_im_taskadd_finishdate_imageView);
		imageViewFinishDate.setOnClickListener(dateClick);
		editTextContent = (EditText) findViewById(R.id.activity_im_taskadd_context);
		ImUnifyContact imUnifyContact=(ImUnifyContact) getIntent().getSerializableExtra("ImUnifyContact");
		mNewTaskIQ.setPrincipal(imUnifyContact.getImNumber());
		
		((TextView) findViewById(R.id.syrenia_topview_title)).setText("发任务给"+imUnifyContact.getName());
		ImageView back = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText("发送");
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation comes first and also copies the title into mNewTaskIQ; the connection
				// check comes second, so the async task starts only with a subject, a finish date
				// and a live connection.
				if(canLoad()){
					if (!ServiceUtils.isConnected(TaskAddActivity.this)) {
						ToastUtil.showToast(
								TaskAddActivity.this,
								0,
								getResources().getString(
										R.string.toast_connection_broken));
						return;
					}
					new SendTaskAsy().execute();
				}
			}
		});
	}
	/**
	 * Returns false with a toast when the title is empty or no finish date has been picked; as a
	 * side effect it stores the title as the subject.
	 */
	private boolean canLoad(){
		String string = editTextTitle.getText().toString();
		if (TextUtils.isEmpty(string)) {
			ToastUtil.showToast(TaskAddActivity.this, 0, getResources().getString(R.string.toast_subject_isnull));
			return false;
		}else{
			mNewTaskIQ.setSubject(string);
		}
		if (mNewTaskIQ.getPlannedFinishDate() == null) {
			ToastUtil.showToast(TaskAddActivity.this, 0, getResources().getString(R.string.toast_finishdate_isnull));
			return false;
		}
		return true;
	}
	private EditText editTextTitle;
	private TextView textViewFinishDate;
	private ImageView imageViewFinishDate;
	private EditText editTextContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Object obj = getIntent().getSerializableExtra("ImUnifyContact");
		// Without the contact extra only a failure toast is shown and no layout is set.
		if (null==obj) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
		}else{
			setContentView(R.layout.activity_im_taskadd2);
			initView();
		}
	}

	/**
	 * Holds the values later passed to createTask: principal from initView, subject from canLoad,
	 * finish date from the date picker.
	 */
	private TaskDto mNewTaskIQ = new TaskDto();
	private View.OnClickListener dateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			textViewFinishDate.setFocusable(true);
			textViewFinishDate.setFocusableInTouchMode(true);
			textViewFinishDate.requestFocus();
			// The picker opens at the current date in date-only mode.
			new MyDateTimePickerDialog(TaskAddActivity.this, new Date(), PickerType.DATE, new MyDateTimePickerDialog.OnDateTimeSetListener() {

				@Override
				public void onDateTimeSet(int year, int month, int day, int hour, int minute) {
					try {
						Calendar calendar = Calendar.getInstance();						
						// Seconds are zeroed; the label uses "yyyy-M-d", so month and day are not
						// zero padded.
						calendar.set(year, month, day, hour, minute, 0);	
						Date date = calendar.getTime();					
						textViewFinishDate.setText(new SimpleDateFormat("yyyy-M-d").format(date));					
						// Setting this is what lets canLoad's finish-date check pass.
						mNewTaskIQ.setPlannedFinishDate(date);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).show(getResources().getString(R.string.get_date));
				
		}
	};

	/**
	 * Plain holder for the fields of the task being composed; cc is passed to createTask as it
	 * stands.
	 */
	private static class TaskDto{
		private String content;
		private String subject;
		private Date plannedFinishDate;
		private String[] cc;
		private String principal;//主办人im号码
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getSubject() {
			return subject;
		}
		public void setSubject(String subject) {
			this.subject = subject;
		}
		public Date getPlannedFinishDate() {
			return plannedFinishDate;
		}
		public void setPlannedFinishDate(Date plannedFinishDate) {
			this.plannedFinishDate = plannedFinishDate;
		}
		public String[] getCc() {
			return cc;
		}
		public void setCc(String[] cc) {
			this.cc = cc;
		}
		public String getPrincipal() {
			return principal;
		}
		public void setPrincipal(String principal) {
			this.principal = principal;
		}
	}
	/**
	 * Runs task creation off the main thread and handles the outcome on the main thread.
	 */
	private class SendTaskAsy extends AsyncTask<Void, Void, Void> {
		/**
		 * Captured instead of thrown so onPostExecute can choose the toast.
		 */
		private Exception exception;
		ProgressDialog pd;
		/**
		 * Set by the progress dialog's cancel listener and read in onPostExecute; the background
		 * work itself runs to completion.
		 */
		boolean doCancel = false;
	    private TaskInfo taskInfo = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					doCancel = true;
				}
			};
			doCancel = false;
			// The last two arguments make the dialog indeterminate and cancelable, so back or an
			// outside tap triggers onCancelListener.
			pd = ProgressDialog.show(TaskAddActivity.this, null, getResources().getString(R.string.loading), true, true, onCancelListener);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any failure from createTask or getTaskInfo lands in exception, and taskInfo
				// stays null.
				TaskManager taskManager =	ServiceUtils.createTaskManager(TaskAddActivity.this);
				TaskChat    taskChat = taskManager.createTask(mNewTaskIQ.getSubject(),mNewTaskIQ.getContent(),mNewTaskIQ.getPrincipal(),mNewTaskIQ.getCc(),mNewTaskIQ.getPlannedFinishDate());
				TaskInfo taskInfo = taskChat.getTaskInfo();
				this.taskInfo=taskInfo;
			} catch (Exception e) {
				e.printStackTrace();
				exception = e;
			}
			if (doCancel) {}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			// When the user cancelled, no toast or navigation happens, whatever the outcome.
			if (!doCancel) {
				if (exception == null) {
				     try {
						// saveTask swallows its own errors, but insertTaskRecentMsg can throw; the
						// catch below then skips the success toast and navigation.
						SendTaskAsy.this .saveTask(taskInfo);
						insertTaskRecentMsg(taskInfo);
						ToastUtil.showToast(TaskAddActivity.this, 0, getResources().getString(R.string.toast_tasksend_success));
						Intent intent = new Intent(TaskAddActivity.this, 
								ChatTaskActivity.class);
						// The task id goes as a string under "msgOwn", the same id that
						// insertTaskRecentMsg stores as the message owner.
						intent.putExtra("msgOwn",String.valueOf(taskInfo.getTaskId())  );
						intent.putExtra("taskSubject",taskInfo.getSubject());
								startActivity(intent);
								TaskAddActivity.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A server-side message is shown when present; otherwise a generic failure
					// text is shown.
					if(TextUtils.isEmpty(exception.getMessage())){
						ToastUtil.showToast(TaskAddActivity.this, 0,  getResources().getString(R.string.toast_tasksend_fail));
					}else{
						ToastUtil.showToast(TaskAddActivity.this, 0, exception.getMessage());
					}
					
				}
			}
		}
		/**
		 * 保存最近任务列表
		 * @param taskInfo
		 * @throws Exception
		 */
		public void  insertTaskRecentMsg(TaskInfo taskInfo) throws Exception{
			// Builds a protocol Message addressed to the task, then copies its fields into an
			// ImMessage; saveMessage receives both.
			Message message =new Message();
			// The body is the content, or the subject when the content is empty.
			if(!TextUtils.isEmpty(taskInfo.getContent())){
				message.setMessageBody(taskInfo.getContent());
			}else{
				message.setMessageBody(taskInfo.getSubject());
			}
			message.setMessageType(1);
			message.setBusinessType(10);
			// Attribute 10 holds the subject, or "" when it is empty; attribute 1 holds the own IM
			// number and is read back below as the sender id.
			message.setStringAttribute(10,TextUtils.isEmpty(taskInfo.getSubject())?"":taskInfo.getSubject());
			// The recipient is the task id within the task domain, so the record belongs to the
			// task conversation rather than to a person.
			PeerId andPeerId = new PeerId(String.valueOf(taskInfo.getTaskId()),TaskManager.getTaskDomain(TaskAddActivity.this));
			message.setTo(andPeerId);
			String	myImNumber=RosterService.newInstance(TaskAddActivity.this).getMyImNumber();
			message.setFrom(new PeerId(myImNumber));
			
			message.setArrivedTime(System.currentTimeMillis());
			message.setStringAttribute(1,myImNumber);
			ImMessage imMessage =new ImMessage();
			
			imMessage.setMsgId(message.getId().toString());
			imMessage.setMsgComponentId(message.getTo().getComponentId());
			imMessage.setMsgType(message.getMessageType());
			imMessage.setMsgBusinessType(message.getBusinessType());
			imMessage.setMsgBody(message.getMessageBody());
			imMessage.setMsgFrom(message.getFrom().getId());
			imMessage.setMsgTo(message.getTo().getId());
			imMessage.setMsgSenderId(message.getStringAttribute(1));
			imMessage.setMsgOwn(message.getTo().getId());
			// Recorded as outgoing with status SendSuccess_c2s rather than as a pending send.
			imMessage.setMsgReceive(false);
			imMessage.setMsgSendStatus(MessageSendStatusEnum.SendSuccess_c2s.toString());
			imMessage.setMsgTime(new Date());
			MessageService.newMessageService(TaskAddActivity.this.getApplicationContext()) .saveMessage(imMessage, message);
		}
		
		

		/**
		 * Skips saving when the subject is empty; exceptions are printed and swallowed so
		 * onPostExecute continues.
		 */
		private void saveTask(TaskInfo taskInfo) {
			try {
				if(!TextUtils.isEmpty(taskInfo.getSubject())){
					TaskService.newTaskService(TaskAddActivity.this.getApplicationContext()).saveTaskInfo(taskInfo);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


}
