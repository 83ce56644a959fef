/*
 * Shared helpers for the cus-chat handlers below: one raises a chat notification that opens
 * InterConnectChatActivity for the sender, the other asks for a contact icon download when the
 * sender is outside the user's own company.
 */
package com.eltetec.services.message.impl.messagehandler.interconnect;

import android.content.Context;
import android.content.Intent;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.interchat.InterConnectChatActivity;
import com.eltetec.icon.DownloadIconJobExecutor;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.impl.messagehandler.AbstractMessageHandler;

public abstract class AbstracInterMessageHandler extends AbstractMessageHandler {
	/**
	 * Nothing is shown when needNotification says no; otherwise the intent carries the sender id
	 * as msgOwn and its component id as INTER_COMP_ID.
	 */
	protected void showInterNotification(Context context, Message receiveMessage) {
		if (needNotification(context)) {
			Intent intent = new Intent(context, InterConnectChatActivity.class);
			intent.putExtra("msgOwn", receiveMessage.getFrom().getId());
			intent.putExtra("INTER_COMP_ID", receiveMessage.getFrom().getComponentId());
			showNotification(context, intent, "消息提醒", receiveMessage.getMessageBody(), receiveMessage);
		}
	}
	
	protected void downloadIcon(Context context,String imNumber,String compId){
		if(imNumber != null && compId != null){
			EltetecApplication app = (EltetecApplication)context.getApplicationContext();
			// Does nothing if either argument is null, or if the component id ends with the user's
			// company account id; the job registered as DOWNLOAD_ICON_JOB must be a
			// DownloadIconJobExecutor or the cast throws.
			if(!compId.endsWith(app.getUserPreference().getUserInfo().getCompanyAccountId())){
				DownloadIconJobExecutor exe = (DownloadIconJobExecutor)app.getJobManager().getJobExecutor("DOWNLOAD_ICON_JOB");
				exe.downLoadIcon(imNumber);
			}
		}
	}
}
