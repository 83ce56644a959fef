/*
 * Needs the "taskId" extra; without it the screen toasts and finishes right after setting the
 * layout. It asks TaskService for the members, turns each returned entry that has a userId into a
 * GridMember, binds the list to the grid and shows the count in the header text. Server failures
 * and unsuccessful replies show a failure toast and leave the grid empty.
 */
package com.eltetec.chat.taskchat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.eltetec.chat.GridMember;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.activitys.ContactDetailsActivity;
import com.eltetec.widgets.viewadapter.GroupMembersListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the members of one task in a grid, loaded from the server by the "taskId" extra. Tapping a
 * member opens that member's contact details.
 */
public class TaskMemberActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_members);
		if (!getIntent().hasExtra("taskId")) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
			finish();
			return;
		}
		// The title comes from the TASK_SUBJECT extra, separate from taskId.
		initTopView(getIntent().getStringExtra(TaskChatActivity.TASK_SUBJECT));
		// The default 0 is never used for a missing extra, because hasExtra was checked above.
		Long taskId = getIntent().getLongExtra("taskId", 0);
		TaskService.getInstance(this).getTaskMember(taskId, new SuccessCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject ret) {
				try {
					if (ret.getBoolean("success") && ret.has("messages")) {
						JSONArray arr = ret.getJSONArray("messages");
						final ArrayList<GridMember> list = new ArrayList<GridMember>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject job = arr.getJSONObject(i);
							// Entries without userId are skipped, and a missing userName becomes
							// an empty string. For three entries where one lacks userId, two
							// members are shown and the header count is 2.
							if (job.has("userId")) {
								list.add(new GridMember(job.getString("userId"), job.has("userName") ? job
										.getString("userName") : ""));
							}
						}
						GroupMemberGridView gridView = (GroupMemberGridView) findViewById(R.id.activity_group_member_listView1);
						gridView.setAdapter(new GroupMembersListAdapter(TaskMemberActivity.this, list));
						// The tap position indexes the same list handed to the adapter, and the
						// member id is passed as "imNumber".
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent intent = new Intent(TaskMemberActivity.this, ContactDetailsActivity.class);
								intent.putExtra("imNumber", list.get(position).getId());
								startActivity(intent);
							}
						});
						((TextView) findViewById(R.id.task_member)).setText("任务参与成员 " + list.size() + " 人");
					} else {
						ToastUtil.showFailToast(TaskMemberActivity.this);
					}
				} catch (JSONException e) {
					// A malformed reply is printed and nothing is shown, not even the failure
					// toast.
					e.printStackTrace();
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				ToastUtil.showFailToast(TaskMemberActivity.this);
			}
		});
	}
}
