/*
 * Runs the chat screen for one task, reusing the generic chat activity and adding task-specific
 * message templates, a filtered message query and a header that shows the task's details. onCreate
 * loads any stored TaskInfo, falls back to a bare one built from the intent, then asks the server
 * for the current task through refreshTaskInfo. The server reply replaces taskInfo, redraws the
 * header, rebuilds the expansion items and shows or hides the input bar before the task is
 * persisted. Item clicks are refused when disconnected or when the task state is not "Processing";
 * otherwise they start requests or pickers whose results come back through onActivityResult. The
 * activity also listens for connection events, fetching the task again on each reconnect and
 * unregistering in onDestroy.
 */
package com.eltetec.chat.taskchat;

import com.bradatro.oa.im.imtask.TaskUserInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.AbstractChatActivity;
import com.eltetec.chat.ChatTypeEnum;
import com.eltetec.chat.ItemInfo;
import com.eltetec.client.ConnectionListener;
import com.eltetec.client.ImConnection;
import com.eltetec.client.ImException;
import com.eltetec.db.PersistException;
import com.eltetec.entity.Contact;
import com.eltetec.entity.MessageProperties;
import com.eltetec.entity.TaskInfo;
import com.eltetec.res.R;
import com.eltetec.services.location.LocationActivity;
import com.eltetec.services.location.LocationInfo;
import com.eltetec.services.message.businessofflinemsg.BusinessOfflineMsg;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.eltetec.utils.cardscan.CaptureActivity;
import com.eltetec.utils.filemanage.FileListActivity;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CustomDialog;
import com.bradatro.oa.widget.EditInputDialog;
import com.eltetec.widgets.ExpandChatWays;
import com.eltetec.widgets.activitys.ImAddMemberActivity;
import com.eltetec.widgets.msgchatviewhandlers.MessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileDownloadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileUploadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileValidMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageDownloadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageUploadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageVaildMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentLinkMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentLocationMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentTextMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentVoiceMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.TaskChatFileReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.TaskChatFirstMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.TaskChatImageReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.TaskChatLinkReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.TaskChatLocationReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.TaskChatNotificationMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.TaskChatReceivedCloseMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.TaskChatReceivedQueryCloseMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.TaskChatReptMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.TaskChatSentCloseMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.TaskChatSentQueryCloseMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.TaskChatTextReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.TaskChatVoiceReceivedMessageViewTemplate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskChatActivity extends AbstractChatActivity implements
		ConnectionListener {

	/**
	 * Parsed from msgOwn in onCreate; it keys the server calls, the stored TaskInfo and the
	 * offline-message request.
	 */
	private Long taskId;

	/**
	 * Current task; replaced wholesale by each successful server reply. Its state string gates the
	 * close items, the input bar and every item click, and onCreate always leaves it non-null.
	 */
	private TaskInfo taskInfo;

	/**
	 * Intent extra key: read in onCreate as the subject of a task with no stored record, and
	 * passed on to TaskMemberActivity.
	 */
	public final static String TASK_SUBJECT = "taskSubject";

	private TextView mTextViewTitle;

	private View taskInfoView;

	/**
	 * Assigned only in getCompId; refreshTaskInfo's callback, queraClose, closeTask and
	 * inviteMember all use it, so they depend on getCompId having run first.
	 */
	private TaskService taskService;

	/**
	 * Keeps the wrapped listener so that onDestroy removes the same object that onCreate
	 * registered.
	 */
	private ConnectionListener connectionListener;

	/**
	 * 定义扩展区域
	 */
	private ExpandChatWays gridView;

	/** 隐藏View */
	protected RelativeLayout handRel;

	/**
	 * Received messages use task-specific templates, while sent text, image, file, voice, link and
	 * location messages reuse the shared ones; the task header, notification, report and
	 * close-request and close templates are added on top.
	 */
	@Override
	protected MessageViewTemplate[] getMessageViewTemplates() {

		return new MessageViewTemplate[] { new TaskChatFirstMessageViewTemplate(), // 任务头
				new SentTextMessageViewTemplate(), // 发送文本消息UI模板
				new TaskChatTextReceivedMessageViewTemplate(), // 文本消息接收
				new OutogoigImageUploadingMessageViewTemplate(), // 发送图片上传状态
				new OutogoigImageDownloadingMessageViewTemplate(), // 发送图片下载
				new OutogoigImageVaildMessageViewTemplate(), // 发送图片已经上传
				new TaskChatImageReceivedMessageViewTemplate(), // 图片接收消息模板
				new OutogoigFileValidMessageViewTemplate(), // 文件上传成功
				new OutogoigFileUploadingMessageViewTemplate(), // 文件上传状态
				new OutogoigFileDownloadingMessageViewTemplate(), // 文件下载状态
				new TaskChatFileReceivedMessageViewTemplate(), // 文件接收信息模板
				new SentVoiceMessageViewTemplate(), // 发出语音消息模板
				new TaskChatVoiceReceivedMessageViewTemplate(), // 语音消息接收模板
				new SentLinkMessageViewTemplate(), // 名片消息模板发出
				new TaskChatLinkReceivedMessageViewTemplate(), // 名片消息接收模板
				new SentLocationMessageViewTemplate(), // 位置消息发出模板
				new TaskChatLocationReceivedMessageViewTemplate(), // 位置消息接收模板
				new TaskChatNotificationMessageViewTemplate(), // 发送任务通告UI
				// 模板
				new TaskChatReptMessageViewTemplate(),
				new TaskChatSentQueryCloseMessageViewTemplate(), new TaskChatReceivedQueryCloseMessageViewTemplate(),
				new TaskChatSentCloseMessageViewTemplate(), new TaskChatReceivedCloseMessageViewTemplate()

		};
	}

	/**
	 * Ignores both arguments; the company id is the task domain from the TaskService singleton,
	 * and the call also caches that service in taskService.
	 */
	@Override
	protected String getCompId(Context context, String msgOwn) {
		taskService = TaskService.getInstance(this);
		return taskService.getTaskDomain();
	}

	/**
	 * Passed to getDefaultMessage when the GET_LOC result builds a location message.
	 */
	@Override
	protected int getMsgType() {
		return 1;
	}

	@Override
	protected String getRecentTypeId() {
		return "TASK_EXP";
	}

	/**
	 * Stamps the current task subject onto an outgoing message; the GET_LOC branch calls it
	 * explicitly before sending, and it needs taskInfo, which onCreate always sets.
	 */
	@Override
	protected void setSpecialAttribute(Message msg) {
		msg.setStringAttribute(10, taskInfo.getSubject());
	}

	/**
	 * Inflated without a parent and kept in taskInfoView, because refreshTaskInfoView fills this
	 * same view later, both in onCreate and in each server callback.
	 */
	@Override
	protected View getListHeaderView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.task_chat_headview, null);
		taskInfoView = view;
		return taskInfoView;
	}

	/**
	 * Loads one page of messages for this task owner and company, leaving out rows whose BUSI_TYPE
	 * is 10, sorted by orderMsg(); start is the offset and limit the page size. Returns null when
	 * the query throws.
	 */
	@Override
	protected List<MessageProperties> queryMessages(int start, int limit) {
		List<MessageProperties> list = null;
		try {

			list = application.getEntityManager().query(
					MessageProperties.class,
					"OWN_ID=? AND OWN_CMP_ID=? AND BUSI_TYPE <> ?",
					new Object[] { msgOwn, compId, Integer.valueOf(10) },
					orderMsg(), start, limit);
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Uses the same filter as queryMessages so the total matches the pages; it stays -1 when the
	 * count query throws.
	 */
	@Override
	protected int getCount() {
		int i = -1;
		try {
			i = application.getEntityManager().count(
					MessageProperties.class,
					"OWN_ID=? AND OWN_CMP_ID=? AND BUSI_TYPE <> ?",
					new Object[] { msgOwn, compId, 10 });
		} catch (PersistException e) {
		}
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// msgOwn is read only after super.onCreate; a value that is not a number makes parseLong
		// throw.
		this.taskId = Long.parseLong(this.msgOwn);
		String taskSubject = getIntent().getStringExtra(TASK_SUBJECT);
		try {
			// A stored copy lets the header show data before the server answers.
			taskInfo = application.getEntityManager().get(TaskInfo.class, taskId);
			if (taskInfo != null) {
				// Clearing the state means no close items are offered and every item click is
				// refused (state "" is not "Processing") until refreshTaskInfo brings the real
				// state.
				taskInfo.setState("");// 任务状态置空，重新查询
			}
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
		// With nothing stored, the subject comes from the intent and the state stays null, which
		// is treated the same way as the cleared state.
		if (taskInfo == null) {
			taskInfo = new TaskInfo();
			taskInfo.setTaskId(taskId);
			taskInfo.setSubject(taskSubject);
		}
		// Sends the request now; the reply updates taskInfo and the UI through the callback.
		refreshTaskInfo();
		// Must run before refreshTaskInfoView and bindChatWays, which use the title view, gridView
		// and handRel that it looks up.
		initTopView();
		refreshTaskInfoView(taskInfoView);
		bindChatWays();
		// The wrapped listener, not this activity itself, is the object registered and later
		// removed.
		connectionListener = UIListenerWrapper.wrap(ConnectionListener.class,
				this);
		application.getImService().getConnection()
				.addConnectionListener(connectionListener);
		// Offline task messages are requested only when the business offline server returns a
		// handler for 60; the request carries the company account id, the task id as text and
		// compId.
		BusinessOfflineMsg bom = application.getBusinessOfflineMsgServer()
				.getAbsentMsg(60);
		if (bom != null) {
			bom.requestAbsentMsg(application.getUserPreference().getUserInfo()
					.getCompanyAccountId(), String.valueOf(taskId), compId);
		}
	}

	/**
	 * Posts the task id to taskGetTaskChat. A reply with success true and a "messages" object is
	 * turned into a TaskInfo by TaskService and then drives the whole UI refresh; onCreate and
	 * onConnected both call this.
	 */
	private void refreshTaskInfo() {
		JSONObject params = new JSONObject();
		JsonUtil.setLong(params, "taskId", taskId);

		Invoke invoke = new Invoke(this, null);

		invoke.getEntCommandCall().jsonInvoke(CmdUrl.taskGetTaskChat, params,
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						try {
							// getBoolean throws JSONException when "success" is absent; the catch
							// below logs it and leaves the screen unchanged.
							if (result.getBoolean("success")) {
								if (result.has("messages")) {
									TaskInfo info = taskService.getTaskInfo(result.getJSONObject("messages"));
									info.setTaskId(taskId);
									if (info != null) {
										taskInfo = info;
										refreshTaskInfoView(taskInfoView);
										bindChatWays();
										// Runs after bindChatWays, which always makes handRel
										// visible; this step hides it again unless the state is
										// "Processing".
										setBottomViewVisibile();
										// Persisted last, so the screen is already updated if
										// saving throws; the catch below only logs.
										taskService.persistTask(info);
									}
								}
							}
						} catch (JSONException e) {
							Logger.e(e.getMessage(), e);
						} catch (Exception e) {
							Logger.e(e.getMessage(), e);
						}

					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable err) {
                        ToastUtil.showToast(TaskChatActivity.this,"获取任务信息失败");
					}
				});
	}

	/**
	 * Used as the sort clause by queryMessages.
	 */
	@Override
	protected String orderMsg() {
		return ORDER_BY_TIME;
	}

	/**
	 * Builds the expansion items. Only in state "Processing" does the principal get the
	 * close-request item and the sender the close item; the six media, invite and scan items
	 * follow every time. A user who is both principal and sender gets 8 items, and in state ""
	 * there are 6. Any exception is only printed.
	 */
	public void bindChatWays(){
		try {
			//定义扩展区域的选择内容 
			ArrayList<ItemInfo> mDate = new ArrayList<ItemInfo>();
			// This company user id is compared with both the principal and the sender id below.
			String user = application.getUserPreference().getUserInfo().getCompanyUserId();
			//当task状态空,负责人为null，请求关闭和关闭应该隐藏
			if (user!=null&&taskInfo.getState()!=null) {
				if ("Processing".equals(taskInfo.getState())) {
					if(taskInfo.getPrincipal()!=null){
						if (taskInfo.getPrincipal().equals(user)) {
							mDate.add(new ItemInfo(ChatTypeEnum.type_task_queraclose, R.drawable.chat_querclose));
						}
					}
					if(taskInfo.getSender()!=null){
						if (taskInfo.getSender().equals(user)) {// 只有发起人有关闭
							mDate.add(new ItemInfo(ChatTypeEnum.type_task_close, R.drawable.chat_close));
						}
					}

				}
			}

			mDate.add(new ItemInfo(ChatTypeEnum.type_photo, R.drawable.expand_chat_ways_photo));// 图片

			mDate.add(new ItemInfo(ChatTypeEnum.type_camera, R.drawable.expand_chat_ways_camera));// 相机

			mDate.add(new ItemInfo(ChatTypeEnum.type_file, R.drawable.expand_chat_ways_file));// 文件

			mDate.add(new ItemInfo(ChatTypeEnum.type_send_location, R.drawable.expand_chat_ways_send_location));// 发送位置

			mDate.add(new ItemInfo(ChatTypeEnum.type_task_invite,R.drawable.rost_top_item_company));

			mDate.add(new ItemInfo(ChatTypeEnum.type_task_code,R.drawable.expand_chat_ways_scan));
			gridView.setClick(this, itemClickL, mDate);
			// Always shown here; setBottomViewVisibile in the server callback applies the state
			// rule afterwards.
			handRel.setVisibility(View.VISIBLE);
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Input bar stays only for "Processing"; any other state, null included, hides it and calls
	 * hideBottomView.
	 */
	private void setBottomViewVisibile() {
		if (taskInfo.getState() != null && "Processing".equals(taskInfo.getState())) {
			handRel.setVisibility(View.VISIBLE);
		} else {
			handRel.setVisibility(View.GONE);
			hideBottomView();
		}
	}

	/**
	 * Writes the subject to both the title bar and the header, and each detail under its label. A
	 * null principal name or date leaves just the label, and the content row is hidden when the
	 * content is null or empty.
	 */
	private void refreshTaskInfoView(View view) {
		mTextViewTitle.setText(taskInfo.getSubject());
		TextView headText;
		headText = (TextView) view.findViewById(R.id.task_chat_headview_sender);
		headText.setText(new StringBuffer().append("发起人：")
				.append(taskInfo.getSenderName()).toString());

		String principalName;
		if (taskInfo.getPrincipalName() == null) {
			principalName = "";

		} else {
			principalName = taskInfo.getPrincipalName();
		}
		headText = (TextView) view
				.findViewById(R.id.task_chat_headview_princpale);
		headText.setText(new StringBuffer().append("负责人：")
				.append(principalName).toString());

		if (taskInfo.getPlannedFinishDate() != null) {
			headText = (TextView) view
					.findViewById(R.id.task_chat_headview_finishtime);
			headText.setText(new StringBuffer().append("要求完成时间：")
					.append(DateUtil.getFinishTime(taskInfo.getPlannedFinishDate().getTime(), "yyyy-MM-dd")).toString());
		} else {
			headText = (TextView) view
					.findViewById(R.id.task_chat_headview_finishtime);
			headText.setText("要求完成时间：");
		}
		if (taskInfo.getSendTime() != null) {
			headText = (TextView) view
					.findViewById(R.id.task_chat_headview_sendtime);
			headText.setText(new StringBuffer()
					.append("发送时间：")
					.append(DateUtil.getFinishTime(
									taskInfo.getSendTime().getTime(), "yyyy-MM-dd"))
					.toString());
		} else {
			headText = (TextView) view
					.findViewById(R.id.task_chat_headview_sendtime);
			headText.setText("发送时间：");
		}
		headText = (TextView) view.findViewById(R.id.task_chat_headview_title);
		headText.setText(taskInfo.getSubject());

		// TextUtils.isEmpty treats null and "" alike, so both hide the content row.
		if (!TextUtils.isEmpty(taskInfo.getContent())) {
			view.findViewById(R.id.task_chat_headview_contexLin).setVisibility(
					View.VISIBLE);
			headText = (TextView) view
					.findViewById(R.id.task_chat_headview_contex);
			headText.setText(taskInfo.getContent());
		} else{
		    view.findViewById(R.id.task_chat_headview_contexLin).setVisibility(
					View.GONE);
		}
	}

	/*
	 *
	 * ========================= 任务扩展选择方法 =============================
	 */
	private void addMember() {
		// Fetches the current members and collects the userId of each entry that has one. The list
		// goes to ImAddMemberActivity as currentIds under request code 100; onActivityResult case
		// 100 then calls inviteMember with the choice.
		TaskService.getInstance(this).getTaskMember(taskInfo.getTaskId(),
                 new SuccessCallback<JSONObject>() {
                     @Override
                     public void onResult(JSONObject ret) {
                         try {
                             // A reply without "messages" or with success false gets the same
                             // failure toast as a network failure.
                             if (ret.getBoolean("success") && ret.has("messages")) {
                                 JSONArray arr = ret.getJSONArray("messages");
                                 ArrayList<String> list = new ArrayList<String>();
                                 for (int i = 0; i < arr.length(); i++) {
                                     JSONObject job = arr.getJSONObject(i);
                                     if (job.has("userId")) {
                                         list.add(job.getString("userId"));
                                     }
                                 }
                                 Intent intent = new Intent(TaskChatActivity.this,
                                                            ImAddMemberActivity.class);
                                 intent.putStringArrayListExtra("currentIds", list);
                                 startActivityForResult(intent, 100);
                             } else {
                                 ToastUtil.showToast(TaskChatActivity.this,
                                         Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
                             }
                         } catch (JSONException e) {
                             e.printStackTrace();
                         }

                     }
                 }, new FailureCallback() {

                     @Override
                     public void onFailure(Throwable e) {
                         ToastUtil.showToast(TaskChatActivity.this,
                                 Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
                     }
                 });
	}

	private void queraClose() {
		// Only sends the close request and shows a toast; neither taskInfo nor the items change,
		// so the state stays as it was.
		taskService.queryClose(taskId, new SuccessCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject result) {
				try {
					if (result.getBoolean("success")) {
						ToastUtil.showToast(TaskChatActivity.this,"申请关闭成功");
					}else{
						ToastUtil.showToast(TaskChatActivity.this,"申请关闭失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new FailureCallback() {

			@Override
			public void onFailure(Throwable err) {
				Logger.e(err.getMessage(), err);
				ToastUtil.showToast(TaskChatActivity.this,"申请关闭失败");

			}
		});
	}

	private void closeTask() {
		// A successful close is applied locally only: the state becomes "Closed" and the input
		// area is hidden, so the next item click is refused by the state check. Nothing is
		// persisted here.
		taskService.close(taskId, new SuccessCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject result) {
				try {
					if (result.getBoolean("success")) {
						taskInfo.setState("Closed");
						hideBottomView();
						ToastUtil.showToast(TaskChatActivity.this, "关闭成功");
					}else{
						ToastUtil.showToast(TaskChatActivity.this, "关闭失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new FailureCallback() {

			@Override
			public void onFailure(Throwable err) {
				Logger.e(err.getMessage(), err);
				ToastUtil.showToast(TaskChatActivity.this, "关闭失败");

			}
		});
	}

	private void inviteMember(final TaskUserInfo[] infos) {
		// infos is final because the success callback reads it; success false and a transport
		// failure both show the failure toast.
		taskService.invite(taskId, infos, new SuccessCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject result) {
				try {
					if (result.getBoolean("success")) {
						StringBuffer buffer = new StringBuffer();
						buffer.append("邀请 ");
						for (TaskUserInfo tu : infos) {
							buffer.append(tu.getUserName() + "、");
						}
						buffer.deleteCharAt(buffer.length() - 1);
						buffer.append(" 参与到任务中");
						ToastUtil.showToast(TaskChatActivity.this, "邀请成功");
					}else{
						ToastUtil.showToast(TaskChatActivity.this, "邀请失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new FailureCallback() {

			@Override
			public void onFailure(Throwable err) {
				Logger.e(err.getMessage(), err);
				ToastUtil.showToast(TaskChatActivity.this, "邀请失败");

			}
		});
	}

	public void showCloseTask() {
		// Touching outside dismisses the dialog, but setCancelable(false) keeps the back key from
		// doing so.
		final CustomDialog dialogView = new CustomDialog(this,R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("提示");
		dialogView.getTextTitle().setText("是否关闭任务?");
		dialogView.setCancelable(false);
		dialogView.showD();
		// The dialog is dismissed before the close request, so a slow reply leaves no dialog open.
		dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
				closeTask();
			}
		});
		dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
	}
	/**
	 * Looks up the title, grid and input-bar views the other methods depend on; the input bar
	 * starts hidden until bindChatWays shows it. An exception is only printed, leaving later
	 * fields unassigned.
	 */
	private void initTopView(){
		try{
			gridView = (ExpandChatWays) findViewById(R.id.expand_chat_ways_main);
			handRel = (RelativeLayout) findViewById(R.id.activity_chat_inputBar);
			handRel.setVisibility(View.GONE);
			mTextViewTitle = (TextView) findViewById(R.id.chat_titlebar_TitleName);
			mTextViewTitle.setVisibility(View.VISIBLE);
			TextView mTextViewMark = (TextView) findViewById(R.id.chat_titlebar_mark);
			mTextViewMark.setVisibility(View.VISIBLE);
			mTextViewMark.setText("[任务]");
			ImageView imgMenu = (ImageView) findViewById(R.id.chat_titlebar_icon);
			imgMenu.setImageResource(R.drawable.task_top_menu);
			imgMenu.setVisibility(View.VISIBLE);
			// taskId and the subject are read when clicked, so the member screen gets the latest
			// server subject.
			imgMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TaskChatActivity.this, TaskMemberActivity.class);
					intent.putExtra("taskId", taskId);
					intent.putExtra(TASK_SUBJECT, taskInfo.getSubject());
					startActivity(intent);// 跳到任务成员
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK return before super.onActivityResult, so neither class sees
		// them; OK results reach super before the cases below.
		if (resultCode != RESULT_OK) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:// 返回任务添加成员
			try {
				// A missing "list" extra counts as a failure and shows the failure toast.
				if(data == null || !data.hasExtra("list")){
					ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
					return;
				}
				final ArrayList<Contact> list = (ArrayList<Contact>) data.getSerializableExtra("list");
				if (list != null && list.size() != 0) {
					TaskUserInfo[] taskUserInfos = new TaskUserInfo[list.size()];
					for (int i = 0; i < list.size(); i++) {
						// Each chosen contact's IM number is both the invite id and the key for
						// its display name.
						taskUserInfos[i] = new TaskUserInfo(list.get(i).getImNumber(),
								application.getContactService().getContactShowName(list.get(i).getImNumber()));
					}
					inviteMember(taskUserInfos);
				}
			}catch (Exception e){
				return;
			}
			break;

		case GET_LOC:// 发送位置
			// Builds a location message for this task peer from the picked coordinates and
			// address, adds the task subject and sends it at once.
			LocationInfo location = (LocationInfo) data.getSerializableExtra("loc");
			Message lmsg = messageService.getDefaultMessage("[位置]", getMsgType(), 4, new PeerId(
					msgOwn, compId));
			lmsg.setIntAttribute(13, location.getLatitude());
			lmsg.setIntAttribute(11, location.getLongitude());
			lmsg.setStringAttribute(12, location.getAddress());
			setSpecialAttribute(lmsg);
			messageService.sendMessage(lmsg);
			break;

		// Matches the request code used when the QR scanner is started in onItemClickL.
		case 3334:
			// 发送扫描到的二维码内容
			if (data != null && data.hasExtra("result")) {
				// A result extra that is null or empty is refused with a toast before any dialog
				// is built.
				if(TextUtils.isEmpty(data.getStringExtra("result"))){
					ToastUtil.showToast(this, Toast.LENGTH_SHORT,getResources().getString(R.string.toast_hand_fail));
					break;
				}
			} else {
				ToastUtil.showToast(this, Toast.LENGTH_SHORT,getResources().getString(R.string.toast_hand_fail));
				break;
			}
			// Shows the scanned text for editing with the cursor at its end; confirming sends
			// whatever text is in the field as a plain text message.
			final EditInputDialog dialogView = new EditInputDialog(this,R.style.Transparent);
			dialogView.setCanceledOnTouchOutside(true);
			dialogView.setTitle("扫描结果");
			dialogView.getEditCount().setText(data.getStringExtra("result"));
			dialogView.getEditCount().setSelection(data.getStringExtra("result").length());
			dialogView.showD();
			dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogView != null && dialogView.isShowing()) {
						dialogView.dismiss();
					}
					sentTextMsg(dialogView.getEditCount().getText().toString());
				}
			});

			break;
		}
	}

	/**
	 * 扩展区域的每个点击事件
	 */
	ExpandChatWays.ItemClickL itemClickL = new ExpandChatWays.ItemClickL() {
		// Checks run in order: connection first, then the task state, so a disconnected user sees
		// the disconnect toast even for a closed task.
		@Override
		public void onItemClickL(ChatTypeEnum chatTypeEnum,int position) {
			if(!application.getImService().isConnected()){
				Toast.makeText(TaskChatActivity.this, "断开连接",Toast.LENGTH_LONG).show();
				return;
			}
			// Every action, including photo and file, is refused unless the state is "Processing";
			// a null state is refused as well.
			if(!"Processing".equals(taskInfo.getState())){
				Toast.makeText(TaskChatActivity.this, "任务已关闭",Toast.LENGTH_SHORT).show();
				return;
			}
			// A null item type is ignored without a toast.
			if (null != chatTypeEnum) {
				switch(chatTypeEnum){
				case type_task_queraclose:// 发送关闭申请
					queraClose();
					break;
				case type_task_close:  //关闭确认
					showCloseTask();
					break;
				case type_send_location://  发送位置，选择结果在onActivityResult中发送
					Intent intentL = new Intent(TaskChatActivity.this, LocationActivity.class);
					startActivityForResult(intentL, GET_LOC);
					break;
				case type_task_invite://  邀请成员
					addMember();
					break;
				case type_file: // 文件
					Intent intentFile = new Intent(TaskChatActivity.this, FileListActivity.class);
					// OPEN_FILE, GET_IMG and the camera result are not handled in this class's
					// switch; they reach super.onActivityResult.
					startActivityForResult(intentFile, OPEN_FILE);
					break;
				case type_photo://  照片，跳转到相册
					// When the storage check fails the photo and camera items do nothing.
					if (FileUtils.isStorageCardRd(TaskChatActivity.this)) {
						Intent intentPhoto = new Intent(TaskChatActivity.this,PhotoSelectActivity.class);
						// Passes 6 as maxCount to the photo picker.
						intentPhoto.putExtra("maxCount", 6);
						startActivityForResult(intentPhoto, GET_IMG);
					}
					break;
				case type_camera://  调用系统相机，拍照
					if (FileUtils.isStorageCardRd(TaskChatActivity.this)) {
						startSystemCameraActivity();
					}
					break;
				case type_task_code://  扫描二维码
					Intent intentCode = new Intent(TaskChatActivity.this, CaptureActivity.class);
					startActivityForResult(intentCode, 3334);
					break;
				default:
					break;
				}
			}

		}
	};

	@Override
    protected void onDestroy(){
        // Removes the same wrapped object that onCreate added.
        super.onDestroy();
        application.getImService().getConnection().removeConnectionListener(connectionListener);
	}

	/**
	 * Fetching the task again on each connect picks up state changes made while offline, such as a
	 * close.
	 */
	@Override
	public void onConnected(ImConnection connection) {
        refreshTaskInfo();
	}

	/**
	 * Nothing is done on close; the item click checks isConnected itself.
	 */
	@Override
	public void onClosed(ImConnection connection) {

	}

	@Override
	public void onReconnectFailed(ImConnection connection, ImException error) {

	}
}
