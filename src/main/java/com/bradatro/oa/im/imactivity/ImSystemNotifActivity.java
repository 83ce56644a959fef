/*
 * Shows the system account's notification messages in a list and acts on the one tapped. initData
 * runs after initView, which creates the list and the empty tempList it needs. It reads every
 * message owned by imSysNumber with msgType 2, newest first, opens each stored Message blob and
 * treats short attribute 100 as the kind: kind 1 rows stay only while int attribute 110 is 0, and
 * kinds 2 to 4 collapse to the newest row per source key. A tap sets attribute 110 to 1, routes by
 * kind to a workflow, invite, registration or comment screen, recounts unmarked messages into the
 * RecentChat unread count and broadcasts "broadcast_recentchat". Comment messages whose request
 * got a reply are deleted in onDestroy, and a confirmed workflow result rebuilds the list.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.enums.CommentType;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imenum.MsgTypeInterface;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.MessageBlob;
import com.bradatro.oa.im.improvider.RecentChat;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.im.imwedgit.ImSystemNotifAdapter;
import com.bradatro.oa.task.TaskWorkflowHandler;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;
import com.syrenia.im.protocol.packet.Message;

import java.util.ArrayList;

import org.json.JSONObject;

public class ImSystemNotifActivity extends BaseActivity implements AdapterView.OnItemClickListener, MsgTypeInterface {

    private ListView mListView;
    private ImSystemNotifAdapter mAdapter;

    /**
     * 系统消息号码
     */
    private String imSysNumber = "10000";

    /**
     * 所有的消息
     */
    private ArrayList<ImMessage> allList = new ArrayList<>();
    /**
     * 列表中显示的消息
     */
    private ArrayList<ImMessage> tempList;

    /**
     * Comment被点击的msgs
     */
    private ArrayList<String> clickCommentMsgs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notif);
        // initView must run first, because initData sets the adapter on mListView and only refills
        // tempList once initView has created it. An exception from either step is printed and
        // leaves the screen as far as it got.
        try {
            initView();
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() throws Exception {
        // Newest rows come first, so in the kind 2 to 4 grouping below the first row seen for a
        // key is the latest one.
        String sortOrder = " _id DESC ";
        String where = "msgOwn= \"" + imSysNumber + "\" and msgType = 2";

        // tempList is created in initView, so if initData ran before it the query would be skipped
        // entirely.
        if (null != tempList) {
            tempList.clear();
            allList.clear();
            // Holds the keys already shown during this pass; it is local, so each rebuild starts
            // over.
            ArrayList<String> commentMsgFrom = new ArrayList<>();
            for (ImMessage item : ImMessage.getMessageList(this, where, sortOrder)) {
                if (null == item || TextUtils.isEmpty(item.getMsgId())) {
                    continue;
                }
                MessageBlob blob = MessageBlob.getMessageBlob(this, item.getMsgId());
                Message message = blob.getMsgBlob();
                if (null != message) {
                    // allList keeps every message with a readable blob, shown or not, so a tap on
                    // a collapsed comment row can reach every row of its source.
                    allList.add(item);
                    // A message without attribute 100 stays in allList but is never shown.
                    if (null == message.getShortAttribute(100)) {
                        continue;
                    }
                    switch (message.getShortAttribute(100)) {
                        case 1: // <--------------------------------------- 工作流程，只显示未完成的
                            // updateView sets attribute 110 to 1 on tap, so a tapped workflow row
                            // drops out on the next rebuild.
                            if (message.getIntAttribute(110) == 0) {
                                tempList.add(item);
                            }
                            break;
                        case 2:
                        case 3:
                        case 4:// <------------------------------ 同一来源只显示第一条
                            // The source key is attributes 4, 3 and 2 joined with no separator;
                            // handComment reads the same attributes as user id, CommentType name
                            // and date or week. For example "u7" + "DR" + "d1" gives "u7DRd1", and
                            // any later, older message with that key is left out of tempList.
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(message.getStringAttribute(4))
                                    .append(message.getStringAttribute(3))
                                    .append(message.getStringAttribute(2));
                            // The key stored as msgSenderId on the in-memory item is what
                            // onItemClick and handComment match on to find all rows of the group.
                            item.setMsgSenderId(buffer.toString());
                            if (!commentMsgFrom.contains(buffer.toString())) {
                                tempList.add(item);
                                commentMsgFrom.add(buffer.toString());
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

        }
        // Replaces the adapter with a new one over the refilled list. Both lists are cleared
        // first, so calling this again from onActivityResult rebuilds the rows from scratch.
        mAdapter = new ImSystemNotifAdapter(this, tempList);
        mListView.setAdapter(mAdapter);

    }

    private void initView() {
        TextView btOK = (TextView) findViewById(R.id.syrenia_topview_btnOk);
        btOK.setVisibility(View.GONE);
        TextView textName = (TextView) findViewById(R.id.syrenia_topview_title);
        textName.setText(getResources().getString(R.string.syrenia_system_notif_name));

        ImageView back = (ImageView) findViewById(R.id.syrenia_topview_backimg);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.activity_system_notif_listView);
        tempList = new ArrayList<>();
        mAdapter = new ImSystemNotifAdapter(this, tempList);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);
    }

    private void updateView(String msgId) throws Exception {
        // Marks one message as handled by setting int attribute 110 to 1 in its stored blob and
        // writing the serialized bytes back to the MessageBlob row with that msgId. initData hides
        // kind 1 rows carrying this mark, and updateSystemRecent leaves marked rows out of the
        // unread count. When the blob holds no message nothing is written.
        MessageBlob blob = MessageBlob.getMessageBlob(this, msgId);
        Message message = blob.getMsgBlob();
        if (null != message) {
            message.setIntAttribute(110, 1);
            ContentValues cv = new ContentValues();
            cv.put("msgBlob", message.toByteArray());
            this.getContentResolver().update(MessageBlob.CONTENT_URI, cv, CursorUtil.getWhere("msgId", msgId), null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // position indexes tempList, the list the adapter shows, not allList.
            ImMessage imMessage = tempList.get(position);
            if (null == imMessage || TextUtils.isEmpty(imMessage.getMsgId())) {
                return;
            }
            // The blob is read before it is marked. A workflow row tapped here therefore
            // reads 110 as it was before the tap, and the check at the workflow case sees that value.
            MessageBlob blob = MessageBlob.getMessageBlob(this, imMessage.getMsgId());
            Message message = blob.getMsgBlob();
            // Every tapped row is marked, whatever its kind and whether or not the handler below
            // succeeds.
            updateView(imMessage.getMsgId());// 改变点击与未点击显示状态
            mAdapter.notifyDataSetChanged();
            if (null != message) {
                switch (message.getShortAttribute(100)) {
                    case 1:
                        if (message.getIntAttribute(110) == 0) { // workflow未完成的进行点击

                            handWorkFlow(message);
                        }
                        break;
                    case 2: // 企业联系人邀请
                        handCompanyInvite(message);
                        break;
                    case 3: // 新注册用户
                        handRegisterUser(message.getMessageBody());
                        break;
                    case 4:// 评鉴
                        // The loop marks each message in allList whose msgSenderId equals the
                        // tapped row's key, so the older collapsed rows of that source also stop
                        // counting as unread.
                        handComment(imMessage, message);
                        for (ImMessage m : allList) {
                            if (!TextUtils.isEmpty(m.getMsgSenderId()) && m.getMsgSenderId().equals(imMessage.getMsgSenderId())) {
                                updateView(m.getMsgId());
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Runs after the marks above have been written, so the recount sees them.
                updateSystemRecent();
                sendBroadcast(new Intent("broadcast_recentchat"));//点击后发送广播更新小红点
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handRegisterUser(String msgBody) {
        // The raw message body is passed on unparsed.
        Intent intent = new Intent(ImSystemNotifActivity.this, NewRegisterActivity.class);
        intent.putExtra("msgBody", msgBody);
        startActivity(intent);
    }

    /**
     * 点击Comment
     */
    private void handComment(final ImMessage imMessage, final Message message) throws Exception {
        JSONObject parms = new JSONObject();
        String url = null;
        // valueOf throws if attribute 3 is null or not a CommentType name; the exception reaches
        // onItemClick's catch, no request is sent, and the group marking and recount after this
        // call are skipped.
        final CommentType type = CommentType.valueOf(message.getStringAttribute(3));
        // Chooses the endpoint and the name of the period field by type: DR and DP send attribute
        // 2 as "date", WR sends it as "week".
        switch (type) {
            case DR:
                url = "getUserDailyWorkWithComments";
                JsonHelper.setString(parms, "date", message.getStringAttribute(2));
                break;
            case WR:
                url = "getUserWeekDataWithComments";
                JsonHelper.setString(parms, "week", message.getStringAttribute(2));
                break;
            case DP:
                url = "findUserDailyPlanItemsWithComments";
                JsonHelper.setString(parms, "date", message.getStringAttribute(2));
                break;
            default:
                break;
        }
        // Attribute 4, the first part of the source key, names the user whose record is fetched.
        JsonHelper.setString(parms, "userId", message.getStringAttribute(4));

        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(this, url, parms, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject ret) {
                try {
                    // A comment screen opens only when the reply reports success and carries
                    // messages; which box is parsed from it follows the CommentType.
                    if (ret.getBoolean("success") && ret.has("messages")) {
                        switch (type) {
                            case WR:
                                JsonAnalysis.getBoxWeek(ret).createCommetntActivity(ImSystemNotifActivity.this);
                                break;
                            case DP:
                                JsonAnalysis.getBoxPlan(ret).createCommetntActivity(ImSystemNotifActivity.this);
                                break;
                            case DR:
                                JsonAnalysis.getBoxPaper(ret).createCommetntActivity(ImSystemNotifActivity.this);
                                break;
                            default:
                                break;
                        }

                    }

                    // This runs for any reply that reaches onSuccess without throwing, even one
                    // with success false, so every message of the tapped source group is queued
                    // for deletion in onDestroy.
                    for (ImMessage m : allList) {
                        if (!TextUtils.isEmpty(m.getMsgSenderId()) && m.getMsgSenderId().equals(imMessage.getMsgSenderId())) {
                            clickCommentMsgs.add(m.getMsgId());
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                // On failure nothing is queued for deletion.
                ToastUtil.showToast(ImSystemNotifActivity.this, e);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Deletes the queued comment messages one at a time; the catch sits outside the loop,
            // so an exception stops it and the ids after the failing one stay stored.
            for (String msgId : clickCommentMsgs) {
                MessageService.newMessageService(this).removeMessage(msgId);
            }
        } catch (Exception e) {
            LogUtil.print(e);
        }
    }


    private void updateSystemRecent() {
        // The recount runs on a daemon thread: each system message whose blob still has attribute
        // 110 equal to 0 counts as unread, and the total replaces msgUnReadCount on the RecentChat
        // row owned by imSysNumber. Rows with no id or no readable message are not counted.
        Thread t = new Thread() {
            @Override
            public void run() {
                // For example, three stored messages whose attribute 110 is 0, 1 and 0 give a
                // count of 2.
                int count = 0;
                try {
                    String where = "msgOwn= \"" + imSysNumber + "\" and msgType = 2";

                    for (ImMessage item : ImMessage.getMessageList(ImSystemNotifActivity.this, where, null)) {
                        if (null == item || TextUtils.isEmpty(item.getMsgId())) {
                            continue;
                        }
                        MessageBlob blob = MessageBlob.getMessageBlob(ImSystemNotifActivity.this, item.getMsgId());
                        Message message = blob.getMsgBlob();
                        if (null == message) {
                            continue;
                        }
                        if (message.getIntAttribute(110) != 0) {
                            continue;
                        }
                        count++;
                    }
                    ContentValues values = new ContentValues();
                    values.put("msgUnReadCount", count);
                    ImSystemNotifActivity.this.getContentResolver().update(RecentChat.CONTENT_URI, values, "msgOwn" + " ="
                            + "\"" + imSysNumber + "\" ", null);
                } catch (Exception e) {
                    LogUtil.print(e);
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }


    private void handCompanyInvite(Message message) throws Exception {
        Intent intent = new Intent(ImSystemNotifActivity.this, CompanyInviteActivity.class);
        // The request code COMPANY_INVITE makes a RESULT_OK return close this screen.
        intent.putExtra("msgID", message.getId().toString());
        intent.putExtra("companyID", message.getStringAttribute(1));
        intent.putExtra("companyName", message.getStringAttribute(3));
        intent.putExtra("companyComment", message.getStringAttribute(2));

        startActivityForResult(intent, CompanyInviteActivity.COMPANY_INVITE);
    }


    private void handWorkFlow(Message message) throws Exception {
        // Attribute 101 holds a JSON object with taskId, taskTitle and refId; when it is empty the
        // tap only marks the row. A missing key makes getLong or getString throw JSONException,
        // which onItemClick catches before the recount and broadcast.
        String sttr = message.getStringAttribute(101);
        if (!TextUtils.isEmpty(sttr)) {
            JSONObject jsonObject = new JSONObject(sttr);

            // taskId is parsed as a long and passed on as its decimal string.
            Long taskId = jsonObject.getLong("taskId");
            String taskTitle = jsonObject.getString("taskTitle");
            String refId = jsonObject.getString("refId");

            Intent intent = new Intent(ImSystemNotifActivity.this, TaskWorkflowHandler.class);
            intent.putExtra("taskId", String.valueOf(taskId));
            intent.putExtra("refId", refId);
            intent.putExtra("taskTitle", taskTitle);
            intent.putExtra("msgId", message.getId().toString());

            // Request code 10000 is the one onActivityResult matches in order to rebuild the list.
            startActivityForResult(intent, 10000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing; the row was already marked at tap time.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // WORKFLOW 反馈
            case 10000:
                try {
                    // Only a result carrying msgId rebuilds the list; the tapped workflow row now
                    // has attribute 110 set, so it is left out.
                    if (null != data && data.hasExtra("msgId")) {
                        initData();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case CompanyInviteActivity.COMPANY_INVITE:
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
        }
    }

}
