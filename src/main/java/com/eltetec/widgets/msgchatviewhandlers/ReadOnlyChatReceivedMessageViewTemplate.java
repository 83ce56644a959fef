/*
 * Renders incoming location messages (msgType 1, business type 2) as a left-side read-only row
 * showing sender, address and time, and opens a map when the row is tapped. The nested abstract
 * handler inflates its layout once in the constructor and caches the child views. bindMessage then
 * fills those views for each message, reading the address and coordinates from the protocol
 * Message at the same adapter position. newMessageViewHandler supplies the sender hooks: it always
 * shows the sender, resolves and caches the name on the message, and loads the icon by sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.interchat.InterconnectService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.LocationUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class ReadOnlyChatReceivedMessageViewTemplate implements
		MessageViewTemplate {
	/**
	 * Subclasses decide whether the sender is shown and how its name and icon are obtained.
	 * bindMessage calls the name and icon hooks only when isShowSender returns true.
	 */
	public abstract class ROAbstractLocationReceivedMessageHandler extends AbstractMessageViewHandler {
	 
		private View convertView;
		private ImageView senderIcon;
		private TextView senderName;
		private TextView messageBody;
		private TextView messageTime;
		private RelativeLayout clickLayout;
		
		private ChatMessageAdapter adapter;

		public abstract void getSenderIcon(MessageProperties message, int position,
				ChatMessageAdapter adapter,ImageView icon);

		public abstract String getSenderName(MessageProperties message, int position,
				ChatMessageAdapter adapter);

		public abstract boolean isShowSender();

		public ROAbstractLocationReceivedMessageHandler(final ChatMessageAdapter adapter) {
			super();
			this.adapter = adapter;
			LayoutInflater inflater = adapter.getActivity().getLayoutInflater();
			convertView = inflater.inflate(R.layout.chat_item_send_loc_left, null);
			// dateTimeView is an inherited field, filled from this layout like the views below.
			dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
			senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_send_loc_left_icon);
			senderName = (TextView) convertView.findViewById(R.id.chat_item_send_loc_left_name);
			messageBody = (TextView) convertView.findViewById(R.id.chat_item_send_loc_left_msgcount);
			messageTime = (TextView) convertView.findViewById(R.id.chat_item_send_loc_left_time);
			clickLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_send_left_clicklayout);
			
		}

		@Override
		public void bindMessage(MessageProperties message, final int position,
				final ChatMessageAdapter adapter) {
			super.bindMessage(message, position, adapter);
			if (this.isShowSender()) {
				senderIcon.setVisibility(View.VISIBLE);
				senderIcon.setTag(message);
				senderIcon.setOnClickListener(new CustomerChatIconClickImpl());
				senderName.setVisibility(View.VISIBLE);
				String name = this.getSenderName(message, position, adapter);
				// A null name is shown as an empty string.
				senderName.setText(name == null ? "" : name);
				this.getSenderIcon(message, position, adapter,senderIcon);
			} else {
				// GONE rather than INVISIBLE, so the hidden sender views take no space in the row.
				senderIcon.setVisibility(View.GONE);
				senderName.setVisibility(View.GONE);
			}

			messageBody.setVisibility(View.VISIBLE);
			messageTime.setVisibility(View.VISIBLE);
			// An exception in this block skips its remaining steps, so the time and click listener
			// may stay unset for that bind, but bindMessage itself does not throw.
			try {
				// The address comes from string attribute 12 of the protocol Message at this
				// position, not from MessageProperties.
				String addr = adapter.getMessage(position).getStringAttribute(12);
				messageBody.setText(addr);
				messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
				clickLayout.setTag(message);
					clickLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The Message is fetched again at click time, using the position
								// captured when the row was bound.
								Message msg = adapter.getMessage(position);
								if (msg != null) {
									// The int attributes 13 and 11 are passed to LocationUtil as
									// lat and lon, with attribute 12 as the address. activity is
									// an inherited field.
									int lat = msg.getIntAttribute(13);
									int lon = msg.getIntAttribute(11);
									String address = msg.getStringAttribute(12);
									LocationUtil locUtil=new LocationUtil(activity,lat,lon,address); 
									locUtil.showMap();

								}
							} catch (Exception e) {
								// A failure while building or showing the map is printed, and the
								// click otherwise does nothing.
								e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}

		/**
		 * Returns the view inflated in the constructor, so the same instance serves every bind of
		 * this handler.
		 */
		public View getView() {

			return convertView;
		}

	}
	
	
	
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new ROAbstractLocationReceivedMessageHandler(adapter){
			@Override
			public boolean isShowSender() {
				return true;
			}
			
			@Override
			public String getSenderName(MessageProperties message, int position,
					ChatMessageAdapter adapter) {
				
				// Resolution runs only while the cached name is null; once a name is set, later
				// binds return it directly. Example: if both objects lack a sender name and the
				// sender id is present, the id becomes the displayed name.
				if(message.getSenderName()==null){
					Message msg = adapter.getMessage(position);
					if(msg.getSenderName()!=null){
						message.setSenderName(msg.getSenderName());
					}else{
						message.setSenderName(message.getMsgSenderId());
					}
					if(message.getSenderName()==null){
						// Reached only when the sender id is null, because the id fallback above
						// then left the name null.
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
		// All three must hold: incoming direction, msgType 1 and business type 2.
		return MessageWay.Incoming == message.getWay()
				&& 1 ==message.getMsgType()
				&& 2 ==message.getMsgBusinessType();
	}

}
