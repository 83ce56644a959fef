/*
 * Builds a screen for creating a notification: the user enters a title and collects recipients in
 * a grid, then sends both to the server. Recipients come from a contact list in the launching
 * intent and, when a group id is given, from the group's members, which are loaded on a background
 * thread. mGroupMembers is the shared list behind the grid. Outside delete mode it ends with a
 * blank GridMember that acts as the add tile and opens ChoiceOrgActivity. A long press switches to
 * a delete mode that removes that tile and lets members be selected and removed. Sending posts
 * title, member ids and group name, then opens NoticeChatActivity.
 */
package com.eltetec.chat.noticechat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.GridMember;
import com.eltetec.entity.Contact;
import com.eltetec.entity.Group;
import com.eltetec.entity.GroupMemb;
import com.eltetec.entity.NoticeChat;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.eltetec.widgets.PopDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.GroupMembersListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 创建通知画面
 */
public class CreateNotificationActivity extends BaseActivity {
    /**
     * Grid of the chosen recipients; its last cell is the blank add tile whenever that entry is
     * present.
     */
    private GroupMemberGridView notifGridView;
    /**
     * Replaced by a new adapter on every notiFView call, so references to an older instance go
     * stale.
     */
    private GroupMembersListAdapter membersListAdapter;
    private EditText inputNotifTitle;
    private TextView titleTextView;
    private TextView menuTextView;
    private TextView txtCount;
    private TextView clearAllUserTV;
    private View rightBottomLayout;
    /**
     * Content layout inflated without a parent; it is attached to the create_notif_sorral_view
     * container at the end of initView.
     */
    private View view;
    /**
     * Optional; when it is empty, no members are loaded and the notice is sent with an empty group
     * name.
     */
    private String groupId;
    /**
     * Recipient list behind the grid. Outside delete mode its last entry has an empty id and name,
     * and the displayed count is size minus one for that entry.
     */
    private ArrayList<GridMember> mGroupMembers;
    // 显示删除按钮
    private boolean isShowDelete = false;
    // 存放选择要删除成员
    private List<GridMember> selectMember = new ArrayList<GridMember>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notif_sorral);

        if (getIntent().hasExtra("groupId")) {
            groupId = getIntent().getStringExtra("groupId");
        }

        mGroupMembers = new ArrayList<GridMember>();

        // Contacts that are null or have no IM number are skipped. The blank add-tile entry is
        // appended only when this extra is present.
        if (getIntent().getExtras().getSerializable("gridMemberList") != null) {
            ArrayList<Contact> list = (ArrayList<Contact>) getIntent()
                    .getExtras().getSerializable("gridMemberList");
            for (Contact item : list) {
                if (item == null
                        || TextUtils
                                .isEmpty(item.getImNumber())) {
                    continue;
                }
                mGroupMembers.add(new GridMember(item.getImNumber(), item
                        .getName()));
            }
            mGroupMembers.add(new GridMember("", ""));
        }
        // initView must run before the group load, because the load's UI callback calls notiFView,
        // which needs the grid and count views.
        try {
            initView();
            if(!TextUtils.isEmpty(groupId)){
                getGroupMenbers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    
    /**
     * Shows a progress dialog the user cannot cancel and fetches the group's available members on
     * a daemon thread. The current user is left out, and the rest are appended on the UI thread.
     * On any exception it shows a failure toast and closes the screen; the finally block always
     * posts a dismiss of the dialog.
     */
    private void getGroupMenbers() throws Exception{
        final ProgressDialog pd = ProgressDialog.show(CreateNotificationActivity.this,
                null, "请稍候", true, false);
        Thread thread = new Thread() {
            @Override
            public void run() {
                List<GroupMemb> membList;
                try {
                    membList = application.getGroupService().findAvailabledGroupMembb(groupId);
                    Iterator<GroupMemb> it =  membList.iterator();
                    String user = application.getUserPreference().getUserId(); 
                    final ArrayList<GridMember> loaded = new ArrayList<GridMember>();
                    while(it.hasNext()){
                        GroupMemb item =  it.next();
                        // The current user is skipped here; when the chooser opens, their id is
                        // added to currentIds separately.
                        if(!user.equals(item.getId().getMemberId())){
                            loaded.add(new GridMember(item.getId().getMemberId(),
                                    application.getGroupService().getGroupMemberShowName(item)));  
                        }
                    }
                    // The shared list is changed on the UI thread because the grid adapter reads
                    // it there.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The trailing blank entry is taken off before the new members are
                            // appended and then put back, so it stays last. Example: [A, blank]
                            // plus loaded [B, C] gives [A, B, C, blank].
                            if (!mGroupMembers.isEmpty() && TextUtils.isEmpty(
                                    mGroupMembers.get(mGroupMembers.size() - 1).getId())) {
                                mGroupMembers.remove(mGroupMembers.size() - 1);
                            }
                            mGroupMembers.addAll(loaded);
                            mGroupMembers.add(new GridMember("", ""));
                            notiFView();
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtil.showToast(CreateNotificationActivity.this, 0, CreateNotificationActivity.this
                                    .getResources().getString(R.string.toast_hand_fail));
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            finish();
                        }
                    });
                } finally {
                    // Runs after both the success and the failure paths; the isShowing check makes
                    // a second dismiss harmless.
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
        // As a daemon thread it does not keep the process alive if the activity goes away during
        // the load.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Rebinds the title bar's text, menu label and menu action. It is called again whenever the
     * screen switches between normal and delete mode.
     */
    private void initTitleView(String title, String menuTxt,
            View.OnClickListener menuListener) {
        titleTextView.setText(title);
        menuTextView.setText(menuTxt);
        menuTextView.setOnClickListener(menuListener);
    }

    private void initView()throws Exception {
        // Title-bar views are looked up in the activity layout, while the form views are looked up
        // in this inflated view.
        view = LayoutInflater.from(this).inflate(R.layout.activity_create_notif_sorr, null);
        titleTextView = (TextView) findViewById(R.id.syrenia_topview_title);
        menuTextView = (TextView) findViewById(R.id.syrenia_topview_btnOk);
        initTitleView(getResources().getString(R.string.create_notif), "发送通知", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNotifcation();
            }
        });

        ImageView leftView = ((ImageView) findViewById(R.id.syrenia_topview_backimg));
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In delete mode the back arrow leaves delete mode instead of closing the screen.
                if (isShowDelete) {
                    goneDeleteView();
                } else {
                    finish();
                }
            }
        });
        
        rightBottomLayout = view.findViewById(R.id.rightBottomLayout);
        
        inputNotifTitle = (EditText) view.findViewById(R.id.activity_create_notif_title);
        txtCount = (TextView) view.findViewById(R.id.activity_create_notif_memberscount);
        clearAllUserTV =(TextView) view.findViewById(R.id.clear_all_user);
        notifGridView = (GroupMemberGridView) view.findViewById(R.id.activity_create_notif_gridview);
        notiFView();
        notifGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mGroupMembers == null || mGroupMembers.get(position) == null) {
                    return;
                }

                // 加入集合
                if (isShowDelete) {
                    GridMember gridMember = mGroupMembers.get(position);
                    GroupMembersListAdapter.ViewHold holder = (GroupMembersListAdapter.ViewHold) view.getTag();
                    if (selectMember.contains(gridMember)) {
                        holder.checkImg.setImageResource(R.drawable.picture_unselected);
                        selectMember.remove(gridMember);
                    } else {
                        holder.checkImg.setImageResource(R.drawable.check_box_on);
                        selectMember.add(gridMember);
                    }
                }

                // A tap opens the chooser only when the tapped cell is last and has an empty id
                // and name, which is the add tile. showDeleteView removes that tile, so it is not
                // tappable in delete mode.
                if (mGroupMembers.size() == position + 1
                        && TextUtils.isEmpty(mGroupMembers.get(position)
                                .getName())
                        && TextUtils.isEmpty(mGroupMembers.get(position)
                                .getId())) {

                    try {
                        ArrayList<String> l = new ArrayList<String>();
                        // Collects the ids of every member except the trailing blank entry, then
                        // adds the current user's id. The list is passed to the chooser as
                        // currentIds.
                        for (int i = 0; i < mGroupMembers.size() - 1; i++) {
                            l.add(mGroupMembers.get(i).getId());
                        }
                        l.add(application.getUserPreference().getUserId());
                        Intent intent = new Intent(CreateNotificationActivity.this,
                                ChoiceOrgActivity.class);
                        intent.putStringArrayListExtra("currentIds", l);
                        startActivityForResult(intent, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        notifGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on the add tile or on the current user's own cell is consumed with
                // no effect. Returning true also stops a normal click from firing after the long
                // press.
                if (TextUtils.isEmpty(mGroupMembers.get(position).getId())
                        || application.getUserPreference().getUserId()
                                .equals(mGroupMembers.get(position).getId())) {
                    return true;
                }

                if (mGroupMembers == null
                        || mGroupMembers.get(position) == null) {
                    return true;
                }

                // Any other long press toggles between delete mode and normal mode.
                if (isShowDelete) {
                    isShowDelete = false;
                    goneDeleteView();
                } else {
                    isShowDelete = true;
                    showDeleteView();
                }

                // Tells the current adapter which mode applies, so it can draw or hide the
                // selection boxes.
                membersListAdapter.setIsShowDelete(isShowDelete);

                return true;
            }
        });

        Button right = ((Button) view.findViewById(R.id.activity_create_notif_finish));
        // The layout's own finish button is hidden; sending is done through the title bar's menu
        // text.
        right.setVisibility(View.GONE);
        
        LinearLayout sorrLin = (LinearLayout) findViewById(R.id.create_notif_sorral_view);
        sorrLin.addView(view);
        
        clearAllUserTV.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                new PopDialog(CreateNotificationActivity.this, new StringBuffer().append("您确定要清空所有成员?").toString(), new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // After confirmation the list is emptied and the blank entry is added
                        // back, so the add tile remains and the count reads zero.
                        if(mGroupMembers != null && mGroupMembers.size()>0){
                            mGroupMembers.clear();
                            if(membersListAdapter != null){
                                mGroupMembers.add(new GridMember("", ""));
                                membersListAdapter.notifyDataSetChanged();
                                notiFView();
                            }
                            
                        }
                    }
                }).showD();
            }
        });
    }

    /**
     * 完成状态
     */
    private void goneDeleteView() {
        // Leaves delete mode. It clears the selection, shows the title input and bottom layout
        // again, restores the add tile and rebuilds the adapter, which removes the check boxes.
        isShowDelete = false;
        selectMember.clear();
        rightBottomLayout.setVisibility(View.VISIBLE);
        inputNotifTitle.setVisibility(View.VISIBLE);
        // The blank entry is added back only if the list is empty or its last item has an id.
        // Example: [A, B] becomes [A, B, blank], while [A, blank] stays unchanged.
        if (mGroupMembers.size() == 0
                || !TextUtils
                        .isEmpty(mGroupMembers.get(mGroupMembers.size() - 1)
                                .getId())) {
            mGroupMembers.add(new GridMember("", ""));
        }
        notiFView();

        initTitleView(getResources().getString(R.string.create_notif),
                "发送通知", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        createNotifcation();
                    }
                });
    }

    /**
     * 编辑按钮
     */
    private void showDeleteView() {
        rightBottomLayout.setVisibility(View.GONE);
        inputNotifTitle.setVisibility(View.GONE);
        // Drops the trailing blank entry so the add tile cannot be selected or deleted while
        // editing.
        mGroupMembers.remove(mGroupMembers.size() - 1);
        membersListAdapter.notifyDataSetChanged();

        // The title bar's menu now deletes instead of sending, and goneDeleteView restores the
        // send action.
        initTitleView("编辑", "删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMember != null && selectMember.size() > 0) {
                    new PopDialog(CreateNotificationActivity.this, new StringBuffer()
                            .append("您确定要删除已选择的成员?").toString(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removal matches members through GridMember.equals.
                                    // Afterwards goneDeleteView re-adds the add tile and refreshes
                                    // the count.
                                    for (GridMember gridMember : selectMember) {
                                        mGroupMembers.remove(gridMember);
                                    }

                                    goneDeleteView();
                                }
                            }).showD();
                } else {
                    ToastUtil.showToast(getApplicationContext(), "请至少选择一个成员");
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In delete mode the back key only leaves that mode; super is skipped, so the activity
        // stays open.
        if (isShowDelete && keyCode == KeyEvent.KEYCODE_BACK) {
            goneDeleteView();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 创建通知方法
     */
    private void createNotifcation() {
        try {
            // Checks run in order: first a non-empty title, then at least one real member. A size
            // of one or less means only the blank entry remains.
            if (TextUtils.isEmpty(inputNotifTitle.getText().toString())) {
                ToastUtil.showToast(CreateNotificationActivity.this, 0, getResources()
                        .getString(R.string.notif_title_notnull));
            } else if (mGroupMembers.size() <= 1) {
                ToastUtil.showToast(CreateNotificationActivity.this, 0,"请至少选择一名成员");
            } else {
                // Entries with empty ids are filtered out, so the add tile's blank entry is never
                // sent.
                JSONArray arr = new JSONArray();
                for (int i = 0; i < mGroupMembers.size(); i++) {
                    if (!TextUtils.isEmpty(mGroupMembers.get(i).getId())) {
                        arr.put(mGroupMembers.get(i).getId());
                    }
                }

                JSONObject parms = new JSONObject();
                parms.put("title", inputNotifTitle.getText().toString());
                parms.put("content", "");
                parms.put("users", arr);

                // The group name comes from the local entity store and falls back to an empty
                // string if the group is missing or unnamed.
                if (!TextUtils.isEmpty(groupId)) {
                    Group myGroup = application.getEntityManager().get(
                            Group.class, groupId);
                    parms.put(
                            "groupName",
                            myGroup != null
                                    && !TextUtils.isEmpty(myGroup.getName()) ? myGroup
                                    .getName() : "");
                } else {
                    parms.put("groupName", "");
                }

                createNotif(parms);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建通知请求
     */
    private void createNotif(JSONObject parms) {
        // Posts the parameters to the createNotice command. On success it parses the returned
        // notice, opens its chat with the notice id as the msgOwn string and closes this screen.
        // On failure it only shows a toast, so the form stays filled for another try.
        Invoke invoke = new Invoke(this);
        invoke.getEntCommandCall().jsonInvoke(CmdUrl.createNotice, parms,
                new SuccessCallback<JSONObject>() {

                    @Override
                    public void onResult(JSONObject result) {
                        try {
                            ToastUtil.showToast(CreateNotificationActivity.this, 0, getResources()
                                    .getString(R.string.notif_create_success));

                            NoticeChat noticeChat = JsonUtil
                                    .getNoticeChat(result);

                            Intent intent = new Intent(CreateNotificationActivity.this,
                                    NoticeChatActivity.class);
                            intent.putExtra("msgOwn",
                                    String.valueOf(noticeChat.getNoticeId()));
                            startActivity(intent);

                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new FailureCallback() {

                    @Override
                    public void onFailure(Throwable e) {
                        ToastUtil.showToast(CreateNotificationActivity.this, 0, getResources()
                                .getString(R.string.notif_create_fail));
                    }
                });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100, the member chooser, is handled. A cancelled result, or a list
        // that is null or empty, leaves the members unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    try {
                        ArrayList<Contact> list = (ArrayList<Contact>) data
                                .getSerializableExtra("list");

                        if (list == null || list.size() == 0) {
                            return;
                        }
                        ArrayList<GridMember> tempList = new ArrayList<GridMember>();
                        for (Contact item : list) {
                            // Contacts without an IM number are skipped, just as they are for the
                            // intent's initial list.
                            if (item == null
                                    || TextUtils.isEmpty(item.getImNumber())) {
                                continue;
                            }
                            tempList.add(new GridMember(item
                                    .getImNumber(), item.getName()));
                        }
                        // 这里操作UI gridview 数据
                        mGroupMembers.remove(mGroupMembers.size() - 1);
                        // The chosen contacts are appended as returned, between the removed and
                        // the re-added blank entry, so the add tile stays last.
                        mGroupMembers.addAll(tempList);
                        mGroupMembers.add(new GridMember("", ""));
                        notiFView();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while merging the result only shows a toast; the list keeps
                        // whatever state it reached.
                        ToastUtil.showToast(CreateNotificationActivity.this, 0, getResources()
                                .getString(R.string.group_invite_fail));
                    }
                    break;
            }
        }
    }
    
    /**
     * Rebuilds the grid adapter from the shared list and updates the count, which is size minus
     * one for the add tile. Example: [A, B, blank] shows 共2人.
     */
    private void notiFView(){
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
