/*
 * Shows the detail screen of a personal group and lets its creator edit or delete it, or lets any
 * other member leave it. The group id comes from the launching intent. The Group record and its
 * available GroupMemb rows are read from the local entity manager to fill a member grid and a
 * bottom panel, which is inflated separately and appended into a scroll container. Whether the
 * current IM number equals the group's admin id decides the panel's controls and whether the grid
 * ends with an empty add-member slot. The activity registers as a GroupListener in onCreate and
 * unregisters in onDestroy, and each change notification reruns the whole init.
 */
package com.eltetec.chat.groupchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.packet.GroupInfo;
import com.syrenia.im.protocol.packet.GroupMember;
import com.syrenia.im.protocol.packet.GroupType;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.chat.GridMember;
import com.eltetec.entity.Contact;
import com.eltetec.entity.Group;
import com.eltetec.entity.GroupMemb;
import com.eltetec.entity.GroupMemberId;
import com.eltetec.res.R;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.bradatro.oa.widget.EditInputDialog;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.eltetec.widgets.PopDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.activitys.ImAddMemberActivity;
import com.eltetec.widgets.viewadapter.GroupMembersListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论群（私人群）详情Activity
 */
public class PersonalGroupDetialActivity extends BaseActivity implements GroupListener {

    private TextView mTextViewTitle;

    private GroupMemberGridView groupMemberGridView;
    /**
     * Backing list of the grid, ordered with the admin first. When the current user is the creator
     * it ends with an empty ("","") placeholder; the click handler, setGroupName and addMember all
     * depend on that trailing entry.
     */
    private ArrayList<GridMember> mGroupMembers;

    /**
     * Recomputed by hasPremission on every init; it picks which controls the bottom panel shows
     * and whether the placeholder is appended.
     */
    private boolean isCreateUser;
    private GroupMembersListAdapter membersListAdapter;
    /**
     * Bottom panel inflated in initView; it must exist before initBottomView and setGroupName look
     * up its children.
     */
    private View view;
    /**
     * Request code that onActivityResult matches to recognise a return from the add-member picker.
     */
    protected static final int REQUEST_CODE_FOR_CHANGE = 100;
    /**
     * Holds the current user's IM number, filled in by hasPremission.
     */
    private String user = "";
    private String groupId;

    private Group myGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from init or registration is only printed, so the screen may stay partly
        // built.
        try {
            // Without a group id nothing can be loaded, so a failure toast is shown and finishing
            // is requested.
            if (!getIntent().hasExtra("groupId")) {
                ToastUtil.showToast(this, 0, this.getResources().getString(R.string.toast_hand_fail));
                finish();
            }

            init();

            // Lets the group service call onGroupsChanged; it is paired with the removal in
            // onDestroy so the service stops calling into this activity once it is destroyed.
            application.getGroupService().addContactListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.getGroupService().removeContactListener(this);
    }

    /**
     * Builds or rebuilds the whole screen; the order matters. The content view is set first so
     * findViewById works, myGroup is loaded before hasPremission and initView dereference it, and
     * isCreateUser is known before getGroupMembers decides on the placeholder. The adapter is
     * attached only after getGroupMembers has created it.
     */
    private void init() throws Exception {
        setContentView(R.layout.group_personal_detail_sorral);
        groupId = getIntent().getStringExtra("groupId");
        myGroup = application.getEntityManager().get(Group.class, groupId);

        isCreateUser = hasPremission();//判断当前用户是否是群的创建者

        initView();

        initBottomView();

        // The panel was inflated without a parent, so it appears only once it is added here.
        LinearLayout sorrLin = (LinearLayout) this.findViewById(R.id.group_detial_sorral_view);
        sorrLin.addView(view);

        mGroupMembers = new ArrayList<GridMember>();

        getGroupMembers();

        // membersListAdapter is assigned only when the member query returns a non-null list.
        groupMemberGridView.setAdapter(membersListAdapter);

        setGroupName();
    }

    /**
     * Rebuilds mGroupMembers from rows matching GROUP_ID = groupId and AVAILABLE = 1. For example,
     * with admin a and rows b, a, c, the list becomes a, b, c; a creator then also gets a trailing
     * ("","") slot.
     */
    public void getGroupMembers() throws Exception {
        this.mGroupMembers.clear();

        List<GroupMemb> groupMembs = application.getEntityManager().query(GroupMemb.class, QueryWhereUtil.toWhereClause("GROUP_ID", "AVAILABLE"), new Object[]{getIntent().getStringExtra("groupId"), 1}, null);

        if (groupMembs != null) {
            ArrayList<GridMember> list = new ArrayList<GridMember>();
            for (GroupMemb groupMemb : groupMembs) {

                if (groupMemb != null) {

                    String name = application.getGroupService().getGroupMemberShowName(groupMemb);

                    // A null group or null admin id skips the reordering, so rows keep query
                    // order.
                    if (!(myGroup == null || myGroup.getAdminId() == null)
                            && myGroup.getAdminId().equals(groupMemb.getMemberId())) {
                        list.add(0, new GridMember(groupMemb.getMemberId(), name));
                        continue;
                    }

                    list.add(new GridMember(groupMemb.getMemberId(), name));
                }

            }

            mGroupMembers.addAll(list);
            if (isCreateUser) {
                mGroupMembers.add(new GridMember("", ""));
            }
            // A new adapter is made on each call, so the caller must set it on the grid again for
            // the new list to show.
            membersListAdapter = new GroupMembersListAdapter(this, mGroupMembers);

        }
    }

    //判断创建者
    private boolean hasPremission() {
        //群主显示删除群，其他的显示退群
        user=application.getContactService().getMyImNumber();
        // A null or empty admin id means nobody counts as creator; otherwise only an exact match
        // with the user's IM number does.
        if (!TextUtils.isEmpty(myGroup.getAdminId()) && user.equals(myGroup.getAdminId())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the name with a head count that leaves out the creator's placeholder. For example,
     * three members plus the placeholder give size 4, which is reduced to 3, giving "name(3人)".
     */
    private void setGroupName() throws Exception {
        int size = 0;
        if (mGroupMembers != null) {
            if(mGroupMembers.size()<=0){
                size = 0;
            }else{
                size = mGroupMembers.size();
            }
        }
        if(isCreateUser == true)--size;
        ((TextView) view.findViewById(R.id.group_detial_bottomview_name)).setText(myGroup.getName() + "(" + size + "人)");
        // An empty remark leaves whatever text the remark view already holds.
        if (!TextUtils.isEmpty(myGroup.getRemark())) {
            ((TextView) view.findViewById(R.id.group_detial_bottomview_remark)).setText(myGroup.getRemark());
        }
    }

    private void initBottomView() throws Exception {
        // This text is overwritten by the setGroupName call at the end of init, which runs after
        // the member list is rebuilt.
        setGroupName();
        Button exitGroup = (Button) view.findViewById(R.id.exit_group);
        if (isCreateUser) {//群主
            exitGroup.setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.imageView_name)).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.imageView_remark)).setVisibility(View.VISIBLE);
            //修改群名称
            ((TextView) view.findViewById(R.id.group_detial_bottomview_name)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A fresh dialog is built on each click and pre-filled with the current name.
                    final EditInputDialog dialogView = new EditInputDialog(PersonalGroupDetialActivity.this, R.style.Transparent);
                    dialogView.setCanceledOnTouchOutside(true);
                    dialogView.showD();
                    dialogView.setTitle("修改群名称");
                    dialogView.getEditCount().setText(myGroup.getName());
                    // Puts the cursor after the pre-filled text.
                    dialogView.getEditCount().setSelection(dialogView.getEditCount().getText().length());
                    dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The text is read after dismissing; the edit field keeps its
                                // contents once the dialog is closed.
                                if (dialogView != null && dialogView.isShowing())
                                    dialogView.dismiss();

                                String newName = dialogView.getEditCount().getText().toString();
                                // Only a non-empty name that differs from the stored one is sent;
                                // otherwise nothing happens.
                                if (!TextUtils.isEmpty(newName) && !myGroup.getName().equals(newName)) {
                                    // The request is built from scratch with the current id and
                                    // remark, type P, size 100 and an empty member array, so only
                                    // the name differs from the stored group.
                                    GroupInfo group = new GroupInfo();
                                    group.setId(myGroup.getId());
                                    group.setName(newName);
                                    group.setRemark(myGroup.getRemark());
                                    group.setType(GroupType.P);
                                    group.setGroupSize(100);
                                    group.setMembers(new GroupMember[0]);
                                    updateGroup(group);
                                }
                            } catch (Exception e) {
                                ToastUtil.showToast(PersonalGroupDetialActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
                            }
                        }
                    });
                }
            });
            //修改备注
            ((TextView) view.findViewById(R.id.group_detial_bottomview_remark)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EditInputDialog dialogView = new EditInputDialog(PersonalGroupDetialActivity.this, R.style.Transparent);
                    dialogView.setCanceledOnTouchOutside(true);
                    dialogView.showD();
                    dialogView.setTitle("修改群备注");
                    dialogView.getEditCount().setText(myGroup.getRemark());
                    dialogView.getEditCount().setSelection(dialogView.getEditCount().getText().length());
                    dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (dialogView != null && dialogView.isShowing())
                                    dialogView.dismiss();

                                String newRemark = dialogView.getEditCount().getText().toString();
                                // The comparison starts from newRemark, so a null stored remark
                                // counts as different and the update is sent.
                                if (!TextUtils.isEmpty(newRemark) && !newRemark.equals(myGroup.getRemark())) {
                                    GroupInfo group = new GroupInfo();
                                    group.setId(myGroup.getId());
                                    group.setName(myGroup.getName());
                                    group.setRemark(newRemark);
                                    group.setType(GroupType.P);
                                    group.setGroupSize(100);
                                    group.setMembers(new GroupMember[0]);
                                    updateGroup(group);
                                }
                            } catch (Exception e) {
                                ToastUtil.showToast(PersonalGroupDetialActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
                            }
                        }
                    });
                }
            });
            //删除群
            ((Button) view.findViewById(R.id.group_detial_bottomview_delgroup)).setVisibility(View.VISIBLE);
            ((Button) view.findViewById(R.id.group_detial_bottomview_delgroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The removal runs only from the confirm listener of this dialog.
                    new PopDialog(PersonalGroupDetialActivity.this,"是否移除该群？",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On success the group is gone, so the screen closes; on failure it
                            // only toasts and stays open.
                            application.getGroupService().removeGroup(PersonalGroupDetialActivity.this,groupId,new SuccessCallback<Command>() {
                                @Override
                                public void onResult(Command result) {
                                    ToastUtil.showToast(PersonalGroupDetialActivity.this, 0, getResources().getString(R.string.group_remove_success));
                                    finish();
                                }
                            }, new FailureCallback() {
                                @Override
                                public void onFailure(Throwable e) {
                                    ToastUtil.showToast(PersonalGroupDetialActivity.this, 0, getResources().getString(R.string.group_remove_fail));
                                }
                            });
                        }
                    }).showD();
                }
            });
        } else {
            // Non-creators get only the exit button; the name, remark and delete controls keep
            // their layout defaults.
            exitGroup.setVisibility(View.VISIBLE);
            exitGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exiting passes the user id from preferences, not the IM number that
                    // hasPremission compares, and registers no callbacks here.
                    application.getGroupService().exitGroup(PersonalGroupDetialActivity.this, groupId, application.getUserPreference().getUserId());
                }
            });
        }
    }


    /**
     * Sends the edited group through the service and only toasts the outcome. myGroup is not
     * changed here, so the shown name or remark changes only when init runs again, for example
     * through onGroupsChanged.
     */
    private void updateGroup(GroupInfo group) throws Exception {
        this.application.getGroupService().updateGroup(PersonalGroupDetialActivity.this, group, new SuccessCallback<Command>() {
            @Override
            public void onResult(Command result) {
                ToastUtil.showToast(PersonalGroupDetialActivity.this, 0, getResources().getString(R.string.success_submit));
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                ToastUtil.showToast(PersonalGroupDetialActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
            }
        });
    }


    private void initView() {

        // Inflated with a null parent; init attaches it to the scroll container afterwards.
        view = LayoutInflater.from(PersonalGroupDetialActivity.this).inflate(R.layout.activity_public_group_create_members, null);

        mTextViewTitle = (TextView) this.findViewById(R.id.chat_titlebar_TitleName);
        mTextViewTitle.setVisibility(View.VISIBLE);
        ((TextView) this.findViewById(R.id.chat_titlebar_mark)).setVisibility(View.VISIBLE);
        ((TextView) this.findViewById(R.id.chat_titlebar_mark)).setText(getResources().getString(R.string.personal_group));
        // The title comes from myGroup, so myGroup must already be loaded.
        mTextViewTitle.setText(myGroup.getName());

        ((ImageView) findViewById(R.id.chat_titlebar_backimg)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PersonalGroupDetialActivity.this.finish();
            }
        });
        groupMemberGridView = (GroupMemberGridView) view.findViewById(R.id.activity_group_member_listView1);
        groupMemberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click on the last item with an empty id and an empty name is the creator's
                // placeholder and opens the picker. Any other item opens the member detail with
                // the group and member ids.
                if (mGroupMembers != null && mGroupMembers.get(position) != null) {
                    // 最后一项为空的占位项时表示添加成员
                    if (mGroupMembers.size() == position + 1 && TextUtils.isEmpty(mGroupMembers.get(position).getId()) && TextUtils.isEmpty(mGroupMembers.get(position).getName())) {
                        addMember();
                    } else {
                        Intent intent = new Intent(PersonalGroupDetialActivity.this, PersonalGroupMemberActivity.class);
                        intent.putExtra("groupId", groupId);
                        intent.putExtra("memberId", mGroupMembers.get(position).getId());
                        startActivity(intent);
                    }
                }
            }
        });
        ((TextView) view.findViewById(R.id.group_id)).setText(groupId);
        try {
            // Looks up the admin's membership row by the composite (groupId, adminId) key. A
            // failure is only printed, leaving the creator field at its layout default.
            GroupMemb groupMemb = application.getEntityManager().get(GroupMemb.class, new GroupMemberId(groupId, myGroup.getAdminId()));
            ((TextView) view.findViewById(R.id.group_creater)).setText(application.getGroupService().getGroupMemberShowName(groupMemb));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Collects the ids of current members, skipping the placeholder's empty id, and passes them to
     * the picker as currentIds along with all_roster set to true.
     */
    private void addMember() {
        try {
            ArrayList<String> currentIds = new ArrayList<String>();
            if (this.mGroupMembers != null) {
                for (GridMember item : this.mGroupMembers) {
                    if (item != null && !TextUtils.isEmpty(item.getId())) {
                        currentIds.add(item.getId());
                    }
                }
            }
            Intent intent = new Intent(PersonalGroupDetialActivity.this, ImAddMemberActivity.class);
            intent.putExtra("all_roster", true);
            intent.putStringArrayListExtra("currentIds", currentIds);
            // The selection comes back through onActivityResult under REQUEST_CODE_FOR_CHANGE.
            startActivityForResult(intent, REQUEST_CODE_FOR_CHANGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FOR_CHANGE: {
                    try {
                        // An unchecked cast of the serializable list extra. A null intent or a
                        // wrong type throws here and ends in the invite-failure toast.
                        ArrayList<Contact> result_member = (ArrayList<Contact>) data.getSerializableExtra("list");
                        // An empty selection sends nothing.
                        if (result_member != null && result_member.size() != 0) {
                            addFriend(result_member);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(this, 0, getResources().getString(R.string.group_invite_fail));
                    }
                }
                break;
            }
        }
    }

    public void addFriend(ArrayList<Contact> list) {
        // Only toasts the outcome; the grid is not refreshed here, so new members appear once init
        // runs again.
        this.application.getGroupService().addMember(PersonalGroupDetialActivity.this, groupId, list, new SuccessCallback<Command>() {
            @Override
            public void onResult(Command result) {
                ToastUtil.showToast(PersonalGroupDetialActivity.this, 0, getResources().getString(R.string.handler_success));
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                ToastUtil.showToast(PersonalGroupDetialActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
            }
        });
    }

    @Override
    public void onGroupsChanged() {
        // The Handler binds to the calling thread's Looper, and sendEmptyMessage queues init to
        // run on that thread. The message code 1 is never inspected. Rerunning init resets the
        // content view and reloads the group, its members and the permissions.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    init();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.sendEmptyMessage(1);
    }
}
