/*
 * Lists the recent process-message conversations stored in the RecentChat provider (rows whose
 * compId starts with "bpm."), newest first, and opens BpmChatActivity for a tapped row. initBpmMsg
 * fills the shared mRecentChatsList, and the inner adapter reads that list by position. notifView
 * reloads the list and redraws it; it runs when a message arrives or a file transfer completes.
 * The activity registers as message and file-transfer handler in onCreate and unregisters in
 * onDestroy. Each row looks up its conversation's last message and raw packet to build the
 * preview, name, icon, time and delivery badge.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.EventMsgHandler;
import com.bradatro.oa.im.imconnectionservice.FileTransferHandler;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imconnectionservice.RecentChatService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imconnectionservice.TaskService;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.RecentChat;
import com.bradatro.oa.im.imservice.BpmService;
import com.bradatro.oa.im.imutil.FaceConversionUtil;
import com.bradatro.oa.util.DateUtil;
import com.bradatro.oa.util.PxUtil;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.MessageReceipt;

import java.util.ArrayList;

/**
 * 流程消息
 */
public class BpmRecentChatActivity extends BaseActivity implements EventMsgHandler, FileTransferHandler {

    /**
     * Rebuilt in place by initBpmMsg; the adapter indexes it directly by row position, so the list
     * only shows changes after notifyDataSetChanged.
     */
    private ArrayList<RecentChat> mRecentChatsList = new ArrayList<>();

    private BpmRecentChatAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpm_recentchat);
        initTopView(getResources().getString(R.string.bpm));

        // Rows are loaded before the adapter exists, so the first getCount already sees them.
        initBpmMsg();

        adapter = new BpmRecentChatAdapter(this);
        ListView mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes mRecentChatsList directly, matching the adapter's
                // getItem.
                final RecentChat msg = mRecentChatsList.get(position);
                if (null != msg && !TextUtils.isEmpty(msg.getMsgOwn())) {
                    Intent intent = new Intent(BpmRecentChatActivity.this, BpmChatActivity.class);
                    intent.putExtra("msgOwn", msg.getMsgOwn());
                    BpmRecentChatActivity.this.startActivity(intent);

                    // Clears the stored unread count for this owner under the BPM domain, then
                    // mirrors it on the in-memory row so the badge hides without a reload.
                    RecentChatService.newRecentChatService(BpmRecentChatActivity.this).setRecentChatUnreadCount(msg.getMsgOwn(), BpmService.getInstance(BpmRecentChatActivity.this).getBpmDomain(), 0, false);
                    msg.setMsgUnReadCount(0);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Registered only after the adapter is set, because both handlers call notifView, which
        // uses the adapter; onDestroy removes them again.
        ServiceUtils.addMessageEventHandler(this, this);
        ServiceUtils.addFileTransferListener(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServiceUtils.removeMessageEventHandler(this, this);
        ServiceUtils.removeFileTransferListener(this, this);
    }


    private void initBpmMsg() {
        // Clearing first makes each reload replace the rows instead of appending duplicates.
        mRecentChatsList.clear();
        Cursor c = null;
        try {
            // SQL LIKE with "bpm.%" keeps rows whose compId begins with "bpm.", so a value like
            // "bpm.x" matches and "im.x" does not.
            String where = "compId like \"bpm.%\" ";
            // The LIMIT rides on the sort-order argument, so an SQL-backed provider reads it as
            // ORDER BY lastTime DESC LIMIT 1000, giving at most 1000 rows, newest first.
            c = getContentResolver().query(RecentChat.CONTENT_URI, null, where, null, "lastTime DESC LIMIT 1000");
            if (null != c) {
                while (c.moveToNext()) {
                    RecentChat item = new RecentChat();
                    item.setMsgOwn(c.getString(c.getColumnIndex("msgOwn")));
                    item.setMsgId(c.getString(c.getColumnIndex("msgId")));
                    item.setMsgUnReadCount(c.getInt(c.getColumnIndex("msgUnReadCount")));
                    item.setComponentId(c.getString(c.getColumnIndex("compId")));
                    // A null lastTime leaves the item's time unset, which getView later shows as
                    // an empty time field.
                    if (null != c.getString(c.getColumnIndex("lastTime"))) {
                        item.setLastTime(DateUtil.stringToDate(c.getString(c.getColumnIndex("lastTime"))));
                    }

                    // Rows without an owner or message id are dropped, because the click handler
                    // and getView look conversations up by owner.
                    if (!TextUtils.isEmpty(item.getMsgOwn()) && !TextUtils.isEmpty(item.getMsgId())) {
                        mRecentChatsList.add(item);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the read early; rows added before it stay in the list.
            e.printStackTrace();
        } finally {
            // Runs on both normal and exceptional exit so the cursor never stays open.
            if (c != null && !c.isClosed())
                c.close();
        }
    }

    /**
     * Reloads from the provider and redraws; shared by onReceiveMessage and onComplete.
     */
    private void notifView() {
        initBpmMsg();
        adapter.notifyDataSetChanged();
    }

    /**
     * Has no list of its own; count, items and row data all come from the enclosing activity's
     * mRecentChatsList.
     */
    public class BpmRecentChatAdapter extends BaseAdapter {
        private LayoutInflater inflate;
        private Activity activity;
        private MessageService messageService;


        public BpmRecentChatAdapter(Activity context) {
            this.inflate = LayoutInflater.from(context);
            this.activity = context;
            messageService = MessageService.newMessageService(context);
        }

        @Override
        public int getCount() {
            return mRecentChatsList.size();
        }

        @Override
        public RecentChat getItem(int position) {
            return mRecentChatsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecentViewHold holder;
            // A new row view is inflated only when none is recycled; its child views are cached in
            // a RecentViewHold tag so reused rows skip findViewById.
            if (convertView == null) {
                holder = new RecentViewHold();
                convertView = inflate.inflate(R.layout.recent_listview_item, null);
                holder.recName = (TextView) convertView.findViewById(R.id.adapter_recent_item_recent_list_item_name);
                holder.recMsg = (TextView) convertView.findViewById(R.id.adapter_recent_item_recent_list_item_msg);
                holder.recUnReadC = (TextView) convertView.findViewById(R.id.adapter_recent_item_unreadmsg);
                holder.recTime = (TextView) convertView.findViewById(R.id.adapter_recent_item_recent_list_item_time);
                holder.revIcon = (ImageView) convertView.findViewById(R.id.adapter_recent_item_icon);
                holder.recMsgReceipt = (ImageView) convertView.findViewById(R.id.recent_chat_recepit);
                convertView.setTag(holder);
            } else {
                holder = (RecentViewHold) convertView.getTag();
            }
            RecentChat RecentChat = mRecentChatsList.get(position);
            // The preview comes from the conversation's last stored message, looked up by owner
            // and component id; its raw packet supplies the icon and name attributes below.
            ImMessage msg = messageService.getLastMessage(RecentChat.getMsgOwn(), RecentChat.getComponentId());
            Message message = messageService.getRawMessage(msg.getMsgId());

            // The badge shows only for a positive count, e.g. 3 shows "3" while 0 hides it.
            if (RecentChat.getMsgUnReadCount() > 0) {
                holder.recUnReadC.setVisibility(View.VISIBLE);
                holder.recUnReadC.setText(RecentChat.getMsgUnReadCount() + "");
            } else {
                holder.recUnReadC.setVisibility(View.GONE);
            }
            StringBuffer body = new StringBuffer();
            // Received messages are prefixed with the sender's display name, sent ones with "我:",
            // e.g. "我:" followed by the body.
            if (msg.isMsgReceive()) {
                body.append(TaskService.newTaskService(activity).getTaskMemberShowName(msg.getMsgSenderId(), msg));
                body.append(":");
            } else {
                body.append("我:");
            }

            body.append(msg.getMsgBody());
            //表情符号转化
            SpannableString spannableMessage = FaceConversionUtil.getInstace(activity).getExpressionString(activity, body.toString(), 19);
            holder.recMsg.setText(spannableMessage);

            String id = message.getStringAttribute(206);
            // A missing attribute becomes "" so the icon loader never receives null.
            id = TextUtils.isEmpty(id) ? "" : id;
            IconLoader.getInstace(activity).RequestIcon(activity, id, holder.revIcon);

            String name = message.getStringAttribute(203);
            holder.recName.setText(TextUtils.isEmpty(name) ? "" : name);
            if (RecentChat.getLastTime() != null) {
                String data = com.eltetec.utils.DateUtil.getRecentChatTime(RecentChat.getLastTime().getTime());
                if (TextUtils.isEmpty(data)) {
                    holder.recTime.setText("");
                } else {
                    // One leading zero is stripped from the formatted time, so a value such as
                    // "09:05" shows as "9:05".
                    if (data.startsWith("0")) {
                        holder.recTime.setText(data.substring(1, data.length()));
                    } else {
                        holder.recTime.setText(data);
                    }
                }
            } else {
                holder.recTime.setText("");
            }
            // The badge is reset to 15x15 dp on every bind, because a recycled row may still carry
            // the 18 dp width set for a c2c status.
            ViewGroup.LayoutParams params = holder.recMsgReceipt.getLayoutParams();  //取控件当前的布局参数
            params.width = PxUtil.dip2px(activity, 15);
            params.height = PxUtil.dip2px(activity, 15);
            holder.recMsgReceipt.setLayoutParams(params);
            String msgSendStatus = msg.getMsgSendStatus();
            // Received messages always get the received badge, whatever their send status.
            if (msg.isMsgReceive()) {
                holder.recMsgReceipt.setBackgroundResource(R.drawable.syrenia_msg_received);//收到的消息
            } else {
                if (!TextUtils.isEmpty(msgSendStatus)) {
                    // Both the init and Sending statuses show the same sending icon.
                    if (msgSendStatus.equals(MessageSendStatusEnum.init.toString())) {
                        holder.recMsgReceipt.setBackgroundResource(R.drawable.syrenia_msg_sending);
                    } else if (msgSendStatus.equals(MessageSendStatusEnum.Sending.toString())) {
                        holder.recMsgReceipt.setBackgroundResource(R.drawable.syrenia_msg_sending);//发送消息
                    } else if (msgSendStatus.equals(MessageSendStatusEnum.SendSuccess_c2s.toString())) {
                        holder.recMsgReceipt.setBackgroundResource(R.drawable.syrenia_msg_c2s);//c2s
                    } else if (msgSendStatus.equals(MessageSendStatusEnum.SendSuccess_c2c.toString())) {
                        // The c2c icon is wider, so the badge becomes 18x15 dp for this status
                        // only.
                        params.width = PxUtil.dip2px(activity, 18);  //控件的宽设成18dp
                        params.height = PxUtil.dip2px(activity, 15);//控件的高设成15dp
                        holder.recMsgReceipt.setLayoutParams(params); //使设置好的布局参数应用到控件上
                        holder.recMsgReceipt.setBackgroundResource(R.drawable.syrenia_msg_c2c);       //c2c
                    } else if (msgSendStatus.equals(MessageSendStatusEnum.SendFail.toString())) {
                        holder.recMsgReceipt.setBackgroundResource(R.drawable.msg_unsend);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * 聊天消息列表项
     */
    static class RecentViewHold {
        /**
         * Caches a row's child views so getView skips findViewById when a row view is recycled.
         */
        TextView recName;
        TextView recTime;
        TextView recMsg;
        ImageView recMsgReceipt;
        TextView recUnReadC;
        ImageView revIcon;
    }


    @Override
    public boolean onReceiveMessage(Object messageItem) {
        // Any incoming message triggers a full reload of the conversation list.
        notifView();
        return false;
    }

    @Override
    public void onServerReceiptMessage(Message message) {

    }

    @Override
    public void onClientReceiptMessage(MessageReceipt mr) {

    }

    @Override
    public void onDeliverFailedMessage(Message message) {

    }

    @Override
    public void onData(FileTransferInfo fileTransferInfo, long fileSize, long sent) {

    }

    @Override
    public void onError(FileTransferInfo fileTransferInfo) {

    }

    @Override
    public void onComplete(FileTransferInfo fileTransferInfo) {
        // Of the file-transfer callbacks, only completion refreshes the list; data, error and
        // cancel are ignored.
        notifView();
    }

    @Override
    public void onCancel(FileTransferInfo fileTransferInfo) {

    }

}
