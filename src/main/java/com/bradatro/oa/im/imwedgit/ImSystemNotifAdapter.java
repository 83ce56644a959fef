package com.bradatro.oa.im.imwedgit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.MessageBlob;
import com.eltetec.utils.DateUtil;
import com.syrenia.im.protocol.packet.Message;

import java.util.ArrayList;

/**
 * List adapter for system notifications, reusing the recent-chat row layout; notification type
 * selects icon and text.
 */
public class ImSystemNotifAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<ImMessage> mData;
	private Context context;

	public ImSystemNotifAdapter(Context context, ArrayList<ImMessage> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RecentViewHold viewHold = null;
		// The row is read before inflation; an out-of-range position throws here, outside the try
		// below.
		ImMessage recentChat = mData.get(position);

		if (convertView == null) {
			viewHold = new RecentViewHold();
			convertView = mInflater.inflate(R.layout.recent_listview_item, null);
			viewHold.recName = (TextView) convertView.findViewById(R.id.adapter_recent_item_recent_list_item_name);
			viewHold.recMsg = (TextView) convertView.findViewById(R.id.adapter_recent_item_recent_list_item_msg);
			viewHold.recUnReadC = (TextView) convertView.findViewById(R.id.adapter_recent_item_unreadmsg);
			viewHold.recTime = (TextView) convertView.findViewById(R.id.adapter_recent_item_recent_list_item_time);
			viewHold.revIcon = (ImageView) convertView.findViewById(R.id.adapter_recent_item_icon);
			viewHold.recMsgReceipt = (ImageView) convertView.findViewById(R.id.recent_chat_recepit);
			convertView.setTag(viewHold);
		} else {
			viewHold = (RecentViewHold) convertView.getTag();
		}

		try {
			// Any failure loading the blob leaves the row as it was, which on a recycled view is
			// the previous row's content.
			Message message = MessageBlob.getMessageBlob(context, recentChat.getMsgId()).getMsgBlob();
			// attribute 100: notification type; attribute 110: read mark (0 unread, 1 read)
			int systemValue = message.getShortAttribute(100);
			// Types other than 1 to 4 leave every field as the recycled view had it.
			switch (systemValue) {
			case 1:
				viewHold.recName.setText(recentChat.getMsgBody());
				viewHold.revIcon.setImageResource(R.drawable.recentchat_system_notif);
				viewHold.recMsgReceipt.setVisibility(View.GONE);
				if (recentChat.getMsgTime() != null)
					viewHold.recTime.setText(DateUtil.getRecentChatTime(recentChat.getMsgTime().getTime()));
				int readMark = message.getIntAttribute(110);
				// Only 0 and 1 change the unread badge; any other value leaves its previous
				// visibility.
				if (readMark == 0) {
					viewHold.recUnReadC.setVisibility(View.VISIBLE);
				} else if (readMark == 1) {
					viewHold.recUnReadC.setVisibility(View.GONE);
				}
				// The name set from the message body above is cleared here, so type 1 rows always
				// show an empty name.
				viewHold.recName.setText("");
				break;
			case 2:
				viewHold.revIcon.setImageResource(R.drawable.notice);
				viewHold.recMsgReceipt.setVisibility(View.GONE);
				if (recentChat.getMsgTime() != null)
					viewHold.recTime.setText(DateUtil.getRecentChatTime(recentChat.getMsgTime().getTime()));
				int read = message.getIntAttribute(110);
				if (read == 0) {
					viewHold.recUnReadC.setVisibility(View.VISIBLE);
				} else if (read == 1) {
					viewHold.recUnReadC.setVisibility(View.GONE);
				}
				viewHold.recName.setText(message.getStringAttribute(3));
				viewHold.recMsg.setText(recentChat.getMsgBody());
				break;
			case 3:
				viewHold.revIcon.setImageResource(R.drawable.notice);
				viewHold.recMsgReceipt.setVisibility(View.GONE);
				if (recentChat.getMsgTime() != null)
					viewHold.recTime.setText(DateUtil.getRecentChatTime(recentChat.getMsgTime().getTime()));
				int re = message.getIntAttribute(110);
				if (re == 0) {
					viewHold.recUnReadC.setVisibility(View.VISIBLE);
				} else if (re == 1) {
					viewHold.recUnReadC.setVisibility(View.GONE);
				}
				viewHold.recName.setText(context.getResources().getString(R.string.register_user));
				viewHold.recMsg.setText(recentChat.getMsgBody());
				break;
			case 4:
				viewHold.revIcon.setImageResource(R.drawable.box_comment);
				viewHold.recMsgReceipt.setVisibility(View.GONE);
				if (recentChat.getMsgTime() != null)
					viewHold.recTime.setText(DateUtil.getRecentChatTime(recentChat.getMsgTime().getTime()));
				int readCommend = message.getIntAttribute(110);
				if (readCommend == 0) {
					viewHold.recUnReadC.setVisibility(View.VISIBLE);
				} else if (readCommend == 1) {
					viewHold.recUnReadC.setVisibility(View.GONE);
				}
				// Type 4 takes its title from the blob body and its text from attribute 1, unlike
				// types 2 and 3.
				viewHold.recName.setText(message.getMessageBody());
				viewHold.recMsg.setText(message.getStringAttribute(1));
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class RecentViewHold {
		TextView recName;
		TextView recMsg;
		TextView recTime;
		ImageView revIcon;
		TextView recUnReadC;
		ImageView recMsgReceipt;
	}

}
