/*
 * Builds and fills one left-side chat row for a received action message, rendering string
 * attribute 213 of the protocol message as HTML. The layout is inflated once in the constructor.
 * bindMessage shows or hides the sender name and avatar according to isShowSender, then fills the
 * body and time. It also attaches click and long-click listeners keyed by the message id.
 * Subclasses decide sender visibility and supply the name and avatar.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.chat.ctchat.CtService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 接收到的Action消息展现
 *
 */
public abstract class AbstractCompDoFunctionReceivedMessageViewHandler extends
		AbstractMessageViewHandler {
	private View convertView;
	private RelativeLayout messageClickLayout;
	private TextView messageSender, messageBody, messageTime;
	private ImageView messageSenderIcon;

	/**
	 * Unlike the BPM handlers, this constructor does not assign the adapter field; bindMessage
	 * receives the adapter as a parameter instead.
	 */
	public AbstractCompDoFunctionReceivedMessageViewHandler(
			ChatMessageAdapter adapter) {
		convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.ct_dofunction_item_left, null);
		dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
		messageSender = (TextView) convertView
				.findViewById(R.id.chat_item_txt_left_name);
		messageBody = (TextView) convertView
				.findViewById(R.id.chat_item_txt_left_msgcount);
		messageTime = (TextView) convertView
				.findViewById(R.id.chat_item_txt_left_time);
		messageSenderIcon = (ImageView) convertView
				.findViewById(R.id.chat_item_txt_left_icon);
		messageClickLayout = (RelativeLayout) convertView
				.findViewById(R.id.chat_item_txt_left_clicklayout);
	}

	@Override
	public void bindMessage(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);
		boolean showSender = isShowSender();
		// When the sender is hidden, both views become GONE so they take no space. A tag or
		// listener from an earlier bind stays on the icon, but a GONE view cannot be tapped.
		if (showSender) {
			this.messageSender.setVisibility(View.VISIBLE);
			this.messageSenderIcon.setVisibility(View.VISIBLE);
			messageSenderIcon.setTag(message);
			messageSenderIcon.setOnClickListener(new IconClickImp());
			String senderName = getSenderName(message, position, adapter);
			this.messageSender.setText(senderName == null ? "" : senderName);
			getSenderIcon(message, position, adapter, messageSenderIcon);
		} else {
			this.messageSender.setVisibility(View.GONE);
			this.messageSenderIcon.setVisibility(View.GONE);
		}
		// The adapter must hold a protocol message at this position, because the result is
		// dereferenced without a check.
		Spanned s = Html.fromHtml(CtService.toHtml(adapter.getMessage(position)
				.getStringAttribute(213)));
		messageBody.setText(s);
		messageTime.setVisibility(View.VISIBLE);
		messageTime.setText(DateUtil.dateToString(message.getMsgTime(),
				"HH:mm"));
		// New listeners are created with the current id on every bind, so taps on a reused row
		// refer to the message now shown.
		messageClickLayout.setOnClickListener(new TxtMsgItemClickImp(message
				.getId()));
		messageClickLayout.setOnLongClickListener(new TxtMsgLongClickImp(
				message.getId()));
	}

	@Override
	public View getView() {
		return convertView;
	}

	/**
	 * 是否显示发送者姓名
	 *
	 */

	public abstract boolean isShowSender();

	/**
	 * 取得左侧头像
	 *
	 * @param message
	 * @param position
	 * @param adapter
	 * @param senderIcon
	 */
	public abstract void getSenderIcon(MessageProperties message, int position,
			ChatMessageAdapter adapter, ImageView senderIcon);

	/**
	 * 取得发送者姓名
	 *
	 * @param message
	 * @param position
	 * @param adapter
	 * @return
	 */
	public abstract String getSenderName(MessageProperties message,
			int position, ChatMessageAdapter adapter);

}
