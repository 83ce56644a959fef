/*
 * Logs a fixed debug message for each of the three phone call states. Other states and the
 * incoming number are ignored.
 */
package com.bradatro.oa.util;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

class SyreNiaPhoneStateListener extends PhoneStateListener {
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE: // 空闲
			Log.d("Feng", "\u7ecc\u6d2a\u68fd  ");
			break;
		case TelephonyManager.CALL_STATE_RINGING: // 来电
			Log.d("Feng", "\u93c9\u30e7\u6578  ");
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK: // 通话中
			Log.d("Feng", "\u93bd\u6a3b\u6e80\u951b\u581f\ue11c\u9366\u3129?\u7487\u6fc5\u8151\u951b? ");
			break;
			default:
				break;
			}
	}

}
