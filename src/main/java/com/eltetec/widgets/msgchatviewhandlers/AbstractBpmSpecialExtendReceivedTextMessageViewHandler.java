/*
 * Builds and fills one left-side chat row for a received special BPM message. It differs from the
 * plain BPM row by an extra description field. The constructor inflates the layout once and caches
 * its views, and bindMessage first shows the sender name and icon through the subclass hooks. It
 * then hands title, description and next-step text to the static helper of the special sent
 * handler, which chooses between a next-step description and a notified-users list. The time of
 * day is written last.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 绑定BPM收到消息处理view
 *
 */
public abstract class AbstractBpmSpecialExtendReceivedTextMessageViewHandler
		extends AbstractMessageViewHandler {
	private TextView senderName;
	private ImageView senderIcon;
	private View convertView;
	private TextView descriptionText, title, next, time;

	public AbstractBpmSpecialExtendReceivedTextMessageViewHandler(
			ChatMessageAdapter adapter) {
		this.adapter = adapter;
		convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_bpm_special_left, null);
		dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
		senderIcon = (ImageView) convertView
				.findViewById(R.id.chat_item_txt_left_icon);
		senderName = (TextView) convertView
				.findViewById(R.id.chat_item_txt_left_name);
		descriptionText = (TextView) convertView
				.findViewById(R.id.description);

		title = (TextView) convertView.findViewById(R.id.title);
		next = (TextView) convertView.findViewById(R.id.value);
		time = (TextView) convertView.findViewById(R.id.time);
	}

	@Override
	public void bindMessage(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);
		// The icon and name are forced visible on every bind, and the message is stored as the
		// icon tag before the click listener is attached.
		senderIcon.setVisibility(View.VISIBLE);
		senderIcon.setTag(message);
		this.senderName.setVisibility(View.VISIBLE);
		this.senderName.setTextColor(Color.BLACK);
		String senderName = getSenderName(message, position, adapter);
		this.senderName.setText(senderName == null ? "" : senderName);
		senderIcon.setOnClickListener(new IconClickImp());
		getSenderIcon(message, position, adapter, senderIcon);
		// The helper skips all text updates when the protocol message, the message properties or
		// its id is missing, which leaves the row's previous texts in place.
		AbstractBpmSpecialExtendSentTextMessageViewHandler
				.getHandleDescription(adapter.getMessage(position), message,
						title, descriptionText, next);
		// The time is set whether or not the helper filled anything.
		time.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
	}

	@Override
	public View getView() {
		return convertView;
	}

	/**
	 * 取得左侧头像
	 *
	 * @param message
	 * @param position
	 * @param adapter
	 * @param senderIcon
	 */
	protected abstract void getSenderIcon(MessageProperties message,
			int position, ChatMessageAdapter adapter, ImageView senderIcon);

	/**
	 * 取得发送者姓名
	 *
	 * @param message
	 * @param position
	 * @param adapter
	 * @return
	 */
	protected abstract String getSenderName(MessageProperties message,
			int position, ChatMessageAdapter adapter);
}
