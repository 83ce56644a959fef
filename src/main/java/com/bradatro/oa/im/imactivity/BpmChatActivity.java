/*
 * Runs the chat screen for one workflow (BPM) instance. The "msgOwn" intent extra is both the
 * instance id sent to BpmService and the peer id that messages are stored, filtered and addressed
 * under, with the BPM domain as component id. After the newest history is shown,
 * invokeCurrentProcessTask fetches the task state from the server. Later incoming workflow
 * messages replace that state by parsing numbered string attributes of the stored message. refView
 * then uses mCurrentProcessTask to show or hide the input bar, rebuild the bottom action grid and
 * redraw the header rows. Actions open other screens, and lifecycle methods register handlers and
 * start or stop the message adapter.
 */
package com.bradatro.oa.im.imactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.R;
import com.bradatro.oa.enums.ApprovalTaskType;
import com.bradatro.oa.enums.BpmState;
import com.bradatro.oa.im.filemanage.FileListActivity;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imconnectionservice.RecentChatService;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.eltetec.chat.bpmchat.BpmDefId;
import com.bradatro.oa.im.imenum.ChatTypeEnum;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.ItemInfo;
import com.bradatro.oa.im.improvider.MessageBlob;
import com.bradatro.oa.im.imservice.BpmService;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.imutil.ImUtils;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.ExpandChatWays;
import com.bradatro.oa.im.imwedgit.SyreniaPopWindow;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;
import com.bradatro.oa.im.imwedgit.MsgListview;
import com.bradatro.oa.im.imwedgit.viewhandlers.BpmChatFileReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.BpmChatImageReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.BpmChatMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.BpmChatReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.BpmChatTextReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.BpmChatVoiceReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.BpmSpecialChatMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.BpmSpecialChatReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentFileMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentImageMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentTextMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentVoiceMessageViewTemplate;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.bradatro.oa.model.BpmApproval;
import com.bradatro.oa.model.BpmDetial;
import com.bradatro.oa.model.CurrentProcessTask;
import com.bradatro.oa.ui.model.ModelDefSet;
import com.bradatro.oa.ui.model.parser.ModelDefParser;
import com.bradatro.oa.ui.view.EditViewType;
import com.bradatro.oa.ui.view.ViewDefSet;
import com.bradatro.oa.ui.view.activity.EditViewActivity;
import com.bradatro.oa.ui.view.impl.itemdefs.parser.ViewDefParser;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.MessageReceipt;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpmChatActivity extends BaseChatActivity {
	/**
	 * Request code passed when opening the approval, return, cancel and form-editor screens.
	 */
	public static final int ON_VIEW_REF = 3001;
	private MsgListview msgListview;
	private LinearLayout topDetialView;
	private ExpandChatWays gridView;
	/**
	 * Reset to null at the start of every getCurrentProcessTask. Until a new value arrives,
	 * myApproval and myCreateBpmTask return false and getTaskType returns null, so no workflow
	 * action passes its check.
	 */
	private CurrentProcessTask mCurrentProcessTask;
	/**
	 * Input bar; hidden in initTopView and made visible only by refView when the process state is
	 * Running.
	 */
	private RelativeLayout handRel;
	private EditText mEditTextInput;
	/**
	 * Process instance id from the intent; also the chat owner id compared against incoming
	 * messages and used as the target PeerId of outgoing ones.
	 */
	private String msgOwn;
	private ChatMessageAdapter messageAdapter;
	/**
	 * True between onPause and onResume; onReceiveMessageT leaves the unread count untouched and
	 * returns false while it is set.
	 */
	private boolean paused = false;
	/**
	 * 标记数据是否全部读取
	 */
	private boolean allFetched = false;
	private TextView mTextViewTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no owner id the activity finishes at once and none of the loading or handler
		// registration below happens.
		if(TextUtils.isEmpty(getIntent().getStringExtra("msgOwn"))){
			ToastUtil.showFailToast(this);
			finish();
		}else{
			msgOwn=getIntent().getStringExtra("msgOwn");
			setAdapter();
			// Loads at most the last 50 messages. For example, cont = 30 gives loadMessage(0, 30,
			// 30); cont = 120 gives loadMessage(70, 50, 50), offsets 70..119. onRefreshT later
			// pages through the lower offsets.
			int cont=MessageService.newMessageService(getApplicationContext()).getMessageCount(msgOwn,getBpmComponentId());
			if(cont<=50){
				loadMessage(0, cont, cont,false);
			}else{
				loadMessage(cont-50, 50, 50,false);
			}
			// Registers this activity for message events and file-transfer callbacks
			// (onReceiveMessageT, onCompleteT and the rest); onDestroy removes both registrations.
			ServiceUtils.addMessageEventHandler(getApplicationContext(), this);
			ServiceUtils.addFileTransferListener(getApplicationContext(), this);
			// Asks the server for the task state; the header and bottom actions are drawn only
			// when that reply arrives.
			getCurrentProcessTask(true,null);
		}
	}

	/**
	 * Clears the current task, then either fetches it asynchronously (refView runs in the success
	 * callback) or parses it synchronously from a stored message and redraws immediately.
	 */
	private void getCurrentProcessTask(boolean invoke,String msgId) {
		mCurrentProcessTask=null;
		if(invoke){
			invokeCurrentProcessTask();
		}else{
			getCurrentProcessTaskFromMsg(msgId);
			refView();
		}
	}
	/**
	 * 从消息内容解析任务内容
	 * @param msgId
	 */
	private void getCurrentProcessTaskFromMsg(String msgId){
		// An empty id or an unreadable blob leaves the task null, so the following refView hides
		// the input bar and shows the failure toast.
		if(!TextUtils.isEmpty(msgId)){
			Message message=null;
			try {
				message = MessageBlob.getMessageBlob(this, msgId).getMsgBlob() ;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(message!=null){
				// 流程信息保存在消息的扩展属性中
				mCurrentProcessTask=new CurrentProcessTask();
				// Attribute 203 holds the process name, 206 the starter's global id and 201 the
				// current handler; sendMessage writes 206 and 203 on outgoing messages too.
				mCurrentProcessTask.setProcessName(message.getStringAttribute(203));
				mCurrentProcessTask.setStartUserGlobalId(message.getStringAttribute(206));
				mCurrentProcessTask.setCurrentHandleUser(message.getStringAttribute(201));
				String value=message.getStringAttribute(207);
				if(!TextUtils.isEmpty(value)){
					// valueOf throws IllegalArgumentException for a name not in the enum. That
					// exception is not caught in this method, so it reaches the caller's try
					// block.
					mCurrentProcessTask.setBpmDefId(BpmDefId.valueOf(value));
				}
				value=message.getStringAttribute(204);
				if(!TextUtils.isEmpty(value)){
					mCurrentProcessTask.setBpmState(BpmState.valueOf(value));
				}
				value=message.getStringAttribute(202);
				if(!TextUtils.isEmpty(value)){
					// Attribute 202 holds the approval JSON string, parsed by getBpmApproval; it
					// supplies the task type, title, task id and form JSON.
					mCurrentProcessTask.setBpmApproval(getBpmApproval(value));
				}
				value=message.getStringAttribute(200);
				if(!TextUtils.isEmpty(value)){
					try {
						// A malformed detail array only drops the detail rows; the fields already
						// set on the task are kept.
						mCurrentProcessTask.setBpmDetialList(BpmDetial.getBpmDetials(new JSONArray(value)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * Sends the instance id and, when the reply's "success" flag is true, builds the task from its
	 * "messages" object. A false flag changes nothing, so the input bar keeps the hidden state set
	 * in initTopView.
	 */
	private void invokeCurrentProcessTask(){
		JSONObject params = new JSONObject();
		JsonHelper.setString(params, "instanceId", msgOwn);
		BpmService.getInstance(this).invokeCurrentProcessTask(params, new SuccessCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject ret) {
				try {
					// getBoolean throws JSONException when "success" is missing, and that case is
					// caught below like any parse error.
					if(ret.getBoolean("success")){
						mCurrentProcessTask=CurrentProcessTask.getCurrentProcessTask(ret.getJSONObject("messages"));
						refView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				handRel.setVisibility(View.GONE);
				hideBottomView();
				ToastUtil.showToast(BpmChatActivity.this, 1, "获取流程状态失败");
			}
		});
	}
	/**
	 * A Running state shows the input bar and builds the action grid; any other state hides both.
	 * The header is rebuilt in both cases. A missing task or state is reported with the same toast
	 * as a failed fetch.
	 */
	private void refView(){
		if(mCurrentProcessTask!=null&&mCurrentProcessTask.getBpmState()!=null){
			if(mCurrentProcessTask.getBpmState()!=BpmState.Running){
				handRel.setVisibility(View.GONE);
				hideBottomView();
			}else{
				handRel.setVisibility(View.VISIBLE);
				setBottomView();
			}
			setTopDetialView();
		}else{
			handRel.setVisibility(View.GONE);
			hideBottomView();
			ToastUtil.showToast(BpmChatActivity.this, 1, "获取流程状态失败");
		}

	}
	private void setAdapter(){
		// Runs first so the header row is added to the list before the adapter is attached.
		bindTaskInfo();
		// The adapter receives one sent and one BPM-received template for each content kind: text,
		// workflow, special workflow, image, file and voice.
		messageAdapter = new ChatMessageAdapter(this, msgListview,
				new MessageViewTemplate[]{
						new SentTextMessageViewTemplate() ,
						new BpmChatTextReceivedMessageViewTemplate (),
						new BpmChatMessageViewTemplate(),
						new BpmChatReceivedMessageViewTemplate(),
						new BpmSpecialChatMessageViewTemplate(),
						new BpmSpecialChatReceivedMessageViewTemplate(),
						new SentImageMessageViewTemplate(),
						new BpmChatImageReceivedMessageViewTemplate(),
						new SentFileMessageViewTemplate(),
						new BpmChatFileReceivedMessageViewTemplate(),
						new SentVoiceMessageViewTemplate(),
						new BpmChatVoiceReceivedMessageViewTemplate() });
		msgListview.setAdapter(messageAdapter);
		msgListview.setSelection(messageAdapter.getCount()-1);
	}
	private void bindTaskInfo(){
		// Inflated without a parent; topDetialView is nested inside it and is cleared and refilled
		// by setTopDetialView.
		LinearLayout l = (LinearLayout) getLayoutInflater().inflate(R.layout.bpm_chat_head, null);
		LinearLayout headLayout=(LinearLayout) l.findViewById(R.id.linear_head);
		topDetialView=(LinearLayout)getLayoutInflater().inflate(R.layout.bpm_chat_headview, null);
		headLayout.addView(topDetialView);
		msgListview.addHeaderView(l);
		// 底部的操作按钮
		gridView = (ExpandChatWays) findViewById(R.id.expand_chat_ways_main);
	}
	/**
	 * Builds the grid from the current task. If the user is the current handler of an Approval
	 * task, the grid shows approval (titled with the task title) and return. For a Handle task it
	 * shows handle and return, and for a Modify task it shows modify. The starter of a Modify task
	 * gets cancel, and a TravReimburse definition adds a trace entry for handler or starter.
	 * Participants, photo, camera and file always come last.
	 */
	private void setBottomView(){
		ArrayList<ItemInfo> mDate = new ArrayList<ItemInfo>();
		boolean myApproval=myApproval();
		ApprovalTaskType type=	getTaskType();
		if (myApproval&&ApprovalTaskType.Approval==type) {
			mDate.add(new ItemInfo(ChatTypeEnum.bpm_approval, R.drawable.bpm, getTaskTitle()));
			mDate.add(new ItemInfo(ChatTypeEnum.bpm_return, R.drawable.expand_chat_ways_bpm_return));
		}
		if (myApproval&&ApprovalTaskType.Handle==type) {
			mDate.add(new ItemInfo(ChatTypeEnum.bpm_handle, R.drawable.expand_chat_ways_bpm_handle, getTaskTitle()));
			mDate.add(new ItemInfo(ChatTypeEnum.bpm_return, R.drawable.expand_chat_ways_bpm_return));
		}
		if (myApproval&&ApprovalTaskType.Modify==type) {
			mDate.add(new ItemInfo(ChatTypeEnum.bpm_modify, R.drawable.expand_chat_ways_bpm_modify));
		}
		if (myCreateBpmTask()&&ApprovalTaskType.Modify==type) {
			mDate.add(new ItemInfo(ChatTypeEnum.bpm_cancel, R.drawable.expand_chat_ways_bpm_cancel));
		}
		BpmDefId defId=getBpmDefId();
		if ((myApproval||myCreateBpmTask())&&defId!=null&&defId==BpmDefId.TravReimburse) {
			mDate.add(new ItemInfo(ChatTypeEnum.TravReimburse, R.drawable.expand_chat_ways_send_location));
		}
		mDate.add(new ItemInfo(ChatTypeEnum.bpm_participants, R.drawable.rost_top_item_company));
		mDate.add(new ItemInfo(ChatTypeEnum.type_photo, R.drawable.expand_chat_ways_photo));
		mDate.add(new ItemInfo(ChatTypeEnum.type_camera, R.drawable.expand_chat_ways_camera));
		mDate.add(new ItemInfo(ChatTypeEnum.type_file, R.drawable.expand_chat_ways_file));


		// Each workflow case repeats its check at click time against the current
		// mCurrentProcessTask. The task may have been replaced or cleared since this grid was
		// built.
		ExpandChatWays.ItemClickL itemClickL=new ExpandChatWays.ItemClickL() {
			@Override
			public void onItemClickL(ChatTypeEnum chatTypeEnum) {
				if(chatTypeEnum!=null){
					// Exceptions from any action, including those declared by cancelTask and
					// returnTask, are printed and swallowed, so a failed click does nothing
					// visible.
					try{
						switch (chatTypeEnum) {
							case type_file:
								Intent it = new Intent(BpmChatActivity.this, FileListActivity.class);
								startActivityForResult(it, OPEN_FILE);
								break;
							case type_photo:
								if (FileUtils.isStorageCardRd(BpmChatActivity.this)){
									Intent intent = new Intent(BpmChatActivity.this,PhotoSelectActivity.class);
									// The photo picker is limited to 6 images per selection.
									intent.putExtra("maxCount",6);
									startActivityForResult(intent,GET_IMG);
								}
								break;
							case type_camera:
								if (FileUtils.isStorageCardRd(BpmChatActivity.this)){
									startSystemCameraActivity();
								}
								break;
							case bpm_approval:
								// The chat panel is hidden even when the check below fails.
								hidChatView();
								if (myApproval()&&ApprovalTaskType.Approval==getTaskType()) {
									approvalTask();
								}
								break;
							case bpm_handle:
								hidChatView();
								if (myApproval()&&ApprovalTaskType.Handle==getTaskType()) {
									// getBpmApproval is non-null here because getTaskType returned
									// a type, which requires an approval.
									handleTask(EditViewType.bpmHandle,
											mCurrentProcessTask.getBpmApproval().getApprovalJsonInfo());
								}
								break;
							case bpm_return:
								hidChatView();
								if (myApproval() &&(ApprovalTaskType.Approval==getTaskType()||ApprovalTaskType.Handle==getTaskType())) {
									returnTask();
								}
								break;
							case bpm_modify:
								hidChatView();
								if (myApproval()&&ApprovalTaskType.Modify==getTaskType()) {
									handleTask(EditViewType.bpmModify,
											mCurrentProcessTask.getBpmApproval().getApprovalJsonInfo());
								}
								break;
							case bpm_participants:
								participants();
								break;
							case TravReimburse:
								BpmDefId defId=getBpmDefId();
								if ((myApproval()||myCreateBpmTask())
										&&defId!=null&&defId==BpmDefId.TravReimburse) {
									getTravReimburseTraceSessions();
								}
								break;
							case bpm_cancel:
								if (myCreateBpmTask()&&ApprovalTaskType.Modify==getTaskType()) {
									cancelTask();
								}
								break;
							default:
								break;

						}

					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		};
		gridView.setClick(this, itemClickL, mDate);

	}

	/**
	 * 差旅报销跟踪列表
	 */
	private void getTravReimburseTraceSessions(){
		// Opens the travel reimbursement trace list for this instance, passing the process name as
		// title and the starter's global id.
		Intent intent=new Intent(this,TravReimburseTraceFragmentActivity.class);
		intent.putExtra("instanceId", msgOwn);
		intent.putExtra("title",  mCurrentProcessTask.getProcessName());
		intent.putExtra("bpmCreateId", mCurrentProcessTask.getStartUserGlobalId());
		startActivity(intent);
	}

	/**
	 * 参与人
	 */
	private void participants(){
		// Fetches the instance's participants and passes the global ids of those entries that have
		// one as "currentIds" to the member picker. Request code 100 routes the picker's result to
		// onActivityResultT. A failed call does nothing.
		JSONObject params = new JSONObject();
		JsonHelper.setString(params, "instanceId",msgOwn);
		BpmService.getInstance(this).invokeBpmParticipants(params,new SuccessCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject ret) {
				try {
					if (ret.getBoolean("success")) {
						JSONArray arr =ret.getJSONArray("messages");
						ArrayList<String> list=new ArrayList<String>();
						for(int i=0;i<arr.length();i++){
							JSONObject job=arr.getJSONObject(i);
							if (job.has("globalId")) {
								list.add(job.getString("globalId"));
							}
						}
						Intent intent=new Intent(BpmChatActivity.this,ImAddMemberActivity.class);
						intent.putStringArrayListExtra("currentIds", list);
						startActivityForResult(intent,100);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {

			}
		});
	}

	/**
	 * 作废任务
	 * @throws Exception
	 */
	private void cancelTask() throws Exception{
		// Opens the cancel screen for this instance, titled with the process name in brackets.
		Intent intent=new Intent(this,BpmCancelActivity.class);
		intent.putExtra("instanceId", msgOwn);
		intent.putExtra("title", "作废[" + mCurrentProcessTask.getProcessName()+"]");
		startActivityForResult(intent,ON_VIEW_REF);
	}
	/**
	 * 退回任务
	 * @throws Exception
	 */
	private void returnTask() throws Exception{
		// The caller has already checked the task type, so the approval is non-null and supplies
		// the task id for the return screen.
		BpmApproval bpmApproval=	mCurrentProcessTask.getBpmApproval();
		Intent intent=new Intent(this,BpmReturnActivity.class);
		intent.putExtra("taskId", bpmApproval.getTaskId());
		intent.putExtra("title", "退回[" + mCurrentProcessTask.getProcessName()+"]");
		startActivityForResult(intent,ON_VIEW_REF);
	}

	/**
	 * 审批
	 */
	private void approvalTask() {
		// Passes the whole approval object under the same key that handleTask uses for its
		// approval extra.
		Intent intent=new Intent(this,BpmApprovalActivity.class);
		Bundle b=new Bundle();
		b.putSerializable("values_update_task_detial", mCurrentProcessTask.getBpmApproval());
		intent.putExtras(b);
		startActivityForResult(intent,ON_VIEW_REF);
	}
	/**
	 * 处理
	 */
	private void handleTask(EditViewType editViewType ,String jsonStr) {
		// Used for handle and modify (with the approval's form JSON) and for the detail view (with
		// the display-view reply). Nothing happens unless the JSON has all three of viewDef,
		// modelDef and model. The model definitions are parsed first because the view parser
		// resolves fields against them. The same string is also parsed as an approval for the
		// extras. Any failure is shown as a toast.
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if(jsonObject.has("viewDef")&&jsonObject.has("modelDef")&&jsonObject.has("model")){
					ModelDefSet modelDefSet = new ModelDefSet();
					ModelDefParser.parse(jsonObject.getString("modelDef"), modelDefSet);
					ViewDefSet viewDefSet = new ViewDefSet();
					ViewDefParser.parse(jsonObject.getString("viewDef"), viewDefSet, modelDefSet);
					Intent intent = new Intent(this, EditViewActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("modelDef",
							(Serializable) modelDefSet.getMainModelDef());
					b.putSerializable("viewDef",
							(Serializable) viewDefSet.getMainViewDef());
					b.putString("view_edit_type", editViewType.name());
					b.putString("valuesMap_update", jsonObject.getString("model"));
					b.putSerializable("values_update_task_detial", getBpmApproval(jsonStr));
					b.putString("view_edit_title", mCurrentProcessTask.getProcessName());
					intent.putExtras(b);
					startActivityForResult(intent, ON_VIEW_REF);
				}
			} catch (Exception e) {
				ToastUtil.showToast(this,e);
			}

		}
	}

	/**
	 * 获取流程定义Id
	 * @return
	 */
	private BpmDefId getBpmDefId(){
		// Returns null when no task is loaded, so callers compare against a constant without extra
		// null checks.
		return mCurrentProcessTask==null?null:mCurrentProcessTask.getBpmDefId();
	}
	/**
	 * 是否是我创建的流程实例
	 * @return
	 */
	private  boolean  myCreateBpmTask(){
		// True only when a task is loaded, it has a starter id, and that id equals this user's IM
		// number.
		return mCurrentProcessTask!=null&&mCurrentProcessTask.getStartUserGlobalId()!=null&&
				mCurrentProcessTask.getStartUserGlobalId().equals(RosterService.newInstance(this).getMyImNumber());
	}
	/**
	 * 是否是我处理或者审批
	 * @return
	 */
	private  boolean  myApproval(){
		// True only when the current handler id equals this user's IM number. Every handler-side
		// action in the grid and click listener depends on it.
		return mCurrentProcessTask!=null&&mCurrentProcessTask.getCurrentHandleUser()!=null&&
				mCurrentProcessTask.getCurrentHandleUser().equals(RosterService.newInstance(this).getMyImNumber());
	}
	/**
	 * 获取当前任务处理类型
	 * @return
	 */
	private ApprovalTaskType getTaskType(){
		// Null when no task or no approval is loaded; comparing a constant with it then yields
		// false.
		return mCurrentProcessTask!=null&&mCurrentProcessTask.getBpmApproval()!=null?
				mCurrentProcessTask.getBpmApproval().getTaskType():null;
	}
	/**
	 * 获取任务标题
	 * @return
	 */
	private String getTaskTitle(){
		return  mCurrentProcessTask!=null&&mCurrentProcessTask.getBpmApproval()!=null?
				mCurrentProcessTask.getBpmApproval().getTaskTitle():null;
	}

	/**
	 * 加载消息数据
	 *
	 * @param addTopLocation
	 */
	private void loadMessage(int start, int limit, int selection,
							 boolean addTopLocation) {
		List<ImMessage> tempList = MessageService.newMessageService(this).getMessages(msgOwn, getBpmComponentId(), start,
				limit);
		int loc = msgListview.getFirstVisiblePosition();
		if (tempList != null) {
			if (addTopLocation)
				messageAdapter.insertMessages(0, tempList);
			else
				messageAdapter.appendMessages(tempList);
		}
		if (addTopLocation) {
			msgListview.setSelection(tempList.size() + loc + 1);
		} else {
			msgListview.setSelection(selection);
		}
	}

	/**
	 * The BPM domain serves as component id for message counts and queries, incoming-message
	 * filtering and outgoing PeerIds.
	 */
	private String getBpmComponentId() {
		return  BpmService.getInstance(this).getBpmDomain();
	}

	/**
	 * Clears the header and sets the title bar to the process name. It then adds one row per
	 * non-null detail item, followed by a separator, a current-handler row (with the roster name)
	 * and a state row. An exception stops the rebuild, leaving only the rows added so far.
	 */
	private void setTopDetialView(){
		try{
			if(topDetialView!=null){
				topDetialView.removeAllViews();
			}
			if (mCurrentProcessTask!=null) {
				String title=mCurrentProcessTask.getProcessName();
				mTextViewTitle.setText(TextUtils.isEmpty(title) ? "" : title);
				if(mCurrentProcessTask.getBpmDetialList()!=null) {
					for (BpmDetial detial : mCurrentProcessTask.getBpmDetialList()) {
						if (detial != null) {
							View view = getLayoutInflater().inflate(R.layout.bpm_chat_item_headview, null);
							((TextView) view.findViewById(R.id.label)).setText(detial.getLabel() + ":");
							((TextView) view.findViewById(R.id.value)).setText(detial.getValue());
							int iconInt = R.drawable.bpm_topview_other;
							// Items without a type keep the generic icon; typed items resolve
							// their icon by drawable name in toImageId.
							if (detial.getType() != null) {
								iconInt = toImageId(detial.getType().getDrawableName());
							}
							((ImageView) view.findViewById(R.id.icon)).setBackgroundResource(iconInt);
							topDetialView.addView(view);
						}
					}
					View lineView = new View(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Fixed height of 2 pixels (not density-scaled) for the separator below the
					// detail rows.
					params.height = 2;
					lineView.setLayoutParams(params);
					lineView.setBackgroundResource(R.drawable.nr_line);
					topDetialView.addView(lineView);
				}
				if(!TextUtils.isEmpty(mCurrentProcessTask.getCurrentHandleUser())){
					View view = getLayoutInflater().inflate(R.layout.bpm_chat_item_headview, null);
					((TextView) view.findViewById(R.id.label)).setText("当前处理人:");
					((TextView) view.findViewById(R.id.value)).setText
							(RosterService.newInstance(this).getImUnifyContact(mCurrentProcessTask.getCurrentHandleUser()).getName());
					((ImageView) view.findViewById(R.id.icon)).setBackgroundResource(R.drawable.bpm_current_handler);
					topDetialView.addView(view);
				}
				if(mCurrentProcessTask.getBpmState()!=null){
					View view = getLayoutInflater().inflate(R.layout.bpm_chat_item_headview, null);
					((TextView) view.findViewById(R.id.label)).setText("流程状态:");
					((TextView) view.findViewById(R.id.value)).setText
							(ImUtils.getEnumFieldValue(mCurrentProcessTask.getBpmState()));
					((ImageView) view.findViewById(R.id.icon)).setBackgroundResource(R.drawable.bpm_state);
					topDetialView.addView(view);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Looks up a static field of R.drawable by name through reflection; the class argument to
	 * getInt is ignored for static fields. A name with no matching field falls back to
	 * bpm_topview_other.
	 */
	private int toImageId(String iconName) {
		int iconInt=R.drawable.bpm_topview_other;
		try {
			Field field = R.drawable.class.getDeclaredField(iconName);
			iconInt=field.getInt(R.drawable.class);
		} catch (IllegalAccessException | NoSuchFieldException f) {
		}
		return iconInt;

	}

	@Override
	protected void initTopView(BaseChatActivity baseChatActivity) {
		msgListview=(MsgListview) baseChatActivity.findViewById(R.id.activity_chat_msg_listView);
		msgListview.setRequestListViewData(this);
		handRel=(RelativeLayout)baseChatActivity.findViewById(R.id.activity_chat_inputBar);
		handRel.setVisibility(View.GONE);
		gridView = (ExpandChatWays) findViewById(R.id.expand_chat_ways_main);
		mEditTextInput =(EditText)baseChatActivity.findViewById(R.id.activity_chat_msg_et);
		mTextViewTitle=(TextView) findViewById(R.id.chat_titlebar_TitleName);
		mTextViewTitle.setVisibility(View.VISIBLE);
		final ImageView imgMenu = (ImageView) findViewById(R.id.chat_titlebar_menu);
		imgMenu.setVisibility(View.VISIBLE);
		imgMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCurrentProcessTask!=null){
					List<SyreniaPopWindow.PopItem> list=new ArrayList<SyreniaPopWindow.PopItem>();
					list.add(new SyreniaPopWindow.PopItem(getResources().getString(R.string.bpm_users),new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(BpmChatActivity.this,BpmParticipantsActivity.class);
							intent.putExtra("instanceId", msgOwn);
							intent.putExtra("title",mCurrentProcessTask.getProcessName());
							startActivity(intent);
						}
					}));
					list.add(new SyreniaPopWindow.PopItem(getResources().getString(R.string.bpm_detial),new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 流程详细
							getDisplayView();
						}
					}));


					SyreniaPopWindow popWindow=new SyreniaPopWindow(BpmChatActivity.this,list.toArray(new SyreniaPopWindow.PopItem[list.size()]));
					popWindow.show(imgMenu);
				}
			}
		});
	}
	/**
	 * 获取单据明细
	 */
	private void getDisplayView() {
		JSONObject params = new JSONObject();
		JsonHelper.setString(params, "instanceId", msgOwn);
		BpmService.getInstance(this).invokeDisplayView(params, new SuccessCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject ret) {
				try {
					if(ret.getBoolean("success")){
						handleTask(EditViewType.bpmShow,ret.getString("messages"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				ToastUtil.showFailToast(BpmChatActivity.this);
			}
		});
	}
	/**
	 * @param ret Json格式字符串
	 * @return 任务转换
	 */
	private BpmApproval getBpmApproval(String ret){
		// Returns null for an empty string instead of parsing it.
		return  TextUtils.isEmpty(ret)?null:BpmApproval.getBpmApproval(ret);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The adapter is stopped here and again in onStop; onStart calls init to restart it.
		messageAdapter.stop();
		paused = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("syrenia_log", "BpmChatActivity onStart()");
		try {

			messageAdapter.init();
			// Opening the chat broadcasts the unread state and resets this chat's unread count to
			// 0.
			RecentChatFragment.sendRecentUnReadCast(this, msgOwn, getBpmComponentId());
			RecentChatService recentChatService = RecentChatService.newRecentChatService(this);
			recentChatService.setRecentChatUnreadCount(msgOwn, getBpmComponentId(), 0, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("syrenia_log", "BpmChatActivity onStop()");
		try {
			messageAdapter.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the handlers added in onCreate, so no message or transfer callback reaches
		// this activity after it is destroyed.
		ServiceUtils.removeMessageEventHandler(getApplicationContext(), this);
		ServiceUtils.removeFileTransferListener(getApplicationContext(), this);
		try {
			messageAdapter.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送消息
	 *
	 * @param msg
	 */
	protected void sendMessage(Message msg) {
		// Stamps the starter id and process name on the message and stores it with status Sending.
		// It appends the message to the list and scrolls to the end. The message id is later
		// matched by onServerReceiptMessageT or onDeliverFailedMessageT to update the status.
		try {
			if(mCurrentProcessTask!=null){
				msg.setStringAttribute(206, mCurrentProcessTask.getStartUserGlobalId());
				msg.setStringAttribute(203, mCurrentProcessTask.getProcessName());
			}

			ImMessage item = new ImMessage();
			item.setMsgId(msg.getId().toString());
			item.setMsgComponentId(msg.getTo().getComponentId());
			item.setMsgType(msg.getMessageType());
			item.setMsgBusinessType(msg.getBusinessType());
			item.setMsgBody(msg.getMessageBody());
			item.setMsgFrom(msg.getFrom().getId());
			item.setMsgTo(msg.getTo().getId());
			item.setMsgSenderId(msg.getStringAttribute(1));
			// The owner is the target id, which equals msgOwn, so a later count or query for this
			// chat includes the message.
			item.setMsgOwn(msg.getTo().getId());
			item.setMsgReceive(false);

			item.setMsgSendStatus(MessageSendStatusEnum.Sending.toString());
			item.setMsgTime(new Date());
			MessageService messageService = MessageService.newMessageService(getApplicationContext());
			messageService.saveMessage(item,msg);
			messageAdapter.appendMessage(item);
			msgListview.setSelection(messageAdapter.getCount() - 1);
			// Business type 31 is saved and displayed but not transmitted from here, and the input
			// text is left as is.
			if (msg.getBusinessType() != 31){
				mEditTextInput.setText("");
				ServiceUtils.sendMessage(this, msg.getTo(), msg);
			 }
		} catch (Exception e) {
			Log.d("syrenia_log", "@@@" + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	protected void onErrorT(FileTransferInfo info) {
		// File-transfer callbacks locate the message by transfer session id rather than message
		// id.
		messageAdapter.refreshFileTransferMessageStatus(info.getSessionId(), MessageSendStatusEnum.SendFail);
	}

	@Override
	protected void onDataT(FileTransferInfo info, long fileSize, long sent) {

	}

	@Override
	protected void onCancelT(FileTransferInfo info) {
		messageAdapter.refreshFileTransferMessageStatus(info.getSessionId(), MessageSendStatusEnum.cancel);
	}

	@Override
	protected void onCompleteT(FileTransferInfo info) {
		messageAdapter.refreshFileTransferMessageStatus(info.getSessionId(), MessageSendStatusEnum.SendSuccess_c2s);
	}

	@Override
	protected void onDeliverFailedMessageT(Message message) {
		messageAdapter.refreshMessageStatus(message.getId().toString(), MessageSendStatusEnum.SendFail);
	}

	@Override
	protected void onServerReceiptMessageT(Message message) {
		messageAdapter.refreshMessageStatus(message.getId().toString(), MessageSendStatusEnum.SendSuccess_c2s);
	}

	@Override
	protected void onRefreshT() {
		MessageService messageService = MessageService.newMessageService(getApplicationContext());
		int count = messageService.getMessageCount(msgOwn,getBpmComponentId());
		if (!allFetched && count != 0) {
			int temp = count - messageAdapter.getCount();
			if (temp <= 0){
				if(count>10){
					ToastUtil.showToast(BpmChatActivity.this,0,"没有更多消息");
				}
				allFetched = true;
			}else if (temp >= 10) {
				loadMessage(count - messageAdapter.getCount() - 10, 10, 10,true);
			} else {
				loadMessage(0, temp, temp,true);
			}
		}
	}

	@Override
	protected void onClientReceiptMessageT(MessageReceipt message) {

	}

	@Override
	protected boolean onReceiveMessageT(Object ms) {
		boolean returnCheck = true ;
		if (ms != null && ms instanceof ImMessage) {
			try {
				ImMessage imMessage=(ImMessage)ms;
				if(imMessage.getMsgOwn().equals(msgOwn)&&imMessage.getMsgComponentId().equals(getBpmComponentId())&&imMessage.getMsgType()==1){
					messageAdapter.appendMessage((ImMessage)ms);
					// 流程类消息携带最新的任务状态
					if (imMessage.getMsgBusinessType() != 0&&imMessage.getMsgBusinessType() != 31) {
						getCurrentProcessTask(false,imMessage.getMsgId());
					}

					msgListview.setSelection(messageAdapter.getCount() - 1);
					if (!paused) {
						RecentChatService recentChatService = RecentChatService.newRecentChatService(getApplicationContext());
						recentChatService.setRecentChatUnreadCount(msgOwn,
								getBpmComponentId(),0, true);
					} else {
						returnCheck = false;
					}
				}else{
					returnCheck = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				returnCheck = false;
			}
		}else{
			returnCheck = false;
		}

		return returnCheck;
	}
	/**
	 * 发送文件（相册、相机、空间）
	 *
	 * @param sendFile
	 * @param body
	 * @param mineType
	 */
	@Override
	protected void sendFile(File sendFile, String body, String mineType) {
		try {
			if (sendFile == null || (!sendFile.exists()) || sendFile.length() == 0) {
				Log.d("ChatDebug", "&&&&&&&&语音文件不存在，取消发送语音消息");
				return;
			}
			Message msg = ChatActivity.sendFile(this, new PeerId(msgOwn,
					getBpmComponentId()), 1, sendFile, body, mineType);
			sendMessage(msg);
		} catch (Exception e) {
			LogUtil.print(e);
		}
	}

	@Override
	protected void clickSendBtn(String txtBody) {
		try {
			if(!TextUtils.isEmpty(txtBody)){
				Message msg = new Message();
				msg.setMessageBody(txtBody);
				msg.setMessageType(1);
				msg.setBusinessType(0);
				msg.setTo(new PeerId(msgOwn,getBpmComponentId()));
				String user=RosterService.newInstance(BpmChatActivity.this).getMyImNumber();
				msg.setFrom(new PeerId(user));
				msg.setArrivedTime(System.currentTimeMillis());
				msg.setStringAttribute(1,user);
				sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onActivityResultT(int requestCode, int resultCode,
									 Intent data) {
		switch (requestCode) {
			// The result of the participant picker started by participants(). The selected "list"
			// and the instance id are forwarded to BpmAddCommentActivity. The result code is not
			// checked, so any return without a "list" extra shows the failure toast.
			case 100: //添加参与人
				try {
					if(data!=null&&data.hasExtra("list")){
						Intent intent=new Intent(this,BpmAddCommentActivity.class);
						Bundle b=new Bundle();
						b.putSerializable("list", data.getSerializableExtra("list"));
						b.putString("instanceId", msgOwn);
						intent.putExtras(b);
						startActivity(intent);
					}else{
						ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
					}
				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
				break;
		}
	}



}
