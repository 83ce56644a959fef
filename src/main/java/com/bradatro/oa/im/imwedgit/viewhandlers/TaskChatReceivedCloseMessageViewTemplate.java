/*
 * Builds the view handler for received task-chat messages of business type 2, rendered as an
 * extended text row with the chat_close drawable as its icon. The sender is shown: TaskService
 * names them from the sender id and the message, and IconLoader supplies the avatar. The body text
 * comes from the shared static getBody on the abstract handler.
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

public class TaskChatReceivedCloseMessageViewTemplate implements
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
				return TaskService
						.newTaskService(adapter.getActivity()
								.getApplicationContext())
						.getTaskMemberShowName(message.getMsgSenderId(),
								message);
			}

			@Override
			protected void getSenderIcon(ImMessage message, int position,
					ChatMessageAdapter adapter, ImageView icon) {
				IconLoader.getInstace(activity).RequestIcon(activity,
						message.getMsgSenderId(), icon);
			}

			@Override
			protected Drawable getMessageIcon(ImMessage message,
					int position, ChatMessageAdapter adapter) {
				// The drawable is loaded from the activity's resources on every call; this handler
				// keeps no cached copy.
				return adapter.getActivity().getResources()
						.getDrawable(R.drawable.chat_close);
			}

			@Override
			protected String getMessageBody(ImMessage message, int position,
					ChatMessageAdapter adapter) {
				// Delegates to the static helper, so this template and the query-close template
				// produce their body text the same way.
				return AbstractExtendReceivedTextMessageViewHandler
						.getBody(message, position, adapter);
			}

		};
	}

	@Override
	public boolean accept(ImMessage message, int position,
			ChatMessageAdapter adapter) {
		// No message-type check is made, so any received message with business type 2 matches.
		return message.isMsgReceive()
				&& message.getMsgBusinessType() == 2; // 关闭
	}
}
