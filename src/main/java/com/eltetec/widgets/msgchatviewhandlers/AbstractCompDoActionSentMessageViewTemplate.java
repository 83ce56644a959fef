/*
 * Shows a sent message's text, time and delivery-status icon in a row view supplied by the caller,
 * and keeps that icon current by listening for message events. bindMessage records the bound
 * message and renders string attribute 213 of the protocol message as HTML. It also registers this
 * handler with the message service through a wrapper created once. The receipt and failure
 * callbacks compare each event's id with the bound message and switch the icon, while destroy
 * unregisters the same wrapper to end those updates. The sending and receive callbacks do nothing.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v4.OfflinePacket;
import com.eltetec.chat.ctchat.CtService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageListener;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

import java.util.List;

/**
 * 发送消息消息展现
 *
 */
public class AbstractCompDoActionSentMessageViewTemplate extends
		AbstractMessageViewHandler implements MessageListener {
	private ImageView messageStatus;
	private TextView messageBody, messageTime;
	private View convertView;
	/**
	 * This is the message last bound to this row. The event callbacks compare against it, so after
	 * a rebind only events for the new message change the icon.
	 */
	private MessageProperties currentMsg;
	/**
	 * This is the wrapper UIListenerWrapper builds around this handler for the MessageListener
	 * interface. The message service holds the wrapper, not the handler itself.
	 */
	private MessageListener messageListener;
	private ChatMessageAdapter adapter;

	public AbstractCompDoActionSentMessageViewTemplate(View view,
			ChatMessageAdapter adapter) {
		this.adapter = adapter;
		convertView = view;
		dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
		messageBody = (TextView) convertView
				.findViewById(R.id.chat_item_txt_right_msgcount);
		messageTime = (TextView) convertView
				.findViewById(R.id.chat_item_txt_right_time);
		messageStatus = (ImageView) convertView
				.findViewById(R.id.chat_item_txt_right_status);
	}

	/**
	 * The icon is reset to 15x15 dp first, then a drawable is picked by status, and SentToClient
	 * widens it to 18x15 dp. A SentToServer update is ignored when the bound message's stored
	 * status is already SentToClient, so a late server receipt cannot downgrade the icon. Any
	 * other status, including null, keeps the size reset but leaves the previous drawable.
	 */
	private void updateStatus(MessageProperties msg, MessageStatus status) {
		ViewGroup.LayoutParams params = messageStatus.getLayoutParams();
		params.width = PxUtil.dip2px(adapter.getActivity(), 15);
		params.height = PxUtil.dip2px(adapter.getActivity(), 15);
		messageStatus.setLayoutParams(params);
		if (MessageStatus.Sending == status)// 发送中
			messageStatus.setBackgroundResource(R.drawable.syrenia_msg_sending);
		else if (MessageStatus.SentToServer == status) {// 发往服务器
			MessageStatus oldStatus = msg.getStatus();
			if (oldStatus == null
					|| (MessageStatus.SentToClient != oldStatus)) // 如果已发往对方端，则不再显示发往服务器
				messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
		} else if (MessageStatus.SentToClient == status) {// 发往对方端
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
		currentMsg = message;
		// adapter.getMessage(position) is dereferenced directly, so this handler needs a protocol
		// message at every bound position.
		Spanned s = Html.fromHtml(CtService.toHtml(adapter.getMessage(position)
				.getStringAttribute(213)));
		messageBody.setText(s);
		messageTime.setVisibility(View.VISIBLE);
		messageStatus.setVisibility(View.VISIBLE);
		messageTime.setText(DateUtil.dateToString(message.getMsgTime(),
				"HH:mm"));
		// The icon shows the status stored on the message at bind time, and later changes arrive
		// through the callbacks.
		updateStatus(message, message.getStatus());
		if (messageListener == null) {
			messageListener = UIListenerWrapper.wrap(MessageListener.class, this);
		}
		// The wrapper is made on the first bind and reused, so this removal matches the earlier
		// registration.
		ServiceUtils.removeMessageEventHandler(adapter.getActivity()
				.getApplicationContext(), messageListener);
		ServiceUtils.addMessageEventHandler(adapter.getActivity()
				.getApplicationContext(), messageListener);
	}

	@Override
	public void destroy() {
		// This uses the wrapper from the binds, which is the same object that was registered with
		// the service.
		ServiceUtils.removeMessageEventHandler(adapter.getActivity()
				.getApplicationContext(), messageListener);
	}

	@Override
	public View getView() {
		return convertView;
	}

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
		// The protocol id is turned into a string before it is compared with the stored id. Events
		// for any other message are ignored.
		if (message.getId().toString().equals(currentMsg.getId()))
			updateStatus(currentMsg, MessageStatus.SentToServer);
	}

	@Override
	public void onReceiveClientReceipt(Message message) {
		if (message.getId().toString().equals(currentMsg.getId()))
			updateStatus(currentMsg, MessageStatus.SentToClient);
	}

	@Override
	public void onSendFailed(Message message) {
		// A failure for the bound message swaps in the unsent icon at 15x15 dp.
		if (message.getId().toString().equals(currentMsg.getId()))
			updateStatus(currentMsg, MessageStatus.SendFailed);
	}

	@Override
	public void onReceivedOfflineMessages(List<OfflinePacket> offlinePackets) {

	}

}
