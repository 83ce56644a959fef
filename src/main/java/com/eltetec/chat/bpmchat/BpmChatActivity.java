/*
 * Runs the chat screen for one business-process instance, identified by msgOwn. On creation it
 * asks the server for the instance's current task. Later it rebuilds that task from the attributes
 * of each matching incoming or synchronized message. refView then shows or hides the input bar and
 * the bottom action grid according to the process state, and refills the header with detail rows.
 * The grid's actions depend on whether the current user is the current handler or the starter, and
 * on the task type. Each click re-checks those conditions before opening an approval, handle,
 * return, modify, cancel, participant or trace screen. All of this reads the single
 * mCurrentProcessTask snapshot, and initTopView must run before the first refView because it looks
 * up the views refView changes.
 */
package com.eltetec.chat.bpmchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.AbstractChatActivity;
import com.eltetec.chat.ChatTypeEnum;
import com.eltetec.chat.ItemInfo;
import com.eltetec.chat.bpmchat.ui.model.ModelDefSet;
import com.eltetec.chat.bpmchat.ui.model.parser.ModelDefParser;
import com.eltetec.chat.bpmchat.ui.view.EditViewType;
import com.eltetec.chat.bpmchat.ui.view.ViewDefSet;
import com.eltetec.chat.bpmchat.ui.view.activity.EditViewActivity;
import com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.parser.ViewDefParser;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.businessofflinemsg.BusinessOfflineMsg;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.eltetec.utils.filemanage.FileListActivity;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.ExpandChatWays;
import com.eltetec.widgets.SyreniaPopWindow;
import com.eltetec.widgets.activitys.ImAddMemberActivity;
import com.eltetec.widgets.msgchatviewhandlers.BpmChatFileReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.BpmChatImageReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.BpmChatMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.BpmChatReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.BpmChatTextReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.BpmChatVoiceReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.BpmSpecialChatMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.BpmSpecialChatReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.MessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileDownloadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileUploadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileValidMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageDownloadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageUploadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageVaildMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentTextMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentVoiceMessageViewTemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpmChatActivity extends AbstractChatActivity {

	/**
	 * The input bar: hidden in initTopView and made visible only when refView finds the process in
	 * the Running state.
	 */
	private RelativeLayout handRel;
	/**
	 * The one task snapshot every permission check reads. It is reset to null at each reload, so
	 * until the server reply or message parse completes, every check returns false.
	 */
	private CurrentProcessTask mCurrentProcessTask;
	private TextView mTextViewTitle;
	/**
	 * Container placed inside the list header by getListHeaderView; setTopDetialView clears and
	 * refills it on each refresh.
	 */
	private LinearLayout topDetialView;

	/** 刷新视图 */
	public static final int ON_VIEW_REF = 3001;

	@Override
	protected MessageViewTemplate[] getMessageViewTemplates() {
		// Pairs a sent template with a process-specific received template for text, card, special
		// card, image, file and voice content.
		return new MessageViewTemplate[] {
				new SentTextMessageViewTemplate(),
				new BpmChatTextReceivedMessageViewTemplate(),

				new BpmChatMessageViewTemplate(),
				new BpmChatReceivedMessageViewTemplate(),

				new BpmSpecialChatMessageViewTemplate(),
				new BpmSpecialChatReceivedMessageViewTemplate(),

				new OutogoigImageUploadingMessageViewTemplate(),
				new OutogoigImageDownloadingMessageViewTemplate(),
				new OutogoigImageVaildMessageViewTemplate(),
				new BpmChatImageReceivedMessageViewTemplate(),

				new OutogoigFileValidMessageViewTemplate(),
				new OutogoigFileUploadingMessageViewTemplate(),
				new OutogoigFileDownloadingMessageViewTemplate(),
				new BpmChatFileReceivedMessageViewTemplate(),

				new SentVoiceMessageViewTemplate(),
				new BpmChatVoiceReceivedMessageViewTemplate() };
	}

	@Override
	protected String getCompId(Context context, String msgOwner) {
		// The component id comes from the BPM service domain, not from msgOwner, so every chat of
		// this kind shares one component.
		BpmService bpmService = BpmService.getInstance(context);
		return bpmService.getBpmDomain();
	}

	@Override
	protected int getMsgType() {
		// The same value 1 is the message type that onReceiveMessage and
		// onReceiveSynchronizeMessage require before rebuilding the task.
		return 1;
	}

	@Override
	protected String getRecentTypeId() {
		return "BPM_EXP";
	}

	@Override
	protected void setSpecialAttribute(Message msg) {
		// Attributes 206 and 203 are the ones getCurrentProcessTaskFromMsg reads back into the
		// starter id and process name. Nothing is added while the task is still null, for example
		// before the first server reply.
		if (mCurrentProcessTask != null) {
			msg.setStringAttribute(206,
					mCurrentProcessTask.getStartUserGlobalId());
			msg.setStringAttribute(203,
					mCurrentProcessTask.getProcessName());
		}
	}

	@Override
	protected View getListHeaderView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The header layout is inflated here, but its detail rows are added later by
		// setTopDetialView once a task is known.
		View listHeader = inflater.inflate(R.layout.bpm_chat_head, null);
		LinearLayout linear_head = (LinearLayout) listHeader
				.findViewById(R.id.linear_head);
		topDetialView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.bpm_chat_headview, null);
		linear_head.addView(topDetialView);
		return listHeader;

	}

	@Override
	protected List<MessageProperties> queryMessages(int firstvisible,
			int pageSize) {
		return null;
	}

	@Override
	protected int getCount() {
		return -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The superclass runs first, then initTopView finds the views, and only then is the task
		// fetched, because refView and the failure callback use handRel and gridView.
		super.onCreate(savedInstanceState);
		initTopView();
		// reLoad true goes to the server asynchronously; the msgId argument is ignored on this
		// path.
		getCurrentProcessTask(true, null);

		// 向服务器请求离线消息
		BusinessOfflineMsg businessOfflineMsg = application
				.getBusinessOfflineMsgServer().getAbsentMsg(63);
		if (businessOfflineMsg != null) {
			String compId = application.getUserPreference().getUserInfo()
					.getCompanyAccountId();
			businessOfflineMsg.requestAbsentMsg(compId, msgOwn, this.compId);
		}
	}

	private void getCurrentProcessTask(boolean reLoad, String msgId) {
		// Clearing first means a missing message, an empty id or a rejected server reply leaves
		// the task null. refView treats a null task as a failure.
		mCurrentProcessTask = null;
		if (reLoad) {
			invokeCurrentProcessTask();
		} else {
			// The message path is synchronous, so the view is redrawn right away; the server path
			// redraws from its success callback instead.
			getCurrentProcessTaskFromMsg(msgId);
			refView();
		}
	}

	/**
	 * Rebuilds the task from a stored message: 203 name, 206 starter, 201 current handler, 207
	 * definition id, 204 state, 202 approval JSON, 200 detail array. An empty attribute leaves its
	 * field unset. A missing message or empty id leaves the task null.
	 */
	private void getCurrentProcessTaskFromMsg(String msgId) {
		if (!TextUtils.isEmpty(msgId)) {
			Message message = application.getMessageService()
					.getMessage(msgId);
			if (message != null) {
				mCurrentProcessTask = new CurrentProcessTask();
				mCurrentProcessTask.setProcessName(message
						.getStringAttribute(203));
				mCurrentProcessTask
						.setStartUserGlobalId(message
								.getStringAttribute(206));
				mCurrentProcessTask
						.setCurrentHandleUser(message
								.getStringAttribute(201));

				String bpmDefId = message
						.getStringAttribute(207);
				if (!TextUtils.isEmpty(bpmDefId)) {
					mCurrentProcessTask.setBpmDefId(BpmDefId.valueOf(bpmDefId));
				}

				String state = message
						.getStringAttribute(204);
				if (!TextUtils.isEmpty(state)) {
					mCurrentProcessTask.setBpmState(BpmState.valueOf(state));
				}

				String handle = message
						.getStringAttribute(202);
				if (!TextUtils.isEmpty(handle)) {
					mCurrentProcessTask.setBpmApproval(getBpmApproval(handle));
				}

				String detials = message
						.getStringAttribute(200);
				if (!TextUtils.isEmpty(detials)) {
					// Malformed detail JSON only drops the detail list; the fields already set are
					// kept.
					try {
						mCurrentProcessTask
								.setBpmDetialList(BpmDetial
										.getBpmDetials(new JSONArray(detials)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void invokeCurrentProcessTask() {
		Invoke onvoke = new Invoke(this);
		onvoke.getEntCommandCall().jsonInvoke(
				CmdUrl.getCurrentProcessTask,
				JsonUtil.toJsonObject("instanceId", msgOwn),
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject ret) {
						try {
							// When success is false, the task stays null and refView is never
							// called, so the input bar stays hidden from initTopView and no
							// failure toast appears.
							if (ret.getBoolean("success")) {
								mCurrentProcessTask = CurrentProcessTask
										.getCurrentProcessTask(ret
												.getJSONObject("messages"));
								refView();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable exception) {
						// The failure path hides the same views and shows the same toast as
						// refView's null-task branch.
						handRel.setVisibility(View.GONE);
						hideBottomView();
						ToastUtil.showToast(BpmChatActivity.this,
								1, "获取流程状态失败");
					}
				});
	}

	private void refView() {
		// A task with no state counts as a failure just like a missing task, so a parsed message
		// without attribute 204 hides the bottom.
		if (mCurrentProcessTask == null
				|| mCurrentProcessTask.getBpmState() == null) {
			handRel.setVisibility(View.GONE);
			hideBottomView();
			ToastUtil.showToast(BpmChatActivity.this, 1, "获取流程状态失败");
		} else {
			// For non-running states the header is still filled; only the input bar and grid are
			// hidden.
			if (mCurrentProcessTask.getBpmState() != BpmState.Running) {// 流程状态不为运行状态，隐藏底部视图
				handRel.setVisibility(View.GONE);
				hideBottomView();
			} else {
				handRel.setVisibility(View.VISIBLE);
				setBottomView();
			}
			setTopDetialView();
		}
	}

	private void setBottomView() {
		// Conditional actions come first, and the four fixed items are always appended at the end.
		// Example: the current handler on an Approval task gets approval, return, participants,
		// photo, camera and file, which is six items.
		ArrayList<ItemInfo> mDate = new ArrayList<ItemInfo>();
		boolean myApproval = myApproval();
		ApprovalTaskType type = getTaskType();

		if (myApproval && ApprovalTaskType.Approval == type) {// 审批环节
			mDate.add(new ItemInfo(ChatTypeEnum.bpm_approval, R.drawable.bpm,
					getTaskTitle()));
			mDate.add(new ItemInfo(ChatTypeEnum.bpm_return,
					R.drawable.expand_chat_ways_bpm_return));
		}
		if (myApproval && ApprovalTaskType.Handle == type) {// 处理环节
			mDate.add(new ItemInfo(ChatTypeEnum.bpm_handle,
					R.drawable.expand_chat_ways_bpm_handle, getTaskTitle()));
			mDate.add(new ItemInfo(ChatTypeEnum.bpm_return,
					R.drawable.expand_chat_ways_bpm_return));
		}
		if (myApproval && ApprovalTaskType.Modify == type) {// 修改环节
			mDate.add(new ItemInfo(ChatTypeEnum.bpm_modify,
					R.drawable.expand_chat_ways_bpm_modify));
		}
		// Cancel depends on being the starter, not the handler. A user who is both, on a Modify
		// task, gets both modify and cancel.
		if (myCreateBpmTask() && ApprovalTaskType.Modify == type) {// 修改环节并且是流程创建者
			mDate.add(new ItemInfo(ChatTypeEnum.bpm_cancel,
					R.drawable.expand_chat_ways_bpm_cancel));
		}
		BpmDefId bpmDefId = getBpmDefId();
		if ((myApproval || myCreateBpmTask()) && bpmDefId != null
				&& bpmDefId == BpmDefId.TravReimburse) {
			mDate.add(new ItemInfo(ChatTypeEnum.TravReimburse,
					R.drawable.expand_chat_ways_send_location));
		}

		mDate.add(new ItemInfo(ChatTypeEnum.bpm_participants,
				R.drawable.rost_top_item_company));
		mDate.add(new ItemInfo(ChatTypeEnum.type_photo,
				R.drawable.expand_chat_ways_photo));
		mDate.add(new ItemInfo(ChatTypeEnum.type_camera,
				R.drawable.expand_chat_ways_camera));
		mDate.add(new ItemInfo(ChatTypeEnum.type_file,
				R.drawable.expand_chat_ways_file));

		// Each case re-reads the current task rather than trusting the list it was built from,
		// since a later message can replace the task.
		ExpandChatWays.ItemClickL itemClickL = new ExpandChatWays.ItemClickL() {

			public void onItemClickL(ChatTypeEnum type, int poiss) {
				if (type != null) {
					try {
						switch (type) {
						case type_file:
							Intent it = new Intent(BpmChatActivity.this,
									FileListActivity.class);
							startActivityForResult(it, OPEN_FILE);
							break;
						case type_photo:
							if (FileUtils.isStorageCardRd(BpmChatActivity.this)) {
								Intent intent = new Intent(
										BpmChatActivity.this,
										PhotoSelectActivity.class);
								// Caps the photo picker at six images.
								intent.putExtra("maxCount", 6);
								startActivityForResult(intent,
										GET_IMG);
							}
							break;
						case type_camera:
							if (FileUtils.isStorageCardRd(BpmChatActivity.this))
								BpmChatActivity.this
										.startSystemCameraActivity();
							break;
						case bpm_approval: // 审批
							hidChatView();
							if (myApproval()
									&& ApprovalTaskType.Approval == getTaskType())
								approvalTask();
							break;
						case bpm_handle: // 处理加载派单模版
							hidChatView();
							if (myApproval()
									&& ApprovalTaskType.Handle == getTaskType())
								handleTask(
										EditViewType.bpmHandle,
										mCurrentProcessTask.getBpmApproval()
												.getApprovalJsonInfo());
							break;
						case bpm_return: // 退回
							hidChatView();
							if (myApproval())
								if (ApprovalTaskType.Approval == getTaskType()
										|| ApprovalTaskType.Handle == getTaskType())
									returnTask();
							break;
						case bpm_modify: // 修改
							hidChatView();
							if (myApproval()
									&& ApprovalTaskType.Modify == getTaskType())
								handleTask(
										EditViewType.bpmModify,
										mCurrentProcessTask.getBpmApproval()
												.getApprovalJsonInfo());
							break;
						case bpm_participants:// 流程参与人
							participants();
							break;

						case TravReimburse:
							BpmDefId bpmDefId = getBpmDefId();
							if ((myApproval() || myCreateBpmTask())
									&& bpmDefId != null
									&& bpmDefId == BpmDefId.TravReimburse)
								getTravReimburseTraceSessions();// 出差报销>>出差轨迹
							break;
						case bpm_cancel:
							if (myCreateBpmTask()
									&& ApprovalTaskType.Modify == getTaskType())// 作废流程
								cancelTask();
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		// gridView is the inherited field assigned in initTopView, so this must not run before
		// onCreate has called it.
		gridView.setClick(this, itemClickL, mDate);
	}

	/**
	 * Opens the travel trace screen with the instance id, process name and starter id.
	 */
	private void getTravReimburseTraceSessions() {
		Intent intent = new Intent(this, TravReimburseTraceFragmentActivity.class);
		intent.putExtra("instanceId", msgOwn);
		intent.putExtra("title",
				mCurrentProcessTask.getProcessName());
		intent.putExtra("bpmCreateId",
				mCurrentProcessTask.getStartUserGlobalId());
		startActivity(intent);
	}

	/**
	 * Fetches the participant list and collects each entry's globalId, skipping entries without
	 * one. The ids are passed as currentIds to the member picker, whose result arrives under
	 * request 100. A failed request does nothing visible.
	 */
	private void participants() {
		Invoke onvoke = new Invoke(this);
		onvoke.getEntCommandCall().jsonInvoke(
				CmdUrl.getBpmParticipants,
				JsonUtil.toJsonObject("instanceId", msgOwn),
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject ret) {
						try {
							if (ret.getBoolean("success")) {
								JSONArray arr = ret
										.getJSONArray("messages");
								ArrayList<String> list = new ArrayList<String>();
								for (int i = 0; i < arr.length(); i++) {
									JSONObject job = arr.getJSONObject(i);
									if (job.has("globalId")) {
										list.add(job.getString("globalId"));
									}
								}
								Intent intent = new Intent(
										BpmChatActivity.this,
										ImAddMemberActivity.class);
								intent.putStringArrayListExtra(
										"currentIds", list);
								startActivityForResult(intent,
										100);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable exception) {
					}
				});

	}

	/**
	 * The title wraps the process name in brackets after a fixed prefix, for example a process
	 * named Travel gives 作废[Travel].
	 */
	private void cancelTask() throws Exception {
		Intent intent = new Intent(this, BpmCancelActivity.class);
		intent.putExtra("instanceId", msgOwn);
		intent.putExtra(
				"title",
				"作废[" + mCurrentProcessTask.getProcessName()
						+ "]");
		startActivityForResult(intent, ON_VIEW_REF);
	}

	private void returnTask() throws Exception {
		// The task id comes from the approval; callers only reach this when the task type is
		// known, so the approval exists.
		BpmApproval bpmApproval = mCurrentProcessTask.getBpmApproval();
		Intent intent = new Intent(this, BpmReturnActivity.class);
		intent.putExtra("taskId", bpmApproval.getTaskId());
		intent.putExtra(
				"title",
				"退回["
						+ mCurrentProcessTask.getProcessName()
						+ "]");
		startActivityForResult(intent, ON_VIEW_REF);
	}

	private void approvalTask() {
		Intent intent = new Intent(this, BpmApprovalActivity.class);
		Bundle bundle = new Bundle();
		// The approval object is passed under the same key that handleTask uses for its re-parsed
		// approval.
		bundle.putSerializable(
				"values_update_task_detial",
				mCurrentProcessTask.getBpmApproval());
		intent.putExtras(bundle);
		startActivityForResult(intent, ON_VIEW_REF);
	}

	/**
	 * Opens the form screen from a JSON holding viewDef, modelDef and model. If any of the three
	 * keys is missing, nothing happens and nothing is shown. It is used for handle and modify,
	 * with the approval's JSON, and for read-only display, with the server's JSON.
	 */
	private void handleTask(EditViewType editViewType, String jsonStr) {
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("viewDef")
						&& jsonObject.has("modelDef")
						&& jsonObject.has("model")) {
					ModelDefSet modelDefSet = new ModelDefSet();
					// The model definitions are parsed first because the view parser takes the
					// filled model set as input.
					ModelDefParser.parse(
							jsonObject.getString("modelDef"),
							modelDefSet);
					ViewDefSet viewDefSet = new ViewDefSet();
					ViewDefParser.parse(
							jsonObject.getString("viewDef"),
							viewDefSet, modelDefSet);

					Intent intent = new Intent(this, EditViewActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("modelDef",
							(Serializable) modelDefSet.getMainModelDef());
					b.putSerializable("viewDef",
							(Serializable) viewDefSet.getMainViewDef());
					b.putString("view_edit_type",
							editViewType.name());
					b.putString("valuesMap_update",
							jsonObject.getString("model"));
					// The same JSON string is parsed again into an approval object for the form
					// screen.
					b.putSerializable("values_update_task_detial",
							getBpmApproval(jsonStr));
					b.putString("view_edit_title",
							mCurrentProcessTask.getProcessName());
					intent.putExtras(b);
					startActivityForResult(intent, ON_VIEW_REF);
				}
			} catch (Exception e) {
				// Parse or bundle errors are shown as a toast instead of opening the form.
				ToastUtil.showToast(this, e);
			}
		}
	}

	private BpmDefId getBpmDefId() {
		return mCurrentProcessTask == null ? null : mCurrentProcessTask
				.getBpmDefId();
	}

	/**
	 * Null-safe: a missing task or starter id gives false rather than throwing.
	 */
	private boolean myCreateBpmTask() {
		return (mCurrentProcessTask != null)
				&& (mCurrentProcessTask.getStartUserGlobalId() != null)
				&& (mCurrentProcessTask.getStartUserGlobalId()
						.equals(application.getUserPreference().getUserId()));
	}

	private boolean myApproval() {
		return (mCurrentProcessTask != null)
				&& (mCurrentProcessTask.getCurrentHandleUser() != null)
				&& (mCurrentProcessTask
						.getCurrentHandleUser()
						.equals(application.getUserPreference().getUserId()));
	}

	/**
	 * Returns null when there is no task or no approval, so every comparison against a task type
	 * is false and no task action is offered.
	 */
	private ApprovalTaskType getTaskType() {
		return (mCurrentProcessTask == null || mCurrentProcessTask
				.getBpmApproval() == null) ? null : mCurrentProcessTask
				.getBpmApproval().getTaskType();
	}

	private String getTaskTitle() {
		return (mCurrentProcessTask == null || mCurrentProcessTask
				.getBpmApproval() == null) ? null : mCurrentProcessTask
				.getBpmApproval().getTaskTitle();
	}

	// 设置头部流程简要文本信息
	private void setTopDetialView() {
		// Clearing first keeps repeated refView calls from stacking duplicate rows. The order is
		// detail rows, then divider, then current handler, then state.
		try {
			if (topDetialView != null)
				topDetialView.removeAllViews();
			if (mCurrentProcessTask != null) {
				String title = mCurrentProcessTask.getProcessName();
				mTextViewTitle.setText(TextUtils.isEmpty(title) ? "" : title);
				if (mCurrentProcessTask.getBpmDetialList() != null) {
					for (BpmDetial detial : mCurrentProcessTask
							.getBpmDetialList()) {
						if (detial != null) {
							View ccView = getLayoutInflater().inflate(
									R.layout.bpm_chat_item_headview, null);
							((TextView) ccView.findViewById(R.id.label))
									.setText(detial.getLabel() + ":");
							((TextView) ccView.findViewById(R.id.value))
									.setText(detial.getValue());
							// The default icon is kept when the detail has no type or when its
							// drawable name does not resolve.
							int drawableId = R.drawable.bpm_topview_other;
							if (detial.getType() != null)
								drawableId = toImageId(detial.getType()
										.getDrawableName());
							((ImageView) ccView.findViewById(R.id.icon))
									.setBackgroundResource(drawableId);
							topDetialView.addView(ccView);
						}
					}
					// A two-pixel divider is added whenever the detail list is non-null, even if
					// the list is empty.
					View view = new View(this); // 补充添加分隔线
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.height = 2;
					view.setLayoutParams(layoutParams);
					view.setBackgroundResource(R.drawable.nr_line);
					topDetialView.addView(view);
				}
				if (!TextUtils.isEmpty(mCurrentProcessTask
						.getCurrentHandleUser())) {
					View curentHandlerView = getLayoutInflater().inflate(
							R.layout.bpm_chat_item_headview, null);
					((TextView) curentHandlerView.findViewById(R.id.label))
							.setText("当前处理人:");
					((TextView) curentHandlerView.findViewById(R.id.value))
							.setText(application.getContactService()
									.getContactShowName(
											mCurrentProcessTask
													.getCurrentHandleUser()));
					((ImageView) curentHandlerView.findViewById(R.id.icon))
							.setBackgroundResource(R.drawable.bpm_current_handler);
					topDetialView.addView(curentHandlerView);
				}
				if (mCurrentProcessTask.getBpmState() != null) {
					View curentHandlerView = getLayoutInflater().inflate(
							R.layout.bpm_chat_item_headview, null);
					((TextView) curentHandlerView.findViewById(R.id.label))
							.setText("流程状态:");
					((TextView) curentHandlerView.findViewById(R.id.value))
							.setText(ImUtils.getEnumFieldValue(mCurrentProcessTask
									.getBpmState()));
					((ImageView) curentHandlerView.findViewById(R.id.icon))
							.setBackgroundResource(R.drawable.bpm_state);
					topDetialView.addView(curentHandlerView);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up a drawable id by field name through reflection on the generated resource class.
	 * getInt ignores its argument for a static field. A name with no matching field throws
	 * NoSuchFieldException and falls back to the default icon.
	 */
	private int toImageId(String iconName) {
		int drawableId = R.drawable.bpm_topview_other;
		try {
			drawableId = R.drawable.class.getDeclaredField(iconName).getInt(
					R.drawable.class);
		} catch (IllegalAccessException e) {
			drawableId = R.drawable.bpm_topview_other;
		} catch (NoSuchFieldException e) {
			drawableId = R.drawable.bpm_topview_other;
		}
		return drawableId;
	}

	private void initTopView() {
		handRel = (RelativeLayout) findViewById(R.id.activity_chat_inputBar);
		handRel.setVisibility(View.GONE);
		gridView = (ExpandChatWays) findViewById(R.id.expand_chat_ways_main);
		mTextViewTitle = (TextView) findViewById(R.id.chat_titlebar_TitleName);
		// The title is made visible here, but its text is set only when setTopDetialView has a
		// task.
		mTextViewTitle.setVisibility(View.VISIBLE);
		final ImageView imgMenu = (ImageView) this
				.findViewById(R.id.chat_titlebar_menu);
		imgMenu.setVisibility(View.VISIBLE);
		imgMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until a task is loaded, tapping the menu does nothing.
				if (mCurrentProcessTask != null) {
					List<SyreniaPopWindow.PopItem> list = new ArrayList<SyreniaPopWindow.PopItem>();
					list.add(new SyreniaPopWindow.PopItem(getResources().getString(
							R.string.bpm_users), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(BpmChatActivity.this,
									BpmParticipantsActivity.class);
							intent.putExtra("instanceId",
									msgOwn);
							intent.putExtra("title",
									mCurrentProcessTask.getProcessName());
							startActivity(intent);
						}
					}));
					list.add(new SyreniaPopWindow.PopItem(getResources().getString(
							R.string.bpm_detial), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getDisplayView();
						}
					}));

					(new SyreniaPopWindow(BpmChatActivity.this, list
							.toArray(new SyreniaPopWindow.PopItem[list.size()])))
							.show(imgMenu);
				}
			}
		});
	}

	/**
	 * Fetches the display JSON for the instance and opens it read-only through handleTask with
	 * bpmShow. A failed request does nothing visible.
	 */
	private void getDisplayView() {
		Invoke onvoke = new Invoke(this);
		onvoke.getEntCommandCall().jsonInvoke(
				CmdUrl.getDisplayView,
				JsonUtil.toJsonObject("instanceId", msgOwn),
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject ret) {
						try {
							if (ret.getBoolean("success")) {
								handleTask(EditViewType.bpmShow, ret
										.getString("messages"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable exception) {
					}
				});
	}

	private BpmApproval getBpmApproval(String ret) {
		return TextUtils.isEmpty(ret) ? null : BpmApproval
				.getBpmApproval(ret);
	}

	@Override
	public void onReceiveMessage(Message message) {
		if (message != null) {
			super.onReceiveMessage(message);
			// The task is rebuilt only for messages from this instance and component with type 1
			// and a business type other than 0 or 31. The rebuild looks the message up by id after
			// the superclass has handled it.
			if (message.getFrom().getId().equals(msgOwn)
					&& message.getFrom().getComponentId().equals(compId)
					&& message.getMessageType() == 1
					&& message.getBusinessType() != 0
					&& message.getBusinessType() != 31) {
				getCurrentProcessTask(false, message.getId().toString());
			}
		}
	}
	
	@Override
	public void onReceiveSynchronizeMessage(Message message) {
		if (message != null) {
			super.onReceiveSynchronizeMessage(message);
			// The same filter as onReceiveMessage, checked on the recipient side of synchronized
			// messages.
			if (message.getTo().getId().equals(msgOwn)
					&& message.getTo().getComponentId().equals(compId)
					&& message.getMessageType() == 1
					&& message.getBusinessType() != 0
					&& message.getBusinessType() != 31) {
				getCurrentProcessTask(false, message.getId().toString());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK skip both this switch and the superclass handling.
		if (resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case 100:
				try {
					// The member picker must return a list extra; otherwise a failure toast is
					// shown and no comment screen opens.
					if (data != null && data.hasExtra("list")) {
						Intent intent = new Intent(this,
								BpmAddCommentActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("list", data.getSerializableExtra("list"));
						b.putString("instanceId", msgOwn);
						intent.putExtras(b);
						startActivity(intent);
					} else {
						ToastUtil.showToast(
								this,
								0,
								getResources().getString(
										R.string.toast_hand_fail));
					}
				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
				break;
			}
		}
	}

	@Override
	protected String orderMsg() {
		return ORDER_BY_TIME;
	}
}
