/*
 * Provides a fixed view inflated from extend_task_firstmsg that ignores the message it is given.
 * Binding, rebinding and destroy are all no-ops, so the view shows the same content at every
 * position. The adapter passed to the constructor is used for inflation and is then only kept in a
 * field.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.view.View;

import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;

/**
 * 用于显示任务临时会话第一条消息
 * 
 *
 */
public class FirstMessageViewHandler implements MessageViewHandler {
	
	private ChatMessageAdapter adapter;
	
	private View convertView;
	
	
	public FirstMessageViewHandler(ChatMessageAdapter adapter) {
		this.adapter=adapter;
		
		convertView=adapter.getActivity().getLayoutInflater().inflate(R.layout.extend_task_firstmsg, null);
	}

	@Override
	public void bindMessage(ImMessage message, int position,
			ChatMessageAdapter adapter) {
	}

	@Override
	public View getView() {		
		return convertView;
	}

	@Override
	public void rebindMessage(ImMessage message, int position, ChatMessageAdapter adapter) {
	}

	@Override
	public void destroy() {
	}

}
