/*
 * Lets the user create a group notice and choose who receives it. On start, a background thread
 * loads the group's members, leaves out the current user, and shows the rest in a grid. The last
 * grid entry is always an empty placeholder member: tapping it opens a member picker, whose
 * results go in just before the placeholder, and long-pressing a real member asks to remove it.
 * Submitting sends the title, empty content, member IM numbers and group name as the remote call
 * "createNotice". On success the returned notice, its users and a matching recent-message record
 * are stored locally, and the notice chat screen opens.
 */
package com.bradatro.oa.im.imactivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.imnotices.NoticeChat;
import com.bradatro.oa.im.imnotices.NoticeManager;
import com.bradatro.oa.im.imnotices.NoticeUser;
import com.bradatro.oa.im.improvider.GroupMember;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.ImUnifyColleague;
import com.bradatro.oa.im.improvider.MyGroup;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.bradatro.oa.im.imwedgit.GroupMembersListAdapter;
import com.bradatro.oa.imgroupchat.GroupChatHandler;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.PeerId;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateNotificationActivity extends BaseActivity implements
        IOaInterface {

    /**
     * Title input and member count label are looked up in the separately inflated view, not in the
     * activity layout.
     */
    private EditText inputNotifTitle;
    private TextView txtCount;
    private GroupMemberGridView notifGridView;
    private GroupMembersListAdapter membersListAdapter;
    /**
     * Backs the grid; once loaded, the last entry is the placeholder GroupMember("", ""), so real
     * members occupy indices 0 to size-2.
     */
    private ArrayList<GroupMember> mGroupMembers;
    /**
     * One dialog is reused for every removal prompt; its button listeners are replaced on each
     * long press.
     */
    private CustomDialog dialogView;

    /**
     * Content inflated apart from the activity layout and appended into its container at the end
     * of initView; child lookups must use this view.
     */
    private View view;

    /**
     * initView runs before getGroupMenbers because the loader's UI-thread callback writes into
     * mGroupMembers and refreshes the grid that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notif_sorral);
        if (!getIntent().hasExtra("groupId")) {
            ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
            finish();
        }
        try {
            initView();
            getGroupMenbers();
            initDialogView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a non-cancelable progress dialog and loads members on a daemon thread; on failure it
     * toasts and finishes, and the finally block dismisses the dialog on either path.
     */
    private void getGroupMenbers() throws Exception {
        final ProgressDialog pd = ProgressDialog.show(this, null, "请稍候", true, false);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {

                    // Runs off the UI thread; the members are gathered here, and mGroupMembers,
                    // which the grid shows, is only filled later through runOnUiThread.
                    Iterator<GroupMember> iterator = GroupChatHandler.getGroupMember(getApplicationContext(), new PeerId(getIntent().getStringExtra("groupId")).getId());
                    // Members whose IM number equals the current user's are skipped, so the
                    // creator never appears in the grid or in the "users" array.
                    String user = RosterService.newInstance(CreateNotificationActivity.this).getMyImNumber();
                    // Results are gathered in a local list so the shared mGroupMembers is only
                    // changed on the UI thread.
                    final ArrayList<GroupMember> loaded = new ArrayList<GroupMember>();
                    while (iterator.hasNext()) {
                        GroupMember item = iterator.next();
                        if (!user.equals(item.getImNumber())) {
                            loaded.add(item);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mGroupMembers.addAll(loaded);
                            // Appended last; the click handler recognises it by its position and
                            // its empty number and name.
                            mGroupMembers.add(new GroupMember("", ""));
                            notiFView();
                        }
                    });

                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(CreateNotificationActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            finish();
                        }
                    });
                } finally {
                    // Also queued after the catch branch's dismissal, and the isShowing check
                    // makes that second dismissal do nothing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                    });
                }
            }
        };
        // Daemon status keeps this loader from holding the process open.
        thread.setDaemon(true);
        thread.start();

    }

    public void initDialogView() throws Exception {
        dialogView = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.setTitle("删除提示");
    }

    private void initView() throws Exception {
        // Inflated with no parent; it gets its layout params when added to the container below.
        view = LayoutInflater.from(this).inflate(R.layout.activity_create_notif_sorr, null);

        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.syrenia_topview_title))
                .setText(getResources().getString(R.string.create_notif));

        ((ImageView) findViewById(R.id.syrenia_topview_backimg))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        inputNotifTitle = (EditText) view.findViewById(R.id.activity_create_notif_title);
        txtCount = (TextView) view.findViewById(R.id.activity_create_notif_memberscount);
        notifGridView = (GroupMemberGridView) view.findViewById(R.id.activity_create_notif_gridview);

        // Created here so notiFView and the listeners see a non-null list before loading finishes.
        mGroupMembers = new ArrayList<GroupMember>();
        notiFView();

        // 成员点击
        notifGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only the last cell with an empty number and name opens the picker; with three
                // members plus the placeholder (size 4), only position 3 passes.
                if (mGroupMembers != null && mGroupMembers.get(position) != null
                        && (mGroupMembers.size() == position + 1) &&
                        TextUtils.isEmpty(mGroupMembers.get(position).getImNumber())
                        && TextUtils.isEmpty(mGroupMembers.get(position).getName())) {
                    try {
                        ArrayList<String> l = new ArrayList<String>();
                        // Stops before the placeholder, so the picker receives only the IM numbers
                        // of real members; request code 100 is matched in onActivityResult.
                        for (int i = 0; i < mGroupMembers.size() - 1; i++) {
                            l.add(mGroupMembers.get(i).getImNumber());
                        }
                        Intent intent = new Intent(CreateNotificationActivity.this, ImAddMemberActivity.class);
                        intent.putStringArrayListExtra("currentIds", l);
                        startActivityForResult(intent, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 移除
        notifGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (mGroupMembers != null && mGroupMembers.get(position) != null) {
                    String user = RosterService.newInstance(CreateNotificationActivity.this).getMyImNumber();
                    String memberId = mGroupMembers.get(position).getImNumber();
                    // The placeholder's empty number and the user's own number both block removal;
                    // returning true below consumes the long press so no click follows.
                    if (!TextUtils.isEmpty(memberId) && !user.equals(memberId)) {
                        dialogView.getTextTitle().setText(new StringBuffer()
                                .append("是否将 ")
                                .append(mGroupMembers.get(position).getName())
                                .append(" 移除?"));
                        dialogView.setCancelable(false);
                        dialogView.showD();

                        // The listener captures this long press's position and removes by index,
                        // then rebuilds the grid.
                        dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogView.dismiss();
                                mGroupMembers.remove(position);
                                notiFView();

                            }
                        });
                        dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogView.dismiss();
                            }
                        });
                    }
                }

                return true;
            }
        });


        ((Button) view.findViewById(R.id.activity_create_notif_finish)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                createNotifcation();
            }
        });
        LinearLayout sorrLin = (LinearLayout) findViewById(R.id.create_notif_sorral_view);
        sorrLin.addView(view);

    }

    /**
     * Requires a non-empty title; empty IM numbers are filtered out, so the placeholder never
     * reaches "users", and a missing group or group name sends "".
     */
    private void createNotifcation() {
        try {
            if (TextUtils.isEmpty(inputNotifTitle.getText().toString())) {
                ToastUtil.showToast(
                        this,
                        0,
                        getResources().getString(
                                R.string.notif_title_notnull));

            } else {
                JSONArray arr = new JSONArray();
                for (int i = 0; i < mGroupMembers.size(); i++) {
                    if (!TextUtils.isEmpty(mGroupMembers.get(i).getImNumber())) {
                        arr.put(mGroupMembers.get(i).getImNumber());
                    }
                }
                JSONObject parms = new JSONObject();
                parms.put("title", inputNotifTitle.getText().toString());
                parms.put("content", "");
                parms.put("users", arr);
                MyGroup myGroup = GroupService.newGroupService(CreateNotificationActivity.this).getGroup(getIntent().getStringExtra("groupId"));
                parms.put("groupName", (myGroup == null || TextUtils.isEmpty(myGroup.getName())) ? "" : myGroup.getName());
                createNotif(parms);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, steps run in order: toast, save the notice, mark it confirmed by its id, save
     * each user, write the recent message, open NotifChatActivity, finish; an exception in between
     * is printed and leaves this screen open.
     */
    private void createNotif(JSONObject parms) {
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(this, "createNotice", parms, getResources()
                        .getString(R.string.loading),
                new SuccessCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject ret) {
                        try {
                            ToastUtil.showToast(
                                    CreateNotificationActivity.this,
                                    0,
                                    getResources().getString(
                                            R.string.notif_create_success));
                            NoticeChat noticeChat = JsonAnalysis
                                    .getNoticeChat(ret);
                            noticeChat.save(CreateNotificationActivity.this);
                            NoticeChat.updateConfirmState(
                                    CreateNotificationActivity.this,
                                    String.valueOf(noticeChat.getNoticeId()),
                                    true);
                            if (noticeChat.users != null) {
                                for (NoticeUser noticeUser : noticeChat.users) {
                                    noticeUser
                                            .save(CreateNotificationActivity.this);
                                }
                            }
                            insertNoticeRecentMsg(noticeChat);

                            Intent intent = new Intent(CreateNotificationActivity.this, NotifChatActivity.class);
                            // The notice id is passed as "msgOwn", the same value
                            // insertNoticeRecentMsg stores as the message owner.
                            intent.putExtra("msgOwn", String.valueOf(noticeChat.getNoticeId()));
                            startActivity(intent);

                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new FailureCallback() {

                    @Override
                    public void onFailure(Throwable e) {
                        // Failure only logs and toasts, so the screen stays and the user can
                        // submit again.
                        Log.d("Error", "Error", e);
                        ToastUtil.showToast(
                                CreateNotificationActivity.this,
                                0,
                                getResources().getString(
                                        R.string.notif_create_fail));

                    }
                });
    }

    /**
     * Builds a protocol Message to the notice id in the notice domain from the current user,
     * copies its fields into an ImMessage marked as sent and not received, and saves both
     * together.
     */
    public void insertNoticeRecentMsg(NoticeChat noticeChat) {
        try {
            Message msg = new Message();
            // The body falls back to the title when the content is empty, as it is for notices
            // sent from this screen.
            if (!TextUtils.isEmpty(noticeChat.getNoticeContent())) {
                msg.setMessageBody(noticeChat.getNoticeContent());
            } else {
                msg.setMessageBody(noticeChat.getNoticeTitle());
            }
            msg.setMessageType(1);
            msg.setBusinessType(10);
            msg.setStringAttribute(10,
                    TextUtils.isEmpty(noticeChat.getNoticeTitle()) ? "" : noticeChat.getNoticeTitle());
            msg.setTo(new PeerId(String.valueOf(noticeChat.getNoticeId()),
                    NoticeManager.getNoticeDomain(CreateNotificationActivity.this)));
            String user = RosterService.newInstance(this).getMyImNumber();
            msg.setFrom(new PeerId(user));
            msg.setArrivedTime(System.currentTimeMillis());
            // Attribute 1 carries the sender's IM number and is read back for the sender id below;
            // attribute 10 carries the title, or "" if it is empty.
            msg.setStringAttribute(1, user);
            ImMessage item = new ImMessage();
            item.setMsgId(msg.getId().toString());
            item.setMsgComponentId(msg.getTo().getComponentId());
            item.setMsgType(msg.getMessageType());
            item.setMsgBusinessType(msg.getBusinessType());
            item.setMsgBody(msg.getMessageBody());
            item.setMsgFrom(msg.getFrom().getId());
            item.setMsgTo(msg.getTo().getId());
            item.setMsgSenderId(msg.getStringAttribute(1));
            // Owner is the notice id, which links this record to the notice conversation.
            item.setMsgOwn(msg.getTo().getId());
            item.setMsgReceive(false);
            item.setMsgSendStatus(MessageSendStatusEnum.SendSuccess_c2s
                    .toString());
            item.setMsgTime(new Date());
            MessageService.newMessageService(this.getApplicationContext()).saveMessage(
                    item, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only RESULT_OK for request 100; a null or empty list from the picker leaves the grid
     * unchanged.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    try {
                        ArrayList<ImUnifyColleague> list = (ArrayList<ImUnifyColleague>) data.getSerializableExtra("list");
                        if (list == null || list.size() == 0) {
                            return;
                        }
                        ArrayList<GroupMember> tempList = new ArrayList<GroupMember>();
                        for (ImUnifyColleague item : list) {
                            // Entries without an IM number are dropped; this code does not remove
                            // numbers already in the grid.
                            if (item != null && !TextUtils.isEmpty(item.getImNumber())) {
                                tempList.add(new GroupMember(item.getImNumber(), item.getName()));
                            }
                        }
                        // The placeholder is taken off, the picks are appended and the placeholder
                        // is re-added, so it stays last; [A, B, P] plus [C] becomes [A, B, C, P],
                        // and the count reads 3.
                        mGroupMembers.remove(mGroupMembers.size() - 1);
                        mGroupMembers.addAll(tempList);
                        mGroupMembers.add(new GroupMember("", ""));
                        notiFView();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(this, 0, getResources().getString(R.string.group_invite_fail));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A new adapter is built on every change; the count subtracts one for the placeholder.
     */
    private void notiFView() {
        try {

            membersListAdapter = new GroupMembersListAdapter(CreateNotificationActivity.this, mGroupMembers);
            notifGridView.setAdapter(membersListAdapter);
            txtCount.setText(new StringBuffer().append("共")
                    .append(mGroupMembers.size() - 1).append("人"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
