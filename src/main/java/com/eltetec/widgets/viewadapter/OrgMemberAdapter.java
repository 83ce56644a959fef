/*
 * Binds a mixed contact list to a single row layout and puts a header with the type label above
 * the first row of each run of the same type. User rows show the name, the organisation, and an
 * icon loaded by global id. Other rows show the name, a member count, and a fixed department
 * image. setData keeps separate org and user lists, which saveData2Xml writes as JSON into shared
 * preferences; convert does not read them.
 */
package com.eltetec.widgets.viewadapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.eltetec.chat.noticechat.AllContactItem;
import com.eltetec.chat.noticechat.AllContactType;
import com.eltetec.chat.noticechat.OrgItem;
import com.eltetec.chat.noticechat.UserItem;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.JsonUtil;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.List;

public class OrgMemberAdapter extends AbstractAdapter<AllContactItem> {

	private List<OrgItem> orgList;
	private List<UserItem> userList;
	private Context context;

	public OrgMemberAdapter(Context ctx, List<AllContactItem> mDatas) {
		super(ctx, mDatas, R.layout.add_members_item_contact2all);
		// application is inherited, and the cast requires the app context to be an
		// EltetecApplication, which supplies the icon loader.
		application = (EltetecApplication) ctx.getApplicationContext();

		context = ctx;
	}

	/**
	 * 设置数据
	 * 
	 * @param orgList
	 * @param userList
	 */
	public void setData(List<OrgItem> orgList, List<UserItem> userList) {
		// Kept by reference; saveData2Xml writes whatever these lists hold when it is called.
		this.orgList = orgList;
		this.userList = userList;
	}

	@Override
	public void convert(BaseViewHolder helper, AllContactItem allItem,
			int position) {
		String preType;
		String currType = ImUtils.getEnumFieldValue(allItem.getType());
		// The header shows when the type label differs from the previous row's. Position 0
		// compares with a single space, so types U,U,O get headers at rows 0 and 2.
		if ((position - 1) >= 0) {
			preType = ImUtils.getEnumFieldValue(mDatas.get(position - 1)
					.getType());
		} else {
			preType = " ";
		}
		View userLayout = helper.getView(R.id.user_layout);
		View otherLayout = helper.getView(R.id.other_layout);
		TextView headLetter = (TextView) helper.getView(R.id.head_letter);
		// The checkbox and org-choice controls are hidden in every row.
		helper.getView(R.id.item__ckbox).setVisibility(View.GONE);
		helper.getView(R.id.choice_org).setVisibility(View.GONE);

		if (!preType.equals(currType)) {
			headLetter.setVisibility(View.VISIBLE);
			headLetter.setText(currType);
		} else {
			headLetter.setVisibility(View.GONE);
		}

		if (allItem.getType().equals(AllContactType.U)) {
			userLayout.setVisibility(View.VISIBLE);
			otherLayout.setVisibility(View.GONE);
			helper.setText(R.id.name, allItem.getName());
			helper.setText(R.id.department, allItem.getOrgName());
			// This id comes from com.eltetec.res.R, while the other views use the app's R.
			ImageView image = (ImageView) helper.getView(com.eltetec.res.R.id.icon);
			application.getIconService().getIconLoader().requestIcon(
					allItem.getGlobalId(), image);
		} else {
			// Non-user rows reuse the user layout, with a count such as "12 人" in the department
			// field and a fixed image.
			userLayout.setVisibility(View.VISIBLE);
			otherLayout.setVisibility(View.GONE);
			helper.setText(R.id.name, allItem.getName());
			helper.setText(R.id.department, allItem.getCount() + " 人");
			helper.setImageResource(R.id.icon, R.drawable.group_department);
		}

	}

	/**
	 * 保存组织数据到xml
	 */
	public void saveData2Xml() {
		// Writes to the preferences named gx_org under the keys orgs and users.
		SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(
				context, "gx_org");
		preferencesUtil.initString("orgs", JsonUtil.entity2json(orgList));
		preferencesUtil.initString("users", JsonUtil.entity2json(userList));
	}

}
