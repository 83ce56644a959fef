/*
 * Handles notification type 102: decodes contacts from byte attribute 1, updates their company
 * details, then updates each one's remark name in company groups. Any exception is caught and
 * logged.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;

import com.syrenia.im.protocol.packet.ContactInfo;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;
import com.eltetec.utils.Logger;

public class CompanyUserUpdateHandler implements NotificationHandler {
	public boolean accept(Context context,Notification notification) {
		// Matched by the literal type code 102 instead of a named constant.
		return 102 == notification.getType();
	}


	public void handle(Context context,Notification notification) {
		byte[] bytes = notification.getByteArrayAttribute(1);
		PacketBuffer buffer = new PacketBuffer(bytes);
		EltetecApplication application=(EltetecApplication)context.getApplicationContext();
		// Catches every Exception, so a failure in decoding, in the company update or on any group
		// update stops the rest and is logged.
		try{
			ContactInfo[] contactInfos = ContactInfo.decodeContacts(buffer);
			application.getContactService().updateCompanyInfo(contactInfos);
			//更新群内备注名称
			for(ContactInfo contactInfo : contactInfos){
				// Each contact's id and name are passed on; contacts before a failing one keep
				// their updates.
				application.getGroupService().updateCompanyGroupMemberRemark(contactInfo.getId(),contactInfo.getName());
			}
		}catch (Exception e) {
			Logger.e(e.getMessage(), e);
		} 
	}
}
