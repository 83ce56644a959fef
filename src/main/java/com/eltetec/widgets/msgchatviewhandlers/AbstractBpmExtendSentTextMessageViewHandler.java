/*
 * Builds and fills one right-side chat row for a sent BPM message, caching the inflated view and
 * its text fields once and refilling them in bindMessage. The static getHandleDescription reads
 * the handle name and next-step description from the protocol message. The received-message
 * handler calls the same static method.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 用于绑定发送的BPM消息
 *
 */
public abstract class AbstractBpmExtendSentTextMessageViewHandler extends
		AbstractMessageViewHandler {
	private TextView titleText, nextText;
	private View convertView;
	private TextView time;

	public AbstractBpmExtendSentTextMessageViewHandler(
			ChatMessageAdapter adapter) {
		this.adapter = adapter;
		convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_txt_bpm_right, null);
		dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
		titleText = (TextView) convertView.findViewById(R.id.title);
		nextText = (TextView) convertView.findViewById(R.id.value);
		time = (TextView) convertView.findViewById(R.id.time);
	}

	/**
	 * A null message leaves both views untouched. Any exception while reading attributes is
	 * printed, and the views keep whatever was set before it.
	 */
	public static void getHandleDescription(Message m, TextView title,
			TextView next) {
		if (m != null)
			try {
				// 209: 处理名称, 210: 下一步描述
				String handle_name = m
						.getStringAttribute(209);
				String next_description = m
						.getStringAttribute(210);
				if (TextUtils.isEmpty(handle_name))
					handle_name = "";
				title.setText(handle_name);
				// A non-empty description gets four trailing spaces, so "Approve" shows as
				// "Approve    ". An empty or null description shows as nothing.
				next.setText(TextUtils.isEmpty(next_description) ? ""
						: next_description + "    ");
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	public void bindMessage(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);
		Message m = adapter.getMessage(position);
		// The time is refreshed only when the adapter has a protocol message at this position.
		if (m != null) {
			getHandleDescription(m, titleText, nextText);
			time.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
		}
	}

	@Override
	public View getView() {
		return convertView;
	}

}
