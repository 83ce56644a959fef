/*
 * Base for the customer-service handlers, adding one notification helper. It picks the target
 * screen and title from whether the sender id is empty.
 */
package com.eltetec.services.message.impl.messagehandler.gxcustomer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.cussvcchat.CusSvcRecentChatListActivity;
import com.eltetec.chat.cussvcchat.ServiceCenterChatActivity;
import com.eltetec.services.message.impl.messagehandler.AbstractMessageHandler;

public abstract class AbstractCusSvcMessageHandler extends AbstractMessageHandler{
	
	protected void showCusSvcNotification(Context context , Message message){
		if (needNotification(context)){
			Intent intent;
			String title;
			// A non-empty sender id opens the recent-chat list with the first title. An empty one
			// opens the service-center chat with the second title and passes that same sender id
			// as msgOwn.
			if(!TextUtils.isEmpty(message.getFrom().getId())) {
				intent = new Intent(context,CusSvcRecentChatListActivity.class);
				title = "管信客户";
			} else {
				intent = new Intent(context,ServiceCenterChatActivity.class);
				intent.putExtra("msgOwn",message.getFrom().getId());	
				
				title = "管信客服";
			}
			showNotification(context, intent, title, message.getMessageBody(),message);
		}
	}
	
}
