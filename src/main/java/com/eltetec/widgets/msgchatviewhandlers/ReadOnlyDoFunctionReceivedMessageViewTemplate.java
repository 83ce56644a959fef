/*
 * Renders incoming messages of business type 1 as left-aligned chat rows with the sender's name
 * and icon, an HTML-formatted body and an HH:mm time. accept picks the messages, and
 * newMessageViewHandler builds a handler that inflates its layout once. Each bindMessage call then
 * refills the same views for whichever message the recycled row now shows. Sender visibility, name
 * and icon come from three abstract hooks, and the anonymous subclass here always shows the
 * sender.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.ctchat.CtService;
import com.eltetec.chat.interchat.InterconnectService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.DateUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class ReadOnlyDoFunctionReceivedMessageViewTemplate implements MessageViewTemplate {
	
	/**
	 * Finds all child views once in the constructor, so binding only sets text, visibility and
	 * listeners.
	 */
	abstract class AbstractRODoFunctionReceivedMessageViewHandler extends AbstractMessageViewHandler{
		
		private View convertView;
		private TextView messageSender;
		private TextView messageBody;
		private TextView messageTime;
		private ImageView messageSenderIcon;
		private RelativeLayout messageClickLayout;
		
		public AbstractRODoFunctionReceivedMessageViewHandler(ChatMessageAdapter chatMessageAdapter){
			// The row is inflated with a null parent and kept in convertView, which getView
			// returns for every bind.
			this.convertView = chatMessageAdapter.getActivity().getLayoutInflater().inflate(R.layout.ct_dofunction_item_left, null);
			// Assigns the inherited dateTimeView field rather than a field of this class.
			this.dateTimeView = (TextView) this.convertView.findViewById(R.id.chat_datetime);
			this.messageSender = (TextView) this.convertView.findViewById(R.id.chat_item_txt_left_name);
			this.messageBody = (TextView) this.convertView.findViewById(R.id.chat_item_txt_left_msgcount);
			this.messageTime = (TextView) this.convertView.findViewById(R.id.chat_item_txt_left_time);
			this.messageSenderIcon = (ImageView) this.convertView.findViewById(R.id.chat_item_txt_left_icon);
			this.messageClickLayout = (RelativeLayout) this.convertView.findViewById(R.id.chat_item_txt_left_clicklayout);
		}
		
		@Override
		public void bindMessage(MessageProperties message,int position , ChatMessageAdapter chatMessageAdapter){
			super.bindMessage(message, position, chatMessageAdapter);
			boolean showSender = isShowSender();
			if(showSender){
				this.messageSender.setVisibility(View.VISIBLE);
				this.messageSenderIcon.setVisibility(View.VISIBLE);
				// Stores the currently bound message on the icon, replacing the one from any
				// earlier bind of this recycled row.
				messageSenderIcon.setTag(message);
				messageSenderIcon.setOnClickListener(new CustomerChatIconClickImpl());
				
				String senderName = getSenderName(message, position, chatMessageAdapter);
				// A null name is shown as empty text.
				this.messageSender.setText(senderName==null? "":senderName);
				getSenderIcon(message, position, chatMessageAdapter ,this.messageSenderIcon);
			} else {
				// GONE hides both views without leaving empty space where they were.
				this.messageSender.setVisibility(View.GONE);
				this.messageSenderIcon.setVisibility(View.GONE);
			}
			
			// The body is read from string attribute 213 of the protocol message at the same
			// adapter position, not from MessageProperties. It goes through CtService.toHtml and
			// then Html.fromHtml to become styled text.
			Spanned spannedHtmlMsg = Html.fromHtml(CtService.toHtml(chatMessageAdapter.getMessage(position).getStringAttribute(213)));
			this.messageBody.setText(spannedHtmlMsg);
			this.messageTime.setVisibility(View.VISIBLE);
			this.messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
			// Fresh listeners keyed by message id are attached on every bind, so a recycled row
			// acts on its current message.
			this.messageClickLayout.setOnClickListener(new TxtMsgItemClickImp(message.getId()));
			this.messageClickLayout.setOnLongClickListener(new TxtMsgLongClickImp(message.getId()));
		}

		@Override
		public View getView() {
			return this.convertView;
		}
		
		public abstract boolean isShowSender();
		
		public abstract String getSenderName(MessageProperties message,int position, ChatMessageAdapter chatMessageAdapter);
		
		public abstract void getSenderIcon(MessageProperties message,int position, ChatMessageAdapter chatMessageAdapter, ImageView imageView);
	}

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter chatMessageAdapter) {
		return new AbstractRODoFunctionReceivedMessageViewHandler(chatMessageAdapter) {
			
			@Override
			public boolean isShowSender() {
				return true;
			}
			/**
			 * 当发送者姓名有问题是，尽可能多一些尝试固取发送者姓名；
			 */
			@Override
			public String getSenderName(MessageProperties message, int position, ChatMessageAdapter chatMessageAdapter) {
				if(message.getSenderName() == null){
					Message msg = chatMessageAdapter.getMessage(position);
					if(msg.getSenderName() != null){
						message.setSenderName(msg.getSenderName());
					} else {
						message.setSenderName(message.getMsgSenderId());
					}
					// Reached only when neither the protocol sender name nor the sender id
					// produced a value.
					if(message.getSenderName() == null){
						InterconnectService cs = InterconnectService.getInstance(chatMessageAdapter.getActivity().getApplicationContext());
						String name = cs.getInterShowName(message.getMsgSenderId());
						message.setSenderName(name);
					}
				}
				
				return message.getSenderName();
			}

			@Override
			public void getSenderIcon(MessageProperties message,int position, ChatMessageAdapter chatMessageAdapter,ImageView imageView) {
				// The icon is requested by sender id from the application's shared icon loader,
				// which is handed the target view.
				this.application.getIconService().getIconLoader().requestIcon(message.getMsgSenderId(), imageView);
			}
		
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position, ChatMessageAdapter chatMessageAdapter) {
		// Business type is unboxed with intValue, so a null business type throws
		// NullPointerException here.
		return MessageWay.Incoming.equals(message.getWay()) && message.getMsgBusinessType().intValue()==1;
	}
	
}
