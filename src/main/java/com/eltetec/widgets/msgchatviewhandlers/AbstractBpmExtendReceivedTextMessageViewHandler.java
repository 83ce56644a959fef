/*
 * Builds and fills one left-side chat row for a received BPM message. The constructor inflates the
 * layout once and caches its child views. bindMessage refills those views each time the adapter
 * shows a message in this row. Subclasses supply the sender's name and avatar through the two
 * abstract hooks. The title and next-step text are filled by the static helper of the sent-message
 * handler, so both sides render those attributes the same way.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 绑定BPM收到消息处理view
 *
 */
public abstract class AbstractBpmExtendReceivedTextMessageViewHandler extends
		AbstractMessageViewHandler {
	private TextView senderName;
	private ImageView senderIcon;
	private View convertView;
	private TextView title, next, time;

	/**
	 * The inflated view and its children are kept for the handler's whole life, and getView
	 * returns that same instance every time.
	 */
	public AbstractBpmExtendReceivedTextMessageViewHandler(
			ChatMessageAdapter adapter) {
		this.adapter = adapter;
		convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_txt_bpm_left, null);
		dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
		senderName = (TextView) convertView
				.findViewById(R.id.chat_item_txt_left_name);
		senderIcon = (ImageView) convertView
				.findViewById(R.id.chat_item_txt_left_icon);

		title = (TextView) convertView.findViewById(R.id.title);
		next = (TextView) convertView.findViewById(R.id.value);
		time = (TextView) convertView.findViewById(R.id.time);
	}

	@Override
	public void bindMessage(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);
		senderIcon.setVisibility(View.VISIBLE);
		// The icon gets the current message as its tag and a new click listener on every bind, so
		// a reused row reacts to the message it now shows.
		senderIcon.setTag(message);
		senderIcon.setOnClickListener(new IconClickImp());
		this.senderName.setVisibility(View.VISIBLE);
		String senderName = getSenderName(message, position, adapter);
		// A null name becomes an empty string, so a recycled row does not keep the previous
		// sender's text.
		this.senderName.setText(senderName == null ? "" : senderName);
		this.senderName.setTextColor(Color.BLACK);
		getSenderIcon(message, position, adapter, senderIcon);
		time.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
		// When the adapter has no protocol message at this position, the title and next-step views
		// keep whatever they last showed.
		Message m = adapter.getMessage(position);
		if (m != null)
			AbstractBpmExtendSentTextMessageViewHandler.getHandleDescription(m,
					title, next);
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
