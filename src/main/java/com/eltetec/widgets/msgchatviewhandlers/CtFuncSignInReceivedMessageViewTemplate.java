/*
 * Renders the incoming chat row for messages of type 1 and business type 13 whose component id
 * starts with "ct.", with the sender's icon and name, a text line, a time and an image. The
 * abstract handler fills the row on each bind and leaves sender display to three hooks.
 * newMessageViewHandler supplies hooks that always show the sender, resolve the name through
 * CtService and load the icon through the icon loader. Unlike the outgoing row, this one has no
 * status icon and registers no event listener.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.ctchat.CtService;
import com.eltetec.db.PersistException;
import com.eltetec.entity.MessageContent;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.DateUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 接收到的签到消息
 *
 */
public class CtFuncSignInReceivedMessageViewTemplate implements MessageViewTemplate {

	/**
	 * Holds one inflated left-side row. isShowSender decides whether the sender views are visible,
	 * getSenderName supplies the name text, and getSenderIcon loads the picture into the given
	 * view.
	 */
	public abstract class AbstractCtFuncSignInReceivedMessageViewTemplate extends AbstractMessageViewHandler {
		private View convertView;
		private ChatMessageAdapter adapter;
		
		private ImageView senderIcon;

		private TextView senderName;
		private TextView messageBody;		
		private TextView messageTime;		
		private RelativeLayout clickLayout;
		private ImageView signInImg;
		
		public abstract boolean isShowSender();
		public abstract String getSenderName(MessageProperties msgProperties, int position, ChatMessageAdapter adapter);
		public abstract void getSenderIcon(MessageProperties msgProperties, int position, ChatMessageAdapter adapter, ImageView senderIcon);

		public AbstractCtFuncSignInReceivedMessageViewTemplate(ChatMessageAdapter adapter) {
			this.adapter = adapter;
			convertView = adapter.getActivity().getLayoutInflater()
					.inflate(R.layout.ct_func_signin_left, null);
			
			dateTimeView = (TextView) convertView
					.findViewById(R.id.chat_datetime);			
			
			senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_send_loc_left_icon);
			senderName = (TextView) convertView
					.findViewById(R.id.chat_item_send_loc_left_name);			
			messageBody = (TextView) convertView
					.findViewById(R.id.chat_item_send_loc_left_msgcount);
			messageTime = (TextView) convertView
					.findViewById(R.id.chat_item_send_loc_left_time);
			clickLayout = (RelativeLayout) convertView
					.findViewById(R.id.chat_item_send_left_clicklayout);
			signInImg = (ImageView) convertView.findViewById(R.id.ct_func_sign);
		}

		@Override
		public void bindMessage(MessageProperties message, int position,
				ChatMessageAdapter adapter) {
			super.bindMessage(message, position, adapter);
			// When the sender is hidden, its icon and name are set to GONE so they take no space
			// in the row.
			if (isShowSender()) {
				senderIcon.setVisibility(View.VISIBLE);
				senderIcon.setTag(message);
				senderIcon.setOnClickListener(new IconClickImp());
				senderName.setVisibility(View.VISIBLE);				
				String tpSenderName = getSenderName(message, position, adapter);
				// A null name shows as empty text, which also clears a name left over from an
				// earlier bind of this reused row.
				senderName.setText(tpSenderName == null ? "" : tpSenderName);
				getSenderIcon(message, position, adapter, senderIcon);				
			} else {
				senderIcon.setVisibility(View.GONE);
				senderName.setVisibility(View.GONE);
			}
			messageBody.setVisibility(View.VISIBLE);
			messageTime.setVisibility(View.VISIBLE);
			try {
				Message msg = adapter.getMessage(position);
				// The text comes from stored content loaded by message id, and the image comes
				// from the adapter's protocol message. If either lookup throws, the remaining
				// steps are skipped, so the body, image and click listener may keep values from
				// the previous bind.
				MessageContent tmp = application.getEntityManager().get(MessageContent.class, message.getId());
				
				String addressNote = tmp.getMessage().getStringAttribute(314);
				
				messageBody.setText(addressNote == null ? "[没有地址]"
						: addressNote);
				messageTime.setText("(1/2) "
						+ DateUtil.dateToString(message.getMsgTime(), "HH:mm"));

				byte[] value = msg
						.getByteArrayAttribute(259);				
				Bitmap tmpBm = null;
				// Null or empty bytes fall back to the default_map drawable.
				if (value != null && value.length != 0){
					tmpBm = BitmapFactory.decodeByteArray(value, 0, value.length);
				} else {
					tmpBm = BitmapFactory.decodeResource(adapter.getActivity().getResources(), R.drawable.default_map);
				}
				signInImg.setImageBitmap(tmpBm);
				
				clickLayout.setTag(message);
				clickLayout
						.setOnClickListener(new CtFuncSignInLocationMsgItemClickImp());						
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (PersistException e) {
				e.printStackTrace();
			}
		}

		@Override
		public View getView() {
			return convertView;
		}
	
	}

	/**
	 * Each call creates a fresh handler whose hooks always show the sender.
	 */
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractCtFuncSignInReceivedMessageViewTemplate(adapter){

			@Override
			public boolean isShowSender(){
				return true;
			}
			
			@Override
			public String getSenderName(MessageProperties msgProperties,
					int position, ChatMessageAdapter adapter){
				// The name is looked up through CtService only while none is stored on the
				// MessageProperties, and is then cached there. A lookup that returns null is tried
				// again on the next bind.
				if (msgProperties.getSenderName() == null) {
					msgProperties
					.setSenderName(CtService.getInstance(
							adapter.getActivity()).getCtShowName(
									msgProperties.getMsgSenderId()));					
				}
				return msgProperties.getSenderName();
			}
			
			@Override
			public void getSenderIcon(MessageProperties msgProperties,
					int position, ChatMessageAdapter adapter,
					ImageView senderIcon){
				application.getIconService().getIconLoader().requestIcon(msgProperties.getMsgSenderId(), senderIcon);				
			}			
			
		};
	}

	/**
	 * Same test as for the outgoing row, except that the direction must be Incoming.
	 */
	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		if (message.getMsgType() == 1
				&& message.getOwnComponentId().startsWith("ct.")){
			return MessageWay.Incoming == message.getWay()
					&& message.getMsgBusinessType() == 13;
		} else {
			return false;
		}
	}
}
