/*
 * Runs a task's group chat screen. It loads the task's details and saved messages on creation,
 * shows the details as a header above the message list, and lets the user send text, images,
 * files, locations and scanned text to the task's peer address. Task details come first from the
 * local TaskService cache or the launching intent; a background thread then fetches them from the
 * task manager and redraws the header, the action grid and the input bar on the UI thread. Task
 * actions (invite, request close, close) call the task manager off the UI thread and then save a
 * notice message locally, while plain text and location messages are saved and then dispatched
 * through ServiceUtils. Incoming messages, file transfer events, receipts and reconnects arrive
 * through base class callbacks and through listeners registered in onCreate and removed in
 * onDestroy, and they update the shared adapter and the task state.
 */
package com.bradatro.oa.im.imactivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.ChatTaskLocationActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.im.filemanage.FileListActivity;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imconnectionservice.RecentChatService;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imconnectionservice.TaskService;
import com.bradatro.oa.im.imconnectionservice.connectnotification.ConnectTransferHandler;
import com.bradatro.oa.im.imconnectionservice.connectnotification.ConnectType;
import com.bradatro.oa.im.imenum.ChatTypeEnum;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.eltetec.services.location.locationcluster.MapUtils;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.ImUnifyColleague;
import com.bradatro.oa.im.improvider.ItemInfo;
import com.bradatro.oa.im.imtask.TaskChat;
import com.bradatro.oa.im.imtask.TaskInfo;
import com.bradatro.oa.im.imtask.TaskManager;
import com.bradatro.oa.im.imtask.TaskUserInfo;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.ExpandChatWays;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;
import com.bradatro.oa.im.imwedgit.MsgListview;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentFileMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentImageMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentLinkMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentLocationMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentTextMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentVoiceMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.TaskChatFileReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.TaskChatFirstMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.TaskChatImageReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.TaskChatLinkReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.TaskChatLocationReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.TaskChatNotificationMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.TaskChatReceivedCloseMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.TaskChatReceivedQueryCloseMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.TaskChatReptMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.TaskChatSentCloseMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.TaskChatSentQueryCloseMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.TaskChatTextReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.TaskChatVoiceReceivedMessageViewTemplate;
import com.bradatro.oa.im.photomanage.BimpUtile;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.bradatro.oa.provider.ImSign;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.PxUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.oa.widget.EditInputDialog;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.MessageReceipt;
import com.syrenia.im.protocol.packet.PeerId;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one mutable taskInfo that the UI thread and the refresh callback both replace or modify.
 * clickSendBtn and the action grid check its state against "Processing" before acting.
 * saveMessageSent is where every outgoing message built here is stored and shown.
 */
public class ChatTaskActivity extends BaseChatActivity implements ConnectTransferHandler {

    private MsgListview mChatTaskListView;
    private ExpandChatWays gridView;
    private EditText mEditTextInput;
    private ChatMessageAdapter messageAdapter;
    private RelativeLayout handRel;
    private View taskInfoView;

    private TaskInfo taskInfo;

    private TextView mTextViewTitle;
    private TextView mTextViewMark;

    /**
     * Read by onReceiveMessageT: while paused, incoming messages are still shown, but the unread
     * count is not reset and false is returned.
     */
    private boolean paused = false;//当前的activity是否已暂停
    /**
     * Set once onRefreshT finds the adapter already holds every stored message; after that,
     * refreshing does nothing for the rest of this activity's life.
     */
    private boolean allFetched=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("syrenia_log", "ChatTaskActivity onCreate");

        // msgOwn carries the task id; an empty or missing value closes the screen before taskInfo,
        // views or listeners are set up.
        if(TextUtils.isEmpty(getIntent().getStringExtra("msgOwn"))){
            Toast.makeText(this,"操作失败",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        String taskId=getIntent().getStringExtra("msgOwn");
        String taskSubject=getIntent().getStringExtra("taskSubject");
        //获取任务信息
        taskInfo= TaskService.newTaskService(getApplicationContext()).getTaskInfo(Long.parseLong(taskId));
        // A task not yet cached locally gets a placeholder holding only the id and the subject
        // from the intent, until refreshTaskInfo replaces it with the server copy.
        if(taskInfo==null){
            taskInfo=new TaskInfo();
            taskInfo.setTaskId(Long.parseLong(taskId));
            taskInfo.setSubject(taskSubject);
        }
        //刷新任务信息
        refreshTaskInfo();
        // initView needs mChatTaskListView and mTextViewTitle already found, as initTopView does,
        // because bindTaskInfo adds the header to the list and the adapter is bound to it.
        initView();

        //加载消息
        int messageCount=MessageService.newMessageService(getApplicationContext()).getMessageCount(taskInfo.getTaskId().toString(),getTaskComponentId());
        // Loads at most the newest 50 messages. With 120 stored it reads 50 from offset 70; with
        // 30 stored it reads all 30 from offset 0. The third argument is the list position
        // selected afterwards.
        if(messageCount<=50){
            loadMessage(0,messageCount, messageCount, false);
        }
        else{
            loadMessage(messageCount-50, 50, 50, false);
        }

        //注册消息监听
        ServiceUtils.addMessageEventHandler(getApplicationContext(), this);
        //注册文件传输监听
        ServiceUtils.addFileTransferListener(getApplicationContext(), this);
        // Through the connect listener, success() fetches task info again after a reconnect; all
        // three registrations are undone in onDestroy.
        ServiceUtils.addConnectListener(getApplicationContext(), this);
    }

    /**
     * The task domain is the component id of every task peer address and every message query here,
     * so stored messages are keyed by task id plus this domain.
     */
    private String getTaskComponentId(){
        return TaskManager.getTaskDomain(getApplicationContext());
    }


    /**
     * 刷新任务信息
     */
    private void refreshTaskInfo(){
        // The fetch runs off the UI thread. The posted runnable cannot run until onCreate returns,
        // so initView has already set taskInfoView and the grid it updates. Any failure is only
        // printed, and the cached or placeholder info stays.
        Thread t=new Thread() {
            @Override
            public void run() {
                try {
                    TaskManager taskManager=ServiceUtils.createTaskManager(ChatTaskActivity.this);
                    final TaskChat chat=taskManager.getTaskChat(taskInfo.getTaskId());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Replaces the shared taskInfo with the server copy and caches it,
                                // then redraws the header and rebuilds the grid, which also shows
                                // or hides the input bar for the new state. If chat is null, the
                                // exception is caught here before taskInfo changes.
                                taskInfo=chat.getTaskInfo();
                                TaskService.newTaskService(getApplicationContext()).saveTaskInfo(taskInfo);
                                refreshTaskInfoView(taskInfoView);
                                bindChatWays();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    //扩展的相关功能
    public void bindChatWays() throws Exception {
        try {
            // Items are added in display order: close-related items first, then photo, camera,
            // file, location, invite and scan.
            ArrayList<ItemInfo> mDate =new ArrayList<ItemInfo>();
            OaApplication app = (OaApplication) getApplication();
            String user = app.getCompanyAccountMgr().getCompanyUserId();
            // The task's sender gets only the close item. Any other user gets the request-close
            // item when they are the principal, so a user who is neither sees no close option.
            if(taskInfo.getSender().equals(user)&&taskInfo.getSender().equals(user)){
                mDate.add(new ItemInfo(ChatTypeEnum.type_task_close,R.drawable.chat_close));
            }else {
                if (taskInfo.getPrincipal().equals(user))
                    mDate.add(new ItemInfo(ChatTypeEnum.type_task_queraclose,R.drawable.chat_querclose));

                if (taskInfo.getSender().equals(user))
                    mDate.add(new ItemInfo(ChatTypeEnum.type_task_close,R.drawable.chat_close));
                
            }

            mDate.add(new ItemInfo(ChatTypeEnum.type_photo, R.drawable.expand_chat_ways_photo));
            mDate.add(new ItemInfo(ChatTypeEnum.type_camera, R.drawable.expand_chat_ways_camera));
            mDate.add(new ItemInfo(ChatTypeEnum.type_file, R.drawable.expand_chat_ways_file));
            mDate.add(new ItemInfo(ChatTypeEnum.type_send_location, R.drawable.expand_chat_ways_send_location));
            mDate.add( new ItemInfo(ChatTypeEnum.type_task_invite,R.drawable.rost_top_item_company));
            mDate.add(new ItemInfo(ChatTypeEnum.type_task_code,R.drawable.expand_chat_ways_scan));

            gridView.setClick(this, itemClickL, mDate);


            // Any state other than "Processing" hides the input bar and bottom view. Only this
            // method shows the bar again, since initTopView starts it hidden.
            if (!taskInfo.getState().equals("Processing")) {
                handRel.setVisibility(View.GONE);
                hideBottomView();
            } else {
                handRel.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Guards run in order: no connection, then a task not in "Processing", then a null item. Each
     * one returns before any screen is opened.
     */
    ExpandChatWays.ItemClickL itemClickL=new ExpandChatWays.ItemClickL() {

        @Override
        public void onItemClickL(ChatTypeEnum chatTypeEnum) {
            if(!ServiceUtils.isConnected(ChatTaskActivity.this)){
                Toast.makeText(ChatTaskActivity.this,"断开连接",Toast.LENGTH_LONG).show();
                return;
            }

            if(!taskInfo.getState().equals("Processing")){
                Toast.makeText(ChatTaskActivity.this,"任务已关闭",Toast.LENGTH_SHORT).show();
                return;
            }

            if (chatTypeEnum == null) {
                return;
            }

            switch (chatTypeEnum) {
                case type_send_location: {
                    //发送位置
                    Intent intentLoc = new Intent(ChatTaskActivity.this, ChatTaskLocationActivity.class);
                    // The request codes here must match the ones in onActivityResultT: GET_LOC for
                    // location, 12 for scan, 100 for invite. OPEN_FILE and GET_IMG are not handled in this
                    // class.
                    startActivityForResult(intentLoc, GET_LOC);
                }
                break;
                case type_camera: {
                    if (FileUtils.isStorageCardRd(ChatTaskActivity.this)) {
                        startSystemCameraActivity();
                    }
                }
                break;
                case type_file: {
                    Intent intentFile = new Intent(ChatTaskActivity.this, FileListActivity.class);
                    startActivityForResult(intentFile, OPEN_FILE);
                }
                break;
                case type_photo: {
                    if (FileUtils.isStorageCardRd(ChatTaskActivity.this)) {
                        Intent intentPhoto = new Intent(ChatTaskActivity.this, PhotoSelectActivity.class);
                        // The photo picker allows up to 6 images per pick.
                        intentPhoto.putExtra("maxCount", 6);
                        startActivityForResult(intentPhoto, GET_IMG);
                    }
                }
                break;
                case type_task_code: {
                    //扫一扫
                    Intent intentCode=new Intent(ChatTaskActivity.this, CaptureActivity.class);
                    startActivityForResult(intentCode, 12);
                }
                break;
                case type_task_invite:
                    //添加人员
                    addMember();
                    break;
                case type_task_close:
                    // Closing goes through a confirm dialog, while a close request (type 2) starts
                    // at once without one.
                    closeTask();
                    break;
                case type_task_queraclose:
                    handlerTask(2,null);//申请关闭
                    break;

            }
        }
    };

    /**
     * 绑定任务信息
     */
    private void bindTaskInfo(){
        // The header is inflated once and kept in taskInfoView, so refreshTaskInfo can later
        // redraw the same view.
        View view=getLayoutInflater().inflate(R.layout.task_chat_headview,null);

        refreshTaskInfoView(view);

        mChatTaskListView.addHeaderView(view);
        taskInfoView=view;
    }

    /**
     * Fills the title bar and header from taskInfo. A null principal name, planned finish date or
     * send time leaves only the label, and empty content hides the content row.
     */
    private void refreshTaskInfoView(View view){
        //标题
        mTextViewTitle.setText(taskInfo.getSubject());
        //发起人
        ((TextView)view.findViewById(R.id.task_chat_headview_sender)).setText(new StringBuffer().append("发起人：").append(taskInfo.getSenderName()).toString());
        //负责人
        String principalName;
        if(taskInfo.getPrincipalName()==null){
            principalName="";
        }else{
            principalName=taskInfo.getPrincipalName();
        }
       ((TextView)view.findViewById(R.id.task_chat_headview_princpale)).setText(new StringBuffer().append("负责人：").append(principalName).toString());
        if(taskInfo.getPlannedFinishDate()!=null){
            ((TextView)view.findViewById(R.id.task_chat_headview_finishtime)).setText(new StringBuffer().append("要求完成时间：").
                    append(DateUtil.getFinishTime(taskInfo.getPlannedFinishDate().getTime(), "yyyy-MM-dd")).toString());
        }else {
            ((TextView)view.findViewById(R.id.task_chat_headview_finishtime)).setText(new StringBuffer().append("要求完成时间：").toString());
        }
        if(taskInfo.getSendTime()!=null ){
            ((TextView)view.findViewById(R.id.task_chat_headview_sendtime)).setText(new StringBuffer().append("发送时间：").
                    append(DateUtil.getFinishTime(taskInfo.getSendTime().getTime(), "yyyy-MM-dd")).toString());
        }else {
            ((TextView)view.findViewById(R.id.task_chat_headview_sendtime)).setText(new StringBuffer().append("发送时间：").toString());
        }
        //主题
        ((TextView)view.findViewById(R.id.task_chat_headview_title)).setText(taskInfo.getSubject());
        if(!TextUtils.isEmpty(taskInfo.getContent())){
            view.findViewById(R.id.task_chat_headview_contexLin).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.task_chat_headview_contex)).setText(taskInfo.getContent());
        }
        else{
            view.findViewById(R.id.task_chat_headview_contexLin).setVisibility(View.GONE);
        }
    }
    /**
     * 加载聊天消息
     */
    private void loadMessage(int start,int count,int resetCount,boolean addTopLocation){
        MessageService messageService= MessageService.newMessageService(getApplicationContext());
        List<ImMessage> tempList=messageService.getMessages(taskInfo.getTaskId().toString(),getTaskComponentId(),start,count);
        // loc is read before inserting, so the selection can be shifted by the number of rows
        // added above it.
        int loc=mChatTaskListView.getFirstVisiblePosition();
        if(tempList!=null){
            if(addTopLocation)
                messageAdapter.insertMessages(0,tempList);
            else
                messageAdapter.appendMessages(tempList);
        }
        // After prepending older messages, selecting tempList.size()+loc+1 keeps the previously
        // visible rows in view. Otherwise it moves to position resetCount, for example 50 after
        // loading the newest 50 below the header.
        if(addTopLocation)
            mChatTaskListView.setSelection(tempList.size()+loc+1);
        else
            mChatTaskListView.setSelection(resetCount);
    }

    //处理任务
    private void handlerTask(final int businessType,final TaskUserInfo[] taskUserInfos){
        // The task manager call runs first. The notice message is built and saved only if that
        // call returns without throwing, so a failed invite or close leaves no local notice and
        // shows the exception text instead.
        Thread t=new Thread(){
            @Override
            public void run() {
                try {
                    handler(businessType,taskUserInfos);

                    //生成文本消息
                    final Message msg=new Message();
                    // The body is readable text from getBusinessType. Keeping the business type
                    // makes saveMessageSent mark the notice as sent without dispatching it.
                    msg.setMessageBody(getBusinessType(businessType,taskUserInfos));
                    msg.setMessageType(1);
                    msg.setBusinessType(businessType);
                    msg.setTo(new PeerId(taskInfo.getTaskId().toString(), getTaskComponentId()));
                    String user = RosterService.newInstance(ChatTaskActivity.this).getMyImNumber();
                    msg.setFrom(new PeerId(user));
                    msg.setArrivedTime(System.currentTimeMillis());
                    // Attribute 1 holds the sender's IM number, as in sendTxtMsg and sendLocation.
                    msg.setStringAttribute(1, user);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                saveMessageSent(msg);

                                // Only a close (type 3) changes local state: the task is marked
                                // Closed, input is hidden, and the task is removed from the recent
                                // chat list.
                                if (businessType == 3) {
                                    taskInfo.setState("Closed");
                                    hideBottomView();

                                    RecentChatService.newRecentChatService(ChatTaskActivity.this)
                                            .removeCloseTask(String.valueOf(taskInfo.getTaskId()));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (final Exception e){
                    // An exception with an empty message shows nothing.
                    if(!TextUtils.isEmpty(e.getMessage()))
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChatTaskActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
                            }
                        });
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /**
     * Turns an action type into notice text. For type 1 with users A and B it gives "邀请 A、B
     * 参与到任务中", with deleteCharAt removing the trailing "、". Types 2 and 3 give fixed text, and any
     * other value gives an empty string.
     */
    private String getBusinessType(int businessType,TaskUserInfo[] taskUserInfos)throws  Exception{
        String s="";
        switch(businessType){
            case 1: {
                StringBuffer buffer = new StringBuffer();
                buffer.append("邀请 ");
                for (TaskUserInfo tu : taskUserInfos) {
                    buffer.append(tu.getUserName() + "、");
                }
                buffer.deleteCharAt(buffer.length() - 1);
                buffer.append(" 参与到任务中");
               s=  buffer.toString();
                break;
            }
            case 2: {
                //请求关闭任务
                s="申请关闭任务";
            }
            break;
            case 3: {
                //关闭任务
                s="关闭任务";
            }
            break;
        }

        return s;
    }

    /**
     * 邀请成员
     */
    private void addMember(){
        // Fetches the current members first, so the picker receives their ids under "currentIds";
        // the chosen users come back with request code 100. A response with success false or no
        // messages shows a failure toast.
        TaskService.newTaskService(this).getTaskMember(taskInfo.getTaskId().toString(), new SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject ret) {
                try{
                    if(ret.getBoolean("success")&&ret.has("messages")){
                        JSONArray  arr=ret.getJSONArray("messages");
                        ArrayList<String> list=new ArrayList<String>();
                        for (int i=0;i<arr.length();i++){
                            JSONObject job=arr.getJSONObject(i);
                            if(job.has("userId"))
                                list.add(job.getString("userId"));
                        }
                        Intent intent=new Intent(ChatTaskActivity.this,ImAddMemberActivity.class);
                        intent.putStringArrayListExtra("currentIds", list);
                        startActivityForResult(intent, 100);
                    }else{
                        ToastUtil.showToast(ChatTaskActivity.this,0,getResources().getString(R.string.toast_hand_fail));
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        },new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                ToastUtil.showToast(ChatTaskActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
            }
        });
    }

    /**
     * Maps the action type to one task manager call, and any other value does nothing. It is
     * called only from the background thread in handlerTask.
     */
    private void handler(int businessType,TaskUserInfo[] taskUserInfos)throws Exception{
        switch(businessType){
            case 1: {
                //邀请
                ServiceUtils.createTaskManager(this).addTaskUser(taskInfo.getTaskId(),taskUserInfos);
                break;
            }
            case 2: {
                //请求关闭任务
                ServiceUtils.createTaskManager(this).queryClose(taskInfo.getTaskId());
                break;
            }
            case 3: {
                //关闭任务
                ServiceUtils.createTaskManager(this).close(taskInfo.getTaskId());
                break;
            }
        }
    }

    /**
     * 关闭任务
     */
    public void closeTask(){
        final CustomDialog dialogView= new CustomDialog(this,R.layout.dialog_view, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.setTitle("提示");
        dialogView.getTextTitle().setText("是否关闭任务?");
        dialogView.setCancelable(false);
        dialogView.showD();
        dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialogView != null && dialogView.isShowing()) {
                    dialogView.dismiss();
                }
                // The dialog is dismissed before the background close starts.
                handlerTask(3, null);

            }

        });
        dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });
    }

    @Override
    protected void initTopView(BaseChatActivity baseChatActivity) {
        // Looks up the views the rest of the class uses. The input bar starts hidden until
        // bindChatWays sees a task in "Processing".
        try {
            mChatTaskListView = (MsgListview) baseChatActivity.findViewById(R.id.activity_chat_msg_listView);
            //绑定刷新事件
            mChatTaskListView.setRequestListViewData(this);

            gridView= (ExpandChatWays) findViewById(R.id.expand_chat_ways_main);

            handRel= (RelativeLayout) baseChatActivity.findViewById(R.id.activity_chat_inputBar);
            handRel.setVisibility(View.GONE);

            mEditTextInput=(EditText)baseChatActivity.findViewById(R.id.activity_chat_msg_et);

            mTextViewTitle=(TextView)findViewById(R.id.chat_titlebar_TitleName);
            mTextViewTitle.setVisibility(View.VISIBLE);
            mTextViewMark=(TextView)findViewById(R.id.chat_titlebar_mark);
            mTextViewMark.setVisibility(View.VISIBLE);
            mTextViewMark.setText("[任务]");

            ImageView imgMenu=(ImageView)findViewById(R.id.chat_titlebar_icon);
            imgMenu.setImageResource(R.drawable.task_top_menu);
            imgMenu.setVisibility(View.VISIBLE);
            // The menu icon opens the member screen with the current taskInfo serialized into the
            // intent.
            imgMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("taskInfo", taskInfo);
                    Intent intent=new Intent(ChatTaskActivity.this,TaskMemberActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void clickSendBtn(String txtBody) {
        try {
            // Checks the connection, then the task state, then for empty text, before building a
            // message; any exception is only printed.
            if(!ServiceUtils.isConnected(this)){
                Toast.makeText(ChatTaskActivity.this,"断开连接",Toast.LENGTH_LONG).show();
                return;
            }

            //判断任务状态
            if(!taskInfo.getState().equals("Processing")) {
                Toast.makeText(this, "任务已关闭，不能再发送消息", Toast.LENGTH_SHORT).show();
                return;
            }

            //发送消息
            if(!TextUtils.isEmpty(txtBody)){
                sendTxtMsg(txtBody);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a plain message (type 1, business type 0) addressed to the task peer. saveMessageSent
     * then stores, shows and dispatches it and clears the input box.
     */
    private void sendTxtMsg(String body)throws Exception{
        //生成文本消息
        if(!TextUtils.isEmpty(body)){
            Message msg=new Message();
            msg.setMessageBody(body);
            msg.setMessageType(1);
            msg.setBusinessType(0);
            msg.setTo(new PeerId(taskInfo.getTaskId().toString(), getTaskComponentId()));
            String user = RosterService.newInstance(this).getMyImNumber();
            msg.setFrom(new PeerId(user));
            msg.setArrivedTime(System.currentTimeMillis());
            msg.setStringAttribute(1, user);

            saveMessageSent(msg);
        }
    }

    /**
     * 绑定任务聊天数据源
     */
    private void initView() {
        // bindTaskInfo runs first, so the task header is in place above the messages when the
        // adapter is attached.
        bindTaskInfo();
        // One template for each sent and received message kind, plus task notices, reports, close
        // requests and close messages, for the adapter to render rows with.
        messageAdapter= new ChatMessageAdapter(ChatTaskActivity.this,mChatTaskListView,
                new MessageViewTemplate[]{
                        // 中间显示的任务信息
                        new TaskChatFirstMessageViewTemplate(),
                        //发出的消息
                        new SentTextMessageViewTemplate(),
                        new TaskChatTextReceivedMessageViewTemplate(),
                        new SentImageMessageViewTemplate(),
                        new TaskChatImageReceivedMessageViewTemplate(),
                        new SentFileMessageViewTemplate(),
                        new TaskChatFileReceivedMessageViewTemplate(),
                        new SentVoiceMessageViewTemplate(),
                        new TaskChatVoiceReceivedMessageViewTemplate(),
                        new SentLinkMessageViewTemplate(),
                        new TaskChatLinkReceivedMessageViewTemplate(),
                        new SentLocationMessageViewTemplate(),
                        new TaskChatLocationReceivedMessageViewTemplate(),
                        new TaskChatNotificationMessageViewTemplate(),
                        new TaskChatReptMessageViewTemplate(),
                        new TaskChatSentQueryCloseMessageViewTemplate(),
                        new TaskChatReceivedQueryCloseMessageViewTemplate(),
                        //关闭的消息
                        new TaskChatSentCloseMessageViewTemplate(),
                        new TaskChatReceivedCloseMessageViewTemplate()
                });
        mChatTaskListView.setAdapter(messageAdapter);
        mChatTaskListView.setSelection(messageAdapter.getCount() - 1);
    }

    @Override
    protected void onActivityResultT(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled pick does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    try {
                        if( data != null && data.hasExtra("list")){
                            ArrayList<ImUnifyColleague> list=(ArrayList<ImUnifyColleague>)data.getSerializableExtra("list");
                            if(list!=null&&list.size()!=0){
                                //保存到数据库 并发送邀请指令
                                TaskUserInfo[] taskUserInfos=new TaskUserInfo[list.size()];
                                // Each picked colleague becomes a TaskUserInfo with its IM number
                                // and roster display name, and the whole array goes to a single
                                // invite call.
                                RosterService  rosterService=RosterService.newInstance(ChatTaskActivity.this);
                                for(int i=0;i<list.size();i++){
                                    taskUserInfos[i]=new TaskUserInfo(list.get(i).getImNumber(),rosterService.getContactShowName(list.get(i).getImNumber()));
                                }
                                handlerTask(1, taskUserInfos);
                            }

                        }else{
                            ToastUtil.showToast(this,0,getResources().getString(R.string.toast_hand_fail));
                        }
                    }catch (Exception e){
                        Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    break;
                case 12:
                    //返回 扫一扫结果
                    if(data==null||!data.hasExtra("result")||TextUtils.isEmpty(data.getStringExtra("result"))){
                        ToastUtil.showToast(this,0,getResources().getString(R.string.toast_hand_fail));
                        break;
                    }

                    // The scanned text is shown in an editable dialog with the cursor at its end.
                    // Confirming sends the edited text as a plain message, and an emptied edit
                    // sends nothing.
                    final EditInputDialog dialogView= new EditInputDialog(this,R.style.Transparent);
                    dialogView.setCanceledOnTouchOutside(true);
                    dialogView.setTitle("扫描结果");
                    dialogView.getEditCount().setText(data.getStringExtra("result"));
                    dialogView. getEditCount().setSelection(data.getStringExtra("result").length());
                    dialogView.showD();


                    dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                if (dialogView != null && dialogView.isShowing()) {
                                    dialogView.dismiss();
                                }
                                sendTxtMsg(dialogView.getEditCount().getText().toString());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                    break;
                case GET_LOC:
                    sendLocation(data);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 发送位置
     */
    private void sendLocation(Intent data) {
        try {
            // The location comes back as an ImSign. Business type 4 puts this message among the
            // types that saveMessageSent dispatches.
            ImSign imSign= (ImSign)data.getSerializableExtra("imSign");
            //生成位置消息
            Message msg = new Message();
            String user = RosterService.newInstance(this).getMyImNumber();
            msg.setFrom(new PeerId(user));
            msg.setTo(new PeerId(taskInfo.getTaskId().toString(), TaskManager.getTaskDomain(this)));
            // 消息体内容填[位置]，其他属性填写位置信息
            msg.setMessageBody("[位置]");
            msg.setMessageType(1);
            msg.setBusinessType(4);
            msg.setArrivedTime(System.currentTimeMillis());
            msg.setStringAttribute(1, user);
            msg.setIntAttribute(13, imSign.getLatitude());//纬度
            msg.setIntAttribute(11, imSign.getLongitude());//经度
            msg.setStringAttribute(12, imSign.getRemark());//地址
            saveMessageSent(msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 保存发出的消息
     */
    protected void saveMessageSent(Message msg)throws Exception {
        //任务名称
        msg.setStringAttribute(10, taskInfo.getSubject());
        // The stored record uses the task id as both recipient and owner, which is the value
        // onReceiveMessageT matches incoming messages on.
        ImMessage item = new ImMessage();
        item.setMsgId(msg.getId().toString());
        item.setMsgComponentId(msg.getTo().getComponentId());
        item.setMsgType(msg.getMessageType());
        item.setMsgBusinessType(msg.getBusinessType());
        item.setMsgBody(msg.getMessageBody());
        item.setMsgFrom(msg.getFrom().getId());
        item.setMsgTo(msg.getTo().getId());
        item.setMsgSenderId(msg.getStringAttribute(1));
        item.setMsgOwn(msg.getTo().getId());
        item.setMsgReceive(false);//发送
        item.setMsgTime(new Date());

        // Task action notices (types 1, 2, 3) are stored as already sent, because the task manager
        // call did the server work. Other types start as Sending, for the receipt and transfer
        // callbacks to update.
        if(msg.getBusinessType()==1||
                msg.getBusinessType()==3||
                msg.getBusinessType()==2){
            item.setMsgSendStatus(MessageSendStatusEnum.SendSuccess_c2s.toString());
        }else{
            item.setMsgSendStatus(MessageSendStatusEnum.Sending.toString());
        }

        MessageService messageService= MessageService.newMessageService(getApplicationContext());

        // The record is saved before it is shown, so a save failure throws to the caller and
        // nothing appears in the list.
        messageService.saveMessage(item, msg);

        messageAdapter.appendMessage(item);
        mChatTaskListView.setSelection(messageAdapter.getCount() - 1);

        // Only plain (0) and location (4) messages are dispatched here, and only they clear the
        // input box. Other types are shown but not sent by this method.
        if(msg.getBusinessType()==0||
                msg.getBusinessType()==4) {
            mEditTextInput.setText("");
            ServiceUtils.sendMessage(ChatTaskActivity.this, msg.getTo(), msg);
        }
    }

    @Override
    protected void sendFile(File sendFile, String body, String mineType) {
        try {
            // A missing or empty file is dropped without creating a message.
            if (sendFile == null || !sendFile.exists() || sendFile.length() == 0) {
                Log.d("chat_file", "&&&&&&&&语音文件不存在，取消发送语音消息");
                return;
            }

            if (!TextUtils.isEmpty(mineType)) {
                // Images are watermarked in place before sending: the file at the same path is
                // overwritten with the stamped copy, so the sent file carries the time.
                if (mineType.startsWith("image/")) {
                    //图片类型文件，添加水印及时间
                    OaApplication application = (OaApplication) getApplicationContext();
                    Date serverTime = application.getServerTime();
                    // Server time is used when the application has one; otherwise the device clock
                    // is used.
                    Date currentTime = serverTime != null ? serverTime : new Date();
                    watermarkBitmap(BimpUtile.revitionImageSize(sendFile.getAbsolutePath()),
                            sendFile.getAbsolutePath(),
                            DateUtil.dateToString(currentTime, "M月d日 HH:mm:ss"));
                }
            }

            // ChatActivity.sendFile builds the file message for the task peer, and saveMessageSent
            // then stores and shows it like any other outgoing message.
            Message msg = ChatActivity.sendFile(ChatTaskActivity.this,
                    new PeerId(taskInfo.getTaskId().toString(), getTaskComponentId()),
                    1, sendFile, body, mineType);

            saveMessageSent(msg);

        } catch (Exception e) {
            LogUtil.print(e);
        }
    }

    /**
     * 图片添加水印方法
     */
    public Bitmap watermarkBitmap(Bitmap src, String mFileUriPath, String title) {
        // A null source returns null and leaves the file untouched.
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
        Paint paint = new Paint();
        paint.setTextSize(10);

        View drawableView = LayoutInflater.from(ChatTaskActivity.this).inflate(
                R.layout.sign_whater, null);
        //签到水印布局
        TextView text = (TextView) drawableView.findViewById(R.id.txt);
        text.setTextSize(PxUtil.px2dip(ChatTaskActivity.this, 15));
        text.setPadding(0, 2, 0, 2);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) text
                .getLayoutParams();
        // The label is set to the image width, so the rendered strip is as wide as the image.
        lp.width = w;
        text.setLayoutParams(lp);
        text.setText(title);

        Bitmap watermark = MapUtils.convertViewToBitmap(drawableView);

        if (watermark != null) {
            int ww = watermark.getWidth();
            int wh = watermark.getHeight();
            // For example, an 800 by 30 strip on an 800 by 600 image is drawn at (0, 570).
            cv.drawBitmap(watermark, w - ww, h - wh, paint);// 在src的右下角画入水印
        }

        cv.save(Canvas.ALL_SAVE_FLAG);// 保存
        cv.restore();
        FileOutputStream fOut = null;
        try {
            File f = new File(mFileUriPath);
            fOut = new FileOutputStream(f);
            // The stamped bitmap replaces the file's content as JPEG at quality 100, whatever
            // format the file had before.
            newb.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fOut.flush();
                fOut.close();
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
        // sendFile ignores this return value; what gets sent is the file written above.
        return newb;
    }

    @Override
    protected void onDestroy() {
        // Each listener registered in onCreate is removed here, and the adapter is released
        // afterwards.
        super.onDestroy();
        //取消注册消息事件
        ServiceUtils.removeMessageEventHandler(getApplicationContext(), this);
        //取消注册文件传输事件
        ServiceUtils.removeFileTransferListener(getApplicationContext(), this);
        ServiceUtils.removeConnectListener(getApplicationContext(), this);
        try {
            messageAdapter.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * activity暂停
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The adapter is stopped both on pause and on stop.
        messageAdapter.stop();
        paused = true;
    }


    /**
     * activity启动
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d("syrenia_log", "MultiChatActivity onStart()");
        try {
            // Opening the screen counts as reading: the recent chat list is told to refresh, and
            // the task's unread count is set to zero.
            messageAdapter.init();
            //发送最近聊天对话更新广播
            RecentChatFragment.sendRecentUnReadCast(this, String.valueOf(taskInfo.getTaskId()), getTaskComponentId());
            //更新未读消息数量及更新时间
            RecentChatService.newRecentChatService(this).setRecentChatUnreadCount(
                    String.valueOf(taskInfo.getTaskId()), getTaskComponentId(), 0, false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * activity停止
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("syrenia_log", "MultiChatActivity onStop()");
        try {
            messageAdapter.stop();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 文件传输失败
     */
    @Override
    protected void onErrorT(FileTransferInfo info) {

        // File transfer events find their row by transfer session id; progress in onDataT is
        // ignored.
        messageAdapter.refreshFileTransferMessageStatus(info.getSessionId(), MessageSendStatusEnum.SendFail);
    }


    /**
     * 文件发送进度
     */
    @Override
    protected void onDataT(FileTransferInfo info, long fileSize, long sent) {
    }

    /**
     * 取消文件传输
     */
    @Override
    protected void onCancelT(FileTransferInfo info) {

        messageAdapter.refreshFileTransferMessageStatus(info.getSessionId(), MessageSendStatusEnum.cancel);
    }

    /**
     * 文件传输完成
     */
    @Override
    protected void onCompleteT(FileTransferInfo info) {

        messageAdapter.refreshFileTransferMessageStatus(info.getSessionId(), MessageSendStatusEnum.SendSuccess_c2s);
    }

    @Override
    protected void onDeliverFailedMessageT(Message message) {

        // Delivery failures and server receipts update the row found by message id.
        messageAdapter.refreshMessageStatus(message.getId().toString(), MessageSendStatusEnum.SendFail);
    }

    /**
     * 重新加载消息
     */
    @Override
    protected void onRefreshT() {
        //获取数据库中消息的总条数
        MessageService messageService = MessageService.newMessageService(getApplicationContext());
        // Each refresh prepends up to 10 older messages until every stored message is loaded; a
        // count of zero does nothing.
        int count = messageService.getMessageCount(taskInfo.getTaskId().toString(), getTaskComponentId());
        if(!allFetched&&count!=0) {//判断是否已读完所有信息
            // temp is the number of stored messages not yet loaded. With 35 stored and 20 shown,
            // temp is 15, so 10 are read from offset 35-20-10=5. With 25 stored, the remaining 5
            // are read from offset 0.
            int temp = count-messageAdapter.getCount(); //计算出此次应该读取的消息总数
            if(temp<=0) {
                // The "没有更多消息" toast appears only when more than 10 messages exist, but further
                // refreshes are stopped either way.
                if (count>10){
                    ToastUtil.showToast(this,0,"没有更多消息");
                }
                allFetched = true;
            } else {
                if(temp>=10){//判断如果剩余的消息数大于此次的刷新数 则按刷新数来读取消息
                    loadMessage(count-messageAdapter.getCount()-10, 10, 10, true);

                }else {//否则也 读取剩余的就可以了
                    loadMessage(0, temp, temp, true);

                }

            }
        }


    }

    /**
     * 服务器收到消息回执
     */
    @Override
    protected void onServerReceiptMessageT(Message message) {

        messageAdapter.refreshMessageStatus(message.getId().toString(), MessageSendStatusEnum.SendSuccess_c2s);
    }

    /**
     * 客户端回执消息
     */
    @Override
    protected void onClientReceiptMessageT(MessageReceipt message) {


    }

    /**
     * 接收消息
     */
    @Override
    protected boolean onReceiveMessageT(Object ms) {
        boolean res = false;

        // Only ImMessage objects are handled; anything else returns false.
        if (ms != null && ms instanceof ImMessage) {
            try {
                ImMessage imMessage = (ImMessage) ms;

                // A message is accepted only when its owner is this task id, its component is the
                // task domain and its type is 1.
                if (imMessage.getMsgOwn().equals(taskInfo.getTaskId().toString())
                        && imMessage.getMsgComponentId().equals(getTaskComponentId())
                        && imMessage.getMsgType() == 1) {

                    messageAdapter.appendMessage(imMessage);
                    mChatTaskListView.setSelection(messageAdapter.getCount() - 1);

                    // A received close notice (business type 3) closes the task locally and hides
                    // the input.
                    if(imMessage.getMsgBusinessType()== 3){
                        taskInfo.setState("Closed");
                        hideBottomView();
                    }

                    //更新未读消息数量及更新时间
                    if (!paused) {
                        // While the screen is active, the unread count is reset to zero and true
                        // is returned. While paused, the message is shown but false is returned
                        // and the count is not touched here.
                        RecentChatService recentChatService = RecentChatService.newRecentChatService(getApplicationContext());
                        recentChatService.setRecentChatUnreadCount(
                                taskInfo.getTaskId().toString(),
                                getTaskComponentId(),
                                0,
                                true);
                        res = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * After a reconnect, task info is fetched again, which can change the state, the header and
     * the action grid.
     */
    @Override
    public void success() {
        //连接成功，刷新任务
        refreshTaskInfo();
    }

    @Override
    public void fail(ConnectType connectFailType) {

    }
}
