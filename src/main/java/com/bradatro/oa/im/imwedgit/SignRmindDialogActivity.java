/*
 * Shows a sign-in or sign-out reminder as a dialog-sized activity, posts a matching notification
 * with sound and vibration, wakes the screen and disables the keyguard. The "type" extra must name
 * a SignType constant. The confirm button opens CurrentDateSignActivity and finishes. onDestroy
 * re-enables the keyguard. remove cancels the notification by the same id that notice posts it
 * under, so a new reminder first clears any earlier one.
 */
package com.bradatro.oa.im.imwedgit;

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

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.CurrentDateSignActivity;
import com.bradatro.oa.im.imenum.SignType;
import com.bradatro.oa.util.LogUtil;

public class SignRmindDialogActivity extends BaseActivity {

	private PowerManager.WakeLock mWakeLock = null;
	private KeyguardManager.KeyguardLock keyguardLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sign_remind_dialog_view);
		remove(SignRmindDialogActivity.this);// 移除点击通知栏跳转一次之后不再显示
		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// The width is 82% of the display. For a 1080 px display, 1080 × 0.82 = 885.6, and the
		// cast truncates it to 885.
		lp.width = (int) (display.getWidth() * 0.82);
		this.getWindow().setAttributes(lp);

		try {
			((TextView) this.findViewById(R.id.dialog_title)).setText("管信提示");

			// A missing extra makes valueOf throw NullPointerException, and an unknown name makes
			// it throw IllegalArgumentException. Either is caught below, which skips the button
			// setup, the notification, the wake lock and the keyguard steps.
			SignType signType = SignType.valueOf(this.getIntent().getStringExtra("type"));
			if (signType == SignType.signIn) {
				((TextView) this.findViewById(R.id.dialog_text)).setText("您今天还没有签到，现在签到");
				((Button) this.findViewById(R.id.dialog_sure)).setText("现在签到");
			} else if (signType == SignType.signOut) {
				((TextView) this.findViewById(R.id.dialog_text)).setText("您今天还没有签退，现在签退");
				((Button) this.findViewById(R.id.dialog_sure)).setText("现在签退");
			}

			((Button) this.findViewById(R.id.dialog_sure)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent currentSign = new Intent(SignRmindDialogActivity.this, CurrentDateSignActivity.class);
					SignRmindDialogActivity.this.startActivity(currentSign);
					SignRmindDialogActivity.this.finish();
				}
			});
			notice();
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			// These flags turn the screen on at full brightness. acquire with 10000 ms releases
			// the lock by itself after ten seconds, so onDestroy does not release it.
			mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "LOCK_TAG");
			mWakeLock.acquire(10000);
			KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
			keyguardLock = keyguardManager.newKeyguardLock("LOCK_TAG");
			// The keyguard stays disabled until onDestroy calls reenableKeyguard.
			keyguardLock.disableKeyguard();
		} catch (Exception e) {
			LogUtil.print(e);
		}
	}

	private void notice() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		int icon = R.drawable.app_icon;
		CharSequence tickerText = "管信签到提醒";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		// 点击通知栏重新进入程序
		CharSequence contentTitle = "管信";
		CharSequence contentText = "签到提醒";
		Intent notificationIntent = new Intent(this, CurrentDateSignActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 and flags 0. Tapping the notification opens the sign screen with
		// FLAG_ACTIVITY_CLEAR_TOP.
		PendingIntent contentIntent = PendingIntent.getActivity(SignRmindDialogActivity.this, 0, notificationIntent, 0);

		notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 震动声音
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		// This id must match the one cancelled in remove.
		mNotificationManager.notify(-4369, notification);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (keyguardLock != null) {
				keyguardLock.reenableKeyguard();
				keyguardLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void remove(Activity activity) {
		try {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(ns);
			// Any failure while cancelling is silently ignored.
			mNotificationManager.cancel(-4369);
		} catch (Exception e) {
		}
	}

}
