/*
 * Passes the text of incoming SMS messages to an AfterReceive callback by two routes. As a
 * broadcast receiver it joins the bodies of the parts in one SMS_RECEIVED intent. Through a
 * content observer on the SMS inbox it reads the newest inbox body whenever the inbox changes.
 * Both routes post the text as a Message to a shared handler, which calls autoFill when the text
 * is not empty. The observer is registered in the constructor and must be removed with
 * unregistObserver, apart from unregistering the receiver.
 */
package com.eltetec.widgets.activitys.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

public class SMSRegisterBroadcast extends BroadcastReceiver {

    private SmsContentObserver smsContentObserver;
    private AfterReceive afterReceive;
    private Context context;

    /**
     * Built without a Looper argument, so it runs on the thread that creates this object;
     * ResetPassWordActivity creates it in onCreate, on the main thread, which lets autoFill touch
     * views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                String smsContent = (String) msg.obj;
                if (!TextUtils.isEmpty(smsContent)) {
                    SMSRegisterBroadcast.this.afterReceive.autoFill(smsContent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }

    };

    public SMSRegisterBroadcast(Context context, AfterReceive afterReceive) {
        try {
            this.afterReceive = afterReceive;
            this.smsContentObserver = new SmsContentObserver(context,
                    new Handler());
            this.context = context;
            // Watches the inbox and its descendants (second argument true); context is kept so
            // unregistObserver can reach the same resolver later.
            context.getContentResolver().registerContentObserver(
                    Uri.parse("content://sms/inbox"), true,
                    this.smsContentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregistObserver() {
        try {
            this.context.getContentResolver().unregisterContentObserver(
                    this.smsContentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null
                    && intent.getAction().equals(
                    "android.provider.Telephony.SMS_RECEIVED")) {

                if (intent.getExtras() == null) {
                    return;
                }
                Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                // One SMS can arrive as several parts; their bodies are appended in order so the
                // callback gets the whole text.
                SmsMessage[] smsMessage = new SmsMessage[pdus.length];
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < pdus.length; i++) {
                    smsMessage[i] = SmsMessage
                            .createFromPdu((byte[]) pdus[i]);
                    smsMessage[i].getOriginatingAddress(); // 发送短信的手机号码
                    String smsContent = smsMessage[i].getMessageBody();
                    sb.append(smsContent); // 短信内容
                }
                Message message = new Message();
                message.obj = sb.toString();
                this.handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface AfterReceive {
        public void autoFill(String sms);
    }

    public class SmsContentObserver extends ContentObserver {

        private Context context;

        public SmsContentObserver(Context context, Handler handler) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                String smsContent = this.getSmsInPhone();
                // Logs only the length of the body, never its text.
                Log.d("Dev", "1111:" + (smsContent == null ? 0 : smsContent.length()));
                if (!TextUtils.isEmpty(smsContent)) {
                    Message message = new Message();
                    message.obj = smsContent;
                    SMSRegisterBroadcast.this.handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Queries the inbox newest first by date and returns the body column of the first row, or
         * an empty string when the cursor is null, has no rows or the query throws.
         */
        public String getSmsInPhone() {
            String smsBody = "";
            Cursor cursor = null;
            try {
                Uri outSMSUri = Uri.parse("content://sms/inbox");
                cursor = this.context.getContentResolver().
                        query(outSMSUri, null, null,
                                null, "date desc");

                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        smsBody = cursor
                                .getString(cursor.getColumnIndex("body"));
                    }
                    if (Build.VERSION.SDK_INT < 14) {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                            cursor = null;
                        }
                    }
                }
                return smsBody;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return smsBody;
        }

    }
}
