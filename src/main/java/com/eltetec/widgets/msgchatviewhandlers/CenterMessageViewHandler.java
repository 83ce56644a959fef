/*
 * Shows a message as a centred line of text made of its body and HH:mm time. When the message type
 * is 1, the sender's name is put in front. The row view is inflated once in the constructor and
 * reused for every bind. bindMessage runs the base bind and then sets the composed text.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.view.View;
import android.widget.TextView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.DateUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 展示中间部分信息
 * 
 */
public class CenterMessageViewHandler extends AbstractMessageViewHandler {
	// 会话Adapter
	private ChatMessageAdapter adapter;

	// 消息视图
	private View convertView;

	private TextView messageBody;

	public CenterMessageViewHandler(ChatMessageAdapter adapter) {
		this.adapter = adapter;
		convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.extend_task_close, null);
		// dateTimeView is inherited, and is set here from the same layout as the body view.
		dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
		messageBody = (TextView) convertView
				.findViewById(R.id.extend_task_close);
	}

	protected String getMessageBody(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		String text = null;
		// Type 0 and any type other than 1 give the same format: the body, two spaces, then the
		// time.
		if (message.getMsgType() == 0) {
			text = message.getMsgBody() + "  "
					+ DateUtil.dateToString(message.getMsgTime(), "HH:mm");
		} else if (message.getMsgType() == 1) {
			// The sender name is resolved only once per message and then stored on it.
			if(message.getSenderName()==null){
				// Outgoing messages use the user's own name. Any other direction looks up the
				// contact's display name by sender id.
				if(MessageWay.Outgoing == message.getWay()){
					//自己发送
					message.setSenderName(application.getContactService().getMyName());
				}else{
					message.setSenderName(
							application.getContactService().getContactShowName(message.getMsgSenderId()));	
				}
			}
			// For sender "Lee", body "joined" and time 14:05, this produces "Lee:joined  14:05".
			text = message.getSenderName() + ":" + message.getMsgBody() + "  "
					+ DateUtil.dateToString(message.getMsgTime(), "HH:mm");
		} else {
			text = message.getMsgBody() + "  "
					+ DateUtil.dateToString(message.getMsgTime(), "HH:mm");
		}
		return text;
	}

	@Override
	public void bindMessage(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		// The base bind runs first, then the composed line replaces the body text.
		super.bindMessage(message, position, adapter);
		messageBody.setText(getMessageBody(message, position, adapter));
	}

	@Override
	public View getView() {
		return convertView;
	}

}
