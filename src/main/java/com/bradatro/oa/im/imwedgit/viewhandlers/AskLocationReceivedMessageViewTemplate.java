/*
 * Supplies the view for received messages of business type 1 or 3, the counterpart of the outgoing
 * template for those same types. newMessageViewHandler inflates the left-aligned text layout and
 * hands it to the inner handler, which caches the child views. On each bind the handler hides the
 * sender row, styles the body with a leading drawable and the message time, and attaches the
 * shared click and long-click listeners.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.ImMessage;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;
import com.bradatro.oa.util.PxUtil;

public class AskLocationReceivedMessageViewTemplate implements MessageViewTemplate {
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		View view = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_txt_left, null); 
		return new AbstractAskLocationReceivedMessageViewHandler(view,adapter);
	}

	@Override
	public boolean accept(ImMessage message,int messagePosition, ChatMessageAdapter adapter) {
		// Together with the outgoing template's test, every message of type 1 or 3 is matched by
		// exactly one of the two templates, depending on isMsgReceive.
		return message.isMsgReceive() &&  (message.getMsgBusinessType()==1 || message.getMsgBusinessType()==3);
	}
	
	public class AbstractAskLocationReceivedMessageViewHandler extends AbstractMessageViewHandler {
		private View convertView;
		private RelativeLayout messageClickLayout;
		private TextView messageSender;
		private TextView messageBody;
		private TextView messageTime;
		private ImageView messageSenderIcon;
		
		public AbstractAskLocationReceivedMessageViewHandler(View view,ChatMessageAdapter adapter) {
			// Assigns the adapter field inherited from AbstractMessageViewHandler, since this
			// class declares none of its own.
			this.adapter = adapter;
			convertView = view;
			
			dateTimeView = (TextView)convertView.findViewById(R.id.chat_datetime);
			messageSender = (TextView)convertView.findViewById(R.id.chat_item_txt_left_name);
			messageBody = (TextView)convertView.findViewById(R.id.chat_item_txt_left_msgcount);
			messageTime = (TextView)convertView.findViewById(R.id.chat_item_txt_left_time);
			messageSenderIcon = (ImageView)convertView.findViewById(R.id.chat_item_txt_left_icon);
			
			messageClickLayout = (RelativeLayout)convertView.findViewById(R.id.chat_item_txt_left_clicklayout);
		}
		
		public String getBody(String msgBody){
			return msgBody + "　　　";
		}

		@Override
		public void bindMessage(ImMessage message,int messagePosition, ChatMessageAdapter adapter) {
			super.bindMessage(message,messagePosition,adapter);
			
			//sender
			messageSender.setVisibility(View.GONE);
			messageSenderIcon.setVisibility(View.GONE);
			
			//body
			messageBody.setTextColor(activity.getResources().getColor(R.color.recent_chat_item_msg));
			messageBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			messageBody.setText(getBody(message.getMsgBody()));
			Drawable d= activity.getResources().getDrawable(R.drawable.sign_off_small);
			// The bounds must be set before setCompoundDrawables, which draws the drawable only
			// within them; here they are 18×24 dp.
			d.setBounds(0, 0, PxUtil.dip2px(activity, 18),PxUtil.dip2px(activity, 24));
			messageBody.setCompoundDrawables(d, null, null, null);
			
			//time
			messageTime.setVisibility(View.VISIBLE);
			messageTime.setText(DateUtil.dateToString(message.getMsgTime(),"HH:mm"));
			
			//register body click listener.
			messageClickLayout.setTag(message);
			messageClickLayout.setOnClickListener(new TxtMsgItemClickImp());
			messageClickLayout.setOnLongClickListener(new TxtMsgLongClickImp());
		}

		@Override
		public View getView() {
			return convertView;
		}
	}
}
