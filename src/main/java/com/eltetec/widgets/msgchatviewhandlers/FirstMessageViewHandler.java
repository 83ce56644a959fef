/*
 * Shows a fixed first-message row inflated from extend_task_firstmsg, whose only wired child is
 * the date view passed to the base class. Binding goes straight to the base class, while rebinding
 * and destroy do nothing.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.view.View;
import android.widget.TextView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class FirstMessageViewHandler extends AbstractMessageViewHandler {

	public FirstMessageViewHandler(ChatMessageAdapter adapter) {
		this.adapter = adapter;
		convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.extend_task_firstmsg, null);	
		dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
	}

	@Override
	public void bindMessage(MessageProperties message, int position,
			ChatMessageAdapter adapter) {		
		super.bindMessage(message, position, adapter);
	}
	
	/**
	 * Left empty, so a rebind leaves the row as it was last bound.
	 */
	@Override
	public void rebindMessage(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
	}	

	@Override
	public View getView() {
		return convertView;
	}

	@Override
	public void destroy() {
		
	}

	private View convertView;
	private ChatMessageAdapter adapter;		
}
