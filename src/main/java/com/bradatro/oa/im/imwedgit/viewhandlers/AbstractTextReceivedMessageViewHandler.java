/*
 * Renders a received text chat message in the left-aligned text layout, which is inflated once per
 * handler. The constructor looks up the row's widgets and bindMessage refills them for each
 * message. Subclasses decide whether the sender row shows and supply the sender name and avatar,
 * while the body passes through getBody and the emoticon converter before display. The base
 * class's bindMessage runs first and shares the dateTimeView field, which the constructor must
 * fill.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.graphics.Color;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.ImMessage;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.FaceConversionUtil;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;

public abstract class AbstractTextReceivedMessageViewHandler extends AbstractMessageViewHandler {
	private View convertView;
	private RelativeLayout messageClickLayout;
	private TextView messageSender;
	private TextView messageBody;
	private TextView messageTime;
	private ImageView messageSenderIcon;
	
	/**
	 * Inflates the row with a null parent and caches each child view, so later binds only look up
	 * fields; dateTimeView is the inherited field that super.bindMessage relies on.
	 */
	public AbstractTextReceivedMessageViewHandler(ChatMessageAdapter adapter) {
		convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_txt_left, null);
		
		dateTimeView = (TextView)convertView.findViewById(R.id.chat_datetime);
		messageSender = (TextView)convertView.findViewById(R.id.chat_item_txt_left_name);
		messageBody = (TextView)convertView.findViewById(R.id.chat_item_txt_left_msgcount);
		messageTime = (TextView)convertView.findViewById(R.id.chat_item_txt_left_time);
		messageSenderIcon = (ImageView)convertView.findViewById(R.id.chat_item_txt_left_icon);
		
		messageClickLayout = (RelativeLayout)convertView.findViewById(R.id.chat_item_txt_left_clicklayout);
	}
	
	public abstract boolean isShowSender();
	public abstract String getSenderName(ImMessage message,int messagePosition,ChatMessageAdapter adapter);
	public abstract void getSenderIcon(ImMessage message,int messagePosition,ChatMessageAdapter adapter,ImageView icon);
	
	/**
	 * Appends a fixed suffix to the raw body before emoticon conversion; subclasses can override
	 * it to change the displayed text.
	 */
	public String getBody(String msgBody){
		return msgBody + "　　　";
	}
	
	@Override
	public void bindMessage(ImMessage message,int messagePosition, ChatMessageAdapter adapter) {
		super.bindMessage(message,messagePosition,adapter);
		
		//sender
		boolean isShow = isShowSender();
		if(isShow){
			messageSender.setVisibility(View.VISIBLE);
			messageSenderIcon.setVisibility(View.VISIBLE);
			// The tag carries the message to the avatar's click listener, which reads it back from
			// the view.
			messageSenderIcon.setTag(message);
			messageSenderIcon.setOnClickListener(new IconClickImp());
			
			String senderName = getSenderName(message,messagePosition,adapter);
			// A null name from the subclass is shown as an empty string rather than passed to
			// setText.
			messageSender.setText(senderName==null?"":senderName);
			getSenderIcon(message,messagePosition,adapter,messageSenderIcon);
		}else{
			messageSender.setVisibility(View.GONE);
			messageSenderIcon.setVisibility(View.GONE);
		}
		
		//body
		messageBody.setTextColor(Color.BLACK);
		messageBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Clears any drawable a previous bind placed beside the body text.
		messageBody.setCompoundDrawables(null, null, null, null);
		
		// Converts the padded body into a SpannableString with emoticon images, passing 27 as the
		// converter's size argument.
		SpannableString textMsg1 = FaceConversionUtil.getInstace(adapter.getActivity()).getExpressionString(adapter.getActivity(), getBody(message.getMsgBody()), 27);
		messageBody.setText(textMsg1);
		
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
