/*
 * Shows the members of the department group named by the groupId extra, and opens a one-to-one
 * chat for a tapped member. onCreate loads the Group to set the title, then queries its available
 * GroupMemb rows. Rows with a member id become GridMembers, which are shown in a grid under the
 * group id.
 */
package com.eltetec.chat.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.chat.GridMember;
import com.eltetec.chat.singlechat.ChatActivity;
import com.eltetec.entity.Group;
import com.eltetec.entity.GroupMemb;
import com.eltetec.res.R;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ToastUtil;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.GroupMembersListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <根据部门ID查看详情>
 */
public class DepartGroupDetialActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getIntent().hasExtra("groupId")) {
			ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
			finish();
		}
		setContentView(R.layout.group_detail_sorral);
		try {
			Group group = application.getEntityManager().get(Group.class, getIntent().getStringExtra("groupId"));
			initTopView(group.getName());
			// Selects rows where GROUP_ID equals the extra and AVAILABLE equals 1, with the values
			// bound in that order.
			List<GroupMemb> groupMembs = application.getEntityManager().query(GroupMemb.class,
					QueryWhereUtil.toWhereClause("GROUP_ID", "AVAILABLE"),
					new Object[] { getIntent().getStringExtra("groupId"), 1 }, null);
			// A null result leaves the content area empty, and rows with a null member id are
			// skipped.
			if (groupMembs != null) {
				ArrayList<GridMember> list = new ArrayList<GridMember>();
				for (GroupMemb groupMemb : groupMembs)
					if (groupMemb != null && groupMemb.getMemberId() != null)
						list.add(new GridMember(groupMemb.getMemberId(), application.getGroupService()
								.getGroupMemberShowName(groupMemb)));

				View view = LayoutInflater.from(this).inflate(R.layout.activity_depart_group_members, null);
				LinearLayout sorrLin = (LinearLayout) DepartGroupDetialActivity.this.findViewById(R.id.group_detial_sorral_view);
				sorrLin.addView(view);
				((TextView) view.findViewById(R.id.group_id)).setText(group.getId());
				GroupMemberGridView groupMemberGridView = (GroupMemberGridView) view.findViewById(R.id.activity_group_member_listView1);
				GroupMembersListAdapter membersListAdapter = new GroupMembersListAdapter(this, list);
				groupMemberGridView.setAdapter(membersListAdapter);
				groupMemberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// position indexes list, which the adapter shows in the same order, and that
					// member's id is passed to ChatActivity as msgOwn.
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(DepartGroupDetialActivity.this, ChatActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("msgOwn", list.get(position).getId());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
		} catch (Exception e) {
			// Any error while loading or building the view is only printed.
			e.printStackTrace();
		}
	}
}
