/*
 * Shared base for the inter-comp-chat handlers. Subclasses call showCompChatNotification and
 * downloadIcon only after saving an incoming message. Both helpers build on the inherited
 * needNotification and showNotification, and on the application's job manager.
 */
package com.eltetec.services.message.impl.messagehandler.compchat;

import android.content.Context;
import android.content.Intent;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.compchat.InterCompChatActivity;
import com.eltetec.icon.DownloadIconJobExecutor;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.impl.messagehandler.AbstractMessageHandler;

public abstract class AbstractCompChatMessageHandler extends AbstractMessageHandler {

    protected void showCompChatNotification(Context context, Message message) {
        // When needNotification returns false, nothing is posted. Otherwise the intent passes the
        // sender id under "msgOwn" to InterCompChatActivity, with a fixed title and the message
        // body as text.
        if (needNotification(context)) {
            Intent notificationIntent = new Intent(context, InterCompChatActivity.class);
            notificationIntent.putExtra("msgOwn", message.getFrom().getId());
            showNotification(context, notificationIntent, "消息提醒", message.getMessageBody(), message);
        }
    }

    protected void downloadIcon(Context context, String sender, String compId) {
        // Returns silently when either id is null. The suffix test below compares the component id
        // with the current user's company account id.
        if (null == sender || null == compId) {
            return;
        }
        EltetecApplication application = (EltetecApplication) context.getApplicationContext();
        // 本公司的联系人不下载头像
        if (compId.endsWith(application.getUserPreference().getUserInfo().getCompanyAccountId())) {
            return;
        }
        DownloadIconJobExecutor jobExecutor = (DownloadIconJobExecutor) application.getJobManager()
                .getJobExecutor("DOWNLOAD_ICON_JOB");
        jobExecutor.downLoadIcon(sender);
    }

}
