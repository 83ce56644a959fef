/*
 * Builds the view handler for received task-chat messages of business type 3, shown as an extended
 * text row with the chat_querclose drawable as its icon. It mirrors the close template except for
 * the icon and the business type. The sender name comes from TaskService, the avatar from
 * IconLoader, and the body from the abstract handler's static getBody.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.TaskService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class TaskChatReceivedQueryCloseMessageViewTemplate implements
		MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractExtendReceivedTextMessageViewHandler(adapter) {

			@Override
			protected boolean isShowSender() {
				// The sender is shown for these rows, named by getSenderName below.
				return true;
			}

			@Override
			protected String getSenderName(ImMessage message, int position,
					ChatMessageAdapter adapter) {
				return TaskService.newTaskService(adapter.getActivity().getApplicationContext()).getTaskMemberShowName(message.getMsgSenderId(), message);
			}

			@Override
			protected void getSenderIcon(ImMessage message, int position,
					ChatMessageAdapter adapter, ImageView icon) {
				IconLoader.getInstace(activity).RequestIcon(activity, message.getMsgSenderId(), icon);
			}

			@Override
			protected Drawable getMessageIcon(ImMessage message, int position,
					ChatMessageAdapter adapter) {
				// Resolved from the adapter's activity resources each time the icon is requested.
				return adapter.getActivity().getResources().getDrawable(R.drawable.chat_querclose);
			}

			@Override
			protected String getMessageBody(ImMessage message, int position,
					ChatMessageAdapter adapter) {
				// Same static body helper as the close template, so a change to body formatting
				// there affects both.
				return AbstractExtendReceivedTextMessageViewHandler.getBody(message, position, adapter);
			}
		};
	}

	@Override
	public boolean accept(ImMessage message, int position,
			ChatMessageAdapter adapter) {
		// Only received messages match, on business type 3, with no message-type check.
		return message.isMsgReceive()
				&& message.getMsgBusinessType() == 3; // 询问关闭
	}

}
