/*
 * Shows the members of one chat group, identified by the "groupId" extra, as a grid, and lets the
 * group's admin rename or delete the group and add or remove members. init builds the whole screen
 * from the stored group record. It works out the admin flag, inflates the member view into the
 * scroll container, loads the members from GroupService and, when editing is allowed, appends an
 * empty placeholder cell. Changes go to the remote "updateChatGroup" and "deleteChatGroup"
 * services through ServiceInvokers. A member change first builds a new list, which is copied into
 * mGroupMembers only when the call succeeds. A matching group broadcast runs init again and
 * rebuilds everything.
 */
package com.bradatro.oa.im.imactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imenum.GroupChatEnum;
import com.bradatro.oa.im.improvider.GroupMember;
import com.bradatro.oa.im.improvider.ImGroupMember;
import com.bradatro.oa.im.improvider.ImUnifyColleague;
import com.bradatro.oa.im.improvider.MyGroup;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.bradatro.oa.im.imwedgit.GroupMembersListAdapter;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.oa.widget.EditInputDialog;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMemberActivity extends BaseActivity {
    private TextView mTextViewTitle;
    /**
     * Inflated member layout that holds the grid and the bottom bar; initView builds it and init
     * attaches it to the scroll container, so lookups of those widgets go through this view, not
     * the activity.
     */
    private View view;
    /**
     * Backs the grid. When the user is admin of a non-department group, the last entry is a
     * placeholder with empty number and name, which the click handlers treat as the "add member"
     * cell.
     */
    private ArrayList<GroupMember> mGroupMembers;
    private GroupMembersListAdapter membersListAdapter;
    private String grouoId;
    private MyGroup myGroup;
    private String groupName;
    /**
     * Own IM number, filled as a side effect of hasPremission(); stays empty if that lookup fails,
     * and is compared with member numbers so the admin cannot remove themselves.
     */
    private String user="";
    private CustomDialog dialogView;
    private GroupMemberGridView groupMemberGridView;
    /**
     * Cached result of hasPremission(); it must be set before initView and getGroupMembers, which
     * both read it to decide on long-click removal and the placeholder cell.
     */
    private boolean hasPremission;
    /**
     * Rebuilds the whole screen whenever the group broadcast arrives; registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiverss = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast with a null action throws here and is swallowed by the catch below.
                if (intent.getAction().equals("com.bradatro.oa.GROUP_BROADCAST")) {
                    init();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bradatro.oa.GROUP_BROADCAST");
            registerReceiver(broadcastReceiverss, filter);
            // Without a group id, a failure toast is shown and the activity is asked to close;
            // finish() does not leave this method, so execution continues to init.
            if(!getIntent().hasExtra("groupId")){
                ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
                finish();
            }
            init();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Order matters: setContentView comes first so the activity-level lookups in initView find the
     * top bar, myGroup must be loaded before hasPremission reads its admin id, and the flag must
     * exist before the view and member list are built. Each call replaces the content view, so a
     * broadcast-driven rebuild starts from a fresh layout.
     */
    private void init() throws Exception{
        setContentView(R.layout.group_detail_sorral);
        grouoId = getIntent().getStringExtra("groupId");
        myGroup = MyGroup.getGroupItemFromId(this,grouoId);
        groupName = myGroup.getName();
        hasPremission = hasPremission();
        initDialogView();
        initView();
        // The bottom bar with rename and delete appears only for the admin of a non-department
        // group; the same condition gates long-click removal and the placeholder cell.
        if(hasPremission&&(!isDepartment())){
            ((RelativeLayout)view.findViewById(R.id.group_detail_bot)).setVisibility(View.VISIBLE);
            initBottomView();
        }else{
            ((RelativeLayout)view.findViewById(R.id.group_detail_bot)).setVisibility(View.GONE);
        }
        LinearLayout sorrLin = findViewById(R.id.group_detial_sorral_view);
        sorrLin.addView(view);
        // A new list on each init, so a rebuild drops entries from the previous one.
        mGroupMembers = new ArrayList<>();
        getGroupMembers();
        // Set only after getGroupMembers, because that method creates membersListAdapter.
        groupMemberGridView.setAdapter(membersListAdapter);
    }

    /**
     * Clears the list and refills it from GroupService. Each entry shows the member's group
     * remark, falling back to the nickname when the remark is empty: remark "" with nickname "Li"
     * gives "Li".
     */
    public void getGroupMembers() throws Exception{
        mGroupMembers.clear();
        ImGroupMember[] members = GroupService.newGroupService(getApplicationContext()).getGroupMember(grouoId);
        for (ImGroupMember member : members) {
            String s = TextUtils.isEmpty(member.getGroupRemark()) ? member.getNickName() : member.getGroupRemark();
            mGroupMembers.add(new GroupMember(member.getMemberId(), s));
        }
        membersListAdapter = new GroupMembersListAdapter(this, mGroupMembers);
        // Placeholder entry shown as the "add member" cell
        if(!isDepartment()&&hasPremission){
            // Empty number and name mark this entry as the "add member" cell; a tap on it at the
            // last position calls addMember.
            mGroupMembers.add(new GroupMember("",""));
        }
    }

    /**
     * True only when the own IM number equals a non-empty admin id of the group. Any exception,
     * such as a failing roster lookup, counts as no permission.
     */
    private boolean hasPremission(){
        try{
            user = RosterService.newInstance(this).getMyImNumber();
            if(!TextUtils.isEmpty(myGroup.getAdminId())){
                if(user.equals(myGroup.getAdminId())){
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Department groups carry type GroupChatEnum.D; a null type throws, is caught, and the group
     * counts as not a department.
     */
    private boolean isDepartment(){
        try{
            if(myGroup.getType().equals(GroupChatEnum.D.toString())){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered, which can happen when
            // registration in onCreate failed; the catch keeps teardown going.
            unregisterReceiver(broadcastReceiverss);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wires the admin bottom bar: tapping the group name opens an edit dialog filled with the
     * current name, and the delete button opens the shared confirm dialog.
     */
    private void initBottomView(){
        ((TextView)view.findViewById(R.id.group_detial_bottomview_updategroup)).setText(myGroup.getName());
        ((TextView)view.findViewById(R.id.group_detial_bottomview_updategroup)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditInputDialog dialogView1 = new EditInputDialog(GroupMemberActivity.this, R.style.Transparent);
                dialogView1.setCanceledOnTouchOutside(true);
                dialogView1.showD();
                dialogView1.setTitle("修改群名称");
                dialogView1.getEditCount().setText(groupName);
                // Puts the cursor at the end of the prefilled name.
                dialogView1.getEditCount().setSelection(dialogView1.getEditCount().getText().length());
                dialogView1.getBtnSure().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogView1 != null && dialogView1.isShowing()) {
                            dialogView1.dismiss();
                        }
                        // Read after dismissing; an empty name or one equal to groupName sends no
                        // request.
                        String newName = dialogView1.getEditCount().getText().toString();
                        if(!TextUtils.isEmpty(newName)){
                            if(!newName.equals(groupName)){
                                updateGroup(newName);
                            }
                        }
                    }
                });
            }
        });

        ((Button)view.findViewById(R.id.group_detial_bottomview_delgroup)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared dialog is reused, so its sure and cancel listeners are replaced on
                // each use; otherwise a listener set earlier by a long-press removal would still
                // fire.
                dialogView.getTextTitle().setText(new StringBuffer().append("是否移除该群？"));
                dialogView.setCancelable(false);
                dialogView.showD();
                dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogView.dismiss();
                        removeGroup();
                    }
                });
                dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogView.dismiss();
                    }
                });
            }
        });
    }

    /**
     * A rename sends a full group update: entity id, the new name, an empty remark and all current
     * member numbers. The empty-number check leaves out the placeholder cell, and the member list
     * itself is not changed.
     */
    private void updateGroup(String newName){
        try {
            JSONObject parms;
            JSONArray arr = new JSONArray();
            GroupMember item;
            for (int i = 0;i<mGroupMembers.size();i++){
                item = mGroupMembers.get(i);
                if(!TextUtils.isEmpty(item.getImNumber())){
                    arr.put(item.getImNumber());
                }
            }
            parms = new JSONObject();
            parms.put("id", myGroup.getEntityID());
            parms.put("name", newName);
            parms.put("remark", "");
            parms.put("members", arr);
            updateGroupName(parms);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes the group by entity id. On success it shows a toast and closes the screen; on
     * failure it shows a toast and the screen stays open.
     */
    private void removeGroup(){
        try{
            JSONObject parms = new JSONObject().put("id", myGroup.getEntityID());
            final ServiceInvokers serviceInvokers = new ServiceInvokers();
            serviceInvokers.invoke(this, "deleteChatGroup",parms ,getResources().getString(R.string.loading),
                    new SuccessCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject ret) {
                            ToastUtil.showToast(GroupMemberActivity.this, 0, getResources().getString(R.string.group_remove_success));
                            finish();
                        }
                    },
                    new FailureCallback() {
                        @Override
                        public void onFailure(Throwable e) {
                            Log.d("Error","Error", e);
                            ToastUtil.showToast(GroupMemberActivity.this, 0, getResources().getString(R.string.group_remove_fail));
                        }
                    }
            );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inflates the member layout with no parent, so it is detached until init adds it. The top bar
     * is looked up on the activity, while the grid is looked up on the inflated view.
     */
    private void initView() {
        view = LayoutInflater.from(this).inflate(R.layout.activity_group_members, null);
        mTextViewTitle = (TextView) findViewById(R.id.syrenia_topview_title);
        findViewById(R.id.syrenia_topview_btnOk).setVisibility(View.GONE);
        mTextViewTitle.setText(myGroup.getName());
        ((ImageView)findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        groupMemberGridView = view.findViewById(R.id.activity_group_member_listView1);
        groupMemberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The placeholder is recognised by being last and having both an empty number and
                // an empty name; any other cell is treated as a member.
                if (mGroupMembers != null && mGroupMembers.get(position) != null) {
                    if(mGroupMembers.size()== position+1 && TextUtils.isEmpty(mGroupMembers.get(position).getImNumber())&&TextUtils.isEmpty(mGroupMembers.get(position).getName())){
                        addMember();
                    } else {
                        ImUnifyColleague item = new ImUnifyColleague();
                        item.setImNumber(mGroupMembers.get(position).getImNumber());
                        item.setName(mGroupMembers.get(position).getName());
                        // Opens a chat only when the entry has both number and name; "msgOwn"
                        // carries the member's IM number.
                        if(!TextUtils.isEmpty(item.getImNumber())&&!TextUtils.isEmpty(item.getName())){
                            Intent intent = new Intent(GroupMemberActivity.this, ChatActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("msgOwn", item.getImNumber());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // Removal by long click exists only for the admin of a non-department group.
        if(hasPremission&&(!isDepartment())){
            groupMemberGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                    if (mGroupMembers != null && mGroupMembers.get(position) != null) {
                        // Skips the placeholder cell; the check below also skips entries without a
                        // number and the admin's own entry.
                        if(!(position==mGroupMembers.size()-1&&TextUtils.isEmpty(mGroupMembers.get(position).getImNumber())&&TextUtils.isEmpty(mGroupMembers.get(position).getName()))){
                            final String memberId = mGroupMembers.get(position).getImNumber();
                            if (!TextUtils.isEmpty(memberId)&&!user.equals(memberId)) {
                                dialogView.getTextTitle().setText(new StringBuffer().append("是否将 ").append(mGroupMembers.get(position).getName()).append(" 移除该群?"));
                                dialogView.setCancelable(false);
                                dialogView.showD();
                                dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                        // Works on a copy with the pressed row removed; it
                                        // replaces the visible list only after the server accepts.
                                        // Example: [A, B, C, placeholder], long-press B at 1 gives
                                        // a copy of [A, C, placeholder], and the server receives
                                        // [A, C].
                                        final ArrayList<GroupMember> tempGroupMembers = new ArrayList<>();
                                        tempGroupMembers.addAll(mGroupMembers);
                                        tempGroupMembers.remove(position);
                                        removeFriend(memberId,tempGroupMembers);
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
                    }
                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                }
            });
        }

    }

    /**
     * Passes the numbers of the current members, without the placeholder, as "currentIds"; request
     * code 100 is matched in onActivityResult.
     */
    private void addMember(){
        try{
            ArrayList<String> currentIds = new ArrayList<>();
            if(mGroupMembers!=null){
                GroupMember item;
                for (int i = 0;i<mGroupMembers.size();i++){
                    item = mGroupMembers.get(i);
                    if(item!=null&&!TextUtils.isEmpty(item.getImNumber())){
                        currentIds.add(item.getImNumber());
                    }
                }
            }
            Intent intent = new Intent(this, ImAddMemberActivity.class);
            intent.putStringArrayListExtra("currentIds", currentIds);
            startActivityForResult(intent, 100);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled; a missing data intent throws inside the try and shows the
        // invite failure toast.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    try {
                        @SuppressWarnings("unchecked")
                        ArrayList<ImUnifyColleague> list = (ArrayList<ImUnifyColleague>) data.getSerializableExtra("list");
                        // An empty or missing selection sends no request.
                        if (list != null && list.size() != 0) {
                            inviteFriend(list);
                        }
                    }catch (Exception e){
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
     * Sends the full member list: the existing numbers first, then each selected colleague not
     * already present. Example: existing [A, B], selected [B, C] gives members [A, B, C], and only
     * C is added to the new display list. The copy relies on the trailing placeholder, which must
     * exist because addMember is reached only through it.
     */
    public void inviteFriend(ArrayList<ImUnifyColleague> list){
        try {
            final ArrayList<GroupMember> tempGroupMembers = new ArrayList<>();
            tempGroupMembers.addAll(mGroupMembers);
            JSONObject parms;
            parms = new JSONObject();
            parms.put("id", myGroup.getEntityID());
            parms.put("name", groupName);
            parms.put("remark", "");
            JSONArray arr = new JSONArray();
            GroupMember item;
            ArrayList <GroupMember> addList = new ArrayList<>();
            ArrayList <String> l = new ArrayList<>();
            for (int i = 0;i<mGroupMembers.size();i++){
                item = mGroupMembers.get(i);
                if(!TextUtils.isEmpty(item.getImNumber())){
                    l.add(item.getImNumber());
                    arr.put(item.getImNumber());
                }
            }
            for (ImUnifyColleague it : list) {
                if (!TextUtils.isEmpty(it.getImNumber())) {
                    if(!l.contains(it.getImNumber())){
                        arr.put(it.getImNumber());
                        GroupMember groupMember = new GroupMember();
                        groupMember.setImNumber(it.getImNumber());
                        groupMember.setName(it.getName());
                        addList.add(groupMember);
                    }
                }
            }
            // Insert new members before the trailing "add member" cell
            tempGroupMembers.addAll(tempGroupMembers.size()-1,addList);
            parms.put("members", arr);
            updateMenber(parms,tempGroupMembers);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Sends every current member number except memberId. The caller has already taken the same row
     * out of tempGroupMembers, so the list sent and the list later shown match.
     */
    public void removeFriend(String memberId,ArrayList<GroupMember> tempGroupMembers){
        try {
            JSONObject parms;
            parms = new JSONObject();
            parms.put("id", myGroup.getEntityID());
            parms.put("name", groupName);
            parms.put("remark", "");
            JSONArray arr = new JSONArray();
            GroupMember item;
            for (int i = 0; i < mGroupMembers.size(); i++) {
                item = mGroupMembers.get(i);
                if (!TextUtils.isEmpty(item.getImNumber())) {
                    if(!item.getImNumber().equals(memberId)){
                        arr.put(item.getImNumber());
                    }
                }
            }
            parms.put("members", arr);
            updateMenber(parms,tempGroupMembers);
        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Sends the update; on success the displayed members are replaced by tempGroupMembers. On
     * failure mGroupMembers stays unchanged and only a toast appears. A null list skips the
     * refresh but still shows success.
     */
    private void updateMenber(JSONObject parms,final ArrayList<GroupMember> tempGroupMembers){
        final ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(this, "updateChatGroup",parms ,getResources().getString(R.string.loading),
                new SuccessCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject ret) {
                        try {
                            if(tempGroupMembers!=null){
                                // clear plus addAll keeps mGroupMembers as the same object, which
                                // the click handlers read by position.
                                mGroupMembers.clear();
                                mGroupMembers.addAll(tempGroupMembers);
                                membersListAdapter.notifyDataSetChanged();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        ToastUtil.showToast(GroupMemberActivity.this, 0, getResources().getString(R.string.handler_success));
                    }
                },
                new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        Log.d("Error","Error", e);
                        ToastUtil.showToast(GroupMemberActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
                    }
                }
        );
    }

    /**
     * On success it reads the name back from the sent parameters and updates the bottom label, the
     * title and groupName. groupName is the baseline for the next rename check and the name sent
     * with member updates.
     */
    private void updateGroupName(JSONObject parms){
        final ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(this, "updateChatGroup",parms ,getResources().getString(R.string.loading),
                new SuccessCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject ret) {
                        try {
                            String name = parms.getString("name");
                            ((TextView)view.findViewById(R.id.group_detial_bottomview_updategroup)).setText(name);
                            groupName = name;
                            mTextViewTitle.setText(name);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        ToastUtil.showToast(GroupMemberActivity.this, 0, getResources().getString(R.string.handler_success));
                    }
                },
                new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        Log.d("Error","Error", e);
                        ToastUtil.showToast(GroupMemberActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
                    }
                }
        );
    }

    /**
     * Creates the single confirm dialog used by both group deletion and member removal; each
     * caller sets its own title text and button listeners before showing it.
     */
    public void initDialogView(){
        dialogView = new CustomDialog(this,R.layout.dialog_view,R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.setTitle("删除提示");
    }

}
