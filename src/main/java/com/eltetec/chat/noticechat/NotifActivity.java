/*
 * Shows an alert for one stored notice, whose key comes in the "msgOwn" extra, and lets the user
 * confirm it on the server or put it off. onCreate loads the NoticeChat and fills in sender,
 * title, time and group. It starts an image toggle through mHandler and, when no call is active,
 * plays a sound, wakes the screen and lifts the keyguard for waitTime. relace() undoes the
 * keyguard, sound and toggle; it runs from both buttons, on screen-off, on a matching synchronize
 * message and in onDestroy. onResume reloads the notice and closes the screen once it is marked
 * confirmed.
 */
package com.eltetec.chat.noticechat;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v4.OfflinePacket;
import com.eltetec.chat.SoundPoolUtil;
import com.eltetec.entity.NoticeChat;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageListener;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.List;

import org.json.JSONObject;

public class NotifActivity extends BaseActivity implements MessageListener{

	/**
	 * Set by showVoice and reset to null once re-enabled, so the delayed thread and relace
	 * re-enable it at most once.
	 */
	private KeyguardManager.KeyguardLock keyguardLock;

	/**
	 * Acquired with the waitTime timeout, so it lapses by itself after that delay.
	 */
	private PowerManager.WakeLock mWakeLock;

	/**
	 * 1000 * 28 = 28000 ms, used both as the wake lock timeout and as the delay before the
	 * keyguard returns.
	 */
	private int waitTime = 1000 * 28;

	/**
	 * Created in onCreate; relace removes the pending toggle runnable from it.
	 */
	private Handler mHandler = null;

	private NoticeChat noticeChat;
	/**
	 * Key of the NoticeChat as text; it is parsed to a Long for lookups and sent as "id" to the
	 * server.
	 */
	private String noticeId;
	/**
	 * Only assigned in showVoice, so it stays null when a call was active; every use checks for
	 * null.
	 */
	private SoundPoolUtil soundPoolUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notif_sorr);
		if (!getIntent().hasExtra("msgOwn")) {
            finish();
		}
		noticeId = this.getIntent().getStringExtra("msgOwn");
		try {
			mHandler = new Handler();
			// The first image toggle comes after 100 ms; the runnable then reschedules itself
			// every 800 ms.
			mHandler.postDelayed(runnable, 100);

			// A null or non-numeric noticeId makes parseLong throw, and the outer catch then skips
			// the rest of setup.
			noticeChat = application.getEntityManager().get(NoticeChat.class, Long.valueOf(Long.parseLong(noticeId)));

			if(noticeChat==null){
				finish();
				return;
			}
			// An already confirmed notice finishes here and skips the rest of setup, sound included.
			if(noticeChat.getNoticeConfirmed()) {
				finish();
				return;
			}

			if (noticeChat==null||TextUtils.isEmpty(noticeChat.getNoticeCreateUserId())) {
				finish();
			}
			((Button) findViewById(R.id.activity_notif_sorr_ok)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					relace();
					confireNotice();
				}
			});
			((Button) findViewById(R.id.activity_notif_sorr_lateconfirm)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					relace();
					confireNoticeLate();
				}
			});
			// Display errors are caught here so that a missing view or contact name does not stop
			// the sound and receiver setup below.
			try {
				((TextView) findViewById(R.id.activity_notif_sorr_sender)).setText(application.getContactService().getContactShowName(noticeChat.getNoticeCreateUserId())+ getResources().getString(R.string.incoming_notice));
				((TextView) findViewById(R.id.activity_notif_sorr_contex)).setText(noticeChat.getNoticeTitle());
				((TextView) findViewById(R.id.activity_notif_sorr_sendtime)).setText("时间： "+ DateUtil.dateToString(noticeChat.getNoticeCreateDate(), "yyyy-MM-dd HH:mm"));
				if (!TextUtils.isEmpty(noticeChat.getNoticeGroupName())) {
					((TextView) findViewById(R.id.activity_notif_sorr_groupname)).setText(getResources().getString(R.string.notice_fromgroup) + noticeChat.getNoticeGroupName());
				}
                ImageView icon = (ImageView) findViewById(R.id.icon);
                application.getIconService().getIconLoader().requestIcon(noticeChat.getNoticeCreateUserId(), icon);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Sound, wake-up and keyguard release happen only when the phone is neither ringing
			// nor off-hook.
			if(phoneIsInUse()) {
				
			}else{
				showVoice();
			}
			sendBroadcast(new Intent("notice_voice"));
			//注册亮屏的BroadcastReceiver
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			filter.addAction("notice_voice");
			// Registered last; if setup returned or threw earlier, the catch in onDestroy absorbs
			// the failed unregister.
			registerReceiver(mScreenReceiver, filter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only for CALL_STATE_RINGING or CALL_STATE_OFFHOOK; idle or any exception yields
	 * false, because the return sits in finally.
	 */
	private boolean phoneIsInUse() {
		boolean phoneInUse = false;
		try {
			TelephonyManager telePhonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			switch (telePhonyManager.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
				case TelephonyManager.CALL_STATE_OFFHOOK:
					phoneInUse = true;
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return phoneInUse;
		}

	}

	private void showVoice() {
		try {
			soundPoolUtil = new SoundPoolUtil(6);
			soundPoolUtil.play(this, R.raw.notif);
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "LOCK_TAG");
			mWakeLock.acquire(waitTime);
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			keyguardLock = km.newKeyguardLock("LOCK_TAG");
			keyguardLock.disableKeyguard();
			
			// 等待一段时间后重新启用锁屏
			Thread thread = new Thread() {
				public void run() {
					try {
						sleep(waitTime);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									if (keyguardLock!=null) {
										keyguardLock.reenableKeyguard();
										keyguardLock = null;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			};
			thread.setDaemon(true);
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			noticeChat = application.getEntityManager().get(NoticeChat.class, Long.valueOf(Long.parseLong(noticeId)));

			// onResume also runs right after onCreate, so the notice is looked up a second time
			// there.
			if(noticeChat!=null && noticeChat.getNoticeConfirmed()) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// relace comes first so that sound, keyguard and toggle stop even if unregistering
			// fails.
			relace();
			unregisterReceiver(mScreenReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the notice unconfirmed and saves it; a save error is only logged and the screen still
	 * closes.
	 */
	private void confireNoticeLate() {
		noticeChat.setNoticeConfirmed(false);
		try {
			application.getEntityManager().update(noticeChat);
		} catch (Exception e ) {
			Logger.e(e.getMessage(), e);
		}
		finish();
	}

	private void confireNotice() {
		final Invoke invoke = new Invoke(NotifActivity.this);
		// Asks the server to mark the notice confirmed. Every success or failure path ends in
		// finish().
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.markNoticeConfirmed, JsonUtil.toJsonObject("id",noticeId), new SuccessCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject ret) {
				try {
					if (ret.has("success") && ret.getBoolean("success")) {
						ToastUtil.showToast(NotifActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.confirm_notice_success));
						//重置未读消息的数量
						RecentChatEntity recentChatEntity = application.getEntityManager().get(RecentChatEntity.class, new RecentChatId("NOTICE_EXP", NoticeService.getInstance(NotifActivity.this).getNoticeDomain(),noticeId));
						if (recentChatEntity!=null) {

						} else {
							// With no recent-chat row there is no unread count to reset; the
							// finally block still closes the screen.
							return;
						}
						application.getRecentChatService().initUnreadMessageCountWithOutEvent(recentChatEntity);
					} else {
						ToastUtil.showToast(NotifActivity.this,Toast.LENGTH_SHORT,getResources().getString(R.string.toast_hand_fail));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					finish();
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(java.lang.Throwable throwable) {
				ToastUtil.showToast(NotifActivity.this,getResources().getString(R.string.toast_hand_fail));
				finish();
			}
		});
	}

	/**
	 * Each of the three steps has its own try, so a failure in one never skips the others.
	 */
	public void relace(){
		try {
			if (keyguardLock!=null) {
				keyguardLock.reenableKeyguard();
				keyguardLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (soundPoolUtil!=null) {
					soundPoolUtil.stop(R.raw.notif);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if(mHandler!=null && runnable!=null){
					mHandler.removeCallbacks(runnable);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Turning the screen off stops the alert but leaves the activity open.
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				relace();
			}else if ("notice_voice".equals(action)) {
				// Stops the sound when a "notice_voice" broadcast arrives, including the one
				// onCreate sends for a newer alert.
				if (soundPoolUtil!=null) {
					soundPoolUtil.stop(R.raw.notif);
					Logger.d("aaaa");
				}

			}
		}
	};

	/**
	 * Toggle counter: odd values show notif_2 and even values show notif_1, e.g. pro 1 gives
	 * notif_2 and pro 2 gives notif_1.
	 */
	int pro = 0;

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Rescheduling comes before the update, so the toggle keeps running even if an update
			// throws.
			mHandler.postDelayed(runnable, 800);
			pro ++;
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						if(pro%2==0){
							((ImageView) findViewById(R.id.activity_notif_sorr_img)).setBackgroundResource(R.drawable.notif_1);
						}else{
							((ImageView) findViewById(R.id.activity_notif_sorr_img)).setBackgroundResource(R.drawable.notif_2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	};

	@Override
	public void onSendingMessage(Message message) {

	}

	@Override
	public void onReceiveMessage(Message message) {

	}

	@Override
	public void onReceiveSynchronizeMessage(Message message) {
		// Only a message with type 1, business type 2 and a target component starting with
		// "notice." closes the alert.
		if (message != null && message.getMessageType() == 1
				&& 2 == message.getBusinessType()
				&&  message.getTo().getComponentId().startsWith("notice.")) {
			relace();
			finish();
		}
	}

	@Override
	public void onReceivedOfflineMessages(List<OfflinePacket> offlinePackets) {

	}

	@Override
	public void onReceiveServerReceipt(Message message) {

	}

	@Override
	public void onReceiveClientReceipt(Message message) {

	}

	@Override
	public void onSendFailed(Message message) {

	}
}
