/*
 * Chooses and builds rows for incoming messages of business type 1 or 3, inflating the left-side
 * text layout into an inner handler. On each bind the handler hides the sender name and icon,
 * shows the padded body with an icon on its left and the HH:mm time, and attaches click and
 * long-click handlers keyed by the message id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class AskLocationReceivedMessageViewTemplate implements MessageViewTemplate
{
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter){
		View view = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_txt_left, null);
		return new AbstractAskLocationReceivedMessageViewHandler(view, adapter);
	}

	@Override
	public boolean accept(MessageProperties message, int position, ChatMessageAdapter adapter)
	{
		// The same business types as the outgoing template, but only for Incoming messages.
		return MessageWay.Incoming == message.getWay()
				&& (message.getMsgBusinessType() == 1 || message.getMsgBusinessType() == 3);
	}

	/**
	 * 指令信息处理
	 */
	public class AbstractAskLocationReceivedMessageViewHandler extends AbstractMessageViewHandler
	{
		private TextView messageSender, messageBody, messageTime;
		private ImageView messageSenderIcon;
		private RelativeLayout messageClickLayout;
		private View convertView;

		public AbstractAskLocationReceivedMessageViewHandler(View view, ChatMessageAdapter adapter)
		{

			// Sets the adapter field inherited from AbstractMessageViewHandler, because this class
			// declares none of its own.
			this.adapter = adapter;
			convertView = view;
			dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
			messageSender = (TextView) convertView.findViewById(R.id.chat_item_txt_left_name);
			messageBody = (TextView) convertView.findViewById(R.id.chat_item_txt_left_msgcount);
			messageTime = (TextView) convertView.findViewById(R.id.chat_item_txt_left_time);
			messageSenderIcon = (ImageView) convertView.findViewById(R.id.chat_item_txt_left_icon);
			messageClickLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_txt_left_clicklayout);
		}

		public String getBody(String msg){
			// Three ideographic spaces pad the body; unlike the outgoing row, bindMessage adds no
			// further padding.
			return msg + "　　　";
		}

		@Override
		public void bindMessage(MessageProperties message, int position, ChatMessageAdapter adapter)
		{
			super.bindMessage(message, position, adapter);
			// The sender views are hidden on every bind, whatever the message.
			messageSender.setVisibility(View.GONE);
			messageSenderIcon.setVisibility(View.GONE);
			messageBody.setTextColor(activity.getResources().getColor(R.color.recent_chat_item_msg));
			messageBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			messageBody.setText(getBody(message.getMsgBody()));
			Drawable d = activity.getResources().getDrawable(R.drawable.sign_off_small);
			//必须设置图片大小，否则不显示
			d.setBounds(0, 0, PxUtil.dip2px(activity, 18), PxUtil.dip2px(activity, 24));
			messageBody.setCompoundDrawables(d, null, null, null);
			messageTime.setVisibility(View.VISIBLE);
			messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
			// New listeners on each bind capture the current id, so a reused view acts on the
			// message it now shows.
			messageClickLayout.setOnClickListener(new AbstractMessageViewHandler.TxtMsgItemClickImp(message.getId()));
			messageClickLayout.setOnLongClickListener(new AbstractMessageViewHandler.TxtMsgLongClickImp(message.getId()));
		}

		@Override
		public View getView()
		{
			return convertView;
		}
	}
}
