/*
 * Builds a person-type group from a member grid and a name typed by the user. mGroupMembers is
 * kept ending with an empty GridMember that the adapter draws as an add icon. initView seeds the
 * list with the current user and that entry; tapping the entry opens ImAddMemberActivity with
 * request code 100, and onActivityResult splices the picked contacts in before it. A long press
 * removes another member after a dialog, and each change rebuilds the adapter through notiFView.
 * The finish button runs createGroup, which sends a GroupInfo to the group service and opens the
 * new chat on success.
 */
package com.eltetec.chat.groupchat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenia.im.protocol.packet.GroupInfo;
import com.syrenia.im.protocol.packet.GroupMember;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.chat.GridMember;
import com.eltetec.entity.Contact;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.eltetec.widgets.PopDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.activitys.ImAddMemberActivity;

import java.util.ArrayList;

/**
 * <创建人员群>
 */
public class CreatePersonGroupActivity extends BaseActivity {
	/**
	 * Holds the two child views of a grid cell, so getView looks them up only once for each
	 * inflated view.
	 */
	static class ViewHold {
		ImageView imageViewIcon;
		TextView textViewName;
	}

	/**
	 * Renders each GridMember as an icon and a name. It reads the same list the activity edits,
	 * and notiFView builds a new instance after each change.
	 */
	public class GroupMembersListAdapter extends BaseAdapter {

		private Activity activity;

		private LayoutInflater layoutInflater;

		private ArrayList<GridMember> mGroupMembers;

		private int screenWid = 0;

		public GroupMembersListAdapter(Activity activity, ArrayList<GridMember> groupMembers) {
			super();
			this.activity = activity;
			this.layoutInflater = LayoutInflater.from(activity);
			this.mGroupMembers = groupMembers;

			screenWid = activity.getWindowManager().getDefaultDisplay().getWidth();
		}

		public int getCount() {
			return mGroupMembers.size();
		}

		public GridMember getItem(int position) {
			return mGroupMembers.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is passed and takes its ViewHold from the tag; only a fresh
		 * view is inflated and tagged. Example: with three entries, position 2 with an empty id
		 * and name gets the add drawable, while positions 0 and 1 ask the icon loader by member
		 * id.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHold viewHold;
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = this.layoutInflater.inflate(R.layout.groupmenber_adapter_item, null);
				viewHold.imageViewIcon = (ImageView) convertView.findViewById(R.id.groupmenber_adapter_item_icon);
				viewHold.textViewName = (TextView) convertView.findViewById(R.id.groupmenber_adapter_item_name);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			try {

				GridMember gridMember = mGroupMembers.get(position);
				if (gridMember != null) {
					// The trailing empty entry is the "add member" placeholder
					if (mGroupMembers.size() == position + 1 && TextUtils.isEmpty(mGroupMembers.get(position).getId())
							&& TextUtils.isEmpty(mGroupMembers.get(position).getName())) {
						viewHold.imageViewIcon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
								R.drawable.syrenia_add));
					} else {
						application.getIconService().getIconLoader().requestIcon(gridMember.getId(), viewHold.imageViewIcon);
					}
				}

				// The name is set even for the placeholder, which shows an empty label; any
				// exception is printed and the cell is still returned.
				viewHold.textViewName.setText(mGroupMembers.get(position).getName());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	private GroupMemberGridView groupMemberGridView;

	private GroupMembersListAdapter membersListAdapter;

	private ArrayList<GridMember> mGroupMembers;

	private EditText inputGroupName;

	private View view;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:

			if (resultCode == Activity.RESULT_OK) {
				try {
					ArrayList<Contact> list = (ArrayList<Contact>) data.getSerializableExtra("list");
					// An empty or missing list returns early and leaves the grid as it was, with
					// the placeholder still last.
					if (list == null || list.size() == 0)
						return;
					ArrayList<GridMember> tempList = new ArrayList<GridMember>();
					for (Contact contact : list) {
						if (contact != null && !TextUtils.isEmpty(contact.getImNumber()))

							tempList.add(new GridMember(contact.getImNumber(), application.getContactService()
									.getContactShowName(contact)));

					}
					// The placeholder is taken off first and appended again after the new members,
					// so it stays last. Example: [me, placeholder] plus picks A and B becomes [me,
					// A, B, placeholder].
					mGroupMembers.remove(mGroupMembers.size() - 1);
					mGroupMembers.addAll(tempList);

					mGroupMembers.add(new GridMember("", ""));
					notiFView();
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.group_invite_fail));
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail_sorral);
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets a new adapter over mGroupMembers instead of notifying the old one, so the grid redraws
	 * from the current list.
	 */
	private void notiFView() {
		try {
			membersListAdapter = new GroupMembersListAdapter(this, mGroupMembers);
			groupMemberGridView.setAdapter(membersListAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() throws Exception {
		view = LayoutInflater.from(this).inflate(R.layout.activity_createpersongroup, null);
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.create_person_group));
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		inputGroupName = (EditText) view.findViewById(R.id.activity_creategroup_name);
		groupMemberGridView = (GroupMemberGridView) view.findViewById(R.id.activity_create_group_gridview);
		// The list starts with the current user first and the placeholder last.
		mGroupMembers = new ArrayList<GridMember>();

		mGroupMembers.add(new GridMember(application.getContactService().getMyImNumber(), application.getContactService().getMyName()));

		mGroupMembers.add(new GridMember("", ""));
		notiFView();
		groupMemberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only a tap on the trailing empty entry opens the picker, and the ids of every
				// entry before it are sent as currentIds.
				if (mGroupMembers != null && mGroupMembers.get(position) != null && mGroupMembers.size() == position + 1
						&& TextUtils.isEmpty(mGroupMembers.get(position).getId()) && TextUtils.isEmpty(mGroupMembers.get(position).getName())) {
					try {
						ArrayList<String> l = new ArrayList<String>();
						for (int i = 0; i < mGroupMembers.size() - 1; i++)
							l.add(mGroupMembers.get(i).getId());
						Intent intent = new Intent(CreatePersonGroupActivity.this, ImAddMemberActivity.class);
						intent.putExtra("all_roster", true);
						intent.putStringArrayListExtra("currentIds", l);

						startActivityForResult(intent, 100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		groupMemberGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Entries with an empty id, such as the placeholder, and the current user's own
				// entry get no removal dialog. The listener returns true in every case, so the
				// long press is consumed.
				if (mGroupMembers != null && mGroupMembers.get(position) != null) {
					String user = application.getContactService().getMyImNumber();
					String member = mGroupMembers.get(position).getId();
					if (!TextUtils.isEmpty(member) && !user.equals(member))
						new PopDialog(CreatePersonGroupActivity.this, new StringBuffer().append("是否将 ")
								.append(mGroupMembers.get(position).getName()).append(" 移除?").toString(), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// position is the index captured at the long press; the entry at
								// that index is removed and the grid is rebuilt.
								mGroupMembers.remove(position);
								notiFView();
							}
						}).showD();
				}
				return true;
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText(getResources().getString(R.string.finish));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createGroup();
			}
		});
		LinearLayout sorrLin = (LinearLayout) CreatePersonGroupActivity.this.findViewById(R.id.group_detial_sorral_view);
		sorrLin.addView(view);
	}

	private void createGroup() {
		// The emptiness check runs on the untrimmed text, and a failed check shows a toast and
		// stops; the name is trimmed only when it is stored.
		try {
			if (TextUtils.isEmpty(inputGroupName.getText().toString()))
				ToastUtil.showToast(CreatePersonGroupActivity.this, Toast.LENGTH_SHORT,
						getResources().getString(R.string.group_name_notnull));
			else {
				// The array has one slot per entry minus the placeholder, and each entry is
				// written at its own index. Example: [me, A, placeholder] gives an array of two
				// with me at 0 and A at 1.
				GroupMember[] members = new GroupMember[mGroupMembers.size() - 1];
				for (int i = 0; i < mGroupMembers.size(); i++)
					if (!TextUtils.isEmpty(mGroupMembers.get(i).getId())) {
						com.syrenia.im.protocol.packet.GroupMember groupMember = new com.syrenia.im.protocol.packet.GroupMember();
						groupMember.setNickName(mGroupMembers.get(i).getName());
						groupMember.setId(mGroupMembers.get(i).getId());
						members[i] = groupMember;
					}
				com.syrenia.im.protocol.packet.GroupInfo group = new com.syrenia.im.protocol.packet.GroupInfo();
				group.setName(inputGroupName.getText().toString().trim());
				group.setRemark(((EditText) view.findViewById(R.id.activity_creategroup_remark)).getText().toString());
				group.setType(com.syrenia.im.protocol.packet.GroupType.P);
				// The group size is fixed at 100 and the type at P; the remark is read straight
				// from the inflated form.
				group.setGroupSize(100);
				group.setMembers(members);
				create(group);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(CreatePersonGroupActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.group_create_fail));
		}
	}

	/**
	 * Passes the group to the group service with success and failure callbacks. On a result with
	 * command type 0x01 it shows the success toast and opens GroupChatActivity with string
	 * attribute 0x01 as msgOwn when that attribute is not empty, then finishes. Any other command
	 * type does nothing.
	 */
	private void create(com.syrenia.im.protocol.packet.GroupInfo group) throws Exception {
		application.getGroupService().createGroup(this, group, new SuccessCallback<Command>() {

			@Override
			public void onResult(Command result) {
				if (result.getCommandType() == 0x01) {
					ToastUtil.showToast(CreatePersonGroupActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.group_create_success));
					if (!TextUtils.isEmpty(result.getStringAttribute(0x01))) {
						Intent intent = new Intent(CreatePersonGroupActivity.this, GroupChatActivity.class);
						intent.putExtra("msgOwn", result.getStringAttribute(0x01));
						startActivity(intent);
					}
					finish();
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable error) {
				// A failure from the service only shows the create-failed toast and keeps the
				// screen open.
				ToastUtil.showToast(CreatePersonGroupActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.group_create_fail));

			}
		});
	}
}
