/*
 * Handles notification type 104: stores the short and full company names from string attributes 1
 * and 2, then, if byte attribute 3 is present, decodes a function list from it and passes it to
 * the function service.
 */
package com.eltetec.services.notification.handlers;

import android.content.Context;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.packets.ext.v3.UserFunctions;
import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.notification.NotificationHandler;

public class FunctionUpdateHandler implements NotificationHandler{

	@Override
	public boolean accept(Context context, Notification notification) {
		return 104 == notification.getType();
	}

	@Override
	public void handle(Context context, Notification notification) {
		String shortCompanyName = notification.getStringAttribute(1);
		String companyName = notification.getStringAttribute(2);
		EltetecApplication application=(EltetecApplication)context.getApplicationContext();
		// Runs before the function bytes are checked, so the names are updated even when attribute
		// 3 is absent or fails to decode.
		application.getUserPreference().updateCompanyName(shortCompanyName, companyName);
		byte[] bytes = notification.getByteArrayAttribute(3);
		// With no byte attribute 3, the stored functions are left unchanged.
		if(null != bytes){
			PacketBuffer buffer = new PacketBuffer(bytes);
			UserFunctions userFunctions = new UserFunctions();
			try {
				// Decodes in place into userFunctions; the function service is called only if
				// decoding finishes.
				userFunctions.decode(buffer);
				application.getFunctionService().updateUserFunctions(userFunctions.getFunctions());
			} catch (ProtocolException e) {
				// Decoding failures are printed to the stack trace and not sent through Logger as
				// in the other handlers.
				e.printStackTrace();
			}
		   
			
		}
	}

}
