/*
 * Builds the chat row for a message with business type 0 that is not marked as received, showing
 * its body with expression spans, a send time and a delivery-status icon. newMessageViewHandler
 * inflates the row layout and hands it to a handler that caches the child views. Each bindMessage
 * resets the text style, renders the body through FaceConversionUtil, tags the click area with the
 * bound ImMessage and registers the handler for message events. Server receipts, client receipts
 * and delivery failures whose IDs match that tag call updateStatus; destroy unregisters the
 * handler.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.annotation.SuppressLint;
import android.text.SpannableString;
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
import com.bradatro.oa.im.imutil.FaceConversionUtil;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;
import com.bradatro.oa.util.PxUtil;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.MessageReceipt;

public class SentTextMessageViewTemplate implements MessageViewTemplate {
	
	/**
	 * Unlike the location and voice handlers, this one receives its row view from the template
	 * rather than inflating it.
	 */
	private class SendTextMessageViewHandler extends AbstractMessageViewHandler implements EventMsgHandler {		
		
		private TextView messageBody;
		private TextView messageTime;
		private ImageView messageStatus;
		private FrameLayout messageClickLayout;
		private ChatMessageAdapter adapter;	
		private View convertView;

		@SuppressLint("InflateParams") 
		private SendTextMessageViewHandler(View view, final ChatMessageAdapter adapter) {		
			this.adapter = adapter;
			this.convertView = view;
			this.dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);		
			this.messageBody = (TextView) convertView.findViewById(R.id.chat_item_txt_right_msgcount);	
			this.messageTime = (TextView) convertView.findViewById(R.id.chat_item_txt_right_time);		
			this.messageStatus = (ImageView) convertView.findViewById(R.id.chat_item_txt_right_status);	
			this.messageClickLayout = (FrameLayout) convertView.findViewById(R.id.chat_item_txt_right_rel);

			
		}
		

        /**
         * Appends three ideographic (full-width) spaces; bindMessage adds two more, so the text
         * passed on for span conversion ends with five. Example: "hi" becomes "hi" followed by
         * five full-width spaces. A null body becomes the text "null" plus the spaces, by string
         * concatenation rules.
         */
        public String getBody(String m)
        {return m+"　　　";}
        
		/**
		 * The icon is reset to 15x15 dp first because the c2c branch widens it to 18 dp; without
		 * the reset a later status would keep the wider size. Unmatched statuses change nothing.
		 */
		private void updateStatus(ImMessage imMessage, String status) {
			ViewGroup.LayoutParams layoutParams = this.messageStatus.getLayoutParams();
			layoutParams.width = PxUtil.dip2px(adapter.getActivity(),15);
			layoutParams.height = PxUtil.dip2px(adapter.getActivity(),15);
			this.messageStatus.setLayoutParams(layoutParams);
			if(status.equals(MessageSendStatusEnum.Sending.toString())){
				this.messageStatus.setBackgroundResource(R.drawable.syrenia_msg_sending);
			}
			else if(status.equals(MessageSendStatusEnum.SendSuccess_c2s.toString())){
				// An earlier c2c status is not overwritten by a later c2s event, so the row never
				// steps back from c2c to c2s.
				String state = imMessage.getMsgSendStatus();
				if(TextUtils.isEmpty(state)||!state.equals(MessageSendStatusEnum.SendSuccess_c2c.toString()))
				
					this.messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
			}
			else if(status.equals(MessageSendStatusEnum.SendSuccess_c2c.toString())){
				layoutParams.width = PxUtil.dip2px(adapter.getActivity(),18);
				layoutParams.height = PxUtil.dip2px(adapter.getActivity(),15);
				this.messageStatus.setLayoutParams(layoutParams);
				this.messageStatus.setBackgroundResource(R.drawable.syrenia_msg_c2c);
			}
			else if(status.equals(MessageSendStatusEnum.SendFail.toString())){
				this.messageStatus.setBackgroundResource(R.drawable.msg_unsend);
			}
		}
		
		@SuppressLint("ResourceAsColor") 
		@Override
		public void bindMessage(ImMessage imMessage, int position, ChatMessageAdapter adapter) {
			super.bindMessage(imMessage, position, adapter);
			// Opaque black in ARGB. Color, size and compound drawables are reset on every bind, so
			// each message starts from the same style whatever was set on this view before.
			int defaultColor = 0xff000000;
			messageBody.setTextColor(defaultColor);
			messageBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			messageBody.setCompoundDrawables(null, null, null, null);
			
			// The padded body is turned into a SpannableString by the shared FaceConversionUtil
			// instance, and that span text is what the row displays.
			SpannableString ssb = FaceConversionUtil.getInstace(adapter.getActivity()). 
    				 getExpressionString(adapter.getActivity(), 
        		                         getBody(imMessage.getMsgBody())+"　　", 
        		                         27);			
			messageBody.setText(ssb);
			messageTime.setVisibility(View.VISIBLE);
			messageStatus.setVisibility(View.VISIBLE);
			messageTime.setText(DateUtil.dateToString(imMessage.getMsgTime(), "HH:mm"));
			// The stored send status chooses the initial icon; later events change it through the
			// callbacks below.
			String state = imMessage.getMsgSendStatus();
			updateStatus(imMessage,state);

			// Event callbacks compare incoming IDs against this tagged message.
			messageClickLayout.setTag(imMessage);
			
			// Each bind removes this handler from the event registry and then adds it again, so
			// repeated binds do not change how it is registered.
			ServiceUtils.removeMessageEventHandler(adapter.getActivity().getApplicationContext(), this);
			ServiceUtils.addMessageEventHandler(adapter.getActivity().getApplicationContext(), this);
			/* deal with click event */
			// set click callback
			messageClickLayout.setOnClickListener(new TxtMsgItemClickImp());	
			// set long click callback
			messageClickLayout.setOnLongClickListener(new TxtMsgLongClickImp());	
						
		}

		@Override
		public void destroy() {
			// Without this call the registry keeps invoking this handler after the row is gone.
			ServiceUtils.removeMessageEventHandler(this.adapter.getActivity().getApplicationContext(), this);
			
		}

		@Override
		public View getView() {
			return this.convertView;
		}

		@Override
		public boolean onReceiveMessage(Object messageItem) {
			return false;
		}

		@Override
		public void onServerReceiptMessage(Message payload) {
			ImMessage message = (ImMessage) this.messageClickLayout.getTag();
			// Only a packet whose ID string equals the bound message ID updates the icon.
			if(payload.getId().toString().equals(message.getMsgId())){
				this.updateStatus(message, MessageSendStatusEnum.SendSuccess_c2s.name());			
			}
		}

		@Override
		public void onClientReceiptMessage(MessageReceipt payload) {
			ImMessage message = (ImMessage) this.messageClickLayout.getTag();
			if(payload.getMessageId().toString().equals(message.getMsgId())){
				this.updateStatus(message, MessageSendStatusEnum.SendSuccess_c2c.name());			
			}
		}

		@Override
		public void onDeliverFailedMessage(Message payload) {
			ImMessage message = (ImMessage) this.messageClickLayout.getTag();
			if(payload.getId().toString().equals(message.getMsgId())){
				this.updateStatus(message, MessageSendStatusEnum.SendFail.name());			
			}
		}
		
	
	}

	
	@Override
	public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
					
		// Only business type 0 combined with not being received is accepted; position and adapter
		// are not consulted. Example: business type 0 but received gives false.
		if(message.getMsgBusinessType()!=0||message.isMsgReceive())return false;
		
		return true;
	}


	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		// Each call inflates a new row view with no parent and wraps it in a new handler.
		View view = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_txt_right, null);
		MessageViewHandler mvh=new SendTextMessageViewHandler(view,adapter);
		return mvh;
	}

}
