/*
 * Renders outgoing shared-link messages and keeps their delivery icon current. accept picks
 * outgoing messages of business type 30, and the private handler inflates the right-side share
 * layout. Binding fills the subject, time and status from MessageProperties, then reads the stored
 * protocol message for a summary text and an optional thumbnail. The handler also registers a
 * UI-wrapped message listener. Server, client and failure receipts whose id matches the message
 * held in the click layout's tag redraw the status icon.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

import java.util.List;

public class SentLinkMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(
			ChatMessageAdapter chatMessageAdapter) {
		return new SentLinkMessageViewHandler(chatMessageAdapter);
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter chatMessageAdapter) {
		return MessageWay.Outgoing == message.getWay()
				&& message.getMsgBusinessType().intValue() == 30;
	}

	private class SentLinkMessageViewHandler extends
			AbstractMessageViewHandler implements MessageListener {

		private View convertView;
		private TextView subject;
		private TextView content;
		private ImageView thumbnail;
		private TextView messageTime;
		private ImageView messageStatus;
		private LinearLayout clickLayout;

		private ChatMessageAdapter adapter;

		private MessageListener messageListener;

		private SentLinkMessageViewHandler(ChatMessageAdapter adapter) {
			this.adapter = adapter;
			this.convertView = adapter.getActivity().getLayoutInflater()
					.inflate(R.layout.chat_item_share_right, null);

			dateTimeView = (TextView) convertView
					.findViewById(R.id.chat_datetime);
			content = (TextView) convertView
					.findViewById(R.id.chat_item_share_right_coutent);
			this.subject = (TextView) convertView
					.findViewById(R.id.chat_item_share_right_subject);
			thumbnail = (ImageView) convertView
					.findViewById(R.id.chat_item_share_right_thumbnail);
			messageTime = (TextView) convertView
					.findViewById(R.id.chat_item_share_right_time);
			messageStatus = (ImageView) convertView
					.findViewById(R.id.chat_item_share_right_status);
			clickLayout = (LinearLayout) convertView
					.findViewById(R.id.chat_item_share_right_rel);

		}

		/**
		 * Resets the icon to 15x15 dp on every call and widens it to 18x15 dp only for
		 * SentToClient; a status other than the four handled keeps the current background.
		 */
		private void updateStatus(MessageProperties msg, MessageStatus status) {
			ViewGroup.LayoutParams params = messageStatus.getLayoutParams();
			params.width = PxUtil.dip2px(adapter.getActivity(), 15);
			params.height = PxUtil.dip2px(adapter.getActivity(), 15);
			messageStatus.setLayoutParams(params);
			if (MessageStatus.Sending == status) {
				messageStatus.setBackgroundResource(R.drawable.syrenia_msg_sending);
			} else if (MessageStatus.SentToServer == status) {
				// A server receipt that arrives when the bound status is already SentToClient is
				// ignored, so the client icon is not downgraded.
				MessageStatus oldStatus = msg.getStatus();
				if (oldStatus != null
						&& MessageStatus.SentToClient == oldStatus) {
				} else {
					messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
				}
			} else if (MessageStatus.SentToClient == status) {
				params.width = PxUtil.dip2px(adapter.getActivity(), 18);
				params.height = PxUtil.dip2px(adapter.getActivity(), 15);
				messageStatus.setLayoutParams(params);
				messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2c);
			} else if (MessageStatus.SendFailed == status) {
				messageStatus.setBackgroundResource(R.drawable.msg_unsend);
			}
		}

		@Override
		public void bindMessage(MessageProperties message, int position,
				ChatMessageAdapter adapter) {
			super.bindMessage(message, position, adapter);
			subject.setText(message.getMsgBody());
			messageTime.setVisibility(View.VISIBLE);
			messageStatus.setVisibility(View.VISIBLE);
			String time = DateUtil.dateToString(message.getMsgTime(),
					"HH:mm");
			messageTime.setText(time);
			updateStatus(message, message.getStatus());
			try {
				// The link details live in the stored MessageContent for this id: attribute 256
				// holds the summary text and attribute 257 the thumbnail bytes.
				MessageContent content = this.application.getEntityManager()
						.get(MessageContent.class, message.getId());
				Message msg = content.getMessage();
				String cnt = msg.getStringAttribute(256);
				if (!TextUtils.isEmpty(cnt)) {
					if (!cnt.startsWith("http") && cnt.contains("http://")) {
						cnt = cnt.substring(0, cnt.indexOf("http://"))
								+ "http://……";
					}
					this.content.setText(cnt);
					this.content.setVisibility(View.VISIBLE);
				} else {
					this.content.setText("");
					this.content.setVisibility(View.GONE);
				}

				// Missing or undecodable bytes leave bmp null, which hides the thumbnail; a
				// decoded image first passes through BitmapUtil.cutBitMap.
				Bitmap bmp = null;
				byte[] thumbBytes = msg.getByteArrayAttribute(257);
				if (thumbBytes != null) {
					bmp = BitmapFactory.decodeByteArray(thumbBytes, 0,
							thumbBytes.length);
					if (bmp != null) {
						bmp = BitmapUtil.cutBitMap(bmp);
					}
				}

				if (bmp != null) {
					thumbnail.setVisibility(View.VISIBLE);
					thumbnail.setBackgroundDrawable(new BitmapDrawable(bmp));
				} else {
					thumbnail.setVisibility(View.GONE);
				}
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (PersistException e) {
				e.printStackTrace();
			}
			// The tag holds the bound message so that receipt callbacks match ids against the
			// message this recycled row shows now.
			clickLayout.setTag(message);
			clickLayout.setOnClickListener(new ShareMsgItemClickImp(message.getId()));

			if (messageListener == null) {
				messageListener = UIListenerWrapper
						.wrap(MessageListener.class, this);
			}
			// Removing before adding keeps a single registration across rebinds, since every bind
			// reuses the listener object wrapped on the first.
			ServiceUtils.removeMessageEventHandler(adapter.getActivity()
					.getApplicationContext(), messageListener);
			ServiceUtils.addMessageEventHandler(adapter.getActivity()
					.getApplicationContext(), messageListener);
		}

		/**
		 * Uses the application context, the same one used for registration, so the remove call
		 * targets the matching registration.
		 */
		@Override
		public void destroy() {
			ServiceUtils.removeMessageEventHandler(adapter.getActivity()
					.getApplicationContext(), messageListener);
		}

		@Override
		public View getView() {
			return convertView;
		}

		/**
		 * Sending, incoming, sync and offline events do not affect this row.
		 */
		@Override
		public void onSendingMessage(Message message) {

		}

		@Override
		public void onReceiveMessage(Message message) {

		}

		@Override
		public void onReceiveSynchronizeMessage(Message message) {

		}

		@Override
		public void onReceiveServerReceipt(Message message) {
			// Receipt ids are compared as strings against the tagged message, and receipts for any
			// other message are ignored.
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
		public void onReceivedOfflineMessages(
				List<OfflinePacket> offlinePackets) {

		}

	}

}
