/*
 * Sends a text to one number through the platform SMS manager, then records it in the SMS content
 * provider as a sent message; the result reports only whether the send steps threw.
 */
package com.bradatro.oa.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.telephony.gsm.SmsManager;
import android.text.TextUtils;

import java.util.ArrayList;

public class SendSmsUtil {
	
	public static boolean sendMsn(Activity activity,String msn,String info){
		try {
			SmsManager smsManager =  SmsManager.getDefault();
			PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
			
			// Longer texts are split by divideMessage, and each part is paired with the same sent
			// intent.
			if(info.length() > 70){
				ArrayList<String> msgs = smsManager.divideMessage(info);
				ArrayList<PendingIntent> pendList = new ArrayList<PendingIntent>();
				for (int i = 0; i < msgs.size(); i++) {
					pendList.add(sentPI);
				}
				smsManager.sendMultipartTextMessage(msn, null, msgs,pendList,null);
			}else{
				smsManager.sendTextMessage(msn, null, info, sentPI, null);
			}
			// Reached only if sending did not throw; insertToDb catches its own failures, so
			// recording never makes the result false.
			insertToDb(activity, msn, info);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public static void insertToDb(Activity activity,String msn,String info) throws Exception{
		// An empty number or text skips recording without any error.
		if(TextUtils.isEmpty(msn) || TextUtils.isEmpty(info)){
			return;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("date", System.currentTimeMillis());
			values.put("read", 0);
			// 2 表示已发送
			values.put("type", 2);
			values.put("address", msn);
			values.put("body", info);
			Uri uri = activity.getContentResolver().insert(Uri.parse("content://sms"), values);
			uri.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
