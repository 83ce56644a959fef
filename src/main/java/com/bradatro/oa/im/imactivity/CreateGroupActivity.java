/*
 * Screen for creating a chat group. It keeps a member list whose first entry is the current user
 * and whose last entry stays an empty placeholder, shown as the "+" tile. Tapping that tile opens
 * a picker that is told the ids already chosen, and onActivityResult splices the picked colleagues
 * in just before the placeholder. Long-pressing any other member asks for confirmation through one
 * shared dialog and then removes it. The finish button checks the group name, gathers the
 * non-empty ids into JSON and calls the "createChatGroup" service, which opens the new chat on
 * success.
 */
package com.bradatro.oa.im.imactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.improvider.GroupMember;
import com.bradatro.oa.im.improvider.ImUnifyColleague;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.bradatro.oa.im.imwedgit.GroupMembersListAdapter;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupActivity extends BaseActivity implements IOaInterface{
    // 列表
    private GroupMemberGridView groupMemberGridView;
    /**
     * Holds real members followed by exactly one placeholder with empty id and name. The click
     * handlers find the "+" tile by its last position, so each change must keep the placeholder
     * last.
     */
    private ArrayList<GroupMember> mGroupMembers;
    private GroupMembersListAdapter membersListAdapter;
    // 群名
    private EditText inputGroupName;

    /**
     * Created once and reused for every removal prompt. Its button listeners are replaced on each
     * long press, so they always act on the position that was pressed last.
     */
    private CustomDialog dialogView;

    /**
     * Holds the form content inflated from activity_creategroup. The name field and grid are
     * looked up in it, while the top bar is looked up in the activity's own layout.
     */
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_detail_sorral);
        try{
            initView();
            initDialogView();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initView() throws Exception{

        // Inflated without a parent; it only appears once it is added to the scroll container at
        // the end of initView.
        view = LayoutInflater.from(this).inflate(R.layout.activity_creategroup,null);
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.create_group));
        (findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        inputGroupName = (EditText)view.findViewById(R.id.activity_creategroup_name);
        groupMemberGridView = (GroupMemberGridView)view.findViewById(R.id.activity_create_group_gridview);
        mGroupMembers = new ArrayList<>();
        OaApplication application = (OaApplication)getApplication();
        // The creator is seeded as the first member, using the IM number from RosterService and
        // the company user name as the display name.
        mGroupMembers.add(new GroupMember(RosterService.newInstance(this).getMyImNumber(),application.getCompanyAccountMgr().getCompanyUserName() ));
        // "+" 图标先写在后面 长度至少两个
        mGroupMembers.add(new GroupMember("",""));
        notiFView();

        groupMemberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // 选择添加成员
                if(mGroupMembers != null && mGroupMembers.get(position) != null && mGroupMembers.size() == position +1 && TextUtils.isEmpty(mGroupMembers.get(position).getImNumber()) && TextUtils.isEmpty(mGroupMembers.get(position).getName())){
                    try{
                        ArrayList<String> l = new ArrayList<>();
                        // Stops one short of the end to leave out the placeholder. For example,
                        // [me, A, placeholder] sends currentIds [me, A], so the picker can tell
                        // who is already in the group.
                        for(int i = 0;i < mGroupMembers.size() - 1;i++){
                            l.add(mGroupMembers.get(i).getImNumber());
                        }
                        Intent intent = new Intent(CreateGroupActivity.this, ImAddMemberActivity.class);
                        intent.putStringArrayListExtra("currentIds",l);
                        // Request code 100 is the one case handled in onActivityResult.
                        startActivityForResult(intent,100);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        });
        groupMemberGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                if(mGroupMembers != null && mGroupMembers.get(position) != null) {
                    String user = RosterService.newInstance(CreateGroupActivity.this).getMyImNumber();
                    String memberId = mGroupMembers.get(position).getImNumber();
                    // The placeholder has an empty id and the creator matches the user's own IM
                    // number. Both are consumed without a dialog, so neither can be removed.
                    if (TextUtils.isEmpty(memberId) || user.equals(memberId))
                        return true;
                    dialogView.getTextTitle().setText(new StringBuffer().append("是否将 ").append(mGroupMembers.get(position).getName()).append(" 移除?"));
                    dialogView.setCancelable(false);
                    dialogView.showD();
                    // The anonymous listener captures the final position of this press. Removing
                    // by index and rebuilding the adapter keeps the grid in step with the list.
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
                return true;
            }
        });
        // 完成按钮
        ((TextView)findViewById(R.id.syrenia_topview_btnOk)).setText(getResources().getString(R.string.finish));
        ((TextView)findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              createGroup();
            }
        });
        LinearLayout sorrLin = (LinearLayout)findViewById(R.id.group_detial_sorral_view);
        sorrLin.addView(view);
    }

    private void createGroup(){
        try {
            // An empty name only shows a toast and sends nothing.
            if (TextUtils.isEmpty(inputGroupName.getText().toString()))
                ToastUtil.showToast(this, 0, getResources().getString(R.string.group_name_notnull));

            else {
                JSONArray arr = new JSONArray();
                // Entries with empty ids are skipped, which drops the placeholder. For example,
                // [me, A, placeholder] becomes ["me","A"].
                for (int i = 0; i < mGroupMembers.size(); i++) {
                    if (!TextUtils.isEmpty(mGroupMembers.get(i).getImNumber())) {
                        arr.put(mGroupMembers.get(i).getImNumber());
                    }
                }
                JSONObject parms = new JSONObject();
                parms.put("name", inputGroupName.getText().toString().trim());
                // Remark is always sent empty; only the trimmed name and the member ids come from
                // the screen.
                parms.put("remark","");
                parms.put("members",arr);
                create(parms);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void initDialogView(){
        // The dialog can be dismissed by touching outside it, but setCancelable(false) is set
        // before each show, so the back key does not close it.
        dialogView = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.setTitle("删除提示");
    }


    private void create(JSONObject parms){
        final ServiceInvokers serviceInvokers = new ServiceInvokers();
        // The fourth argument is the text of the loading indicator shown while the request runs.
        // Results arrive through the two callbacks.
        serviceInvokers.invoke(this, "createChatGroup", parms,getResources().getString(R.string.loading),new SuccessCallback<JSONObject>() { // 第四个参数是加载框显示的文字
            @Override
            public void onSuccess(JSONObject ret) {
                try {
                    // MultiChatActivity is opened only when success is true and messages.id is
                    // non-empty. The id is passed as "msgOwn".
                    if (ret.getBoolean("success")) {
                        if (ret.has("messages")) {
                            JSONObject jsonObject = ret.getJSONObject("messages");
                            if(jsonObject.has("id")&& !TextUtils.isEmpty(jsonObject.getString("id")))
                            {
                                Intent intent = new Intent(CreateGroupActivity.this,MultiChatActivity.class);
                                intent.putExtra("msgOwn", jsonObject.getString("id"));
                                startActivity(intent);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try block whatever the success flag or parse outcome, so the
                // success toast shows and this screen closes on every callback.
                ToastUtil.showToast(CreateGroupActivity.this,0,getResources().getString(R.string.group_create_success));
                CreateGroupActivity.this.finish();
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                // On failure the activity stays open with the member list intact, so the user can
                // press finish again.
                Log.d("Error", "Error", e);
                ToastUtil.showToast(CreateGroupActivity.this,0,getResources().getString(R.string.group_create_fail));
            }
        });
    }

    /**
     * Handles the picker's result; cancelled or non-OK results leave the list unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode== RESULT_OK){
            switch (requestCode)
            {
                case 100:
                    try {
                        // The picker returns a serialized list of ImUnifyColleague under "list". A
                        // null or empty list leaves the members as they are.
                        ArrayList<ImUnifyColleague> list = (ArrayList<ImUnifyColleague>) data.getSerializableExtra("list");
                        if (list == null || list.size() == 0)
                            break;
                        ArrayList<GroupMember> tempList = new ArrayList<>();
                        for (ImUnifyColleague item : list) {
                            // Entries with no IM number are dropped, because they could not be
                            // sent as group members.
                            if (item == null || TextUtils.isEmpty(item.getImNumber()))
                                continue;
                            tempList.add(new GroupMember(item.getImNumber(), item.getName()));
                        }
                        // Removes the placeholder, appends the new members and adds a fresh
                        // placeholder. For example, [me, placeholder] plus [A, B] becomes [me, A,
                        // B, placeholder].
                        mGroupMembers.remove(mGroupMembers.size() - 1);
                        mGroupMembers.addAll(tempList);
                        mGroupMembers.add(new GroupMember("", ""));
                        notiFView();
                    }catch (Exception e){
                        e.printStackTrace();
                        ToastUtil.showToast(this, 0, getResources().getString(R.string.group_invite_fail));
                    }
                    break;
            }
        }
    }

    /**
     * Builds a new adapter over the shared list on each call instead of notifying the old one, so
     * every change to mGroupMembers must be followed by this call.
     */
    private void notiFView(){
        try{
            membersListAdapter = new GroupMembersListAdapter(this, mGroupMembers);
            groupMemberGridView.setAdapter(membersListAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
