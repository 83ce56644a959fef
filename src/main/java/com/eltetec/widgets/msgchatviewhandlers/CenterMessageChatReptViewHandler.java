/*
 * Builds a centred notice row once per handler and reuses it for every message. Each bind runs the
 * base bind first and then sets the notice text to the message body with the HH:mm message time
 * appended.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.view.View;
import android.widget.TextView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class CenterMessageChatReptViewHandler extends AbstractMessageViewHandler {
	// 会话Adapter
	private ChatMessageAdapter adapter;

	// 消息视图
	private View convertView;

	/**
	 * Holds the text view of the inflated layout that shows the body and time.
	 */
	private TextView messageBody;

	public CenterMessageChatReptViewHandler(ChatMessageAdapter adapter) {
		this.adapter = adapter;
		// The layout is inflated once with no parent, and getView returns this same view for every
		// bound message.
		convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.extend_task_close, null);
		// dateTimeView is an inherited field. It is assigned here from the inflated layout.
		dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
		messageBody = (TextView) convertView
				.findViewById(R.id.extend_task_close);
	}

	protected String getMessageBody(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		StringBuffer sb = new StringBuffer();
		// No separator is added between body and time. A body of "Closed" at 09:30 gives
		// "Closed09:30".
		sb.append(message.getMsgBody()).append(DateUtil.dateToString(message.getMsgTime(),"HH:mm"));
		return sb.toString();
	}

	@Override
	public void bindMessage(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		// The base bind runs before the body text is set, so the body line is written last.
		super.bindMessage(message, position, adapter);
		messageBody.setText(getMessageBody(message, position, adapter));
	}

	@Override
	public View getView() {
		return convertView;
	}

}
