/*
 * Renders the outgoing chat row for messages of type 1 and business type 13 whose component id
 * starts with "ct.", with a text line, a time, an image and a delivery-status icon. accept picks
 * these messages, and newMessageViewHandler builds a handler that inflates its own row. Each bind
 * fills the views, tags the click layout with the bound MessageProperties and registers the
 * handler for message events. Later receipts and failures are matched against that tag to swap the
 * status icon, and destroy unregisters the handler.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v4.OfflinePacket;
import com.eltetec.db.PersistException;
import com.eltetec.entity.MessageContent;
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

public class CtFuncSentSignInMessageViewTemplate implements
		MessageViewTemplate {

	/**
	 * A handler owns one inflated row that the adapter can rebind to other messages, so every
	 * value is reset on each bind, and event callbacks check the current tag before touching the
	 * row.
	 */
	private class SentLocationMessageViewHandler extends
			AbstractMessageViewHandler implements MessageListener {

		@Override
		public void onSendingMessage(Message message) {
		}

		@Override
		public void onReceiveMessage(Message message) {
		}

		@Override
		public void onReceiveSynchronizeMessage(Message message) {
		}

		/**
		 * Receipts for any message reach every registered row, so the packet id is compared as a
		 * string with the id of the message now tagged on this row, and only a match changes the
		 * icon.
		 */
		@Override
		public void onReceiveServerReceipt(Message message) {
			MessageProperties msg = (MessageProperties) clickLayout.getTag();
			if (message.getId().toString().equals(msg.getId())) {
				updateStatus(msg, MessageStatus.SentToServer);
			}
		}

		@Override
		public void onReceiveClientReceipt(Message message) {
			MessageProperties msg = (MessageProperties) clickLayout.getTag();
			if (message.getId().toString().equals(msg.getId())) {
				updateStatus(msg, MessageStatus.SentToClient);
			}			
		}

		@Override
		public void onSendFailed(Message message) {
			MessageProperties msg = (MessageProperties) clickLayout.getTag();
			if (message.getId().toString().equals(msg.getId())) {
				updateStatus(msg, MessageStatus.SendFailed);
			}			
		}		

		@Override
		public void onReceivedOfflineMessages(List<OfflinePacket> offlinePackets) {
		}		

		/**
		 * 修改发送到客户端按钮的底图颜色，注意更改发送状态之后的的图标的宽度和高度！
		 */
		private void updateStatus(MessageProperties msg, MessageStatus status) {
			// The size is reset to 15 by 15 dp on each call because a reused row may still be 18
			// dp wide from an earlier SentToClient. For example, SentToClient ends at 18 by 15 dp
			// and the other handled statuses at 15 by 15. Any other status only resets the size
			// and keeps the previous drawable.
			ViewGroup.LayoutParams layout = messageStatus.getLayoutParams();
			layout.width = PxUtil.dip2px(adapter.getActivity(), 15);
			layout.height = PxUtil.dip2px(adapter.getActivity(), 15);
			messageStatus.setLayoutParams(layout);
			if (MessageStatus.Sending == status) {
				messageStatus.setBackgroundResource(R.drawable.syrenia_msg_sending);
			} else if (MessageStatus.SentToServer == status) {
				// 如果已经变成SentToClient，接收到服务器确认消息时，就不更新
				MessageStatus ms = msg.getStatus();
				if (ms == null || MessageStatus.SentToClient != ms) {
					messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);					
				}
			} else if (MessageStatus.SentToClient == status) {
				layout.width = PxUtil.dip2px(adapter.getActivity(), 18);
				messageStatus.setLayoutParams(layout);
				messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2c);
			} else if (MessageStatus.SendFailed == status) {
				messageStatus.setBackgroundResource(R.drawable.msg_unsend);
			}
		}
		
		/**
		 * Inflates the right-side layout without a parent and looks up each child once;
		 * dateTimeView is an inherited field that is filled here.
		 */
		private SentLocationMessageViewHandler(ChatMessageAdapter adapter) {
			this.adapter = adapter;
			convertView = adapter.getActivity().getLayoutInflater()
					.inflate(R.layout.ct_func_signin_right, null);
			dateTimeView = (TextView) convertView
					.findViewById(R.id.chat_datetime);
			messageBody = (TextView) convertView
					.findViewById(R.id.chat_item_send_loc_right_msgcount);
			messageTime = (TextView) convertView
					.findViewById(R.id.chat_item_send_loc_right_time);
			messageStatus = (ImageView) convertView
					.findViewById(R.id.chat_item_send_loc_right_status);
			clickLayout = (FrameLayout) convertView
					.findViewById(R.id.chat_item_send_loc_right_rel);
			signInImg = (ImageView) convertView.findViewById(R.id.signin_img);
		}

		@Override
		public void bindMessage(MessageProperties message, int position,
				ChatMessageAdapter adapter) {
			super.bindMessage(message, position, adapter);
			messageBody.setVisibility(View.VISIBLE);
			messageTime.setVisibility(View.VISIBLE);
			messageStatus.setVisibility(View.VISIBLE);
			try {
				Message msg = adapter.getMessage(position);
				// The text comes from the stored content loaded by message id, while the image
				// comes from the protocol message the adapter holds at this position. If either
				// lookup throws, the rest of the bind is skipped, and the row keeps its earlier
				// text, image, tag and listener.
				MessageContent tmp = application.getEntityManager().get(MessageContent.class, message.getId());
				
				String addressNote = tmp.getMessage().getStringAttribute(314);
				
				// A null attribute shows a fixed placeholder text instead.
				messageBody.setText(addressNote == null ? "[没有地址和备注]"
						: addressNote);
				messageTime.setText("(1/2) "
						+ DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
				// Draws the icon from the status stored with the message; the callbacks redraw it
				// later without changing that stored status.
				updateStatus(message, message.getStatus());

				byte[] value = msg
						.getByteArrayAttribute(259);				
				Bitmap tmpBm = null;
				// Null or empty bytes fall back to the default_map drawable; bytes that
				// BitmapFactory cannot decode give a null bitmap, which clears the image.
				if (value != null && value.length != 0){
					tmpBm = BitmapFactory.decodeByteArray(value, 0, value.length);
				} else {
					tmpBm = BitmapFactory.decodeResource(adapter.getActivity().getResources(), R.drawable.default_map);
				}
				signInImg.setImageBitmap(tmpBm);			
				
				// The event callbacks read this tag to decide whether a packet belongs to this
				// row.
				clickLayout.setTag(message);				
				// The wrapper is created once and reused, so the remove and add below receive the
				// same instance. Removing it first keeps a row that is bound repeatedly from being
				// registered more than once.
				if (messageListener == null) {
					messageListener = (MessageListener) UIListenerWrapper
								.wrap(MessageListener.class, this);
				}
				ServiceUtils.removeMessageEventHandler(adapter.getActivity()
							.getApplicationContext(), messageListener);				
				ServiceUtils.addMessageEventHandler(adapter.getActivity()
							.getApplicationContext(), messageListener);				
				clickLayout
							.setOnClickListener(new CtFuncSignInLocationMsgItemClickImp());				
				
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (PersistException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void destroy() {
			ServiceUtils.removeMessageEventHandler(adapter.getActivity()
					.getApplicationContext(), messageListener);
		}

		@Override
		public View getView() {
			return convertView;
		}

		private View convertView;
		private ChatMessageAdapter adapter;

		private TextView messageBody;
		private TextView messageTime;
		private ImageView messageStatus;
		private FrameLayout clickLayout;
		private ImageView signInImg;

		private MessageListener messageListener;		
	}

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new SentLocationMessageViewHandler(adapter);
	}

	/**
	 * Example: an outgoing message of type 1, business type 13 and component "ct.x" is accepted;
	 * the same message marked incoming is rejected here.
	 */
	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		if (message.getMsgType() == 1
				&& message.getOwnComponentId().startsWith("ct.")){
			return MessageWay.Outgoing == message.getWay()
					&& message.getMsgBusinessType() == 13;
		} else {
			return false;
		}
	}
}
