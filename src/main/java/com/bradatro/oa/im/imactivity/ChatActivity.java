/*
 * Runs a one-to-one chat screen: it pages stored messages into a list, sends text, location,
 * "where are you" and file messages, and updates each message's status from delivery and
 * file-transfer callbacks. initTopView resolves the chat partner from the "msgOwn" intent extra
 * and finds the views; onCreate then builds the adapter, loads the latest 50 messages and
 * registers listeners and a roster receiver, which onDestroy removes. Sent messages go through
 * sendTxtMessage, which saves and shows them first; only non-file messages are then handed to
 * ServiceUtils.sendMessage. Pull-to-refresh calls onRefreshT, which prepends older messages in
 * pages of 10.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.R;
import com.bradatro.oa.im.filemanage.FileListActivity;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imconnectionservice.RecentChatService;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imenum.ChatTypeEnum;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.ImUnifyContact;
import com.bradatro.oa.im.improvider.ItemInfo;
import com.bradatro.oa.im.improvider.MessageBlob;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.improvider.SoundMeter;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.im.imutil.FileUtils;
import com.eltetec.utils.filemanage.OpenFileUtil;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.ExpandChatWays;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;
import com.bradatro.oa.im.imwedgit.MsgListview;
import com.bradatro.oa.im.imwedgit.viewhandlers.AskLocationMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.AskLocationReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.FileReceivedNotificationMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.FriendAcceptMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentFileMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentImageMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentLinkMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentLocationMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentTextMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentVoiceMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SingleChatFileReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SingleChatImageReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SingleChatLinkMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SingleChatLocationReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SingleChatTextReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SingleChatVoiceReceivedMessageViewTemplate;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.bradatro.oa.provider.ImSign;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.ToastUtil;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.MessageReceipt;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/***
 单聊
 **/

public class ChatActivity extends BaseChatActivity {

    /**
     * Found in initTopView; it holds the rendered history, and loadMessage and sendTxtMessage move
     * its selection to keep a chosen row in view.
     */
    private MsgListview mChatMsgListView;
    private EditText mEditTextInput;
    /**
     * 展开发送消息方式Gridview
     */
    private ExpandChatWays gridView;
    /**
     * Chat partner, assigned only in initTopView from the "msgOwn" extra; almost every method
     * reads its IM number, so the screen finishes whenever this stays null.
     */
    private ImUnifyContact contact;

    /**
     * Created in initView with one template per message kind; the lifecycle methods call init,
     * stop and release on it, and the delivery callbacks update message status through it.
     */
    private ChatMessageAdapter messageAdapter;

    /**
     * Set once onRefreshT finds that the adapter already holds every stored message; after that,
     * pull-to-refresh does nothing.
     */
    private boolean allFetched = false;
    /**
     * True between onPause and onResume; onReceiveMessageT uses it to decide whether an incoming
     * message counts as read.
     */
    private boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // contact is assigned only in initTopView in this class, so the null check below relies on
        // initTopView having run before this point.
        super.onCreate(savedInstanceState);
        final MessageService messageService = MessageService.newMessageService(getApplicationContext());
        Log.d("syrenia_log", "ChatActivity onCreate");
        // Without a "msgOwn" extra, or when it resolves to no contact, the screen closes before
        // initView could dereference a null contact.
        if (TextUtils.isEmpty(this.getIntent().getStringExtra("msgOwn")) || contact == null) {
            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Listeners and the roster receiver are set up only in this branch, so a screen that
            // finishes early has nothing registered; onDestroy catches the resulting failure to
            // unregister.
            initView();
            int count = messageService.getMessageCount(contact.getImNumber(), "");
            //默认加载最近50条消息
            if (count <= 50) {
                loadMessage(0, count, count, false);
            } else {
                loadMessage(count - 50, 50, 50, false);
            }
            ServiceUtils.addMessageEventHandler(getApplicationContext(), this);
            ServiceUtils.addFileTransferListener(getApplicationContext(), this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bradatro.oa.ROSTER_BROADCAST");
            registerReceiver(rosterReceiver, filter);
        }
    }


    /**
     * Reads limit messages from offset start for this contact and either appends them or inserts
     * them at the top of the adapter. When prepending, the first visible position is read before
     * the insert, so the row the user was looking at stays in view: with first visible 3 and 10
     * rows inserted, the selection becomes 14. When appending, the caller passes the index to
     * select.
     */
    private void loadMessage(int start, int limit, int selection, boolean addTopLocation) {
        MessageService messageService = MessageService.newMessageService(getApplicationContext());
        List<ImMessage> tempList = messageService.getMessages(contact.getImNumber(), "", start, limit);
        int loc = mChatMsgListView.getFirstVisiblePosition();
        if (tempList != null) {
            if (addTopLocation) {
                messageAdapter.insertMessages(0, tempList);
            } else {
                messageAdapter.appendMessages(tempList);
            }
        }

        // tempList is not null-checked on this path, unlike above.
        if (addTopLocation) {
            mChatMsgListView.setSelection(tempList.size() + loc + 1);
        } else {
            mChatMsgListView.setSelection(selection);
        }
    }


    @Override
    protected void onActivityResultT(int requestCode,
                                     int resultCode, Intent data) {
        // Only the location pick (GET_LOC) is handled; other request codes fall through.
        switch (requestCode) {
            case GET_LOC:
                // Any failure here, such as a missing result intent or extra, is caught and only
                // printed, so no message is sent.
                try {
                    ImSign imSign = (ImSign) data.getSerializableExtra("imsign");
                    Message msg = new Message();
                    String user = RosterService.newInstance(this).getMyImNumber();
                    msg.setFrom(new PeerId(user));
                    msg.setTo(new PeerId(contact.getImNumber()));
                    // Business type 2 with body "[位置]" carries the point in attributes: latitude
                    // under key 13, longitude under key 11 and the remark text under key 12.
                    msg.setMessageBody("[位置]");
                    msg.setMessageType(0);
                    msg.setBusinessType(2);
                    msg.setArrivedTime(System.currentTimeMillis());
                    msg.setIntAttribute(13, imSign.getLatitude());
                    msg.setIntAttribute(11, imSign.getLongitude());
                    msg.setStringAttribute(12, imSign.getRemark());
                    sendTxtMessage(msg);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                break;

        }
    }

    /**
     * Skips files that are null, missing or zero-length. Otherwise it builds the message with the
     * static overload, which also starts the transfer, then passes it to sendTxtMessage to save
     * and show it.
     */
    @Override
    public void sendFile(File sendFile, String body, String mineType) {
        try {
            if (sendFile == null || !sendFile.exists() || sendFile.length() == 0) {
                Log.d("Feng", "&&&&&&&&语音文件不存在，取消发送语音消息");
                return;
            }
            Message msg = sendFile(this, new PeerId(contact.getImNumber()), 0, sendFile, body, mineType);
            sendTxtMessage(msg);
        } catch (Exception e) {
            LogUtil.print(e);
        }
    }


    /**
     * Builds a business-type-31 file message from the local user to the given peer and starts the
     * file transfer. The file name, size and MIME type go into attributes 255, 256 and 257. An
     * image also gets a snapshot byte array under 259, and an "audio/exsyschat" file gets its AMR
     * duration under 254 and is flagged as a recording for the transfer. A null file throws before
     * any message is built.
     */
    public static Message sendFile(Activity activity, PeerId to, int messageType, File sendFile, String body, String mineType) throws Exception {
        if (sendFile == null) {
            throw new Exception();
        }
        Message msg = new Message();
        String user = RosterService.newInstance(activity).getMyImNumber();
        msg.setFrom(new PeerId(user));
        msg.setTo(to);
        msg.setMessageBody(body);
        msg.setMessageType(messageType);
        msg.setBusinessType(31);
        msg.setArrivedTime(System.currentTimeMillis());

        //设置msg文件属性
        msg.setStringAttribute(255, sendFile.getName());
        msg.setLongAttribute(256, sendFile.length());
        msg.setStringAttribute(257, mineType);
        //如果msg为图片格式，生成图片缩略图，设置属性
        if (!TextUtils.isEmpty(mineType) && mineType.startsWith("image/")) {
            // The snapshot is built from the file's absolute path, with 65536 passed as the second
            // argument.
            byte[] bytes = MessageBlob.getImgSnapshot(sendFile.getAbsolutePath(), 65536);
            msg.setByteArrayAttribute(259, bytes);
        }
        //如果为语音消息则设置语音属性
        boolean recordFile = false;
        if (!TextUtils.isEmpty(mineType) && mineType.equals("audio/exsyschat")) {
            // The duration returned by getAmrDuration is cast to int before it is stored.
            msg.setIntAttribute(254, (int) SoundMeter.getAmrDuration(sendFile));
            recordFile = true;
        }

        //构建本地PeerId
        PeerId target = new PeerId("", "");
        //获得文件发送sessionID
        UUID uuid = ServiceUtils.sendFileMessage(activity, to, target, sendFile, recordFile);
        //设置msgId
        msg.setId(uuid);
        //设置session属性
        msg.setStringAttribute(258, uuid.toString());
        //保存待传输文件记录
        PendTransferFile.savePendTransferFileFMsg(activity, target, msg, UUID.fromString(msg.getStringAttribute(258)), sendFile, MessageSendStatusEnum.Sending.toString(), FileTransferInfo.FileTransferWay.Outgoing);
        // The pending record is saved with status Sending and direction Outgoing. Its session UUID
        // is parsed back from attribute 258, so it is the same value as the message id.
        return msg;
    }


    /**
     * 发送数据库文件
     */
    private void sendDatabases() {
        try {
            File oldfile = new File("/data/data/com.bradatro.oa/databases/syrenia.db");
            File targetFile = FileUtils.creatApkFile(UUID.randomUUID().toString() + ".db");
            int bytesum = 0;
            int byteread = 0;
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldfile.getAbsolutePath()); //读入原文件
                FileOutputStream fs = new FileOutputStream(targetFile);
                byte[] buffer = new byte[10240];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
            }
            // When the source database does not exist, nothing is copied, so this check decides
            // whether a send happens at all.
            if (targetFile != null && targetFile.exists() && targetFile.length() > 0) {
                sendFile(targetFile, "[数据库文件]", FileUtils.getMimeType(targetFile));
            } else {
                ToastUtil.showToast(this, 0, "发送失败");
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, 0, "发送失败");
        }

    }

    /**
     * Registers the message view templates with the adapter and fills the expandable grid of send
     * options. The task and ask-location options appear only when the partner is a colleague, so
     * the grid has 6 items for a colleague and 4 otherwise, and these are the choices itemClickL
     * receives.
     */
    private void initView() {
        messageAdapter = new ChatMessageAdapter(this, mChatMsgListView, new MessageViewTemplate[]{new
                SentTextMessageViewTemplate(), new SingleChatTextReceivedMessageViewTemplate(), new SentImageMessageViewTemplate(), new
                SingleChatImageReceivedMessageViewTemplate(), new SentFileMessageViewTemplate(), new
                SingleChatFileReceivedMessageViewTemplate(), new FileReceivedNotificationMessageViewTemplate(), new
                SentLocationMessageViewTemplate(), new SingleChatLocationReceivedMessageViewTemplate(), new
                SentVoiceMessageViewTemplate(), new SingleChatVoiceReceivedMessageViewTemplate(), new SentLinkMessageViewTemplate(), new
                SingleChatLinkMessageViewTemplate(), new FriendAcceptMessageViewTemplate(), new AskLocationReceivedMessageViewTemplate(), new
                AskLocationMessageViewTemplate()});
        mChatMsgListView.setAdapter(messageAdapter);
        // The adapter is still empty here; onCreate loads the history right after this and selects
        // the last row again.
        mChatMsgListView.setSelection(messageAdapter.getCount());
        /**
         * 设置展开发送消息方式Gridview显示数据
         */
        ArrayList<ItemInfo> mDate = new ArrayList<ItemInfo>();
        if (RosterService.newInstance(this).isColleague(contact.getImNumber())) {
            mDate.add(new ItemInfo(ChatTypeEnum.type_task_sned, R.drawable.crm_task_manager));
        }
        mDate.add(new ItemInfo(ChatTypeEnum.type_photo, R.drawable.expand_chat_ways_photo));
        mDate.add(new ItemInfo(ChatTypeEnum.type_camera, R.drawable.expand_chat_ways_camera));
        mDate.add(new ItemInfo(ChatTypeEnum.type_file, R.drawable.expand_chat_ways_file));
        if (RosterService.newInstance(this).isColleague(contact.getImNumber())) {
            mDate.add(new ItemInfo(ChatTypeEnum.type_ask_location, R.drawable.expand_chat_ways_ask_location));
        }
        mDate.add(new ItemInfo(ChatTypeEnum.type_send_location, R.drawable.expand_chat_ways_send_location));

        gridView.setClick(this, itemClickL, mDate);
    }


    /**
     * 展开发送消息方式的点击处理
     */
    ExpandChatWays.ItemClickL itemClickL = new ExpandChatWays.ItemClickL() {
        @Override
        public void onItemClickL(ChatTypeEnum chatTypeEnum) {
            try {
                if (chatTypeEnum != null) {
                    switch (chatTypeEnum) {
                        //拍照
                        case type_camera:
                            //判断SD卡
                            if (FileUtils.isStorageCardRd(ChatActivity.this)) {
                                startSystemCameraActivity();
                            }
                            break;
                        //发送照片
                        case type_photo:
                            if (FileUtils.isStorageCardRd(ChatActivity.this)) {
                                Intent photoIntent = new Intent(ChatActivity.this, PhotoSelectActivity.class);
                                photoIntent.putExtra("maxCount", 6);
                                // The photo picker is capped at 6 selections, and its result comes
                                // back under request code GET_IMG.
                                startActivityForResult(photoIntent, GET_IMG);
                            }
                            break;
                        //发送文件
                        case type_file:
                            Intent intenta = new Intent(ChatActivity.this, FileListActivity.class);
                            startActivityForResult(intenta, OPEN_FILE);
                            break;
                        //发送位置
                        case type_send_location: {
                            Intent mintent = new Intent(ChatActivity.this, LocationActivity.class);
                            mintent.putExtra("signType", "chat_loc");
                            // The result of this location pick arrives in onActivityResultT under
                            // the same request code, GET_LOC.
                            startActivityForResult(mintent, GET_LOC);
                        }
                        break;
                        //询问对方位置
                        case type_ask_location:
                            // Business type 1 marks the ask-location request; the body starts with
                            // the user's display name and a space when a name is known, and uses
                            // no name otherwise.
                            Message msg = new Message();
                            msg.setMessageType(0);
                            msg.setBusinessType(1);
                            String user = RosterService.newInstance(ChatActivity.this).getMyImNumber();
                            String name = RosterService.newInstance(ChatActivity.this).getContactShowName(user);
                            StringBuffer buffer = new StringBuffer();
                            if (!TextUtils.isEmpty(name)) {
                                buffer.append(name).append(" ");
                            }
                            msg.setMessageBody(buffer.append("正在使用 " + "'" + "你在哪" + "'" + "功能").toString());
                            msg.setFrom(new PeerId(user));
                            msg.setTo(new PeerId(contact.getImNumber()));
                            msg.setArrivedTime(System.currentTimeMillis());
                            sendTxtMessage(msg);
                            break;
                        case type_task_sned:
                            try {
                                Intent intent = new Intent(ChatActivity.this, TaskAddActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("ImUnifyContact", contact);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // sendDatabases is reached only if the grid reports this type; initView
                        // does not add it to the grid.
                        case type_send_databases:
                            sendDatabases();
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 发送消息
     *
     * @param msg
     */
    protected void sendTxtMessage(Message msg) {
        try {
            // The stored item is derived from msg by getImMessage, so it carries the same id that
            // status callbacks later report.
            ImMessage item = getImMessage(msg);
            MessageService.newMessageService(this).saveMessage(item, msg);
            messageAdapter.appendMessage(item);
            mChatMsgListView.setSelection(messageAdapter.getCount() - 1);
            //文件消息已通过文件传输发送
            if (msg.getBusinessType() != 31) {
                mEditTextInput.setText("");
                ServiceUtils.sendMessage(this, new PeerId(contact.getImNumber()), msg);
            }
        } catch (Exception e) {
            Log.d("syrenia_log", "@@@" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Reacts to roster broadcasts. A remove_friend extra closes the chat, and an update_remark
     * extra reloads the partner's display name into the title bar. Both extras may arrive in one
     * broadcast, and both are handled.
     */
    private BroadcastReceiver rosterReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.bradatro.oa.ROSTER_BROADCAST")) {
                if (intent.hasExtra("com.bradatro.oa.ROSTER_BROADCAST.remove_friend")) {
                    ChatActivity.this.finish();
                }
                if (intent.hasExtra("com.bradatro.oa.ROSTER_BROADCAST.update_remark")) {
                    RosterService service = RosterService.newInstance(ChatActivity.this);
                    String msgOwn = service.getContactShowName(service.getImUnifyContact(contact.getImNumber()));
                    TextView mTextViewName = (TextView) findViewById(R.id.chat_titlebar_TitleName);
                    mTextViewName.setText(msgOwn);
                }
            }
        }

    };

    /**
     * Removes the handlers added in onCreate and releases the adapter. The try block covers
     * screens that finished before onCreate registered anything, where the adapter is null and
     * unregisterReceiver throws.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServiceUtils.removeMessageEventHandler(getApplicationContext(), this);
        ServiceUtils.removeFileTransferListener(getApplicationContext(), this);
        try {
            messageAdapter.release();
            unregisterReceiver(rosterReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("syrenia_log", "ChatActivity onStart()");
        try {
            messageAdapter.init();
            RecentChatFragment.sendRecentUnReadCast(this, contact.getImNumber(), "");
            RecentChatService recentChatService = RecentChatService.newRecentChatService(this);
            recentChatService.setRecentChatUnreadCount(contact.getImNumber(),  "", 0, false);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Stops the adapter; onPause already stops it too, so this call runs a second time on the
        // same adapter.
        super.onStop();
        Log.d("syrenia_log", "ChatActivity onStop()");
        try {
            messageAdapter.stop();
        }catch (Exception e)
        {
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
        messageAdapter.stop();
        paused = true;
    }

    @Override
    protected void onDataT(FileTransferInfo info, long fileSize, long sent) {
    }

    @Override
    protected void onCompleteT(FileTransferInfo info) {
        // The session id matches the one stored in attribute 258 by sendFile, which is how the
        // adapter's file message gets the new status.
        messageAdapter.refreshFileTransferMessageStatus(info.getSessionId(), MessageSendStatusEnum.SendSuccess_c2s);
    }

    @Override
    protected void onCancelT(FileTransferInfo info) {
        messageAdapter.refreshFileTransferMessageStatus(info.getSessionId(), MessageSendStatusEnum.cancel);
    }

    @Override
    protected void onErrorT(FileTransferInfo info) {
        messageAdapter.refreshFileTransferMessageStatus(info.getSessionId(), MessageSendStatusEnum.SendFail);
    }


    /**
     * Looks up the pending transfer by session id and, when the record has a message id, path and
     * MIME type, and the type is an image whose file still exists, opens it with the system
     * viewer. Records of other types are left unopened.
     */
    private void checkImgOpen(UUID sessionId) {
        try {
            PendTransferFile pendFile = PendTransferFile.getPendTransferFile(this, CursorUtil.getWhere("sessionId", sessionId.toString()));
            if (pendFile != null && !TextUtils.isEmpty(pendFile.getMsgId()) && !TextUtils.isEmpty(pendFile.getFilePath()) && !TextUtils.isEmpty(pendFile.getMimeType())) {
                //图片文件直接打开
                if (pendFile.getMimeType().startsWith("image/")) {
                    File file = new File(pendFile.getFilePath());
                    if (file != null && file.exists()) {
                        OpenFileUtil.openFile(this, file);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initTopView(final BaseChatActivity baseChatActivity) {
        RosterService rosterService = RosterService.newInstance(getApplicationContext());
        try {
            mChatMsgListView = (MsgListview) baseChatActivity.findViewById(R.id.activity_chat_msg_listView);
            mChatMsgListView.setRequestListViewData(this);
            gridView = (ExpandChatWays) findViewById(R.id.expand_chat_ways_main);
            contact = rosterService.getImUnifyContact(getIntent().getStringExtra("msgOwn"));
            if (contact == null) {
                RecentChatService.newRecentChatService(baseChatActivity).removeContactChat(getIntent().getStringExtra("msgOwn"));
                finish();
            } else {
                TextView mTextViewName = (TextView) baseChatActivity.findViewById(R.id.chat_titlebar_TitleName);
                mTextViewName.setVisibility(View.VISIBLE);
                ImageView mIconImg = (ImageView) baseChatActivity.findViewById(R.id.chat_titlebar_icon);
                mIconImg.setVisibility(View.VISIBLE);
                IconLoader.getInstace(baseChatActivity).RequestIcon(baseChatActivity, this.getIntent().getStringExtra("msgOwn"), mIconImg);
                // Tapping the icon opens the contact's details, except when the chat is with the
                // user's own IM number.
                if (!this.getIntent().getStringExtra("msgOwn").equals(RosterService.newInstance(this).getMyImNumber())) {
                    mIconImg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent(baseChatActivity, ContactDetailsActivity.class);
                                intent.putExtra("imNumber", contact.getImNumber());
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                mTextViewName.setText(rosterService.getContactShowName(contact));
                mEditTextInput = (EditText) baseChatActivity.findViewById(R.id.activity_chat_msg_et);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void clickSendBtn(String txtBody) {
        try {
            Message msg = new Message();
            msg.setMessageBody(txtBody);
            msg.setMessageType(0);
            msg.setBusinessType(0);
            String user = RosterService.newInstance(this).getMyImNumber();
            msg.setFrom(new PeerId(user));
            msg.setTo(new PeerId(contact.getImNumber()));
            msg.setArrivedTime(System.currentTimeMillis());
            sendTxtMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDeliverFailedMessageT(Message message) {
        // Delivery failure, server receipt and client receipt map to SendFail, SendSuccess_c2s and
        // SendSuccess_c2c, looked up by the message's UUID string.
        messageAdapter.refreshMessageStatus(message.getId().toString(), MessageSendStatusEnum.SendFail);
    }

    @Override
    protected void onServerReceiptMessageT(Message message) {
        messageAdapter.refreshMessageStatus(message.getId().toString(), MessageSendStatusEnum.SendSuccess_c2s);
    }

    @Override
    protected void onRefreshT() {
        MessageService messageService = MessageService.newMessageService(getApplicationContext());
        int count = messageService.getMessageCount(contact.getImNumber(), "");
        // An empty history (count 0) never sets allFetched, so each refresh queries the count
        // again.
        if (!allFetched && count != 0) {
            int temp = count - messageAdapter.getCount();
            if (temp <= 0) {
                if (count > 10) {
                    ToastUtil.showToast(this, 0, "没有更多消息");
                }
                allFetched = true;
            } else if (temp >= 10) {
                loadMessage(count - messageAdapter.getCount() - 10, 10, 10, true);
            } else {
                loadMessage(0, temp, temp, true);
            }
        }
    }


    @Override
    protected void onClientReceiptMessageT(MessageReceipt message) {
        messageAdapter.refreshMessageStatus(message.getMessageId().toString(), MessageSendStatusEnum.SendSuccess_c2c);
    }

    @Override
    protected boolean onReceiveMessageT(Object message) {
        boolean handled = false;
        if (message == null || !(message instanceof ImMessage)) {
            return handled;
        }
        try {
            ImMessage imMessage = (ImMessage) message;
            if (imMessage.getMsgOwn().equals(contact.getImNumber()) && imMessage.getMsgType() == 0) {
                messageAdapter.appendMessage(imMessage);
                mChatMsgListView.setSelection(messageAdapter.getCount() - 1);
                if (!paused) {
                    RecentChatService recentChatService = RecentChatService.newRecentChatService(getApplicationContext());
                    recentChatService.setRecentChatUnreadCount(contact.getImNumber(),  "", 0, true);
                    handled = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handled;
    }

}
