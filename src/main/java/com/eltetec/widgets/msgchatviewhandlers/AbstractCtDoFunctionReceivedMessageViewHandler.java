/*
 * Builds and fills one left-side chat row for a received message. It follows the same
 * inflate-once, bind-many pattern as the action handler, but reads string attribute 501 and lets
 * subclasses prefix the time with extra text. bindMessage shows or hides the sender name and
 * avatar according to isShowSender and renders the body as HTML. It then writes the prefix plus
 * the time and binds click and long-click listeners to the message id. Subclasses supply the
 * prefix, the sender visibility, the name and the avatar.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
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
public abstract class AbstractCtDoFunctionReceivedMessageViewHandler extends
		AbstractMessageViewHandler {
	private View convertView;
	private RelativeLayout messageClickLayout;
	private TextView messageSender, messageBody, messageTime;
	private ImageView messageSenderIcon;

	/**
	 * The adapter is used here only to inflate the layout and is not stored; bindMessage receives
	 * it again each time.
	 */
	public AbstractCtDoFunctionReceivedMessageViewHandler(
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
		// Hiding uses GONE, so the name and avatar take no space in the row.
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
				.getStringAttribute(501)));
		messageBody.setText(s);
		messageTime.setVisibility(View.VISIBLE);
		// appendExtraIndex may be called twice per bind, so it should return the same value each
		// time; null or empty gives no prefix. The prefix is joined to the time with no separator,
		// so "[2] " and 09:05 show as "[2] 09:05".
		messageTime.setText(((TextUtils.isEmpty(appendExtraIndex()) ? ""
				: appendExtraIndex()))
				+ DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
		// Fresh click and long-click listeners carry the current message id on every bind, so a
		// reused row acts on the message it now shows.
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
	 * 添加额外的信息
	 *
	 * @return
	 */
	public abstract String appendExtraIndex();

	/**
	 * 是否显示发送者姓名
	 *
	 * @return
	 */
	public abstract boolean isShowSender();

	/**
	 * 取得左侧头像
	 * @param message
	 * @param position
	 * @param adapter
	 * @param senderIcon
	 */
	public abstract void getSenderIcon(MessageProperties message, int position,
			ChatMessageAdapter adapter, ImageView senderIcon);

	/**
	 * 取得发送者姓名
	 * @param message
	 * @param position
	 * @param adapter
	 * @return
	 */
	public abstract String getSenderName(MessageProperties message,
			int position, ChatMessageAdapter adapter);

}
