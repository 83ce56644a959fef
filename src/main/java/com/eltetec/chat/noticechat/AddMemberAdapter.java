/*
 * Binds a flat list of AllContactItem rows for a member picker, drawing each as a user row or an
 * org row, with a header whenever the type label differs from the row above. It also holds the
 * full org and user lists passed to setData. setViewCount walks them to cascade a check through an
 * org's subtree, and saveData2Xml writes both as JSON to the gx_org preferences, where
 * ChoiceOrgActivity reads them back. setData must run before an org checkbox is clicked, since
 * both methods use the lists.
 */
package com.eltetec.chat.noticechat;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.JsonUtil;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.List;

public class AddMemberAdapter extends AbstractAdapter<AllContactItem> {
	private Context context;
	private List<OrgItem> orgList;
	private List<UserItem> userList;


	public AddMemberAdapter(Context context, List<AllContactItem> list) {
		super(context,list, R.layout.add_members_item_contact2all);
		// Assigns the inherited application field; the context's application must be a
		// EltetecApplication.
		this.application=((EltetecApplication)context.getApplicationContext());
		this.context = context;
	}
	/**
	 * Keeps the caller's list objects themselves, so check changes made here are seen by whoever
	 * holds the same lists.
	 */
	public void setData(List<OrgItem> orgList, List<UserItem> userList){
		this.orgList=orgList;
		this.userList=userList;
	}
	@Override
	public void convert(BaseViewHolder holder,final AllContactItem contactItem, int position) {
		// The first row is compared against a single space, so its header shows unless its type
		// label is exactly a space.
		String currType = ImUtils.getEnumFieldValue(contactItem.getType());
		String preType = " ";
		if (position - 1 >= 0) {
			preType = ImUtils.getEnumFieldValue(mDatas.get(position - 1).getType());
		}
		final View userView = holder.getView(R.id.user_layout);
		final View orgView = holder.getView(R.id.other_layout);
		TextView topView = (TextView) holder.getView(R.id.head_letter);
		final CheckBox choice_user =(CheckBox)holder.getView(R.id.item__ckbox);
		final CheckBox choice_org = (CheckBox)holder.getView(R.id.choice_org);

		if (!preType.equals(currType)) {
			topView.setVisibility(View.VISIBLE);
			topView.setText(currType);
		} else {
			topView.setVisibility(View.GONE);
		}
		// User rows get no click listener here; their check is toggled by the list item click in
		// ChoiceOrgActivity.
		if(contactItem.getType().equals(AllContactType.U)){
			userView.setVisibility(View.VISIBLE);
			orgView.setVisibility(View.GONE);
		choice_user.setChecked(contactItem.isCheck());
			holder.setText(R.id.name, contactItem.getName());
			holder.setText(R.id.department, contactItem.getOrgName());
			ImageView imageView=(ImageView)holder.getView(com.eltetec.res.R.id.icon);
			application.getIconService().getIconLoader().requestIcon(contactItem.getGlobalId(), imageView);
	}else{
            choice_org.setChecked(contactItem.isCheck());
            userView.setVisibility(View.GONE);
            orgView.setVisibility(View.VISIBLE);
            holder.setText(R.id.orgName, contactItem.getName());
            holder.setText(R.id.count, contactItem.getCount()+"");
            // Flipping an org cascades the new state into its subtree. The row count becomes the
            // number of users just checked, so unchecking resets it to 0. The list is then redrawn
            // and saved so nested screens see the change.
            choice_org.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contactItem.setCheck(!contactItem.isCheck());
                    contactItem.setCount(setViewCount(contactItem.getId(),contactItem.isCheck()));
                    notifyDataSetChanged();
                    saveData2Xml();
                }
            });
        }
    }
	/**
	 * Sets the check state of the given org, its sub-orgs and their users;
	 * returns the number of users checked.
	 */
	public long setViewCount(long id,boolean check){
		long count=0;
		// Each child org, whose parent equals id, is set and recursed into, and the org with that
		// id is set itself. Parent links must form a tree for the recursion to end. Example:
		// checking org 5, which holds two users and child org 7 with one user, returns 3.
		for (OrgItem orgItem:orgList){
			if(orgItem.getP()==id){
				orgItem.setCheck(check);
				count+=setViewCount(orgItem.getId(),check);
			}else if(orgItem.getId()==id){
				orgItem.setCheck(check);
			}
		}
		// Only users directly in org id are set here; deeper users are reached through the
		// recursion, and users are counted only when checking.
		for (UserItem item:userList){
			if(item.getOid()==id){
				item.setCheck(check);
				if(check){
					count++;
				}
			}
		}
		return count;
	}

	public void saveData2Xml() {

		SharedPreferencesUtil spu=new SharedPreferencesUtil(context,"gx_org");
		spu.initString("orgs", JsonUtil.entity2json(orgList));
		spu.initString("users", JsonUtil.entity2json(userList));
	}

}
