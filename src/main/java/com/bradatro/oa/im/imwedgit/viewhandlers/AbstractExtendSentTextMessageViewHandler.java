/*
 * Builds the right-side row for a sent text chat message, like the received-text handler but with
 * no sender name or avatar. The constructor inflates the layout once and caches its views.
 * bindMessage resets the body text, colour and size on every bind, and subclasses provide the body
 * text and the icon drawn to its left.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.util.DateUtil;
import com.bradatro.oa.util.PxUtil;

/**
 * 抽象 发送的 文本消息的 view create handler
 */
public abstract class AbstractExtendSentTextMessageViewHandler extends
		AbstractMessageViewHandler {
	private ChatMessageAdapter adapter;
	private View convertView;
	private TextView messageBody;
	private TextView messageTime;
	private ImageView messageStatus;
	private FrameLayout clickLayout;

	public AbstractExtendSentTextMessageViewHandler(ChatMessageAdapter adapter) {
		this.adapter = adapter;
		convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_txt_right, null);

		this.dateTimeView = (TextView) convertView
				.findViewById(R.id.chat_datetime);

		messageBody = (TextView) convertView
				.findViewById(R.id.chat_item_txt_right_msgcount);

		messageTime = (TextView) convertView
				.findViewById(R.id.chat_item_txt_right_time);
		messageStatus = (ImageView) convertView
				.findViewById(R.id.chat_item_txt_right_status);
		clickLayout = (FrameLayout) convertView
				.findViewById(R.id.chat_item_txt_right_rel);
	}

	/**
	 * Same format as the received-side helper: two spaces, the body, three spaces and the HH:mm
	 * time, e.g. "  ok   09:30".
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

		// Colour and the 13sp size are reapplied on every bind, so a reused row always starts from
		// the same style.
		messageBody.setTextColor(adapter.getActivity().getResources()
				.getColor(R.color.recent_chat_item_msg));
		messageBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		messageBody.setText(getMessageBody(message, position, adapter));

		// Bounds must be set before setCompoundDrawables, which draws with them; 18dp is converted
		// to pixels for the screen, and a null icon from the subclass would fail here.
		Drawable d = getMessageIcon(message, position, adapter);
		d.setBounds(0, 0, PxUtil.dip2px(adapter.getActivity(), 18),
				PxUtil.dip2px(adapter.getActivity(), 18));
		messageBody.setCompoundDrawables(d, null, null, null);

	}

	@Override
	public View getView() {
		return convertView;
	}

	protected abstract String getMessageBody(ImMessage message, int position,
			ChatMessageAdapter adapter);

	protected abstract Drawable getMessageIcon(ImMessage message, int position,
			ChatMessageAdapter adapter);

}
