/*
 * Builds a personal group from a name, an optional remark and a member list, sends it through
 * GroupService, and opens the group chat when the server reports success. The list mGroupMembers
 * starts with the current user and ends with an empty ImGroupMember, which the grid draws as an
 * add button. Tapping that button launches ImAddMemberActivity, and its result is spliced in just
 * before the placeholder. Long-pressing another member removes it after a confirm dialog. Each
 * change rebuilds GroupMembersListAdapter through notiFView, and the finish button turns every
 * non-placeholder entry into a GroupMember inside a GroupInfo.
 */
package com.bradatro.oa.im.imactivity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImGroupMember;
import com.bradatro.oa.im.improvider.ImUnifyColleague;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.PxUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.platform.service.CommandCallback;
import com.bradatro.platform.service.FailureCallback;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.GroupInfo;
import com.syrenia.im.protocol.packet.GroupMember;
import com.syrenia.im.protocol.packet.GroupType;

import java.util.ArrayList;

public class CreatePersonGroupActivity extends BaseActivity implements IOaInterface{
	/**
	 * Holds the inflated activity_createpersongroup layout, which is appended to the scroll
	 * container at the end of initView; the name and remark fields are looked up on this view, not
	 * on the activity.
	 */
	private View view;
	private EditText inputGroupName;
	private GroupMemberGridView groupMemberGridView;
	/**
	 * Entries shown in the grid; the last entry is the empty add-button placeholder, and the click
	 * handler, the adapter and createGroup all rely on it being at that position.
	 */
	private ArrayList<ImGroupMember> mGroupMembers;
	private GroupMembersListAdapter membersListAdapter;
	/**
	 * One shared removal dialog; its title and both button listeners are replaced on every long
	 * press.
	 */
	private CustomDialog dialogView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail_sorral);
		// An exception from either setup step is only printed, which leaves the screen partly
		// built.
		try {
			initView();
			initDialogView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	* @描述：初始化界面
	* @方法名: initView
	 */
	private void initView() throws Exception {
		view = LayoutInflater.from(this).inflate(R.layout.activity_createpersongroup, null);
		((TextView)findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.create_person_group));
		((ImageView)findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		inputGroupName = (EditText) view.findViewById(R.id.activity_creategroup_name);
		groupMemberGridView = (GroupMemberGridView) view.findViewById(R.id.activity_create_group_gridview);
		// Seeds the list with the current user first; the long-click handler refuses to remove
		// this entry because its id matches getMyImNumber.
		mGroupMembers = new ArrayList<ImGroupMember>();
		ImGroupMember imGroupMember = new ImGroupMember();
		imGroupMember.setMemberId(RosterService.newInstance(this).getMyImNumber());
		imGroupMember.setNickName(RosterService.newInstance(this).getMyName());
		mGroupMembers.add(imGroupMember);
		// empty trailing entry acts as the "add member" button
		mGroupMembers.add(new ImGroupMember());
		notiFView();
		groupMemberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				// Only the last entry, with an empty id and an empty nick name, counts as the add
				// button; taps on real members do nothing.
				if(mGroupMembers != null && mGroupMembers.get(position) != null && mGroupMembers.size() == position+1 && android.text.TextUtils.isEmpty(mGroupMembers.get(position).getMemberId()) && android.text.TextUtils.isEmpty(mGroupMembers.get(position).getNickName())){
					try {
						// Collects the ids of every entry except the trailing placeholder, so [me,
						// a, b, placeholder] gives [me, a, b], which lets the picker know who is
						// already listed.
						ArrayList<String> currentIds=new ArrayList<String>();
						for (int i = 0; i < mGroupMembers.size()-1; i++) {
							currentIds.add(mGroupMembers.get(i).getMemberId());
						}
						Intent intent =new Intent(CreatePersonGroupActivity.this, ImAddMemberActivity.class);
						intent.putExtra("all_roster", true);
						intent.putStringArrayListExtra("currentIds", currentIds);
						// Request code 100 is the one matched in onActivityResult.
						startActivityForResult(intent, 100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		groupMemberGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if (mGroupMembers != null && mGroupMembers.get(position) != null)
				{
					String user = RosterService.newInstance(CreatePersonGroupActivity.this).getMyImNumber();
					String memberId = mGroupMembers.get(position).getMemberId();
					// Skips the placeholder, which has an empty id, and the current user, so
					// neither can be removed.
					if (!TextUtils.isEmpty(memberId) && !user.equals(memberId)) {
						dialogView.getTextTitle().setText(new StringBuffer().append("是否将 ").append(mGroupMembers.get(position).getNickName()).append(" 移除?"));
						dialogView.setCancelable(false);
						dialogView.showD();
						dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogView.dismiss();
								// Removes the index captured at long-press time, then rebuilds the
								// adapter from the updated list.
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
				}
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
		((TextView)findViewById(R.id.syrenia_topview_btnOk)).setText(getResources().getString(R.string.finish));
		((TextView)findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createGroup();
			}
		});
		LinearLayout sorrLin=(LinearLayout) findViewById(R.id.group_detial_sorral_view);
		sorrLin.addView(view);
	}
	
	/**
	* @描述:创建讨论群组
	* @方法名: createGroup
	 */
	private void createGroup() {
		try{
			// An empty name shows a toast and nothing is sent.
			if(android.text.TextUtils.isEmpty(inputGroupName.getText().toString())){
				ToastUtil.showToast(CreatePersonGroupActivity.this, 0, getResources().getString(R.string.group_name_notnull));
			} else {
				// The array is sized one less than the list to leave out the placeholder. Because
				// the placeholder is always last and every other entry has an id, indices 0 to
				// size-2 fill the array exactly; for example, 4 entries give 3 members.
				GroupMember[] members = new GroupMember[mGroupMembers.size()-1];
				for (int i = 0; i < mGroupMembers.size(); i++) {
					if(!android.text.TextUtils.isEmpty(mGroupMembers.get(i).getMemberId())){
						GroupMember groupMember = new GroupMember();
						groupMember.setNickName(mGroupMembers.get(i).getNickName());
						groupMember.setId(mGroupMembers.get(i).getMemberId());
						members[i] = groupMember;
					}
				}
				GroupInfo group = new GroupInfo();
				group.setName(inputGroupName.getText().toString().trim());
				group.setRemark(((EditText)view.findViewById(R.id.activity_creategroup_remark)).getText().toString());
				group.setType(GroupType.P);
				// The group size sent is fixed at 100, whatever the number of picked members.
				group.setGroupSize(100);
				group.setMembers(members);
				create(group);
			}
		}catch(Exception e){
			e.printStackTrace();
			ToastUtil.showToast(CreatePersonGroupActivity.this, 0,getResources().getString(R.string.group_create_fail));
			LogUtil.print(e);
		}
	}

	
	/** 
	* @描述：初始化提示对话框
	* @方法名: initDialogView
	 */
	public void initDialogView() {
		dialogView = new CustomDialog(CreatePersonGroupActivity.this, R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("删除提示");
	}
	
	/**
	* @描述:创建群组
	* @方法名: create
	* @param group
	* @throws Exception
	 */
	private void create(GroupInfo group) throws Exception {
		// Results arrive through the callbacks. The activity finishes only when the result's
		// command type is 1; any other type leaves the screen open with no message.
		GroupService.newGroupService(this).createGroup(group, 
				new CommandCallback(){
						@Override
						public void onResult(Command result) {
							if(result.getCommandType() == 1){
								ToastUtil.showToast(CreatePersonGroupActivity.this, 0, getResources().getString(R.string.group_create_success));
								// Attribute 1 of the result is passed to MultiChatActivity as
								// msgOwn; when it is empty, the activity just closes after the
								// success toast.
								if(!TextUtils.isEmpty(result.getStringAttribute(1))) {
									Intent intent = new Intent(CreatePersonGroupActivity.this,MultiChatActivity.class);
									intent.putExtra("msgOwn", result.getStringAttribute(1));
									startActivity(intent);
								}
								finish();
							}
						}
				},
				(new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						ToastUtil.showToast(CreatePersonGroupActivity.this, 0, getResources().getString(R.string.group_create_fail));
						LogUtil.print(e);
					}
				}));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 100:
				try{
					@SuppressWarnings("unchecked")
					ArrayList<ImUnifyColleague> list = (ArrayList<ImUnifyColleague>) data.getSerializableExtra("list");
					if(list != null && list.size()!=0 ){
						ArrayList<ImGroupMember> tempList = new ArrayList<ImGroupMember>();
						RosterService rosterService = RosterService.newInstance(this);
						for (ImUnifyColleague item : list) {
							if(item != null && !TextUtils.isEmpty(item.getImNumber())){
								ImGroupMember imGroupMember = new ImGroupMember();
								imGroupMember.setMemberId(item.getImNumber());
								// The shown name comes from the roster lookup, not from the picked
								// item.
								imGroupMember.setNickName(rosterService.getContactShowName(item.getImNumber()));
								tempList.add(imGroupMember);
							}
						}
						// Removes the placeholder, appends the new members, then adds a fresh
						// placeholder so it stays last; for example, [me, +] with two picks
						// becomes [me, a, b, +]. Ids already in the list are not filtered out
						// here.
						mGroupMembers.remove(mGroupMembers.size()-1);
						mGroupMembers.addAll(tempList);
						mGroupMembers.add(new ImGroupMember());
						notiFView();
					}
				} catch(Exception e){
					e.printStackTrace();
					ToastUtil.showToast(this, 0,getResources().getString(R.string.group_invite_fail));
				}
				break;
			}
		}
	}
	
	/**
	* 描述:通知刷新界面
	* @方法名: notiFView
	 */
	private void notiFView() {
		try{
			// A new adapter is built and set on each change instead of notifying the old one; it
			// holds the same list object as the activity.
			membersListAdapter = new GroupMembersListAdapter(CreatePersonGroupActivity.this, mGroupMembers);
			groupMemberGridView.setAdapter(membersListAdapter);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the two child views of a grid cell on its tag, so recycled cells skip findViewById.
	 */
	static class ViewHold {
		ImageView imageViewIcon;
		TextView textViewName;
	}
	public class GroupMembersListAdapter extends BaseAdapter {
	    private Activity activity;
	    private LayoutInflater layoutInflater;
	    private ArrayList<ImGroupMember> mGroupMembers ;
	    /**
	     * Display width in pixels, read once when the adapter is built and used to size the icons.
	     */
	    private int screenWid=0;
	    public GroupMembersListAdapter(Activity activity,ArrayList<ImGroupMember> mGroupMembers) {
	        this.activity = activity;
	        layoutInflater = LayoutInflater.from(activity);
	        this.mGroupMembers = mGroupMembers;
	        screenWid= activity.getWindowManager().getDefaultDisplay().getWidth();
	    }

	    @Override
	    public int getCount() {
	        return mGroupMembers.size();
	    }

	    @Override
	    public ImGroupMember getItem(int position) {
	        return mGroupMembers.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHold viewHold;
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = layoutInflater.inflate(R.layout.groupmenber_adapter_item, null);
				viewHold.imageViewIcon = (ImageView) convertView.findViewById(R.id.groupmenber_adapter_item_icon);
				viewHold.textViewName = (TextView) convertView.findViewById(R.id.groupmenber_adapter_item_name);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			try{
				ImGroupMember item = mGroupMembers.get(position);
				// Fits four icons per row by taking 66dp of padding off the width and splitting
				// the rest in four. For example, on a 1080px screen where 66dp is 198px, each
				// square icon is (1080-198)/4 = 220px.
				int wid = (screenWid - PxUtil.dip2px(activity, 66)) / 4;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHold.imageViewIcon.getLayoutParams();
				lp.width = wid;
				lp.height = wid;
				viewHold.imageViewIcon.setLayoutParams(lp);
				if(item != null){
					// The last entry with an empty id and name draws the add icon; every other
					// non-null entry requests its avatar by member id.
					if(mGroupMembers.size() == position+1 && TextUtils.isEmpty(mGroupMembers.get(position).getMemberId()) && TextUtils.isEmpty(mGroupMembers.get(position).getNickName())){
						viewHold.imageViewIcon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.syrenia_add));
					} else {
						IconLoader.getInstace(activity).RequestIcon(activity, item.getMemberId(), viewHold.imageViewIcon);
					}
				}
				// The placeholder's nick name is empty, so its label stays blank.
				viewHold.textViewName.setText(mGroupMembers.get(position).getNickName());
			}catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
