/*
 * Reminder shown as a narrow dialog-style activity: it clears an earlier reminder notification,
 * sets its text and button from the "type" extra, posts a fresh notification, wakes the screen and
 * disables the keyguard. The confirm button opens CurrentDateSignActivity and closes the dialog.
 * onDestroy re-enables the keyguard, while the wake lock ends by its own ten-second timeout.
 */
package com.eltetec.functions.inoutsign;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.BaseActivity;

public class SignRmindDialogActivity extends BaseActivity {

	private PowerManager.WakeLock mWakeLock = null;
	private KeyguardManager.KeyguardLock keyguardLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_remind_dialog_view);
		// Clears the notification with id -4369 before notice posts a new one under the same id.
		remove(this);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Window width is 82% of the display width, e.g. 885 px on a 1080 px wide screen.
		lp.width = (int) (display.getWidth() * 0.82);
		getWindow().setAttributes(lp);
		try {
			((TextView) findViewById(R.id.dialog_title)).setText("管信提示");
			// A missing or unknown type throws here, and the empty catch then skips the button,
			// notification, wake-up and unlock steps.
			final SignType signType = SignType.valueOf(getIntent().getStringExtra("type"));
			if (signType == SignType.signIn) {
				((TextView) findViewById(R.id.dialog_text)).setText("您今天还没有签到，现在签到");
				((Button) findViewById(R.id.dialog_sure)).setText("现在签到");
			} else if (signType == SignType.signOut) {
				((TextView) findViewById(R.id.dialog_text)).setText("您今天还没有签退，现在签退");
				((Button) findViewById(R.id.dialog_sure)).setText("现在签退");
			}
			((Button) findViewById(R.id.dialog_sure)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(SignRmindDialogActivity.this, CurrentDateSignActivity.class));
					finish();
				}
			});
			notice();
			// 唤醒屏幕
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "LOCK_TAG");
			// The 10000 ms timeout releases the wake lock by itself after ten seconds.
			mWakeLock.acquire(10000);
			// 设置屏幕解锁
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			// 设置解锁标签
			keyguardLock = keyguardManager.newKeyguardLock("LOCK_TAG");
			// The keyguard stays disabled until onDestroy calls reenableKeyguard.
			keyguardLock.disableKeyguard();
		} catch (Exception e) {
		}
	}

	/**
	 * 发送签到提醒通知
	 */
	private void notice() {
		// Notification opens CurrentDateSignActivity with FLAG_ACTIVITY_CLEAR_TOP, cancels itself
		// when tapped, and uses the default sound and vibration.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.app_icon;
		// 定义Notification的各种属性
		Notification notification = new Notification(icon, "管信签到提醒", System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, CurrentDateSignActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.setLatestEventInfo(this, "管信", "签到提醒", contentIntent);
		// 把Notification传递给NotificationManager
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		// Fixed id -4369, shared with remove, so each new reminder replaces the previous one
		// instead of stacking.
		mNotificationManager.notify(-4369, notification);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// 释放设置的屏幕相关
			if (keyguardLock != null) {
				// Restores the lock screen once the dialog is gone; the field is cleared so this
				// runs at most once per lock.
				keyguardLock.reenableKeyguard();
				keyguardLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 移出通知
	 */
	public static void remove(Activity activity) {
		// Static and taking any Activity, so callers outside this screen can clear the reminder
		// notification; failures are ignored.
		try {
			((NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancel(-4369);
		} catch (Exception e) {
		}
	}

}
