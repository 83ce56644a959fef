/*
 * Supplies the view for outgoing messages of business type 1 or 3 and shows each message's
 * delivery state. accept selects those messages, and newMessageViewHandler inflates the
 * right-aligned text layout and wraps it in the private handler. The handler renders the body with
 * a leading drawable, sets the status icon from the stored send status, and registers itself as a
 * message event handler. Server receipts, client receipts and delivery failures then update that
 * icon when their id matches the message tagged on the row.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.EventMsgHandler;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.ImMessage;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;
import com.bradatro.oa.util.PxUtil;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.MessageReceipt;

public class AskLocationMessageViewTemplate implements MessageViewTemplate{
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		// A new layout is inflated for each handler; the handler only caches views from it.
		View view = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_txt_right, null); 
		return new SendTextMessageViewHandler(view,adapter); 
	}

	@Override
	public boolean accept(ImMessage message,int messagePosition, ChatMessageAdapter adapter) {
		// Selects outgoing messages of business type 1 or 3; the received side is handled by a
		// separate template with the same type test.
		return 	(message.getMsgBusinessType()==1 || message.getMsgBusinessType()==3) && (!message.isMsgReceive());
	}
	
	private class SendTextMessageViewHandler extends AbstractMessageViewHandler implements EventMsgHandler{
		private View convertView;
		private FrameLayout messageClickLayout;
		private TextView messageBody;
		private TextView messageTime;
		private ImageView messageStatus;
		private ChatMessageAdapter adapter;
		
		private SendTextMessageViewHandler(View view,ChatMessageAdapter adapter){
			this.adapter = adapter;
			convertView = view;
			
			dateTimeView = (TextView)convertView.findViewById(R.id.chat_datetime);
			messageBody = (TextView)convertView.findViewById(R.id.chat_item_txt_right_msgcount);
			messageTime = (TextView)convertView.findViewById(R.id.chat_item_txt_right_time);
			messageStatus = (ImageView)convertView.findViewById(R.id.chat_item_txt_right_status);
			messageClickLayout = (FrameLayout)convertView.findViewById(R.id.chat_item_txt_right_rel);
		}
		
		public String getBody(String msgBody){
			return msgBody + "　　　";
		}
		
		/**
		 * Resets the icon to 15×15 dp on every call, so a row recycled from a c2c state, which is
		 * 18 dp wide, shrinks back. Statuses that are not listed keep the previous background.
		 */
		private void updateStatus(ImMessage message,String status){
			ViewGroup.LayoutParams params = messageStatus.getLayoutParams();
			params.width = PxUtil.dip2px(adapter.getActivity(), 15);
			params.height =  PxUtil.dip2px(adapter.getActivity(), 15);
			messageStatus.setLayoutParams(params);
			
			if(status.equals(MessageSendStatusEnum.Sending.toString())){
				messageStatus.setBackgroundResource(R.drawable.syrenia_msg_sending);
			}else if(status.equals(MessageSendStatusEnum.SendSuccess_c2s.toString())){
				String oldStatus = message.getMsgSendStatus();
				// keep the delivered icon if the peer has already confirmed
				if(!TextUtils.isEmpty(oldStatus) && oldStatus.equals(MessageSendStatusEnum.SendSuccess_c2c.toString())){	
				}else{
					messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
				}
			}else if(status.equals(MessageSendStatusEnum.SendSuccess_c2c.toString())){
				params.width = PxUtil.dip2px(adapter.getActivity(), 18);
				params.height =  PxUtil.dip2px(adapter.getActivity(), 15);
				messageStatus.setLayoutParams(params);
				
				messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2c);
			}else if(status.equals(MessageSendStatusEnum.SendFail.toString())){
				messageStatus.setBackgroundResource(R.drawable.msg_unsend);
			}
		}
		
		@Override
		public void bindMessage(ImMessage message, int messagePosition,ChatMessageAdapter adapter) {
			super.bindMessage(message, messagePosition, adapter);
			//body
			messageBody.setTextColor(activity.getResources().getColor(R.color.recent_chat_item_msg));
			messageBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			// Adds a second padding suffix after the one getBody already appended.
			messageBody.setText(getBody(message.getMsgBody()) + "　　");
			Drawable d= activity.getResources().getDrawable(R.drawable.sign_off_small);
			// The bounds must be set explicitly because setCompoundDrawables draws a drawable only
			// at its own bounds; here they are 18×24 dp.
			d.setBounds(0, 0, PxUtil.dip2px(activity, 18),PxUtil.dip2px(activity, 24));
			messageBody.setCompoundDrawables(d, null, null, null);
			
			//time
			messageTime.setVisibility(View.VISIBLE);
			messageStatus.setVisibility(View.VISIBLE);
			messageTime.setText(DateUtil.dateToString(message.getMsgTime(),"HH:mm"));
			
			//status
			updateStatus(message,message.getMsgSendStatus());
			
			// The receipt callbacks read this tag to learn which message the row currently shows.
			messageClickLayout.setTag(message);
			
			//start Handle the message send status.(after send)
			ServiceUtils.removeMessageEventHandler(adapter.getActivity().getApplicationContext(), this);
			ServiceUtils.addMessageEventHandler(adapter.getActivity().getApplicationContext(), this);
			//end Handle the message send status.(after send)
		}
		
		@Override
		public void destroy() {
			ServiceUtils.removeMessageEventHandler(adapter.getActivity().getApplicationContext(), this);
		}
		
		@Override
		public View getView() {
			return convertView;
		}

		//start Handle the message send status.(after send)
		@Override
		public boolean onReceiveMessage(Object chatMessage) {
			// Always returns false and does nothing with the incoming message.
			return false;
		}

		@Override
		public void onServerReceiptMessage(Message ackMsg) {
			ImMessage msg = (ImMessage)messageClickLayout.getTag();
			// Receipts for all messages reach every registered handler, so the ids are compared
			// and only this row's message is updated.
			if(ackMsg.getId().toString().equals(msg.getMsgId())){
				updateStatus(msg,MessageSendStatusEnum.SendSuccess_c2s.name());
			}
		}

		@Override
		public void onClientReceiptMessage(MessageReceipt ackMsg) {
			ImMessage msg = (ImMessage)messageClickLayout.getTag();
			if(ackMsg.getMessageId().toString().equals(msg.getMsgId())){
				updateStatus(msg,MessageSendStatusEnum.SendSuccess_c2c.name());
			}
		}

		@Override
		public void onDeliverFailedMessage(Message ackMsg) {
			ImMessage msg = (ImMessage)messageClickLayout.getTag();
			if(ackMsg.getId().toString().equals(msg.getMsgId())){
				updateStatus(msg,MessageSendStatusEnum.SendFail.name());
			}
		}
	}

}
