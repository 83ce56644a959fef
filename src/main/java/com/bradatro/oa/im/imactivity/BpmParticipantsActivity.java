/*
 * Shows the participants of one process instance in a grid and opens a contact's details on tap.
 * The instanceId extra is sent through BpmService. On a success flag, each entry of the messages
 * array that has a globalId becomes a GroupMember, with that id as its IM number and its name, or
 * an empty name if absent. The grid adapter and the click handler share one list, so a tapped
 * position maps straight to its member. A header label shows the count.
 */
package com.bradatro.oa.im.imactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.GroupMember;
import com.bradatro.oa.im.imservice.BpmService;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.bradatro.oa.im.imwedgit.GroupMembersListAdapter;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流程参与人信息
 */
public class BpmParticipantsActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_members);
        // Without instanceId there is nothing to query, so a failure toast is shown and the
        // activity is asked to finish.
        if (!this.getIntent().hasExtra("instanceId")){
            ToastUtil.showToast(this,0,getResources().getString(R.string.toast_hand_fail));
            finish();
        }
        // The title extra is shown as given in the top bar.
        initTopView(getIntent().getStringExtra("title"));
        JSONObject params = new JSONObject();
        JsonHelper.setString(params,"instanceId", this.getIntent().getStringExtra("instanceId"));
        BpmService.getInstance(this).invokeBpmParticipants(params, new SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject ret) {
                try {
                    // org.json throws JSONException when success or messages is missing. It is
                    // only logged, so the grid stays unset.
                    if (ret.getBoolean("success")){
                        JSONArray arr = ret.getJSONArray("messages");
                        final ArrayList<GroupMember> list = new ArrayList<>();
                        for (int i=0;i<arr.length();i++){
                            JSONObject job = arr.getJSONObject(i);
                            GroupMember member = new GroupMember();
                            // Entries without globalId are dropped. For example, three entries
                            // with one lacking globalId give a list of two, and the label shows 2.
                            if (job.has("globalId")){
                                member.setImNumber(job.getString("globalId"));
                                member.setName(job.has("name") ? job.getString("name") :"");
                                list.add(member);
                            }
                        }
                        // The grid is looked up only after the data arrives, and is filled from
                        // the list built above.
                        GroupMemberGridView gridView = (GroupMemberGridView)findViewById(R.id.activity_group_member_listView1);
                        GroupMembersListAdapter membersListAdapter = new GroupMembersListAdapter(BpmParticipantsActivity.this,list);
                        gridView.setAdapter(membersListAdapter);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(BpmParticipantsActivity.this, ContactDetailsActivity.class);
                                // position indexes list directly because the adapter was built on
                                // this same list in the same order.
                                intent.putExtra("imNumber", list.get(position).getImNumber());
                                startActivity(intent);
                            }
                        });
                        ((TextView)findViewById(R.id.task_member)).setText("参与成员 "+list.size()+" 人");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                // A failed request leaves the grid and the member label untouched.
                ToastUtil.showFailToast(BpmParticipantsActivity.this);
            }
        });
    }
}
