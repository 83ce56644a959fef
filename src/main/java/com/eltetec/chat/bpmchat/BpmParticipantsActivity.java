/*
 * Shows the participants of one workflow instance in a grid. It sends the intent's instanceId to
 * the getBpmParticipants command. On a successful reply it turns the messages array into
 * GridMember items, binds them to the grid and writes the member count into a header. Tapping a
 * member opens ContactDetailsActivity. A failed call shows a failure toast.
 */
package com.eltetec.chat.bpmchat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.eltetec.chat.GridMember;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.activitys.ContactDetailsActivity;
import com.eltetec.widgets.viewadapter.GroupMembersListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpmParticipantsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_members);
		// Without an instanceId the user gets a failure toast and the activity is finished.
		if (!getIntent().hasExtra("instanceId")) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
			finish();
		}
		initTopView(getIntent().getStringExtra("title"));
		JSONObject params = new JSONObject();
		JsonUtil.setString(params, "instanceId", getIntent().getStringExtra("instanceId"));
		Invoke invoke = new Invoke(this);
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.getBpmParticipants, params, new SuccessCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject ret) {
				try {
					// When success is false nothing is bound and the grid stays empty. A reply
					// without a success key throws a JSONException, which is only printed.
					if (ret.getBoolean("success")) {
						JSONArray arr = ret.getJSONArray("messages");
						final ArrayList<GridMember> list = new ArrayList<GridMember>();
						JSONObject job;
						for (int i = 0; i < arr.length(); i++) {
							job = arr.getJSONObject(i);
							GridMember member = new GridMember();
							// Entries without a globalId are skipped and a missing name becomes an
							// empty string. For example, three entries where one lacks globalId
							// give a list of two and a header count of 2.
							if (job.has("globalId")) {
								member.setId(job.getString("globalId"));
								member.setName(job.has("name") ? job.getString("name") : "");
								list.add(member);
							}
						}
						GroupMemberGridView gridView = (GroupMemberGridView) findViewById(R.id.activity_group_member_listView1);
						GroupMembersListAdapter membersListAdapter = new GroupMembersListAdapter(BpmParticipantsActivity.this, list);
						gridView.setAdapter(membersListAdapter);
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent intent = new Intent(BpmParticipantsActivity.this, ContactDetailsActivity.class);
								// The adapter is built from this same list, so the grid position
								// is the list index; the member's globalId is passed as imNumber.
								intent.putExtra("imNumber", list.get(position).getId());
								startActivity(intent);
							}
						});
						((TextView) findViewById(R.id.task_member)).setText("\u53C2\u4E0E\u6210\u5458 " + list.size() + " \u4EBA");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				ToastUtil.showFailToast(BpmParticipantsActivity.this);
			}
		});

	}
}
