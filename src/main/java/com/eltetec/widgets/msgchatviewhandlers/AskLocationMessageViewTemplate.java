/*
 * Chooses and builds the row for outgoing messages of business type 1 or 3: accept matches those,
 * and newMessageViewHandler inflates the right-side text layout into an inner handler. The handler
 * shows the padded body with an icon on its left and the HH:mm time. It tracks delivery by
 * subscribing a wrapped listener to message events, and it switches the status image when a
 * receipt or failure carries the id of the message kept in the click layout's tag. destroy removes
 * that subscription.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v4.OfflinePacket;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageListener;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

import java.util.List;

public class AskLocationMessageViewTemplate implements MessageViewTemplate
{

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
	{
		View convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_txt_right, null);
		SendTextMessageViewHandler sendTextMessageViewHandler = new SendTextMessageViewHandler(convertView, adapter);
		return sendTextMessageViewHandler;
	}

	@Override
	public boolean accept(MessageProperties message, int position, ChatMessageAdapter adapter)
	{
		// Both conditions must hold; an Incoming message of type 3, for example, returns false.
		return (message.getMsgBusinessType() == 1 || message.getMsgBusinessType() == 3) && MessageWay.Outgoing == message.getWay();
	}

	/**
	 * 指令消息的处理
	 * 
	 */
	private class SendTextMessageViewHandler extends AbstractMessageViewHandler implements MessageListener
	{
		private TextView messageBody, messageTime;
		private ImageView messageStatus;
		private FrameLayout messageClickLayout;
		/**
		 * Wrapped form of this handler, made on the first bind; the same instance is passed to
		 * every remove and add.
		 */
		private MessageListener messageListener;
		private ChatMessageAdapter adapter;
		private View convertView;

		private SendTextMessageViewHandler(View view, ChatMessageAdapter adapter)
		{
			this.adapter = adapter;
			this.convertView = view;
			dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
			messageBody = (TextView) convertView.findViewById(R.id.chat_item_txt_right_msgcount);
			messageTime = (TextView) convertView.findViewById(R.id.chat_item_txt_right_time);
			messageStatus = (ImageView) convertView.findViewById(R.id.chat_item_txt_right_status);
			messageClickLayout = (FrameLayout) convertView.findViewById(R.id.chat_item_txt_right_rel);
		}

		public String getBody(String msg) {
			// Appends three full-width ideographic spaces to the body.
			return msg + "　　　";
		}

		private void updateStatus(MessageProperties msg, MessageStatus status)
		{
			// Every call first resets the icon to 15 by 15 dp, so an 18 by 15 dp size left from
			// SentToClient does not carry over; only SentToClient widens it again.
			ViewGroup.LayoutParams params = messageStatus.getLayoutParams();
			params.width = PxUtil.dip2px(adapter.getActivity(), 15);
			params.height = PxUtil.dip2px(adapter.getActivity(), 15);
			messageStatus.setLayoutParams(params);
			if (MessageStatus.Sending == status)
			{
				messageStatus.setBackgroundResource(R.drawable.syrenia_msg_sending);
			}
			else if ((MessageStatus.SentToServer == status))
			{
				// A server receipt never overrides a message whose stored status is already
				// SentToClient; the image is left as it is.
				MessageStatus old = msg.getStatus();
				if (old == null || (MessageStatus.SentToClient != old))
				{
					messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
				}
			}
			else if (MessageStatus.SentToClient == status)
			{

				params.width = PxUtil.dip2px(adapter.getActivity(), 18);
				params.height = PxUtil.dip2px(adapter.getActivity(), 15);
				messageStatus.setLayoutParams(params);
				messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2c);
			}
			else if (MessageStatus.SendFailed == status)
			{
				messageStatus.setBackgroundResource(R.drawable.msg_unsend);
			}
		}

		@Override
		public void bindMessage(MessageProperties message, final int position, ChatMessageAdapter adapter)
		{
			super.bindMessage(message, position, adapter);
			messageBody.setTextColor(activity.getResources().getColor(R.color.recent_chat_item_msg));
			messageBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			// The body gets the three spaces from getBody plus two more, five in all.
			messageBody.setText(getBody(message.getMsgBody()) + "　　");
			Drawable d = activity.getResources().getDrawable(R.drawable.sign_off_small);
			//必须设置图片大小，否则不显示
			d.setBounds(0, 0, PxUtil.dip2px(activity, 18), PxUtil.dip2px(activity, 24));
			messageBody.setCompoundDrawables(d, null, null, null);
			messageTime.setVisibility(View.VISIBLE);
			messageStatus.setVisibility(View.VISIBLE);
			messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
			// 状态
			updateStatus(message, message.getStatus());
			// The receipt callbacks compare event ids against this tag, so it has to be set before
			// the listener is registered.
			messageClickLayout.setTag(message);

			// The wrapper is made on the first bind and reused; remove then add keeps one
			// registration.
			if (messageListener == null)
			{
				messageListener = UIListenerWrapper.wrap(MessageListener.class, this);
			}
			ServiceUtils.removeMessageEventHandler(adapter.getActivity().getApplicationContext(), messageListener);
			ServiceUtils.addMessageEventHandler(adapter.getActivity().getApplicationContext(), messageListener);
		}

		@Override
		public void destroy()
		{
			// Removes the same wrapped instance that bindMessage registered.
			ServiceUtils.removeMessageEventHandler(adapter.getActivity().getApplicationContext(), messageListener);
		}

		@Override
		public View getView()
		{
			return convertView;
		}

		/**
		 * Sending, receive, synchronize and offline events do not affect this row.
		 */
		@Override
		public void onSendingMessage(Message message)
		{
		}

		@Override
		public void onReceiveMessage(Message message)
		{
		}

		@Override
		public void onReceiveSynchronizeMessage(Message message)
		{
		}

		@Override
		public void onReceiveServerReceipt(Message message)
		{
			// The event id is compared as a string with the tagged message's id; receipts for
			// other messages are ignored.
			MessageProperties msg = (MessageProperties) messageClickLayout.getTag();
			if (message.getId().toString().equals(msg.getId()))
			{
				updateStatus(msg, MessageStatus.SentToServer);
			}
		}

		@Override
		public void onReceiveClientReceipt(Message message)
		{
			// The same id check as for server receipts; a match switches the icon to its wider
			// delivered form.
			MessageProperties msg = (MessageProperties) messageClickLayout.getTag();
			if (message.getId().toString().equals(msg.getId()))
			{
				updateStatus(msg, MessageStatus.SentToClient);
			}
		}

		@Override
		public void onSendFailed(Message message)
		{
			// A failure for this message shows the unsent image.
			MessageProperties msg = (MessageProperties) messageClickLayout.getTag();
			if (message.getId().toString().equals(msg.getId()))
			{
				updateStatus(msg, MessageStatus.SendFailed);
			}
		}

		@Override
		public void onReceivedOfflineMessages(List<OfflinePacket> offlinePackets)
		{
		}
	}
}
