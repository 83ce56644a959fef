/*
 * Shows the members of one task in a grid. onCreate needs a serialized TaskInfo under the
 * "taskInfo" extra, or it toasts a failure and closes. initView sets the header from the task
 * subject, hides the OK button and makes the back image finish. It then calls initData, which asks
 * TaskService for the members by task id. The success callback turns the returned "messages" array
 * into GroupMember objects, binds them to the grid, shows the count and opens
 * ContactDetailsActivity for a tapped member. A failed call, or a response without success, toasts
 * the same failure text.
 */
package com.bradatro.oa.im.imactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.TaskService;
import com.bradatro.oa.im.improvider.GroupMember;
import com.bradatro.oa.im.imtask.TaskInfo;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.bradatro.oa.im.imwedgit.GroupMembersListAdapter;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskMemberActivity extends BaseActivity implements IOaInterface {

    private TaskInfo taskInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_members);
        // Returning right after finish keeps initView from reading a null taskInfo.
        if (!getIntent().hasExtra("taskInfo")) {
            ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
            finish();
            return;
        }
        taskInfo = (TaskInfo) getIntent().getSerializableExtra("taskInfo");
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(taskInfo.getSubject());
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    private void initData() {
        // The id is sent as a string. The callbacks run later, so the grid stays empty until the
        // reply arrives.
        TaskService.newTaskService(this).getTaskMember(taskInfo.getTaskId().toString(), new SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject ret) {
                try {
                    // A reply with success true but no "messages" key goes to the else branch and
                    // toasts a failure instead of showing an empty grid. A reply with no "success"
                    // key throws JSONException, which is caught below, and the grid stays unbound.
                    if (ret.getBoolean("success") && ret.has("messages")) {
                        JSONArray arr = ret.getJSONArray("messages");
                        final ArrayList<GroupMember> list = new ArrayList<GroupMember>();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject job = arr.getJSONObject(i);
                            GroupMember member = new GroupMember();
                            // Entries without "userId" are dropped, so the count covers only
                            // members that can be opened. A missing "userName" becomes an empty
                            // name. For example, three entries with one lacking userId give a list
                            // of two and the label ending "2 人".
                            if (job.has("userId")) {
                                member.setImNumber(job.getString("userId"));
                                member.setName(job.has("userName") ? job.getString("userName") : "");
                                list.add(member);
                            }
                        }
                        GroupMemberGridView gridView = (GroupMemberGridView) findViewById(R.id.activity_group_member_listView1);
                        GroupMembersListAdapter membersListAdapter = new GroupMembersListAdapter(TaskMemberActivity.this, list);
                        gridView.setAdapter(membersListAdapter);
                        // position indexes the same final list handed to the adapter, so it picks
                        // the member's imNumber for the details screen.
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(TaskMemberActivity.this, ContactDetailsActivity.class);
                                intent.putExtra("imNumber", list.get(position).getImNumber());
                                startActivity(intent);
                            }
                        });//成员-人数

                        ((TextView) findViewById(R.id.task_member)).setText("任务参与成员 " + list.size() + " 人");
                    } else {
                        ToastUtil.showToast(TaskMemberActivity.this, 0, TaskMemberActivity.this.getResources().getString(R.string.toast_hand_fail));
                    }
                } catch (JSONException e) {
                    // A JSON error is only printed, and the user sees no toast in that case.
                    e.printStackTrace();
                }

            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                ToastUtil.showToast(TaskMemberActivity.this, 0, TaskMemberActivity.this.getResources().getString(R.string.toast_hand_fail));
            }
        });
    }
}
