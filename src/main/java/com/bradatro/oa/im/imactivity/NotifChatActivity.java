/*
 * Shows the message thread of one notice, whose id comes from the "msgOwn" intent extra and whose
 * messages live under the notice domain from NoticeManager. onCreate loads the notice record,
 * builds a list header and a ChatMessageAdapter, loads up to the newest 50 stored messages, and
 * registers for message and file-transfer events that later arrive through the overridden ...T
 * callbacks. Typed text, files and the close action all go through sendTxtMessage, which stores
 * the message and appends it to the adapter, but hands it to ServiceUtils.sendMessage only for
 * business type 0. Pulling the list loads older history ten messages at a time. The notice creator
 * gets a close action and a receipt summary in the header; other users get a member-list button.
 */
package com.bradatro.oa.im.imactivity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imconnectionservice.RecentChatService;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imenum.ChatTypeEnum;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.imenum.NoticeStateEnum;
import com.bradatro.oa.im.imnotices.NoticeChat;
import com.bradatro.oa.im.imnotices.NoticeManager;
import com.bradatro.oa.im.imnotices.NoticeUser;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.ItemInfo;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.ExpandChatWays;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;
import com.bradatro.oa.im.imwedgit.MsgListview;
import com.bradatro.oa.im.imwedgit.viewhandlers.NoticeChatFirstMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.NoticeChatImageReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.NoticeChatReadReptMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.NoticeChatReceivedCloseMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.NoticeChatSentCloseMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.NoticeChatTextReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.NoticeChatVoiceReceivedMessageViewTemplate;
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
import java.util.Date;
import java.util.List;

/**
 * 通知 聊天界面
 */
public class NotifChatActivity extends BaseChatActivity {

    /**
     * Notice id as a string; it is parsed to a long for NoticeChat, NoticeUser and NoticeManager,
     * and used as-is as the message owner and peer id of this thread.
     */
    private String noticeId;
    private TextView mTextViewTitle;
    private TextView mTextViewMark;
    private MsgListview mNoticeChatkListView;
    private ChatMessageAdapter messageAdapter;
    /**
     * Set once onRefreshT finds no older stored messages; every later refresh then returns at
     * once.
     */
    private boolean allFetched = false;
    private EditText mEditTextInput;
    private ExpandChatWays gridView;
    /**
     * Reloaded by setNoticeChat; its state decides whether sending and closing are allowed and
     * whether the input bar shows.
     */
    private NoticeChat noticeChat;
    private RelativeLayout handRel;
    /**
     * Header view inflated by bindFirstMsg; showRepitView looks up its button, so it must exist
     * before that method does any work.
     */
    private View view;
    private OaApplication mApp;
    private ArrayList<ImMessage> MessageTasks;
    /**
     * True between onPause and onResume; onReceiveMessageT clears the unread count only while this
     * is false.
     */
    private boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Without a notice id nothing can be loaded, so the activity shows a failure toast and
            // finishes.
            if (TextUtils.isEmpty(getIntent().getStringExtra("msgOwn"))) {
                Toast.makeText(NotifChatActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                mApp = (OaApplication) getApplication();
                noticeId = getIntent().getStringExtra("msgOwn");
                MessageTasks = new ArrayList<ImMessage>();
                // setNoticeChat must run before initView, because the header and the title read
                // noticeChat.
                setNoticeChat();
                initView();

                MessageService messageService = MessageService.newMessageService(getApplicationContext());
                // Loads at most the newest 50 messages: with 30 stored, loadMessage(0, 30, 30,
                // false); with 120 stored, start 70, limit 50, select row 50.
                int co = messageService.getMessageCount(noticeId, NoticeManager.getNoticeDomain(NotifChatActivity.this));
                if (co <= 50)
                    loadMessage(0, co, co, false);
                else
                    loadMessage(co - 50, 50, 50, false);
                // Both registrations are undone in onDestroy.
                ServiceUtils.addMessageEventHandler(getApplicationContext(), this);
                ServiceUtils.addFileTransferListener(getApplicationContext(), this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServiceUtils.removeMessageEventHandler(getApplicationContext(), this);
        ServiceUtils.removeFileTransferListener(getApplicationContext(), this);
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

    @Override
    protected void onPause() {
        super.onPause();
        if (messageAdapter != null)
            messageAdapter.stop();
        paused = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Runs on every start, so the adapter is re-initialised and the receipt summary
            // rebuilt each time the screen returns from another activity.
            messageAdapter.init();
            showRepitView();

            // Broadcasts the unread change and resets this notice's recent-chat unread count to 0,
            // since the thread is now on screen.
            RecentChatFragment.sendRecentUnReadCast(NotifChatActivity.this,
                    noticeId, NoticeManager.getNoticeDomain(NotifChatActivity.this));
            RecentChatService.newRecentChatService(NotifChatActivity.this).setRecentChatUnreadCount(noticeId,
                    NoticeManager.getNoticeDomain(NotifChatActivity.this), 0, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Pairs with init in onStart.
            messageAdapter.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the notice record and then rebinds the expand tools and input bar, so callers use it
     * to refresh the view after the state changes.
     */
    private void setNoticeChat() throws Exception {
        noticeChat = NoticeChat.getNoticeChat(NotifChatActivity.this, Long.parseLong(noticeId));
        bindChatWays();
    }

    /**
     * start and limit select a window of stored messages; addTopLocation true prepends an older
     * page, false appends and jumps to selection.
     */
    private void loadMessage(int start, int limit, int selection, boolean addTopLocation) {
        MessageService messageService = MessageService.newMessageService(getApplicationContext());
        List<ImMessage> tempList = messageService.getMessages(noticeId,
                NoticeManager.getNoticeDomain(NotifChatActivity.this),
                start, limit);
        // Captured before inserting so the user's position can be kept after rows are prepended.
        int loc = mNoticeChatkListView.getFirstVisiblePosition();
        if (tempList != null) {
            if (addTopLocation)
                messageAdapter.insertMessages(0, tempList);
            else
                messageAdapter.appendMessages(tempList);
        }
        // When prepending, the old first visible row has moved down by the inserted count; for
        // example loc 3 with 10 inserted selects 3 + 10 + 1 = 14.
        if (addTopLocation)
            mNoticeChatkListView.setSelection(tempList.size() + loc + 1);
        else
            mNoticeChatkListView.setSelection(selection);

    }

    /**
     * Shared between the worker thread and the UI runnable in closeNotice; it is reset at the
     * start of each close attempt.
     */
    Exception exception = null;

    /**
     * Calls NoticeManager.noticeClose on a daemon thread so the request does not block the UI
     * thread, then returns to the UI thread to report the outcome.
     */
    public void closeNotice() {
        Thread thread = new Thread() {
            public void run() {
                try {
                    exception = null;
                    NoticeManager noticeManager = ServiceUtils.createNoticeManager(NotifChatActivity.this);
                    noticeManager.noticeClose(Long.parseLong(noticeId));
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                } finally {
                    // The finally block always posts the UI step, so the user gets either a
                    // failure toast or the local close message.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (exception != null) {
                                ToastUtil.showToast(NotifChatActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
                            } else {
                                try {
                                    // The close message is recorded locally with business type 4;
                                    // sendTxtMessage marks it SendSuccess_c2s and does not pass it
                                    // to ServiceUtils.sendMessage.
                                    Message msg = new Message();
                                    msg.setMessageBody("关闭通知");
                                    msg.setMessageType(1);
                                    msg.setBusinessType(4);
                                    msg.setTo(new PeerId(noticeId, NoticeManager.getNoticeDomain(NotifChatActivity.this)));
                                    String user = RosterService.newInstance(NotifChatActivity.this).getMyImNumber();
                                    msg.setFrom(new PeerId(user));
                                    msg.setArrivedTime(System.currentTimeMillis());
                                    msg.setStringAttribute(1, user);


                                    sendTxtMessage(msg);
                                    // Marks the notice closed in local storage before
                                    // setNoticeChat reloads it, so bindChatWays sees the new state
                                    // and can hide the input bar.
                                    NoticeChat.closeNotice(NotifChatActivity.this, noticeId);
                                    setNoticeChat();//刷新状态
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
                }
            }

        };
        thread.setDaemon(true);
        thread.start();
    }

    private void initView() throws Exception {
        // The header is added before setAdapter, as ListView requires on older Android versions.
        bindFirstMsg();
        mTextViewTitle.setText(noticeChat.getNoticeTitle());
        // The adapter picks one of these templates for each message, covering sent and received
        // text, image and voice, close, receipt and first-message rows.
        messageAdapter = new ChatMessageAdapter(NotifChatActivity.this, mNoticeChatkListView,
                new MessageViewTemplate[]{new SentTextMessageViewTemplate(),
                new NoticeChatTextReceivedMessageViewTemplate(), new NoticeChatSentCloseMessageViewTemplate(),
                new NoticeChatReceivedCloseMessageViewTemplate(), new NoticeChatFirstMessageViewTemplate(),
                new NoticeChatReadReptMessageViewTemplate(),
                new SentImageMessageViewTemplate(),
                new NoticeChatImageReceivedMessageViewTemplate(),
                new SentVoiceMessageViewTemplate(), new NoticeChatVoiceReceivedMessageViewTemplate()});
        mNoticeChatkListView.setAdapter(messageAdapter);
        // Scrolls to the end of the list.
        mNoticeChatkListView.setSelection(messageAdapter.getCount());
    }

    /**
     * 绑定拓展视图
     * 判断发送人和登录人是否一致,采用图标显示
     */
    public void bindChatWays() throws Exception {
        try {
            ArrayList<ItemInfo> mDate = new ArrayList<ItemInfo>();
            // Photo and camera entries are always offered; the close entry only when the current
            // user created the notice.
            mDate.add(new ItemInfo(ChatTypeEnum.type_photo, R.drawable.expand_chat_ways_photo));
            mDate.add(new ItemInfo(ChatTypeEnum.type_camera, R.drawable.expand_chat_ways_camera));
            String user = RosterService.newInstance(NotifChatActivity.this).getMyImNumber();
            if (noticeChat.getNoticeCreateUserId().equals(user))
                mDate.add(new ItemInfo(ChatTypeEnum.type_close_notification, R.drawable.chat_close));

            gridView.setClick(this, itemClickL, mDate);
            // The input bar shows only while the notice is Processing and the app is connected;
            // otherwise the bar and the bottom panel are hidden.
            if (noticeChat.getNoticeState().equals(NoticeStateEnum.Processing.toString()) && !mApp.isDisConnected()) {
                handRel.setVisibility(View.VISIBLE);
            } else {
                handRel.setVisibility(View.GONE);
                hideBottomView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindFirstMsg() {
        try {
            view = getLayoutInflater().inflate(R.layout.notif_chat_headview, null);
            TextView time = (TextView) view.findViewById(R.id.notif_chat_headview_sendtime);
            // Send time is formatted as yyyy-MM-dd HH:mm, for example 2-digit month and 24-hour
            // clock.
            time.setText(new StringBuffer().append("发送时间：").append(DateUtil.dateToString(noticeChat.getNoticeCreateDate(), "yyyy-MM-dd HH:mm")));
            String count = noticeChat.getNoticeTitle();
            // The group name, when present, is added on a second line below the title.
            if (!TextUtils.isEmpty(noticeChat.getNoticeGroupName())) {
                count += "\n" + NotifChatActivity.this.getResources().getString(R.string.notice_fromgroup) + noticeChat.getNoticeGroupName();
            }
            ((TextView) view.findViewById(R.id.notif_chat_headview_contex)).setText(count);
            ((TextView) view.findViewById(R.id.notif_chat_headview_princpale)).setText(new StringBuffer().
                    append("发起人：").append(noticeChat.getNoticeUserName()));
            // Called here because it needs the header view just assigned to view.
            showRepitView();
            mNoticeChatkListView.addHeaderView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示回执视图
     */
    private void showRepitView() {
        // Fills the header button: the creator sees a receipt summary linking to
        // NoticeConfirmDetialActivity, anyone else a member-list link.
        try {
            String user = RosterService.newInstance(NotifChatActivity.this).getMyImNumber();
            Button button = (Button) view.findViewById(R.id.notif_chat_headview_btn);
            button.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            // Receipt counts are loaded only for the notice creator.
            if (noticeChat.getNoticeCreateUserId().equals(user)) {
                ArrayList<NoticeUser> list = NoticeUser.getNoticeUsers(getApplicationContext(), Long.parseLong(noticeId));

                int unReceive = 0;
                int unRead = 0;
                for (NoticeUser noticeUser : list) {
                    // Users without an IM number are not counted in either total.
                    if (!TextUtils.isEmpty(noticeUser.getImNumber())) {
                        if (!noticeUser.isReceive())
                            unReceive++;
                        if (!noticeUser.isRead())
                            unRead++;
                    }

                }

                // Example: list of 5 users, one without an IM number, two others unread, so unRead
                // is 2 and the text reads sent 5, unsigned 2; the all-confirmed text needs both
                // counters at 0.
                if (unReceive == 0 && unRead == 0) {
                    button.setText(NotifChatActivity.this.getResources().getString(R.string.all_member_confirm));
                } else {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("已发送 ").append(list.size()).append(" 人, ");
                    buffer.append("未签收 ").append(unRead).append(" 人 ").append(",  查看详情");
                    button.setText(buffer.toString());
                }

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NotifChatActivity.this, NoticeConfirmDetialActivity.class);
                        // The detail screen gets the id as a long and the current state string.
                        intent.putExtra("noticeId", Long.parseLong(noticeId));
                        intent.putExtra("state", noticeChat.getNoticeState());
                        startActivity(intent);
                    }
                });
            } else {
                button.setText("人员清单");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NotifChatActivity.this, NoticeUserListActivity.class);
                        intent.putExtra("noticeId", Long.parseLong(noticeId));
                        startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Handles taps in the expand tools panel; a null type is ignored.
     */
    ExpandChatWays.ItemClickL itemClickL = new ExpandChatWays.ItemClickL() {
        @Override
        public void onItemClickL(ChatTypeEnum chatTypeEnum) {
            if (chatTypeEnum != null) {
                switch (chatTypeEnum) {
                    case type_photo:
                        // Photo picking and the camera both start only after
                        // FileUtils.isStorageCardRd passes.
                        if (FileUtils.isStorageCardRd(NotifChatActivity.this)) {
                            Intent i = new Intent(NotifChatActivity.this, PhotoSelectActivity.class);
                            // Up to 6 photos can be picked, and the result returns under request
                            // code GET_IMG.
                            i.putExtra("maxCount", 6);
                            startActivityForResult(i, GET_IMG);
                        }
                        break;
                    case type_camera:
                        if (FileUtils.isStorageCardRd(NotifChatActivity.this)) {
                            startSystemCameraActivity();
                        }
                        break;
                    case type_close_notification:
                        // Closing needs a live connection and a Processing notice; either failure
                        // shows a toast and stops there.
                        if (!ServiceUtils.isConnected(NotifChatActivity.this)) {
                            Toast.makeText(NotifChatActivity.this, "断开连接", Toast.LENGTH_LONG).show();
                            break;
                        }
                        if (!noticeChat.getNoticeState().equals(NoticeStateEnum.Processing.toString())) {
                            Toast.makeText(NotifChatActivity.this, "通知已关闭", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        closeNotice();

                        break;
                }
            }
        }
    };

    @Override
    protected void initTopView(BaseChatActivity baseChatActivity) {
        try {
            // Looks up the list, input bar, edit box and title bar views that the rest of the
            // class uses.
            mNoticeChatkListView = (MsgListview) baseChatActivity.findViewById(R.id.activity_chat_msg_listView);
            // This activity is the list's data requester.
            mNoticeChatkListView.setRequestListViewData(NotifChatActivity.this);
            gridView = (ExpandChatWays) NotifChatActivity.this.findViewById(R.id.expand_chat_ways_main);
            handRel = (RelativeLayout) baseChatActivity.findViewById(R.id.activity_chat_inputBar);
            mEditTextInput = (EditText) baseChatActivity.findViewById(R.id.activity_chat_msg_et);
            mTextViewTitle = (TextView) findViewById(R.id.chat_titlebar_TitleName);
            mTextViewTitle.setVisibility(View.VISIBLE);
            mTextViewMark = (TextView) findViewById(R.id.chat_titlebar_mark);
            mTextViewMark.setVisibility(View.VISIBLE);
            mTextViewMark.setText("[通知]");
            ImageView imgMenu = (ImageView) findViewById(R.id.chat_titlebar_icon);
            imgMenu.setImageResource(R.drawable.task_top_menu);
            // The title-bar menu icon is given an image but kept hidden.
            imgMenu.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void clickSendBtn(String txtBody) {
        try {
            // Checks run in order: connection first, then notice state, then non-empty text; only
            // when all pass is a message built.
            if (!ServiceUtils.isConnected(NotifChatActivity.this)) {
                Toast.makeText(NotifChatActivity.this, "断开连接", Toast.LENGTH_LONG).show();
            } else if (!noticeChat.getNoticeState().equals(NoticeStateEnum.Processing.toString())) {
                Toast.makeText(NotifChatActivity.this, NotifChatActivity.this.getResources().getString(R.string.notice_close), Toast.LENGTH_SHORT).show();
            } else if (!TextUtils.isEmpty(txtBody)) {

                Message msg = new Message();
                msg.setMessageBody(txtBody);
                msg.setMessageType(1);
                // Business type 0 is the case where sendTxtMessage clears the input and sends over
                // the network.
                msg.setBusinessType(0);
                msg.setTo(new PeerId(noticeId, NoticeManager.getNoticeDomain(NotifChatActivity.this)));
                String user = RosterService.newInstance(NotifChatActivity.this).getMyImNumber();
                msg.setFrom(new PeerId(user));
                msg.setArrivedTime(System.currentTimeMillis());
                // Attribute 1 carries the sender's IM number; sendTxtMessage copies it into the
                // stored sender id.
                msg.setStringAttribute(1, user);
                sendTxtMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResultT(int requestCode, int resultCode, Intent data) {
    }

    protected void sendTxtMessage(Message msg) throws Exception {
        // Attribute 10 holds the notice title, or the notice id when the title is empty.
        msg.setStringAttribute(10,
                TextUtils.isEmpty(noticeChat.getNoticeTitle()) ? noticeId : noticeChat.getNoticeTitle());
        // Mirrors the protocol message into an ImMessage for storage and display; msgOwn is the
        // target id, which is the notice id that onReceiveMessageT filters on.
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
        item.setMsgReceive(false);
        item.setMsgTime(new Date());
        // Close messages (type 4) are stored as already accepted by the server; everything else
        // starts as Sending until a receipt or failure callback updates it.
        if (msg.getBusinessType() == 4) {
            item.setMsgSendStatus(MessageSendStatusEnum.SendSuccess_c2s.toString());
        } else {
            item.setMsgSendStatus(MessageSendStatusEnum.Sending.toString());
        }

        MessageService messageService = MessageService.newMessageService(getApplicationContext());
        // Saved before it is shown, so reloading from storage gives the same rows.
        messageService.saveMessage(item, msg);

        messageAdapter.appendMessage(item);
        // Scrolls to the newly added row.
        mNoticeChatkListView.setSelection(messageAdapter.getCount() - 1);
        // Only plain text clears the input and is sent from here; other business types are stored
        // and shown only.
        if (msg.getBusinessType() == 0) {
            mEditTextInput.setText("");
            ServiceUtils.sendMessage(NotifChatActivity.this, msg.getTo(), msg);
        }
    }

    @Override
    protected void sendFile(File sendFile, String body, String mineType) {
        try {
            // Missing or empty files are dropped with a log line and nothing is sent.
            if (sendFile == null || !sendFile.exists() || sendFile.length() == 0) {
                Log.d("Feng", "&&&&&&&&语音文件不存在，取消发送语音消息");
                return;
            }

            // ChatActivity.sendFile builds the file message for the notice peer; sendTxtMessage
            // then stores it and shows it.
            Message msg = ChatActivity.sendFile(this, new PeerId(noticeId, NoticeManager.getNoticeDomain(NotifChatActivity.this)),
                    1, sendFile, body, mineType);
            sendTxtMessage(msg);
        } catch (Exception e) {
            LogUtil.print(e);
        }
    }

    @Override
    protected void onDeliverFailedMessageT(Message message) {
        // Delivery failure and server receipt update the stored row's status by message id.
        messageAdapter.refreshMessageStatus(message.getId().toString(), MessageSendStatusEnum.SendFail);
    }

    @Override
    protected void onServerReceiptMessageT(Message message) {
        messageAdapter.refreshMessageStatus(message.getId().toString(), MessageSendStatusEnum.SendSuccess_c2s);
    }

    /**
     * Loads older history when the list asks for more, at most ten messages per call.
     */
    @Override
    protected void onRefreshT() {
        try {
            MessageService messageService = MessageService.newMessageService(getApplicationContext());
            int count = messageService.getMessageCount(noticeId, NoticeManager.getNoticeDomain(NotifChatActivity.this));

            // Nothing to load when no messages are stored or everything has been fetched before.
            if (allFetched || count == 0) return;
            // temp is the number of stored messages not yet in the adapter.
            int temp = count - messageAdapter.getCount();
            if (temp <= 0) {
                // At or below zero, everything is shown; the no-more-messages toast appears only
                // when more than ten exist.
                if (count > 10)
                    ToastUtil.showToast(NotifChatActivity.this, 0, "没有更多消息");
                allFetched = true;
            } else if (temp >= 10)
                loadMessage(count - messageAdapter.getCount() - 10, 10, 10, true);
            else
                loadMessage(0, temp, temp, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onClientReceiptMessageT(MessageReceipt message) {
    }

    @Override
    protected boolean onReceiveMessageT(Object ms) {
        // Anything that is not an ImMessage is reported as not handled.
        if (ms == null || !(ms instanceof ImMessage))
            return false;
        try {

            ImMessage imMessage = (ImMessage) ms;
            // Only type 1 messages owned by this notice in the notice domain are handled here;
            // others return false.
            if (!imMessage.getMsgOwn().equals(noticeId) || !imMessage.getMsgComponentId().equals(NoticeManager.getNoticeDomain(NotifChatActivity.this))
                    || imMessage.getMsgType() != 1) {
                return false;
            }

            // Business type 4 reloads the notice and hides the input bar.
            if (imMessage.getMsgBusinessType() == 4) {
                setNoticeChat();
                handRel.setVisibility(View.GONE);
            }

            // Business types 1 and 2 rebuild the receipt summary in the header.
            if (imMessage.getMsgBusinessType() == 2 ||
                    imMessage.getMsgBusinessType() == 1) {
                showRepitView();
            }

            messageAdapter.appendMessage(imMessage);
            mNoticeChatkListView.setSelection(messageAdapter.getCount() - 1);

            // The message is always appended, but the unread count is cleared and true returned
            // only while the activity is not paused.
            if (!paused) {
                RecentChatService recentChatService = RecentChatService.newRecentChatService(getApplicationContext());
                recentChatService.setRecentChatUnreadCount(noticeId, NoticeManager.getNoticeDomain(NotifChatActivity.this), 0, true);
            } else {
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onErrorT(FileTransferInfo info) {
        // File-transfer events update rows by transfer session id: error sets SendFail, cancel
        // sets cancel, completion sets SendSuccess_c2s.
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
}
