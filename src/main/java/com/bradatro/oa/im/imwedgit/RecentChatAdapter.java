/*
 * Binds a list of RecentChatInfo entries to conversation rows. Each row shows a name, the last
 * message with expressions converted, a formatted time, an unread badge, a send-status icon and an
 * avatar. getView inflates a row only when no recycled view is given and keeps its child views in
 * a RecentViewHold stored as the view tag. The list is held by reference, so callers that change
 * it through getDatas must call notifyDataSetChanged themselves; remove does this itself.
 */
package com.bradatro.oa.im.imwedgit;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RecentChatService.RecentChatInfo;
import com.bradatro.oa.im.imenum.GroupChatEnum;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImUnifyContact;
import com.bradatro.oa.im.improvider.MyGroup;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.FaceConversionUtil;
import com.bradatro.oa.util.PxUtil;

import java.util.List;

public class RecentChatAdapter extends BaseAdapter {

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	static class RecentViewHold {
		TextView recName, recTime, recMsg, recUnReadC;
		ImageView revIcon, recMsgReceipt;
	}

	private Activity activity;
	private List<RecentChatInfo> datas;
	private LayoutInflater mInflater;

	public RecentChatAdapter(Activity activity, List<RecentChatInfo> datas) {
		mInflater = LayoutInflater.from(activity);
		this.datas = datas;
		this.activity = activity;
	}

	public List<RecentChatInfo> getDatas() {
		return datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public RecentChatInfo getItem(int position) {
		return this.datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Position must be within the list, or List.remove throws. The redraw follows at once.
	 */
	public void remove(int position) {
		this.datas.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecentViewHold hold = null;
		RecentChatInfo recentChatInfo = datas.get(position);
		if (convertView == null) {
			hold = new RecentViewHold();
			convertView = mInflater.inflate(R.layout.recent_listview_item, null);
			hold.recName = (TextView) convertView.findViewById(R.id.adapter_recent_item_recent_list_item_name);
			hold.recMsg = (TextView) convertView.findViewById(R.id.adapter_recent_item_recent_list_item_msg);
			hold.recUnReadC = (TextView) convertView.findViewById(R.id.adapter_recent_item_unreadmsg);
			hold.recTime = (TextView) convertView.findViewById(R.id.adapter_recent_item_recent_list_item_time);
			hold.revIcon = (ImageView) convertView.findViewById(R.id.adapter_recent_item_icon);
			hold.recMsgReceipt = (ImageView) convertView.findViewById(R.id.recent_chat_recepit);
			convertView.setTag(hold);
		} else {
			hold = (RecentViewHold) convertView.getTag();
		}

		// A count of 0 or below hides the badge. A count of 3 shows the text "3".
		if (recentChatInfo.getUnreadCount() > 0) {
			hold.recUnReadC.setVisibility(View.VISIBLE);
			hold.recUnReadC.setText(recentChatInfo.getUnreadCount() + "");
		} else {
			hold.recUnReadC.setVisibility(View.GONE);
		}
		SpannableString spannableMessage = FaceConversionUtil.getInstace(activity).getExpressionString(activity, recentChatInfo.getRecentMessage(), 19);
		hold.recMsg.setText(spannableMessage);
		hold.recName.setText(recentChatInfo.getChatSubject());
		if (recentChatInfo.getRecentTime() != null) {
			String data = DateUtil.getRecentChatTime(recentChatInfo.getRecentTime().getTime());
			if (TextUtils.isEmpty(data)) {
				hold.recTime.setText("");
			} else {
				// A leading zero is dropped from the formatted time, so "09:30" is shown as
				// "9:30".
				if (data.startsWith("0")) {
					hold.recTime.setText(data.substring(1, data.length()));
				} else {
					hold.recTime.setText(data);
				}
			}
		} else {
			hold.recTime.setText("");
		}

		// The receipt icon is set back to 15 by 15 dp on each bind because the SendSuccess_c2c
		// branch widens it to 18 dp, and a recycled row would otherwise keep that width.
		ViewGroup.LayoutParams params = hold.recMsgReceipt.getLayoutParams();
		params.width = PxUtil.dip2px(activity, 15);
		params.height = PxUtil.dip2px(activity, 15);
		hold.recMsgReceipt.setLayoutParams(params);

		String status = recentChatInfo.getSendStatus();
		// If the status is empty or matches no branch below, the background is left as it was.
		if (!TextUtils.isEmpty(status)) {
			// "received" is compared as a literal, while the other states are compared with
			// MessageSendStatusEnum names. init and Sending share one drawable.
			if (status.equals("received")) {
				hold.recMsgReceipt.setBackgroundResource(R.drawable.syrenia_msg_received);
			} else if (status.equals(MessageSendStatusEnum.init.toString())) {
				hold.recMsgReceipt.setBackgroundResource(R.drawable.syrenia_msg_sending);
			} else if (status.equals(MessageSendStatusEnum.Sending.toString())) {
				hold.recMsgReceipt.setBackgroundResource(R.drawable.syrenia_msg_sending);
			} else if (status.equals(MessageSendStatusEnum.SendSuccess_c2s.toString())) {
				hold.recMsgReceipt.setBackgroundResource(R.drawable.syrenia_msg_c2s);
			} else if (status.equals(MessageSendStatusEnum.SendSuccess_c2c.toString())) {
				params.width = PxUtil.dip2px(activity, 18);
				params.height = PxUtil.dip2px(activity, 15);
				hold.recMsgReceipt.setLayoutParams(params);
				hold.recMsgReceipt.setBackgroundResource(R.drawable.syrenia_msg_c2c);
			} else if (status.equals(MessageSendStatusEnum.SendFail.toString())) {
				hold.recMsgReceipt.setBackgroundResource(R.drawable.msg_unsend);
			}
		}

		// The chat type picks the avatar. Single chats load the contact's icon through IconLoader,
		// and every other type uses a fixed drawable.
		switch (recentChatInfo.getChatType()) {
		case SingleChat:
			IconLoader iconLoader = IconLoader.getInstace(activity);
			// The entity is cast by chat type: ImUnifyContact for single chats and MyGroup for
			// group chats. An entity of another class throws ClassCastException here.
			iconLoader.RequestIcon(activity, ((ImUnifyContact) recentChatInfo.getRecentChatEntity()).getImNumber(), hold.revIcon);
			break;
		case GroupChat:
			MyGroup myGroup = (MyGroup) recentChatInfo.getRecentChatEntity();
			// Group types D, G and P each pick their own drawable. Any other type leaves the icon
			// unchanged.
			if (myGroup.getType().equals(GroupChatEnum.D.name())) {
				hold.revIcon.setImageResource(R.drawable.group_department);
			} else if (myGroup.getType().equals(GroupChatEnum.G.name())) {
				hold.revIcon.setImageResource(R.drawable.recentchat_group);
			} else if (myGroup.getType().equals(GroupChatEnum.P.name())) {
				hold.revIcon.setImageResource(R.drawable.personal_group);
			}
			break;
		case TaskChat:
			hold.revIcon.setImageResource(R.drawable.crm_task_manager);
			break;
		case NoticeChat:
			hold.revIcon.setImageResource(R.drawable.notice);
			break;
		case SystemChat:
			hold.revIcon.setImageResource(R.drawable.recentchat_system_notif);
			break;
		case BpmChat:
			hold.revIcon.setImageResource(R.drawable.bpm);
			break;
		case GxServiceCenter:
			// Falls through into default, which only breaks.
			hold.revIcon.setImageResource(R.drawable.app_icon_small);
		default:
			break;
		}

		return convertView;
	}
}
