package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.EventMsgHandler;
import com.bradatro.oa.im.imconnectionservice.FileTransferHandler;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.GxGroupService;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imconnectionservice.RecentChatService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.RecentChat;
import com.bradatro.oa.im.imservice.BpmService;
import com.bradatro.oa.util.DateUtil;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.MessageReceipt;

import java.util.ArrayList;

/**
 * 服务客户列表
 */

public class GxCustomerListActivity extends BaseActivity implements EventMsgHandler, FileTransferHandler{

    private RecentChatAdapter adapter;// 会话列表适配器
    /**
     * Backing list shared by the adapter and the click listener; it is cleared and refilled in
     * place, never replaced, so the adapter keeps seeing the same list.
     */
    private ArrayList<RecentChat> mRecentChatsList = new ArrayList<>();// 会话列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_list_rule);

        initTopView(getResources().getString(R.string.service_consulting));
        initCustomerListMsg();

        adapter = new RecentChatAdapter(this);
        ListView mListView = (ListView) findViewById(R.id.listView_rule);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mRecentChatsList directly, so the list must not be changed
                // between a refresh and notifyDataSetChanged, or the click can land on another
                // row.
                RecentChat chat = mRecentChatsList.get(position);
                if(chat != null && !TextUtils.isEmpty(chat.getMsgOwn())){
                    Intent intent = new Intent(GxCustomerListActivity.this,ServiceCenterChatActivity.class);
                    intent.putExtra("msgOwn",chat.getMsgOwn());
                    intent.putExtra("customerInfo", GxGroupService.getInstance(GxCustomerListActivity.this).getCustomerInfo(chat.getMsgOwn()));
                    GxCustomerListActivity.this.startActivity(intent);

                    // The unread count is reset both in the store and on the in-memory item, so
                    // the badge clears at once without a new query.
                    RecentChatService.newRecentChatService(GxCustomerListActivity.this).setRecentChatUnreadCount(
                            chat.getMsgOwn(),
                            BpmService.getInstance(GxCustomerListActivity.this).getBpmDomain(),
                            0,
                            false);
                    chat.setMsgUnReadCount(0);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Registered here and removed in onDestroy; each add must stay paired with its remove so
        // the service does not keep calling a destroyed activity.
        ServiceUtils.addMessageEventHandler(this,this);
        ServiceUtils.addFileTransferListener(this,this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServiceUtils.removeMessageEventHandler(this,this);
        ServiceUtils.removeFileTransferListener(this,this);
    }

    // 初始化服务客户列表信息
    private void initCustomerListMsg(){
        // Cleared first so that each refresh rebuilds the list rather than appending duplicates.
        mRecentChatsList.clear();
        Cursor c = null;
        try {
            // Only rows whose compId starts with "cus-svc" are customer service chats; the LIKE
            // prefix match is what keeps other recent chats out of this list.
            String where = "compId like \"cus-svc%\" ";
            // Newest first, capped at 1000 rows, so the list length is bounded whatever the table
            // holds.
            c = getContentResolver().query(RecentChat.CONTENT_URI, null, where, null, "lastTime DESC LIMIT 1000");

            if (c != null) {
                while (c.moveToNext()) {
                    RecentChat item = new RecentChat();
                    item.setMsgOwn(c.getString(c.getColumnIndex("msgOwn")));
                    item.setMsgId(c.getString(c.getColumnIndex("msgId")));
                    item.setMsgUnReadCount(c.getInt(c.getColumnIndex("msgUnReadCount")));
                    item.setComponentId(c.getString(c.getColumnIndex("compId")));

                    // lastTime may be null in the table; the item then keeps no time and getView
                    // shows an empty time field.
                    if (c.getString(c.getColumnIndex("lastTime")) != null) {
                        item.setLastTime(DateUtil.stringToDate(c
                                .getString(c
                                        .getColumnIndex("lastTime"))));
                    }

                    // Rows with an empty owner or message id are dropped, so every listed item can
                    // be opened in a chat by its owner.
                    if(!TextUtils.isEmpty(item.getMsgOwn()) && !TextUtils.isEmpty(item.getMsgId())){
                        mRecentChatsList.add(item);
                    }
                }
            }

        } catch (Exception e) {
            // Any query or parse failure leaves whatever rows were read so far; the cursor is
            // still closed in finally.
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
    }

    // 通知刷新列表数据显示
    private void notifView(){
        // Reload then notify, in that order, so the adapter never reports a count for a list it is
        // about to change.
        initCustomerListMsg();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onReceiveMessage(Object messageItem) {
        notifView();
        // Returning false leaves the message for other handlers; this screen only refreshes its
        // list.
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
    public void onComplete(FileTransferInfo info) {
        // A finished file transfer can change the last message of a chat, so the list is reloaded
        // as for a new message.
        notifView();
    }

    @Override
    public void onCancel(FileTransferInfo info) {

    }

    @Override
    public void onData(FileTransferInfo info, long fileSize, long sent) {

    }

    @Override
    public void onError(FileTransferInfo info) {

    }

    /******************************************************  adapter  ****************************************************************/

    public class RecentChatAdapter extends BaseAdapter {
        private LayoutInflater inflate;
        private Activity activity;
        private MessageService messageService;

        public RecentChatAdapter(Activity context) {
            inflate = LayoutInflater.from(context);
            activity = context;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecentViewHold holder;

            if (convertView == null) {
                holder = new RecentViewHold();
                convertView = activity.getLayoutInflater().inflate(R.layout.chat_customer_list_item, parent, false);

                holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
                holder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
                holder.customer_name = (TextView) convertView.findViewById(R.id.customer_name);
                holder.adapter_recent_item_unreadmsg = (TextView) convertView.findViewById(R.id.adapter_recent_item_unreadmsg);
                convertView.setTag(holder);
            } else {
                holder = (RecentViewHold) convertView.getTag();
            }

            RecentChat chat = mRecentChatsList.get(position);
            // The last message and customer info are fetched per row on every getView call, so
            // scrolling costs one lookup of each per visible row.
            ImMessage msg = messageService.getLastMessage(chat.getMsgOwn(),chat.getComponentId());
            GxGroupService.GxServiceCustomer gxServiceCustomer = GxGroupService.getInstance(activity).getCustomerInfo(chat.getMsgOwn());

            if (chat.getMsgUnReadCount() > 0) {
                holder.adapter_recent_item_unreadmsg.setVisibility(View.VISIBLE);
                holder.adapter_recent_item_unreadmsg.setText("" + chat.getMsgUnReadCount());
            } else {
                holder.adapter_recent_item_unreadmsg.setVisibility(View.GONE);
            }

            // With no customer info, the name, preview and time views keep whatever a recycled row
            // last showed.
            if (gxServiceCustomer != null) {

                holder.company_name.setText(gxServiceCustomer.getCompanyName());
                // msg is used without a null check, so a chat with no stored last message cannot
                // be drawn here.
                holder.customer_name.setText(gxServiceCustomer.getCustomerName()+": "+msg.getMsgBody());
                if (chat.getLastTime() != null) {
                    String data = com.eltetec.utils.DateUtil.getRecentChatTime(chat
                            .getLastTime().getTime());
                    if (TextUtils.isEmpty(data)) {
                        holder.msg_time.setText("");
                    } else if (data.startsWith("0")) {
                        holder.msg_time.setText(data.substring(1, data.length()));
                    } else {
                        holder.msg_time.setText(data);
                    }
                } else {
                    holder.msg_time.setText("");
                }
            }
            return convertView;
        }
    }

    /**
     * Cached on each row view through setTag so findViewById runs only once per inflated row.
     */
    static class RecentViewHold {
        TextView company_name; // 公司名字
        TextView msg_time; // 时间
        TextView customer_name; // 客户名字：msg最近消息
        TextView adapter_recent_item_unreadmsg; // 消息未读提示
    }
}
