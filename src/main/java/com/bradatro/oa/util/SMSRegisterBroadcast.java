/*
 * Delivers incoming SMS text to an AfterReceive callback from two sources. One is this receiver's
 * onReceive, which joins the bodies of all PDUs in an SMS_RECEIVED broadcast. The other is a
 * ContentObserver on the inbox, which reads the newest inbox body on every change. Both post the
 * text as Message.obj to one shared handler, whose handleMessage calls autoFill for non-empty
 * text. The constructor registers the observer, and unregistObserver must be called with the same
 * instance to remove it.
 */
package com.bradatro.oa.util;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import com.bradatro.oa.im.imutil.CursorUtil;

public class SMSRegisterBroadcast extends BroadcastReceiver {

	private AfterReceive afterReceive;
	private SmsContentObserver smsContentObserver;
	private Context context;
	
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs this object, and
	 * autoFill runs on that thread.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			try {
				String smsContent = (String) msg.obj;
				if(!TextUtils.isEmpty(smsContent)){
					afterReceive.autoFill(smsContent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	public SMSRegisterBroadcast(Context context,AfterReceive afterReceive) {
		try {
			this.afterReceive = afterReceive;
				// This Handler only schedules onChange callbacks; results are still sent through
				// the outer `handler` field.
				smsContentObserver = new SmsContentObserver(context,new Handler());
				this.context = context;
				// The `true` argument also reports changes to URIs below the inbox, such as
				// individual message rows.
				context.getContentResolver().registerContentObserver(Uri.parse("content://sms/inbox"), true, smsContentObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void unregistObserver(){
		try {
				context.getContentResolver().unregisterContentObserver(smsContentObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			if (intent == null) {
				return;
			}
			// A null action makes equals throw here; the catch below swallows it and nothing is
			// delivered.
			if (!intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
				return;
			}
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			Object[] myOBJpdus = (Object[]) bundle.get("pdus"); // 获得手机短信消息
			SmsMessage[] messages = new SmsMessage[myOBJpdus.length]; // 定义接收消息数组
			// Long texts arrive as several PDUs, so their bodies are appended in order to rebuild
			// one message.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < myOBJpdus.length; i++) {
				messages[i] = SmsMessage.createFromPdu((byte[]) myOBJpdus[i]); // 获得接收短信内容
				messages[i].getOriginatingAddress(); // 得到接收短信的地址
				String str = messages[i].getMessageBody(); // 得到短信内容
				sb.append(str);
			}

			Message message = new Message();
			message.obj = sb.toString();
			handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	public interface AfterReceive{
		public void autoFill(String smsMsg);
	}

	/**
	 * 监听系统收件箱短信
	 * 
	 *
	 */
	public class SmsContentObserver extends ContentObserver {

		private Context context;

		public SmsContentObserver(Context mContext, Handler handler) {

			super(handler);
			context = mContext;
		}

		/**
		 * Can fire several times for one arriving SMS, and also for non-insert changes such as
		 * read-status updates. Each call re-sends the newest body, so autoFill may receive the
		 * same text repeatedly.
		 */
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			try {
				String body = getSmsInPhone();
				Log.d("OaDebug", "1111");
				if(!TextUtils.isEmpty(body)){
					Message message = new Message();
					message.obj = body;
					// `handler` here is the outer class field, not the Handler given to super, so
					// delivery matches the broadcast path.
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Sorting by "date desc" makes the first row the newest message. Returns "" when the inbox
		 * is empty or the query fails.
		 */
		public String getSmsInPhone() {

			String body = "";
			Cursor c = null;

			try {
				final String SMS_URI_INBOX = "content://sms/inbox";
				Uri uri = Uri.parse(SMS_URI_INBOX);
				ContentResolver cr = context.getContentResolver();
				c = cr.query(uri, null, null, null, "date desc");
				if(c != null && c.moveToNext()){
					body = c.getString(c.getColumnIndex("body"));
				}
				if (Build.VERSION.SDK_INT < 14) {
					CursorUtil.close(c);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return body;
		}

	}

}
