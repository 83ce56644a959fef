/*
 * Sends a text message through the platform SMS manager and then records it as a sent message in
 * the device SMS content provider. A send failure is reported as false, while a failure to record
 * it is only logged. Callers get a boolean and never see an exception.
 */
package com.eltetec.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.telephony.gsm.SmsManager;
import android.text.TextUtils;

import java.util.ArrayList;

public class SendSmsUtil {

	public static boolean sendMsn(Activity activity, String phoneNumber, String message) {
		try {

			SmsManager smsManager = SmsManager.getDefault();

			// One broadcast PendingIntent, built from an empty Intent, is handed to the SMS
			// manager as the sent-status intent.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);

			// Text longer than 70 characters is split by divideMessage and sent as a multipart
			// message. The single PendingIntent is repeated once per part so the list matches the
			// parts one for one.
			if (message.length() > 70) {
				ArrayList<String> msgs = smsManager.divideMessage(message);
				ArrayList<PendingIntent> pendList = new ArrayList<PendingIntent>();
				for (int i = 0; i < msgs.size(); i++) {
					pendList.add(pendingIntent);
				}
				smsManager.sendMultipartTextMessage(phoneNumber, null, msgs, pendList, null);
			} else {
				/**
				 * 发送短信
				 */
				smsManager.sendTextMessage(phoneNumber, null, message, pendingIntent, null);
			}
			//插入数据库
			insertToDb(activity, phoneNumber, message);
		} catch (Exception e) {
			// A null message also ends up here, through message.length(), and returns false.
			e.printStackTrace();
			return false;
		}
		return true;

	}

	/**
	 * 
	 * 写入到 du应用短信中
	 * 
	 * @param phoneNumber
	 * @param message
	 * @throws Exception
	 */
	public static void insertToDb(Activity activity, String phoneNumber, String message) throws Exception {
		// Nothing is written when either value is null or empty.
		if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(message)) return;
		try {
			ContentValues values = new ContentValues();
			values.put("date", System.currentTimeMillis());//填充时间戳
			values.put("read", 0);//未读
			values.put("type", 2);//1是接收到的，2是已发出
			values.put("address", phoneNumber);
			values.put("body", message);//内容
			Uri mUri = activity.getContentResolver().insert(Uri.parse("content://sms"), values);
			mUri.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
