/*
 * Builds and refreshes the chat row for a message not marked as received, showing an address
 * string, a send time and a delivery-status icon. accept decides whether a message belongs to this
 * template, and newMessageViewHandler creates a handler that inflates its own row layout. The
 * handler's bindMessage fills the row from the stored message and the raw protocol message, tags
 * the click area with the bound ImMessage, and registers the handler for message events. Later
 * server-receipt, client-receipt and delivery-failure events are matched against that tag and
 * passed to updateStatus, until destroy unregisters the handler.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.EventMsgHandler;
import com.bradatro.oa.im.imconnectionservice.MessageService;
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

public class SentLocationMessageViewTemplate implements MessageViewTemplate {
	
	/**
	 * The bound message lives only as the tag of clickLayout, and every event callback reads that
	 * tag to tell whether an event concerns this row.
	 */
	private class SentLocationMessageViewHandler extends AbstractMessageViewHandler implements EventMsgHandler {		
		
		private TextView messageBody;
		private TextView messageTime;
		private ImageView messageStatus;
		private FrameLayout clickLayout;
		private ChatMessageAdapter adapter;	
		private View convertView;
		@SuppressLint("InflateParams")
		private SentLocationMessageViewHandler(final ChatMessageAdapter adapter) {		
			this.adapter = adapter;
			// Inflated once per handler with no parent; the lookups below cache the child views so
			// later binds reuse them.
			this.convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_send_loc_right, null);	
			this.dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);		
			this.messageBody = (TextView) convertView.findViewById(R.id.chat_item_send_loc_right_msgcount);	
			this.messageTime = (TextView) convertView.findViewById(R.id.chat_item_send_loc_right_time);		
			this.messageStatus = (ImageView) convertView.findViewById(R.id.chat_item_send_loc_right_status);	
			this.clickLayout = (FrameLayout) convertView.findViewById(R.id.chat_item_send_loc_right_rel);}
		
		
		
		/**
		 * The icon is reset to 15x15 dp on every call before a drawable is chosen, because the c2c
		 * branch widens it to 18 dp and a later status on the same view would otherwise keep that
		 * width. A status matching no branch leaves the icon as it was. status must be non-null,
		 * since equals is called on it.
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
				// Keeps a late server receipt from downgrading the row. Example: stored status
				// SendSuccess_c2c and event c2s, so the condition is false and the c2c icon stays.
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
		
		@Override
		public void bindMessage(ImMessage msg, int position, ChatMessageAdapter adapter) {
		
			super.bindMessage(msg, position, adapter);	
			
			messageBody.setVisibility(View.VISIBLE);
			messageTime.setVisibility(View.VISIBLE);
			messageStatus.setVisibility(View.VISIBLE);
			// The address comes from the raw protocol message looked up by the same ID, not from
			// the ImMessage body.
			MessageService messageService = MessageService.newMessageService(adapter.getActivity().getApplicationContext());
			
	    	final Message syreniaMsg = messageService.getRawMessage(msg.getMsgId());	
	    	// This string attribute is what the row shows as its body text.
	    	String locaddr = syreniaMsg.getStringAttribute(12);
	    	double latitude = syreniaMsg.getIntAttribute(13);
	    	double longitude = syreniaMsg.getIntAttribute(11);
			messageBody.setText(locaddr);
			messageTime.setText(DateUtil.dateToString(msg.getMsgTime(), "HH:mm"));
			String state = msg.getMsgSendStatus();
			updateStatus(msg,state);
			// Callbacks receive only protocol packets, so this tag is how an incoming ID is mapped
			// back to the message shown here.
			clickLayout.setTag(msg);
			
			// Each bind removes this handler from the event registry and then adds it again, so
			// binding more than once does not change how it is registered.
			ServiceUtils.removeMessageEventHandler(adapter.getActivity().getApplicationContext(), this);
			ServiceUtils.addMessageEventHandler(adapter.getActivity().getApplicationContext(), this);
			

			// set click callback
			clickLayout.setOnClickListener(new LocationMsgItemClickImp());
	    	
		
		}

		@Override
		public void destroy() {
			// Without this call the registry keeps invoking this handler for later events after
			// the row is discarded.
			ServiceUtils.removeMessageEventHandler(this.adapter.getActivity().getApplicationContext(), this);
			
		}


		@Override
		public boolean onReceiveMessage(Object messageItem) {
			return false;
		}

		@Override
		public void onServerReceiptMessage(Message payload) {
			// The packet ID is compared as a string with the bound message ID; packets for other
			// messages are ignored.
			ImMessage message = (ImMessage) this.clickLayout.getTag();
			if(payload.getId().toString().equals(message.getMsgId())){
				this.updateStatus(message, MessageSendStatusEnum.SendSuccess_c2s.name());			
			}
		}

		@Override
		public void onClientReceiptMessage(MessageReceipt payload) {
			ImMessage message = (ImMessage) this.clickLayout.getTag();
			if(payload.getMessageId().toString().equals(message.getMsgId())){
				this.updateStatus(message, MessageSendStatusEnum.SendSuccess_c2c.name());			
			}
		}

		@Override
		public void onDeliverFailedMessage(Message payload) {
			ImMessage message = (ImMessage) this.clickLayout.getTag();
			if(payload.getId().toString().equals(message.getMsgId())){
				this.updateStatus(message, MessageSendStatusEnum.SendFail.name());			
			}
		}

		@Override
		public View getView() {
			return convertView;
		}

		
	}

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new SentLocationMessageViewHandler(adapter);
	}

	/**
	 * Only messages not marked as received are claimed. msgType 0 needs business type 2; any other
	 * msgType needs 4 when the component ID starts with "task." and 1 otherwise. Example: msgType
	 * 1, component "task.x", business type 4, not received gives true; the same with business type
	 * 1 gives false. The component ID must be non-null whenever msgType is not 0.
	 */
	@Override
	public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {	
		// check is location message
		if(message.getMsgType()==0)
		{
		    if(message.isMsgReceive()||message.getMsgBusinessType()!=2)return false;
		}
		else
		{
			if(message.getMsgComponentId().startsWith("task.")){
				if(message.isMsgReceive()||message.getMsgBusinessType()!=4)return false;
			}
			else
			{if(message.isMsgReceive()||message.getMsgBusinessType()!=1)return false;}
		}
		
		return true;
	}

}
