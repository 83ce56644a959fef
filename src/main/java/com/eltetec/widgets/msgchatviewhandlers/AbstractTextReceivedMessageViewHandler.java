/*
 * Renders one incoming text-message row from the chat_item_txt_left layout. The constructor
 * inflates the row once and caches its child views. bindMessage refills them for each message,
 * leaving to subclasses whether the sender is shown and how the name and icon are filled. The body
 * goes through FaceConversionUtil into styled text, the time is formatted as HH:mm, and click and
 * long-click handlers are built from the message id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.graphics.Color;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.FaceConversionUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 消息项的展现模板
 * 
 * <li>& nbsp; 文本接收消息
 * 
 **/
public abstract class AbstractTextReceivedMessageViewHandler extends
		AbstractMessageViewHandler {
	/**
	 * Inflated once in the constructor and returned by getView, so the same view is refilled on
	 * every bind.
	 */
	private View convertView;
	private TextView messageSender;
	private TextView messageBody;
	private TextView messageTime;

	private ImageView messageSenderIcon;
	private RelativeLayout messageClickLayout;

	public AbstractTextReceivedMessageViewHandler(ChatMessageAdapter adapter) {
		this.convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_txt_left, null);

		// Sets the inherited dateTimeView.
		this.dateTimeView = (TextView) convertView
				.findViewById(R.id.chat_datetime);
		this.messageSender = (TextView) convertView
				.findViewById(R.id.chat_item_txt_left_name);
		this.messageBody = (TextView) convertView
				.findViewById(R.id.chat_item_txt_left_msgcount);
		this.messageTime = (TextView) convertView
				.findViewById(R.id.chat_item_txt_left_time);
		this.messageSenderIcon = (ImageView) convertView
				.findViewById(R.id.chat_item_txt_left_icon);

		this.messageClickLayout = (RelativeLayout) convertView
				.findViewById(R.id.chat_item_txt_left_clicklayout);
	}

	@Override
	public void bindMessage(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);

		boolean showSender = isShowSender();
		// When hidden, both sender views are GONE, and the icon's tag and click listener are not
		// updated.
		if (showSender) {
			this.messageSender.setVisibility(View.VISIBLE);
			this.messageSenderIcon.setVisibility(View.VISIBLE);

			// The tag carries the bound message for the icon click handler.
			this.messageSenderIcon.setTag(message);
			this.messageSenderIcon.setOnClickListener(new IconClickImp());

			String senderName = getSenderName(message, position, adapter);
			// A null name shows as empty text.
			this.messageSender.setText(senderName == null ? "" : senderName);
			getSenderIcon(message, position, adapter, messageSenderIcon);
		} else {
			this.messageSender.setVisibility(View.GONE);
			this.messageSenderIcon.setVisibility(View.GONE);
		}

		// Colour, size and drawables are reset on each bind because the view is reused.
		this.messageBody.setTextColor(Color.BLACK);
		this.messageBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		this.messageBody.setCompoundDrawables(null, null, null, null);
		// TAG 处理表情显示
		SpannableString spannableString = FaceConversionUtil.getInstace(adapter.getActivity()).getExpressionString(
				adapter.getActivity(), getBody(message.getMsgBody()),
				27);
		this.messageBody.setText(spannableString);

		this.messageTime.setVisibility(View.VISIBLE);
		this.messageTime.setText(DateUtil.dateToString(message.getMsgTime(),
				"HH:mm"));

		// New listeners are built on each bind, each holding that message's id.
		this.messageClickLayout.setOnClickListener(new TxtMsgItemClickImp(
				message.getId()));
		this.messageClickLayout.setOnLongClickListener(new TxtMsgLongClickImp(
				message.getId()));
	}

	/**
	 * Appends three full-width spaces; a null body yields "null" followed by them, through string
	 * concatenation.
	 */
	public String getBody(String msg) {
		return msg + "　　　";
	}
	
	@Override
	public View getView() {
		return convertView;
	}

	/*----------------------------------------------- 需要重载的方面 ---------------------------------------------------*/
	public abstract boolean isShowSender();

	public abstract String getSenderName(MessageProperties message,
			int position, ChatMessageAdapter adapter);

	public abstract void getSenderIcon(MessageProperties message,
			int position, ChatMessageAdapter adapter, ImageView senderIcon);

}
