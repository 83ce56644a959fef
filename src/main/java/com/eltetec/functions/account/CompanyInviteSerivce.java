/*
 * Opens the company invitation screen from the most recent stored invite, but only while the
 * user's company account is not enabled. It queries recent-chat rows of type "BOX_EXP_INVITE"
 * newest first, loads the last message of the first row, and passes the message id and three of
 * its string attributes to CompanyInviteActivity. Any exception is logged, and no screen is
 * opened.
 */
package com.eltetec.functions.account;

import android.content.Context;
import android.content.Intent;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.boxchat.CompanyInviteActivity;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;

import java.util.List;

public class CompanyInviteSerivce {

	private Context context;
	private EltetecApplication application;

	public CompanyInviteSerivce(Context context) {
		this.context = context;
		this.application = (EltetecApplication) context
				.getApplicationContext();
	}

	public void showCompanyInvite() {
		try {
			// 尚未开通企业账号时才显示邀请
			if (!application.getUserPreference().getUserInfo()
					.isEnableCompanyAccount()) {
				// Ordering by LAST_TIME DESC puts the newest invite row at index 0.
				List<RecentChatEntity> entityList = application.getEntityManager().query(
						RecentChatEntity.class,
						QueryWhereUtil.toWhereClause("TYPE_ID"),
						new Object[] { "BOX_EXP_INVITE" }, "LAST_TIME DESC ");

				if (entityList.size() != 0) {
					RecentChatEntity chatEntity = entityList.get(0);
					RecentChatId recentChatId = chatEntity.getId();
					// The row needs an id, a type id and a last-message id before its message can
					// be looked up.
					if ((recentChatId != null)
							&& (recentChatId.getTypeId() != null)
							&& (chatEntity.getLastMessageId() != null)) {
						Message message = application.getMessageService()
								.getMessage(chatEntity.getLastMessageId());
						if (message != null) {

							Intent intent = new Intent();
							// The activity is started from the application context rather than
							// from an activity, which requires FLAG_ACTIVITY_NEW_TASK.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setClass(context.getApplicationContext(),
									CompanyInviteActivity.class);
							intent.putExtra("msgID",
									message.getId().toString());
							// 组织ID
							intent.putExtra("companyID", message
									.getStringAttribute(1));
							intent.putExtra("companyComment", message
									.getStringAttribute(2));
							// 组织名称
							intent.putExtra("companyName", message
									.getStringAttribute(3));
							context.getApplicationContext().startActivity(
									intent);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}
}
