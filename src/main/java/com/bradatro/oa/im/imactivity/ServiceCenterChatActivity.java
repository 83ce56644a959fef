package com.bradatro.oa.im.imactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.ContactUsActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.filemanage.FileListActivity;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.GxGroupService;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imconnectionservice.RecentChatService;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imenum.ChatTypeEnum;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.ItemInfo;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.ExpandChatWays;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;
import com.bradatro.oa.im.imwedgit.MsgListview;
import com.bradatro.oa.im.imwedgit.viewhandlers.GxChatFileReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.GxServiceChatImageReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.GxServiceChatTextReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.GxServiceChatVoiceReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentFileMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentImageMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentTextMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentVoiceMessageViewTemplate;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.ToastUtil;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.MessageReceipt;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 公信服务聊天界面
 */

public class ServiceCenterChatActivity extends com.bradatro.oa.im.imactivity.BaseChatActivity {

    private String msgOwn;

    private TextView titleMark;
    private ImageView imgMenu;
    private MsgListview mChatMsgListView;
    private EditText mEditTextInput;
    private ChatMessageAdapter messageAdapter;
    private RelativeLayout handRel;
    private ExpandChatWays gridView;


    private boolean allFetched = false;
    private boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("msgOwn")) {
            msgOwn = getIntent().getStringExtra("msgOwn");// 服务号码
            initView();

            // load message
            MessageService messageService = MessageService.newMessageService(getApplicationContext());
            // Opening the chat shows at most the newest 50 stored messages. For example, co = 120
            // loads 50 rows starting at offset 70, and co = 30 loads all 30 from offset 0.
            int co = messageService.getMessageCount(msgOwn, "cus-svc");
            if (co <= 50) {
                loadMessage(0, co, co, false);
            } else {
                loadMessage(co - 50, 50, 50, false);
            }
            // 添加事件处理器和文件传输监听
            ServiceUtils.addMessageEventHandler(getApplicationContext(), this);
            ServiceUtils.addFileTransferListener(getApplicationContext(), this);
        } else {

            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 删除事件处理器和文件传输监听
        ServiceUtils.removeMessageEventHandler(getApplicationContext(), this);
        ServiceUtils.removeFileTransferListener(getApplicationContext(), this);
        // release is wrapped because the adapter exists only when onCreate found msgOwn.
        try {

            messageAdapter.release();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Reads limit rows from offset start. When addTopLocation is true, the older rows are inserted
     * above the current ones and the selection moves down by the number inserted plus the old
     * first visible position. This keeps the user's place instead of jumping to the top. Otherwise
     * the rows are appended and selection is used as the list position.
     */
    private void loadMessage(int start, int limit, int selection, boolean addTopLocation) {
        MessageService messageService = MessageService.newMessageService(getApplicationContext());
        List<ImMessage> tempList = messageService.getMessages(msgOwn, "cus-svc", start, limit);
        int loc = mChatMsgListView.getFirstVisiblePosition();
        if (tempList != null) {
            if (addTopLocation)
                messageAdapter.insertMessages(0, tempList);
            else
                messageAdapter.appendMessages(tempList);
        }
        if (addTopLocation)
            mChatMsgListView.setSelection(tempList.size() + loc + 1);
        else
            mChatMsgListView.setSelection(selection);
    }


    @Override
    protected void initTopView(BaseChatActivity baseChatActivity) {
        try {

            handRel = (RelativeLayout) baseChatActivity.findViewById(R.id.activity_chat_inputBar);
            mChatMsgListView = (MsgListview) baseChatActivity.findViewById(R.id.activity_chat_msg_listView);
            mChatMsgListView.setRequestListViewData(this);
            gridView = (ExpandChatWays) findViewById(R.id.expand_chat_ways_main);
            TextView titleName = (TextView) findViewById(R.id.chat_titlebar_TitleName);
            // Without customerInfo the title falls back to the generic consulting string, and the
            // menu icon stays hidden.
            if (!getIntent().hasExtra("customerInfo"))
                titleName.setText(R.string.gx_service_consulting);
            else
                titleName.setText(((GxGroupService.GxServiceCustomer) getIntent().getSerializableExtra("customerInfo")).getCustomerName());
            titleName.setVisibility(View.VISIBLE);

            titleMark = (TextView) baseChatActivity.findViewById(R.id.chat_titlebar_mark);
            titleMark.setVisibility(View.GONE);

            imgMenu = (ImageView) findViewById(R.id.chat_titlebar_icon);
            imgMenu.setVisibility(View.GONE);
            if (getIntent().hasExtra("customerInfo")) {
                imgMenu.setImageResource(R.drawable.icon_default);
                imgMenu.setVisibility(View.VISIBLE);
                imgMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(ServiceCenterChatActivity.this, GxServiceCustomerInfoActivity.class);
                        i.putExtra("customerInfo", getIntent().getSerializableExtra("customerInfo"));
                        startActivity(i);
                    }
                });
            }
            mEditTextInput = (EditText) baseChatActivity.findViewById(R.id.activity_chat_msg_et);

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    private void initView() {
        // 初始化消息列表
        messageAdapter = new ChatMessageAdapter(this, mChatMsgListView, new MessageViewTemplate[]{
                new SentTextMessageViewTemplate(), new GxServiceChatTextReceivedMessageViewTemplate(),
                new SentImageMessageViewTemplate(), new GxServiceChatImageReceivedMessageViewTemplate(),
                new SentFileMessageViewTemplate(), new GxChatFileReceivedMessageViewTemplate(),
                new SentVoiceMessageViewTemplate(), new GxServiceChatVoiceReceivedMessageViewTemplate()});
        mChatMsgListView.setAdapter(messageAdapter);
        mChatMsgListView.setSelection(messageAdapter.getCount());
        gridView = (ExpandChatWays) findViewById(R.id.expand_chat_ways_main);
        ArrayList<ItemInfo> mDate = new ArrayList<>();
        mDate.add(new ItemInfo(ChatTypeEnum.type_photo, R.drawable.expand_chat_ways_photo));
        mDate.add(new ItemInfo(ChatTypeEnum.type_camera, R.drawable.expand_chat_ways_camera));
        mDate.add(new ItemInfo(ChatTypeEnum.type_file, R.drawable.expand_chat_ways_file));
        mDate.add(new ItemInfo(ChatTypeEnum.Gx_Service_and_Help, R.drawable.app_icon_small));
        gridView.setClick(this, itemClickL, mDate);
    }

    ExpandChatWays.ItemClickL itemClickL = new ExpandChatWays.ItemClickL() {
        @Override
        public void onItemClickL(ChatTypeEnum channelTypeEnum) {

            if (channelTypeEnum != null) {

                try {
                    Intent intentImg;
                    switch (channelTypeEnum) {
                        case type_file://文件
                            Intent intent = new Intent(ServiceCenterChatActivity.this, FileListActivity.class);
                            startActivityForResult(intent, OPEN_FILE);
                            break;
                        case type_photo://图库
                            if (FileUtils.isStorageCardRd(ServiceCenterChatActivity.this)) {
                                intentImg = new Intent(ServiceCenterChatActivity.this, PhotoSelectActivity.class);
                                // The gallery picker allows at most 6 photos. Request codes OPEN_FILE
                                // and GET_IMG identify the file and photo results.
                                intentImg.putExtra("maxCount", 6);
                                startActivityForResult(intentImg, GET_IMG);
                            }
                            break;
                        case type_camera://相机
                            if (FileUtils.isStorageCardRd(ServiceCenterChatActivity.this)) {
                                startSystemCameraActivity();
                            }
                            break;
                        case Gx_Service_and_Help:
                            if (FileUtils.isStorageCardRd(ServiceCenterChatActivity.this))
                                startActivity(new Intent(ServiceCenterChatActivity.this, ContactUsActivity.class));
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }


        }
    };

    @Override
    protected void onActivityResultT(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void sendFile(File sendFile, String sendType, String fileMineType) {

        try {
            // Missing or zero-length files are dropped without sending anything.
            if (sendFile == null || !sendFile.exists() || sendFile.length() == 0) {

                Log.d("Feng", "&&&&&&&&" + "语音文件不存在，取消发送语音消息");
                return;
            }

            Message msg = ChatActivity.sendFile(this, new PeerId(msgOwn, "cus-svc"), 1, sendFile, sendType, fileMineType);

            sendMessage(msg);
        } catch (Exception e) {
            LogUtil.print(e);
        }
    }

    protected void sendMessage(Message msg) {
        try {
            ImMessage item = getImMessage(msg);
            MessageService messageService = MessageService.newMessageService(getApplicationContext());
            messageService.saveMessage(item, msg);
            messageAdapter.appendMessage(item);
            mChatMsgListView.setSelection(messageAdapter.getCount() - 1);
            // Business type 31 is saved and shown locally but never handed to
            // ServiceUtils.sendMessage, and the input box keeps its text. Every other type is both
            // sent and cleared from the input.
            if (msg.getBusinessType() != 31) {
                mEditTextInput.setText("");
                ServiceUtils.sendMessage(this, msg.getTo(), msg);
            }
        } catch (Exception e) {
            Log.d("syrenia_log", "@@@" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // paused decides in onReceiveMessageT whether incoming messages count as read.
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        messageAdapter.stop();
        paused = true;
    }


    @Override
    protected void onStart() {
        super.onStart();

        Log.d("syrenia_log", "MultiChatActivity onStart()");
        try {

            // init here is paired with stop in onStop and onPause. Reopening the screen also
            // resets this conversation's unread count to 0.
            messageAdapter.init();
            RecentChatFragment.sendRecentUnReadCast(this, msgOwn, "cus-svc");

            RecentChatService mrs = RecentChatService.newRecentChatService(this);
            mrs.setRecentChatUnreadCount(msgOwn, "cus-svc", 0, false);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();

        Log.d("syrenia_log", "MultiChatActivity onStop()");
        try {

            messageAdapter.stop();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void clickSendBtn(String text) {

        try {
            if (!TextUtils.isEmpty(text)) {
                Message msg = new Message();
                msg.setMessageBody(text);
                msg.setMessageType(1);
                msg.setBusinessType(0);
                String user = RosterService.newInstance(this).getMyImNumber();
                // The sender is the current user's IM number with an empty component. The receiver
                // is the service number in the cus-svc component.
                msg.setFrom(new PeerId(user, ""));// 设置为当前的用户
                msg.setTo(new PeerId(msgOwn, "cus-svc"));// 设置为服务的ID
                msg.setArrivedTime(System.currentTimeMillis());
                // String attribute 1 carries the service number along with the message.
                msg.setStringAttribute(1, this.msgOwn);
                sendMessage(msg);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void onErrorT(FileTransferInfo fileTransferInfo) {
        messageAdapter.refreshFileTransferMessageStatus(fileTransferInfo.getSessionId(),
                MessageSendStatusEnum.SendFail);
    }

    @Override
    protected void onDataT(FileTransferInfo fileTransferInfo, long total, long datasize) {
    }

    @Override
    protected void onCancelT(FileTransferInfo fileTransferInfo) {
        messageAdapter.refreshFileTransferMessageStatus(fileTransferInfo.getSessionId(),
                MessageSendStatusEnum.cancel);
    }

    @Override
    protected void onCompleteT(FileTransferInfo fileTransferInfo) {
        messageAdapter.refreshFileTransferMessageStatus(fileTransferInfo.getSessionId(),
                MessageSendStatusEnum.SendSuccess_c2s);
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
        int count = messageService.getMessageCount(msgOwn, "cus-svc");
        if (allFetched || count == 0)
            return;
        // temp is the number of stored messages older than those already shown. For example, count
        // = 35 with 20 shown gives temp = 15, so 10 rows load from offset 35 - 20 - 10 = 5. The
        // next pull then loads the remaining 5 from offset 0.
        int temp = count - messageAdapter.getCount();
        if (temp <= 0) {
            // The "no more messages" toast appears only for conversations with more than 10
            // messages. allFetched is set in either case, so later pulls return at once without
            // querying the count again.
            if (count > 10)
                ToastUtil.showToast(this, 0, "没有更多消息");
            allFetched = true;
        } else {
            if (temp >= 10) {
                loadMessage(count - messageAdapter.getCount() - 10, 10, 10, true);
            } else {
                loadMessage(0, temp, temp, true);
            }
        }
    }

    @Override
    protected void onClientReceiptMessageT(MessageReceipt receipt) {
    }

    @Override
    protected boolean onReceiveMessageT(Object msgobject) {
        boolean flag = false;
        if (msgobject != null && msgobject instanceof ImMessage) {
            try {
                ImMessage msg = (ImMessage) msgobject;
                // 判断收到的消息,是否是此公众号的消息
                if (msg.getMsgOwn().equals(msgOwn) && msg.getMsgComponentId().equals("cus-svc")
                        && msg.getMsgType() == 1) {

                    messageAdapter.appendMessage(msg);
                    mChatMsgListView.setSelection(messageAdapter.getCount() - 1);

                    // 清除会话的未读消息数目
                    if (!paused) {
                        RecentChatService recentChatService = RecentChatService
                                .newRecentChatService(getApplicationContext());
                        recentChatService.setRecentChatUnreadCount(msgOwn, "cus-svc", 0, true);
                        flag = true;
                    }

                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return flag;
    }


}
