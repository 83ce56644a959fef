/*
 * Builds the left-side row for a received text chat message: the constructor inflates the layout
 * once and caches its child views, and bindMessage fills them again each time the row is shown for
 * a message. Subclasses decide whether the sender is shown, and supply the sender name and avatar,
 * the body text and the small icon drawn before the body. The date view goes into the inherited
 * dateTimeView field at construction, before any call to super.bindMessage.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.util.DateUtil;
import com.bradatro.oa.util.PxUtil;

/**
 * 抽象 接收的 文本消息的 view create handler
 */
public abstract class AbstractExtendReceivedTextMessageViewHandler extends
		AbstractMessageViewHandler {
	private ChatMessageAdapter adapter;
	private View convertView;
	private TextView senderName;
	private TextView messageBody;
	private TextView messageTime;
	private ImageView senderIcon;
	private RelativeLayout clickLayout;

	public AbstractExtendReceivedTextMessageViewHandler(
			ChatMessageAdapter adapter) {
		this.adapter = adapter;
		convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_txt_left, null);
		this.dateTimeView = (TextView) convertView
				.findViewById(R.id.chat_datetime);
		senderName = (TextView) convertView
				.findViewById(R.id.chat_item_txt_left_name);
		messageBody = (TextView) convertView
				.findViewById(R.id.chat_item_txt_left_msgcount);

		messageTime = (TextView) convertView
				.findViewById(R.id.chat_item_txt_left_time);
		senderIcon = (ImageView) convertView
				.findViewById(R.id.chat_item_txt_left_icon);
		clickLayout = (RelativeLayout) convertView
				.findViewById(R.id.chat_item_txt_left_clicklayout);

	}

	/**
	 * Returns the body after two leading spaces, then three spaces and the message time as HH:mm;
	 * for body "hi" sent at 14:05 it gives "  hi   14:05".
	 */
	public static String getBody(ImMessage message, int position,
			ChatMessageAdapter adapter) {
		return "  " + message.getMsgBody() + "   "
				+ DateUtil.dateToString(message.getMsgTime(), "HH:mm");
	}

	@Override
	public void bindMessage(ImMessage message, int position,
			ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);
		// 发送者名 发送者icon
		if (isShowSender()) {
			senderIcon.setVisibility(View.VISIBLE);
			// The message is kept as the avatar's tag, so the message is on hand whenever the
			// avatar is clicked.
			senderIcon.setTag(message);
			senderIcon.setOnClickListener(new IconClickImp());
			senderName.setVisibility(View.VISIBLE);
			String sender = getSenderName(message, position, adapter);
			senderName.setText(sender == null ? "" : sender);
			getSenderIcon(message, position, adapter, senderIcon);
		} else {
			senderIcon.setVisibility(View.GONE);
			senderName.setVisibility(View.GONE);
		}

		// Colour and the 13sp size are reapplied on every bind, so a reused row always starts from
		// the same style.
		messageBody.setTextColor(adapter.getActivity().getResources()
				.getColor(R.color.recent_chat_item_msg));
		messageBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		messageBody.setText(getMessageBody(message, position, adapter));

		// setCompoundDrawables draws with the drawable's own bounds, so these are set first to an
		// 18dp square converted to pixels; getMessageIcon must therefore return a non-null
		// drawable.
		Drawable d = getMessageIcon(message, position, adapter);
		d.setBounds(0, 0, PxUtil.dip2px(adapter.getActivity(), 18),
				PxUtil.dip2px(adapter.getActivity(), 18));
		messageBody.setCompoundDrawables(d, null, null, null);

	}

	/**
	 * 设置发送者icon
	 */
	protected abstract void getSenderIcon(ImMessage message, int position,
			ChatMessageAdapter adapter, ImageView icon);

	/**
	 * 设置发送者名称
	 */
	protected abstract String getSenderName(ImMessage message, int position,
			ChatMessageAdapter adapter);

	/**
	 * 是否显示发送者
	 */
	protected abstract boolean isShowSender();

	@Override
	public View getView() {
		return convertView;
	}

	protected abstract Drawable getMessageIcon(ImMessage message, int position,
			ChatMessageAdapter adapter);

	protected abstract String getMessageBody(ImMessage message, int position,
			ChatMessageAdapter adapter);

}
