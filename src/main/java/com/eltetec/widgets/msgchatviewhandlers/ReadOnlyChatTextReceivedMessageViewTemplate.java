/*
 * Renders incoming business-type-0 text messages as left-side read-only bubbles showing sender,
 * emoticon-converted body and time. The nested handler inflates its layout once and caches the
 * child views. Each bindMessage shows or hides the sender, restyles the body, converts the padded
 * text through FaceConversionUtil, and attaches click and long-click listeners keyed by message
 * id. newMessageViewHandler always shows the sender, caches the resolved name on the message and
 * loads the icon by sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.graphics.Color;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.interchat.InterconnectService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.FaceConversionUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class ReadOnlyChatTextReceivedMessageViewTemplate implements MessageViewTemplate {
	/**
	 * Private and abstract, so only the anonymous subclass in newMessageViewHandler creates it.
	 * Its three abstract methods are the sender hooks that bindMessage calls.
	 */
	private abstract class ROTextMessageViewHandler extends AbstractMessageViewHandler {
	 
		private View convertView;
		private ImageView messageSenderIcon;
		private TextView messageSender;
		private TextView messageBody;
		private TextView messageTime;
		private RelativeLayout messageClickLayout;

		public abstract void getSenderIcon(MessageProperties message, int position,
				ChatMessageAdapter adapter,ImageView icon);

		public abstract String getSenderName(MessageProperties message, int position,
				ChatMessageAdapter adapter);

		public abstract boolean isShowSender();

		public ROTextMessageViewHandler(ChatMessageAdapter adapter) {
			super();
			LayoutInflater inflater = adapter.getActivity().getLayoutInflater();
			// Inflated with a null parent, so the view is not attached to any container here.
			// getView returns this same instance on every call.
			convertView = inflater.inflate(R.layout.chat_item_txt_left, null);
			dateTimeView = (TextView) convertView
					.findViewById(R.id.chat_datetime);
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

		/**
		 * Appends three full-width spaces to the body. For example, "hi" becomes a five-character
		 * string, and a null body becomes "null" followed by the spaces, since Java string
		 * concatenation renders null that way.
		 */
		public String getBody(String msg) {
			return msg + "　　　";
		}

		@Override
		public void bindMessage(MessageProperties message, final int position,
				final ChatMessageAdapter adapter) {
			super.bindMessage(message, position, adapter);
			boolean showSender = this.isShowSender();
			if(showSender) {				
				messageSender.setVisibility(View.VISIBLE);
				messageSenderIcon.setVisibility(View.VISIBLE);
				// The icon's tag is reset to the current message on every bind, so it does not
				// keep an earlier message.
				messageSenderIcon.setTag(message);
				messageSenderIcon.setOnClickListener(new CustomerChatIconClickImpl());
				String senderName = this.getSenderName(message, position, adapter);
				messageSender.setText(senderName == null ? "" : senderName);
				this.getSenderIcon(message, position, adapter,messageSenderIcon);
			} else {
				messageSender.setVisibility(View.GONE);
				messageSenderIcon.setVisibility(View.GONE);
			}
			
			// Colour, size and compound drawables are set on every bind. The body is therefore
			// always black, 16sp and without drawables, whatever this view held before.
			messageBody.setTextColor(Color.BLACK);
			messageBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			messageBody.setCompoundDrawables(null, null, null, null);

			// The padded body goes through getExpressionString with the activity and the value 27.
			// The returned SpannableString replaces plain text in the body view.
			SpannableString spannableString = FaceConversionUtil.getInstace(
					adapter.getActivity()).getExpressionString(
					adapter.getActivity(), this.getBody(message.getMsgBody()),
					27);
			messageBody.setText(spannableString);
			messageTime.setVisibility(View.VISIBLE);
			// The time is shown as 24-hour hours and minutes, for example 14:05.
			messageTime.setText(DateUtil
					.dateToString(message.getMsgTime(),"HH:mm"));
			// Both listeners receive only the message id, not the MessageProperties object.
			messageClickLayout.setOnClickListener(new TxtMsgItemClickImp(message.getId()));
        	messageClickLayout.setOnLongClickListener(new TxtMsgLongClickImp(message.getId()));
		}

		public View getView() {

			return convertView;
		}

	}
	
	
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new ROTextMessageViewHandler(adapter){
			@Override
			public boolean isShowSender() {
				return true;
			}
			
			@Override
			public String getSenderName(MessageProperties message, int position,
					ChatMessageAdapter adapter) {
				
				// Resolved once per message: setSenderName stores the result, so later binds skip
				// every lookup.
				if(message.getSenderName()==null){
					Message msg = adapter.getMessage(position);
					if(msg.getSenderName()!=null){
						message.setSenderName(msg.getSenderName());
					}else{
						message.setSenderName(message.getMsgSenderId());
					}
					// Only reached when getMsgSenderId returned null; otherwise the previous step
					// set a non-null name.
					if(message.getSenderName()==null){
						message.setSenderName(InterconnectService.getInstance(adapter.getActivity().getApplicationContext()).getInterShowName(message.getMsgSenderId()));
					}
				}

			return message.getSenderName();
			}
			@Override
			public void getSenderIcon(MessageProperties message, int position,
					ChatMessageAdapter adapter,ImageView icon) {
				application.getIconService().getIconLoader()
				.requestIcon(message.getMsgSenderId(), icon);
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {
		// Only direction and business type 0 are checked; msgType and MIME type are ignored.
		return MessageWay.Incoming == message.getWay()
				&& 0 == message.getMsgBusinessType();
	}

}
