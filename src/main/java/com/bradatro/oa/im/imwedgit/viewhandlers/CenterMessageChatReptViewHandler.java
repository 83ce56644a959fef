/*
 * Shows a centered line made of the message body followed by its time of day, using the
 * extend_task_close layout. The view is inflated once in the constructor. bindMessage refills it:
 * the superclass binding runs first, then the text is written.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.view.View;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.ImMessage;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;

/**
 * 用于显示消息时间。
 * 
 *
 */
public class CenterMessageChatReptViewHandler extends AbstractMessageViewHandler {
	
	private ChatMessageAdapter adapter;
	
	private View convertView;
	private TextView messageBody;
	
	
	public CenterMessageChatReptViewHandler(ChatMessageAdapter adapter) {
		this.adapter=adapter;
		
		convertView=adapter.getActivity().getLayoutInflater().inflate(R.layout.extend_task_close, null);
		// dateTimeView is not declared in this class, so it is the superclass's field, and it is
		// given this layout's chat_datetime view.
		dateTimeView=(TextView) convertView.
				findViewById(R.id.chat_datetime);
		messageBody=(TextView) convertView.findViewById(R.id.extend_task_close);
	}

	protected String getMessageBody(ImMessage message, int position,
			ChatMessageAdapter adapter) {
		
		// Body and time are joined with nothing between them. For example, body "Meeting over" at
		// 09:30 gives "Meeting over09:30", with HH:mm on a 24-hour clock.
		StringBuffer sb=new StringBuffer();
		
		sb.append(message.getMsgBody())
			.append(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
		return sb.toString();
	}

	@Override
	public void bindMessage(ImMessage message, int position,
			ChatMessageAdapter adapter) {
		
		super.bindMessage(message, position, adapter);
		
		messageBody.setText(getMessageBody(message, position, adapter));
	}

	@Override
	public View getView() {		
		return convertView;
	}

}
