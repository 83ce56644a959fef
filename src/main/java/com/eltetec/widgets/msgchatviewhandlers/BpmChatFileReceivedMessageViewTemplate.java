/*
 * Builds rows for incoming business-type-31 messages, excluding images and one audio mime type.
 * The handler is an anonymous AbstractFileReceivedMessageViewHandler that always shows the sender
 * and loads the icon by sender id. A missing sender name is resolved once through BpmService and
 * cached on the message.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.chat.bpmchat.BpmService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class BpmChatFileReceivedMessageViewTemplate implements MessageViewTemplate
{

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
	{
		return new AbstractFileReceivedMessageViewHandler(adapter)
		{
			@Override
			public boolean isShowSender()
			{
				return true;
			}

			@Override
			public String getSenderName(MessageProperties message, int position, ChatMessageAdapter adapter)
			{
				if (message.getSenderName() == null)
				{
					// Storing the name on the message lets later binds of the same object skip the
					// service lookup.
					message.setSenderName(BpmService.getInstance(adapter.getActivity().getApplicationContext()).getBpmShowName(message.getMsgSenderId()));
				}
				return message.getSenderName();
			}

			@Override
			public void getSenderIcon(MessageProperties message, int position, ChatMessageAdapter adapter, ImageView icon)
			{
				application.getIconService().getIconLoader().requestIcon(message.getMsgSenderId(), icon);
			}

		};
	}

	@Override
	public boolean accept(MessageProperties message, int position, ChatMessageAdapter adapter)
	{
		// Example: an incoming type-31 message with mime image/png is rejected, and one with a
		// null mime type is accepted.
		boolean result = (31 == message.getMsgBusinessType());
		result = result && MessageWay.Incoming == message.getWay();
		if (result)
		{
			String type = message.getMimeType();
			if (type != null)
			{
				result = !(type.startsWith("image/") 
						|| type.equals("audio/exsyschat"));
			}
		}
		return result;
	}

}
